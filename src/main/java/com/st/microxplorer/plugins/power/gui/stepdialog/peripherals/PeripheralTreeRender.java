/*
 * Renders each peripheral tree cell by handing JTree the Swing component stored in the Treenode's
 * user object rather than painting this panel. The node and label fields keep whatever was
 * rendered last.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public final class PeripheralTreeRender extends JPanel implements TreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private Treenode node;

	private JLabel label;

	/**
	 * override the method getTreeCellRendererComponent to get dispay treenode.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {

		// A value that is not a Treenode throws ClassCastException here. Both label types return
		// their JLabel and "peripher" returns its JCheckBox.
		node = (Treenode) value;
		if (node.getType().compareTo("label") == 0) {
			label = ((JLabel) node.getUserObject());
			return label;
		} else if (node.getType().compareTo("peripher") == 0) {
			JCheckBox checkBox = ((JCheckBox) node.getUserObject());
			return checkBox;
		} else if (node.getType().compareTo("peripher_withmodes") == 0) {
			label = ((JLabel) node.getUserObject());
			return label;
		}
		// An unknown type leaves nothing to show, so the empty panel itself is used.
		return this;
	}

	public Treenode getNode() {
		return node;
	}

	public JLabel getLabel() {
		return label;
	}

}
