package com.lantelio.jintegra;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class NativeInitInproc implements Runnable {
    static boolean initCalled = false;
    static Class monitorClass;
    static Class stringArrayClass;
    private static boolean initialized = false;
    /** What the launched main class threw before its JVM registered; the waiters for that JVM stop on it. */
    static Throwable mainFailure;
    private Method method;
    String[] args;

    private static native String initializeCOM(final boolean optionV, final boolean optionL, final boolean optionN);

    private NativeInitInproc(final Method method, final String[] args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            method.invoke(null, new Object[]{args});
        } catch (Throwable t) {
            mainFailure = t;
            wakeWaiters();
        }
    }

    static synchronized void waitForJvm(final String jvmName) {
        while (Jvm.find(jvmName) == null) {
            if (mainFailure != null) {
                throw new RuntimeException(mainFailure);
            }
            try {
                NativeInitInproc.class.wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    static synchronized void wakeWaiters() {
        NativeInitInproc.class.notifyAll();
    }

    public static synchronized long getThunkForJvm(final String commandLine, final String jvmName) {
        try {
            init(commandLine, jvmName, null);
            if (Jvm.find(jvmName) == null) {
                if (commandLine == null || commandLine.length() == 0) {
                    Jvm.register(jvmName);
                    if (Dispatch.controlFlag != 0) {
                        waitForJvm(jvmName);
                    }
                } else {
                    waitForJvm(jvmName);
                }
                Jvm.find(jvmName);
            }
            final long thunkFor = NativeObjectProxy.thunkFor(Jvm.current(), NativeInitInproc.decodeString(""));
            Log.flush();
            return thunkFor;
        } catch (Throwable t) {
            Log.logError(MessageStrings.translate(MessageStrings.INITIALIZE_FAILED, t));
            return 0L;
        }
    }

    public static synchronized String init(final String commandLine, final String jvmName) {
        return init(commandLine, jvmName, null);
    }

    public static synchronized String init(String commandLine, final String jvmName, final String logFile) {
        final int flowFlag = Dispatch.controlFlag;
        if (logFile != null && logFile.trim().length() != 0) {
            try {
                final PrintStream out = new PrintStream(new FileOutputStream(logFile));
                System.setOut(out);
                System.setErr(out);
            } catch (IOException ex) {
            }
        }
        NativeInitInproc.initCalled = true;
        if (NativeInitInproc.initialized) {
            return NativeInitInproc.decodeString("");
        }
        NativeInitInproc.initialized = true;
        try {
            final boolean optionV = PropertyLookup.isOptionV();
            final boolean optionL = PropertyLookup.isOptionL();
            final boolean optionN = PropertyLookup.isOptionN();
            try {
                Class.forName(NativeInitInproc.decodeString("")).getMethod(NativeInitInproc.decodeString("")).invoke(null);
            } catch (Throwable t) {
            }
            System.loadLibrary(NativeInitInproc.decodeString(""));
            final String initializeCOM = initializeCOM(optionV, optionL, optionN);
            if (initializeCOM == null) {
                Log.logError(MessageStrings.FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY);
                Log.flush();
                return null;
            }
            launchMain:
            {
                if (commandLine == null || commandLine.length() == 0) {
                    Jvm.register(jvmName);
                    if (flowFlag == 0) {
                        break launchMain;
                    }
                }
                // the first token names the main class, the remaining tokens are its arguments
                final Vector vector = new Vector();
                final StringTokenizer stringTokenizer = new StringTokenizer(commandLine);
                final String mainClassName = stringTokenizer.nextToken();
                boolean checkTokens = flowFlag == 0;
                while (true) {
                    if (checkTokens) {
                        if (stringTokenizer.hasMoreTokens()) {
                            checkTokens = false;
                            continue;
                        }
                        final String[] array = new String[vector.size()];
                        int index = 0;
                        if (flowFlag == 0) {
                            final Enumeration elements = vector.elements();
                            boolean checkElements = flowFlag == 0;
                            while (true) {
                                if (checkElements) {
                                    if (!elements.hasMoreElements()) {
                                        final Method method = Class.forName(mainClassName).getMethod(NativeInitInproc.decodeString(""), (NativeInitInproc.stringArrayClass == null) ? (NativeInitInproc.stringArrayClass = loadClass(NativeInitInproc.decodeString(""))) : NativeInitInproc.stringArrayClass);
                                        final Thread thread = new Thread(new NativeInitInproc(method, array), NativeInitInproc.decodeString(""));
                                        thread.setDaemon(true);
                                        thread.start();
                                        waitForJvm(jvmName);
                                        break;
                                    }
                                    checkElements = false;
                                } else {
                                    array[index++] = new StringBuffer().append(elements.nextElement()).append("").toString();
                                    checkElements = true;
                                }
                            }
                            break;
                        }
                    }
                    vector.addElement(stringTokenizer.nextElement());
                    checkTokens = true;
                }
            }
            Log.flush();
            return NativeInitInproc.decodeString("") + initializeCOM;
        } catch (Throwable t) {
            Log.logError(MessageStrings.translate(MessageStrings.INITIALIZE_FAILED, t));
            Log.flush();
            return null;
        }
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal with a repeating five-character key
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i) {
            final int j = i;
            charArray[j] ^= "M/\u00047w".charAt(i % "M/\u00047w".length());
        }
        return new String(charArray);
    }
}
