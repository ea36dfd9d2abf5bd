/*
 * Serves COM calls on behalf of one local Java object. It allocates a set of IPIDs, registers them
 * and an object id with ObjectTable, and routes each request by target IPID. Requests go to
 * handlers for IDispatch, IConnectionPointContainer, IConnectionPoint, IEnumConnections and
 * ISupportErrorInfo, or to the InterfaceDesc entries recorded for extra interfaces. Each handler
 * reads its arguments between reader.begin and reader.end and writes a reply that ends in an
 * HRESULT. Connection points are built on first request as DispatchBridge objects tied to the
 * target's add/remove listener methods. A reference count, raised for every StdObjRef handed out
 * and lowered by releases or idle timeout, decides when all registrations are dropped and the
 * target goes to Cleaner.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Exposes a local Java object to COM clients through the following
 *  interfaces, as well as the interfaces described by its type information:
 *
 *  IUnknown
 *  IDispatch
 *  IConnectionPointContainer
 *  IConnectionPoint
 *  IEnumConnections
 *  ISupportErrorInfo
 *
 *@see    com.lantelio.jintegra.ObjectProxy
 */
final class ComObjectProxy extends ObjectProxy {

	/**
	 * Maps each per-interface IPID created by getInterfaceRef or registerInterface to its
	 * InterfaceDesc; invokeMethod looks calls up here, and releaseResources unregisters every key.
	 */
	private Hashtable interfaces = new Hashtable();
	/**
	 * Maps the callback IPID of each connection point to its DispatchBridge; dispatchRequest
	 * routes a call here when the target IPID is a key of this table.
	 */
	private Hashtable sinks = new Hashtable();

	/**
	 * Seeded with the current time, so ids handed out after a restart are unlikely to repeat
	 * earlier ones; only the constructor without an id reads it, under idLock.
	 */
	private static long nextObjectId = System.currentTimeMillis();
	/**
	 * Guards nextObjectId, because the increment on a static long is not atomic across threads.
	 */
	private static Object idLock = new Object();
	private long objectId;

	/**
	 * One IPID per built-in interface; the constructors register each of these except unknownIpid,
	 * and IUnknown requests are given dispatchIpid instead.
	 */
	private Uuid dispatchIpid = new Uuid();
	private Uuid containerIpid = new Uuid();
	private Uuid errorInfoIpid = new Uuid();
	private Uuid connectionPointIpid = new Uuid();
	private Uuid unknownIpid = new Uuid();
	private Uuid enumConnectionsIpid = new Uuid();

	/**
	 * Count of references held by clients and by this process; reaching zero in releaseReferences
	 * drops every registration and the target.
	 */
	long refCount = 0;
	/**
	 * Refreshed by setLastUsed and compared with the idle limit in getRemainingLifetime.
	 */
	private long lastUsedTime = System.currentTimeMillis();

	int instanceNumber;
	static volatile int instanceCounter = 0;

	Throwable lastThrowable = null;



	/**
	 * Every new reference clears countZeroTime back to 0 unless it has been set to -1, so a
	 * pending delayed release is cancelled by renewed use.
	 */
	synchronized void addReferences( int count ) {
		this.refCount += count;
		if( countZeroTime != -1 ) {
			countZeroTime = 0;
		}
	}



	/**
	 * Subtracts the given count; releasing exactly the remaining count, as getRemainingLifetime
	 * does, frees all resources at once.
	 */
	synchronized void releaseReferences( long count ) {
		this.refCount -= count;

		// The test is for equality, so the resources are freed only once, at the moment the count
		// lands on zero.
		if( this.refCount == 0 ) {
			releaseResources();
		}

		// When releaseDelay is set the constructors hold one extra reference, so a count of 1
		// means only that reference is left; the deadline is then set to now plus releaseDelay.
		if( countZeroTime != -1 && this.refCount == 1 && ObjectProxy.releaseDelay != 0 ) {
			countZeroTime = System.currentTimeMillis() + ObjectProxy.releaseDelay;
		}
	}



	/**
	 * Returns how many milliseconds remain before this proxy should next be checked, using the
	 * idle limit read from PropertyLookup.
	 */
	synchronized long getRemainingLifetime( long now ) {
		if( this.refCount == 0 ) {
			// An already released proxy reports a fixed 120000 ms instead of zero.
			return 120000;
		}
		else if( PropertyLookup.getIdleReleaseMinutes() != 0 ) {
			// Example: with an idle limit of 5 minutes the limit is 300000 ms; if lastUsedTime is
			// 400000 ms before now, all references are released here.
			if( this.lastUsedTime < now - ( PropertyLookup.getIdleReleaseMinutes() * 60 * 1000 ) ) {
				// release immediately and return immediately
				this.releaseReferences( this.refCount );
				return 120000;
			}
			else {
				// Example: limit 300000 ms and last use 120000 ms ago gives 300000 - 120000 =
				// 180000 ms remaining.
				return this.lastUsedTime + ( PropertyLookup.getIdleReleaseMinutes() * 60 * 1000 ) - now;
			}
		}
		else {
			// With no idle limit configured the result is 0.
			return 0;
		}
	}



	/**
	 * Called only when the reference count reaches zero; it removes every IPID, the object id and
	 * the proxy mapping from ObjectTable, then detaches the target and context.
	 */
	private void releaseResources() {
		if( this.dispatchIpid != null ) {
			ObjectTable.unregisterByUuid( this.dispatchIpid );
		}
		if( this.containerIpid != null ) {
			ObjectTable.unregisterByUuid( this.containerIpid );
		}
		if( this.errorInfoIpid != null ) {
			ObjectTable.unregisterByUuid( this.errorInfoIpid );
		}
		if( this.connectionPointIpid != null ) {
			ObjectTable.unregisterByUuid( this.connectionPointIpid );
		}
		if( this.unknownIpid != null ) {
			ObjectTable.unregisterByUuid( this.unknownIpid );
		}
		if( this.enumConnectionsIpid != null ) {
			ObjectTable.unregisterByUuid( this.enumConnectionsIpid );

			// A proxy whose target is a ConnectionPointsHolder also tells the holder to forget
			// this enumerator's IPID.
			if( this.target instanceof ConnectionPointsHolder ) {
				( (ConnectionPointsHolder)this.target ).removeIpid( this.enumConnectionsIpid );
			}
		}

		// Covers the IPIDs created on demand by getInterfaceRef and registerInterface.
		if( this.interfaces != null ) {
			Enumeration enumeration = this.interfaces.keys();
			while( enumeration.hasMoreElements() ) {
				Uuid uuid = (Uuid)enumeration.nextElement();
				ObjectTable.unregisterByUuid( uuid );
			}
		}

		if( this.sinks != null ) {
			Enumeration enumeration = this.sinks.keys();
			while( enumeration.hasMoreElements() ) {
				Uuid uuid = (Uuid)enumeration.nextElement();
				this.sinks.remove( uuid );
				ObjectTable.unregisterByUuid( uuid );
			}
		}

		// connectionPoints holds the same DispatchBridge objects as sinks, keyed by the source
		// interface IID, as filled in by handleFindConnectionPoint.
		if( this.connectionPoints != null ) {
			Enumeration enumeration = this.connectionPoints.keys();
			while( enumeration.hasMoreElements() ) {
				Uuid uuid = (Uuid)enumeration.nextElement();
				this.connectionPoints.remove( uuid );
				ObjectTable.unregisterByUuid( uuid );
			}
		}

		// The object id and the target's proxy mapping are removed last, after all IPIDs, and the
		// target is then passed to Cleaner.
		ObjectTable.unregisterById( this.objectId );
		ObjectTable.removeProxy( this.target );
		Cleaner.release( this.target );

		// Clearing these fields releases the Java object for collection even while this proxy is
		// still reachable.
		this.target = null;
		this.context = null;
	}



	/**
	 *  Gets the lastUsed attribute of the ComObjectProxy object
	 *
	 *@return: The lastUsed value
	 */
	long getLastUsed() {
		return this.lastUsedTime;
	}



	/**
	 *  Sets the lastUsed attribute of the ComObjectProxy object
	 */
	void setLastUsed() {
		this.lastUsedTime = System.currentTimeMillis();
	}



	/**
	 *  Creates a new ComObjectProxy with a newly allocated object id.
	 *
	 *@param target  The target object.
	 *@param context The context of the thread that serves its calls.
	 */
	ComObjectProxy( Object target, Object context ) {
		// This constructor takes the first reference itself and allocates a fresh object id,
		// unlike the constructor that receives an id.
		super( target, context );
		instanceNumber = instanceCounter++;
		addReferences( 1 );
		// Allocation is locked so two proxies built at once never share an id.
		synchronized( idLock ) {
			this.objectId = nextObjectId++;
		}
		// Each fixed IPID is mapped to this proxy, so ObjectTable can find the proxy by the IPID
		// of any incoming call.
		ObjectTable.registerByUuid( this.dispatchIpid, this );
		ObjectTable.registerByUuid( this.containerIpid, this );
		ObjectTable.registerByUuid( this.errorInfoIpid, this );
		ObjectTable.registerByUuid( this.connectionPointIpid, this );
		ObjectTable.registerByUuid( this.enumConnectionsIpid, this );
		ObjectTable.registerById( this.objectId, this );
		// The extra reference is the one that releaseReferences treats as the last one when it
		// arms the delayed release.
		if( ObjectProxy.releaseDelay != 0 ) {
			addReferences( 1 );
		}
	}



	/**
	 *  Creates a new ComObjectProxy with the given object id.
	 *
	 *@param target    The target object.
	 *@param objectId  The object id.
	 *@param context   The context of the thread that serves its calls.
	 */
	ComObjectProxy( Object target, long objectId, Object context ) {
		// Unlike the other constructor, this one adds no initial reference, so refCount starts at
		// zero, or one when releaseDelay is set.
		super( target, context );
		instanceNumber = instanceCounter++;
		this.objectId = objectId;
		ObjectTable.registerByUuid( this.dispatchIpid, this );
		ObjectTable.registerByUuid( this.containerIpid, this );
		ObjectTable.registerByUuid( this.errorInfoIpid, this );
		ObjectTable.registerByUuid( this.connectionPointIpid, this );
		ObjectTable.registerByUuid( this.enumConnectionsIpid, this );
		ObjectTable.registerById( this.objectId, this );
		if( ObjectProxy.releaseDelay != 0 ) {
			addReferences( 1 );
		}
	}



	/**
	 *  Creates a StdObjRef for the IDispatch interface.
	 *
	 *@return   The new reference.
	 */
	StdObjRef createStdObjRef() {
		// The reference carries the object id, ObjectTable's start time, the resolver bindings and
		// the IDispatch IPID.
		StdObjRef stdobjref = new StdObjRef( this.objectId, ObjectTable.getStartTime(), OxidResolver.getBindings(), this.dispatchIpid );
		// The count grows by the public references embedded in the StdObjRef, so each reference
		// handed to a client is backed by matching counts until the client releases them.
		this.addReferences( stdobjref.getCPublicRefs() );
		return stdobjref;
	}



	/**
	 *  Creates a StdObjRef for the specified interface.
	 *
	 *@param requestIpid  The ipid of the interface.
	 *@return             The new reference.
	 */
	StdObjRef createStdObjRefFor( Uuid requestIpid ) {
		// Same as createStdObjRef but for any IPID, such as one made by getInterfaceRef or a
		// connection point's IPID.
		StdObjRef stdobjref = new StdObjRef( this.objectId, ObjectTable.getStartTime(), OxidResolver.getBindings(), requestIpid );
		this.addReferences( stdobjref.getCPublicRefs() );
		return stdobjref;
	}



	/**
	 *  Dispatches an incoming call to the handler of the targeted interface.
	 *
	 *@param reader        The stream used to read the call data.
	 *@param outputstream  The stream used to write the return data.
	 *@param targetIpid    The interface on which to call.
	 *@param op            The operation number.
	 *@return              The exception raised by the target, if any.
	 */
	AutomationException dispatchRequest( NdrReader reader, NDROutputStream outputstream, Uuid targetIpid, int op ) throws IOException {

		// The flag is read once at entry, so every branch below sees the same value.
		int flag = Dispatch.controlFlag;
		if( targetIpid.equals( this.containerIpid ) ) {
			handleConnectionPointContainerCall( reader, outputstream, op );
			if( flag == 0 ) {
				return null;
			}
		}

		// Callback IPIDs of connection points are dynamic, so they are found in sinks instead of
		// being compared against a field.
		if( this.sinks.containsKey( targetIpid ) ) {
			handleConnectionPointCall( reader, outputstream, op, targetIpid );
			if( flag == 0 ) {
				return null;
			}
		}

		// IUnknown references are also handed out with dispatchIpid, so those calls arrive here
		// too.
		if( targetIpid.equals( this.dispatchIpid ) ) {
			handleIDispatchCall( reader, outputstream, op );
			if( flag == 0 ) {
				return null;
			}
		}

		if( targetIpid.equals( this.errorInfoIpid ) ) {
			handleErrorInfoCall( reader, outputstream, op );
			if( flag == 0 ) {
				return null;
			}
		}

		if( targetIpid.equals( this.connectionPointIpid ) ) {
			handleSupportCall( reader, outputstream, op );
			if( flag == 0 ) {
				return null;
			}
		}

		if( targetIpid.equals( this.enumConnectionsIpid ) ) {
			handleEnumConnectionPointsCall( reader, outputstream, op, targetIpid );
			if( flag == 0 ) {
				return null;
			}
		}

		// Any other IPID must belong to an interface recorded in the interfaces table, or
		// invokeMethod answers with 1745.
		return invokeMethod( reader, outputstream, targetIpid, op );
	}



	/**
	 * Answers calls on connectionPointIpid without reading the request: opnum 3 and opnum 5 each
	 * write three fixed 32-bit values, and every other opnum fails with 1745.
	 */
	private void handleSupportCall( NdrReader reader, NDROutputStream outputstream, int op ) throws IOException {
		int flag = Dispatch.controlFlag;
		switch( op ) {
			case 3:
				outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) );
				outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) );
				outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 5:
				outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) );
				outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) );
				outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // success
				if( flag == 0 ) {
					return;
				}
				// cascade
			default:
				Log.log( 1, MessageStrings.translate( MessageStrings.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString( op ) ) );
				throw new MarshalledRefException( 1745 );
		}
	}



	// 1745 = RPC_S_PROCNUM_OUT_OF_RANGE
	private void handleErrorInfoCall( NdrReader reader, NDROutputStream outputstream, int op ) throws IOException {
		// Only opnum 3 is handled: it reads the queried IID and always answers 0, so every
		// interface is reported as supporting error information.
		switch( op ) {
			case 3:

				// The IID is read only to consume the request; its value is not checked.
				reader.begin( xorDecode( "" ) );
				reader.readUuid( xorDecode( "" ), xorDecode( "" ) );
				reader.end();

				outputstream.begin( xorDecode( "" ) );
				outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
				outputstream.end();
				if( Dispatch.controlFlag == 0 ) {
					return;
				}
		}
		Log.log( 1, MessageStrings.translate( MessageStrings.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString( op ) ) );
		throw new MarshalledRefException( 1745 );

	}



	/**
	 * Opnums follow the IConnectionPoint layout, where 5, 6 and 7 are the calls after the three
	 * IUnknown and two informational methods; eventIid is the callback IPID that found the bridge
	 * in sinks.
	 */
	private void handleConnectionPointCall( NdrReader reader, NDROutputStream outputstream, int op, Uuid eventIid ) throws IOException {
		int flag = Dispatch.controlFlag;
		switch( op ) {
			case 5: // advise
				handleAdvise( reader, outputstream, eventIid );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 6: // unadvise
				handleUnadvise( reader, outputstream, eventIid );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 7: // enum connections
				handleEnumConnections( reader, outputstream, eventIid );
				if( flag == 0 ) {
					return;
				}
				// cascade
			default:
				Log.log( 1, MessageStrings.translate(
						MessageStrings.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString( op ) ) );
				throw new MarshalledRefException( 1745 );
		}
	}



	/**
	 * Reads the sink's object reference from the request, registers it with the bridge for this
	 * connection point and returns the bridge's cookie followed by 0.
	 */
	private void handleAdvise( NdrReader reader, NDROutputStream outputstream, Uuid eventIid ) throws IOException {
		reader.begin( xorDecode( "" ) );
		// A leading 32-bit value before the sink's reference is read and discarded.
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		// The reference is only parsed here; the bridge is given the StdObjRef and decides how to
		// reach the sink.
		StdObjRef stdobjref = new StdObjRef( false, reader );
		reader.end();

		try {
			// The bridge comes from sinks, which dispatchRequest has already checked to contain
			// eventIid.
			long cookieNum = ( (DispatchBridge)this.sinks.get( eventIid ) ).registerObject( stdobjref );
			outputstream.begin( xorDecode( "" ) );
			outputstream.writeLong( cookieNum, xorDecode( "" ), xorDecode( "" ) ); // cookie
			outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // success
			outputstream.end();
		}
		catch( InvocationTargetException itex ) {
			Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, itex ) );
			itex.getTargetException().printStackTrace();
			throw new RuntimeException( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, itex.getTargetException() ) );
		}
		catch( Exception ex ) {
			Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, ex ) );
			ex.printStackTrace();
			throw new RuntimeException( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, ex ) );
		}
	}



	private void handleUnadvise( NdrReader reader, NDROutputStream outputstream, Uuid eventIid ) throws IOException {
		reader.begin( xorDecode( "" ) );
		long cookie = reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		reader.end();
		// The error code starts as DISP_E_EXCEPTION and becomes 0 only after the bridge has
		// unregistered the cookie.
		long errNo = AutomationException.DISP_E_EXCEPTION;
		try {
			( (DispatchBridge)this.sinks.get( eventIid ) ).unregisterObject( cookie );
			errNo = 0;
		}
		catch( IllegalAccessException iae ) {
			Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, iae ) );
			throw new RuntimeException( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, iae ) );
		}
		catch( InvocationTargetException ite ) {
			Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, ite ) );
			throw new RuntimeException( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, ite.getTargetException() ) );
		}
		finally {
			// The reply is written in finally, so a failed unregister still sends DISP_E_EXCEPTION
			// before the RuntimeException leaves this method.
			outputstream.begin( xorDecode( "" ) );
			outputstream.writeLong( errNo, xorDecode( "" ), xorDecode( "" ) ); // result code
			outputstream.end();
		}
	}



	/**
	 * Answers EnumConnections with a new IEnumConnections enumerator over the bridge's current
	 * connections, followed by 0.
	 */
	private void handleEnumConnections( NdrReader reader, NDROutputStream outputstream, Uuid eventIid ) throws IOException {
		reader.begin( xorDecode( "" ) );
		reader.end();

		outputstream.begin( xorDecode( "" ) );
		outputstream.writeLong( outputstream.getReferentId(), xorDecode( "" ), xorDecode( "" ) );

		DispatchBridge dispatchBridge = (DispatchBridge)this.sinks.get( eventIid );

		// The holder becomes the target of its own proxy, and getInterfaceRef hands out
		// enumConnectionsIpid only for such a target.
		ConnectionPointsHolder holder = new ConnectionPointsHolder( dispatchBridge );

		// Marshalling through ObjectTable creates the holder's proxy and its references; the
		// reference is written as a pointer after the referent id.
		StdObjRef enumRef = ObjectTable.marshal( holder, IidRegistry.IID_IENUM_CONNECTIONS, null );
		enumRef.writeTo( outputstream, IidRegistry.IID_IENUM_CONNECTIONS, false );

		outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // success
		outputstream.end();
	}



	/**
	 * Serves the enumerator's opnum 3, the first method after IUnknown; every other opnum fails
	 * with 1745.
	 */
	private void handleEnumConnectionPointsCall( NdrReader reader, NDROutputStream outputstream, int op, Uuid eventIid ) throws IOException {
		switch( op ) {
			case 3: // enum refs
				handleEnumRefs( reader, outputstream, eventIid );
				if( Dispatch.controlFlag == 0 ) {
					return;
				}
			default:
				Log.log( 1, MessageStrings.translate(
						MessageStrings.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString( op ) ) );
				throw new MarshalledRefException( 1745 );
		}
	}



	/**
	 * Returns up to the requested number of connections, one cookie and one IUnknown reference per
	 * connection.
	 */
	private void handleEnumRefs( NdrReader reader, NDROutputStream outputstream, Uuid eventIid ) throws IOException {
		reader.begin( xorDecode( "" ) );
		long requested = reader.readLong( xorDecode( "" ), xorDecode( "" ) );

		// This proxy's target is the enumerator object, not the bridge.
		ConnectionPointsHolder holder = (ConnectionPointsHolder)this.target;

		reader.end();

		// The count arrives as a 32-bit value read into a long; anything outside 0 to
		// Integer.MAX_VALUE is refused with E_INVALIDARG before arrays are sized by it.
		if( requested < 0 || requested > Integer.MAX_VALUE ) {
			throw new MarshalledRefException( 0x80070057L );
		}

		// the connections are fetched one at a time, so the arrays hold those fetched and not the count asked for
		long[] cookies = new long[0];
		StdObjRef[] refs = new StdObjRef[0];
		long[] cookie = new long[1];
		StdObjRef[] ref = new StdObjRef[1];

		int count = 0;
		// The loop stops when the requested number is reached or the holder stops returning 1.
		// Example: requested 3 with two connections left gives count 2.
		while( count < requested && holder.getConnections( eventIid, cookie, ref ) == 1 ) {
			cookies = Arrays.copyOf( cookies, count + 1 );
			refs = Arrays.copyOf( refs, count + 1 );
			cookies[count] = cookie[0];
			refs[count++] = ref[0];
		}

		outputstream.begin( xorDecode( "" ) );
		// The conformant size sent is the requested count, while the actual count follows.
		outputstream.writeLong( requested, xorDecode( "" ), xorDecode( "" ) ); // size
		outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // ref ID
		outputstream.writeLong( count, xorDecode( "" ), xorDecode( "" ) ); // cookie array size
		for( int i = 0; i < count; i++ ) {
			outputstream.writeLong( cookies[i], xorDecode( "" ), xorDecode( "" ) ); // connection ID
			outputstream.writeLong( cookies[i], xorDecode( "" ), xorDecode( "" ) ); // connection ID
		}

		// Null references are skipped, so fewer references than cookies can be written.
		for( int i = 0; i < count; i++ ) {
			if( refs[i] != null ) {
				refs[i].getRefFor( IidRegistry.IID_IUNKNOWN, null ).writeTo( outputstream, IidRegistry.IID_IUNKNOWN, false );
			}
		}

		outputstream.writeLong( count, xorDecode( "" ), xorDecode( "" ) ); // cookie array size

		// S_OK when all requested connections were returned, else S_FALSE
		outputstream.writeLong( count == requested ? 0 : 1, xorDecode( "" ), xorDecode( "" ) );

		outputstream.end();
	}



	/**
	 * Opnum 4 of the container, after IUnknown and EnumConnectionPoints, is FindConnectionPoint;
	 * any other opnum is logged and answered with 1745.
	 */
	private void handleConnectionPointContainerCall( NdrReader reader, NDROutputStream outputstream, int op ) throws IOException {
		switch( op ) {
			case 4:
				// find connection point
				handleFindConnectionPoint( reader, outputstream );
				if( Dispatch.controlFlag == 0 ) {
					return;
				}
			default:
				Log.log( 1, MessageStrings.translate(
						MessageStrings.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString( op ) ) );
				// A new exception is built and printed only so that the log shows the call stack
				// of the unsupported request.
				try {
					throw new Exception();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
				}
				throw new MarshalledRefException( 1745 );
		}
	}



	/**
	 * Finds or creates the DispatchBridge for the requested source IID and replies with a
	 * connection point reference; failure replies with a null pointer and CONNECT_E_NOCONNECTION.
	 */
	private void handleFindConnectionPoint( NdrReader reader, NDROutputStream outputstream ) throws IOException {

		int flag = Dispatch.controlFlag;
		reader.begin( xorDecode( "" ) );
		Uuid conIid = reader.readUuid( xorDecode( "" ), xorDecode( "" ) );
		reader.end();

		// A bridge created earlier is reused, so repeated requests for the same IID return the
		// same connection point.
		DispatchBridge dispatchBridge = (DispatchBridge)this.connectionPoints.get( conIid );

		if( dispatchBridge == null ) {
			// create a connection point for the requested source interface
			String interfaceName = ObjectProxy.getInterfaceName( conIid );

			// The class and both listener methods are looked up from the interface name; if either
			// method is missing, no bridge is created and the failure reply follows.
			Class cls = findClass( interfaceName );

			Class clsInterface = getInterfaceClass( cls );

			Method addListenerMethod = findAddListenerMethod( interfaceName, clsInterface );

			Method removeListenerMethod = findPairedMethod( addListenerMethod );

			if( addListenerMethod != null && removeListenerMethod != null ) {
				// A new IPID for the callback side is registered to this proxy before the bridge
				// exists, so it is unregistered again if construction throws.
				Uuid callbackUuid = new Uuid();
				ObjectTable.registerByUuid( callbackUuid, this );
				try {
					// With no class found, the bridge is built from the name of the add-listener
					// method's first parameter type instead.
					if( cls != null ) {
						dispatchBridge = new DispatchBridge( this.target, addListenerMethod, removeListenerMethod, cls, callbackUuid, conIid );
					}
					if( cls == null || flag != 0 ) {
						Class[] methodParams = addListenerMethod.getParameterTypes();
						dispatchBridge = new DispatchBridge( this.target, addListenerMethod, removeListenerMethod, methodParams[0].getName(), callbackUuid, conIid );
					}
					// Storing under both keys lets dispatchRequest route calls by callbackUuid and
					// later lookups find the bridge by conIid.
					this.sinks.put( callbackUuid, dispatchBridge );
					this.connectionPoints.put( conIid, dispatchBridge );
				}
				catch( ClassNotFoundException cnfe ) {
					Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, cnfe ) );
					// Undoing the registration keeps ObjectTable free of an IPID without a bridge.
					ObjectTable.unregisterByUuid( callbackUuid );
				}
				catch( NoSuchMethodException nsme ) {
					Log.logError( MessageStrings.translate( MessageStrings.PROXY_NOT_FOUND_OR_NOT_CREATED, nsme ) );
					ObjectTable.unregisterByUuid( callbackUuid );
				}
			}
		}

		if( dispatchBridge != null ) {

			// the connection point's IPID, allocated with the bridge and different to conIid
			Uuid bridgeIpid = (Uuid)dispatchBridge.getIpid();

			// Reply layout: referent id, the connection point's object reference, then 0.
			outputstream.begin( xorDecode( "" ) );
			outputstream.writeLong( outputstream.getReferentId(), xorDecode( "" ), xorDecode( "" ) );
			// createStdObjRefFor adds the reference's public counts to this proxy, which keeps it
			// alive while the client holds the connection point.
			StdObjRef conPointStdRef = createStdObjRefFor( bridgeIpid );
			conPointStdRef.writeTo( outputstream, IidRegistry.IID_ICONNECTION_POINT, false );
			outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // success
			outputstream.end();
			if( flag == 0 ) {
				return;
			}
		}
		Log.logError( MessageStrings.translate(
				MessageStrings.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this ) );
		outputstream.begin( xorDecode( "" ) );
		outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // null pointer
		// The int cast yields the 32-bit pattern of CONNECT_E_NOCONNECTION, which follows the null
		// pointer.
		outputstream.writeLong( (int)0x80040200, xorDecode( "" ), xorDecode( "" ) );
		outputstream.end();

	}



	/**
	 *  Gets an interfaceRef for an interface.
	 *
	 *@param iid  The requested interface.
	 *@return     The corresponding interfaceRef, or null.
	 */
	StdObjRef getInterfaceRef( Uuid iid ) {

		// Maps a requested IID to an IPID and returns a reference to it; well-known interfaces
		// reuse the fixed IPIDs, and others get a new IPID on every call.
		if( iid.equals( IidRegistry.IID_IENUM_CONNECTIONS ) && this.target instanceof ConnectionPointsHolder ) {
			return this.createStdObjRefFor( this.enumConnectionsIpid );
		}
		else if( iid.equals( IidRegistry.IID_ICONNECTION_POINT_CONTAINER ) ) {
			return createStdObjRefFor( this.containerIpid );
		}
		else if( iid.equals( IidRegistry.IID_IDISPATCH ) ) {
			return createStdObjRefFor( this.dispatchIpid );
		}
		else if( iid.equals( IidRegistry.IID_IUNKNOWN ) ) {
			// IUnknown shares the IDispatch IPID, so it needs no handler of its own.
			return createStdObjRefFor( this.dispatchIpid );
		}
		else if( iid.equals( IidRegistry.IID_ISUPPORT_ERROR_INFO ) ) {
			return createStdObjRefFor( this.errorInfoIpid );
		}
		else if( iid.equals( IidRegistry.IID_VB_COLLECTION ) ) {
			// A VB collection view is available only when _CollectionProxy finds a Collectionable
			// for the target; otherwise the result is null.
			Collectionable collectionable = _CollectionProxy.findCollectionable( this.target );
			if( collectionable != null ) {
				// Each request registers a new IPID and interfaces entry, so repeated queries add
				// entries that are only removed in releaseResources.
				Uuid uuid = new Uuid();
				ObjectTable.registerByUuid( uuid, this );
				this.interfaces.put( uuid, _CollectionProxy.collectionDesc );
				this.addIntermediary( iid, collectionable );
				return createStdObjRefFor( uuid );
			}
			return null;
		}
		else if( iid.equals( IidRegistry.IID_IENUM_VARIANT ) ) {
			// IEnumVARIANT is offered only when the target is an EnumerationWrapper.
			if( this.target instanceof EnumerationWrapper ) {
				Uuid uuid = new Uuid();
				ObjectTable.registerByUuid( uuid, this );
				this.interfaces.put( uuid, InterfaceDesc.forIid( IidRegistry.IID_IENUM_VARIANT ) );
				return createStdObjRefFor( uuid );
			}
			return null;
		}
		else {
			// Any other IID is first loaded, then accepted only if the described target class
			// matches the Java object.
			this.ensureInterfaceLoaded( iid );
			InterfaceDesc interfaceDesc = InterfaceDesc.forIid( iid );
			if( interfaceDesc != null ) {
				// An interface whose described class the target does not implement is refused and
				// logged instead of being exposed.
				if( interfaceDesc.targetClass.isInstance( this.target ) ) {
					Uuid uuid = new Uuid();
					ObjectTable.registerByUuid( uuid, this );
					this.interfaces.put( uuid, interfaceDesc );
					return createStdObjRefFor( uuid );
				}
				else {
					Log.logError( MessageStrings.translate(
							MessageStrings.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, this.target, interfaceDesc.targetClass ) );
					if( Dispatch.controlFlag == 0 ) {
						return null;
					}
				}
			}
		}
		Log.logError( MessageStrings.translate(
				MessageStrings.INTERFACE_IS_NULL, iid ) );
		return null;
	}



	/**
	 *  Register an interface and corresponding IID with our proxy
	 *
	 *@param ipid  The ipid.
	 *@param iid   The iid.
	 */
	void registerInterface( Uuid ipid, Uuid iid ) {
		// The caller supplies the IPID; it is mapped to this proxy and to the description found
		// for the IID.
		ObjectTable.registerByUuid( ipid, this );
		this.interfaces.put( ipid, InterfaceDesc.forIid( iid ) );
	}



	/**
	 *  Method call on targeted object.
	 *
	 *@param reader        The stream used to read the call data.
	 *@param outputstream  The stream used to write the return data.
	 *@param ipid          The interface on which to call.
	 *@param opnum         The operation number.
	 *@return              The exception raised by the target, if any.
	 */
	private AutomationException invokeMethod( NdrReader reader, NDROutputStream outputstream, Uuid ipid, int opnum ) throws IOException {
		// Kept outside the try so the catch-all can name the member in its log message.
		MemberDesc member = null;
		try {
			// get interface and opnum
			InterfaceDesc interfaceDesc = (InterfaceDesc)this.interfaces.get( ipid );

			// An IPID without a description fails with 1745, the same code used for unknown
			// opnums.
			if( interfaceDesc == null ) {
				Object[] err = {Integer.toString( opnum ), ipid, this};
				Log.log( 1, MessageStrings.translate( MessageStrings.CALL_METHOD_ON_NONEXISTANT_IPID, err ) );
				throw new MarshalledRefException( 1745 );
			}

			// the IDispatch methods of such interfaces are served by the IDispatch implementation
			if( interfaceDesc.memberTable == null && opnum <= 6 && ( interfaceDesc.typeKind == 7 || interfaceDesc.typeInfo == null ) ) {
				this.handleIDispatchCall( reader, outputstream, opnum );
				return null;
			}

			// get the parm types
			member = interfaceDesc.getMember( opnum );
			// The member for the opnum gives the parameter types, so the Marshaller reads
			// arguments and writes results in that order.
			Marshaller marshaller = new Marshaller( member );

			// now get the parms
			Object args[] = marshaller.readArgs( reader );

			// invoke target method
			Object result = null;
			AutomationException ae = null;
			try {
				result = invokeTarget( interfaceDesc, opnum, args );
			}
			catch( AutomationException ae2 ) {
				ae = ae2;
			}

			// Out arguments and the result are written even when the target raised an
			// AutomationException, so the reply layout is the same in both cases.
			marshaller.writeArgs( outputstream, result );

			if( ae == null ) { // no exception
				outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
			}
			else if( ae instanceof AutomationException ) {
				outputstream.writeLong( ae.getCode(), xorDecode( "" ), xorDecode( "" ) );
				return AutomationException.wrap( ae );
			}
			else {
				outputstream.writeLong( 0x80010105L, xorDecode( "" ), xorDecode( "" ) );
				return AutomationException.wrap( ae );
			}
			return null;
		}
		catch( MarshalledRefException mree ) {
			throw mree;
		}
		catch( Throwable t ) {
			Log.logError( MessageStrings.translate( MessageStrings.UNEXPECTED_ERROR_INVOKING, t, member ) );
			Log.printStackTrace( t );
			t.printStackTrace();
		}
		throw new MarshalledRefException( 0x8001FFFFL );
	}



	/**
	 *  IDispatch support
	 *
	 *@param reader        The stream used to read the call data.
	 *@param outputstream  The stream used to write the return data.
	 *@param op            The operation number.
	 */
	private void handleIDispatchCall( NdrReader reader, NDROutputStream outputstream, int op ) throws IOException {
		// Opnums 3 to 6 are the IDispatch methods after the three IUnknown methods; others fail
		// with 1745.
		int flag = Dispatch.controlFlag;
		switch( op ) {
			case 3:
				this.handleGetTypeInfo( reader, outputstream );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 4:
				this.handleGetTypeInfoCount( reader, outputstream );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 5:
				this.handleGetIdsOfNames( reader, outputstream );
				if( flag == 0 ) {
					return;
				}
				// cascade
			case 6:
				this.handleInvoke( reader, outputstream );
				if( flag == 0 ) {
					return;
				}
				// cascade
			default:
				Log.log( 1, MessageStrings.translate(
						MessageStrings.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString( op ), this ) );
				throw new MarshalledRefException( 1745 );
		}
	}



	/**
	 * Reads no arguments and replies with a zero pointer and E_NOTIMPL, so no type information is
	 * ever returned.
	 */
	private void handleGetTypeInfo( NdrReader reader, NDROutputStream outputstream ) throws IOException {
		reader.begin( xorDecode( "" ) );
		reader.end();

		outputstream.begin( xorDecode( "" ) );
		outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // ref ID
		outputstream.writeLong( 0x80004001L, xorDecode( "" ), xorDecode( "" ) );
		outputstream.end();
	}



	/**
	 * Consumes two 32-bit arguments and replies with 0 and 0x8002000B, so no type information is
	 * offered through this call either.
	 */
	private void handleGetTypeInfoCount( NdrReader reader, NDROutputStream outputstream ) throws IOException {
		reader.begin( xorDecode( "" ) );
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		reader.end();
		outputstream.begin( xorDecode( "" ) );
		outputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
		outputstream.writeLong( 0x8002000BL, xorDecode( "" ), xorDecode( "" ) );
		outputstream.end();
	}



	/**
	 * Resolves one member name to a dispatch id; more than one name is refused with
	 * DISP_E_NONAMEDARGS.
	 */
	private void handleGetIdsOfNames( NdrReader reader, NDROutputStream outputstream ) throws IOException {
		int flag = Dispatch.controlFlag;
		int dispId = -1;
		// DISP_E_UNKNOWNNAME is the default, kept when the name is not found.
		long errNo = 0x80020006L;

		reader.begin( xorDecode( "" ) );
		reader.readUuid( xorDecode( "" ), xorDecode( "" ) );

		boolean readName = true;
		long namedCount = reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		// A request with more or fewer than one name replies with dispId 0 and DISP_E_NONAMEDARGS.
		if( namedCount != 1 ) {
			dispId = 0;
			errNo = 0x80020007L;
			Log.log( 1, MessageStrings.translate(
					MessageStrings.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this ) );
			// only a single name is supported; the rest of the request is not read
			readName = flag != 0;
		}

		if( readName ) {
			reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			reader.readLong( xorDecode( "" ), xorDecode( "" ) );

			// Names are upper-cased before lookup, so member names match without regard to case.
			String name = reader.readNullTerminatedUtf16( xorDecode( "" ) ).toUpperCase();

			reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			reader.readLong( xorDecode( "" ), xorDecode( "" ) );

			reader.end();
			// getIdOfName returns -1 for an unknown name, which keeps the default error and dispId
			// -1 in the reply.
			dispId = getIdOfName( name );
			if( dispId != -1 ) {
				errNo = 0;
				if( flag != 0 ) {
					Log.log( 1, MessageStrings.translate(
							MessageStrings.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name ) );
				}
			}
			else {
				Log.log( 1, MessageStrings.translate(
						MessageStrings.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name ) );
			}
		}
		// The reply always holds one id, followed by the error code.
		outputstream.begin( xorDecode( "" ) );
		outputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) ); // id array
		outputstream.writeLong( dispId, xorDecode( "" ), xorDecode( "" ) ); // id array
		outputstream.writeLong( errNo, xorDecode( "" ), xorDecode( "" ) ); // error number
		outputstream.end();
	}



	/**
	 * Serves IDispatch.Invoke: it reads the call header and arguments, rearranges by-reference
	 * arguments, invokes the member and writes the result, the out arguments and the error
	 * information.
	 */
	private void handleInvoke( NdrReader reader, NDROutputStream outputstream ) throws IOException {

		Variant outParams[] = null;

		try {
			reader.begin( xorDecode( "" ) );
			// The header fields are read in wire order: dispatch id, IID, locale id and invoke
			// flags.
			int dispId = reader.readInt( xorDecode( "" ), xorDecode( "" ) );
			Uuid iid = reader.readUuid( xorDecode( "" ), xorDecode( "" ) );

			long lcid = reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			long flags = reader.readLong( xorDecode( "" ), xorDecode( "" ) );

			// read the variant array
			int[] refIndices = { 0 };
			// refIndices is filled by readVariantArgs with the count of by-reference arguments,
			// which sizes the index array read next.
			Variant mainParams[] = readVariantArgs( reader, flags, refIndices );
			int varc = mainParams.length;
			int refarc = refIndices[0];
			// Both counts are bounded by the number of arguments before any array is sized from
			// them; otherwise E_INVALIDARG is thrown.
			if( refarc < 0 || refarc > varc ) {
				throw new MarshalledRefException( 0x80070057L );
			}
			int[] refIndicesArray = readIndexArray( reader, refarc );
			int outarc = (int)reader.readLong( xorDecode( "" ), xorDecode( "" ) );
			if( outarc < 0 || outarc > varc ) {
				throw new MarshalledRefException( 0x80070057L );
			}
			int[] outindices = new int[outarc];
			// The named arguments replace entries of mainParams with new Variants read from the
			// stream, and outParams keeps those same objects.
			outParams = readNamedArgs( reader, mainParams, outindices );
			// Must follow readNamedArgs, because it moves the entries that readNamedArgs has just
			// placed.
			copyOutArgs( mainParams, refIndicesArray, flags );

			// Argument slots are in reverse order here, as read by readVariantArgs.
			Variant returnParam = performIDispatchInvoke( dispId, flags, mainParams );

			// An out argument whose slot was cleared during the call is sent back as null.
			// Example: with 3 arguments and index 0, slot 3 - 0 - 1 = 2 is checked.
			for( int i = 0; i < outarc; i++ ) {
				if( mainParams[varc - outindices[i] - 1] == null ) {
					outParams[i] = null;
				}
			}

			this.writeInvokeResult( outputstream, null, returnParam, outParams );
		}
		catch( AutomationException ae ) {
			this.writeInvokeResult( outputstream, ae, null, outParams );
		}
		catch( Throwable t ) {
			Log.logError( MessageStrings.translate( MessageStrings.UNEXPECTED_ERROR_AT_STAGE, Integer.toString( -1 ), t ) );
			t.printStackTrace();
			throw new MarshalledRefException( 0x8001FFFFL );
		}

	}



	/**
	 * Reads the DISPPARAMS argument block: header values, the argument count, the by-reference
	 * count into varArgsCount[0], one pointer per argument, then the Variants themselves.
	 */
	private Variant[] readVariantArgs( NdrReader reader, long flags, int[] varArgsCount ) throws IOException {
		int flag = Dispatch.controlFlag;
		reader.begin( xorDecode( "" ) );
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );

		// A negative count is refused before it sizes the array.
		int vararray = (int)reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		if( vararray < 0 ) {
			throw new MarshalledRefException( 0x80070057L );
		}

		varArgsCount[0] = (int)reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );

		// The pointer values are read only to consume them; the Variants follow after all of them.
		for( int i = 0; i < vararray; i++ ) {
			reader.readValue( 4, xorDecode( "" ) ); // parm data
		}

		Variant array[] = new Variant[vararray];

		// the arguments arrive in reverse order
		for( int i = vararray - 1; i >= 0; i-- ) {
			// Each Variant begins on an 8-byte boundary, and the highest index arrives first.
			reader.align( 8 );
			array[i] = new Variant( xorDecode( "" ) + i );
			array[i].read( reader );
		}

		// The block ends on a 4-byte boundary when the next 8-byte boundary is at least 4 bytes
		// away, else on an 8-byte boundary. Example: at offset 18, 6 bytes remain, so reading
		// moves to 20; at offset 22 it moves to 24.
		if( reader.bytesToAlign( 8 ) >= 4 ) {
			reader.align( 4 );
			if( flag != 0 ) {
				reader.align( 8 );
			}
		}
		else {
			reader.align( 8 );
		}
		reader.end();
		return array;
	}



	/**
	 * Returns null for zero entries, which copyOutArgs treats as having nothing to rearrange.
	 */
	int[] readIndexArray( NdrReader reader, int arraySize ) throws IOException {
		if( arraySize == 0 ) {
			return null;
		}

		int result[] = new int[arraySize];

		// A leading count is read and discarded; arraySize, already bounded by the caller, decides
		// how many entries follow.
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );

		for( int i = 0; i < arraySize; i++ ) {
			result[i] = (int)reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		}

		return result;
	}



	/**
	 * Rebuilds inputParams so that only the by-reference slots keep values: the j-th index
	 * receives the j-th argument counted from the end, and every other slot becomes null.
	 */
	void copyOutArgs( Variant[] inputParams, int[] refIndices, long params ) {
		if( refIndices == null ) {
			return;
		}
		Variant outArray[] = new Variant[inputParams.length];

		for( int i = 0; i < inputParams.length; i++ ) {
			outArray[i] = inputParams[i];
			inputParams[i] = null;
		}

		// With a property-put flag (4 or 8) and a single by-reference argument, that argument is
		// always placed at index 0.
		if( ( params & 12 ) != 0 ) {
			if( refIndices.length == 1 ) {
				refIndices[0] = 0;
			}
		}

		// Example: 3 arguments and indices {0, 1} give inputParams[0] = outArray[2],
		// inputParams[1] = outArray[1] and inputParams[2] = null.
		for( int j = 0; j < refIndices.length; j++ ) {
			inputParams[refIndices[j]] = outArray[( inputParams.length - j ) - 1];
		}
	}



	/**
	 * Reads the out-argument indices into indices and then one Variant per index, storing each
	 * both in the returned array and in its reversed slot of mainParams.
	 */
	private Variant[] readNamedArgs( NdrReader reader, Variant[] mainParams, int[] indices ) throws IOException {
		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		int count = indices.length;

		for( int i = 0; i < count; i++ ) {
			indices[i] = (int)reader.readLong( xorDecode( "" ), xorDecode( "" ) + i + "" );
			// An index outside the argument array is refused with E_INVALIDARG before it is used
			// to pick a slot.
			if( indices[i] < 0 || indices[i] >= mainParams.length ) {
				throw new MarshalledRefException( 0x80070057L );
			}
		}

		reader.readLong( xorDecode( "" ), xorDecode( "" ) );
		// Before the Variants, one pointer value per out argument is consumed, plus one more when
		// the first value read differs from the given constant.
		if( count > 0 ) {
			Object object = reader.readValue( 4, xorDecode( "" ) );
			if( !object.equals( xorDecode( "" ) ) ) {
				reader.readValue( 4, xorDecode( "" ) );
			}
			for( int l = 1; l < count; l++ ) {
				reader.readValue( 4, xorDecode( "" ) );
			}
		}

		Variant[] out = new Variant[count];
		for( int k = 0; k < count; k++ ) {
			reader.align( 8 );
			// Slots are reversed as in readVariantArgs. Example: 4 arguments and index 1 give slot
			// 4 - 1 - 1 = 2.
			int argIndex = mainParams.length - indices[k] - 1;
			Variant arg = new Variant( xorDecode( "" ) + argIndex );
			out[k] = arg;
			mainParams[argIndex] = arg;
			arg.read( reader );
		}
		return out;
	}



	/**
	 * Writes the Invoke reply in wire order: the return Variant, the EXCEPINFO block, the out
	 * arguments, then the error status.
	 */
	void writeInvokeResult( NDROutputStream ndroutputstream, AutomationException ae, Variant returnParam, Variant[] outParams )
			throws IOException {
		int flag = Dispatch.controlFlag;
		ndroutputstream.begin( xorDecode( "" ) ); // error_status_t
		ndroutputstream.writePointer( xorDecode( "" ), xorDecode( "" ) );
		// A missing return value is written as a null Variant after the same referent id.
		ndroutputstream.writeLong( 1, xorDecode( "" ), xorDecode( "" ) ); // return type referent ID
		if( returnParam == null ) {
			Variant.writeNull( ndroutputstream );
			if( flag != 0 ) {
				returnParam.write( ndroutputstream );
			}
		}
		else {
			returnParam.write( ndroutputstream );
		}

		ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) ); // ev unique offset
		ndroutputstream.writePointer( xorDecode( "" ), xorDecode( "" ) ); //ev dreferent

		long errno = 0;
		String source = null;
		String helpFile = null;
		String description = null;

		// Without an exception the EXCEPINFO fields stay zero and the strings stay null.
		if( ae != null ) {
			errno = ae.getCode();
			description = ae.getDescription();
			source = ae.getSource();
			helpFile = xorDecode( "" );
		}

		ndroutputstream.begin( xorDecode( "" ) ); // exception info
		ndroutputstream.writeShort( 0, xorDecode( "" ), xorDecode( "" ) );
		ndroutputstream.writeShort( 0, xorDecode( "" ), xorDecode( "" ) );

		ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
		ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
		ndroutputstream.writeLong( errno, xorDecode( "" ), xorDecode( "" ) ); // error code

		ndroutputstream.writeBstr( source, xorDecode( "" ) ); // bstrSource
		ndroutputstream.writeBstr( description, xorDecode( "" ) ); // bstrDescription
		ndroutputstream.writeBstr( helpFile, xorDecode( "" ) ); // bstrHelpFile

		ndroutputstream.end();

		ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
		// The out arguments are written in two passes: first a pointer or 0 for each, then the
		// values of those that got a pointer.
		if( outParams != null && outParams.length > 0 ) {
			ndroutputstream.writeLong( outParams.length, xorDecode( "" ), xorDecode( "" ) );
			// empty object references (VT_DISPATCH, VT_UNKNOWN) are sent as null pointers
			for( int i = 0; i < outParams.length; i++ ) {
				if( outParams[i] != null
						&& ( outParams[i].getVT() != Variant.VT_DISPATCH || outParams[i].getVARIANT() != null )
						&& ( outParams[i].getVT() != Variant.VT_UNKNOWN || outParams[i].getVARIANT() != null ) ) {
					ndroutputstream.writePointer( xorDecode( "" ), xorDecode( "" ) );
					if( flag != 0 ) {
						ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
					}
				}
				else {
					// A null out argument, or a VT_DISPATCH or VT_UNKNOWN one with no object, is
					// sent as a null pointer and has no value in the second pass.
					ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
				}
			}
			// The values start on an 8-byte boundary, as Variants do when read.
			ndroutputstream.align( 8 );
			for( int i = 0; i < outParams.length; i++ ) {
				if( outParams[i] != null
						&& ( outParams[i].getVT() != Variant.VT_DISPATCH || outParams[i].getVARIANT() != null )
						&& ( outParams[i].getVT() != Variant.VT_UNKNOWN || outParams[i].getVARIANT() != null ) ) {
					outParams[i].write( ndroutputstream );
				}
			}
		}
		else {
			ndroutputstream.writeLong( 0, xorDecode( "" ), xorDecode( "" ) );
		}

		// The same code as in EXCEPINFO ends the reply, 0 when no exception occurred.
		ndroutputstream.writeLong( errno, xorDecode( "" ), xorDecode( "" ) ); // error status
		ndroutputstream.end();
	}



	/**
	 *  Releases one reference.
	 */
	void release() {
		// Equivalent to releaseReferences(1), so the last release frees the resources.
		releaseReferences( 1L );
	}



	/**
	 * Encodes a 64-bit value with NDROutputStream and returns the bytes.
	 */
	private byte[] marshalRef( long xRef ) throws IOException {
		NDROutputStream os = new NDROutputStream( true, null );
		os.writeHyper( xRef, null, null );
		return os.toByteArray();
	}



	/**
	 *  Drops the reference to the target object.
	 */
	protected void finalize() {
		// Only the target is cleared; ObjectTable registrations remain until the reference count
		// reaches zero.
		this.target = null;
	}

	// Decodes the obfuscated string constants
	private static String xorDecode( String enc ) {
		// The result has the same length as the input, each character XORed with one of five keys
		// chosen by its index modulo 5.
		char[] chars = enc.toCharArray();
		for( int i = 0; i < chars.length; i++ ) {
			int key;
			switch( i % 5 ) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 8;
					break;
			}
			chars[i] = (char)( chars[i] ^ key );
		}
		return new String( chars );
	}
}
