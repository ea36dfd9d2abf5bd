/*
 * Registry of interface descriptions keyed by IID, shared by all proxies. A description is put in
 * interfaceDescs, and registerInterface then binds each member to its Java method. At call time
 * getMember maps an opnum to the member table. IDispatch is registered at class load with no
 * members.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * The description of a COM interface that Java objects implement: its IID, the Java type that serves it
 * and its members in vtable order. A description without members is served by IDispatch by name.
 */
final class InterfaceDesc {
    /** The descriptions by IID; the generated wrappers put theirs here. */
    static Hashtable interfaceDescs = new Hashtable();

    final Uuid uuid;
    final Class targetClass;
    final Object typeInfo;
    /** 3 for an interface whose members follow IUnknown's, else its members follow IDispatch's. */
    final int typeKind;
    final MemberDesc[] memberTable;

    static {
        // typeKind 4 and a null member table: IDispatch is served only by name, so getMember must
        // not be called for it.
        interfaceDescs.put(IidRegistry.IID_IDISPATCH, new InterfaceDesc(IidRegistry.IID_IDISPATCH, Object.class, null, 4, null));
    }

    InterfaceDesc(Uuid uuid, Class targetClass, Object typeInfo, int typeKind, MemberDesc[] memberTable) {
        this.uuid = uuid;
        this.targetClass = targetClass;
        this.typeInfo = typeInfo;
        this.typeKind = typeKind;
        this.memberTable = memberTable;
    }

    /** Resolves the members of the registered description against its Java type. */
    static void registerInterface(Uuid iid) {
        InterfaceDesc desc = forIid(iid);
        for (int i = 0; desc != null && desc.memberTable != null && i < desc.memberTable.length; i++) {
            try {
                // A member that fails to resolve is logged at level 1 and skipped, so the
                // remaining members still resolve.
                desc.memberTable[i].resolve(desc.targetClass, false);
            } catch (Exception e) {
                Log.log(1, MessageStrings.translate(MessageStrings.INTERFACE_NOT_SUPPORTED, e));
            }
        }
    }

    static InterfaceDesc forIid(Uuid iid) {
        return iid == null ? null : (InterfaceDesc) interfaceDescs.get(iid);
    }

    static MemberDesc getMember(Uuid iid, int opnum) {
        return forIid(iid).getMember(opnum);
    }

    /** The member that the operation number calls. */
    MemberDesc getMember(int opnum) {
        // IUnknown fills opnums 0-2 and IDispatch 3-6. So opnum 7 of a dual interface maps to
        // memberTable[0], and so does opnum 3 of a typeKind 3 interface.
        return memberTable[opnum - (typeKind == 3 ? 3 : 7)];
    }

    /** A proxy that calls the remote object of the reference. */
    static Object createProxy(StdObjRef ref, Uuid iid) {
        return new Dispatch(ref, iid == null ? null : iid.toString());
    }
}
