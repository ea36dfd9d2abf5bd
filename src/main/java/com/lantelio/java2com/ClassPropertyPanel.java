/*
 * Shows the analysed classes, with the global row at index 0, beside a ClassMappingPanel. Both
 * work on one copy of the mappings. Choosing a row hands it to the panel, and getNameMappings
 * returns the edited copy.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The list of analysed classes, headed by the global node, beside the
 * ClassMappingPanel that edits the names of the selected one. It edits a copy
 * of the name mappings, which getNameMappings hands back.
 */
class ClassPropertyPanel extends JPanel implements ListSelectionListener {
	private Hashtable nameMappings;
	private DefaultListModel classes = new DefaultListModel();
	private JList classList = new JList(classes);
	private ClassMappingPanel mappingPanel;

	ClassPropertyPanel(Hashtable mappings, JLabel messageLabel) {
		super(new BorderLayout());
		// A shallow copy: adding or removing keys leaves the caller's table untouched until the
		// copy is taken back.
		nameMappings = new Hashtable(mappings);
		mappingPanel = new ClassMappingPanel(nameMappings, messageLabel);
		// The global row takes " " as its label and is always first, because the writer rows are
		// appended after it.
		classes.addElement(new ClassNode(" ", nameMappings));
		classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		classList.addListSelectionListener(this);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(classList), mappingPanel), BorderLayout.CENTER);
		// The listener is already registered, so this selection fires valueChanged and the panel
		// opens on the global row.
		classList.setSelectedIndex(0);
	}

	void addClass(ComWrapperWriter writer) {
		classes.addElement(new ClassNode(writer));
	}

	Hashtable getNameMappings() {
		return nameMappings;
	}

	public void valueChanged(ListSelectionEvent e) {
		ClassNode node = (ClassNode) classList.getSelectedValue();
		// Events fired while the selection is still adjusting are skipped, so the panel is
		// reloaded once per change.
		if (node != null && !e.getValueIsAdjusting()) {
			mappingPanel.setCurrentClassNode(node);
		}
	}
}
