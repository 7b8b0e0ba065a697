package com.bea.installer.isv.utils;

/**
 *   Superclass for exceptions that occur in the InstallUtility class
 *   or other classes related to it.
 */

public abstract class InstallUtilityException extends Exception
{
    /**
     * Uses a fixed default message when no detail is given.
     */
    public InstallUtilityException()
    {
    	super("Install Utility Exception");
    }
    
    public InstallUtilityException( String message )
    {
    	super( message );
    }
}
