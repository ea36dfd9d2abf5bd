/*
 * Checks that NDROutputStream and NdrReader agree on byte order, alignment and string layouts.
 * Each test writes values, then reads them back and checks the values and the resulting position.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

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
            out.beginSection("section");
            out.endSection();
            // A section that is opened and closed at once writes nothing.
            assertEquals(before, out.position());
            out.writeConformantString("text", null);
            out.writeString("abc", null);

            byte[] bytes = out.toByteArray();
            // The byte sits at 0 and the long is aligned to 4..7, the short sits at 8..9, and the
            // hyper is aligned to 16..23. The two strings make up the rest of the 47 bytes.
            assertEquals(47, bytes.length);
            // Byte 4 is the first byte of 0x01020304: 4 when little-endian, 1 when big-endian.
            // Byte 16 of the hyper shows the same thing for 8 bytes.
            assertEquals(littleEndian ? 4 : 1, bytes[4]);
            assertEquals(littleEndian ? 8 : 1, bytes[16]);

            NdrReader in = new NdrReader(littleEndian, new ByteArrayInputStream(bytes), null);
            assertEquals(7, in.readByte(null, null));
            assertEquals(0x01020304L, in.readLong(null, null));
            assertEquals(-2, in.readShort(null, null));
            assertEquals(0x0102030405060708L, in.readAlignedLong(null, null));
            assertEquals("text", in.readBstr(null));
            assertEquals("abc", in.readString(3, null));
            // Reading everything back must end at 47, the length written, so each read applied the
            // same padding as its write.
            assertEquals(47, in.getPosition());
        }
    }

    private static NdrReader reader(NDROutputStream out) {
        return new NdrReader(true, new ByteArrayInputStream(out.toByteArray()), null);
    }

    @Test
    public void charReadsInTheStreamsByteOrder() throws Exception {
        for (boolean littleEndian : new boolean[] {true, false}) {
            NDROutputStream out = new NDROutputStream(littleEndian, null);
            out.writeShort(0x0141, null, null);
            NdrReader in = new NdrReader(littleEndian, new ByteArrayInputStream(out.toByteArray()), null);
            assertEquals('\u0141', in.readChar());
        }
    }

    @Test
    public void skippedBytesCountTowardsTheAlignment() throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        out.writeByte(1, null, null);
        out.writeLong(7L, null, null);
        NdrReader in = reader(out);
        // The byte skipped plus the padding puts the long at 4. This only works if skip advances
        // the position that alignment is measured from.
        in.skip(1);
        assertEquals(7L, in.readLong(null, null));
    }

    @Test(expected = EOFException.class, timeout = 5000)
    public void skipPastTheEndThrows() throws Exception {
        // Only 3 bytes exist, so a skip of 10 must end in EOFException, and the timeout guards
        // against a loop that never ends.
        new NdrReader(true, new ByteArrayInputStream(new byte[3]), null).skip(10);
    }

    @Test
    public void nullTerminatedStringCountsTowardsTheAlignment() throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        out.writeString("ab", null);
        // The "ab" plus the NUL take bytes 0..2, so the long is aligned to 4. The reader must
        // count the terminator to find it.
        out.writeByte(0, null, null);
        out.writeLong(7L, null, null);
        NdrReader in = reader(out);
        assertEquals("ab", in.readNullTerminatedString(null));
        assertEquals(7L, in.readLong(null, null));
    }

    @Test
    public void countedStringReadsItsActualCountOnly() throws Exception {
        NDROutputStream out = new NDROutputStream(true, null);
        // Maximum count 4, offset 0, actual count 2, then two wide characters at bytes 12..15.
        // Reading only the actual count leaves the long at 16.
        out.writeLong(4L, null, null);
        out.writeLong(0L, null, null);
        out.writeLong(2L, null, null);
        out.writeWideString("hi", null);
        out.writeLong(7L, null, null);
        NdrReader in = reader(out);
        assertEquals("hi", in.readCountedString(null));
        assertEquals(7L, in.readLong(null, null));
    }
}
