package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class NdrStreamTest {
    @Test
    public void valuesWrittenAlignedReadBackInBothByteOrders() throws Exception {
        for (boolean littleEndian : new boolean[] {true, false}) {
            NDROutputStream out = new NDROutputStream(littleEndian, null);
            out.writeByte(7, null, null);
            out.writeLong(0x01020304L, null, null);
            out.writeShort(-2, null, null);
            out.writeAlignedHyper(0x0102030405060708L, null, null);
            int before = out.position();
            out.writeString("section");
            out.writeUtf8Placeholder();
            assertEquals(before, out.position());
            out.writeConformantString("text", null);
            out.writeString("abc", null);

            byte[] bytes = out.toByteArray();
            assertEquals(47, bytes.length);
            assertEquals(littleEndian ? 4 : 1, bytes[4]);
            assertEquals(littleEndian ? 8 : 1, bytes[16]);

            NdrReader in = new NdrReader(littleEndian, new ByteArrayInputStream(bytes), null);
            assertEquals(7, in.readByte(null, null));
            assertEquals(0x01020304L, in.readLong(null, null));
            assertEquals(-2, in.readShort(null, null));
            assertEquals(0x0102030405060708L, in.readAlignedLong(null, null));
            assertEquals("text", in.readBstr(null));
            assertEquals("abc", in.readString(3, null));
            assertEquals(47, in.getPosition());
        }
    }
}
