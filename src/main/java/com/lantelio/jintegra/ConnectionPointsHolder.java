/*
 * Passes a connection point's enumeration requests to its DispatchBridge: getConnections pages
 * through the enumeration kept under a key, and removeIpid drops that enumeration.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** The connections of one connection point, exported as an enumerator of connections. */
final class ConnectionPointsHolder {
    private final DispatchBridge bridge;

    ConnectionPointsHolder(DispatchBridge bridge) {
        this.bridge = bridge;
    }

    /** Fills the arrays with the next cookies and sinks of the enumeration kept for the key; returns how many. */
    int getConnections(Uuid key, long[] cookies, StdObjRef[] sinks) throws IOException {
        return bridge.enumerateObjects(key, cookies, sinks);
    }

    void removeIpid(Uuid key) {
        bridge.removeEnumeration(key);
    }
}
