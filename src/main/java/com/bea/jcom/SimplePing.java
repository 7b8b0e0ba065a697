/*
 * Sends IOXIDResolver::SimplePing, opnum 1, with the 64-bit ping set id written at 8-byte
 * alignment after the request dump begins.
 */
package com.bea.jcom;

import java.io.IOException;

// IOXIDResolver::SimplePing; nothing is read from the response
class SimplePing extends Rpc {
    long setId;

    SimplePing(long setId) {
        this.setId = setId;
    }

    String getMethodName() {
        return "IOXIDResolver::SimplePing";
    }

    void marshalRequest(NdrWriter stream) throws IOException {
        stream.beginDump("IOXIDResolver::SimplePing in");
        stream.writeAlignedUInt64(setId, "SETID", "setID");
        stream.endDump();
    }

    void unmarshalResponse(NdrReader stream) throws IOException {

    }

    int getOpNum() {
        return 1;
    }
}
