/*
 * Carries the third NTLM message inside an RPC AUTH3 PDU, in both directions. writeTo emits the
 * header, an 8-byte block and an auth verifier, then lets secret write the message body and
 * records that body's size in pduLength. The reading constructor parses the same verifier and
 * message, filling the response arrays and the domain, user and host strings. It relies on the
 * payloads following the fixed fields in the order domain, user, host, session key, LM, NT, and
 * never seeks by the offset words.
 */
package com.bea.jcom;

import java.io.IOException;

final class NtlmAuthenticatePdu { 

    AuthVerifier secret;
    int pduLength;
    long contextId;
    byte[] lmResponse;
    byte[] ntResponse;
    String domain;
    String user;
    String host; 
    int getPduLength() { return pduLength; }

    NtlmAuthenticatePdu(AuthVerifier secret, long contextId) {
      this.secret = secret;
      this.contextId = contextId;
    }

    /**
     * If the header was read by PduHeader(NdrReader), which always consumes a call id, 16 bytes
     * are already gone: four more than writeHeader emits for AUTH3. So only four bytes come before
     * the verifier here.
     */
    NtlmAuthenticatePdu(NdrReader reader, PduHeader header) throws IOException {
      // Decode secret pdu (contains response to challenge)
      reader.beginDump("Secret PDU");
      byte[] unknown4Bytes = new byte[4];
      reader.readBytes(unknown4Bytes, "???");
      reader.beginDump("auth_verifier_co_t   auth_verifier");
      int authType = reader.readUByte("u_int8", "auth_type");
      int authLevel = reader.readUByte("u_int8", "auth_level");
      int authPadLength = reader.readUByte("u_int8", "auth_pad_length");
      int authReserved = reader.readUByte("u_int8", "auth_reserved");
      reader.readUInt32("u_int32", "auth_context_id");

      reader.beginDump("u_int8  [size_is(auth_length)] auth_value[] NTLM Zone");
      reader.readBytes(new byte[8], "Signature");
      long msgType = reader.readUInt32("u_int32", "MessageType (NTLM_MESSAGE_TYPE_AUTHENTICATE)"); 
      // On any other message type the error is logged and construction ends, leaving every string
      // and response field null.
      if (msgType != 3) {
        String msg = JcomMessages.translate(JcomMessages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(msgType));
        Log.logError(msg);
        return;
      }
      int lmResponseLength = reader.readUShort("u_int16", "LM response length?");
      reader.readUShort("u_int16", "LM response length?");
      reader.readUInt32("u_int32", "LM Response offset");
      int ntResponseLength = reader.readUShort("u_int16", "NT response length?");
      reader.readUShort("u_int16", "NT response length?");
      reader.readUInt32("u_int32", "NT Response offset");
      int domainLength = reader.readUShort("u_int16", "domain length?");
      reader.readUShort("u_int16", "domain length?");
      long domainOffset = reader.readUInt32("u_int32", "Domain offset");
      int userLength = reader.readUShort("u_int16", "user length?");
      reader.readUShort("u_int16", "user length?");
      reader.readUInt32("u_int32", "user offset");
      int hostLength = reader.readUShort("u_int16", "host length?");
      reader.readUShort("u_int16", "host length?");
      reader.readUInt32("u_int32", "host offset");
      // A domain offset of 52 (8 signature, 4 type, 5 descriptors of 8) means there is no session
      // key descriptor or flags word. Their reads are then skipped, and the strings are taken as
      // single bytes.
      boolean state1 = (domainOffset == 52);
      if (state1) {
        Log.log(3, "Authentication is version 1");
      }

      int sessionKeyLength = 0;
      boolean isOEM = true;
      if (!state1) {

        sessionKeyLength = reader.readUShort("u_int16", "sessionKey length?");
        reader.readUShort("u_int16", "sessionKey length?");
        long sessionKeyOffset = reader.readUInt32("u_int32", "sessionKey offset");
        long negFlags = reader.readUInt32("u_int32", "NegotiateFlags");
        // A clear 0x0001 bit means single-byte strings; when it is set, each length is in bytes,
        // so length/2 two-byte characters are read.
        isOEM = ((negFlags & 1L) == 0) ;
      }
      domain = (isOEM ? 
                reader.readByteString(domainLength, "domain") : 
                reader.readFixedString("domain", domainLength/2));
      user = (isOEM ?
              reader.readByteString(userLength, "user") :
              reader.readFixedString("user", userLength/2));
      host = (isOEM ?
              reader.readByteString(hostLength, "host") :
              reader.readFixedString("host", hostLength/2));
      if (!state1) {              
        reader.readBytes(new byte[sessionKeyLength], "sessionKey");
      }
      // lmResponse is sized from the first response descriptor and ntResponse from the second.
      lmResponse = new byte[lmResponseLength];
      reader.readBytes(lmResponse, "LM response");
      ntResponse = new byte[ntResponseLength];
      reader.readBytes(ntResponse, "NT response");
      reader.endDump();
      
     
      // These endDump calls close the dumps opened for the secret PDU, the verifier and the NTLM
      // zone.
      reader.endDump();
    
      reader.endDump();
    }

    final void writeTo(NdrWriter writer) throws IOException {
     // Encode secret pdu (contains response to challenge)
        writer.beginDump("rpc secret pdu (contains response to challenge)");
        PduHeader header = new PduHeader(PduHeader.RPC_AUTH3_PTYPE, 0, 0);
        header.writeHeader(writer);
        writer.writeBytes(new byte[] {0, 0, 16, 0, (byte)0xd0, 22, (byte)0xd0, 22}, 0, 8, "???");
        writer.beginDump("auth_verifier_co_t   auth_verifier");
        writer.writeSmallInt(10, "u_int8", "auth_type");
        writer.writeSmallInt(PduHeader.AUTH_LEVEL_INTEGRITY, "u_int8", "auth_level");
        writer.writeSmallInt(PduHeader.PAD_NONE, "u_int8", "auth_pad_length");
        writer.writeSmallInt(0, "u_int8", "auth_reserved");
        writer.writeUInt32(contextId, "u_int32", "auth_context_id");
        // Position before the message body; subtracting it from the position after
        // writeAuthenticate gives the body length in bytes.
        int responseSize = writer.getPosition();
        secret.writeAuthenticate(writer);
        pduLength = writer.getPosition() - responseSize;
        writer.endDump();
        writer.endDump();
    }

}
