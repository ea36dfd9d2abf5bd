package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Proxy for a remote object exporter.  It resolves and caches the exporter's
 * endpoint and counts the references held on its objects.
 */
final class RemObjectExporter {

    private long exporterId;
    private Uuid oxid;
    private OxidResolver2 transport;

    private ObjectBindings endpoint;
    AuthInfo authInfo;
    private boolean released = false;

    private static boolean trackRefs = PropertyLookup.isRefTracking();

    private Hashtable refsByUuid = new Hashtable();
    private Hashtable refsById = new Hashtable();
    private Hashtable pendingRefs = new Hashtable();

    static boolean asyncRelease = Dispatch.useAsyncRelease();

    /**
     * Method getExporterId
     * @return long
     */
    long getExporterId() {
        return exporterId;
    }

    /**
     * Method getMajorVersion
     * @return int
     */
    int getMajorVersion() {
        return transport.getMajorVersion();
    }

    /**
     * Method getMinorVersion
     * @return int
     */
    int getMinorVersion() {
        return transport.getMinorVersion();
    }

    /**
     * Records added references by IPID and by object id.
     */
    void addRef(Uuid ipid, long oid, int count) {
        int flag = Dispatch.controlFlag;

        RefCount newByIpid, newByOid;

        newByIpid = new RefCount(count);
        newByOid = new RefCount(count);

        int ipidIsNew = 0;
        int oidIsNew = 0;

        String exitCondition = "";
        Long oidKey = new Long(oid);

        int ipidRefs = 0, oidRefs = 0;

        synchronized (this) {
            RefCount ref = (RefCount) refsByUuid.get(ipid);

            ipidIsNew = ref == null ? 1 : 0;

            if (ipidIsNew == 1) {
                refsByUuid.put(ipid, newByIpid);
                if (flag != 0) {
                    ref.increment(count);
                }
            } else {
                ref.increment(count);
            }

            if (ipidIsNew == 1) {
                ipidRefs = count;
            } else {
                ipidRefs = ref.count;
            }

            RefCount refById = (RefCount) refsById.get(oidKey);
            oidIsNew = refById == null ? 1 : 0;

            if (oidIsNew == 1) {
                refsById.put(oidKey, newByOid);
                if (flag != 0) {
                    refById.increment(count);
                }
            } else {
                refById.increment(count);
            }
            oidRefs = oidIsNew == 1 ? count : refById.count;
        }
        exitCondition += decodeString("") + ipid + decodeString("") + ipidRefs;

        exitCondition += decodeString("") + oid + decodeString("") + oidRefs;
    }


    /**
     * Releases a reference to a given tracked object.
     * @param ipid Uuid
     * @param oid long
     * @param count int
     */
    void releaseRef(Uuid ipid, long oid, int count) {
        int flag = Dispatch.controlFlag;
        String exitCondition = "";
        Long oidKey = new Long(oid);
        RefCount ref = null;
        RefCount refById = null;
        int ipidRefs = 0;
        int oidRefs = 0;

        synchronized (this) {
            ref = (RefCount) refsByUuid.get(ipid);

            if (ref != null) {
                ref.decrement(count);
                ipidRefs = ref.count;
                if (ipidRefs == 0)
                    refsByUuid.remove(ipid);
            }

            refById = (RefCount) refsById.get(oidKey);

            if (refById != null) {
                refById.decrement(count);

                oidRefs = refById.count;
                if (oidRefs == 0)
                    refsById.remove(oidKey);
            }

            if (trackRefs && refsByUuid.size() == 0 && refsById.size() == 0)
                transport.removeObject(exporterId);
        }

        if (ref == null) {
            Log.logError(MessageStrings.translate(MessageStrings.ATTEMPT_TO_RELEASE_NON_EXISTENT, decodeString(""), ipid));
        }

        if (ref != null || flag != 0) {
            exitCondition += decodeString("") + ipid + decodeString("") + ipidRefs;
        }

        if (ipidRefs < 0) {
            Log.logError(MessageStrings.translate(MessageStrings.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decodeString(""), ipid));
        }

        if (refById == null) {
            Log.logError(MessageStrings.translate(MessageStrings.ATTEMPT_TO_RELEASE_NON_EXISTENT, decodeString(""), Long.toString(oid)));
        }

        if (refById != null || flag != 0)
            exitCondition += decodeString("") + oidKey + decodeString("") + oidRefs;

        if (oidRefs < 0) {
            Log.logError(MessageStrings.translate(MessageStrings.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES, decodeString(""), Long.toString(oid)));
        }
    }

    /**
     * Releases all references held on this exporter.  Once the release has
     * been attempted, queryInterface() and invokeRemote() throw a RuntimeException.
     */
    synchronized void releaseAll() {
        ReleaseTask.setShuttingDown(true);
        flushPendingRefs(); // flush pending release requests first
        if (refsByUuid.size() == 0)
            return;

        Rpc request = new RefsTableRequest(refsByUuid);
        request.setVersion(getMajorVersion(), getMinorVersion());
        try {
            ensureConnected();
            Connection conn = Connection.getConnection(endpoint, IidRegistry.IID_IREM_UNKNOWN, null);
            request.invoke(conn, oxid, exporterId, IidRegistry.IID_IREM_UNKNOWN);
        } catch (IOException e) {
            Log.logError(MessageStrings.translate(MessageStrings.ERROR_RELEASING_ALL_OBJ_REFS, e));
        }
        released = true;
    }

    /**
     * Adds the tracked object ids that the list does not contain yet.
     * @param list Vector
     */
    void addMissingKeys(Vector list) {
        int flag = Dispatch.controlFlag;
        Hashtable cloned = (Hashtable) refsById.clone();
        Enumeration e = cloned.keys();

        boolean first = flag != 0;

        while (first || e.hasMoreElements()) {
            first = false;
            Object key = e.nextElement();
            while (!list.contains(key)) {
                if (flag == 0) {
                    list.addElement(key);
                    break;
                }
            }
        }
    }

    /**
     * @param exporterId long
     * @param oxid OXID of the remote object
     * @param address endpoint of the exporter
     */
    RemObjectExporter(long exporterId, Uuid oxid, ObjectBindings address, OxidResolver2 transport) {
        this.exporterId = exporterId;
        this.oxid = oxid;
        this.endpoint = address;
        this.transport = transport;
    }

    /**
     * @param exporterId long
     * @param transport OxidResolver2
     */
    RemObjectExporter(long exporterId, OxidResolver2 transport) {
        this.exporterId = exporterId;
        this.transport = transport;
    }

    void setOxidAndEndpoint(Uuid oxid, ObjectBindings endpoint) {
        this.oxid = oxid;
        this.endpoint = endpoint;
    }

    /**
     * Resolves the endpoint through the transport when it is not known yet
     * @throws IOException
     */
    private void ensureConnected() throws IOException {
        if (endpoint == null) {
            synchronized (this) {
                if (endpoint == null)
                    transport.queryOxid(this, authInfo);
            }
        }
    }

    /**
     * Adds references on the remote object and records them locally.
     * @param ipid Uuid
     * @param oid long
     * @param count int
     * @param auth AuthInfo
     * @throws IOException
     */
    void remoteAddRef(Uuid ipid, long oid, int count, AuthInfo auth) throws IOException {
        // RemReleaseRequest sends IRemUnknown.RemAddRef (opnum 4); releases go as RefsTableRequest (RemRelease, opnum 5)
        Rpc request = new RemReleaseRequest(ipid, count);
        request.setVersion(getMajorVersion(), getMinorVersion());
        ensureConnected();
        Connection conn = Connection.getConnection(endpoint, IidRegistry.IID_IREM_UNKNOWN, auth);
        request.invoke(conn, oxid, exporterId, IidRegistry.IID_IREM_UNKNOWN);
        addRef(ipid, oid, count);
    }

    /**
     * Queues references to be released with the next batch.
     * @param ipid Uuid
     * @param objectId long
     * @param count int
     */
    void addPendingRef(Uuid ipid, long objectId, int count) {
        RefCount newRef = new RefCount(count);
        RefCount ref;
        synchronized (pendingRefs) {
            ref = (RefCount) pendingRefs.get(ipid);

            if (ref == null) {
                pendingRefs.put(ipid, newRef);
                if (Dispatch.controlFlag != 0) {
                    ref.increment(count);
                }
            } else {
                ref.increment(count);
            }
        }
    }

    /**
     * Sends the queued releases in one request.
     */
    void flushPendingRefs() {
        Hashtable batch = pendingRefs;
        Hashtable newRefs = new Hashtable();
        synchronized (batch) {
            pendingRefs = newRefs;
        }
        if (batch.size() == 0)
            return;
        Rpc request = new RefsTableRequest(batch);
        request.setVersion(getMajorVersion(), getMinorVersion());
        try {
            ensureConnected();
            Connection conn = Connection.getConnection(endpoint, IidRegistry.IID_IREM_UNKNOWN, null);
            request.invoke(conn, oxid, exporterId, IidRegistry.IID_IREM_UNKNOWN);
        } catch (IOException e) {
            Log.logError(MessageStrings.translate(MessageStrings.ERROR_RELEASING_BATCHED_OBJ_REFS, batch, e));
        }
    }

    /**
     * Method remoteRelease
     * @param ipid Uuid
     * @param oid long
     * @param count int
     * @param reset boolean
     * @param auth AuthInfo
     * @throws IOException
     */
    void remoteRelease(Uuid ipid, long oid, int count, boolean reset, AuthInfo auth) throws IOException {
        if (asyncRelease && !reset) {
            Dispatch.getExecutor().executeOnce(new ReleaseTask(this, ipid, oid, count), null, null);
            return;
        }
        releaseRef(ipid, oid, count);
        Rpc request = new RefsTableRequest(ipid, count);
        request.setVersion(getMajorVersion(), getMinorVersion());
        try {
            ensureConnected();
            Connection conn = Connection.getConnection(endpoint, IidRegistry.IID_IREM_UNKNOWN, auth);
            request.invoke(conn, oxid, exporterId, IidRegistry.IID_IREM_UNKNOWN);
        } catch (IOException e) {
            // a failed remote release is ignored
        }
    }

    /**
     * Method queryInterface
     * @param ipid Uuid
     * @param iid Uuid
     * @param authInfo AuthInfo
     * @return StdObjRef
     * @throws IOException
     */
    StdObjRef queryInterface(Uuid ipid, Uuid iid, AuthInfo authInfo) throws IOException {
        checkNotReleased();
        if (iid == null) {
            throw new NullPointerException();
        }
        RemQueryInterfaceRequest rpc = new RemQueryInterfaceRequest(ipid, iid);
        rpc.setVersion(getMajorVersion(), getMinorVersion());
        ensureConnected();
        Connection conn = Connection.getConnection(endpoint, IidRegistry.IID_IREM_UNKNOWN, authInfo);
        rpc.invoke(conn, oxid, exporterId, IidRegistry.IID_IREM_UNKNOWN);
        if (rpc.getObjRef() == null) {
            Log.logError(MessageStrings.translate(MessageStrings.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID, iid, ipid));
            return null;
        }
        StdObjRef objRef = rpc.getObjRef();
        objRef.bind(transport.getAddress(), this, iid);
        return objRef;
    }

    /**
     * Method invokeRemote
     * @param ipid Uuid
     * @param rpc Rpc
     * @param iid Uuid
     * @param authInfo AuthInfo
     * @throws IOException
     */
    void invokeRemote(Uuid ipid, Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException {
        checkNotReleased();
        ensureConnected();
        Connection conn = Connection.getConnection(endpoint, iid, authInfo);
        conn.useInterface(iid);
        rpc.setVersion(getMajorVersion(), getMinorVersion());
        rpc.invoke(conn, ipid, exporterId, iid);
    }

    /**
     * Method checkNotReleased.
     */
    private void checkNotReleased() {
        if (released) {
            String msg = MessageStrings.translate(MessageStrings.CANNOT_USE_COM_OBJS, decodeString(""));
            Log.logError(msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Returns the exporter id and endpoint as a string.
     */
    public String toString() {
        return MessageStrings.translate(MessageStrings.REM_OBJECT_EXPORTER_TO_STRING, Long.toHexString(exporterId), endpoint);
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
                    key = 85;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 84;
                    break;
            }
            ca[i] ^= key;
        }
        return new String(ca);
    }
}
