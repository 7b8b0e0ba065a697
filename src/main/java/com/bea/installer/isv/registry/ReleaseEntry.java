package com.bea.installer.isv.registry;

import com.bea.installer.isv.utils.InstallerUtils;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class ReleaseEntry
{
	/**
	 * Shared static state: one registry and one host name serve every ReleaseEntry. setRegistry
	 * must be called before any instance is built.
	 */
	private static String m_host = null;
   private static Registry m_registry = null;

	private Object m_hostElement = null, m_productElement = null, m_releaseElement = null;
   private String m_productName = null, m_productVersion = null;

	/** Sets the global registry object.
	 */
	public static void setRegistry (Registry aRegistry)
	{
		m_registry = aRegistry;
	}

	/** Sets the host on which component ops will be performed.
	 */
	public static void setHost (String aHost)
	{
		m_host = aHost;
	}

	/** Returns the host on which component ops will be performed.
	 */
	public static String getHost ()
	{
		return m_host;
	}

	/** Initializes the object for a release of a product and a version.
	 */
	public ReleaseEntry (String aProductName, String aProductVersion) throws Throwable
	{
      this.m_productName = aProductName;
      this.m_productVersion = aProductVersion;

		// Get Host Info
		if(m_host != null)
         m_hostElement = m_registry.openHost (m_host);
		else {
         // With no host set, the first name that already exists in the registry is chosen. If none
         // exists, m_host stays null and openHost fails its empty-name check.
         if(m_registry.hostExists(InstallerUtils.getLocalHostFullName ()))
            setHost(InstallerUtils.getLocalHostFullName ());
         else if(m_registry.hostExists(InstallerUtils.getLocalHostFullName ().toLowerCase ()))
            setHost(InstallerUtils.getLocalHostFullName ().toLowerCase ());
         else if(m_registry.hostExists(InstallerUtils.getLocalHostFullName ().toUpperCase ()))
            setHost(InstallerUtils.getLocalHostFullName ().toUpperCase ());
         else if(m_registry.hostExists(InstallerUtils.getLocalHostName ()))
            setHost(InstallerUtils.getLocalHostName ());
         else if(m_registry.hostExists(InstallerUtils.getLocalHostName ().toLowerCase ()))
            setHost(InstallerUtils.getLocalHostName ().toLowerCase ());
         else if(m_registry.hostExists(InstallerUtils.getLocalHostName ().toUpperCase ()))
            setHost(InstallerUtils.getLocalHostName ().toUpperCase ());

         try
         {
			   m_hostElement = m_registry.openHost (m_host);
         }
         catch (Throwable ex)
         {
            // Falls back to the short local host name. openHost creates that host element if it is
            // missing.
            setHost(InstallerUtils.getLocalHostName ());
            try
            {
			      m_hostElement = m_registry.openHost (m_host);
            }
            catch (Throwable ex1)
            {
               throw new Exception ("Host not exist in registry");
            }
         }
      }

		// Get Product Info
      m_productElement = m_registry.openProduct(m_hostElement, aProductName, "1.0");

		// Get Release Info
		m_releaseElement = m_registry.openRelease (m_productElement, aProductVersion);

	}

	/** Retrieve the value of the attribute <code>aName</code>
	 *  from the registry.
	 */
	public String getAttribute (String aName) throws Throwable
	{
      // Reads from the release element, not the product or host.
      return m_registry.getOneAttribute (m_releaseElement, aName);
	}

	/** Write attribute <code>aName</code> with value <code>aValue</code>.
	 */
	public void setAttribute (String aName, String aValue) throws Throwable
	{
      m_registry.setAttribute(m_releaseElement, aName, aValue);
	}

	/** Retrieve object representing a component of the product.
	 */
	public Object openComponent (String aComp) throws Throwable
	{
      return m_registry.openComponent(m_releaseElement, aComp);
	}

	/** Delete given component from registry.
	 */
	public void deleteComponent (String aComp) throws Throwable
	{
      m_registry.deleteComponent(m_releaseElement, aComp);
	}

	/** Retrieve object representing a database of the product.
	 */
	public Object openDatabase (String aDatabase) throws Throwable
	{
      return m_registry.openDatabase(m_releaseElement, aDatabase);
	}

	/** Delete given database from registry.
	 */
	public void deleteDatabase (String aDatabase) throws Throwable
	{
      m_registry.deleteDatabase(m_releaseElement, aDatabase);
	}

	/** Retrieve the value of the attribute <code>aName</code>
	 *  from the registry.
	 */
	public String getDatabaseAttribute (Object aDatabaseAttribute, String aName) throws Throwable
	{
      return m_registry.getOneAttribute (aDatabaseAttribute, aName);
	}

	/** Retrieve all databases from registry.
	 */
	public List getAllDatabases () throws Throwable
	{
      return m_registry.getAllDatabases (m_releaseElement);
	}

	/** Remove all databases from registry.
	 */
	public void removeAllDatabases () throws Throwable
	{
      // The cast assumes the parent returns a LinkedList. Any other List type throws
      // ClassCastException.
      LinkedList databases = (LinkedList)m_registry.getAllDatabases (m_releaseElement);
      for (int i = 0; i < databases.size (); i++)
      {
         // Each database is deleted by its "name" attribute. Deleting may change the registry but
         // not this list, which was fetched before the loop.
         m_registry.deleteDatabase(m_releaseElement, ((Element)databases.get (i)).getAttribute ("name"));
      }
	}

	/** Write attribute <code>aName</code> with value <code>aValue</code>.
	 */
	public void setDatabaseAttribute (Object aDatabaseAttribute, String aName, String aValue) throws Throwable
	{
      m_registry.setAttribute(aDatabaseAttribute, aName, aValue);
	}


}
