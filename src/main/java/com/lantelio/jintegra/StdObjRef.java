/*
 * Reads and writes DCOM object references, and binds a remote one to its exporter before its first
 * call or interface query. That binding resolves the exporter through OxidResolver2 and registers
 * the reference's public references there; release gives the same count back. A reference whose
 * OXID equals this process's start time names a locally exported object, and ObjectTable serves it
 * instead. Errors travel as a custom OBJREF that writeErrorCustomObjRef produces and
 * toAutomationException turns back into an exception.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A reference to a COM object ([MS-DCOM] OBJREF): the standard form names the object (OID), its
 * exporter (OXID), the interface's IPID and the exporter's bindings; the custom form carries the
 * error information of a failed call.
 */
class StdObjRef {
    /** The OBJREF signature, "MEOW" in little-endian order. */
    static final long OBJREF_SIGNATURE = 0x574f454dL;
    /**
     * The value written after the signature to mark the standard form.
     */
    static final int OBJREF_STANDARD = 1;
    /**
     * Marks the custom form, which here carries only error information.
     */
    static final int OBJREF_CUSTOM = 4;
    /** The public references that a new reference hands to its client. */
    static final int PUBLIC_REFS = 5;

    Uuid iid;
    int flags;
    int cPublicRefs;
    /**
     * Equals ObjectTable.getStartTime() when this process exports the object, which is what
     * localProxy tests.
     */
    long oxid;
    long oid;
    Uuid ipid;
    ObjectBindings bindings;
    /**
     * Set only when the custom form is read, and 0 otherwise.
     */
    private long errorCode;
    private String errorDescription;
    private String errorSource;
    /** The exporter of a remote object, which its calls go through; set when the reference is bound. */
    private RemObjectExporter exporter;

    /**
     * Starts with 5 public references. iid and flags stay unset until bind or writeTo sets them.
     */
    StdObjRef(long oid, long oxid, ObjectBindings bindings, Uuid ipid) {
        this.oid = oid;
        this.oxid = oxid;
        this.bindings = bindings;
        this.ipid = ipid;
        this.cPublicRefs = PUBLIC_REFS;
    }

    /** Reads an interface pointer (MInterfacePointer), after its referent id where pointer is true. */
    StdObjRef(boolean pointer, NdrReader in) throws IOException {
        this(pointer, true, in);
    }

    /** Reads an OBJREF with its byte count, after its referent id and its ulCntData where those are true. */
    StdObjRef(boolean pointer, boolean cntData, NdrReader in) throws IOException {
        in.beginStruct(null);
        if (pointer) {
            in.readPointer(null, null);
        }
        if (cntData) {
            in.readUnsignedInt(null, null);
        }
        // The OBJREF's byte count is read and dropped; the OBJREF's own fields decide how much is
        // read.
        in.readUnsignedInt(null, null);
        // Without the signature the bytes are no OBJREF, so reading stops with an IOException.
        if (in.readUnsignedInt(null, null) != OBJREF_SIGNATURE) {
            throw new IOException(MessageStrings.translate(MessageStrings.DO_NOT_KNOW_HOW_TO_MARSHAL, this));
        }
        int kind = (int) in.readUnsignedInt(null, null);
        iid = in.readUuid(null, null);
        if (kind == OBJREF_CUSTOM) {
            // Skips the CLSID, the zero and the data length that writeErrorCustomObjRef writes,
            // then reads code, source and description in its order.
            in.readUuid(null, null);
            in.readUnsignedInt(null, null);
            in.readUnsignedInt(null, null);
            errorCode = in.readUnsignedInt(null, null);
            errorSource = in.readCountedString(null);
            errorDescription = in.readCountedString(null);
        } else {
            // Any kind other than custom is read as the standard form: STDOBJREF, then the
            // bindings.
            readStdObjRef(in);
            bindings = new ObjectBindings(in);
        }
        in.endStruct();
    }

    /** Reads a STDOBJREF. */
    StdObjRef(NdrReader in) throws IOException {
        // Only the STDOBJREF fields are read, so iid and bindings stay null until bind.
        readStdObjRef(in);
    }

    private void readStdObjRef(NdrReader in) throws IOException {
        flags = (int) in.readUnsignedInt(null, null);
        cPublicRefs = (int) in.readUnsignedInt(null, null);
        // OXID and OID are 64-bit values read with 8-byte alignment.
        oxid = in.readAlignedLong(null, null);
        oid = in.readAlignedLong(null, null);
        ipid = in.readUuid(null, null);
    }

    ObjectBindings getBindings() {
        return bindings;
    }

    /** Ties the reference to the exporter of its object, which holds its public references. */
    void bind(ObjectBindings bindings, RemObjectExporter exporter, Uuid iid) {
        this.bindings = bindings;
        this.exporter = exporter;
        this.iid = iid;
        // Registers cPublicRefs under the IPID and OID with the exporter; release later returns
        // the same count.
        exporter.addRef(ipid, oid, cPublicRefs);
    }

    /** The exporter of the remote object: the first call finds it through the OXID resolver of the bindings. */
    private RemObjectExporter exporter(AuthInfo authInfo) throws IOException {
        // Resolution happens once per reference, and later calls reuse the exporter.
        if (exporter == null) {
            OxidResolver2 resolver = OxidResolver2.getOrCreate(bindings, authInfo);
            // The resolver's address replaces the bindings read from the OBJREF, while the IID is
            // kept.
            bind(resolver.getAddress(), resolver.getOrCreateObject(oxid), iid);
        }
        return exporter;
    }

    /** A reference to another interface of the remote object (IRemUnknown::RemQueryInterface), null if it has none. */
    StdObjRef queryInterface(Uuid iid, AuthInfo authInfo) throws IOException {
        return exporter(authInfo).queryInterface(ipid, iid, authInfo);
    }

    /** Calls the remote object's interface. */
    void invoke(Rpc rpc, Uuid iid, AuthInfo authInfo) throws IOException {
        exporter(authInfo).invokeRemote(ipid, rpc, iid, authInfo);
    }

    /** Gives back the public references of a bound reference. */
    void release(AuthInfo authInfo) {
        // An unbound reference never registered references with an exporter, so there is nothing
        // to give back. A failed release is logged, not thrown.
        if (exporter != null) {
            try {
                exporter.remoteRelease(ipid, oid, cPublicRefs, false, authInfo);
            } catch (IOException e) {
                Log.logError(MessageStrings.translate(MessageStrings.ERROR_RELEASING_ALL_OBJ_REFS, e));
            }
        }
    }

    int getCPublicRefs() {
        return cPublicRefs;
    }

    static void writeObjRef(NDROutputStream out, Uuid iid, int flags, int refs, long oxid, long oid, Uuid ipid,
                            ObjectBindings bindings) throws IOException {
        // The field order is signature, standard flavor, IID, STDOBJREF, then bindings, which is
        // the order the reading constructor expects.
        out.writeLong(OBJREF_SIGNATURE, null, null);
        out.writeLong(OBJREF_STANDARD, null, null);
        out.writeUuid(iid, null);
        writeStdObjRef(out, flags, refs, oxid, oid, ipid);
        bindings.write(out);
    }

    private static void writeStdObjRef(NDROutputStream out, int flags, int refs, long oxid, long oid, Uuid ipid)
            throws IOException {
        out.writeLong(flags, null, null);
        out.writeLong(refs, null, null);
        out.writeAlignedHyper(oxid, null, null);
        out.writeAlignedHyper(oid, null, null);
        out.writeUuid(ipid, null);
    }

    /** Writes the byte count and the custom OBJREF that carries the error information of the throwable. */
    static void writeErrorCustomObjRef(NDROutputStream out, Throwable t) throws IOException {
        // Any throwable becomes an AutomationException first, so a code, source and description
        // exist.
        AutomationException e = AutomationException.wrap(t);
        // The error data is built alone because its length must be written ahead of it.
        NDROutputStream body = new NDROutputStream(true, null);
        body.writeLong(e.getCode(), null, null);
        body.writeConformantString(e.getSource(), null);
        body.writeConformantString(e.getDescription(), null);
        byte[] data = body.toByteArray();
        // The OBJREF gets its own stream too, so its total length can precede it in out.
        NDROutputStream objRef = new NDROutputStream(true, null);
        objRef.writeLong(OBJREF_SIGNATURE, null, null);
        objRef.writeLong(OBJREF_CUSTOM, null, null);
        objRef.writeUuid(IidRegistry.IID_IUNKNOWN, null);
        objRef.writeUuid(IidRegistry.ERROR_HANDLER_CLSID, null);
        objRef.writeLong(0, null, null);
        objRef.writeLong(data.length, null, null);
        objRef.writeBytes(data, 0, data.length, null);
        byte[] bytes = objRef.toByteArray();
        // Only one count precedes the custom OBJREF, which matches the reading constructor with
        // cntData false.
        out.writeLong(bytes.length, null, null);
        out.writeBytes(bytes, 0, bytes.length, null);
    }

    /** Writes the STDOBJREF. */
    void writeTo(NDROutputStream out) throws IOException {
        // Writes only the STDOBJREF, without signature, IID or bindings.
        writeStdObjRef(out, flags, cPublicRefs, oxid, oid, ipid);
    }

    /** Writes the interface pointer (MInterfacePointer) for the interface, after a referent id where pointer is true. */
    void writeTo(NDROutputStream out, Uuid iid, boolean pointer) throws IOException {
        // Writing changes this reference's IID to the one written.
        this.iid = iid;
        NDROutputStream objRef = new NDROutputStream(true, null);
        writeObjRef(objRef, iid, flags, cPublicRefs, oxid, oid, ipid, bindings);
        byte[] bytes = objRef.toByteArray();
        if (pointer) {
            out.writePointer(null, null);
        }
        // The length is written twice, so it matches the reading constructor with cntData true. A
        // 100-byte OBJREF is preceded by 100 and 100.
        out.writeLong(bytes.length, null, null);
        out.writeLong(bytes.length, null, null);
        out.writeBytes(bytes, 0, bytes.length, null);
    }

    /** The proxy of the object when this process exports it, else null. */
    private ComObjectProxy localProxy() {
        // A null IPID, as in a NativeObjRef, never counts as local.
        return ipid != null && oxid == ObjectTable.getStartTime() ? ObjectTable.refByUuid(ipid) : null;
    }

    /** The Java object when this process exports it, else null. */
    Object getObject() {
        ComObjectProxy proxy = localProxy();
        return proxy == null ? null : proxy.target;
    }

    /** A reference to the interface of the same object: a local object's proxy makes it; a remote one gives itself. */
    StdObjRef getRefFor(Uuid iid, AuthInfo authInfo) {
        ComObjectProxy proxy = localProxy();
        // With no IID, or the reference's own IID, the reference itself serves. A remote object's
        // reference is returned unchanged for any IID.
        return proxy == null || iid == null || iid.equals(this.iid) ? this : proxy.getInterfaceRef(iid);
    }

    AutomationException toAutomationException() {
        // A standard reference, never having read error fields, gives code 0 with null description
        // and source.
        return new AutomationException(errorCode, errorDescription, errorSource);
    }
}
