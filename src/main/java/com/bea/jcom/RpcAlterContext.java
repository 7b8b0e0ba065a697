/*
 * Handles the alter-context PDU. It reuses RpcBind's body writing and parsing with its own header
 * type and PDU name, and it is constructed without an AuthVerifier. Its verifier body is a fixed
 * NTLMSSP-labelled block of mostly zero bytes, whose size is stored in authLength.
 */
package com.bea.jcom;

import java.io.IOException;

final class RpcAlterContext extends RpcBind {
    RpcAlterContext(final Uuid ifid, final int version, final BindContext bindCtx) {
        super(ifid, version, bindCtx, null);
    }

    String pduName() {
        return "rpc alter context pdu";
    }

    void writeHeader(NdrWriter stream, long callId) throws IOException {
        // Flags are 0 here, as in RpcBind, unlike the 3 used by the acknowledgements.
        PduHeader hdr = new PduHeader(PduHeader.RPC_ALTER_CONTEXT_PTYPE, 0, callId);
        hdr.writeHeader(stream);
    }

    /**
     * The caller must already have read the header; unlike RpcBind(NdrReader), this constructor
     * does not check the PDU type.
     */
    RpcAlterContext(NdrReader stream, PduHeader hdr) throws IOException {
        stream.beginDump(pduName());
        readBody(stream, hdr);
        stream.endDump();
    }

    void writeAuthVerifier(final NdrWriter stream) throws IOException {
        stream.beginDump("u_int8  [size_is(auth_length)] auth_value[] NTLM Zone");
        int start = stream.getPosition();
        stream.writeStringBytes("NTLMSSP", "???");
        stream.writeUInt8(0, "u_int8", "pad");
        stream.writeUInt32(3, "u_int32", "???");
        byte[] buffer = new byte[52];
        buffer[40] = 0x17;
        stream.writeBytes(buffer, 0, buffer.length, "buffer");
        stream.endDump();
        // Counts the bytes from the signature through the 52-byte buffer.
        authLength = stream.getPosition() - start;
    }
}
