package com.lantelio.jintegra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class UuidTest {
    @Test
    public void newUuidMarshalsToSixteenBytesAndReadsBackEqual() throws Exception {
        Uuid uuid = new Uuid();
        NDROutputStream out = new NDROutputStream(true, null);
        uuid.marshal(out);
        byte[] bytes = out.toByteArray();
        assertEquals(16, bytes.length);

        Uuid back = new NdrReader(true, new ByteArrayInputStream(bytes), null).readUuid(null, null);
        assertEquals(uuid, back);
        assertEquals(uuid.hashCode(), back.hashCode());
        assertFalse(uuid.equals(new Uuid()));
    }
}
