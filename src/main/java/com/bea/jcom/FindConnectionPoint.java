/*
 * Sends and parses one FindConnectionPoint call through the Rpc base, which supplies the ORPCTHIS
 * and ORPCTHAT handling. getConnectionPoint has a value only after unmarshalResponse has returned
 * without throwing.
 */
package com.bea.jcom;

import java.io.IOException;

/**
 * <i>Rpc</i> for IConnectionPointContainer::FindConnectionPoint: ORPCTHIS and the IID; ORPCTHAT,
 * the connection point's MInterfacePointer and the HRESULT.
 */
class FindConnectionPoint extends Rpc {
  private final Uuid iid;
  private StdObjRef connectionPoint;

  FindConnectionPoint(Uuid iid) {
    this.iid = iid;
  }

  StdObjRef getConnectionPoint() {
    return connectionPoint;
  }

  String getMethodName() {
    return "IConnectionPointContainer::FindConnectionPoint";
  }

  void marshalRequest(NdrWriter out) throws IOException {
    out.beginDump("IConnectionPointContainer::FindConnectionPoint request");
    writeOrpcThis(out);
    out.writeUuid(iid, "riid");
    out.endDump();
  }

  void unmarshalResponse(NdrReader in) throws IOException {
    in.beginDump("IConnectionPointContainer::FindConnectionPoint response");
    readOrpcThat(in);
    // A non-zero pointer id means the reference follows. Zero means a null out-pointer, and
    // nothing of it is on the wire.
    if (in.readUInt32("u_int32", "<ptr id>") != 0) {
      connectionPoint = new StdObjRef(false, in);
    }
    // The HRESULT is read in every case, but it is only consulted when no reference came back.
    long status = in.readUInt32("HRESULT", "result");
    in.endDump();
    // The dump is closed before failing, so the trace stays balanced. The HRESULT becomes the
    // exception's code.
    if (connectionPoint == null) {
      Log.warn(JcomMessages.translate(JcomMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT,
          Long.toHexString(status)));
      throw new AutomationException(status, JcomMessages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT);
    }
  }

  /**
   * The operation number placed in the request header to select this method on the interface.
   */
  int getOpNum() {
    return 4;
  }
}
