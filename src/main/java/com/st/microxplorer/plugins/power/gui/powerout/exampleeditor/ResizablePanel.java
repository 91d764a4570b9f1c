/*
 * Shows an image inside a white panel and rescales it to fit each time the inner panel changes
 * size. The constructor creates an McuDetailPanel and wraps its ad label in a scroll pane through
 * createImageScrollPane2. setInfoPanelContent2 then places that pane in resizablePanel, which sits
 * inside Tip_middlepanel1, and Tip_middlepanel1 fills this panel. Because this panel listens to
 * resizablePanel's component events, every resize runs componentResized. That method gets a fit
 * factor from determineImageScale and puts a scaled copy of the original image on the label.
 * Building the panel also stores a proxy status through WebUtils.
 */
package com.st.microxplorer.plugins.power.gui.powerout.exampleeditor;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcufinder.gui.McuFinderGUIConstants;
import com.st.microxplorer.mcufinder.gui.WebUtils;
import com.st.microxplorer.mcufinder.gui.mcuselector.McuDetailPanel;
import com.st.microxplorer.mcufinder.gui.mcuselector.McuDocPanel;
import com.st.microxplorer.stobjects.STPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ResizablePanel extends STPanel implements MouseListener,
		ComponentListener {

	/**
	 * Source image; it is never reassigned, so each resize scales from this original rather than
	 * from an earlier scaled copy.
	 */
	private Image image = null;
	private JLabel adLabel = null;
	private JPanel adInfoPanel = null;
	protected ComponentListener tipComponentListener = null;

	/**
	 * Supplies the label that shows the image and the info panel whose preferred size sets the
	 * size of resizablePanel.
	 */
	private McuDetailPanel AdDetailPanel;

	/**
	 * BorderLayout holder for the image scroll pane; its current width and height are the box the
	 * image is fitted into.
	 */
	private JPanel resizablePanel;

	/**
	 * White GridBag wrapper around resizablePanel; its preferred and minimum sizes come from
	 * resizablePanel's preferred size.
	 */
	final JPanel Tip_middlepanel1;


	protected ComponentListener m_AdComponentListener = null;

	public ResizablePanel(Image imageToLoad) {
		image = imageToLoad;

		setLayout(new GridBagLayout());
		this.setBackground(STGraphicChart.getWhiteBackgroundColor());
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// middle panel containing the image
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;

		Tip_middlepanel1 = new JPanel(new GridBagLayout());
		Tip_middlepanel1.setBackground(STGraphicChart.getWhiteBackgroundColor());
		GridBagConstraints c_middle = new GridBagConstraints();

		c_middle.fill = GridBagConstraints.BOTH;

		resizablePanel = new JPanel(new BorderLayout());
		String osName = System.getProperty("os.name");
		int proxyStatus;
		// Lower-cased names such as "mac os x" match this pattern and skip the proxy check; other
		// systems call checkProxyStatus with the dialog found from getParent(), which is still
		// null here because the panel has not been added to a container yet.
		if (osName.toLowerCase().matches("mac.*os.*")) {
			// no proxy check on Mac OS
			proxyStatus = 2;
		} else {
			proxyStatus = WebUtils.checkProxyStatus(GuiUtils.getParentDialog(getParent()), false);
		}
		WebUtils.setProxyStatus(proxyStatus);

		AdDetailPanel = new McuDetailPanel(null);

		ImageIcon imageIcon = new ImageIcon("com/st/microxplorer/plugins/power/image/empty.png");

		// Both scroll bars are turned off, so the label is fitted by scaling instead of scrolled;
		// the pane then becomes the only content of resizablePanel, with an etched border and an
		// empty title.
		JScrollPane m_AdScrollPane = createImageScrollPane2("" , imageIcon, false, false);
		setInfoPanelContent2("", "", m_AdScrollPane, resizablePanel, McuFinderGUIConstants.normalFont);

		adInfoPanel = AdDetailPanel.getInfoPanel();

		// This size also drives the wrapper sizes set further down, so it has to be set before
		// them.
		resizablePanel.setPreferredSize(new Dimension(adInfoPanel
				.getPreferredSize().width, adInfoPanel.getPreferredSize().height));

		adLabel = AdDetailPanel.getAdLabel();

		// Fill BOTH with weight 1 in both directions lets resizablePanel grow and shrink with the
		// wrapper, and that is what fires componentResized.
		c_middle.insets = new Insets(10, 10, 0, 10);
		c_middle.anchor = GridBagConstraints.FIRST_LINE_START;

		c_middle.gridx = 0;
		c_middle.gridy = 0;
		c_middle.gridwidth = 1;
		c_middle.gridheight = 1;

		c_middle.weightx = 1;
		c_middle.weighty = 1;

		Tip_middlepanel1.add(resizablePanel, c_middle);

		// Without this registration the image keeps its initial icon and is never rescaled.
		resizablePanel.addComponentListener(this);

		gridBagConstraints.fill = GridBagConstraints.BOTH;

		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;

		gridBagConstraints.insets = new Insets(0, 10, 10, 10);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;

		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;

		// Example: an info panel preferred size of 400x300 gives the wrapper a preferred size of
		// 200x150 and a minimum size of 40x30.
		Tip_middlepanel1
				.setPreferredSize(new Dimension(
						(int) (0.5 * resizablePanel.getPreferredSize().width),
						(int) (0.5 * resizablePanel.getPreferredSize().height)));

		Tip_middlepanel1.setMinimumSize(new Dimension((int) (0.1 * resizablePanel
				.getPreferredSize().width), (int) (0.1 * resizablePanel
				.getPreferredSize().height)));
		add(Tip_middlepanel1, gridBagConstraints);


	}

	/**
	 * Get ratio to fit an image into a box
	 *
	 * @param w
	 *            image width
	 * @param h
	 *            image height
	 * @param b_w
	 *            box width
	 * @param b_h
	 *            box height
	 * @return scale factor needed to make image fit within the box
	 */
	private double determineImageScale(int w, int h, int b_w, int b_h) {
		// Example: an 800x600 image in a 400x400 box gives scalex 0.5 and scaley about 0.667, so
		// 0.5 is returned and the image becomes 400x300; a box with zero width or height gives 0.
		double scalex = (double) b_w / w;
		double scaley = (double) b_h / h;
		return Math.min(scalex, scaley);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Shows the hand cursor only while the pointer is over a button; any other source gets the
		// default cursor.
		if (e.getSource() instanceof JButton)
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void componentResized(ComponentEvent e) {
		// If computing the scale throws, the exception is swallowed and scale keeps this default
		// of 1.
		double scale = 1;

		try {
			scale = determineImageScale(image.getWidth(null),
					image.getHeight(null), resizablePanel
							.getWidth(), resizablePanel.getHeight());
		} catch (Exception ex) {

		}

		// A zero scale occurs when resizablePanel has no width or height yet, for example before
		// the first layout; skipping it avoids building a zero-sized image.
		if (scale != 0) {
			resizablePanel.setVisible(true);

			// The int casts truncate the target size: an 801x601 image at scale 0.5 becomes
			// 400x300.
			Image newimg = image
					.getScaledInstance((int) (image.getWidth(null) * scale),
							(int) (image.getHeight(null) * scale),
							java.awt.Image.SCALE_SMOOTH); // scale it the
			// smooth
			// way
			ImageIcon icon = new ImageIcon(newimg);

			// A new icon is built on every resize; the label and its parent are both painted white
			// so the area around the fitted image matches the panel.
			adLabel.setIcon(icon);
			adLabel.setBackground(STGraphicChart.WhiteBG.getColor());
			adLabel.setVisible(true);

			adLabel.getParent().setBackground(STGraphicChart.WhiteBG.getColor());
		}
	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	/**
	 * Will create a JScrollPane containing an image
	 *
	 * @param name name of the scroll pane
	 * @param imageIcon image to display
	 * @param horizontalScroll true to show the horizontal scroll bar as needed
	 * @param verticalScroll true to show the vertical scroll bar as needed
	 * @return the scroll pane
	 */
	protected JScrollPane createImageScrollPane2(String name, ImageIcon imageIcon,
			boolean horizontalScroll, boolean verticalScroll) {

		// The icon set here shows only until the first resize with a non-zero scale replaces it.
		JLabel myLabel = AdDetailPanel.getAdLabel();
		myLabel.setIcon(imageIcon);
		JScrollPane scrollPane = new JScrollPane(myLabel);
		scrollPane.setName(name);
		// Each flag selects AS_NEEDED when true and NEVER when false.
		if (horizontalScroll)
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		else
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		if (verticalScroll)
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		else
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setBackground(STGraphicChart.WhiteBG.getColor());
		return scrollPane;
	}

	/**
	 * Will put the target component into the given info panel
	 *
	 * @param targetComponentName name given to the target component
	 * @param borderName title of the info panel border
	 * @param targetComponent component to display
	 * @param infoPanel panel receiving the component
	 * @param borderFont font of the border title, large bold font if null
	 */
	protected void setInfoPanelContent2(String targetComponentName, String borderName,
			JComponent targetComponent, JPanel infoPanel, Font borderFont) {
		// Clearing the panel first means repeated calls replace its content rather than add to it.
		infoPanel.removeAll();

		if (borderFont == null)
			borderFont = McuFinderGUIConstants.largeBoldFont;
		targetComponent.setName(targetComponentName);
		targetComponent.setBorder(BorderFactory.createEmptyBorder());
		targetComponent.setBackground(STGraphicChart.WhiteBG.getColor());

		infoPanel.add(targetComponent, BorderLayout.CENTER);
		infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), borderName, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, borderFont,
				STGraphicChart.BlackFG.getColor()));
		infoPanel.revalidate();

		// Only this name makes the component be treated as an McuDocPanel; the constructor passes
		// an empty name, so this branch is not taken there.
		if (targetComponentName.equals("Technical Docs")) {
			final McuDocPanel docpanel = (McuDocPanel) targetComponent;
			final JScrollPane scroll = docpanel.getDocsScrollPane();
			// Update this Panel ASAP
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					scroll.getVerticalScrollBar().setValue(0);
				}
			});
		}

		infoPanel.revalidate();
	}
}
