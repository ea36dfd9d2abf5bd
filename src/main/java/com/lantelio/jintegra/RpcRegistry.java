/*
 * Tracks causality ids per thread and per call id. setCurrentIid and clearCurrentIid bracket the
 * serving of a call so acquire can inherit its id. acquire and release must pair up per call id,
 * and a use count decides when the shared entry is dropped. Both tables are changed only under the
 * class lock.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * The causality ids of calls: the id of the call that the current thread serves, which the calls made
 * while serving it carry on, and the ids shared by the calls made under one call id.
 */
final class RpcRegistry {
    /**
     * Per thread, so calls served on different threads keep separate ids.
     */
    private static final ThreadLocal currentIid = new ThreadLocal();
    /**
     * Keyed by the call id as a Long. This table and usesByCall always gain and lose a key
     * together.
     */
    private static final Hashtable idsByCall = new Hashtable();
    private static final Hashtable usesByCall = new Hashtable();
    private static final Object defaultContext = new Object();

    private RpcRegistry() {
    }

    static void setCurrentIid(Uuid iid) {
        currentIid.set(iid);
    }

    static void clearCurrentIid() {
        currentIid.set(null);
    }

    /**
     * The causality id for a call: the one kept for the call id when it is not 0, else the one of the
     * call that the current thread serves, else a new one.
     */
    static synchronized Uuid acquire(long callId, String interfaceName) {
        Uuid current = (Uuid) currentIid.get();
        // Call id 0 is never recorded, so release has nothing to undo for it.
        if (callId == 0L) {
            return current != null ? current : new Uuid();
        }
        Long key = new Long(callId);
        Uuid id = (Uuid) idsByCall.get(key);
        if (id == null) {
            // Example: two acquires for call id 7 return the same id and raise its count to 2, and
            // two releases remove it.
            id = current != null ? current : new Uuid();
            idsByCall.put(key, id);
            usesByCall.put(key, new RefCount(0));
        }
        ((RefCount) usesByCall.get(key)).increment(1);
        return id;
    }

    /** Gives back a causality id that acquire handed out for the call id; the last one frees it. */
    static synchronized void release(long callId, String interfaceName, Uuid id) {
        Long key = new Long(callId);
        RefCount uses = (RefCount) usesByCall.get(key);
        // An unknown call id, or an id other than the one recorded, changes nothing.
        if (uses != null && id.equals(idsByCall.get(key))) {
            uses.decrement(1);
            if (uses.count <= 0) {
                idsByCall.remove(key);
                usesByCall.remove(key);
            }
        }
    }

    /** The context of the objects exported outside of a call that has one. */
    static Object getDefaultContext() {
        return defaultContext;
    }
}
