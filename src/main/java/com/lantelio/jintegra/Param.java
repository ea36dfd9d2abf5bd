/*
 * Describes one parameter or structure field for marshalling. The is methods test single bits of
 * flags. wrap turns a remote reference into a proxy of the associated interface, chosen by
 * assocUuid.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Field;

/**
 * A parameter of a described member, or a field of a described structure: its COM type (vt) and
 * direction. The flags: 1 a structure's field that no argument carries, 2 in, 4 out (by reference),
 * 8 optional, 16 the return value.
 */
final class Param {
    String name;
    int vt;
    int flags;
    /** A value of the description that the marshalling does not read. */
    int extra;
    Field field;
    /**
     * Set for fixed-size arrays, which makes isArray true even without the array bit in vt.
     */
    int[] fixedArrayDimensions;
    /**
     * Starts at -1, which no argument index can be.
     */
    int arraySizeParamIndex = -1;
    Class assocClass;
    Uuid assocUuid;
    /** What an interface or structure type (vt 29) is: 1 a structure, 3, 4 or 5 an interface. */
    int assocKind;

    Param(String name, int vt, int flags, int extra, Class assocClass, Uuid assocUuid) {
        this.name = name;
        this.vt = vt;
        this.flags = flags;
        this.extra = extra;
        this.assocClass = assocClass;
        this.assocUuid = assocUuid;
    }

    boolean isInbound() {
        return (flags & 2) != 0;
    }

    boolean isFieldOnly() {
        return (flags & 1) != 0;
    }

    boolean isPointerArg() {
        return (flags & 4) != 0;
    }

    boolean isReturnValue() {
        return (flags & 16) != 0;
    }

    boolean isArray() {
        // 0x2000 is the VT_ARRAY bit, so a vt of 0x2003 counts as an array.
        return (vt & 0x2000) != 0 || fixedArrayDimensions != null;
    }

    /** A proxy of the associated Java interface for the remote object. */
    Object wrap(StdObjRef ref) {
        // The interface is chosen by assocUuid, not by assocClass.
        return InterfaceDesc.createProxy(ref, assocUuid);
    }

    public String toString() {
        return name;
    }
}
