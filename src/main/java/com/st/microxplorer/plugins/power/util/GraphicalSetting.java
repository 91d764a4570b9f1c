package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.gui.common.TextBubbleBorder;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Core;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * GraphicalSetting contains graphical constants/attributes such as size of
 * dashboard panels or colors.
 */
public class GraphicalSetting {
	/**
	 * Private constructor, this class is not meant to be instantiated.
	 */
	private GraphicalSetting() {
		// Throwing instead of an empty body also stops instances created through reflection.
		throw new AssertionError();
	}


	public static final String SLIDES_PATH = "com/st/microxplorer/plugins/power/image/";

	public static final String PCC_PLAIN_FONT = "Label.pccFont";
	public static final String PCC_BOLD_FONT = "Label.pccBoldFont";

	/**
	 * The %s placeholder is meant for String.format; Swing renders text that starts with <html> as
	 * HTML, so the title shows in bold.
	 */
	public static final String BORDERED_HTML_BOLD_TITLE = "<html><b>%s</b></html>";

	public static Component getRigidAreaBetweenJComponent() {
		// Height 0 adds horizontal spacing without adding any height to the row.
		return Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), 0));
	}

	public static Component getRigidAreaBetweenBorderedPanel() {
		return Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0));
	}

	public static Component getTopVerticalRigidAreaOfResultPanel() {
		return Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), STGuiConst.resizeInt(5.0)));
	}

	public static Component getVerticalRigidAreaWithinResultPanel() {
		return Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), STGuiConst.resizeInt(3.0)));
	}

	public static Component getComboBoxRigidArea() {
		return Box.createRigidArea(new Dimension(STGuiConst.resizeInt(3.0), 0));
	}

	/**
	 * Three spaces give a spacer whose width follows the label font.
	 */
	public static JLabel getRigidAreaLabel() {
		return new JLabel("   ");
	}

	/**
	 * Return a left aligned FlowLayout with a vertical gap between JComponent
	 * 
	 * @return left aligned FlowLayout
	 */
	public static FlowLayout getDefaultFlowLayout() {
		// No horizontal gap, so horizontal spacing comes only from the rigid areas above; a
		// 2-pixel vertical gap.
		return new FlowLayout(FlowLayout.LEFT, 0, 2);
	}

	public static FlowLayout getComboBoxFlowLayout() {
		return new FlowLayout(FlowLayout.LEFT, 0, 3);
	}

	/**
	 * Return a Y_AXIS BoxLayout
	 * 
	 * @param panel,
	 *            the Component where the layout is applied
	 * @return Y_AXIS BoxLayout
	 */
	public static BoxLayout getYBoxLayout(final JPanel panel) {
		return new BoxLayout(panel, BoxLayout.Y_AXIS);
	}

	public static Color getBorderedPanelDefaultColor() {
		return STGraphicChart.LightBlue.getColor();
	}

	public static Color getBorderedPanelRedColor() {
		return STGraphicChart.Fuchsia.getColor();
	}

	public static Color getBorderedPanelGreenColor() {
		return STGraphicChart.DarkGreen40percent.getColor();
	}

	public static Color getLabelBlueColor() {
		return STGraphicChart.LightBlue.getColor();
	}

	public static Color getLabelBlackColor() {
		return STGraphicChart.BlackFG.getColor();
	}
	
	public static Color getEnabledPeripheralColor() {
		return Constant.PINOUT_IP_SELECTED_GREEN_COLOR;
	}

	public static Border getBlueMatteTopBorder() {
		return BorderFactory.createMatteBorder(2, 0, 0, 0, STGraphicChart.LightBlue.getColor());
	}

	public static Border getBlueMatteTopBottomBorder() {
		return BorderFactory.createMatteBorder(2, 0, 1, 0, STGraphicChart.LightBlue.getColor());
	}

	public static Border getColoredMatteTopBorder(final Color color) {
		return BorderFactory.createMatteBorder(2, 0, 0, 0, color);
	}

	public static int getBorderJustification() {
		return TitledBorder.CENTER;
	}

	public static String getBoldFormattedString() {
		return BORDERED_HTML_BOLD_TITLE;
	}

	/**
	 * Set Color to the bubble as a function of the destination core
	 * 
	 * @param destinationCore
	 * @param peripheral
	 */
	public static void setBubbleLabelColorInDestinationCore(Core destinationCore,
			final JLabel peripheral) {
		PeripheralService peripheralService = new PeripheralService();
		Color labelBorderColor;
		// Any core that does not match the core 1 name gets the core 2 color.
		if (Objects.equals(destinationCore.getName(), peripheralService.getCore1Name())) {
			labelBorderColor = GraphicalSetting.getCore1Color();
		} else {
			labelBorderColor = GraphicalSetting.getCore2Color();
		}

		// Uses the same bubble border arguments as getBubbleLabel and the domain variant, so
		// bubbles differ only in color.
		peripheral.setBorder(new TextBubbleBorder(labelBorderColor, 1, 8, 0, 3, 4,
				3));
	}

	/**
	 * Set Color to the bubble as a function of the domain number
	 * 
	 * @param destinationDomain
	 * @param peripheral
	 */
	public static void setBubbleLabelColorWithDomainColor(final int destinationDomain,
			final JLabel peripheral) {
		Color labelBorderColor;
		switch (destinationDomain) {
		case 1:
			labelBorderColor = GraphicalSetting.getDomain1Color();
			break;
		case 2:
			labelBorderColor = GraphicalSetting.getDomain2Color();
			break;
		case 3:
			labelBorderColor = GraphicalSetting.getDomain3Color();
			break;
		// Domain numbers outside 1 to 3, including 0 and negatives, get the domain 1 color.
		default:
			labelBorderColor = GraphicalSetting.getDomain1Color();
		}
		peripheral.setBorder(new TextBubbleBorder(labelBorderColor, 1, 8, 0, 3, 4,
				3));
	}

	public static Color getDomain1Color() {
		return Constant.DOMAIN1_COLOR;
	}

	public static Color getDomain2Color() {
		return Constant.DOMAIN2_COLOR;
	}

	public static Color getDomain3Color() {
		return Constant.DOMAIN3_COLOR;
	}

	public static Color getCore1Color() {
		return Constant.CORE1_COLOR;
	}

	public static Color getCore2Color() {
		return Constant.CORE2_COLOR;
	}

	/**
	 * Set a specific height to domain 2 panel as a function of the variant
	 * 
	 * @return int, height of the domain 2 panel
	 */
	public static int getDomain2PanelHeight() {
		int height = Constant.DOMAIN2_PANEL_HEIGHT;
		// Only variant 2 gets the taller domain 2 height; every other variant uses the default.
		if (VariantSelector.getVariant() == 2) {
			height = Constant.DOMAIN2_PANEL_HEIGHT_DOMAIN_MULTICORE;
		}
		return height;
	}

	/**
	 * Set a specific width to a Core panel as a function of the variant
	 * 
	 * @return int, width of the core panel
	 */
	public static int getCorePanelWidth() {
		int width = 0;
		// Only variant 3 uses the no-domain width; every other variant, including unknown ones,
		// gets the domain multicore width.
		if (VariantSelector.getVariant() == 3) {
			width = Constant.CORE_PANEL_WIDTH_MULTICORE_NODOMAIN;
		} else {
			width = Constant.CORE_PANEL_WIDTH_DOMAIN_MULTICORE;
		}
		return width;
	}

	/**
	 * 
	 * @return width of a domain panel, holding two core panels
	 */
	public static int getDomainPanelWidth() {
		// Always uses the domain multicore width, whatever the variant; for example, a core width
		// of 300 and a spacing of 10 give 610.
		return Constant.CORE_PANEL_WIDTH_DOMAIN_MULTICORE * 2
				+ Constant.CORE_PANEL_WIDTH_SECURITY_SPACE;
	}

	/**
	 * 
	 * @param domainNumber
	 * @return height of the panel of the given domain
	 */
	public static int getdomainCorePanelHeight(final int domainNumber) {

		int height = 0;
		switch (domainNumber) {
		case 1:
			height = Constant.DOMAIN1_PANEL_HEIGHT;
			break;
		case 2:
			height = GraphicalSetting.getDomain2PanelHeight();
			break;
		case 3:
			height = Constant.DOMAIN3_PANEL_HEIGHT;
			break;
		default:
			// Unknown domain numbers get the domain 3 height, whereas unknown domains get the
			// domain 1 bubble color.
			height = Constant.DOMAIN3_PANEL_HEIGHT;
			break;
		}
		return height;
	}

	/**
	 * 
	 * @return Dimension of the dialog window as a function of the variant
	 */
	public static Dimension getStepDialogMinimumDimension() {
		Dimension dimension;
		// Each case returns half the size from getStepDialogPreferredDimension, so the two
		// switches must change together; for example, 1000x801 becomes 500x400 because integer
		// division truncates.
		switch (VariantSelector.getVariant()) {
		case 1: {
			Traces.debugTrace("[GraphicalSetting/getStepDialogMinimumDimension] here...");
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_SINGLECORE / 2,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_SINGLECORE / 2);
		}
			break;
		case 2: {
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_MULTICORE / 2,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_MULTICORE / 2);
		}
			break;
		// Variants 2 and 3 share the multicore window size.
		case 3: {
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_MULTICORE / 2,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_MULTICORE / 2);
		}
			break;
		case 4: {
			// The SMPS gap is added before halving, so the minimum grows by half the gap; the
			// default case never adds it.
			int height = Constant.STEP_DIALOG_WINDOW_HEIGHT_SINGLECORE_NODOMAIN;
			if (PowerInfo.getPowerInfo().isMcuWithSmps()) {
				height += Constant.STEP_DIALOG_SMPS_WINDOW_VERTICAL_GAP;
			}
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_SINGLECORE_NODOMAIN / 2,
					height / 2);
		}
			break;
		default:
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_SINGLECORE_NODOMAIN / 2,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_SINGLECORE_NODOMAIN / 2);
			break;
		}
		return dimension;
	}

	/**
	 * 
	 * @return Dimension of the dialog window as a function of the variant
	 */
	public static Dimension getStepDialogPreferredDimension() {
		Dimension dimension;
		// The cases must match getStepDialogMinimumDimension, which returns half of these sizes.
		switch (VariantSelector.getVariant()) {
		case 1: {
			Traces.debugTrace("[GraphicalSetting/getStepDialogMinimumDimension] here...");
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_SINGLECORE,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_SINGLECORE);
		}
			break;
		case 2: {
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_MULTICORE,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_MULTICORE);
		}
			break;
		case 3: {
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_DOMAIN_MULTICORE,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_MULTICORE);
		}
			break;
		case 4: {
			int height = Constant.STEP_DIALOG_WINDOW_HEIGHT_SINGLECORE_NODOMAIN;
			if (PowerInfo.getPowerInfo().isMcuWithSmps()) {
				height += Constant.STEP_DIALOG_SMPS_WINDOW_VERTICAL_GAP;
			}
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_SINGLECORE_NODOMAIN,
					height);
		}
			break;
		default:
			dimension = new Dimension(
					Constant.STEP_DIALOG_WINDOW_WIDTH_SINGLECORE_NODOMAIN,
					Constant.STEP_DIALOG_WINDOW_HEIGHT_SINGLECORE_NODOMAIN);
			break;
		}
		return dimension;
	}

	/**
	 * 
	 * Generate a bubble JLabel
	 * 
	 * @param name,
	 *            String, name of the label
	 * @return the bubble label
	 */
	public static JLabel getBubbleLabel(final String name) {
		final JLabel nameLabel = new JLabel(name);
		/**
		 * Selects font in UIManager.defaults
		 */
		nameLabel.setFont(UIManager.getDefaults().getFont(PCC_PLAIN_FONT));
		nameLabel.setBorder(new TextBubbleBorder(Constant.DARK_GREY_COLOR,
				1, 8, 0, 3, 4, 3));
		// Swing labels are not opaque by default, so without this the white background would not
		// be painted.
		nameLabel.setOpaque(true);
		nameLabel.setBackground(STGraphicChart.WhiteBG.getColor());
		return nameLabel;
	}

	/**
	 * Create the Label with font set in UIManager.defaults
	 *
	 * @param name
	 * @return the label
	 */
	public static JLabel createPlainFontLabel(final String name) {
		JLabel label = new JLabel(name);
		label.setFont(UIManager.getDefaults().getFont(PCC_PLAIN_FONT));
		return label;
	}

		/**
	 * Create the dark blue leading Label with font set in UIManager.defaults
	 *
	 * @param name
	 * @return the label
	 */
	public static JLabel createDarkBluePlainFontLeadingLabel(final String name) {
		JLabel label = new JLabel(name,SwingConstants.LEADING);
		label.setFont(UIManager.getDefaults().getFont(PCC_PLAIN_FONT));
		label.setForeground(STGraphicChart.DarkBlue.getColor());
		return label;
	}

	/**
	 * Unlike the label above, this sets no font, so it keeps the look-and-feel default label font.
	 */
	public static JLabel createDarkBluePlainFontLeadingLargeLabel(final String name) {
		JLabel label = new JLabel(name,SwingConstants.LEADING);
		label.setForeground(STGraphicChart.DarkBlue.getColor());
		return label;
	}

	public static JLabel createDarkBluePlainFontLeadingLargeBoldLabel(final String name) {
		JLabel label = new JLabel(name,SwingConstants.LEADING);
		label.setForeground(STGraphicChart.DarkBlue.getColor());
    // This font comes from STFonts, not from the UIManager defaults key.
    label.setFont(STFonts.getFONT_SMALL_BOLD());

		return label;
	}


	/**
	 * Create the Label with bold font set in UIManager.defaults
	 *
	 * @param name
	 * @return the label
	 */
	public static JLabel createBoldFontLabel(final String name) {
		JLabel label = new JLabel(name);
		label.setFont(UIManager.getDefaults().getFont(PCC_BOLD_FONT));
		return label;
	}

	/**
	 * Set the border title with font set in UIManager.defaults
	 *
	 * @param border
	 */
	public static void setPlainFontBorder(final TitledBorder border) {
		border.setTitleFont(UIManager.getDefaults().getFont(PCC_PLAIN_FONT));
	}

	/**
	 * Set the component font with font set in UIManager.defaults
	 *
	 * @param component
	 */
	public static void setPlainFont(final JComponent component) {
		component.setFont(UIManager.getDefaults().getFont(PCC_PLAIN_FONT));
	}

	/**
	 * 
	 * Paint the combo box foreground dark gray, or light gray when it holds a
	 * single item
	 *
	 * @param comboBox
	 */
	public static void setComboxColor(final JComboBox comboBox) {
		// Dark gray is set before the single-item check, so calling this again after items are
		// added restores dark gray; an empty combo box stays dark gray.
		comboBox.setForeground(STGraphicChart.DarkGray.getColor());
		if (comboBox.getItemCount() == 1) {
			comboBox.setForeground(STGraphicChart.LightGray.getColor());
		}
	}

}
