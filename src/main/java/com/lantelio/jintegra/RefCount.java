/*
 * A plain mutable counter with no bounds or locking. RpcRegistry uses it only under its class
 * lock.
 */
package com.lantelio.jintegra;

/** A count of references. */
final class RefCount {
    int count;

    RefCount(int count) {
        this.count = count;
    }

    void increment(int n) {
        count += n;
    }

    void decrement(int n) {
        count -= n;
    }
}
