package com.lantelio.jintegra;

import java.io.IOException;

/** A call of a member of a described interface through its vtable: the Marshaller writes the arguments and reads the results. */
class VtblCall extends Rpc {
    private final Marshaller marshaller;
    private final Uuid iid;
    private final int opnum;
    /** The HRESULT of the call. */
    long result;

    VtblCall(Marshaller marshaller, Uuid iid, int opnum) {
        this.marshaller = marshaller;
        this.iid = iid;
        this.opnum = opnum;
    }

    String getInterfaceName() {
        return ObjectProxy.getInterfaceName(iid);
    }

    int getOpnum() {
        return opnum;
    }

    void writeRequestBody(NDROutputStream out) throws IOException {
        marshaller.setVersion(majorVersion, minorVersion);
        interfaceId = RpcRegistry.acquire(callId, getInterfaceName());
        marshaller.setUuid(interfaceId);
        byte[] body = marshaller.buildRequest().toByteArray();
        out.writeBytes(body, 0, body.length, null);
    }

    /** The by-reference arguments and the return value go into their holders; a failed HRESULT is thrown. */
    void readResponseBody(NdrReader in) throws IOException {
        readResponse(in);
        marshaller.readPointers(in);
        result = in.readUnsignedInt(null, null);
        if ((result & 0x80000000L) != 0L) {
            throw new AutomationException(result);
        }
    }
}
