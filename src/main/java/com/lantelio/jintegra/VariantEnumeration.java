package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class VariantEnumeration extends Dispatch
    implements Enumeration
{
    protected String getJintegraVersion()
    {
        return MessageStrings.INTERNAL_VERSION;
    }

    public VariantEnumeration(Object obj)
        throws IOException
    {
        super(obj, decodeString(""));
        if(enabled)
        {
            pending = fetchNext();
            hasMore = pending != null;
        }
    }

    public boolean hasMoreElements()
    {
        return hasMore;
    }

    public Object nextElement()
        throws NoSuchElementException
    {
        if(!hasMore)
            throw new NoSuchElementException();
        Object obj = fetchNext();
        if(enabled)
        {
            Object obj1 = pending;
            pending = obj;
            if(obj == null)
                hasMore = false;
            return obj1;
        }
        if(obj == null)
        {
            hasMore = false;
            throw new NoSuchElementException();
        } else
        {
            return obj;
        }
    }

    private Object fetchNext()
    {
        Object aobj[] = {
            null
        };
        Object aobj1[] = {
            null
        };
        int ai[] = {
            0
        };
        Object aobj2[] = {
            new Integer(1), aobj1, ai, aobj
        };
        try
        {
            vtblInvoke(decodeString(""), 3, aobj2);
            if(ai[0] == 0)
                return null;
            if(aobj1[0] instanceof Object[])
                return ((Object[])aobj1[0])[0];
            else
                return aobj1[0];
        }
        catch(IOException ioexception)
        {
            throw new RuntimeException(ioexception);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
            ac[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 127 : 79 : 104 : 82 : 57;

        return new String(ac);
    }

    private boolean hasMore = true;
    private Object pending = null;
    static boolean enabled = false;

    static 
    {
        try
        {
            Class.forName(decodeString(""));
        }
        catch(Throwable throwable) { }
        enabled = PropertyLookup.isOptionB();
    }
}
