/*
 * Shows a modal form of six battery properties seeded from a caller's list, and lets the caller
 * read the edited values back once the form closes. The constructor builds the layout, then packs
 * and shows the dialog. Because the dialog is modal, setVisible blocks until OK, Cancel or the
 * window's close button disposes it, so the getters and isAddFlag are read after construction
 * returns. The five numeric fields share one US-locale DecimalFormat, and their commitEdit warns
 * the user about negative, over-large or unparsable input and replaces it with 0. OK sets addFlag
 * to true and Cancel sets it to false.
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
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Dialog used to add or modify the property of a battery.
 * <br>
 * This information can be retrieved from the panel through properly created getter()
 */
public final class EditUserBatteryDialog extends JDialog {

	/** serialVersionUID. */
	private static final long serialVersionUID = -600617316500286158L;

	/**
	 * Owner frame, kept so that the warning dialogs raised from commitEdit are parented to it.
	 */
	private Frame frame;
	private JPanel choicesPanel;
	private JTextField batteryName;
	private JTextField batteryCapacity;
	private JTextField batterySelfDischarge;
	private JTextField batteryNominalVoltage;
	private JTextField batteryMaxContCurrent;
	private JTextField batteryMaxPulseCurrent;
	/**
	 * Starts false, so closing the window from its title bar reads the same as Cancel.
	 */
	private boolean addFlag;

	/**
	 * values needs at least six entries: index 0 is cast to String, and indexes 1 to 5 are shown
	 * through toString. The owner frame's background is also changed here. The constructor returns
	 * only after the modal dialog is disposed.
	 */
	EditUserBatteryDialog(Frame frame, String windowName, List<Object> values) {
		super(frame, windowName, true);
		this.frame = frame;
		frame.setBackground(STGraphicChart.WhiteBG.getColor());
		buildPanel(values);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		pack();
		setResizable(false);
		setLocationRelativeTo(frame);
		setVisible(true);
	}

	/**
	 * Retrieve the modified battery name.
	 * @return edited battery name
	 */
	String getBatteryName(){
		return batteryName.getText();
	}
	/**
	 * Retrieve the modified battery Capacity
	 * @return modified battery capacity
	 */
	float getBatteryCapacity(){
		// Parses the displayed text, so the result is whatever commitEdit last rendered. Text that
		// is not a float, such as untouched seeded text, throws NumberFormatException.
		return Float.parseFloat(batteryCapacity.getText());
	}
	/**
	 * Retrieve the modified battery selfDischarge
	 * @return modified battery selfDischarge
	 */
	float getBatterySelfDischarge(){
		return Float.parseFloat(batterySelfDischarge.getText());
	}
	/**
	 * Retrieve the modified battery NominalVoltage
	 * @return modified battery NominalVoltage
	 */
	float getBatteryNominalVoltage(){
		return Float.parseFloat(batteryNominalVoltage.getText());
	}
	/**
	 * Retrieve the modified battery MaxContCurrent
	 * @return modified battery MaxContCurrent
	 */
	float getBatteryMaxContCurrent(){
		return Float.parseFloat(batteryMaxContCurrent.getText());
	}
	/**
	 * Retrieve the modified battery MaxPulseCurrent
	 * @return modified battery MaxPulseCurrent
	 */
	float getBatteryMaxPulseCurrent(){
		return Float.parseFloat(batteryMaxPulseCurrent.getText());
	}

	/**
	 * Tells whether the user confirmed the dialog.
	 * @return true if the dialog was closed with OK, false if cancelled
	 */
	boolean isAddFlag() {
		return addFlag;
	}

	private void buildPanel(List<Object> values) {
		setLayout(new BorderLayout());
		setBackground(STGraphicChart.WhiteBG.getColor());
		buildChoicesPanel(values);

		// The strips at NORTH, WEST and EAST are all given a width of 2 scaled units and a height
		// of 0.
		add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.NORTH);
		add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.WEST);
		add(choicesPanel, BorderLayout.CENTER);
		add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(2.0), 0)), BorderLayout.EAST);

		final JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		final JButton btnOK = new JButton(PowerMsg.get().OK_BUTTON + ' ');
		btnOK.setName("OK ");
		final JButton btnCancel = new JButton(PowerMsg.get().CANCEL_BUTTON);
		// The listener fields are already set here, because field initializers run right after
		// super(...) and before the constructor body calls buildPanel.
		btnOK.addActionListener(listenerForOK);
		btnCancel.addActionListener(listenerForCancel);
		panelButtons.add(btnOK);
		panelButtons.add(btnCancel);

		add(panelButtons, BorderLayout.SOUTH);
	}

	private void setDefaultTitleBorder(TitledBorder titledBorder) {
		titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
	}

	private void buildChoicesPanel(List<Object> values) {
		choicesPanel = new JPanel();
		Border borderLine = BorderFactory.createLineBorder(GraphicalSetting.getBorderedPanelDefaultColor());

		final TitledBorder borderTemp = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().USER_BATTERY));
		setDefaultTitleBorder(borderTemp);
		// There are 7 rows of 2 cells: six label/field pairs, plus the note label, which takes the
		// first cell of the last row.
		choicesPanel.setLayout(new GridLayout(7, 2));
		choicesPanel.setBorder(borderTemp);

		choicesPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERY_NAME));
		// A value that is not a String throws ClassCastException here, while null gives an empty
		// field.
		batteryName = new JTextField((String) values.get(0));
		batteryName.setName("BATTERY_NAME");
		choicesPanel.add(batteryName);

		// Locale.US fixes the decimal separator to '.', which is the only one Float.valueOf and
		// Float.parseFloat accept. A grouping size of 0 keeps thousands separators out of
		// formatted values, so 1234567 is shown as "1234567" rather than "1,234,567".
		final DecimalFormat f = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		f.setGroupingSize(0);

		choicesPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Capacity (mAh)"));
		batteryCapacity = new FormattedEditBatteryField(f);
		batteryCapacity.setName("BATTERY_CAPACITY");
		// setText does not go through commitEdit, so seeded values are checked only once the field
		// commits an edit.
		batteryCapacity.setText(values.get(1).toString());
		choicesPanel.add(batteryCapacity);

		choicesPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Self Discharge (" + PowerMsg.get().PERCENT_PER_MONTH_UNIT + ")"));
		batterySelfDischarge = new FormattedEditBatteryField(f);
		batterySelfDischarge.setText(values.get(2).toString());
		batterySelfDischarge.setName("BATTERY_SELF_DISCHARGE");
		choicesPanel.add(batterySelfDischarge);

		choicesPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Nominal Voltage (V)"));
		batteryNominalVoltage = new FormattedEditBatteryField(f);
		batteryNominalVoltage.setText(values.get(3).toString());
		batteryNominalVoltage.setName("BATTERY_NOMINAL_VOLTAGE");
		choicesPanel.add(batteryNominalVoltage);

		choicesPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Max Cont Current (mA)"));
		batteryMaxContCurrent = new FormattedEditBatteryField(f);
		batteryMaxContCurrent.setText(values.get(4).toString());
		batteryMaxContCurrent.setName("BATTERY_MAX_CONT_CURRENT");
		choicesPanel.add(batteryMaxContCurrent);

		choicesPanel.add(new JLabel("Max Pulse Current (mA)"));
		batteryMaxPulseCurrent = new FormattedEditBatteryField(f);
		batteryMaxPulseCurrent.setText(values.get(5).toString());
		batteryMaxPulseCurrent.setName("BATTERY_MAX_PULSE_CURRENT");
		choicesPanel.add(batteryMaxPulseCurrent);

		// The note explains the pulse-current field above it and sits alone in the last grid row.
		final JLabel unusedFieldLabel = new JLabel();
		unusedFieldLabel.setText(PowerMsg.get().MAX_PULSE_CURRENT_NOT_USED);
		choicesPanel.add(unusedFieldLabel);

	}

	/**
	 * This class override default behaviour when an edit is committed.
	 */
	private class FormattedEditBatteryField extends JFormattedTextField {

		/** serialVersionUID. */
		private static final long serialVersionUID = 1L;

		public FormattedEditBatteryField(DecimalFormat f) {
			super(f);
		}

		/**
		 * Validates the entered text; negative, too large or non-numeric values
		 * are reported to the user and replaced by 0.
		 */
		@Override
		public void commitEdit() throws ParseException {
			// Reads the raw text rather than parsing through the formatter, so Float.valueOf rules
			// apply. For example, "1e3" becomes 1000.0, while "abc" or "" throws
			// NumberFormatException and lands in the catch. This method never throws
			// ParseException itself.
			final String newValue = this.getText();
			// Stays 0, so every rejected entry falls back to 0 whatever the field held before.
			float oldVal = 0;
			float newVal;
			try {
				newVal = Float.valueOf(newValue);
				// Exactly 0 passes this check. For example, "-5" shows the warning and becomes 0.
				if (newVal < 0) {
					final String textToDisplay = "Incorrect value : " + newVal 
							+ "\nOnly values strictly greater than " + 0 + " are allowed!" 
							+ "\nRevert to the default value: " + oldVal;
					GuiUtils.showOptionDialog(
							EditUserBatteryDialog.this.frame,
							textToDisplay,
							PowerMsg.get().WARNING,
							JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
					newVal = oldVal;
				}

				// This runs after the negative check, and a value already reset to 0 cannot trip
				// it, so at most one warning appears per commit. For example, "2e8" (200000000) is
				// rejected, while exactly 100000000 is kept.
				if (newVal > 100000000) {
					final String textToDisplay = "Incorrect value : " + newVal 
							+ "\nOnly positive values less than 100000000 are allowed!" 
							+ "\nRevert to the default value: " + oldVal;
					GuiUtils.showOptionDialog(
							EditUserBatteryDialog.this.frame, textToDisplay,
							PowerMsg.get().WARNING,
							JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
					newVal = oldVal;
				}
			} catch (NumberFormatException e) {
				final String textToDisplay = "Incorrect value : " + newValue 
						+ "\nPlease enter a valid numeric value !" 
						+ "\nRevert to the default value: " + oldVal;
				GuiUtils.showOptionDialog(
						EditUserBatteryDialog.this.frame, textToDisplay, PowerMsg
						.get().WARNING, JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE,
						Constant.ICON_IMAGE);
				newVal = oldVal;
			}

			// setValue formats the Float through f, and the default three fraction digits apply.
			// For example, 1.23456 is displayed as "1.235", and that rounded text is what the
			// getters later parse.
			this.setValue(newVal);
		}
	}

	private ActionListener listenerForCancel = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// dispose ends the modal loop, letting the constructor return to the caller.
			addFlag = false;
			dispose();
		}
	};

	private ActionListener listenerForOK = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only this path sets the flag the caller checks before reading the getters.
			addFlag = true;
			dispose();
		}
	};


}
