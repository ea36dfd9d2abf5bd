/*
 * Variant of AuthPdu built from an RpcAlterContextPdu that swaps in its own section name and
 * header value and skips the auth body when reading. The reading constructor passes a null tail,
 * which is never used because the overriding parseBody reads nothing.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class ShortAuthPdu extends AuthPdu {
    String getMagic() {
        return decode3("");
    }

    int getFragmentLength() {
        return ((IRpcCommonHeader)InternalInstanciator.getObj(this)).getValue(7);
    }

    ShortAuthPdu(RpcAlterContextPdu aBindPdu, long anAssocGroupId, String aPrincipalName) {
        super(aBindPdu, anAssocGroupId, aPrincipalName);
    }

    ShortAuthPdu(NdrReader in, RpcFragmentHeader fragHeader) throws IOException {
        super(in, fragHeader, null);
    }

    /**
     * Left empty, so even with a nonzero auth length no trailer is consumed and authContextId
     * stays 0.
     */
    void parseBody(NdrReader in, PduTail tail) throws IOException {
    }

    /**
     * Same five-key XOR scheme as AuthPdu.decode with different keys; a separate copy is needed
     * because that method is private.
     */
    private static String decode3(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            int index = i;
            char c = chars[i];
            byte key;
            switch(i % 5) {
            case 0:
                key = 79;
                break;
            case 1:
                key = 48;
                break;
            case 2:
                key = 31;
                break;
            case 3:
                key = 16;
                break;
            default:
                key = 24;
            }

            chars[index] = (char)(c ^ key);
        }

        return new String(chars);
    }
}
