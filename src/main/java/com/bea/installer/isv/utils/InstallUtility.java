package com.bea.installer.isv.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;

/**
 *   The class contains misc utility functions.
 */

public class InstallUtility {

    /**
     * This method performs a simple global search/replace of
     * the specified file. Strings in the specified file 
     * matching the original string specifed by each IUInputData
     * object passed in as an element in the IUInputData[] array
     * parameter will be replaced by the value specified by the
     * new string specified by each IUInputData object..
     *
     * @param filename the name of the file to search/replace in
     * @param datas    an array of IUInputData objects containing
     *                 relevant search/replace data.
     */
    public static void globalStrSubst( String filename, IUInputData[] datas )
    	throws InstallFileIOException
    {
        File currentFile = new File( filename );
        File newFile     = new File( filename + "_in" );
        File newFile2    = new File( filename + "_out" );

        // The original is moved aside first, so the output file can be written under a separate
        // name.
        currentFile.renameTo( newFile );
        LineNumberReader in = null;
        PrintWriter out     = null;
        try {
            in  = new LineNumberReader( new FileReader( newFile ) );
            out = new PrintWriter( new FileWriter( newFile2 ) );
            
            String line;
            while (( line = in.readLine()) != null ) {
                for ( int i = 0; i < datas.length; i++ )
                {
                    // Pairs are applied in array order, so a later pair also sees text produced by
                    // earlier ones.
                    line = InstallUtility.substituteString( line, datas[i].getOrigString(),
                            datas[i].getNewString() );
                }
                out.println( line );
            }
            in.close();
            out.close();
            // PrintWriter keeps its write errors to itself
            if ( out.checkError() ) {
                throw new IOException( "cannot write " + newFile2 );
            }
        } catch ( IOException e ) {
            // If reading or writing fails, both files are closed, the partial output is dropped
            // and the original goes back under its own name.
            try {
                if ( in != null ) in.close();
            } catch ( IOException ignored ) {
            }
            if ( out != null ) out.close();
            newFile2.delete();
            newFile.renameTo( currentFile );
            throw new InstallFileIOException("Error performing global string substitution on file " + currentFile +
                    ".  " + e);
        }
        // The return values of renameTo and delete are ignored, so a failed rename leaves the
        // result under the "_out" name.
        newFile2.renameTo ( currentFile );
        newFile.delete();
    }
    
    /**
     * Replaces every non-overlapping occurrence of oldStr, scanning left to right.
     */
    public static String substituteString( String origString, String oldStr,
            String newStr )
    {
        String tmpStr = "";
        String returnStr = "";
        int tmpPtr = 0;
        int posPtr = 0;
        // With no match the input is returned unchanged.
        String returnValue = origString;

        // For example, "a.b.c" with "." replaced by "/" gives "a/b/c". An empty oldStr matches
        // nothing, since its search position would never advance.
        while ( oldStr.length() > 0 && ( posPtr = origString.indexOf( oldStr, tmpPtr) ) >= 0 ) {
            tmpStr   = origString.substring( tmpPtr, posPtr ).concat( newStr );
            returnStr = returnStr + tmpStr;
            tmpPtr = posPtr + oldStr.length();
            returnValue = returnStr.concat( origString.substring( tmpPtr,
                     origString.length() ) );
        }
        return returnValue;
    }
}
