package com.bea.jcom;

/**
 * RemAddRef on a remote endpoint.
 */
class RemAddRefRpc extends Rpc {
Uuid ipid;
int publicRefs;

/**
 * Sets data for this RPC operation.
 *
 * @param   ipid          the target ipid.
 * @param   publicRefs    the number of public references to add.
 */
RemAddRefRpc(Uuid ipid, int publicRefs) {
    this.ipid = ipid;
    this.publicRefs = publicRefs;
}

/**
 * Returns a human-readable operation name for debugging purposes.
 */
String getMethodName() {
    return "IRemUnknown::RemAddRef";
}

/**
 * Serializes the contents of this object using the supplied writer. This
 * writes a request operation.
 *
 * @param   w   the writer to write the request to.
 */
void marshalRequest(NdrWriter w) throws java.io.IOException {
    w.beginDump("IRemUnknown::RemAddRef in");
    writeOrpcThis(w);

    // Always sends exactly one interface reference, so the response must carry exactly one
    // HRESULT.
    w.writeInt16(1, "u_int16", "cInterfaceRefs");

    w.writeUInt32(1L, "u_int32", "<array length>");
    w.beginDump("REMINTERFACEREF        InterfaceRefs[]");

		Log.log(3, "Adding " + publicRefs + " references on ipid " + ipid);

    w.writeUuid(ipid, "ipid");
    w.writeUInt32(publicRefs, "u_int32", "cPublicRefs");
    // Only public references are added; private references are always 0.
    w.writeUInt32(0L, "u_int32", "cPrivateRefs");

    w.endDump();
    w.endDump();
}

/**
 * Reads the response from the supplied packet, populating the data fields
 * represented by this object (in accordance with the DCOM protocol).
 *
 * @param   r   the reader to read the response from.
 **/
void unmarshalResponse(NdrReader r) throws java.io.IOException {
	r.beginDump("IRemUnknown::RemAddRef out");
    readOrpcThat(r);
		
	// The array length is read but not checked; exactly one HRESULT is read below.
	r.readUInt32("u_int32", "<array length>");
	r.beginDump("HRESULT*               pResults");
		
 	/*
	 * Note that we expect to read a single HRESULT.
	 */
	long herror = r.readUInt32("u_int32", "HRESULT");
	if (herror != 0) {
		Log.warn(JcomMessages.translate(JcomMessages.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(herror)));
		// A failing HRESULT throws before the scopes are closed, so the reader's begin and end
		// calls are left unbalanced.
		throw new AutomationException(herror);
	}
  r.endDump();
			
	r.endDump();
}

/**
 * Returns the opnum (DCE-rpc operation number) for this operation.
 *
 * @return  the opnum.
 */
int getOpNum() {
    return 4;
}
}
