package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The modal About box of the wrapper tool. */
class AboutDialog extends Dialog implements ActionListener {
	private Button okButton = new Button(Messages.OK);

	AboutDialog(Frame parent) {
		super(parent, Messages.ABOUT_DIALOG_TITLE, true);
		Panel texts = new Panel(new GridLayout(0, 1));
		texts.add(new Label(Messages.ABOUT_PRODUCT_NAME, Label.CENTER));
		texts.add(new Label(Messages.ABOUT_TOOL_NAME, Label.CENTER));
		texts.add(new Label(Messages.translate(Messages.PRODUCT_VERSION, Version.getVersion()), Label.CENTER));
		texts.add(new Label(Messages.ABOUT_COPYRIGHT_1, Label.CENTER));
		texts.add(new Label(Messages.ABOUT_COPYRIGHT_2, Label.CENTER));
		add(texts, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		buttons.add(okButton);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		addWindowListener(new DialogCloseListener(this));
		pack();
		// Runs after pack so that the dialog is placed using its final size.
		setLocationRelativeTo(parent);
	}

	/**
	 * Only the OK button is registered with this listener, so any action here means OK.
	 */
	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
