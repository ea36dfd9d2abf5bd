/*
 * Builds and parses the activation call (opnum 0 on the interface named by
 * IidRegistry.IID_IREMOTE_ACTIVATION), which asks for an object of class clsid through interface
 * iid. writeRequestBody serialises the class id, the interface id and fixed fields inside one NDR
 * struct. It hands off to writeAuthRequest when the static useAuthPath flag is set.
 * readResponseBody then decodes the reply, in wire order, into the exporter id, the optional
 * string bindings, the interface pointer id, the server COM version and a standard object
 * reference, which the getters expose. Until that read succeeds, the getters return null or zero.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ActivationRequest extends Rpc {

    /**
     * Interface id requested from the new object; both layouts write it after the authentication
     * level and fixed longs.
     */
    private Uuid iid;

    // the result
    private long oxid;
    private Uuid ipid;
    private StdObjRef objRef;
    /**
     * Stays null when the response's string-binding pointer is zero, so callers must handle a
     * missing value.
     */
    private ObjectBindings stringBindings;

    long getOxid() {
        return oxid;
    }

    Uuid getIpid() {
        return ipid;
    }

    StdObjRef getObjRef() {
        return objRef;
    }

    ObjectBindings getStringBindings() {
        return stringBindings;
    }

    // when set, the request is written by writeAuthRequest instead
    private static boolean useAuthPath = PropertyLookup.useActivationAuthPath();

    /**
     * Both version fields stay 0 until readResponseBody reads them as two unsigned shorts inside
     * the auth-data struct.
     */
    int serverMajorVersion;   // COM version of the server - read off of response
    int serverMinorVersion;

    ActivationRequest(Uuid clsid, Uuid iid) {
        this.clsid = clsid;
        this.iid = iid;
    }

    /**
     * Class id of the object to create; both layouts write it right after the bind request.
     */
    private Uuid clsid;

    /** Alternate request layout, used when useAuthPath is set. */
    void writeAuthRequest(NDROutputStream strm) throws IOException {

        strm.beginStruct(decode(""));
        writeBindRequest(strm);
        strm.writeUuid(clsid, decode(""));

        // Two nested structs of two zero longs each; the default layout writes just two zero longs
        // with no struct framing.
        strm.beginStruct(decode(""));
        strm.writeLong(0L, decode(""), decode(""));
        strm.writeLong(0L, decode(""), decode(""));

        strm.endStruct();


        strm.beginStruct(decode(""));
        strm.writeLong(0L, decode(""), decode(""));
        strm.writeLong(0L, decode(""), decode(""));
        strm.endStruct();

        PduTail tail = PduTail.current();

        // With no current tail the level written is 1; unlike writeRequestBody, a NullAuth tail
        // here still contributes its own getLevel().
        strm.writeLong(tail == null ? 1 : tail.getLevel(), decode(""), decode(""));
        strm.writeLong(-1L, decode(""), decode(""));
        strm.writeLong(1L, decode(""), decode(""));
        strm.writeUuid(iid, decode(""));
        // The short 1 and the long 1 inside the struct below pair up as a count and one element,
        // closed by the short 7.
        strm.writeShortChecked(0x01, decode(""), decode(""));
        strm.beginStruct(decode(""));
        strm.writeLong(0x01L, decode(""), decode(""));

        strm.writeShortChecked(0x07, decode(""), decode(""));
        strm.endStruct();
    }

    void writeRequestBody( NDROutputStream strm) throws IOException {
        // The flag is static, so every instance writes the same layout.
        if ( useAuthPath ) {
            writeAuthRequest(strm);
            return;
        }
        
        strm.beginStruct(decode(""));
        writeBindRequest(strm);
        strm.writeUuid(clsid, decode(""));

        strm.writeLong(0L, decode(""), decode(""));
        strm.writeLong(0L, decode(""), decode(""));

        PduTail tail = PduTail.current();

        // Writes 1 when there is no current tail or it is a NullAuth, otherwise the tail's own
        // level.
        strm.writeLong(tail == null || tail instanceof NullAuth ? 1 : tail.getLevel(), decode(""), decode(""));

        strm.writeLong(0L, decode(""), decode(""));
        strm.writeLong(1L, decode(""), decode(""));
        strm.writeLong(strm.nextCallId(), decode(""), decode(""));
        strm.writeLong(0x01L, decode(""), decode(""));
        strm.writeUuid(iid, decode(""));
        strm.writeShortChecked(1, decode(""), decode(""));
        strm.writeLong(1L, decode(""), decode(""));

        strm.writeLong(0x07L, decode(""), decode(""));

        strm.endStruct();
    }

    /**
     * Each read advances the stream, so the fields must be read in exactly this order or every
     * later value shifts.
     */
    void readResponseBody(NdrReader strm) throws IOException, AutomationException {
        strm.beginStruct(decode(""));
        readResponse(strm);

        oxid = strm.readAlignedLong(decode(""), decode(""));

        // object bindings
        long ptr = strm.readUnsignedInt(decode(""), decode(""));
        // A nonzero pointer is followed by one more unsigned int before the bindings themselves
        // are parsed.
        if (ptr != 0L) // the string binding pointer may be zero
        {
            strm.readUnsignedInt(decode(""), decode(""));
            stringBindings = new ObjectBindings(strm);
        }

        ipid = strm.readUuid(decode(""), decode(""));

        // auth data follows
        strm.readUnsignedInt(decode(""), decode(""));
        strm.beginStruct(decode(""));
        serverMajorVersion = strm.readUnsignedShort(decode(""), decode(""));
        serverMinorVersion = strm.readUnsignedShort(decode(""), decode(""));
        strm.endStruct();


        long l = strm.readUnsignedInt(decode(""), decode(""));
        // A nonzero status stops parsing with an AutomationException carrying that value, before
        // objRef is read, so objRef stays null.
        if ( l!=0L) throw new AutomationException(l);

        strm.readUnsignedInt(decode(""), decode(""));
        strm.readUnsignedInt(decode(""), decode(""));
        // objref
        objRef = new StdObjRef(false, strm);

        strm.readUnsignedInt(decode(""), decode(""));

        strm.readUnsignedInt(decode(""), decode(""));

        strm.endStruct();

    }

    int getOpnum() {
        return 0;
    }

    String getInterfaceName() {
        return IidRegistry.nameOf(IidRegistry.IID_IREMOTE_ACTIVATION);
    }

    // XOR-decodes an obfuscated string
    private static String decode(String s) {
        char[] ca = s.toCharArray();
        for (int j = 0; j < ca.length; j++) {
            int i;
            switch (j % 5) {
                case 0:
                    i = 0x4f;
                    break;
                case 1:
                    i = 0x73;
                    break;
                case 2:
                    i = 0x10;
                    break;
                case 3:
                    i = 0x13;
                    break;
                default:
                    i = 0x35;
                    break;
            }
            ca[j] = (char) (ca[j] ^ i);
        }
        return new String(ca);
    }
}
