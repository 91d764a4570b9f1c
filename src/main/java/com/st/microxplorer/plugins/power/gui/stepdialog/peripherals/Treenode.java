/*
 * Builds the nodes of the peripheral JTree, where each node's user object is a Swing component
 * styled from its type string and element name: a check box for "peripher", and a label for
 * "peripher_withmodes" and "label". PeripheralTreeRender returns that component as the cell, so
 * the fonts and colours set here are what the tree shows. The editable flag gates selection
 * changes and enables or disables the component, while isSelected reads the check box itself.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node class to define in the JTree
 *
 */
public final class Treenode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = -6078369208190747671L;

	private String element;

	private String type;

	/**
	 * Only a cache: isSelected overwrites it from the check box on every call.
	 */
	private boolean selected;

	private boolean editable = false;

	private boolean isCheckNode;

	private boolean isMode;

	/**
	 * Separate from the tree parent returned by getParent(). It is set only through setParentNode,
	 * which also marks this node as a mode.
	 */
	private Treenode parent = null;

	/**
	 * Created only for "peripher" nodes, so setCheckboxColor may only be called on those.
	 */
	private JCheckBox checkBox;

	private Color color;

	Treenode(String type, String element) {

		this.type = type;
		this.element = element;

		this.isMode = false;

		boolean enableCheckBox = true;
			
		// A null type throws NullPointerException at this switch. An unknown type leaves the user
		// object null.
		switch (type) {
		case "peripher":
			// A trailing "*" only selects italic light-blue styling. The check box itself stays
			// enabled until setEditable changes it.
			if (element.endsWith("*")) {
				enableCheckBox = false;
			}
			checkBox = new JCheckBox(element);
			checkBox.setBackground(PeripheralContainerTreeView.COLOR_PERIPH_BACKGROUND);
			GraphicalSetting.setPlainFont(checkBox);
			
			Font peripheralFont;
			
			if (enableCheckBox) {
				
				peripheralFont = new Font(checkBox.getFont().getName(), Font.BOLD, checkBox.getFont().getSize());
				
				// && binds tighter than ||, so for example "GPIOA" turns green when it is used in
				// the pinout view, even if pinoutUsedPeripherals rejects it.
				if (SharedServices.pinoutUsedPeripherals(element) ||
					element.contains("GPIO") &&
					SharedServices.isGpioUsedInPinoutView(element)) {
	
					checkBox.setForeground(Constant.PINOUT_IP_SELECTED_GREEN_COLOR);
				}
				
			} else {
				
				peripheralFont = new Font(checkBox.getFont().getName(), Font.ITALIC, checkBox.getFont().getSize());
				checkBox.setForeground(STGraphicChart.LightBlue.getColor());
			}
			checkBox.setFont(peripheralFont);
			// Recorded after all styling, so getCheckBoxColor returns the green, light blue or
			// default foreground actually shown.
			color = checkBox.getForeground();
			setUserObject(checkBox);
			break;
		case "peripher_withmodes":
			JLabel peripher = GraphicalSetting.createPlainFontLabel(element);
			Font peripheralLabelFont = new Font(peripher.getFont().getName(), Font.BOLD, peripher.getFont().getSize());
			if (element.endsWith("*")) {
				peripheralLabelFont = new Font(peripher.getFont().getName(), Font.ITALIC, peripher.getFont().getSize());
				peripher.setForeground(STGraphicChart.LightBlue.getColor());
			}
			// Runs after the "*" case, so a starred peripheral used in the pinout keeps its italic
			// font but turns green.
			if (SharedServices.pinoutUsedPeripherals(element)) {
				peripher.setForeground(Constant.PINOUT_IP_SELECTED_GREEN_COLOR);
			}
			peripher.setToolTipText(element);
			peripher.setFont(peripheralLabelFont);
			color = peripher.getForeground();
			setUserObject(peripher);
			break;
		case "label":
			JLabel name = GraphicalSetting.createBoldFontLabel(element);
			name.setToolTipText(element);

			// Only the exact names "Domain1" to "Domain3" are recoloured. Other names containing
			// "Domain" keep the bold label's default colour.
			if (element.contains("Domain")) {
				if(element.equals("Domain1")) {
					name.setForeground(GraphicalSetting.getDomain1Color());
				}
				if(element.equals("Domain2")) {
					name.setForeground(GraphicalSetting.getDomain2Color());
				}
				if(element.equals("Domain3")) {
					name.setForeground(GraphicalSetting.getDomain3Color());
				}
				
			}
			color = name.getForeground();
			setUserObject(name);
			
			break;
		default:
			break;
		}
		// Every node type may hold children, whatever its type.
		this.allowsChildren = true;
		this.isCheckNode = false;
	}
	
	/**
	 * Sets the icons for all four enabled/selected states from one colour set. An unrecognised
	 * domain name leaves the current icons unchanged.
	 */
	void setCheckboxColor(String domainName) {
		String rootPath = "/com/st/microxplorer/plugins/power/image/";
		switch(domainName) {
		case "Domain1":
			checkBox.setIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_red_type_enable_unselected.png")));
			checkBox.setSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_red_type_enable_selected.png")));
			checkBox.setDisabledSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_red_type_disable_selected.png")));
			checkBox.setDisabledIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_red_type_disable_unselected.png")));
			break;
		case "Domain2":
			checkBox.setIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_blue_type_enable_unselected.png")));
			checkBox.setSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_blue_type_enable_selected.png")));
			checkBox.setDisabledSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_blue_type_disable_selected.png")));
			checkBox.setDisabledIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_blue_type_disable_unselected.png")));
			break;
		case "Domain3":
			checkBox.setIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_green_type_enable_unselected.png")));
			checkBox.setSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_green_type_enable_selected.png")));
			checkBox.setDisabledSelectedIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_green_type_disable_selected.png")));
			checkBox.setDisabledIcon(new ImageIcon(this.getClass()
					.getResource(rootPath + "icon_green_type_disable_unselected.png")));
			break;
		default:
			break;
		}
	}
	/**
	 * Being given a parent node is what marks this node as a mode entry.
	 */
	void setParentNode(Treenode parent) {
		this.parent = parent;
		isMode = true;
	}

	public Color getCheckBoxColor() {
		return color;
	}

	public Treenode getParentNode() {
		return parent;
	}

	public boolean isMode() {
		return isMode;
	}

	public boolean isEditable() {
		return editable;
	}


	/**
	 * Only the two peripheral types have a component to enable or disable. "label" nodes just
	 * record the flag.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (type.equals("peripher")) {
			((JCheckBox) getUserObject()).setEnabled(editable);
		}
		if (type.equals("peripher_withmodes")) {
			((JLabel) getUserObject()).setEnabled(editable);
		}

	}

	public boolean isCheckBoxNode() {
		return isCheckNode;
	}

	/**
	 * Reads the live check box state, so a click on the component is reflected without calling
	 * setSelected.
	 */
	public boolean isSelected() {
		if (getUserObject() instanceof JCheckBox) {
			JCheckBox box = (JCheckBox) getUserObject();
			selected = box.isSelected();
		} else {
			// if the element is a label or a peripheral without any mode
			selected = false;
		}

		return selected;
		
	}

	/**
	 * While not editable, the check box is left untouched and only the cached flag is cleared.
	 * isSelected still reports the box's own state.
	 */
	public void setSelected(boolean selected) {

		// Check if the tree is editable, to set the the child selection.
		if (isEditable()) {
			if (getUserObject() instanceof JCheckBox) {
				JCheckBox box = (JCheckBox) getUserObject();
				box.setSelected(selected);
			}
			this.selected = selected;
	
		} else {
	
			this.selected = false; // not editable: never selected.
		}

	}

	public String getType() {
		return type;
	}

	public String getElement() {
		return element;
	}
}
