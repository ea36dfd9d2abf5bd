/*
 * Renders JTable header cells as a panel holding one bold label, with a single instance shared by
 * every column. getTableCellRendererComponent records the column and text for the next paint.
 * doLayout centres the label only in the enabled column and left-aligns it in the rest. paint
 * draws a grey divider near the right edge of each column except the icon column, then the border
 * and the label.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// a cell renderer for a JTable header item.
class HeaderCellRenderer  extends JPanel implements TableCellRenderer {
	/**
	 * Set by each render call and read by doLayout, so it must be updated before layout runs.
	 */
	int column = 0;
	JLabel label = new JLabel();
	boolean drawDivider = false;
	public HeaderCellRenderer(Color background) {
		add(label);
		label.setFont(new Font(decrypt(""), Font.BOLD, 12));
		setBackground(background);
	}
	public Component getTableCellRendererComponent(
                        JTable table,
                        Object value,
                        boolean isSelected,
                        boolean hasFocus,
                        int row,
                        int column) {
	drawDivider = column != MappingTableModel.COLUMN_ICON;
	this.column = column;
	label.setText((String)value);
	return this;
    }
	/**
	 * In the enabled column the label is centred using integer division, e.g. width 35 and label
	 * 15 give x = 17 - 7 = 10; other columns use x = 0.
	 */
	public void doLayout() {
	// center the label display
	int x = column == MappingTableModel.COLUMN_ENABLED ? (getWidth()/2)-(label.getPreferredSize().width/2) : 0;
	label.setLocation(x, 0);
	label.setBounds(x, 0, label.getPreferredSize().width, label.getPreferredSize().height);
	}

	public Dimension getPreferredSize() {
	return label.getPreferredSize();
	}

	/**
	 * Replaces the normal paint sequence with the divider first, then the border and children on
	 * top.
	 */
	public void paint(Graphics g) {
	if (drawDivider) {
	    // draw the divider.
	    g.setColor(Color.lightGray);
	    // The divider sits 5 pixels in from the right edge and spans the full cell height.
	    g.drawLine(getWidth()-5, 0, getWidth()-5, getHeight());
	}
	paintBorder(g);
	paintChildren(g);
	}
 /**
  * XORs each character with one of five keys chosen by index mod 5; running it twice returns the
  * input.
  */
 private static String decrypt(String sEncrypted) {
 char[] chars = sEncrypted.toCharArray();
 for (int i = 0, n = chars.length; i < n; i++) {
 int key = 0;
 switch(i % 5) {
 case 0: key = 85; break;
 case 1: key = 12; break;
 case 2: key = 74; break;
 case 3: key = 39; break;
 default: key = 117;
 break;
 }
 chars[i] = (char)(chars[i] ^ key);
 }
 return new String(chars);
 }
}
