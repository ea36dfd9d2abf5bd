/*
 * Encodes and decodes the RPC fragment header: two bytes from the common header, packet type,
 * flags, four data-representation bytes, 16-bit fragment and auth lengths, and a 32-bit call id.
 * Instances come either from explicit values for writing or from an NdrReader for reading. The
 * static helpers instead inspect or patch a raw buffer at fixed byte offsets, so a received
 * fragment can be examined and lengths fixed up without building an instance.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class RpcFragmentHeader implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    /**
     * The static helpers repeat these positions as literals, so a layout change must update both.
     */
    private static final int FRAG_LENGTH_OFFSET = 8;
    private static final int AUTH_LENGTH_OFFSET = 10;
    private static final int CALL_ID_OFFSET = 12;
    private static final int FLAGS_OFFSET = 3;
    private static final int DATA_REP_OFFSET = 4;
    private int packetType;
    private int flags;
    private byte[] dataRepresentation = new byte[4];
    private int fragLength = 72;
    private int authLength;
    private long callId;

    int getFragLength() {
        return this.fragLength;
    }

    /** The packet type. */
    int getType() {
        return this.packetType;
    }

    /** The auth length. */
    int getAuthLength() {
        return this.authLength;
    }

    long getCallId() {
        return this.callId;
    }

    /**
     * True only when every bit of the mask is set, whereas hasObjectUuidFlag accepts any one of
     * them.
     */
    boolean hasObjectUuid() {
        IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return (this.flags & commonHeader.getValue(27)) == commonHeader.getValue(27);
    }

    /**
     * Reads flags directly from byte 3 of a raw buffer; a fresh FragmentFlagsHeader supplies the
     * mask.
     */
    static boolean hasObjectUuidFlag(byte[] aBuffer) throws IOException {
        IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(new FragmentFlagsHeader());
        return (aBuffer[3] & commonHeader.getValue(27)) != 0;
    }

    static boolean hasLargeFlag(byte[] aBuffer) {
        if (aBuffer.length < 4) {
            int ignored = 1;
        }
        // Tests the upper four bits of byte 4, the first data-representation byte.
        final byte flags = aBuffer[4];
        return (flags & 0xf0) != 0;
    }

    static byte getPacketType(byte[] aBuffer) throws IOException {
        // Returned as a signed byte, so type values above 127 come back negative.
        return aBuffer[2];
    }

    static int readFragLength(byte[] aBuffer, boolean littleEndian) throws IOException {
        // Wraps only bytes 8 and 9, so the caller must pass the buffer's own byte order.
        ByteArrayInputStream in = new ByteArrayInputStream(aBuffer, 8, 2);
        NdrReader ndrIn = new NdrReader(littleEndian, in, null);

        return ndrIn.readUnsignedShort(null, null);
    }

    /**
     * Reads the four bytes at offset 12 in the given byte order.
     */
    static long readCallId(byte[] aBuffer, boolean littleEndian) throws IOException {
        return NdrReader.unpackUnsignedInt(littleEndian, aBuffer, 12);
    }

    static boolean isLastFragment(byte[] aBuffer) throws IOException {
        IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(new FirstFragmentHeader());
        int flags = aBuffer[3];
        return (flags & commonHeader.getValue(25)) != 0;
    }

    /**
     * Encodes both lengths into a scratch stream, then copies its bytes 0 and 1 to offset 8 and
     * bytes 2 and 3 to offset 10, so a header written with zero lengths can be patched in place.
     */
    static void writeLengths(byte[] aBuffer, int fragLength, int authLength, boolean littleEndian) throws IOException {
        NDROutputStream ndrOut = new NDROutputStream(littleEndian, null);

        ndrOut.writeShortChecked(fragLength, null, null);
        ndrOut.writeShortChecked(authLength, null, null);

        byte[] data = ndrOut.toByteArray();
        System.arraycopy(data, 0, aBuffer, 8, 2);
        System.arraycopy(data, 2, aBuffer, 10, 2);
    }

    /**
     * Leaves fragment and auth length at 0.
     */
    RpcFragmentHeader(int packetType, int flags, long callId) throws IOException {
        this(packetType, flags, callId, 0, 0);
    }

    RpcFragmentHeader(int packetType, int flags, long callId, int fragLength) throws IOException {
        this(packetType, flags, callId, fragLength, 0);
    }

    RpcFragmentHeader(int packetType, int flags, long callId, int fragLength, int authLength) throws IOException {
        this.packetType = packetType;
        this.flags = flags;
        this.fragLength = fragLength;
        this.authLength = authLength;
        this.callId = callId;
    }

    final void serialize(NDROutputStream out) throws IOException {
        String magic = decode("");
        out.beginSection(magic);

        IRpcCommonHeader commonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        out.writeByteChecked(commonHeader.getValue(22), decode(""), decode(""));
        out.writeByteChecked(commonHeader.getValue(23), decode(""), decode(""));

        out.writeByteChecked(this.packetType, decode(""), decode(""));
        out.writeByteChecked(this.flags, decode(""), decode(""));

        out.writeBytes(this.dataRepresentation, 0, 4, decode(""));
        out.writeShortChecked(this.fragLength, decode(""), decode(""));
        out.writeShortChecked(this.authLength, decode(""), decode(""));

        // For the packet type equal to common-header entry 8 the call id is left out, making the
        // written header 12 bytes instead of 16.
        if (this.packetType != commonHeader.getValue(8)) {
            out.writeLong(this.callId, decode(""), decode(""));
        }

        out.endSection();
    }

    final void write(NDROutputStream out) throws IOException {
        serialize(out);
    }

    /**
     * Discards the two leading bytes; dataRepresentation is filled in place and is what serialize
     * later writes back.
     */
    RpcFragmentHeader(NdrReader in) throws IOException {
        String magic = decode("");
        in.begin(magic);

        in.readUnsignedByte(decode(""), decode(""));
        in.readUnsignedByte(decode(""), decode(""));
        this.packetType = in.readUnsignedByte(decode(""), decode(""));
        this.flags = in.readUnsignedByte(decode(""), decode(""));
        in.readBytes(this.dataRepresentation, decode(""));
        this.fragLength = in.readUnsignedShort(decode(""), decode(""));
        this.authLength = in.readUnsignedShort(decode(""), decode(""));
        this.callId = in.readUnsignedInt(decode(""), decode(""));
        in.end();
    }

	/**
	 * XORs each character with one of five keys picked by index modulo 5; indexes 0 and 3 share a
	 * key value here.
	 */
	private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int length = chars.length, i = 0; i < length; ++i) {
            int index = i;
            char c = chars[i];
            byte key;
            switch (i % 5) {
                case 0 :
                    key = 30;
                    break;
                case 1 :
                    key = 9;
                    break;
                case 2 :
                    key = 41;
                    break;
                case 3 :
                    key = 30;
                    break;
                default :
                    key = 8;
            }

            chars[index] = (char)(c ^ key);
        }
        return new String(chars);
    }
}
