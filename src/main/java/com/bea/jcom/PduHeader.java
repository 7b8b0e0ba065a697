/*
 * Models the 16-byte common header of connection-oriented DCE RPC PDUs. Instances are either built
 * from fields for writing or parsed from an NdrReader. The static helpers read or patch single
 * fields directly in a raw PDU buffer without decoding the rest. Byte 2 holds the packet type,
 * byte 3 the flags, bytes 4-7 the data representation, 8-9 the fragment length, 10-11 the auth
 * length and 12-15 the call id. Multi-byte fields use the byte order named by the data
 * representation.
 */
package com.bea.jcom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader {
    static final int RPC_REQUEST_PTYPE         = 0x0;
    static final int RPC_RESPONSE_PTYPE        = 0x2;
    static final int RPC_FAULT_PTYPE           = 0x3;
    static final int RPC_BIND_PTYPE            = 0xb;
    static final int RPC_BIND_ACK_PTYPE        = 0xc;
    static final int RPC_BIND_NAK_PTYPE        = 0xd;
    static final int RPC_ALTER_CONTEXT_PTYPE   = 0xe;
    static final int RPC_ALTER_CONTEXT_RESP_PTYPE = 0xf;
    static final int RPC_AUTH3_PTYPE           = 0x10;
    static final int RPC_SHUTDOWN_PTYPE        = 0x11;
    static final int RPC_CO_CANCEL_PTYPE       = 0x12;
    static final int RPC_ORPHANED_PTYPE        = 0x13;

    static final int DREP_ASCII_CHAR           = 0x00;
    static final int DREP_LITTLE_ENDIAN        = 0x00000000;
    static final int PFC_FLAG_MASK             = 0x0f;
    static final int HIGH_NIBBLE_MASK          = 0xf0;
    static final int DREP_BIG_ENDIAN           = 0x00000000;
    static final int PFC_FIRST_FRAG            = 0x01;
    static final int DREP_FLOAT_IEEE          = 0x00;
    static final int DREP_INT_BITS             = 16;
    static final int PAD_NONE                  = 0;

    static final int HEADER_FIXED_LENGTH = 16;

    static final int RPC_VERSION = 5;
    static final int AUTH_NONE = 0;

    /**
     * Offsets 8, 10 and 12 follow from the 2-byte frag and auth length fields.
     */
    private static final int FRAG_LENGTH_OFFSET = 8;
    private static final int AUTH_LENGTH_OFFSET = FRAG_LENGTH_OFFSET + 2;
    private static final int CALL_ID_OFFSET = AUTH_LENGTH_OFFSET + 2;
    private static final int DREP_OFFSET = 0x4;
    static final int AUTH_LEVEL_CONNECT = 1;
    static final int AUTH_LEVEL_INTEGRITY = 2;
    static final int AUTH_LEVEL_PRIVACY = 3;

    static final int PFC_OBJECT_UUID = 128;

    private int ptype     = 0;
    private int pfcFlags = 0;
    /**
     * The first byte 0x10 has high nibble 1, which isBigEndian reads as little-endian, so headers
     * written with this default announce little-endian integers.
     */
    private byte[] packedDrep = {0x10, DREP_FLOAT_IEEE, DREP_LITTLE_ENDIAN,
                         DREP_LITTLE_ENDIAN};
    private int fragLength = 72;
    private int authLength = 0;
    private long callId;

    int getFragLength() { 
      return fragLength;
    }

    int getAuthLength() {
      return authLength;
    }

    int getPtype() {
      return ptype;
    }

    long getCallId() {
      return callId;
    }

    /**
     * Tests the 0x80 flag bit, which marks a PDU carrying an object UUID.
     */
    boolean isObjectUuid() {
      return (pfcFlags & PFC_OBJECT_UUID) == PFC_OBJECT_UUID;
    }

    static boolean isBigEndian(byte[] pduBuf) throws IOException {
        // The high nibble of the first drep byte is the integer representation: 0 is big-endian.
        return (pduBuf[DREP_OFFSET] & 0xF0) == 0;
    }

   
    static byte getPtypeOf(byte[] pduBuf) throws IOException {
        return pduBuf[2];
    }

    /**
     * Decodes the 2 bytes at offset 8 in the given byte order; the buffer must hold at least 10
     * bytes.
     */
    static int readFragLength(byte[] pduBuf, boolean isBigEndian) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(pduBuf,FRAG_LENGTH_OFFSET, 2);
        NdrReader reader = new NdrReader(isBigEndian, byteStream, null);
        return reader.readUShort(null, (String)null);
    }

  
    static long readCallId(byte[] pduBuf, boolean isBigEndian) throws IOException {
        return NdrReader.decodeUInt32(isBigEndian, pduBuf, CALL_ID_OFFSET);
    }

  
    /**
     * Tests bit 0x02 of the flags byte at offset 3, the last-fragment flag.
     */
    static boolean isLastFragment(byte[] pduBuf) throws IOException {
        return (pduBuf[3] & 0x02) != 0;
    }

  
    /**
     * Overwrites bytes 8-11 of a built fragment. A fresh writer encodes both words in the
     * requested order, then bytes 0-1 and 2-3 of its output are copied to offsets 8 and 10. With
     * little-endian order, a length of 72 lands as 0x48 0x00.
     */
    static void writeFragAndAuthLength(byte[] fragBuf, int fragLength, 
                                                int authLength, 
                                                boolean isBigEndian) throws IOException {
        NdrWriter writer = new NdrWriter(isBigEndian, null);
                                                   
        writer.writeWord(fragLength, null, (String)null);
        writer.writeWord(authLength, null, (String)null);
        byte[] bytes = writer.toByteArray();
        System.arraycopy(bytes, 0, fragBuf, FRAG_LENGTH_OFFSET, 2);
        System.arraycopy(bytes, 2, fragBuf, AUTH_LENGTH_OFFSET, 2);
    }

    /**
     * The shorter constructors pass 0 for each length they omit.
     */
    PduHeader(int ptype, int pfcFlags, long callId) 
      throws IOException {
        this(ptype, pfcFlags, callId, 0, 0);
    }

    PduHeader(int ptype, int pfcFlags, long callId, int fragLength) 
      throws IOException {
        this(ptype, pfcFlags, callId, fragLength, 0);
    }

    PduHeader(int ptype, int pfcFlags, long callId, int fragLength, int authLength) 
      throws IOException {
        this.ptype = ptype;
        this.pfcFlags = pfcFlags;
        this.fragLength = fragLength;
        this.authLength = authLength;
        this.callId = callId;
    }

    final void writeHeader(NdrWriter writer) throws IOException {
        writer.beginDump("rpc common header");
        writer.writeSmallInt(RPC_VERSION, "u_int8",  "rpc_vers");
        writer.writeSmallInt(0, "u_int8", "rpc_vers_minor");
        writer.writeSmallInt(ptype, "u_int8", "PTYPE");
        writer.writeSmallInt(pfcFlags, "u_int8", "pfc_flags");
        writer.writeBytes(packedDrep, AUTH_NONE, 4, "packed_drep");
        writer.writeWord(fragLength, "u_int16", "frag_length");
        writer.writeWord(authLength, "u_int16", "auth_length");
        // AUTH3 headers are written without the call id, so they take 12 bytes instead of 16;
        // every other type gets the full 16.
        if (ptype != RPC_AUTH3_PTYPE) {   // pdu is Auth3, no callid 
            writer.writeUInt32(callId, "u_int32", "callId");
        }
        writer.endDump();
    }

    /**
     * Reads all 16 bytes, including the call id, whatever the type, and replaces the default data
     * representation with the one received.
     */
    PduHeader(NdrReader reader) throws IOException {
        reader.beginDump("rpc common header");
        reader.readUByte("u_int8", "rpc_vers");
        reader.readUByte("u_int8", "rpc_vers_minor");
        ptype = reader.readUByte("u_int8", "PTYPE");
        pfcFlags = reader.readUByte("u_int8", "pfcFlags");
        reader.readBytes(packedDrep, "packed_drep");
        fragLength = reader.readUShort("u_int16", "frag_length [abz]");
        authLength = reader.readUShort("u_int16", "auth_length [abz]");
        callId = reader.readUInt32("u_int32", "callId");
        reader.endDump();
    }

}
