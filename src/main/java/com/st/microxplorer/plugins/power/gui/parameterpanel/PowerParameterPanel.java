package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.components.swing.GuiUtils;
import com.st.components.util.SortedProperties;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.PowerPanel;
import com.st.microxplorer.plugins.power.gui.common.PowerIconsList;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.stobjects.STLevelThreeButton;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * Panel containing all information about a selected stm32 device
 *
 */
public final class PowerParameterPanel extends JXTaskPaneContainer {
	private static final long serialVersionUID = -7592412471828549148L;
	private Frame frame;

	// Task Pane
	private JXTaskPane microSelectionPanel;
	private JXTaskPane temperatureVddPanel;
	private JXTaskPane batteryPanel;
	private JXTaskPane smpsPanel;
	// Smps use checkbox and help buttons are in a JPanel so they can be showed/
	// hidden
	private JPanel smpsUsedCheckBoxAndHelpPanel;
	private JXTaskPane notesPanel;
	private JXTaskPane helpPanel;
	// Combo boxes
	private JComboBox<String> vddBox, temperatureBox;
	// Buttons
	private JButton batterySelectButton, batteryResetButton;
	// Spinners
	private SpinnerNumberModel modelInSeries, modelInParallel;
	JSpinner batteriesInSeries, batteriesInParallel;
	JButton smpsSelectButton;
	// Labels
	private JLabel batteryCapacityLabel, batterySelfDischargeLabel,
			batteryNominalVoltageLabel, batteryMaxContLabel, batteryMaxPulseLabel;
	private JLabel dataSheetLabel;
	private JLabel smpsUsedLabel, smpsVinLabel;
	// Checkbox
	private JCheckBox smpsUsedCheckBox;
	// Models data
	private PowerBattery powerBattery;
	private PowerSmps powerSmps;
	private PowerInfo powerInfo;
	private SortedProperties parameterPanelProperties;
	private PropertyChangeSupport boundSupport;
	private static final String LINK_SINGLE_SD = "https://www.chipvendor.example/resource/en/datasheet/";
	private static final String LINK_SERIES_DS= "https://www.chipvendor.example/content/chipvendor_com/en/support/resources/resource-selector.html?querycriteria=productId=SS";
	// Attributes for listeners: inhibits combo-box events while they are filled
	boolean semaphore;
	// RF page: the rf panel
	private BlePane rfPane;

	/**
	 * Constructor
	 * 
	 * @param powerPanel
	 * @param frame
	 */
	public PowerParameterPanel(PowerPanel powerPanel, Frame frame) {
		// Propagate the Power Panel instance
		this.frame = frame;
		// Init power battery data
		this.powerBattery = PowerBattery.getPowerBattery();
		// Init power SMPS data
		this.powerSmps = PowerSmps.getPowerSmps();
		// Init the power info
		this.powerInfo = PowerInfo.getPowerInfo();

		this.parameterPanelProperties = new SortedProperties();
		this.boundSupport = new PropertyChangeSupport(this);
		boundSupport.addPropertyChangeListener(powerPanel);
		// Build the component
		buildSubPanels();
	}

	/**
	 * Build the sub-panels in the parameter panel
	 */
	private void buildSubPanels() {
		// The container is emptied first so panels are never added twice. The panels are then
		// added in display order, and the SMPS and RF panels are added only for MCUs that support
		// them.
		removeAll();
		buildMCUSelectedPanel();
		// Build the temperature/Vdd true sequence panel
		buildTemperatureVddPanel();
		// Build the Battery panel
		buildBatteryPanel();
		// Build the SMPS panel
		if (powerInfo.isMcuWithSmps()) {
			buildSmpsPanel();
		}
		if (powerInfo.isMcuWithRf()) {
			rfPane = new BlePane();
			// BLE values are restored from the project only during a configuration load. Otherwise
			// rfPane keeps its own defaults.
			if (SharedServices.loadConfigStatus)
				updateBle(powerInfo.getVdd());
		}
		buildNotesPanel();
		buildHelpPanel();
		// Add the panels into the global panel
		add(microSelectionPanel);
		add(temperatureVddPanel);
		add(batteryPanel);
		if (powerInfo.isMcuWithSmps()) {
			add(smpsPanel);
		}
		if (powerInfo.isMcuWithRf())
			add(rfPane.getPane());
		add(notesPanel);
		add(helpPanel);
		// Update combo-boxes contents
		updateVddBox();
		if (powerInfo.isMcuWithSeveralTemperatures()) {
			updateTemperatureBox();
		}
	}

	/**
	 * Build the smps panel
	 */
	private void buildSmpsPanel() {
		smpsPanel = new JXTaskPane();
		smpsPanel.setTitle(PowerMsg.get().SMPS_NOT_USED);
		smpsPanel.setLayout(new GridLayout(2, 2));

		// Create the Select SMPS button
		smpsSelectButton = new JButton(PowerMsg.get().SELECT_BATTERY_BUTTON);
		smpsSelectButton.addActionListener(listenerForSelectSmpsButton);
		// The Select button stays disabled until the Use SMPS checkbox is ticked.
		smpsSelectButton.setEnabled(false);
		// Create the Use SMPS checkbox
		smpsUsedCheckBoxAndHelpPanel = new JPanel();
		smpsUsedCheckBoxAndHelpPanel.setLayout(new HorizontalLayout());

		smpsUsedCheckBox = new JCheckBox();
		smpsUsedCheckBox.addItemListener(listenerForSmpsUseCheckBox);

		smpsUsedLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().USE_SMPS);
		smpsUsedLabel.setToolTipText(PowerMsg.get().SMPS_NAME_DESCRIPTION);
		smpsPanel.add(smpsUsedLabel);
		
		STLevelThreeButton helpButtonSmpsDiagram = new STLevelThreeButton(PowerMsg.get().HELP_PANEL);
		helpButtonSmpsDiagram.setBorderPainted(false);
		helpButtonSmpsDiagram.setToolTipText(PowerMsg.get().SMPS_POWER_SCHEME_TOOLTIP);
		helpButtonSmpsDiagram.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is non-modal and disposed on close. A new one is created on every
				// click.
				JDialog imageFrame = new JDialog(frame, "STM32CubeMX PCC: " + PowerMsg.get().SMPS_POWER_SCHEME_BUTTON, false);
				imageFrame.add(new JLabel(PowerIconsList.SMPSPowerSupplyScheme.getIcon()));
				imageFrame.pack();
				imageFrame.setVisible(true);
				imageFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			}
		});
		
		smpsUsedCheckBoxAndHelpPanel.add(smpsUsedCheckBox);
		smpsUsedCheckBoxAndHelpPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(9.0), 0)));
		smpsUsedCheckBoxAndHelpPanel.add(helpButtonSmpsDiagram);
		smpsPanel.add(smpsUsedCheckBoxAndHelpPanel);
		smpsPanel.add(smpsSelectButton);
		// Get the default SMPS list
		List<String> defaultSmpsList = powerInfo.getDefaultSmpsList();
		// At one SMPS, change title
		if (defaultSmpsList.size() == 1) {
			smpsSelectButton.setText(PowerMsg.get().CHANGE);
		}
		smpsPanel.setAnimated(false);
	}

	/**
	 * Listener for Use SMPS checkbox
	 */
	private ItemListener listenerForSmpsUseCheckBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
			SequenceTableSmps sequenceTable = (SequenceTableSmps) SharedServices.currentSequenceTable;
			// Get the default SMPS list
			List<String> defaultSmpsList = powerInfo.getDefaultSmpsList();
			if (sequenceTable != null) {
				// All SMPS checkbox handling is skipped while a project is loading, because
				// updateSmps sets the checkbox and powerSmps itself during a load.
				if (!SharedServices.loadConfigStatus) {
					// Checkbox selected
					if (e.getStateChange() == ItemEvent.SELECTED) {
						smpsUsedCheckBox.setSelected(true);
						smpsSelectButton.setEnabled(true);
						powerSmps.setUsed(true);
						boundSupport.firePropertyChange("Smps Changed", "","true");
						// At one SMPS, change title and add fields
						boolean isOnlyOneSmps = defaultSmpsList.size() == 1;
						// With a single default SMPS there is nothing to pick, so its database
						// values are loaded and shown straight away. With several, the user must
						// go through the Select button.
						if (isOnlyOneSmps) {
							smpsSelectButton.setText(PowerMsg.get().CHANGE);
							// The SMPS input voltage is taken from the current Vdd through its
							// string form. This assumes a Vdd has been chosen; the checkbox is
							// only enabled once a non-zero Vdd exists.
							float vin = Float.parseFloat(powerInfo.getVdd().toString());
							float vOut = powerInfo.fetchSmpsVout(defaultSmpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
							float offCurr = powerInfo.fetchSmpsOffCurr(defaultSmpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
							float qCurr = powerInfo.fetchSmpsQCurr(defaultSmpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
							int eff = powerInfo.fetchSmpsEff(defaultSmpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
							String type = powerInfo.fetchSmpsType(defaultSmpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
							addFieldsToSmpsPanel();
							updateSmpsFields(defaultSmpsList.get(0), vin, offCurr, qCurr, vOut, eff, type);
							updateSmpsLabels(defaultSmpsList.get(0));
						}

					}
					// Checkbox deselected
					if (e.getStateChange() == ItemEvent.DESELECTED) {
						// When the sequence is empty the SMPS fields are removed directly.
						// Otherwise they are removed only if the user chose save or discard in
						// showWarning; on cancel the fields stay.
						boolean isSaving = true;
						if (sequenceTable.getRowCount() > 0) {
							isSaving = showWarning(sequenceTable);
						} else {
							boundSupport.firePropertyChange("Smps Changed", "", "true");
						}
						// Remove smps panel when smps checkbox is unchecked
						if (isSaving) {
							removeFieldsToSmpsPanel();
						}
					}
				}
			}
		}

	};

	/**
	 * Disable the Use SMPS checkbox when there is step(s) defined in the sequence table
	 */
	public void enableSmpsCheckBox() {
		if (powerInfo.isMcuWithSmps()) {
			// The checkbox is enabled only when the sequence is empty and a non-zero Vdd is set.
			// It is disabled in the other case only while the SMPS is unused, so a user who
			// already uses the SMPS can still untick it.
			if (SharedServices.currentSequenceTable.getRowCount() == 0 && powerInfo.getVdd() != null
					&& !powerInfo.getVdd().equals(0.0f)) {
				smpsUsedCheckBox.setEnabled(true);
				smpsUsedLabel.setEnabled(true);
			} else {
				if (!powerSmps.isUsed()) {
				smpsUsedCheckBox.setEnabled(false);
				smpsUsedLabel.setEnabled(false);
				}
			}
		}
	}

	// Build fields in the SMPS panel
	void addFieldsToSmpsPanel() {
		smpsPanel.removeAll();
		smpsPanel.setLayout(new GridLayout(8, 2));
		smpsPanel.add(smpsUsedLabel);
		smpsPanel.add(smpsUsedCheckBoxAndHelpPanel);
		smpsPanel.add(smpsSelectButton);
		// Add an empty line
		smpsPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), STGuiConst.resizeInt(1.0))));
		smpsVinLabel = new JLabel(powerSmps.getInputVoltage() + " " + "V");
		smpsVinLabel.setToolTipText(PowerMsg.get().SMPS_VIN_DESCRIPTION);
		JLabel smpsVoutLabel = new JLabel(powerSmps.getOutputVoltage() + " " + "V");
		smpsVoutLabel.setToolTipText(PowerMsg.get().SMPS_VOUT_DESCRIPTION);
		JLabel smpsOffCurrLabel = new JLabel(ConversionUnit.consumptionStringConversion(powerSmps.getOffCurrent()));
		smpsOffCurrLabel.setToolTipText(PowerMsg.get().SMPS_OFFCURRENT_DESCRIPTION);
		JLabel smpsQCurrLabel = new JLabel(ConversionUnit.consumptionStringConversion(powerSmps.getQuiescentCurrent()));
		smpsQCurrLabel.setToolTipText(PowerMsg.get().SMPS_QCURRENT_DESCRIPTION);
		JLabel smpsEffLabel = new JLabel(powerSmps.getPercentageOfEfficiency() + " " + "%");
		smpsEffLabel.setToolTipText(PowerMsg.get().SMPS_EFFICIENCY_DESCRIPTION);
		JLabel smpsTypeLabel = new JLabel(powerSmps.getType());
		smpsTypeLabel.setToolTipText(PowerMsg.get().SMPS_TYPE_DESCRIPTION);
		// Add the label fields
		JLabel vinLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().VIN);
		vinLabel.setToolTipText(PowerMsg.get().SMPS_VIN_DESCRIPTION);
		smpsPanel.add(vinLabel);
		smpsPanel.add(smpsVinLabel);
		JLabel voutLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().VOUT);
		voutLabel.setToolTipText(PowerMsg.get().SMPS_VOUT_DESCRIPTION);
		smpsPanel.add(voutLabel);
		smpsPanel.add(smpsVoutLabel);
		JLabel offcurrLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().OFFCURR);
		offcurrLabel.setToolTipText(PowerMsg.get().SMPS_OFFCURRENT_DESCRIPTION);
		smpsPanel.add(offcurrLabel);
		smpsPanel.add(smpsOffCurrLabel);
		JLabel qcurrLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().QCURR);
		qcurrLabel.setToolTipText(PowerMsg.get().SMPS_QCURRENT_DESCRIPTION);
		smpsPanel.add(qcurrLabel);
		smpsPanel.add(smpsQCurrLabel);
		JLabel efficiencyLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().EFFICIENCY);
		efficiencyLabel.setToolTipText(PowerMsg.get().SMPS_EFFICIENCY_DESCRIPTION);
		smpsPanel.add(efficiencyLabel);
		smpsPanel.add(smpsEffLabel);
		JLabel typeLabel = new JLabel(PowerMsg.get().TYPE);
		typeLabel.setToolTipText(PowerMsg.get().SMPS_TYPE_DESCRIPTION);
		smpsPanel.add(typeLabel);
		smpsPanel.add(smpsTypeLabel);
		smpsUsedCheckBox.setToolTipText(PowerMsg.get().SMPS_SEQUENCE_MUST_BE_EMPTY);
		smpsPanel.setToolTipText(PowerMsg.get().SMPS_SEQUENCE_MUST_BE_EMPTY);
		smpsPanel.validate();
	}

	/**
	 * Remove fields added in the SMPS panel
	 */
	private void removeFieldsToSmpsPanel() {
		smpsPanel.removeAll();
		smpsPanel.setTitle(PowerMsg.get().SMPS_NOT_USED);
		smpsPanel.setLayout(new GridLayout(2, 2));
		smpsPanel.add(smpsUsedLabel);
		smpsPanel.add(smpsUsedCheckBoxAndHelpPanel);
		smpsPanel.add(smpsSelectButton);
		smpsUsedCheckBox.setSelected(false);
		smpsSelectButton.setEnabled(false);
		powerSmps.reset();
	}

	// Build the MCU selected subPanel
	private void buildMCUSelectedPanel() {
		microSelectionPanel = new JXTaskPane();
		microSelectionPanel.setTitle(powerInfo.getPartNumber());
		microSelectionPanel.setAnimated(false);
		microSelectionPanel.setCollapsed(true);
		// Add labels for part number, Series STM32Lx and the line (e.g. 41XX)
		microSelectionPanel.setLayout(new GridLayout(3, 2));
		microSelectionPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().SERIES));
		// The "STM32L4+" family is shown by name in place of the series reported by powerInfo.
		if (MxSystem.getMxMcu().getRealFamily().contentEquals("STM32L4+")) {
		   microSelectionPanel.add(new JLabel("STM32L4+"));
		   }
		else {
		   microSelectionPanel.add(new JLabel(powerInfo.getSeries()));
		   }
		microSelectionPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().LINE));
		microSelectionPanel.add(new JLabel(powerInfo.getLine()));

		// Create the datasheet label as an hyper link to the datasheet, or to
		// the series datasheet list when no single datasheet is available
		dataSheetLabel = new JLabel();
		dataSheetLabel.setText(
				String.format("<HTML><FONT color = \"" + Constant.BLUE_COLOR_CODE + "\"><U>%s</U></FONT></HTML>", PowerMsg.get().DS));
		dataSheetLabel.setToolTipText(null);
		dataSheetLabel.addMouseListener(new MouseAdapter() {
			URI STLink;
			String seriesName = powerInfo.getSeries();
			String tooltip = PowerMsg.get().DS_TOOLTIP;

			@Override
			public void mouseEntered(MouseEvent event) {
				//only at single DS availability we can provide a link to the direct DS. Otherwise (not yet available) 
				//we provide a link to the generic series table
				if (!powerInfo.getDatasheetInternetId().contentEquals("not yet available")) {
					tooltip = PowerMsg.get().DS_LINK_TOOLTIP + LINK_SINGLE_SD + powerInfo.getDatasheetInternetId() + ".pdf";
				}
				else {
					tooltip = seriesName + PowerMsg.get().SERIES_LINK_TOOLTIP + LINK_SERIES_DS;
					// Series with no case here get the series-list address with nothing appended.
					switch (seriesName.toUpperCase()) {
					case "STM32H7":
					    tooltip = tooltip + "1951$$resourceCategory=technical_literature$$resourceType=datasheet";
					    break;
					case "STM32F7":
					    tooltip = tooltip + "1858$$resourceCategory=technical_literature$$resourceType=datasheet";
					    break;
					case "STM32F4":
						tooltip = tooltip + "1577$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32F3":
						tooltip = tooltip + "1576$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32F2":
						tooltip = tooltip + "1575$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32F1":
						tooltip = tooltip + "1031$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32F0":
						tooltip = tooltip + "1574$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32L1":
						tooltip = tooltip + "1295$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32L0":
						tooltip = tooltip + "1817$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					case "STM32L4":
						tooltip = tooltip + "1580$$resourceCategory=technical_literature$$resourceType=datasheet";
						break;
					}
				}
				dataSheetLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				dataSheetLabel.setToolTipText(tooltip);
			}

			@Override
			public void mouseExited(MouseEvent event) {
				dataSheetLabel.setToolTipText(null);
				dataSheetLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				dataSheetLabel.repaint();
			}

			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				try {
				// The series list is used when the datasheet id is missing, or when the series is
				// not in the known set. A series outside the if-else chain below leaves STLink
				// null, or holding the previous click's value.
				if (!seriesName.equalsIgnoreCase("STM32L0") 
						&& !seriesName.equalsIgnoreCase("STM32L1") 
						&& !seriesName.equalsIgnoreCase("STM32L4")
						&& !seriesName.equalsIgnoreCase("STM32F0")
						&& !seriesName.equalsIgnoreCase("STM32F3")
						&& !seriesName.equalsIgnoreCase("STM32F4")
						&& !seriesName.equalsIgnoreCase("STM32F1")
						&& !seriesName.equalsIgnoreCase("STM32F2")
						&& !seriesName.equalsIgnoreCase("STM32F7")
						&& !seriesName.equalsIgnoreCase("STM32H7")
						&& !seriesName.equalsIgnoreCase("STM32G0")
						&& !seriesName.equalsIgnoreCase("STM32WB")
						&& !seriesName.equalsIgnoreCase("STM32MP1")
						&& !seriesName.equalsIgnoreCase("STM32G4")
						|| powerInfo.getDatasheetInternetId().contentEquals("not yet available") ) {	
					//update link for series 
					if (seriesName.equalsIgnoreCase("STM32H7")) {
						 STLink = new URI(LINK_SERIES_DS + "1951$$resourceCategory=technical_literature$$resourceType=datasheet");
					} else if (seriesName.equalsIgnoreCase("STM32F7")) 
						STLink = new URI(LINK_SERIES_DS + "1858$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32F4")) 
						STLink = new URI(LINK_SERIES_DS + "1577$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32F2")) 
						 STLink = new URI(LINK_SERIES_DS + "1575$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32F0")) 
						 STLink = new URI(LINK_SERIES_DS + "1574$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32F3"))
						 STLink = new URI(LINK_SERIES_DS + "1576$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32L0"))
						STLink = new URI(LINK_SERIES_DS + "1817$$resourceCategory=technical_literature$$resourceType=datasheet");	 
					 else if (seriesName.equalsIgnoreCase("STM32L1"))
						 STLink = new URI(LINK_SERIES_DS + "1295$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32L4"))
						 STLink = new URI(LINK_SERIES_DS + "1580$$resourceCategory=technical_literature$$resourceType=datasheet");
					 else if (seriesName.equalsIgnoreCase("STM32F1"))
						 STLink = new URI(LINK_SERIES_DS + "1031");
				}
				else {
					// Direct link to the single datasheet
					STLink = new URI(LINK_SINGLE_SD + powerInfo.getDatasheetInternetId() + ".pdf");
					}
				// A successful browse turns the label red, marking the link as visited.
				if (mouseEvent.getClickCount() > 0) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(STLink);
							dataSheetLabel.setText(String.format("<HTML><FONT color = \"" + Constant.RED_COLOR_CODE
									+ "\"><U>%s</U></FONT></HTML>", PowerMsg.get().DS));
						} catch (Exception ex) {
							String errorMessage = PowerMsg.get().URI_WARNING_MESSAGE + STLink;
							GuiUtils.showOptionDialog(frame, errorMessage, PowerMsg.get().ERROR_WINDOW,
									JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
						}
					}
				}
				} catch (URISyntaxException e) {
					Traces.exceptionTrace("[ParameterPanel] addMouseListener(mouseClicked): URISyntaxException caught - " + e.getMessage());
				}
			}

		});
		microSelectionPanel.add(dataSheetLabel);
		microSelectionPanel.add(new JLabel(powerInfo.getDatasheetDocIDAndRevision()));
	}

	/**
	 * Build the temperature vdd selection panel
	 */
	private void buildTemperatureVddPanel() {
		Traces.debugTrace("[PowerParameterPanel/buildTemperatureVddPanel] 55");
		temperatureVddPanel = new JXTaskPane();
		temperatureVddPanel.setTitle(PowerMsg.get().VDD_SELECTION);
		temperatureVddPanel.setLayout(new GridLayout(2, 2));
		// Junction temperature for MCUs with several temperatures, ambient otherwise
		String temperatureLabelName = PowerMsg.get().TA_AMBIENT, tooltipName = PowerMsg.get().AMBIENT_TEMPERATURE_LABEL;
		if (powerInfo.isMcuWithSeveralTemperatures()) {
			temperatureLabelName = PowerMsg.get().TJ_JUNCTION;
			if (powerInfo.isH7DualCoreSupported()) {
				tooltipName = "<html>" + PowerMsg.get().JUNCTION_TEMPERATURE_LABEL + " (Max is 140<span>&#176;</span>C" + " but not supported in PCC)</html>";
            } else {
			tooltipName = PowerMsg.get().JUNCTION_TEMPERATURE_LABEL;
            }
		}
		// Create the Tambient/Temp Junction header
		JLabel temperatureLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(String.format("%s", temperatureLabelName));
		JLabel temperatureValue = new JLabel();
		if (powerInfo.isMcuWithSeveralTemperatures()) {
			// Build the temperature combo-box
			temperatureBox = new JComboBox<String>();
			// Add the item listener
			temperatureBox.addItemListener(listenerForTemperatureBox);
		} else {
			// A single-temperature MCU shows its only temperature (list element 0) as a fixed
			// label instead of a combo-box, so temperatureBox stays null. Code that uses
			// temperatureBox first checks isMcuWithSeveralTemperatures.
			temperatureValue.setText(String.format("%d%sC", powerInfo.getTemperatureList().get(0), "\u00b0"));
		}
		if (powerInfo.isH7DualCoreSupported()) {
			temperatureLabel.setToolTipText(String.format("%s", tooltipName));
		} else {
			temperatureLabel.setToolTipText(tooltipName);
		}
		temperatureValue.setToolTipText(tooltipName);

		// Selected VDD
		JLabel vddLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(String.format("%s", PowerMsg.get().VDDHTML));
		vddLabel.setToolTipText(PowerMsg.get().VDD_LABEL);
		// Build the Vdd combo-box
		vddBox = new JComboBox<String>();
		vddBox.setName("VDD_BOX");
		vddBox.setToolTipText(PowerMsg.get().VDD_LABEL);
		// Add the item listener
		vddBox.addItemListener(listenerForVddBox);

		// Finally, add all labels
		temperatureVddPanel.add(temperatureLabel);
		if (powerInfo.isMcuWithSeveralTemperatures()) {
			temperatureVddPanel.add(temperatureBox);
		} else {
			temperatureVddPanel.add(temperatureValue);
		}
		Traces.infoTrace("[PowerParameterPanel/buildTemperatureVddPanel] 56");
		temperatureVddPanel.add(vddLabel);
		temperatureVddPanel.add(vddBox);
		temperatureVddPanel.setVisible(true);
		temperatureVddPanel.setAnimated(false);
		Traces.debugTrace("[PowerParameterPanel/buildTemperatureVddPanel] powerInfo.getTemperature(): "
				+ powerInfo.getTemperature());

		if (powerInfo.getVdd() != null ) {
			// The panel starts collapsed only when both a Vdd and a positive temperature are
			// already known.
			if (powerInfo.getTemperature() > 0) {
				temperatureVddPanel.setCollapsed(true);
			}
		}

		// Keep the panel expanded while Vdd or temperature is not selected
		temperatureVddPanel.addPropertyChangeListener("collapsed",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
					    // The collapsed listener reopens the panel at once while Vdd, or the
					    // temperature on multi-temperature MCUs, is still CHOOSE_ITEM. This keeps
					    // the user from hiding an incomplete selection.
					    if (vddBox.getSelectedItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					    		temperatureVddPanel.setCollapsed(false);
				                temperatureVddPanel.setToolTipText(PowerMsg.get().VDD_MUST_BE_SELECTED);
						}

					    if (powerInfo.isMcuWithSeveralTemperatures()) {
					    if (temperatureBox.getSelectedItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					    		temperatureVddPanel.setCollapsed(false);
				                temperatureVddPanel.setToolTipText("Temperature must be selected");
						}
					}
					}
				});
		Traces.infoTrace("[PowerParameterPanel/buildTemperatureVddPanel] 57");
	}

	/**
	 * Listener for the Vdd box
	 */
	private ItemListener listenerForVddBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] semaphore: " + semaphore);
			Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] event.getStateChange(): " + event.getStateChange());
			// Check if the combo-box is choosen and the the event is not
			// inhibited
			if (event.getStateChange() == ItemEvent.SELECTED && semaphore == false) {
				Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] event.getItem(): " + event.getItem());
				Float vdd;
				// Case: vdd is defined
				if (!event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Get the selected vdd and propagate vdd change information
					String vddString = String.valueOf(vddBox.getSelectedItem());
					vdd = Float.valueOf(vddString);
					Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] vdd: " + vdd);
				    vddBox.setForeground(STGraphicChart.BlackFG.getColor());
					vddBox.setToolTipText(PowerMsg.get().VDD_LABEL);
					powerInfo.setVdd(vdd);
					if (powerInfo.isMcuWithRf() && (rfPane != null))  rfPane.updateParametersLabel();
					Traces.infoTrace("[PowerParameterPanel/listenerForVddBox] 11");
					// In case of several temeperature we compute and update the table if temperature is defined as well
					if (powerInfo.isMcuWithSeveralTemperatures()&& temperatureBox.getSelectedItem() != null) {
						Traces.infoTrace("[PowerParameterPanel/listenerForVddBox] 22");
						Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] temperatureBox: " + temperatureBox);
						Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] temperatureBox.toString(): " + temperatureBox.toString());
						Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] temperatureBox.getSelectedItem(): " + temperatureBox.getSelectedItem());
						String temperatureString = String.valueOf(temperatureBox.getSelectedItem());
						// Case: temperature is defined
						if (!temperatureString.equals(PowerMsg.get().CHOOSE_ITEM)) {
							int temperature = Integer.parseInt(temperatureString);
							Traces.infoTrace("[PowerParameterPanel/listenerForVddBox] 33");
							powerInfo.getUseCasesAtOneTemperature(temperature);
						}
					}	
				} else {
					// Case: vdd not defined
					vdd = null;
					vddBox.setForeground(STGraphicChart.Fuchsia.getColor());
					vddBox.setToolTipText(PowerMsg.get().YOU_MUST_CHOOSE_VDD);
					Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] call_propagateVddChangedEvent: " + vdd);
					propagateVddChangedEvent(vdd);
					if (powerInfo.isMcuWithRf() && (rfPane != null)) rfPane.updateParametersLabel();
				}

				Traces.infoTrace("[PowerParameterPanel/listenerForVddBox] 44");
				// While a project is loading, battery and SMPS are restored from the saved
				// properties and the change is propagated at once, with no warning dialog and no
				// timer.
				if (SharedServices.loadConfigStatus == true) {
					restoreBatteryAndSmps(vdd);
					Traces.infoTrace("[PowerParameterPanel/enclosing_method] 55");
					propagateVddChangedEvent(vdd);
				} else {
					// Propagate to sequence table and save potential step
					AbstractSequenceTable sequenceTable = SharedServices.currentSequenceTable;
					if (sequenceTable != null) {
						Traces.debugTrace("[PowerParameterPanel/listenerForVddBox] timer call");
						TimerTask timerTask = new TimerTaskForSequenceSaving(sequenceTable, vdd);
						Timer timer = new Timer(true);
						// The sequence warning and propagateVddChangedEvent run on a daemon Timer
						// after 100 ms, not inside the item event, so the combo-box finishes its
						// own selection handling first. The task then hands its work back to the
						// Swing event thread.
						timer.schedule(timerTask, 100L);
					}
				}
				Traces.infoTrace("[PowerParameterPanel/listenerForVddBox] 66");
			}
		}
	};
	
	/**
	 * Listener for the Temperature box
	 */
	private ItemListener listenerForTemperatureBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			// Avoid event when not wanted by semaphore
			if (event.getStateChange() == ItemEvent.SELECTED && semaphore == false) {
				Traces.debugTrace("[PowerParameterPanel/listenerForTemperatureBox] start...");
				Float vdd = null;
				int temperature;

				if (!event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Get the selected temperature
					String temperatureString = String.valueOf(temperatureBox.getSelectedItem());
					// Propagate temperature change information
					temperature = Integer.parseInt(temperatureString);
					temperatureBox.setForeground(STGraphicChart.BlackFG.getColor());
					temperatureBox.setToolTipText("Temperature in Celcius");
					powerInfo.setTemperature(temperature);
					// Get the selected Vdd
					String vddString = String.valueOf(vddBox.getSelectedItem());
					Traces.debugTrace("[PowerParameterPanel/listenerForTemperatureBox] temperature: " + temperature);
					// Update also the sequence table
					if (!vddString.equals(PowerMsg.get().CHOOSE_ITEM)) {
						vdd = Float.valueOf(vddString);
						Traces.debugTrace("[PowerParameterPanel/enclosing_method] call_propagateTemperatureChangedEvent: " + vdd);
						propagateTemperatureChangedEvent(temperature);
						powerInfo.getUseCasesAtOneTemperature(temperature);

					}
				} else {
					// Temperature not defined
					Traces.debugTrace("[PowerParameterPanel.listenerForTemperatureBox.new ItemListener() {...}/itemStateChanged] Temperature: " + event.getItem());
					temperature = 0;
					temperatureBox.setForeground(STGraphicChart.Fuchsia.getColor());
					temperatureBox.setToolTipText("Choose Temperature");
					powerInfo.setTemperature(temperature);
					propagateTemperatureChangedEvent(temperature);
				}
				Traces.debugTrace("[PowerParameterPanel/listenerForTemperatureBox] Generate popup loadConfigStatus: " + SharedServices.loadConfigStatus);
				AbstractSequenceTable sequenceTable = SharedServices.currentSequenceTable;				
				if (sequenceTable != null) {
					if (!SharedServices.loadConfigStatus) {
						// The temperature has changed, sequence is lost, save it, if needed and ask to clear
						TimerTask timerTask = new TimerTaskForSequenceSaving(sequenceTable, temperature);
						Timer timer = new Timer(true);
						// The same deferred path is used for temperature. It runs only outside
						// project loading, so restoring a saved configuration never asks to save
						// or clear the sequence.
						timer.schedule(timerTask, 100L);
					}
				}
			}
		}
	};

	/**
	 * Apply the change on the Vdd combo-box
	 * 
	 * @return the Vdd data
	 */
	public Float getSelectedVdd() {
		String selection = vddBox.getSelectedItem().toString();

		if (selection.equalsIgnoreCase(PowerMsg.get().CHOOSE_ITEM)) {
			// CHOOSE_ITEM is reported as 0.0 instead of null, so callers see "not selected" as
			// zero.
			return 0.0f;
		} else {
			return Float.parseFloat(selection);
		}
	}

	/**
	 * Apply the change on the Temperature combo-box
	 * 
	 * @return the Temperature data
	 */
	public Float getSelectedTemperature() {
		// This dereferences temperatureBox, which exists only on MCUs with several temperatures.
		String selection = temperatureBox.getSelectedItem().toString();

		if (selection.equalsIgnoreCase(PowerMsg.get().CHOOSE_ITEM)) {
			return 0.0f;
		} else {
			return Float.parseFloat(selection);
		}
	}

	/**
	 * Update temperature value, update label, increment the modification flag
	 * and propagate the changes
	 * 
	 * @param temperature
	 *            power temperature
	 */
	private void propagateTemperatureChangedEvent(int temperature) {

		// Collapse the temp/Vdd panel and change label if we have a
		// temperature.
		if (temperature != 0) {
			// A temperature of 0 stands for "not selected": it opens the panel and resets the
			// title. Any other value collapses the panel and shows both values in the title.
			boundSupport.firePropertyChange("Temperature Changed", "", temperature);
			if (temperatureVddPanel.isValid()) {
				temperatureVddPanel.setCollapsed(true);
			}
			temperatureVddPanel.setToolTipText(null);
			// Display the new common title
			String panelTitle = "<html>T<sub>A</sub> %d%sC / V<sub>DD</sub> %sV</html>";
			if (powerInfo.isMcuWithSeveralTemperatures()) {
				panelTitle = "<html>T<sub>J</sub> %d%sC / V<sub>DD</sub> %sV</html>";
			}
			Traces.infoTrace("[PowerParameterPanel/propagateTemperatureChangedEvent] 03");
			// The combined title needs a Vdd, so it is left unchanged while Vdd is still unset.
			if (powerInfo.getVdd() != null) {
				temperatureVddPanel.setTitle(String.format(panelTitle,
						powerInfo.getTemperature(), "\u00b0", powerInfo.getVdd().toString()));
			}
		// No temperature selected
		} else {
		 boundSupport.firePropertyChange("Temperature Changed", "", Integer.valueOf(0));
		 temperatureVddPanel.setCollapsed(false);
		 temperatureVddPanel.setTitle("Temperature Selection");
		 temperatureVddPanel.setToolTipText("You must choose Temperature");
		}
	}

	/**
	 * propagate Vdd changes to the rest of PCC: battery, smps, etc. Collapse
	 * the Vdd selection panel
	 * 
	 * @param vdd
	 *            power Vdd
	 */
	private void propagateVddChangedEvent(Float vdd) {
		Traces.debugTrace("[PowerParameterPanel/propagateVddChangedEvent] vdd: " + vdd);
		
		// Collapse the temp/Vdd panel and change label if we have a Vdd
		if (vdd != null) {
			boundSupport.firePropertyChange("Vdd Changed", "", vdd);
			batterySelectButton.setEnabled(true);
			// The panel is collapsed only once it has been laid out (isValid). This guard is here
			// so the call skips a panel that has not been laid out yet, as during the first fill
			// from the constructor.
			if (temperatureVddPanel.isValid()) {
				temperatureVddPanel.setCollapsed(true);
			}
			temperatureVddPanel.setToolTipText(null);
			// Display the new common title
			String panelTitle = "<html>T<sub>A</sub> %d%sC / V<sub>DD</sub> %sV</html>";

			if (powerInfo.isMcuWithSeveralTemperatures()) {
				panelTitle = "<html>T<sub>J</sub> %d%sC / V<sub>DD</sub> %sV</html>";
			}
			temperatureVddPanel.setTitle(String.format(panelTitle,
					powerInfo.getTemperature(), "\u00b0", vdd.toString()));
			// If SMPS IP present in MCU, enable the Use SMPS checkbox and update the SMPS input voltage
			if (powerInfo.isMcuWithSmps() && SharedServices.currentSequenceTable.getRowCount() == 0) {
				smpsUsedCheckBox.setEnabled(true);
				smpsUsedLabel.setEnabled(true);
				// The displayed Vin follows the new Vdd only when the current SMPS is one of the
				// defaults. A user-defined SMPS keeps its own input voltage.
				if (smpsVinLabel != null && smpsVinLabel.isVisible()) {
					List<String> defaultSmpsList = powerInfo.getDefaultSmpsList();
				
				  for (String smps : defaultSmpsList) {
						if (smps.equalsIgnoreCase(powerSmps.getUserOrSTName())) {
							smpsVinLabel.setText(powerInfo.getVdd() + " " + "V");
					  }
				  }
				}
			}

		} else {
			// Vdd cleared
			boundSupport.firePropertyChange("Vdd Changed", "", Float.valueOf(0));
			batterySelectButton.setEnabled(false);
			// If SMPS IP present in MCU
			if (powerInfo.isMcuWithSmps()) {
				// Set Use SMPS checkbox to false and disable it
				smpsUsedCheckBox.setEnabled(false);
				smpsUsedLabel.setEnabled(false);
				// Remove SMPS fields
				removeFieldsToSmpsPanel();
			}
			temperatureVddPanel.setCollapsed(false);
			if (powerInfo.isMcuWithSeveralTemperatures()) {
				String panelTitle = "<html>T<sub>J</sub> / V<sub>DD</sub> Selection</html>";
				temperatureVddPanel.setTitle(String.format(panelTitle));
			} else {
				temperatureVddPanel.setTitle(PowerMsg.get().VDD_SELECTION);
			}
			temperatureVddPanel.setToolTipText(PowerMsg.get().YOU_MUST_CHOOSE_VDD);
		}
		// Update use cases only when both temperature and Vdd are specified
		if (!powerInfo.isMcuWithSeveralTemperatures() && powerInfo.getVdd() != null && powerInfo.getTemperature() > 0) {
			powerInfo.getAllUseCases();
		}
		if (powerInfo.isMcuWithSeveralTemperatures() && powerInfo.getVdd() != null && powerInfo.getTemperature() > 0) {			
			powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());	
		}
	}
							
	/**
	 * Listener for selecting SMPS when needed
	 */
	private ActionListener listenerForSelectSmpsButton = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			boolean lauchEditWindow = true;
			SequenceTableSmps sequenceTable = (SequenceTableSmps) SharedServices.currentSequenceTable;
			if (sequenceTable != null) {
				lauchEditWindow = showWarning(sequenceTable);
			} else {
				boundSupport.firePropertyChange("Smps Changed", "", "true");
			}
			// Open the SMPS selector once the sequence is empty or the user accepted
			if (lauchEditWindow || sequenceTable.getRowCount() == 0) {
				new SmpsSelectorWindow(frame, PowerMsg.get().SELECT_SMPS_WINDOW, PowerParameterPanel.this, 
						powerInfo);
			}
		}
	};

	/**
	 * Listener for selecting battery
	 */
	private ActionListener listenerForSelectBatteryButton = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			final AbstractSelectorWindow dialogWindows = new BatterySelectorWindow(frame, PowerMsg.get().AVAILABLE_BATTERIES_WINDOW,
			        PowerParameterPanel.this, powerInfo);

			// If the battery is selected
			if (dialogWindows.selectedFlag) {
				// Compute compatibility
				int stepNb = SharedServices.currentSequenceTable.checkBatteryCompatibilityWithSteps(0);
				if (stepNb != 0) {
					if (SharedServices.loadConfigStatus) {
						// In the configuration loading case
						powerBattery.setCompatibility("No");
					} else {
						// Generate error
						wrongBatterySelected(stepNb);
					}

				} else {
					powerBattery.setCompatibility("Yes");

				}
				String selectedBattery = powerBattery.getName();
				// Update labels
				batteryPanel.setTitle(formatBatterieSeriesParalleleTitle());
				boundSupport.firePropertyChange("Battery Changed", "", selectedBattery);
				Traces.debugTrace("[ParameterPanel] Battery changed - Project modified!!!");
				setConfigToModified();
			}
		}


	};

	// Update smps labels
	void updateSmpsLabels(String smpsName) {
		// The NOT_SET name leaves the SMPS panel collapsed-free and titled "not used". Any other
		// name rebuilds the detail fields.
		if (smpsName.equals(PowerMsg.get().NOT_SET_MESSAGE)) {
			// Set appropriate labels
			smpsPanel.setTitle(PowerMsg.get().SMPS_NOT_USED);
			// Maximize the panel
			smpsPanel.setCollapsed(false);
		} else {
			addFieldsToSmpsPanel();
			smpsSelectButton.setEnabled(true);
			// Set appropriate labels
			smpsPanel.setTitle(powerSmps.getUserOrSTName());
		}
		smpsPanel.validate();
	}

	/**
	 * Listener for cleaning battery
	 */
	private ActionListener listenerForResetBatteryButton = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Update battery with defaults
			updateBatteryFields(PowerMsg.get().BATTERY_NOT_SET, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			// Update labels
			updateBatteryLabels(PowerMsg.get().BATTERY_NOT_SET);
			// Resetting puts both spinners back to 1. Their change listeners, if registered,
			// recompute the totals from the cleared battery.
			modelInParallel.setValue(1);
			modelInSeries.setValue(1);
			removeFieldsToBatteryPanel();
		}
	};

	// Update battery labels
	void updateBatteryLabels(String batteryName) {
		// Reset labels
		if (batteryName.equals(PowerMsg.get().NOT_SET_MESSAGE)) {
			// Set appropriate labels
			batteryPanel.setTitle(PowerMsg.get().SELECT_BATTERY_WINDOW);
			// Maximize the panel
			batteryPanel.setCollapsed(false);
		} else {
			batteryPanel.setTitle(formatBatterieSeriesParalleleTitle());
			addFieldsToBatteryPanel();
		}
		updateCapacityLabel();
		batterySelfDischargeLabel.setText(powerBattery.getSelfDischarge() + " " + PowerMsg.get().PERCENT_PER_MONTH_UNIT);
		updateNominalVoltageLabel();
		updateMaxContLabel();
		updateMaxPulseLabel();
		batteryPanel.validate();
	}

	// Format the batteries number
	private String formatBatterieSeriesParalleleTitle() {
		return String.format("%s (%dx%d)", powerBattery.getName(), powerBattery.getCellsInSeries(),
				powerBattery.getCellsInParallel());
	}

	// Update battery fields
	void updateBatteryFields(String selectedBattery, Float capacity, Float selfDischarge, Float nominalVoltage,
			Float maxContCurrent, Float maxPulseCurrent) {
		// Update battery basic value
		powerBattery.update(selectedBattery, capacity, selfDischarge, nominalVoltage, maxContCurrent, maxPulseCurrent);
		// Compute/update total battery voltage
		float totalBatteryNominalVoltage = computeTotalNominalVoltage();
		powerBattery.setTotalNominalVoltage(totalBatteryNominalVoltage);
		// Compute some total values
		int cellsInParallel = (Integer) batteriesInParallel.getModel().getValue();
		// Cells in parallel multiply capacity and current limits, and cells in series multiply
		// voltage. For example, 2 parallel cells of 1000 mAh give 2000 mAh. The parallel count is
		// read from the spinner here, while updateTotalCapacity reads it from powerBattery.
		float totalBatteryCapacity = cellsInParallel * powerBattery.getCapacity();
		powerBattery.setTotalCapacity(totalBatteryCapacity);
		float totalBatteryMaxCont = cellsInParallel * powerBattery.getMaxContinuous();
		powerBattery.setBatteryTotalMaxContinuous(totalBatteryMaxCont);
		float totalBatteryMaxPulse = cellsInParallel * powerBattery.getMaxPulseCurrent();
		powerBattery.setBatteryTotalMaxPulse(totalBatteryMaxPulse);
		boundSupport.firePropertyChange("Total capacity changed", "", totalBatteryCapacity);
	}
	
	// Update SMPS fields
	void updateSmpsFields(String selectedSmps, float vin, float offCurr, float qCurr, 
			float vOut, int efficiency, String type) {
		powerSmps.update(selectedSmps, vin, offCurr, qCurr, vOut, efficiency, type);
	}
	/**
	 * Add the control button of the battery panel
	 * 
	 * @param isBatterySelected
	 *            boolean saying if the battery is selected
	 */
	private void addControlButtonToBatteryPanel(boolean isBatterySelected) {
		// Create the Select battery button
		batterySelectButton = new JButton();
		batterySelectButton.setName("Select");
		batterySelectButton.setText(PowerMsg.get().SELECT_BATTERY_BUTTON);
		batterySelectButton.addActionListener(listenerForSelectBatteryButton);
		// Create the Reset battery button
		if (isBatterySelected) {
			batterySelectButton.setText(PowerMsg.get().CHANGE);
			batteryResetButton = new JButton(PowerMsg.get().RESET_BATTERY_BUTTON);
			batteryResetButton.addActionListener(listenerForResetBatteryButton);
			batteryPanel.add(batteryResetButton);
		}
		// Add buttons
		batteryPanel.add(batterySelectButton);
	}

	// Remove fields added in the battery panel
	private void removeFieldsToBatteryPanel() {
		batteryPanel.removeAll();
		batteryPanel.setTitle(PowerMsg.get().BATTERY_SELECTION);
		batteryPanel.setLayout(new GridLayout(1, 1));
		addControlButtonToBatteryPanel(false);
		batteryPanel.setVisible(true);
		batterySelectButton.setEnabled(true);
	}

	/**
	 * Build fields in the battery panel
	 */
	void addFieldsToBatteryPanel() {
		batteryPanel.removeAll();
		batteryPanel.setLayout(new GridLayout(7, 2));
		addControlButtonToBatteryPanel(true);

		// Create the batteries input text area for series and parallels setting
		JPanel parallelHorizontalContainer = new JPanel();
		parallelHorizontalContainer.setLayout(new HorizontalLayout());
		batteriesInParallel.setToolTipText(PowerMsg.get().BATTERIES_IN_PARALLEL_TOOLTIP);
		batteriesInParallel.setValue(powerBattery.getCellsInParallel());
		JPanel seriesHorizontalContainer = new JPanel();
		seriesHorizontalContainer.setLayout(new HorizontalLayout());
		batteriesInSeries.setToolTipText(PowerMsg.get().BATTERIES_IN_SERIES_TOOLTIP);
		batteriesInSeries.setValue(powerBattery.getCellsInSeries());

		// Set to false to disable JSpinner input
		batteriesInParallel.setEnabled(false);
		batteriesInSeries.setEnabled(false);
		// No input verifier on the parallel spinner
		batteriesInParallel.setInputVerifier(null);
		// Add change listener
		modelInSeries.addChangeListener(seriesChangeListener);
		modelInParallel.addChangeListener(parallelChangeListener);

		// Create labels for capacity, self discharge, nominal voltage,
		// max continuous and max pulse current
		batteryCapacityLabel = new JLabel(powerBattery.getCapacity() + " " + "mAh");
		batterySelfDischargeLabel = new JLabel(
				powerBattery.getSelfDischarge() + " " + PowerMsg.get().PERCENT_PER_MONTH_UNIT);
		batteryNominalVoltageLabel = new JLabel(
				powerBattery.getNominalVoltage() + " " + "V");
		batteryMaxContLabel = new JLabel(powerBattery.getMaxContinuous() + " " + "mA");
		batteryMaxPulseLabel = new JLabel(powerBattery.getMaxPulseCurrent() + " " + "mA");
		// Add the top buttons
		batteryPanel.add(batterySelectButton);
		// Adding a component again moves it rather than duplicating it. This re-places the buttons
		// added by addControlButtonToBatteryPanel into the order of the 7x2 grid.
		batteryPanel.add(batteryResetButton);
		// Add the "series" text and series container input
		seriesHorizontalContainer
				.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().IN_SERIES_LABEL + " "));
		seriesHorizontalContainer.add(batteriesInSeries);
		// Add the "parallel" text and parallel container input
		parallelHorizontalContainer.add(
				GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().IN_PARALLEL_LABEL + " "));
		parallelHorizontalContainer.add(batteriesInParallel);
		// Add an empty line and the line with series and parallel containers
		batteryPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), 0)));
		batteryPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(1.0), 0)));
		batteryPanel.add(seriesHorizontalContainer);
		batteryPanel.add(parallelHorizontalContainer);
		// Add all others sub panels
		batteryPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().CAPACITY));
		batteryPanel.add(batteryCapacityLabel);
		batteryPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().SELF_DISCHARGE));
		batteryPanel.add(batterySelfDischargeLabel);
		batteryPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().NOMINAL_VOLTAGE));
		batteryPanel.add(batteryNominalVoltageLabel);
		batteryPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().MAX_CONT));
		batteryPanel.add(batteryMaxContLabel);
		// Need to update UI before showing
		batteryPanel.validate();
	}

	// Build battery panel
	private void buildBatteryPanel() {
		batteryPanel = new JXTaskPane();
		batteryPanel.setTitle(PowerMsg.get().BATTERY_SELECTION);
		batteryPanel.setLayout(new GridLayout(1, 2));

		// Create the Select battery button
		batterySelectButton = new JButton();
		batterySelectButton.setName("Select");
		batterySelectButton.setText(PowerMsg.get().SELECT_BATTERY_BUTTON);
		batterySelectButton.addActionListener(listenerForSelectBatteryButton);

		batteryPanel.add(batterySelectButton);
		batteryPanel.setVisible(true);
		// Battery selection stays disabled until a Vdd is chosen; propagateVddChangedEvent enables
		// and disables it.
		batterySelectButton.setEnabled(false);
		batteryPanel.setAnimated(false);

		// Add text input field
		modelInSeries = new SpinnerNumberModel(1, 1, 3, 1);
		batteriesInSeries = new JSpinner(modelInSeries);
		modelInParallel = new SpinnerNumberModel(1, 1, 3, 1);
		batteriesInParallel = new JSpinner(modelInParallel);

	}

	// Change listener for series containers of batteries
	private ChangeListener seriesChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent event) {
			// Update the value of cell in series
			int cellsInSeries = (Integer) batteriesInSeries.getModel().getValue();
			powerBattery.setCellsInSeries(cellsInSeries);
			updateNominalVoltage();
			setConfigToModified();
			// Update battery and panel title
			batteryPanel.setTitle(formatBatterieSeriesParalleleTitle());
		}
	};


	// Update the nominal voltage
	private void updateNominalVoltage() {
		float totalBatteryNominalVoltage = computeTotalNominalVoltage();
		powerBattery.setTotalNominalVoltage(totalBatteryNominalVoltage);
		updateNominalVoltageLabel();
	}

	// Compute the total nominal voltage
	private Float computeTotalNominalVoltage() {
		int cellsInSeries = powerBattery.getCellsInSeries();
		float nominalVoltage = powerBattery.getNominalVoltage();
		// The total nominal voltage is the per-cell voltage times the number of cells in series.
		// For example, 3.0 V with 2 cells gives 6.0 V.
		return Compute.multiply(nominalVoltage, cellsInSeries);
	}

	// Update nominal voltage battery label
	private void updateNominalVoltageLabel() {
		float totalNominalVoltage = powerBattery.getTotalNominalVoltage();
		batteryNominalVoltageLabel.setText(totalNominalVoltage + " " + "V");
	}
    /**
     * Get the battery information
     * @return the battery information
     */
    public PowerBattery getPowerBattery() {
            return powerBattery;
    }
	// Change listener for parallel containers of batteries
	private ChangeListener parallelChangeListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent event) {
			// Get the new parallel battery number
			int cellsInParallel = (Integer) batteriesInParallel.getModel().getValue();
			// Update battery values
			powerBattery.setCellsInParallel(cellsInParallel);
			updateTotalCapacity();
			updateMaxContCurrent();
			updateMaxPulseCurrent();
			// Set the project as modified
			setConfigToModified();
			// Update battery and panel title
			batteryPanel.setTitle(formatBatterieSeriesParalleleTitle());
			// Fire property change to propagate battery information
			float totalBatteryCapacity = powerBattery.getTotalCapacity();
			boundSupport.firePropertyChange("Total capacity changed", "", totalBatteryCapacity);
		}
	};

	// Update battery total capacity
	private void updateTotalCapacity() {
		int cellsInParallel = powerBattery.getCellsInParallel();
		float totalBatteryCapacity = cellsInParallel * powerBattery.getCapacity();
		powerBattery.setTotalCapacity(totalBatteryCapacity);
		updateCapacityLabel();
	}

	// Update the capacity label when the capacity is modified in the window
	// battery
	private void updateCapacityLabel() {
		float totalCapacity = powerBattery.getTotalCapacity();
		batteryCapacityLabel.setText(totalCapacity + " " + "mAh");
	}

	// Update the current max continuous
	private void updateMaxContCurrent() {
		int cellsInParallel = powerBattery.getCellsInParallel();
		float totalMaxContCurrent = cellsInParallel * powerBattery.getMaxContinuous();
		powerBattery.setBatteryTotalMaxContinuous(totalMaxContCurrent);
		updateMaxContLabel();
	}

	// Update max continuous battery label
	private void updateMaxContLabel() {
		float totalMaxContCurrent = powerBattery.getBatteryTotalMaxContinuous();
		batteryMaxContLabel.setText(totalMaxContCurrent + " " + "mA");
	}

	// Update the max pulse current and label
	private void updateMaxPulseCurrent() {
		int cellsInParallel = powerBattery.getCellsInParallel();
		float totalMaxPulseCurrent = cellsInParallel * powerBattery.getMaxPulseCurrent();
		powerBattery.setBatteryTotalMaxPulse(totalMaxPulseCurrent);
		updateMaxPulseLabel();
	}

	// Update max pulse battery label
	private void updateMaxPulseLabel() {
		float totalMaxPulseCurrent = powerBattery.getBatteryTotalMaxPulse();
		batteryMaxPulseLabel.setText(totalMaxPulseCurrent + " " + "mA");
	}

	/**
	 * Preset 3.0V for Vdd, or 3.3V when 3.0V is not available
	 * @return true if a value has been set
	 */
	private boolean presetVddValue() {
		// Return true if modified
		boolean presetDone = false;
		// 3.0 is preferred over 3.3. The selection fires the Vdd listener because semaphore is
		// already down at this point.
		if (isItemInComboBox(vddBox, "3.0")){
			int position = getItemPositionInComboBox(vddBox, "3.0");
			vddBox.setSelectedIndex(position);
			presetDone = true;
		}  else if (isItemInComboBox(vddBox, "3.3")) {
			int position = getItemPositionInComboBox(vddBox, "3.3");
			vddBox.setSelectedIndex(position);
			presetDone = true;
		} 
		return presetDone;
	}
	
	/**
	 * Preset 25° for temperature when available
	 * @return true if a value has been set
	 */
	private boolean presetTemperatureValue() {
		// Return true if modified
		boolean presetDone = false;
		     if (isItemInComboBox(temperatureBox, "25")) {
			int position = getItemPositionInComboBox(temperatureBox, "25");
			temperatureBox.setSelectedIndex(position);
			presetDone = true;
		     } 
		return presetDone;
	}

	/**
	 * Check the existence of an item in a JComboBox
	 * 
	 * @param comboBox
	 *            the comboBox
	 * @param item
	 *            to be checked
	 * @return true if the item is in the combo-box
	 */
	private boolean isItemInComboBox(JComboBox<String> comboBox, String item) {
		// This is a linear scan using exact string equality, so "3.0" does not match "3".
		int size = comboBox.getItemCount();
		boolean index, status = false;
		for (int i = 0; i < size; i++) {
			// Check if the item is found
			String currentItem = String.valueOf(comboBox.getItemAt(i));
			index = currentItem.equals(item);
			if (index == true) {
				status = true;
			}
		}
		return (status);
	}

	/**
	 * Obtain the position of a current item in the comboBox
	 * 
	 * @param comboBox
	 *            the comboBox
	 * @param item
	 *            the item to be compared
	 * @return the position of the item, 0 if not found
	 */
	private int getItemPositionInComboBox(JComboBox<String> comboBox, String item) {
		int size = comboBox.getItemCount();
		boolean index;
		int position = 0;
		for (int i = 0; i < size; i++) {
			// Check if the item is found
			String currentItem = String.valueOf(comboBox.getItemAt(i));
			// Get the item position
			index = currentItem.equals(item);
			if (index == true) {
				// The last match wins, and an item that is not found gives 0, which is the
				// CHOOSE_ITEM row when there is one. Callers check isItemInComboBox first.
				position = i;
			}
		}
		return position;
	}

	/**
	 * Update Vdd ComboBox.
         * At one Vdd value, fill the box with the only Vdd.
	 */
	public void updateVddBox() {
		List<String> vddList = powerInfo.getVddList();
		Float vddSaved = powerInfo.getVdd();
		// fillBox fires selection events while semaphore is set, and those events can overwrite
		// the stored Vdd. The saved value is put back right after the fill so the previous choice
		// survives a refill.
		fillBox(vddBox, vddList);
		powerInfo.setVdd(vddSaved);
		// Select the only one vdd
		if (vddBox.getItemCount() == 1) {
			vddBox.setSelectedIndex(0);
			vddBox.setForeground(STGraphicChart.LightGray.getColor());
			// No selection event fires for the only Vdd, so battery and SMPS are restored here as
			// the Vdd box listener does while a project is loading.
			if (SharedServices.loadConfigStatus) {
				restoreBatteryAndSmps(vddSaved);
			}
			propagateVddChangedEvent(vddSaved);
		} else {
			vddBox.setForeground(STGraphicChart.Black.getColor());
			// Do we already have some Vdd
			Float vdd = powerInfo.getVdd();
			// Select the previous not null vdd or set the default
			if (vdd != null) {
				// The index is taken in vddList, which has no CHOOSE_ITEM entry, so one is added
				// to land on the box row behind the leading CHOOSE_ITEM. For example, with list
				// ["1.8","3.0","3.3"] and saved vdd 3.0, indexOf gives 1 and row 2 is selected. A
				// saved value not in the list gives -1 + 1 = 0, which selects CHOOSE_ITEM.
				int index = vddList.indexOf(String.valueOf(vdd));
				vddBox.setSelectedIndex(index + 1);
			} else {
				//if we do not have a previous one, we choose 3.0 or 3.3V, otherwise the box is highlighted
				if (!presetVddValue()) {
					vddBox.setForeground(STGraphicChart.Fuchsia.getColor());
				}
			}
		}
	}

	/**
	 * Update Temperature ComboBox. Fill the box
         * At one temperature value, fill the box with the only temperature
         * Select temperature when not from the XML file.
	 *
	 */
	public void updateTemperatureBox() {
		List<Integer> temperatureList = powerInfo.getTemperatureList();
		Integer temperatureSaved = powerInfo.getTemperature();
		fillBox(temperatureBox, temperatureList);
		// The temperature is restored after the fill for the same reason as in updateVddBox:
		// events fired during the fill must not replace the saved value.
		powerInfo.setTemperature(temperatureSaved);
		// Select the only one temperature
		if (temperatureBox.getItemCount() == 1) {
			temperatureBox.setSelectedIndex(0);
			temperatureBox.setForeground(STGraphicChart.LightGray.getColor());
		} else {
			temperatureBox.setForeground(STGraphicChart.BlackFG.getColor());
			Integer temperature = powerInfo.getTemperature();
			Traces.debugTrace("[PowerParameterPanel/updateTemperatureBox] temperature: " + temperature);
			// The temperature list is searched for the stored Integer, and one is added to skip
			// the CHOOSE_ITEM row. A temperature of 0 (not chosen) is normally not in the list, so
			// index -1 selects row 0 (CHOOSE_ITEM), and the 25 degree preset below is then tried.
			Integer index = temperatureList.indexOf(temperature);
			temperatureBox.setSelectedIndex(index + 1);
			if (temperature == 0) {
				// If we do not have one, try to preset 25°, otherwise the box is highlighted
				if (!presetTemperatureValue()) {
					temperatureBox.setForeground(STGraphicChart.Fuchsia.getColor());
				}
			}
		}
	}

	/**
	 * Update ble labels
	 * @param vdd
	 */
	public void updateBle(Float vdd) {
		if (vdd != null) {
			// Test label mode
			String bleModeSelected = MxSystem.getMxSystem().getProperty("PCC.Ble.Mode", "NOT_SELECTED");
			// Get data length
			String blePayLoadSelected = MxSystem.getMxSystem().getProperty("PCC.Ble.DataLength", "6");
			// Get ConnectionInterval
			String bleConnectionIntervalSelected = MxSystem.getMxSystem().getProperty("PCC.Ble.ConnectionInterval",
					"1000");
			// Get PowerLevel
			String blePowerLevelSelected = MxSystem.getMxSystem().getProperty("PCC.Ble.PowerLevel", "Min");
			// Set current values
			rfPane.setBleMode(bleModeSelected);
			rfPane.updateOnBleModeChange();
			rfPane.setTxPayloadValue(Integer.parseInt(blePayLoadSelected));
			rfPane.updateOnTxPayloadValueChange();
			rfPane.setConnectionIntervalValue(Double.parseDouble(bleConnectionIntervalSelected));
			rfPane.updateOnConnectionIntervalValueChange();
			rfPane.setPowerLevel(blePowerLevelSelected);
			rfPane.updateOnPowerLevelChange();
		}
	}
	
	/**
	 * Restore battery and SMPS from the project file
	 * @param vdd
	 */
	private void restoreBatteryAndSmps(Float vdd) {
		updateBattery(vdd);
		if (powerInfo.isMcuWithSmps()) {
			updateSmps(vdd);
		}
	}

	/**
	 * Update battery fields using properties saved in the project file
	 * @param vdd
	 */
	public void updateBattery(Float vdd) {
		if (vdd != null) {			
			// Read the battery name in the project file
			String batteryName = MxSystem.getMxSystem().getProperty("PCC.Battery", PowerMsg.get().BATTERY_NOT_SET);
			// Read battery fields in the project file
			if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
				// Get all battery fields from the project file
				Float capacity = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Battery.Capacity", "0.0F"));
				Float selfDischarge = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Battery.SelfDischarge", "0.0F"));
				Float nominalVoltage = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Battery.NominalVoltage", "0.0F"));
				Float maxContCurrent = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Battery.MaxContinuous", "0.0F"));
				Float maxPulseCurrent = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Battery.MaxPulseCurrent", "0.0F"));
				// Check compatibility mode
				String compatibility = MxSystem.getMxSystem().getProperty("PCC.Battery.Compatibility", "");
				// Get series and parallels fields safely
				try {
					String cellsInSeries = MxSystem.getMxSystem().getProperty("PCC.Battery.InSeries", "");
					int inSeries = Integer.parseInt(cellsInSeries);
					// A missing, non-numeric or out-of-range saved count is ignored, and the
					// spinner keeps its current value.
					if (inSeries > 0 && inSeries < 4) {
						batteriesInSeries.getModel().setValue(inSeries);
						powerBattery.setCellsInSeries(inSeries);
					}
				} catch (NumberFormatException e) {
	
				}
				try {
					String cellsInParallel = MxSystem.getMxSystem().getProperty("PCC.Battery.InParallel", "");
					int inParallel = Integer.parseInt(cellsInParallel);
					if (inParallel > 0 && inParallel < 4) {
						batteriesInParallel.getModel().setValue(inParallel);
						powerBattery.setCellsInParallel(inParallel);
					}
				} catch (NumberFormatException e) {
	
				}
				powerBattery.setCompatibility(compatibility);
				// Update battery fields
				updateBatteryFields(batteryName, capacity, selfDischarge, nominalVoltage, maxContCurrent, maxPulseCurrent);
				// Update labels
				updateBatteryLabels(batteryName);
				// Enable series and parallels JSpinners
				batteriesInParallel.setEnabled(true);
				batteriesInSeries.setEnabled(true);
			}
		}
	}

	/**
	 * Update smps fields using properties saved in the project file
	 */
	private void updateSmps(Float vdd) {
		if (vdd != null) {
			// Read the smps name in the project file
			String smpsName = MxSystem.getMxSystem().getProperty("PCC.Smps.Name", PowerMsg.get().NOT_SET_MESSAGE);
			// Read SMPS fields in the project file
			if (!smpsName.equalsIgnoreCase(PowerMsg.get().NOT_SET_MESSAGE)) {
				// Get all SMPS fields from the project file
				float vin = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Smps.Vin", "0.0F"));
				float vout = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Smps.Vout", "0.0F"));
				float qcurr = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Smps.Qcurr", "0.0F"));
				float offcurr = Float.parseFloat(MxSystem.getMxSystem().getProperty("PCC.Smps.OffCurr", "0.0F"));
				// Integer.parseInt rejects the "0.0F" default, so a project that names an SMPS but
				// has no efficiency property throws here.
				Integer efficiency = Integer.parseInt(MxSystem.getMxSystem().getProperty("PCC.Smps.Efficiency", "0.0F"));
				String smpsType = MxSystem.getMxSystem().getProperty("PCC.Smps.Type", PowerMsg.get().NOT_SET_MESSAGE);
				Boolean isUsed = Boolean.parseBoolean(MxSystem.getMxSystem().getProperty("PCC.Smps.IsUsed", "false"));
				// Update Smps fields
				updateSmpsFields(smpsName, vin, offcurr, qcurr, vout, efficiency, smpsType);
				// Update labels
				updateSmpsLabels(smpsName);
				smpsUsedCheckBox.setSelected(isUsed);
				powerSmps.setUsed(isUsed);
				enableSmpsCheckBox();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void fillBox(@SuppressWarnings("rawtypes") JComboBox comboBox, @SuppressWarnings("rawtypes") List itemList) {
		Traces.debugTrace("[PowerParameterPanel/fillBox] itemList: " + itemList);
		@SuppressWarnings("rawtypes")
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		// Avoid modification of the box during fill
		semaphore = true;
		// Remove all elements of the box
		model.removeAllElements();
		comboBox.removeAllItems();
		// Add the choose item if needed
		if (itemList.size() > 1) {
			try {
			model.addElement(PowerMsg.get().CHOOSE_ITEM);
			} catch (Exception ex) {
				Traces.debugTrace("[PowerParameterPanel/fillBox] Exception: " + ex);
			}
		}
		// Add populate the box
		for (Object s : itemList) {
			model.addElement(s);
		}
		semaphore = false;
	}

	// Set as modified
	private void setConfigToModified() {
		boundSupport.firePropertyChange("Set config to modified", "", "true");
	}


	// Generate an error when the battery is not compatible
	private void wrongBatterySelected(int stepNb) {
		powerBattery.setCompatibility("No");
		float batteryMaxContinuous = powerBattery.getMaxContinuous();
		// The max continuous current is scaled by 1e6 before formatting, and the warning is
		// skipped when no limit (0) is defined.
		float batteryMaxContCurrent = batteryMaxContinuous * 1e6f;
		// Warn only when a max continuous current is defined
		if (batteryMaxContCurrent > 0) {
			String batteryName = powerBattery.getName();
			String batteryMaxContCurrentString = ConversionUnit.consumptionStringConversion(batteryMaxContCurrent);
			// Generate the message
			String warningMessage = "Found at least one step current higher than the max continuous current ("
					+ batteryMaxContCurrentString + ") of the " + batteryName + " battery !\n"
					+ "Example of non compatible step found: Step " + stepNb + "\n"
					+ "Please check your steps consumption or choose another battery.\n";
			GuiUtils.showOptionDialogWithCustomOptions(frame, warningMessage, PowerMsg.get().WARNING, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
					Constant.ICON_IMAGE, null, null);
		}
	}
	
	/**
	 * Build notes panel
	 */
	private void buildNotesPanel() {
		String seriesName = powerInfo.getSeries();
		String lineName = powerInfo.getLine();
		String datasheet = powerInfo.getDatasheetDocIDAndRevision();
		notesPanel = new JXTaskPane();
		notesPanel.setTitle(PowerMsg.get().INFO_NOTES_PANEL);
		notesPanel.add(new JLabel(String.format("%s", "<html><b>General Conditions</b></html>")));
		notesPanel.add(new JLabel(String.format("%s", "<html>PCC measurements are done in <b>typical</b> conditions except when explicitly mentioned and there is no load on I/O pins.</html>")));
		// Series specific notes
		switch (seriesName) {
		case "STM32MP1":
			notesPanel.add(new JLabel(String.format("%s", "<html>PCC measurements might be slightly different from datasheet rev1.</html>")));
			break;
		case "STM32H7":	
		    notesPanel.add(new JLabel(String.format("%s", "<html>Run and Sleep consumption measurements are performed with <b>CoreMark</b> code.</html>")));
		    notesPanel.add(new JLabel("  "));		    
		    notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
            if (powerInfo.isH7DualCoreSupported()) notesPanel.add(new JLabel(String.format("%s", "<html>Max " + PowerMsg.get().JUNCTION_TEMPERATURE_LABEL + " is <b>140</b><span>&#176;</span>C but not supported in PCC.</html>")));
            notesPanel.add(new JLabel(String.format("%s", "<html>Peripheral list in BAM, STOP STANDBY and VBAT modes might need adjustment.</html>")));
            notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals measurements are done for Vdd = <b>3.3</b> V.</html>")));
			break;
		case "STM32F0":
		case "STM32F3":
			notesPanel.add(new JLabel(String.format("%s", "<html>Run consumption measurements are performed with CoreMark code.</html>")));
			notesPanel.add(new JLabel(String.format("%s", "<html>Advanced peripheral Buses frequency value: fAPB1 = fCPU/2, fAPB2 = fCPU</html>")));
			notesPanel.add(new JLabel("  "));
			notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
			
			if (datasheet.contains("022265") || datasheet.contains("025832") || datasheet.contains("025451") || datasheet.contains("025004")
					|| datasheet.contains("025743") || datasheet.contains("023353") || datasheet.contains("025186") || datasheet.contains("025083")
					|| datasheet.contains("025146") || datasheet.contains("025147") || datasheet.contains("022691") || datasheet.contains("025409")
					|| datasheet.contains("026284"))
				notesPanel.add(new JLabel(String.format("%s", "<html>For Run and Sleep use cases based on HSE clock, measurements are done with Vdd = <b>3.3</b> V</html>")));
			if (datasheet.contains("024849"))
			notesPanel.add(new JLabel(String.format("%s", "<html>For Run use cases based on HSE clock, measurements are done with Vdd = <b>3.3</b> V</html>")));
			break;
		case "STM32F4":
    	case "STM32F7":
		case "STM32F2":
			notesPanel.add(new JLabel(
					String.format("%s", "<html>Run consumption measurements are performed with <b>CoreMark 1.0</b> code.</html>")));
			if (lineName.equalsIgnoreCase("STM32F401") || lineName.equalsIgnoreCase("STM32F410")
					|| lineName.equalsIgnoreCase("STM32F411") || lineName.equalsIgnoreCase("STM32F412")
					|| lineName.equalsIgnoreCase("STM32F413/423"))
				notesPanel.add(new JLabel(String.format("%s",
						"<html>Advanced Peripheral Buses frequency value: fAPB1 = fCPU/2, fAPB2 = fCPU.</html>")));
			else
				notesPanel.add(new JLabel(String.format("%s",
						"<html>Advanced Peripheral Buses frequency value: fAPB1 = fCPU/4, fAPB2 = fCPU/2.</html>")));
			notesPanel.add(new JLabel("  "));
			notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
			if (lineName.equalsIgnoreCase("STM32F401") || lineName.equalsIgnoreCase("STM32F411")) {
				notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals measurements are done in Power Scale2, only ART accelerator enabled.</html>")));
				if (datasheet.contains("025644")) {
					notesPanel.add(new JLabel(String.format("%s", "<html>Measurements in Stop and Standby are done at Vdd = <b>1.8</b> V</html>")));
				}
			} else if (datasheet.contains("024030") || datasheet.contains("024244")) {
				notesPanel.add(new JLabel(String.format("%s", "<html>Measurements in Stop are done at Vdd=3.3V only.</html>")));
				notesPanel.add(new JLabel(
						String.format("%s", "<html>Peripherals measurements are done with ART accelerator enabled.</html>")));
			} else if (seriesName.equalsIgnoreCase("STM32F2")) {
				notesPanel.add(new JLabel(
						String.format("%s", "<html>Peripherals consumption is based on measurements done only at max CPU Frequency.</html>")));
				notesPanel.add(new JLabel(
						String.format("%s", "<html>Peripherals measurements are done with Prefetch and Cache ON.</html>")));
			} else {
				notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals measurements are done with ART accelerator enabled.</html>")));
			}
			break;
		case "STM32L1":
			notesPanel.add(new JLabel(
					String.format("%s", "<html>Run consumption measurements are performed with <b>Dhrystone 2.1</b> code.</html>")));
			notesPanel.add(new JLabel(String.format("%s",
					"<html>Voltage Regulator is in Low Power mode for STOP, LOWPOWER_SLEEP and LOWPOWER_RUN modes.</html>")));
			notesPanel.add(new JLabel("  "));
			notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
			notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals measurements are done for Vdd = <b>3.0</b> V.</html>")));
			if (datasheet.contains("17659") || datasheet.contains("024295") || datasheet.contains("024330") || datasheet.contains("025966"))
				notesPanel.add(new JLabel(String.format("%s", "<html>Stop and Standby modes: consumption measurements are done for Vdd = <b>3.0</b> V.</html>")));
			break;
		case "STM32L0":
			notesPanel.add(new JLabel(
					String.format("%s", "<html>Run consumption measurements are performed with <b>Dhrystone 2.1</b> code.</html>")));
			notesPanel.add(new JLabel(String.format("%s",
					"<html>Voltage Regulator is in Low Power mode for STOP, LOWPOWER_SLEEP and LOWPOWER_RUN modes.</html>")));
			notesPanel.add(new JLabel("  "));
			notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
			break;
		case "STM32L4":
		case "STM32G0":
		case "STM32G4":
			if (datasheet.contains("029969") || datasheet.contains("029968") || datasheet.contains("029966") || datasheet.contains("029172")
					|| datasheet.contains("029173") || datasheet.contains("DS12470") || datasheet.contains("DS12766") || datasheet.contains("DS12232") || datasheet.contains("DS12231"))
				notesPanel.add(new JLabel(String.format("%s", "<html>Consumption measurements are performed with <b>Reduced</b> code.</html>")));
			else
				notesPanel.add(new JLabel(String.format("%s", "<html>Consumption measurements are performed with <b>Dhrystone 2.1</b> code.</html>")));
			notesPanel.add(new JLabel(String.format("%s",
					"<html>In Run and Low Power Run modes, the step current consumption always includes Bus Matrix consumption.</html>")));
			notesPanel.add(new JLabel(String.format("%s", "<html><b>Limitations</b></html>")));
			if (!datasheet.contains("DS12766")) {
				notesPanel.add(
						new JLabel(String.format("%s", "<html>Wakeup time cannot be always automatically set, user may have to set it manually.</html>")));
				notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals consumption and wakeup measurements are done at Vdd = <b>3.0</b> V only.</html>")));
			}
			else
				notesPanel.add(new JLabel(String.format("%s", "<html>Peripherals consumption are done at Vdd = <b>3.0</b> V only.</html>")));
			if (datasheet.contains("DS12470")) 
				notesPanel.add(new JLabel(String.format("%s","<html>Peripherals consumption will be upgraded soon.</html>")));

			break;
		case "STM32F1":
			if (datasheet.contains("15081") || datasheet.contains("16455")) {
				notesPanel.add(new JLabel(String.format("%s", "<html>Advanced peripheral Buses frequency value: fAPB1 = fAPB2 = fCPU</html>")));
			} else {
				notesPanel.add(new JLabel(String.format("%s", "<html>Advanced peripheral Buses frequency value: fAPB1 = fCPU/2, fAPB2 = fCPU</html>")));
				if (datasheet.contains("13586") || datasheet.contains("14610") || datasheet.contains("15058") || datasheet.contains("17143")) {
					notesPanel.add(new JLabel(String.format("%s", "<html>Advanced peripheral Buses frequency value: fCPU Max for ADC = 28 MHz</html>")));
				}
				if (datasheet.contains("13587") || datasheet.contains("14611") || datasheet.contains("15060") || datasheet.contains("15274") || datasheet.contains("16654")) {
					notesPanel.add(new JLabel(String.format("%s", "<html>Advanced peripheral Buses frequency value: fCPU Max for ADC = 56 MHz</html>")));
				}
			}
			break;
		}
		notesPanel.add(new JLabel(String.format("%s", "<html>For <b>peripherals consumption measurements</b>: peripherals are just clocked on, some consumptions may be higher/lower than the real value, "
				+ "when all peripherals are enabled consumption may not match datasheet values, consumption of more than one peripheral may be higher than the real value.</html>")));
		notesPanel.setScrollOnExpand(true);
		notesPanel.setAnimated(false);
		notesPanel.setCollapsed(true);
		notesPanel.setVisible(true);
	}

	/**
	 * Build information panel
	 */
	private void buildHelpPanel() {
		helpPanel = new JXTaskPane();
		helpPanel.setTitle(PowerMsg.get().HELP_PANEL);
		helpPanel.add(new JLabel(String.format("%s", "<html>A <b>detailed Help</b> explains how to efficiently use PCC</html>")));
		helpPanel.add(new JLabel(String.format("%s", "<html>1/ Press <b>F1</b> or click <b>Help</b> in Help menu.</html>")));
		helpPanel.add(new JLabel(String.format("%s", "<html>2/ See Chapter <b>5.1</b> Power Consumption Calculator View.</html>")));
		helpPanel.setAnimated(false);
		helpPanel.setCollapsed(true);
		helpPanel.setVisible(true);
	}


	/**
	 * Save parameter panel related properties
	 */
	public void saveProperties() {
		// Define property names
		saveInternalConfig();
		// Copy parameter panel properties data to the microxplorer object
		Enumeration e = parameterPanelProperties.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String property = parameterPanelProperties.getProperty(key);
			MxSystem.getMxSystem().setProperty(key, property);
		}
	}

	// Generic set properties
	private void setProperty(String key, String value) {
		// A null value is stored as the text EMPTY, because Properties rejects null values.
		if (value == null) {
			parameterPanelProperties.setProperty(key, "EMPTY");
		} else {
			parameterPanelProperties.setProperty(key, value);
		}
	}

	// Save basic information
	private void saveInternalConfig() {
		// Get attribute values
		String batteryNameString = powerBattery.getName();
		// The properties are rebuilt from scratch on each save, so a battery or SMPS that has
		// since been unset leaves no keys behind. Keys already in MxSystem are not removed by
		// saveProperties.
		parameterPanelProperties.clear();
		// Save parameters only if battery is selected
		if (!batteryNameString.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
			Float batteryCapacity = powerBattery.getCapacity();
			Float batterySelfDischarge = powerBattery.getSelfDischarge();
			Float batteryNominalVoltage = powerBattery.getNominalVoltage();
			Float batteryMaxContinuous = powerBattery.getMaxContinuous();
			Float batteryMaxPulseCurrent = powerBattery.getMaxPulseCurrent();
			Integer cellsInSeries = (Integer) batteriesInSeries.getModel().getValue();
			Integer cellsInParallel = (Integer) batteriesInParallel.getModel().getValue();
			String batteryCompatibility = powerBattery.getCompatibility();
			// Save all values into properties
			setProperty("PCC.Battery", batteryNameString);
			setProperty("PCC.Battery.Capacity", batteryCapacity.toString());
			setProperty("PCC.Battery.SelfDischarge", batterySelfDischarge.toString());
			setProperty("PCC.Battery.NominalVoltage", batteryNominalVoltage.toString());
			setProperty("PCC.Battery.MaxContinuous", batteryMaxContinuous.toString());
			setProperty("PCC.Battery.MaxPulseCurrent", batteryMaxPulseCurrent.toString());
			setProperty("PCC.Battery.InSeries", cellsInSeries.toString());
			setProperty("PCC.Battery.InParallel", cellsInParallel.toString());
			setProperty("PCC.Battery.Compatibility", batteryCompatibility);
		}

		// Save SMPS values into the project file
		String smpsNameString = powerSmps.getUserOrSTName();
		if (!smpsNameString.equalsIgnoreCase(PowerMsg.get().NOT_SET_MESSAGE)) {
			float smpsVin = powerSmps.getInputVoltage();
			float smpsVout = powerSmps.getOutputVoltage();
			float smpsOffCurr = powerSmps.getOffCurrent();
			float smpsQcurr = powerSmps.getQuiescentCurrent();
			Integer smpsEff = powerSmps.getPercentageOfEfficiency();
			String smpsTypeString = powerSmps.getType();
			//Save all values into the project file
			setProperty("PCC.Smps.Name", smpsNameString);
			setProperty("PCC.Smps.Vin", String.valueOf(smpsVin));
			setProperty("PCC.Smps.Vout", String.valueOf(smpsVout));
			setProperty("PCC.Smps.OffCurr", String.valueOf(smpsOffCurr));
			setProperty("PCC.Smps.Qcurr", String.valueOf(smpsQcurr));
			setProperty("PCC.Smps.Efficiency", String.valueOf(smpsEff));
			setProperty("PCC.Smps.Type", String.valueOf(smpsTypeString));
			setProperty("PCC.Smps.IsUsed", String.valueOf(smpsUsedCheckBox.isSelected()));
		}
		
		// BLE settings are saved only for RF MCUs, where rfPane exists.
		if (powerInfo.isMcuWithRf()) {
			setProperty("PCC.Ble.Mode", rfPane.getBleMode());
			setProperty("PCC.Ble.DataLength", rfPane.getTxPayloadValue());
			setProperty("PCC.Ble.ConnectionInterval", rfPane.getConnectionIntervalValue());
			setProperty("PCC.Ble.PowerLevel", rfPane.getPowerLevel());
		}
	}

	// Return the SMPS instance
	public PowerSmps getPowerSmps() {
		return powerSmps;
	}

	/**
	 * Show reset warning sequence window when sequence table is not empty It
	 * allows to keep the user choose to save or just accept to reset steps.
	 * 
	 * @param sequenceTable
	 *            current sequence table
	 * @return true if the user chose to save or to reset the steps
	 */
	private boolean showWarning(AbstractSequenceTable sequenceTable) {
		boolean isSaving = false;
		// With an empty sequence no dialog is shown and false is returned. Callers handle the
		// empty-sequence case on their own.
		if (sequenceTable.getRowCount() > 0) {
			String warningMessage = PowerMsg.get().SMPS_RESET_WARNING_MESSAGE;
			int answer = GuiUtils.showOptionDialogWithCustomOptions(frame, warningMessage, PowerMsg.get().WARNING, JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE, null, null);
			// YES asks for save, then clean, then an SMPS change, in that order, so the steps are
			// saved before they are removed. NO only cleans. Cancel or closing the dialog returns
			// false and fires nothing, so the caller leaves the SMPS state as it was.
			switch (answer) {
			case JOptionPane.YES_OPTION:
				isSaving = true;
				boundSupport.firePropertyChange("Request for save sequence", "", "true");
				boundSupport.firePropertyChange("Request for clean sequence", "", "true");
				boundSupport.firePropertyChange("Smps Changed", "", "true");
				break;
			case JOptionPane.NO_OPTION:
				isSaving = true;
				boundSupport.firePropertyChange("Request for clean sequence", "", "true");
				boundSupport.firePropertyChange("Smps Changed", "", "true");
				break;
			default:
				break;
			}
			// The configuration is marked modified after the dialog whatever the answer, including
			// cancel.
			setConfigToModified();
		}
		return isSaving;
	}

	/**
	 * Show a warning when the Vdd is changed. If the save button is pressed, the sequence
	 * is saved before being cleaned
	 * 
	 * @param vddChoice
	 *            the Vdd choice
	 */
	private void warnOnVddChangeBeforeSequenceClean(Float vddChoice) {
		Traces.debugTrace("[PowerParameterPanel/warnOnVddChangeBeforeSequenceClean] vddChoice: " + vddChoice);
		// Generate the message
		String warningMessage = "Vdd change detected: " + PowerMsg.get().VDD_RESET_WARNING_MESSAGE;

		int answer = GuiUtils.showOptionDialogWithCustomOptions(frame, warningMessage, PowerMsg.get().WARNING, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE, null, null);
		// Check the button pushed
		switch (answer) {
		case JOptionPane.YES_OPTION:
			// Save steps
			boundSupport.firePropertyChange("Request for save sequence", "", "true");
			break;
		default:
			break;
		}
		// Reset steps into sequence table
		boundSupport.firePropertyChange("Request for clean sequence", "", "true");
	}

	/**
	 * Show a warning when the Temperature is changed. If the save button is pressed, the sequence
	 * is saved before being cleaned
	 * 
	 * @param temperatuerChoice
	 *            the Temperature choice
	 */
	private void warnOnTemperatureChangeBeforeSequenceClean(int temperatuerChoice) {
		Traces.debugTrace("[PowerParameterPanel/warnOnVddChangeBeforeSequenceClean] temperatuerChoice: " + temperatuerChoice);
		// Generate the message
		String warningMessage = "Temperature change detected: sequence will be lost. Do you want to save it?";

		int answer = GuiUtils.showOptionDialogWithCustomOptions(frame, warningMessage, PowerMsg.get().WARNING, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE, null, null);
		// Check the button pushed
		switch (answer) {
		case JOptionPane.YES_OPTION:
			// Save steps
			boundSupport.firePropertyChange("Request for save sequence", "", "true");
			break;
		default:
			break;
		}
		// Reset steps into sequence table
		boundSupport.firePropertyChange("Request for clean sequence", "", "true");
	}

	// Timer task for the saving
	private class TimerTaskForSequenceSaving extends TimerTask {

		// Attributes
		private AbstractSequenceTable sequenceTable;
		Float vdd;
		Integer temperature;
		boolean isTimerForVdd;

		// Constructor
		public TimerTaskForSequenceSaving(AbstractSequenceTable sequenceTable, Float vdd) {
			this.sequenceTable = sequenceTable;
			this.vdd = vdd;
			isTimerForVdd = true;
		}
		
		// Constructor
				public TimerTaskForSequenceSaving(AbstractSequenceTable sequenceTable, Integer temperature) {
					this.sequenceTable = sequenceTable;
					this.temperature = temperature;
					isTimerForVdd = false;
				}

		@Override
		public void run() {
			// The timer only waits: the panel and its dialogs are changed on the event thread
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(this);
				return;
			}
			// The Vdd and temperature branches are exclusive: the constructor used sets
			// isTimerForVdd, and only the matching field (vdd or temperature) is filled in.
			if (isTimerForVdd) {
				Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] loadConfigStatus: " + SharedServices.loadConfigStatus);
				// Going back to CHOOSE_ITEM (vdd null) always offers to save and then clears a
				// non-empty sequence. A new real Vdd does so only when the SMPS is in use, since
				// the SMPS input voltage depends on Vdd.
				if (vdd == null) {
					if (sequenceTable.getRowCount() > 0) {
						Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] vdd: " + vdd);
						// we were at valid Vdd , i.e. combo box selection, and we go back to Choose Vdd
						warnOnVddChangeBeforeSequenceClean(vdd);
					}
				} else {
					if (powerInfo.isMcuWithSmps() && sequenceTable.getRowCount() > 0) {
						if (powerSmps.isUsed()) {
							Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] vdd bis: " + vdd);
							// if we have a Vdd from user selection
							warnOnVddChangeBeforeSequenceClean(vdd);
						}
					}
				}
				Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] Call to setConfigToModified()");
				// The project is marked modified and the new value propagated even when no dialog
				// was shown or the sequence was empty.
				setConfigToModified();
				Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] call_propagateVddChangedEvent: " + vdd);
				//update labels and command plugin view with new vdd
				propagateVddChangedEvent(vdd);
			}
			if (!isTimerForVdd) {
				Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] loadConfigStatus: " + SharedServices.loadConfigStatus);
				// Any temperature change, including going back to CHOOSE_ITEM (0), offers to save
				// and then clears a non-empty sequence before propagating.
				if (sequenceTable.getRowCount() > 0) {
					Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] temperature: " + temperature);
					warnOnTemperatureChangeBeforeSequenceClean(temperature);
				}
				Traces.debugTrace("[ParameterPanel] Call to setConfigToModified()");
				setConfigToModified();
				Traces.debugTrace("[PowerParameterPanel.TimerTaskForSequenceSaving/run] call_propagateTemperatureChangedEvent: " + temperature);
				propagateTemperatureChangedEvent(temperature);	
			}
			
		}
	}
}
