/*
 * Exercises the server side of the DCE RPC layer by building raw little-endian PDUs, feeding them
 * to a PduConnectionHandler that writes its answers into a ByteArrayOutputStream, and reading
 * those answers back by their type byte, fragment length and call id. Every PDU test first binds
 * through boundHandler, then notes the output size and takes what is written after it with
 * nextPdu. Other tests drive the worker executor, an OXID resolver's ping timing, the accept loop,
 * the licence check and the copying of by-ref arguments. The connection listener list and
 * PDUManagerImpl's handler field are static, so the tests that change them put them back in
 * finally blocks.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;
import com.lantelio.spi.PDUFeedable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ServerSideTest {
    /** A bind (type 11) of call 9 that offers one context for the interface, without authentication. */
    static byte[] bindBytes(Uuid iid) throws Exception {
        // The 72 bytes are the 16-byte common header, 8 bytes of sizes and association group, 4
        // for the context list head, 4 for the context element head, then two 20-byte syntax
        // entries (UUID plus 32-bit version): 16+8+4+4+20+20 = 72, the frag length written below.
        ByteBuffer b = ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN);
        // Version 5.0, packet type 11, flags 3 for first and last fragment, then a data
        // representation whose first byte 0x10 marks little-endian integers, matching the buffer's
        // byte order.
        b.put((byte) 5).put((byte) 0).put((byte) 11).put((byte) 3).putInt(0x10);
        b.putShort((short) 72).putShort((short) 0).putInt(9);            // frag, auth length, call id
        b.putShort((short) 5840).putShort((short) 5840).putInt(0);       // max xmit, max recv, assoc group
        b.put((byte) 1).put((byte) 0).putShort((short) 0);               // one context
        b.putShort((short) 0).put((byte) 1).put((byte) 0);               // p_cont_id, one transfer syntax
        // The abstract syntax is the given interface at version 0; the transfer syntax entry is a
        // fresh random UUID at version 2.
        b.put(iid.toBytes()).putInt(0).put(new Uuid().toBytes()).putInt(2);
        return b.array();
    }

    /** A handler whose client has bound: it answers into the stream. */
    static PduConnectionHandler boundHandler(ByteArrayOutputStream out) throws Exception {
        PduConnectionHandler handler = new PduConnectionHandler(out, new String[] {"127.0.0.1"}, 135,
                InetAddress.getLoopbackAddress(), 40000);
        // The first test reads the bind ack from out as soon as this returns, so it relies on
        // newPDU writing the ack before returning.
        handler.newPDU(new ByteArrayInputStream(bindBytes(new Uuid())));
        return handler;
    }

    /** The next PDU that the handler writes after the given count of bytes, waited for. */
    static byte[] nextPdu(ByteArrayOutputStream out, int after) throws Exception {
        // Polls for up to 500 × 10 ms = 5 s and stops early once out has grown past after.
        for (int i = 0; i < 500 && out.size() <= after; i++) {
            Thread.sleep(10);
        }
        byte[] all = out.toByteArray();
        assertTrue("no answer", all.length > after);
        byte[] pdu = new byte[all.length - after];
        System.arraycopy(all, after, pdu, 0, pdu.length);
        // The tail must be exactly one fragment, its own frag length equal to the bytes taken, so
        // two PDUs or a partial one fail here.
        assertEquals(pdu.length, RpcFragmentHeader.readFragLength(pdu, true));
        return pdu;
    }

    @Test
    public void bindIsAnsweredWithABindAckOfItsLengthAndCallId() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boundHandler(out);
        byte[] ack = out.toByteArray();
        // Type byte 12 is a bind ack; its frag length must cover every written byte and its call
        // id must echo the bind's 9.
        assertEquals(12, ack[2]);
        assertEquals(ack.length, RpcFragmentHeader.readFragLength(ack, true));
        assertEquals(9L, RpcFragmentHeader.readCallId(ack, true));
    }

    @Test
    public void requestOnAnIpidThatNothingExportedGetsAFault() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PduConnectionHandler handler = boundHandler(out);
        // Only bytes written after the bind ack belong to the answer under test.
        int before = out.size();
        NdrReader body = new NdrReader(true, new ByteArrayInputStream(new byte[0]), null);
        // A fresh ObjectTable over empty bindings has nothing exported, so the random IPID is
        // unknown to it; the 77 passed here must come back as the fault's call id.
        new ObjectTable(new ObjectBindings()).startCall(handler, body, 3, 77L, 0, new Uuid(), new Uuid(), 0, null, null);

        // Read by polling, so the test also passes if the fault is written after startCall
        // returns.
        byte[] fault = nextPdu(out, before);
        assertEquals(3, fault[2]);
        assertEquals(77L, RpcFragmentHeader.readCallId(fault, true));
        // Type 3 is a fault; its 32-bit status follows the 16-byte header, the alloc hint, the
        // context id, the cancel count and a reserved byte, so it sits at offset 24.
        assertEquals(0x80010113L, NdrReader.unpackUnsignedInt(true, fault, 24));
    }

    @Test
    public void aListenerRefusesTheClientAtItsFirstResolverCall() throws Exception {
        // A one-element array lets the anonymous listener record the address it was asked about.
        final InetAddress[] asked = new InetAddress[1];
        ConnectionListener listener = new ConnectionListener() {
            public boolean newConnection(InetAddress address, String domain, String user, boolean authenticated) {
                asked[0] = address;
                return false;
            }

            public void connectionClosed(InetAddress address) {
            }
        };
        PduConnectionHandler handler = boundHandler(new ByteArrayOutputStream());
        NDROutputStream request = new NDROutputStream(true, null);
        new RpcFragmentHeader(0, 3, 10L).serialize(request);             // request, first and last fragment
        request.writeLong(0L, null, null);                               // alloc hint
        // Written as one 32-bit value: in little-endian order the low half goes out first as the
        // context id and the high half second as the opnum.
        request.writeLong(2L << 16, null, null);                         // context 0, opnum 2 (ComplexPing)
        byte[] bytes = request.toByteArray();
        // The header is serialized before the length is known, so the frag length is patched in
        // afterwards, with an auth length of 0.
        RpcFragmentHeader.writeLengths(bytes, bytes.length, 0, true);
        // Registered only around this call and removed in finally, because the listener list is
        // shared by every handler.
        PduConnectionHandler.addConnectionListener(listener);
        try {
            // The refusal surfaces as an IOException out of newPDU; returning normally means the
            // request was served.
            handler.newPDU(new ByteArrayInputStream(bytes));
            fail("the listener refused the client");
        } catch (IOException expected) {
        } finally {
            PduConnectionHandler.removeConnectionListener(listener);
        }
        // The listener must see the peer address the handler was built with in boundHandler.
        assertEquals(InetAddress.getLoopbackAddress(), asked[0]);
    }

    @Test
    public void executorRunsATaskOnAWorkerThreadAndReusesItWhenIdle() throws Exception {
        Executor executor = new ExecutorImpl();
        // A long idle timeout keeps the first worker alive between the two tasks.
        executor.setIdleThreadTimeout(60000);
        // Capacity 2 holds the two runs; add would throw on a third.
        final BlockingQueue threads = new ArrayBlockingQueue(2);
        Executable task = new Executable() {
            public void execute() {
                threads.add(Thread.currentThread());
            }
        };
        assertTrue(executor.executeOnce(task, "context", null));
        Thread first = (Thread) threads.poll(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), first);
        // Waits up to 5 s for the worker to reach its timed idle wait, so the second task finds an
        // idle thread rather than one still finishing the first.
        for (int i = 0; i < 500 && first.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        assertTrue(executor.executeOnce(task, "context", null));
        assertSame(first, threads.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aTaskHandedToAThreadAsItsIdleWaitRunsOutIsRun() throws Exception {
        final Executor executor = new ExecutorImpl();
        // A 100 ms timeout lets the idle wait run out while the test holds the executor's monitor
        // below.
        executor.setIdleThreadTimeout(100);
        final BlockingQueue threads = new ArrayBlockingQueue(2);
        final Executable task = new Executable() {
            public void execute() {
                threads.add(Thread.currentThread());
            }
        };
        assertTrue(executor.executeOnce(task, "context", null));
        Thread idle = (Thread) threads.poll(5, TimeUnit.SECONDS);
        for (int i = 0; i < 500 && idle.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        Thread caller = new Thread() {
            public void run() {
                executor.executeOnce(task, "context", null);
            }
        };
        // Holding the executor's monitor keeps the timed-out idle thread from taking it back and
        // keeps the caller out of executeOnce, so both are BLOCKED on the same lock when it is
        // released.
        synchronized (executor) {
            // the idle thread's wait runs out and it waits for the executor; then the caller waits for it too,
            // and, the last to come, gets it first: it hands the task to that thread as the thread would quit
            for (int i = 0; i < 500 && idle.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(10);
            }
            caller.start();
            for (int i = 0; i < 500 && caller.getState() != Thread.State.BLOCKED; i++) {
                Thread.sleep(10);
            }
        }
        // Whichever thread takes the lock first, the task must run on some thread within 5 s.
        assertNotNull("the task was lost", threads.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void theResolverOfARemoteHostPingsAgainOnePeriodAfterItsLastPing() throws Exception {
        // The first execute pings and sets lastCleanupTime, the baseline for the check below.
        OxidResolver2 resolver = OxidResolver2.getByHost("ping.test");
        resolver.execute();
        long last = resolver.lastCleanupTime;
        resolver.lastCleanupTime -= 120000L;                             // a period of 120 s has gone by
        resolver.execute();
        // Had the second execute not pinged, lastCleanupTime would still equal last - 120000
        // exactly; any later value shows it was reset.
        assertTrue(resolver.lastCleanupTime > last - 120000L);
    }

    @Test
    public void aConnectionThatFailsIsClosedAndTheNextOneIsStillAccepted() throws Exception {
        final BlockingQueue accepted = new ArrayBlockingQueue(2);
        ConnectionHandler handler = new ConnectionHandler() {
            public PDUFeedable newConnection(OutputStream output, InetAddress host, int port) {
                accepted.add(Integer.valueOf(port));
                return new PDUFeedable() {
                    public void newPDU(InputStream input) {
                    }

                    public void connectionClosed() {
                    }
                };
            }
        };
        // the first connection fails as its options are set, as when its peer reset it at once
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()) {
            // Starts false, so only the first accepted socket throws from setSoTimeout; every
            // later one is a plain socket.
            private boolean failed;

            public Socket accept() throws IOException {
                Socket socket = failed ? new Socket() : new Socket() {
                    public void setSoTimeout(int timeout) throws SocketException {
                        throw new SocketException("Invalid argument");
                    }
                };
                failed = true;
                // implAccept connects the given unconnected socket to the next pending client, so
                // the override still accepts real connections.
                implAccept(socket);
                return socket;
            }
        };
        // The handler is a static field, swapped in by reflection and restored in finally so other
        // tests keep the original.
        Field handlerField = PDUManagerImpl.class.getDeclaredField("connectionHandler");
        handlerField.setAccessible(true);
        Object before = handlerField.get(null);
        handlerField.set(null, handler);
        // The constructor taking a ServerSocket gives the Runnable accept loop, run on a daemon
        // thread so that a loop still running cannot keep the JVM alive.
        Constructor listening = PDUManagerImpl.class.getDeclaredConstructor(ServerSocket.class);
        listening.setAccessible(true);
        Thread listener = new Thread((Runnable) listening.newInstance(server));
        listener.setDaemon(true);
        listener.start();
        Socket first = new Socket(server.getInetAddress(), server.getLocalPort());
        Socket second = new Socket(server.getInetAddress(), server.getLocalPort());
        try {
            first.setSoTimeout(5000);
            // read returning -1 shows the server closed the failed first connection instead of
            // leaving it open.
            assertEquals(-1, first.getInputStream().read());
            // The handler is given the peer port, which is the second client's local port, so this
            // shows the loop went on accepting after the failure.
            assertEquals(Integer.valueOf(second.getLocalPort()), accepted.poll(5, TimeUnit.SECONDS));
        } finally {
            first.close();
            second.close();
            // Closing the server makes the loop's pending accept fail, and the join waits at most
            // 5 s for the thread.
            server.close();
            listener.join(5000);
            handlerField.set(null, before);
        }
    }

    @Test
    public void listeningWithoutALicenceIsRefused() {
        try {
            // The test installs no licence and expects startListening to throw LicenseException.
            PDUManagerImpl.startListening();
            fail("listening without a licence");
        } catch (LicenseException expected) {
        }
    }

    @Test
    public void aByRefArgumentKeepsItsPlaceUnlessAPropertyPutMovesIt() {
        Variant a = new Variant("a"), b = new Variant("b");
        Variant[] params = {a, b};
        // With flags 1 the by-ref argument listed at index 1 stays at index 1.
        new ComObjectProxy(new Object(), null).copyOutArgs(params, new int[] {1}, 1L);
        assertSame(b, params[1]);
        params = new Variant[] {a, b};
        // With flags 4, a property put, the same by-ref argument ends up at index 0.
        new ComObjectProxy(new Object(), null).copyOutArgs(params, new int[] {1}, 4L);
        assertSame(b, params[0]);
    }
}
