/*
 * Sends opnum 7 carrying only the bind request and reads back one object reference into objRef.
 * The reply holds the response header, then an inner struct with a fetched count followed by the
 * reference. A zero count logs how many items were reported, when that value can be read, and
 * throws a RuntimeException, so objRef stays null.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointRequest extends Rpc {

    // the result
    StdObjRef objRef;


    StdObjRef getObjRef() {
        return objRef;
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);
        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {
        stream.beginStruct(decode(""));
        readResponse(stream);

        stream.beginStruct(decode(""));
        // Must be nonzero for a reference to follow.
        long fetched = stream.readUnsignedInt(decode(""), decode(""));

        if (fetched == 0) {
            long numReturned = 0;
            try {
                // If this read fails, numReturned stays 0 for the log message, and the
                // RuntimeException below is thrown either way.
                numReturned = stream.readUnsignedInt(decode(""), decode(""));
            } catch ( IOException ex ) {}
            Log.logError(MessageStrings.translate(MessageStrings.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(numReturned)));
            throw new RuntimeException(MessageStrings.NO_PPCP_IN_RESPONSE);
        }
        objRef = new StdObjRef(false, stream);

        // The inner struct closes before the outer one, mirroring the order of the two beginStruct
        // calls.
        stream.endStruct();

        stream.endStruct();
    }

    int getOpnum() {
        return 7;
    }

    // XOR-decodes an obfuscated string
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int j = 0; j < ca.length; j++) {
            int i;
            switch (j % 5) {
            case 0:
                i = 0x0a;
                break;
            case 1:
                i = 0x78;
                break;
            case 2:
                i = 0x3f;
                break;
            case 3:
                i = 0x09;
                break;
            default:
                i = 0x10;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
