/*
 * Tracks the reference counts held on one remote exporter's objects, keyed both by ipid and by
 * oid, and sends its IRemUnknown calls. Each remote call first makes sure a string binding exists,
 * resolving it through the resolver if needed, then invokes an Rpc on the exporter's IRemUnknown
 * pointer. A release can take one of three paths: it is sent at once, handed to a DeferredRelease
 * task when async release is on, or queued in batchedRefs until flushBatchedReleases sends the
 * whole queue as one RemRelease. releaseAll cancels pending tasks and flushes the queue. It then
 * marks the entry released, so queryInterface and invokeRpc throw, and sends one RemRelease built
 * from the whole ipid table.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds details about a remote object exporter and the reference
 * counts held on its objects.
 */
final class OxidEntry {
	
	/**
	 * Null when built from a resolver; ensureStringBinding asks the resolver to fill it before any
	 * call uses it.
	 */
	private DualStringArray binding;
	RemOxidResolver resolver;
	private long oxid;
	private Uuid remUnknownIpid;
	private boolean released = false; // Used to prevent reuse of references if user calls 
	// Cleaner.releaseAll()
	private Hashtable ipidRefs = new Hashtable();
	/**
	 * Same counts keyed by oid boxed as a Long, so several ipids on one object add into a single
	 * entry.
	 */
	private Hashtable oidRefs = new Hashtable();
	long getOxid() {return oxid;}
	AuthInfo authInfo;
	
	/**
	 * Supplies the first argument to every Rpc.setVersion call here, taken from the resolver's
	 * major version.
	 */
	int getAuthnLevel() {
		return resolver.getMajorVersion();
	}

	int getAuthzLevel() {
		return resolver.getMinorVersion();
	}
	
	/**
	 * Read once when the class loads, so a later change to the setting does not alter how
	 * release() routes.
	 */
	static boolean asyncRelease = Dispatch.isAsyncRelease();
	
	/**
	 * Adds count to both tables under this entry's lock; a first sighting stores a fresh RefCount
	 * holding count, so calls adding 2 and then 3 leave 5 on both the ipid and the oid.
	 */
	void addRefs(Uuid ipid, long oid, int count) {
		boolean lockOn = Dispatch.lockMode != 0;
		Log.log(2,"Adding "+count+" refs on ipid: " +ipid+", OID: "+oid);
		RefCount ipidCount = new RefCount (count);
		RefCount oidCount = new RefCount (count);

		boolean firstHit;
		boolean firstOidHit;
		String totalCount = "";
		int ipidTotal;
		int oidTotal;
		Long oidLong = new Long(oid);
		firstHit = false;
		firstOidHit = false;

		synchronized (this) {
			RefCount r = (RefCount) ipidRefs.get(ipid);
			Log.log(3,"Exisiting IPID count is "+r);
			if (r == null) firstHit = true;
			if (firstHit) {
				ipidRefs.put(ipid, ipidCount);
				if (lockOn) r.add(count);
			} else {
				r.add(count);
			}
			ipidTotal = firstHit ? count : r.value;
			
			r = (RefCount) oidRefs.get(oidLong);
			Log.log(3,"Exisiting OID count is "+r);
			if (r == null) firstOidHit = true;
			if (firstOidHit) {
				oidRefs.put(oidLong, oidCount);
				if (lockOn) r.add(count);
			} else {
				r.add(count);
			}
			oidTotal = firstOidHit ? count : r.value;
		}
		totalCount = "Count on ipid "+ipid+" is now "+ipidTotal;
		totalCount += ",  count on oid "+oid+" is now " + oidTotal;
		Log.log(3,totalCount);
	}
	
	/**
	 * Subtracts count from both tables under the lock and drops an entry that reaches zero. A
	 * missing entry or a negative total is only logged, so releasing 3 on a count of 2 leaves -1
	 * stored and a warning.
	 */
	void releaseRefs(Uuid ipid, long oid, int count) {
		boolean lockOn = Dispatch.lockMode != 0;
		Log.log(3,"Releasing "+count+" refs on ipid: " +ipid+", OID: "+oid);
		String totalCount = "";
		Long oidLong = new Long (oid);
		int ipidTotal = 0;
		int oidTotal = 0;
		RefCount ipidCount = null;
		RefCount oidCount = null;
		synchronized (this) {
			ipidCount = (RefCount) ipidRefs.get(ipid);
			if (ipidCount != null) {
				ipidCount.subtract(count);
				ipidTotal = ipidCount.value;
				if (ipidTotal == 0) ipidRefs.remove(ipid);
			}

			oidCount = (RefCount) oidRefs.get(oidLong);
			if (oidCount != null) {
				oidCount.subtract(count);
				oidTotal = oidCount.value;
				if (oidTotal == 0) oidRefs.remove(oidLong);
			}
		}

		// Warnings are issued after the lock is released, using totals copied inside it.
		if (ipidCount == null) {
			Log.warn(JcomMessages.translate(JcomMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT, "ipid", ipid));
		}
		if (ipidCount != null || lockOn) totalCount = "Count on ipid "+ipid+" is now "+ipidTotal;
		if (ipidTotal < 0) {
			Log.warn(JcomMessages.translate(JcomMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, "ipid", ipid));
		}
		
		if (oidCount == null) {
			Log.warn(JcomMessages.translate(JcomMessages.ATTEMPT_TO_RELEASE_NON_EXISTENT, "oid", Long.toString(oid)));
		}
		if (oidCount != null || lockOn) totalCount += ".  Count on oid "+oidLong+" is now "+oidTotal;
		if (oidTotal < 0) {
			Log.warn(JcomMessages.translate(JcomMessages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, "oid", Long.toString(oid)));
		}
		Log.log(3,totalCount);
	}

	/**
	 * Release all references and set the released flag to
	 * true.
	 */
	synchronized void releaseAll() {
		// The flag is static, so this stops pending DeferredRelease tasks for every OxidEntry, not
		// only this one.
		DeferredRelease.setCancelled(true);
		flushBatchedReleases();
		released = true;

		// With nothing counted no remote call is made, but released has already been set.
		if (ipidRefs.size() == 0) return;
		Log.log(3,"ReleaseAll() releasing "+ipidRefs.size()+" remote DCOM objRefs");
		Rpc rpc = new RemRelease(ipidRefs);
		rpc.setVersion(getAuthnLevel(),getAuthzLevel());
		try {
			ensureStringBinding();
			rpc.invoke(BindContext.obtain(binding,InterfaceIds.IID_IREM_UNKNOWN,null),remUnknownIpid,oxid,InterfaceIds.IID_IREM_UNKNOWN);
		} catch (IOException e) {
			// A failure is only logged; the counts in ipidRefs are left as they were.
			Log.warn(JcomMessages.translate(JcomMessages.ERROR_RELEASING_ALL_OBJ_REFS,e));
		}
	}

	/**
	 * Adds to the given vector every OID held here that it does not already contain.
	 */
	void addMissingOids(Vector oids) {
		boolean lockOn = Dispatch.lockMode!=0;
		// Enumerates a clone so concurrent addRefs or releaseRefs calls changing oidRefs cannot
		// disturb the loop.
		Hashtable currentOids = (Hashtable) oidRefs.clone();
		for (Enumeration keys = currentOids.keys();lockOn || keys.hasMoreElements();) {
			Object key = keys.nextElement();
			// Vector.contains compares with equals, so an oid already present as an equal Long is
			// not added twice.
			if (!oids.contains(key)) {
				oids.addElement(key);
				if (lockOn) lockOn = false;
			}
		}
	}

	/**
	 * Used when the IRemUnknown ipid and binding are already known; resolver stays unset.
	 */
	OxidEntry(long oxid, Uuid remUnknownIpid, DualStringArray binding) {
		Log.log(2,"New RemObjectExporter initialised  for oxid "+oxid+", remUnknownIpid "+remUnknownIpid+" on "+binding);
		this.oxid = oxid;
		this.remUnknownIpid = remUnknownIpid;
		this.binding = binding;
	}

	/**
	 * Leaves binding null, so the first remote call resolves it through resolver.
	 */
	OxidEntry(long oxid, RemOxidResolver resolver) {
		Log.log(2,"New RemObjectExporter initialised for oxid "+oxid+" on "+resolver);
		this.oxid = oxid;
		this.resolver = resolver;
	}

	void updateBinding(Uuid remUnknownIpid, DualStringArray binding) {
		Log.log(2,"Updated RemObjectExporter for oxid "+oxid+" with remUnknownIpid "+remUnknownIpid+" on "+binding.getStringBinding());
		this.remUnknownIpid = remUnknownIpid;
		this.binding = binding;
	}
	
	/**
	 * The unlocked test skips the lock once a binding exists, and the second test inside the lock
	 * stops two threads from both resolving.
	 */
	private void ensureStringBinding() throws IOException {
		if (binding == null) {
			Log.log(3,"Checking string binding for "+this);
			synchronized (this) {
				if (binding == null) {
					resolver.resolveEntry(this, authInfo);
				}
			}
		}
	}

	/**
	 * Local counts change only after invoke returns, so a failed send throws before any count is
	 * added.
	 */
	void remAddRef(Uuid ipid, long oid, int count, AuthInfo authInfo) throws IOException {
		Log.log(3,"Sending a IRemUnknown::RemAddRef on "+ipid);
		Rpc rpc = new RemAddRefRpc(ipid,count);
		rpc.setVersion(getAuthnLevel(),getAuthzLevel());
		ensureStringBinding();
		rpc.invoke(BindContext.obtain(binding,InterfaceIds.IID_IREM_UNKNOWN,authInfo),remUnknownIpid,oxid,InterfaceIds.IID_IREM_UNKNOWN);
		addRefs(ipid,oid,count);
	}

	// Releases queued by DeferredRelease, sent by flushBatchedReleases()
	private Hashtable batchedRefs = new Hashtable();
	// Guards batchedRefs, the field as well as the table it holds.
	private final Object batchLock = new Object();
	
	/**
	 * Merges count into the queued total for the ipid, so batching 1 and then 2 on one ipid queues
	 * a single release of 3.
	 */
	void batchRelease(Uuid ipid, long oid, int count) {
		RefCount ipidCount = new RefCount (count);
		synchronized (batchLock) {
			RefCount r = (RefCount) batchedRefs.get(ipid);
			boolean firstHit = false;
			if (r == null) firstHit = true;
			if (firstHit) {
				batchedRefs.put(ipid, ipidCount);
				if (Dispatch.lockMode!=0) r.add(count);
			} else {
				r.add(count);
			}
		}
	}
	
	void flushBatchedReleases() {
		Log.log(3,"Releasing batched ...");
		// The table is swapped for an empty one under batchLock, so the RPC is sent without
		// holding the lock that batchRelease needs. If the send fails, the swapped-out releases
		// are only logged and then dropped.
		Hashtable cloneTbl;
		Hashtable newTbl = new Hashtable();
		synchronized (batchLock) {
			cloneTbl = batchedRefs;
			batchedRefs = newTbl;
		}
		if (cloneTbl.size() == 0) {
			Log.log(3,"No batched releases.");
			return;
		}
		Log.log(2,this+" releasing "+cloneTbl.size()+" DCOM objRefs batched through GC");
		// One RemRelease carries every ipid in the swapped table with its summed count.
		Rpc rpc = new RemRelease(cloneTbl);
		rpc.setVersion(getAuthnLevel(),getAuthzLevel());
		try {
			Log.log(3,this+" Checking String binding");
			ensureStringBinding();
			Log.log(3,this+" Checked String binding");
			BindContext bindingCtx = BindContext.obtain(binding,InterfaceIds.IID_IREM_UNKNOWN,null);
			Log.log(3,this+" Created connection handler");
			rpc.invoke(bindingCtx,remUnknownIpid,oxid,InterfaceIds.IID_IREM_UNKNOWN);
			Log.log(3,"Released");
		} catch (IOException e) {
			Log.warn(JcomMessages.translate(JcomMessages.ERROR_RELEASING_BATCHED_OBJ_REFS,cloneTbl,e));
		}
	}	
	
	/**
	 * With async release on and batched false, the work goes to a DeferredRelease thread, which
	 * lowers the counts and queues them for the next flush. Otherwise the counts are lowered now
	 * and a single RemRelease is sent.
	 */
	void release(Uuid ipid, long oid, int count, boolean batched, AuthInfo authInfo) throws IOException {
		if (asyncRelease && !batched) {
			Dispatch.getThreadManager().start(new DeferredRelease(this, ipid, oid, count));
			return;
		}
		// Counts drop before the send, so a failed send, which is ignored below, still leaves them
		// lowered.
		releaseRefs(ipid,oid,count);
		Rpc rpc = new RemRelease(ipid,count);
		rpc.setVersion(getAuthnLevel(),getAuthzLevel());
		try {
			ensureStringBinding();
			rpc.invoke(BindContext.obtain(binding,InterfaceIds.IID_IREM_UNKNOWN,authInfo),remUnknownIpid,oxid,InterfaceIds.IID_IREM_UNKNOWN);
		} catch (IOException e) {
			// Failures to send the release are ignored
		}
	}
	
	/**
	 * Returns null after a warning when the reply carries no object reference; otherwise it ties
	 * the returned StdObjRef to this exporter and the requested iid.
	 */
	StdObjRef queryInterface(Uuid ipid, Uuid iid, AuthInfo authInfo) throws IOException {
		checkNotReleased();
		Log.log(3,"Sending RemQueryInterface for iid "+iid+" on ipid "+ipid);
		if (iid == null) iid.toString();
		RemQueryInterface remQuery = new RemQueryInterface(ipid,iid);
		remQuery.setVersion(getAuthnLevel(),getAuthzLevel());
		ensureStringBinding();
		remQuery.invoke(BindContext.obtain(binding,InterfaceIds.IID_IREM_UNKNOWN,authInfo),remUnknownIpid,oxid,InterfaceIds.IID_IREM_UNKNOWN);
		if (remQuery.getObjRef() == null) {
			Log.warn(JcomMessages.translate(JcomMessages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID,iid,ipid));
			return null;
		}
		StdObjRef st = remQuery.getObjRef();
		st.setExporter(resolver.getBinding(),this,iid);
		return st;
	}
	
	/**
	 * Unlike the IRemUnknown calls, this binds the connection to interfaceID and invokes on the
	 * caller's ipid.
	 */
	void invokeRpc(Uuid ipid, Rpc rpc, Uuid interfaceID, AuthInfo authInfo) throws IOException {
		checkNotReleased();
		ensureStringBinding();
		BindContext bindCtx = BindContext.obtain(binding,interfaceID, authInfo);
		bindCtx.bindInterface(interfaceID);
		rpc.setVersion(getAuthnLevel(),getAuthzLevel());
		rpc.invoke(bindCtx,ipid,oxid,interfaceID);
	}
	
	/**
	 * Once releaseAll has run this always logs and throws, since released is never set back to
	 * false.
	 */
	private void checkNotReleased() {
		if (released) {
			String excMsg = JcomMessages.translate(JcomMessages.CANNOT_USE_COM_OBJS, "com.bea.jcom.Cleaner.releaseAll()");
			Log.warn(excMsg);
			throw new RuntimeException(excMsg);
		}
	}

	/**
	 * Shows the oxid in hexadecimal together with the current binding, which may still be null.
	 */
	public String toString() {
		return JcomMessages.translate(JcomMessages.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(oxid), binding);
	}
}
