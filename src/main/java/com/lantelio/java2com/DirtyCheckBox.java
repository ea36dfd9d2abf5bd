package com.lantelio.java2com;

import javax.swing.JCheckBox;

/** A check box that shows a partly ticked state (dirty) as a pressed box. */
class DirtyCheckBox extends JCheckBox {
	/**
	 * Arming and pressing the model together make the box look pressed; passing false clears both.
	 */
	void setDirty(boolean dirty) {
		getModel().setArmed(dirty);
		getModel().setPressed(dirty);
	}
}
