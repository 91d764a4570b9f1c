/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's dialog helpers, which show real option dialogs and return the user's answer.
 */
package com.st.components.swing;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;

public class GuiUtils {

	public static int showOptionDialog(Component parent, Object message, String title, int optionType,
			int messageType, Image icon) {
		return showOptionDialogWithCustomOptions(parent, message, title, optionType, messageType, icon, null, null);
	}

	/** Returns the index of the chosen option, or a JOptionPane answer when options is null. */
	public static int showOptionDialogWithCustomOptions(Component parent, Object message, String title,
			int optionType, int messageType, Image icon, Object[] options, Object initialValue) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType,
				icon == null ? null : new ImageIcon(icon), options, initialValue);
	}

	public static Dialog getParentDialog(Component component) {
		return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component);
	}
}
