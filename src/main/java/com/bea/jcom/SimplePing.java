package com.bea.jcom;

import java.io.IOException;

// IOXIDResolver::SimplePing; nothing is read from the response
class SimplePing extends Rpc {
    /**
     * The ping set id being kept alive on the resolver.
     */
    long setId;

    SimplePing(long setId) {
        this.setId = setId;
    }

    String operationName() {
        return "IOXIDResolver::SimplePing";
    }

    void writeRequest(NdrWriter stream) throws IOException {
        stream.beginStruct("IOXIDResolver::SimplePing in");
        stream.writeInt64(setId, "SETID", "setID");
        stream.endStruct();
    }

    /**
     * Intentionally empty: the response carries nothing this code uses.
     */
    void readResponse(NdrReader stream) throws IOException {

    }

    int opnum() {
        return 1;
    }
}
