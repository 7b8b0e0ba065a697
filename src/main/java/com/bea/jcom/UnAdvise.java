/*
 * Carries one IConnectionPoint::Unadvise call as an Rpc: the request is ORPCTHIS followed by the
 * cookie as a DWORD, and the response is ORPCTHAT followed by an HRESULT.
 */
package com.bea.jcom;

import java.io.IOException;

/** <i>Rpc</i> for IConnectionPoint::Unadvise: ORPCTHIS and the cookie; ORPCTHAT and the HRESULT. */
class UnAdvise extends Rpc {
  private final long cookie;
  long status;

  UnAdvise(Long cookie) {
    this.cookie = cookie.longValue();
  }

  String getMethodName() {
    return "IConnectionPoint::Unadvise";
  }

  void marshalRequest(NdrWriter out) throws IOException {
    out.beginDump("IConnectionPoint::Unadvise request");
    writeOrpcThis(out);
    out.writeUInt32(cookie, "DWORD", "dwCookie");
    out.endDump();
  }

  void unmarshalResponse(NdrReader in) throws IOException {
    in.beginDump("IConnectionPoint::Unadvise response");
    readOrpcThat(in);
    status = in.readUInt32("HRESULT", "status");
    in.endDump();
    // Every nonzero HRESULT is turned into an AutomationException, and status keeps the code
    // afterwards.
    if (status != 0) {
      throw new AutomationException(status);
    }
  }

  /**
   * Unadvise is method 6 in IConnectionPoint's order, after the three IUnknown methods,
   * GetConnectionInterface, GetConnectionPointContainer and Advise.
   */
  int getOpNum() {
    return 6;
  }
}
