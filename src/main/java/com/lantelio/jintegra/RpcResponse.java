package com.lantelio.jintegra;

import java.io.IOException;

final class RpcResponse implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
    PduTail owner;
    long objectId;
    String interfaceName;
    String methodName;
    String clsidName;
    byte[] payload;
    byte[] auxData;
    int length;

    int getLength() {
        return length;
    }

    RpcResponse(PduTail owner, long objectId) {
        this.owner = owner;
        this.objectId = objectId;
    }

    RpcResponse(NdrReader reader, RpcFragmentHeader rpcFragmentHeader) throws IOException {
        reader.begin(unscramble(""));
        reader.readBytes(new byte[4], unscramble(""));
        reader.begin(unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readByte(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        reader.begin(unscramble(""));
        reader.readBytes(new byte[8], unscramble(""));
        long messageType = reader.readUnsignedInt(unscramble(""), unscramble(""));
        if (messageType != 3) {
            Log.logError(MessageStrings.translate(MessageStrings.UNEXPECTED_MESSAGE_TYPE_IN_SPDU,
                    Long.toString(messageType)));
            return;
        }
        int dataLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int auxInfoLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int interfaceNameLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        long properties = reader.readUnsignedInt(unscramble(""), unscramble(""));
        int methodNameLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        int clsidNameLength = reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedShort(unscramble(""), unscramble(""));
        reader.readUnsignedInt(unscramble(""), unscramble(""));
        boolean ndr64Format = properties == 52;
        // strings are read as single-byte text unless the flags select Unicode
        boolean oemEncoding = true;
        int ndrVersion = 0;
        long toLong = 0;
        if (!ndr64Format) {
            ndrVersion = reader.readUnsignedShort(unscramble(""), unscramble(""));
            reader.readUnsignedShort(unscramble(""), unscramble(""));
            reader.readUnsignedInt(unscramble(""), unscramble(""));
            toLong = reader.readUnsignedInt(unscramble(""), unscramble(""));
            oemEncoding = (toLong & 0x1) == 0;
        }
        if ((toLong & 0x2000000) != 0) {
            reader.readString(8, unscramble(""));
        }
        interfaceName = oemEncoding ?
                reader.readString(interfaceNameLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), interfaceNameLength / 2);
        methodName = oemEncoding ?
                reader.readString(methodNameLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), methodNameLength / 2);
        clsidName = oemEncoding ?
                reader.readString(clsidNameLength, unscramble("")) :
                reader.readUnicodeString(unscramble(""), clsidNameLength / 2);
        byte[] contextGuid = new byte[dataLength];
        reader.readBytes(contextGuid, unscramble(""));
        byte[] auxInfoData = new byte[auxInfoLength];
        reader.readBytes(auxInfoData, unscramble(""));
        if (!ndr64Format) {
            byte[] alignment = new byte[ndrVersion];
            reader.readBytes(alignment, unscramble(""));
        }
        reader.end();
        reader.end();
        reader.end();
        payload = contextGuid;
        auxData = auxInfoData;
    }

    final void writeTo(NDROutputStream stream) throws IOException {
        stream.begin(unscramble(""));

        IRpcCommonHeader irpcCommonHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        RpcFragmentHeader pdumHeader = new RpcFragmentHeader(irpcCommonHeader.getValue(8), 0, 0L);
        pdumHeader.serialize(stream);
        stream.writeBytes(new byte[8], 0, 8, unscramble(""));

        stream.begin(unscramble(""));
        stream.writeByteChecked(10, unscramble(""), unscramble(""));
        stream.writeByteChecked(2, unscramble(""), unscramble(""));
        stream.writeByteChecked(0, unscramble(""), unscramble(""));
        stream.writeByteChecked(0, unscramble(""), unscramble(""));
        stream.writeInt64(objectId, unscramble(""), unscramble(""));
        int pos = stream.position();
        owner.writeTo(stream);
        length = stream.position() - pos;

        stream.end();
        stream.end();
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 2;
                    break;
                }
                case 1: {
                    key = 22;
                    break;
                }
                case 2: {
                    key = 3;
                    break;
                }
                case 3: {
                    key = 41;
                    break;
                }
                default: {
                    key = 19;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
