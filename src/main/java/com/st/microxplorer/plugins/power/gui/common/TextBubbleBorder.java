package com.st.microxplorer.plugins.power.gui.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * Rounded "bubble" border of the peripheral labels, with an optional pointer under its bottom left
 * corner.
 */
public class TextBubbleBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final Color color;
	private final int thickness;
	private final int radius;
	private final int pointerSize;
	private final int topPadding;
	private final int sidePadding;
	private final int bottomPadding;

	/**
	 * @param color line color
	 * @param thickness line thickness
	 * @param radius corner radius
	 * @param pointerSize height of the pointer under the bubble, 0 for none
	 * @param topPadding space between the line and the text above it
	 * @param sidePadding space between the line and the text on the left and right
	 * @param bottomPadding space between the line and the text below it
	 */
	public TextBubbleBorder(Color color, int thickness, int radius, int pointerSize, int topPadding,
			int sidePadding, int bottomPadding) {
		this.color = color;
		this.thickness = thickness;
		this.radius = radius;
		this.pointerSize = pointerSize;
		this.topPadding = topPadding;
		this.sidePadding = sidePadding;
		this.bottomPadding = bottomPadding;
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// The bottom inset adds pointerSize so the text stays above the pointer, which is drawn
		// inside the component below the bubble.
		insets.set(thickness + topPadding, thickness + sidePadding,
				thickness + bottomPadding + pointerSize, thickness + sidePadding);
		return insets;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// A new Insets on every call, so callers may change the result without affecting this
		// border.
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Works on a copy of the Graphics, disposed at the end, so hint, colour and stroke do not
		// carry over to the component's own painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(thickness));

		// The line is centred on the stroke, so it is inset by half the thickness to stay inside.
		float half = thickness / 2f;
		// The bubble ends pointerSize above the bottom: y 0, height 40 and pointer 6 put it at 34.
		int bubbleBottom = y + height - pointerSize;
		Area bubble = new Area(new RoundRectangle2D.Float(x + half, y + half, width - thickness,
				height - thickness - pointerSize, radius, radius));
		// With pointerSize 0 only the rounded rectangle is drawn.
		if (pointerSize > 0) {
			// The pointer starts radius pixels in from the left, clear of the rounded corner.
			int left = x + radius;
			Polygon pointer = new Polygon();
			// The triangle is raised by thickness so its top edge overlaps the bubble's bottom
			// line. Area.add then merges the two into one outline with no line between them.
			pointer.addPoint(left, bubbleBottom - thickness);
			pointer.addPoint(left + pointerSize, bubbleBottom - thickness);
			pointer.addPoint(left, bubbleBottom + pointerSize - thickness);
			bubble.add(new Area(pointer));
		}
		g2.draw(bubble);
		g2.dispose();
	}
}
