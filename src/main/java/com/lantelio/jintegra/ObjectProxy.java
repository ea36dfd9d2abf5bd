/*
 * Maps COM calls onto a Java object by reflection. For IDispatch, names() builds a fixed list
 * whose positions are DISPIDs; getIdOfName looks names up in it. performIDispatchInvoke then tries
 * a property setter, then same-named public methods whose parameters fit after numeric conversion,
 * then a getter. Described interfaces go through invokeTarget instead, which may hand the call to
 * a per-IID intermediary. Bean introspection supplies the add and remove listener methods for
 * events, and subclasses supply release.
 */
package com.lantelio.jintegra;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves a Java object to COM clients: IDispatch calls by name reach its public methods and bean
 * properties, described interfaces reach the members that their descriptions name.
 */
abstract class ObjectProxy {
    /** DISP_E_MEMBERNOTFOUND, DISP_E_BADPARAMCOUNT */
    static final long MEMBER_NOT_FOUND = 0x80020003L, BAD_PARAM_COUNT = 0x8002000EL;
    /** How long a proxy outlives its last client reference, in milliseconds; 0 releases it at once. */
    static long releaseDelay = PropertyLookup.getReleaseDelay();

    /**
     * The reflection in names, performIDispatchInvoke and the event helpers all runs on this
     * object's runtime class.
     */
    Object target;
    /** The context of the thread that exported it, which serves its calls. */
    Object context;
    /** The connection points by source interface. */
    Hashtable connectionPoints = new Hashtable();
    /** -1 without a release delay, 0 while referenced, else when the delayed release is due. */
    long countZeroTime = releaseDelay == 0 ? -1 : 0;
    /**
     * Keyed by interface IID. invokeTarget looks the description's uuid up here before falling
     * back to target.
     */
    private final Hashtable intermediaries = new Hashtable();
    /**
     * Built once by names() and never rebuilt, so a DISPID a client obtained keeps naming the same
     * member for the proxy's lifetime.
     */
    private Vector names;
    /** The client's event subscription that this proxy serves as sink, while it lasts. */
    Object subscriber;

    ObjectProxy(Object target, Object context) {
        this.target = target;
        this.context = context;
    }

    abstract void release();

    void setSubscriber(Object subscriber) {
        this.subscriber = subscriber;
    }

    Object getThreadContext() {
        return context;
    }

    /** The name of the interface: the Java type of its description, else its registered name. */
    static String getInterfaceName(Uuid iid) {
        InterfaceDesc desc = InterfaceDesc.forIid(iid);
        return desc != null ? desc.targetClass.getName() : IidRegistry.nameOf(iid);
    }

    /** Calls on the interface go to the intermediary instead of the target. */
    void addIntermediary(Uuid iid, Object intermediary) {
        intermediaries.put(iid, intermediary);
    }

    /** Initializes the target's interfaces, whose wrappers register the descriptions, when the IID has none. */
    void ensureInterfaceLoaded(Uuid iid) {
        // Walks the class and its superclasses, stopping as soon as any step has registered a
        // description for the IID. Only each class's directly declared interfaces are touched.
        for (Class c = target.getClass(); c != null && InterfaceDesc.forIid(iid) == null; c = c.getSuperclass()) {
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                try {
                    // Passing true runs the interface's static initializers, which is what may
                    // register descriptions. A class that cannot be found is skipped.
                    Class.forName(interfaces[i].getName(), true, interfaces[i].getClassLoader());
                } catch (ClassNotFoundException e) {
                }
            }
        }
    }

    Class findClass(String name) {
        try {
            // The lookup goes through the target's class loader without initializing the class. A
            // missing or unlinkable class gives null instead of an error.
            return Class.forName(name, false, target.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /** The listener interface of the class: itself when it is one, else the first it implements. */
    Class getInterfaceClass(Class c) {
        // Null stays null. For a class, only its directly declared interfaces count, so a class
        // implementing none gives null.
        if (c == null || c.isInterface()) {
            return c;
        }
        Class[] interfaces = c.getInterfaces();
        return interfaces.length == 0 ? null : interfaces[0];
    }

    private EventSetDescriptor[] eventSets() {
        try {
            // A failed introspection is treated as having no event sets, so the finders then
            // return null.
            return Introspector.getBeanInfo(target.getClass()).getEventSetDescriptors();
        } catch (IntrospectionException e) {
            return new EventSetDescriptor[0];
        }
    }

    /** The target's method that adds a listener of the type. */
    Method findAddListenerMethod(String name, Class listenerType) {
        EventSetDescriptor[] sets = eventSets();
        for (int i = 0; i < sets.length; i++) {
            // The listener type is matched by identity, and the first matching event set wins.
            if (sets[i].getListenerType() == listenerType) {
                return sets[i].getAddListenerMethod();
            }
        }
        return null;
    }

    /** The target's method that removes what the add method added. */
    Method findPairedMethod(Method add) {
        EventSetDescriptor[] sets = eventSets();
        // With a null add method the loop never runs and the result is null.
        for (int i = 0; add != null && i < sets.length; i++) {
            if (add.equals(sets[i].getAddListenerMethod())) {
                return sets[i].getRemoveListenerMethod();
            }
        }
        return null;
    }

    /** The upper-cased names of the target's public methods and bean properties: a name's DISPID is its place from 1. */
    private synchronized Vector names() {
        // Public methods come first, in getMethods order, and bean properties follow. Overloads
        // share one entry, so two methods named run give a single RUN and a single DISPID. A
        // property whose upper-cased name equals a method's keeps the method's DISPID.
        if (names == null) {
            names = new Vector();
            Method[] methods = target.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                addName(methods[i].getName());
            }
            PropertyDescriptor[] properties = properties();
            for (int i = 0; i < properties.length; i++) {
                addName(properties[i].getName());
            }
        }
        return names;
    }

    private void addName(String name) {
        // Names are compared upper-cased, so getName and GETNAME collapse into one entry.
        if (!names.contains(name.toUpperCase())) {
            names.addElement(name.toUpperCase());
        }
    }

    private PropertyDescriptor[] properties() {
        try {
            BeanInfo info = Introspector.getBeanInfo(target.getClass());
            return info.getPropertyDescriptors();
        } catch (IntrospectionException e) {
            return new PropertyDescriptor[0];
        }
    }

    /** The DISPID of the upper-cased name, -1 when the target has no such member. */
    int getIdOfName(String name) {
        // The match is exact against the upper-cased list, so a mixed-case name gives -1. A name
        // at index 2 gets DISPID 3.
        int i = names().indexOf(name);
        return i == -1 ? -1 : i + 1;
    }

    /**
     * Calls the member of the DISPID with the arguments, in their order: a property put (flags 4 or 8)
     * sets a bean property; else a public method of that name that takes the arguments, or a property's read.
     */
    Variant performIDispatchInvoke(int dispId, long flags, Variant[] params) throws AutomationException {
        // Valid DISPIDs run from 1 to the list's size. Zero, negatives and values past the end are
        // unknown members.
        if (dispId < 1 || dispId > names().size()) {
            throw new AutomationException(MEMBER_NOT_FOUND);
        }
        String name = (String) names().elementAt(dispId - 1);
        // A null Variant becomes a null argument, and any other is unwrapped with getVARIANT.
        Object[] args = new Object[params.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = params[i] == null ? null : params[i].getVARIANT();
        }
        PropertyDescriptor[] properties = properties();
        for (int i = 0; i < properties.length; i++) {
            // The mask 12 tests the put bits 4 and 8. A put also needs a setter and exactly one
            // argument, otherwise the name falls through to the methods.
            if (properties[i].getName().toUpperCase().equals(name) && (flags & 12) != 0
                    && properties[i].getWriteMethod() != null && args.length == 1) {
                return result(invoke(properties[i].getWriteMethod(), target, args));
            }
        }
        // Every public method of that name is tried in getMethods order, overloads included. The
        // first whose parameters accept the converted arguments is called.
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().toUpperCase().equals(name)) {
                Object[] converted = convert(args, methods[i].getParameterTypes());
                if (converted != null) {
                    return result(invoke(methods[i], target, converted));
                }
            }
        }
        // Reached only when no method of the name took the arguments. For a property name whose
        // getter is getName, DISPID of NAME ends here, since no method is called NAME.
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().toUpperCase().equals(name) && properties[i].getReadMethod() != null && args.length == 0) {
                return result(invoke(properties[i].getReadMethod(), target, args));
            }
        }
        // No setter, method or getter accepted this argument count and these types.
        throw new AutomationException(BAD_PARAM_COUNT);
    }

    private static Variant result(Object value) {
        // The result is wrapped as VT_VARIANT, and a void method gives null inside it.
        return new Variant(null, Variant.VT_VARIANT, value);
    }

    /** The arguments as the parameter types take them, or null when they don't fit. */
    private static Object[] convert(Object[] args, Class[] types) {
        // A method whose parameter count differs is ruled out before any conversion.
        if (args.length != types.length) {
            return null;
        }
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            Class type = types[i];
            // A number that is not already an instance of a numeric parameter type is converted to
            // that type. Object parameters take it unchanged. Example: Double 3.7 for an int
            // parameter becomes Integer 3, since intValue truncates.
            if (arg instanceof Number && type != Object.class && !type.isInstance(arg)) {
                Number number = (Number) arg;
                if (type == int.class || type == Integer.class) arg = new Integer(number.intValue());
                else if (type == long.class || type == Long.class) arg = new Long(number.longValue());
                else if (type == short.class || type == Short.class) arg = new Short(number.shortValue());
                else if (type == byte.class || type == Byte.class) arg = new Byte(number.byteValue());
                else if (type == double.class || type == Double.class) arg = new Double(number.doubleValue());
                else if (type == float.class || type == Float.class) arg = new Float(number.floatValue());
            }
            // Anything left unconverted, such as a number for a String parameter, is rejected
            // here.
            if (!fits(type, arg)) {
                return null;
            }
            converted[i] = arg;
        }
        return converted;
    }

    private static boolean fits(Class type, Object value) {
        // Null fits only a reference type. A non-null value fits a reference type only when it is
        // an instance of it.
        if (value == null || !type.isPrimitive()) {
            return value == null ? !type.isPrimitive() : type.isInstance(value);
        }
        try {
            // For a primitive type, Array.set applies reflection's own unwrapping and widening. So
            // an Integer fits long, but a Long does not fit int.
            Array.set(Array.newInstance(type, 1), 0, value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Object invoke(Method method, Object on, Object[] args) throws AutomationException {
        try {
            return method.invoke(on, args);
        } catch (InvocationTargetException e) {
            // The method's own exception, not the reflection wrapper, becomes the
            // AutomationException.
            throw AutomationException.wrap(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw AutomationException.wrap(e);
        }
    }

    /** Calls the member that the operation number of the described interface names. */
    Object invokeTarget(InterfaceDesc desc, int opnum, Object[] args) throws AutomationException {
        MemberDesc member = desc.getMember(opnum);
        // An object registered with addIntermediary for this interface receives the call in place
        // of the target.
        Object on = intermediaries.get(desc.uuid);
        on = on != null ? on : target;
        try {
            // Resolution is attempted only while member.member is still null, and any failure
            // surfaces as an AutomationException.
            if (member.member == null) {
                member.resolve(desc.targetClass, false);
            }
        } catch (Exception e) {
            throw AutomationException.wrap(e);
        }
        Member m = member.member;
        // A described field is read, never written, and args are ignored for it.
        if (m instanceof Field) {
            try {
                return ((Field) m).get(on);
            } catch (IllegalAccessException e) {
                throw AutomationException.wrap(e);
            }
        }
        return invoke((Method) m, on, args);
    }
}
