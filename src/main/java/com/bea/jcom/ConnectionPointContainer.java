/*
 * Holds the IConnectionPointContainer interface of a remote object and caches one ConnectionPoint
 * per interface id. The constructor must obtain that interface. getConnectionPoint serves later
 * requests from the cache or asks the server and stores the result. release gives up the container
 * reference and every cached point together.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer {

    private StdObjRef stdObjRef;
    private Hashtable connectionPoints = new Hashtable();
   

    /**
     * Finalization only drops local references; remote releases are sent only by release().
     */
    protected void finalize() throws Throwable {
        Log.log(3,
                "ConnectionPointContainer finalized");
        super.finalize();
        stdObjRef = null;
       	if (connectionPoints != null) {
        	connectionPoints.clear();
        	connectionPoints = null;
        }
    }

    /**
     * Release this connection point container and ALL connection
     * point objects this container caches. 
     * If needed, a new container and/or new connection point objects 
     * MUST be re-obtained
     */
    public void release(AuthInfo authInfo) {
        stdObjRef.release(authInfo);
        stdObjRef = null;
        // Each cached ConnectionPoint holds its own remote reference, released with the same auth
        // info.
        for (Enumeration ee = connectionPoints.elements(); ee.hasMoreElements();) {
            ((ConnectionPoint) ee.nextElement()).release(authInfo);
        }
        connectionPoints.clear();
        connectionPoints = null;
    }

    ConnectionPointContainer(StdObjRef stdObjRef, AuthInfo authInfo)
    throws IOException {
        // A null result means the remote object lacks the interface, reported as
        // ClassCastException.
        this.stdObjRef = stdObjRef.queryInterface(InterfaceIds.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        if (this.stdObjRef == null ) {
            throw new ClassCastException(JcomMessages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
        }
    }

    ConnectionPoint getConnectionPoint(Uuid iid, AuthInfo authInfo) throws IOException {
        // Keyed by interface id, so repeated lookups share one ConnectionPoint and remote
        // reference.
        ConnectionPoint connection = (ConnectionPoint) connectionPoints.get(iid);
        if (connection != null) return connection;

        FindConnectionPoint finder = new FindConnectionPoint(iid);
        stdObjRef.invoke(finder, InterfaceIds.IID_ICONNECTION_POINT_CONTAINER, authInfo);
        StdObjRef cpRef = finder.getConnectionPoint();
        ConnectionPoint cpi = new ConnectionPoint(cpRef);
        connectionPoints.put(iid, cpi);
        return cpi;
    }
}
