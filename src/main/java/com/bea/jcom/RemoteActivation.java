/*
 * Marshals the IRemoteActivation::RemoteActivation call, opnum 0, which asks a host to create an
 * object of clsid and return interface iid. marshalRequest picks one of two request encodings
 * based on a setting read once. Both encodings ask for one interface over TCP. unmarshalResponse
 * stores the OXID, the optional protocol bindings, the IRemUnknown IPID, the server version and
 * the object reference, which callers read through the getters afterwards.
 */
package com.bea.jcom;

import java.io.IOException;

// IRemoteActivation::RemoteActivation call
class RemoteActivation extends Rpc {
    private Uuid clsid;
    private Uuid iid;

    private long oxid;

    private Uuid ipidRemUnknown;

    private StdObjRef objRef;

    private DualStringArray protocolBindings;

    /**
     * Read once when the class initialises, so later changes to the setting do not affect this
     * class.
     */
    private static boolean useOldActivation = Settings.isOldActivate();

    long getOxid() {
        return oxid;
    }

    Uuid getIpidRemUnknown() {
        return ipidRemUnknown;
    }
    int majorVersion;
    int minorVersion;

    StdObjRef getObjRef() {
        return objRef;
    }

    DualStringArray getProtocolBindings() {
        return protocolBindings;
    }

    RemoteActivation(final Uuid clsid, final Uuid iid) {
        this.clsid = clsid;
        this.iid = iid;
    }

    String getMethodName() {
        return "IRemoteActivation::RemoteActivation";
    }

    /**
     * Unlike the default encoding, this one writes the object name and storage as inline zero
     * fields rather than null pointers. It also sends mode -1, gives the interface array no
     * pointer id, and writes the protocol as 16-bit TOWER_ID_TCP.
     */
    void writeLegacyRequest(final NdrWriter stream) throws IOException {
        stream.beginDump("RemoteActivationRequest in");

        // Orpc Message:
        writeOrpcThis(stream);

        stream.writeUuid(clsid, "clsid");

        stream.beginDump("pwszObjectName");
        stream.writeUInt32(0, "u_int32", "offset");
        stream.writeUInt32(0, "u_int32", "actualCount");
        stream.endDump();

        stream.beginDump("pwszObjectName");
        stream.writeUInt32(0, "u_int32", "ulCntData");
        stream.writeUInt32(0, "u_int32", "<ptr id>");
        stream.endDump();

        // without an auth verifier the impersonation level is 1
        AuthVerifier av = AuthProvider.getAuth();
        stream.writeUInt32(av == null ? 1 : av.getImpersonationLevel(), "u_int32", "clientImpLevel");
        stream.writeUInt32(-1, "u_int32", "mode");
        int numIfs = 1;
        stream.writeUInt32(numIfs, "u_int32", "interfaces");
        stream.writeUuid(iid, "iid");
        int numReqProtSeqs = 1;
        stream.writeInt16(numReqProtSeqs, "u_int16", "cRequestedProtSeqs");
        stream.beginDump("RequestedProtSeqs[]");
        //array
        final int requestedProtocol = DualStringArray.TOWER_ID_TCP;
        stream.writeUInt32(1, "u_int32", "nr elements");
        stream.writeInt16(requestedProtocol, "u_int16", "prot seq (TCP/IP)");
        //end array
        stream.endDump();
    }

    void marshalRequest(final NdrWriter stream) throws IOException {
        if (useOldActivation) {
            Log.log(3, "Using old activation marshalling code");
            writeLegacyRequest(stream);
            return;
        }

        stream.beginDump("RemoteActivationRequest in");

        // Orpc Message:
        writeOrpcThis(stream);

        stream.writeUuid(clsid, "clsid");

        stream.writeUInt32(0, "u_int32", "<ptr to pwszObjectName>");
        stream.writeUInt32(0, "u_int32", "<ptr to pObjectStorage>");

        AuthVerifier av = AuthProvider.getAuth();
        // Only a NullAuth gets level 1. Any other result must be non-null, because its
        // getImpersonationLevel is called.
        if (av instanceof NullAuth) {
            stream.writeUInt32(1, "u_int32", "clientImpLevel");
        } else {
            stream.writeUInt32(av.getImpersonationLevel(), "u_int32", "clientImpLevel");
        }
        stream.writeUInt32(0, "u_int32", "mode");
        int numIfs = 1;
        stream.writeUInt32(numIfs, "u_int32", "interfaces");
        // The interface array is sent through a pointer, so a referent id from the writer's
        // sequence comes before the array count and the IID.
        stream.writeUInt32(stream.nextSequenceNumber(), "u_int32", "interfaces ptr id");
        stream.writeUInt32(1, "u_int32", "array count");
        stream.writeUuid(iid, "iid");
        stream.writeInt16(1, "u_int16", "cRequestedProtSeqs");
        stream.writeUInt32(1, "u_int32", "nr elements");
        // Writes a literal 7 as 32 bits, where the legacy path writes TOWER_ID_TCP as 16 bits.
        stream.writeUInt32(7, "u_int32", "prot seq (TCP/IP)");
        stream.endDump();
    }

    void unmarshalResponse(final NdrReader stream) throws IOException, AutomationException {
        stream.beginDump("RemoteActivationRequest out");

        // Orpc Message:
        readOrpcThat(stream);

        oxid = stream.readInt64("hyper", "oxid");
        //drop pointer
        int ptrid = (int) stream.readUInt32("u_int32", "<ptrId>");
        if (ptrid != 0) {
            stream.readUInt32("u_int32", "size");
            protocolBindings = new DualStringArray(stream);
        }
        ipidRemUnknown = stream.readUuid("IPID", "pipidRemUnknown");
        stream.readUInt32("u_int32", "pAuthnHint");

        stream.beginDump("COMVERSION *pServerVersion");
        majorVersion = stream.readUShort("u_int16", "MajorVersion");
        minorVersion = stream.readUShort("u_int16", "MinorVersion");
        Log.log(3, "Remote server's version: " + majorVersion + "." + minorVersion);
        stream.endDump();
        // On a nonzero HRESULT the exception leaves oxid, bindings, IPID and version set, but
        // objRef stays null.
        long result = stream.readUInt32("u_int32", "result");

        if (result != 0) {
            throw new AutomationException(result);
        }


        // The interface result array's count and pointer id are skipped, then the single object
        // reference is read, followed by the array length and the per-interface result, both
        // discarded.
        stream.readUInt32("u_int32", "ulCntData");
        stream.readUInt32("u_int32", "<ptrId>");
        objRef = new StdObjRef(false, stream);

        stream.readUInt32("u_int32", "<array length>");
        stream.readUInt32("u_int32", "result");
        stream.endDump();
    }

    int getOpNum() {
        return 0;
    }
}
