/*
 * A proxy to one interface of a remote COM object: the StdObjRef narrowed to that interface, plus
 * the AuthInfo used on every call. Late-bound calls encode an IDispatch request with NdrWriter,
 * hand it to the reference as a Request, and decode the reply, including the EXCEPINFO and any
 * by-reference arguments. Vtable calls use a Marshaller built from the registered MemberDesc.
 * Either path turns a nonzero status into an AutomationException. A connection point container is
 * made on the first addListener, and the cookie it returns is kept per listener so that
 * removeListener can find it.
 */
package com.bea.jcom;

import com.bea.spi.License;
import com.bea.spi.Manager;
import com.bea.spi.ThreadManager;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * The base of every proxy to a COM object: it holds the object's reference and makes its calls,
 * late bound through IDispatch (getDispatchIdOfName, invoke) or by vtable (vtblInvoke), and
 * subscribes listeners to its events.
 */
public class Dispatch {
  /** Debug switches the wire code reads; they stay 0. */
  static int controlFlag, flowFlag, lockMode, state;

  /**
   * The nonzero id written for every non-null unique pointer in a request; the server only checks
   * that it is not zero.
   */
  private static final long USER = 0x72657355L;
  private static final int DISPID_PROPERTYPUT = -3;
  private static final long MK_E_UNAVAILABLE = 0x800401E3L;
  private static final long MK_E_SYNTAX = 0x800401E4L;
  private static ThreadManager threadManager;

  private StdObjRef objRef;
  private Uuid iid;
  private AuthInfo authInfo;
  private ConnectionPointContainer container;
  /**
   * Maps each listener to its advise cookie; advising the same listener twice keeps only the
   * second cookie.
   */
  private final Hashtable cookies = new Hashtable();

  public Dispatch() {
  }

  /**
   * Wraps a reference (a StdObjRef, Dispatch or RemoteObjRef) for the interface iid, or for
   * IDispatch when the object doesn't give iid (as a sink for a dispinterface does).
   */
  public Dispatch(Object ptr, String iid) throws IOException {
    // A RemoteObjRef is unwrapped to its Dispatch, and a Dispatch to its StdObjRef, taking its
    // credentials along; a bare StdObjRef leaves authInfo null.
    if (ptr instanceof RemoteObjRef) {
      ptr = ((RemoteObjRef) ptr).getJCOMDispatch();
    }
    if (ptr instanceof Dispatch) {
      authInfo = ((Dispatch) ptr).authInfo;
      ptr = ((Dispatch) ptr).objRef;
    }
    if (!(ptr instanceof StdObjRef)) {
      throw new ClassCastException(JcomMessages.translate(JcomMessages.COM_INTERFACE_NOT_SUPPORTED, ptr, iid));
    }
    this.iid = new Uuid(iid);
    objRef = ((StdObjRef) ptr).forInterface(this.iid, authInfo);
    // When the object refuses iid, the proxy falls back to IDispatch after logging at level 2; it
    // throws only when both lookups fail.
    if (objRef == null) {
      Log.log(2, JcomMessages.translate(JcomMessages.INTERFACE_NOT_SUPPORTED, ptr, iid));
      objRef = ((StdObjRef) ptr).forInterface(InterfaceIds.IID_IDISPATCH, authInfo);
    }
    if (objRef == null) {
      throw new ClassCastException(JcomMessages.translate(JcomMessages.COM_INTERFACE_NOT_SUPPORTED, ptr, iid));
    }
  }

  /** Activates a new object of the class clsid on host (port 135, or "host[port]"). */
  public Dispatch(String clsid, String iid, String host, AuthInfo authInfo) throws IOException {
    checkLicense();
    this.iid = new Uuid(iid);
    this.authInfo = authInfo;
    // The licence is checked before any network activity, and the activation request goes to the
    // resolver for host.
    objRef = RemOxidResolver.forAddress(host).activate(new Uuid(clsid), this.iid, authInfo);
  }

  /** The licence check every start of the runtime runs first. */
  static void checkLicense() {
    License license = (License) Manager.get(Dispatch.class, License.class);
    if (license == null) {
      throw new RuntimeException(JcomMessages.NO_SPI_LICENSE);
    }
    license.check(true, new StringBuffer(), new StringBuffer());
  }

  /** The running object of clsid; the running object table is not reachable over DCOM. */
  public static Dispatch getActiveObject(String clsid) throws IOException {
    checkLicense();
    throw new AutomationException(MK_E_UNAVAILABLE, clsid);
  }

  /** The object an objref: moniker names. */
  public static Dispatch bindUsingMoniker(String name) throws IOException {
    checkLicense();
    // The name needs the "objref:" prefix, a trailing colon, and at least one character between
    // them, so "objref::" (8 characters) is rejected; for "objref:XYZ:" the substring decoded is
    // "XYZ".
    if (!name.startsWith("objref:") || !name.endsWith(":") || name.length() < 9) {
      throw new AutomationException(MK_E_SYNTAX, name);
    }
    StdObjRef ref = new StdObjRef(ObjRefEncoder.decode(name.substring(7, name.length() - 1)));
    return new Dispatch(ref, ref.iid.toString());
  }

  static synchronized ThreadManager getThreadManager() {
    // Looked up once and then cached; if no SPI is found, nothing is cached, so the next call
    // looks again.
    if (threadManager == null) {
      threadManager = (ThreadManager) Manager.get(Dispatch.class, ThreadManager.class);
      if (threadManager == null) {
        throw new RuntimeException(JcomMessages.NO_SPI_THREAD_MANAGER);
      }
    }
    return threadManager;
  }

  static boolean isNativeMode() {
    return Settings.isNativeMode();
  }

  static boolean isAsyncRelease() {
    return Settings.isAsyncRelease();
  }

  static boolean pingThreadEnabled() {
    return !Settings.isNoThreads();
  }

  protected String getJCOMVersion() {
    return Version.getVersion();
  }

  StdObjRef getObjRef() {
    return objRef;
  }

  void release() {
    objRef.release(authInfo);
  }

  /** IDispatch::GetIDsOfNames for one name. */
  public int getDispatchIdOfName(String name) throws NoSuchFieldException, IOException {
    GetIdsOfNames rpc = new GetIdsOfNames(name);
    objRef.invoke(rpc, InterfaceIds.IID_IDISPATCH, authInfo);
    if (rpc.isFailed()) {
      throw new NoSuchFieldException(name);
    }
    return rpc.getId();
  }

  /**
   * IDispatch::Invoke. wFlags is 1 for a method, 2 a property get, 4 a property put; an argument
   * of type VT_BYREF | VT_VARIANT gets the value the member left in it.
   */
  public Variant invoke(String name, int dispId, long wFlags, Variant[] args) throws IOException {
    NdrWriter w = new NdrWriter(true, null);
    w.enableAlignment(true);
    w.beginDump("IDispatch::Invoke request");
    w.writeInt32(dispId, "DISPID", "dispIdMember");
    w.writeUuid(InterfaceIds.NULL_UUID, "riid");
    w.writeUInt32(0, "u_int32", "lcid");
    w.writeUInt32(wFlags, "DWORD", "dwFlags");
    // Only a property put sends a named argument, and that named argument must be
    // DISPID_PROPERTYPUT.
    boolean put = (wFlags & 4) != 0;
    w.writeUInt32(args.length == 0 ? 0 : USER, "u_int32", "<rgvarg ptr id>");
    w.writeUInt32(put ? USER : 0, "u_int32", "<rgdispidNamedArgs ptr id>");
    w.writeUInt32(args.length, "u_int32", "cArgs");
    w.writeUInt32(put ? 1 : 0, "u_int32", "cNamedArgs");
    // The count is written again as the conformance of the rgvarg array that follows.
    w.writeUInt32(args.length, "u_int32", "cArgs");
    for (int i = 0; i < args.length; i++) {
      w.writeUInt32(USER, "u_int32", "<ptr id>");
    }
    // The arguments go on the wire last first, so args[0] is the final VARIANT, as IDispatch
    // orders rgvarg.
    for (int i = args.length - 1; i >= 0; i--) {
      args[i].write(w);
    }
    if (put) {
      w.writeUInt32(1, "u_int32", "<array length>");
      w.writeUInt32(DISPID_PROPERTYPUT, "int32", "dispid");
    }
    int byRef = 0;
    for (int i = 0; i < args.length; i++) {
      if (args[i].pvarVal != null) {
        byRef++;
      }
    }
    w.writeUInt32(byRef, "u_int32", "cVarRef");
    w.writeUInt32(byRef, "u_int32", "cVarRef");
    // Each index counts from the start of the reversed rgvarg; with three arguments where args[0]
    // and args[2] are by-reference, i=2 writes 0 and i=0 writes 2.
    for (int i = args.length - 1; i >= 0; i--) {
      if (args[i].pvarVal != null) {
        w.writeUInt32(args.length - 1 - i, "u_int32", "rgVarRefIdx");
      }
    }
    w.writeUInt32(byRef, "u_int32", "cVarRef");
    for (int i = 0; i < byRef; i++) {
      w.writeUInt32(USER, "u_int32", "<ptr id>");
    }
    // The by-reference arguments are written a second time, as the values the server may replace,
    // in the same reversed order as their indices.
    for (int i = args.length - 1; i >= 0; i--) {
      if (args[i].pvarVal != null) {
        args[i].write(w);
      }
    }
    w.endDump();

    Request request = new Request(6, w.toByteArray(), name, objRef.ipid);
    objRef.invoke(request, InterfaceIds.IID_IDISPATCH, authInfo);
    NdrReader in = request.getInputStream();
    // The reply opens with the pVarResult pointer and padding, then the result VARIANT, then the
    // EXCEPINFO whose source and description go into any error thrown.
    in.readByteString(4, "<ptr id>");
    in.readUInt32("u_int32", "pad");
    Variant result = new Variant(name);
    result.read(in);
    in.readUInt32("u_int32", "value");
    in.readByteString(12, "padding");
    in.readUShort("WORD", "wCode");
    in.readUShort("WORD", "wReserved");
    in.readUInt32("u_int32", "bstrSource");
    in.readUInt32("u_int32", "bstrDescription");
    long scode = in.readUInt32("SCODE", "scode");
    String source = in.readBstr("source");
    String description = in.readBstr("description");
    in.readBstr("helpFile");
    in.readUInt32("u_int32", "pArgErr");
    long count = in.readUInt32("u_int32", "count");
    long[] present = new long[(int) count];
    for (int i = 0; i < count; i++) {
      present[i] = in.readUInt32("u_int32", "<ptr id>");
    }
    if (count > 0) {
      in.align(8);
    }
    // By-reference values come back in the reversed order they were sent; j walks the returned
    // pointer list, and a null pointer leaves that argument unchanged.
    for (int i = args.length - 1, j = 0; i >= 0 && j < count; i--) {
      if (args[i].pvarVal != null) {
        if (present[j++] != 0) {
          args[i].read(in);
          in.align(8);
        }
      }
    }
    long status = in.readUInt32("u_int32", "status");
    in.endDump();
    // scode from EXCEPINFO takes priority over the call status, so a member's own exception is
    // reported with its source and description.
    if (status != 0 || scode != 0) {
      throw new AutomationException(scode != 0 ? scode : status, source, description);
    }
    return result;
  }

  /**
   * A vtable call by opnum, described by the InterfaceDesc registered for this proxy's interface;
   * the last element of args is a one-element array that receives the returned value.
   */
  protected void vtblInvoke(String name, int opnum, Object[] args) throws IOException {
    InterfaceDesc desc = InterfaceDesc.findByIid(iid);
    // The interface's description comes from the static InterfaceDesc registry, looked up by this
    // proxy's iid; an unregistered interface or opnum fails before anything is sent.
    MemberDesc member = desc == null ? null : desc.getMember(opnum);
    if (member == null) {
      throw new AutomationException(0x80020003L, JcomMessages.NON_DISPATCH_METHOD_INVOKED);
    }
    Marshaller marshaller = new Marshaller(member);
    NdrWriter w = new NdrWriter(true, null);
    w.enableAlignment(true);
    marshaller.writeArguments(w, args);
    Request request = new Request(opnum, w.toByteArray(), name, objRef.ipid);
    objRef.invoke(request, iid, authInfo);
    NdrReader in = request.getInputStream();
    Object result = null;
    Object holder = null;
    // A member whose last parameter is not VOID returns a value, which is read before the HRESULT
    // because the reply places it first.
    if (member.params[member.params.length - 1].flags != Param.VOID) {
      holder = args[args.length - 1];
      if (holder == null || !holder.getClass().isArray() || Array.getLength(holder) != 1) {
        throw new IllegalArgumentException(JcomMessages.translate(JcomMessages.PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY, name));
      }
      result = marshaller.readResult(in, holder.getClass().getComponentType());
    }
    long hresult = in.readUInt32("HRESULT", "result");
    if (hresult != 0) {
      AutomationException ae = request.getException();
      // A failed call throws the exception the Request gathered, if it has one, and otherwise a
      // bare HRESULT tagged with the member name.
      throw ae != null ? ae : new AutomationException(hresult, name);
    }
    // The holder is filled only after the HRESULT succeeds, so a failed call leaves args
    // unchanged.
    if (holder != null) {
      Array.set(holder, 0, result);
    }
  }

  /** Subscribes listener to the object's events of the outgoing interface iid. */
  public void addListener(String iid, Object listener, Object source) throws IOException {
    // Events cannot be delivered back through an HTTP tunnel, so subscribing is refused while one
    // is set.
    if (HttpTunnel.getUrl() != null) {
      throw new IOException(JcomMessages.CANNOT_SUBSCRIBE_TO_EVENTS);
    }
    // Local host information is started before any advise is made.
    LocalHostInfo.startDefault();
    // The container is created once per proxy, under the proxy's lock, and shared by all later
    // subscriptions.
    synchronized (this) {
      if (container == null) {
        container = new ConnectionPointContainer(objRef, authInfo);
      }
    }
    Long cookie = container.getConnectionPoint(new Uuid(iid), authInfo).advise(listener, source, authInfo);
    cookies.put(listener, cookie);
  }

  public void removeListener(String iid, Object listener) throws IOException {
    if (container == null) {
      throw new IOException(JcomMessages.CONNECTION_POINT_CONTAINER_NOT_DEFINED);
    }
    // The cookie is removed before unadvise, so it is forgotten even when unadvise fails.
    Long cookie = (Long) cookies.remove(listener);
    if (cookie == null) {
      throw new IOException(JcomMessages.COOKIE_NOT_DEFINED);
    }
    container.getConnectionPoint(new Uuid(iid), authInfo).unadvise(cookie, listener, authInfo);
  }

  public String toString() {
    return getClass().getName() + "[" + objRef + "]";
  }
}
