package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * A Java virtual machine that COM clients reach by name. The one registered last is the current one;
 * registering it exports it as the object that the JVM moniker points at (OID jvmId, IPID ACTIVATOR_IPID).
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
        jvms.put(name, jvm);
        current = jvm;
        new ComObjectProxy(jvm, jvmId, jvm).registerInterface(IidRegistry.ACTIVATOR_IPID, IidRegistry.IID_IDISPATCH);
        return jvm;
    }

    static Jvm current() {
        return current;
    }

    public String toString() {
        return name;
    }
}
