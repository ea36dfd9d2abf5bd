package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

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

    /*
     * The members below are those that Rpc calls. Opening, binding, sending and receiving are the
     * client side's (issue 7): until it lands they throw UnsupportedOperationException.
     */
    boolean inUse;
    int maxFragmentSize = 5840;
    PduTail auth = new NullAuth();

    NDROutputStream newOutputStream() {
        return new NDROutputStream(true, null);
    }

    NdrReader newReader(byte[] bytes) {
        return new NdrReader(true, new ByteArrayInputStream(bytes), null);
    }

    NdrReader newReader(byte[] bytes, boolean littleEndian) {
        return new NdrReader(littleEndian, new ByteArrayInputStream(bytes), null);
    }

    int getMaxFragmentSize() {
        return maxFragmentSize;
    }

    PduTail getAuth() {
        return auth;
    }

    long getAuthContextId() {
        return contextHandle;
    }

    synchronized long nextCallId() {
        return ++callId;
    }

    int getContextId(Uuid iid) {
        return getPresentationContextId(iid);
    }

    void useInterface(Uuid iid) throws IOException {
        throw new UnsupportedOperationException();
    }

    void send(byte[] pdu) throws IOException {
        throw new UnsupportedOperationException();
    }

    Vector awaitResponse(Long callId) throws IOException {
        throw new UnsupportedOperationException();
    }

    void ignoreResponse(Long callId) {
        throw new UnsupportedOperationException();
    }

    static void release(Connection connection) {
        connection.inUse = false;
    }
}
