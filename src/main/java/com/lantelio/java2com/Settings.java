/*
 * No serialVersionUID is declared, so changing these fields can make files saved earlier fail to
 * load.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/** The settings of the wrapper tool in their serialized form, as both windows load them. */
class Settings implements Serializable {
	String classNames;
	String idlFileName;
	String outputDirectory;
	Hashtable typeMappings;
	Hashtable attributes;
	Vector classList;
}
