package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

// my own table model for the method and properties table.
class MappingTableModel extends DefaultTableModel {
	static final int COLUMN_ENABLED    = 0;
	static final int COLUMN_FIELD      = 1;
	static final int COLUMN_CLASSNAME  = 2;
	static final int COLUMN_ICON       = 3;
	// some static stuff for the override icon.
	static final ImageIcon overrideIcon = new ImageIcon((MappingTableModel.resourceClass == null ? (MappingTableModel.resourceClass = loadClass(decrypt(""))) : (MappingTableModel.resourceClass)).getResource(decrypt("")));
	// my items.
	private ClassNode currentNode;
	// comes from outside.
	private Hashtable comNames = null;
	// some classes i only want to load when needed (no point load them always if not reqd.)
	static Class resourceClass, booleanClass, imageIconClass, stringClass;
    
    public ClassNode getCurrentNode() { return currentNode; }

	public MappingTableModel(Hashtable comNames) {
		this.comNames = comNames;
	}

	public void addGlobalMapping(String method, String comName) {
		comNames.put(method, comName);
		currentNode.addField(method);
		fireTableDataChanged();
	}

	public void removeGlobalMapping(String method) {
		//first remove from comNames.
		comNames.remove(method);
		currentNode.removeField(method);
		fireTableDataChanged();
	}

	public void setCurrentClassNode(ClassNode node) {
	currentNode = node;
	fireTableDataChanged();
	}

	public int getRowCount() {
	return currentNode == null ? 0 :  currentNode.getFieldCount();
	}

	public int getColumnCount() {
	return 4;
	}

	public String getColumnName(int col) {
	switch (col) {
	    case COLUMN_ENABLED : return decrypt("");
	    case COLUMN_FIELD : return decrypt("");
	    case COLUMN_CLASSNAME : return decrypt("");
	    case COLUMN_ICON : return " ";
	}
	return null;
	}

	public Class getColumnClass(int col) {
	if (col == COLUMN_ENABLED)
	    return Boolean.class;
	if (col == COLUMN_ICON)
	    return ImageIcon.class;
	// all the other columns an only be strings.
	return String.class;
	}

	public boolean isCellEditable(int row, int col) {
	// always editable of in global mapping mode.
	if (currentNode.isGlobalMapping() && (col == COLUMN_ENABLED || !"".equals(getGlobalMapping(row)))) {
	    return true;
	}
	// If a global override is defined, see if we can edit it or must be
	// edited globally.
	if (getGlobalMapping(row) != null) {
	           return false;
	}
	// in class mode
	if (col == COLUMN_CLASSNAME) {
	    // if the cell is null, we can always edit (we arn't overriding globally.)
	    if (getComName(row) == null) {
		return true;
	    }
	    // if the classname override is blank, we disabled the override.
	    return !getComName(row).equals("");
	}
	if (col == COLUMN_ENABLED) {
	    return true;
	}
	return false;
	}

	private String getComName(int row) {
	return getGlobalMapping(row) != null ? getGlobalMapping(row) : (String)comNames.get(currentNode.getFieldSignature(row));
	}

	public Object getValueAt(int row, int col) { 
		String signature;
		String comName;
	if (col == COLUMN_FIELD) {
	    return currentNode.getFieldName(row);
	}
	if (col == COLUMN_ICON) {
	    // paint an icon next to the override item (unless we are overriding it globally)
	    if (getGlobalMapping(row) != null && !currentNode.isGlobalMapping()) {
	        return MappingTableModel.overrideIcon;
	    }
	    return null;
	}
	signature = currentNode.getFieldSignature(row);
	comName = (String)comNames.get(signature);
	// assert value != null if checked disable by "" in comNames.
	if (col == COLUMN_CLASSNAME) {
	    if (getGlobalMapping(row) != null) 
		return getGlobalMapping(row);
	    // no entry in the table so return this
	    return comName == null ? "" : comName;
	}
	if (col == COLUMN_ENABLED) {
	    if (getGlobalMapping(row) != null) {
		  return new Boolean(!"".equals(getGlobalMapping(row)));
	    }
	    return comName != null ? new Boolean(!"".equals(comName)) : new Boolean(true);
	}
	return null;
	}

	public String getGlobalMapping(int row) {
	String name = currentNode.getFieldName(row);
	if (name.indexOf('(') != -1) {
	    name = name.substring(0, name.indexOf('('));
	}
	return (String)comNames.get(name);
	}

	public void setValueAt(Object value, int row, int col) {
	if (col == COLUMN_FIELD) {
	    if (currentNode.isGlobalMapping()) {
		// change a globally known field name.
		String currentValue = (String)comNames.get(currentNode.getFieldName(row));
		// we're gonna change the name, so remove the old one.
		String oldKey = currentNode.getFieldName(row);
		if (currentValue != null) {
		    comNames.remove(oldKey);
		    comNames.put(value, currentValue);
		}
		// change the fields name.
		currentNode.updateFieldName(oldKey, (String)value);
		// and fire the event to notify the world.
		fireTableRowsUpdated(row, row);
	    }
	    return;
	}
	String signature = currentNode.getFieldSignature(row);
	// if column2 - just put the new value into the comNames table
	if (col == COLUMN_CLASSNAME) {
	    if (value.equals("")) {
		// dont bother. blank is bogus. collision with enabled state.
		return;
	    }
	    String newValue = (String)value;
	    if (newValue.indexOf('(') != -1) {
		newValue = newValue.substring(0, newValue.indexOf('('));
	    }
	    comNames.put(signature, newValue);
	    fireTableRowsUpdated(row, row);
	    return;
	}
	// else we must be column 0.
	if (col != COLUMN_ENABLED)
	    return;
	if (((Boolean)value).booleanValue()) {
	    // we're enabling
	    // whether it exists or not it doesn't matter if we are trying to enable it, anyway.
	    comNames.remove(signature);
	} else {
	    // we're disabling.
	    comNames.put(signature, "");
	}
	fireTableRowsUpdated(row, row);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String decrypt(String sEncrypted) {
 					char[] chars = sEncrypted.toCharArray();
 					for (int i = 0, n = chars.length; i < n; i++) {
 						int key = 0;
 						switch(i % 5) {

 						case 0: key = 99; break;
 						case 1: key = 110; break;
 						case 2: key = 113; break;
 						case 3: key = 83; break;
 						default: key = 111;
						break;
 						}
 						chars[i] = (char)(chars[i] ^ key);
 					}
 					return new String(chars);
				}
}
