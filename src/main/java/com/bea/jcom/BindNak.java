/*
 * Handles the bind rejection PDU, either built from a received bind plus a reason for sending, or
 * parsed from a stream. Parsing accepts a short PDU: if the stream ends after the reject reason,
 * the version fields and windowsError keep their default of zero.
 */
package com.bea.jcom;

import java.io.EOFException;
import java.io.IOException;

final class BindNak {
    int rejectReason;
    long callId;
    long windowsError;

    /**
     * Only the call id is taken from the bind, so the rejection answers that call.
     */
    BindNak(final RpcBind bind, int rejectReason) {
        callId = bind.getCallId();
        this.rejectReason = rejectReason;
    }

    BindNak(final NdrReader stream) throws IOException {
        stream.beginDump("bind_nak");
        rejectReason = stream.readUShort("p_reject_reason_t", "provider_reject_reason");
        try {
            stream.readUByte("u_int8", "rpc_vers");
            stream.readUByte("u_int8", "rpc_vers_minor");
            windowsError = stream.readUInt32("u_int32", "windows error");
        } catch (EOFException eofe) {
            // the version and error fields may be missing
        }
        stream.endDump();
    }

    void writeBody(final NdrWriter stream) throws IOException {
        stream.beginDump("bind_nak");
        PduHeader hdr = new PduHeader(PduHeader.RPC_BIND_NAK_PTYPE, 3, callId, 20);
        hdr.writeHeader(stream);
        stream.writeInt16(rejectReason, "p_reject_reason_t", "provider_reject_reason");
        stream.writeUInt8(5, "u_int8", "rpc_vers");
        stream.writeUInt8(0, "u_int8", "rpc_vers_minor");
        // Writes constant version 5.0 and a constant error of 5; the windowsError field is not
        // used when writing.
        stream.writeUInt32(5, "u_int32", "windows error");
        stream.endDump();
    }
}
