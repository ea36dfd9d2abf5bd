package com.lantelio.jintegra;

/** A reference to an object of native mode (issue 8): its interface and the native pointer. */
final class NativeObjRef extends StdObjRef {
    final String iidString;
    final long pointer;

    NativeObjRef(String iid, int flags, long pointer) {
        super(0L, 0L, null, null);
        this.iidString = iid;
        this.pointer = pointer;
    }

    /** The proxy of the Java object that the native reference stands for. */
    native ObjectProxy getObjectProxy();
}
