/*
 * Stand-in for the Windows service control manager's activation service (IRemoteActivation, on
 * port 135 on a real network), which can't be had here. It listens on the port given on its
 * command line; for RemoteActivation it makes the Java class that the system property
 * "clsid.<CLSID>" names, exports it through the runtime's own exporter (the OXID resolver it
 * starts on JCOM_DCOM_PORT answers the ResolveOxid2 and pings that follow), and answers an unknown
 * CLSID with REGDB_E_CLASSNOTREG. Serving through the runtime, it runs the runtime's licence check
 * first, as Jvm.register does. Start it as:
 *   java -Dclsid.<CLSID>=<class> -DJCOM_DCOM_PORT=<port> com.bea.jcom.ScmStandIn <activation port>
 */
package com.bea.jcom;

import java.io.IOException;

public class ScmStandIn extends ComConnectionHandler {
  static final long REGDB_E_CLASSNOTREG = 0x80040154L;

  ScmStandIn(int port) throws IOException {
    super(port);
    startConnection("SCM stand-in listening on port " + getPort());
  }

  private ScmStandIn(Object socket) {
    super(socket);
    startConnection("SCM stand-in handling connection with " + getRemoteAddress());
  }

  public static void main(String[] args) throws Exception {
    Dispatch.checkLicense();
    LocalHostInfo.startDefault();
    ScmStandIn scm = new ScmStandIn(Integer.parseInt(args[0]));
    System.out.println("SCM stand-in listening on port " + scm.getPort());
    System.out.flush();
    Thread.currentThread().join();
  }

  void handleConnection(Object socket) {
    new ScmStandIn(socket);
  }

  String getLabel() {
    return "SCM stand-in";
  }

  boolean shouldNotify() {
    return true;
  }

  void dispatchRequest(NdrReader in, int opnum, long callId, int ctxId, Uuid ipid, Uuid causality,
      int authLength, AuthInfo auth) {
    if (opnum != 0) {
      sendPdu(new ComErrorException(0x6d1), callId, ctxId);
      return;
    }
    try {
      readOrpcHeader(in);
      Uuid clsid = in.readUuid("CLSID", "clsid");
      in.readUInt32("u_int32", "<ptr to pwszObjectName>");
      in.readUInt32("u_int32", "<ptr to pObjectStorage>");
      in.readUInt32("u_int32", "clientImpLevel");
      in.readUInt32("u_int32", "mode");
      in.readUInt32("u_int32", "interfaces");
      in.readUInt32("u_int32", "interfaces ptr id");
      in.readUInt32("u_int32", "array count");
      // Only one IID is read, whatever the array count says. The Windows activator returns an
      // interface for each IID requested.
      Uuid iid = in.readUuid("IID", "iid");

      NdrWriter out = new NdrWriter(true, null);
      out.enableAlignment(true);
      writeFault(out, null);
      // The CLSID is looked up in system properties, not in the Windows registry.
      String className = System.getProperty("clsid." + clsid);
      StdObjRef ref = null;
      long result = REGDB_E_CLASSNOTREG;
      if (className != null) {
        Object target = Class.forName(className).getDeclaredConstructor().newInstance();
        ref = ObjectRegistry.marshalObject(target, iid, auth);
        result = ref == null ? 0x80004002L : 0;
      }
      out.writeAlignedUInt64(ObjectRegistry.getBaseOxid(), "hyper", "oxid");
      DualStringArray bindings = ObjectRegistry.getBindings();
      out.writeUInt32(out.nextSequenceNumber(), "u_int32", "<ptr id>");
      out.writeUInt32(bindings.computeWireLength() - 2, "u_int32", "size");
      bindings.write(out);
      out.writeUuid(ObjectRegistry.getRemUnknownIpid(), "IPID");
      out.writeUInt32(1, "u_int32", "pAuthnHint");
      out.writeInt16(5, "u_int16", "MajorVersion");
      out.writeInt16(7, "u_int16", "MinorVersion");
      out.writeUInt32(result, "u_int32", "result");
      if (ref != null) {
        out.writeUInt32(1, "u_int32", "<array length>");
        out.writeUInt32(out.nextSequenceNumber(), "u_int32", "<ptr id>");
        ref.write(out, iid, false);
        out.writeUInt32(1, "u_int32", "<array length>");
        out.writeUInt32(0, "u_int32", "result");
      }
      sendFragments(out, callId, ctxId, authLength);
    } catch (Exception e) {
      Log.logError("SCM stand-in: " + e);
      sendPdu(new ComErrorException(0x8001ffffL), callId, ctxId);
    }
  }
}
