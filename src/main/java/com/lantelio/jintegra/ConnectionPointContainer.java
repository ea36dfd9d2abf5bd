/*
 * Wraps a remote object's connection-point container and caches one ConnectionPoint per interface
 * id. The constructor queries the remote object for the container interface and fails at once if
 * that interface is absent. After release, the container and cache fields are null.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ConnectionPointContainer {

    private StdObjRef container;
    /**
     * Keyed by interface Uuid, so each id costs one remote FindConnectionPoint call and later
     * lookups return the same ConnectionPoint.
     */
    private Hashtable connectionPoints = new Hashtable();

    protected void finalize() throws Throwable {
        super.finalize();
        this.container = null;
        if (this.connectionPoints != null) {
            this.connectionPoints.clear();
            this.connectionPoints = null;
        }
    }

    /**
     * Releases the container reference first, then every cached connection point with the same
     * credentials, and drops the map.
     */
    public void release(AuthInfo ai) {
        this.container.release(ai);
        this.container = null;
        Enumeration enm = this.connectionPoints.elements();
        while (enm.hasMoreElements()) {
            ConnectionPoint cp = (ConnectionPoint) enm.nextElement();
            cp.release(ai);
        }
        this.connectionPoints.clear();
        this.connectionPoints = null;
    }

    ConnectionPointContainer(StdObjRef container, AuthInfo ai) throws IOException {
        this.container = container.queryInterface(IidRegistry.IID_ICONNECTION_POINT_CONTAINER, ai);
        if (this.container == null) {
            // A null reply from queryInterface is turned into a ClassCastException, so no
            // half-built container is ever returned.
            throw new ClassCastException(MessageStrings.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
        }
    }

    ConnectionPoint findConnectionPoint(Uuid iid, AuthInfo ai) throws IOException {
        ConnectionPoint cp = (ConnectionPoint) this.connectionPoints.get(iid);
        if (cp != null) {
            return cp;
        }
        FindConnectionPoint request = new FindConnectionPoint(iid);
        this.container.invoke(request, IidRegistry.IID_ICONNECTION_POINT_CONTAINER, ai);
        StdObjRef cpRemote = request.getConnectionPoint();
        cp = new ConnectionPoint(cpRemote);
        this.connectionPoints.put(iid, cp);
        return cp;
    }
}
