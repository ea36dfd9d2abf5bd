/*
 * Sends opnum 3 carrying a single count after the bind request, and parses a reply holding a list
 * of entries. readResponseBody skips two unsigned ints and reads an entry count. It rejects that
 * count if the remaining bytes cannot hold it, then reads a pair of unsigned ints per entry. Next
 * it reads one StdObjRef per entry and finally two trailing unsigned ints.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ArrayRefsRequest extends Rpc {

    /**
     * Written as a single long after the bind request; the constructor stores it without checking
     * its range.
     */
    int count;

    ArrayRefsRequest(int count) throws IOException {
        this.count = count;
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);
        stream.writeLong(count, decode(""), decode(""));
        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {
        int i;
        stream.beginStruct(decode(""));
        readResponse(stream);

        stream.readUnsignedInt(decode(""), decode(""));
        stream.readUnsignedInt(decode(""), decode(""));
        long entries = stream.readUnsignedInt(decode(""), decode(""));
        // Each entry takes at least 8 bytes (two unsigned ints), so a count above available()/8
        // cannot fit; e.g. with 40 bytes left at most 5 pass. This bound also keeps the (int)
        // casts below within range.
        if (entries < 0 || entries > stream.available() / 8) {
            throw new IOException("Invalid entry count: " + entries);
        }
        long[] pdwEntries = new long[(int) entries];


        for (i = 0; i < entries; i++) {
            stream.readUnsignedInt(decode(""), decode(""));
            // Of each pair the first int is skipped and only the second is kept.
            pdwEntries[i] = stream.readUnsignedInt(decode(""), decode(""));
        }

        StdObjRef[] objRef = new StdObjRef[(int) entries];
        // The references follow the whole array of pairs in the stream, so they are parsed in a
        // second loop.
        for (i = 0; i < entries; i++) {
            objRef[i] = new StdObjRef(false, false, stream);

        }

        stream.readUnsignedInt(decode(""), decode(""));
        stream.readUnsignedInt(decode(""), decode(""));
        stream.endStruct();
    }

    int getOpnum() {
        return 3;
    }

    // XOR-decodes an obfuscated string
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int j = 0; j < ca.length; j++) {
            int i;
            switch (j % 5) {
            case 0:
                i = 0x71;
                break;
            case 1:
                i = 0x61;
                break;
            case 2:
                i = 0x30;
                break;
            case 3:
                i = 0x68;
                break;
            default:
                i = 0x19;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
