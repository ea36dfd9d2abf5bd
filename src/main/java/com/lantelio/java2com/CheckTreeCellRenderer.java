/*
 * Draws tree rows for CheckableTreeNode values whose checkable flag is set as a panel holding a
 * DirtyCheckBox followed by an icon label. Every other value is handed to a stock
 * DefaultTreeCellRenderer. The tree reuses this one panel for every such row:
 * getTreeCellRendererComponent loads the node's selected state, dirty state and text into the
 * shared children. getPreferredSize then sizes the row, and doLayout places the check box at the
 * left with the label after it, each centred vertically against the taller one.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer {
  protected DirtyCheckBox   check; 
  protected JLabel  label;
  protected ImageIcon   classIcon = null;
  DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
  
  public CheckTreeCellRenderer() {
    // The null layout leaves positioning entirely to doLayout below, which places the check box
    // and label by their preferred sizes.
    setLayout(null);
    add(check = new DirtyCheckBox());
    add(label = new JLabel());
    
		check.setBackground(UIManager.getColor(decrypt("")));
    classIcon = new ImageIcon(getClass().getResource(decrypt("")));
  }

  public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean isSelected,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

	// The check box appears only for a CheckableTreeNode whose checkable flag is true; plain
	// values and non-checkable nodes get the default renderer's look instead.
	if (value instanceof CheckableTreeNode && ((CheckableTreeNode)value).checkable) {
	    CheckableTreeNode node = (CheckableTreeNode)value;
	    setEnabled(tree.isEnabled());
	    check.setSelected(node.isSelected());
	    check.setDirty(node.isDirty());
	    // The tree supplies the row text, so the label shows the same string default rendering
	    // would.
	    String  stringValue = tree.convertValueToText(node, isSelected, expanded, leaf, row, hasFocus);
	    label.setFont(tree.getFont());
	    label.setText(stringValue);
	    
	    // Leaves get the class icon; branches get one of two UIManager icons chosen by whether
	    // they are expanded.
	    if (leaf) {
		label.setIcon(classIcon);
	    } else if (expanded) {
		label.setIcon(UIManager.getIcon(decrypt("")));
	    } else {
		label.setIcon(UIManager.getIcon(decrypt("")));
	    }

	    // The same panel is returned for every checkable row, so each call must reset all child
	    // state above rather than rely on the previous row.
	    return this;
	} else {
	    return defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
	}
  }

  public Dimension getPreferredSize() {
    Dimension dCheck = check.getPreferredSize();
    Dimension dLabel = label.getPreferredSize();

    // Width is the sum and height the larger of the two, e.g. check 20x18 and label 80x16 give
    // 100x18.
    return new Dimension(dCheck.width + dLabel.width, ((dCheck.height < dLabel.height) ? dLabel.height : dCheck.height));
  }
  
  public void doLayout() {
	Dimension dCheck = check.getPreferredSize();
	Dimension dLabel = label.getPreferredSize();
      int yCheck = 0;
	int yLabel = 0;
      // The shorter child is pushed down by half the height difference, e.g. label 16 and check 20
      // give yLabel 2 and yCheck 0.
      if (dCheck.height < dLabel.height) {
	  yCheck = (dLabel.height - dCheck.height) / 2;
      } else {
	   yLabel = (dCheck.height - dLabel.height) / 2;
      }
	   
      check.setLocation(0, yCheck);
      check.setBounds(0, yCheck, dCheck.width, dCheck.height);
      label.setLocation(dCheck.width, yLabel);
      label.setBounds(dCheck.width, yLabel, dLabel.width, dLabel.height);
  }

  public void setBackground(Color color) {
      // Look-and-feel default colours are dropped to null so the panel shows its parent's
      // background, while colours set explicitly still apply.
      if (color instanceof ColorUIResource)
	  color = null;
      super.setBackground(color);
  }
 /**
  * XORs each character with one of five keys picked by its index mod 5, so index 7 uses the case 2
  * key; applying it twice with the same cycle gives back the input.
  */
 private static String decrypt(String sEncrypted) {
 char[] chars = sEncrypted.toCharArray();
 for (int i = 0, n = chars.length; i < n; i++) {
 int key = 0;
 switch(i % 5) {

 case 0: key = 107; break;
 case 1: key = 127; break;
 case 2: key = 85; break;
 case 3: key = 15; break;
 default: key = 72;
 break;
 }
 chars[i] = (char)(chars[i] ^ key);
 }
 return new String(chars);
 }
}
