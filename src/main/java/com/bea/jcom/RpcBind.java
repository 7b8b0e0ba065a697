/*
 * Models the bind PDU that a client sends to open an RPC association and that a server parses. The
 * BindContext constructor takes call, context, auth-context and association-group ids for
 * writeBody. writeBody writes the header, default fragment sizes, one presentation context using
 * NDR transfer syntax and, for a real verifier, an auth_verifier. The stream constructor checks
 * the header type and calls readBody, which also decodes the client's NTLM negotiate flags.
 * RpcAlterContext changes only the header type, name and verifier body through the overridable
 * methods.
 */
package com.bea.jcom;

import java.io.IOException;

class RpcBind {
    // auth_type value for NTLMSSP
    static final int authType = 10;

    // desired packet size
    private static final int defaultMaxXmitFrag = 5840;
    /**
     * writeBody always sends these defaults; the maxXmitFrag and maxRecvFrag fields hold only
     * values parsed by readBody.
     */
    private static final int defaultMaxRecvFrag = 5840;

    // transfer syntax
    private static final Uuid ndrTransferSyntax = new Uuid("8a885d04-1ceb-11c9-9fe8-08002b104860");

    // authentication level
    private static final int authLevel = 2;

    /**
     * Set only by readBody, from the abstract syntax UUID.
     */
    Uuid abstractSyntaxId;
    private Uuid interfaceId;
    private int interfaceVersion;
    private long assocGroupId;
    private long callId;
    /**
     * Stays 0 until readBody copies it from the header or writeAuthVerifier measures the written
     * verifier.
     */
    int authLength = 0; //0: no auth
    private long authContextId;
    private int contextId;
    private AuthVerifier auth;
    int maxXmitFrag;
    int maxRecvFrag;
    long negotiateFlags;

    Uuid getAbstractSyntaxId() {
        return abstractSyntaxId;
    }

    long getNegotiateFlags() {
        return negotiateFlags;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    int getMaxRecvFrag() {
        return maxRecvFrag;
    }

    Uuid getInterfaceId() {
        return interfaceId;
    }

    int getInterfaceVersion() {
        return interfaceVersion;
    }

    long getAuthContextId() {
        return authContextId;
    }

    long getCallId() {
        return callId;
    }

    final int getAuthLength() {
        return authLength;
    }

    /**
     * Throws a RuntimeException for any PDU type other than bind, so readBody only ever sees bind
     * bodies.
     */
    PduHeader readHeader(final NdrReader stream) throws IOException {
        PduHeader hdr = new PduHeader(stream);
        if (hdr.getPtype() != PduHeader.RPC_BIND_PTYPE) {
            Log.logError(JcomMessages.translate(JcomMessages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getPtype())));
            throw new RuntimeException(JcomMessages.translate(JcomMessages.EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getPtype())));
        }
        return hdr;
    }

    /**
     * Expects the header to be consumed already. The context element count is read but ignored, so
     * exactly one element is parsed.
     */
    void readBody(final NdrReader stream, final PduHeader hdr) throws IOException {
        callId = hdr.getCallId();
        authLength = hdr.getAuthLength();
        maxXmitFrag = stream.readUShort("u_int16", "max_xmit_frag");
        maxRecvFrag = stream.readUShort("u_int16", "max_recv_frag");
        assocGroupId = stream.readUInt32("u_int32", "assoc_group_id");
        stream.beginDump("p_cont_list_t  p_context_elem");
        stream.readUByte("u_int8", "n_context_elem");
        stream.readUByte("u_int8", "reserved");
        stream.readUShort("u_short", "reserved2");

        // Read each context element
        stream.beginDump("p_cont_elem_t p_cont_elem[]");
        contextId = stream.readUShort("p_context_id_t", "p_cont_id");
        int numTransferSyntaxes = stream.readUByte("u_int8", "n_transfer_syn");

        // Exactly one transfer syntax is accepted; anything else is logged and thrown.
        if (numTransferSyntaxes != 1) {
            Log.logError(JcomMessages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(JcomMessages.RPC_BIND_ERROR);
        }

        stream.readUByte("u_int8", "reserved");
        // Read the abstract syntax clause.
        stream.beginDump("p_syntax_id_t    abstract_syntax");
        // The abstract syntax UUID goes to abstractSyntaxId, while interfaceId and
        // interfaceVersion take the transfer syntax values that BindAck later echoes back.
        abstractSyntaxId = stream.readUuid("UUID", "if_uuid");
        stream.readUInt32("u_int32", "if_version");
        stream.beginDump("p_syntax_id_t transfer_syntaxes[]");
        interfaceId = stream.readUuid("UUID", "if_uuid");
        interfaceVersion = (int) stream.readUInt32("u_int32", "if_version");
        stream.endDump();
        stream.endDump();
        stream.endDump();
        stream.endDump();
        // The auth verifier is parsed only when the header's auth length is nonzero, and it is
        // parsed as an NTLM negotiate message.
        if (authLength != 0) {
            stream.beginDump("auth_verifier_co_t   auth_verifier");
            stream.readUByte("u_int8", "auth_type");
            stream.readUByte("u_int8", "auth_level");
            stream.readUByte("u_int8", "auth_pad_length");
            stream.readUByte("u_int8", "auth_reserved");
            authContextId = stream.readUInt32("u_int32", "auth_context_id");
            stream.readByteString(7, "ntlmssp");
            // The 7-byte signature is padded to a 4-byte boundary before the message type.
            stream.align(4);
            stream.readUInt32("u_int32", "Message type (should be 1)");
            negotiateFlags = stream.readUInt32("u_int32", "Negotiate flags");
            int domainLen = 0;
            // domain supplied
            if ((negotiateFlags & 0x1000L) != 0) {
                domainLen = stream.readUShort("u_int16", "Domain length");
                stream.readUShort("u_int16", "Domain length");
                stream.readUInt32("u_int32", "Domain Offset");
            }
            int hostLen = 0;
            // workstation supplied
            if ((negotiateFlags & 0x2000L) != 0) {
                hostLen = stream.readUShort("u_int16", "Host length");
                stream.readUShort("u_int16", "Host length");
                stream.readUInt32("u_int32", "Host Offset");
            }
            // Host bytes are read before domain bytes, each of length 0 when its flag is absent.
            // For example, flags with both bits set, a domain length of 4 and a host length of 6
            // read 6 bytes and then 4.
            stream.readByteString(hostLen, "Host");
            stream.readByteString(domainLen, "Domain");
            stream.endDump();
        }
    }

    RpcBind() {}

    RpcBind(final NdrReader stream) throws IOException {
        stream.beginDump(pduName());
        PduHeader hdr = readHeader(stream);
        if (hdr.getPtype() != PduHeader.RPC_BIND_PTYPE) {
            Log.logError(JcomMessages.translate(JcomMessages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getPtype())));
            throw new RuntimeException(JcomMessages.translate(JcomMessages.EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getPtype())));
        }
        readBody(stream, hdr);
        stream.endDump();
    }

    /**
     * auth may be null or a NullAuth, and in both cases writeBody omits the auth_verifier.
     */
    RpcBind(final Uuid ifid, final int version, final BindContext bindCtx, final AuthVerifier auth) {
        interfaceId = ifid;
        interfaceVersion = version;
        callId = bindCtx.getCallId();
        authContextId = bindCtx.getAuthContextId();
        contextId = bindCtx.getContextId(ifid);
        assocGroupId = bindCtx.getAssocGroupId();
        this.auth = auth;
    }

    /**
     * Subclasses override this to change the PDU type; the flags are always 0 here.
     */
    void writeHeader(final NdrWriter stream, final long callId) throws IOException {
        PduHeader hdr = new PduHeader(PduHeader.RPC_BIND_PTYPE, 0, callId);
        hdr.writeHeader(stream);
    }

    String pduName() {
        return "rpc bind pdu";
    }

    /**
     * The method is final; subclasses change the output only through pduName, writeHeader and
     * writeAuthVerifier.
     */
    final void writeBody(final NdrWriter stream) throws IOException {
        stream.beginDump(pduName());
        writeHeader(stream, callId);

        stream.writeInt16(defaultMaxXmitFrag, "u_int16", "max_xmit_frag");
        stream.writeInt16(defaultMaxRecvFrag, "u_int16", "max_recv_frag");
        stream.writeUInt32(assocGroupId, "u_int32", "assoc_group_id");

        stream.beginDump("p_cont_list_t  p_context_elem");
        stream.writeUInt8(1, "u_int8", "n_context_elem");
        stream.writeUInt8(0, "u_int8", "reserved");
        stream.writeInt16(0, "u_short", "reserved2");

        // Write the context element
        stream.beginDump("p_cont_elem_t p_cont_elem[]");
        stream.writeInt16(contextId, "p_context_id_t", "p_cont_id");
        stream.writeUInt8(1, "u_int8", "n_transfer_syn");
        stream.writeUInt8(0, "u_int8", "reserved");

        // Write the abstract syntax clause.
        stream.beginDump("p_syntax_id_t    abstract_syntax");
        stream.writeUuid(interfaceId, "if_uuid");
        stream.writeUInt32(interfaceVersion, "u_int32", "if_version");

        // Write the transfer syntax clause.
        stream.beginDump("p_syntax_id_t transfer_syntaxes[]");
        stream.writeUuid(ndrTransferSyntax, "if_uuid");
        // Transfer syntax version 2 accompanies the NDR transfer syntax UUID.
        stream.writeUInt32(2, "u_int32", "if_version");

        stream.endDump();
        stream.endDump();
        stream.endDump();
        stream.endDump();

        if (auth != null && !(auth instanceof NullAuth)) {
            stream.beginDump("auth_verifier_co_t   auth_verifier");
            stream.writeUInt8(authType, "u_int8", "auth_type");
            stream.writeUInt8(authLevel, "u_int8", "auth_level");
            stream.writeUInt8(0, "u_int8", "auth_pad_length");
            stream.writeUInt8(0, "u_int8", "auth_reserved");
            stream.writeUInt32(authContextId, "u_int32", "auth_context_id");
            writeAuthVerifier(stream);

            stream.endDump();
        }

    }

    /**
     * The measured length covers only the negotiate message, not the 8-byte verifier header
     * written before it.
     */
    void writeAuthVerifier(final NdrWriter stream) throws IOException {
        int start = stream.getPosition();
        auth.writeNegotiate(stream);
        authLength = stream.getPosition() - start;
    }

}
