/*
 * Describes one remote call that carries a single cookie value and is sent with operation number
 * 6. The request is a struct holding the bind request followed by the cookie. The response is a
 * struct holding the common response part followed by one unsigned int.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class UnAdvise extends Rpc
{
    long cookie;

    UnAdvise(long cookie)
    {
        this.cookie = cookie;
    }

    public long getCookie()
    {
        return cookie;
    }

    String getInterfaceName()
    {
        return decodeString5("");
    }

    void writeRequestBody(NDROutputStream out)
        throws IOException
    {
        out.beginStruct(decodeString5(""));
        writeBindRequest(out);
        out.writeLong(cookie, decodeString5(""), decodeString5(""));
        out.endStruct();
    }

    void readResponseBody(NdrReader in)
        throws IOException
    {
        in.beginStruct(decodeString5(""));
        readResponse(in);
        // The unsigned int is read only to move past it in the stream; its value is not kept.
        in.readUnsignedInt(decodeString5(""), decodeString5(""));
        in.endStruct();
    }

    int getOpnum()
    {
        return 6;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString5(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 49 : 66 : 93 : 73 : 18;

        return new String(ac);
    }
}
