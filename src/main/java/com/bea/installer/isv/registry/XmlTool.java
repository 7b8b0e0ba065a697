package com.bea.installer.isv.registry;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * Convenience class for a common structure in an XML file.
 * <P>
 * This class can be passed just the XML file name and develop an object
 * graph out of the document.
 * <PRE>
 *<?xml version="1.0"?>
 * <BEA-INSTALLER version="1.0">
 *   <Package Name="CommonPlatform" Version="6.1.5.0" >
 *      <Manifest Name="xxx/manifest1" ManifestId="xxx"/>
 *      <Extension Name="extension1" ExtensionPoint="xxx" />
 *   </Package>
 * </BEA-INSTALLER>
 * </PRE>
 * 
 * <P>Common Usage</PRE>
 * <PRE>
 *  XmlTool tool = new XmlTool("XmlTool.xml", true);
 *  Object xmlDocRoot = tool.getRoot();
 *  Object aPackage = tool.openElement(xmlDocRoot, "Package", "CommonPackage");
 *  tool.setAttribute(aPackage, "Version", "6.1.5.0");
 *  Object man = tool.openElement(aPackage, "Manifest", "xxx/manifest1");
 *  tool.setAttribute(man, "ManifestId", "xxx");
 *  ...
 *  Object ext = tool.openElement(aPackage, "Extension", "extension1");
 *  tool.setAttribute(ext,"ExtensionPoint", "xxx");
 *  ...
 *  tool.save();
 * </PRE>
 * <P>
 * This class can also be instantiated without a file name, in which case
 * the default file <code>XmlTool.xml</code> in the working directory is used.
 */
public class XmlTool extends XmlParser {
    private static final String NAME_ = "Name";
    private static final String FILENAME_ = "XmlTool.xml";
    private static final String DIRNAME_ = System.getProperty("user.dir", ".");
    private static final String FILESEPARATOR_ = System.getProperty("file.separator", "/");

    // Key(s) for name,  must not be null and length > 0.
    private Set nameKeys_ = new HashSet(); 


    /**
     * Creates an XmlTool object for a file.
     *
     * @param fileName 		the XML file to be parsed.
     * @param validate		validation must be done
     */
    public XmlTool(String fileName, boolean validate)
        throws Throwable {
        // The parent parses the file before the key set is filled, so nothing the parent does
        // during construction can rely on getKeySet returning a non-empty set.
        super(fileName, validate);
        nameKeys_.add(NAME_);
    }

    /**
     * Creates an XmlTool object for the default file (XmlTool.xml)
     * in the working directory.
     *
     * @param validate	true if parser must do validation.
     */
    public XmlTool(boolean validate)
        throws Throwable {
        super(new StringBuffer().append(DIRNAME_).append(FILESEPARATOR_)
                .append(FILENAME_).toString(), validate);
        nameKeys_.add(NAME_);
    }

    /**
     * Finds a elementName with key Name = <code>name</code>
     *
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     */
    public List findElements(String elementName, String name)
         throws Throwable{
        // Whether execution continues past fail depends on the inherited fail; the lookup below is
        // only meaningful with a non-empty tag and name.
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        // The only match key is "Name", so two elements with the same tag and Name value are
        // indistinguishable to these helpers.
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        return findElements(elementName, properties);
    }

    /**
     * Finds a elementName with key Name = <code>name</code> under the given parent.
     *
     * @param parent		a Parent XML Element.
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     */
    public List findElements(Object parent, String elementName, String name)
         throws Throwable{
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        return findElements(parent, elementName, properties);
    }

    /**
     * Returns an element with key Name = <code>name</code> if one
     * exists.  Otherwise a new element is added.
     *
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     * @return		an Element object or null
     */
    public Object openElement(String elementName, String name)
         throws Throwable{
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        // Find-or-add: calling this twice with the same tag and name returns the same element
        // rather than adding a duplicate.
        Object element = findElement(elementName, properties);
        if (element == null) {
            // The element is created with only the Name attribute; other attributes must be set
            // afterwards through setAttribute.
            element = addElement(elementName, properties, false);
        }
        return element;
    }

    /**
     * Returns an element with key Name = name if one
     * exists.  Otherwise a new element is added.
     *
     * @param parent		a Parent XML Element.
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     * @return		an Element object or null
     */
    public Object openElement(Object parent, String elementName, String name)
         throws Throwable{
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        // Lookup is scoped to the given parent, so the same Name may exist under different
        // parents.
        Object element = findElement(parent, elementName, properties);
        if (element == null) {
            element = addElement(parent, elementName,  properties, false);
        }
        return element;
    }

    /**
     * Removes an element with key Name = <code>name</code> if one
     * exists.
     *
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     */
    public void removeElement(String elementName, String name)
         throws Throwable{
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        // Delegates with a Name-only match, so any element of this tag whose Name equals the value
        // is the target.
        removeElement(elementName,  properties);
    }

    /**
     * Removes an element with key Name = <code>name</code> if one
     * exists (with respect to the given Parent).
     *
     * @param parent		a Parent XML Element.
     * @param elementName	a valid XML Element Tag.
     * @param name		a value for Name key.
     */
    public void removeElement(Object parent, String elementName, String name)
         throws Throwable{
        if (elementName == null || elementName.length() == 0) {
            fail(" elementName is empty.");
        }
        if (name == null || name.length() == 0) {
            fail("Name is empty. It is a required key");
        }
        Properties properties = new Properties();
        properties.setProperty(NAME_, name);
        removeElement(parent, elementName,  properties);
    }

    /**
     * Returns a key set of Name for the given element.
     *
     * @param ele	a valid XML Element.
     * @return		a non null key set.
     * @throws Throwable
     */
    public Set getKeySet(Object ele)
    throws Throwable {
        // Returns the same shared set for every element; callers that modify it change the key set
        // for the whole tool.
        return nameKeys_;
    }

     /**
     * Sets an attribute for a given element.
     * The (key set) attributes
     * must not be deleted.
     *
     * @param ele      an Element object
     * @param name     an Attribute Name to set
     * @param value    an Attribute value to set
     * @throws Throwable
     */
    final public void setAttribute(Object ele, String name, String value)
    throws Throwable {
        // The key set is passed along so the inherited setter can keep key attributes from being
        // removed; a null key set makes this a silent no-op.
        Set keySet = getKeySet(ele);
        if (keySet != null) setAttribute(ele, keySet, name, value);
    }

     /**
     * Sets a list of attributes for a given element.
     * <P>The (key set) attributes
     * must not be deleted.
     *
     * @param ele        an Element object
     * @param properties a set of "name-value" pairs
     * @throws Throwable
     */
    final public void setAttributes(Object ele, Properties properties)
    throws Throwable {
        Set keySet = getKeySet(ele);
        if (keySet != null) setAttributes(ele, keySet, properties);
    }

     /**
     * Deletes an attribute for a given element.
     * <P>The (key set) attributes
     * must not be deleted.
     *
     * @param ele      an Element object
     * @param name     an Attribute Name to delete
     * @throws Throwable
     */
    final public void deleteAttribute(Object ele, String name)
    throws Throwable {
        Set keySet = getKeySet(ele);
        // Deleting "Name" through here is expected to be refused by the inherited method, since
        // Name is the element's identity.
        if (keySet != null) deleteAttribute(ele, keySet, name);
    }

     /**
     * Deletes a list of attributes for a given element.
     * <P>The (key set) attributes
     * must not be deleted.
     *
     * @param ele  		an Element object
     * @param properties 	name-value pairs of attributes.
     * @throws Throwable
     */
    final public void deleteAttributes(Object ele, Properties properties)
    throws Throwable {
        Set keySet = getKeySet(ele);
        if (keySet != null) deleteAttributes(ele, keySet, properties);
    }

    /**
     * Returns a description of this object.
     *
     * @return		a string the model name and the contents.
     */
    public String toString() {
        // The inner toString already yields a String; the extra copy has no effect on the result.
        return new String(new StringBuffer()
                .append("XmlTool[")
                .append(super.toString()).append(" nameKeys_:").append(nameKeys_.toString())
                .append("]").toString());
    }
}
