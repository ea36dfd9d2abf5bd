/*
 * Edits how the members of one selected class node map to COM names, writing into a comNames
 * Hashtable owned by the caller and shared with the MappingTableModel. The toolbars only enter the
 * panel once setCurrentClassNode runs, and the handlers read currentClassNode. It shows either the
 * global-mapping toolbar with add and remove buttons, or the class toolbar with an enable check
 * and COM name field. For a class, a missing comNames entry means the default name from getCOMName
 * applies and an empty string means the class is disabled. Selecting a row reports in statusLabel
 * when a global mapping overrides that member.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ClassMappingPanel extends JPanel implements ActionListener, FocusListener, ListSelectionListener {
	/**
	 * Palette used by the styling calls; setEnabled(true) restores foregroundColor, gridColor and
	 * headerColor after greying out.
	 */
	static final Color foregroundColor = Color.black,
					   gridColor = new Color(186, 216, 246),
					   headerColor = new Color(194, 228, 248),
					   panelColor = new Color((0xEAF4FA)),
					   titleColor = new Color((0x1FA3FF)),
					   borderColor = new Color((0x45B9FB));
	// my items.
	ClassNode currentClassNode = null;
	// this comes from outside.
	Hashtable comNames = null;
	/**
	 * Owned by the caller; valueChanged writes its text and icon.
	 */
	JLabel statusLabel = null;
	// the components
	JTable table = null;
	/**
	 * Built over the same comNames Hashtable, so table edits and this panel's own edits land in
	 * one map.
	 */
	MappingTableModel tableModel = null;
	HeaderCellRenderer headerRenderer = null;
	JScrollPane scrollPane;
	JLabel classNameLabel = null;
	/**
	 * Holds the class name label plus whichever toolbar matches the current node;
	 * setCurrentClassNode swaps the toolbar.
	 */
	JPanel cardPanel = null;
	JToolBar globalToolBar = null;
	JButton addButton = null, removeButton = null;
	JToolBar classToolBar = null;
	JCheckBox enableCheck = null;
	JTextField comNameField = null;
	JLabel hintLabel = null;
	// some other items.
	int counter = 0;
    /**
     * Shown in the status label when a selected member has a global override.
     */
    ImageIcon fieldIcon = new ImageIcon(getClass().getResource(decrypt("")));
	
	/**
	 * Both toolbars are built here but neither is added; only setCurrentClassNode places one in
	 * cardPanel.
	 */
	ClassMappingPanel(Hashtable comNames, JLabel statusLabel) {
		this.comNames = comNames;
		this.statusLabel = statusLabel;
		// set my layout.
		setLayout(new BorderLayout());
		// init the toolbars.
		globalToolBar = new JToolBar();
		globalToolBar.setFloatable(false);
		addButton = new JButton(decrypt(""), 
					new ImageIcon(getClass().getResource(decrypt(""))));
		removeButton = new JButton(decrypt(""),
					new ImageIcon(getClass().getResource(decrypt(""))));
		globalToolBar.add(addButton);
		globalToolBar.add(removeButton);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		styleButton(addButton, null, panelColor, 1, null, 1);
		styleButton(removeButton, null, panelColor, 1, null, 1);
		styleComponent(globalToolBar, null, panelColor, 2, null);
		// setup the class toolbar.
		classToolBar = new JToolBar();
		classToolBar.setFloatable(false);
		comNameField = new JTextField();
		enableCheck = new JCheckBox(decrypt(""));
		hintLabel = new JLabel(decrypt(""));
		styleComponent(classToolBar, null, panelColor, 2, null);
		styleComponent(enableCheck, null, panelColor, 2, null);
		styleComponent(hintLabel, null, null, -1, null);
		styleComponent(comNameField, null, null, 1, headerColor);
		classToolBar.add(enableCheck);
		classToolBar.addSeparator();
		classToolBar.add(hintLabel);
		classToolBar.add(comNameField);
		// Pressing Enter and losing focus both commit through updateComName, so a name typed and
		// then tabbed away from is also stored.
		comNameField.addActionListener(this);
		comNameField.addFocusListener(this);
		enableCheck.addActionListener(this);
		// now create the table too.
		tableModel = new MappingTableModel(comNames);
		table = new JTable(tableModel); 
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setGridColor(gridColor);
		// Single selection keeps the remove button and valueChanged working on exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleComponent(table, null, Color.white, -1, null);
		table.getSelectionModel().addListSelectionListener(this);
		styleComponent(table.getTableHeader(), null, headerColor, -1, null);
		headerRenderer = new HeaderCellRenderer(headerColor);
		table.getTableHeader().setDefaultRenderer(headerRenderer);
		// The minimum width of 1 lets the check box column shrink to the small preferred width set
		// next.
		table.getColumnModel().getColumn(MappingTableModel.COLUMN_ENABLED).setMinWidth(1);
		// Set the preffered size for the check box as there is no text.
		table.getColumnModel().getColumn(MappingTableModel.COLUMN_ENABLED).setPreferredWidth(35);

		// add all the components to the panel.
		styleComponent(this, null, Color.white, -1, null);
		scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		styleComponent(scrollPane, null, headerColor, 0, null);
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, decrypt(""));
		// label
		classNameLabel = new JLabel();
		styleComponent(classNameLabel, titleColor, Color.white, -1, null);
		// Set after styleComponent because styleComponent always resets the font to 10 point; this
		// order keeps the 20 point title.
		classNameLabel.setFont(new Font(decrypt(""), Font.PLAIN, 20));
		classNameLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		classNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cardPanel = new JPanel(new BorderLayout());
		styleComponent(cardPanel, null, Color.white, 1, borderColor);
		// setup the card panel.
		cardPanel.add(classNameLabel, decrypt(""));
		// put the label in a panel and add it.
		add(cardPanel, decrypt(""));
	}

	/**
	 * A borderWidth of -1 removes the border; otherwise an empty border of that width is used, or
	 * a line border of that width when lineColor is given.
	 */
	private void styleComponent(JComponent component, Color fore, Color back, int borderWidth, Color lineColor) {
	if (fore != null)
		component.setForeground(fore);
	if (back != null)
		component.setBackground(back);
	component.setFont(new Font(decrypt(""), Font.PLAIN, 10));
	if (borderWidth == -1) {
		component.setBorder(null);
	} else if (lineColor == null) {
		component.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
	} else {
		component.setBorder(BorderFactory.createLineBorder(lineColor, borderWidth));
	}
	}

	/**
	 * Applies styleComponent, then equal margins on all sides; the border is hidden only when
	 * borderWidth is -1.
	 */
	private void styleButton(AbstractButton button, Color fore, Color back, int borderWidth, Color lineColor, int margin) {
		styleComponent(button, fore, back, borderWidth, lineColor);
		button.setMargin(new Insets(margin, margin, margin, margin));
		// big hack to remove the raised border.
		if (borderWidth == -1) {
	    	button.setBorderPainted(false);
		}
	}

	/**
	 * Requires a non-null node, since its class name and mapping mode are read straight away.
	 */
	public void setCurrentClassNode(ClassNode node) {
	// fire any changes to the cell renderer (as it wont swing doesn't fire focus until another cell is edited.)
	if (table.getCellEditor() != null) {
		// Commits any pending cell edit against the old node before the model switches to the new
		// one.
		table.getCellEditor().stopCellEditing();
	}
	// clear the selection model
	table.getSelectionModel().clearSelection();
	// update the table model.
	currentClassNode = node;
	// Clearing the selection first means valueChanged resets the status label rather than
	// describing a row of the old node.
	tableModel.setCurrentClassNode(node);
	classNameLabel.setText(node.getFullClassname());
	// insert/remove the toolbar as needed.
	cardPanel.add(currentClassNode.isGlobalMapping() ? globalToolBar : classToolBar, decrypt(""));
	cardPanel.remove(currentClassNode.isGlobalMapping() ? classToolBar : globalToolBar);
	// turn them on and off.
	globalToolBar.setVisible(currentClassNode.isGlobalMapping());
	// Visibility is toggled too, so the toolbar that stays out is hidden as well as removed.
	classToolBar.setVisible(!currentClassNode.isGlobalMapping());
	// needed in case we toggle the same tree node we had last time.
	if (currentClassNode.isClass()) {
		// For a class, a stored name fills the field, and an empty stored name unticks the check;
		// with no entry the class counts as enabled with its default name.
		String comName = (String)comNames.get(node.getFullClassname());
		if (comName != null) {
			comNameField.setText(comName);
			enableCheck.setSelected(!comName.equals(""));
		} else {
	    	enableCheck.setSelected(true);
	    	comNameField.setText(currentClassNode.getCOMName());
		}
		// A missing entry gives null here, which counts as enabled; only a stored empty string
		// greys the panel out.
		setEnabled(!"".equals(comName));
	}
	// and repaint the thing.
	repaint();
	}

	/**
	 * Each source is tested separately, so one event can trigger only the branch for its own
	 * source.
	 */
	public void actionPerformed(ActionEvent event) {
	if (event.getSource() == enableCheck) {
	    setEnabled(enableCheck.isSelected());
	    if (enableCheck.isSelected()) {
		// Enabling removes the entry so the default name applies again, and the field is reset to
		// show it.
		comNames.remove(currentClassNode.getFullClassname());

		comNameField.setText(currentClassNode.getCOMName());
	    } else {
		// An empty string is the disabled marker that setCurrentClassNode and setEnabled read
		// back.
		comNames.put(currentClassNode.getFullClassname(), "");
	    }
	}
	if (event.getSource() == addButton) {
		// add a new global mapping method.
		counter++;
		// The counter is appended to both the new key and its COM name, so the third click gets
		// suffix 3 on each and keys stay distinct within this panel.
		tableModel.addGlobalMapping(decrypt("").concat(String.valueOf(counter)), decrypt("").concat(String.valueOf(counter)));
		// make sure the new row is visible to the user.
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}
	if (event.getSource() == removeButton) {
		// remove the selected row from the table
		if (table.getSelectedRow() == -1) {
			// With no row selected there is nothing to remove.
			return;
		}
		// The key removed is the member text shown in the field column of the selected row.
		tableModel.removeGlobalMapping((String)tableModel.getValueAt(table.getSelectedRow(), MappingTableModel.COLUMN_FIELD));
	}
	if (event.getSource() == comNameField) {
		updateComName(comNameField.getText());
	}
	}

	/**
	 * Greys out or restores the table, header, hint label and name field, but never the enable
	 * check, so the user can still turn the class back on.
	 */
	public void setEnabled(boolean enable) {
	if (enable) {
	    table.setEnabled(true);
	    table.setForeground(foregroundColor);
	    table.setGridColor(gridColor);
	    headerRenderer.setBackground(headerColor);
	    // The header is repainted by hand because changing the renderer's background does not
	    // repaint the header itself.
	    table.getTableHeader().repaint();
	    comNameField.setEnabled(true);
	    hintLabel.setForeground(Color.black);
	} else {
	    comNameField.setEnabled(false);
	    table.setEnabled(false);
	    table.setForeground(Color.lightGray);
	    table.setGridColor(Color.lightGray);
	    headerRenderer.setBackground(Color.lightGray);
        
        hintLabel.setForeground(Color.lightGray);
	    table.getTableHeader().repaint();
	}
	}

	/**
	 * Any old entry is removed first, then a new one is stored only if it differs from the
	 * default. Typing the default name back leaves no entry; typing another name maps the class to
	 * it.
	 */
	private void updateComName(String newName) {
	String fullClassname = currentClassNode.getFullClassname();
	comNames.remove(fullClassname);
	if (!newName.equals(currentClassNode.getCOMName())) {
		comNames.put(fullClassname, newName);
	}
	}

	public void focusLost(FocusEvent event) {
	if (event.getSource() == comNameField) {
	    updateComName(comNameField.getText());
	}
	}

	public void focusGained(FocusEvent event) {}

	/**
	 * The status line is set only for a selected row whose base name has a global mapping while a
	 * normal class, not the global mapping node, is shown; otherwise it is cleared.
	 */
	public void valueChanged(ListSelectionEvent e) {
	if (table.getSelectedRow() != -1 && tableModel.getGlobalMapping(table.getSelectedRow()) != null && !tableModel.getCurrentNode().isGlobalMapping()) {
		String fieldName = tableModel.getCurrentNode().getFieldName(table.getSelectedRow());
		// Drops the parameter list so only the member name is shown, e.g. "add(int)" becomes
		// "add".
		if (fieldName.indexOf('(') != -1) {
			fieldName = fieldName.substring(0, fieldName.indexOf('('));
		}
		// we should highlight that a named override exists.
		statusLabel.setText(decrypt("") + fieldName + decrypt(""));
		statusLabel.setIcon(fieldIcon);
		return;
	}
	// reset to blank.
	statusLabel.setText("");
	statusLabel.setIcon(null);
	}

	/**
	 * Same position-keyed XOR as the other renderers, with its own five-key cycle chosen by index
	 * mod 5.
	 */
	private static String decrypt(String sEncrypted) {
 					char[] chars = sEncrypted.toCharArray();
 					for (int i = 0, n = chars.length; i < n; i++) {
 						int key = 0;
 						switch(i % 5) {

 						case 0: key = 83; break;
						case 1: key = 102; break;
						case 2: key = 67; break;
						case 3: key = 123; break;
						default: key = 19;
						break;
 						}
 						chars[i] = (char)(chars[i] ^ key);
 					}
 					return new String(chars);
				}

}
