/*
 * Modal dialog that shows an external SMPS's values from a caller-supplied list, lets the user
 * edit them and records whether OK or Cancel closed it. The list order is name, Vin, off current,
 * quiescent current, Vout, efficiency. The constructor builds the form, packs it and blocks in
 * setVisible until the dialog is disposed, so the caller reads isAddFlag and the getters after the
 * constructor returns. Each numeric field is a FormattedEditSmpsField that checks every commit
 * against a per-field range and, on bad input, warns and falls back to the matching value from the
 * same list.
 */
package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
class EditUserSmpsDialog extends JDialog {

	/**
	 * Owner frame, also used as the parent of the warning dialogs raised by the inner field class.
	 */
	private Frame frame;

	// Sub Panels
	private JPanel choicesPanel;
	// Fields
	private JTextField smpsName;
	/**
	 * Each numeric field holds a FormattedEditSmpsField; the getters below parse their current
	 * text rather than their committed value.
	 */
	private JTextField smpsVin;
	private JTextField smpsOffCurr;
	private JTextField smpsQCurr;
	private JTextField smpsVout;
	private JTextField smpsEff;
	// Flag to check if the changes was saved
	private boolean addFlag;

	/**
	 * Modal dialog to edit a user SMPS
	 *
	 * @param frame
	 *            owner frame
	 * @param windowName
	 *            window title
	 * @param values
	 *            initial values: name, Vin, off current, quiescent current, Vout, efficiency
	 */
	EditUserSmpsDialog(final Frame frame, final String windowName, final List<Object> values) {
		// Passing true makes the dialog modal, which is why setVisible at the end of the
		// constructor blocks until a button or the close box disposes it.
		super(frame, windowName, true);
		this.frame = frame;
		// This changes the owner frame's background, not the dialog's.
		this.frame.setBackground(STGraphicChart.WhiteBG.getColor());
		// The form must be built before pack so that pack sizes the dialog to its content.
		buildPanel(values);

		// Closing through the window's close box only disposes; addFlag keeps its default false,
		// so this reads as a cancel.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setResizable(false);
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	public String getSmpsName() {
		return smpsName.getText();
	}

	/**
	 * Float.parseFloat throws NumberFormatException if the text is not a number, for example when
	 * the field is empty.
	 */
	public float getSmpsVin() {
		return Float.parseFloat((smpsVin.getText()));
	}

	public float getSmpsOffCurr() {
		return Float.parseFloat((smpsOffCurr.getText()));
	}

	public float getSmpsQCurr() {
		return Float.parseFloat((smpsQCurr.getText()));
	}

	public float getSmpsVout() {
		return Float.parseFloat((smpsVout.getText()));
	}

	/**
	 * The cast truncates toward zero, so a text of "85.7" returns 85.
	 */
	public int getSmpsEff() {
		// The efficiency field accepts decimal input
		return (int) Float.parseFloat((smpsEff.getText()));
	}

	/**
	 * Always the external type, matching the disabled type label shown in the form.
	 */
	public String getSmpsType() {
		return PowerMsg.get().EXTERNAL;
	}
	
	/**
	 * @return the addFlag
	 */
	boolean isAddFlag() {
		return addFlag;
	}

	private void buildPanel(final List<Object> values) {
		this.setLayout(new BorderLayout());
		this.setBackground(STGraphicChart.WhiteBG.getColor());

		buildChoicesPanel(values);

		this.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.NORTH);
		this.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.WEST);
		this.add(choicesPanel, BorderLayout.CENTER);
		this.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.EAST);

		final JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));

		final JButton btnOK = new JButton(PowerMsg.get().OK_BUTTON);
		final JButton btnCancel = new JButton(PowerMsg.get().CANCEL_BUTTON);
		// The two listener fields are set by field initializers, which run before the constructor
		// body, so they are non-null here.
		btnOK.addActionListener(listenerForOK);
		btnCancel.addActionListener(listenerForCancel);
		panelButtons.add(btnOK);
		panelButtons.add(btnCancel);

		this.add(panelButtons, BorderLayout.SOUTH);

	}

	/**
	 * Set default TitleDorder
	 * 
	 * @param titledBorder
	 */
	private void setDefaultTitleBorder(final TitledBorder titledBorder) {
		titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
	}

	/**
	 * Build the panel holding the SMPS fields
	 */
	private void buildChoicesPanel(final List<Object> values) {

		choicesPanel = new JPanel();

		final TitledBorder borderTemp;
		final Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		borderTemp = BorderFactory.createTitledBorder(borderLine,
				String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().USER_SMPS));
		setDefaultTitleBorder(borderTemp);
		// Components fill the grid row by row in add order, so each label lands in the left column
		// and its field in the right.
		choicesPanel.setLayout(new GridLayout(8, 2));
		choicesPanel.setBorder(borderTemp);

		choicesPanel
				.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERY_NAME));
		// Index 0 must hold a String, because of the cast; the other indices are read through
		// toString.
		smpsName = new JTextField((String) values.get(0));
		choicesPanel.add(smpsName);

		// ******************************
		// *********VIN******************
		final DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
		decimalFormat.setGroupingSize(0);
		decimalFormat.setMaximumFractionDigits(6);
		final JLabel vinLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Vin (V)");
		vinLabel.setToolTipText(PowerMsg.get().SMPS_VIN_DESCRIPTION);
		choicesPanel.add(vinLabel);
		// decimalFormat is shared by the Vin, Vout and efficiency fields; each keeps up to six
		// fraction digits.
		smpsVin = new FormattedEditSmpsField(decimalFormat, "VIN", values);
		// setText shows the raw list value without going through the formatter, so no validation
		// happens here.
		smpsVin.setText(values.get(1).toString());
		smpsVin.setToolTipText(PowerMsg.get().TOOLTIP_CONSTRAINT_VIN);
		choicesPanel.add(smpsVin);

		// ********************************
		// *********OFFCURR****************
		final DecimalFormat nanoAmpFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		nanoAmpFormat.setGroupingSize(0);
		// Zero fraction digits, so the current fields are displayed in whole nanoamps.
		nanoAmpFormat.setMaximumFractionDigits(0);
		final JLabel offLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().OFFCURR + " (" + "nA" + ")");
		offLabel.setToolTipText(PowerMsg.get().SMPS_OFFCURRENT_DESCRIPTION);
		choicesPanel.add(offLabel);
		smpsOffCurr = new FormattedEditSmpsField(nanoAmpFormat, "OFFCURR", values);
		// The stored value is parsed and then truncated for display, for example 12.9 shows as
		// "12".
		final float offCurr = Float.parseFloat(values.get(2).toString());
		smpsOffCurr.setText(String.valueOf((int) offCurr));
		smpsOffCurr.setToolTipText(PowerMsg.get().TOOLTIP_CONSTRAINT_OFFCURRENT);
		choicesPanel.add(smpsOffCurr);

		// *******************************
		// ********QCURR******************
		final JLabel qCurrLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().QUIESCENT_CURRENT + " (" + "nA" + ")");
		qCurrLabel.setToolTipText(PowerMsg.get().SMPS_QCURRENT_DESCRIPTION);
		choicesPanel.add(qCurrLabel);
		smpsQCurr = new FormattedEditSmpsField(nanoAmpFormat, "QCURR", values);
		final float qCurr = Float.parseFloat(values.get(3).toString());
		smpsQCurr.setText(String.valueOf((int) qCurr));
		smpsQCurr.setToolTipText(PowerMsg.get().TOOLTIP_CONSTRAINT_QCURRENT);
		choicesPanel.add(smpsQCurr);

		// ********************************
		// ********VOUT******************
		final JLabel voutLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().VOUT +" (" + "V" + ")");
		voutLabel.setToolTipText(PowerMsg.get().SMPS_VOUT_DESCRIPTION);
		choicesPanel.add(voutLabel);
		smpsVout = new FormattedEditSmpsField(decimalFormat, "VOUT", values);
		smpsVout.setText(values.get(4).toString());
		smpsVout.setToolTipText(PowerMsg.get().TOOLTIP_CONSTRAINT_VOUT);
		choicesPanel.add(smpsVout);

		// *********************************
		// ********EFF******************
		final JLabel efficiencyLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().EFFICIENCY + " (" + "%" + ")");
		efficiencyLabel.setToolTipText(PowerMsg.get().SMPS_EFFICIENCY_DESCRIPTION);
		choicesPanel.add(efficiencyLabel);
		smpsEff = new FormattedEditSmpsField(decimalFormat, "EFF", values);
		smpsEff.setText(values.get(5).toString());
		smpsEff.setToolTipText(PowerMsg.get().TOOLTIP_CONSTRAINT_EFFICIENCY);
		choicesPanel.add(smpsEff);

		// *********************************
		// ******TYPE*******************
		final JLabel typeLabel = new JLabel(PowerMsg.get().TYPE);
		typeLabel.setToolTipText(PowerMsg.get().SMPS_TYPE_DESCRIPTION);
		choicesPanel.add(typeLabel);
		final JLabel typeValue = new JLabel(PowerMsg.get().EXTERNAL);
		typeValue.setToolTipText(PowerMsg.get().SMPS_TYPE_DESCRIPTION);
		// Disabled because the type cannot be edited; getSmpsType returns the same constant.
		typeValue.setEnabled(false);
		choicesPanel.add(typeValue);
	}

	/*
	 * ActionListeners of the Cancel and OK buttons
	 */
	private ActionListener listenerForCancel = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Set false flag
			addFlag = false;
			dispose();
		}
	};

	private ActionListener listenerForOK = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent e) {
			// Set true flag
			addFlag = true;
			dispose();
		}
	};

	/**
	 * Text field whose commitEdit validates the typed number against the range for its type key
	 * and shows a warning dialog when the input is rejected.
	 */
	private class FormattedEditSmpsField extends JFormattedTextField {

		private static final long serialVersionUID = 1L;
		private final String type;
		private List<Object> values;

		/**
		 * values is the list given to the dialog; it supplies the fallback value for each field.
		 */
		public FormattedEditSmpsField(final DecimalFormat f, final String type, final List<Object> values) {
			super(f);
			this.type = type;
			this.values = values;
		}

		@Override
		public void commitEdit() throws ParseException {
			final String newValue = this.getText();
			// The fallback is the value the dialog was opened with, not the last accepted entry.
			float oldVal = getDefaultValueByType(type);
			/*
			 * Validate the new value against the range allowed for this field.
			 * If it is not numeric or out of range, warn the user and
			 * rollback to the default value
			 */
			float newVal;
			String textToDisplay;
			try {
				// Try to parse the field value to float value
				newVal = Float.valueOf(newValue);
				// The keys must match the type strings passed to the constructor in
				// buildChoicesPanel; any other key skips all checks and keeps the typed value.
				switch (type) {
				case "VIN":
					if (newVal < Constant.MIN_SMPS_VIN) {
						textToDisplay = String.format("Incorrect value : %s\n"
								+ "Only values greater or equal to 1.8 are allowed!\n"
								+ "Revert to the default value: %s", newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;
					}
					break;
				// Both current fields share these checks. The upper check runs on the value left
				// by the lower check, so it tests the fallback value after a revert.
				case "OFFCURR": 
				case "QCURR":
					if (newVal < 0) {
						textToDisplay = String.format(
								"Incorrect value : %s\n" + "Only values greater or equal to 0 are allowed!\n"
										+ "Revert to the default value: %s",
								newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;
					}
					if (newVal > 100_000_000.0f) {
						textToDisplay = String.format(
								"Incorrect value : %s\n"
										+ "Only positive values less than 100000000 are allowed!\n"
										+ "Revert to the default value: %s",
								newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;	
					}
					break;
				case "VOUT":
					if (newVal < Constant.MIN_SMPS_VOUT) {
						textToDisplay = String.format("Incorrect value : %s\n"
								+ "Only values greater or equal to 1.05 are allowed!\n"
								+ "Revert to the default value: %s", newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;
					}
					if (newVal > Constant.MAX_SMPS_VOUT) {
						textToDisplay = String.format("Incorrect value : %s\n"
								+ "Only positive values less than 1.32 are allowed!\n"
								+ "Revert to the default value: %s", newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;	
					}
					break;
				case "EFF":
					// Zero is rejected, so the accepted range is above 0 and up to 100.
					if (newVal <= 0) {
						textToDisplay = String.format("Incorrect value : %s\n"
								+ "Only positive values between 0 and 100 are allowed!\n"
								+ "Revert to the default value: %s", newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;
					}
					// 100 itself passes, while 100.5 is reverted.
					if (newVal > 100.0f) {
						textToDisplay = String.format("Incorrect value : %s\n"
								+ "Only positive values between 0 and 100 are allowed!\n"
								+ "Revert to the default value: %s", newVal, oldVal);
						GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
						newVal = oldVal;	
					}
					break;
				default:
					break;
				}
			} catch (final NumberFormatException e) {
				textToDisplay = "Incorrect value : " + newValue + "\n"
						+ "Please enter a valid numeric value !" + "\n" + "Revert to the default value: " + oldVal;
				GuiUtils.showOptionDialog(frame, textToDisplay, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
				newVal = oldVal;
			}
			// setValue makes the formatter rewrite the text, so the getters parse the formatted
			// number. In a current field, for example, 12.7 is displayed as "13" because that
			// format has no fraction digits.
			setValue(newVal);
		}
		
		/**
		 * Get the default value by type
		 * @param type the type of text field
		 * @return the default value of the searched field
		 */
		private float getDefaultValueByType (String type) {
			// For an unknown type the fallback stays 0.
			float oldVal = 0;
			switch (type) {
			case "VIN":
				// The indices follow the list order given at construction: 1 Vin, 2 off current, 3
				// quiescent current, 4 Vout, 5 efficiency.
				oldVal = Float.parseFloat(values.get(1).toString());
				break;
			case "OFFCURR":
				oldVal = Float.parseFloat(values.get(2).toString());
				break;
			case "QCURR":
				oldVal = Float.parseFloat(values.get(3).toString());
				break;
			case "VOUT":
				oldVal = Float.parseFloat(values.get(4).toString());
				break;
			case "EFF":
				oldVal = Float.parseFloat(values.get(5).toString());
				break;
			default:
				break;
			}
			return oldVal;
		}
	}
}
