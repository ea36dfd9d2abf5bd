/*
 * Wraps one remote connection point and manages event subscriptions through it. subscribe sends an
 * Advise request, ties the local proxy of the returned object to the subscriber and hands back the
 * cookie. unsubscribe must later receive that same cookie and subscriber. The first construction
 * also registers typeClass with PDUManagerImpl through init4.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPoint {
    private StdObjRef remote;
    /**
     * While this is true, init4 still has the class registration to do; it becomes false only
     * after a registration succeeds.
     */
    private static boolean initialized = true;
    static Class typeClass;

    void release(AuthInfo ai) {
        this.remote.release(ai);
    }

    /**
     * Any exception during loading or registration is dropped and the flag stays true, so the next
     * constructor tries again; typeClass is cached once it loads, so a retry reuses it.
     */
    protected static synchronized void init4() {
        if (initialized) {
            try {
                PDUManagerImpl.registerClass(
                        (typeClass != null) ? typeClass : (typeClass = loadClass(unscramble(""))));
                initialized = false;
            } catch (Exception e) {
            }
        }
    }

    ConnectionPoint(StdObjRef remote) throws IOException {
        init4();
        this.remote = remote;
    }

    /**
     * The cookie from the Advise reply is the key the remote side uses for this subscription;
     * callers must keep the returned Long to pass to unsubscribe.
     */
    Long subscribe(Object listener, Object subscriber, AuthInfo ai) throws IOException {
        Advise advise = new Advise(listener);
        this.remote.invoke(advise, IidRegistry.IID_ICONNECTION_POINT, ai);

        ObjectProxy proxy = null;
        // In native mode the returned reference is cast to NativeObjRef to reach its proxy;
        // otherwise the proxy is looked up in ObjectTable by the referenced object.
        if (Dispatch.isNativeMode()) {
            proxy = ((NativeObjRef) advise.getObjRef()).getObjectProxy();
        } else {
            proxy = ObjectTable.proxyFor(advise.getObjRef().getObject());
        }
        // A missing proxy is only logged and the cookie is still returned, so the subscription
        // exists remotely even though no subscriber is attached locally.
        if (proxy == null) {
            Log.logError(MessageStrings.translate(MessageStrings.CANNOT_FIND_OBJECT_PROXY, advise.getObjRef()));
        } else {
            proxy.setSubscriber(subscriber);
        }
        return new Long(advise.getCookie());
    }

    void unsubscribe(Long cookie, Object subscriber, AuthInfo ai) throws IOException {
        ObjectProxy proxy = null;
        if (Dispatch.isNativeMode()) {
            proxy = NativeObjectProxy.proxyFor(subscriber);
        } else {
            proxy = ObjectTable.proxyFor(subscriber);
        }
        // An unknown subscriber is logged and nothing is sent, so the remote subscription behind
        // this cookie stays in place.
        if (proxy == null) {
            Log.logError(MessageStrings.translate(MessageStrings.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER,
                    subscriber));
            return;
        }

        UnAdvise unadvise = new UnAdvise(cookie);
        this.remote.invoke(unadvise, IidRegistry.IID_ICONNECTION_POINT, ai);
        // The subscriber is cleared only after the UnAdvise call returns; if invoke throws, the
        // proxy keeps it.
        proxy.setSubscriber(null);
    }

    /**
     * The returned enumerator wraps the object reference from the reply and reuses the same
     * AuthInfo.
     */
    EnumConnections enumerate(AuthInfo ai) throws IOException {
        ConnectionPointRequest request = new ConnectionPointRequest();
        this.remote.invoke(request, IidRegistry.IID_ICONNECTION_POINT, ai);
        return new EnumConnections(request.getObjRef(), ai);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // decodes a string scrambled with a repeating five-value XOR key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 23;
                    break;
                }
                case 1: {
                    key = 40;
                    break;
                }
                case 2: {
                    key = 20;
                    break;
                }
                case 3: {
                    key = 8;
                    break;
                }
                default: {
                    key = 48;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
