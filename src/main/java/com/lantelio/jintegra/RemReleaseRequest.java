/*
 * Sends opnum 4 carrying one interface id with a reference count, and checks the server's result.
 * The request body holds the bind request, then a short and a long count of 1, then a single
 * struct of iid, refCount and a zero long. readResponseBody skips one unsigned int after the
 * response header and reads a result code from an inner struct. A nonzero code is logged and
 * thrown as an AutomationException.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemReleaseRequest extends Rpc {

    Uuid iid;
    /**
     * Written as a long inside the struct, right after iid.
     */
    int refCount;

    RemReleaseRequest(Uuid iid, int refCount) {
        this.iid = iid;
        this.refCount = refCount;
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);
        // Both counts are 1 because exactly one iid/refCount struct follows.
        stream.writeShortChecked(1, decode(""), decode(""));
        stream.writeLong(1L, decode(""), decode(""));
        stream.beginStruct(decode(""));
        stream.writeUuid(iid, decode(""));
        stream.writeLong(refCount, decode(""), decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.endStruct();
        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {
        stream.beginStruct(decode(""));
        readResponse(stream);

        // Skipped before the inner struct that holds the result code.
        stream.readUnsignedInt(decode(""), decode(""));
        stream.beginStruct(decode(""));

        long result = stream.readUnsignedInt(decode(""), decode(""));

        // Any nonzero code stops parsing before either struct closes, and the exception carries
        // the code unchanged.
        if ( result!= 0 ) {
            Log.logError(MessageStrings.translate(MessageStrings.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(result)));

            throw new AutomationException(result);
        }

        stream.endStruct();

        stream.endStruct();
    }

    int getOpnum() {
        return 4;
    }

    // XOR-decodes an obfuscated string
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int j = 0; j < ca.length; j++) {
            int i;
            switch (j % 5) {
            case 0:
                i = 0x16;
                break;
            case 1:
                i = 0x34;
                break;
            case 2:
                i = 0x7e;
                break;
            case 3:
                i = 0x5a;
                break;
            default:
                i = 0x70;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
