/*
 * Wraps a remote object reference so that event sinks can subscribe to and unsubscribe from it
 * through IConnectionPoint calls. advise sends the sink, finds the local proxy for the reference
 * the call returns, tags that proxy with the event source and returns the server's cookie.
 * unadvise finds the sink's proxy first, then sends the cookie back and clears the tag.
 */
package com.bea.jcom;

import java.io.IOException;

class ConnectionPoint {

    private StdObjRef stdObjRef;

    /**
     * Release this ConnectionPoint
     */
    void release(AuthInfo authInfo) {
        stdObjRef.release(authInfo);
    }

    ConnectionPoint(StdObjRef stdObjRef) throws IOException {
        this.stdObjRef = stdObjRef;
    }

    Long advise(Object sinkObj, Object eventSource, AuthInfo authInfo)
   throws IOException {
        Advise advise = new Advise(sinkObj);
        stdObjRef.invoke(advise, InterfaceIds.IID_ICONNECTION_POINT, authInfo);
        Log.log(3,
                "Advise returned cookie: " + advise.getCookie() +
                " and status " + advise.status);
        ObjectProxy op = null;
        // In native mode the returned reference is cast to NativeObjRef for its proxy; otherwise
        // the proxy is looked up by IPID in the registry.
        if (Dispatch.isNativeMode()) {
            NativeObjRef nr = (NativeObjRef) advise.getObjRef();
            op = nr.getProxy();
        } else {
            op = ObjectRegistry.getByIpid(advise.getObjRef().getIpid());
        }
        // A missing proxy is only logged, and the cookie is still returned.
        if (op == null) {
            Log.logError(JcomMessages.translate(JcomMessages.CANNOT_FIND_OBJECT_PROXY, advise.getObjRef()));
        }
        else op.setEventSource(eventSource);
        return new Long(advise.getCookie());
    }

    void unadvise(Long cookie, Object sinkObj, AuthInfo authInfo)
    throws IOException {
        ObjectProxy op;

        if (Dispatch.isNativeMode()) {
            op = NativeObjectProxy.proxyFor(sinkObj);
        } else {
            op = ObjectRegistry.getProxy(sinkObj);
        }
        // An unknown sink stops here, so no UnAdvise call is sent for this cookie.
        if (op == null) {
            Log.logError(JcomMessages.translate(JcomMessages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, sinkObj));
            return;
        }
        UnAdvise unadvise = new UnAdvise(cookie);
        stdObjRef.invoke(unadvise, InterfaceIds.IID_ICONNECTION_POINT, authInfo);
        // Reached only if the remote call did not throw, so a failed UnAdvise leaves the event
        // source set.
        op.setEventSource(null);
    }

    EnumConnectionsProxy findConnectionPoint(AuthInfo authInfo)
    throws IOException {
        EnumConnectionPointsRpc findConnection = new EnumConnectionPointsRpc();
        stdObjRef.invoke(findConnection, InterfaceIds.IID_ICONNECTION_POINT, authInfo);
        return new EnumConnectionsProxy(findConnection.getEnumRef(), authInfo);
    }
}
