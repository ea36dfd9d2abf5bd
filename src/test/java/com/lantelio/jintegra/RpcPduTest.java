/*
 * Checks the DCE RPC connection-oriented PDUs: the 16-byte fragment header, bind and alter_context
 * with an NTLM verifier, the alter_context response, a fault body and a short bind_nak. Requests
 * are hand-built as little-endian bytes with ByteBuffer, and answers are serialized and parsed
 * back.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class RpcPduTest {
    private static NdrReader reader(byte[] bytes) {
        return new NdrReader(true, new ByteArrayInputStream(bytes), null);
    }

    /** A bind (type 11) or alter_context (14) offering the contexts, with an NTLM negotiate verifier. */
    private static byte[] bindBytes(int type, int contexts, Uuid iid, Uuid transferSyntax) throws Exception {
        // The size is 28 bytes of header and context count, 44 per context (4 + UUID 16 + 4 + UUID
        // 16 + 4), and 24 for the verifier. One context gives 96 bytes.
        ByteBuffer b = ByteBuffer.allocate(52 + 44 * contexts).order(ByteOrder.LITTLE_ENDIAN);
        // Version 5.0, then the type, flags 3 (first and last fragment) and data representation
        // 0x10 for little-endian.
        b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 3).putInt(0x10);
        b.putShort((short) b.capacity()).putShort((short) 16).putInt(9); // frag, auth length, call id
        b.putShort((short) 5840).putShort((short) 5840).putInt(0);       // max xmit, max recv, assoc group
        b.put((byte) contexts).put((byte) 0).putShort((short) 0);        // the count of contexts
        for (int i = 0; i < contexts; i++) {
            b.putShort((short) i).put((byte) 1).put((byte) 0);           // p_cont_id, one transfer syntax
            b.put(iid.toBytes()).putInt(0).put(transferSyntax.toBytes()).putInt(2);
        }
        b.put((byte) 10).put((byte) 2).put((byte) 0).put((byte) 0).putInt(7); // NTLM, connect, context 7
        // The auth length of 16 covers these 16 bytes after the 8-byte verifier header.
        b.put(new byte[8]).putInt(1).putInt(0);                          // signature, NEGOTIATE, flags
        return b.array();
    }

    @Test
    public void fragmentHeaderSerializesToSixteenBytesAndParsesBack() throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        // Flags 0x83 add the object-UUID bit to first and last, which hasObjectUuid reports.
        new RpcFragmentHeader(0, 0x83, 42L, 100, 16).write(out);
        byte[] bytes = out.toByteArray();
        assertEquals(16, bytes.length);
        assertEquals(100, RpcFragmentHeader.readFragLength(bytes, true));
        assertEquals(42L, RpcFragmentHeader.readCallId(bytes, true));

        RpcFragmentHeader header = new RpcFragmentHeader(reader(bytes));
        assertEquals(0, header.getType());
        assertTrue(header.hasObjectUuid());
        assertEquals(100, header.getFragLength());
        assertEquals(16, header.getAuthLength());
        assertEquals(42L, header.getCallId());
    }

    @Test
    public void bindParsesWithItsInterfaceAndContext() throws Exception {
        Uuid iid = new Uuid();
        Uuid transferSyntax = new Uuid();
        RpcBindPdu bind = new RpcBindPdu(reader(bindBytes(11, 1, iid, transferSyntax)));
        // Each getter is compared with the value bindBytes wrote for it: call id 9, transmit size
        // 5840, auth length 16 and context 7 from the verifier.
        assertEquals(iid, bind.getTransferSyntaxId());
        assertEquals(transferSyntax, bind.getInterfaceId());
        assertEquals(2, bind.getContextId());
        assertEquals(9L, bind.getCallId());
        assertEquals(5840, bind.getNegotiatedXmitFrag());
        assertEquals(16, bind.getAuthLength());
        assertEquals(7L, bind.getContextHandle());
    }

    @Test
    public void bindWithTwoContextsLeavesTheTraceSectionsAsItFoundThem() throws Exception {
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        NdrReader in = new NdrReader(true, new ByteArrayInputStream(bindBytes(11, 2, new Uuid(), new Uuid())),
                new PrintStream(trace, true));
        in.begin("call");
        new RpcBindPdu(in);
        // The trace is emptied after parsing, so only the next line is compared. Its exact text
        // shows the parse left behind no open section of its own.
        trace.reset();
        in.trace("", "next", 1);
        assertEquals(" next 1" + System.lineSeparator(), trace.toString());
    }

    @Test
    public void alterContextResponseWithAuthParsesWithoutATail() throws Exception {
        NdrReader in = reader(bindBytes(14, 1, new Uuid(), new Uuid()));
        RpcAlterContextPdu alter = new RpcAlterContextPdu(in, new RpcFragmentHeader(in));
        ShortAuthPdu answer = new ShortAuthPdu(alter, 1L, "135");
        NDROutputStream out = new NDROutputStream(true, null);
        answer.serialize(out);
        byte[] bytes = out.toByteArray();
        // The lengths are known only after serializing, so they are patched into the header
        // together with the answer's auth length.
        RpcFragmentHeader.writeLengths(bytes, bytes.length, answer.getAuthLength(), true);

        in = reader(bytes);
        RpcFragmentHeader header = new RpcFragmentHeader(in);
        // 15 is the alter_context response type. The transmit size read back is the one the
        // request offered.
        assertEquals(15, header.getType());
        assertTrue(header.getAuthLength() != 0);
        assertEquals(5840, new ShortAuthPdu(in, header).getMaxXmitFrag());
    }

    @Test
    public void faultBodyReadsBackWithItsCode() throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        new MarshalledRefException(0x80010105L).write(out);
        byte[] bytes = out.toByteArray();
        // The fault body is 16 bytes, and reading it back consumes exactly those 16.
        assertEquals(16, bytes.length);
        NdrReader in = reader(bytes);
        assertEquals(0x80010105L, new MarshalledRefException(in).getRefId());
        assertEquals(16, in.getPosition());
    }

    @Test
    public void bindNakThatEndsAfterItsVersionReadsItsReason() throws Exception {
        // The first two bytes give the reason code, 4 as little-endian. leaseTime stays 0 because
        // nothing follows.
        RpcFooterPdu nak = new RpcFooterPdu(reader(new byte[] {4, 0, 1, 5, 0}));
        assertEquals(4, nak.resultCode);
        assertEquals(0L, nak.leaseTime);
    }
}
