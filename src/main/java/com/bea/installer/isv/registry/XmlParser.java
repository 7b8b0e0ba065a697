/*
 * Wraps one XML registry file as a DOM tree that callers read and edit through untyped Object
 * handles, each checked to be a DOM Element or Node before use. When the instance is writable, a
 * constructor first takes a ".lock" file beside the target. It then parses the file with a
 * validating builder if the file has content, or starts an empty tree; opening a missing file
 * read-only fails. Mutators require the writable flag and set a changed flag, and save writes the
 * tree back only when that flag is set. Both save and close release the lock, which also clears
 * the writable flag, and rule violations are thrown as RegistryException through fail.
 */
package com.bea.installer.isv.registry;

import org.apache.crimson.tree.XmlDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlParser {
  /**
   * Read once from the JVM's user.name property, or "UNKNOWN USER" if it is unset; written into
   * each lock file to record who holds it.
   */
  private static final String USER_ = System.getProperty("user.name", "UNKNOWN USER");
  /**
   * Working directory at class load; used only by testCreateNew as the place for test.xml.
   */
  private static final String DIRNAME_ = System.getProperty("user.dir", ".");

  /**
   * The tree being edited; stays null until a file is parsed or createRoot runs, and every query
   * and mutator checks for that.
   */
  private Document document_;

  /**
   * Set only when an existing non-empty file is parsed, so toString reports "null" otherwise.
   */
  private DocumentBuilder parser_;

  private File aFile_;

  private File lockFile_;

  /**
   * True from the moment this instance creates its lock file until removeLockFile deletes it, so
   * the lock is deleted at most once.
   */
  private boolean needToUnlinkLockFile_;

  /**
   * Set by each mutation; save returns without writing while it is false.
   */
  private boolean objectChanged_=false;

  /**
   * Gates all mutators and save; cleared by removeLockFile, so after save or close this instance
   * is read-only.
   */
  private boolean writable_;

  private String dirName_;

  private String fileName_;

  /**
   * Locks before reading so that a writer holds the file for its whole session. For a missing
   * file, a writable instance starts a tree with rootName as its root; an existing but empty file
   * gets no root, which leaves document_ null.
   */
  public XmlParser(String dirName,String filename,String rootName,boolean writable) throws Throwable {
    dirName_ = dirName;
    fileName_ = filename;
    document_ = null;
    parser_ = null;
    needToUnlinkLockFile_=false;
    writable_ = writable;
    lockFile_ = null;
    lockFile( dirName_, fileName_);

    aFile_ = new File( dirName_, fileName_);
    // A constructor that fails after locking leaves no lock behind.
    try {
      // Length is 0 both for a missing file and for an empty file, so the else branch tells the
      // two apart with exists().
      if(aFile_.length() > 0L) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turns on DTD validation in the builder used for parsing.
        factory.setValidating(true);
        // The path becomes a file: URL string, the form parse(String uri) takes.
        String inFile = new String("file:" + aFile_.getPath());
        parser_ = factory.newDocumentBuilder();
        parseFile( inFile);
      } else {
        if(!aFile_.exists()) {
          if( writable_ == true) {
            createRoot( rootName);
          }
          else {
            fail( aFile_.getCanonicalPath()+" does not exist");
          }
        }
      }
    } catch (Throwable t) {
      removeLockFile();
      throw t;
    }
  }

  /**
   * Splits one path into directory and name. Unlike the other constructor, a missing file opened
   * writable gets no root, so the caller must call createRoot before adding elements.
   */
  public XmlParser( String filename, boolean writable) throws Throwable {
    aFile_ = new File( filename);
    // getParent returns null for a bare file name; File(null, name) in lockFile then resolves the
    // lock against the working directory.
    dirName_ = aFile_.getParent();
    fileName_ = aFile_.getName();
    document_ = null;
    parser_ = null;
    needToUnlinkLockFile_=false;
    writable_ = writable;
    lockFile_ = null;
    lockFile( dirName_, fileName_);

    // A constructor that fails after locking leaves no lock behind.
    try {
      if(aFile_.length() > 0L) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(true);
        String inFile = new String("file:" + aFile_.getPath());
        parser_ = factory.newDocumentBuilder();
        parseFile( inFile);
      } else {
        if(!aFile_.exists() && writable_ == false) {
          fail( aFile_.getCanonicalPath()+" does not exist");
        }
      }
    } catch (Throwable t) {
      removeLockFile();
      throw t;
    }
  }

  protected String getDirName() {
    return new String(dirName_);
  }
  /**
   * If the instance is collected while still holding its lock, the lock is deleted here; after
   * close this call does nothing.
   */
  protected void finalize(){
    removeLockFile();
  }

  /**
   * Deletes the lock only once and only if this instance made it; it also drops write access, so
   * any later mutator or save fails as read-only.
   */
  public final synchronized void removeLockFile(){
    if ( needToUnlinkLockFile_==true && lockFile_!=null) {
      needToUnlinkLockFile_=false;
      writable_ = false;
      lockFile_.delete();
    }
  }
  // A writable instance marks the file with "<name>.lock" so that no second writer opens it.
  private synchronized void lockFile( String dirName, String fileName) throws Throwable {
    try {
      if ( writable_ ){
        // The lock sits beside the target, e.g. dir/registry.xml gives dir/registry.xml.lock.
        lockFile_ = new File( dirName, fileName+".lock");
        // createNewFile makes the lock only where none exists, in one step
        if (!lockFile_.createNewFile()){
          fail("lock file:"+lockFile_.getCanonicalPath()+" already exist");
        }
        Date date = new Date();
        // Set before the note is written, so a failure while writing still leaves the lock
        // deletable by removeLockFile.
        needToUnlinkLockFile_=true;
        FileOutputStream fos = new FileOutputStream( lockFile_);
        // deleteOnExit removes the lock at JVM shutdown even if close is never called.
        lockFile_.deleteOnExit();
        PrintWriter pw = new PrintWriter( fos);
        // The note is only informational; it is the file's existence that createNewFile tests.
        pw.println("File was locked by user: "+USER_+" on "+date.toString());
        pw.close();
      }
    }
    catch (IOException e) {
      // Each catch prints the stack trace and rethrows the same exception unchanged.
      e.printStackTrace();
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    catch (Throwable e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Starts a fresh document whose only node is the named root. It fails if the instance is
   * read-only or a tree already exists, so it succeeds at most once per instance.
   */
  public final Object createRoot( String rootName) throws Throwable {
    Element root;
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null) {
      // A plain builder suffices here because the tree is built in memory rather than parsed.
      document_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      root = document_.createElement(rootName);
      document_.appendChild(root);
    }
    else {
      fail("Root element is already created");
    }
    objectChanged_=true;
    return document_.getDocumentElement();
  }

  /**
   * Returns null rather than failing when nothing is loaded, so callers can test for an empty
   * registry.
   */
  public final Object getRoot() throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return document_.getDocumentElement();
  }

  /**
   * Lists the root's direct children with this tag; an empty Properties means no attribute filter,
   * and the result is null when no document is loaded.
   */
  public List findElements(String elementName) throws Throwable {
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    return findElements( elementName, new Properties());
  }
  public List findElements(Object element, String elementName) throws Throwable {
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    return findElements( element, elementName,  new Properties());
  }

  /**
   * Searches only the root's direct children; returns null if no document is loaded.
   */
  public final Object findElement( String elementName, Properties properties) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return findElement( document_.getDocumentElement(),elementName,properties);
  }

  /**
   * Returns the first direct child of parentObject named elementName whose attributes include
   * every pair in properties with equal values; extra attributes on the child are ignored. For
   * example, {NAME=WLS} matches <COMPONENT NAME="WLS" TYPE="x">, because one match reaches the
   * property count of one. Returns null if none match.
   */
  public final Object findElement( Object parentObject, String elementName, Properties properties) throws Throwable {
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || parentObject == null) {
      fail("document or element is null ");
    }
    NodeList nodeList = ((Element)parentObject).getChildNodes();
    NamedNodeMap attributes;
    Node node = null, resultNode = null;
    boolean stop = false;
    String val = null;

    for (int i = 0; stop == false && i < nodeList.getLength(); i++) {
      node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)  {
        if(elementName.equals(node.getNodeName())){
          attributes = node.getAttributes();
          // With no filter, the first element of that name wins.
          if(properties.size()==0) {
            resultNode = node;
            stop = true;
          }
          else {
            // A child with fewer attributes than required pairs can never match, so it is skipped.
            if(properties.size() <= attributes.getLength()) {
              int found = 0;
              for( int j = 0; j < attributes.getLength(); j++) {
                // Attribute names not present in properties yield null and are passed over.
                val = (String) properties.get(attributes.item(j).getNodeName());
                if( val!=null && val.equals(attributes.item(j).getNodeValue())) {
                  found++;
                  // found can reach the size only when every required pair matched, since
                  // attribute names on an element and keys in properties are each unique.
                  if(found==properties.size()) {
                    resultNode = node;
                    stop = true;
                    break;
                  }
                }
              }
            }
          }
        }
      }
    }
    return resultNode;
  }
  /**
   * Root-level variant; returns null when no document is loaded, whereas the Object form fails.
   */
  public final List findElements( String elementName, Properties properties) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return findElements( document_.getDocumentElement(),elementName,properties);
  }
  /**
   * Works like findElement but collects every matching direct child in document order instead of
   * stopping at the first.
   */
  public final List findElements( Object parentObject, String elementName, Properties properties) throws Throwable {
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || parentObject == null) {
      fail("document or element is null ");
    }
    List result = new LinkedList();
    NodeList nodeList = ((Element)parentObject).getChildNodes();
    NamedNodeMap attributes;
    Node node = null;
    boolean stop = false;
    String val = null;

    for (int i = 0; stop == false && i < nodeList.getLength(); i++) {
      node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)  {
        if(elementName.equals(node.getNodeName())){
          attributes = node.getAttributes();
          // With no filter, each same-named child is added here. The loop below then adds nothing,
          // because properties.get returns null for every attribute, so no child is listed twice.
          if(properties.size()==0) {
            result.add(((Element)parentObject).getChildNodes().item(i));
          }
          if(properties.size() <= attributes.getLength()) {
            int found = 0;
            for( int j = 0; j < attributes.getLength(); j++) {
              val = (String) properties.get(attributes.item(j).getNodeName());
              if( val!=null && val.equals(attributes.item(j).getNodeValue())) {
                found++;
                if(found==properties.size()) {
                  // Adds the child when its count reaches the required size; the count cannot rise
                  // past that, so each child is added at most once.
                  result.add(((Element)parentObject).getChildNodes().item(i));
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns the tag name of an element handle; fails for any object that is not an Element.
   */
  public final String getNodeName( Object parentObject) throws Throwable {
    String nodeName =null;
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    nodeName = ((Element)parentObject).getNodeName();
    return nodeName;
  }
  public final List getChildren() throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return getChildren( document_.getDocumentElement());
  }
  /**
   * Returns every child node, including text and comment nodes, not only elements; accepts any
   * Node, such as the document itself.
   */
  public final List getChildren( Object object) throws Throwable {
    if( !(object instanceof Node) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    List result = new LinkedList();
    NodeList nodeList = ((Node)object).getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      result.add(nodeList.item(i));
    }
    return result;
  }

  /**
   * Returns the root's direct children with the given tag, or null if no document is loaded.
   */
  public final List getAllNodesWithTag(String parentElement) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return getAllNodesWithTag(document_.getDocumentElement(),parentElement);
  }
  /**
   * Matches by tag name only and looks one level deep, unlike getAllNodesWithTagAnyWhere.
   */
  public final List getAllNodesWithTag(Object object, String parentElement) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    List result = new LinkedList();
    NodeList nodeList = ((Element)object).getChildNodes();
    Node node = null;
    for (int i = 0; i < nodeList.getLength(); i++) {
      node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)  {
        if(parentElement.equals(node.getNodeName())){
           result.add(nodeList.item(i));
        }
      }
    }
    return result;
  }

  public final List getAllNodesWithTagAnyWhere(String tagName) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      return null;
    }
    return getAllNodesWithTagAnyWhere(document_.getDocumentElement(),tagName);
  }
  /**
   * getElementsByTagName walks all descendants in document order, excluding the element itself.
   */
  public final List getAllNodesWithTagAnyWhere(Object object, String name) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    List result = new LinkedList();
    NodeList nodeList = ((Element)object).getElementsByTagName(name);
    for (int i = 0; i < nodeList.getLength(); i++) {
      result.add(nodeList.item(i));
    }
    return result;
  }

  /**
   * Find-or-create for a bare element under the root: returns the first element of that name, or
   * else appends a new one with no attributes.
   */
  public Object openElement( String elementName) throws Throwable {
    Object result = null;
    Properties properties = new Properties();
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    result = findElement( elementName, properties);
    if ( result == null) {
       // duplicate is true because the search just failed, so a second duplicate check would find
       // nothing.
       result = addElement( elementName, properties, true);
    }
    return result;
  }

  public Object openElement( Object parentObject, String elementName) throws Throwable {
    Object result = null;
    Properties properties = new Properties();
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    result = findElement( parentObject, elementName, properties);
    if ( result == null) {
       result = addElement( parentObject, elementName, properties, true);
    }
    return result;
  }

  /**
   * Appends under the root; fails rather than returning null when no document is loaded.
   */
  public final Object addElement( String elementName, Properties properties, boolean duplicate) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      fail("document is null");
    }
    return addElement( document_.getDocumentElement(),elementName,properties,duplicate);
  }
  /**
   * Appends a new element carrying properties as attributes. With duplicate false, it fails when
   * findElement already sees a child of that name with all these attribute values. Every key and
   * value must be non-empty; a failure while copying them leaves the tree unchanged, because the
   * new element is attached only at the end.
   */
  public final Object addElement( Object parentObject, String elementName, Properties properties, boolean duplicate) throws Throwable {
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || parentObject == null) {
      fail("document is null");
    }
    if( !duplicate && findElement( parentObject, elementName, properties)!=null){
      fail("duplicate keys:"+properties.toString());
    }
    Element root = document_.createElement(elementName);
    Enumeration keys = properties.keys();
    Enumeration elements = properties.elements();
    String val;
    String key;
    while (keys.hasMoreElements() && elements.hasMoreElements()) {
      key = (String) keys.nextElement();
      val = (String) elements.nextElement();
      if (key != null && key.length()!=0) {
        if (val == null || val.length()==0) {
          fail("value for key '" + key + "' is empty ");
        }
      }else{
        fail("key name is empty ");
      }
      root.setAttribute(key, val);
    }
    ((Element)parentObject).appendChild(root);
    objectChanged_ =true;
    return root;
  }

  /**
   * Removes the first root-level child with this tag, if there is one.
   */
  public void removeElement( String elementName) throws Throwable {
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    removeElement( elementName, new Properties());
  }
  public void removeElement( Object parentObject, String elementName) throws Throwable {
    if(elementName == null ||elementName.length()==0){
        fail(" elementName is empty.");
    }
    removeElement( parentObject, elementName, new Properties());
  }

  public final void removeElement( String elementName, Properties props) throws Throwable {
    if( document_ == null || document_.getDocumentElement() == null) {
      fail("document is null ");
    }
    removeElement( document_.getDocumentElement(),elementName,props);
  }

  /**
   * Detaches this exact element from its parent; the document's root element is refused.
   */
  public final void removeElement( Object node) throws Throwable {
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( !(node instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || document_.getDocumentElement() == null) {
      fail("document is null ");
    }
    if( node==null) {
      fail("element is null ");
    }
    if( node == document_.getDocumentElement()) {
      fail(" the root to the document should not be removed");
    }
    Node parentNode = ((Element)node).getParentNode();
    // An element that is already detached has no parent and is left as is, with no change
    // recorded.
    if(parentNode != null) {
      parentNode.removeChild((Node)node);
      objectChanged_ =true;
    }
  }

  /**
   * Removes only the first direct child that findElement matches; no match is silently ignored.
   */
  public final void removeElement( Object parentObject, String elementName, Properties properties) throws Throwable {
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || parentObject == null) {
      fail("document or element is null ");
    }
    Object node = null;
    if((node = findElement( parentObject, elementName, properties))!=null) {
      ((Node)parentObject).removeChild((Node)node);
      objectChanged_ =true;
    }
  }

  /**
   * DOM getAttribute returns an empty string for a missing attribute, so absent and empty values
   * look alike here.
   */
  public String getOneAttribute( Object object,String attributeName) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    return new String(((Element)object).getAttribute( attributeName));
  }

  /**
   * Returns a Properties holding at most the one named attribute, or an empty one if the node
   * lacks it.
   */
  public final Properties getAttribute( Object object,String attribute) throws Throwable {
    if( !(object instanceof Node) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    Properties result = new Properties();
    NamedNodeMap attributes = ((Node)object).getAttributes();
    for(int i = 0; i < attributes.getLength(); i++) {
      if(attribute.equals(attributes.item(i).getNodeName())) {
        result.setProperty( attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        break;
      }
    }
    return result;
  }
  /**
   * Copies every attribute of the node into a new Properties, name to value; later edits to that
   * object do not touch the tree.
   */
  public final Properties getAttributes( Object object) throws Throwable {
    if( !(object instanceof Node) ) {
      fail("incorrect object type, expected type Element");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    Properties result = new Properties();
    NamedNodeMap attributes = ((Node)object).getAttributes();
    for(int i = 0; i < attributes.getLength(); i++) {
      result.setProperty( attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    return result;
  }

  /**
   * Sets or replaces one attribute; unlike addElement, the value is not checked for emptiness
   * here.
   */
  public void setAttribute( Object object, String attributeName, String attributeValue) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    objectChanged_=true;
    ((Element)object).setAttribute( attributeName, attributeValue);
  }

  /**
   * Rejects an empty attribute name, then sets or replaces the value.
   */
  public final void setAttribute( Object object, Set modified, String attributeName, String attributeValue) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    if(attributeName==null||attributeName.length()==0){
      fail("key name is empty ");
    }
    if(modified.contains(attributeName) == true){
      ((Element)object).getAttribute( attributeName);
    }
    ((Element)object).setAttribute( attributeName, attributeValue);
    objectChanged_ =true;
  }
  /**
   * Copies each Properties pair onto the element, replacing existing values; empty values are
   * allowed, unlike in addElement. A failure part way through leaves the earlier pairs already
   * set.
   */
  public final void setAttributes( Object object, Set modified, Properties attributes) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    Enumeration keys = attributes.keys();
    Enumeration elements = attributes.elements();
    String val;
    String key;
    while (keys.hasMoreElements() && elements.hasMoreElements()) {
      key = (String) keys.nextElement();
      val = (String) elements.nextElement();
      if(key==null||key.length()==0){
        fail("key name is empty ");
      }
      ((Element)object).setAttribute( key, val);
      objectChanged_ =true;
    }
  }

  /**
   * Removing an attribute the element lacks has no effect in DOM, yet the changed flag is still
   * set.
   */
  public final void deleteAttribute( Object object, Set modified, String attributeName) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    ((Element)object).removeAttribute( attributeName);
    objectChanged_ =true;
  }
  /**
   * Only the keys of attributes are used; their values are ignored.
   */
  public final void deleteAttributes( Object object, Set modified, Properties attributes) throws Throwable {
    if( !(object instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || object == null) {
      fail("document or element is null ");
    }
    Enumeration keys = attributes.keys();
    String key;
    while (keys.hasMoreElements() ) {
      key = (String) keys.nextElement();
      if(key==null||key.length()==0){
        fail("key name is empty ");
      }
      ((Element)object).removeAttribute( key);
      objectChanged_ =true;
    }
  }
  /**
   * Prints an indented sketch of the whole tree to standard output.
   */
  public final void printDocument(){
    printNode( document_, 0);
  }
  /**
   * normalize merges adjacent text nodes and drops empty ones across the tree, so each run of text
   * reads as a single node.
   */
  private void parseFile( String url) throws Throwable {
    try {
       document_ = parser_.parse( url);
       if(document_ != null){
         document_.getDocumentElement().normalize();
       }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }
  /**
   * Writes numTabs spaces, one per level.
   */
  private void printTabs(int numTabs) {
    for (int i = 0; i < numTabs; i++) {
      System.out.print(" ");
    } // end of for ()
  }   // end of printTabs()
  /**
   * Recursive printer: an element prints its tag and its attributes as name,value pairs, then its
   * children one level deeper, or "/>" when it has none. A text node prints its value, the
   * document node hands off to its root, and other node types print nothing.
   */
  private void printNode( Node node, int level) {
    int type = node.getNodeType();
    Node child;
    switch (type) {
      case Node.ELEMENT_NODE:{
        printTabs(level);
        System.out.print( "<"+node.getNodeName());
        NamedNodeMap attributes = ((Node)node).getAttributes();
        for(int i = 0; i < attributes.getLength(); i++) {
          printTabs(level + 1);
          System.out.print( attributes.item(i).getNodeName() +","+attributes.item(i).getNodeValue());
        }
        if (node.getFirstChild() == null) {
          System.out.println( "/>");
        } else {
          printTabs(level);
          System.out.println( ">");
          for (child = node.getFirstChild(); child != null;
               child = child.getNextSibling()) {
           printNode( child, level+1);
          } // end of for ()
          printTabs(level);
          System.out.println( "</"+node.getNodeName()+">");
        }
        break;
      }
      case Node.TEXT_NODE: {
        printTabs(level+1);
        System.out.println( node.getNodeValue());
        break;
      }
      case Node.DOCUMENT_NODE:
        printNode(((Document)node).getDocumentElement(),level);
        break;
    }
  }
  /**
   * Every rule violation in this class is raised here as a RegistryException; subclasses can
   * override it.
   */
  protected void fail( String msg)  throws Throwable{
      throw new RegistryException( msg);
  }
  /**
   * save runs first because it needs write access, which removeLockFile then clears; close(false)
   * only releases the lock.
   */
  public final synchronized void close( boolean save) throws Throwable {
    if(save) {
      save();
    }
    removeLockFile();
  }
  /**
   * Releases the lock before writing, so after a save this instance is read-only and a second save
   * fails; a failed write also leaves the lock released. Nothing is written if no change was
   * recorded. The cast requires the document to be Crimson's XmlDocument, which can serialise
   * itself.
   */
  protected final synchronized void save() throws Throwable {
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    removeLockFile();
    if( objectChanged_ == false) {
      return;
    }
    try {
      FileOutputStream fos = new FileOutputStream( aFile_);
      // finally closes the stream even when writing fails.
      try {
        ((XmlDocument) document_).write( fos);
      } finally {
        fos.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
    catch (Throwable e) {
      e.printStackTrace();
      throw e;
    }
  }
  /**
   * Adds a PRODUCT under the root, keyed by NAME, RELEASE and FORMAT; duplicate is false, so
   * adding the same triple twice fails.
   */
  private final Object testAddElement( String product, String release,String format, Properties properties) throws Throwable {
    String elementName= "PRODUCT";
    Properties properties2 = new Properties();
    properties2.setProperty("NAME",product);
    properties2.setProperty("RELEASE",release);
    properties2.setProperty("FORMAT",format);
    return addElement( elementName, properties2,false);
  }
  /**
   * Finds or creates a COMPONENT child by NAME, so repeating a name returns the existing element
   * instead of failing.
   */
  Object testAddComponent( Object productElement, String component, Properties properties) throws Throwable {
    Properties properties2 = new Properties();
    properties2.setProperty("NAME",component);
    Element ret = (Element)findElement( productElement, "COMPONENT", properties2);
    if(ret==null) {
      ret = (Element)addElement( productElement, "COMPONENT", properties2,false);
    }
    return ret;
  }
   /**
    * Returns the first dot-separated label of the local host name, e.g. "alpha.beta.gamma" gives
    * "alpha".
    */
   public static final String getLocalHostName() throws Throwable {
    InetAddress inetAddress = InetAddress.getLocalHost();
    StringTokenizer token = new StringTokenizer(inetAddress.getHostName(), ".");
    return new String(token.nextToken());
  }
  /**
   * Describes the builder used for parsing, or returns "null" when the tree was never parsed from
   * a file.
   */
  public String toString() {
    String res = new String("null");
    if(parser_!=null) {
      res = parser_.toString();
    }
    return res;
  }

  /**
   * Opens a fixed file read-only, so no lock is taken, and prints it.
   */
  static void testReadOnly() throws Throwable {
     XmlParser parser = new XmlParser( "/nfs/home3/sample/data", "personal.xml","ROOT", false);
     parser.printDocument();
  }
  /**
   * Builds or extends test.xml in the working directory: one PRODUCT with components WLS and WLS2,
   * where the second WLS2 call finds the existing element.
   */
  static void testCreateNew() throws Throwable {
     XmlParser parser = new XmlParser( DIRNAME_+"","test.xml","ROOT", true);
    try{
      Properties properties = new Properties();
      properties.setProperty("tmp","attr");
      Object productElement=null;
      productElement = parser.testAddElement( "sample","rel","for",properties);
      parser.testAddComponent( productElement, "WLS",properties);
      parser.testAddComponent( productElement, "WLS2",properties);
      parser.testAddComponent( productElement, "WLS2",properties);
      parser.printDocument();
      // save releases the lock; close(false) in the finally block then has nothing left to do
      // here, but it still releases the lock on the failure path.
      parser.save();
    }
    catch(Throwable t){
      t.printStackTrace();
    }
    finally{
      parser.close( false);
    }
  }
  /**
   * An exception thrown by testReadOnly skips testCreateNew.
   */
  public static void main(String args[]) {
     try {
       testReadOnly();
       testCreateNew();
     }
    catch (Exception e) {
      e.printStackTrace();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }
  /**
   * Hands out the live tree; changes made through it bypass the writable check and the changed
   * flag.
   */
  public final Object getDocument() throws Throwable {
    return document_;
  }
  /**
   * Root-level form of the insertFirst variant; fails when no document is loaded.
   */
  public final Object addElement( String elementName, Properties properties, boolean duplicate, boolean insertFirst) throws Throwable {
    if( document_ == null || document_.getDocumentElement()==null) {
      fail("document is null");
    }
    return addElement( document_.getDocumentElement(),elementName,properties,duplicate,insertFirst);
  }
  /**
   * Applies the same checks and attribute copying as the four-argument addElement. When
   * insertFirst is true, the new element goes before the parent's first child node, which may be a
   * text node such as whitespace, instead of being appended last.
   */
  public final Object addElement( Object parentObject, String elementName, Properties properties, boolean duplicate, boolean insertFirst) throws Throwable {
    if( !(parentObject instanceof Element) ) {
      fail("incorrect object type, expected type Element");
    }
    if( writable_ == false) {
      fail("file is read only can not update");
    }
    if( document_ == null || parentObject == null) {
      fail("document is null");
    }
    if( !duplicate && findElement( parentObject, elementName, properties)!=null){
      fail("duplicate keys:"+properties.toString());
    }
    Element root = document_.createElement(elementName);
    Enumeration keys = properties.keys();
    Enumeration elements = properties.elements();
    String val;
    String key;
    while (keys.hasMoreElements() && elements.hasMoreElements()) {
      key = (String) keys.nextElement();
      val = (String) elements.nextElement();
      if (key != null && key.length()!=0) {
        if (val == null || val.length()==0) {
          fail("value for key '" + key + "' is empty ");
        }
      }else{
        fail("key name is empty ");
      }
      root.setAttribute(key, val);
    }
    if( insertFirst==true){
      Node firstChild = ((Node)parentObject).getFirstChild();
      // An empty parent has no first child, so insertion falls back to appending.
      if ( firstChild != null) {
        ((Element)parentObject).insertBefore( root, firstChild);
      }
      else {
        ((Element)parentObject).appendChild(root);
      }
    }
    else {
      ((Element)parentObject).appendChild(root);
    }
    objectChanged_ =true;
    return root;
  }
}
