/*
 * Enumerates the entries of a chained bucket array and yields either each entry's key or its
 * value. Buckets are visited from the last index down to zero, and each bucket's chain is followed
 * through next. hasMoreElements and nextElement share index and nextEntry, so a call to either one
 * advances the same scan.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class HashtableEnumerator
implements Enumeration
{
    HashEntry[] buckets;
    HashEntry nextEntry;
    boolean keysOnly;
    int index;

    HashtableEnumerator(HashEntry[] buckets, boolean keysOnly)
    {
        this.buckets = buckets;
        this.keysOnly = keysOnly;
        // Scanning starts past the end, and each step pre-decrements, so the first bucket checked
        // is buckets.length-1.
        index = buckets.length;
    }

    public boolean hasMoreElements()
    {
        // An entry left pending from a chain, or one found by an earlier hasMoreElements call, is
        // kept so that repeated calls don't skip it.
        if (nextEntry != null)
            return true;

        while (index-- > 0)
        {
            if ((nextEntry = buckets[index]) != null)
                return true;
        }
        return false;
    }

    public Object nextElement()
    {
        if (nextEntry == null)
        {
            // Lets nextElement work without a prior hasMoreElements call; the loop condition does
            // all the work, and the body is empty.
            while (index-- > 0 && (nextEntry = buckets[index]) == null)
            {
            }
        }

        if (nextEntry != null)
        {
            HashEntry entry = nextEntry;
            // Following next stays within the current bucket; once the chain ends, the next call
            // resumes the downward scan over buckets.
            nextEntry = nextEntry.next;
            return keysOnly ? entry.key : entry.value;
        }
        else
        {
            throw new NoSuchElementException(decode(""));
        }
    }

    /**
     * For decoding strings at runtime.
     */
    private static String decode(String s) 
    {
        final char[] ch = s.toCharArray();
        final int len = ch.length;

        for(int i=0; i<len; i++)
        {
            final int idx = i;
            final int c = ch[idx];
            
            final int key;
            switch(i % 5) 
            {
                case 0:  key = 86; break; 
                case 1:  key = 80; break;     
                case 2:  key = 85; break;   
                case 3:  key = 41; break;
                default: key = 53; break;  
            }
            // Each character is XORed with one of five constants picked by its position modulo 5,
            // so the output has the same length as the input.
            ch[idx] = (char) (c ^ key);
        }
        return new String(ch);
    }
}
