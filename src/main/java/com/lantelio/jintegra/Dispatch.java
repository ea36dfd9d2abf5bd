package com.lantelio.jintegra;

import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.io.IOException;

/** The runtime's entry points for callers of COM objects. */
public class Dispatch {
    /** The version of the runtime that the log reports. */
    static final String versionInfo = MessageStrings.CONFIG_VERSION;
    /** Steers the branches that write or read the other byte order after the first; 0, so they never run. */
    static final int controlFlag = 0;

    private static Executor executor;
    private static boolean shutdownHookAdded;

    /** The reference to the remote object that this proxy calls; the client side (issue 7) sets it. */
    StdObjRef objRef;

    public Dispatch() {
    }

    /** A proxy for the remote object of the reference. */
    public Dispatch(Object objRef, String iid) {
        if (objRef instanceof StdObjRef) {
            this.objRef = (StdObjRef) objRef;
        }
    }

    StdObjRef getObjRef() {
        return objRef;
    }

    /** Asks the remote object for its interface: the client side (issue 7). */
    void queryInterface() throws IOException {
        throw new UnsupportedOperationException();
    }

    /** Calls a method of the remote object through its vtable: the client side (issue 7). */
    Object vtblInvoke(String name, int index, Object[] args) throws IOException {
        throw new UnsupportedOperationException();
    }

    /** True where the runtime calls COM through the native library; that mode is not started here. */
    static boolean isNativeMode() {
        return false;
    }

    /** The executor that serves the calls; the first call starts the thread manager. */
    static Executor getExecutor() {
        if (executor == null) {
            SpiInitializer.start();
        }
        return executor;
    }

    static void setExecutor(Executor e) {
        executor = e;
    }

    static Executor getScheduler() {
        return getExecutor();
    }

    /** Before the executor is set: releases what is exported when the process ends. */
    static synchronized void prepare() {
        if (!shutdownHookAdded) {
            shutdownHookAdded = true;
            Runtime.getRuntime().addShutdownHook(new ShutdownHook());
        }
    }

    /** Once the executor is set: expires the exported objects whose clients stopped pinging or released them. */
    static void onExecutorReady() {
        executor.executeRepeatedly(new Executable() {
            public void execute() {
                ObjectTable.expireRefs();
                ObjectTable.expireZeroCountProxies();
            }
        }, IidRegistry.PONG_SLEEP_INTERVAL_MILLIS);
    }
}
