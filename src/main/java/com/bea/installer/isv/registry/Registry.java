package com.bea.installer.isv.registry;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/** Registry represents a (file-based) registry containing information on
 *  host/product/release/component installations.
 */
public final class Registry extends XmlParser
{
   private static final String PRODUCT_ = "product";
   private static final String COMPONENT_ = "component";
   private static final String DATABASE_ = "database";

   private static final String ROOT_ = "bea-product-information";
   private static final String NAME_ = "name";                     // host, product, comp, database
   private static final String RELEASE_ = "release";               // release
   private static final String LEVEL_ = "level";                   // release
   private static final String FORMAT_ = "format";                 // product
   private static final String HOST_ = "host";                     // host

   private static final String FILENAME_ = "registry.xml";
   /**
    * Resolved once when the class loads, so changing the working directory later does not move the
    * default registry location.
    */
   private static final String DIRNAME_ = System.getProperty ("user.dir", ".");

   /**
    * Each set names the attributes that identify an element of that tag. They are handed to the
    * parent's attribute methods with every write or delete on such an element.
    */
   private Set hostKeys_ = new HashSet ();
   private Set prodKeys_;
   private Set releaseKeys_;
   private Set componentKeys_;
   private Set databaseKeys_;

   /**
    * Opens registry.xml in the working directory. The install flag is passed unchanged to the
    * parent, which also handles loading and locking.
    */
   public Registry (boolean aInstallFlag) throws Throwable
   {
      super (DIRNAME_, FILENAME_, ROOT_, aInstallFlag);
      // Both constructors must fill the same key sets. getKeySet hands these out, and a missing
      // entry would change which attributes count as keys.
      hostKeys_.add (NAME_);

      prodKeys_ = new HashSet ();
      prodKeys_.add (NAME_);
      prodKeys_.add (FORMAT_);

      releaseKeys_ = new HashSet ();
      // A release is identified by level alone. The "release" attribute constant is used only as a
      // tag name and is never a key.
      releaseKeys_.add (LEVEL_);

      componentKeys_ = new HashSet ();
      componentKeys_.add (NAME_);

      databaseKeys_ = new HashSet ();
      databaseKeys_.add (NAME_);
   }

   /**
    * Same as the default constructor, but reads registry.xml from the given directory.
    */
   public Registry (String aDirectoryName, boolean aInstallFlag) throws Throwable
   {
      super (aDirectoryName, FILENAME_, ROOT_, aInstallFlag);
      hostKeys_.add (NAME_);

      prodKeys_ = new HashSet ();
      prodKeys_.add (NAME_);
      prodKeys_.add (FORMAT_);

      releaseKeys_ = new HashSet ();
      releaseKeys_.add (LEVEL_);

      componentKeys_ = new HashSet ();
      componentKeys_.add (NAME_);

      databaseKeys_ = new HashSet ();
      databaseKeys_.add (NAME_);
   }

   /** Returns an object representing a host.
    */
   public Object openHost (String aName) throws Throwable
   {
      // Every open, delete and exists method checks its required keys this way before building the
      // lookup. Null and "" are treated alike.
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      // Find-or-create: repeated calls with the same name return the existing host element, never
      // a duplicate.
      Object elem = findElement (HOST_, key);
      if (elem == null)
      {
         elem = addElement (HOST_, key, false);
      }

      return elem;
   }

   /** Returns an object representing a product with the given name
    *  and format on the host this code is running on.
    */
   public Object openProduct (String aName, String aFormat) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      if ((aFormat == null) || (aFormat.length() == 0))
      {
         fail ("format is empty. It is a required key");
      }

      // This uses the parent's short host name. ReleaseEntry tries several spellings, so the two
      // paths may pick different host elements.
      Object host = openHost (XmlParser.getLocalHostName ());

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);
      // Both name and format are required, so products with the same name but different formats
      // are separate elements.
      key.setProperty (FORMAT_, aFormat);

      Object elem = findElement (host, PRODUCT_, key);
      if (elem == null)
      {
         elem = addElement (host, PRODUCT_, key, false);
      }

      return elem;
   }

   /** Returns an object representing a product with the given name
    *  and format on the given host.
    */
   public Object openProduct (Object host, String aName, String aFormat) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      if ((aFormat == null) || (aFormat.length() == 0))
      {
         fail ("format is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);
      key.setProperty (FORMAT_, aFormat);

      Object elem = findElement (host, PRODUCT_, key);
      if (elem == null)
      {
         elem = addElement (host, PRODUCT_, key, false);
      }

      return elem;
   }

   /** Returns an object representing a release of a given product.
    */
   public Object openRelease (Object aProdElement, String aLevel) throws Throwable
   {
      if ((aLevel == null) || (aLevel.length() == 0))
      {
         fail ("level is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (LEVEL_, aLevel);

      Object elem = findElement (aProdElement, RELEASE_, key);
      if (elem == null)
      {
         elem = addElement (aProdElement, RELEASE_, key, false);
      }

      return elem;
   }

   /** Returns an object representing a component of a given release.
    */
   public Object openComponent (Object aReleaseElement, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      Object elem = findElement (aReleaseElement, COMPONENT_, key);
      if (elem == null)
      {
         elem = addElement (aReleaseElement, COMPONENT_, key, false);
      }

      return elem;
   }

   /** Returns a database 'folder'.
    */
   public Object openDatabase (Object aReleaseElement, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      Object elem = findElement (aReleaseElement, DATABASE_, key);
      if (elem == null)
      {
         elem = addElement (aReleaseElement, DATABASE_, key, false);
      }

      return elem;
   }

   /** Deletes a Host and all its product, release and component info. */
   void deleteHost (String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      removeElement (HOST_, key);
   }

   /** Deletes a Product and all its release and component information. */
   void deleteProduct (Object aHost, String aName, String aFormat) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      if ((aFormat == null) || (aFormat.length() == 0))
      {
         fail ("format is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);
      key.setProperty (FORMAT_, aFormat);

      removeElement (aHost, PRODUCT_, key);
   }

   /** Deletes a Release and all its component information. */
   public void deleteRelease (Object aHost, String aLevel, String aFormat) throws Throwable
   {
      if ((aLevel == null) || (aLevel.length() == 0))
      {
         fail ("level is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (LEVEL_, aLevel);

      removeElement (aHost, RELEASE_, key);
   }

   /** Deletes a Component represented by the given object. */
   public void deleteComponent (Object aRelease, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      removeElement (aRelease, COMPONENT_, key);
   }

   public void deleteDatabase (Object aRelease, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      removeElement (aRelease, DATABASE_, key);
   }

   /**
    * Returns null for any tag other than the five registry tags. The attribute methods below then
    * do nothing at all.
    */
   private final Set getKeySet (Object aElement) throws Throwable
   {
      Set keys = null;

      String name = getNodeName (aElement);
      if (name.equals (HOST_))
         keys = hostKeys_;
      else if (name.equals (PRODUCT_))
         keys = prodKeys_;
      else if (name.equals (RELEASE_))
         keys = releaseKeys_;
      else if (name.equals (COMPONENT_))
         keys = componentKeys_;
      else if (name.equals (DATABASE_))
         keys = databaseKeys_;
      else
         keys = null;

      return keys;
   }

   /** Writes attribute <code>aName</code> with value <code>aValue</code>
    *  at the element represented by this object.
	 */
   public final void setAttribute (Object aElement, String aName, String aValue) throws Throwable
   {
      Set keyset = getKeySet (aElement);

      if (keyset != null)
         setAttribute (aElement, keyset, aName, aValue);
   }

   /** Writes the attribute names and values in <code>aAttributes</code>
    *  to the element represented by this object.
	 */
   public final void setAttributes (Object aElement, Properties aAttributes) throws Throwable
   {
      Set keyset = getKeySet (aElement);

      if (keyset != null)
         setAttributes (aElement, keyset, aAttributes);
   }

   /** Removes attribute <code>aName</code> from the element represented by this object.
	 */
   public final void deleteAttribute (Object aElement, String aName) throws Throwable
   {
      Set keyset = getKeySet (aElement);

      if (keyset != null)
         deleteAttribute (aElement, keyset, aName);
   }

   /** Removes the attributes supplied in <code>aAttributes</code>
    *  from the element represented by this object.
    */
   public final void deleteAttributes (Object aElement, Properties aAttributes) throws Throwable
   {
      Set keyset = getKeySet (aElement);

      if (keyset != null)
         deleteAttributes (aElement, keyset, aAttributes);
   }

   /** Returns a list of all hosts in the registry file.
    */
   public final List getAllHosts () throws Throwable
   {
      return getAllNodesWithTag (HOST_);
   }

   /** Returns a list of all products registered for host represented by the
    * given element.
    */
   public final List getAllProducts (Object aElement) throws Throwable
   {
      return getAllNodesWithTag (aElement, PRODUCT_);
   }

   /** Returns a list of all releases registered for a product represented by the
    * given element.
    */
   public final List getAllReleases (Object aElement) throws Throwable
   {
      return getAllNodesWithTag (aElement, RELEASE_);
   }

   /** Returns a list of all components registered for a release represented by
    * the given element.
    */
   public final List getAllComponents (Object aElement) throws Throwable
   {
      return getAllNodesWithTag (aElement, COMPONENT_);
   }

   /** Returns a list of all databases registered for a release represented by
    * the given element.
    */
   public final List getAllDatabases (Object aElement) throws Throwable
   {
      return getAllNodesWithTag (aElement, DATABASE_);
   }

   /** Removes the lock file without saving the data in this object.
    */
   public final synchronized void removeLock () throws Throwable
   {
      removeLockFile ();
   }

   /** Writes out the data in this object to file.
    */
   public final synchronized void closeRegistry () throws Throwable
   {
      save ();
   }

   /** Returns true if host element exists for the given locator.
    */
   public final boolean hostExists (String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      if (findElement (HOST_, key) == null)
         return false;
      else
         return true;
   }

   /** Returns true if product element exists for the given locator.
    */
   public final boolean productExists (Object aHostElement, String aName, String aFormat) throws Throwable
   {
      // This is the only exists check that rejects a null parent element.
      if (aHostElement == null)
      {
         fail ("hostElement was null. It is required.");
      }

      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      if ((aFormat == null) || (aFormat.length() == 0))
      {
         fail ("format is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);
      key.setProperty (FORMAT_, aFormat);

      if (findElement (aHostElement, PRODUCT_, key) == null)
         return false;
      else
         return true;
   }

   /** Returns true if a release exists with the given product and level.
    *  The product is the enclosing object.
    */
   public final boolean releaseExists (Object aProductElement, String aLevel) throws Throwable
   {
      if ((aLevel == null) || (aLevel.length() == 0))
      {
         fail ("level is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (LEVEL_, aLevel);

      if (findElement (aProductElement, RELEASE_, key) == null)
         return false;
      else
         return true;
   }

   /** Returns true if a component with the given name exists as a child of
    *  the specified element.
    */
   public final boolean componentExists (Object aProductElement, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      if (findElement (aProductElement, COMPONENT_, key) == null)
         return false;
      else
         return true;
   }

   /** Returns true if a database with the given name exists as a child of
    *  the specified element.
    */
   public final boolean databaseExists (Object aReleaseElement, String aName) throws Throwable
   {
      if ((aName == null) || (aName.length() == 0))
      {
         fail ("name is empty. It is a required key");
      }

      Properties key = new Properties ();
      key.setProperty (NAME_, aName);

      if (findElement (aReleaseElement, DATABASE_, key) == null)
         return false;
      else
         return true;
   }

   public String toString ()
   {
      return new String ("Registry[" +
                         super.toString () +
                         " hostKeys_:" + hostKeys_.toString () +
                         " prodKeys_:" + prodKeys_.toString () +
                         " releaseKeys_:" + releaseKeys_.toString () +
                         " componentKeys_:" + componentKeys_.toString () +
                         " databaseKeys_:" + databaseKeys_.toString () +
                         "]");
   }

   /**
    * Builds one product with two releases and three components each in the working-directory
    * registry. A failure is printed rather than thrown.
    */
   static void testRegistry () throws Throwable {
      Registry registry = new Registry (true);
      try
      {
         Object prod, rel, rel2, comp, doc, examples;
         Properties attrs1 = new Properties ();
         Properties attrs2 = new Properties ();
         Properties attrs3 = new Properties ();
         Properties attrs4 = new Properties ();
         Properties attrs5 = new Properties ();

         // *** Some random setup.
         attrs1.setProperty ("directory", "/home/prod/wls61");

         prod = registry.openProduct (
                        registry.openHost (XmlParser.getLocalHostName ()),
                        "WebLogic Server",
                        "1.0");

         registry.setAttributes (prod, attrs1);

         attrs2.setProperty ("directory", "/home/prod/wls61");
         rel = registry.openRelease (prod, "6.1");
         registry.setAttributes (rel, attrs2);

         attrs3.setProperty ("directory", "/home/prod/wls61");
         comp = registry.openComponent (rel, "Core");
         registry.setAttributes (comp, attrs3);

         attrs4.setProperty ("directory", "/home/prod/wls61/doc");
         doc = registry.openComponent (rel, "Documentation");
         registry.setAttributes (doc, attrs4);

         examples = registry.openComponent (rel, "Examples");
         attrs5.setProperty ("directory", "/home/prod/wls61/examples");
         registry.setAttributes (examples, attrs5);

         attrs2.setProperty ("directory", "/home/prod/wls62");
         rel2 = registry.openRelease (prod, "6.2");
         registry.setAttributes (rel2, attrs2);

         attrs3.setProperty ("directory", "/home/prod/wls62");
         comp = registry.openComponent (rel2, "Core");
         registry.setAttributes (comp, attrs3);

         attrs4.setProperty ("directory", "/home/prod/wls62/doc");
         doc = registry.openComponent (rel2, "Documentation");
         registry.setAttributes (doc, attrs4);

         examples = registry.openComponent (rel2, "Examples");
         attrs5.setProperty ("directory", "/home/prod/wls62/examples");
         registry.setAttributes (examples, attrs5);

         registry.getAllHosts ();
         registry.getAllReleases (prod);
         registry.getAllComponents (rel);
         // Closes with true on success. The finally block then closes again with false.
         registry.close (true);

      }
      catch (Throwable t)
      {
         t.printStackTrace ();
      }
      finally
      {
         registry.close (false);
      }
   }

   public static void main (String[] aArgs)
   {
      try
      {
         testRegistry ();
      }
      catch (Exception ex)
      {
         ex.printStackTrace ();
      }
      catch (Throwable th)
      {
         th.printStackTrace ();
      }
   }
}
