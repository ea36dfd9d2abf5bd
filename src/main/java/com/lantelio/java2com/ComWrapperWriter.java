/*
 * Turns one Java class, read by reflection, into COM wrapper description text. The constructor
 * sorts the public methods and fields into lists, records the types they use on the shared queue
 * Main.classesToAnalyze, and takes GUIDs from guidCache when the class name is already there. The
 * write methods and generate then print those lists as interface, constant, coclass and event
 * sections, to the streams or files they are given. Member names come from the shared nameMappings
 * table, where an empty mapping drops a member or type, and repeated names get numeric suffixes
 * counted in nameCounts. Dispatch ids come from three bases plus the static counters and
 * methodIdMap, and types are named by looking up other writers in Main.classesAnalyzed, so every
 * referenced type must already be analyzed before output starts.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ComWrapperWriter {

	/**
	 * Base for ids of methods declared by classes; getDispId adds methodIdCounter, so the first
	 * such method in the run gets 0x60030001.
	 */
	static final int METHOD_ID_BASE = 0x60030000;
	/**
	 * Base for ids of methods declared by interfaces; getDispId adds interfaceIdCounter, which
	 * each writer resets to 1 before walking methodList, so the first interface method gets
	 * 0x50030001.
	 */
	static final int INTERFACE_ID_BASE = 0x50030000;
	/**
	 * Base for field entries: every accessor of a field gets this plus the field's 1-based place
	 * in fieldList, so the second field's entries all read 40030002.
	 */
	static final int FIELD_ID_BASE = 0x40030000;

	/**
	 * Classes loaded by name on first use, through the pattern `x == null ? (x = loadClass(...)) :
	 * x`; the static blocks below fill most of them during class initialization.
	 */
	static Class stringClass;
	static Class decimalClass;
	static Class currencyClass;
	static Class appletClass;
	static Class eventClass;
	static Class objectClass;

	/**
	 * Made fresh in the constructor and then replaced by the strings cached in guidCache when a
	 * writer for the same dotted class name was built before.
	 */
	private Uuid iid, clsid;
	private Uuid eventIid;
	/**
	 * Made fresh for each writer and not cached; writeInterfaceFiles is its only reader.
	 */
	private Uuid libraryId;

	/**
	 * Dotted class name with every dot removed and the letter after each dot upper-cased, then the
	 * first letter upper-cased too, so a.b.Foo becomes ABFoo; it is the default IDL name and the
	 * prefix of string constants.
	 */
	private String shortName;

	private String qualifiedName;

	/**
	 * True for interfaces, abstract classes and classes without a public no-argument constructor;
	 * when it is set, no coclass is written and idlClassName stays null.
	 */
	private boolean interfaceOnly;

	/**
	 * Lower-cased mapped names already written by writeFieldEntry. writeWrapperSource replaces it
	 * before writing fields, so fields whose names differ only in case are written once per call.
	 */
	private Hashtable fieldNameSet;

	/**
	 * Use count for each mapped method name. saveNameMappings and writeMethodEntry read it to turn
	 * the second and later uses of a name into name2, name3 and so on.
	 */
	private Hashtable nameCounts;
	Class wrappedClass;
	/**
	 * Null when interfaceOnly is set; otherwise the same mapped name as the interface.
	 */
	private String idlClassName;
	private String idlInterfaceName;
	/**
	 * Set only for interfaces that baseInterface is assignable from. computeWrapperNames clears it
	 * for concrete classes, and when it is set an event interface and an event file are written.
	 */
	private boolean hasEvents;

	/**
	 * Maps Member or Class toString text, or a bare member name with '$' turned into '.', to a
	 * replacement name; an empty replacement excludes the member or type. It must be set before
	 * any writer is constructed, since computeWrapperNames reads it.
	 */
	private static Hashtable nameMappings;
	/**
	 * Dotted class name to a three-string array in clsid, iid, event iid order; the constructor
	 * reads it and adds to it.
	 */
	private static Hashtable guidCache = new Hashtable();
	/**
	 * Stays empty unless the static block below finds a system property value to put in its place.
	 */
	static String headerComment = "";
	static {
		// Any exception while reading the property, such as a SecurityException, leaves the empty
		// default in place.
		try {
			String userHeaderComment = System.getProperty(decodeString(""));
			if (userHeaderComment != null) {
				headerComment = userHeaderComment;
			}
		} catch (Exception e) {
		}
	}
	boolean dirty;
	/**
	 * Parameter types of one-argument methods that pass the name test in analyzeMethod on a
	 * non-interface class. Each is inserted at index 0, so the last one found is listed first in
	 * the coclass.
	 */
	private Vector superInterfaces;
	private String namespace;

	/**
	 * When set, the constructor, analyzeMethod, analyzeField and queueForAnalysis print what they
	 * visit.
	 */
	static boolean debugOutput = false;
	/**
	 * Picks the branches generate takes: when true, methods get bodies from writeMethodBody and a
	 * declaration section follows them.
	 */
	static boolean flagTrue = true;
	/**
	 * Set once any interface has a method that analyzeMethod rejects and whose name is not in
	 * requiredMethodNames; it is never cleared in this class.
	 */
	static boolean wrappersWillNotCompile = false;
	static void setNameMappings(Hashtable nameMappings) {
		ComWrapperWriter.nameMappings = nameMappings;
	}

	/**
	 * Lets the caller install a table before writers are built; constructors then add an entry for
	 * each new class name, and getGuidCache returns the same table with those entries.
	 */
	static void setGuidCache(Hashtable cache) {
		guidCache = cache;
	}
	static Hashtable getGuidCache() {
		return guidCache;
	}

	public boolean isInterface() {
		return interfaceOnly;
	}
	public Uuid getIid() {
		return iid;
	}
	public String getIdlClassName() {
		return idlClassName;
	}
	public String getIdlInterfaceName() {
		return idlInterfaceName;
	}
	/**
	 * Returns the live list, so changes a caller makes also change what this writer prints.
	 */
	public Vector getMethods() {
		return methodList;
	}
	public Vector getFields() {
		return fieldList;
	}
	private static Vector excludedNames = new Vector();
	/**
	 * Filled in a static block with the string, decimal, object and currency classes;
	 * queueForAnalysis never queues these.
	 */
	private static Vector skipClasses = new Vector();
	/**
	 * Fixes a mapped name for each method that has no entry keyed by its full signature, and
	 * stores that name in nameMappings under the signature, so getMappedName returns it from then
	 * on. The first use of a base name keeps it as it is. Later uses get the smallest count above
	 * the stored one whose suffixed form is not the mapped name of any method in methodList. With
	 * foo() and foo(int) both unmapped, the first is stored as foo with count 1 and the second as
	 * foo2.
	 */
	public void saveNameMappings() {
		for (Enumeration e = methodList.elements(); e.hasMoreElements();) {
			Method m = (Method) e.nextElement();
			String mapped = getMappedName(m);
			// Methods that already have a signature entry only reset the count for their name (the
			// else branch) and keep their mapping.
			if (nameMappings.get(m.toString()) == null) {
				Integer oldCount = (Integer) nameCounts.get(mapped);
				if (oldCount == null) {
					nameCounts.put(mapped, new Integer(1));
				} else {
					Integer newCount = new Integer(oldCount.intValue() + 1);
					// Probes upward until no method already maps to the suffixed name; if some
					// method is mapped to foo2, foo3 is tried next.
					for (;;) {
						boolean okay = true;
						String suffixedName = mapped + newCount;
						for (Enumeration others = methodList.elements(); 
						others.hasMoreElements();) {
							Method other = (Method) others.nextElement();
							if (getMappedName(other).equals(suffixedName)) {
								okay = false;
								newCount = new Integer(newCount.intValue() + 1);
								break;
							}
						}
						if (okay) {
							break;
						}
					}
					// Keeps the suffix just used, so the next repeat of this name starts counting
					// after it.
					nameCounts.remove(mapped);
					nameCounts.put(mapped, newCount);
					mapped += newCount;
				}
				// Writes into the shared table, so the suffix chosen here sticks for this method
				// in every later lookup.
				nameMappings.put(m.toString(), mapped);
			} else {
				nameCounts.put(mapped, new Integer(1));
			}
		}
	}

	/**
	 * Resolves the class named by a decodeString constant and returns null when loading fails.
	 */
	private static Class loadBaseInterface() {
		try {
			return Class.forName(decodeString(""));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Tested in computeWrapperNames to decide whether an interface has events.
	 */
	private static final Class baseInterface = loadBaseInterface();

	/**
	 * Methods kept by analyzeMethod, in MethodComparator order; this order fixes the first-come
	 * dispatch ids and the name suffixes.
	 */
	private Vector methodList;
	/**
	 * Fields kept by analyzeField. Static final String fields are here as well as in
	 * stringConstants, while integral constants that fit in an int are only in intConstants.
	 */
	private Vector fieldList;
	private Vector intConstants;
	private Vector stringConstants;

	/**
	 * Prints the interface name line, then a second line for the event interface when hasEvents is
	 * set, then the class line when the class is not interface-only.
	 */
	void writeClassHeader(PrintStream out) {
		out.println(
			decodeString("") + idlInterfaceName + "");
		if (hasEvents) {
			out.println(decodeString("") + idlInterfaceName + "");
		}
		if (idlClassName != null) {
			out.println(decodeString("") + idlClassName + "");
		}
	}

	/**
	 * Looks up the full member text first, then the bare name with '$' turned into '.', and falls
	 * back to that bare name. A mapping of empty text returns null, which every caller reads as
	 * "leave this member out". Any '$' in a mapped value is turned into '.'.
	 */
	static String getMappedName(Member m) {
		String mapped = (String) nameMappings.get(m + 
			"");
		if (mapped != null) {
			if (mapped.length() == 0) {
				return null;	
			}
			else {
				mapped = mapped.replace('$', '.');
				return mapped;	
			}
		}
		mapped = (String) nameMappings.get(m.getName().replace('$', '.'));
		if (mapped != null) {
			if (mapped.length() == 0) {
				return null;	
			}
			else {
				mapped = mapped.replace('$', '.');
				return mapped;	
			}
		}
		mapped = m.getName().replace('$', '.');
		return mapped;
	}

	/**
	 * Writes the int section and then the string section; each one prints nothing when its list is
	 * empty.
	 */
	void writeConstants(PrintStream out) {
		writeIntConstants(out);
		writeStringConstants(out);
	}
	/**
	 * Prints one line per int constant, skipping excluded constants and any constant whose mapped
	 * name was already printed, so of two fields mapped to the same name only the first appears.
	 * The value is read statically and printed as a long. A failing read is reported and the loop
	 * moves on.
	 */
	void writeIntConstants(PrintStream out) {
		if (intConstants.size() == 0) {
			return;
		}
		out.println(
			decodeString("")
				+ idlInterfaceName
				+ decodeString(""));
		Vector mappedNames = new Vector();
		for (Enumeration e = intConstants.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();
			try {
				String mapped = getMappedName(f);
				if (mapped != null && mappedNames.indexOf(mapped) == -1) {
					// Passing null works because analyzeField only puts static final fields into
					// intConstants.
					Number value = (Number) f.get(null);
					out.println(
						decodeString("")
							+ idlInterfaceName
							+ ""
							+ mapped
							+ decodeString("")
							+ value.longValue()
							+ "");
					mappedNames.addElement(mapped);
				}
			} catch (Exception e1) {
				System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION ,e1));
			}
		}
		out.println(
			decodeString("")
				+ idlInterfaceName
				+ decodeString(""));
		out.println("");
	}
	/**
	 * Like writeIntConstants, except that each character of the value is copied with newline,
	 * carriage return, tab, form feed and backslash replaced by decodeString text. The line is
	 * prefixed with shortName, not the interface name. A null value fails in toCharArray, and the
	 * catch below reports it.
	 */
	void writeStringConstants(PrintStream out) {
		if (stringConstants.size() == 0) {
			return;
		}
		out.println(
			decodeString("")
				+ idlInterfaceName
				+ decodeString(""));
		Vector mappedNames = new Vector();
		for (Enumeration e = stringConstants.elements();
			e.hasMoreElements();
			) {
			Field f = (Field) e.nextElement();
			try {
				String mapped = getMappedName(f);
				if (mapped != null && mappedNames.indexOf(mapped) == -1) {
					String value = (String) f.get(null);
					String mangled = "";
					char[] chars = value.toCharArray();
					for (int i = 0; i < chars.length; i++) {
						switch (chars[i]) {
							case '\n':
								mangled += decodeString("");
								break;
							case '\r':
								mangled += decodeString("");
								break;
							case '\t':
								mangled += decodeString("");
								break;
							case '\f':
								mangled += decodeString("");
								break;
							case '\\':
								mangled += decodeString("");
								break;
							default:
								mangled += chars[i];
						}
					}
					out.println(
						decodeString("")
							+ shortName
							+ ""
							+ mapped
							+ decodeString("")
							+ mangled
							+ decodeString(""));
					mappedNames.addElement(mapped);
				}
			} catch (Exception e1) {
				System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION,e1));
			}
		}
		out.println(decodeString(""));
		out.println("");
	}

	/**
	 * Writes the library header, then one entry per field to both streams at once. Array fields
	 * are skipped, as are fields whose type has no code in vtTypeCodes or whose code matches a
	 * decodeString constant, so only fields with a plain coded type appear.
	 */
	void writeInterfaceFiles(
		PrintStream xmlout,
		PrintStream idlout,
		String prefix) {
		xmlout.println(decodeString(""));

		xmlout.println(
			decodeString("")
				+ libraryId
				+ decodeString(""));
		xmlout.println(
			decodeString("")
				+ prefix
				+ decodeString(""));
		xmlout.println(decodeString(""));
		xmlout.println(decodeString(""));

		// Class name with '$' turned into '.', so a nested class Outer$In prints as Outer.In.
		xmlout.println(
			decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));

		xmlout.println(decodeString(""));

		idlout.println(decodeString(""));

		idlout.println("");
		idlout.println(
			decodeString("")
				+ libraryId
				+ "");
		idlout.println("");

		idlout.println(decodeString(""));
		idlout.println("");

		// Filled nowhere below; fields with the same mapped name are all written.
		Hashtable namesUsed = new Hashtable();
		for (Enumeration e = fieldList.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();
			String typeCode = (String) vtTypeCodes.get(f.getType());
			boolean isArray = f.getType().isArray();
			if (isArray || typeCode == null || typeCode.equals(decodeString(""))) {
				continue;
			}
			String name = getMappedName(f);
			idlout.println(
				decodeString("") + getIdlTypeName(f.getType()) + " " + name + "");
			String access = typeCode;
			if (access == null) {
				access = "";
			}
			xmlout.println(
				decodeString("") + f.getName().replace('$', '.') + decodeString("") + access + decodeString(""));
		}
		xmlout.println(decodeString(""));
		idlout.println(
			decodeString("") + idlClassName + decodeString(""));
	}

	/**
	 * Writes the dispatch interface (methods, then fields), then an event interface repeating the
	 * same methods when hasEvents is set, and finally a coclass listing this interface and the
	 * wrappers of superInterfaces unless the class is interface-only. It throws RuntimeException
	 * when a super interface has no writer in Main.classesAnalyzed.
	 */
	void writeWrapperSource(PrintStream out) {
		out.println("");
		out.println(decodeString(""));
		out.println(decodeString("") + iid + decodeString(""));
		out.println(decodeString("") + qualifiedName + decodeString(""));
		out.println(decodeString(""));
		out.println(decodeString(""));
		out.println("");
		out.println(
			decodeString("") + idlInterfaceName + decodeString(""));

		// Seeds two reserved names with count 1, so a method mapped to either of them is written
		// with suffix 2.
		nameCounts.put(decodeString(""), new Integer(1));
		nameCounts.put(decodeString(""), new Integer(1));

		// Fields are numbered from 1 on their own and do not follow the method ids; generate's
		// fieldIndex counts the same way.
		int dispId = 1;
		// Reset before any getDispId call, so interface-declared methods get the same ids here, in
		// the event section and in generate.
		interfaceIdCounter = 1;

		for (Enumeration e = methodList.elements(); e.hasMoreElements();) {
			Method m = (Method) e.nextElement();
			writeMethodEntry(out, m, getDispId(m));
		}
		fieldNameSet = new Hashtable();
		for (Enumeration e = fieldList.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();
			writeFieldEntry(out, f, dispId);
			++dispId;
		}
		out.println(decodeString(""));

		if (hasEvents) {
			out.println("");
			out.println(
				decodeString("") + eventIid + decodeString(""));
			out.println(
				decodeString("") + qualifiedName + decodeString(""));
			out.println("");
			out.println(
				decodeString("") + idlInterfaceName + decodeString(""));
			out.println(decodeString(""));
			out.println(decodeString(""));

			// A fresh table with the same seeds, so the event section gives each method the same
			// suffix the dispatch section gave it.
			nameCounts = new Hashtable();
			nameCounts.put(decodeString(""), new Integer(1));
			nameCounts.put(decodeString(""), new Integer(1));
			dispId = 1;
			interfaceIdCounter = 1;
			for (Enumeration e = methodList.elements();
				e.hasMoreElements();
				) {
				Method m = (Method) e.nextElement();
				writeMethodEntry(out, m, getDispId(m));
			}
			out.println(decodeString(""));
		}

		if (interfaceOnly) {
			out.println("");
			return;
		}

		out.println("");
		out.println(
			decodeString("") + clsid + decodeString(""));
		out.println(
			decodeString("") + qualifiedName + decodeString(""));
		out.println("");
		out.println(
			decodeString("") + idlClassName + decodeString(""));
		out.println(
			decodeString("") + idlInterfaceName + "");
		for (Enumeration e = superInterfaces.elements();
			e.hasMoreElements();
			) {
			Class superInterface = (Class) e.nextElement();
			ComWrapperWriter iface =
				(ComWrapperWriter) Main.classesAnalyzed.get(superInterface);
			if (iface == null) {
				throw new RuntimeException(
					Messages.translate(
						Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE,
						superInterface));
			}
			out.println(
				decodeString("") + iface.idlInterfaceName + "");
		}
		out.println(decodeString(""));
		out.println("");
	}

	/**
	 * Writes up to three entries that share the id FIELD_ID_BASE + dispId (dispId 3 prints
	 * 40030003): one always, a second for non-final fields, and a third when the field is also of
	 * a wrappable type. The signature text is cut to 200 characters plus a decodeString marker. A
	 * field whose lower-cased mapped name was already written is skipped, but the caller still
	 * advances dispId.
	 */
	void writeFieldEntry(PrintStream out, Field field, int dispId) {
		String fieldName = field.toString();
		if (fieldName.length() > 200) {
			fieldName = fieldName.substring(0, 200) + decodeString("");
		}

		String mappedName = getMappedName(field);
		String lowerName = mappedName.toLowerCase();
		Integer fieldDefined = (Integer) fieldNameSet.get(lowerName);
		if (fieldDefined == null) {
			fieldNameSet.put(lowerName, new Integer(1));
		} else {
			return;
		}

		out.println(
			decodeString("")
				+ Integer.toHexString(FIELD_ID_BASE + dispId)
				+ decodeString("")
				+ fieldName
				+ decodeString(""));
		out.println(
			decodeString("")
				+ mappedName
				+ decodeString("")
				+ getIdlTypeName(field.getType())
				+ decodeString(""));
		out.println("");
		if (!Modifier.isFinal(field.getModifiers())) {
			out.println(
				decodeString("")
					+ Integer.toHexString(FIELD_ID_BASE + dispId)
					+ decodeString("")
					+ fieldName
					+ decodeString(""));
			out.println(
				decodeString("")
					+ mappedName
					+ decodeString("")
					+ getIdlTypeName(field.getType())
					+ decodeString(""));
			out.println("");
			boolean isWrappable = isWrappableType(field.getType());
			if (isWrappable) {
				out.println(
					decodeString("")
						+ Integer.toHexString(FIELD_ID_BASE + dispId)
						+ decodeString("")
						+ fieldName
						+ decodeString(""));
				out.println(
					decodeString("")
						+ mappedName
						+ decodeString("")
						+ getIdlTypeName(field.getType())
						+ decodeString(""));
				out.println("");
			}
		}
	}
	/**
	 * Prints the id in hex and the signature cut to 200 characters, then the mapped name and one
	 * line per parameter, numbered from 1, then a line for the return type unless it is void.
	 * Unless Main.mapAll is set, a repeat of a name gets a suffix from nameCounts: the second
	 * method mapped to foo is written as foo2.
	 */
	void writeMethodEntry(
		PrintStream out,
		Method method,
		int dispId) {
		String methodName = method.toString();
		if (methodName.length() > 200) {
			methodName = methodName.substring(0, 200) + decodeString("");
		}
		out.println(
			decodeString("")
				+ Integer.toHexString(dispId)
				+ decodeString("")
				+ methodName
				+ decodeString(""));
		String mappedName =
			getMappedName(method);
		if (!Main.mapAll) {
			Integer count = (Integer) nameCounts.get(mappedName);
			if (count == null) {
				nameCounts.put(mappedName, new Integer(1));
			}
			else {
				Integer newCount = new Integer(count.intValue() + 1);
				nameCounts.remove(mappedName);
				nameCounts.put(mappedName, newCount);
				mappedName = mappedName + newCount;
			}
		}

		// methodName takes the same prefixed text; nothing below reads it.
		mappedName = methodName = decodeString("") + mappedName + "";

		out.print(mappedName);
		// One space per character of the printed prefix, so parameter lines after the first line
		// up under the first.
		String indent = "";
		for (int i = 0; i < mappedName.length(); ++i) {
			indent += " ";
		}
		Class[] paramTypes = method.getParameterTypes();
		for (int i = 0; i < paramTypes.length; ++i) {
			if (i != 0) {
				out.println("");
				out.print(indent);
			}
			out.print(
				decodeString("")
					+ getIdlTypeName(paramTypes[i])
					+ decodeString("")
					+ (i + 1));
		}
		Class retType = method.getReturnType();
		if (retType != Void.TYPE) {
			if (paramTypes.length != 0) {
				out.println("");
				out.print(indent);
			}
			out.print(
				decodeString("")
					+ getIdlTypeName(retType)
					+ decodeString(""));
		}
		out.println(decodeString(""));
		out.println("");
	}

	/**
	 * True only for reference, non-array types other than the string, decimal and currency
	 * classes; decides whether a non-final field gets its third accessor.
	 */
	private boolean isWrappableType(Class c) {
		return !c.isPrimitive()
			&& !c.isArray()
			&& c != (stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass)
				&& c != (decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass)
					&& c != (currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass);
	}

	/**
	 * Uses the fixed table for primitives and the special classes. Every array gets one
	 * decodeString name whatever its element type. Any other type takes the name of its analyzed
	 * writer: the class name, or the interface name when the writer is interface-only.
	 * RuntimeException is thrown when the type has no writer yet.
	 */
	private String getIdlTypeName(Class t) {
		String name = (String) idlTypeNames.get(t);
		if (name != null) {
			return name;
		}
		if (t.isArray()) {
			return decodeString("");
		}
		else {
			ComWrapperWriter iface = (ComWrapperWriter) Main.classesAnalyzed.get(t);
			if (iface == null) {
				throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, t));
			}
			else {
				return (iface.idlClassName != null 
					? iface.idlClassName
						: iface.idlInterfaceName) + "";
			}
		}
	}

	/**
	 * Prefixes decodeString text to the Uuid text and writes '_' at four positions five apart.
	 * generate uses the result as a file name stem, and formatParamType embeds it.
	 */
	static String formatGuid(Uuid guid) {
		StringBuffer formatted = new StringBuffer(decodeString("") + guid);
		formatted.setCharAt(11, '_');
		formatted.setCharAt(16, '_');
		formatted.setCharAt(21, '_');
		formatted.setCharAt(26, '_');
		return formatted.toString();
	}
	/**
	 * Prints one formatParamType line per parameter as an input, named from decodeString text plus
	 * the 0-based index, and then the return type as an output.
	 */
	void writeMethodDeclaration(
		Method m,
		int indentLevel,
		PrintStream out) {
		out.println(decodeString(""));
		Class[] paramTypes = m.getParameterTypes();
		for (int i = 0; i < paramTypes.length; ++i) {
			out.print(decodeString(""));
			out.print(
				formatParamType(
					paramTypes[i],
					decodeString("") + i,
					false));
			out.println(decodeString(""));
		}
		out.print(decodeString(""));
		out.print(
			formatParamType(m.getReturnType(), decodeString(""), true));
		out.println("");
		out.println(decodeString(""));
	}

	/**
	 * When the method returns a value, declares a result variable typed by getJavaTypeName and set
	 * to getTypeDefault. It then builds the argument list: primitives are named through
	 * primitiveNames and other types by index alone. After that it prints the call line with the
	 * method name and indentLevel (generate passes dispId + 7), the exception text from Messages,
	 * and for non-void methods a final line naming the return type.
	 */
	void writeMethodBody(
		Method m,
		int indentLevel,
		PrintStream out) {
		Class retType = m.getReturnType();
		if (retType != Void.TYPE) {
			out.println(
				decodeString("")
					+ getJavaTypeName(retType)
					+ decodeString("")
					+ getTypeDefault(retType)
					+ decodeString(""));
		} else {
			out.println(decodeString(""));
		}

		Class[] paramTypes = m.getParameterTypes();
		out.print(decodeString(""));
		for (int i = 0; i < paramTypes.length; ++i) {
			Class paramType = paramTypes[i];
			if (paramType.isPrimitive()) {
				out.print(
					decodeString("")
						+ (String) primitiveNames.get(paramTypes[i])
						+ decodeString("")
						+ i
						+ decodeString(""));
			} else {
				out.print(
					""
						+ i
						+ decodeString(""));
			}
		}
		out.println(decodeString(""));

		out.println(decodeString(""));
		out.println(
			decodeString("")
				+ m.getName().replace('$', '.')
				+ decodeString("")
				+ indentLevel
				+ decodeString(""));
		out.println(decodeString(""));
		out.println(
			decodeString("")
				+ Messages.UNEXPECTED_EXCEPTION_TEXT
				+ decodeString(""));
		out.println(decodeString(""));
		if (retType != Void.TYPE) {
			out.println(
				decodeString("")
					+ getJavaTypeName(retType)
					+ decodeString(""));
		}
	}
	/**
	 * Decides whether a class is itself generated wrapper code. An interface counts when it has a
	 * field, named by a decodeString constant, whose type is stringClass; a missing field throws,
	 * and the catch returns false. A class counts when its direct superclass is appletClass or
	 * when eventClass is assignable from it. The two indexOf tests only print messages when the
	 * class text contains a marker.
	 */
	static boolean isWrapperClass(Class toCheck) {
		if (toCheck.toString().indexOf(decodeString("")) != -1) {
			System.out.println(Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, toCheck));
		}
		if (toCheck.isInterface()) {
			boolean isWrapper = true;
			try {
				// This prints the outcome of the same comparison as the next statement, for
				// matching class names only.
				if (toCheck.toString().indexOf(decodeString("")) != -1) {
					System.out.println("" + 
						(toCheck.getField(decodeString("")).getType()
							== (stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass)));
				}
				isWrapper = (toCheck.getField(decodeString("")).getType()
					== (stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass));
				return isWrapper;
			} catch (Throwable e) {
				return false;
			}
		}
		else {
			if (toCheck.getSuperclass()
				== (appletClass == null ? (appletClass = loadClass(decodeString(""))) : appletClass)) {
				return true;
			}
			if ((eventClass == null ? (eventClass = loadClass(decodeString(""))) : eventClass).isAssignableFrom(toCheck)) {
				if (toCheck.toString().indexOf(decodeString("")) != -1) {
					System.out.println(Messages.YES);
				}
				return true;
			}
			return false;
		}
	}
	/**
	 * Returns at once for wrapper classes. Otherwise it writes a file named formatGuid(iid) plus a
	 * suffix into outputDir, and for an event interface a second file named from the event iid.
	 * Progress goes to statusLine when one is given and to standard output otherwise. Interfaces
	 * get one method entry per distinct name and parameter list, while class methods only advance
	 * dispId. With flagTrue set, a declaration section for methods and field accessors follows.
	 * IOException comes from creating either file.
	 */
	void generate(TextField statusLine, String outputDir) throws IOException {
		if (isWrapperClass(wrappedClass)) {
			return;
		}
		if (statusLine != null) {
			statusLine.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));
		} else {
			System.out.println(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));
		}

		boolean methodsOnlyInterface = wrappedClass.isInterface();

		String idlFileName = formatGuid(iid) + decodeString("");
		String idlFileFullName = idlFileName + decodeString("");
		File idlFile = new File(outputDir, idlFileFullName);
		PrintStream out = new PrintStream(new FileOutputStream(idlFile));

		if (headerComment != "") {
			out.println(decodeString("") + headerComment + "");
		}
		out.println(
			decodeString(""));
		out.print(
			decodeString("")
				+ idlFileName
				+ decodeString(""));
		if (methodsOnlyInterface) {
			out.print(
				decodeString("") + wrappedClass.getName().replace('$', '.'));
		}
		out.println(decodeString(""));
		out.println(
			decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
		out.println("");

		out.println(
			decodeString("") + Version.getVersion() + decodeString(""));
		out.println("");

		if (methodsOnlyInterface) {
			out.println(
				decodeString("") + idlFileName + decodeString(""));
			out.println(decodeString("") + iid + decodeString(""));
			out.println(decodeString(""));

			out.println("");

		}

		// Name-plus-parameters strings already written, so a signature inherited through two
		// interfaces is written once.
		Vector parameterLists = new Vector();

		// Position in methodList; it advances for skipped methods too, so dispId + 7 stays tied to
		// a method's index.
		int dispId = 0;
		for (Enumeration e = methodList.elements(); e.hasMoreElements();) {
			Method m = (Method) e.nextElement();
			Class[] paramTypes = m.getParameterTypes();
			Class returnType = m.getReturnType();
			if (!flagTrue) {
				out.print(
					decodeString("")
						+ (dispId + 7)
						+ decodeString(""));
				out.println(
					decodeString("") + wrappedClass.getName().replace('$', '.')
					+ decodeString(""));
				for (int i = 0; i < paramTypes.length; ++i) {
					out.print(
						decodeString("")
							+ getJavaTypeName(paramTypes[i])
							+ decodeString("")
							+ i
							+ decodeString(""));
					out.println(
						formatFieldType(paramTypes[i], "" + i) + "");
				}
				out.println(decodeString(""));
				if (returnType != Void.TYPE) {
					out.println(
						decodeString("")
							+ getJavaTypeName(returnType)
							+ decodeString("")
							+ getTypeDefault(returnType)
							+ "");
				}
				out.println(decodeString(""));
				if (returnType != Void.TYPE) {
					out.print(decodeString(""));
				} else {
					out.print(decodeString(""));
				}
				out.print(
					decodeString("") + m.getName().replace('$', '.') + "");
				for (int i = 0; i < paramTypes.length; ++i) {
					if (i != 0) {
						out.print(decodeString(""));
					}
					out.print("" + i);
				}
				out.println(decodeString(""));
				out.println(decodeString(""));
				if (returnType != Void.TYPE) {
					out.println(
						decodeString("")
							+ formatTypeRef(returnType, decodeString("")) + "");
				}
				out.println(decodeString(""));
				out.println(decodeString(""));
			}
			// Only interfaces get per-method output in this loop; for a class the counter still
			// moves so the indexes stay aligned.
			if (!methodsOnlyInterface) {
				++dispId;
				continue;
			}
			// Cuts the signature from the method name through ')', so "int p.Calc.sum(int,int)
			// throws java.io.IOException" becomes "sum(int,int)".
			String fullMethodName = m.toString();
			fullMethodName =
				fullMethodName.substring(
					fullMethodName.indexOf(m.getName().replace('$', '.')));
			fullMethodName =
				fullMethodName.substring(0, fullMethodName.indexOf(')') + 1);
			if (parameterLists.contains(fullMethodName)) {
				++dispId;
				continue;
			}
			parameterLists.addElement(fullMethodName);

			// Keeps ')' and whatever follows, such as ") throws java.io.IOException", so the
			// declared exceptions are copied into the output.
			String signatureEnd = m.toString();
			signatureEnd = signatureEnd.substring(signatureEnd.indexOf(')'));

			out.print(
				decodeString("")
					+ getJavaTypeName(returnType)
					+ " " + m.getName().replace('$', '.') + "");
			boolean firstParm = true;
			for (int i = 0; i < paramTypes.length; ++i) {
				if (!firstParm) {
					out.print(decodeString(""));
				}
				firstParm = false;
				out.print(getJavaTypeName(paramTypes[i]) + decodeString("") + i);
			}
			out.println(signatureEnd + decodeString(""));
			if (flagTrue) {
				writeMethodBody(m, dispId + 7, out);
			} else {
				out.println(decodeString(""));
				out.println(
					decodeString("") + m.getName().replace('$', '.') + decodeString(""));
				for (int i = 0; i < paramTypes.length; ++i) {
					out.println(
						decodeString("")
							+ formatTypeRef(paramTypes[i], "" + i)
							+ "");
				}
				out.println(
					decodeString("")
						+ m.getName().replace('$', '.')
						+ decodeString("")
						+ (dispId + 7)
						+ decodeString(""));
				if (returnType != Void.TYPE) {
					out.print(
						decodeString("")
							+ getJavaTypeName(returnType)
							+ decodeString(""));
					out.println(
						formatFieldType(returnType, decodeString("")) 
						+ "");
				}
				out.println(decodeString(""));
				if (returnType != Void.TYPE) {
					out.println(decodeString(""));
				}
				out.println(decodeString(""));
				out.println(decodeString(""));
				out.println(decodeString(""));
			}
			out.println(decodeString(""));
			++dispId;
		}

		// Fields only print in the branch taken when flagTrue is false; with the flag set, this
		// loop writes nothing.
		for (Enumeration e = fieldList.elements(); e.hasMoreElements();) {
			Field f = (Field) e.nextElement();

			if (!flagTrue) {
				out.print(
					decodeString("")
						+ (dispId + 7)
						+ decodeString(""));
				out.println(
					decodeString("") + wrappedClass.getName().replace('$', '.')
						+ decodeString(""));
				out.println(
					decodeString("")
						+ formatTypeRef(
							f.getType(),
							decodeString("") + f.getName().replace('$', '.'))
						+ "");
				out.println(decodeString(""));
				out.println(decodeString(""));
				++dispId;
				if (Modifier.isFinal(f.getModifiers())) {
					continue;
				}

				out.print(
					decodeString("")
						+ (dispId + 7)
						+ decodeString(""));
				out.println(
					decodeString("") + wrappedClass.getName().replace('$', '.')
						+ decodeString(""));
				out.println(
					decodeString("") + f.getName().replace('$', '.') + decodeString("")
						+ formatFieldType(
							f.getType(),
							f.getName().replace('$', '.')) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));
				++dispId;
				if (!isWrappableType(f.getType())) {
					continue;
				}
				out.print(
					decodeString("")
						+ (dispId + 7)
						+ decodeString(""));
				out.println(
					decodeString("") + wrappedClass.getName().replace('$', '.')
						+ decodeString(""));
				out.println(
					decodeString("") + f.getName().replace('$', '.') + decodeString("")
						+ formatFieldType(
							f.getType(),
							f.getName().replace('$', '.')) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));
				++dispId;
			}
		}

		if (flagTrue) {
			out.println(decodeString(""));
			String headerPrefix = headerComment == "" ? "" : headerComment + "";
			out.println(
				decodeString("")
					+ iid
					+ decodeString("")
					+ headerPrefix
					+ idlFileName
					+ decodeString(""));
			// methods take the ids of getDispId; the accessors of a field share
			// FIELD_ID_BASE plus the field's place in fieldList, as in writeWrapperSource
			int memberIndex = 0;
			// Incremented before it is used, so numbering starts at 1.
			int fieldIndex = 0;
			// Reset so getDispId hands interface methods the same ids that writeWrapperSource
			// printed for them.
			interfaceIdCounter = 1;
			for (Enumeration e = methodList.elements(); e.hasMoreElements();) {
				Method m = (Method) e.nextElement();
				out.println(
					decodeString("") + m.getName().replace('$', '.') + decodeString(""));
				out.println(
					decodeString("") + Integer.toHexString(getDispId(m)) + "");
				out.print(decodeString(""));
				Class[] paramTypes = m.getParameterTypes();
				for (int i = 0; i < paramTypes.length; ++i) {
					out.print(javaTypeDecl(paramTypes[i]) + decodeString(""));
				}
				out.println(decodeString(""));
				writeMethodDeclaration(m, memberIndex + 7, out);
				++memberIndex;
			}
			for (Enumeration e = fieldList.elements(); e.hasMoreElements();) {
				Field f = (Field) e.nextElement();
				++fieldIndex;
				out.println(
					decodeString("") + f.getName().replace('$', '.') + decodeString(""));
				out.println(
					decodeString("") + Integer.toHexString(FIELD_ID_BASE + fieldIndex) + "");
				out.println(decodeString(""));
				out.println(decodeString(""));
				out.print(decodeString(""));
				out.print(formatParamType(f.getType(), decodeString(""), true));
				out.println(decodeString(""));
				++memberIndex;
				// Final fields get one entry and non-wrappable types two; only non-final wrappable
				// fields reach the third entry below.
				if (Modifier.isFinal(f.getModifiers())) {
					continue;
				}
				out.println(
					decodeString("") + f.getName().replace('$', '.') + decodeString(""));
				out.println(
					decodeString("") + Integer.toHexString(FIELD_ID_BASE + fieldIndex) + "");
				out.println(
					decodeString("") + javaTypeDecl(f.getType()) + decodeString(""));
				out.println(decodeString(""));
				out.print(decodeString(""));
				out.print(formatParamType(f.getType(), decodeString(""), false));
				out.println(decodeString(""));
				out.print(decodeString(""));
				out.print(formatParamType(Void.TYPE, decodeString(""), true));
				out.println(decodeString(""));
				++memberIndex;
				if (!isWrappableType(f.getType())) {
					continue;
				}
				out.println(
					decodeString("") + f.getName().replace('$', '.') + decodeString(""));
				out.println(
					decodeString("") + Integer.toHexString(FIELD_ID_BASE + fieldIndex) + "");
				out.println(
					decodeString("") + javaTypeDecl(f.getType()) + decodeString(""));
				out.println(decodeString(""));
				out.print(decodeString(""));
				out.print(formatParamType(f.getType(), decodeString(""), false));
				out.println(decodeString(""));
				out.println(decodeString(""));
				out.print(formatParamType(Void.TYPE, decodeString(""), true));
				out.println(decodeString(""));
				++memberIndex;
			}
			out.println(decodeString(""));
			out.println(decodeString(""));
		}
		out.println("");
		out.close();

		if (hasEvents) {
			String eventLibIdlName =
				formatGuid(eventIid) + decodeString("");
			String eventLibIdlFullName = eventLibIdlName + decodeString("");
			File eventLibIdlFile = new File(outputDir, eventLibIdlFullName);
			PrintStream eventOut =
				new PrintStream(new FileOutputStream(eventLibIdlFile));
			if (headerComment != "") {
				eventOut.println(decodeString("") + headerComment + "");
			}
			eventOut.println(decodeString(""));
			eventOut.println(
				decodeString("")
					+ eventLibIdlName
					+ decodeString("")
					+ wrappedClass.getName().replace('$', '.') + decodeString(""));
			eventOut.println(
				decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
			eventOut.println("");
			eventOut.println("");
			eventOut.println(
				decodeString("") + Version.getVersion() + decodeString(""));
			eventOut.println("");
			eventOut.println(
				decodeString("")
					+ eventLibIdlName
					+ decodeString(""));

			eventOut.println(
				decodeString("") + eventIid + decodeString(""));
			eventOut.println(decodeString(""));
			eventOut.println("");

			// Walks every public method of the wrapped interface, not methodList, so this can
			// include methods analyzeMethod rejected; their id is covered by the comment below.
			Method dispatchMethods[] = wrappedClass.getMethods();
			interfaceIdCounter = 1;
			for (int i = 0; i < dispatchMethods.length; ++i) {
				String dispatchMethodName =
					dispatchMethods[i].getName().replace('$', '.');
				if (excludedNames.contains(dispatchMethodName)) {
					continue;
				}

				String signature = dispatchMethods[i].toString();
				String signatureEnd = signature.substring(signature.indexOf(')'));
				Class[] paramTypes = dispatchMethods[i].getParameterTypes();
				// A method that returns a value is reported on standard error and written with a
				// note from Messages in place of an event entry.
				if (dispatchMethods[i].getReturnType() != Void.TYPE) {
					System.err.println(Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD,signature));
					eventOut.print(
						decodeString("")
							+ getJavaTypeName(dispatchMethods[i].getReturnType())
							+ " "
							+ dispatchMethods[i].getName().replace('$', '.')
							+ "");

					for (int j = 0; j < paramTypes.length; ++j) {
						if (j != 0) {
							eventOut.print(decodeString(""));
						}
						eventOut.print(getJavaTypeName(paramTypes[j]) + decodeString("") + j);
					}
					eventOut.println(signatureEnd + decodeString(""));
					eventOut.println(
						decodeString("")
							+ Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC
							+ decodeString(""));
					eventOut.println(decodeString(""));
					continue;
				}

				eventOut.print(
					decodeString("") + dispatchMethodName + "");

				// Parameters are numbered from 1 here; getDottedName gives arrays their element
				// name plus a suffix.
				for (int j = 0; j < paramTypes.length; ++j) {
					eventOut.print(getDottedName(paramTypes[j]) + decodeString("") + (j + 1));
					if (j != paramTypes.length - 1) {
						eventOut.print("");
					}
				}
				eventOut.println(signatureEnd + decodeString(""));
				eventOut.println(decodeString(""));

				eventOut.print(decodeString(""));

				// Each parameter gets a type code from vtTypeCodes, looked up by the element type
				// for arrays, with 9 used when the type has no code.
				for (int j = 0; j < paramTypes.length; ++j) {
					Class paramType = paramTypes[j];
					if (paramTypes[j].isArray()) {
						paramType = paramTypes[j].getComponentType();
					}
					String typeCode = (String) vtTypeCodes.get(paramType);
					int typeCodeInt = 9;
					if (typeCode != null) {
						typeCodeInt = Integer.parseInt(typeCode);
					}
					if (paramTypes[j].isArray()) {
						// Arrays add 0x2000 to the element's code, so an array of a class with no
						// code prints 9 + 8192 = 8201.
						typeCodeInt += 0x2000;
						eventOut.print(
							decodeString("")
								+ (j + 1)
								+ decodeString("")
								+ typeCodeInt
								+ decodeString("")
								+ getDottedName(paramTypes[j])
								+ decodeString("")
								+ (j + 1)
								+ decodeString(""));
					} else {
						eventOut.print(
							decodeString("")
								+ (j + 1)
								+ decodeString("")
								+ typeCodeInt
								+ decodeString("")
								+ (j + 1)
								+ decodeString(""));
					}
				}
				eventOut.println(decodeString(""));
				// the id that writeWrapperSource's event section gives this method
				// (INTERFACE_ID_BASE, which it gives no method, for one left out of methodList)
				eventOut.println(
					decodeString("")
						+ dispatchMethodName
						+ decodeString("")
						+ (INTERFACE_ID_BASE + methodList.indexOf(dispatchMethods[i]) + 1)
						+ decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println(decodeString(""));
				eventOut.println("");
			}
			eventOut.println("");
			eventOut.close();
		}
	}
	/**
	 * Only one array level is unwrapped: the element's dotted name plus a decodeString suffix.
	 */
	String getDottedName(Class c) {
		if (c.isArray()) {
			return c
				.getComponentType()
				.getName()
				.replace('$', '.')
				+ decodeString("");
		} else {
			return c.getName().replace('$', '.');
		}
	}
	/**
	 * Appends the same decodeString suffix to the Java name of a reference type and to the table
	 * name of a primitive.
	 */
	static String javaTypeDecl(Class t) {
		if (!t.isPrimitive()) {
			return (getJavaTypeName(t) + decodeString(""));
		} else {
			return (primitiveNames.get(t) + decodeString(""));
		}
	}

	/**
	 * IDL names for the eight primitives and the four special classes; getIdlTypeName reads it
	 * first.
	 */
	private static Hashtable idlTypeNames = new Hashtable();
	/**
	 * Type codes for void, the primitives and the special classes; formatParamType,
	 * writeInterfaceFiles and the event file read it. It is the one table keyed by Void.TYPE apart
	 * from typeDefaults.
	 */
	private static Hashtable vtTypeCodes = new Hashtable();
	/**
	 * Declaration prefixes used by formatFieldType; a hit sends the type down its first branch.
	 */
	private static Hashtable typeDeclPrefixes = new Hashtable();
	static {
		idlTypeNames.put(Boolean.TYPE, decodeString(""));
		idlTypeNames.put(Byte.TYPE, decodeString(""));
		idlTypeNames.put(Short.TYPE, decodeString(""));
		idlTypeNames.put(Character.TYPE, decodeString(""));
		idlTypeNames.put(Integer.TYPE, decodeString(""));
		idlTypeNames.put(Long.TYPE, decodeString(""));
		idlTypeNames.put(Float.TYPE, decodeString(""));
		idlTypeNames.put(Double.TYPE, decodeString(""));

		// The special classes are loaded here during class initialization; if one is missing,
		// loadClass's NoClassDefFoundError makes this class fail to initialize.
		idlTypeNames.put(stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass, decodeString(""));
		idlTypeNames.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
		idlTypeNames.put(decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass, decodeString(""));
		idlTypeNames.put(currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass, decodeString(""));

		typeDeclPrefixes.put(Boolean.TYPE, decodeString(""));
		typeDeclPrefixes.put(Byte.TYPE, decodeString(""));
		typeDeclPrefixes.put(Short.TYPE, decodeString(""));
		typeDeclPrefixes.put(Character.TYPE, decodeString(""));
		typeDeclPrefixes.put(Integer.TYPE, decodeString(""));
		typeDeclPrefixes.put(Long.TYPE, decodeString(""));
		typeDeclPrefixes.put(Float.TYPE, decodeString(""));
		typeDeclPrefixes.put(Double.TYPE, decodeString(""));
		typeDeclPrefixes.put(stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass, decodeString(""));
		typeDeclPrefixes.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
		typeDeclPrefixes.put(decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass, decodeString(""));
		typeDeclPrefixes.put(currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass, decodeString(""));

		vtTypeCodes.put(Void.TYPE, decodeString(""));
		vtTypeCodes.put(Boolean.TYPE, decodeString(""));
		vtTypeCodes.put(Byte.TYPE, decodeString(""));
		vtTypeCodes.put(Short.TYPE, "");
		vtTypeCodes.put(Character.TYPE, "");
		vtTypeCodes.put(Integer.TYPE, "");
		vtTypeCodes.put(Long.TYPE, "");
		vtTypeCodes.put(Float.TYPE, "");
		vtTypeCodes.put(Double.TYPE, "");
		vtTypeCodes.put(stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass, "");
		vtTypeCodes.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
		vtTypeCodes.put(decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass, "");
		vtTypeCodes.put(currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass, decodeString(""));
	}
	/**
	 * Java keyword text for the eight primitives; writeMethodBody and javaTypeDecl read it.
	 */
	private static Hashtable primitiveNames = new Hashtable();
	static {
		primitiveNames.put(Boolean.TYPE, decodeString(""));
		primitiveNames.put(Byte.TYPE, decodeString(""));
		primitiveNames.put(Short.TYPE, decodeString(""));
		primitiveNames.put(Character.TYPE, decodeString(""));
		primitiveNames.put(Integer.TYPE, decodeString(""));
		primitiveNames.put(Long.TYPE, decodeString(""));
		primitiveNames.put(Float.TYPE, decodeString(""));
		primitiveNames.put(Double.TYPE, decodeString(""));
	}
	/**
	 * Method names the constructor leaves out of its will-not-compile check when analyzeMethod
	 * rejects them.
	 */
	private static Vector requiredMethodNames = new Vector();
	static {
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));
		requiredMethodNames.addElement(decodeString(""));

	}
	static {

		skipClasses.addElement(stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass);
		skipClasses.addElement(decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass);
		skipClasses.addElement(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass);
		skipClasses.addElement(currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass);
	}
	/**
	 * Prefixes used by formatTypeRef for primitives and the special classes.
	 */
	private static Hashtable typeRefPrefixes = new Hashtable();
	static {
		typeRefPrefixes.put(Boolean.TYPE, decodeString(""));
		typeRefPrefixes.put(Byte.TYPE, decodeString(""));
		typeRefPrefixes.put(Short.TYPE, decodeString(""));
		typeRefPrefixes.put(Character.TYPE, decodeString(""));
		typeRefPrefixes.put(Integer.TYPE, decodeString(""));
		typeRefPrefixes.put(Long.TYPE, decodeString(""));
		typeRefPrefixes.put(Float.TYPE, decodeString(""));
		typeRefPrefixes.put(Double.TYPE, decodeString(""));
		typeRefPrefixes.put(stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass, decodeString(""));
		typeRefPrefixes.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
		typeRefPrefixes.put(decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass, decodeString(""));
		typeRefPrefixes.put(currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass, decodeString(""));

	}
	/**
	 * Default value text per primitive and void; getTypeDefault falls back to a decodeString
	 * default for other types.
	 */
	private static Hashtable typeDefaults = new Hashtable();
	static {
		typeDefaults.put(Boolean.TYPE, decodeString(""));
		typeDefaults.put(Byte.TYPE, "");
		typeDefaults.put(Short.TYPE, "");
		typeDefaults.put(Character.TYPE, "");
		typeDefaults.put(Integer.TYPE, "");
		typeDefaults.put(Long.TYPE, "");
		typeDefaults.put(Float.TYPE, decodeString(""));
		typeDefaults.put(Double.TYPE, decodeString(""));
		typeDefaults.put(Void.TYPE, "");

	}

	/**
	 * Builds one parameter description. The passing mode is 2 for inputs, 8 for a void output and
	 * 16 | 4 = 20 for any other output. Arrays are described as objectClass. A type with a code
	 * prints that code; an analyzed wrapper type also prints its writer's iid and formatGuid form;
	 * any other type gets a shorter form with only the mode.
	 */
	static String formatParamType(Class t, String value, boolean out) {
		int passOut = 2;
		if (out) {
			if (t.equals(Void.TYPE)) {
				passOut = 8;
			} else {
				passOut = 16 | 4;
			}
		}
		if (t.isArray()) {
			t = objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass;
		}
		String vtCode = (String) vtTypeCodes.get(t);
		if (vtCode != null) {
			return 
				(("" + value)
					+ decodeString(""))
					+ (vtCode + decodeString(""))
					+ passOut + decodeString("");
		} else {
			ComWrapperWriter iface =
				(ComWrapperWriter) Main.classesAnalyzed.get(t);
			if (iface == null) {
				return 
					(("" + value)
						+ decodeString(""))
						+ (passOut + decodeString(""));
			} else {
				return 
					((((((("" + value)
						+ decodeString(""))
						+ passOut
						+ decodeString(""))
						+ iface.iid
						+ decodeString(""))
						+ formatGuid(iface.iid))
						+ decodeString(""))
						+ decodeString(""));
			}
		}
	}

	/**
	 * Builds a field-style reference in one of three ways. Types in typeDeclPrefixes take their
	 * prefix. Other non-array types use the dotted class name, plus the writer's formatted GUID
	 * when one is analyzed. Arrays of ordinary reference types repeat the element name. Arrays of
	 * arrays use the inner element's name, and arrays of primitives or special classes use a short
	 * form.
	 */
	static String formatFieldType(Class t, String value) {
		String primitiveTypeName = (String) typeDeclPrefixes.get(t);
		if (primitiveTypeName != null) {
			return ((primitiveTypeName + "")
				+ value)
				+ decodeString("");
		} else if (!t.isArray()) {
			ComWrapperWriter iface =
				(ComWrapperWriter) Main.classesAnalyzed.get(t);
			if (iface == null) {
				return 
					((("" + t.getName().replace('$', '.'))
						+ decodeString(""))
						+ value)
						+ decodeString("");
			} else {
				return 
					(((((("" + t.getName().replace('$', '.'))
						+ decodeString(""))
						+ value)
						+ decodeString(""))
						+ formatGuid(iface.iid))
						+ decodeString(""))
						+ decodeString("");
			}
		} else {
			Class elementType = t.getComponentType();
			if (!elementType.isPrimitive()
				&& elementType != (stringClass == null ? (stringClass = loadClass(decodeString(""))) : stringClass)
				&& elementType != (decimalClass == null ? (decimalClass = loadClass(decodeString(""))) : decimalClass)
				&& elementType != (currencyClass == null ? (currencyClass = loadClass(decodeString(""))) : currencyClass)) {
				if (elementType.isArray()) {
					Class elementElementType = elementType.getComponentType();
					return 
						((("" + elementElementType.getName().replace('$', '.'))
							+ decodeString(""))
							+ value)
							+ decodeString("");
				} else {
					return 
						((((("" + elementType.getName().replace('$', '.'))
							+ decodeString(""))
							+ decodeString(""))
							+ value)
							+ decodeString(""))
							+ elementType.getName().replace('$', '.')
							+ decodeString("");
				}
			} else {
				return 
					((("" + elementType.getName().replace('$', '.'))
						+ decodeString(""))
						+ value)
						+ decodeString("");
			}
		}
	}

	/**
	 * Like formatFieldType, with the table prefix for primitives and special classes, the writer's
	 * iid for analyzed types, and one shared form for every array.
	 */
	static String formatTypeRef(Class t, String value) {
		String primitiveTypeName = (String) typeRefPrefixes.get(t);
		if (primitiveTypeName != null) {
			return 
				((primitiveTypeName + value)
					+ decodeString(""))
					+ value
					+ decodeString("");
		} else if (!t.isArray()) {
			ComWrapperWriter iface =
				(ComWrapperWriter) Main.classesAnalyzed.get(t);
			if (iface == null) {
				return 
					((decodeString("") + value)
						+ decodeString(""))
						+ value
						+ decodeString("");
			} else {
				return 
					((((decodeString("") + value)
						+ decodeString(""))
						+ value
						+ decodeString(""))
						+ iface.iid
						+ decodeString(""));
			}
		} else {
			return 
				((decodeString("") + value)
					+ decodeString(""))
					+ value
					+ decodeString("");
		}
	}
	/**
	 * Falls back to a decodeString default for any type not in typeDefaults, such as a reference
	 * type.
	 */
	static String getTypeDefault(Class t) {
		String retval = (String) typeDefaults.get(t);
		if (retval == null) {
			retval = decodeString("");
		}
		return retval;
	}
	/**
	 * Creates fresh ids and takes cached ones when the dotted class name is already in guidCache.
	 * It then decides interfaceOnly, which computeWrapperNames needs, names the wrapper, and
	 * analyzes methods (sorted by MethodComparator) and then fields in getFields order. An
	 * interface with a rejected method that is not in requiredMethodNames is reported once and
	 * sets wrappersWillNotCompile.
	 */
	ComWrapperWriter(Class wrapClass, String namespace) {
		clsid = new Uuid();
		iid = new Uuid();
		eventIid = new Uuid();
		libraryId = new Uuid();
		fieldNameSet = new Hashtable();
		nameCounts = new Hashtable();
		methodList = new Vector();
		fieldList = new Vector();
		intConstants = new Vector();
		stringConstants = new Vector();
		dirty = false;
		superInterfaces = new Vector();
		if (debugOutput) {
			System.out.println(wrapClass);
		}
		this.wrappedClass = wrapClass;
		this.namespace = namespace;

		String[] guids =
			(String[]) guidCache.get(
				(wrapClass.getName().replace('$', '.')));
		if (guids == null) {
			guids =
				new String[] {
					"" + clsid,
					"" + iid,
					"" + eventIid };
			// Stores the new ids so a later writer for the same class name reuses them; libraryId
			// is not stored.
			guidCache.put(
				wrapClass.getName().replace('$', '.') + "", guids);
		} else {
			clsid = new Uuid(guids[0]);
			iid = new Uuid(guids[1]);
			eventIid = new Uuid(guids[2]);
		}

		interfaceOnly = wrapClass.isInterface();
		if (!interfaceOnly) {
			interfaceOnly = (wrapClass.getModifiers() & Modifier.ABSTRACT) != 0;
		}
		if (!interfaceOnly) {
			try {
				// Only a public no-argument constructor counts; without one the class is treated
				// as interface-only.
				wrapClass.getConstructor();
			} catch (NoSuchMethodException e) {
				interfaceOnly = true;
			}
		}

		computeWrapperNames();

		boolean warnedWillNotCompile = false;

		Method[] methods = wrapClass.getMethods();
		Arrays.sort(methods, new MethodComparator());
		for (int i = 0; i < methods.length; ++i) {
			boolean analyzed = analyzeMethod(methods[i]);
			if (!warnedWillNotCompile
				&& wrapClass.isInterface()
				&& !analyzed
				&& !requiredMethodNames.contains(methods[i].getName().replace('$', '.'))) {
				System.err.println(
					Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE,methods[i]));
				warnedWillNotCompile = true;
				wrappersWillNotCompile = true;
			}
		}
		Field[] fields = wrapClass.getFields();
		for (int i = 0; i < fields.length; ++i) {
			analyzeField(fields[i]);
		}
	}
	/**
	 * Builds shortName by removing each dot and upper-casing the letter after it (a.b.Foo becomes
	 * ABFoo). It looks up an override keyed by the Class text, such as "class a.b.Foo", falling
	 * back to shortName, and sets the IDL names and hasEvents.
	 */
	private void computeWrapperNames() {
		shortName = wrappedClass.getName().replace('$', '.');
		int index = shortName.indexOf('.');
		while (index != -1) {
			String prefix = this.shortName.substring(0, index);
			String rest = shortName.substring(index + 1);
			rest = rest.substring(0, 1).toUpperCase() + rest.substring(1);

			shortName = prefix + rest;
			index = shortName.indexOf('.');
		}

		shortName =
			shortName.substring(0, 1).toUpperCase()
				+ shortName.substring(1);

		qualifiedName =
			decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString("");

		// baseInterface is only consulted for interfaces, since && skips it for classes.
		hasEvents =
			wrappedClass.isInterface() && baseInterface.isAssignableFrom(wrappedClass);

		String name =
			(String) nameMappings.get((wrappedClass) + "");
		if (name == null) {
			name = shortName;
		}

		if (interfaceOnly) {
			idlInterfaceName = name;
			idlInterfaceName = idlInterfaceName.replace('$', '.');
			idlClassName = null;
			return;
		}

		idlInterfaceName = "" + name;
		idlInterfaceName = idlInterfaceName.replace('$', '.');
		idlClassName = name;
		idlClassName = idlClassName.replace('$', '.');
		// Concrete classes never get an event interface, whatever was computed above.
		hasEvents = false;
	}
	/**
	 * Returns true and records the method only when it is not excluded by name, passes the two
	 * decodeString prefix and suffix tests, and uses no ignored type; the types it uses are then
	 * queued. In a non-interface class, a matching one-argument method has its parameter type
	 * queued and saved as a super interface, and the method itself is dropped; in an interface it
	 * stays.
	 */
	private boolean analyzeMethod(Method method) {
		if (debugOutput) {
			System.out.println(decodeString("") + method);
		}
		if (getMappedName(method) == null) {
			return false;
		}

		String methodName = method.getName().replace('$', '.');
		Class[] paramTypes = method.getParameterTypes();

		if (methodName.startsWith(decodeString(""))
			&& methodName.endsWith(decodeString(""))
			&& !wrappedClass.isInterface()) {
			return false;
		}
		if (methodName.startsWith(decodeString("")) 
			&& methodName.endsWith(decodeString("")) 
					&& paramTypes.length == 1) {
			// Queued before the ignored-type checks below, so the type is still analyzed even if
			// the method is rejected.
			queueForAnalysis(paramTypes[0]);
			if (!wrappedClass.isInterface()) {
				superInterfaces.insertElementAt(paramTypes[0], 0);
				return false;
			}
		}
		if (isIgnoredType(method.getReturnType())) {
			return false;
		}
		for (int i = 0; i < paramTypes.length; ++i) {
			if (isIgnoredType(paramTypes[i])) {
				return false;
			}
		}
		methodList.addElement(method);
		queueForAnalysis(method.getReturnType());
		for (int i = 0; i < paramTypes.length; ++i) {
			queueForAnalysis(paramTypes[i]);
		}
		return true;
	}

	/**
	 * Skips excluded fields and fields of ignored types. A static final Integer, Long, Short or
	 * Byte whose value fits in an int goes only to intConstants. A static final String goes to
	 * stringConstants and also to fieldList. Everything else, including a Long constant of 2^40 or
	 * a read that throws, ends up in fieldList.
	 */
	private void analyzeField(Field field) {
		if (debugOutput) {
			System.out.println(decodeString("") + field);
		}
		if (getMappedName(field) == null) {
			return;
		}

		if (isIgnoredType(field.getType())) {
			return;
		}

		if (Modifier.isFinal(field.getModifiers())
			&& Modifier.isStatic(field.getModifiers())) {
			try {
				Object val = field.get(null);
				if (val instanceof Integer
					|| val instanceof Long
					|| val instanceof Short
					|| val instanceof Byte) {
					long longVal = ((Number) val).longValue();
					if (longVal < Integer.MIN_VALUE
						|| longVal > Integer.MAX_VALUE) {
						;
					} else {
						intConstants.addElement(field);
						queueForAnalysis(field.getType());
						return;
					}
				} else if (val instanceof String) {
					stringConstants.addElement(field);
				}
			} catch (Exception e) {
				System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e));
			}
		}

		fieldList.addElement(field);
		queueForAnalysis(field.getType());
	}

	/**
	 * Unwraps at most two array levels and adds a decodeString suffix for each depth, so an int[]
	 * and an int[][] get different suffixes after "int".
	 */
	static String getJavaTypeName(Class t) {
		if (t.isArray()) {
			Class elType = t.getComponentType();
			if (elType.isArray()) {
				Class elElType = elType.getComponentType();
				return (elElType.getName().replace('$', '.') + decodeString(""));
			} else {
				return elType.getName().replace('$', '.') + decodeString("");
			}
		} else {
			return t.getName().replace('$', '.');
		}
	}

	/**
	 * A type is ignored when it is a wrapper class, or when its innermost element type is mapped
	 * to empty text in nameMappings.
	 */
	static boolean isIgnoredType(Class classReference) {
		if (isWrapperClass(classReference)) {
			return true;
		}

		while (classReference.isArray()) {
			classReference = classReference.getComponentType();
		}
		String mappedName =
			(String) nameMappings.get(classReference + "");
		if (mappedName != null && mappedName.length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the innermost element type to Main.classesToAnalyze unless it is ignored, primitive,
	 * already queued, already analyzed or in skipClasses, so each class is queued at most once.
	 */
	static void queueForAnalysis(Class c) {
		while (c.isArray()) {
			c = c.getComponentType();
		}
		if (isIgnoredType(c)) {
			return;
		}

		if (!c.isPrimitive()
			&& !Main.classesToAnalyze.contains(c)
			&& !Main.classesAnalyzed.containsKey(c)
			&& !skipClasses.contains(c)) {
			if (debugOutput) {
				System.out.println(
					decodeString("") + Messages.translate(Messages.ADDING_TYPE, c));
			}
			Main.classesToAnalyze.addElement(c);
		}
	}

	/**
	 * A method declared by an interface takes the next interface counter value on every call, with
	 * no memo, so callers reset interfaceIdCounter and ask in the same order. A class method is
	 * traced up through public same-signature methods of its superclasses, stopping at Object or
	 * at the first superclass without one. The method reached is memoized in methodIdMap, so if B
	 * extends A and both declare foo(), B's foo gets A's id.
	 */
	static int getDispId(Method method) {
		String methodName = method.getName().replace('$', '.');
		Class[] paramTypes = method.getParameterTypes();

		Class declaringClass = method.getDeclaringClass();
		if (declaringClass.isInterface()) {
			return INTERFACE_ID_BASE + interfaceIdCounter++;
		}

		try {
			Class superClass = declaringClass.getSuperclass();
			while (superClass != null
				&& superClass != (objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass)) {

				method = superClass.getMethod(methodName, paramTypes);
				superClass = superClass.getSuperclass();
			}
		} catch (NoSuchMethodException e) {

		}
		Integer dispId = (Integer) methodIdMap.get(method);
		if (dispId == null) {
			dispId = new Integer(METHOD_ID_BASE + methodIdCounter++);
			methodIdMap.put(method, dispId);
		}
		return dispId.intValue();
	}
	/**
	 * Never reset, so class-method ids are unique across every writer in the run.
	 */
	static int methodIdCounter = 1;
	static int interfaceIdCounter = 1;
	/**
	 * Keyed by Method, whose equals compares declaring class, name and signature, so separate
	 * lookups of the same method share one entry.
	 */
	static Hashtable methodIdMap = new Hashtable();

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error that static initializers
	 * let propagate.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * XORs each character with a key that cycles through five values by index mod 5, so running it
	 * twice gives back the input.
	 */
	private static String decodeString(String value) {
		char[] ascii = value.toCharArray();
		for (int i = 0, length=ascii.length; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 35;
					break;
			}
			ascii[i] ^= key;
		}
		return new String(ascii);
	}


}
