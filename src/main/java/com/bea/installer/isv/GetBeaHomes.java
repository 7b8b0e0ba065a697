/*
 * Reads the list of BEA home directories kept in a file named beahomelist inside a bea directory,
 * creating that directory when it is missing, and returns the file text with surrounding
 * whitespace removed.
 */
package com.bea.installer.isv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

public class GetBeaHomes {
    
    String home;
    public static String getBeaHomeList() throws FileNotFoundException {
        
        String foundBeaHomes = new String();
        String sysdirname = "";
                
        // On systems other than Windows the bea directory sits under the user home, or under
        // /usr/local when the home is the root; on Windows it is C:\bea.
        if (!(System.getProperty("os.name")).startsWith("Win")) {
            
              File dir = new File( (System.getProperty("user.home")) );
              if ( dir.getPath().equals( ("/") ) ) {
                  sysdirname = ("/usr/local");             
              } else {
                 sysdirname = ("" + dir);
              }
        } else {
            
            sysdirname = "C:";
        }
        try {
            File currentDir = new File(sysdirname + File.separator + "bea");
            // A missing directory that cannot be created is a failure, while an absent or
            // unreadable list file just leaves the empty string.
            if ( (!currentDir.isDirectory()) && (!currentDir.mkdir()) ) {
                throw (new FileNotFoundException() );
            }
            String filename = currentDir + File.separator +"beahomelist";
            File checklistfile = new File(filename);
            if ( checklistfile.canRead() ) { 
                FileReader checklistfr = new FileReader(checklistfile);
            // At most 8196 characters are read in one call; unfilled slots stay as char zero,
            // which trim() at the return strips.
            char[] holdchars = new char[8196];
            checklistfr.read(holdchars);
            checklistfr.close();
            foundBeaHomes = new String(holdchars);
            }
        } catch ( Throwable t ) {
            // Every failure, including I/O errors, reaches the caller as FileNotFoundException.
            throw (new FileNotFoundException() );
               }
        return foundBeaHomes.trim();
    }
}
