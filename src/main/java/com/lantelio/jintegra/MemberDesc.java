/*
 * Describes one method or field by name, parameter types and Param descriptions, with optional
 * flags, and binds it to a class later by reflection. resolve looks it up on a given class and
 * stores the Member it finds. For a single reference-type parameter, resolve can also record a
 * constructor and a named method of that type as wrapper helpers. toString renders the name with
 * its parameter types.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/** A description of a metadata element containing name, param
  * types, param desc
  */
public class MemberDesc {
	String 				name;
	Class[]				paramTypes;
	Param[]				params;
	/**
	 * Zero unless given through one of the flags constructors.
	 */
	int					flags;
	Member 				member;
	boolean				isField;
	/**
	 * Both stay null unless resolve finds them; a missing constructor also leaves wrapperMethod
	 * unset.
	 */
	Method	 			wrapperMethod;
	Constructor			wrapperConstructor;
	
	public MemberDesc(String name, Class[] paramTypes, Param[] params) {
		this(name,paramTypes,params,false);
	}

	public MemberDesc(String name, Class[] paramTypes, Param[] params, boolean isField) {
		this.name = name;
		this.paramTypes = paramTypes;
		this.params = params;
		this.isField = isField;
		flags = 0;
	}
	
	public MemberDesc(String name, int flags, Class[] paramTypes, Param[] params) {
		this(name,flags,paramTypes,params,false);
	}

	public MemberDesc(String name, int flags, Class[] paramTypes, Param[] params, boolean isField) {
		this.name = name;
		this.paramTypes = paramTypes;
		this.params = params;
		this.isField = isField;
		this.flags = flags;
	}
	
	/** Resolves the member as a public field or a public method.
	  * For a method with a single non-primitive parameter it can also
	  * look up a constructor and a method of that parameter's type;
	  * if either is missing, they are simply left unset.
	  */
	public synchronized void resolve(Class iface, boolean resolveWrapper) 
		throws 	NoSuchMethodException, 
				NoSuchFieldException {
		
		if (isField) {
			// getField and getMethod see only public members, including inherited ones; failures
			// propagate as the declared exceptions.
			member = iface.getField(name);
			return;		
		} 

		try {
			member = iface.getMethod(name, paramTypes);
		} catch (NoSuchMethodException e) {
			throw e;
		}
	
		if (resolveWrapper) {
			if (paramTypes.length != 1 || paramTypes[0].isPrimitive()) 
				return;

			try {
				// The argument class is loaded on first use and cached in constructorArgClass for
				// later calls.
				wrapperConstructor = paramTypes[0].getConstructor(constructorArgClass == null ? (constructorArgClass = loadClass(decode(""))) : constructorArgClass);
			} catch (NoSuchMethodException e) {
				return;
			}

			Method[] methods = paramTypes[0].getMethods();
			// The first public method with the matching name wins. getMethods has no fixed order,
			// so with overloads the choice is not guaranteed.
			for (int i = 0; i < methods.length; ++i) {
				if (methods[i].getName().equals(decode(""))) {
					wrapperMethod = methods[i];
					return;
				} else 
					continue;
			}
		}		
	}
	
	public String toString() {
		if (paramTypes == null)
			return name + "";
		String result = name + "";
		// A separator goes between consecutive types, not before the first.
		for (int i = 0; i < paramTypes.length; ++i) {
			if (i != 0) 
				result = result + decode("");
			result = result + paramTypes[i];
		}
		result = result + "";
		
		return result;
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
	
    /**
     * Same XOR scheme as in Log, but with its own five keys cycled by position.
     */
    private static String decode(String x) {
        char[] r = x.toCharArray();
        for (int i = r.length, j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
                case 0: key = 108; break;
                case 1: key = 100; break;
                case 2: key = 22; break;
                case 3: key = 117; break;
                default: key = 118; break;
            }
            r[j] ^= (char) key;
        }
        return new String(r);
    }

	static Class constructorArgClass;
}
