/*
 * A singly linked bucket node; next chains the entries whose keys fall in one bucket.
 */
package com.lantelio.jintegra;

/** An entry of a JHashtable bucket. */
final class HashEntry {
    Object key;
    Object value;
    HashEntry next;

    HashEntry(Object key, Object value, HashEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
