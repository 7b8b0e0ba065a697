package com.bea.jcom;

/**
 * ISupportErrorInfo::InterfaceSupportsErrorInfo
 * asks whether an interface supports error information.
 */
class InterfaceSupportsErrorInfoRpc extends Rpc {
Uuid iid;
boolean supported;

/**
 * Returns the value of <code>supported</code>.
 *
 * @return  the supported value.
 */
boolean isSupported() {
    return supported;
}

/**
 * Sets data for this RPC operation.
 *
 * @param   iid       the IID to check error support for.
 */
InterfaceSupportsErrorInfoRpc(Uuid iid) {
    this.iid = iid;
}

/**
 * Returns a human-readable operation name for debugging purposes.
 */
String getMethodName() {
    return "ISupportErrorInfo::InterfaceSupportsErrorInfo";
}

/**
 * Serializes the contents of this object using the supplied writer. This
 * writes a request operation.
 *
 * @param   w   the writer to write the request to.
 */
void marshalRequest(NdrWriter w) throws java.io.IOException {
    w.beginDump("ISupportErrorInfo::InterfaceSupportsErrorInfo request");
    writeOrpcThis(w);
	w.writeUuid(iid, "IID");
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
    r.beginDump("ISupportErrorInfo::InterfaceSupportsErrorInfo response");
    readOrpcThat(r);
	// Status 0 means the interface supports error info; any other status is treated as
	// unsupported, not as an error.
	supported = (r.readUInt32("u_int32", "status") == 0);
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
