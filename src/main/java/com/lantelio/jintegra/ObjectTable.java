/*
 * Keeps the process-wide tables that map identifiers and exported Java objects to ComObjectProxy
 * instances, and answers remote query-interface, add-ref and release requests against them. Each
 * handler reads a whole NDR request, looks the target up by IPID in refsByUuid, and writes an NDR
 * reply with one status per item. marshal turns a local object into a StdObjRef, either by reusing
 * or creating a ComObjectProxy in proxyTable under that table's lock, or by asking
 * NativeObjectProxy for a thunk in native mode. The two expire methods walk proxyTable to age
 * proxies out. All tables are static, so every ObjectTable instance shares them.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ObjectTable {
    /**
     * Proxies keyed by a boxed long id; a lookup through refById must pass a Long of the same
     * value.
     */
    private static Hashtable refsByLong = new Hashtable();
    /**
     * Proxies keyed by IPID; the three request handlers find their target here.
     */
    private static Hashtable refsByUuid = new Hashtable();
    /**
     * Created once when the class loads, so it stays the same for the life of the process.
     */
    private static Uuid processUuid = new Uuid();
    /**
     * Captured at class initialisation, not when an ObjectTable is constructed.
     */
    private static long startTime = System.currentTimeMillis();
    private int instanceId;
    private static volatile int generation = 0;
    private static boolean licensed = false;
    /**
     * Set at most once through setExportChecker; createRef consults it before any new proxy is
     * made.
     */
    private static ObjectExportChecker exportChecker=null;
    /**
     * Static, so constructing a second ObjectTable replaces the bindings every caller of
     * getConnection sees.
     */
    private static ObjectBindings connection = null;
    // Exported objects mapped to their proxies
    static JHashtable proxyTable = new JHashtable();
   
    static ObjectBindings getConnection() {
        return connection;
    }
    
    /**
     * Overwrites the shared connection field; the value returned by Jvm.current() is not kept.
     */
    ObjectTable(ObjectBindings conn) {
        connection = conn;
        Jvm.current();
    }

    ///////////////////////////////////////////////////////////////////////////
    // ServerCall support
    ///////////////////////////////////////////////////////////////////////////

    void startCall(PduConnectionHandler connection, NdrReader in, int requiredFlags, long param, int connectionType, Uuid oid, Uuid ipid, int extensionIndex, CallerCredentials callerIdentity, PrintStream logStream) {
        // The stream is put in reply mode before being given to the ServerCall, which also
        // receives this table and the caller's credentials before being scheduled.
        NDROutputStream out = new NDROutputStream(true, logStream);
        out.setReply(true);
        ServerCall call = new ServerCall(this, connection, in, out, requiredFlags, param, connectionType, oid, ipid, extensionIndex, callerIdentity);
        ServerCall.scheduleCall(call);
    }

    /**
     * Reads the IPID, a long, the IID count, another long and then that many IIDs. A found IID
     * writes status 0, a referent id and the object reference; a missing one writes status
     * 2147500034 plus a zero-filled entry of the same shape. The overall result is 0 when all are
     * found, 2147500034 when none are, and 1 when some are: for three IIDs with two found, hResult
     * is 1. With a count of zero the loop never runs, both flags stay true, and the first branch
     * gives 0.
     */
    void handleQueryInterface(NdrReader in, NDROutputStream out) throws IOException { 
        in.begin(decodeString(""));
        Uuid ipid = in.readUuid(decodeString(""), decodeString(""));
        in.readLong(decodeString(""), decodeString(""));
        int count = in.readInt(decodeString(""), decodeString(""));
        // A negative count is rejected before any loop or array sizing uses it.
        checkCount(count);
        in.readLong(decodeString(""), decodeString(""));
        Vector iidList = new Vector();
        for (int i = 0; i < count; ++i) {
            iidList.addElement(in.readUuid(decodeString(""), decodeString("") + i + ""));
        }
        // The Vector holds exactly count entries, so iids[i] below is valid for every i in the
        // reply loop.
        Uuid[] iids = new Uuid[iidList.size()];
        iidList.copyInto(iids);
        in.end();
        out.begin(decodeString(""));
        out.begin(decodeString(""));
        // The lookup comes after in.end(), so the request is fully consumed even when the IPID is
        // unknown.
        ComObjectProxy ref = refByUuid(ipid);
        if (ref != null) {
            out.writeLong(out.nextReferentId(), decodeString(""), decodeString(""));

            out.writeLong(count, decodeString(""), decodeString(""));
            boolean allRefsSuccessful = true;
            boolean noRefsSuccessful = true;
            for (int i = 0; i < count; i++) {
	              StdObjRef objRef = ref.getInterfaceRef(iids[i]);
                if (objRef != null) {
                    out.writeLong(0l, decodeString(""), decodeString(""));
                    out.writeLong(out.nextReferentId(), decodeString(""), decodeString(""));
                    objRef.writeTo(out);
                    // We got at least one ref successfully
                    noRefsSuccessful = false;
                } else {

                    Object[] args =
                        new Object[] { ipid, ref, iids[i]};
                    Log.log(1, MessageStrings.translate(MessageStrings.IREM_UNKNOWN_IID_NOT_SUPPORTED, args));
                    out.writeLong(2147500034L, decodeString(""), decodeString(""));
                    // Aligns to 8 bytes before the placeholder so the two writeHyper values that
                    // follow sit on 8-byte boundaries.
                    out.align(8);
                    out.writeLong(0L, decodeString(""), decodeString(""));
                    out.writeLong(0L, decodeString(""), decodeString(""));
                    out.writeHyper(0L, decodeString(""), decodeString(""));
                    out.writeHyper(0L, decodeString(""), decodeString(""));
                    out.writeUuid(IidRegistry.NULL_UUID, decodeString(""));
                    // This IID not found, but others requested may be found
                    allRefsSuccessful = false;
                }
            }
            long hResult;
            if (allRefsSuccessful) {
                hResult = 0l;
            } else if (noRefsSuccessful) {
                hResult = 2147500034L;
            } else {
                // There is some successful, but not full marshalling
                hResult = 1L;
            }
            out.writeLong(hResult, decodeString(""), decodeString(""));
        } else {
            // Unknown IPID: the reply carries a zero pointer and status 2147549460 and no per-IID
            // entries.
            Log.log(
                1, MessageStrings.translate(MessageStrings.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
            out.writeLong(0l, decodeString(""), decodeString(""));
            out.writeLong(2147549460L, decodeString(""), decodeString(""));
        }
        out.end();
        out.end();
    }


    /**
     * Each entry carries an IPID and a count to add. Known IPIDs get status 0 and the count is
     * applied; unknown ones get status 1 and are only logged, so one bad IPID does not stop the
     * rest. The reply is the number of statuses, the statuses in request order, then a trailing 0.
     */
    void handleAddRef(NdrReader in, NDROutputStream out) throws IOException {
        in.begin(decodeString(""));
        int count = in.readInt(decodeString(""), decodeString(""));
        checkCount(count);
        in.readLong(decodeString(""), decodeString(""));
        Vector results = new Vector();
        for (int i = 0; i < count; i++) {
            in.begin(decodeString("") + i + "");
            Uuid ipid = in.readUuid(decodeString(""), decodeString(""));
            long refs = in.readLong(decodeString(""), decodeString(""));
            in.readLong(decodeString(""), decodeString(""));
            ComObjectProxy ref = refByUuid(ipid);
            if (ref != null) {
                results.addElement(new Long(0));
                // The long count is narrowed to int by the cast before being applied.
                ref.addReferences((int) refs);
            } else {
                Log.log(
                    1, MessageStrings.translate(MessageStrings.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
                results.addElement(new Long(1));
            }
            in.end();
        }
        // Statuses are collected first so the reply can be written only after the request stream
        // is closed.
        long[] ret = toLongArray(results);
        in.end();
        out.begin(decodeString(""));
        out.writeLong(ret.length, decodeString(""), decodeString(""));
        for (int i = 0; i < ret.length; i++)
            out.writeLong(ret[i], decodeString(""), decodeString("") + i + "");
        out.writeLong(0L, decodeString(""), decodeString(""));
        out.end();
    }

    /**
     * Mirrors handleAddRef, giving back references instead of adding them; the reply is the
     * statuses in request order followed by a trailing 0.
     */
    void handleRelease(NdrReader in, NDROutputStream out) throws IOException {
        in.begin(decodeString(""));
        int count = in.readInt(decodeString(""), decodeString(""));
        checkCount(count);
        in.readLong(decodeString(""), decodeString(""));
        Vector results = new Vector();
        for (int i = 0; i < count; i++) {
            in.begin(decodeString("") + i + "");
            Uuid ipid = in.readUuid(decodeString(""), decodeString(""));
            long refs = in.readLong(decodeString(""), decodeString(""));
            in.readLong(decodeString(""), decodeString(""));
            ComObjectProxy ref = refByUuid(ipid);
            if (ref != null) {
                results.addElement(new Long(0));
                // Holding the proxyTable lock keeps a release from interleaving with marshal's
                // lookup-or-create, which takes the same lock.
                synchronized(proxyTable) {
                    ref.releaseReferences((int) refs);
                }
            } else {
                Log.log(
                    1, MessageStrings.translate(MessageStrings.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
                results.addElement(new Long(1));
            }
            in.end();
        }
        long[] ret = toLongArray(results);
        in.end();
        out.begin(decodeString(""));
        for (int i = 0; i < ret.length; i++)
            out.writeLong(ret[i], decodeString(""), decodeString("") + i + "");
        out.writeLong(0L, decodeString(""), decodeString(""));
        out.end();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Reporting
    ///////////////////////////////////////////////////////////////////////////

    static String describe() {
        // Reports the sizes of the id table and the IPID table.
        return decodeString("")+refsByLong.size()+decodeString("")+refsByUuid.size();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Logging
    ///////////////////////////////////////////////////////////////////////////

    static void setLogStream(PrintStream logStream) {
    }

    /**
     * Sets licensed only when the class name starts with the decoded prefix; any other name throws
     * LicenseException and leaves the flag as it was.
     */
    protected static synchronized void verifyLicense(Class c) {
        String cname = c.getName();
        String prefix=decodeString("");
        if (!cname.startsWith(prefix))
                throw new LicenseException(decodeString(""));
        else
            licensed = true;
    }

    /**
     * A second install throws SecurityException even if the same checker is passed; passing null
     * leaves the field null, so a later call can still install one.
     */
    static synchronized  void setExportChecker(ObjectExportChecker exportChecker) throws SecurityException {
        if (ObjectTable.exportChecker != null) {
            throw new SecurityException(MessageStrings.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
        }
        ObjectTable.exportChecker = exportChecker;
    }
	
    ///////////////////////////////////////////////////////////////////////////
    // JInt / COM object tables and counter management
    ///////////////////////////////////////////////////////////////////////////

    static void shutdown() {
    }

    /**
     * A null reference resolves to null instead of being dereferenced.
     */
    static Object resolveRef(StdObjRef objref) {
        if (objref == null)
            return null;
        else {
            return objref.getObject();
        }
    }

    static long getStartTime() {
        return startTime;
    }

    /**
     * Hashtable.put replaces any earlier proxy under the same key and throws NullPointerException
     * on a null key or value.
     */
    static void registerByUuid(Uuid uuid, ComObjectProxy ref) {
        refsByUuid.put(uuid, ref);
    }

    /**
     * The id is boxed into a Long so that equal values find the same entry.
     */
    static void registerById(long id, ComObjectProxy ref) {
        refsByLong.put(new Long(id), ref);
    }

    static void unregisterByUuid(Uuid uuid) {
        refsByUuid.remove(uuid);
    }

    static void unregisterById(long id) {
        refsByLong.remove(new Long(id));
    }

    static Uuid getProcessUuid() {
        return processUuid;
    }

    static ComObjectProxy refByUuid(Uuid uuid) {
        return (ComObjectProxy) refsByUuid.get(uuid);
    }

    static ComObjectProxy refById(Long id) {
        return (ComObjectProxy) refsByLong.get(id);
    }

    static void removeProxy(Object object) {
        proxyTable.remove(object);
    }

    /**
     * In native mode proxyTable is bypassed entirely and NativeObjectProxy answers.
     */
    static ObjectProxy proxyFor(Object object) {
        if (Dispatch.isNativeMode()) {
            return NativeObjectProxy.proxyFor(object);
        }
        return (ObjectProxy) proxyTable.get(object);
    }

    static void putProxy(Object object, ComObjectProxy ref) {
        proxyTable.put(object, ref);
    }

    /**
     * Objects that already wrap a StdObjRef are answered from it through getRefFor. Otherwise
     * native mode asks for a thunk, and the default path reuses or creates the object's
     * ComObjectProxy. A null iid means IDispatch in native mode and a plain standard reference in
     * the default path.
     */
    static StdObjRef marshal(Object object, Uuid iid, AuthInfo authInfo) throws IOException 
    {
        StdObjRef objRef = null;
        if (object instanceof RemoteObjRef) {
            objRef = ((RemoteObjRef) object).getJintegraDispatch().getObjRef();
        } else if (object instanceof Dispatch) {
            objRef = ((Dispatch) object).getObjRef();
        } else if (object instanceof StdObjRef) {
            objRef = (StdObjRef) object;
        }

        if (objRef  != null)
            return objRef.getRefFor(iid, authInfo);

        if (Dispatch.isNativeMode()) {
            String iidString;
            if (iid != null) 
            iidString = iid.toString();
            else
                iidString = IidRegistry.IID_IDISPATCH.toString();
            // A zero thunk pointer means no thunk was produced, and the method returns null.
            long ptr = NativeObjectProxy.thunkFor(object, iidString);
            if (ptr == 0) {
                return null;
            } else {
                return new NativeObjRef(iidString, 0, ptr);
            }
        } else {
 
            ComObjectProxy objectProxy = null;
 
            try { 
                // Lookup and creation share one lock, so two threads marshalling the same object
                // end up with one proxy.
                synchronized(proxyTable) {
                    objectProxy = (ComObjectProxy) proxyTable.get(object);
                    if (objectProxy == null) {
                        objectProxy = createRef(object);
                    } else {
                        // An existing proxy gets one extra reference for the length of this call;
                        // the finally block gives it back.
                        objectProxy.addReferences(1);
                    }
                }

                if (iid == null) {
                    return objectProxy.createStdObjRef();
                } else {
                    return objectProxy.getInterfaceRef(iid);
                }
            } finally {
                // Decrement count again
                if (objectProxy != null) objectProxy.releaseReferences(1L);
            }
        }
    }

    /**
     * Only called from marshal while the proxyTable lock is held. A refusing export checker stops
     * export with MarshalledRefException code 2147549467 before any proxy exists.
     */
    private static ComObjectProxy createRef(Object object) throws MarshalledRefException 
    {
        Object context = null;

        ComObjectProxy ref = null;
        if (exportChecker != null)
        {
	  if (!exportChecker.exportAllowed(object))
	    throw new MarshalledRefException(2147549467L);
        }

        // The current thread's executor context is preferred; the registry default is used only
        // when there is none.
        context = Dispatch.getExecutor().getCurrentThreadContext();
        if (context == null) {
            context = RpcRegistry.getDefaultContext();
        }

        ref = new ComObjectProxy(object, context);
        proxyTable.put(object, ref);
        return ref;
    }

    /**
     * All proxies are checked against the same timestamp taken once before the walk.
     */
    static void expireRefs() {
        long now = System.currentTimeMillis();
        Enumeration proxies = proxyTable.elements();

        while (proxies.hasMoreElements()) {
            ComObjectProxy proxy = (ComObjectProxy) proxies.nextElement();
            // Proxies whose context is a Jvm are skipped
            if (!(proxy.context instanceof Jvm)) {
                proxy.getRemainingLifetime(now);
            }
        }
    }        

    /**
     * Releases proxies whose zero-count time has passed. Both -1 and 0 mean no expiry is pending:
     * countZeroTime of now minus 5 is released, while 0 is skipped.
     */
    static void expireZeroCountProxies() {
        long now = System.currentTimeMillis();
        Enumeration proxies = proxyTable.elements();

        while (proxies.hasMoreElements()) 
        {
            ObjectProxy proxy = (ObjectProxy) proxies.nextElement();
            synchronized(proxy) {
            // Setting the time to -1 before release, under the proxy's own lock, keeps a later
            // pass from releasing the same proxy again.
            if (proxy.countZeroTime != -1 && proxy.countZeroTime != 0 && proxy.countZeroTime < now) {
                    proxy.countZeroTime = -1;
                    proxy.release();
                }
            }
        }
    }

    /**
     * Zero passes, giving an empty result; only negative counts fail, as IOException.
     */
    private static void checkCount(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid element count: " + count);
        }
    }

    /**
     * Every element must be a Long, otherwise the cast throws ClassCastException.
     */
    private static long[] toLongArray(Vector values) {
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Long) values.elementAt(i)).longValue();
        }
        return result;
    }

    // Reverses the XOR obfuscation of string literals
    private static String decodeString(String encoded){
        // XORs each character with the key character at index i mod 5; XOR undoes itself, so the
        // same routine maps text both ways.
        char[] chars = encoded.toCharArray();int length = chars.length;for (int i=0;i<length;i++)chars[i]=(char)(chars[i]^(new char[]{'B','\\','\r','\u0018','G'}[i%5]));return new String(chars);}
}
