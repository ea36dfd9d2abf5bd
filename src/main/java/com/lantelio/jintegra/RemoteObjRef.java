/*
 * Gives access to the Dispatch that a client-side proxy holds for its remote object.
 */
package com.lantelio.jintegra;

/** An object that stands for a remote COM object: the client side's proxies. */
public interface RemoteObjRef {
    Dispatch getJintegraDispatch();
}
