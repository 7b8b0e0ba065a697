package com.bea.jcom;

import java.io.IOException;

// IRemUnknown::RemQueryInterface
//
//	[input]
//	tagRemQueryInterface(
//		[ref, in] IPID* ripid,
//		[in] unsigned long cRefs,
//		[in] unsigned short cIids,
//		[in, size_is(cIids)] IID* iids) = 3;
//
//	[output]
//	[full] REMQIRESULT** ppQIResults,
//	[out] HRESULT* phr;
class RemQueryInterface extends Rpc {
    /**
     * The IPID of the interface the query is made on.
     */
    Uuid ripid;
    Uuid iid;
    StdObjRef objRef;

    StdObjRef getObjRef() {
        return objRef;
    }

    RemQueryInterface(final Uuid ripid, final Uuid iid) {
        this.ripid = ripid;
        this.iid = iid;
    }

    String getMethodName() {
        return "IRemUnknown::RemQueryInterface";
    }

    /**
     * Requests a single IID, with the element count written ahead of the UUID as a conformant
     * array.
     */
    void marshalRequest(final NdrWriter stream) throws IOException {
        stream.beginDump("IRemUnknown::RemQueryInterface in");

        writeOrpcThis(stream);

        stream.writeUuid(ripid, "ripid");

        // Asks the server to grant 30 public references on the returned interface.
        int cRefs = 30;
        stream.writeUInt32(cRefs, "u_int32", "cRefs");

        int cIids = 1;
        // Written with writeUShort, so this is a 16-bit value even though the label says u_int32.
        stream.writeInt16(cIids, "u_int32", "cIids");
        stream.beginDump("IID* iids");
        //array
        stream.writeUInt32(1, "u_int32", "<array elt count>");
        stream.writeUuid(iid, "iid");
        stream.endDump();
        //end struct
    }

    void unmarshalResponse(final NdrReader stream) throws IOException {
        stream.beginDump("IRemUnknown::RemQueryInterface out");

        readOrpcThat(stream);

        // [full] REMQIRESULT** ppQIResults
        stream.beginDump("REMQIRESULT** ppQIResults");

        int ptr1 = (int) stream.readUInt32("u_int32", "<ptrId>");

        // A null result pointer is treated as a protocol failure. The remaining bytes are logged
        // in hex before throwing.
        if (ptr1 == 0) {
            // no result: dump the rest of the response for the log
            StringBuffer sb = new StringBuffer();
            int len = stream.bytesAvailable();
            for (int i = 0; i < len; i++) {
                int b = stream.readByte(null, null);
                sb.append(Integer.toHexString(b) + " ");
            }
            Log.logError(JcomMessages.translate(JcomMessages.NO_QI_RESULT, sb));

            throw new RuntimeException(JcomMessages.NO_QI_RESULTS_IN_RESPONSE);
        } else {
            long stdResult;
            long count = stream.readUInt32("HRESULT", "count");

            // Only a count of exactly 1 is parsed. With any other count objRef stays null, but the
            // status word is still read.
            if (count == 1) {
                // get the result
                stdResult = stream.readUInt32("HRESULT", "hResult");

                if (stdResult != 0) {
                    // failed: log it and stop reading
                    Log.logError("HRESULT: " + stdResult);
                    // Returns without closing the structs or reading the trailing status, so
                    // objRef stays null.
                    return;
                } else {
                    // The object reference starts on an 8-byte boundary.
                    stream.align(8);
                    objRef = new StdObjRef(stream);
                    Log.log(3, "Objref read: " + objRef);
                }
            }
        }
        stream.endDump();

        // [out] HRESULT* phr
        stream.readUInt32("u_int32", "status");
        stream.endDump();
    }

    int getOpNum() {
        return 3;
    }
}
