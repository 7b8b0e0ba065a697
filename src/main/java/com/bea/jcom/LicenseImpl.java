package com.bea.jcom;

import com.bea.installer.isv.CheckLicense;
import com.bea.installer.isv.GetBeaHomes;
import com.bea.installer.isv.GetProdDir;
import com.bea.spi.License;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class implements the com.bea.spi.License interface to perform license checking
 */
public class LicenseImpl
    implements License
{
    
    /**
     * Static, so once any instance finds a license, every later check in this class loader returns
     * true without searching again. Nothing sets it back to true.
     */
    private static boolean licenseSearchPending = true;
    public LicenseImpl() {} // No-arg constructor
    

    /**
     * Check for presence of required license.
     *
     * @param    canIssueException enables/disables license-error exceptions
     * @param    errorText container for error text to be displayed on failure;
     *           content will be appended when no exception is thrown
     * @param    infoText not used by this implementation
     * @return   true if license is present, otherwise false
     */

    public boolean check(boolean canIssueException, StringBuffer errorText, StringBuffer infoText) {
        
        //
        // license search is to be done only once
        //
        if (!licenseSearchPending) {
            return true;
        }
        boolean isFound = false;
        try {
            System.out.println("Looking for BEA WebLogic 6.1 license...");
            String beaHomeString = GetBeaHomes.getBeaHomeList();
            // The home list is split on semicolons. An empty list means no iteration, so the check
            // fails.
            StringTokenizer search = new StringTokenizer(beaHomeString, ";");
            while (search.hasMoreTokens()) {
                try {
                    String homeString = search.nextToken().trim();
                    new String();
                    // If this call throws for a home, the inner catch skips that home before its
                    // license file is read.
                    GetProdDir.checkWLSInstall(homeString, "WebLogic Server", "6.1");
                    File licenseFile = new File(
                        homeString + File.separator + "license.bea");
                    CheckLicense myCheckLicense = new CheckLicense(licenseFile, "WebLogic Server", "6.1");
                    if (myCheckLicense.hasProdRel()) {
                        licenseSearchPending = false;
                        isFound = true;
                        System.out.println("BEA WebLogic 6.1 license found...");
                    }
                } catch (Throwable t) {
                    // install not found or license not found - keep looking
                }
            }
        } catch (Throwable t) {
            // something bad happened - stop looking
        }
        // A failure while reading the home list ends up here too, so it is reported the same way
        // as a missing license.
        if (!isFound) {
            if (canIssueException) {
                throw new RuntimeException(JcomMessages.NO_LICENSE);
            } else {
                // This is reached only when exceptions are disabled, so errorText must then be
                // non-null.
                errorText.append(JcomMessages.NO_LICENSE);
            }

        }
        return isFound;
    }
}
