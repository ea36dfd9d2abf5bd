package com.lantelio.jintegra;

import java.util.Hashtable;

/** The description of a structure: the class that holds it and its fields in order. */
final class StructDesc {
    /** The descriptions by class; the generated wrappers put theirs here. */
    static Hashtable structDescs = new Hashtable();

    final Class targetClass;
    final Param[] fields;

    StructDesc(Class targetClass, Param[] fields) {
        this.targetClass = targetClass;
        this.fields = fields;
    }

    /** The description of the class; one without fields when none is registered. */
    static StructDesc forClass(Class c) {
        StructDesc desc = (StructDesc) structDescs.get(c);
        return desc != null ? desc : new StructDesc(c, null);
    }

    static int alignmentOf(Class c) {
        return forClass(c).alignment();
    }

    /** The largest alignment of its fields. */
    int alignment() {
        int alignment = 1;
        for (int i = 0; fields != null && i < fields.length; i++) {
            alignment = Math.max(alignment, Marshaller.alignmentOf(fields[i]));
        }
        return alignment;
    }

    public String toString() {
        return targetClass.getName();
    }
}
