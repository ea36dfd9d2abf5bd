/*
 * Sends opnum 3 carrying a single interface id after the bind request. It sets success to true
 * only when the reply's one status value is zero.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class UuidCheckRequest extends Rpc {

    Uuid iid;

    // the result
    boolean success;


    /**
     * Returns false until readResponseBody has run, and also when the status was nonzero.
     */
    boolean getSuccess() {
        return success;
    }

    UuidCheckRequest(Uuid iid) {
        this.iid = iid;
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);
        stream.writeUuid(iid, decode(""));
        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {
        stream.beginStruct(decode(""));
        readResponse(stream);

        long val = stream.readUnsignedInt(decode(""), decode(""));

        // Any nonzero status, e.g. 1, yields false; no exception is thrown for it.
        success = val==0L;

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
                i = 0x6e;
                break;
            case 1:
                i = 0x1c;
                break;
            case 2:
                i = 0x6c;
                break;
            case 3:
                i = 0x10;
                break;
            default:
                i = 0x72;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
