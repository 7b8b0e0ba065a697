/*
 * Keeps a sorted, duplicate-free set of installable-unit name strings in a TreeSet and derives new
 * lists from it. union, intersect and both exclude methods first copy this list, then change only
 * the copy, so neither operand is altered. getSet hands out the live set, which the set operations
 * rely on to edit their copies. The serialize methods write the raw TreeSet with Java object
 * serialization and close the stream, and the deserialize methods read one back and wrap it
 * without copying.
 */
package com.bea.installer.isv.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 *   IUList is a class for representing sets of identified installable units
 *   (IUs).  It is implemented using the TreeSet class in order to
 *   guarantee that each IU is represented only once in an IUList.
 */

public class IUList
{
    // private data
    private TreeSet set_ = null;

    public IUList() throws Throwable
    {
        this.set_ = new TreeSet();
    }

    public IUList( Set set ) throws Throwable
    {
        this.set_ = new TreeSet( set );
    }

    public IUList( IUList other ) throws Throwable
    {
        // Builds a separate TreeSet, so later changes to either list do not reach the other.
        this.set_ = new TreeSet( other.getSet() );
    }

    private IUList( TreeSet set ) throws Throwable {
        // Wraps the given set without copying; deserialize relies on this to adopt the set it has
        // just read.
        this.set_ = set;
    }

    public boolean add( String iu ) throws Throwable {
        return ( this.set_.add( iu ) );
    }
    
    /**
     * Returns the backing set itself, so callers that change it change this list.
     */
    public Set getSet() throws Throwable {
        return this.set_;
    }
    
    // Methods added to the set contract in order to achieve the
    // operations required by the current context.
    
    public IUList union( IUList other ) throws Throwable
    {
        // Example: {a,b} union {b,c} gives {a,b,c}; the TreeSet drops the second b.
        IUList returnValue = new IUList( this );
        returnValue.getSet().addAll( other.getSet() );
        return returnValue;
    }
    
    public IUList intersect( IUList other ) throws Throwable
    {
        IUList returnValue = new IUList( this );
        returnValue.getSet().retainAll( other.getSet() );
        return returnValue;
    }

    public IUList exclude( IUList other ) throws Throwable
    {
        IUList returnValue = new IUList( this );
        returnValue.getSet().removeAll( other.getSet() );
        return returnValue;
    }

    public IUList exclude( String directory ) throws Throwable
    {
        File dir = new File( directory );
        // A path that is missing or is not a directory leaves every entry in place.
        if ( !dir.isDirectory() )
        {
            return new IUList( this );
        }

        IUList result  = new IUList();
        Iterator it1   = this.getSet().iterator();
        File currentFile;
        String tempStr;

        while ( it1.hasNext() ) {
            tempStr = ((String) it1.next() );
            // Each entry is taken as a file name under the directory and is kept only if no such
            // file exists there.
            currentFile = new File( dir + File.separator + tempStr );
            if ( !currentFile.exists() )
            {
                result.add( tempStr );
            }

        }

        return result;
    }

    
    public boolean remove( String iu ) throws Throwable
    {
        return ( this.set_.remove( iu ) );
    }

    public boolean exists( String iu ) throws Throwable
    {
        return (this.set_.contains( iu ) );
    }

    //
    // Other methods added to support this class.
    //
    public Iterator getIterator() throws Throwable
    {
        return ( this.getSet().iterator() );
    }

    public void serialize( ObjectOutputStream out )
        throws Throwable
    {
        out.writeObject( this.set_ );
        out.flush();
        // Closes the stream after one write, so nothing more can be written to it.
        out.close();
    }

    public static IUList deserialize( ObjectInputStream in )
        throws Throwable
    {
        // Reading fails with ClassCastException unless the stream's next object is a TreeSet.
        TreeSet obj = (TreeSet) in.readObject();
        return ( new IUList( obj ) );
    }

    public void serialize( String filename ) throws Throwable
    {
        FileOutputStream fos = new FileOutputStream( filename );
        this.serialize( new ObjectOutputStream( fos ) );
    }

    public static IUList deserialize( String filename ) throws Throwable
    {
        // This empty list is always replaced by the one that is read.
        IUList returnValue = new IUList();
        FileInputStream fis;
        ObjectInputStream ois;

        fis = new FileInputStream( filename );
        ois = new ObjectInputStream( fis );
        returnValue = IUList.deserialize( ois );
        ois.close();

        return returnValue;
    }

    public final void println( String name ) throws Throwable
    {
        Iterator it    = this.getIterator();
        int i      = 0;

        System.out.println( "Start printing " + name );
        
        while ( it.hasNext() )
        {
            // Counting starts at 1 for the first printed entry.
            i++;
            System.out.println( i + "\t: " + (String) it.next() );
        }

        System.out.println( "Finish printing " + name );
    }

}
