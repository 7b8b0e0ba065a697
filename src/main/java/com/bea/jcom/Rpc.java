/*
 * Performs one RPC request over a BindContext and returns the reassembled response for a subclass
 * to decode. invoke binds the interface and lets the subclass marshalRequest into a stub buffer,
 * normally starting with writeOrpcThis. It cuts that buffer into request fragments sized to the
 * connection's maximum, each with a header and an optional auth verifier. It then joins the reply
 * fragments with their headers and trailers stripped and passes the bytes to unmarshalResponse,
 * which normally begins with readOrpcThat. setVersion must be called before invoke, and the
 * finally block releases the connection and, for a nonzero object id, the causality id.
 */
package com.bea.jcom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

abstract class Rpc {

    Uuid ipid = null;

    int majorVersion = 0, minorVersion = 0;
    /**
     * Fixed prefix of every fragment before the stub data and the optional 16-byte object UUID;
     * the response path strips this many bytes from the front of each reply fragment.
     */
    static private int headerSize = 24;
  /**
   * Boundary that the fragment prefix plus stub bytes are padded to whenever an auth verifier
   * follows.
   */
  static private int alignment = 16;
  BindContext connection;
  private byte stubData[];
  private byte responseData[];


    /**
     * Set only by readExtension from an error extension found in the ORPCTHAT; otherwise it stays
     * null.
     */
    AutomationException lastException;




    abstract int getOpNum();


    abstract String getMethodName();

    AutomationException getException() {
      return lastException;
    }

    void setIpid(Uuid ipid) {
      this.ipid = ipid;
    }

    void setVersion(int major, int minor) {
      majorVersion = major;
      minorVersion = minor;
    }


    /***
    Construct the input buffer for orpci.
    ***/
    final void writeOrpcThis(NdrWriter stream) throws IOException {
      // A zero major version means setVersion was never called, so the request is refused before
      // anything is written.
      int _major=majorVersion, _minor=minorVersion;
        if (_major == 0)
          throw new RuntimeException(JcomMessages.COM_VERSION_NOT_INITIALIZED_IN_RPC);

      stream.beginDump("ORPCTHIS *ORPCthis");
      stream.beginDump("COMVERSION version");
      stream.writeInt16(_major, "u_int16", "major");
      stream.writeInt16(_minor, "u_int16", "minor");
      stream.endDump();
      stream.writeUInt32(0L, "u_int32", "flags");
      stream.writeUInt32(0L, "u_int32", "reserved1");

      // The id written as cid comes from CausalityManager for this object and method and replaces
      // any ipid set earlier; invoke's finally block hands it back.
      ipid = CausalityManager.acquireCausalityId(objectId, getMethodName());

      stream.writeUuid(ipid, "cid");

      // A zero pointer id marks the extent array as absent, so nothing more is written.
      stream.writeUInt32(0L, "u_int32", "extent array ptr id");

      stream.endDump();
    }

    private final void writeAuthVerifier(BindContext connection, NdrWriter stream)
                 throws IOException
    {
      // if we are using no authentication, skip right over this
      if (connection.getAuth() instanceof NullAuth)
        return;

      // begin first layer big endian
      stream.setBigEndian(true);
      stream.beginDump("auth_verifier_co_t   auth_verifier");

      long cid = connection.getAuthContextId();
      // The padding length is the number of bytes alignTo adds to reach a 16-byte boundary, for
      // example 4 at position 124; it is recorded in auth_pad_length.
      int start    = stream.getPosition();
      stream.alignTo(alignment);
      int length = stream.getPosition() - start;

      // These eight bytes plus the 16-byte verifier make up the 24 bytes that invoke reserves as
      // authLength.
      stream.writeUInt8(10, "u_int8", "auth_type");
      stream.writeUInt8(2, "u_int8", "auth_level");
      stream.writeUInt8(length, "u_int8", "auth_pad_length");
      stream.writeUInt8(0, "u_int8", "auth_reserved");
      stream.writeUInt32(cid, "u_int32", "auth_context_id");

      byte authData[] = new byte[16];

      authData[0] = 1;  // the rest stays zero

      stream.writeBytes(authData, 0, 16, "Auth Verifier");

      stream.endDump(); // end of first layer
    }


    void readOrpcThat(NdrReader stream) throws IOException {
      stream.beginDump("ORPCTHAT *ORPCthat");
      stream.readUInt32("u_int32", "flags");

      // A zero pointer id means no extent array follows.
      long next = stream.readUInt32("<ptr id>", "extensions");

      if (next == 0) {
        // NULL
        stream.endDump();
        return;
      }

      stream.beginDump("ORPC_EXTENT_ARRAY *extensions");
      long entries = stream.readUInt32("unsigned long", "size");

      stream.readUInt32("unsigned long", "reserved");

      // Only the first extent reads its own GUID; later ones are compared as if their id were
      // NULL_UUID.
      for (int index = 0; index < entries; index++) {
        stream.beginDump("ORPC_EXTENT");

        stream.align(8);

        Uuid id =     (index == 0) ? stream.readUuid("GUID", "id") : InterfaceIds.NULL_UUID;
        long size =   stream.readUInt32("unsigned long", "size"); // in bytes
        // Rejects a negative size or one larger than the bytes left in the response, so the arrays
        // allocated below never exceed the data that could fill them.
        checkExtentSize(stream, size);
        Uuid id2 =    stream.readUuid("GUID", "another ID?");

        Log.log(3, "Handling extension.  Id: " + id + ", id2: " + id2);

        // Extents with a recognised error id pair are decoded as an error object; any other extent
        // is read and discarded.
        if ((id.equals(InterfaceIds.ERR_UUID1) || id.equals(InterfaceIds.ERR_UUID2) ||
            id.equals(InterfaceIds.NULL_UUID)) &&
            id2.equals(InterfaceIds.ERR_UUID3)) {
          byte extensionData[] = new byte[(int) size];

          stream.readBytes(extensionData, null);

          readExtension(stream, extensionData);
        }
        else {
          // Other extents carry a further count that is read and ignored; the data is then skipped
          // using the earlier size.
          stream.readUInt32("unsigned long", "size");
          byte data[] = new byte[(int) size];
          stream.readBytes(data, "extension data");
        }
        stream.endDump();
      }
      stream.align(8);
      stream.endDump();
      stream.endDump();
    }

    private void checkExtentSize(NdrReader stream, long size) throws IOException {
      // With no response buffer stored, the limit falls back to the int range.
      long limit = (responseData != null)
          ? (long) responseData.length - stream.getPosition() : Integer.MAX_VALUE;
      if (size < 0 || size > limit)
        throw new IOException("Invalid ORPC extent size: " + size);
    }

    void readExtension(NdrReader stream, byte extensionData[]) throws IOException {

      // Decodes the extent as a big-endian standard object reference, reads off any trailing
      // bytes, and keeps the exception the reference carries.
      NdrReader unmarshal = stream.newReader(extensionData);

      unmarshal.setBigEndian(true);

      StdObjRef o = new StdObjRef(false, false, unmarshal);

      byte data[] = new byte[extensionData.length - unmarshal.getPosition()];

      unmarshal.readBytes(data, "rest of extension data");

      lastException = o.getAutomationException();
    }

    /**
     * Subclasses return true for calls without a reply; invoke then sends the fragments and
     * returns without reading.
     */
    boolean isOneWay() {
      return false;
    }

  byte[] getStubData() {
    return stubData;
  }

  byte[] getResponseData() {
    return responseData;
  }

    long objectId;
    /***
    Perform the RPC and unmarshal the response.
    ***/
    void invoke(BindContext connection, Uuid ID2, long objectId, Uuid interfaceId)
                    throws IOException {
        // The caller must have checked out the connection before calling; the finally block
        // releases it.
        if (!connection.inUse)
            throw new RuntimeException(JcomMessages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);



        NdrWriter stream = null;
        Vector msgs;

        try {
            this.connection = connection;
            this.objectId = objectId;

            connection.bindInterface(interfaceId);

            stream = connection.newWriter();

            stream.setBigEndian(true);

            // The writer is moved past the room a request prefix takes, 40 bytes with an object
            // UUID or 24 without, before the stub is marshaled.
            int len = 40; // 24 header, 16 pre-stub data
            if (ID2 == null)
              len -= 16;
            stream.setPosition(len);

            marshalRequest(stream);

            stubData = stream.toByteArray();


            int pfc_flags = 0;

            msgs = new Vector();

            int max = connection.getMaxFragmentSize();
            // Stub bytes one fragment can hold after the prefix and the optional object UUID.
            int max_users_data = max - headerSize - ((ID2 == null) ?
                                                     0 : 16);


      boolean first = true;

      int authLength = (connection.getAuth() instanceof NullAuth) ? 0 : 24;
      int maxReqLen  = max_users_data - authLength;

      if (authLength != 0) {
        // leave room for the padding in front of the auth verifier
        int x = (((maxReqLen + headerSize + ((ID2 == null) ? 0 : 16)) % alignment));
        int filler     = alignment - x;
        filler         = (filler == alignment) ? 0 : filler;
        maxReqLen      = maxReqLen - filler;
      }

      long callId = connection.nextCallId();

      // 0x80 signals that an object UUID follows the opnum.
      if (ID2 != null)
        pfc_flags |= 0x80;

      Log.log(2, "Sending " + getMethodName() + " request, with RPC call id " + callId + " on ipid " + ID2);


      int running = 0;

      while(running < stubData.length) {
        int remaining = stubData.length - running;
        int stubLen = remaining;
        if (stubLen > maxReqLen)
          stubLen = maxReqLen;

        // For a final 100-byte piece with auth and no object UUID, 100+24 = 124 needs 4 pad bytes,
        // so length is 24+100+24+4 = 152.
        int length = headerSize + ((ID2 == null) ? 0 : 16) + stubLen + authLength;

        if (authLength != 0) {
          int z = ((stubLen + headerSize + ((ID2 == null) ? 0 : 16)) % alignment);
          int pad = alignment - z;
          pad = (pad == alignment) ? 0 : pad;
          length += pad;
        }

        // A piece is the last one when the remainder fits in a single fragment.
        boolean lastFragment = (remaining <= maxReqLen);

        if (first && lastFragment) {}
        else {
          if (first) {
            Log.log(3, "Sending first fragment in " + getMethodName() + " request, with RPC call id " + callId);
          }
          else if (lastFragment) {
            Log.log(3, "Sending last fragment in " + getMethodName() + " request, with RPC call id " + callId);
          }
          else
            Log.log(3, "Sending a fragment in " + getMethodName() + " request, with RPC call id " + callId);
        }
        // 0x01 marks the first fragment and 0x02 the last; a call that fits in one fragment gets
        // both.
        int flags = pfc_flags | (first ? 0x01 : 0x00) | (lastFragment ? 0x02 : 0x00);
        first = false;

        PduHeader header = new PduHeader(PduHeader.RPC_REQUEST_PTYPE, flags, callId, length, (connection.getAuth() instanceof NullAuth) ? 0 : 16);

        stream = connection.newWriter();
        header.writeHeader(stream);
        // alloc_hint gives the receiver the total stub size and is the same in every fragment.
        stream.writeUInt32(stubData.length, "u_int32", "alloc_hint");
        stream.writeInt16(connection.getContextId(interfaceId), "p_context_id_t",
                      "p_context_id");
        stream.writeInt16(getOpNum(), "u_int16", "opnum");

        if (ID2 != null) {
          stream.writeUuid(ID2, "Object");
        }

        stream.writeBytes(stubData, running, stubLen, null);

        running += stubLen;

        stream.setBigEndian(true); // auth pad is a big endian value

        writeAuthVerifier(connection, stream);

        connection.send(stream.toByteArray());

        stream.dump(stream.toByteArray());
      }


        // The call id is registered as ignored and the method returns; the finally block still
        // releases the connection.
        if(isOneWay()) {
            connection.ignoreResponse(new Long(callId));
            return;
        }

            /***
             * All done writing, now we listen for the response...
             */
            msgs = connection.receiveResponse(new Long(callId));

            Enumeration msgsEnum = msgs.elements();
            // Only the first fragment's header decides between a normal response and a fault.
            byte first_message[] = (byte[]) msgsEnum.nextElement();

            NdrReader reader = connection.createReader(first_message);

            PduHeader header = new PduHeader(reader);
            // A response is answered normally; a fault carries a fault code. Anything else is a
            // protocol error.
            if (header.getPtype() == PduHeader.RPC_RESPONSE_PTYPE) {
            }
      else if (header.getPtype() == PduHeader.RPC_FAULT_PTYPE) {
        ComErrorException ex = new ComErrorException(reader);

        stream.dump(first_message);

        Log.logError(JcomMessages.translate(JcomMessages.RPC_FAULT_RECEIVED,
                           new Object[] { Long.toString(ex.getErrorCode()),getMethodName(),
                                          Long.toString(callId)}));


        throw new AutomationException(ex.getErrorCode(), JcomMessages.INVOKE);
      }
        else {
      Log.logError(JcomMessages.translate(JcomMessages.RPC_PROTOCOL_ERROR,
                           new Object[] { getMethodName(), Long.toString(callId),
                                          Integer.toString(header.getPtype())}));

      throw new RuntimeException(JcomMessages.translate(JcomMessages.EXPECTED_RESPONSE_BUT_GOT,
                                                        Integer.toString(header.getPtype())));
        }

      Log.log(2, "Received the response to " + getMethodName() + " request, with RPC call id " + callId);

      // alloc_hint is used only to size the output buffer below.
      int alloc_hint = (int) reader.readUInt32("u_int32", "alloc_hint");
      reader.readUShort("p_context_id_t", "p_cont_id");
      reader.readUByte("u_int8", "cancel_count");
      reader.readUByte("u_int8", "reserved");

      // Each reply fragment loses headerSize bytes in front and, when it has an auth verifier, the
      // auth length plus 8 more at the end; for example, a 100-byte fragment with auth length 16
      // keeps bytes 24 to 75, which is 52 bytes.
      int stripAmount = header.getAuthLength();

      // strip the auth verifier, if any, and the header from each fragment

      if (stripAmount != 0) {
        stripAmount += 8;
      }


      stripAmount += headerSize;

      long received = 0;
      for (Enumeration e = msgs.elements(); e.hasMoreElements(); ) {
        received += ((byte[]) e.nextElement()).length;
      }
      // The starting capacity is alloc_hint clamped between zero and the bytes actually received,
      // so an oversized hint cannot force a large allocation.
      int capacity = (int) Math.min(Math.max(alloc_hint, 0), received);

      ByteArrayOutputStream output = new ByteArrayOutputStream(capacity);

      for (Enumeration e = msgs.elements(); e.hasMoreElements(); ) {
        byte data[] = (byte[]) e.nextElement();

        output.write(data, headerSize,
                     data.length - stripAmount);
      }


      responseData = output.toByteArray();

    stream.dump(responseData);

    // unmarshalResponse reads the ORPCTHAT and the results from the joined stub data.
    NdrReader unmarshal = connection.createReader(responseData);

        unmarshal.setBigEndian(true);

        unmarshalResponse(unmarshal);

        } finally {
          // A causality id is present only when writeOrpcThis ran, so it is returned only in that
          // case.
          if ((objectId != 0) && (ipid != null))
            CausalityManager.releaseCausalityId(objectId, getMethodName(), ipid);
          BindContext.release(connection);
        }


  }

    abstract void marshalRequest(NdrWriter stream) throws IOException;

  abstract void unmarshalResponse(NdrReader unmarshal) throws IOException;

}
