package com.bea.installer.isv.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class InstallerUtils {

  // private data
  static Properties bundles = null;
  /**
   * Shared by all lookups and reassigned on each call, so concurrent calls can interfere.
   */
  private static ResourceBundle bundle = null;

  /**
   * Load the property file and retrieve the String
   * corresponding to the given key from the
   * defaultLocale The property file is assumed to be located
   * in the classpath
   *
   * @param key A String containing the key
   * @return The String corresponding to the key retrieved from
   * property file
   */
    public static String getString(String key)  {
    String str = "";

    // The check always holds here, so lookup always goes to the "isv" bundle.
    if ((str == null) || (str.equals(""))) {
      str = getString("isv", key);
    }
    return str;
  }

  private static String locale="en";

  /**
   * An empty result counts as missing, so a key whose value is empty also falls back to English.
   */
  public static String getStringI18n(String key) {
    String resourceBundle = "resources.i18n.beainstaller_" + locale;
    String str;
    // Falls back to the English bundle for an empty result or a locale with no bundle.
    try {
      str = getString(resourceBundle, key);
    } catch (MissingResourceException e) {
      str = "";
    }
    if (str.length() == 0) {
      str = getString("resources.i18n.beainstaller_en", key);
    }
    return str;
  }

    /**
     * Load the property file and retrieve the String
     * corresponding to the given key from the
     * defaultLocale The property file is assumed to be located
     * in the classpath
     *
     * @param key A String containing the key
     * @return The String corresponding to the key retrieved from
     * property file
       */
    public static String getString(String key, boolean throwException)  {
        return getString("isv", key, throwException);
    }

    public static String getStringI18n(String key, boolean throwException) {
        String resourceBundle = "resources.i18n.beainstaller_" + locale;
        String str;
        try {
            str = getString(resourceBundle, key, throwException);
        } catch (MissingResourceException e) {
            str = "";
        }
        if (str.length() == 0) {
            str = getString("resources.i18n.beainstaller_en", key, throwException);
        }
        return str;
    }

    /**
     * Load the property file and retrieve the String
     * corresponding to the given key from the
     * defaultLocale The property file is assumed to be located
     * in the classpath
     *
     * @param key A String containing the key
     * @return The String corresponding to the key retrieved from
     * property file
     * @throws MissingResourceException if the resource file or key cannot be found
       */
    public static String getString(String resourceBundle, String key,
                                   boolean throwException) throws MissingResourceException {
        String str = "";

    // Lazily creates a cache of loaded bundles, keyed by bundle name.
    if (bundles == null)
    {
      bundles = new Properties();
      bundle = null;
    } else {
      bundle = (ResourceBundle) bundles.get(resourceBundle);
    }

      if (bundle == null) {
          // Throws MissingResourceException when the bundle itself cannot be found, whatever
          // throwException says.
          bundle = ResourceBundle.getBundle(resourceBundle);
          bundles.put(resourceBundle, bundle);
      }
    try {
       str = bundle.getString(key);
    } catch(MissingResourceException e) {
      // A missing key yields an empty string unless throwException is set.
      if (throwException) {
        throw e;
      }
    }

    return str;
  }

  /**
   * Load the property file and retrieve the String
   * corresponding to the given key from the
   * defaultLocale The property file is assumed to be located
   * in the classpath
   *
   * @param resourceBundle A String containing the name of the resource bundle
   * @param key A String containing the key
   * @return The String corresponding to the key retrieved from
   * property file
   */
    public static String getString(String resourceBundle, String key)  {
    String str = "";

    if (bundles == null)
    {
      bundles = new Properties();
      bundle = null;
    } else {
      bundle = (ResourceBundle) bundles.get(resourceBundle);
    }

    // Loads the bundle once and caches it for later calls.
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(resourceBundle);
      bundles.put(resourceBundle, bundle);
    }
    try {
       str = bundle.getString(key);
    } catch(MissingResourceException e) {}

    return str;
  }

  public static void setLocale(String locale) {
    InstallerUtils.locale = locale;
  }

    /**
     * this method returns the hostname of the machine we are currently running
     * on.
     * @exception Throwable error
     * @return the hostname of the machine that we are currently operating from.
     */
    public static final String getLocalHostName()
        throws Throwable
    {
        // Keeps only the part before the first dot, for example "host" from "host.example.com".
        StringTokenizer tokenizer = new StringTokenizer(InetAddress.getLocalHost().getHostName(), ".");
        String          hostname  = new String(tokenizer.nextToken());

        return hostname;
    }

    // if the fully qualified name is needed, there ya go
    public static final String getLocalHostFullName()
            throws Throwable
    {
        return InetAddress.getLocalHost().getHostName();
    }

    private static void serialize(Object obj, ObjectOutputStream out)
            throws Throwable {

        // Closes the stream after writing, so nothing more can be written to it.
        try {
            out.writeObject( obj );
            out.flush();
        } finally {
            out.close();
        }
    }

    private static Object deserialize(ObjectInputStream in) throws Throwable
    {
        return in.readObject();
    }

    public static void serialize(Object obj, String filename) throws Throwable
    {
        FileOutputStream fos = new FileOutputStream( filename );
        InstallerUtils.serialize( obj, new ObjectOutputStream( fos ) );
    }


    public static Object deserialize(String filename) throws Throwable
    {
        Object returnValue = new Object();
        FileInputStream fis;
        ObjectInputStream ois;

        fis = new FileInputStream( filename );
        ois = new ObjectInputStream( fis );
        try {
            returnValue = InstallerUtils.deserialize( ois );
        } finally {
            ois.close();
        }

        return returnValue;
    }


    public static void writeIsvInfo(String content, String targetDir) {

      try {
        File file = new File(targetDir);
        // Returns only when the path is neither a directory nor writable; a writable non-directory
        // path still goes on and fails when the file is opened.
        if (!file.isDirectory() && !file.canWrite()) {
            return;
        }

        String fileName = new String();
        fileName = new String(file + File.separator + "Bea_IsvInfo.txt");

        // Content ending in ";" is split into one trimmed line per entry; otherwise it is appended
        // as a single line.
        if (content.trim().endsWith(";")) {
            StringTokenizer st = new StringTokenizer(content.trim(), ";");
            while (st.hasMoreTokens()) {
                // The file is opened in append mode, once for each entry, so earlier content is
                // kept.
                BufferedWriter out = new BufferedWriter( new FileWriter( fileName, true ) );
                out.write(st.nextToken().trim());
                out.newLine();
                out.close();
            }
        } else {
            BufferedWriter out = new BufferedWriter( new FileWriter( fileName, true ) );
            out.write(content);
            out.newLine();
            out.close();
        }
      } catch (Throwable t) {
        // Any failure, including a null content, is only reported on standard output.
        System.out.println("Error writing to file");
      }
    } // End of writeIsvInfo
}
