/*
 * Every token method writes or reads nothing, and getLevel reports 1 instead of PduTail's 2.
 */
package com.lantelio.jintegra;

/** No authentication: the PDUs carry no tokens. */
final class NullAuth extends PduTail {
    void write(NDROutputStream out) {
    }

    void read(NdrReader in) {
    }

    void writeTo(NDROutputStream out) {
    }

    /** The level none. */
    int getLevel() {
        return 1;
    }
}
