/*
 * Shows a modal AWT dialog for viewing and editing Java-to-COM name mappings as text entries in
 * one sorted list. The class chooser is filled from the Class keys of classMappings, plus a blank
 * first item that stands for global members. Choosing a class fills the member chooser from that
 * class's ComWrapperWriter methods and fields, and the add buttons then create or replace a list
 * entry. Close parses every list entry, including those made with the class button, back into
 * memberMappings; Cancel leaves memberMappings as it was. Button enabling is recomputed from the
 * text fields and the current selections.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * NameMappingDialog class
 *
 *
 *	Window to restore previous mapping between names of Java and COM and to edit them if needed
 *
 */
class NameMappingDialog extends Dialog implements ItemListener, ActionListener, TextListener {

	private Hashtable classMappings;
	private Hashtable memberMappings;

	private Choice classChoice = new Choice();

	/**
	 * Holds the Method and Field objects in the same order as the labels in memberChoice, so a
	 * selected index in one finds its object in the other.
	 */
	private Vector currentMembers;
	private Choice memberChoice = new Choice();
	private TextField memberNameField = new TextField();
	/**
	 * A CardLayout that shows either the free-text member field (global members) or the member
	 * chooser (class members).
	 */
	Panel memberCardPanel = new Panel();

	private TextField comNameField = new TextField();

	private List mappingList = new List(15);

	private Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
	private Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
	private Button removeButton = new Button(Messages.REMOVE_SELECTED);
	private Button closeButton = new Button(Messages.CLOSE);
	private Button cancelButton = new Button(Messages.CANCEL);

	NameMappingDialog(Frame parent,
			Hashtable classMappings,
			Hashtable memberMappings ) {

		super(parent,true);
		setTitle( Messages.NAMES_DIALOG_TITLE );

		this.classMappings = classMappings;
		this.memberMappings = memberMappings;
		
		GridBagConstraints cc = new GridBagConstraints();
		cc.fill=GridBagConstraints.BOTH;
		cc.gridwidth = GridBagConstraints.REMAINDER; //end of row
		cc.weightx = 1.0;

		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		Panel classTab = new Panel(new BorderLayout());
		classTab.add(new Label( Messages.JAVA_CLASS_INTERFACE ), decodeString(""));
		classTab.add( classChoice, decodeString(""));
		
		gbl.setConstraints(classTab, cc);
		add(classTab);

		Panel memberTab = new Panel(new BorderLayout());
		memberTab.add(new Label( Messages.MEMBER ), decodeString(""));
		
		memberCardPanel.setLayout(new CardLayout());
		memberCardPanel.add(decodeString(""), memberNameField);
		memberCardPanel.add(decodeString(""), memberChoice);
		
		memberTab.add(memberCardPanel, decodeString(""));
		
		gbl.setConstraints(memberTab,cc);
		add(memberTab);

		Panel comNameTab = new Panel(new BorderLayout());
		comNameTab.add(new Label( Messages.COM_NAME ), decodeString(""));
		comNameTab.add( comNameField, decodeString(""));
		
		gbl.setConstraints(comNameTab,cc);
		add(comNameTab);

		Panel nameTab = new Panel(new FlowLayout());
		nameTab.add(addClassButton);
		nameTab.add(addMemberButton);

		gbl.setConstraints(nameTab,cc);
		add(nameTab);

		Label existingLabel = new Label(Messages.EXISTING_NAME_CHANGES);
		gbl.setConstraints(existingLabel, cc);
		add(existingLabel);

		gbl.setConstraints(mappingList,cc);
		add(mappingList);

		Panel buttonPanel = new Panel(new FlowLayout());
		buttonPanel.add(removeButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(cancelButton);

		gbl.setConstraints(buttonPanel,cc);
		add(buttonPanel);

		//ADD ALL EXISTING DATA
        
		classChoice.add( "" ); //component for 'global members'

		// The keys are Class objects; only their names are shown, each inserted in sorted order.
		for( Enumeration en = classMappings.keys(); en.hasMoreElements(); ){
			addClassItem( ((Class)en.nextElement() ).getName() );
		}
		
		for( Enumeration en = memberMappings.keys(); en.hasMoreElements(); ){
			//map keys can be either field/method signature or just field/method name!
			String javaName = en.nextElement()+"";
			String realName = javaName;
			// A key with no space is a bare member name rather than a Method or Field signature,
			// so it gets a prefix to mark it as global before it is shown.
			if( javaName.indexOf(" ")==-1 ){
				realName = decodeString("")+realName;
			}
			addMappingItem( realName + decodeString("")+memberMappings.get(javaName)+"" );
		}

		//ADD ALL LISTENERS

		classChoice.addItemListener(this);
		memberChoice.addItemListener(this);
		mappingList.addItemListener(this);

		addClassButton.addActionListener(this);
		addMemberButton.addActionListener(this);
		removeButton.addActionListener(this);
		closeButton.addActionListener(this);
		cancelButton.addActionListener(this);

		comNameField.addTextListener(this);
		memberNameField.addTextListener(this);

		addClassButton.setEnabled(false);
		addMemberButton.setEnabled(false);
		removeButton.setEnabled(false);
		
		pack();
	}

    /**
     * With the blank class selected, only a member mapping can be added, and it needs both a valid
     * member name and a valid COM name. With a real class selected, the COM name alone decides
     * both buttons.
     */
    public void textValueChanged(TextEvent e) {
    	boolean comNameIsValid = isComNameValid();
    	
    	if( classChoice.getSelectedItem().equals("") ){
    		//global member: only a member mapping can be added
    		addClassButton.setEnabled( false );
    		addMemberButton.setEnabled( isMemberNameValid() && comNameIsValid );
    	}else{
    		addClassButton.setEnabled( comNameIsValid );
    		addMemberButton.setEnabled( comNameIsValid );
    	}
    }
    
    /**
     * The text is trimmed and must be non-empty with every char a Java identifier part: "count"
     * passes, while "a-b" or "my field" fail.
     */
    private boolean isMemberNameValid(){
    	char[] cs = memberNameField.getText().trim().toCharArray();
    	boolean result = cs.length != 0;
    	
    	for( int i=0; i<cs.length; i++ ){
    		if( !Character.isJavaIdentifierPart( cs[i] ) ){
    			result = false;
    			break;
    		}
    	}
    	
    	return result;
    }

    /**
     * Unlike the member check, this starts as true, so an empty or all-blank COM name counts as
     * valid.
     */
    private boolean isComNameValid(){
    	char[] cs = comNameField.getText().trim().toCharArray();
    	boolean result = true;
    	
    	for( int i=0; i<cs.length; i++ ){
    		if( !Character.isJavaIdentifierPart( cs[i] ) ){
    			result = false;
    			break;
    		}
    	}
    	
    	return result;
    }

    /**
     * Does a linear insertion before the first item that sorts after name. An equal name is not
     * less, so a duplicate lands after its twin. If nothing sorts after name, it is appended.
     */
    void addClassItem( String name ){
    	//alphabetic insertion
    	for( int i=0, size=classChoice.getItemCount(); i<size; i++ ){
    		if( name.compareTo( classChoice.getItem(i) )<0 ){
    			classChoice.insert(name, i);
    			return;
    		}
    	}

		classChoice.add(name);
    }

    /**
     * Uses the same sorted insertion as addClassItem, but returns the index where the entry landed
     * so the caller can select it.
     */
    int addMappingItem( String name ){
			//alphabetic insertion
 	    	for( int i=0, size=mappingList.getItemCount(); i<size; i++ ){
    			if( name.compareTo( mappingList.getItem(i) )<0 ){
    			    mappingList.addItem(name, i);
    				return i;
    			}
    		}
 	       mappingList.add(name);
		   return mappingList.getItemCount()-1;
 	    }

    
    
    public void actionPerformed(ActionEvent e) {
    	if( e.getSource()==closeButton ){
    		//put list entries into memberMappings
    		memberMappings.clear();

    		String[] entries = mappingList.getItems();
    		for( int i=0; i<entries.length; i++ ){
    			// Splits each entry at its separator: the left part is the Java name (less a
    			// two-char marker if present), and the COM name starts three chars past the
    			// separator's start with its last char dropped. Entries must keep the exact layout
    			// the add branches build.
    			String qualifiedName = entries[i].substring(0,entries[i].indexOf(decodeString("")));
    			if( qualifiedName.startsWith(decodeString(""))){
    				qualifiedName = qualifiedName.substring(2);
    			}
    			String comName = entries[i].substring(entries[i].indexOf(decodeString(""))+3);
    			comName = comName.substring(0, comName.length()-1);
    	
				memberMappings.put(qualifiedName, comName );
    		}
    		dispose();
    		return;
    	}else if( e.getSource()==cancelButton ){
    		//just dispose dialog and return
    		dispose();
    		return;
    	}else if( e.getSource()==addClassButton ){
    		String className = classChoice.getSelectedItem();
    		try {
				// Resolves the chosen name through GenNetClassLoader and uses the Class's string
				// form; if it cannot be found, nothing is added.
				className = GenNetClassLoader.getClassForName(className)+"";
	    		String[] entries = mappingList.getItems();
	    		for( int i=0; i<entries.length; i++ ){
	    			// Removes at most one existing entry for this class before adding, so
	    			// re-adding replaces the old COM name instead of duplicating it.
	    			if( entries[i].startsWith( className +decodeString("") ) ){
	    				mappingList.remove(i);
	    				break;
	    			}
	    		}
	    		mappingList.select( addMappingItem( className+decodeString("") + comNameField.getText().trim() +"") );
    			removeButton.setEnabled(true);
				
			} catch (ClassNotFoundException e1) {
			}
    	}else if( e.getSource()==addMemberButton ){
    		String entryPrefix = "", javaSignature = "";
    		if( classChoice.getSelectedItem().equals("") ){
    			//global property
    			javaSignature = decodeString("")+memberNameField.getText();
    		}else{
	    		// An index of -1 means the chooser is empty, e.g. when loading the class failed.
	    		if( memberChoice.getSelectedIndex()==-1 ){
	    			//no member to map
	    			return;
	    		}
	    		// Looks up currentMembers by the chooser's index, which works only because both
	    		// were filled in the same order.
	    		Object field = currentMembers.elementAt( memberChoice.getSelectedIndex() );
    			javaSignature = field+"";
    		}
    		entryPrefix = javaSignature+ decodeString("");
    		
    		String[] entries = mappingList.getItems();
    		for( int i=0; i<entries.length; i++ ){
    			if( entries[i].startsWith( entryPrefix ) ){
    				mappingList.remove(i);
    				break;
    			}
    		}
    		mappingList.select( addMappingItem( entryPrefix+"" + comNameField.getText().trim() +"") );
    		removeButton.setEnabled(true);
    	}else if( e.getSource()==removeButton ){
    		// Keeps a selection after a removal. For example, with three items and index 2
    		// removed, two remain and the index is clamped to 1. Removing the only item leaves the
    		// index at -1, so the button is disabled.
    		int selectedIndex = mappingList.getSelectedIndex();
    		mappingList.remove( selectedIndex );
    		if( selectedIndex >= mappingList.getItemCount() ){
    			selectedIndex = mappingList.getItemCount()-1;
    				//select last item
    		}
    		if( selectedIndex >=0 ){
	    		mappingList.select( selectedIndex );
	    		return;
    		}

    		removeButton.setEnabled(false);
    	}
    }

    public void itemStateChanged(ItemEvent e) {
    	if( e.getSource()==classChoice ){
    		//class is changed, fill field and method tables
    		comNameField.setText("");
    		
    		// Resets the member chooser and its parallel vector together so the two cannot get out
    		// of step with the previous class.
    		memberChoice.removeAll();
    		currentMembers = null;

    		String className = classChoice.getSelectedItem();
    		if( className.equals("") ){
    			//for empty item in the list
	    		((CardLayout)memberCardPanel.getLayout()).show(memberCardPanel,decodeString(""));
				addClassButton.setEnabled(false);
	    		return;
    		}
    		addClassButton.setEnabled(true);
    		
    		((CardLayout)memberCardPanel.getLayout()).show(memberCardPanel,decodeString(""));
			
    		try {
				Class cls = GenNetClassLoader.getClassForName( className );
				// classMappings maps each Class to its ComWrapperWriter, which supplies the
				// methods and fields listed below.
				ComWrapperWriter wrapperWriter = (ComWrapperWriter)classMappings.get(cls);

				Vector methods = wrapperWriter.getMethods();
				currentMembers = new Vector();
				for( Enumeration en=methods.elements(); en.hasMoreElements(); ){
					Method method = (Method)en.nextElement();

					// The label is the method name plus a slice of Method.toString, while the
					// Method object itself is what gets stored.
					String methodName = method+"";
					methodName = methodName.substring( methodName.indexOf("") );
					methodName = methodName.substring( 0, methodName.indexOf("")+1 );
					methodName = method.getName()+ methodName;

					memberChoice.add( methodName );
					currentMembers.addElement( method );
				}

				for( Enumeration en=wrapperWriter.getFields().elements(); en.hasMoreElements(); ){
					Field field = (Field)en.nextElement();
					memberChoice.add( field.getName() );
					currentMembers.addElement( field );
				}
    		} catch (ClassNotFoundException e1) {
    		}
    		
			addClassButton.setEnabled(true);
		}else if( e.getSource()==memberChoice ){
    		//another member is selected - clear the COM name field
    		comNameField.setText("");
		}else if( e.getSource()==mappingList ){
			//activate 'remove' button
			removeButton.setEnabled(true);
		}
    }
    
	/**
	 * Uses the same XOR scheme as in ClassPropertyDialog but with masks 7, 22, 75, 121, 75 by
	 * index mod 5; for example index 8 gives 8 % 5 = 3, mask 121. Applying it twice returns the
	 * input.
	 */
	private static String decodeString( String s ){
		char[] text = s.toCharArray();
		for( int i=0, count=text.length; i<count; i++){
			int smask = 0;
			switch( i %5){
				case 0:
					smask = 7;
					break;
				case 1:
					smask = 22;
					break;
				case 2:
					smask = 75;
					break;
				case 3:
					smask = 121;
					break;
				default:
					smask = 75;
			}
			// if you change the algoritm - review also encoded strings!!
		    text[i] = ( char )( smask ^ text[i] );
		}
		return new String(text);
	}

	
}
