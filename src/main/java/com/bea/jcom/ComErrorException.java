package com.bea.jcom;

import java.io.IOException;

/** A call that failed as a whole: the status of an RPC fault PDU. */
class ComErrorException extends IOException {
  private final long status;

  ComErrorException(long status) {
    super("RPC fault 0x" + Long.toHexString(status));
    this.status = status;
  }

  /** Reads a fault PDU's body, the header already read. */
  ComErrorException(NdrReader in) throws IOException {
    // The reader must stand just past the PDU header.
    this(readStatus(in));
  }

  private static long readStatus(NdrReader in) throws IOException {
    in.beginDump("fault");
    in.readUInt32("u_int32", "alloc_hint");
    in.readUShort("u_int16", "p_cont_id");
    in.readUByte("u_int8", "cancel_count");
    in.readUByte("u_int8", "reserved");
    // Reading stops at status; the reserved word that writeBody appends after it is not consumed
    // here.
    long status = in.readUInt32("u_int32", "status");
    in.endDump();
    return status;
  }

  long getErrorCode() {
    return status;
  }

  void writeBody(NdrWriter out) throws IOException {
    out.beginDump("fault");
    // alloc_hint and context id are always written as 0.
    out.writeUInt32(0, "u_int32", "alloc_hint");
    out.writeInt16(0, "u_int16", "p_cont_id");
    out.writeUInt8(0, "u_int8", "cancel_count");
    out.writeUInt8(0, "u_int8", "reserved");
    out.writeUInt32(status, "u_int32", "status");
    out.writeUInt32(0, "u_int32", "reserved");
    out.endDump();
  }
}
