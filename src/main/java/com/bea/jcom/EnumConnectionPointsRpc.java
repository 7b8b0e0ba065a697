package com.bea.jcom;

import java.io.IOException;

/**
 * IConnectionPointContainer::EnumConnectionPoints.
 */
class EnumConnectionPointsRpc extends Rpc {
    // The following is used during unmarshalResponse:

    /**
     * Reference to remote enumeration.
     */
    StdObjRef enumRef;

    /**
     * Returns the value of <code>enumRef</code>.
     *
     * @return  the enumRef value.
     */
    StdObjRef getEnumRef() {
        return enumRef;
    }

    /**
     * Returns a human-readable operation name for debugging purposes.
     */
    String getMethodName() {
        return "IConnectionPointContainer::EnumConnectionPoints";
    }

    /**
     * Writes this operation to the supplied stream, using the standard
     * DCERPC conventions for struct encoding.
     * For this operation, there is no request data.
     *
     * @param   w   the NDR writer to receive the encoded output data.
     */
    void marshalRequest(NdrWriter w) throws java.io.IOException {
        w.beginDump("IConnectionPointContainer::EnumConnectionPoints in");
        writeOrpcThis(w);
        w.endDump();
    }

    /**
     * Reads from the supplied stream, using the standard
     * DCERPC conventions for struct deserialization.
     *
     * @param   r   the stream to be decoded.
     */
    void unmarshalResponse(NdrReader r) throws java.io.IOException {
        r.beginDump("IConnectionPointContainer::EnumConnectionPoints out");
        readOrpcThat(r);
        r.beginDump("IEnumConnectionPoints **ppEnum");

        // A zero referent ID means the server returned no enumerator; this is treated as fatal.
        if (r.readUInt32("u_int32", "<ptrId>") == 0) {
            //
            // Read the next value so it can be logged as decimal.
            //
            long ptrId = 0;
            try {
                // The next value is read only so it can be logged; a read failure here still leads
                // to the same exception.
                ptrId = r.readUInt32("u_int32", "<ptrId>");
            } catch (IOException ignored) {
            }

            Log.warn(JcomMessages.translate(JcomMessages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(ptrId)));
            throw new RuntimeException(JcomMessages.NO_PPCP_IN_RESPONSE);
        }

        // The enumerator's object reference follows the non-zero referent ID in the stream.
        enumRef = new StdObjRef(false, r);
        r.endDump();
        r.endDump();
    }

    /**
     * Returns the opnum for this operation.
     *
     * @return  the opnum.
     */
    int getOpNum() {
        return 7;
    }
}
