package com.lantelio.jintegra;

import java.util.Hashtable;

/** The client's connection to one endpoint: what its bind PDUs carry. */
final class Connection {
    long callId;
    long contextHandle;
    long assocGroupId;
    private final Hashtable contextIds = new Hashtable();

    long getCallId() {
        return callId;
    }

    long getContextHandle() {
        return contextHandle;
    }

    long getAssocGroupId() {
        return assocGroupId;
    }

    /** The presentation context id of an interface: one per interface, numbered in the order asked. */
    synchronized int getPresentationContextId(Uuid iid) {
        Integer id = (Integer) contextIds.get(iid);
        if (id == null) {
            id = new Integer(contextIds.size());
            contextIds.put(iid, id);
        }
        return id.intValue();
    }
}
