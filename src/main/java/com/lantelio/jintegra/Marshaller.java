/*
 * Converts the arguments of a remote call to and from an NDR stream, driven by the MemberDesc and
 * its Param list. Each value is handled in two passes chosen by the inbound flag: the first pass
 * handles fixed-size data and pointer IDs, and the second handles referent data such as strings,
 * object references and variants. On the reading side, pointer IDs queued in pointerIds during the
 * first pass are taken off the front during the second, so both passes must visit values in the
 * same order. buildRequest writes a header and the inbound parameters; readArgs decodes them into
 * Java arguments; writeArgs writes by-reference arguments and the return value; readPointers
 * stores by-reference values into holder arrays.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
* Marshalls &amp; unmarshalls the parameters of a call.
*/
public class Marshaller {
    /**
    * Description of the member being called
    */
    MemberDesc desc;

    /**
    * Uuid written into the request
    */
    Uuid uuid;

    /*
    * Java arguments to marshall
    */
    Object[] args;

    /**
    * Major version written into the request
    */
    int versionMajor = 0;

    /**
    * Minor version written into the request
    */
    int versionMinor = 0;

    static volatile int sequence = 0;

    /**
    * Channel that values are read from
    */
    NdrReader channel;

    /**
    * True during the first pass over a value, false during the second
    */
    boolean inbound;

    /**
    * Pointer IDs read from channel
    */
    Vector pointerIds = new Vector();

    /**
    * Constructor builds the Marshaller from the meta-information
    * about the proxied call.
    */
    Marshaller(Uuid uuid, int opnum, Object[] args) throws IOException, AutomationException {
        // The member description is looked up by interface uuid and operation number. this.uuid is
        // not set here; buildRequest writes whatever setUuid stored.
        this.desc = InterfaceDesc.getMember(uuid, opnum);
        this.args = args;
    }

    /**
     * args stays null, so a later readArgs starts from an empty argument array.
     */
    Marshaller(MemberDesc desc) throws IOException, AutomationException {
        this.desc = desc;
    }

    /**
    * Sets the uuid of the interface call
    */
    void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    /**
    * Gets the name of the called method.
    */
    String getName() {
        return desc.name;
    }

    /**
    * Sets the version numbers written into requests.
    */
    void setVersion(int versionMajor, int versionMinor) {
        // buildRequest throws while versionMajor is still 0, so this must be called before a
        // request is built.
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
    }

    /**
    * Constructor build Marshaller from a response.
    */
    Marshaller(NdrReader channel) {
        this.channel = channel;
    }

    /**
    * Reads (unmarshalls) arguments from a given channel.
    */
    Object[] readArgs(NdrReader channel) throws IOException {
        // The last entry of desc.params is left out, because it is the return-value slot that
        // writeArgs handles. For example, three params give two arguments. Arguments already held
        // are copied over by position, and any beyond the new length are dropped.
        Object[] givenArgs = args;
        args = new Object[desc.params.length - 1];
        // keep any arguments already set
        if (givenArgs != null) {
            for (int i = 0; i < givenArgs.length && i < args.length; i++)
                args[i] = givenArgs[i];
        }
        // unmarshalParam, readValue and readStruct all read from this field, so it must be set
        // before the loop.
        this.channel = channel;
        Class[] argTypes;
        // Parameter types come from the reflected Method when there is one, and otherwise from the
        // descriptor. They are used only to take a component type for holder arrays, so every
        // parameter that gets a holder needs an array type here.
        if (desc.member instanceof Method)
            argTypes = ((Method) desc.member).getParameterTypes();
        else
            argTypes = desc.paramTypes;
        for (int paramIdx = 0; paramIdx < args.length; paramIdx++) {
            boolean isInbound = desc.params[paramIdx].isInbound();
            if (!isInbound) {
               // not sent: only a holder for the result
               args[paramIdx] = Array.newInstance(argTypes[paramIdx].getComponentType(), 1);
               continue;
            } // if
            // Parameters are read strictly in declaration order, which must match their order on
            // the wire.
            Object rval = unmarshalParam(desc.name, desc.params[paramIdx]);
            // A field-only parameter is still consumed from the channel so the stream stays
            // aligned, but its value is not stored in args.
            if (!desc.params[paramIdx].isFieldOnly()) {
               // A by-reference argument is wrapped in a one-element array of the declared
               // component type. Array.set unwraps boxed values, so an Integer lands in an int[1].
               if (desc.params[paramIdx].isPointerArg()) {
                  args[paramIdx] = Array.newInstance(argTypes[paramIdx].getComponentType(), 1);
                  Array.set(args[paramIdx], 0, rval);
               } else
                  args[paramIdx] = rval;
            } // if
         } // for

         // Any pointer ID still queued means a first-pass read had no matching second-pass read,
         // and the stream and the parameter list disagree.
         if (!pointerIds.isEmpty())
            throw new RuntimeException(MessageStrings.UNCLAIMED_POINTER_IDS);
         return args;
    } // readArgs

    /**
    * writes (marshalls) arguments to a channel.
    */
    void writeArgs(NDROutputStream out, Object retVal) throws IOException {
        out.reserve(8);
        // Only by-reference arguments are written back. Each args[i] here must be a holder array,
        // because writeParam takes its element 0.
        for (int i = 0; i < args.length; i++) {
            if (desc.params[i].isPointerArg())
               writeParam(desc.name, desc.params[i], args[i], out);
        }

        // The return value lives in the last param slot. An empty param list gives -1, which the
        // next check skips.
        int retIdx = desc.params.length - 1;
        if (retIdx >= 0) {
           if (desc.params[retIdx].isReturnValue()) {
              // 24 is VT_VOID: no value to send
              if (desc.params[retIdx].vt != 24) {
                 // retVal is wrapped in a one-element array, the same shape as a by-reference
                 // holder.
                 writeParam(desc.name, desc.params[retIdx], new Object[] {retVal}, out);
              } // if
           } // if
        } // if
    } // writeArgs

    /**
    * Builds the request stream.
    */
    NDROutputStream buildRequest() throws IOException {
        NDROutputStream out = new NDROutputStream(true, null);

        // The check runs before anything is written, so a missing setVersion call produces no
        // partial stream.
        if (versionMajor == 0)
            throw new RuntimeException(MessageStrings.COM_VERSION_NOT_INITIALIZED);

        // The header is written in a fixed order: two nested begin sections holding the major and
        // minor version as unsigned shorts, then two zero unsigned ints, the interface uuid and
        // one more zero unsigned int. Every begin has a matching end.
        out.reserve(0x28);
        out.setFlag(true);
        out.begin(desc.name + decodeString(""));
        out.begin(decodeString(""));
        out.begin(decodeString(""));
        out.writeUnsignedShort(versionMajor, decodeString(""), decodeString(""));
        out.writeUnsignedShort(versionMinor, decodeString(""), decodeString(""));
        out.end();
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.writeUuid(uuid, decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.end();
        // Inbound parameters follow the header in declaration order. args is indexed by param
        // position, so it needs an entry for every inbound param.
        for (int i = 0; i < desc.params.length; i++) {
            if (desc.params[i].isInbound())
               writeParam(desc.name, desc.params[i], args[i], out);
        }
        return out;
    } // buildRequest

    /**
    * writes a given parameter for a given method onto a NetWorkData channel.
    *
    * @param targetName The name of the target object (target of the method);
    * @param param The param to marshall
    * @param obj The Java Object holding the value of the param.
    * @param out The outputstream to which the data must be written.
    */
    private void writeParam(String targetName, Param param, Object obj, NDROutputStream out) throws IOException {
        // Each parameter starts on its first pass. Later branches turn inbound off before writing
        // the second pass.
        inbound = true;

        int vt = param.vt;
        // The 0x4000 bit is cleared, so the switch cases and the 0x2000 combination below see only
        // the base type code.
        vt &= ~0x4000;

        // if byRef then get the first element as the others are all null anyway.
        if (param.isPointerArg()) {
            // For by-reference params obj must be a holder array; only its element 0 is sent.
            obj = Array.get(obj, 0);
        }
        // An array without fixed dimensions is handed whole to Variant, with the 0x2000 bit added
        // to the type code. Variant writes it in a single call, with no two-pass loop here.
        if (param.isArray() && param.fixedArrayDimensions == null) {
           new Variant(param.name, vt | 0x2000, obj).marshal(out, param.name);
        } else {
            if (param.isArray()) {
                // A fixed-size array is aligned once to its element alignment, for example 8 for
                // an element code that alignmentOf maps to 8. Then all first passes are written,
                // followed by all second passes, so every fixed part comes before any referent.
                out.align(alignmentOf(param));

                // Only the first dimension is used for the element count.
                for (int arrayIdx = 0; arrayIdx < param.fixedArrayDimensions[0]; arrayIdx++)
                    writeValue(param, Array.get(obj, arrayIdx), targetName + decodeString("") + param.name + "" + arrayIdx + "", out);

               inbound = false;

               // and send again
               for (int arrayIdx = 0; arrayIdx < param.fixedArrayDimensions[0]; arrayIdx++)
                  writeValue(param, Array.get(obj, arrayIdx), targetName + decodeString("") + param.name + "" + arrayIdx + "", out);
            } else if (param.arraySizeParamIndex != -1) {
               // The size comes from the argument named by arraySizeParamIndex, unwrapped when
               // that argument is a holder. For example, args[2] = new int[]{5} gives a size of 5.
               int size;
               if (desc.params[param.arraySizeParamIndex].isPointerArg())
                  size = ((Number) Array.get(args[param.arraySizeParamIndex], 0)).intValue();
               else
                  size = ((Number) args[param.arraySizeParamIndex]).intValue();
                // The size is written, then 0, then the size again. unmarshalParam reads these
                // three ints back and uses the third as the element count.
                out.writeUnsignedInt(size, decodeString(""), decodeString(""));
                out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
                out.writeUnsignedInt(size, decodeString(""), decodeString(""));
                // A size of 1 with a non-array object treats that object as the single element.
                if (size == 1 && ! obj.getClass().isArray()) {
                    writeValue(param, obj, targetName + decodeString("") + param.name, out);

                    // and send again
                    inbound = false;
                    writeValue(param, obj, targetName + decodeString("") + param.name, out);
                    return;
                }
                // Element first passes all precede element second passes, mirroring the
                // fixed-array case.
                for (int arrayIdx = 0; arrayIdx < size; arrayIdx++)
                    writeValue(param, Array.get(obj, arrayIdx), targetName + decodeString("") + param.name + "" + arrayIdx + "", out);

                // and send again
                inbound = false;
                for (int arrayIdx = 0; arrayIdx < size; arrayIdx++)
                   writeValue(param, Array.get(obj, arrayIdx), targetName + decodeString("") + param.name + "" + arrayIdx + "", out);
            } else {
                // A plain value is written twice: fixed data or a pointer ID first, then its
                // referent.
                writeValue(param, obj, targetName + decodeString("") + param.name, out);

                // and send again
                inbound = false;
                writeValue(param, obj, targetName + decodeString("") + param.name, out);
            } // else
        } // else
    } // writeParam

    /**
    * Unmarshalls a given parameter for a given method
    * from a NetWorkData channel.
    *
    * @param targetName The name of the target object (target of the method);
    * @param param The param to unmarshall
    * @return An Object (Java representation for the unmarshalled param)
    * @exception IOException Thrown when a communication problem occurs.
    */
    private Object unmarshalParam(String targetName, Param param) throws IOException {
        // Reading always starts on the first pass for each parameter.
        inbound = true;

        Object rval;
        if (param.isArray()) {
            if (param.fixedArrayDimensions == null) {
               // A pointer ID of 0 means a null array. Otherwise Variant reads the whole array
               // right away, without a deferred second pass.
               int ptrID = channel.readInt(param.name + decodeString(""), decodeString(""));
               return ptrID == 0 ? null : new Variant(param.name).unmarshalArray(channel, param.vt);
            }

            // Only one-dimensional fixed arrays are accepted. Their component type comes from the
            // declared type of the param's field.
            if (param.fixedArrayDimensions.length != 1)
               throw new RuntimeException(MessageStrings.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
            rval = Array.newInstance(param.field.getType().getComponentType(), param.fixedArrayDimensions[0]);
            channel.align(alignmentOf(param));

            for (int arrayIdx = 0; arrayIdx < param.fixedArrayDimensions[0]; arrayIdx++) {
               Object element = readValue(param, null, param.name + "" + arrayIdx + "");

               // A null element is a value deferred behind a pointer ID, and its slot keeps its
               // default until the second pass.
               if (element == null)
                  continue;
               Array.set(rval, arrayIdx, element);
            } // for

            // do it again
            inbound = false;
            // On the second pass the current element is passed as the old value. Fixed-size codes
            // return it unchanged, and deferred codes consume the next queued pointer ID.
            for (int arrayIdx = 0; arrayIdx < param.fixedArrayDimensions[0]; arrayIdx++) {
                Object element = readValue(param, Array.get(rval, arrayIdx), param.name + "" + arrayIdx + "");
                if (element != null)
                    Array.set(rval, arrayIdx, element);
            }
            return rval;
        } else if (param.arraySizeParamIndex != -1) {
            // read lower and upper bounds
            channel.readUnsignedInt(decodeString(""), decodeString(""));
            channel.readUnsignedInt(decodeString(""), decodeString(""));

            // read count of elements
            long count = channel.readUnsignedInt(decodeString(""), decodeString(""));

            // The unsigned count can reach 4294967295, so anything above Integer.MAX_VALUE is
            // rejected before any element is read.
            if (count > Integer.MAX_VALUE)
                throw new IOException("Array element count out of range: " + count);

            inbound = true;
            // collect the elements as they are read so that the array only
            // holds as many elements as the channel actually delivers
            Vector elems = new Vector();
            // Elements are collected into a Vector first, and the Java array is sized from what
            // was actually read, with assocClass as its component type.
            for (int i = 0; i < count; i++)
                elems.addElement(readValue(param, null, param.name + "" + i + ""));

            rval = Array.newInstance(param.assocClass, elems.size());
            for (int i = 0; i < elems.size(); i++)
                Array.set(rval, i, elems.elementAt(i));

            // On the second pass each element is replaced by readValue's result, which is the same
            // object for fixed-size codes or the referent for deferred ones.
            inbound = false;
            for (int i = 0; i < count; i++) {
               Object elem = Array.get(rval, i);
               Array.set(rval, i, readValue(param, elem, param.name + "" + i + ""));
            } // for
            return rval;
        } else {
            // On the first pass this returns either the value or null plus a queued pointer ID.
            // The second pass returns the same value or reads the referent.
            rval = readValue(param, null, param.name);
            // do it again
            inbound = false;
            rval = readValue(param, rval, param.name);
            return rval;
        }
    } // unmarshalParam

    /**
    * Marshalls from an Object to a channel.
    * @param param The param to marshall
    * @param o The Java Object representing the actual value for the method.
    * @param name The name of the value.
    * @param out The outputstream to which the data must be written.
    */
    private void writeValue(Param param, Object o, String name, NDROutputStream out) throws IOException {
        int vt = param.vt;
        vt &= ~0x4000;
        Uuid assocUuid = param.assocUuid;

        // On the first pass, non-Number values are converted for the numeric cases. A Character
        // becomes its code as a Short ('A' gives 65), and anything else, including null, becomes
        // 0.
        if (inbound) {
            Number n;
            if (o instanceof Number)
                n = (Number) o;
            else
                n = null;

            if (n == null) {
                if (o instanceof Character) {
                    n = new Short((short) ((Character) o).charValue());
                } else
                    n = new Long(0l);
            } // if

            // Codes are grouped by wire width: short, int, float, double, 8-byte aligned hyper and
            // byte.
            switch (vt) {
               case 2:
               case 18:
                  out.writeShort(n.shortValue(), name, decodeString(""));
                  return;
               case 3:
               case 19:
               case 22:
               case 23:
               case 24:
                  out.writeInt(n.intValue(), name, decodeString(""));
                  return;
               case 4:
                  out.writeFloat(n.floatValue(), name, decodeString(""));
                  return;
               case 5:
                  out.writeDouble(n.doubleValue(), name, decodeString(""));
                  return;
               case 6:
               case 20:
               case 21:
                  out.writeAlignedHyper(n.longValue(), name, decodeString(""));
                  return;
               case 7:
                  out.writeDate(((Date) o), name);
                  return;
               case 8:
                  // On the first pass, codes 8 and 12 write a constant string after 4-byte
                  // alignment instead of the value. The value itself goes out on the second pass.
                  out.align(4);
                  out.writeString(decodeString(""), decodeString(""));
                  return;
               case 9:
                  out.align(4);
                  // An object reference writes 0 for null and otherwise the stream's next referent
                  // ID. The second pass writes the reference only when it is non-null, which keeps
                  // the two passes consistent.
                  out.writeUnsignedInt((o == null ? 0L : out.nextReferentId()), decodeString(""), decodeString(""));
                  return;
               case 10:
               case 25:
                  out.writeUnsignedInt(n.longValue(), name, decodeString(""));
                  return;
               case 11:
                  // A Boolean goes out as a short: true becomes -1, and false or null become 0.
                  if (o == null)
                     out.writeShort(0, name, decodeString(""));
                  else
                     out.writeShort(((Boolean) o).booleanValue() ? -1 : 0, name, decodeString(""));
                  return;
               case 12:
                  out.align(4);
                  out.writeString(decodeString(""), decodeString(""));
                  return;
               case 13:
                  out.align(4);
                  out.writeUnsignedInt((o == null ? 0L : out.nextReferentId()), decodeString(""), decodeString(""));
                  return;
               case 14:
                  out.writeDecimal((BigDecimal) o, name);
                  return;
               case 16:
               case 17:
                  out.writeByte(n.byteValue(), name, decodeString(""));
                  return;
               case 29:
                  // When assocKind is 1 the struct is written inline in the current pass. Other
                  // kinds take a referent ID, like interfaces.
                  if (param.assocKind == 1) {
                     writeStruct(o, out);
                     return;
                  }
                  out.align(4);
                  out.writeUnsignedInt((o == null ? 0L : out.nextReferentId()), decodeString(""), decodeString(""));
                  return;
               case 30:
               {
                  // A null string is sent as empty. Its length is written as length, 0, length,
                  // and then the characters follow.
                  String s = (String) o;
                  if (s == null)
                     s = "";
                  if (s.length() == 0 || s.charAt(s.length() - 1) != 0)
                     s += "";
                  out.writeUnsignedInt(s.length(), decodeString(""), decodeString(""));
                  out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
                  out.writeUnsignedInt(s.length(), decodeString(""), decodeString(""));
                  out.writeString(s, name);
                  return;
               }
               case 31:
               {
                  // A null string of this code writes nothing at all, not even the three counts.
                  if (o == null)
                     return;
                  String s = (String) o;
                  if (s.length() == 0 || s.charAt(s.length() - 1) != 0)
                     s += "";
                  out.writeUnsignedInt(s.length(), decodeString(""), decodeString(""));
                  out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
                  out.writeUnsignedInt(s.length(), decodeString(""), decodeString(""));
                  out.writeWideString(s, name);
                  return;
               }
               case 36:
                  writeStruct(o, out);
                  return;
               default:
                  // An unknown type code throws, and the message carries the value name and the
                  // masked code.
                  throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
            } // switch
        } else {
            // On the second pass only deferred codes write anything. Fixed-size codes fall to the
            // default and write nothing, since their data went out on the first pass.
            switch (vt) {
               case 8:
                  out.writeBstr((String) o, name);
                  return;
               case 9:
               {
                 if (o != null) {
                     // With no associated uuid the object is marshalled for IID_IDISPATCH. Code 13
                     // falls back to IID_IUNKNOWN instead.
                     Uuid uuid = (assocUuid == null ? IidRegistry.IID_IDISPATCH : assocUuid);
                     ObjectTable.marshal(o, uuid, null).writeTo(out, uuid, false);
                 }
                 return;
               }
               case 12:
               {
                  Variant v;
                  // A Variant with vt 10 and return value 0x80020004L is rebuilt as that same
                  // pair. Null is sent as that pair too. Every other value is wrapped with vt 12.
                  // All three paths align to 8 first.
                  if (o instanceof Variant) {
                     Variant v2 = (Variant) o;
                     if (v2.vt == 10 && v2.returnValue == 0x80020004L)
                        v = new Variant(name, 10, 0x80020004L);
                     else
                        v = new Variant(name, 12, o);
                     out.align(8);
                     v.marshalVariant(out);
                  } else if (o == null){
                     v = new Variant(name, 10, 0x80020004L);
                     out.align(8);
                     v.marshalVariant(out);
                  } else {
                     v = new Variant(name, 12, o);
                     out.align(8);
                     v.marshalVariant(out);
                  }
                  return;
               }
               case 13:
               {
                 if (o != null) {
                    Uuid uuid = (assocUuid == null ? IidRegistry.IID_IUNKNOWN : assocUuid);
                    ObjectTable.marshal(o, uuid, null).writeTo(out, uuid, false);
                 }
                 return;
               }
               case 29:
                  if (param.assocKind == 1) {
                     writeStruct(o, out);
                     return;
                  }
                  if (o != null)
                     ObjectTable.marshal(o, assocUuid, null).writeTo(out, assocUuid, false);
                  return;
               case 36:
                  writeStruct(o, out);
                  return;
               default:
                  return;
            } // switch
        }
    } // writeValue

    /**
    * Marshalls the fields of a structure onto a channel.
    * @param o The structure to marshall
    * @param out The outputstream to which the data must be written.
    */
    void writeStruct(Object o, NDROutputStream out) throws IOException {
        // StructDesc supplies the field list. A null list means the class cannot be marshalled,
        // and an exception is thrown before anything is written.
        StructDesc structDesc = StructDesc.forClass(o.getClass());

        Param[] p = structDesc.fields;
        if (p == null)
            throw new RuntimeException(MessageStrings.translate(MessageStrings.DO_NOT_KNOW_HOW_TO_MARSHAL, structDesc));
        // Struct alignment is applied on the first pass only.
        if (inbound)
            out.align(structDesc.alignment());
        out.begin(decodeString("") + structDesc.targetClass);
        for (int i = 0; i < p.length; i++) {
            Object val = null;
            try {
               val = p[i].field.get(o);
            } catch (IllegalAccessException e) {
               Log.log(1, MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
               throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
            } // catch
            int vt = p[i].vt;
            vt &= ~0x4000;

            // Variant-array fields write a constant string after 4-byte alignment on the first
            // pass. On the second pass the array is marshalled into a sub-stream, and those bytes
            // are copied in after 4-byte alignment.
            if (p[i].isArray()) {
               if (p[i].fixedArrayDimensions == null) {
                  if (inbound) {
                     out.align(4);
                     out.writeString(decodeString(""), decodeString(""));
                  } else {
                     Variant v = new Variant(p[i].name, vt | 0x2000, val);
                     NDROutputStream netData = out.createSubStream();
                     v.marshalReferent(netData, p[i].name);
                     out.align(4);
                     byte[] b = netData.toByteArray();
                     out.writeBytes(b, 0, b.length, decodeString(""));
                  } // else
               } else {
                  // Fixed-array fields align to their element alignment on the first pass only.
                  // The differing element names on the two passes serve only as labels.
                  if (inbound) {
                     out.align(alignmentOf(p[i]));

                     // write out values
                     for (int arrayIdx = 0; arrayIdx < p[i].fixedArrayDimensions[0]; arrayIdx++)
                        writeValue(p[i], Array.get(val, arrayIdx), p[i].name, out);
                  } else {
                     for (int arrayIdx = 0; arrayIdx < p[i].fixedArrayDimensions[0]; arrayIdx++)
                        writeValue(p[i], Array.get(val, arrayIdx), p[i].name + "" + arrayIdx + "", out);
                  } // else
               } // else
            } else {
               // Scalar fields follow the current inbound flag, so nested structs take part in the
               // same pass.
               writeValue(p[i], val, p[i].name, out);
            } // else
        } // for

        out.end();
    } // writeStruct

    /**
    * Reads the values of by-reference arguments from a channel.
    */
    void readPointers(NdrReader channel) throws IOException {
        // Unlike readArgs, this loop covers every param including the last slot, and it reads only
        // by-reference ones.
        this.channel = channel;
         for (int i = 0; i < desc.params.length; i++) {
            boolean isRef = (desc.params[i].isPointerArg());
            if (isRef) {
                Object val = unmarshalParam(desc.name, desc.params[i]);
                try {
                  // A missing holder is replaced by an Object[1] so the value has somewhere to go.
                  if (args[i] == null)
                     args[i] = new Object[] {null};
                  Array.set(args[i], 0, val);
                } catch (IllegalArgumentException e) {
                  if (args[i].getClass() == (variantEnumerationClass == null
                        ? (variantEnumerationClass = loadClass(decodeString(""))) : variantEnumerationClass))
                    Array.set(args[i], 0, new VariantEnumeration(val));
                  else {
                    // Otherwise both the holder's component and the value must be arrays. For
                    // example, an int[][] holder with an Object[] value is coerced to int[] by
                    // Variant.coerceArray; any other mismatch throws with the value, holder and
                    // param.
                    Class paramType = args[i].getClass().getComponentType();
                    if (!paramType.isArray() || !val.getClass().isArray()) {
                       Object[] details = {val, args[i], desc.params[i]};
                       throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_VALUE, details));
                    } // if
                    try {
                       Array.set(args[i], 0, Variant.coerceArray(val, paramType.getComponentType()));
                    } catch (Throwable t) {
                       Object[] details = {val, args[i], desc.params[i]};
                       throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_VALUE, details));
                    } // catch
                  } // else
                } // catch
            } // if
         } // for

        // Leftover pointer IDs mean the two passes did not line up.
        if (!pointerIds.isEmpty())
            throw new RuntimeException(MessageStrings.translate(MessageStrings.UNCLAIMED_POINTER_IDS, pointerIds));

    } // readPointers

    /**
    * Empty constructor for subclasses
    */
    Marshaller() {
    }

    Object readStruct(Class cls, Object val) throws IOException {
        // A missing field list throws before anything is read, just as in writeStruct.
        StructDesc structDesc = StructDesc.forClass(cls);

        Param[] p = structDesc.fields;
        if (p == null)
            throw new RuntimeException(MessageStrings.translate(MessageStrings.DO_NOT_KNOW_HOW_TO_MARSHAL, cls));
        // Alignment is applied only on the first pass, matching writeStruct.
        if (inbound)
            channel.align(structDesc.alignment());
        channel.begin(decodeString("") + structDesc.targetClass + decodeString("") + inbound);
        // The instance is created with the class's no-argument constructor on the first pass. A
        // null on the second pass throws, because the second pass fills in the object built by the
        // first.
        if (val == null){
           if (!inbound)
              throw new RuntimeException(MessageStrings.STRUCTURE_NULL_ON_SECOND_PASS);
           try {
              val = cls.newInstance();
           } catch (InstantiationException e) {
              Log.log(1, MessageStrings.translate(MessageStrings.CREATE_INSTANCE_EXCEPTION, e, cls));
              throw new RuntimeException(MessageStrings.translate(MessageStrings.CREATE_INSTANCE_EXCEPTION, e, cls));
           } catch (IllegalAccessException e) {
              Log.log(1, MessageStrings.translate(MessageStrings.CREATE_INSTANCE_EXCEPTION, e, cls));
              throw new RuntimeException(MessageStrings.translate(MessageStrings.CREATE_INSTANCE_EXCEPTION, e, cls));
           } // catch
        } // if
        for (int i = 0; i < p.length; i++) {
            boolean isArray = p[i].isArray();
            Object fieldValue = null;
            if (isArray) {
               // A variant-array field only queues its pointer ID on the first pass. The second
               // pass takes the head of the queue and reads the array when the ID is non-zero,
               // unlike unmarshalParam, which reads such arrays immediately.
               if (p[i].fixedArrayDimensions == null) {
                  // variant array: pointer ID on the first pass, data on the second
                  if (inbound) {
                     int ptrID = channel.readInt(p[i].name + decodeString(""), decodeString(""));
                     pointerIds.addElement(new Integer(ptrID));
                  } else {
                     int ptrID = ((Integer) pointerIds.firstElement()).intValue();
                     pointerIds.removeElementAt(0);
                     if (ptrID != 0)
                        fieldValue = new Variant(p[i].name).unmarshalArray(channel, p[i].vt);
                  } // else
               } else {
                  if (p[i].fixedArrayDimensions.length != 1)
                     throw new RuntimeException(MessageStrings.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                  // The first pass allocates the array from the field's declared component type.
                  // The second pass reuses the array already stored in the field.
                  if (inbound) {
                     fieldValue = Array.newInstance(p[i].field.getType().getComponentType(), p[i].fixedArrayDimensions[0]);
                     channel.align(alignmentOf(p[i]));
                  } else {
                     try {
                        fieldValue = p[i].field.get(val);
                        if (fieldValue == null)
                           Log.log(1, MessageStrings.translate(MessageStrings.INTERNAL_ERROR_ON, val));
                     } catch (IllegalAccessException e) {
                        Log.log(1, MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
                        throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
                     } // catch
                  } // else

                  for (int arrayIdx = 0; arrayIdx < p[i].fixedArrayDimensions[0]; arrayIdx++) {
                     // On the second pass each current element is passed as the old value, so
                     // fixed-size elements come back unchanged.
                     Object element = (inbound ? null : Array.get(fieldValue, arrayIdx));
                     element = readValue(p[i], element, p[i].name + "" + arrayIdx + "");
                     if (element != null)
                        Array.set(fieldValue, arrayIdx, element);
                  } // for
               } // else

               // A field is set only when a value was produced, so a null result leaves the field
               // as it was.
               if (fieldValue != null) {
                  try {
                     p[i].field.set(val, fieldValue);
                  } catch (IllegalAccessException e) {
                        Log.log(1, MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_FIELD, e, p[i].field));
                        throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_FIELD, e, p[i].field));
                  } // catch
               } // if
            } else {
               // The second pass reads the field's current value so readValue can return it
               // unchanged or replace it with a referent.
               if (!inbound) {
                  try {
                     fieldValue = p[i].field.get(val);
                  } catch (IllegalAccessException e) {
                        Log.log(1, MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
                        throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_GET_FIELD, e, p[i].field));
                  } // catch
               } // if
               fieldValue = readValue(p[i], fieldValue);
               if (fieldValue != null) {
                  try {
                     p[i].field.set(val, fieldValue);
                  } catch (IllegalAccessException e) {
                     Log.log(1, MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_FIELD, e, p[i].field));
                     throw new RuntimeException(MessageStrings.translate(MessageStrings.MARSHALLER_CANNOT_SET_FIELD, e, p[i].field));
                  } // catch
               } // if
            } // else
        } // for

        channel.end();
        return val;
    } // readStruct

    /**
    * Reads a value (using an input channel).
    * @param param The param describing the value
    * @param old The Object for the old value if applicable
    */
    private Object readValue(Param param, Object old) throws IOException {
        // The value name defaults to the param's own name.
        return readValue(param, old, param.name);
    } // readValue

    /**
    * Reads a value (using an input channel).
    * @param param The param describing the value
    * @param old The Object for the old value if applicable
    * @param name The name of the value
    */
    private Object readValue(Param param, Object old, String name) throws IOException {
        int vt = param.vt;
        vt &= ~0x4000;

        // On the first pass fixed-size values are read at once. Codes 8, 9, 12 and 13 read only a
        // pointer ID, queue it, and return null.
        if (inbound) {
           switch (vt) {
              case 2:
              case 18:
                 return new Short(channel.readShort(decodeString(""), name));
              case 3:
              case 19:
              case 22:
              case 23:
                 return new Integer(channel.readInt(decodeString(""), name));
              case 4:
                 return new Float(channel.readFloat(decodeString(""), name));
              case 5:
                 return new Double(channel.readDouble(decodeString(""), name));
              case 6:
              case 20:
              case 21:
                 return new Long(channel.readAlignedLong(decodeString(""), name));
              case 7:
                 return channel.readDate(name);
              case 8:
              case 9:
              case 12:
              case 13:
              {
                 // the value follows on the second pass
                 int ptrID = channel.readInt(name + decodeString(""), decodeString(""));
                 pointerIds.addElement(new Integer(ptrID));
                 return null;
              }
              case 10:
              case 25:
                 // The unsigned int is returned as a Long, so values up to 4294967295 fit.
                 return new Long(channel.readUnsignedInt(name, decodeString("")));
              case 11:
                 // Any non-zero short is read as true, so both -1 and 1 give true.
                 return new Boolean(channel.readShort(name, decodeString("")) != 0);
              case 14:
                 return channel.readDecimal(name);
              case 16:
              case 17:
                 return new Byte((byte) channel.readByte(decodeString(""), name));
              case 29:
                 // Associated kinds 3, 4 and 5 queue a pointer ID, kind 1 reads the struct inline,
                 // and any other kind throws.
                 if (param.assocKind == 4 || param.assocKind == 3 || param.assocKind == 5) {
                    int idx = channel.readInt(name + decodeString(""), decodeString(""));
                    pointerIds.addElement(new Integer(idx));
                    return null;
                 } else if (param.assocKind == 1)
                    return readStruct(param.assocClass, old);
                 else
                    throw new RuntimeException(MessageStrings.translate(MessageStrings.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
              case 30:
              {
                 // The first unsigned int is the length, and the next two are discarded. One
                 // trailing NUL character is stripped, so length 6 with "hello\0" gives "hello".
                 int length = (int) channel.readUnsignedInt(decodeString(""), decodeString(""));
                 channel.readUnsignedInt(decodeString(""), decodeString(""));
                 channel.readUnsignedInt(decodeString(""), decodeString(""));

                 String value = channel.readString(length, name);
                 if (length != 0 && value.charAt(length - 1) == 0) {
                    value = value.substring(0, length - 1);
                 }
                 return value;
              }
              case 31:
              {
                 int length = (int) channel.readUnsignedInt(decodeString(""), decodeString(""));
                 channel.readUnsignedInt(decodeString(""), decodeString(""));
                 channel.readUnsignedInt(decodeString(""), decodeString(""));

                 String value = channel.readWideString(name, length);
                 if (length != 0 && value.charAt(length - 1) == 0) {
                    value = value.substring(0, length - 1);
                 }
                 return value;
              }
              case 36:
                 return readStruct(param.assocClass, old);
              default:
                 throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
           } // switch
        } else {
           // On the second pass fixed-size codes return the first-pass value they were given as
           // old.
           switch (vt) {
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
              case 7:
              case 10:
              case 11:
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
              case 21:
              case 22:
              case 23:
              case 25:
              case 30:
              case 31:
                 return old;
              case 36:
                 return readStruct(param.assocClass, old);
              default:
                  // All remaining codes take the next pointer ID queued by the first pass. An ID
                  // of 0 means null, and nothing more is read.
                  int idx = ((Integer) pointerIds.firstElement()).intValue();
                  pointerIds.removeElementAt(0);
                  if (idx == 0)
                    return null;

                 switch (vt) {
                    case 8:
                       return channel.readBstr(name);
                    case 9:
                    case 13:
                    {
                       // A reference already known to ObjectTable resolves to its local object.
                       // Otherwise a proxy is created for the interface ID carried by the
                       // reference.
                       StdObjRef objRef = new StdObjRef(false, channel);
                       Object o = ObjectTable.resolveRef(objRef);
                       if (o != null)
                          return o;
                       return InterfaceDesc.createProxy(objRef, objRef.iid);
                    }
                    case 12:
                       // The variant is aligned to 8 and unmarshalled, and its Java value is
                       // returned.
                       Variant v = new Variant(name);
                       channel.align(8);
                       v.unmarshal(channel);
                       return v.getVARIANT();
                    case 29:
                       if (param.assocKind == 4 || param.assocKind == 3 || param.assocKind == 5) {
                           StdObjRef objRef = new StdObjRef(false, channel);
                           Object o = ObjectTable.resolveRef(objRef);
                           if (o != null)
                              return o;
                           // With an associated class, the reference is wrapped through the param.
                           // Without one, a proxy is built for assocUuid.
                           if (param.assocClass != null)
                              return param.wrap(objRef);
                           else
                              return InterfaceDesc.createProxy(objRef, param.assocUuid);
                       } else if (param.assocKind == 1)
                          return readStruct(param.assocClass, old);
                       else
                          throw new RuntimeException(MessageStrings.translate(MessageStrings.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
                    default:
                       throw new RuntimeException(MessageStrings.translate(MessageStrings.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
                 } // switch
           } // switch
        }// inbound
    } // readValue

    /**
     * Returns the byte alignment for a param's masked type code, for example 2 for code 11 and 8
     * for code 5. Code 29 with kind 3, 4 or 5 gives 4. Other code 29 values and code 36 fall
     * through: arrays give 4, and everything else takes the struct alignment from StructDesc.
     * Unknown codes are logged and give 0.
     */
    static int alignmentOf(Param param) {
       switch (param.vt & ~0x4000) {
          case 2:
          case 11:
          case 18:
            return 2;
          case 3:
          case 4:
          case 8:
          case 9:
          case 10:
          case 13:
          case 19:
          case 22:
          case 23:
          case 25:
            return 4;
          case 5:
          case 6:
          case 7:
          case 12:
          case 20:
          case 21:
            return 8;
          case 16:
          case 17:
            return 1;
          case 29:
            if (param.assocKind == 4 || param.assocKind == 3 || param.assocKind == 5)
                return 4;
            break;
          case 36:
            break;
          default:
             Log.log(1, MessageStrings.translate(MessageStrings.UNKNOWN_ALIGNMENT_FOR, param));
             return 0;
        } // switch
        if (param.isArray())
           return 4;
        return StructDesc.alignmentOf(param.assocClass);
    } // alignmentOf

    /**
     * This stays null until readPointers first needs it, and then holds the class loaded by name.
     */
    static Class variantEnumerationClass;

  /**
   * A ClassNotFoundException is rethrown as NoClassDefFoundError carrying the same message.
   */
  static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      } // catch
  } // loadClass

  private static String decodeString(String encoded) {
      // Each character is XORed with a key chosen by its index modulo 5 from a fixed cycle of five
      // values. The length is unchanged, and applying the method twice returns the input.
      char[] chars = encoded.toCharArray();
      for (int i = 0, length = chars.length; i < length; i++) {
         int key;
         switch (i % 5) {
            case 0 : key = 72; break;
            case 1 : key = 30; break;
            case 2 : key = 10; break;
            case 3 : key = 84; break;
            default : key = 125;
         } // switch
         chars[i] ^= key;
      } // for
      return new String(chars);
  } // decodeString
} // Marshaller
