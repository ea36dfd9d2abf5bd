/*
 * Gives each tree row a check state in which only leaves store a value. Inner rows derive theirs
 * on every call by walking their children, so the state never goes stale, but each query costs a
 * walk of the whole subtree.
 */
package com.lantelio.java2com;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the class tree: a class path entry, a package or a class. Only a
 * class keeps its own check state; a node above it is ticked when all that is
 * below it is, and dirty when only a part is.
 */
class CheckableTreeNode extends DefaultMutableTreeNode {
	boolean checkable = true;
	/** The class name of a class node, the path of an entry, null for a package. */
	String name;
	private boolean selected;

	CheckableTreeNode(String label, String name) {
		super(label);
		this.name = name;
	}

	boolean isSelected() {
		// A node with no children, even an empty package, reports its own flag; an inner node
		// ignores its field and asks its children.
		if (isLeaf()) {
			return selected;
		}
		for (Enumeration e = children(); e.hasMoreElements();) {
			if (!((CheckableTreeNode) e.nextElement()).isSelected()) {
				return false;
			}
		}
		return true;
	}

	boolean isDirty() {
		// Example: a package with three classes, one of them ticked, is not selected but is dirty;
		// with all three ticked it is selected and not dirty.
		if (isLeaf() || isSelected()) {
			return false;
		}
		for (Enumeration e = children(); e.hasMoreElements();) {
			CheckableTreeNode child = (CheckableTreeNode) e.nextElement();
			if (child.isSelected() || child.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recurses into every descendant, so ticking a package or an entry ticks each class below it.
	 */
	void setSelected(boolean selected) {
		this.selected = selected;
		for (Enumeration e = children(); e.hasMoreElements();) {
			((CheckableTreeNode) e.nextElement()).setSelected(selected);
		}
	}
}
