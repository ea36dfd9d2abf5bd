/*
 * Manages one client connection to an endpoint. getConnection takes a free pooled connection or
 * opens one and marks it in use, and useInterface binds each interface before its first call.
 * Requests are written under the lock on out, while newPDU runs on the reader thread and files
 * each fragment by call id. When the last fragment arrives, the call moves to complete and
 * notifyAll wakes the thread blocked in awaitResponse. All call state is guarded by this object's
 * monitor. connectionClosed marks the connection closed, drops it from its pool and wakes every
 * waiter so it can fail.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The client's connection to one endpoint: a socket that PDUManager opens, the interfaces bound on it
 * (bind, then alter_context for each further one), and the response fragments of its calls, which
 * arrive through newPDU and are handed to the call that waits for them. Connections are pooled per endpoint.
 */
final class Connection implements PDUFeedable {
    /** The connections of each endpoint (ObjectBindings): a free one is taken before a new one is opened. */
    static final Hashtable pools = new Hashtable();

    /**
     * nextCallId increments this before use, so the first id handed out is 1.
     */
    long callId;
    long contextHandle;
    long assocGroupId;
    /**
     * Maps each interface id to an Integer context number, assigned 0, 1, 2 and so on in the order
     * first asked.
     */
    private final Hashtable contextIds = new Hashtable();

    /**
     * Set under the pool's lock by getConnection and cleared by release.
     */
    boolean inUse;
    /**
     * Starts at 5840; a bind acknowledgement can only lower it, through Math.min, and never raise
     * it.
     */
    int maxFragmentSize = 5840;
    PduTail auth = new NullAuth();

    private OutputStream out;
    private boolean closed;
    private Vector pool;
    /** The fragments received so far of each call, by call id, and the calls whose fragments are all in. */
    private final Hashtable partial = new Hashtable();
    private final Hashtable complete = new Hashtable();
    private final Hashtable ignored = new Hashtable();

    /** Opens a connection to the host's port; its fragments come in on the reader thread that PDUManager starts. */
    Connection(String host, int port) throws IOException {
        PDUManager manager = (PDUManager) Manager.get(Connection.class, PDUManager.class);
        // This object is passed as the PDUFeedable, and the returned stream is the one send writes
        // to.
        out = manager.openConnection(host, port, -1, PropertyLookup.getSocketTimeout(), this);
    }

    /** A free connection to the endpoint, marked in use; Rpc.invoke gives it back with release. */
    static Connection getConnection(ObjectBindings endpoint, Uuid iid, AuthInfo authInfo) throws IOException {
        Vector pool;
        // The pools table is locked only to find or create the endpoint's vector; the search then
        // locks just that vector.
        synchronized (pools) {
            pool = (Vector) pools.get(endpoint);
            if (pool == null) {
                pool = new Vector();
                pools.put(endpoint, pool);
            }
        }
        synchronized (pool) {
            for (int i = 0; i < pool.size(); i++) {
                Connection c = (Connection) pool.elementAt(i);
                if (!c.inUse && !c.closed) {
                    c.inUse = true;
                    return c;
                }
            }
        }
        // The new connection is opened outside both locks, so two threads may each open one; both
        // are added to the pool.
        Connection c = new Connection(endpoint.getHost(), endpoint.getPort());
        c.inUse = true;
        c.pool = pool;
        pool.addElement(c);
        return c;
    }

    /** Where the exporter's bindings name another host than the one its resolver was reached by, they take that host at their port. */
    static void adjustBindings(ObjectBindings bindings, ObjectBindings reached) {
        String host = reached.getHost();
        // Example: if the bindings name host alpha but the resolver was reached at beta, beta is
        // added and the port read before the call is set again afterwards.
        if (host != null && !host.equalsIgnoreCase(bindings.getHost())) {
            int port = bindings.getPort();
            bindings.addStringBinding(ObjectBindings.TAG_NETWORK_ADDRESS, host);
            bindings.setPort(port);
        }
    }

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

    /**
     * Synchronized so that concurrent callers never get the same id.
     */
    synchronized long nextCallId() {
        return ++callId;
    }

    int getContextId(Uuid iid) {
        return getPresentationContextId(iid);
    }

    /**
     * Makes sure that the interface is bound: the first interface by a bind, each further one by an
     * alter_context. The reply gives the size of the fragments that the server takes and the association group.
     */
    synchronized void useInterface(Uuid iid) throws IOException {
        // The thread's PduTail is set to this connection's auth even when the interface is already
        // bound.
        PduTail.ofThread.set(auth);
        if (contextIds.containsKey(iid)) {
            return;
        }
        // This must be read before getPresentationContextId adds the interface, or the check would
        // never be true.
        boolean first = contextIds.isEmpty();
        getPresentationContextId(iid);
        try {
            long id = nextCallId();
            RpcBindPdu bind = first ? new RpcBindPdu(iid, 0, this, auth) : new RpcAlterContextPdu(iid, 0, this);
            sendPdu(bind, id);
            // Only the first fragment of the reply is parsed.
            byte[] reply = (byte[]) awaitResponse(new Long(id)).firstElement();
            NdrReader in = newReader(reply);
            RpcFragmentHeader header = new RpcFragmentHeader(in);
            IRpcCommonHeader values = (IRpcCommonHeader) InternalInstanciator.getObj(bind);
            // The reply type is matched against codes that come from the object
            // InternalInstanciator gives for the bind. A match with getValue(4) reads an
            // acknowledgement with the fragment size and association group.
            if (header.getType() == values.getValue(4)) {
                AuthPdu ack = new AuthPdu(in, header, auth);
                maxFragmentSize = Math.min(maxFragmentSize, ack.maxRecvFrag);
                assocGroupId = ack.getAssocGroupId();
                if (!(auth instanceof NullAuth)) {
                    // With real authentication, one more PDU is sent, and no reply is awaited for
                    // it.
                    sendPdu(new RpcResponse(auth, contextHandle), 0L);
                }
            } else if (header.getType() == values.getValue(7)) {
                // This reply type is parsed and its content discarded, and the interface counts as
                // bound.
                new ShortAuthPdu(in, header);
            } else {
                // For type getValue(5) the reason is the result code of the footer; for any other
                // type it is the type number itself.
                String reason = header.getType() == values.getValue(5)
                        ? Integer.toString(new RpcFooterPdu(in).resultCode) : Integer.toString(header.getType());
                throw new IOException(MessageStrings.translate(MessageStrings.EXPECTED_BIND_ACK_BUT_GOT, reason));
            }
        } catch (IOException e) {
            // The interface is removed so that the next useInterface tries again; the call id
            // already used is not reused.
            contextIds.remove(iid);
            throw e;
        } catch (RuntimeException e) {
            contextIds.remove(iid);
            throw e;
        }
    }

    /** Writes a bind, alter_context or auth3 PDU and sends it with its frag and auth lengths filled in. */
    private void sendPdu(Object pdu, long id) throws IOException {
        NDROutputStream o = newOutputStream();
        int authLength;
        if (pdu instanceof RpcResponse) {
            ((RpcResponse) pdu).writeTo(o);
            authLength = ((RpcResponse) pdu).getLength();
        } else {
            ((RpcBindPdu) pdu).writeTo(o);
            authLength = ((RpcBindPdu) pdu).getAuthLength();
        }
        byte[] data = o.toByteArray();
        // The fragment and auth lengths are known only once the whole PDU is serialized, so they
        // are written into the bytes afterwards.
        RpcFragmentHeader.writeLengths(data, data.length, authLength, true);
        send(data);
    }

    void send(byte[] pdu) throws IOException {
        // Locking out keeps whole PDUs from different threads from interleaving on the socket.
        synchronized (out) {
            if (closed) {
                throw new IOException(MessageStrings.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE);
            }
            out.write(pdu);
            out.flush();
        }
    }

    /** The fragments of the call's response in the order they came, once the last one is in. */
    synchronized Vector awaitResponse(Long callId) throws IOException {
        // notifyAll wakes every waiter whenever any call finishes, so each waiter checks again for
        // its own id and for a close.
        while (!complete.containsKey(callId)) {
            if (closed) {
                throw new IOException(MessageStrings.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE);
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException(MessageStrings.DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2);
            }
        }
        // Removing the entry hands the fragments over exactly once.
        return (Vector) complete.remove(callId);
    }

    /** The response of the call is dropped as it comes. */
    synchronized void ignoreResponse(Long callId) {
        // newPDU checks this only when the last fragment arrives, so it has effect only if called
        // before then; otherwise the fragments wait in complete.
        ignored.put(callId, callId);
    }

    /** A fragment from the socket: kept with the others of its call; the last one wakes the caller. */
    public void newPDU(InputStream input) throws IOException {
        // The buffer is sized by available(), so the stream given here must hold exactly one whole
        // fragment.
        byte[] fragment = new byte[input.available()];
        new DataInputStream(input).readFully(fragment);
        Long id = new Long(RpcFragmentHeader.readCallId(fragment, true));
        synchronized (this) {
            Vector fragments = (Vector) partial.get(id);
            if (fragments == null) {
                fragments = new Vector();
                partial.put(id, fragments);
            }
            fragments.addElement(fragment);
            // Fragments stay in arrival order. The remove call both tests the ignored mark and
            // clears it, so the mark applies to one response only.
            if (RpcFragmentHeader.isLastFragment(fragment)) {
                partial.remove(id);
                if (ignored.remove(id) == null) {
                    complete.put(id, fragments);
                    notifyAll();
                }
            }
        }
    }

    /**
     * Waiters wake, see closed and throw, and later send calls throw too.
     */
    public synchronized void connectionClosed() {
        closed = true;
        if (pool != null) {
            pool.removeElement(this);
        }
        notifyAll();
    }

    /**
     * The connection stays in its pool, so the next getConnection can reuse it.
     */
    static void release(Connection connection) {
        connection.inUse = false;
    }
}
