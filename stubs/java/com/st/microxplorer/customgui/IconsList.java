/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's icons, here blank images.
 */
package com.st.microxplorer.customgui;

import javax.swing.ImageIcon;

import java.awt.Image;
import java.awt.image.BufferedImage;

public enum IconsList {
	Menu, MenuOpen, MenuBlue, SelectedListItem, ProductIcon;

	public ImageIcon getIcon(int width, int height) {
		return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	public Image getImage(int size) {
		return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
	}
}
