/*
 * Carries the IID string and native pointer of an object in native mode. The inherited
 * standard-reference fields stay empty. Its native methods map that pointer back to a Java proxy
 * and set up COM on a thread.
 */
package com.lantelio.jintegra;

/**
 * A reference to an object of native mode: its interface and the native pointer. The native methods are
 * the project's Windows library; until it has called NativeInitInproc.init, Dispatch.isNativeMode() is
 * false and no NativeObjRef is made.
 */
final class NativeObjRef extends StdObjRef {
    final String iidString;
    final long pointer;

    NativeObjRef(String iid, int flags, long pointer) {
        // The OID and OXID are 0 and there are no bindings or IPID. So StdObjRef.localProxy never
        // treats this reference as a local export.
        super(0L, 0L, null, null);
        this.iidString = iid;
        this.pointer = pointer;
    }

    /** The proxy of the Java object that the native pointer stands for (an advised sink). */
    native ObjectProxy getObjectProxy();

    /** Initializes COM on the calling thread (NativeInitThread's); null where that failed. */
    static native String initializeCOM(int threadModel, boolean multiThreaded, boolean secure, boolean accessCheck, boolean impersonate, boolean remoteLaunch);
}
