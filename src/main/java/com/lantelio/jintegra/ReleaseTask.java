package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/**
 * Task that releases references held on a remote exporter.
 */
class ReleaseTask implements Executable {
    private RemObjectExporter owner;
    private Uuid objectUuid = null;
    private long objectId;
    private int refDelta;
    static boolean shuttingDown = false;

    /**
     * Constructor for ReleaseTask.
     * @param owner RemObjectExporter
     * @param objectUuid Uuid
     * @param objectId long
     * @param refDelta int
     */
    ReleaseTask(RemObjectExporter owner, Uuid objectUuid, long objectId, int refDelta) {
        this.owner = owner;
        this.objectUuid = objectUuid;
        this.objectId = objectId;
        this.refDelta = refDelta;
    }

    /**
     * Sets the static "shuttingDown" flag; once set, pending tasks do nothing.
     * @param value a boolean indicating whether releasing is shutting down or not.
     */
    static void setShuttingDown(boolean value) {
        shuttingDown = value;
    }

    /**
     * Execute the process to release a reference to an object.
     * @see com.lantelio.spi.Executable#execute()
     */
    public void execute() {
        try {
            synchronized (executorClass == null ? (executorClass = loadClass(decodeString(""))) : executorClass) {
                if (shuttingDown)
                    return;
                owner.releaseRef(objectUuid, objectId, refDelta);
                owner.addPendingRef(objectUuid, objectId, refDelta);
            }
        } catch (Exception e) {
            Log.logError(MessageStrings.translate(MessageStrings.RELEASER_GOT_EXCEPTION, e, objectUuid));
        }
    }

    /**
     * Class whose monitor serializes the release tasks.
     */
    static Class executorClass;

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
                    key = 113;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 77;
                    break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }
}
