/*
 * Holds static native entry points that map Java objects to native proxies and to COM interface
 * pointers. registerClass is the only Java-side method, and outside native mode calling it does
 * nothing.
 */
package com.lantelio.jintegra;

/**
 * The proxies of native mode, which the project's Windows library implements. Until the library has called
 * NativeInitInproc.init, Dispatch.isNativeMode() is false and the pure-Java path runs: of these, only
 * registerClass is reached, and it hands the class on only in native mode.
 */
final class NativeObjectProxy {
    private NativeObjectProxy() {
    }

    /** The native proxy of a Java object that COM holds. */
    static native ObjectProxy proxyFor(Object object);

    /** A COM interface pointer (a thunk) for a Java object, for the interface of the IID; 0 where none. */
    static native long thunkFor(Object object, String iid);

    /** Tells the native library of a licensed class (PDUManagerImpl.registerClass). */
    static void registerClass(Class c) {
        if (Dispatch.isNativeMode()) {
            registerNativeClass(c);
        }
    }

    private static native void registerNativeClass(Class c);
}
