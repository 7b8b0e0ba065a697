package com.bea.jcom;

/**
 * EnumConnections::Next
 */
class EnumConnectionsNextRpc extends Rpc {
int count;
long[] cookies;
StdObjRef[] connections;

/**
 * Sets data for this RPC operation.
 *
 * @param   count       number of entries to fetch.
 */
EnumConnectionsNextRpc(int count) throws java.io.IOException {
    this.count = count;
}

/**
 * Returns a human-readable operation name for debugging purposes.
 */
String getMethodName() {
    return "EnumConnections::Next";
}

/**
 * Serializes the contents of this object using the supplied writer. This
 * writes a request operation.
 *
 * @param   w   the writer to write the request to.
 */
void marshalRequest(NdrWriter w) throws java.io.IOException {
    w.beginDump("EnumConnections::Next request");
    writeOrpcThis(w);

    w.writeUInt32(count, "uint_32", "cConnections");

    w.endDump();
}

/**
 * Reads the response from the supplied packet, populating the data fields
 * represented by this object (in accordance with the DCOM protocol).
 *
 * @param   r   the reader to read the response from.
 */
void unmarshalResponse(NdrReader r)
    throws java.io.IOException {
	r.beginDump("EnumConnections::Next response");
    readOrpcThat(r);

    r.readUInt32("u_int32", "expected count");
    r.readUInt32("u_int32", "offset");
    long actual = r.readUInt32("u_int32", "count");
    // Rejects a returned count above the requested one before sizing the arrays; the cast to int
    // below relies on this bound.
    if (actual < 0 || actual > count)
        throw new java.io.IOException("EnumConnections::Next returned " + actual
                + " entries, requested " + count);

	cookies = new long[(int)actual];
	connections = new StdObjRef[(int)actual];

	// The connection data entries are read first, one referent ID and cookie each, then all object
	// references follow in a second pass.
	for (int j = 0; j < actual; j++) {
    	r.readUInt32("u_int32", "<ptr id>");
	    cookies[j] = r.readUInt32("u_int32", "cookie");
	}

	for (int k = 0; k < actual; k++)
    	connections[k] = new StdObjRef(false, false, r);

	// Fetched count and status are read to consume the stream but not used.
	r.readUInt32("u_int32", "lpcFetched");
	r.readUInt32("u_int32", "status");
	r.endDump();
}

/**
 * Returns the opnum (DCE-rpc operation number) for this operation.
 *
 * @return  the opnum.
 */
int getOpNum() {
    return 3;
}
}
