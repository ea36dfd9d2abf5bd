package com.lantelio.java2com;

import java.util.Comparator;

/** Orders the analysed classes of a ClassPropertyDialog by class name. */
class ClassNameComparator implements Comparator {
	ClassNameComparator(ClassPropertyDialog dialog) {
	}

	public int compare(Object o1, Object o2) {
		// Both objects must be ComWrapperWriter, or the casts throw ClassCastException; the dialog
		// passed to the constructor is not kept.
		return ((ComWrapperWriter) o1).wrappedClass.getName().compareTo(((ComWrapperWriter) o2).wrappedClass.getName());
	}
}
