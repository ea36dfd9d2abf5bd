/*
 * Builds name lookup tables from an already parsed XmlElement whose children must appear in a
 * fixed order: source, target, classes, members, names and an optional sixth. Each child of the
 * members element adds one entry to classNameMap, keyed by one attribute and holding another. Each
 * child of the names element adds one entry to memberNameMap: a string key mapped to a
 * three-element String array of further attribute values.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class NameMapping {
  XmlElement sourceElement,targetElement;
  XmlElement classesElement,membersElement,namesElement,optionalElement;
  Hashtable classNameMap = new Hashtable();
  Hashtable memberNameMap = new Hashtable();

  NameMapping(XmlElement element) {
    sourceElement = (XmlElement) element.children.elementAt(0);
    targetElement = (XmlElement) element.children.elementAt(1);
    classesElement = (XmlElement) element.children.elementAt(2);
    membersElement = (XmlElement) element.children.elementAt(3);
    namesElement = (XmlElement) element.children.elementAt(4);
    try {
      // A missing sixth child makes elementAt throw, which is caught and recorded as null; fewer
      // than five children instead makes the constructor throw.
      optionalElement = (XmlElement) element.children.elementAt(5);
    }
    catch (Exception e) {
      optionalElement = null;
    }
    for (Enumeration mappings=membersElement.children.elements();
      mappings.hasMoreElements();) {
      XmlElement member = (XmlElement)mappings.nextElement();
      String key=(String)member.attributes.get(decryptString(""));
      // Hashtable rejects null keys and values, so a member element lacking either attribute makes
      // this put throw NullPointerException.
      classNameMap.put(key,
        member.attributes.get(decryptString(""))); 
    }
    for (Enumeration mappings=namesElement.children.elements();
      mappings.hasMoreElements();) {
      XmlElement map = (XmlElement)mappings.nextElement();
      // Appending "" turns a missing attribute into the text "null" rather than null, so these
      // puts do not fail on absent attributes; a repeated key replaces the earlier array.
      memberNameMap.put(map.attributes.get(decryptString("")) + "",
        new String[] {map.attributes.get(decryptString("")) + "",
        map.attributes.get(decryptString("")) + "",
        map.attributes.get(decryptString("")) + ""});
    }
  }

	/**
	 * Uses the same position-modulo-5 XOR scheme as Messages, with its own five keys.
	 */
	private static String decryptString(String string) {
	  	char[] chars=string.toCharArray();
	  	int nchar=0;
	  	int len=chars.length;
	  	while (nchar < len) {
	  		int key;
	  		switch (nchar % 5) {
	  			case 0: key = 125; break;
	  			case 1: key = 116; break;
	  			case 2: key = 55; break;
	  			case 3: key = 78; break;
	  			default: key = 90; break;
	  		}
		  	chars[nchar]=(char)(chars[nchar] ^ key);
		  		nchar++;
	  	}
	  	return new String(chars);
	}
}
