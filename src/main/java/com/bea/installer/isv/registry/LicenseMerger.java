/*
 * Merges the license groups and licenses of a new license file into an old one and can write the
 * result back over the old file. The constructor parses both files, merge() copies across any
 * group or license that the old document lacks, and close() optionally prints the old document's
 * DOM through printNode before closing both parsers. The call order is construct, merge, then
 * close.
 */
package com.bea.installer.isv.registry;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;

/**
 * The <code>LicenseMerger</code> class is used to merge two version 1.0 
 * license files.
 * @see XmlParser
 */
public final class LicenseMerger {
    /**
     * Constant indicating a license group element.
     */
    private static final String LICENSE_GROUP_ = "license-group";

    /**
     * Constant indicating license element.
     */
    private static final String LICENSE_ = "license";

    /**
     * Constant indicating a four space tab. This is only used for printing.
     */
    private static final String TAB_ = "    ";

    /**
     * Constant indicating a license signature element.
     */
    private static final String SIGNATURE_ = "signature";

    /**
     * old license XML file Parser.
     */
    private XmlParser oldLic_ = null;

    /**
     * new license XML file Parser.
     */
    private XmlParser newLic_ = null;

    /**
     * old license file Name.
     */
    private String oldFileName_ = null;

    /**
     * new license file Name.
     */
    private String newFileName_ = null;

    /**
     * Constructs a new <code>LicenseMerger</code> instance.
     *
     * @param oldLicName name of the old license file. 
     * @param newLicName name of the new license file. 
     *
     */
    public LicenseMerger(String oldLicName, String newLicName) throws Throwable {
        oldFileName_ = new String(oldLicName);
        newFileName_ = new String(newLicName);
        
        // The two parsers are opened with different flags; only the old document is changed and
        // written back.
        oldLic_ = new XmlParser(oldLicName, true);
        newLic_ = new XmlParser(newLicName, false);
    }

   
    /* Merges newLic_ into oldLic_. Add new elements but ignore existing ones.
    */
    public void merge() throws Throwable {
       // Groups are matched on tag name plus their full attribute set, so a group whose attributes
       // differ in any value counts as new.
       List newtlGroups = newLic_.getAllNodesWithTag(LICENSE_GROUP_);

       // New elements are created with no attributes; addProps then sets them in a fixed order.
       Properties nullProps = new Properties();

       // loop through new groups looking for new ones to merge in oldLic_
       Iterator iter = newtlGroups.iterator();
       while ( iter.hasNext() ) {
           Object newGroup = iter.next();
           String newGroupName = newLic_.getNodeName(newGroup);
           Properties newGroupProps = newLic_.getAttributes(newGroup);

           List otlGroups = oldLic_.findElements( newGroupName, newGroupProps);
           
           Iterator oiter = otlGroups.iterator();
           Object oldGroup = null;
           // The first matching old group is used, and the licenses below are searched and added
           // under that group only.
           if ( oiter.hasNext() ) {
               oldGroup = oiter.next();
           } else {
               // add a new group with properties of newGroup
               oldGroup = oldLic_.addElement(newGroupName, nullProps, true, true);
               addProps(oldLic_, oldGroup, newGroupProps);
           }

           // find licenses that need to be merged

           List newLicenses = newLic_.getAllNodesWithTag(newGroup, LICENSE_);
           // A license already in the old group with identical attributes is left untouched; only
           // unmatched licenses are appended.
           Iterator liter = newLicenses.iterator();
           while ( liter.hasNext() ) {
               Object newLicense = liter.next();
               String newLicenseName = newLic_.getNodeName(newLicense);
               Properties newLicenseProps = 
                   newLic_.getAttributes(newLicense);
               
               List oldLicenses = oldLic_.findElements(oldGroup, newLicenseName,
                                                       newLicenseProps);
               oiter = oldLicenses.iterator();
               Object oldLicense = null;
               if ( oiter.hasNext() ) {
                   oldLicense = oiter.next();
               } else {
                   // add a new license
                   oldLicense = oldLic_.addElement(oldGroup, newLicenseName, 
                           nullProps, true, true);
                   addProps(oldLic_, oldLicense, newLicenseProps);                     
               }
           }
       }
    }
    
    /**
     * Close the <code>LicenseMerger</code> object. If the overwrite parameter is
     * set to TRUE, the merged document is written over the old license file.
     *
     * @param overwrite Flag indicating whether to overwrite the old license file.
     */
    public final synchronized void close(boolean overwrite) {
        try {
            // The old file is truncated and rewritten from the merged DOM before the parsers are
            // closed.
            if(overwrite)
            {
                BufferedWriter writer = new 
                    BufferedWriter(new OutputStreamWriter(
                                   new FileOutputStream(oldFileName_)));

                // print old file
                printNode( (Document) oldLic_.getDocument(), writer, 0);

                writer.flush();
                writer.close();
            }
            oldLic_.close(false);
            newLic_.close(false);
        }
        catch(Throwable t) {
            // Errors are printed and not rethrown, so a caller cannot tell whether the write
            // succeeded.
            t.printStackTrace();
        }
        finally
        {
            // The old parser is closed again in every case, including when the writing step failed
            // before reaching the normal close calls.
            try {
                oldLic_.close(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }                
        }
    }

    /**
     * Add properties to the specified element.
     */
    private final static void addProps(XmlParser xmlParser, Object element,
                                       Properties props) throws Throwable {

        // Sort the keys. Special case SIGNATURE_ to be printed last...
        TreeSet keys = new TreeSet();
        // A TreeSet orders the keys alphabetically; for example expiration, product and signature
        // are set in that order, with signature held back and set last.
        for (Enumeration keysEnum=props.propertyNames(); keysEnum.hasMoreElements(); )
            keys.add(keysEnum.nextElement());
        String signature = null;
        for (Iterator iter=keys.iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            if (key.equals(SIGNATURE_)) {
                signature = SIGNATURE_;
                continue;
            }

            xmlParser.setAttribute(element, key, props.getProperty(key));
        }

        // now do the signature.. which is special cased to be printed last...
        if (signature != null) {
            // The signature attribute is set only when the source properties contained it.
            xmlParser.setAttribute(element, signature,
                                   props.getProperty(signature));
        }
  
    }

    /**
     * Utility method to print the appropriate number of tabs for indentation.
     */
    private static void printTabs(Writer aWriter, int num) throws Throwable {
        try {
            // Each level is four spaces; for example numTabs 2 writes eight spaces.
            for(int i=0;i<num;++i)
                aWriter.write(TAB_);
        }
        catch(IOException ie) {
            ie.printStackTrace();
            throw ie;
        }
    }

    /**
     * Recursively print a DOM node to a writer.
     */
    private static void printNode(Node aNode, BufferedWriter aWriter, 
                                  int numTabs) throws Throwable {

        DocumentType docType = null;
        NodeList children    = null;
        NamedNodeMap notes   = null;
        Notation note        = null;
        int    i             = 0;

        try {

            boolean isLicense = false;

            // Only some node types produce output; text, CDATA, fragment, entity and notation
            // nodes are skipped, so element text content is not written.
            switch(aNode.getNodeType()) {

            case  Node.CDATA_SECTION_NODE:
                break;
            case  Node.COMMENT_NODE:
                printTabs(aWriter, numTabs);
                aWriter.write("<!--");
                aWriter.write(aNode.getNodeValue());
                aWriter.write("-->");
                aWriter.newLine();
                break;
            // The XML declaration is written first, then the top-level children at the same
            // indent.
            case Node.DOCUMENT_NODE:
                printTabs(aWriter, numTabs);
                aWriter.write("<?xml version=\"1.0\"?>");
                aWriter.newLine();
                children = aNode.getChildNodes();
                if (children != null) {
                    for(i=0;i < children.getLength();++i)
                        printNode(children.item(i), aWriter, numTabs);
                }

                break;

            case Node.DOCUMENT_FRAGMENT_NODE:
                break;

            case Node.DOCUMENT_TYPE_NODE:
                docType = (DocumentType)aNode;
                printTabs(aWriter, numTabs);
                aWriter.write("<!DOCTYPE " + docType.getName());
                notes = docType.getNotations();

                // Only the first notation's identifiers are written; PUBLIC is used when it has a
                // public id, otherwise SYSTEM.
                if (notes.getLength() > 0) {
                    note = (Notation)notes.item(0);
                    if (note.getPublicId() != null)
                        aWriter.write(" PUBLIC \"" +note.getPublicId() + "\" ");
                    else
                        aWriter.write(" SYSTEM ");
                    aWriter.write("\"" +note.getSystemId() + "\"");
                    aWriter.newLine();
                }
                aWriter.write(">");
                aWriter.newLine();
                break;

                case Node.ELEMENT_NODE:

                // License elements get one attribute per line, indented one level deeper than the
                // tag.
                isLicense = aNode.getNodeName().equals(LICENSE_);

                printTabs(aWriter, numTabs);
                aWriter.write("<" + aNode.getNodeName());

                NamedNodeMap attribs = aNode.getAttributes();
                // An element with neither children nor attributes collapses to <name/> at once.
                if (aNode.getFirstChild() == null && 
                    attribs.getLength() <= 0) {
                    aWriter.write("/>");
                    aWriter.newLine();
                    return;
                }

                // Example at numTabs 1: a license with one attribute prints as four spaces and
                // <license, then eight spaces and product="X", then four spaces and />.
                if (isLicense)
                    aWriter.newLine();
                
                // For other elements the attributes stay on the tag line, each preceded by one
                // space.
                for (i=0; i< attribs.getLength(); i++) {
                    if (isLicense)
                        printTabs(aWriter, numTabs+1);
                    else
                        aWriter.write(" ");
                    aWriter.write(attribs.item(i).getNodeName() + "=" + "\"" +
                                       attribs.item(i).getNodeValue()+ "\"");

                    if (isLicense)
                        aWriter.newLine();
                }

                if (isLicense)
                    printTabs(aWriter, numTabs);

                // With attributes but no children, the tag closes as /> after the attributes.
                if (aNode.getFirstChild() == null) {
                    aWriter.write("/>");
                    aWriter.newLine();
                    return;
                }

                aWriter.write(">");

                aWriter.newLine();

                // Children are indented one level deeper; a whitespace text child still counts as
                // a child, so the element gets separate open and close tags with nothing between
                // them.
                children = aNode.getChildNodes();
                if (children != null) {
                    for(i=0;i < children.getLength();++i)
                        printNode(children.item(i), aWriter, numTabs+1);
                }

                printTabs(aWriter, numTabs);
                aWriter.write("</" + aNode.getNodeName() + ">");
                aWriter.newLine();
                
                break;
            case Node.ENTITY_NODE:
                break;
            case Node.ENTITY_REFERENCE_NODE:
                printTabs(aWriter, numTabs);
                aWriter.write("&" + aNode.getNodeValue() + ";");
                aWriter.newLine();
                break;
            case  Node.NOTATION_NODE:
                break;
            case  Node.PROCESSING_INSTRUCTION_NODE:
                printTabs(aWriter, numTabs);
                aWriter.write("<?" + aNode.getNodeName() + " " + 
                              aNode.getNodeValue() + "?>");
                aWriter.newLine();
                break;
            case Node.TEXT_NODE:
                break;
            }
        }
        catch(IOException ie) {
            ie.printStackTrace();
            throw ie;
        }
    }

    /**
     * Main method for running license merging.
     *
     * @see XmlParser
     */
    public static void main(String[] args) {

        LicenseMerger aLicenseMerger = null;

        // Exactly two arguments are required, the old license file and then the new one; otherwise
        // the program exits with status 1.
        if (args.length != 2) {
            System.err.println("Incorrect number of arguments, ");
            System.err.println("Usage: oldLicence   newLicense");
            System.exit(1);
        }

        // The same name for both files is rejected, because the merged result would be written
        // over the file being merged in.
        if (args[0].equals(args[1])) {
            System.err.println("old license file Name  = '"+args[0]+"' is "+
                               "identical to " +
                               "new license file Name ");
            System.exit(1);
        }

        // The merged result replaces the old file; any error is printed, and the finally block
        // still closes the merger if it was built.
        try {
            aLicenseMerger=new LicenseMerger(args[0],args[1]);
            aLicenseMerger.merge();
            aLicenseMerger.close(true);
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        finally {
            if (aLicenseMerger != null)
                aLicenseMerger.close(false);
        }
    }
}
