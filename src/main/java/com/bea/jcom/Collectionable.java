package com.bea.jcom;

/**
 * Collection contract whose methods mirror the Collection class; canHandle lets a caller check a
 * key's type before using item or remove.
 */
public interface Collectionable {
	/**	
	 * Refer to the Collection class item.
	 * 
	 * @throws AutomationException	may be thrown by item methods
	 */
	Object item(Object key) throws AutomationException;
	
	
	/**
	 * Refer to the Collection class add.
	 *
 	 * @throws AutomationException
	 */
	void add(Object item, Object key, Object before, Object after) throws AutomationException;

	/**
	 * Refer to the Collection class count.
	 *
 	 * @throws AutomationException
	 */	
	int count() throws AutomationException;
	
	/**
	 * Refer to the Collection class _NewEnum.
	 *
 	 * @throws AutomationException
	 */	
	java.util.Enumeration _NewEnum() throws AutomationException;
	
	/**
	 * Refer to the Collection class remove.
	 *
 	 * @throws AutomationException
	 */	
	void remove(Object key) throws AutomationException;
	
	/**
	 * Returns whether the collection can handle the given key.
	 *
	 * @param key	the key to check
	 * @return	<code>true</code> if the argument is compatible with
	 * the underlying collection implementation; <code>false</code> otherwise.
	 */
	boolean canHandle(Object key);
}
