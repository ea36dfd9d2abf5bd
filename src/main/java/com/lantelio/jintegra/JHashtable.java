/*
 * Chained hash map keyed by object identity, for cases where two equal objects must stay apart.
 * Every method locks the table. put grows it as it fills, and elements hands out a snapshot that
 * callers can walk while others change the table.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * A hashtable keyed by the identity of its keys: two equal objects are two keys, so each exported
 * object has its own proxy.
 */
final class JHashtable {
    private HashEntry[] buckets = new HashEntry[101];
    private int size;

    private int indexOf(Object key, int length) {
        // The mask clears the sign bit so the index is never negative; a null key hashes to 0 and
        // is stored like any other key.
        return (System.identityHashCode(key) & 0x7fffffff) % length;
    }

    synchronized Object get(Object key) {
        for (HashEntry e = buckets[indexOf(key, buckets.length)]; e != null; e = e.next) {
            if (e.key == key) {
                return e.value;
            }
        }
        return null;
    }

    synchronized Object put(Object key, Object value) {
        int i = indexOf(key, buckets.length);
        for (HashEntry e = buckets[i]; e != null; e = e.next) {
            if (e.key == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // Grows once size reaches three quarters of the bucket count: with 101 buckets, the key
        // that arrives at size 75 makes 203 buckets.
        if (size >= buckets.length * 3 / 4) {
            HashEntry[] old = buckets;
            buckets = new HashEntry[old.length * 2 + 1];
            for (int j = 0; j < old.length; j++) {
                for (HashEntry e = old[j]; e != null; e = e.next) {
                    int k = indexOf(e.key, buckets.length);
                    // New entries are built, each chain coming out reversed, so nothing in the old
                    // array is relinked.
                    buckets[k] = new HashEntry(e.key, e.value, buckets[k]);
                }
            }
            // The slot is recomputed because the bucket count changed.
            i = indexOf(key, buckets.length);
        }
        buckets[i] = new HashEntry(key, value, buckets[i]);
        size++;
        // A new key returns null, and so does replacing a stored null, so the result cannot tell
        // the two apart.
        return null;
    }

    synchronized Object remove(Object key) {
        int i = indexOf(key, buckets.length);
        for (HashEntry e = buckets[i], prev = null; e != null; prev = e, e = e.next) {
            if (e.key == key) {
                if (prev == null) {
                    buckets[i] = e.next;
                } else {
                    prev.next = e.next;
                }
                size--;
                return e.value;
            }
        }
        return null;
    }

    /** The values, over a copy of the buckets: a later put or remove does not change what it gives. */
    synchronized Enumeration elements() {
        HashEntry[] copy = new HashEntry[buckets.length];
        for (int j = 0; j < buckets.length; j++) {
            for (HashEntry e = buckets[j]; e != null; e = e.next) {
                copy[j] = new HashEntry(e.key, e.value, copy[j]);
            }
        }
        return new HashtableEnumerator(copy, false);
    }
}
