/*
 * Serves one local Java object to remote DCOM callers. Construction registers a fixed set of
 * interface pointer IDs (IPIDs) and an object ID with ObjectRegistry. handleRequest then routes
 * each call by IPID to hand-written IDispatch, IConnectionPointContainer, IConnectionPoint,
 * IEnumConnections, ISupportErrorInfo or ITypeInfo handlers, or to a marshalled call through an
 * interface descriptor. Each StdObjRef handed out raises refCount; explicit releases or a missed
 * ping window lower it, and at zero every IPID and the OID are unregistered and the target is
 * queued with ReferenceTable. Each handler reads its request and writes its response field by
 * field, so the order of reads and writes must match the wire layout exactly.
 */
package com.bea.jcom;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Methods such as invokeMember, performIDispatchInvoke, getIdOfName, addIntermediary and the
 * listener and wrapper lookups are inherited, as is the target field that every handler dispatches
 * to.
 */
final class ComObjectProxy extends ObjectProxy  {
  // map from RPC ipid to InterfaceDesc
  private Hashtable interfaces = new Hashtable();
  /**
   * Keyed by the connect IPID made in handleFindConnectionPoint; handleRequest tests membership
   * here to route IConnectionPoint calls.
   */
  private Hashtable connectionPoints = new Hashtable();
  /**
   * Holds the same ConnectionPointProxy objects keyed by outgoing interface IID, so a second
   * FindConnectionPoint for one IID reuses the proxy and its IPID.
   */
  private Hashtable connectionPointsByIid = new Hashtable();
  /**
   * Maps each enumerator IPID made by handleEnumConnections to the connection point it walks;
   * handleEnumConnectionsNext reads it back.
   */
  private Hashtable enumConnections = new Hashtable();
  /**
   * Object IDs start from the class-load clock reading and grow by one per proxy built with the
   * one-argument constructor.
   */
  private static long idSeed = System.currentTimeMillis();
  /**
   * Guards both idSeed and instanceCount so concurrent constructors never draw the same value.
   */
  private static Object idLock = new Object();
  private long objectId;
  private Uuid dispatchIpid = new Uuid();
  private Uuid connectionPointContainerIpid = new Uuid();
  private Uuid errorInfoIpid = new Uuid();
  private Uuid typeInfoIpid = new Uuid();
  private Uuid extraIpid = new Uuid();
  /**
   * Raised by every StdObjRef created through createOwnStdObjRef or createStdObjRef and lowered by
   * releaseReferences; its value reaching exactly zero frees the proxy.
   */
  long refCount = 0;
  private long lastPingTime = System.currentTimeMillis();
  /**
   * Creation sequence number drawn from instanceCount under idLock.
   */
  int instanceIndex;
  static volatile int instanceCount = 0;

  Throwable lastError = null;
  
  /**
   * Synchronized with releaseReferences and checkPingTimeout so the count is never updated by two
   * threads at once.
   */
  synchronized void addReferences(int references) {
    refCount += references;
    Log.log(3, "Reference count increased to "+refCount+" on "+this);
  }

  synchronized void releaseReferences(long references) {
    refCount -= references;
    Log.log(3, "Reference count decreased to "+refCount+" on "+this);
    // Only a transition to exactly zero frees resources; a count pushed below zero does not
    // trigger it.
    if (refCount==0) {
      Log.log(3, this+" has been released.");
      releaseResources();
    }
  }

  // returns interval to check again in millis
  // timeout is 6 minutes
  final static int maxMinutesSinceLastReference = 6;
  final static long defaultPingPeriod = 120000L; // 2 minutes
  /**
   * Returns the delay in milliseconds before the next check. Example: last ping 4 minutes ago
   * gives lastPingTime + 360000 - now = 120000, so the caller rechecks in 2 minutes, just when the
   * 6-minute window ends.
   */
  synchronized long checkPingTimeout(long now) {
    // With no outstanding references there is nothing to time out.
    if (refCount == 0) {
      // check back actively soon
      return defaultPingPeriod;
    }

    Log.log(3, this+" was last pinged "+((now-lastPingTime)/1000)+" seconds ago");
    // The window is 6 * 60 * 1000 = 360000 ms; a ping older than that counts as lost.
    if (lastPingTime < now - maxMinutesSinceLastReference*60*1000) {

      Log.log(2, this+" has not been pinged within the last "+maxMinutesSinceLastReference+
              " minutes.  Releasing it ...");
      // Releasing the whole count drops refCount to zero, which runs releaseResources; the monitor
      // is already held, and Java locks are re-entrant.
      releaseReferences(refCount);
      return defaultPingPeriod;
    } else {
      // check the ping time again after the difference between last ping time and ping timeout time
      return lastPingTime + maxMinutesSinceLastReference*60*1000 - now;
    }
  }
  /**
   * Cleanup per object resources of the ObjectProxy.  This will remove
   * the corresponding entries from the end point's tables to
   * allow memory to be freed.  It will also try to free any allocated
   * resources.  Per-object resources are any connection points which
   * originated from this object and any event sink objects/connections
   * which will go to this object.
   */
  private void releaseResources() {
    if (dispatchIpid != null) {
      ObjectRegistry.removeIpid(dispatchIpid);
    }

    if (connectionPointContainerIpid != null) {
      ObjectRegistry.removeIpid(connectionPointContainerIpid);
    }

    if (errorInfoIpid != null) {
      ObjectRegistry.removeIpid(errorInfoIpid);
    }

    if (typeInfoIpid != null) {
      ObjectRegistry.removeIpid(typeInfoIpid);
    }

    if (extraIpid != null) {
      ObjectRegistry.removeIpid(extraIpid);
    }

    // Every key in the three tables is an IPID this proxy added to ObjectRegistry, so each is
    // unregistered here; the tables themselves keep their entries.
    if (connectionPoints != null) {
      Enumeration e = connectionPoints.keys();
      while (e.hasMoreElements()) {
        ObjectRegistry.removeIpid((Uuid)e.nextElement());
      }
    }

    if (enumConnections != null) {
      Enumeration e = enumConnections.keys();
      while (e.hasMoreElements()) {
        ObjectRegistry.removeIpid((Uuid)e.nextElement());
      }
    }

    if (interfaces != null) {
      Enumeration e = interfaces.keys();
      while (e.hasMoreElements()) {
        ObjectRegistry.removeIpid((Uuid)e.nextElement());
      }
    }

    // With the IPIDs gone, the OID is dropped so the object can no longer be found by ID either.
    ObjectRegistry.removeOid(objectId);
    
    // The target is unmapped from its proxy and passed to ReferenceTable before this proxy drops
    // its own reference to it.
    ObjectRegistry.removeProxy(target);
    ReferenceTable.enqueue(target);
    target = null;
  }

  long getLastPingTime() {
    return lastPingTime;
  }

  /**
   * Restarts the 6-minute window that checkPingTimeout measures against.
   */
  void updatePingTime() {
    lastPingTime = System.currentTimeMillis();
  }

  /**
   * Both counters are bumped inside idLock so parallel constructions get distinct OIDs. The four
   * fixed IPIDs and the OID are registered before the reference is handed out, so calls can be
   * routed as soon as a client has it.
   */
  ComObjectProxy(Object target) {
    super(target);
    synchronized (idLock) {
      instanceIndex = instanceCount++;
      objectId = idSeed++;
    }
    ObjectRegistry.addIpid(dispatchIpid, this);
    ObjectRegistry.addIpid(connectionPointContainerIpid, this);
    ObjectRegistry.addIpid(errorInfoIpid, this);
    ObjectRegistry.addIpid(typeInfoIpid, this);
    ObjectRegistry.addOid(objectId, this);
  }

  /**
   * Takes the OID from the caller and leaves idSeed untouched, so uniqueness of this ID against
   * generated ones rests with the caller.
   */
  ComObjectProxy(Object target, long objectId) {
    super(target);
    synchronized (idLock) {
      instanceIndex = instanceCount++;
    }

    this.objectId = objectId;
    ObjectRegistry.addIpid(dispatchIpid, this);
    ObjectRegistry.addIpid(connectionPointContainerIpid, this);
    ObjectRegistry.addIpid(errorInfoIpid, this);
    ObjectRegistry.addIpid(typeInfoIpid, this);
    ObjectRegistry.addOid(objectId, this);
  }

  /**
   * Builds a reference on the dispatch IPID. Every public reference it carries is added to
   * refCount, so each must later be matched by a release or a ping timeout.
   */
  StdObjRef createOwnStdObjRef() {
    StdObjRef result =
      new StdObjRef(objectId, ObjectRegistry.getBaseOxid(), LocalHostInfo.getBindings(), dispatchIpid);
    addReferences(result.getCPublicRefs());
    return result;
  }

  /**
   * Same as createOwnStdObjRef but for any IPID; queryInterface and the connection point handlers
   * use it to hand out per-interface references.
   */
  StdObjRef createStdObjRef(Uuid iid) {
    StdObjRef result = new StdObjRef(objectId, ObjectRegistry.getBaseOxid(), LocalHostInfo.getBindings(), iid);
    addReferences(result.getCPublicRefs());
    return result;
  }

  /**
   * Connection point IPIDs are tested before the fixed IPIDs, and enumerator IPIDs last; anything
   * unmatched is treated as a descriptor-based interface. Only that final path can return an
   * AutomationException; every handler above returns null after writing its own response.
   */
  AutomationException handleRequest(NdrReader in, NdrWriter out, Uuid ipid, int opnum) throws IOException {
    if (ipid.equals(connectionPointContainerIpid)) {
      handleConnectionPointContainerRequest(in, out, opnum);
      return null;
	}

    // DCOM Connection point methods
	if (connectionPoints.containsKey(ipid)) {
	  // The IPID itself serves as the connection identifier used to find the ConnectionPointProxy.
	  handleConnectionPointRequest(in, out, opnum, ipid);
	  return null;
	}

    // IDispatch requests addressed to the dispatch IPID, which queryInterface also returns for
    // IUnknown.
    if (ipid.equals(dispatchIpid)) {
      handleDispatchRequest(in, out, opnum);
      return null;
    }

    if (ipid.equals(errorInfoIpid)) {
      handleErrorInfoRequest(in, out, opnum);
      return null;
    }

    if (ipid.equals(typeInfoIpid)) {
      handleTypeInfoRequest(in, out, opnum);
      return null;
    }

	// DCOM Enum Connection methods
	if (enumConnections.containsKey(ipid)) {
	  handleEnumConnectionPointsRequest(in, out, opnum, ipid);
	  return null;
	}

    return invokeInterfaceMethod(in, out, ipid, opnum);
  }

  // ITypeInfo handlers
  private void handleTypeInfoRequest(NdrReader in, NdrWriter out, int opnum) throws IOException {
    // Opnums 3 and 5 get fixed replies without reading the request body; every other opnum is
    // rejected.
    switch(opnum) {
    case 3:
	  // GetTypeAttr
      Log.log(2, "ITypeInfo::GetTypeAttr request received on "+this+". Not implemented.");

      // Three fixed 32-bit words are written with no dump section around them.
      out.writeUInt32(1L, "u_int32", "result");
      out.writeUInt32(1L, "u_int32", "result");
      out.writeUInt32(1L, "u_int32", "result");
	  return;
	case 5:
	  // GetFuncDesc
      Log.log(2, "ITypeInfo::GetFuncDesc request received on "+this+". Not implemented.");

      out.writeUInt32(1L, "u_int32", "result");
      out.writeUInt32(1L, "u_int32", "result");
      out.writeUInt32(0L, "u_int32", "result");
	  return;
    }

    Log.log(1, JcomMessages.translate(JcomMessages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED,
                                      Integer.toString(opnum)));
    // Unsupported opnums surface as ComErrorException carrying status 1745, the same code every
    // handler in this class uses for an unknown opnum.
    throw new ComErrorException(1745L);
  }

  // ISupportsErrorInfo handlers
  private void handleErrorInfoRequest(NdrReader in, NdrWriter out, int opnum) throws IOException {
    switch(opnum) {
    case 3:
      // InterfaceSupportsErrorInfo
      in.beginDump("ISupportErrorInfo::InterfaceSupportsErrorInfo request");
      // The riid is read to consume it and for logging; the reply does not depend on it.
      Uuid uuid = in.readUuid("IID", "riid");
      in.endDump();
      Log.log(2, "ISupportErrorInfo::InterfaceSupportsErrorInfo on "+this);
      Log.log(3, "ISupportErrorInfo::InterfaceSupportsErrorInfo on "+this+" for "+uuid);

      out.beginDump("ISupportErrorInfo::InterfaceSupportsErrorInfo response");
      // always return S_OK (for FALSE)
      out.writeUInt32(0L, "u_int32", "result");
      out.endDump();

	  return;
    }

    Log.log(1, JcomMessages.translate(JcomMessages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED,
                                      Integer.toString(opnum)));
    throw new ComErrorException(1745L);
  }
                    
  // IConnectionPoint handlers
  private void handleConnectionPointRequest(NdrReader in, NdrWriter out, int opnum, Uuid connectionId)
    throws IOException {
    // IConnectionPoint opnums handled: 5 Advise, 6 Unadvise, 7 EnumConnections; the rest,
    // including 3 and 4, reach the default branch.
    switch (opnum) {
    case 5:
      handleAdvise(in, out, connectionId);
	  break;
	case 6:
	  handleUnadvise(in, out, connectionId);
	  break;
	case 7:
	  handleEnumConnections(in, out, connectionId);
	  break;
	default:
      Log.log(1, JcomMessages.translate(JcomMessages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED,
                                      Integer.toString(opnum)));
      throw new ComErrorException(1745L);
    }
  }

  private void handleAdvise(NdrReader in, NdrWriter out, Uuid connectionId) throws IOException {
	Log.log(2, "IConnectionPoint::Advise on "+this+" received.");

	in.beginDump("IConnectionPoint::Advise request");
    // The pointer referent ID before the marshalled sink reference is skipped.
    in.readUInt32("u_int32", "<ptr id>");
    StdObjRef stdObjRef = new StdObjRef(false, in);
    in.endDump();
	
	try {
      // createProxy wraps the client's sink reference and returns the cookie the client later
      // passes to Unadvise; handleRequest has already confirmed connectionId is in
      // connectionPoints.
      long cookie = ((ConnectionPointProxy)connectionPoints.get(connectionId)).createProxy(stdObjRef);
      out.beginDump("IConnectionPoint::Advise response");
      out.writeUInt32(cookie, "DWORD", "pdwCookie");
      out.writeUInt32(0L, "DWORD", "status");
      out.endDump();
    }
	catch (InvocationTargetException e) {
      // Both failure paths log, print the trace and rethrow as RuntimeException, so no Advise
      // response is written.
      Log.logError(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                   e));
      e.getTargetException().printStackTrace();
	  throw new RuntimeException(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                                        e.getTargetException()));
	}
	catch (Exception e) {
      Log.logError(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                   e));
      e.printStackTrace();
      throw new RuntimeException(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                                        e));
    }
  }

  private void handleUnadvise(NdrReader in, NdrWriter out, Uuid connectionId) throws IOException {
	Log.log(2, "IConnectionPoint::Unadvise on "+this+" received.");

	in.beginDump("IConnectionPoint::Unadvise request");
    long cookie = in.readUInt32("cookie", "u_int32");
    in.endDump();
	
	// Starts as a failure status and becomes 0 only after release returns, so the response written
	// in finally reports failure whenever release threw.
	long status = 0x80020009L;

	try {
      ((ConnectionPointProxy)connectionPoints.get(connectionId)).release(cookie);
      status = 0;
    }
	catch (IllegalAccessException e) {
      Log.logError(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                   e));
      throw new RuntimeException(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                                        e));
    }
	catch (InvocationTargetException e) {
      Log.logError(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                   e));
      throw new RuntimeException(JcomMessages.translate(JcomMessages.PROXY_NOT_FOUND_OR_NOT_CREATED,
                                                        e.getTargetException()));
	} finally {
      // The response is written even when an exception is about to propagate from the catch
      // blocks.
      out.beginDump("IConnectionPoint::Unadvise response");
      out.writeUInt32(status, "DWORD", "status");
      out.endDump();
    }
  }

  private void handleEnumConnections(NdrReader in, NdrWriter out, Uuid connectionId) throws IOException {
	Log.log(2, "IConnectionPoint::EnumConnections on "+this+" received.");

	in.beginDump("IConnectionPoint::EnumConnections request");
    in.endDump();
    out.beginDump("IConnectionPoint::EnumConnections response");
    // The interface pointer's referent ID comes from the writer's own sequence.
    out.writeUInt32(out.nextSequenceNumber(), "uint_32", "<ptr id>");

	// Each call creates a fresh enumerator IPID over the same ConnectionPointProxy and registers
	// it, so repeated calls add entries that stay until the proxy is released.
	Uuid eid = new Uuid();
	ConnectionPointProxy cpp = (ConnectionPointProxy)connectionPoints.get(connectionId);

	enumConnections.put(eid, cpp);

	ObjectRegistry.addIpid(eid, this);

	StdObjRef stdObjRef = createStdObjRef(eid);
    // Marshalled as IEnumConnections so the client sends Next calls to eid, which handleRequest
    // routes through enumConnections.
    stdObjRef.write(out, InterfaceIds.IID_IENUM_CONNECTIONS, false);
    out.writeUInt32(0L, "uint_32", "result");
    out.endDump();
  }

  private void handleEnumConnectionPointsRequest(NdrReader in, NdrWriter out, int opnum, Uuid enumId)
    throws IOException {
    // Only opnum 3 (Next) is answered; other enumerator methods are rejected.
    switch (opnum) {
    case 3:
	  handleEnumConnectionsNext(in, out, enumId);
      return;
	}

    Log.log(1, JcomMessages.translate(JcomMessages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED,
                                      Integer.toString(opnum)));
    
    throw new ComErrorException(1745L);
  }    
  
  private void handleEnumConnectionsNext(NdrReader in, NdrWriter out, Uuid enumId) throws IOException {
    Log.log(2, "IEnumConnections::next request received.");
    in.beginDump("IEnumConnections::next request");
    // cConnections is how many entries the client asked for.
    long cConnections = in.readUInt32("ULONG", "cConnections");
    ConnectionPointProxy cpp = (ConnectionPointProxy)enumConnections.get(enumId);
    in.endDump();
    // No more entries than the connection point holds can come back.
    int room = (int)Math.min(cConnections, cpp.objects.size());
    // Example: the client asks for 10 and 3 sinks are advised, so room is 3 and enumerateNext
    // fills at most 3 slots and returns how many it filled.
    long cookies[] = new long[room];
    StdObjRef sinks[] = new StdObjRef[room];
    int actualNumberReturned = cpp.enumerateNext(enumId, cookies, sinks);
    out.beginDump("IEnumConnections::next response");
    // Layout: requested count, offset 0, actual count, then a pointer ID and cookie per entry,
    // then the sink references, then the count again and the status.
    out.writeUInt32(cConnections, "uint_32", "expected count");
    out.writeUInt32(0, "uint_32", "offset");
	out.writeUInt32(actualNumberReturned, "uint_32", "actual");

    for (int i=0; i<actualNumberReturned; i++) {
      // The cookie value doubles as the pointer referent ID for its entry.
      out.writeUInt32(cookies[i], "uint_32", "<ptr id>");
      out.writeUInt32(cookies[i], "uint_32", "cookie");
    }

	for (int i=0; i<actualNumberReturned; i++) {
      // A null sink writes no object reference, though its cookie entry was already written above.
      if (sinks[i] != null) {
        sinks[i].write(out, InterfaceIds.IID_IUNKNOWN, false);
      }
    }
    out.writeUInt32(actualNumberReturned, "uint_32", "actual");
    out.writeUInt32(0, "uint_32", "status");
    out.endDump();
  }

  // DCOM Connection Point Container handlers
  private void handleConnectionPointContainerRequest(NdrReader in, NdrWriter out, int opnum) throws IOException {
    // Only opnum 4 (FindConnectionPoint) is supported.
    switch(opnum) {
    case 4:
      handleFindConnectionPoint(in, out);
      return;
    }

    Log.log(1, JcomMessages.translate(JcomMessages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED,
                                      Integer.toString(opnum)));
    try {
      throw new Exception();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    throw new ComErrorException(1745L);
  }
  
  
  private void handleFindConnectionPoint(NdrReader in, NdrWriter out) throws IOException {
    in.beginDump("IConnectionPointContainer::FindConnectionPoint request");
    Uuid iid = in.readUuid("REFIID", "riid");
    in.endDump();
    Log.log(3, "IConnectionPointContainer::FindConnectionPoint request for "+
                                iid+" on "+this);
    // A cached connection point for this IID skips the reflective lookup below.
    ConnectionPointProxy cpp = (ConnectionPointProxy)connectionPointsByIid.get(iid);

	if (cpp == null) {
      // On a cache miss the IID is turned into a wrapper class name and the target's add and
      // remove listener methods are looked up; a connection point is built only when both methods
      // are found.
      String outboundClassName = iidToFieldName(iid);
	  Class outboundClazz = loadWrapperClass(outboundClassName);
      Method genericAddMethod = findAddListenerMethod(outboundClassName, getTargetClass(outboundClazz));
      Method genericRemoveMethod = findRemoveListenerMethod(genericAddMethod);
	  if ((genericAddMethod != null)  && (genericRemoveMethod != null)) {
        // The connect IPID is registered before the proxy is built; if construction throws
        // ClassNotFoundException or NoSuchMethodException, cpp stays null and the not-found reply
        // follows.
        Uuid connectId = new Uuid();
		ObjectRegistry.addIpid(connectId, this);
        Log.log(3, "Adding outgoing connection");
        try {
          if (outboundClazz != null) {
            cpp = new ConnectionPointProxy (target, genericAddMethod, genericRemoveMethod,
                                            outboundClazz, connectId, iid);
          } else {
            // Without a wrapper class, the listener type is named by the first parameter of the
            // add method.
            Class parms[] = genericAddMethod.getParameterTypes();
            cpp = new ConnectionPointProxy (target, genericAddMethod, genericRemoveMethod,
                                            parms[0].getName(), connectId, iid);
          }
                                                   
		connectionPoints.put(connectId, cpp);
		connectionPointsByIid.put(iid, cpp);
        }
        catch (ClassNotFoundException e) {
          // not expected; ignored
        }
        catch (NoSuchMethodException e) {
        }
	  }
	}

    // if cpp still null, then no connection point

    if (cpp != null) {
      // The proxy's getTarget value is used as the connection point IPID in the returned
      // reference.
      Uuid connectId = (Uuid)cpp.getTarget();
      out.beginDump("IConnectionPointContainer::FindConnectionPoint response");
      out.writeUInt32(out.nextSequenceNumber(), "uint_32", "<ptr id>");
      
      StdObjRef stdObjRef = createStdObjRef(connectId);
      stdObjRef.write(out, InterfaceIds.IID_ICONNECTION_POINT, false);
      out.writeUInt32(0L, "uint_32", "result");
      out.endDump();
      return;
    }

    Log.logError(JcomMessages.translate(JcomMessages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED,
                                 this));

    // No connection point for this IID: a null interface pointer plus failure status 0x80040200.
    out.beginDump("IConnectionPointContainer::FindConnectionPoint response");
    out.writeUInt32(0L, "uint_32", "<ptr id>");
    out.writeUInt32(0x80040200, "uint_32", "result");
    out.endDump();

  }

  /**
   * IConnectionPointContainer, IDispatch, IUnknown and ISupportErrorInfo map to the fixed IPIDs.
   * The VB collection, IEnumVARIANT and descriptor-based interfaces get a fresh IPID on every
   * successful query, recorded in interfaces and ObjectRegistry. Each success raises refCount
   * through createStdObjRef; null means the interface is not offered.
   */
  StdObjRef queryInterface(Uuid className) {
    if (className.equals(InterfaceIds.IID_ICONNECTION_POINT_CONTAINER)) {
      Log.log(3, "Query interface for IConnectionPointContainer on "+this);
      return createStdObjRef(connectionPointContainerIpid);
    } else if (className.equals(InterfaceIds.IID_IDISPATCH)) {
      Log.log(3, "Query interface for IDispatch on "+this);
    	
      return createStdObjRef(dispatchIpid);    
    } else if (className.equals(InterfaceIds.IID_IUNKNOWN)) {
      Log.log(3, "Query interface for IUknown on "+this);
      return createStdObjRef(dispatchIpid);    
    } else if (className.equals(InterfaceIds.IID_ISUPPORT_ERROR_INFO)) {
      Log.log(3, "Query interface for ISupportErrorInfo on "+this);
      return createStdObjRef(errorInfoIpid);    
    } else if (className.equals(InterfaceIds.IID_VB_COLLECTION)) {
	  // A null result means the target cannot be presented as a collection.
	  Collectionable result = _CollectionProxy.asCollectionable(target);

	  if (result == null) {
        Log.log(3, "Failed queryInterface for VB Collection on "+this);
		return null;
	  }

      Uuid collectionIpid = new Uuid();
      ObjectRegistry.addIpid(collectionIpid, this);
	  interfaces.put(collectionIpid, _CollectionProxy.interfaceDesc);

	  // The collection adapter is kept against this IID through the inherited addIntermediary.
	  addIntermediary(className, result);
      Log.log(3, "Successful query interface for VB Collection on "+this);
	  
      return createStdObjRef(collectionIpid);    
    } else if (className.equals(InterfaceIds.IID_IENUM_VARIANT)) {
	  // Enumerator IPIDs are handed out only for targets that are EnumerationWrapper instances.
	  if (target instanceof EnumerationWrapper) {
        Uuid enumIpid = new Uuid();
        ObjectRegistry.addIpid(enumIpid, this);
        interfaces.put(enumIpid, InterfaceDesc.findByIid(InterfaceIds.IID_IENUM_VARIANT));
        Log.log(3, "Successful query interface for IEnumVariant on "+this);
	  
        return createStdObjRef(enumIpid);    
	  }

      Log.log(3, "Failed queryInterface for IEnumVariant on "+this);
	  
      return null;
	}

	findWrapperClass(className);

    InterfaceDesc idesc = InterfaceDesc.findByIid(className);
    if (idesc != null) {
      // A descriptor is accepted only when the target is an instance of its targetClass; otherwise
      // the query fails with null.
      if (idesc.targetClass.isInstance(target)) {
        Uuid ipid = new Uuid();
        ObjectRegistry.addIpid(ipid, this);
        interfaces.put(ipid, idesc);
        StdObjRef result = createStdObjRef(ipid);
        Log.log(3, "Successful query interface for "+InterfaceIds.getInterfaceName(className)+" on "+this+
                " returning "+result);
        
        return result;
      } else {
        Log.logError(JcomMessages.translate(JcomMessages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS,
                                     target, idesc.targetClass));
	    if (Dispatch.flowFlag != 0) {
          Log.logError(JcomMessages.translate(JcomMessages.INTERFACE_IS_NULL,
                                       className));
	    }
      }
    } else {
      Log.logError(JcomMessages.translate(JcomMessages.INTERFACE_IS_NULL,
                                   className));
    }

    Log.log(3, "Unsuccessful query interface for "+InterfaceIds.getInterfaceName(className)+
            " on "+this);

    return null;
  }

  /**
   * Binds a caller-chosen IPID to the descriptor for className, so calls on it reach
   * invokeInterfaceMethod.
   */
  void registerInterface(Uuid ipid, Uuid className) {
    ObjectRegistry.addIpid(ipid, this);
    interfaces.put(ipid, InterfaceDesc.findByIid(className));
  }
 
  private AutomationException invokeInterfaceMethod(NdrReader in, NdrWriter out,
										 Uuid ipid,
										 int opnum) throws IOException {
    MemberDesc mdesc = null;
    try {
	  InterfaceDesc idesc = (InterfaceDesc)interfaces.get(ipid);
      if (idesc == null) {
        Object args[] = new Object[] {
                                        Integer.toString(opnum),
                                        ipid,
                                        this,
                                     };
        Log.log(1, JcomMessages.translate(JcomMessages.CALL_METHOD_ON_NONEXISTANT_IPID,
                                          args));
        throw new ComErrorException(1745L);
      }

      // On a root descriptor (no base), opnums up to 6 are the IUnknown and IDispatch slots; if it
      // has opnumOffset 7 or no members they go to the IDispatch handlers. Example: opnum 5
      // reaches handleGetIDsOfNames.
      if ((idesc.base == null) && (opnum <= 6)) {
		if ((idesc.opnumOffset == 7) || (idesc.members == null)) {
	      handleDispatchRequest(in, out, opnum);
		  return null;
		}
	  }

	  mdesc = idesc.getMember(opnum);
      
	  // The member descriptor drives both argument decoding and result encoding, so reads and
	  // writes use the same signature.
	  Marshaller marshaller = new Marshaller(mdesc);
	  Object []params = marshaller.readArguments(in);

	  Object result = null;
      AutomationException ae = null;
	  try {
        result = invokeMember(idesc, opnum, params);
      }
      catch (AutomationException e) {
        // The exception is held so the result can still be written first; its code then becomes
        // the HRESULT, and a copy is returned to the caller.
        ae = e;
      }
      // The result is marshalled before the HRESULT, matching the reply layout, even when the call
      // failed and result is null.
      marshaller.writeResult(out, result);

      if (ae == null) {
        out.writeUInt32(0L, "HRESULT", "u_int32");
	    return null;
      } else if (ae instanceof AutomationException) {
        out.writeUInt32(ae.getCode(), "HRESULT", "u_int32");
	    return AutomationException.copyOf(ae);
	  } else {
		out.writeUInt32(0x80010105L, "HRESULT", "u_int32");  // should be impossible
	    return AutomationException.copyOf(ae);
      }
    }
	catch (Throwable t) {
	  // Any other failure while decoding or invoking is logged with the member and reported as
	  // ComErrorException 0x8001ffff.
	  Log.logError(JcomMessages.translate(JcomMessages.UNEXPECTED_ERROR_INVOKING, t, mdesc));
      Log.printStackTrace (t);
      t.printStackTrace();
      throw new ComErrorException(0x8001ffffL);
     
	}
  }

  private void handleDispatchRequest(NdrReader in, NdrWriter out, int opnum) throws IOException {
    // IDispatch opnums 3 to 6 are GetTypeInfoCount, GetTypeInfo, GetIDsOfNames and Invoke; 0 to 2
    // are not handled here.
    switch(opnum) {
    case 3:
      handleGetTypeInfoCount(in, out);
      return;
    case 4:
      handleGetTypeInfo(in, out);
      return;
    case 5:
      handleGetIDsOfNames(in, out);
      return;
    case 6:
      handleInvoke(in, out);
      return;
    }

    Log.log(1, JcomMessages.translate(JcomMessages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD,
                                      Integer.toString(opnum),
                                      this));
    
    throw new ComErrorException(1745L);
  }

  private void handleGetTypeInfoCount(NdrReader in, NdrWriter out) throws IOException {
    Log.log(2, "IDispatch::GetTypeInfoCount request received on "+this+
                              ".  We do not support type info.");
    
    in.beginDump("IDispatch::GetTypeInfoCount request");
    in.endDump();
        
    out.beginDump("IDispatch::GetTypeInfoCount response");
    // A count of 0 with a failure status tells the client no type information is available.
    out.writeUInt32(0L, "uint_32", "count");
    out.writeUInt32(0x80004001L, "uint_32", "result");
    out.endDump();
  }
    
  private void handleGetTypeInfo(NdrReader in, NdrWriter out) throws IOException {
    Log.log(2, "IDispatch::GetTypeInfo request received on "+this+
                              ".  We do not support type info.");
    
    in.beginDump("IDispatch::GetTypeInfo request");    
    // Both fields are read only to consume the request.
    in.readUInt32("u_int32", "iTInfo");
    in.readUInt32("u_int32", "lcid");
    in.endDump();    

    out.beginDump("IDispatch::GetTypeInfo response");         
    // A null ITypeInfo pointer goes with the error status.
    out.writeUInt32(0L, "uint_32", "<ptr id>");
    out.writeUInt32(0x8002000bL, "uint_32", "result");
    out.endDump();        
  }
    
  private void handleGetIDsOfNames(NdrReader in, NdrWriter out) throws IOException {
	// Status starts as 0x80020006 with memid -1 and changes only when exactly one name is sent and
	// resolves.
	int flowFlag = Dispatch.flowFlag;
    int memid = -1;
    long result = 0x80020006L;
    
    in.beginDump("IDispatch::GetIDsOfNames request");
    in.readUuid("GUID", "riid");
    long cNames = in.readUInt32("u_int32", "nr of names");
    String memberName = null;
    // A name count other than 1 yields memid 0 and status 0x80020007; the rest of the request is
    // not read.
    if (cNames != 1) {
      memid = 0;
      result = 0x80020007L;
      Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED,
                                        this));
    }
    else {
      in.readUInt32("u_int32", "<ptr id>");
      in.readUInt32("u_int32", "name length");
      in.readUInt32("u_int32", "name offset");
      in.readUInt32("u_int32", "name length");
      // The name is read after the length, offset and length words of its conformant string.
      memberName = in.readNulString("member name").toUpperCase();
      in.readUInt32("u_int32", "cNames");
      in.readUInt32("u_int32", "lcid");
      in.endDump();
      // getIdOfName gets the upper-cased name and returns -1 when no member matches.
      memid = getIdOfName(memberName);
      
      if (memid == -1) {
        Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER,
                                          this, memberName));
        
      }
      else {
        result = 0;

        Log.log(2, "IDispatch::GetIDsOfNames request on "+this+" for "+
					  memberName+". Returning memid "+memid);

		if (flowFlag != 0) {
          Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER,
                                            this, memberName));
		}
      }
    }
    out.beginDump("IDispatch::GetIDsOfNames response");        
    // The reply always carries a one-element DISPID array, whatever the request count.
    out.writeUInt32(1L, "u_int32", "rgdispid length");
    out.writeUInt32(memid, "u_int32", "rgdispid");
    out.writeUInt32(result, "u_int32", "status");
    out.endDump();
  }

  /**
   * Handle a Dispatch.invoke call through IDispatch
   */
  private void handleInvoke(NdrReader in, NdrWriter out) throws IOException {

    // For senseless failures trying to work out which bit of the
    // code is the problem.
    int stage = 0;
   
    // On return contains objects from a remote client
    Variant args[] = null;
    
    // Network arguments
    int dispid;
    Uuid iid;
    long lcid;
    long wFlags;
    int byRefIdx[]; // Network arguments which might be modified

    try {
      in.beginDump("IDispatch::Invoke request");
    
	  // What method to call
	  dispid = in.readInt("DISPID", "dispIdMember");

	  stage = 1;
	
	  iid = in.readUuid("REFIID", "riid");
	
	  lcid = in.readUInt32("u_int32", "lcid");

	  wFlags = in.readUInt32("DWORD", "dwFlags");

      stage = 2;
	
	  // A one-element array lets readDispParams hand back the named argument count.
	  int[] namedArgCount = new int[] { 0 };
	
	  args= readDispParams(in, wFlags, namedArgCount);
	
      int[] idsofnames = null;

      stage = 3;

	  // Returns null when there are no named arguments, which makes restoreArguments a no-op.
	  idsofnames = readDispIds(in, namedArgCount[0]);
	
	  // read by ref arguments
      stage = 4;
	  // cVarRef counts by-reference arguments and must not exceed the argument count.
	  long cVarRefCount = in.readUInt32("u_int32", "cVarRef");
      // by reference arguments are a subset of the arguments
      if (cVarRefCount < 0 || cVarRefCount > args.length) {
        // A count out of range is rejected with 0x80070057 before any array is sized.
        throw new ComErrorException(0x80070057L);
      }
	  int cVarRef = (int)cVarRefCount;

      byRefIdx = new int[cVarRef];
	  // readByRefArguments fills byRefIdx and also writes each by-ref Variant into its slot in
	  // args.
	  Variant[] byRef = readByRefArguments(in, args, byRefIdx);

      // By-ref values are already in args when restoreArguments reorders them, so a named by-ref
      // argument moves with its value.
      stage = 5;
		
	  // restore byRef network arguments back in to position
      restoreArguments(args, idsofnames, wFlags);

	  stage = 6;

	  // At this point we have everything required to perform an IDispatch.Invoke
      Variant invokeResult = performIDispatchInvoke(dispid, wFlags, args);
      stage = 7;
      // A by-ref slot left null after reordering has its value dropped, so writeInvokeResponse
      // sends a null pointer for it. Example: 3 arguments and byRefIdx 0 check args[2].
      for (int i = 0; i < cVarRef; i++) {
        // Drop by ref return values whose argument slot was cleared
        int byRefArgIdx = args.length - byRefIdx[i] - 1;

        if (args[byRefArgIdx] == null) {
          byRef[i] = null;
        }
      }
            
      writeInvokeResponse(out, null, invokeResult, byRef);
      return;
    }
    catch (AutomationException ex) {
      // An AutomationException from the invocation is reported through EXCEPINFO with no result or
      // by-ref values.
      writeInvokeResponse(out, ex, null, null);
      return;
    }
    catch (Throwable t) {
      // Other failures are logged with the stage reached, then rethrown as ComErrorException
      // 0x8001ffff.
      Log.logError(JcomMessages.translate(JcomMessages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(stage), t));
      
      t.printStackTrace();
      throw new ComErrorException(0x8001ffffL);
    }
  }

  /**
   * Read DISPPARAMS arguments from the reader, which must be positioned
   * at the DISPPARAMS structure. Ends the reader section.
   *
   * Stores the named argument count in namedArgsFlag[0]
   */
  private Variant[] readDispParams(NdrReader in, long wFlags, int[] namedArgsFlag) throws IOException {
	// The flag is read once so the trailing alignment below uses one consistent value.
	int flowFlag = Dispatch.flowFlag;

    in.beginDump(	"DISPPARAMS * pDispParams");

    // The pointer IDs for rgvarg and rgdispidNamedArgs come before the two counts.
    in.readUInt32(	"u_int32", "<rgvarg ptr id>");
    in.readUInt32(	"u_int32", "<rgdispidNamedArgs ptr id>");
    long cArgs = in.readUInt32(	"u_int32", "cArgs");
    long cNamedArgs = in.readUInt32("u_int32", "cNamedArgs");

    // named arguments are a subset of the arguments
    if (cArgs < 0 || cArgs > Integer.MAX_VALUE || cNamedArgs < 0 || cNamedArgs > cArgs) {
      // Counts beyond int range, or more named than total arguments, are rejected before any array
      // is built.
      throw new ComErrorException(0x80070057L);
    }
    int argCount = (int)cArgs;

    namedArgsFlag[0] = (int)cNamedArgs;

    // The conformant array size repeats cArgs and is consumed without being checked.
    in.readUInt32(	"u_int32", "cArgs");

    // One 4-byte word per argument is skipped before the Variant bodies begin.
    for (int i=0; i<argCount; i++) {
	  in.readByteString(4, "pickled onions drinking lucazade"); // 4 bytes padding for 8 byte alignment		
	}

    // Filled from the top index down: with 3 arguments the first Variant read goes to args[2] and
    // the last to args[0].
    Variant[] args = new Variant[argCount];

    // Java indices work `backwards'
    for (int i = argCount - 1; i >= 0; i--) {

      // Read type padding
      in.align(8);

      // Read Variant
      args[i] = new Variant("Parameter " + i);
      args[i].read(in);
    }

    // Trailing alignment
    if (in.getPosition() % 8 >= 4)
      {
        in.align(4); // Move to 8 byte pos in iterator

        if (flowFlag != 0) {
          in.align(8);
        }
      }
    else {
      // 8 byte alignment needed
      in.align(8);
    }
    in.endDump();

	return args;
  }

  /**
   * Read dispids for named arguments from the reader.
   */
  int[] readDispIds(NdrReader in, int count) throws IOException {
	// Zero named arguments gives null, not an empty array.
	if (count == 0) {
	  return null;
	}

	int[] idsofnames = new int[count];
	// The conformant array length comes before the DISPIDs and is consumed without checking it
	// against count.
	in.readUInt32("u_int32", "<array length>");
    for (int i = 0; i < count; i ++) {
      idsofnames[i] = (int)in.readUInt32("int32", "dispid");
	}
    return idsofnames;
  }
    
  /**
   * Restore NDR arguments which have been altered
   */
  void restoreArguments(Variant[] args, int[] idsofnames, long wFlags) {
    // Without named arguments the order read from the wire is kept.
    if (idsofnames == null) {
      return;
    }

    // Every slot is cleared and only the named positions are refilled, so unnamed slots end up
    // null. Example: 3 arguments with DISPIDs {1} put original[2] into args[1] and leave args[0]
    // and args[2] null.
    Variant[] original = new Variant[args.length];
    for (int i=0; i<args.length; i++) {
      original[i] = args[i];
      args[i] = null;
    }

    // The single named argument of a property put (DISPATCH_PROPERTYPUT or PROPERTYPUTREF) is
    // placed at position 0
    if (((wFlags & (4 | 8)) != 0)
        && (idsofnames.length == 1))
      {
        // With property put or putref (flag bits 4 or 8) and one named argument, its DISPID is
        // rewritten to 0 in the caller's array, so the value lands in args[0].
        idsofnames[0] = 0;
      }

    // Restore args which have moved to different positions
    for (int i = 0; i < idsofnames.length; i++)
      {
        int idx = idsofnames[i];
        // The i-th named DISPID takes the i-th argument counted from the end of original, undoing
        // the reversed order in which readDispParams stored them.
        args[idx] = original[original.length - i - 1];
      }
  }
    
  /**
   * Read the by reference argument indices and values. Each value is
   * also stored into args at the position of its argument.
   *
   * Returns the by reference Variants in the order they were read.
   */
  private Variant[] readByRefArguments(NdrReader in, Variant[] args, int[] byRefIdx) throws IOException {
    // The count on the wire is consumed; the loop uses byRefIdx.length, sized from handleInvoke's
    // earlier read.
    in.readUInt32("u_int32", "cVarRef");
    int cVarRef = byRefIdx.length;
            
    for (int i = 0; i < cVarRef; i++) {
      // Each index must address an existing argument, otherwise the call fails with 0x80070057.
      byRefIdx[i] = (int)in.readUInt32("u_int32", "varbyRefIdx[" + i + "]");
      if (byRefIdx[i] < 0 || byRefIdx[i] >= args.length) {
        throw new ComErrorException(0x80070057L);
      }
    }

    in.readUInt32("u_int32", "cVarRef");

    // There is trailing stuff which contains
    // the varargs and the value for User
    if (cVarRef > 0) {
      // A group of 4-byte words follows when there are by-ref arguments. Example: with 2 of them
      // and a first word of "User", 2 words are read; with any other first word, 3.
      String userVal = in.readByteString(
                            4,
                            "pickled onions drinking lucazade");
      if (!userVal.equals("User")) {
        // skip an extra 4 bytes
        in.readByteString(4, "pickled onions drinking lucazade");
      }

      // all others in group are 4 bytes long also
      for (int i = 1; i < cVarRef; i++) {
        in.readByteString(                         4, "pickled onions drinking lucazade");
      }
    }

    // Extra byrefArgs
    Variant[] byRefArgs = new Variant[cVarRef];

    for (int i = 0; i < cVarRef; i++) {
      in.align(8); // 8 byte alignment
	    
      // Indices count from the end of args, mirroring readDispParams: with 3 arguments, index 0
      // maps to args[2].
      int argIdx = args.length - byRefIdx[i] - 1;

      Variant arg = new Variant("Parameter " + argIdx);

      // The same Variant object is stored in byRefArgs and in args.
      byRefArgs[i] = arg;

      // Update original argument array with values
      args[argIdx] = arg;
	
      // Read after both arrays hold the object, so the decoded value appears in both.
      arg.read(in);
    }
	 
    return byRefArgs;
  }

  /**
   * Write Invoke response
   */
  void writeInvokeResponse(NdrWriter out, AutomationException ae, Variant result, Variant[] byRefArgs)
    throws IOException
  {
    int flowFlag = Dispatch.flowFlag;

    out.beginDump("IDispatch::Invoke response");
      
    // padding
    out.writeStringBytes("User", "Padding");
    // The marker string and this word come before the result Variant.
    out.writeUInt32(1L, "u_int32", "pad");

    // Actual return value of invoked method
    if (result == null) {
      // A null result is sent as an empty Variant.
      Variant.writeEmpty(out);
	  if (flowFlag != 0) {
        result.write(out);
	  }
    }
    else {
      result.write(out);
    }

    // undefined field in network stream
    out.writeUInt32(0L, "u_int32", "value");

    // 3 bytes of padding or a hangover of the previous u_int32
    out.writeStringBytes("UserUserUser", "Padding");
	
    // EXCEPINFO
    out.beginDump(  " EXCEPINFO * pExcepInfo");
	
    // Ordering and sizings according to the IDL
    out.writeInt16(		0, 	"WORD", "wCode");					//  unsigned short wCode;
    out.writeInt16(		0, 	"WORD", "wReserved");				//  unsigned short wReserved;

    out.writeUInt32(0L, "ULONG", "???"); 	// ? BSTR bstrSource; 
    out.writeUInt32(0L, "ULONG", "???"); 	// ? BSTR bstrDescription;
	
		
    // With no AutomationException, hr stays 0 and all three strings stay null. hr is also the
    // final Status word, so a failed call reports one code in both places.
    long hr = 0;
    String strSource = null;
    String strHelpFile = null;
    String strDescription = null;
		
    if (ae != null) {
      hr = ae.getCode();
      strDescription = ae.getDescription();
      strSource = ae.getSource();
      strHelpFile = "http://www.vendor.example/doc/";
    }
		
    // The EXCEPINFO fields are written in the order of the IDL comments beside them.
    out.writeUInt32(hr, "ULONG", "SCODE");								//  SCODE scode;
    out.writeBstr(strSource, "Source");							//  BSTR bstrSource;
    out.writeBstr(strDescription, "Description");				//  BSTR bstrDescription;
    out.writeBstr(strHelpFile, "bstrHelpFile");					//  BSTR bstrHelpFile;
    out.endDump();

    out.writeUInt32(0L, "u_int32", "pArgErr");				//  DWORD dwHelpContext;
    	
    // Flush with odd 0x8 byte

    if (byRefArgs == null || byRefArgs.length == 0) {
      // Without by-ref values only a zero count is written.
      out.writeUInt32(0L, "u_int32", "count");
    }
    else {
      // The count is followed first by one pointer marker per value, then by the value bodies.
      out.writeUInt32(byRefArgs.length, "u_int32", "count (again?)");

      // a marker for each argument that has a value, a null pointer otherwise
      for (int i=0; i<byRefArgs.length; i++) {
        // Null entries, and VT_DISPATCH or VT_UNKNOWN entries holding no object, get a zero
        // pointer; every other entry gets a 4-byte nonzero marker.
        if ((byRefArgs[i] == null) ||
            (((byRefArgs[i].getVT() == Variant.VT_DISPATCH) && (byRefArgs[i].getVARIANT() == null))
             ||
             ((byRefArgs[i].getVT() == Variant.VT_UNKNOWN) && (byRefArgs[i].getVARIANT() == null))))
          {
            out.writeUInt32(0L, "ULONG", "ptr id");
          }
        else {
          out.writeStringBytes("User", "jellyfish");
        }
      }

      // FLUSH WRITER
      out.alignTo(8);

      for (int i=0; i<byRefArgs.length; i++) {

        // Must test the same condition as the marker loop above, so a body follows exactly the
        // entries given a nonzero marker.
        if ((byRefArgs[i] == null) ||
            (((byRefArgs[i].getVT() == Variant.VT_DISPATCH) && (byRefArgs[i].getVARIANT() == null))
             ||
             ((byRefArgs[i].getVT() == Variant.VT_UNKNOWN) && (byRefArgs[i].getVARIANT() == null))))
          {
            // No data
          }
        else {
          // Each body is padded to an 8-byte boundary before the next one.
          byRefArgs[i].write(out);

          out.alignTo(8);
        }
      }
    }
	
    // The closing status repeats hr from EXCEPINFO.
    out.writeUInt32(hr, "u_int32", "Status");

    out.endDump();
  }


  /**
   * Serialises one 32-bit value through a fresh NdrWriter and returns the bytes it produced.
   */
  private byte[] encodeUint32(long val) throws IOException {
    NdrWriter out = new NdrWriter(true, null);
    out.writeUInt32(val, null, null);
    return out.toByteArray();
  }
	
}
