/*
 * Holds a 128-bit identifier either as lower-case text or as parsed time, clock-sequence and node
 * fields. Instances built from text keep only the text until marshal parses it. Instances built
 * from a stream, and freshly generated ones, fill the fields first and call toString at once, so
 * every instance leaves construction with interned text and a hash taken from it. Fresh values
 * combine the current time in milliseconds, a shared wrapping counter and a node taken from the
 * local IP address; equals relies on the interning, and toBytes caches what marshal writes.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;

public final class Uuid
{

    /**
     * Hash of the text, fixed at construction so hashCode never recomputes it.
     */
    private int hash;
    private long timeLow;
    private int timeMid;
    private int timeHiAndVersion;
    private int clockSeqHiAndReserved;
    private int clockSeqLow;
    /**
     * Six unsigned byte values. This is null for text-built instances until marshal parses it, and
     * for generated instances it is the static localNode array itself, which toString detects by
     * reference.
     */
    private int node[];
    private static int localNode[];
    private static String localNodeHex;
    /**
     * Guards counter so that concurrent generating threads never take the same sequence value
     * before it wraps.
     */
    private static Object counterLock;
    private static int counter;
    /**
     * Marshaled form, filled on the first toBytes call.
     */
    byte bytes[];
    static boolean useOldFormat;
    /**
     * Interned text; equals compares it by reference.
     */
    private String text;

    static
    {
        localNode = new int[6];
        counterLock = new Object();
        counter = 0;
        byte address[] = null;
        try
        {
            // Only the first six address bytes are used, so a four-byte IPv4 address leaves the
            // last two node values at 0.
            address = InetAddress.getLocalHost().getAddress();
        }
        catch(Throwable throwable)
        {
            Log.logError(MessageStrings.translate(MessageStrings.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, throwable));
            // If the local address cannot be found, six random bytes are used so that generation
            // still has a node.
            address = new byte[6];
            (new Random()).nextBytes(address);
        }
        for(int i = 0; i < address.length && i < 6; i++)
            localNode[i] = address[i] & 0xff;

        // The node text is built once here so toString can copy it for every generated instance.
        StringBuffer hex = new StringBuffer();
        for(int j = 0; j < localNode.length; j++)
        {
            hex.append(localNode[j] < 16 ? "" : "");
            hex.append(Integer.toHexString(localNode[j] & 0xff));
        }

        localNodeHex = hex.toString();
        useOldFormat = false;
        // The property lookup decides which text layout toString produces for all instances.
        useOldFormat = PropertyLookup.isOldUuidFormat();
    }

    /**
     * Parses the characters from start up to end as hex; a non-hex character throws
     * NumberFormatException.
     */
    private static int parseHex(String s, int start, int end)
    {
        return Integer.parseInt(s.substring(start, end), 16);
    }

    public Uuid(String s)
    {
        node = null;
        text = null;
        // Lower-casing before interning makes texts that differ only in case share one instance,
        // so they compare equal.
        text = s.toLowerCase().intern();
        hash = text.hashCode();
    }

    Uuid(NdrReader ndrreader)
        throws IOException
    {
        node = null;
        text = null;
        // Reads the fields in wire order; the node bytes are read as a block and copied out as
        // unsigned values from 0 to 255.
        timeLow = ndrreader.readUnsignedInt(null, null);
        timeMid = ndrreader.readUnsignedShort(null, null);
        timeHiAndVersion = ndrreader.readUnsignedShort(null, null);
        clockSeqHiAndReserved = ndrreader.readUnsignedByte(null, null);
        clockSeqLow = ndrreader.readUnsignedByte(null, null);
        byte nodeBytes[] = new byte[6];
        ndrreader.readFully(nodeBytes, null);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(nodeBytes);
        node = new int[6];
        for(int i = 0; i < 6; i++)
            node[i] = bytearrayinputstream.read();

        // Calling toString here sets text, which equals needs.
        hash = toString().hashCode();
    }

    Uuid(DataInputStream datainputstream)
        throws IOException
    {
        node = null;
        text = null;
        // Masking keeps the 32-bit field unsigned, so a read of -1 becomes 4294967295.
        timeLow = datainputstream.readInt() & 0xffffffffL;
        timeMid = datainputstream.readUnsignedShort();
        timeHiAndVersion = datainputstream.readUnsignedShort();
        clockSeqHiAndReserved = datainputstream.readUnsignedByte();
        clockSeqLow = datainputstream.readUnsignedByte();
        node = new int[6];
        for(int i = 0; i < 6; i++)
            node[i] = datainputstream.read();

        hash = toString().hashCode();
    }

    static byte[] stringToBytes(String s)
        throws IOException
    {
        return (new Uuid(s)).toBytes();
    }

    byte[] toBytes()
        throws IOException
    {
        // Marshals only once; later calls return the same array.
        if(bytes == null)
        {
            NDROutputStream ndroutputstream = new NDROutputStream(true, null);
            marshal(ndroutputstream);
            bytes = ndroutputstream.toByteArray();
        }
        return bytes;
    }

    public Uuid()
    {
        node = null;
        text = null;
        long now = System.currentTimeMillis();
        int sequence;
        synchronized(counterLock)
        {
            // The counter runs from 0 to 16383 and then restarts at 1, so sequence always fits in
            // 14 bits.
            if(counter >= 16384)
                counter = 1;
            sequence = counter++;
        }
        // Splits the millisecond time: bits 0 to 31 go to timeLow, bits 32 to 47 to timeMid and
        // bits 48 to 59 to timeHiAndVersion; bits above 59 are dropped.
        timeLow = now & 0xffffffffL;
        timeMid = (int)(now >>> 32 & 65535L);
        timeHiAndVersion = (int)(now >>> 48 & 4095L);
        // The masked time uses only 12 bits, so 0x1000 lands in the otherwise empty top four bits.
        timeHiAndVersion |= 0x1000;
        // The 14-bit sequence is split into its low 8 bits here and its next 6 bits below, with
        // 0x50 ORed in. Sequence 300 (0x12C) gives clockSeqLow 0x2C and clockSeqHiAndReserved
        // 0x51.
        clockSeqLow = sequence & 0xff;
        clockSeqHiAndReserved = sequence >>> 8 & 0x3f;
        clockSeqHiAndReserved |= 0x50;
        // Shares the static array rather than copying it, which lets toString use the prebuilt
        // localNodeHex.
        node = localNode;
        hash = toString().hashCode();
    }

    /**
     * Older text layout, used by toString when the property asks for it. A prefix is chosen for
     * each field's hex digits by their length, the pieces are appended in field order, and the
     * result is interned and cached in text just as toString does.
     */
    public String oldToString()
    {
        if(text != null)
            return text;
        StringBuffer buffer = new StringBuffer(36);
        StringBuffer timeLowHex = new StringBuffer(Long.toHexString(timeLow));
        switch(timeLowHex.length())
        {
        case 0:
        default:
            break;

        case 1:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 2:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 3:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 4:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 5:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 6:
            timeLowHex.insert(0, decodeString(""));
            break;

        case 7:
            timeLowHex.insert(0, "");
            break;
        }
        buffer.append(timeLowHex + "");
        StringBuffer timeMidHex = new StringBuffer(Integer.toHexString(timeMid));
        switch(timeMidHex.length())
        {
        case 0:
        default:
            break;

        case 1:
            timeMidHex.insert(0, decodeString(""));
            break;

        case 2:
            timeMidHex.insert(0, decodeString(""));
            break;

        case 3:
            timeMidHex.insert(0, "");
            break;
        }
        buffer.append(timeMidHex + "");
        StringBuffer timeHiHex = new StringBuffer(Integer.toHexString(timeHiAndVersion));
        switch(timeHiHex.length())
        {
        case 0:
        default:
            break;

        case 1:
            timeHiHex.insert(0, decodeString(""));
            break;

        case 2:
            timeHiHex.insert(0, decodeString(""));
            break;

        case 3:
            timeHiHex.insert(0, "");
            break;
        }
        buffer.append(timeHiHex + "");
        StringBuffer clockSeqHiHex = new StringBuffer(Integer.toHexString(clockSeqHiAndReserved));
        if(clockSeqHiHex.length() == 1)
            clockSeqHiHex.insert(0, "");
        buffer.append(clockSeqHiHex);
        StringBuffer clockSeqLowHex = new StringBuffer(Integer.toHexString(clockSeqLow));
        if(clockSeqLowHex.length() == 1)
            clockSeqLowHex.insert(0, "");
        buffer.append(clockSeqLowHex + "");
        if(node == localNode)
        {
            buffer.append(localNodeHex);
        } else
        {
            for(int i = 0; i < node.length; i++)
            {
                buffer.append(node[i] < 16 ? "" : "");
                buffer.append(Integer.toHexString(node[i] & 0xff));
            }

        }
        text = buffer.toString().intern();
        return text;
    }

    public String toString()
    {
        if(text != null)
            return text;
        if(useOldFormat)
            return oldToString();
        // Each field is copied right-aligned so that it ends just before its offset, matching the
        // positions marshal parses from; timeMid 0x1a puts its two digits at positions 11 and 12.
        char chars[] = new char[36];
        char hex[] = Long.toHexString(timeLow).toCharArray();
        System.arraycopy(hex, 0, chars, 8 - hex.length, hex.length);
        hex = Integer.toHexString(timeMid).toCharArray();
        System.arraycopy(hex, 0, chars, 13 - hex.length, hex.length);
        hex = Integer.toHexString(timeHiAndVersion).toCharArray();
        System.arraycopy(hex, 0, chars, 18 - hex.length, hex.length);
        hex = Integer.toHexString(clockSeqHiAndReserved).toCharArray();
        System.arraycopy(hex, 0, chars, 21 - hex.length, hex.length);
        hex = Integer.toHexString(clockSeqLow).toCharArray();
        System.arraycopy(hex, 0, chars, 23 - hex.length, hex.length);
        // Node digits start at position 24; generated instances copy the prebuilt text instead of
        // formatting each byte.
        if(node == localNode)
        {
            char nodeHex[] = localNodeHex.toCharArray();
            System.arraycopy(nodeHex, 0, chars, 24, nodeHex.length);
        } else
        {
            StringBuffer nodeDigits = new StringBuffer();
            for(int i = 0; i < node.length; i++)
            {
                nodeDigits.append(node[i] < 16 ? "" : "");
                nodeDigits.append(Integer.toHexString(node[i] & 0xff));
            }

            char nodeHex[] = nodeDigits.toString().toCharArray();
            System.arraycopy(nodeHex, 0, chars, 24, nodeHex.length);
        }
        // Interning makes equal texts the same object, which equals depends on.
        text = (new String(chars)).intern();
        return text;
    }

    final void marshal(NDROutputStream ndroutputstream)
        throws IOException
    {
        // Only text-built instances arrive here with node unset. The fields are parsed from fixed
        // offsets that skip positions 8, 13, 18 and 23, and they are kept, so later calls skip the
        // parsing.
        if(node == null)
        {
            timeLow = Long.valueOf(text.substring(0, 8), 16);
            timeMid = parseHex(text, 9, 13);
            timeHiAndVersion = parseHex(text, 14, 18);
            clockSeqHiAndReserved = parseHex(text, 19, 21);
            clockSeqLow = parseHex(text, 21, 23);
            node = new int[6];
            for(int i = 0; i < 6; i++)
                node[i] = parseHex(text, 24 + i * 2, 26 + i * 2);

        }
        // Fields are written in the same order the NdrReader constructor reads them.
        ndroutputstream.writeLong(timeLow, null, null);
        ndroutputstream.writeShortChecked(timeMid, null, null);
        ndroutputstream.writeShortChecked(timeHiAndVersion, null, null);
        ndroutputstream.writeByteChecked(clockSeqHiAndReserved, null, null);
        ndroutputstream.writeByteChecked(clockSeqLow, null, null);
        for(int j = 0; j < node.length; j++)
            ndroutputstream.writeByteChecked(node[j], null, null);
    }

    public int hashCode()
    {
        return hash;
    }

    public boolean equals(Object obj)
    {
        // Reference comparison is enough because every constructor leaves text interned.
        return ((Uuid)obj).text == text;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 83 : 44 : 26 : 27 : 23;

        return new String(ac);
    }

}
