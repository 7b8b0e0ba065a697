/*
 * Runs the local resolver endpoint. start() creates one listening instance, and its constructor
 * records this host's address bindings and then starts the ObjectRegistry listener on the next
 * port. Each accepted socket gets its own instance, and dispatchRequest sends opnums 0 to 4 to the
 * resolve, ping and alive handlers before sending the marshalled reply. Ping sets are kept in a
 * static table keyed by set id. Each set holds object ids, and their proxies are looked up in
 * ObjectRegistry so that their ping time can be refreshed. Resolve replies report ObjectRegistry's
 * bindings and IRemUnknown IPID whatever OXID is asked for.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//	OXID resolver for the local machine.  It starts the object exporter and
//	answers oxid resolution and ping requests.

final class LocalHostInfo extends ComConnectionHandler {

	private static final Uuid iidOxidResolver = new Uuid("99fcfec4-5260-101b-bbcb-00aa0021347a");

	/**
	 * This is the second OXID that handleResolveOxid accepts without logging it as unknown; the
	 * other is ObjectRegistry's base OXID.
	 */
	static final long localOxid = 7021788454466775370L;

	int defaultPort = 117669;

	/**
	 * Checked and set under the class lock in start, so at most one listening instance is made per
	 * JVM.
	 */
	static boolean started = false;

	/**
	 * Read from Settings once in start; when true, the finally block of dispatchRequest marks
	 * every connection closed after its request is answered.
	 */
	static boolean closeConnections = false;

	// static instance
	static LocalHostInfo instance;

	private static ObjectRegistry exporter;

	//	local machine interfaces/network address we're listening on
	private static DualStringArray bindings = null;

	/**
	 * Maps a Long set id to a Vector of entries that pingObjects treats as Long object ids; it is
	 * shared by every connection instance.
	 */
	private static Hashtable pingSets = new Hashtable();

	static Uuid nullUuid = new Uuid();

	private static Hashtable oxidTable = new Hashtable();

	//------------------------------------------------------------------------------------------------------
	//	utility functions
	//------------------------------------------------------------------------------------------------------
	boolean shouldNotify()
	{
		// Returns false, where ObjectRegistry returns true.
		return false;
	}

	static void startDefault()
	{
		// Passes -1 as the requested port, so the choice is left to Settings.getDcomPort.
		start(-1);
	}

	static synchronized void start(int port)
	{
		// In native mode no network listener is started at all.
		if (Dispatch.isNativeMode())
			return;

		if (started)
			return;

		// start up network access to this host
		port = Settings.getDcomPort(port);

		closeConnections = Settings.isCloseOxidConnections();
		if (closeConnections)
			Log.log(3,"OXID resolver will close connections");

		// Set before the constructor runs, so if construction throws, later calls still return at
		// the check above and never retry.
		started = true;

		// A failure here is only logged, and instance stays null.
		try {
			instance = new LocalHostInfo(port);
		}
		catch (Exception e){
			Log.log(1,JcomMessages.translate(JcomMessages.EXCEPTION_START_OXID_RESOLVER, e));
		}
	}

	static DualStringArray getBindings()
	{
		return bindings;
	}


	//------------------------------------------------------------------------------------------------------
	//	LocalHostInfo server functionality
	//------------------------------------------------------------------------------------------------------

	LocalHostInfo(int port) throws java.io.IOException
	{
		super(port);
		super.startConnection("jCOM OXID Resolver listening on port " + super.getPort());

		// network bindings for the local addresses
		bindings = new DualStringArray();
		// Adds one TCP string binding per local address, then two security bindings;
		// ObjectRegistry builds its bindings the same way.
		String[] addrs = getAddresses();
		for (int i = 0; i < addrs.length; i++)
			bindings.addStringBinding(DualStringArray.TOWER_ID_TCP,addrs[i]);
		bindings.addSecurityBinding(10,65535,"");
		bindings.addSecurityBinding(0,0,"");

		// The exporter takes the port after this one; for example, a resolver on port 7000 gives
		// an exporter on 7001.
		Log.log(2,"OXID Resolver started.  Listening on port " + super.getPort());

		// the object exporter listens on the next port
		exporter = new ObjectRegistry(super.getPort() + 1);
	}

	/**
	 * Called for each accepted socket; the new instance serves that socket itself, so nothing is
	 * kept here.
	 */
	void handleConnection(Object socket)
	{
		Log.log(3,"Creating oxid resolver");
		new LocalHostInfo(socket);
	}

	private LocalHostInfo(Object socket)
	{
		super(socket);
		super.startConnection("jCOM OXID Resolver handling connection with " + getRemoteAddress());
	}

	void dispatchRequest(NdrReader request, int opnum, long callId,
	                     int contextId, Uuid objectId, Uuid causalityId,
	                     int authLength, AuthInfo auth)
	{
		// No extra flags are passed to sendFragments for any reply.
		long flags = 0;

		try
		{
			// The whole reply is built in memory first, so a handler that throws ComErrorException
			// leads to only the error PDU being sent.
			NdrWriter response = new NdrWriter(true, dumpStream);
			response.enableAlignment(true);
			switch (opnum)
			{
				case (0) :
					handleResolveOxid(request, response, false);  //ResolveOxid
					break;

				case (1) :
					handleSimplePing(request, response);    //SimplePing
					break;

				case (2) :
					handleComplexPing(request, response);    //ComplexPing
					break;

				// ServerAlive reads no parameters and answers with a zero HRESULT.
				case (3) :
					//ServerAlive
					Log.log(2, "IOXIDResolver::ServerAlive request received");
					request.beginDump("IOXIDResolver::ServerAlive request");
					request.endDump();

					// "out" values
					response.beginDump("IOXIDResolver::ServerAlive response");
					response.writeUInt32(0, "u_int32", "HRESULT");
					response.endDump();
					break;

				case (4) :
					handleResolveOxid(request, response, true); //ResolveOxid2
					break;

				default :
					Log.log(1,JcomMessages.translate(JcomMessages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED, Integer.toString(opnum)));
					// An unknown opnum becomes a fault PDU through the catch below, not a normal
					// reply.
					throw new ComErrorException(0x6d1);
			}
			sendFragments(response, callId, contextId, flags);
		}

		catch (ComErrorException comError)
		{
			sendPdu(comError, callId, contextId);
		}

		catch (IOException e)
		{
			// I/O failures are only logged, and no reply goes out for this call.
			Log.logError("IOXIDResolver request " + opnum + " failed: " + e);
		}

		finally
		{
			// This runs after the reply or error PDU has been sent, so the answer is written
			// before the connection is marked.
			if (closeConnections)
				super.markClosed();
		}
	}

	/**
	 * An unknown set id gets HRESULT 1 and no pings; a known set refreshes each listed object and
	 * gets 0.
	 */
	private void handleSimplePing(NdrReader request, NdrWriter response) throws IOException
	{

		request.beginDump("IOXIDResolver::SimplePing request");
		long setId = request.readInt64("hyper", "setid");
		request.endDump();
		Log.log(2,"IOXIDResolver::SimplePing request received on set id: " + setId);

		Vector v = (Vector) pingSets.get(new Long(setId));

		response.beginDump("IOXIDResolver::SimplePing response");

		if (v == null)
		{
			Log.log(1,JcomMessages.translate(JcomMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET, "IOXIDResolver::SimplePing", Long.toString(setId)));
			response.writeUInt32(1, "u_int32", "HRESULT");
			response.endDump();
		}
		else
		{
			pingObjects(setId, v);
			response.writeUInt32(0, "u_int32", "HRESULT");
			response.endDump();
		}
	}

	// refresh the ping time of each known object in the set
	private void pingObjects(long setId, Vector v)
	{
		// Ids whose proxy is no longer registered are skipped silently and stay in the set.
		for (Enumeration e = v.elements(); e.hasMoreElements();)
		{
			Long oid = (Long) e.nextElement();
			ComObjectProxy cop = ObjectRegistry.getByOid(oid);
			if (cop != null)
			{
				Log.log(3,"IOXIDResolver pinged object with OID + " + oid + " (" + cop + ")");

				cop.updatePingTime();
			}
		}
	}

	private void handleComplexPing(NdrReader request, NdrWriter response) throws IOException
	{
		// "in" parameters
		ComplexPingRpc cp = new ComplexPingRpc();
		cp.readRequest(request);

		long setId = cp.getSetId();

		Log.log(2,"IOXIDResolver::ComplexPing request received on set id: " + setId);

		Vector v = null;
		// A zero set id asks for a new set whose id starts at the current time; if 1000 and 1001
		// are already taken at time 1000, the loop below settles on 1002.
		if (setId == 0)
		{
			// create a new set
			setId = System.currentTimeMillis();
			v = new Vector();
			synchronized (pingSets)
			{
				// Sets made in the same millisecond each get an id of their own.
				while (pingSets.containsKey(new Long(setId))) setId++;
				pingSets.put(new Long(setId), v);
			}
			Log.log(2,"IOXIDResolver::ComplexPing created set with id: " + setId);
		}
		else
		{
			// An unknown non-zero id is adopted as given, so a later SimplePing on that id
			// succeeds.
			v = (Vector) pingSets.get(new Long(setId));

			// got an ID, but we don't know about it -- create a set anyway
			if (v == null)
			{
				Log.log(1,JcomMessages.translate(JcomMessages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT, "IOXIDResolver::ComplexPing", Long.toString(setId)));
				v = new Vector();
				Log.log(2,"IOXIDResolver::ComplexPing created set with id: " + setId);
				pingSets.put(new Long(setId), v);
			}
		}

		// Add all the additions to the ping set.
		Vector changes = cp.getAdd();
		// Additions are applied before the ping, so newly added ids are refreshed by this same
		// call.
		for (Enumeration e = changes.elements(); e.hasMoreElements();)
		{
			Object addedItem = e.nextElement();
			Log.log(3,"IOXIDResolver::ComplexPing added " + addedItem + " to set with id " + setId);
			v.addElement(addedItem);
		}

		// ping objects in the modified set
		pingObjects(setId, v);

		// drop any deleted items.
		changes = cp.getDel();
		// Deletions run after the ping, so a removed id is still refreshed once here;
		// removeElement drops only the first match and ignores absent ids.
		for (Enumeration e = changes.elements(); e.hasMoreElements();)
		{
			Object deleteItem = e.nextElement();
			Log.log(3,"IOXIDResolver::ComplexPing removed " + deleteItem + " from set with id " + setId);
			v.removeElement(deleteItem);
		}

		// write the out parameters
		cp.setSetId(setId);
		// The set id written back is the one used above, new or existing, and this is how a caller
		// learns the id of a newly created set.
		cp.writeResponse(response, 0);
	}

	/**
	 * Reads the requested protocol sequences but does not use them; the answer holds
	 * ObjectRegistry's bindings, the IRemUnknown IPID, an authentication hint of 1, the 5.2
	 * version for ResolveOxid2 only, and status 0.
	 */
	private void handleResolveOxid(NdrReader request, NdrWriter response, boolean isOxid2) throws IOException
	{
		String methodName = "IOXIDResolver::ResolveOxid" + (isOxid2 ? "2" : "") + " request";

		request.beginDump(methodName + " request");
		long oxid = request.readInt64("hyper", "oxid");
		// The count arrives as a u_int16 and again as a u_int32; only the first one sets how many
		// entries the loop reads.
		int protseqCount = request.readUShort("u_int16", "cRequestedProtseqs");
		request.readUInt32("u_int32", "cRequestedProtseqs");

		for (int i = 0; i < protseqCount; i++)
			request.readUShort("u_int16", "arRequestedProtseqs[" + i + "]");

		request.endDump();

		response.beginDump(methodName + " response");

		long status = 0;

		// An OXID matching neither known value is only logged, and the reply below is the same
		// either way.
		if ( (oxid != ObjectRegistry.getBaseOxid())
			 && (oxid != localOxid))
		{
			Log.log(1,JcomMessages.translate(JcomMessages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, methodName, Long.toHexString(oxid)));
		}

		Log.log(2,methodName + " received for OXID: " + oxid);

		DualStringArray nba = ObjectRegistry.getBindings();
		Log.log(3,methodName + " replying with binding: " + nba);

		// A pointer id for the binding array, taken from the writer's own sequence.
		response.writeUInt32(response.nextSequenceNumber(),
			"u_int32", "<ptr id>");
		response.writeUInt32(nba.computeWireLength()-2, "u_int32", "len");
		nba.write(response);

		response.writeUuid(ObjectRegistry.getRemUnknownIpid(),
			"IPID *pipidRemUnknown");
		response.writeUInt32(1, "DWORD", "pAuthnHint");

		if (isOxid2){
			response.beginDump("COMVERSION version");
			response.writeWord(5, "u_int16", "major");
			response.writeWord(2, "u_int16", "minor");
			response.endDump();
		}

		response.writeUInt32(status, "u_int32", "status");
		response.endDump();
	}

	String getLabel()
	{
		return "OXID Resolver";
	}
}
