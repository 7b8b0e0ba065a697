package com.bea.jcom;

import java.util.Enumeration;
import java.util.Vector;

/**
 * IOXIDResolver::ComplexPing, which is used for the keep-alive protocol for
 * oxids.
 */
class ComplexPingRpc extends Rpc {
    // The following are used during marshalRequest:

    /**
     * List of 8-byte OIDs not previously included in ping vector.
     */
    Vector add;

    /**
     * List of 8-byte OIDs that have been deleted.
     */
    Vector del;

    // The following are used during unmarshalResponse:

    /**
     * Ping set ID (if not 0).
     */
    long setId;

    /**
     * Ping backoff factor returned by the server.
     */
    int pingBackoffFactor;

    /**
     * The HRESULT/status code returned by server.
     */
    long hresult;

    /**
     * Sequence number read from a request.
     */
    int sequenceNum;
    /**
     * Shared across all instances; nextSequence is synchronized on the class, so concurrent pings
     * get distinct numbers.
     */
    private static int sequenceCounter = 0;
    private static Object sequenceLock = new Object();

    public Vector getAdd() {
        return add;
    }

    public Vector getDel() {
        return del;
    }

    /**
     * Returns the ping set ID.
     */
    long getSetId() {
        return setId;
    }

    /**
     * Sets the ping set ID.
     */
    void setSetId(long setId) {
        this.setId = setId;
    }

    /**
     * Returns the next instance sequence number.
     */
    private synchronized static int nextSequence() {
        return sequenceCounter++;
    }

    /**
     * Creates a new Rpc object for the IOXIDResolver::ComplexPing function.
     *
     * @param   add     vector of OIDs to insert.
     * @param   del     vector of OIDs to delete.
     * @param   setId   the previous set ID associated with this
     *                    complex ping (which may be 0 for the first
     *                    instantiation).
     */
    ComplexPingRpc(Vector add,
                   Vector del,
                   long setId) {
        this.add = add;
        this.del = del;
        this.setId = setId;
    }

    /**
     * Default constructor for receiving request.
     */
    ComplexPingRpc() {
        add = new Vector();
        del = new Vector();
    }

    /**
     * Returns a human-readable operation name for debugging purposes.
     */
    String getMethodName() {
        return "IOXIDResolver::ComplexPing";
    }

    /**
     * Deserializes the contents of the supplied packet and binds this object
     * to the data in accordance with the DCOM protocol.
     *
     * @param   r   the reader to use to read request from.
     */
    void readRequest(NdrReader r)
            throws java.io.IOException {
        int i;


        r.beginDump("IOXIDResolver::ComplexPing request [in]");

        add = new Vector();
        del = new Vector();

        setId = r.readInt64("SETID", "pSetId");
        // Counts are 16-bit on the wire, so at most 65535 OIDs can be added or removed per call.
        sequenceNum = r.readUShort("u_int16", "SequenceNum");
        int addSize = r.readUShort("u_int16", "cAddToSet");
        int delSize = r.readUShort("u_int16", "cDelFromSet");

        // Each OID array is preceded by a referent ID and a conformant length; both are read and
        // not checked against the counts.
        r.readUInt32("u_int32", "<ptr id>");
        r.readUInt32("u_int32", "<array length>");

        r.beginDump("OID AddToSet[]");
        for (i = 0; i < addSize; i++) {
            add.addElement(new Long(r.readInt64("OID", "oid")));
        }

        r.endDump();

        r.readUInt32("u_int32", "<ptr id>");
        r.readUInt32("u_int32", "<array length>");

        r.beginDump("OID DelFromSet[]");
        // Nests a second AddToSet scope inside DelFromSet; the three ends below close it,
        // DelFromSet and the request.
        r.beginDump("OID AddToSet[]");
        for (i = 0; i < delSize; i++) {
            del.addElement(new Long(r.readInt64("OID", "oid")));
        }
        r.endDump();
        r.endDump();
        r.endDump();
    }

    /**
     * Serializes the contents of this object using the supplied writer. This
     * writes a request operation.
     *
     * @param   w   the writer to write the request to.
     */
    void marshalRequest(NdrWriter w) throws java.io.IOException {
        w.beginDump("IOXIDResolver::ComplexPing request [out]");

        w.writeAlignedUInt64(setId, "SETID", "pSetId");
        // Every serialization takes a new sequence number, so re-sending the same object sends a
        // different SequenceNum.
        w.writeInt16(nextSequence(), "u_int16", "SequenceNum");
        // Sizes are written as 16-bit values; more than 65535 OIDs in one list cannot be encoded
        // faithfully.
        w.writeInt16(add.size(), "u_int16", "cAddToSet");
        w.writeInt16(del.size(), "u_int16", "cDelFromSet");

        w.writeUInt32(w.nextSequenceNumber(), "u_int32", "<ptr id>");
        w.writeUInt32(add.size(), "u_int32", "<array length>");

        w.beginDump("OID AddToSet[]");

        for (Enumeration e = add.elements(); e.hasMoreElements();) {
            w.writeAlignedUInt64(((Long) e.nextElement()).longValue(), "hyper", "OID");
        }

        w.endDump();

        w.writeUInt32(w.nextSequenceNumber(), "u_int32", "<ptr id>");
        w.writeUInt32(del.size(), "u_int32", "<array length>");

        w.beginDump("OID DelFromSet[]");
        for (Enumeration e = del.elements(); e.hasMoreElements();) {
            w.writeAlignedUInt64(((Long) e.nextElement()).longValue(), "hyper", "OID");
        }
        w.endDump();
        w.endDump();
    }

    /**
     * Reads the response from the supplied packet, populating the data fields
     * represented by this object (in accordance with the DCOM protocol). This
     * sets the <code>setId</code> field.
     *
     * @param   r   the reader to read the response from.
     */
    void unmarshalResponse(NdrReader r)
            throws java.io.IOException {
        r.beginDump("IOXIDResolver::ComplexPing response [in]");

        setId = r.readInt64("SETID", "setId");
        pingBackoffFactor = r.readUShort("u_int16", "pPingBackoffFactor");
        hresult = r.readUInt32("u_int32", "HRESULT");

        r.endDump();
    }

    /**
     * Writes a IOXIDResolver::ComplexPing response with the supplied status
     * and the <code>setId</code> field.
     *
     * @param   w           the writer to use to encode the response.
     * @param   hresult     the HRESULT or 32-bit status code for the operation.
     */
    void writeResponse(NdrWriter w, long hresult) throws java.io.IOException {
        w.beginDump("IOXIDResolver::ComplexPing response [out]");

        w.writeAlignedUInt64(setId, "SETID", "setId");
        // Server responses always send a ping backoff factor of 0.
        w.writeInt16(0, "u_int16", "pPingBackoffFactor");
        w.writeUInt32(hresult, "u_int32", "HRESULT");

        w.endDump();
    }

    /**
     * Returns the opnum (DCE-rpc operation number) for this operation.
     *
     * @return  the opnum.
     */
    int getOpNum() {
        return 2;
    }
}
