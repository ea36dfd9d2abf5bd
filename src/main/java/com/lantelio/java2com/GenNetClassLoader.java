/*
 * Resolves class names either through Class.forName on this class's loader or, once
 * createClassLoader has run, through a URLClassLoader over the given paths. That loader replaces
 * any earlier one and is also handed to ContextLoaderAccess.
 */
package com.lantelio.java2com;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the user's classes: from the class path that was set, else from the
 * application's class loader.
 */
class GenNetClassLoader {
	static int mode;
	static int loadCount;
	private static ClassLoader loader;

	static void createClassLoader(String[] classpath) {
		URL[] urls = new URL[classpath.length];
		try {
			for (int i = 0; i < classpath.length; i++) {
				// Going through toURI makes a folder path a "file:" URL that ends in '/', which
				// URLClassLoader reads as a folder.
				urls[i] = new File(classpath[i]).toURI().toURL();
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e.toString());
		}
		// With this class's loader as parent, a class found there is used before any copy in the
		// given paths.
		loader = new URLClassLoader(urls, GenNetClassLoader.class.getClassLoader());
		ContextLoaderAccess.setContextClassLoader(loader);
	}

	static Class getClassForName(String name) throws ClassNotFoundException {
		if (loader == null) {
			return Class.forName(name);
		}
		// Passing true runs the class's static initializers as it loads.
		return Class.forName(name, true, loader);
	}
}
