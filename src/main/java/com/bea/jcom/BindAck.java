/*
 * Handles the bind acknowledgement PDU in both directions. The RpcBind constructor copies fragment
 * sizes, call id, interface and auth context from a received bind so that writeBody can answer it.
 * writeBody emits the header, one accepted result and, when the bind carried authentication, an
 * NTLMSSP challenge verifier. NTLMAuthenticate supplies the challenge and domain when an NT auth
 * host is configured; otherwise a random challenge is used. The stream constructor parses an
 * incoming acknowledgement, requires acceptance and hands any auth value to the caller's
 * AuthVerifier.
 */
package com.bea.jcom;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class BindAck {
    int maxXmitFrag;
    int maxRecvFrag;
    long assocGroupId;
    private Uuid interfaceId;
    private int interfaceVersion;
    String domain;
    String portSpec;
    long callId;
    boolean authenticated = false;
    long authContextId;
    int authLength;
    byte[] challenge;
    /**
     * Read once from Settings when the class loads; when it is null, no NTLMAuthenticate is
     * created and the challenge is random.
     */
    private static String ntlmCredentials = Settings.getNtauthHost();
    long negotiateFlags;
    NTLMAuthenticate ntlmAuth;
    /**
     * One SecureRandom is shared by all instances and used only for fallback challenges.
     */
    static Random random = new SecureRandom();
    /**
     * Placeholder auth length that marks the bind as authenticated; writeBody replaces it with the
     * real verifier size.
     */
    private static final int authHeaderLength = 40;

    final int getAuthLength() {
        return authLength;
    }

    boolean isAuthenticated() {
        return authenticated;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    long getAuthContextId() {
        return authContextId;
    }

    int getMaxXmitFrag() {
        return maxXmitFrag;
    }

    String pduName() {
        return "bind_ack";
    }

    BindAck(final RpcBind bind, long assocGroup, final String portSpec) {
        interfaceId = bind.getInterfaceId();
        interfaceVersion = bind.getInterfaceVersion();
        maxXmitFrag = bind.getMaxXmitFrag();
        maxRecvFrag = bind.getMaxRecvFrag();
        callId = bind.getCallId();
        assocGroupId = assocGroup;
        this.portSpec = portSpec;
        authContextId = bind.getAuthContextId();
        negotiateFlags = bind.getNegotiateFlags();
        // Only zero versus nonzero matters here, because writeBody overwrites authLength with the
        // measured length.
        if (bind.getAuthLength() != 0) {
            authLength = authHeaderLength;
        }
    }

    int getPduType() {
        return PduHeader.RPC_BIND_ACK_PTYPE;
    }

    void writeBody(final NdrWriter stream) throws IOException {
        stream.beginDump(pduName());

        PduHeader hdr = new PduHeader(getPduType(), 3, callId); // PFC_FIRST_FRAG | PFC_LAST_FRAG
        hdr.writeHeader(stream);
        stream.writeInt16(maxXmitFrag, "u_int16", "max_xmit_frag");
        stream.writeInt16(maxRecvFrag, "u_int16", "max_recv_frag");
        stream.writeUInt32(assocGroupId, "u_int32", "assoc_group_id");

        // Write sec_addr
        stream.beginDump("port_any_t sec_addr");
        // The length prefix is portSpec.length(), so portSpec must not be null.
        stream.writeInt16(portSpec.length(), "u_int16", "length");
        stream.writeStringBytes(portSpec, "port_spec");
        stream.endDump();

        // Write the p_result_list
        stream.enableAlignment(true);
        stream.alignTo(4);
        stream.beginDump("p_result_list_t p_result_list");
        // Write n_results
        stream.writeUInt8(1, "u_int8", "nr_results");
        // Write reserved and reserved2
        stream.writeUInt8(0, "u_int8", "reserved");
        stream.writeInt16(0, "u_int16", "reserved");

        // Write the results field as an array
        stream.beginDump("p_result_t p_results[]");
        // Result 0 with reason 0 is the accepted case, which is the only result the parsing
        // constructor does not reject.
        stream.writeInt16(0, "p_cont_def_result_t", "result");
        stream.writeInt16(0, "p_provider_reason_t", "reason");

        // Write the transfer syntax
        stream.beginDump("p_syntax_id_t transfer_syntax");
        // Echoes interfaceId and interfaceVersion, which RpcBind.readBody fills from the client's
        // transfer syntax slot, not from its abstract syntax.
        stream.writeUuid(interfaceId, "if_uuid");
        stream.writeUInt32(interfaceVersion, "u_int32", "if_version");
        stream.endDump();

        stream.endDump();

        stream.endDump();
        // Write auth verifier
        boolean target = (negotiateFlags & 4L) != 0;
        if (authLength != 0) {
            try {
                // Reset first so the domain branch writes zero lengths when no credentials are
                // configured or NTLM setup fails before setting it.
                domain = "";
                if (ntlmCredentials != null) {
                    this.ntlmAuth = new NTLMAuthenticate(ntlmCredentials);
                    this.challenge = this.ntlmAuth.negotiate();
                    this.domain = this.ntlmAuth.getDomain();
                }
            } catch (Exception e) {
                // Setup failures are only logged; the verifier is still written, with a random
                // challenge if none was obtained.
                Log.logError(JcomMessages.translate(JcomMessages.INITIALIZING_AUTH_EXCEPTION, e));
            }
            stream.beginDump("auth_verifier_co_t   auth_verifier");
            stream.writeUInt8(RpcBind.authType, "u_int8", "auth_type");
            stream.writeUInt8(2, "u_int8", "auth_level");
            stream.writeUInt8(0, "u_int8", "auth_pad_length");
            stream.writeUInt8(0, "u_int8", "auth_reserved");
            stream.writeUInt32(authContextId, "u_int32", "auth_context_id");
            // The measured auth length runs from the NTLMSSP signature to the end, so it excludes
            // the 8-byte verifier header above.
            int start = stream.getPosition();
            stream.writeStringBytes("NTLMSSP", "ntlmssp");
            stream.alignTo(4);
            stream.writeUInt32(2, "u_int32", "Challenge type");
            if (target) {
                stream.writeInt16(domain.length(), "u_int16", "domain length");
                stream.writeInt16(domain.length(), "u_int16", "domain length");
                stream.writeUInt32(48, "u_int32", "???");
                // Sets the 0x10000 bit and clears the lowest bit; for example, flags 0x5 become
                // 0x10005 and then 0x10004.
                stream.writeUInt32((negotiateFlags | 0x10000L) & ~1L, "u_int32", "flags");
            } else {
                stream.writeInt16(0, "u_int16", "domain length");
                stream.writeInt16(0, "u_int16", "domain length");
                stream.writeUInt32(40, "u_int32", "???");
                stream.writeUInt32(negotiateFlags, "u_int32", "flags");
            }
            // The challenge is null when no credentials are configured or negotiate failed, so 8
            // random bytes stand in.
            if (challenge == null) {
                challenge = new byte[8];
                random.nextBytes(challenge);
            }
            stream.writeBytes(challenge, 0, 8, "Challenge");
            // After the challenge is sent, the field is replaced by a zeroed array, and those 8
            // zero bytes are written next.
            challenge = new byte[8];
            stream.writeBytes(challenge, 0, 8, "Other Stuff?");
            if (target) {
                stream.writeUInt32(0, "u_int32", "???");
                // Writes the character code of the first digit of the domain length: a length of 7
                // gives '7', which is 55, and a length of 12 gives '1', which is 49.
                stream.writeUInt32((domain.length() + "").charAt(0), "u_int32", "???");
                stream.writeStringBytes(domain, "domain");
            }
            stream.endDump();
            authLength = stream.getPosition() - start;
        }
        stream.endDump();
    }

    /**
     * Expects the caller to have read the PDU header already. The port spec and the transfer
     * syntax are read only to advance the stream.
     */
    BindAck(final NdrReader stream, final PduHeader hdr, final AuthVerifier authVerifier) throws IOException {
        stream.beginDump(pduName());
        maxXmitFrag = stream.readUShort("u_int16", "max_xmit_frag");
        maxRecvFrag = stream.readUShort("u_int16", "max_recv_frag");
        assocGroupId = stream.readUInt32("u_int32", "assoc_group_id");

        stream.beginDump("port_any_t sec_addr");
        int len = stream.readUShort("u_int16", "length");
        stream.readByteString(len, "port_spec");
        stream.endDump();
        stream.align(4);

        stream.beginDump("p_result_list_t p_result_list");
        int nResults = stream.readUByte("u_int8", "n_results");
        stream.readUByte("u_int8", "reserved");
        stream.readUShort("u_int16", "reserved2");

        // Exactly one result is required; any other count throws before the result is read.
        if (nResults != 1) {
            throw new RuntimeException(JcomMessages.translate(JcomMessages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT, Integer.toString(nResults)));
        }

        // Read the results
        stream.beginDump("p_result_t p_results[]");
        int result = stream.readUShort("p_cont_def_result_t", "result");
        int reason = stream.readUShort("p_provider_reason_t", "reason");
        // A nonzero result is logged and then thrown, so no constructed BindAck ever holds a
        // rejected bind.
        if (result != 0) {
            Log.logError(JcomMessages.translate(JcomMessages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason));
            throw new RuntimeException(JcomMessages.translate(JcomMessages.EXPECTED_ACCEPTANCE_BUT_GOT, result, reason));
        }

        stream.beginDump("p_syntax_id_t transfer_syntax");
        stream.readUuid("uuid_t", "if_uuid");
        stream.readUInt32("u_int32", "if_version");
        stream.endDump();
        stream.endDump();
        stream.endDump();
        if (hdr.getAuthLength() != 0) {
            readAuth(stream, authVerifier);
        }
        stream.endDump();
    }

    void readAuth(final NdrReader stream, final AuthVerifier authVerifier) throws IOException {
        stream.beginDump("auth_verifier_co_t   auth_verifier");
        stream.readUByte("u_int8", "auth_type");
        stream.readUByte("u_int8", "auth_level");
        stream.readUByte("u_int8", "auth_pad_length");
        stream.readUByte("u_int8", "auth_reserved");
        // Replaces the auth context id with the value the server sent.
        authContextId = stream.readUInt32("u_int32", "auth_context_id");
        readAuthValue(stream, authVerifier);
        stream.endDump();
    }

    /**
     * authVerifier must be non-null, because the rest of the auth value is parsed by its
     * readChallenge.
     */
    void readAuthValue(final NdrReader stream, final AuthVerifier authVerifier) throws IOException {
        authVerifier.readChallenge(stream);
    }

}
