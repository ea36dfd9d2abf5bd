package com.lantelio.jintegra;

import java.io.IOException;

class UnAdvise extends Rpc
{
    long cookie;

    UnAdvise(long l)
    {
        cookie = l;
    }

    public long getCookie()
    {
        return cookie;
    }

    String getInterfaceName()
    {
        return decodeString5("");
    }

    void writeRequestBody(NDROutputStream ndroutputstream)
        throws IOException
    {
        ndroutputstream.beginStruct(decodeString5(""));
        writeBindRequest(ndroutputstream);
        ndroutputstream.writeInt64(cookie, decodeString5(""), decodeString5(""));
        ndroutputstream.endStruct();
    }

    void readResponseBody(NdrReader ndrreader)
        throws IOException
    {
        ndrreader.beginStruct(decodeString5(""));
        readResponse(ndrreader);
        ndrreader.readUnsignedInt(decodeString5(""), decodeString5(""));
        ndrreader.endStruct();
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
