/*
 * Lowercases the extension once and each file name on every test, so the match ignores case.
 * Because endsWith is used, the extension "cfg" would also accept "mycfg".
 */
package com.lantelio.java2com;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows the folders and the files with one extension in a file chooser. */
class SettingsFileFilter extends FileFilter {
	private String extension;
	private String description;

	SettingsFileFilter(String extension, String description) {
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription() {
		return description;
	}
}
