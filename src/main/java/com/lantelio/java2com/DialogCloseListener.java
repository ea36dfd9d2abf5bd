/*
 * Disposes the dialog when its close box is used, because an AWT Dialog by itself ignores that
 * request.
 */
package com.lantelio.java2com;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Disposes a dialog when its window is closed. */
class DialogCloseListener extends WindowAdapter {
	private Dialog dialog;

	DialogCloseListener(Dialog dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.dispose();
	}
}
