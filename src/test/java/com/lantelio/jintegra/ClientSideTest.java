/*
 * Runs the client side of DCOM calls against a peer that the test itself plays on a loopback
 * socket. A call runs on its own thread through a Dispatch proxy, while the test thread reads the
 * request fragments with readRequest and replies with answer, using bodies built by responseBody
 * or nextAnswer. Tests register member descriptions in the static InterfaceDesc table and a pooled
 * Connection in Connection.pools, and close puts both back after each test. Other tests feed
 * fragments straight into a Connection, or write an activation request without any socket.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The client side against a peer that the test runs on a loopback socket and that answers with fragments
 * it builds. The client's interfaces count as bound: a bind stops at the blank NDR syntax id.
 */
public class ClientSideTest {
    /**
     * Both ids are fixed, so every request and reference in these tests carries the same values.
     */
    static final Uuid IID = new Uuid("6b29fc40-ca47-1067-b31d-00dd010662da");
    static final Uuid IPID = new Uuid("00000000-1111-2222-3333-444444444444");
    /** int twice(int x): x in, the int result out as the return value. */
    static final MemberDesc TWICE = new MemberDesc("twice", new Class[] {int.class}, new Param[] {
            new Param("x", Variant.VT_I4, 2, 0, null, null), new Param("r", Variant.VT_I4, 20, 0, null, null)});

    /**
     * server, peer and connection are set by proxy and the interleaving test, and close releases
     * them after each test.
     */
    private ServerSocket server;
    private Socket peer;
    private Connection connection;

    /** The descriptions as they were: the blank IIDs are all one, so IEnumVARIANT's stands in IDispatch's place. */
    private final java.util.Hashtable descriptions = (java.util.Hashtable) InterfaceDesc.interfaceDescs.clone();

    @After
    public void close() throws IOException {
        // describe writes into the shared static table, so the snapshot is restored here. Without
        // this, a description added by one test would be seen by the next.
        InterfaceDesc.interfaceDescs = descriptions;
        // Clearing the pools keeps a later test from picking up this test's connection, whose
        // socket is about to close.
        Connection.pools.clear();
        if (peer != null) {
            peer.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** A proxy of the interface whose calls go over a pooled connection to the test's peer. */
    private Dispatch proxy(Uuid iid, int maxFragmentSize) throws IOException {
        // Port 0 with a backlog of one on loopback gives a free local port. The Connection can
        // connect before accept runs because the backlog holds the pending connection.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        connection = new Connection(server.getInetAddress().getHostAddress(), server.getLocalPort());
        peer = server.accept();
        // With the five-second timeout, a read by the test peer fails instead of hanging if the
        // client never sends.
        peer.setSoTimeout(5000);
        // The fragment size is set before the presentation context is requested, so the context
        // and every later request use it.
        connection.maxFragmentSize = maxFragmentSize;
        connection.getPresentationContextId(iid);
        ObjectBindings endpoint = new ObjectBindings();
        endpoint.addStringBinding(ObjectBindings.TAG_NETWORK_ADDRESS, "peer");
        Vector pool = new Vector();
        pool.addElement(connection);
        // The connection is pooled under the same endpoint that the object reference names. That
        // makes the proxy's calls use this socket rather than open a new one.
        Connection.pools.put(endpoint, pool);
        StdObjRef ref = new StdObjRef(7L, 8L, endpoint, IPID);
        // The reference is bound to the endpoint, to an object from the OXID resolver for that
        // endpoint, and to the interface. That binding is what lets Dispatch route vtblInvoke over
        // the pool.
        ref.bind(endpoint, OxidResolver2.getOrCreate(endpoint, null).getOrCreateObjectByUuid(8L, new Uuid(), endpoint), iid);
        return new Dispatch(ref, iid.toString());
    }

    /** The fragments of the next request, up to the one with the last-fragment flag. */
    private Vector readRequest() throws IOException {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        Vector fragments = new Vector();
        do {
            byte[] header = new byte[16];
            in.readFully(header);
            // The header's fragment length gives the full size, so the rest is read after the 16
            // header bytes that are already in hand.
            byte[] fragment = new byte[RpcFragmentHeader.readFragLength(header, true)];
            System.arraycopy(header, 0, fragment, 0, 16);
            in.readFully(fragment, 16, fragment.length - 16);
            fragments.addElement(fragment);
        } while ((((byte[]) fragments.lastElement())[3] & 2) == 0);
        return fragments;
    }

    /** The response body as a server writes it: ORPCTHAT, the out values of the member, the HRESULT. */
    static byte[] responseBody(MemberDesc desc, Object[] args, Object result) throws IOException {
        // The out values and a trailing zero HRESULT are built in a separate stream first, so they
        // can be appended after the ORPCTHAT that writeFault(body, null) writes.
        NDROutputStream values = new NDROutputStream(true, null);
        Marshaller marshaller = new Marshaller(desc);
        marshaller.args = args;
        marshaller.writeArgs(values, result);
        values.writeLong(0L, null, null);
        NDROutputStream body = new NDROutputStream(true, null);
        PduConnectionHandler.writeFault(body, null);
        byte[] bytes = values.toByteArray();
        body.writeBytes(bytes, 0, bytes.length, null);
        return body.toByteArray();
    }

    /** Answers the call with the body cut into response fragments of at most the given size of body. */
    private void answer(long callId, byte[] body, int perFragment) throws IOException {
        OutputStream out = peer.getOutputStream();
        // Each pass sends one response fragment (type 2) with up to perFragment body bytes. The
        // first carries flag 1 and the final one flag 2, so a 20-byte body at 8 per fragment goes
        // out as 8, 8 and 4 bytes with flags 1, 0 and 2.
        for (int i = 0; i < body.length; i += perFragment) {
            int n = Math.min(perFragment, body.length - i);
            NDROutputStream fragment = new NDROutputStream(true, null);
            new RpcFragmentHeader(2, (i == 0 ? 1 : 0) | (i + n == body.length ? 2 : 0), callId).serialize(fragment);
            // The allocation hint always holds the whole body length, followed by a zero long for
            // the context id and cancel count, and then the slice.
            fragment.writeLong(body.length, null, null);
            fragment.writeLong(0L, null, null);
            fragment.writeBytes(body, i, n, null);
            byte[] bytes = fragment.toByteArray();
            // The length is only known once the fragment is serialized, so it is patched into the
            // header afterwards with an auth length of zero.
            RpcFragmentHeader.writeLengths(bytes, bytes.length, 0, true);
            out.write(bytes);
        }
        out.flush();
    }

    /** Calls twice(x) on its own thread over a connection that takes fragments of the size. */
    private Thread callTwice(int maxFragmentSize, int x, Object[] outcome) throws IOException {
        // The member is registered at vtable index 3, and the same index goes to vtblInvoke. The
        // second argument is an array of one slot next to the int x.
        describe(IID, 3, TWICE);
        return call(proxy(IID, maxFragmentSize), 3, new Object[] {new Integer(x), new Object[1]}, outcome);
    }

    /** Runs the call on its own thread; its result or exception is had from the returned array after join. */
    static Thread call(final Dispatch proxy, final int index, final Object[] args, final Object[] outcome) {
        // Any Throwable, including assertion or I/O errors, ends up in outcome[0]. The test thread
        // then sees it after join, rather than the worker dying silently.
        Thread t = new Thread() {
            public void run() {
                try {
                    outcome[0] = proxy.vtblInvoke(null, index, args);
                } catch (Throwable e) {
                    outcome[0] = e;
                }
            }
        };
        t.start();
        return t;
    }

    static long callId(byte[] fragment) throws IOException {
        return RpcFragmentHeader.readCallId(fragment, true);
    }

    static void describe(Uuid iid, int typeKind, MemberDesc member) {
        InterfaceDesc.interfaceDescs.put(iid, new InterfaceDesc(iid, Object.class, null, typeKind, new MemberDesc[] {member}));
    }

    /**
     * A 64-byte limit forces the request to be split. The response comes back in 8-byte slices, so
     * the client must join many fragments.
     */
    @Test
    public void aRequestLargerThanAFragmentIsCutAndItsResponseFragmentsJoined() throws Exception {
        Object[] outcome = new Object[1];
        Thread t = callTwice(64, 21, outcome);

        Vector fragments = readRequest();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fragments.size(); i++) {
            byte[] f = (byte[]) fragments.elementAt(i);
            assertTrue(f.length <= 64);
            // The 0x80 bit (object UUID) is set on every request fragment, and the first-fragment
            // bit 0x01 only on the first.
            assertEquals(i == 0 ? 0x81 : 0x80, f[3] & 0x81);
            assertEquals(callId((byte[]) fragments.firstElement()), callId(f));
            // Bytes 22 and 23 hold the little-endian opnum of the request header, which must be
            // the vtable index 3 in every fragment.
            assertEquals(3, f[22] | f[23] << 8);
            // The body starts at 40: 24 bytes of request header plus the 16-byte object UUID that
            // the 0x80 flag announces.
            body.write(f, 40, f.length - 40);
        }
        assertTrue(fragments.size() > 1);
        byte[] request = body.toByteArray();
        ByteBuffer first = ByteBuffer.wrap((byte[]) fragments.firstElement()).order(ByteOrder.LITTLE_ENDIAN);
        // The allocation hint at offset 16 of the first fragment covers the whole joined body, not
        // just that fragment.
        assertEquals(request.length, first.getInt(16));
        // The int argument is the last thing in the request body, so its final four bytes read
        // back as 21.
        assertEquals(21, ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getInt(request.length - 4));

        answer(callId((byte[]) fragments.firstElement()), responseBody(TWICE, new Object[] {new Integer(21)}, new Integer(42)), 8);
        t.join(5000);
        assertEquals(new Integer(42), outcome[0]);
        // After the response has been read, the connection must no longer be marked in use, so the
        // pool can hand it out again.
        assertFalse(connection.inUse);
    }

    @Test
    public void aFaultArrivesAsAnAutomationExceptionWithItsCode() throws Exception {
        Object[] outcome = new Object[1];
        Thread t = callTwice(5840, 1, outcome);
        long callId = callId((byte[]) readRequest().firstElement());
        // A real PduConnectionHandler on the peer socket sends the fault, so the client reads the
        // same fault format the server side writes.
        new PduConnectionHandler(peer.getOutputStream(), new String[0], 0, null, 0)
                .sendResponse(new MarshalledRefException(0x80070005L), callId, 0);
        t.join(5000);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof AutomationException);
        assertEquals(0x80070005L, ((AutomationException) outcome[0]).getCode());
    }

    @Test
    public void aRemoteIEnumVariantReadsAsAnEnumeration() throws Exception {
        // IEnumVARIANT::Next(celt, rgVar, pCeltFetched): the description that VariantEnumeration loads by a blank
        // class name; its IID is blank, as is the IID that VariantEnumeration names
        Param values = new Param("rgVar", Variant.VT_VARIANT, 4, 0, Object.class, null);
        // The length of rgVar comes from parameter 0, celt.
        values.arraySizeParamIndex = 0;
        MemberDesc next = new MemberDesc("Next", new Class[] {int.class, Object[].class, int[].class}, new Param[] {
                new Param("celt", Variant.VT_UI4, 2, 0, null, null), values,
                new Param("pCeltFetched", Variant.VT_UI4, 4, 0, null, null), new Param("", 24, 8, 0, null, null)});
        describe(IidRegistry.IID_IENUM_VARIANT, 3, next);
        Enumeration e = new VariantEnumeration(proxy(IidRegistry.IID_IENUM_VARIANT, 5840));

        final Object[] outcome = new Object[1];
        final Enumeration en = e;
        // The first nextElement fetches "seven". The second must end with NoSuchElementException
        // when nothing is fetched; if it returns instead, outcome becomes "no end" and the
        // assertion fails.
        Thread t = new Thread() {
            public void run() {
                try {
                    outcome[0] = en.nextElement();
                    en.nextElement();
                    outcome[0] = "no end";
                } catch (NoSuchElementException end) {
                }
            }
        };
        t.start();
        // Each nextElement sends its own Next request, so the peer answers them in turn: one
        // value, then none.
        answer(callId((byte[]) readRequest().firstElement()), nextAnswer("seven"), 5840);
        answer(callId((byte[]) readRequest().firstElement()), nextAnswer(null), 5840);
        t.join(5000);
        assertEquals("seven", outcome[0]);
        assertFalse(e.hasMoreElements());
    }

    /**
     * The answer to Next(1): ORPCTHAT, the conformant varying array of the VARIANT fetched (the value or none),
     * pCeltFetched and S_OK or S_FALSE. Built here: the server's Marshaller writes no pointer for a VARIANT, as
     * the text it writes there is blank (Marshaller.java:402).
     */
    static byte[] nextAnswer(Object value) throws IOException {
        // fetched is 1 with a value and 0 without. It fills the array's actual count and
        // pCeltFetched, and 1 - fetched gives the HRESULT.
        int fetched = value == null ? 0 : 1;
        NDROutputStream out = new NDROutputStream(true, null);
        PduConnectionHandler.writeFault(out, null);
        // The array header is maximum count 1, offset 0, then the actual count.
        out.writeLong(1L, null, null);
        out.writeLong(0L, null, null);
        out.writeLong(fetched, null, null);
        if (value != null) {
            // A nonzero pointer id comes before the VARIANT, so the client reads a non-null
            // element.
            out.writeLong(0x20000L, null, null);
            new Variant(null, Variant.VT_VARIANT, value).write(out);
        }
        out.writeLong(fetched, null, null);
        out.writeLong(1 - fetched, null, null);
        return out.toByteArray();
    }

    @Test
    public void aCallWhosePeerClosesFailsInsteadOfWaiting() throws Exception {
        Object[] outcome = new Object[1];
        Thread t = callTwice(5840, 1, outcome);
        readRequest();
        // Closing the socket after the request has been read must make the pending call fail with
        // an IOException, which the five-second join bounds.
        peer.close();
        t.join(5000);
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof IOException);
    }

    @Test
    public void fragmentsOfInterleavedCallsGoToTheirOwnCall() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Connection c = new Connection(server.getInetAddress().getHostAddress(), server.getLocalPort());
        // Fragments of calls 5 and 6 arrive interleaved: call 5 has first (1), middle (0) and last
        // (2), and call 6 a single fragment with both flags (3).
        byte[][] fragments = {fragment(5, 1), fragment(6, 3), fragment(5, 0), fragment(5, 2)};
        for (int i = 0; i < fragments.length; i++) {
            c.newPDU(new ByteArrayInputStream(fragments[i]));
        }
        // awaitResponse gives only call 5's three fragments, in arrival order, so element 1 is the
        // middle fragment, fragments[2].
        Vector five = c.awaitResponse(new Long(5));
        assertEquals(3, five.size());
        assertTrue(Arrays.equals((byte[]) five.elementAt(1), fragments[2]));
        assertEquals(1, c.awaitResponse(new Long(6)).size());
    }

    static byte[] fragment(long callId, int flags) throws IOException {
        NDROutputStream out = new NDROutputStream(true, null);
        new RpcFragmentHeader(2, flags, callId).serialize(out);
        out.writeLong(0L, null, null);
        // The flags are also written into the body, so fragments with the same call id still
        // differ in bytes, which the Arrays.equals check relies on.
        out.writeLong(flags, null, null);
        byte[] bytes = out.toByteArray();
        RpcFragmentHeader.writeLengths(bytes, bytes.length, 0, true);
        return bytes;
    }

    @Test
    public void anActivationRequestOnAThreadWithoutAuthenticationStatesLevelNone() throws Exception {
        final NDROutputStream out = new NDROutputStream(true, null);
        final ActivationRequest request = new ActivationRequest(IID, IPID);
        request.setVersion(5, 4);
        final Object[] outcome = new Object[1];
        // The request is written on a new thread, so it starts with no authentication set up. Any
        // exception is kept in outcome.
        Thread t = new Thread() {
            public void run() {
                try {
                    request.writeRequestBody(out);
                } catch (Throwable e) {
                    outcome[0] = e;
                }
            }
        };
        t.start();
        t.join(5000);
        assertEquals(null, outcome[0]);
        // The test expects the little-endian int at byte 56 of the body to be 1, the
        // authentication level none.
        assertEquals(1, ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).getInt(56));
    }
}
