package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/** Sends a public reference count for every IID in the Hashtable.
 * <P>
 * <H3>Opnum 5</H3>
 **/

class RefsTableRequest extends Rpc {

    Hashtable refs;

    /**
     * Construct a RefsTableRequest from a Hashtable of reference counts
     *
     * @param referencesTable The Hashtable containing the Uuid -> RefCount values
     */
    RefsTableRequest(Hashtable referencesTable) {
        refs = referencesTable;
    }

    /**
     * Construct a RefsTableRequest for a single IID
     *
     * @param iid The iid to set the reference count for
     * @param refCount The reference count for the IID
     */
    RefsTableRequest(Uuid iid, int refCount) {
        refs = new Hashtable();
        refs.put(iid, new RefCount(refCount));
    }

    String getInterfaceName() {
        return decode("");
    }

    void writeRequestBody(NDROutputStream stream) throws IOException {
        stream.beginStruct(decode(""));
        writeBindRequest(stream);


        int size = refs.size();
        stream.writeShortChecked(size, decode(""), decode(""));
        stream.writeLong(size, decode(""), decode(""));

        stream.beginStruct(decode(""));

        for (Enumeration e = refs.keys(); e.hasMoreElements();) {
            Uuid temp = (Uuid) e.nextElement();
            int cnt = ((RefCount) refs.get(temp)).count;

            stream.writeUuid(temp, decode(""));
            stream.writeLong(cnt, decode(""), decode(""));
            stream.writeLong(0L, decode(""), decode(""));
        }
        stream.endStruct();

        stream.endStruct();
    }

    void readResponseBody(NdrReader stream) throws IOException {

        stream.beginStruct(decode(""));
        readResponse(stream);

        stream.endStruct();


    }

    int getOpnum() {
        return 5;
    }

    // XOR-decodes an obfuscated string
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int j = 0; j < ca.length; j++) {
            int i;
            switch (j % 5) {
            case 0:
                i = 0x28;
                break;
            case 1:
                i = 0x5c;
                break;
            case 2:
                i = 0x0f;
                break;
            case 3:
                i = 0x0f;
                break;
            default:
                i = 0x62;
                break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
