package com.bea.installer.isv.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Used to read a jar file into a manifest and to write a jar file from a
 * manifest.  To read a jar file into a manifest, the name of the package is
 * given along with READ.  The jar file will be opened at that time and stays
 * open until the close method is called.  To write a jar, the name of a
 * not yet existing file is given along with WRITE.
 * <P>
 * Examples:  Please see the main method.
 * @see IUFile
 */
public class IUJar {

  static public void main(String[] args) {
    if (args.length > 0) {
      try {
        IUJar myJar = new IUJar(args[0], IUJar.READ);
        IUJar outJar = new IUJar(args[0] + ".copy", IUJar.WRITE);

        // tests of functionality
        // extract jar
        myJar.extract("d:\\java_pao\\TEST");

        // write directory
        outJar.append("d:\\java_pao\\TEST", myJar.getIUList());

        // append a jar (all files
        outJar.append(myJar);
        // append a selective parts of jar
        outJar.append(myJar, myJar.getIUList());
        outJar.close();
        myJar.close();
      }
      catch (Throwable anException) {
        anException.printStackTrace();
      }
    }
  }

  public final static int READ = 0;
  public final static int WRITE = 1;

  final private static String DIRNAME_ = System.getProperty("user.dir", ".");

  private JarFile jar_ = null;
  private IUList iuList_;

  private String fileName_;
  private File aFile_;
  private int mode_ = READ;
  private JarOutputStream jarOutStream_ = null;
  private FileOutputStream outputStream_ = null;
  private boolean okToWrite_ = false;
  private boolean addedAtLeastOneEntry_ = false;

  public IUJar(String fileName, int mode) throws Throwable {
    try {
      fileName_ = fileName;
      mode_ = mode;
      aFile_ = new File(fileName_);
      iuList_ = new IUList();
      okToWrite_ = false;
      switch (mode) {
        case READ:
          // open the jar file
          if (aFile_.exists()) {
            // The jar stays open until close; iuList_ starts with every entry name in it.
            jar_ = new JarFile(fileName_);
            Enumeration allEntries = jar_.entries();
            while (allEntries.hasMoreElements()) {
              String anElement = new String( ((JarEntry) allEntries.
                  nextElement()).getName());
              iuList_.add(anElement);
            }
          }
          else {
            throw new FileNotFoundException(fileName_);
          }
          break;

        case WRITE:
          // only create a new file;  fail if it already exists
          if (!aFile_.exists()) {
            outputStream_ = new FileOutputStream(fileName_);
            jarOutStream_ = new JarOutputStream(outputStream_);
            okToWrite_ = true;
          }
          else {
            fail("file:" + fileName_ + " already exist");
          }
          break;

        default:
          throw new IllegalArgumentException(mode_ + "");
      } // switch

    } // try
    catch (Throwable anException) {
      anException.printStackTrace();
      // no half-built IUJar reaches the caller
      throw anException;
    }
  }

  public IUList getIUList() throws Throwable {
    return iuList_;
  }

  final public JarFile getJar() throws Throwable {
    return jar_;
  }

  public void append(IUJar jar)
      throws Throwable {
    IUList iuList = jar.getIUList();
    append(jar, iuList);
  }

  public void append(IUJar jar, IUList iuList)
      throws Throwable {

    // error check
    if (mode_ !=
        WRITE) {
      fail("Not in write Mode");
    }
    if (!okToWrite_) {
      fail("is Not ok write");
    }

    // Iterate through the list of files to be added & add them to the jar
    Set iuSet = iuList.getSet();
    Iterator itr = iuSet.iterator();
    while (itr.hasNext()) {
      // Backslashes become slashes because jar entry names use "/" whatever the platform.
      String entryName = ( (String) itr.next()).replace('\\', '/');
      // if the entry to be added already exists
      if (iuList_.exists(entryName)) {
        System.out.println("ignoring entry " + entryName + "already exists");
        continue;
      }
      iuList_.add(entryName);
      JarEntry entry = jar.getJar().getJarEntry(entryName);
      if (entry == null) {
        System.err.println("jar Entry " + entryName + " was not found");
        throw new FileNotFoundException(entryName);
      }
      // success add the filename on the manifest
      addedAtLeastOneEntry_ = true;
      // Copying the source entry keeps its metadata such as time and size; the compressed size
      // is the new deflation's.
      JarEntry copy = new JarEntry(entry);
      copy.setCompressedSize(-1);
      jarOutStream_.putNextEntry(copy);

      BufferedInputStream inStream = new
          BufferedInputStream(jar.getJar().getInputStream(entry));
      // The buffer is flushed but not closed, since closing it would close the jar stream itself.
      BufferedOutputStream outStream = new
          BufferedOutputStream(jarOutStream_);
      int c;
      while ( (c = inStream.read()) != -1) {
        outStream.write(c);
      }

      outStream.flush();
      inStream.close();
    }
  }

  public void append(String dirName, IUList iuList)
      throws Throwable {

    // error check
    if (iuList == null) {
      return;
    }

    if (mode_ !=
        WRITE) {
      fail("Not in write Mode");
    }
    if (!okToWrite_) {
      fail("is Not ok write");
    }

    // Iterate through the list & add to jar
    Set iuSet = iuList.getSet();
    Iterator itr = iuSet.iterator();
    while (itr.hasNext()) {
      String entryName = ( (String) itr.next() ).replace('\\', '/');
      // if the entry to be added already exists
      if (iuList_.exists(entryName)) {
        System.out.println("ignoring entry " + entryName + "already exists");
        continue;
      }
      // dont add a file that already has been added
      iuList_.add(entryName);

      // get the directory, create a jar entry and add to it
      String localName = dirName + File.separator + entryName;

      File localFile = new File(localName);
      if (!localFile.exists()) {
        // a missing file is skipped
        continue;
      }
      // success add the filename on the manifest

      if (localFile.isDirectory() && !entryName.endsWith("/")) {
        entryName += "/"; // jar docs say dirs should end with slash (unix set)
      }
      ZipEntry tempEntry = new JarEntry(entryName);
      jarOutStream_.putNextEntry(tempEntry);
      addedAtLeastOneEntry_ = true;

      if (localFile.isDirectory()) {
        // Directory entries carry no data; writing any would be invalid.
        continue; // can not copy contents
      }

      // not a directory, send its (file) contents to the jarStream.
      BufferedInputStream inStream = new
          BufferedInputStream(new FileInputStream(localFile));

      BufferedOutputStream outStream = new
          BufferedOutputStream(jarOutStream_);
      int c;
      while ( (c = inStream.read()) != -1) {
        outStream.write(c);
      }
      outStream.flush();
      inStream.close();
    }
  }

  public void close() throws Throwable {
    // close the pointer to the output jar
    if (addedAtLeastOneEntry_ && jarOutStream_ != null) {
      jarOutStream_.close();  // flushes on close
    }
    else if (outputStream_ != null) {
      outputStream_.close();
    }
    if (jar_ != null) {
      jar_.close();
      jar_ = null;
    }
  }

  public void extract(String fileName) throws Throwable {
    extract(fileName, iuList_);
  }

  public void extract() throws Throwable {
    extract(DIRNAME_, iuList_);
  }

  public void extract(String fileName, IUList iuList) throws Throwable {
    System.out.println("Extracting to " + fileName);
    try {
      if (fileName.length() > 0) {
        File dirFile = new File(fileName);
        if (!dirFile.exists()) {
          if (!dirFile.mkdirs()) {
            System.err.println("unable to mkdir " + fileName);
          }
        }
      }

      // go through the list & extract the jar files
      Set iuSet = iuList.getSet();
      Iterator itr = iuSet.iterator();
      while (itr.hasNext()) {
        String entryName = (String) itr.next();
        ZipEntry entry = jar_.getJarEntry(entryName);
        if (entry == null) {
          System.err.println("jar Entry " + entryName + " was not found");
          throw new FileNotFoundException(entryName);
        }

        System.out.println(entry.getName());

        FileOutputStream fileOut = null;
        String localName;

        // if there is still something to create
        if (fileName.length() > 0) {
          localName = fileName + File.separator + entry.getName();
        }
        else { // write out to cwd
          localName = entry.getName();
        }

        File localFile = new File(localName);
        // An empty target means the working directory, and extraction is still limited to it.
        File baseDir = new File(fileName.length() > 0 ? fileName : ".");
        // Entry names such as "../x" or absolute paths would escape the target directory; they are
        // refused before anything is written.
        if (!isWithin(baseDir, localFile)) {
          System.err.println("jar Entry " + entry.getName() +
              " is outside of " + baseDir.getAbsolutePath());
          throw new IOException("jar Entry " + entry.getName() +
              " is outside of " + baseDir.getAbsolutePath());
        }
        File localDir = localFile.getParentFile();
        if (localDir != null) {
          if (!localDir.exists()) {
            if (!localDir.mkdirs()) {
              System.out.println("unable to mkdir " + entry.getName());
            }
          }
        }

        if (!entry.isDirectory()) {
          fileOut = new FileOutputStream(localFile);
          BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);

          BufferedInputStream inStream = new
              BufferedInputStream( (jar_.getInputStream(entry)));
          int c;
          while ( (c = inStream.read()) != -1) {
            bufOut.write(c);
          }

          fileOut.flush();
          bufOut.flush();
          bufOut.close();
          fileOut.close();
          inStream.close();

          // verify file size
          if (localFile.length() != entry.getSize()) {
            System.err.println("file size error for " + localName);
            throw new IOException("file size error for" + localName);
          }
        }
        else {
          if (entry.isDirectory()) {
            if (!localFile.exists()) {
              if (!localFile.mkdirs()) {
                System.err.println("unable to mkdir " + entry.getName());
              }
            }
          }

        }
      }
    }
    catch (Exception anException) {
      anException.printStackTrace();
      throw anException;
    }
  }

  static private void fail(String msg) throws Throwable {
    throw new Exception(msg);
  }

  /**
   * The separator suffix stops "/a/b" from accepting "/a/bc/file" as inside it; canonical paths
   * resolve ".." and links first.
   */
  static private boolean isWithin(File baseDir, File file) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    if (filePath.equals(basePath)) {
      return true;
    }
    String prefix = basePath.endsWith(File.separator) ? basePath
        : basePath + File.separator;
    return filePath.startsWith(prefix);
  }

  /**
   * Simple access to the jar entry information
   */
  public JarEntry getJarEntry(String jarEntryName) throws Throwable {
    return getJar().getJarEntry(jarEntryName);
  }

  public byte[] getJarEntryData(JarEntry jarEntry) throws Throwable {
    byte[] byteArray = null;
    if (jarEntry != null) { // found Jar File Entry

      BufferedInputStream fileIn = null;

      // open the specific file
      fileIn = new BufferedInputStream(getJar().getInputStream(jarEntry));
      ByteArrayOutputStream outToBA = new ByteArrayOutputStream();

      // copy the file to the memory stream.
      int c;
      while ( (c = fileIn.read()) != -1) {
        outToBA.write(c);
      }

      //convert the outputstream i.e. the File to a byteArray
      byte[] tmpArray = outToBA.toByteArray();
      // The copy reproduces toByteArray exactly; the result length equals the number of bytes
      // read.
      byteArray = new byte[outToBA.size()];

      // copy the element data to the temporary byte array
      for (int i = 0; i < outToBA.size(); i++) {
        byteArray[i] = tmpArray[i];
      }

      System.out.println("+++outsize=" + outToBA.size()
                         + " outToBA=" + outToBA.toByteArray()
                         + " byteArray=" + byteArray
                         + " tmpArray=" + tmpArray);
      fileIn.close();
      outToBA.close();
    }
    return byteArray;
  }

  public void append(JarEntry jarEntry, byte[] byteArray)
      throws Throwable {
    // error check
    if (mode_ !=
        WRITE) {
      fail("Not in write Mode");
    }
    if (!okToWrite_) {
      fail("is Not ok write");
    }

    String entryName = jarEntry.getName();
    // if the entry to be added already exists
    if (iuList_.exists(entryName)) {
      System.out.println("ignoring entry " + entryName + "already exists");
      return;
    }

    // The flag is set before writing so close will close the jar stream even if writing this entry
    // fails.
    addedAtLeastOneEntry_ = true;
    // dont add a file that already has been added
    iuList_.add(entryName);

    // success add the filename on the manifest; the compressed size is the new deflation's
    JarEntry copy = new JarEntry(jarEntry);
    copy.setCompressedSize(-1);
    jarOutStream_.putNextEntry(copy);

    ByteArrayInputStream inStream = new ByteArrayInputStream(byteArray);
    BufferedOutputStream outStream = new
        BufferedOutputStream(jarOutStream_);
    int c;
    while ( (c = inStream.read()) != -1) {
      outStream.write(c);
    }
    inStream.close();
    outStream.flush();
  }

}
