/*
 * Exposes a remote automation object through the IContainer interface by holding one
 * IContainerProxy and forwarding every call to it. Constructors build that proxy either from a
 * program identifier (kept masked until decryptString decodes it) plus an optional host and
 * authentication, or from an existing object reference; the static factories get such a reference
 * from Dispatch. Most forwarding methods catch the library's checked exceptions, reset their stack
 * trace and rethrow the same object.
 */
package com.lantelio.ocxhost;

import com.lantelio.jintegra.AuthInfo;
import com.lantelio.jintegra.AutomationException;
import com.lantelio.jintegra.Cleaner;
import com.lantelio.jintegra.Dispatch;
import com.lantelio.jintegra.RemoteObjRef;

public class Container implements RemoteObjRef, com.lantelio.ocxhost.IContainer {
	/**
	 * Every constructor assigns this; if the proxy constructor throws, no Container is produced.
	 */
	private com.lantelio.ocxhost.IContainerProxy proxy = null;

	protected String getJintegraVersion() {
		String version = "";
		// The literal is stored masked and decoded here at each call, not cached.
		version = decryptString(version);
		return version;
	}

	public IContainer getAsIContainer() {
		return proxy;
	}

	public boolean equals(java.lang.Object obj) {
		// Compares obj with the proxy, not with this wrapper, so the result depends on how the
		// proxy defines equality.
		return (proxy == null ? false : proxy.equals(obj));
	}

	public static Container getActiveObject() throws AutomationException, java.io.IOException {
		String progID = "";
		progID = decryptString(progID);
		// The live object found by Dispatch goes through the Object constructor, like
		// bindUsingMoniker.
		return new Container(Dispatch.getActiveObject(progID));
	}

	public static Container bindUsingMoniker(java.lang.String monikerName) throws AutomationException, java.io.IOException {
		return new Container(Dispatch.bindUsingMoniker(monikerName));
	}

	public Dispatch getJintegraDispatch() {
		return proxy;
	}

	public Container() throws java.io.IOException, java.net.UnknownHostException {
		// The constructors without a host argument supply a decoded literal as the host instead.
		this(decryptString(""), null);
	}

	public Container(java.lang.String host) throws java.io.IOException, java.net.UnknownHostException {
		this(host, null);
	}

	public Container(AuthInfo authInfo) throws java.io.IOException, java.net.UnknownHostException {
		this(decryptString(""), authInfo);
	}

	public Container(java.lang.String host, AuthInfo authInfo) throws java.io.IOException, java.net.UnknownHostException {
		String progID = "";
		progID = decryptString(progID);
		proxy = new com.lantelio.ocxhost.IContainerProxy(progID, host, authInfo);
	}

	public Container(Object objref) throws java.io.IOException {
		proxy = new com.lantelio.ocxhost.IContainerProxy(objref);
	}

	public void release() {
		// Hands the proxy to Cleaner; the proxy field itself is left set.
		Cleaner.release(proxy);
	}

	public Object getPropertyByName(java.lang.String propName) throws java.lang.NoSuchFieldException, java.io.IOException, AutomationException {
		try {
			return proxy.getPropertyByName(propName);
		} catch (com.lantelio.jintegra.AutomationException e) {
			// Refilling the trace makes it start at this wrapper call; the same exception type and
			// message reach the caller.
			e.fillInStackTrace();
			throw e;
		} catch (java.lang.NoSuchFieldException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	public Object getPropertyByName(java.lang.String propName, Object param1) throws java.lang.NoSuchFieldException, java.io.IOException, AutomationException {
		try {
			return proxy.getPropertyByName(propName, param1);
		} catch (com.lantelio.jintegra.AutomationException e) {
			e.fillInStackTrace();
			throw e;
		} catch (java.lang.NoSuchFieldException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	public Object invokeMethodByName(java.lang.String methodName, Object args[]) throws java.lang.NoSuchMethodException, java.io.IOException, AutomationException {
		// Unlike the other forwarders, this one has no catch, so exceptions keep the proxy's
		// original trace.
		return proxy.invokeMethodByName(methodName, args);
	}

	public Object create(java.lang.String className) throws java.io.IOException, AutomationException {
		try {
			return proxy.create(className);
		} catch (com.lantelio.jintegra.AutomationException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	public void setVisible(boolean visible) throws java.io.IOException, AutomationException {
		try {
			proxy.setVisible(visible);
		} catch (com.lantelio.jintegra.AutomationException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	public void move(int left, int top, int width, int height) throws java.io.IOException, AutomationException {
		try {
			proxy.move(left, top, width, height);
		} catch (com.lantelio.jintegra.AutomationException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	public com.lantelio.ocxhost.IContainer newContainer() throws java.io.IOException, AutomationException {
		try {
			return proxy.newContainer();
		} catch (com.lantelio.jintegra.AutomationException e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	// Undoes the XOR masking applied to the class's string literals.
	private static String decryptString(String s) {
		char ac[] = s.toCharArray();
		int i = 0;
		int j = ac.length;
		while (i < j) {
			char c = ac[i];
			char c1;
			// The key cycles with period five, and positions 0 and 4 share 'Y'; for example, index
			// 7 gives 7 % 5 = 2 and uses '\031'.
			switch (i % 5) {
			case 0:
				c1 = 'Y';
				break;
			case 1:
				c1 = 'e';
				break;
			case 2:
				c1 = '\031';
				break;
			case 3:
				c1 = 'U';
				break;
			default:
				c1 = 'Y';
				break;
			}
			// XOR is its own inverse, so the same key both masks and unmasks, and the output
			// length always equals the input length.
			ac[i] = (char) (c ^ c1);
			i++;
		}
		return new String(ac);
	}
}
