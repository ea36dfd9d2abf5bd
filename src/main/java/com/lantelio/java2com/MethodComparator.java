package com.lantelio.java2com;

import java.lang.reflect.Method;
import java.util.Comparator;

/** Orders methods by name, then by signature, so that their dispatch ids stay the same from run to run. */
class MethodComparator implements Comparator {
	/**
	 * Example: "public void a.B.foo(int)" sorts before "public void a.B.foo(java.lang.String)"
	 * because 'i' comes before 'j'.
	 */
	public int compare(Object o1, Object o2) {
		Method m1 = (Method) o1;
		Method m2 = (Method) o2;
		int result = m1.getName().compareTo(m2.getName());
		return result != 0 ? result : m1.toString().compareTo(m2.toString());
	}
}
