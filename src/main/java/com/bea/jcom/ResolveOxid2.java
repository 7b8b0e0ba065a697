/*
 * Marshals IOXIDResolver::ResolveOxid2, opnum 4. The request carries the 64-bit OXID and asks only
 * for TCP bindings, and the response fills the bindings and IRemUnknown IPID that the getters
 * return. The auth hint, server version and final HRESULT are read only to advance the stream, so
 * a failing HRESULT does not raise an error here.
 */
package com.bea.jcom;

import java.io.IOException;

// IOXIDResolver::ResolveOxid2: resolves an OXID to its string bindings and the IPID of its IRemUnknown
class ResolveOxid2 extends Rpc {
    long oxid;
    private Uuid ipidRemUnknown;
    private DualStringArray bindings;

    String getMethodName() {
        return "IOXIDResolver::ResolveOxid2";
    }

    Uuid getIpidRemUnknown() {
        return ipidRemUnknown;
    }

    DualStringArray getBindings() {
        return bindings;
    }

    ResolveOxid2(final long oxid) {
        this.oxid = oxid;
    }

    void marshalRequest(final NdrWriter stream) throws IOException {
        stream.beginDump("IOXIDResolver::ResolveOxid2 request");
        // The aligned write pads the stream to the hyper's 8-byte boundary before writing the
        // OXID.
        stream.writeAlignedUInt64(oxid, "hyper", "oxid");

        int numRequestedProtSeqs = 1;
        // The count goes out as a 16-bit value; the type name passed along is only used in the
        // dump.
        stream.writeInt16(numRequestedProtSeqs, "u_int32", "cRequestedProtseqs");

        stream.writeUInt32(1, "u_int32", "<array length>");

        //array
        int requestedProtocol = DualStringArray.TOWER_ID_TCP;
        stream.writeInt16(requestedProtocol, "u_int32", "arRequestedProtseqs[1]");
        //end array

        stream.endDump();
    }

    void unmarshalResponse(NdrReader stream) throws IOException {
        stream.beginDump("IOXIDResolver::ResolveOxid2 response");

        int ptr1 = (int) stream.readUInt32("u_int32", "<ptrId>");

        // A null bindings pointer is fatal and is raised as a RuntimeException.
        if (ptr1 == 0) {
            throw new RuntimeException(JcomMessages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
        } else {
            stream.readUInt32("u_int32", "arrayLength");
            bindings = new DualStringArray(stream);
        }

        ipidRemUnknown = stream.readUuid("IPID", "pipidRemUnknown");

        stream.readUInt32("DWORD", "pAuthnHint");

        stream.beginDump("COMVERSION version");
        stream.readUShort("u_int16", "major");
        stream.readUShort("u_int16", "minor");
        stream.endDump();

        // And finally, the HRESULT
        stream.readUInt32("u_int32", "HRESULT");

        stream.endDump();
    }

    int getOpNum() {
        return 4;
    }
}
