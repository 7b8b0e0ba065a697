package com.bea.jcom;

import java.io.IOException;
import java.io.Serializable;

/**
 * A reference to a COM object: the STDOBJREF (flags, public references, OXID, OID, IPID), the
 * interface it is for and the OXID resolver bindings that reach its exporter. It reads and writes
 * the OBJREF forms of the wire, and makes the calls that go to the object.
 */
class StdObjRef implements Serializable {
  static final long OBJREF_SIGNATURE = 0x574F454DL; // "MEOW"
  static final long OBJREF_STANDARD = 1;
  static final long OBJREF_CUSTOM = 4;
  /** Public references handed out with each reference to an object this JVM exports. */
  static final int PUBLIC_REFS = 5;

  long flags;
  int cPublicRefs;
  long oxid;
  long oid;
  Uuid ipid;
  Uuid iid;
  DualStringArray binding;
  /**
   * entry and authInfo are not serialized; after deserialization entry() looks the exporter up
   * again from binding and oxid on the first call.
   */
  private transient OxidEntry entry;
  private transient AuthInfo authInfo;
  private AutomationException automationException;

  /**
   * A reference this JVM hands out starts with PUBLIC_REFS public references.
   */
  StdObjRef(long oid, long oxid, DualStringArray resolverBindings, Uuid ipid) {
    this.oid = oid;
    this.oxid = oxid;
    this.binding = resolverBindings;
    this.ipid = ipid;
    this.cPublicRefs = PUBLIC_REFS;
  }

  /** A bare STDOBJREF, as in a REMQIRESULT; setExporter gives its bindings. */
  StdObjRef(NdrReader in) throws IOException {
    readStd(in);
  }

  /** An MInterfacePointer: ulCntData, its conformance, then the OBJREF in that many bytes. */
  StdObjRef(boolean unused, NdrReader in) throws IOException {
    in.beginDump("MInterfacePointer");
    long size = in.readUInt32("u_int32", "ulCntData");
    in.readUInt32("u_int32", "conformance");
    byte[] data = new byte[(int) size];
    in.readBytes(data, null);
    // The OBJREF is parsed from its own buffer of exactly ulCntData bytes, so its alignment counts
    // from the OBJREF's first byte and a short or long OBJREF cannot shift what follows it.
    NdrReader objref = in.newReader(data);
    objref.enableAlignment(true);
    readObjRef(objref);
    in.endDump();
  }

  /** A bare OBJREF, as in an objref: moniker. */
  StdObjRef(byte[] objref) throws IOException {
    NdrReader in = new NdrReader(true, new java.io.ByteArrayInputStream(objref), null);
    in.enableAlignment(true);
    readObjRef(in);
  }

  /**
   * Reads the same as the two-argument form; the extra flag is not used.
   */
  StdObjRef(boolean unused, boolean unused2, NdrReader in) throws IOException {
    this(unused, in);
  }

  private void readStd(NdrReader in) throws IOException {
    in.beginDump("STDOBJREF");
    flags = in.readUInt32("u_int32", "flags");
    cPublicRefs = (int) in.readUInt32("u_int32", "cPublicRefs");
    oxid = in.readInt64("hyper", "oxid");
    oid = in.readInt64("hyper", "oid");
    ipid = in.readUuid("IPID", "ipid");
    in.endDump();
  }

  private void readObjRef(NdrReader in) throws IOException {
    in.beginDump("OBJREF");
    // Any other signature stops parsing with an IOException before the kind is read.
    if (in.readUInt32("u_int32", "signature") != OBJREF_SIGNATURE) {
      throw new IOException(JcomMessages.OBJ_REF_MEOW_NOT_FOUND);
    }
    long kind = in.readUInt32("u_int32", "flags");
    iid = in.readUuid("IID", "iid");
    if (kind == OBJREF_STANDARD) {
      readStd(in);
      binding = new DualStringArray(in);
      // Objects of this JVM carry the base OXID and are not counted with a resolver; references to
      // any other exporter are counted with its entry at once.
      if (oxid != ObjectRegistry.getBaseOxid()) {
        register(RemOxidResolver.forBinding(binding, null).findEntry(oxid));
      }
    } else if (kind == OBJREF_CUSTOM) {
      // Only the error-handler custom OBJREF is understood. It carries an HRESULT, source and
      // description instead of a reference, so oxid, oid and ipid stay unset.
      Uuid clsid = in.readUuid("CLSID", "clsid");
      // cbExtension is skipped, and size is used only in the error message.
      in.readUInt32("u_int32", "cbExtension");
      long size = in.readUInt32("u_int32", "size");
      if (!clsid.equals(InterfaceIds.ERROR_HANDLER_CLSID)) {
        throw new IOException(JcomMessages.translate(JcomMessages.CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID,
            clsid, Long.toString(size)));
      }
      long code = in.readUInt32("HRESULT", "code");
      String source = in.readBstr("source");
      String description = in.readBstr("description");
      automationException = new AutomationException(code, source, description);
    } else {
      throw new IOException(JcomMessages.translate(JcomMessages.CANNOT_READ_OBJREFS, Long.toString(kind)));
    }
    in.endDump();
  }

  /** Keeps the references this reference carries on its exporter, or asks for some when it carries none. */
  private void register(OxidEntry e) throws IOException {
    // Public references that arrive are handed to the entry. With none, PUBLIC_REFS are asked for
    // by a remote AddRef unless flag bit 0x1000 is set. The count is set only after that call
    // returns, so if it throws, release has nothing to give back.
    entry = e;
    if (cPublicRefs > 0) {
      entry.addRefs(ipid, oid, cPublicRefs);
    } else if ((flags & 0x1000) == 0) {
      entry.remAddRef(ipid, oid, PUBLIC_REFS, authInfo);
      cPublicRefs = PUBLIC_REFS;
    }
  }

  /**
   * A bare STDOBJREF carries neither bindings nor an IID, so the caller supplies both before the
   * references are counted.
   */
  void setExporter(DualStringArray resolverBindings, OxidEntry exporter, Uuid iid) throws IOException {
    this.binding = resolverBindings;
    this.iid = iid;
    register(exporter);
  }

  int getCPublicRefs() {
    return cPublicRefs;
  }

  Uuid getIpid() {
    return ipid;
  }

  DualStringArray getBinding() {
    return binding;
  }

  AutomationException getAutomationException() {
    return automationException;
  }

  /** The same reference, making its calls with the given credentials. */
  StdObjRef withAuth(AuthInfo authInfo) {
    // Changes this instance and returns it rather than a copy, so every holder sees the new
    // credentials.
    this.authInfo = authInfo;
    return this;
  }

  /**
   * Credentials given to a call win over those set by withAuth.
   */
  private AuthInfo auth(AuthInfo given) {
    return given != null ? given : authInfo;
  }

  private OxidEntry entry() throws IOException {
    if (entry == null) {
      // Looked up once and cached; only the credentials present at that first lookup are used to
      // find the entry.
      entry = RemOxidResolver.forBinding(binding, authInfo).findEntry(oxid);
    }
    return entry;
  }

  /** The Java object when this JVM exports it, else a Dispatch that calls it. */
  Object getObject() {
    // A local object is returned directly with no RPC. If its IPID is no longer registered, a
    // Dispatch is built even for the local OXID.
    if (oxid == ObjectRegistry.getBaseOxid()) {
      ComObjectProxy cop = ObjectRegistry.getByIpid(ipid);
      if (cop != null) {
        return cop.getTarget();
      }
    }
    try {
      // With no IID the object is called through IDispatch. The IOException is wrapped because
      // getObject declares none.
      return new Dispatch(this, (iid == null ? InterfaceIds.IID_IDISPATCH : iid).toString());
    } catch (IOException e) {
      throw new IllegalStateException(e.toString(), e);
    }
  }

  StdObjRef forInterface(Uuid iid, AuthInfo authInfo) throws IOException {
    // A null or identical IID returns this without a QueryInterface round trip.
    if (iid == null || iid.equals(this.iid)) {
      return this;
    }
    return queryInterface(iid, authInfo);
  }

  StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException {
    return entry().queryInterface(ipid, iid, auth(authInfo));
  }

  void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException {
    entry().invokeRpc(ipid, rpc, iid, auth(authInfo));
  }

  void release(AuthInfo authInfo) {
    if (cPublicRefs == 0) {
      return;
    }
    int refs = cPublicRefs;
    // The count is zeroed before the remote call, so a second release, or one after a failure,
    // sends nothing. A failure is only logged.
    cPublicRefs = 0;
    try {
      entry().release(ipid, oid, refs, false, auth(authInfo));
    } catch (IOException e) {
      Log.warn(e.toString());
    }
  }

  /** The bare STDOBJREF. */
  void write(NdrWriter out) throws IOException {
    writeStd(out, flags, cPublicRefs, oxid, oid, ipid);
  }

  /** An MInterfacePointer for iid. */
  void write(NdrWriter out, Uuid iid, boolean unused) throws IOException {
    // The OBJREF goes into a separate writer first, so its byte count is known before ulCntData is
    // written.
    NdrWriter objref = out.derive(false);
    objref.enableAlignment(true);
    write(objref, iid, flags, cPublicRefs, oxid, oid, ipid, binding);
    byte[] data = objref.toByteArray();
    out.beginDump("MInterfacePointer");
    out.writeUInt32(data.length, "u_int32", "ulCntData");
    out.writeUInt32(data.length, "u_int32", "conformance");
    out.writeBytes(data, 0, data.length, "abData");
    out.endDump();
  }

  private static void writeStd(NdrWriter out, long flags, long cPublicRefs, long oxid, long oid, Uuid ipid)
      throws IOException {
    out.beginDump("STDOBJREF");
    out.writeUInt32(flags, "u_int32", "flags");
    out.writeUInt32(cPublicRefs, "u_int32", "cPublicRefs");
    // The hypers are 8-aligned within the OBJREF writer, counted from the signature.
    out.writeAlignedUInt64(oxid, "hyper", "oxid");
    out.writeAlignedUInt64(oid, "hyper", "oid");
    out.writeUuid(ipid, "ipid");
    out.endDump();
  }

  /** A standard OBJREF, as in an objref: moniker. */
  static void write(NdrWriter out, Uuid iid, long flags, long cPublicRefs, long oxid, long oid,
      Uuid ipid, DualStringArray bindings) throws IOException {
    out.beginDump("OBJREF");
    out.writeUInt32(OBJREF_SIGNATURE, "u_int32", "signature");
    out.writeUInt32(OBJREF_STANDARD, "u_int32", "flags");
    out.writeUuid(iid, "iid");
    writeStd(out, flags, cPublicRefs, oxid, oid, ipid);
    // bindings must not be null here.
    bindings.write(out);
    out.endDump();
  }

  /**
   * The error extension of an ORPCTHAT: an MInterfacePointer holding a custom OBJREF of the error
   * handler class (HRESULT, source, description), padded to 8 bytes, then 4 bytes beyond it.
   */
  static void writeErrorCustomObjRef(NdrWriter out, AutomationException ae) throws IOException {
    // The payload is built separately so its length, padding included, can be written as size
    // ahead of it.
    NdrWriter data = out.derive(false);
    data.enableAlignment(true);
    data.writeUInt32(ae.getCode(), "HRESULT", "code");
    data.writeBstr(ae.getSource(), "source");
    data.writeBstr(ae.getDescription(), "description");
    // Padding to 8 counts in payload.length. For example, 20 bytes of data give a size of 24.
    data.alignTo(8);
    byte[] payload = data.toByteArray();

    NdrWriter objref = out.derive(false);
    objref.enableAlignment(true);
    objref.writeUInt32(OBJREF_SIGNATURE, "u_int32", "signature");
    objref.writeUInt32(OBJREF_CUSTOM, "u_int32", "flags");
    objref.writeUuid(InterfaceIds.ERR_UUID3, "iid");
    objref.writeUuid(InterfaceIds.ERROR_HANDLER_CLSID, "clsid");
    objref.writeUInt32(0, "u_int32", "cbExtension");
    objref.writeUInt32(payload.length, "u_int32", "size");
    objref.writeBytes(payload, 0, payload.length, "data");
    byte[] bytes = objref.toByteArray();

    out.writeUInt32(bytes.length, "u_int32", "ulCntData");
    out.writeUInt32(bytes.length, "u_int32", "conformance");
    out.writeBytes(bytes, 0, bytes.length, "abData");
    // Four zero bytes after abData, as the method comment describes.
    out.writeUInt32(0, "u_int32", "reserved");
  }

  public String toString() {
    return "StdObjRef[oxid=" + Long.toHexString(oxid) + ", oid=" + Long.toHexString(oid) + ", ipid=" + ipid
        + ", iid=" + iid + ", refs=" + cPublicRefs + ", " + binding + "]";
  }
}
