/*
 * Marshals the IRemUnknown::RemRelease call, opnum 5, which drops public references on one or more
 * IPIDs. Counts come from a map of Uuid to RefCount, either supplied by the caller or built for a
 * single IPID. The response carries only the ORPCTHAT.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// IRemUnknown::RemRelease
class RemRelease extends Rpc {
    Hashtable refsByIpid;

    /**
     * The map goes from Uuid to RefCount. It is used as given, so changes made to it before
     * marshalRequest are sent.
     */
    RemRelease(final Hashtable refsByIpid) {
        this.refsByIpid = refsByIpid;
    }

    RemRelease(final Uuid ipid, final int refcount) {
        refsByIpid = new Hashtable();
        refsByIpid.put(ipid, new RefCount(refcount));
    }

    String getMethodName() {
        return "IRemUnknown::RemRelease";
    }

    void marshalRequest(final NdrWriter stream) throws IOException {
        stream.beginDump("IRemUnknown::RemRelease in");

        writeOrpcThis(stream);

        int size = refsByIpid.size();
        // The entry count is written twice, first as the 16-bit cInterfaceRefs and then as the
        // 32-bit conformant array length.
        stream.writeInt16(size, "u_int16", "cInterfaceRefs");

        stream.writeUInt32(size, "u_int32", "<array length>");

        stream.beginDump("REMINTERFACEREF        InterfaceRefs[]");

        Log.log(3, "Releasing " + size + " ipids");
        // Entries follow the Hashtable's key enumeration order, not insertion order.
        for (Enumeration e = refsByIpid.keys(); e.hasMoreElements(); ) {
            Uuid ipid = (Uuid) e.nextElement();
            // Every value must be a RefCount, or the cast throws ClassCastException partway
            // through the request.
            int numPublicRefs = ((RefCount) refsByIpid.get(ipid)).value;
            Log.log(3, "Releasing " + numPublicRefs + " references on ipid " + ipid);

            stream.writeUuid(ipid, "ipid");
            stream.writeUInt32(numPublicRefs, "u_int32", "cPublicRefs");
            // Private references are never released by this call; each entry sends a count of
            // zero.
            stream.writeUInt32(0, "u_int32", "cPrivateRefs");
        }

        stream.endDump();
        stream.endDump();
    }

    void unmarshalResponse(final NdrReader stream) throws IOException {
        stream.beginDump("IRemUnknown::RemRelease out");

        // Orpc Message:
        readOrpcThat(stream);

        stream.endDump();
    }

    int getOpNum() {
        return 5;
    }
}
