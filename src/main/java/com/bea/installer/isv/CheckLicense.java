/*
 * Reports whether a license file declares a license group for a given product and release.
 * hasProdRel reads the file through getNormalizedLicenseStr into one string with line ends and
 * spaces stripped. findProdRel then builds the expected group tag in the same stripped form and
 * searches for it.
 */
package com.bea.installer.isv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CheckLicense {

    private File inFile = null;

    private String prod = null;

    private String rels = null;

    public CheckLicense(File inLic, String prod, String rels) {
        inFile = inLic;
        this.prod = prod;
        this.rels = rels;
    }

    private String getNormalizedLicenseStr(File inLic) throws Exception {
        StringBuffer normalStr = null;
        FileReader licReader = new FileReader(inLic);
        BufferedReader reader = new BufferedReader(licReader);
        normalStr = new StringBuffer();
        String line = null;
        // Each line is trimmed and appended with no separator, so a tag split over several lines
        // becomes one run of text.
        while ((line = reader.readLine()) != null) {
            normalStr.append(line.trim());
        }
        char ch;
        // Dropping spaces lets the search ignore layout inside tags, so a single space between
        // attributes or inside a product name does not matter.
        for (int i = 0; i < normalStr.length(); i++) {
            ch = normalStr.charAt(i);
            if (ch == ' ')
                normalStr.delete(i, i + 1);
        }
        return normalStr.toString();
    }

    private boolean findProdRel(String prod, String rels, String strLic) {
        StringBuffer normalProd = new StringBuffer(prod);
        char ch;
        boolean match = false;
        for (int i = 0; i < normalProd.length(); i++) {
            ch = normalProd.charAt(i);
            if (ch == ' ')
                normalProd.delete(i, i + 1);
        }
        // Example: prod "WebLogic Server" and rels "6.1" give
        // <license-groupformat="1.0"product="WebLogicServer"release="6.1">, which is the stripped
        // form of such a group tag.
        String prodToLookFor = "<license-groupformat=\"1.0\"product=\""
                + normalProd.toString() + "\"release=\"" + rels + "\">";
        if (strLic.indexOf(prodToLookFor) > 0) { 
            match = true;
        }
        return match;

    }

    public boolean hasProdRel() throws Exception {

        String strLic = null;
        
        strLic = getNormalizedLicenseStr(inFile);

        if (findProdRel(prod, rels, strLic)) {
            return true;
        }
        return false;
    }

}
