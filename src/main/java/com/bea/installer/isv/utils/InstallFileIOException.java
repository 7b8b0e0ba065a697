/*
 * Signals a file read or write failure during installer utility work.
 */
package com.bea.installer.isv.utils;

public class InstallFileIOException extends InstallUtilityException {

    public InstallFileIOException(String where)
    {
        super(where);
    }
}
