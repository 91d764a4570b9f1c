/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * lays out the children of a SpringLayout container as a compact grid.
 */
package com.st.components.swing;

import javax.swing.Spring;
import javax.swing.SpringLayout;

import java.awt.Container;

public class SpringUtilities {

	/**
	 * Puts the first rows * cols children of parent in a grid, row by row: each column is as wide
	 * as its widest cell and each row as tall as its tallest; the parent takes the grid's size.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		Spring x = Spring.constant(initialX);
		for (int col = 0; col < cols; col++) {
			Spring width = Spring.constant(0);
			for (int row = 0; row < rows; row++) {
				width = Spring.max(width, layout.getConstraints(parent.getComponent(row * cols + col)).getWidth());
			}
			for (int row = 0; row < rows; row++) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
				cell.setX(x);
				cell.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}
		Spring y = Spring.constant(initialY);
		for (int row = 0; row < rows; row++) {
			Spring height = Spring.constant(0);
			for (int col = 0; col < cols; col++) {
				height = Spring.max(height, layout.getConstraints(parent.getComponent(row * cols + col)).getHeight());
			}
			for (int col = 0; col < cols; col++) {
				SpringLayout.Constraints cell = layout.getConstraints(parent.getComponent(row * cols + col));
				cell.setY(y);
				cell.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}
		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}
}
