/*
 * Keeps JVMs by name and exports the latest one as the process's JVM object. register and current
 * both go through export, which makes the given JVM current and serves it over IDispatch at the
 * fixed OID and IPID.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * A Java virtual machine that COM clients reach by name. The one registered last is the current one,
 * exported as the object that the JVM moniker points at (OID jvmId, IPID ACTIVATOR_IPID); the exporter
 * exports this process's as it starts.
 */
final class Jvm {
    /** The object id of the exported JVM object. */
    static final long jvmId = 1L;

    private static final Hashtable jvms = new Hashtable();
    private static Jvm current;

    final String name;

    private Jvm(String name) {
        this.name = name;
    }

    static Jvm find(String name) {
        return (Jvm) jvms.get(name);
    }

    static synchronized Jvm register(String name) {
        Jvm jvm = new Jvm(name);
        // A duplicate name replaces the earlier entry, and the new JVM becomes current.
        jvms.put(name, jvm);
        export(jvm);
        return jvm;
    }

    /** The current JVM; the first call without a registered one exports this process's, without a name. */
    static synchronized Jvm current() {
        if (current == null) {
            // The unnamed JVM is never put in jvms, so find cannot return it, and its toString is
            // "null".
            export(new Jvm(null));
        }
        return current;
    }

    private static void export(Jvm jvm) {
        current = jvm;
        new ComObjectProxy(jvm, jvmId, jvm).registerInterface(IidRegistry.ACTIVATOR_IPID, IidRegistry.IID_IDISPATCH);
    }

    public String toString() {
        return String.valueOf(name);
    }
}
