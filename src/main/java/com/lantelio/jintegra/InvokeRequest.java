/*
 * Marshals one IDispatch::Invoke call and unmarshals its reply. Dispatch supplies the DISPID,
 * flags and by-value arguments, and the RPC layer calls writeRequestBody and later
 * readResponseBody. result holds the returned VARIANT once the reply shows success.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IDispatch::Invoke (opnum 6) of a DISPID with arguments by value: the request that ComObjectProxy.handleInvoke
 * reads and the result that its writeInvokeResult writes.
 */
class InvokeRequest extends Rpc {
    private final int dispId;
    private final int flags;
    private final Object[] args;
    /** The value that the member returned. */
    Object result;

    /** Flags: 1 a method, 2 a property's value. */
    InvokeRequest(int dispId, int flags, Object[] args) {
        this.dispId = dispId;
        this.flags = flags;
        // A null argument array is sent as no arguments.
        this.args = args == null ? new Object[0] : args;
    }

    String getInterfaceName() {
        return IidRegistry.nameOf(IidRegistry.IID_IDISPATCH);
    }

    int getOpnum() {
        return 6;
    }

    void writeRequestBody(NDROutputStream out) throws IOException {
        writeBindRequest(out);
        // The Invoke parameters go in signature order: DISPID, the null IID, locale id 1033, then
        // the flags.
        out.writeLong(dispId, null, null);
        out.writeUuid(IidRegistry.NULL_UUID, null);
        out.writeLong(1033L, null, null);
        out.writeLong(flags, null, null);
        // DISPPARAMS: the arguments last first, no named ones; then no by-reference arguments
        out.writeLong(out.nextReferentId(), null, null);
        out.writeLong(0L, null, null);
        out.writeLong(args.length, null, null);
        out.writeLong(0L, null, null);
        out.writeLong(args.length, null, null);
        for (int i = 0; i < args.length; i++) {
            // One pointer per argument comes first; the VARIANTs they point at follow the array.
            out.writeLong(out.nextReferentId(), null, null);
        }
        for (int i = args.length - 1; i >= 0; i--) {
            // Example: args {a, b} go out as b then a, so args[0] is the last VARIANT written.
            new Variant(null, Variant.VT_VARIANT, args[i]).write(out);
        }
        out.writeLong(0L, null, null);
        out.writeLong(0L, null, null);
        out.writeLong(0L, null, null);
    }

    void readResponseBody(NdrReader in) throws IOException {
        readResponse(in);
        in.readPointer(null, null);
        in.readUnsignedInt(null, null);
        Variant value = new Variant(null);
        value.read(in);
        // EXCEPINFO
        in.readUnsignedInt(null, null);
        in.readPointer(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        long code = in.readUnsignedInt(null, null);
        String source = in.readBstr(null);
        String description = in.readBstr(null);
        in.readBstr(null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        // The whole reply, value and EXCEPINFO included, is consumed before the status is checked.
        long status = in.readUnsignedInt(null, null);
        if (status != 0L) {
            Log.logError(MessageStrings.translate(MessageStrings.IDISPATCH_INVOKE_ERROR_IN_RESPONSE, Long.toHexString(status)));
            // The EXCEPINFO code is reported when it is nonzero, else the status; result is left
            // unset.
            throw new AutomationException(code != 0L ? code : status, description, source);
        }
        result = value.getVARIANT();
    }
}
