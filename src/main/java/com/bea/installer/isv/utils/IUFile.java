package com.bea.installer.isv.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *
 * This class provides many tools for helping manage files.
 * These include:  copying, moving, deleting etc
 * 
 * @see IUJar
 */
public class IUFile {

  private IUFile() {}

  public static void main(String[] args) {
    // Usage: IUFile <basedir> <name>; with fewer than two arguments nothing is done.
    try {
      if (args.length > 1) {
        IUFile.getIUList(args[0], args[1]);
      }
    }
    catch (Throwable aThrowable) {
      aThrowable.printStackTrace();
    }
  }

  /**
   * Searches a given directory (recursively) for a file.
   * <p>
   * @return a File or null
   */
  public static File findFile(String dirname, String file)
      throws Throwable {
    File aDir = new File(dirname);
    if (!aDir.exists()) {
      return null;
    }

    // list() returns null when dirname exists but is not a readable directory, which would fail
    // the loop below.
    String[] filesInDir = aDir.list();
    String fullName = null;
    File aFile;

    // Depth-first: a match inside an earlier subdirectory wins over a same-named file later in
    // this directory.
    for (int i = 0; i < filesInDir.length; i++) {
      fullName = dirname + File.separator + filesInDir[i];
      aFile = new File(fullName);
      if (aFile.isDirectory()) {
        File dirFound = findFile(fullName, file);
        if (dirFound != null) {
          return dirFound;
        }
      }
      else if (filesInDir[i].equals(file)) {
        return aFile;
      }
    }  // for
    return null;  // couldnt find file in dir
  }

  /**
   * Searches a given directory for a file that is not in a set of
   * directories. (e.g. do not search in the following directories)
   * <p>
   * @return a File or null
   */
  public static File findFile(String dirname, String file, String excl,
      String sep)
      throws Throwable {
    File aDir = new File(dirname);
    if (!aDir.exists()) {
      return null;
    }
    String fullName = null;
    File aFile;

    String[] filesInDir = aDir.list();

    for (int i = 0; i < filesInDir.length; i++) {
      fullName = dirname + File.separator + filesInDir[i];
      aFile = new File(fullName);
      if (aFile.isDirectory()) {
        File dirFound = findFile(fullName, file, excl, sep);
        if (dirFound != null) {
          return dirFound;
        }
      }
      else if (filesInDir[i].equals(file)) {
        int len = file.length() + 1;
        int lastIndex = fullName.length() - len;
        boolean qualifiesForMove = false;

        // search through filestringtokenizer
        // if not in them, then take it.
        StringTokenizer st = new StringTokenizer(excl, sep);
        while (st.hasMoreTokens()) {
          String nextDir = st.nextToken().trim();
          // Exclusions compare exact parent paths, so a file under a subdirectory of an excluded
          // directory is not excluded.
          if (fullName.substring(0, lastIndex).equals(nextDir)) {
            /*
             * then can not move this file
             */
            return null;
          }
          // Only set when at least one token exists, so an empty exclusion list never returns a
          // file.
          qualifiesForMove = true;
        }

        // if we got through all the file dirs it might have been valid,
        if (qualifiesForMove) {
          return aFile;
        }
      }
    }  // for

    // couldnt find file in dir
    return null;
  }


  static public boolean move(String fromFileName, String toFileName)
      throws Throwable {
    File fromFile = new File(fromFileName);
    File toFile = new File(toFileName);

    if (fromFile.equals(toFile)) {
      System.err.println("from and to file names '" + fromFileName +
          " are identical, not copying");
      return false;
    }
    // The source is deleted only after a copy whose size check passed, so a failed copy leaves the
    // original in place.
    boolean success = copy(fromFile, toFile);
    if (success) {
      success = deleteFile(fromFile);
    }
    return success;
  }

  /**
   * copies a file to a new name
   * @param fromFileName the file to copy from
   * @param toFileName the file to copy to
   */
  static public boolean copy(String fromFileName, String toFileName)
      throws Throwable {
    File fromFile = new File(fromFileName);
    File toFile = new File(toFileName);

    if (fromFile.equals(toFile)) {
      System.err.println("from and to file names '" + fromFileName +
          " are identical, not copying");
      return false;
    }
    return copy(fromFile, toFile);
  }

  /**
   * copies a file to a new name
   * @param fromFile the file to copy from
   * @param toFile the file to copy to
   */
  static public boolean copy(File fromFile, File toFile)
      throws Throwable {
    boolean success = true;
    if (fromFile.isDirectory()) {
      File[] filesInDir = fromFile.listFiles();
      // A plain file at the target is removed so a directory of that name can be created there.
      if (toFile.isFile()) {
        // make sure to delete the file, then makedir
        if (!toFile.delete()) {
          System.err.println("unable to delete dir " + toFile.getAbsolutePath());
        }
      }

      if (!toFile.exists()) {  // check just in case
        if (!toFile.mkdir()) {
          System.err
              .println("unable to create dir " + toFile.getAbsolutePath());
        }
      }
      for (int i = 0; i < filesInDir.length; i++) {

        if (filesInDir[i].isDirectory()) {
          // recurse
          String newDir = toFile.getAbsolutePath() + File.separator +
              filesInDir[i].getName();
          File newFile = new File(newDir);
          // build dir
          if (success) {
            success = copy(filesInDir[i], newFile);
          }
        }
        else {
          // copy file
          String newFile = toFile.getAbsolutePath() + File.separator +
              filesInDir[i].getName();
          File newFile_File = new File(newFile);

          if (success) {
            success = copyFile(filesInDir[i], newFile_File);
          }
        }
      }
      // Done after the contents are copied, because writing children updates the directory's time.
      toFile.setLastModified(fromFile.lastModified());
    }
    else {

      // Copying a file onto an existing directory places it inside that directory under its own
      // name.
      if (toFile.isDirectory()) {
        String newFileName = toFile.getAbsolutePath() + File.separator +
            fromFile.getName();
        File newFile = new File(newFileName);
        success = copyFile(fromFile, newFile);
      }
      else {  //  modify in place

        success = copyFile(fromFile, toFile);
      }
    }  // else

    return success;
  }

  /**
   * copies a file to a new name
   * @param fromFile the file to copy from
   * @param toFile the file to copy to (note it does not make dirs)
   */
  private static boolean copyFile(File fromFile, File toFile)
      throws Throwable {
    //  copy the data

    BufferedInputStream inStream = new BufferedInputStream(new
        FileInputStream(fromFile));
    BufferedOutputStream outStream = null;
    try {
      outStream = new BufferedOutputStream(new
          FileOutputStream(toFile));

      int c;
      while ( (c = inStream.read()) != -1) {
        outStream.write(c);
      }
      outStream.flush();
    }
    finally {
      inStream.close();
      if (outStream != null) {
        outStream.close();
      }
    }

    // set file time & verify file size
    boolean success = true;
    // Length equality is the only check on the copy; content is not compared.
    if (fromFile.length() == toFile.length()) {
      success = toFile.setLastModified(fromFile.lastModified());

    }
    else {
      System.err.println("file size error " + toFile.getAbsolutePath());
      success = false;
    }
    return success;
  }

  /**
   * delete a filename
   * @param fileName a file name without wildcards.
   */
  static public boolean deleteFile(String fileName)
      throws Throwable {
    return deleteFile(new File(fileName));
  }

  /**
   * delete a filename and all subdirectories and files in it
   * @param fileToDelete a file without wildcards or regular expressions.
   */
  static public boolean deleteFile(File fileToDelete)
      throws Throwable {
    boolean success = true;
    if (fileToDelete.isDirectory()) {
      File[] filesInDir = fileToDelete.listFiles();

      // Children must go first because File.delete fails on a non-empty directory; the first
      // failure stops further deletions.
      for (int i = 0; i < filesInDir.length; i++) {
        if (success) {
          success = deleteFile(filesInDir[i]);
        }
      }
    } // isDiretory
    if (success) {
      success = fileToDelete.delete();
    }
    return success;
  }

  /**
   * Moves the files in the IUList from sourceDirName to destDirName, creating
   * the destination if needed.
   * @return the names that could not be moved, or null if a directory is wrong
   * @param sourceDirName the location where the file names come from
   * @param destDirName the location to move to
   * @param iuList a group of filenames that are relative to sourceDirName
   */
  static public IUList move(String sourceDirName, String destDirName,
      IUList iuList) throws Throwable {
    File sourceDir = new File(sourceDirName);
    File destDir = new File(destDirName);

    if (sourceDir.equals(destDir)) {
      System.out.println("ERROR(IUList::name): " + sourceDirName + " and " +
          destDirName + " are identical, not copying");
      return null;
    }
    if (!sourceDir.isDirectory()) {
      System.out.println("ERROR(IUList::move): " + sourceDirName +
          " is not a directory");
      return null;
    }
    if (!destDir.isDirectory()) {
      if (!destDir.mkdirs()) {
        System.out.println("ERROR(IUList::move): Can not create directory " +
            destDirName);
        return null;
      }
    }

    // Entries ending in "/" are folders: they are made at the destination, and
    // the files listed in them are moved one by one.
    IUList failIUList = new IUList();
    Iterator itr = iuList.getIterator();
    while (itr.hasNext()) {
      String fileName = (String) itr.next();
      File toFile = new File(destDir, fileName);
      boolean success;
      try {
        if (fileName.endsWith("/")) {
          success = toFile.isDirectory() || toFile.mkdirs();
        }
        else {
          toFile.getParentFile().mkdirs();
          success = move(sourceDirName + File.separator + fileName, toFile.getPath());
        }
      }
      catch (Throwable anException) {
        anException.printStackTrace();
        success = false;
      }
      if (!success) {
        failIUList.add(fileName);
      }
    }
    return failIUList;
  }

  /**
   * Deletes every file that is in the IUList from the sourceDir
   * @param sourceDir the location where the filenames should be deleted from
   * @param iuList a group of filenames that are relative to sourceDir
   */
  static public void delete(String sourceDir, IUList iuList)
      throws Throwable {

    // Iterate through the list & delete each file
    Iterator itr = iuList.getIterator();
    while (itr.hasNext()) {
      String fileName = (String) itr.next();
      String fullName = sourceDir + File.separator + fileName;
      try {
        // Failures are printed per file so one bad entry does not stop the rest from being
        // deleted.
        deleteFile(new File(fullName));
      }
      catch (Throwable anException) {
        anException.printStackTrace();
      }
    }

  }

  /**
   * Creates an IUList from all items in a directory,
   * and inits the IUList::name element
   */
  static public IUList getIUList(String basedir, String name)
      throws Throwable {
    IUList iuList = new IUList();
    // Entries are made relative to basedir, so listing basedir/name yields names that begin with
    // "name".
    File startDir = new File(basedir + File.separator + name);
    // the entries are cut from absolute paths, so the root is made absolute too
    getIUList(iuList, startDir, new File(basedir).getAbsolutePath());
    return iuList;
  }

  /**
   * Fills an IUList from all items in a directory, and inits the
   * IUList::name element
   */
  static private void getIUList(IUList iuList, File actualFile, String rootPath)
      throws Throwable {
    if (!actualFile.exists()) {
      return;
    }
    if (actualFile.isDirectory()) {
      int lengthOfRoot = rootPath.length();

      String actualFileName = actualFile.getAbsolutePath();
      // note, if, rootPath is /a/b/c  then actualFileName /a/b/c/foo...
      // might be /a/b/cd/foo
      // by adding 1 we flush the /, unless rootPath already ends with it
      String manifestEntry =
          actualFileName.substring(lengthOfRoot - 1, lengthOfRoot).equals(
          File.separator) ? actualFileName.substring(lengthOfRoot) :
          actualFileName.substring(lengthOfRoot + 1);

      //  add a slash to make it a directory(unix)
      iuList.add(manifestEntry + "/");
      File[] filesInDir = actualFile.listFiles();

      for (int i = 0; i < filesInDir.length; i++) {
        // build recursively
        getIUList(iuList, filesInDir[i], rootPath);
      }
    }
    else {
      int lengthOfRoot = rootPath.length();

      String actualFileName = actualFile.getAbsolutePath();
      // note, if, rootPath is /a/b/c  then actualFileName /a/b/c/foo...
      // might be /a/b/cd/foo, foo should be cd/foo in either case
      // by adding 1 we flush the /, unless rootPath already ends with it
      String manifestEntry =
          actualFileName.substring(lengthOfRoot - 1, lengthOfRoot).equals(
          File.separator) ? actualFileName.substring(lengthOfRoot) :
          actualFileName.substring(lengthOfRoot + 1);
      iuList.add(manifestEntry);
    }
  }

  static public final synchronized IUList getIUListFromFile(String fileName)
      throws Throwable {
    IUList iuList = new IUList();

    BufferedReader reader = null;
    System.out.println("getting From File " + fileName);
    try {
      reader = new BufferedReader(new FileReader(fileName));
      // ready() may return false before end of file on some streams, so lines can be missed;
      // readLine still returns null at the end.
      while (reader.ready()) {
        String line = reader.readLine();
        if (line != null) {
          iuList.add(line);
        }
      }
      reader.close();
      reader = null;
    }
    catch (IOException ioExp) {
      ioExp.printStackTrace();
      // a missing or unreadable list is no empty list
      throw ioExp;
    }
    finally {
      if (reader != null) {
        reader.close();
      }
    }
    return iuList;
  }

  /**
   * Expands every name in the given IUList into the list of all
   * items below that name in basedir and returns the union of them.
   */
  static public IUList expandIUList(String basedir, IUList iuList)
      throws Throwable {
    IUList fullList = new IUList();

    // get the direct file references
    Iterator dirs = iuList.getIterator();
    System.out.println("expanding " + basedir + " items");

    while (dirs.hasNext()) {
      IUList dirIUList = getIUList(basedir, (String) dirs.next());


      // Union removes duplicates when the given names overlap.
      fullList = fullList.union(dirIUList);
    }
    return fullList;
  }

}
