/*
 * Covers the export side, where Java objects are served to COM: one proxy per object identity in
 * ObjectTable, VARIANT round trips through NDR, the Vector collection adapter, and whole IDispatch
 * calls. The call tests hand-build NDR bodies for GetIDsOfNames and Invoke, pass them to
 * ObjectTable.startCall through a handler from ServerSideTest, and read the response PDU back from
 * the same byte stream.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class ExportTest {
    private static NdrReader reader(byte[] bytes) {
        return new NdrReader(true, new ByteArrayInputStream(bytes), null);
    }

    @Test
    public void theSameVectorHasOneProxyAndAnEqualOneItsOwn() throws Exception {
        // A long release delay keeps the first proxy alive between the marshal calls. It is set
        // back to 0 in finally, since it is static.
        ObjectProxy.releaseDelay = 60000;
        try {
            Vector v = new Vector(), equal = new Vector();
            Uuid unregistered = new Uuid();
            ObjectTable.marshal(v, unregistered, null);
            ObjectProxy first = ObjectTable.proxyFor(v);
            ObjectTable.marshal(v, unregistered, null);
            assertSame(first, ObjectTable.proxyFor(v));
            // Two empty Vectors are equal, yet equal gets its own proxy, so proxies are found by
            // identity and not by equals.
            ObjectTable.marshal(equal, unregistered, null);
            assertNotSame(first, ObjectTable.proxyFor(equal));
            assertSame(equal, ObjectTable.proxyFor(equal).target);
        } finally {
            ObjectProxy.releaseDelay = 0;
        }
    }

    @Test
    public void variantsOfEachKindReadBackEqual() throws Exception {
        Object[] values = {new Integer(-7), new Double(2.5), "text", Boolean.TRUE, new Date(1000000000000L),
                new int[] {1, 2, 3}, new String[] {"a", null, "c"}, new Object[] {new Integer(1), "b"}, null};
        NDROutputStream out = new NDROutputStream(true, null);
        for (int i = 0; i < values.length; i++) {
            // Each VARIANT is preceded by its index, so a read that consumed too many or too few
            // bytes shows up as a wrong index on the next pass.
            out.writeLong(i, null, null);
            new Variant("v", Variant.VT_VARIANT, values[i]).write(out);
        }
        NdrReader in = reader(out.toByteArray());
        for (int i = 0; i < values.length; i++) {
            assertEquals(i, in.readUnsignedInt(null, null));
            Variant v = new Variant("v");
            v.read(in);
            if (values[i] instanceof int[]) {
                assertArrayEquals((int[]) values[i], (int[]) v.getVARIANT());
            } else if (values[i] instanceof Object[]) {
                assertArrayEquals((Object[]) values[i], (Object[]) v.getVARIANT());
            } else {
                assertEquals(values[i], v.getVARIANT());
            }
        }
        // Nothing may be left over, so every VARIANT, including the null one, reads exactly what
        // was written.
        assertEquals(0, in.available());
    }

    @Test
    public void aVectorAnswersAsACollectionFromOne() throws Exception {
        Vector v = new Vector(Arrays.asList(new Object[] {"a", "b"}));
        JavaUtilVectorCollector collection = new JavaUtilVectorCollector();
        assertEquals(true, collection.canHandle(v));
        // Indices start at one: item(1) is "a".
        assertEquals("a", collection.item(new Integer(1)));
        // Adding at index 2 inserts before the element at one-based position 2, which gives a, x,
        // b.
        collection.add("x", null, new Integer(2), null);
        assertEquals(Arrays.asList(new Object[] {"a", "x", "b"}), v);
        assertEquals(3, collection.count());
        try {
            collection.item("key");
            fail("an item by key");
        } catch (AutomationException e) {
            assertEquals(0x80020005L, e.getCode());
        }
    }

    @Test
    public void aPropertyPutByReferenceTakesItsNamedValueAsAPropertyPutDoes() {
        Variant value = new Variant("value");
        Variant[] params = {value};
        // DISPATCH_PROPERTYPUTREF, the value named DISPID_PROPERTYPUT
        new ComObjectProxy(new Object(), null).copyOutArgs(params, new int[] {-3}, 8L);
        assertSame(value, params[0]);
    }

    /** The body of IDispatch.GetIDsOfNames for one name. */
    private static NdrReader getIdsOfNames(String name) throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        // The layout is riid, the one-element array of name pointers, then the name as a
        // conformant varying wide string, then cNames 1 and lcid 0.
        out.writeUuid(new Uuid(), null);
        out.writeLong(1, null, null);
        out.writeLong(1, null, null);
        // The counts include the terminating NUL, so "indexOf" of 7 characters is counted as 8.
        out.writeLong(name.length() + 1, null, null);
        out.writeLong(0, null, null);
        out.writeLong(name.length() + 1, null, null);
        out.writeWideString(name + '\0', null);
        out.writeLong(1, null, null);
        out.writeLong(0, null, null);
        return reader(out.toByteArray());
    }

    /** The body of IDispatch.Invoke of a method with one argument. */
    private static NdrReader invoke(int dispId, Object argument) throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        // The layout is dispId, riid, lcid 0, flags 1 (a method call), then the parameter block
        // for one argument, followed by its VARIANT.
        out.writeLong(dispId, null, null);
        out.writeUuid(new Uuid(), null);
        out.writeLong(0, null, null);
        out.writeLong(1, null, null);
        out.writeLong(1, null, null);
        out.writeLong(0, null, null);
        out.writeLong(1, null, null);
        out.writeLong(0, null, null);
        out.writeLong(1, null, null);
        out.writeLong(2, null, null);
        new Variant("arg", Variant.VT_VARIANT, argument).write(out);
        // From offset 13 the padding to 8 is 3, so the stream aligns to 16. From offset 9 it is 7,
        // so it aligns to 12.
        if (out.paddingFor(8) >= 4) out.align(4); else out.align(8);
        out.writeLong(0, null, null);
        out.writeLong(0, null, null);
        out.writeLong(0, null, null);
        return reader(out.toByteArray());
    }

    /** Sends the call on the IPID to the exporter and returns the reader of the answer's body, after ORPCTHAT. */
    private static NdrReader call(PduConnectionHandler handler, ByteArrayOutputStream out, Uuid ipid, int opnum,
                                  NdrReader body) throws Exception {
        int before = out.size();
        // startCall writes its response through the handler into out. Only the bytes after before
        // belong to this call.
        new ObjectTable(new ObjectBindings()).startCall(handler, body, opnum, 5L, 0, ipid, new Uuid(), 0, null, null);
        byte[] pdu = ServerSideTest.nextPdu(out, before);
        // Byte 2 is the PDU type, and 2 means a response rather than a fault.
        assertEquals(2, pdu[2]);
        // The 32 bytes skipped are the 24-byte response header and the ORPCTHAT after it.
        byte[] answer = new byte[pdu.length - 32];
        System.arraycopy(pdu, 32, answer, 0, answer.length);
        return reader(answer);
    }

    @Test
    public void aCallByNameReachesTheJavaObjectAndReturnsItsResult() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PduConnectionHandler handler = ServerSideTest.boundHandler(out);
        Vector target = new Vector(Arrays.asList(new Object[] {"a", "b"}));
        Uuid ipid = new Uuid();
        new ComObjectProxy(target, null).registerInterface(ipid, IidRegistry.IID_IDISPATCH);

        // Opnum 5 is GetIDsOfNames. Its answer is the array count 1, the dispatch id, then the
        // HRESULT 0.
        NdrReader ids = call(handler, out, ipid, 5, getIdsOfNames("indexOf"));
        assertEquals(1, ids.readUnsignedInt(null, null));
        int dispId = ids.readInt(null, null);
        assertEquals(0, ids.readUnsignedInt(null, null));

        // Opnum 6 is Invoke with the id just returned. indexOf("b") on [a, b] gives 1.
        NdrReader result = call(handler, out, ipid, 6, invoke(dispId, "b"));
        result.readUnsignedInt(null, null);
        result.readUnsignedInt(null, null);
        Variant value = new Variant("result");
        value.read(result);
        assertEquals(new Integer(1), value.getVARIANT());
    }

    @Test
    public void anExceptionOfTheJavaObjectIsAnsweredWithItsCode() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PduConnectionHandler handler = ServerSideTest.boundHandler(out);
        Uuid ipid = new Uuid();
        new ComObjectProxy(new Vector(), null).registerInterface(ipid, IidRegistry.IID_IDISPATCH);
        NdrReader ids = call(handler, out, ipid, 5, getIdsOfNames("elementAt"));
        ids.readUnsignedInt(null, null);
        int dispId = ids.readInt(null, null);

        // elementAt(3) on an empty Vector throws in Java. The response must still arrive, with
        // DISP_E_EXCEPTION as its last four bytes.
        NdrReader result = call(handler, out, ipid, 6, invoke(dispId, new Integer(3)));
        byte[] rest = new byte[result.available()];
        result.readFully(rest, null);
        assertEquals(AutomationException.DISP_E_EXCEPTION, NdrReader.unpackUnsignedInt(true, rest, rest.length - 4));
    }
}
