package com.lantelio.jintegra;

/**
 * The proxies of native mode, which the native library (not in this tree) implements: native mode
 * (issue 8) brings the rest. Dispatch.isNativeMode() is false here, so only registerClass is reached.
 */
final class NativeObjectProxy {
    private NativeObjectProxy() {
    }

    static native ObjectProxy proxyFor(Object object);

    static native long thunkFor(Object object, String iid);

    static native void registerClass(Class c);
}
