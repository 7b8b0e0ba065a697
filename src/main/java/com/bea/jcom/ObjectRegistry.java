/*
 * Serves the object exporter endpoint and holds process-wide tables that map object ids and IPIDs
 * to ComObjectProxy instances, plus a cache from Java objects to their proxies. marshalObject
 * turns a Java object into an object reference: it reuses a reference the object already carries,
 * hands out a native thunk in native mode, or else starts the resolver and creates or reuses a
 * cached proxy. Requests arriving on a connection are wrapped in a QueuedRequest and enqueued
 * instead of being handled inline. The IRemUnknown handlers here decode query, add-ref and release
 * calls and find their targets by IPID. sweepOrphans lets each cached proxy check its ping timeout
 * and returns the delay until the next sweep.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ObjectRegistry extends ComConnectionHandler {

	// hash on oids to get ComObjectProxy
	private static Hashtable oids = new Hashtable();

	// hash on ipids to get ComObjectProxy
	private static Hashtable ipids = new Hashtable();

	// ipid handed out for IRemUnknown
	private static Uuid remUnknownIpid = new Uuid();

	// oxid of this process
	private static long baseOxid = System.currentTimeMillis();

	private int sequence;

	private static volatile int counter;

	//	local machine interfaces/network address we're listening on
	private static DualStringArray bindings = null;

	// cache of proxies against known Java objects
	static JHashtable proxyCache = new JHashtable();

	//------------------------------------------------------------------------------------------------------
	//	utility functions
	//------------------------------------------------------------------------------------------------------

	static String describeSizes()
	{
		return "OIDs size is " + oids.size() + ", ipids size is " + ipids.size();
	}

	/**
	 * Returns true, where LocalHostInfo returns false.
	 */
	boolean shouldNotify()
	{
		return true;
	}

	static void logTables()
	{
		Log.log(3, "ObjectExporter oids: " + oids);
		Log.log(3, "ObjectExporter ipids: " + ipids);
	}

	static Object resolveRef(StdObjRef ref)
	{
		// A null reference resolves to null; otherwise the reference supplies its own object.
		return ref == null ? null : ref.getObject();
	}

	static long getBaseOxid()
	{
		return baseOxid;
	}
	
	static void addIpid(Uuid ipid, ComObjectProxy cop)
	{
		ipids.put(ipid, cop);
	}

	static void addOid(long oid, ComObjectProxy cop)
	{
		// The oid is boxed as a Long so that keys compare by value with the Long that getByOid
		// receives from the ping handlers.
		Long oidObj = new Long(oid);
		oids.put(oidObj, cop);
	}

	static void removeIpid(Uuid ipid)
	{
		ipids.remove(ipid);
	}

	static void removeOid(long oid)
	{
		Long oidObj = new Long(oid);
		oids.remove(oidObj);
	}

	/**
	 * Created once when the class loads, so every ResolveOxid reply in this JVM carries the same
	 * IPID.
	 */
	static Uuid getRemUnknownIpid()
	{
		return remUnknownIpid;
	}

	static ComObjectProxy getByIpid(Uuid ipid)
	{
		return (ComObjectProxy) ipids.get(ipid);
	}

	static ComObjectProxy getByOid(Long oid)
	{
		return (ComObjectProxy) oids.get(oid);
	}

	static DualStringArray getBindings()
	{
		// Null until a listening ObjectRegistry has been constructed.
		return bindings;
	}

	//------------------------------------------------------------------------------------------------------
	//	ObjectExporter server functionality
	//------------------------------------------------------------------------------------------------------

	ObjectRegistry(int port) throws java.io.IOException
	{
		super(port);
		super.startConnection("jCOM Object Exporter listening on port " + super.getPort());

		// network bindings for the local addresses
		bindings = new DualStringArray();
		// Builds the same bindings as the resolver and publishes them statically for ResolveOxid
		// replies; each listening instance overwrites them.
		String[] addrs = getAddresses();
		for (int i = 0; i < addrs.length; i++)
			bindings.addStringBinding(DualStringArray.TOWER_ID_TCP,addrs[i]);
		bindings.addSecurityBinding(10,65535,"");
		bindings.addSecurityBinding(0,0,"");

		Log.log(2,"Object Exporter binding is " + bindings + ". OXID is " + baseOxid);
	}

	void handleConnection(Object socket)
	{
		// Each accepted socket gets its own instance to serve it.
		new ObjectRegistry(socket);
	}

	String getLabel()
	{
		return JcomMessages.PRODUCT_NAME + " ObjectExporter";
	}

	private ObjectRegistry(Object socket)
	{
		super(socket);
		super.startConnection("jCOM Object Exporter handling connection with " + getRemoteAddress());
	}

	void dispatchRequest(NdrReader request, int opnum, long callId,
						 int contextId, Uuid objectId, Uuid causalityId,
						 int authLength, AuthInfo auth)
	{
		// Alignment is enabled on the writer before it is handed over with the request, because
		// decoding and replying are left to QueuedRequest.
		NdrWriter response = new NdrWriter(true, dumpStream);

		response.enableAlignment(true);

		QueuedRequest.enqueue(new QueuedRequest(this, request, response, opnum,
									 callId, contextId, objectId, causalityId, authLength, auth));
	}

	//------------------------------------------------------------------------------------------------------
	//	IRemUnknown requests
	//------------------------------------------------------------------------------------------------------

	void handleQueryInterface(NdrReader request, NdrWriter response) throws IOException
	{
		StdObjRef objRef;

		// Reads the target IPID, a reference count that is ignored, and the IID list; the list
		// count comes as a u_int16 and then a u_int32, and only the first one sizes the array.
		request.beginDump("IRemUnknown::RemQueryInterface request");

		// "in" parameters
		Uuid ripid = request.readUuid("REFIPID", "ripid");
		request.readUInt32("u_int32", "cRefs");
		int numIids = request.readUShort("u_int16", "cIids");
		request.readUInt32("u_int32", "cIids");
		Uuid[] iids = new Uuid[numIids];
		for (int i = 0; i < numIids; i++){
			iids[i] = request.readUuid("IID", "iids[" + i + "]");
		}
		request.endDump();

		// "out" values
		response.beginDump("IRemUnknown::RemQueryInterface response");
		response.beginDump("REMQIRESULT**       ppQIResults");

		ComObjectProxy cop = getByIpid(ripid);

		// For an unknown IPID this writes a null pointer and the failure code, and it closes both
		// dump sections so that nesting stays balanced in either branch.
		if (cop == null)
		{
			Log.log(1,JcomMessages.translate(JcomMessages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID,
											 "IRemUnknown::RemQueryInterface",
											 ripid));
			response.writeUInt32(0,"u_int32", "<ptrId>");
			response.writeUInt32(0x80010114L,"u_int32", "result");
			response.endDump();
			response.endDump();
		}
		else
		{
			Log.log(2,"IRemUnknown::RemQueryInterface received on " + cop);

			// write a conformant array for the results
			response.writeUInt32(response.nextSequenceNumber(),
								 "u_int32", "<ptrId>");
			// Writes one entry per requested IID, in order: a failure HRESULT and a null pointer
			// when the proxy lacks the interface, otherwise 0, a fresh pointer id and the
			// marshalled reference.
			response.writeUInt32(numIids, "uint_32", "count");
			for (int i = 0; i < numIids; i++)
			{
				objRef = cop.queryInterface(iids[i]);
				if (objRef == null){
					Object [] args = { ripid, cop, iids[i] };
					Log.log(1,JcomMessages.translate(JcomMessages.IREM_UNKNOWN_IID_NOT_SUPPORTED,
													 args));
					response.writeUInt32(0x80000004L,"HRESULT", "hResult");
					response.writeUInt32(0, "u_int32", "<ptr id>");
				}
				else {
					Log.log(3,"IRemUnknown::RemQueryInterface. Returning ObjRef with IPID " + objRef.getIpid());
					response.writeUInt32(0,"HRESULT", "hResult");
					response.writeUInt32(response.nextSequenceNumber(),
										 "u_int32", "<ptr id>");
					objRef.write(response);
				}
			}
			// The overall result is 0 even when some entries failed.
			response.writeUInt32(0,"u_int32", "result");
			response.endDump();
			response.endDump();
		}
	}

	/**
	 * Each results[i] is 0 when its IPID is known and the public count was added, and 1 otherwise;
	 * private counts are read and discarded. The reply is a length-prefixed list of these codes
	 * followed by an overall 0.
	 */
	void handleAddRef(NdrReader request, NdrWriter response) throws IOException
	{
		request.beginDump("IRemUnknown::RemAddRef request");

		// "in" parameters
		Uuid ipid;
		int numIpids = request.readUShort("u_int16", "cInterfaceRefs");
		request.readUInt32("u_int32", "cInterfaceRefs");
		long[] results = new long[numIpids];
		Log.log(2,"IRemUnknown::RemAddRef request received on " + numIpids + " ipid(s)");
		long publicRefs;
		ComObjectProxy cop;
		for (int i = 0; i < numIpids; i++)
		{
			request.beginDump("REMINTERFACEREF        InterfaceRefs[" + i + "]");
			ipid = request.readUuid("IPID", "ipid");
			publicRefs = request.readUInt32("u_int32", "cPublicRefs");
			request.readUInt32("u_int32", "cPrivateRefs");

			cop = getByIpid(ipid);
			if (cop != null){
				Log.log(3,"IRemUnknown::RemAddRef request for " + publicRefs +
						" refs on ipid " + ipid + " (" + cop + ")");
				results[i] = 0;
				// The u_int32 count is cast to int, so a value above 2147483647 becomes negative.
				cop.addReferences((int) publicRefs);
			}
			else {
				Log.log(1,JcomMessages.translate(JcomMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
												 "IRemUnknown::RemAddRef",
												 ipid));
				results[i] = 1;
			}
			request.endDump();
		}
		request.endDump();

		// "out" values
		response.beginDump("IRemUnknown::RemAddRef response");
		response.writeUInt32(results.length,
							 "int32", "result length");
		for (int i = 0; i < results.length; i++)
			response.writeUInt32(results[i],
								 "HRESULT", "result[" + i + "]");
		response.writeUInt32(0,"HRESULT", "return value");
		response.endDump();
	}

	/**
	 * Works like handleAddRef but calls releaseReferences; its reply writes the per-entry codes
	 * with no leading length, then an overall 0.
	 */
	void handleRelease(NdrReader request, NdrWriter response) throws IOException
	{
		request.beginDump("IRemUnknown::RemRelease request");

		// "in" parameters
		Uuid ipid;
		long publicRefs;
		int numIpids = request.readUShort("u_int16", "cInterfaceRefs");
		request.readUInt32("u_int32", "cInterfaceRefs");  // unused - this is a conformant array!
		long[] results = new long[numIpids];
		Log.log(2,"IRemUnknown::RemRelease request received on " + numIpids + " interface(s)");
		ComObjectProxy cop;
		for (int i = 0; i < numIpids; i++)
		{
			request.beginDump("REMINTERFACEREF        InterfaceRefs[" + i + "]");
			ipid = request.readUuid("IPID", "ipid");
			publicRefs = request.readUInt32("u_int32", "cPublicRefs");
			request.readUInt32("u_int32", "cPrivateRefs");

			cop = getByIpid(ipid);

			if (cop != null){
				Log.log(3,"IRemUnknown::RemRelease request for " + publicRefs +
						" refs on ipid " + ipid + " (" + cop + ")");
				results[i] = 0; // SUCCESS
				cop.releaseReferences((int) publicRefs);
			}
			else {
				Log.log(1,JcomMessages.translate(JcomMessages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
												 "IRemUnknown::RemRelease",
												 ipid));
				results[i] = 1;
			}
			request.endDump();
		}
		request.endDump();

		// "out" values
		response.beginDump("IRemUnknown::RemRelease response");
		for (int i = 0; i < results.length; i++)
			response.writeUInt32(results[i],
								 "HRESULT", "result[" + i + "]");
		response.writeUInt32(0,"HRESULT", "return value");
		response.endDump();
	}

	//------------------------------------------------------------------------------------------------------
	//	cache operations
	//------------------------------------------------------------------------------------------------------

	static void removeProxy(Object obj)
	{
		proxyCache.remove(obj);
	}

	static ComObjectProxy getProxy(Object obj)
	{
		return (ComObjectProxy) proxyCache.get(obj);
	}

	static void putProxy(Object obj, ComObjectProxy cop)
	{
		proxyCache.put(obj,cop);
	}

	//------------------------------------------------------------------------------------------------------
	//	marshalling of objects
	//------------------------------------------------------------------------------------------------------
	static StdObjRef marshalObject(Object obj, Uuid interfaceId, AuthInfo ai) throws IOException
	{
		StdObjRef objRef = null;

		// see if we have an existing objref we can use
		if (obj instanceof RemoteObjRef)
			objRef = ((RemoteObjRef) obj).getJCOMDispatch().getObjRef();
		else if (obj instanceof Dispatch)
			objRef = ((Dispatch) obj).getObjRef();
		else if (obj instanceof StdObjRef)
			objRef = (StdObjRef) obj;

		if (objRef != null)
			return objRef.forInterface(interfaceId,ai);

		// in native mode, hand out a native thunk, by default for IDispatch
		if (Dispatch.isNativeMode())
		{
			// Only here does a null interface id default to IDispatch; on the exported path below,
			// null means the proxy's own reference.
			if (interfaceId == null)
				interfaceId = InterfaceIds.IID_IDISPATCH;
			long id = NativeObjectProxy.thunkFor(obj,interfaceId.toString());
			return new NativeObjRef(interfaceId.toString(), 0, id);
		}

		// the object is exported: this JVM serves it from now on
		LocalHostInfo.startDefault();

		// reuse or create the proxy for this object
		ComObjectProxy cop = null;
		// The lookup and insert share one lock, so two marshalObject calls for the same object end
		// up with a single proxy.
		synchronized (proxyCache){
			Log.log(3,"Getting: " + obj);
			cop = (ComObjectProxy) proxyCache.get(obj);
			if (cop == null) {
				cop = new ComObjectProxy(obj);
				proxyCache.put(obj,cop);
			}
			else
				Log.log(3,"Fetched object from proxy cache");
		}

		// With no interface id, the proxy's own reference is returned.
		if (interfaceId == null)
			return cop.createOwnStdObjRef();

		// queryInterface can return null for an unsupported interface, as handleQueryInterface
		// checks, and that null is passed back to the caller.
		return cop.queryInterface(interfaceId);
	}

	// Check for "orphaned" java objects by asking each cached proxy to check
	// its ping timeout.
	// RETURNS: milliseconds until next recommended check
	static long sweepOrphans()
	{
		// Two minutes is the upper bound between sweeps, and each proxy can only shorten it.
		long nextCheckms = 120000L;
		long nowms = System.currentTimeMillis();

		Log.log(3,"Checking for orphaned Java objects");

		ComObjectProxy cop;
		for (Enumeration e = proxyCache.elements(); e.hasMoreElements();)
		{
			cop = (ComObjectProxy) e.nextElement();

			// update the delay until next target
			long m = cop.checkPingTimeout(nowms);
			// The loop body runs at most once per proxy, which leaves the smallest value seen; for
			// example, timeouts of 90000 and 30000 give 30000, and an empty cache leaves 120000.
			while (m < nextCheckms)
		nextCheckms = m;
		}

		Log.log(3,"Finished checking for orphaned Java objects.  Next check in " + (nextCheckms/1000) + " seconds");

		return nextCheckms;
	}
}
