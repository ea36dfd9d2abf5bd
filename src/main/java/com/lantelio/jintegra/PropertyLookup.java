package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

/**
 * Reads configuration properties through the property source supplied by the Manager.
 */
class PropertyLookup {
    private static PropertySource pr = (PropertySource) Manager.get(PropertyLookup.class, PropertySource.class);
    static Class primaryClass, fallbackClass;

    static String getConfigString() {
        return getStringProperty(decodeString(""));
    }

    static boolean isOptionB() {
        return hasProperty(decodeString(""));
    }

    static boolean isOldUuidFormat() {
        return hasProperty(decodeString(""));
    }

    static boolean isTimestampedLogFile() {
        return hasProperty(decodeString(""));
    }

    static boolean isLogFreeMemory() {
        return hasProperty(decodeString(""));
    }

    static int getIntOptionF() {
        return getIntProperty(decodeString(""), -1);
    }

    static int getIntOptionG() {
        return getIntProperty(decodeString(""), -1);
    }

    /**
     * The value is read as an int and widened.
     * @return long
     */
    static long getReleaseDelay() {
        return getIntProperty(decodeString(""), 0);
    }

    static int getLogLevel() {
        return getIntProperty(decodeString(""), 0);
    }

    /**
     * The value is read as an int and widened.
     * @return long
     */
    static long getTimeoutMillis() {
        return getIntProperty(decodeString(""), 300000);
    }

    static String getCredentials() {
        return getStringProperty(decodeString(""));
    }

    static boolean isOptionL() {
        return (hasProperty(decodeString("")));
    }

    static int getMaxThreads() {
        return getIntProperty(decodeString(""), 20);
    }

    static boolean isOptionN() {
        return (hasProperty(decodeString("")));
    }

    static boolean isTcpNoDelay() {
        return hasProperty(decodeString(""));
    }

    static boolean isThreadPerContext() {
        return hasProperty(decodeString(""));
    }

    static boolean useIpidProxy() {
        return hasProperty(decodeString(""));
    }

    static boolean isRefTracking() {
        return hasProperty(decodeString(""));
    }

    /**
     * Returns the configured port; when none is configured, the given port, or a random one from 1025 on if it is -1.
     * @param port int
     * @return int
     */
    static int resolvePort(int port) {
        port = port == -1 ? 1025 + (int) (Math.random() * 3000) : port;
        port = getIntProperty(decodeString(""), port);
        return port;
    }

    static boolean isSchedulerEnabled() {
        return (hasProperty(decodeString("")));
    }

    static String getLogFileName() {
        return getStringProperty(decodeString(""));
    }

    static int getSocketTimeout() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isOptionV() {
        return (hasProperty(decodeString("")));
    }

    static boolean useAsyncRelease() {
        return (hasProperty(decodeString("")));
    }

    static boolean useActivationAuthPath() {
        return (hasProperty(decodeString("")));
    }

    static String getLocalHostName() {
        return getStringProperty(decodeString(""));
    }

    static int getIntOptionZ() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isOptionA() {
        return (hasProperty(decodeString("")));
    }

    static boolean isOptionBB() {
        return (hasProperty(decodeString("")));
    }

    static boolean isOptionCC() {
        return (hasProperty(decodeString("")));
    }

    static boolean isOptionDD() {
        return hasProperty(decodeString(""));
    }

    static boolean useMainThreadGroup() {
        return hasProperty(decodeString(""));
    }

    static int getIdleReleaseMinutes() {
        return getIntProperty(decodeString(""), 6);
    }

    /**
     * Returns the number before the separator in the property named by the given suffix, or 0 if it is not set.
     * @param s String
     * @return int
     */
    static int getFirstIntPart(String s) {
        String str = getStringProperty(decodeString("") + s);
        if (str != null)
            return Integer.parseInt(str.substring(0, str.indexOf("")));
        return 0;
    }

    /**
     * Returns the number after the separator in the property named by the given suffix, or 0 if it is not set.
     * @param s String
     * @return int
     */
    static int getSecondIntPart(String s) {
        String str = getStringProperty(decodeString("") + s);
        if (str != null)
            return Integer.parseInt(str.substring(str.indexOf("") + 1));
        return 0;
    }

    /**
     * Returns the first property, or the second one when the first is not set.
     * @return String
     */
    static String getStringOptionG() {
        String str = getStringProperty(decodeString(""));
        if (str == null) {
            str = getStringProperty(decodeString(""));
        }
        return str;
    }

    static int getIntOptionH() {
        return getIntProperty(decodeString(""), 0);
    }

    static boolean isOptionI() {
        return (hasProperty(decodeString("")));
    }

    static long getLogFlushInterval() {
        return getLongProperty(decodeString(""), 0);
    }

    static boolean isOptionK() {
        return (hasProperty(decodeString("")));
    }

    static boolean isOptionL2() {
        return (hasProperty(decodeString("")));
    }

    static boolean isClipboardDisabled() {
        return hasProperty(decodeString(""));
    }

    static boolean isOptionN2() {
        return (hasProperty(decodeString("")));
    }

    /**
     * Resolve property
     * @param name String
     * @return String
     */
    private static String getStringProperty(String name) {
        return pr.getStringProperty(name);
    }

    /**
     * Resolve int property, falling back to the default when it is missing or not a number
     * @param name String
     * @param defaultValue int
     * @return int
     */
    private static int getIntProperty(String name, int defaultValue) {
        try {
            String n = getStringProperty(name);
            return n != null ? Integer.parseInt(n) : defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Resolve long property, falling back to the default when it is missing or not a number
     * @param name String
     * @param defaultValue long
     * @return long
     */
    private static long getLongProperty(String name, long defaultValue) {
        try {
            String n = getStringProperty(name);
            return n != null ? Long.parseLong(n) : defaultValue;
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    /**
     * Tells whether the property is set
     * @param name String
     * @return boolean
     */
    private static boolean hasProperty(String name) {
        return getStringProperty(name) != null;
    }

    /**
     * @param className String
     * @return Class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Decodes the string method
     * @param value String
     * @return String
     */
    private static String decodeString(String value) {
        char[] ca = value.toCharArray();

        for (int i = 0, il = ca.length; i < il; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 27;
                    break;
            }

            ca[i] ^= key;
        }

        return new String(ca);
    }
}
