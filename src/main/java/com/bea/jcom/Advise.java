/*
 * Encodes and decodes a DCOM IConnectionPoint::Advise call (operation number 5). The constructor
 * marshals the sink as an IUnknown object reference, marshalRequest sends it after the ORPC
 * header, and unmarshalResponse reads the returned cookie and then the status, throwing
 * AutomationException when the status is nonzero.
 */
package com.bea.jcom;

/**
 * <i>Rpc</i> for IConnectionPoint::Advise
 *
 */
class 	Advise extends Rpc {
	StdObjRef objRef;
	long status = 0;
	long cookie;

	public StdObjRef getObjRef()	   	   { return objRef; }

	long getCookie() { return cookie; }
	public void setCookie(long val) {
		cookie = val;
	}

	Advise(Object sink) throws java.io.IOException {
    	objRef = ObjectRegistry.marshalObject(sink, InterfaceIds.IID_IUNKNOWN, null);
	}
	
	/**
	 *  @return "IConnectionPoint::Advise"
	 */
	String getMethodName() {
		return "IConnectionPoint::Advise";
	}

	/**
	 *  Writes the header, a pointer id and the sink's object reference.
	 */
	void marshalRequest(NdrWriter out) throws java.io.IOException {			
		out.beginDump("IConnectionPoint::Advise request");
		writeOrpcThis(out);
		out.writeUInt32(out.nextSequenceNumber(), "uint_32", "<ptr id>");
	    objRef.write(out, InterfaceIds.IID_IUNKNOWN, false);
		out.endDump();
	}
	
	void unmarshalResponse(NdrReader in) throws java.io.IOException {			
		in.beginDump("IConnectionPoint::Advise response");
		readOrpcThat(in);
		// The cookie is stored before the status is checked, so it is set even when the call then
		// throws; endDump is skipped in that case.
		cookie = in.readUInt32("u_int32", "cookie");
		status = in.readUInt32("u_int32", "status");
		if (status != 0)
			throw new AutomationException(status);			
		in.endDump();			
    }
	
	int getOpNum() { return 5; }
	
}
