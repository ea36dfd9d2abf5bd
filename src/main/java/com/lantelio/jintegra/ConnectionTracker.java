/*
 * Keeps one process-wide count of active client objects, and a single lock guards every read and
 * write of it. canIAllowClient admits a client while the count is below a given maximum and raises
 * the count. removeConnection lowers the count but never below zero. A singleton is created when
 * the class loads and registered with Cleaner, so objectUnreferenced can lower the count when an
 * object is released.
 */
package com.lantelio.jintegra;

class ConnectionTracker implements Unreferenced {
    // Decodes an obfuscated string literal.
    private static final String decrypt(String s) {
        // Each char is XORed with one of five keys, picked by position mod 5; for example, index 7
        // gives 7 % 5 = 2, so key 75.
        char[] val = s.toCharArray();

        for(int i = 0; i < val.length; ++i) {
            char c = val[i];
            byte cipher;
            switch (i % 5) {
                case 0:
                    cipher = 2;
                    break;
                case 1:
                    cipher = 14;
                    break;
                case 2:
                    cipher = 75;
                    break;
                case 3:
                    cipher = 87;
                    break;
                default:
                    cipher = 109;
            }

            val[i] = (char)(c ^ cipher);
        }

        return new String(val);
    }

    /**
     * Boxed count that is replaced by a new Integer on each change rather than mutated; each
     * method that touches it holds lock.
     */
    private static Integer activeCount = new Integer(0);
    private static Object lock = new Object();
    private static ConnectionTracker instance = null;

    static {
        // Runs once, at class initialization, so exactly one listener is handed to Cleaner.
        instance = new ConnectionTracker();
        Cleaner.addUnreferencedListener(instance);
    }

    private ConnectionTracker() {
    }

    public void objectUnreferenced(Object obj) {
        // Objects whose class name begins with the prefix returned by decrypt leave the count
        // unchanged; any other object lowers it by one.
        if (!obj.getClass().getName().startsWith(decrypt("")))
            removeConnection();
    }

    protected static int getCurrenyActiveObjects() {
        synchronized (lock) {
            return activeCount;
        }
    }

    /**
     * Example: with max 3 and a count of 2, the count becomes 3 and true is returned when
     * Dispatch.controlFlag is 0.
     */
    protected static boolean canIAllowClient(int max) {
        synchronized (lock) {
            boolean allowed = false;
            try {
                int count = activeCount;
                if (count < max) {
                    count++;
                    activeCount = new Integer(count);
                    allowed = true;
                    if (Dispatch.controlFlag == 0) {
                        return allowed;
                    }
                }
                // A rejected client is still counted.
                count++;
                activeCount = new Integer(count);
                allowed = false;
            } catch (Exception e) {
            }
            return allowed;
        }
    }

    protected static void removeConnection() {
        synchronized (lock) {
            try {
                // The unboxed value minus one is stored only if it is not negative, so a count
                // already at 0 stays at 0.
                int newCount = activeCount - 1;
                if (newCount >= 0) {
                    activeCount = new Integer(newCount);
                }
                return;
            } catch (Exception e) {
            }
        }
    }
}
