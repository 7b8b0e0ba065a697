/*
 * Wraps an object reference bound to IEnumConnections. The constructor derives that reference
 * once, and every send reuses it to invoke an EnumConnectionsNextRpc built for the requested
 * count.
 */
package com.bea.jcom;

import java.io.IOException;

class EnumConnectionsProxy {
    private StdObjRef objRef;

    StdObjRef getObjRef() {
        return this.objRef;
    }

    EnumConnectionsProxy(StdObjRef objRef, AuthInfo authInfo) throws IOException {
        this.objRef = objRef.forInterface(InterfaceIds.IID_IENUM_CONNECTIONS, authInfo);
    }

    EnumConnectionsNextRpc send(int nConnections, AuthInfo authInfo) throws IOException {
        EnumConnectionsNextRpc next = new EnumConnectionsNextRpc(nConnections);
        this.objRef.invoke(next, InterfaceIds.IID_IENUM_CONNECTIONS, authInfo);
        // Returns the same call object that was passed to invoke.
        return next;
    }
}
