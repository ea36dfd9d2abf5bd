/*
 * Walks a remote enumerator one element at a time by calling vtblInvoke with index 3 and a request
 * for one element. When the static enabled flag is set, the constructor prefetches the first
 * element, and each nextElement returns the held element while fetching the next one, so
 * hasMoreElements is exact. Otherwise hasMore starts true and elements are fetched on demand, and
 * the end is found only when a fetch returns nothing.
 */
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

    public VariantEnumeration(Object objRef)
        throws IOException
    {
        super(objRef, decodeString(""));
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
        Object next = fetchNext();
        if(enabled)
        {
            Object current = pending;
            pending = next;
            if(next == null)
                hasMore = false;
            return current;
        }
        if(next == null)
        {
            hasMore = false;
            throw new NoSuchElementException();
        } else
        {
            return next;
        }
    }

    private Object fetchNext()
    {
        // These single-element arrays are out parameters that the call fills in; a fetched[0] of 0
        // means no element came back.
        Object result[] = {
            null
        };
        Object elements[] = {
            null
        };
        int fetched[] = {
            0
        };
        Object args[] = {
            new Integer(1), elements, fetched, result
        };
        try
        {
            vtblInvoke(decodeString(""), 3, args);
            if(fetched[0] == 0)
                return null;
            // The element may arrive wrapped in an array, in which case its first entry is used.
            if(elements[0] instanceof Object[])
                return ((Object[])elements[0])[0];
            else
                return elements[0];
        }
        catch(IOException e)
        {
            // Enumeration methods cannot throw IOException, so it is rethrown unchecked.
            throw new RuntimeException(e);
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
