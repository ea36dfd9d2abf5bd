/*
 * Runs COM initialization once, on a dedicated daemon thread, and lets callers block until it is
 * done. startCOMInit first checks the volatile initialized flag without a lock and returns the
 * cached initResult. If the flag is false, it rechecks under lock, starts the init thread and
 * waits on lock. The thread stores the result of NativeObjRef.initializeCOM, sets initialized,
 * wakes the waiters, and then sleeps until it is interrupted, so the thread that initialized COM
 * stays alive.
 */
package com.lantelio.jintegra;

public class NativeInitThread implements Runnable {
    static Object lock;
    /**
     * Volatile so that the unlocked read in startCOMInit sees the write made by the init thread.
     */
    static volatile boolean initialized;
    static String initResult;
    int threadModel;
    boolean multiThreaded;
    boolean secure;
    boolean accessCheck;
    boolean impersonate;
    boolean remoteLaunch;

    private NativeInitThread(final int threadModel, final boolean multiThreaded, final boolean secure, final boolean accessCheck, final boolean impersonate, final boolean remoteLaunch) {
        this.threadModel = threadModel;
        this.multiThreaded = multiThreaded;
        this.secure = secure;
        this.accessCheck = accessCheck;
        this.impersonate = impersonate;
        this.remoteLaunch = remoteLaunch;
    }

    @Override
    public void run() {
        try {
            NativeInitThread.initResult = NativeObjRef.initializeCOM(this.threadModel, this.multiThreaded, this.secure, this.accessCheck, this.impersonate, this.remoteLaunch);
        } catch (Throwable t) {
            Log.logError(MessageStrings.translate(MessageStrings.ERROR_CALLING_INITIALIZE_COM, t));
        }
        // Set before taking the lock to notify, so a waiter that rechecks the flag under the lock
        // cannot miss the wakeup.
        NativeInitThread.initialized = true;
        synchronized (NativeInitThread.lock) {
            NativeInitThread.lock.notifyAll();
        }
        try {
            if (Dispatch.controlFlag != 0) {
            }
            // Keeps the thread alive, and an interrupt ends it.
            while (true) {
                Thread.sleep(100000L);
            }
        } catch (InterruptedException ex) {
        }
    }

    /**
     * secure, accessCheck, impersonate and remoteLaunch default to false.
     */
    static String startCOMInit(final int threadModel, final boolean multiThreaded) throws InterruptedException {
        return startCOMInit(threadModel, multiThreaded, false, false, false, false);
    }

    static String startCOMInit(final int threadModel, final boolean multiThreaded, final boolean secure, final boolean accessCheck, final boolean impersonate, final boolean remoteLaunch) throws InterruptedException {
        final int flowFlag = Dispatch.controlFlag;
        if (NativeInitThread.initialized) {
            return NativeInitThread.initResult;
        }
        synchronized (NativeInitThread.lock) {
            // Rechecked under the lock so that only the first of several concurrent callers starts
            // an init thread.
            if (NativeInitThread.initialized) {
                return NativeInitThread.initResult;
            }
            final Thread thread = new Thread(new NativeInitThread(threadModel, multiThreaded, secure, accessCheck, impersonate, remoteLaunch));
            // A daemon thread, so its endless sleep does not keep the JVM from exiting.
            thread.setDaemon(true);
            thread.setName(NativeInitThread.decodeString(""));
            thread.start();
            // wait until the init thread has finished initializing COM
            boolean waiting = flowFlag != 0;
            // When controlFlag is zero, waiting starts false, so initialized is tested before each
            // wait and again after each wakeup; a spurious wakeup therefore cannot end the loop
            // early.
            while (true) {
                if (!waiting) {
                    if (!NativeInitThread.initialized) {
                        waiting = true;
                        continue;
                    }
                    if (flowFlag == 0) {
                        break;
                    }
                }
                NativeInitThread.lock.wait();
                waiting = false;
            }
            return NativeInitThread.initResult;
        }
    }

    // XOR-decodes an obfuscated string literal with a repeating five-character key
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final int j = i;
            charArray[j] ^= "!0\\,\"".charAt(i % "!0\\,\"".length());
        }
        return new String(charArray);
    }

    static {
        NativeInitThread.lock = new Object();
        NativeInitThread.initialized = false;
        NativeInitThread.initResult = null;
    }
}
