/*
 * Keeps a hidden root whose children are class path entries. Under each entry come the classes of
 * the default package, then one node per package, each holding its classes. Entries come from
 * jars, folders or a class path string. Each new entry reloads the model. The class nodes carry
 * the full class names, which the selection list is read from and written to. Package nodes carry
 * a null name, which is how the walks below tell them apart from classes.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The class path entries (jars and folders), their packages and their classes
 * as a tree of check boxes. A click on a row ticks or unticks it with all that
 * is below it.
 */
class ClassTreeViewPanel extends JPanel {
	private static final String CLASS_SUFFIX = ".class";

	/**
	 * Level 1 holds the entries, level 2 holds packages and default-package classes, and level 3
	 * holds the other classes.
	 */
	CheckableTreeNode root = new CheckableTreeNode("", null);
	DefaultTreeModel model = new DefaultTreeModel(root);
	JTree tree = new JTree(model);

	ClassTreeViewPanel() {
		super(new BorderLayout());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new CheckTreeCellRenderer());
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					CheckableTreeNode node = (CheckableTreeNode) path.getLastPathComponent();
					// A package that is only partly ticked counts as unticked, so a click ticks
					// all of it.
					node.setSelected(!node.isSelected());
					tree.repaint();
				}
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/** Adds a jar or zip file and the classes in it. */
	void addJar(String path, String label) {
		// A TreeSet keeps the names sorted and drops duplicates.
		TreeSet classNames = new TreeSet();
		try {
			ZipFile zip = new ZipFile(path);
			try {
				for (Enumeration e = zip.entries(); e.hasMoreElements();) {
					String name = ((ZipEntry) e.nextElement()).getName();
					if (name.endsWith(CLASS_SUFFIX)) {
						// Example: the entry "com/x/Foo.class" becomes "com.x.Foo".
						classNames.add(toClassName(name));
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			// Shown as an entry without classes
		}
		addEntry(path, label, classNames);
	}

	/** Adds a folder and the classes in it and in its subfolders. */
	void addPath(String path, String label) {
		TreeSet classNames = new TreeSet();
		collectClasses(new File(path), "", classNames);
		addEntry(path, label, classNames);
	}

	private void collectClasses(File dir, String prefix, TreeSet classNames) {
		String[] names = dir.list();
		// list returns null for something that is not a folder or cannot be read, which ends that
		// branch.
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			if (file.isDirectory()) {
				// The prefix uses '/', which toClassName turns into dots, just as it does for jar
				// entries.
				collectClasses(file, prefix + names[i] + "/", classNames);
			} else if (names[i].endsWith(CLASS_SUFFIX)) {
				classNames.add(toClassName(prefix + names[i]));
			}
		}
	}

	private static String toClassName(String entryName) {
		// Removes the six characters of ".class" and swaps every '/' for '.'.
		return entryName.substring(0, entryName.length() - CLASS_SUFFIX.length()).replace('/', '.');
	}

	private void addEntry(String path, String label, TreeSet classNames) {
		CheckableTreeNode entry = new CheckableTreeNode(label, path);
		TreeMap packages = new TreeMap();
		for (Iterator i = classNames.iterator(); i.hasNext();) {
			String className = (String) i.next();
			// Names containing '$' are left out, so nested classes never get rows.
			if (className.indexOf('$') != -1) {
				continue;
			}
			int dot = className.lastIndexOf('.');
			CheckableTreeNode classNode = new CheckableTreeNode(className.substring(dot + 1), className);
			// A class without a dot is in the default package and sits directly under the entry.
			if (dot == -1) {
				entry.add(classNode);
				continue;
			}
			String packageName = className.substring(0, dot);
			CheckableTreeNode packageNode = (CheckableTreeNode) packages.get(packageName);
			if (packageNode == null) {
				packageNode = new CheckableTreeNode(packageName, null);
				packages.put(packageName, packageNode);
			}
			packageNode.add(classNode);
		}
		// The packages come after the default-package classes, in the TreeMap's sorted name order.
		for (Iterator i = packages.values().iterator(); i.hasNext();) {
			entry.add((CheckableTreeNode) i.next());
		}
		root.add(entry);
		// The model is reloaded so the tree shows the new entry.
		model.reload();
	}

	/** The paths of the entries that exist. */
	String[] getSaneClasspath() {
		Vector paths = new Vector();
		for (Enumeration e = root.children(); e.hasMoreElements();) {
			String path = ((CheckableTreeNode) e.nextElement()).name;
			// Keeps the order of the entries, drops paths that no longer exist, and lists a path
			// added twice only once.
			if (new File(path).exists() && !paths.contains(path)) {
				paths.addElement(path);
			}
		}
		String[] classpath = new String[paths.size()];
		paths.copyInto(classpath);
		return classpath;
	}

	String getSaneClasspathString() {
		String[] classpath = getSaneClasspath();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < classpath.length; i++) {
			if (i > 0) {
				text.append(File.pathSeparator);
			}
			text.append(classpath[i]);
		}
		return text.toString();
	}

	/** Replaces the entries with those of a class path in the form of getSaneClasspathString. */
	void setClasspath(String classpath) {
		root.removeAllChildren();
		for (StringTokenizer t = new StringTokenizer(classpath, File.pathSeparator); t.hasMoreTokens();) {
			String path = t.nextToken().trim();
			// Anything that is not a folder is opened as a jar, so a missing path becomes an empty
			// entry.
			if (new File(path).isDirectory()) {
				addPath(path, path);
			} else {
				addJar(path, path);
			}
		}
		// This covers the empty class path, where no addJar or addPath call reloads the model.
		model.reload();
	}

	/** The names of the ticked classes, each once, separated by commas. */
	String getSelectedClassesCommaSeparatedList() {
		LinkedHashSet selected = new LinkedHashSet();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			CheckableTreeNode node = (CheckableTreeNode) e.nextElement();
			// The null check skips package nodes. The LinkedHashSet keeps one copy of a class
			// found in two entries, in depth-first order.
			if (node.getLevel() >= 2 && node.name != null && node.isSelected()) {
				selected.add(node.name);
			}
		}
		StringBuffer text = new StringBuffer();
		for (Iterator i = selected.iterator(); i.hasNext();) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(i.next());
		}
		return text.toString();
	}

	/** Ticks the classes named in a comma separated list and unticks all others. */
	void setClassesSelected(String classes) {
		LinkedHashSet names = new LinkedHashSet();
		if (classes != null) {
			for (StringTokenizer t = new StringTokenizer(classes, ","); t.hasMoreTokens();) {
				names.add(t.nextToken().trim());
			}
		}
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			CheckableTreeNode node = (CheckableTreeNode) e.nextElement();
			if (node.getLevel() >= 2 && node.name != null) {
				// Only class nodes are set; packages follow from their children.
				node.setSelected(names.contains(node.name));
			}
		}
		tree.repaint();
	}
}
