/*
 * Shows a modal dialog for editing Java-to-COM class name mappings through a Swing
 * ClassPropertyPanel, with a message label and Cancel/OK buttons in a row along one edge. The
 * constructor sorts the ComWrapperWriter values of the classes table with ClassNameComparator and
 * adds each one to the panel. The mappings table passed in goes to the panel and is also the table
 * that OK rewrites, so the caller reads the result from its own Hashtable once the modal dialog
 * returns. Cancel disposes without touching that table.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * ClassPropertyDialog class
 *
 *
 *	Dialog that edits the class name mappings through a ClassPropertyPanel
 *
 */
class ClassPropertyDialog extends Dialog implements ActionListener {

	/**
	 * The caller's table; OK mutates it in place rather than handing back a new one.
	 */
	private Hashtable classMappings;
	private JButton okButton = new JButton(decodeString(""));
	private JButton cancelButton = new JButton(Messages.CANCEL);
	ClassPropertyPanel propertyPanel;
	JLabel messageLabel = null;
	
	/**
	 * Field initializers run before the constructor body, so the icon is loaded first; the static
	 * resourceClass is resolved the first time it is null and reused after that.
	 */
	ImageIcon infoIcon = new ImageIcon( 
		(resourceClass == null ?
			(resourceClass = classForName( decodeString("") ) ) :
			resourceClass)
			.getResource( decodeString("") ));

	static Class resourceClass;

	ClassPropertyDialog(Frame parent,
		Hashtable classes,
		Hashtable mappings ) {

		super(parent,true);
		
		setTitle( decodeString("") );
		
		this.classMappings = mappings;
		
		this.setLayout(new BorderLayout());
		
		JPanel titledPanel = new JPanel();
		titledPanel.setBorder( BorderFactory.createTitledBorder( decodeString("") ));
		
		messageLabel = new JLabel("",
						null,
						SwingConstants.LEFT);

		messageLabel.setAlignmentX( 0.0f );
		messageLabel.setFont( new Font( decodeString(""), Font.BOLD, 10));

		propertyPanel = new ClassPropertyPanel( mappings, messageLabel );
		
		titledPanel.setLayout( new BorderLayout() );
		titledPanel.add( propertyPanel, decodeString("") );
		
		this.add( titledPanel, decodeString("") );
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// The message label gets weight 1 and the buttons weight 0, so all extra width goes to the
		// label and the buttons keep their natural size.
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridx=0;
		gc.insets = new Insets(2,2,2,2);
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets( 2,10,2,2 );
		
		buttonPanel.add( messageLabel, gc );
		
		gc.gridx = 1;
		gc.weightx = 0;
		gc.insets = new Insets( 2,2,2,2 );
		gc.anchor = GridBagConstraints.EAST;
		buttonPanel.add( cancelButton, gc );
		gc.gridx = 2;
		buttonPanel.add( okButton, gc );

		this.add( buttonPanel, decodeString("") );


		this.setSize(600,400);
		
		//init classes
		
		Vector classList = new Vector(classes.values());
		// Sorting a copy of the values gives the panel a stable order, since Hashtable iteration
		// order is unspecified.
		Collections.sort( classList, new ClassNameComparator(this) );

		for(int i=0, size=classList.size(); i<size; i++){
			
			// Every value in classes must be a ComWrapperWriter or this cast throws
			// ClassCastException.
			propertyPanel.addClass((ComWrapperWriter)classList.get(i));
		}

		this.addWindowListener( new DialogCloseListener(this) );
	}
	
	/**
	 * Used by the panel through the label it was given; the info icon shows only while a message
	 * is set, and clearMessage removes both.
	 */
	public void displayMessage(String msg){
		messageLabel.setText(msg);
		messageLabel.setIcon(infoIcon);
	}

	public void clearMessage(){
		messageLabel.setText("");
		messageLabel.setIcon(null);
	}

	
    public void actionPerformed(ActionEvent e){
    	if( e.getSource()==okButton ){
      		// Clearing before putAll drops any mapping the user removed in the panel; putAll alone
      		// would keep stale keys.
      		classMappings.clear();
     		classMappings.putAll( propertyPanel.getNameMappings() );

     		dispose();
    	}else if( e.getSource()==cancelButton ){
			//just dispose dialog and return
			dispose();
			return;
		}
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked Error so the call can sit inside a
     * field initializer.
     */
    static Class classForName( String name ){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

	/**
	 * XORs each char with a mask picked by index mod 5 (116, 25, 52, 3, 4, then repeating); for
	 * example index 6 gives 6 % 5 = 1, mask 25. Because XOR undoes itself, running the result
	 * through again restores the input.
	 */
	private static String decodeString( String s ){
		char[] text = s.toCharArray();
		for( int i=0, count=text.length; i<count; i++){
			int smask = 0;
			switch( i %5){
				case 0:
					smask = 116;
					break;
				case 1:
					smask = 25;
					break;
				case 2:
					smask = 52;
					break;
				case 3:
					smask = 3;
					break;
				default:
					smask = 4;
			}
			// if you change the algoritm - review also encoded strings!!
		    text[i] = ( char )( smask ^ text[i] );
		}
		return new String(text);
	}
}
