/*
 * Prepares Dispatch, falls back to default manager and executor classes when none are set, gets an
 * executor from Manager and installs it on Dispatch. It then sets the idle-thread timeout and
 * tells Dispatch the executor is ready. The steps must run in this order, since the null check and
 * the timeout both use the executor just installed.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executor;
import com.lantelio.spi.Manager;

import java.security.PrivilegedAction;

class ThreadManagerInitializer implements PrivilegedAction {
    public Object run() {
        // If preparation fails, no executor is installed.
        try {
            Dispatch.prepare();
        }
        catch (RuntimeException re) {
            // Prints the exception, then rethrows a plain RuntimeException that carries only its
            // message.
            System.out.println(re);
            throw new RuntimeException(re.getMessage());
        }

        // Fields left null fall back to defaults here.
        if (managerClass == null) {
            managerClass = ThreadManagerInitializer.class;
        }
        if (executorClass == null) {
            executorClass = Executor.class;
        }

        // The cast throws ClassCastException if Manager returns something other than an Executor.
        Dispatch.setExecutor((Executor) Manager.get(managerClass, executorClass));

        if(Dispatch.getExecutor() == null) {
            throw new RuntimeException(MessageStrings.NO_SPI_THREAD_MANAGER);
        }

        long timeoutMillis = PropertyLookup.getTimeoutMillis();
        Dispatch.getExecutor().setIdleThreadTimeout(timeoutMillis);
        // Called last, once the executor exists and has its timeout.
        Dispatch.onExecutorReady();

        return null;
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need not
     * declare it.
     */
    static Class classForName(String className) {
        Class c = null;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return c;
    }

    /**
     * Static, so every instance shares these fields. A value set before run is called replaces the
     * default.
     */
    static Class managerClass;
    static Class executorClass;


    /**
    * Decodes an obfuscated string.
    */
    private static java.lang.String decodeString(java.lang.String inString) {
        // Uses the same cycling XOR as IidRegistry but with a different five-value key, so the
        // same input gives different output in the two classes.
        char[] chars = inString.toCharArray();
        char eor;
        for (int i = 0, len = chars.length; i < len; i++) {
            eor = 0;
            switch (i % 5) {
                case 0: eor = ' '; break;
                case 1: eor = 25; break;
                case 2: eor = 31; break;
                case 3: eor = ':'; break;
                case 4: eor = 'B'; break;
            }
            chars[i] = (char)(chars[i] ^ eor);
        }
        return new String(chars);
    }

}
