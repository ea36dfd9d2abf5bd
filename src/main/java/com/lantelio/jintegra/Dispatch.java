/*
 * Proxies calls to a remote COM object and holds the runtime's process-wide services. A proxy
 * keeps the remote reference, the interface id and the credentials. Each call builds an RPC object
 * (GetIdsOfNames, InvokeRequest or VtblCall) and sends it through the reference, under the proxy's
 * IID or IDispatch's where none is set. By-name calls first look up the DISPID, then invoke it.
 * The static side creates the executor on demand, adds one shutdown hook and, once the executor
 * exists, schedules the repeated expiry of exported objects.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.lang.reflect.Array;

/** The runtime's entry points for callers of COM objects. */
public class Dispatch {
    /** The version of the runtime that the log reports. */
    public static final String versionInfo = MessageStrings.CONFIG_VERSION;
    /** Steers the branches that write or read the other byte order after the first; 0, so they never run. */
    static final int controlFlag = 0;

    /**
     * Only setExecutor assigns it, so it stays null until then; getExecutor uses that null to
     * start the thread manager on the first call.
     */
    private static Executor executor;
    /**
     * Guarded by prepare's lock, so the hook is added at most once however often prepare runs.
     */
    private static boolean shutdownHookAdded;

    /** The reference to the remote object that this proxy calls. */
    StdObjRef objRef;
    /** The interface that the proxy calls; null for IDispatch. */
    Uuid iid;
    /**
     * Sent with every call; null unless a Dispatch or the activation constructor supplied it.
     */
    AuthInfo authInfo;

    public Dispatch() {
    }

    /** A proxy for the interface of the remote object that the reference, a Dispatch or a RemoteObjRef names. */
    public Dispatch(Object objRef, String iid) {
        // A RemoteObjRef is unwrapped first so that its result passes through the checks below; a
        // reference of any other type leaves objRef null.
        if (objRef instanceof RemoteObjRef) {
            objRef = ((RemoteObjRef) objRef).getJintegraDispatch();
        }
        if (objRef instanceof Dispatch) {
            // The new proxy points at the same StdObjRef and credentials; only iid may differ.
            this.objRef = ((Dispatch) objRef).objRef;
            this.authInfo = ((Dispatch) objRef).authInfo;
        } else if (objRef instanceof StdObjRef) {
            this.objRef = (StdObjRef) objRef;
        }
        this.iid = iid == null ? null : new Uuid(iid);
    }

    /**
     * A proxy for a new object of the class, activated on the host (IRemoteActivation). The class is named by
     * its CLSID: a progID is looked up in a Windows registry, which the pure-Java path does not reach.
     */
    public Dispatch(String clsid, String host, AuthInfo authInfo, String iid) throws IOException {
        // iid is set before activation because dispatchIid reads it to choose the interface that
        // is asked for.
        this.iid = iid == null ? null : new Uuid(iid);
        this.authInfo = authInfo;
        objRef = OxidResolver2.getByHost(host).remoteActivate(new Uuid(clsid), dispatchIid(), authInfo);
    }

    public StdObjRef getObjRef() {
        return objRef;
    }

    private Uuid dispatchIid() {
        return iid != null ? iid : IidRegistry.IID_IDISPATCH;
    }

    /** Asks the remote object for the proxy's interface and calls it through the reference it answers with. */
    public void queryInterface() throws IOException {
        // Nothing is asked when there is no reference or no iid, or when the reference already
        // serves that interface, so a repeated call makes no round trip.
        if (objRef != null && iid != null && !iid.equals(objRef.iid)) {
            StdObjRef ref = objRef.queryInterface(iid, authInfo);
            if (ref == null) {
                throw new AutomationException(0x80004002L);
            }
            // Later calls go through the new reference, which names the interface that was asked
            // for.
            objRef = ref;
        }
    }

    /**
     * Calls the member at the vtable index of the proxy's interface, as its registered description gives its
     * parameters. By-reference arguments and the return value come back in one-element arrays, the return
     * value's holder last; the return value is also the result.
     */
    public Object vtblInvoke(String name, int index, Object[] args) throws IOException {
        // The description is fetched before anything is sent; iid must be non-null and registered
        // in InterfaceDesc.
        MemberDesc desc = InterfaceDesc.getMember(iid, index);
        objRef.invoke(new VtblCall(new Marshaller(iid, index, args), iid, index), iid, authInfo);
        int last = desc.params.length - 1;
        // Example: for params (in BSTR, retval) with args {"x", new Object[1]}, last is 1, so the
        // result is args[1][0] as the call filled it. With no params, no retval flag or a null
        // last holder, the result is null.
        return last >= 0 && desc.params[last].isReturnValue() && args[last] != null ? Array.get(args[last], 0) : null;
    }

    /** The value of the property (IDispatch by name). */
    public Object getPropertyByName(String name) throws NoSuchFieldException, IOException {
        return getPropertyByName(name, new Object[0]);
    }

    /** The value of the indexed property. */
    public Object getPropertyByName(String name, Object param) throws NoSuchFieldException, IOException {
        return getPropertyByName(name, new Object[] {param});
    }

    private Object getPropertyByName(String name, Object[] args) throws NoSuchFieldException, IOException {
        // Each by-name call costs two round trips, GetIDsOfNames and then Invoke, because DISPIDs
        // are not cached.
        int dispId = idOfName(name);
        if (dispId == -1) {
            throw new NoSuchFieldException(MessageStrings.translate(MessageStrings.NO_SUCH_PROPERTY, name));
        }
        return invoke(dispId, 2, args);
    }

    /** Calls the method (IDispatch by name) with the arguments by value. */
    public Object invokeMethodByName(String name, Object[] args) throws NoSuchMethodException, IOException {
        int dispId = idOfName(name);
        if (dispId == -1) {
            throw new NoSuchMethodException(MessageStrings.translate(MessageStrings.NO_SUCH_METHOD, name));
        }
        return invoke(dispId, 1, args);
    }

    /** The DISPID of the name (IDispatch::GetIDsOfNames), -1 where the object has no such member. */
    private int idOfName(String name) throws IOException {
        GetIdsOfNames rpc = new GetIdsOfNames(name);
        objRef.invoke(rpc, dispatchIid(), authInfo);
        // A failed lookup reads as -1, whatever the reply's reason, and the callers turn that into
        // NoSuchFieldException or NoSuchMethodException.
        return rpc.isFailed() ? -1 : rpc.getId();
    }

    private Object invoke(int dispId, int flags, Object[] args) throws IOException {
        InvokeRequest rpc = new InvokeRequest(dispId, flags, args);
        objRef.invoke(rpc, dispatchIid(), authInfo);
        // InvokeRequest.readResponseBody fills result during the call; a failure status throws
        // there instead.
        return rpc.result;
    }

    /** The running object of the progID: the running object table is reached only in native mode. */
    public static Object getActiveObject(String progID) throws IOException {
        throw new RuntimeException(MessageStrings.METHOD_CANNOT_USE_IN_DCOM_MODE);
    }

    /** The object that the moniker names: monikers are bound only in native mode. */
    public static Object bindUsingMoniker(String monikerName) throws IOException {
        throw new RuntimeException(MessageStrings.METHOD_CANNOT_USE_IN_DCOM_MODE);
    }

    /** True where the runtime calls COM through the native library: once the library has called NativeInitInproc.init. */
    public static boolean isNativeMode() {
        return NativeInitInproc.initCalled;
    }

    /** Whether the native library is there to be used: it follows native mode. */
    public static boolean isNativeAvailable(boolean load) {
        return isNativeMode();
    }

    /** Whether each remote resolver pings its objects and sends their batched releases on the scheduler. */
    static boolean isSchedulerEnabled() {
        return PropertyLookup.isSchedulerEnabled();
    }

    /** Whether releases of remote references are batched by release tasks rather than sent at once. */
    static boolean useAsyncRelease() {
        return PropertyLookup.useAsyncRelease();
    }

    /** The executor that serves the calls; the first call starts the thread manager. */
    static Executor getExecutor() {
        if (executor == null) {
            // The result can still be null if starting does not lead to setExecutor.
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
        // Precondition: executor is set, else this throws NullPointerException. On each tick,
        // stale references expire before the proxies with no count.
        executor.executeRepeatedly(new Executable() {
            public void execute() {
                ObjectTable.expireRefs();
                ObjectTable.expireZeroCountProxies();
            }
        }, IidRegistry.PONG_SLEEP_INTERVAL_MILLIS);
    }
}
