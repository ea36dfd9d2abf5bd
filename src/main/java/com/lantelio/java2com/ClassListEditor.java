/*
 * Opens a modal text area holding the caller's class list. OK replaces the buffer's contents with
 * the trimmed text, while Cancel or closing the window leave it unchanged. Because the dialog is
 * modal, the caller reads the buffer once show returns.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A modal editor of the class list; OK writes the edited list back into the buffer it was given. */
class ClassListEditor extends Dialog implements ActionListener {
	private StringBuffer classList;
	private TextArea textArea;
	private Button okButton = new Button(Messages.OK);
	private Button cancelButton = new Button(Messages.CANCEL);

	ClassListEditor(Frame parent, StringBuffer classList) {
		super(parent, Messages.JAVA_CLASSES_AND_INTERFACES, true);
		this.classList = classList;
		textArea = new TextArea(classList.toString(), 15, 60);
		add(textArea, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new DialogCloseListener(this));
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Clearing and refilling the caller's own buffer, not replacing it, is how the edit
			// reaches the caller.
			classList.setLength(0);
			classList.append(textArea.getText().trim());
		}
		dispose();
	}
}
