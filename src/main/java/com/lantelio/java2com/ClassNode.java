/*
 * Builds one list row of the names editor. The row holds two index-aligned vectors: fieldNames
 * holds the short names shown to the user, and fieldSignatures holds the toString keys used in the
 * name mappings. A class row takes both from the writer's methods and fields. The global row takes
 * the mapping keys that contain no space and uses each as its own signature. removeField and
 * updateFieldName always change both vectors at the same index, which keeps them in step.
 */
package com.lantelio.java2com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A row of the class list of the names editor: one analysed class with its
 * methods and fields, or the global node, whose members are the names that
 * are mapped in every class.
 */
class ClassNode {
	private boolean globalMapping;
	private String fullClassname;
	private String comName;
	private String displayName;
	private Vector fieldNames = new Vector();
	private Vector fieldSignatures = new Vector();

	/** The global node: its members are the mapped names that are neither a class nor a signature. */
	ClassNode(String label, Hashtable comNames) {
		globalMapping = true;
		fullClassname = comName = displayName = label;
		for (Enumeration e = comNames.keys(); e.hasMoreElements();) {
			// Class and member toString forms contain spaces, such as "class a.B", so only bare
			// names pass the test below.
			String key = e.nextElement() + "";
			if (key.indexOf(' ') == -1) {
				addField(key);
			}
		}
	}

	ClassNode(ComWrapperWriter writer) {
		// The keys of the name mappings are the toString forms of classes and members
		fullClassname = writer.wrappedClass + "";
		displayName = writer.wrappedClass.getName();
		// The IDL class name is preferred; the interface name is used only when there is no class
		// name.
		comName = writer.getIdlClassName() != null ? writer.getIdlClassName() : writer.getIdlInterfaceName();
		for (Enumeration e = writer.getMethods().elements(); e.hasMoreElements();) {
			Method method = (Method) e.nextElement();
			String signature = method + "";
			int open = signature.indexOf('(');
			// Example: "public int a.B.foo(int,java.lang.String)" gives
			// "foo(int,java.lang.String)". The search for ')' starts at the '(' and the +1 keeps
			// the closing parenthesis.
			fieldNames.addElement(method.getName() + signature.substring(open, signature.indexOf(')', open) + 1));
			fieldSignatures.addElement(signature);
		}
		for (Enumeration e = writer.getFields().elements(); e.hasMoreElements();) {
			Field field = (Field) e.nextElement();
			fieldNames.addElement(field.getName());
			fieldSignatures.addElement(field + "");
		}
	}

	String getFullClassname() {
		return fullClassname;
	}

	boolean isGlobalMapping() {
		return globalMapping;
	}

	boolean isClass() {
		return !globalMapping;
	}

	String getCOMName() {
		return comName;
	}

	String getFieldName(int row) {
		return (String) fieldNames.elementAt(row);
	}

	String getFieldSignature(int row) {
		return (String) fieldSignatures.elementAt(row);
	}

	int getFieldCount() {
		return fieldNames.size();
	}

	/**
	 * A name added by hand serves as its own signature, as in the global row.
	 */
	void addField(String name) {
		fieldNames.addElement(name);
		fieldSignatures.addElement(name);
	}

	void removeField(String name) {
		// Only the first row with this name is affected; the same index is used in both vectors.
		int index = fieldNames.indexOf(name);
		if (index != -1) {
			fieldNames.removeElementAt(index);
			fieldSignatures.removeElementAt(index);
		}
	}

	void updateFieldName(String oldName, String newName) {
		int index = fieldNames.indexOf(oldName);
		if (index != -1) {
			fieldNames.setElementAt(newName, index);
			fieldSignatures.setElementAt(newName, index);
		}
	}

	public String toString() {
		return displayName;
	}
}
