package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A COM VARIANT: its type (vt) and its Java value. It writes and reads the wire form of [MS-OAUT]
 * (wireVARIANT, with BSTRs as FLAGGED_WORD_BLOBs and arrays as one-dimensional SAFEARRAYs).
 * A vt of 12 given with a value means: the type that the value's Java class maps to.
 */
final class Variant {
    static final int VT_EMPTY = 0, VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_CY = 6, VT_DATE = 7,
            VT_BSTR = 8, VT_DISPATCH = 9, VT_ERROR = 10, VT_BOOL = 11, VT_VARIANT = 12, VT_UNKNOWN = 13,
            VT_DECIMAL = 14, VT_I1 = 16, VT_UI1 = 17, VT_UI2 = 18, VT_UI4 = 19, VT_I8 = 20, VT_UI8 = 21,
            VT_INT = 22, VT_UINT = 23, VT_ARRAY = 0x2000;

    String name;
    int vt;
    Object value;
    long returnValue;

    Variant(String name) {
        this.name = name;
    }

    Variant(String name, int vt, Object value) {
        this.name = name;
        if (value instanceof Variant) {
            this.vt = ((Variant) value).vt;
            this.value = ((Variant) value).value;
            this.returnValue = ((Variant) value).returnValue;
        } else {
            this.vt = vt == VT_VARIANT ? vtOf(value) : vt;
            this.value = value;
        }
    }

    Variant(String name, int vt, long value) {
        this.name = name;
        this.vt = vt;
        this.returnValue = value;
        this.value = new Long(value);
    }

    int getVT() {
        return vt;
    }

    Object getVARIANT() {
        return value;
    }

    /** The VARIANT type for a Java value. */
    static int vtOf(Object value) {
        if (value == null) return VT_EMPTY;
        if (value.getClass().isArray()) return VT_ARRAY | vtOfClass(value.getClass().getComponentType());
        return vtOfClass(value.getClass());
    }

    private static int vtOfClass(Class c) {
        if (c == Integer.class || c == int.class) return VT_I4;
        if (c == Short.class || c == short.class || c == Character.class || c == char.class) return VT_I2;
        if (c == Byte.class || c == byte.class) return VT_UI1;
        if (c == Long.class || c == long.class) return VT_I8;
        if (c == Float.class || c == float.class) return VT_R4;
        if (c == Double.class || c == double.class) return VT_R8;
        if (c == Boolean.class || c == boolean.class) return VT_BOOL;
        if (c == String.class) return VT_BSTR;
        if (Date.class.isAssignableFrom(c)) return VT_DATE;
        if (c == BigDecimal.class) return VT_DECIMAL;
        if (c == Object.class || c == Variant.class) return VT_VARIANT;
        return VT_DISPATCH;
    }

    /** The byte count of an element of an array of the type, 0 for BSTRs and VARIANTs. */
    private static int elementSize(int vt) {
        switch (vt) {
            case VT_I1: case VT_UI1: return 1;
            case VT_I2: case VT_UI2: case VT_BOOL: return 2;
            case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_R4: case VT_ERROR: return 4;
            case VT_R8: case VT_CY: case VT_DATE: case VT_I8: case VT_UI8: return 8;
            case VT_BSTR: case VT_VARIANT: return 0;
            default: throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, null, Integer.toString(vt)));
        }
    }

    private static Class javaClassOf(int vt) {
        switch (vt) {
            case VT_I1: case VT_UI1: return byte.class;
            case VT_I2: case VT_UI2: return short.class;
            case VT_BOOL: return boolean.class;
            case VT_I4: case VT_INT: return int.class;
            case VT_R4: return float.class;
            case VT_R8: return double.class;
            case VT_DATE: return Date.class;
            case VT_BSTR: return String.class;
            case VT_VARIANT: return Object.class;
            default: return long.class;
        }
    }

    static void writeNull(NDROutputStream out) throws IOException {
        new Variant(null, VT_EMPTY, (Object) null).write(out);
    }

    /** Writes the VARIANT at an 8-byte boundary. */
    void write(NDROutputStream out) throws IOException {
        out.align(8);
        marshalVariant(out);
    }

    /** Writes the wireVARIANT, its size in 8-byte units first. */
    void marshalVariant(NDROutputStream out) throws IOException {
        NDROutputStream body = out.copyStream();
        body.startOffset = out.position() + out.startOffset;
        body.beginStruct(name);
        body.writeLong(0, null, null);
        body.writeLong(0, null, null);
        body.writeShort(vt, null, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        body.writeShort(0, null, null);
        body.writeLong(vt, null, null);
        if ((vt & VT_ARRAY) != 0) {
            marshal(body, name);
        } else {
            writeValue(body, vt, value);
        }
        body.endStruct();
        byte[] bytes = body.toByteArray();
        int units = (bytes.length + 7) / 8;
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (units >>> (8 * i));
        }
        out.writeBytes(bytes, 0, bytes.length, null);
    }

    private static void writeValue(NDROutputStream out, int vt, Object value) throws IOException {
        switch (vt) {
            case VT_EMPTY:
            case 1:
                return;
            case VT_I1: case VT_UI1:
                out.writeByte(((Number) value).byteValue(), null, null);
                return;
            case VT_I2: case VT_UI2:
                out.writeShort(value instanceof Character ? ((Character) value).charValue() : ((Number) value).intValue(), null, null);
                return;
            case VT_BOOL:
                out.writeShort(((Boolean) value).booleanValue() ? -1 : 0, null, null);
                return;
            case VT_I4: case VT_UI4: case VT_INT: case VT_UINT: case VT_ERROR:
                out.writeLong(((Number) value).longValue(), null, null);
                return;
            case VT_R4:
                out.writeFloat(((Number) value).floatValue(), null, null);
                return;
            case VT_R8:
                out.writeDouble(((Number) value).doubleValue(), null, null);
                return;
            case VT_DATE:
                out.writeDate((Date) value, null);
                return;
            case VT_CY: case VT_I8: case VT_UI8:
                out.writeAlignedHyper(((Number) value).longValue(), null, null);
                return;
            case VT_DECIMAL:
                out.writeDecimal((BigDecimal) value, null);
                return;
            case VT_BSTR:
                out.writeLong(value == null ? 0 : out.nextReferentId(), null, null);
                if (value != null) {
                    out.writeBstr((String) value, null);
                }
                return;
            case VT_VARIANT:
                new Variant(null, VT_VARIANT, value).write(out);
                return;
            case VT_DISPATCH: case VT_UNKNOWN:
                if (value == null) {
                    out.writeLong(0, null, null);
                } else {
                    Uuid iid = vt == VT_DISPATCH ? IidRegistry.IID_IDISPATCH : IidRegistry.IID_IUNKNOWN;
                    ObjectTable.marshal(value, iid, null).writeTo(out, iid, true);
                }
                return;
            default:
                throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, null, Integer.toString(vt)));
        }
    }

    /** Writes the array as a SAFEARRAY pointer and what it points at. */
    void marshal(NDROutputStream out, String name) throws IOException {
        out.writeLong(value == null ? 0 : out.nextReferentId(), null, name);
        if (value != null) {
            marshalReferent(out, name);
        }
    }

    /** Writes the array as a one-dimensional SAFEARRAY. */
    void marshalReferent(NDROutputStream out, String name) throws IOException {
        int type = vt & ~VT_ARRAY & ~0x4000;
        int size = elementSize(type);
        int count = Array.getLength(value);
        int sfType = size == 0 ? type : size == 1 ? VT_I1 : size == 2 ? VT_I2 : size == 4 ? VT_I4 : VT_I8;
        out.beginStruct(name);
        out.writeLong(1, null, null);
        out.writeShort(1, null, null);
        out.writeShort(0, null, null);
        out.writeLong(size == 0 ? (type == VT_BSTR ? 4 : 16) : size, null, null);
        out.writeLong(0, null, null);
        out.writeLong(sfType, null, null);
        out.writeLong(sfType, null, null);
        out.writeLong(count, null, null);
        out.writeLong(out.nextReferentId(), null, null);
        out.writeLong(count, null, null);
        out.writeLong(0, null, null);
        out.writeLong(count, null, null);
        if (size == 0) {
            for (int i = 0; i < count; i++) {
                boolean isNull = type == VT_BSTR && Array.get(value, i) == null;
                out.writeLong(isNull ? 0 : out.nextReferentId(), null, null);
            }
        }
        for (int i = 0; i < count; i++) {
            Object element = Array.get(value, i);
            if (type == VT_BSTR) {
                if (element != null) {
                    out.writeBstr((String) element, null);
                }
            } else if (type == VT_VARIANT) {
                new Variant(null, VT_VARIANT, element).write(out);
            } else {
                writeValue(out, size == 8 ? VT_I8 : type, type == VT_R8 ? new Long(Double.doubleToLongBits(((Number) element).doubleValue()))
                        : type == VT_DATE ? new Long(Double.doubleToLongBits(NDRStream.javaDateToComDate((Date) element))) : element);
            }
        }
        out.endStruct();
    }

    void read(NdrReader in) throws IOException {
        unmarshal(in);
    }

    /** Reads a wireVARIANT at an 8-byte boundary. */
    void unmarshal(NdrReader in) throws IOException {
        in.align(8);
        in.beginStruct(name);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        vt = in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        if ((vt & VT_ARRAY) != 0) {
            value = in.readPointer(null, null) == 0 ? null : unmarshalArray(in, vt);
        } else {
            value = readValue(in, vt);
            if (vt == VT_ERROR) {
                returnValue = ((Long) value).longValue();
            }
        }
        in.endStruct();
    }

    private static Object readValue(NdrReader in, int vt) throws IOException {
        switch (vt) {
            case VT_EMPTY:
            case 1:
                return null;
            case VT_I1: case VT_UI1:
                return new Byte((byte) in.readByte(null, null));
            case VT_I2: case VT_UI2:
                return new Short(in.readShort(null, null));
            case VT_BOOL:
                return Boolean.valueOf(in.readShort(null, null) != 0);
            case VT_I4: case VT_INT:
                return new Integer(in.readInt(null, null));
            case VT_UI4: case VT_UINT: case VT_ERROR:
                return new Long(in.readUnsignedInt(null, null));
            case VT_R4:
                return new Float(in.readFloat(null, null));
            case VT_R8:
                return new Double(in.readDouble(null, null));
            case VT_DATE:
                return in.readDate(null);
            case VT_CY: case VT_I8: case VT_UI8:
                return new Long(in.readAlignedLong(null, null));
            case VT_DECIMAL:
                return in.readDecimal(null);
            case VT_BSTR:
                return in.readPointer(null, null) == 0 ? null : in.readBstr(null);
            case VT_VARIANT: {
                Variant v = new Variant(null);
                v.read(in);
                return v.value;
            }
            case VT_DISPATCH: case VT_UNKNOWN: {
                if (in.readPointer(null, null) == 0) {
                    return null;
                }
                StdObjRef ref = new StdObjRef(false, in);
                Object local = ObjectTable.resolveRef(ref);
                return local != null ? local : InterfaceDesc.createProxy(ref, ref.iid);
            }
            default:
                throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, null, Integer.toString(vt)));
        }
    }

    /** Reads what a SAFEARRAY pointer points at, as a Java array of the element type. */
    Object unmarshalArray(NdrReader in, int vt) throws IOException {
        int type = vt & ~VT_ARRAY & ~0x4000;
        in.beginStruct(name);
        in.readUnsignedInt(null, null);
        int dims = in.readUnsignedShort(null, null);
        in.readUnsignedShort(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readUnsignedInt(null, null);
        in.readPointer(null, null);
        long count = 1;
        for (int d = 0; d < dims; d++) {
            count *= in.readUnsignedInt(null, null);
            in.readUnsignedInt(null, null);
        }
        if (in.readUnsignedInt(null, null) != count || count > in.available()) {
            throw new IOException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
        }
        int size = elementSize(type);
        Object array = Array.newInstance(javaClassOf(type), (int) count);
        long[] pointers = new long[(int) count];
        for (int i = 0; size == 0 && i < count; i++) {
            pointers[i] = in.readPointer(null, null);
        }
        for (int i = 0; i < count; i++) {
            Object element;
            if (type == VT_BSTR) {
                element = pointers[i] == 0 ? null : in.readBstr(null);
            } else if (type == VT_VARIANT) {
                Variant v = new Variant(null);
                v.read(in);
                element = v.value;
            } else if (type == VT_R8) {
                element = new Double(in.readDouble(null, null));
            } else if (type == VT_DATE) {
                element = in.readDate(null);
            } else {
                element = readValue(in, size == 8 ? VT_I8 : type);
            }
            Array.set(array, i, element);
        }
        in.endStruct();
        value = array;
        return array;
    }

    /** The array as an array of the component type, each element converted. */
    static Object coerceArray(Object array, Class componentType) {
        int length = Array.getLength(array);
        Object result = Array.newInstance(componentType, length);
        for (int i = 0; i < length; i++) {
            Array.set(result, i, Array.get(array, i));
        }
        return result;
    }
}
