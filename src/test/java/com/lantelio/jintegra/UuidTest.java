/*
 * Checks that a Uuid round-trips through NDR marshalling and that its DataInputStream constructor
 * reads the same fields as the NDR reader.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class UuidTest {
    @Test
    public void newUuidMarshalsToSixteenBytesAndReadsBackEqual() throws Exception {
        Uuid uuid = new Uuid();
        NDROutputStream out = new NDROutputStream(true, null);
        uuid.marshal(out);
        byte[] bytes = out.toByteArray();
        // An NDR UUID is exactly 16 bytes, with no length prefix.
        assertEquals(16, bytes.length);

        Uuid back = new NdrReader(true, new ByteArrayInputStream(bytes), null).readUuid(null, null);
        assertEquals(uuid, back);
        assertEquals(uuid.hashCode(), back.hashCode());
        assertFalse(uuid.equals(new Uuid()));
    }

    @Test
    public void uuidFromADataStreamReadsTheFieldWidths() throws Exception {
        byte[] bytes = {(byte) 0x9a, 0x11, 0x22, 0x33, (byte) 0xa4, 0x55, (byte) 0xb6, 0x77,
                (byte) 0x88, (byte) 0x99, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60};
        // NdrReader with false reads big-endian, the only order DataInputStream uses, so the two
        // agree only if both read the 4-, 2- and 2-byte fields and the last 8 bytes alike.
        Uuid expected = new NdrReader(false, new ByteArrayInputStream(bytes), null).readUuid(null, null);
        assertEquals(expected, new Uuid(new DataInputStream(new ByteArrayInputStream(bytes))));
    }
}
