/*
 * Sends opnum 3 asking a remote object for interface iid and, on success, reads a StdObjRef into
 * objRef. The request carries iid, a fixed long 30, a count of 1 and one struct holding a long 1
 * and clsid. readResponseBody walks the nested reply. A zero first value dumps the rest of the
 * stream as hex and throws. Otherwise a count of 1 followed by a zero status leads to the object
 * reference.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemQueryInterfaceRequest extends Rpc {
    Uuid iid;
    /**
     * Written inside the single struct that the count of 1 announces.
     */
    Uuid clsid;

    // the result
    StdObjRef objRef;


    StdObjRef getObjRef() {
        return objRef;
    }

    RemQueryInterfaceRequest(Uuid iid, Uuid clsid) {
        this.iid = iid;
        this.clsid = clsid;
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);
        stream.writeUuid(iid, decode(""));
        stream.writeLong(30L, decode(""), decode(""));
        stream.writeShortChecked(1, decode(""), decode(""));
        stream.beginStruct(decode(""));
        stream.writeLong(1L, decode(""), decode(""));
        stream.writeUuid(clsid, decode(""));
        stream.endStruct();
        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {
        stream.beginStruct(decode(""));
        readResponse(stream);

        stream.beginStruct(decode(""));

        long l = stream.readUnsignedInt(decode(""), decode(""));
        // Zero ends the parse: every remaining byte is read and appended in hex with a trailing
        // space, e.g. a byte read as 10 appears as "a ", and then a RuntimeException is thrown.
        if ( l==0L) {

            // dump the rest of the response for the log
            StringBuffer sb = new StringBuffer();
            int available = stream.available();
            int i = 0;

            while (i < available) {

                int value = stream.readByte(null, null);

                sb.append(Integer.toHexString(value) + " ");
                i++;
            }

            Log.logError(MessageStrings.translate(MessageStrings.NO_QI_RESULT, sb));
            throw new RuntimeException(MessageStrings.NO_QI_RESULTS_IN_RESPONSE);
        }


        l = stream.readUnsignedInt(decode(""), decode(""));
        // Only a count of exactly 1 is followed by a status and a reference; any other count goes
        // straight to closing the inner struct and leaves objRef null.
        if ( l==1 ) {

            l = stream.readUnsignedInt(decode(""), decode(""));
            // A nonzero status is logged and the method returns at once, without closing either
            // struct, so objRef stays null.
            if ( l!=0 ) {

                Log.logError(decode("") + l);
                return;
            }

            // The reference starts on an 8-byte boundary, so padding is skipped before parsing it.
            stream.align(8);
            objRef = new StdObjRef( stream);
        }
        stream.endStruct();

        // One trailing unsigned int follows the inner struct and must be consumed before the outer
        // struct closes.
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
                i = 0x6d;
                break;
            case 1:
                i = 0x6c;
                break;
            case 2:
                i = 0x47;
                break;
            case 3:
                i = 0x67;
                break;
            default:
                i = 0x2f;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
