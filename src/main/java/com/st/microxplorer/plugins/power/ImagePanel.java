package com.st.microxplorer.plugins.power;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that draws one image scaled to a share of a frame's width, horizontally centred; nothing
 * is drawn until resize has produced a scaled copy.
 */
public final class ImagePanel extends JPanel {
	// ============================================================================================================
	// Attributes.
	// ============================================================================================================
	private static final long serialVersionUID = -972075185978704986L;
	
	/**
	 * Buffer image.
	 */
	private Image originalImage;
	
	/**
	 * New image.
	 */
	private Image newImage;

	/**
	 * Image x Position.
	 */
	private int x;

	/**
	 * Image y Position.
	 */
	private int y;

	/**
	 * Image width.
	 */
	private int width;

	/**
	 * Image height.
	 */
	private int height;

	/**
	 * Frame ratio.
	 */
	private double frameRatio;

	// ============================================================================================================
	// Constructor.
	// ============================================================================================================
	public ImagePanel(BufferedImage iImage) {
		// Store current image.
		this.originalImage = iImage;

		// The minimum borders ration between Width, Height of frame and image is 90%
		this.frameRatio = 0.9;

		// This constructor computes no scaled image, so the panel starts hidden; paintComponent
		// would pass a null image until resize runs.
		this.setVisible(false);
	}
	
	public ImagePanel(BufferedImage iImage, int iFrameWidth, int iFrameHeight) {
		// Store current image.
		this.originalImage = iImage;

		// The minimum borders ration between Width, Height of frame and image is 90%
		this.frameRatio = 0.9;

		// Resize the buffer image.
		resize(iFrameWidth, iFrameHeight);

		this.setVisible(true);
	}

	// ============================================================================================================
	// Methods.
	// ============================================================================================================
	/**
	 * Resize the image.
	 * 
	 * @param iFrameHeight Frame height.
	 * @param iFrameWidth  Frame width.
	 */
	@Override
	public void resize(int iFrameWidth, int iFrameHeight) {
		// Check state.
		if ((iFrameWidth != 0) && (iFrameHeight != 0)) {
			// A null observer makes these return -1 when the image is not fully loaded, which
			// would give a negative ratio below; a BufferedImage reports its real size.
			int imageWidthInit = originalImage.getWidth(null); 
			int imageHeightInit = originalImage.getHeight(null);
			
			// Set new width.
			int imageWidth = (int) Math.round(iFrameWidth * frameRatio);

			// Update image location X, Y then width, height.
			double imageRatio = imageWidth / (double) imageWidthInit;
			// Height keeps the source aspect ratio, e.g. frame 1000 wide, image 500x250: width
			// 900, ratio 1.8, height 450.
			int imageHeight = (int) Math.round(imageRatio * imageHeightInit);
			// The division is integer division before rounding, so odd margins truncate; e.g.
			// frame 1001, width 901 gives x 50. Clamped at 0 so the image never starts left of the
			// panel.
			int imageX = Math.max(Math.round((iFrameWidth - imageWidth) / 2), 0);
			// Not clamped: when the scaled height exceeds the frame height, y is negative and the
			// image is cut equally at top and bottom.
			int imageY = Math.round((iFrameHeight - imageHeight) / 2);

			// Internal preferred size.
			x = imageX;
			// These four values are read by paintComponent, so they must always match the image
			// produced by the scaled copy below.
			y = imageY;
			width = imageWidth;
			height = imageHeight;

			// Create image.
			newImage = originalImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		}
	}

	/**
	 * Draws the last scaled copy at the position computed by resize; the explicit width and height
	 * make it draw at the computed size even before the asynchronous scaled instance finishes.
	 */
	@Override
	public void paintComponent(Graphics clGraphics) {
		// Paint the background.
		super.paintComponent(clGraphics);

		// Draw the image.
		clGraphics.drawImage(newImage, x, y, width, height, null);
	}
}
