/*
 * Sends one call that passes the listener to the server and gets back a cookie. The body is
 * written by a bind request, then the listener's reference marshalled through ObjectTable. The
 * reply is read in order: the common response, the cookie, then an HRESULT that must be zero.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/** IConnectionPoint::Advise (opnum 5): exports the listener as the event sink and reads the connection's cookie. */
class Advise extends Rpc {
    private final Object listener;
    private StdObjRef objRef;
    private long cookie;

    Advise(Object listener) {
        this.listener = listener;
    }

    /** The reference by which the listener was handed to the server. */
    StdObjRef getObjRef() {
        return objRef;
    }

    long getCookie() {
        return cookie;
    }

    String getInterfaceName() {
        return IidRegistry.nameOf(IidRegistry.IID_ICONNECTION_POINT);
    }

    int getOpnum() {
        return 5;
    }

    void writeRequestBody(NDROutputStream out) throws IOException {
        writeBindRequest(out);
        // The reference is kept so the caller can find the exported listener again later.
        objRef = ObjectTable.marshal(listener, null, null);
        objRef.writeTo(out, IidRegistry.IID_IUNKNOWN, true);
    }

    void readResponseBody(NdrReader in) throws IOException {
        readResponse(in);
        // The cookie is read before the result, so it is set even when the call then fails.
        cookie = in.readUnsignedInt(null, null);
        long result = in.readUnsignedInt(null, null);
        if (result != 0L) {
            throw new AutomationException(result);
        }
    }
}
