package com.st.microxplorer.plugins.power.gui;

import com.lowagie.text.Document;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.PowerPluginView;
import com.st.microxplorer.plugins.power.gui.parameterpanel.PowerParameterPanel;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Report;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * Main panel of the Power Consumption calculator plugin.
 */
public final class PowerPanel extends JPanel implements PropertyChangeListener
{
    private static final long serialVersionUID = -1626070819196480191L;
    static final Logger LOGGER = Logger.getLogger(PowerPanel.class.getName());
    private IPluginMainPanel parentMainPanel;
    private JSplitPane mainPanel;
    private PowerParameterPanel powerParameterPanel;
    private PowerOutPanel powerOutPanel;
    private PowerInfo powerInfo;
    
    /**
     * Constructor
     *
     * @param panel
     *            - parent main panel
     */
    public PowerPanel(IPluginMainPanel panel)
    {
        this.parentMainPanel = panel;
        // Clears the loading flag so property changes made from now on mark the configuration as
        // modified.
        setLoadConfigStatus(false);
    }
    
    public PowerOutPanel getPowerOutPanel()
    {
      return powerOutPanel;
    }
    
    private IPluginMainPanel getParentMainPanel()
    {
        return parentMainPanel;
    }
    
    /**
     * @param value
     * Set the status of the load configuration.
     * This flag is used to not save  any property while loading configuration file.
     */
    private void setLoadConfigStatus(boolean value)
    {
        SharedServices.loadConfigStatus = value;
    }
    
    private AbstractSequenceTable getSequenceTable()
    {
        return SharedServices.currentSequenceTable;
    }
    
    private void saveSequence()
    {
        powerOutPanel.saveSequence();
    }
    
    private void cleanSequence()
    {
        powerOutPanel.cleanSequenceTable();
        powerOutPanel.clearUndoRedoManager();
    }
    
    /**
     * Build the main plugin panel.
     *
     * @param series MCU series
     * @param line MCU line
     * @param mcu MCU reference
     * @param partNumber MCU part number, possibly holding the package
     *            character between parentheses (e.g.: "(V)" or "(V)(B)")
     * @return <b> true</b> if mcu is supported, <b>false</b> if not
     */
    public boolean build(String series, String line, String mcu, String partNumber)
    {
        boolean returnCode = true;
        Frame frame = getParentMainPanel().getFrame();

        try {
          // Rebuilding starts from an empty panel, so a second call does not stack components or
          // error labels.
          this.removeAll();

          // Clean-up singletons
          PowerBattery.getPowerBattery().reset();
          PowerSmps.getPowerSmps().reset();
          if (SharedServices.currentSequenceTable != null) {
            SharedServices.currentSequenceTable.removeAlItems();
          }
          
          // Set flag used during the creation of the file format.
          // This flag is used to not create any property.
          setLoadConfigStatus(true);

          // Extract package character of the part number when given between parentheses.
          if (partNumber.contains("(")) {
          	// Extract the package character.
          	// Keep the first character after the opening parenthesis, drop up to the last closing parenthesis.
          	// ex: "(V)" => "V", "(V)(B)" => "V"
          	partNumber = partNumber.replaceFirst("\\((.).*\\)", "$1");
          }
          
          // Start loading the MCU characteristics
          this.powerInfo = PowerInfo.getPowerInfo();
          // Fields must be set before init, which loads the MCU data and may throw
          // FileNotFoundException or DbException.
          this.powerInfo.setSingletonFields(series, line, mcu, partNumber);
          this.powerInfo.init();
          // Read the values of: Vdd, temperature. 
          updatePowerinfoFromKeys();
          this.powerOutPanel = new PowerOutPanel(this, frame);
          this.powerParameterPanel = new PowerParameterPanel(this, frame);
          
          // Use a JScrollPane in case of maximized main window
          STScrollPane scrollPane = new STScrollPane(powerParameterPanel);
          mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, powerOutPanel);
    
          mainPanel.setOneTouchExpandable(true);
          // Divider placed 380 pixels from the left edge.
          mainPanel.setDividerLocation(380);
          this.setLayout(new BorderLayout());
          this.add(mainPanel, BorderLayout.CENTER);
          // Check if the required directories exist and if not create them
          createPowerFolder();
    
          // End of loading state.
          setLoadConfigStatus(false);
        }
        catch (FileNotFoundException e) {
            // Fields are nulled so later calls such as saveConfig skip the half-built panels.
            powerInfo = null;
            powerOutPanel = null;
            powerParameterPanel = null;
            // For cases where resource named mcu is invalid
            JLabel error = new JLabel(mcu + " " + PowerMsg.get().MCU_NOT_SUPPORTED_MESSAGE);
            this.add(error);
    
            Traces.exceptionTrace("[PowerPanel] "
                + "FileNotFoundException caught when loading MCU: " + e.getMessage());
            returnCode = false;
        }
        catch (DbException e) {
            powerInfo = null;
            powerOutPanel = null;
            powerParameterPanel = null;
            JLabel error = new JLabel(mcu + " " + PowerMsg.get().MCU_NOT_SUPPORTED_CORRUPTED_FILE_MESSAGE);
            this.add(error);
    
            Traces.exceptionTrace("[PowerPanel] "
                + "DbException caught when loading MCU: " + e.getMessage());
            returnCode = false;
        }
        catch (Exception e) {
            powerInfo = null;
            powerOutPanel = null;
            powerParameterPanel = null;
            JLabel error = new JLabel(mcu + " cannot be opened within PCC.");
            this.add(error);
            Traces.exceptionTrace("[PowerPanel] "
                + "Exception caught when loading MCU: " + e.getMessage());
            returnCode = false;
        }
    
        return returnCode;
    }


    private void createPowerFolder()
    {
        String powerFolderPath = SharedServices.getPowerFolderPath();

        File powerFilePath = new File(powerFolderPath);
        if (!powerFilePath.exists()) {
            boolean created = powerFilePath.mkdir();
            if (!created) {
                LOGGER.error("Could not create power folder: " + powerFolderPath);
            }
        }
    }

    private void updatePowerinfoFromKeys()
    {
        // read Temperature from file format, if exist.
        try {
            // A missing key gives "0", and only positive values are applied, so zero or negative
            // temperatures keep the default.
            int temperature = Integer.valueOf(SharedServices.getProperty("PCC.Temperature", "0"));
            if (temperature > 0) {
              this.powerInfo.setTemperature(temperature);
            }
        }
        catch (NumberFormatException e) {
            Traces.exceptionTrace("[PowerPanel] "
                + "updatePowerinfoFromKeys : Temperature from .ioc file is wrong !");
        }

        // read Vdd value from file fomat, if exist.
        try {
            // Only a positive Vdd is applied; a missing key yields 0.0 and leaves the default
            // untouched.
            Float vdd = Float.valueOf(SharedServices.getProperty("PCC.Vdd", "0.0"));
          Traces.debugTrace("[PowerPanel/updatePowerinfoFromKeys] vdd1: " + vdd);
            if (vdd > 0.0f) {
                this.powerInfo.setVdd(vdd);
            }
        }
        catch (NumberFormatException exception) {
            Traces.exceptionTrace("[PowerPanel] "
                + "updatePowerinfoFromKeys : Vdd from .ioc file is wrong !" + exception);
        }
    }

    /**
     * Manage all the events from PowerOutPanel and PowerParameterPanel 
     * -Temperature Changed
     * -Battery Changed
     * @param evt
     * Event raised by PowerOutPanel or PowerParameterPanel
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        Object source = evt.getSource();
        String propertyName = evt.getPropertyName();
        Object value = evt.getNewValue();

        // Event from power parameter panel.
        if (source instanceof PowerParameterPanel) {
            switch (propertyName) {
                case "Temperature Changed":
                    // The casts assume each event carries the matching value type; a different
                    // type throws ClassCastException.
                    handleTemperatureChangedEvent((Integer) value);
                    break;
                case "Vdd Changed":
                    handleVddChangedEvent((Float) value);
                    break;
                case "Battery Changed":
                    handleBatteryChangedEvent((String) value);
                    break;
                case "Smps Changed":
                    powerOutPanel.updateResults();
                    powerOutPanel.clearUndoRedoManager();
                    powerParameterPanel.enableSmpsCheckBox();
                    // The menu item may not exist yet, so it is updated only when present.
                    if (PowerPluginView.transitionsSmpsCheckerMenuItem != null) {
                      PowerPluginView.transitionsSmpsCheckerMenuItem.setEnabled(PowerSmps.getPowerSmps().isUsed());
                    }
                    this.revalidate();
                    break;
                case "Total capacity changed":
                    powerOutPanel.updateBatteryLifeEstimation();
                    break;
                case "Request for save sequence":
                    saveSequence();
                    break;
                case "Request for clean sequence":
                    cleanSequence();
                    break;
                case "Set config to modified":
                    setConfigToModified();
                    powerParameterPanel.enableSmpsCheckBox();
                    break;
                default:
                    Traces.warningTrace("Unexpected event or not yet managed !!!");
                    break;
            }
        }
        // Event from power out panel.
        else if (source instanceof PowerOutPanel) {
            if (propertyName.equals("Set config to modified")) {
                setConfigToModified();
                powerParameterPanel.enableSmpsCheckBox();
            }
            else {
              Traces.warningTrace("Unexpected event or not yet managed !!!");
            }
        }
        else {
            // A null source would throw NullPointerException here.
            Traces.warningTrace("Event from an unexpected source !!! " + source.getClass());
        }
    }
    
    private void handleBatteryChangedEvent(String battery)
    {
        if (battery != null) {
            powerOutPanel.updateResults();
            this.revalidate();
        }
    }
    
    
    private void handleTemperatureChangedEvent(int temperature)
    {
    	Traces.debugTrace("[PowerPanel/handleTemperatureChangedEvent] handleTemperatureChangedEvent start.. temperature: " + temperature);
        // A value of 0 stands for the automatic choice and is passed through unchanged.
        if (temperature == 0) {
            // "Auto" mode selected
            powerInfo.setTemperature(0);
        }
        else {
            powerInfo.setTemperature(temperature);
        }

        // The output panel is rebuilt only while the sequence is empty, so a temperature change
        // never discards existing steps.
        if (getSequenceTable().getRowCount() == 0) {
            powerOutPanel.buildPowerOutPanel();
            this.revalidate();
        }
    }
    
    
    private void handleVddChangedEvent(float vdd)
    {
      Traces.debugTrace("[PowerPanel/handleVddChangedEvent] start: " + vdd);
        // 0 means automatic, which is stored as a null Vdd rather than zero.
        if (vdd == 0.0f) {
            // "Auto" mode selected
            powerInfo.setVdd(null);
        }
        else {
            powerInfo.setVdd(vdd);
        }

        // As with temperature, existing steps are kept by rebuilding only an empty sequence.
        if (getSequenceTable().getRowCount() == 0) {
            powerOutPanel.buildPowerOutPanel();
            this.revalidate();
        }
    }
    
    
    /**
     * Generate PDF report of the power module.
     */
    public void generatePdfReport(Document document, int chapterNb)
    {
        Report.generatePdf(document, chapterNb, powerOutPanel);
    }
    
    /**
     * Save all the Power information
     */
    public void saveConfig()
    {
        // Either panel is null after a failed build, so each is checked; any exception is traced
        // and not rethrown.
        try {
            if (powerOutPanel != null) {
                powerOutPanel.saveProperties();
            }
            if (powerParameterPanel != null) {
                powerParameterPanel.saveProperties();
            }
        }
        catch (Exception e) {
            Traces.exceptionTrace("[PowerPanel] Exception while saving PCC properties!");
        }
    }
    
    /**
     * Enter the configuration loading state.
     * @param configFileName - name of the configuration file, only traced.
     */
    public void loadConfig(String configFileName)
    {
        Traces.infoTrace("[PowerPanel] loadConfig : " + configFileName);
    
        // Only sets the loading flag; it is cleared again by build or importConfig.
        setLoadConfigStatus(true);
    }
    
    
    /*
     * set the current configuration to modified state
     */
    private void setConfigToModified()
    {
        // Changes made while loading must not mark the configuration as modified.
        if (!SharedServices.loadConfigStatus) {
            getParentMainPanel().setModified();
        }
    }
    
    
    /**
     * Import a configuration.
     * The import is done in PowerPanel and PowerParameterPanel.
     *
     * @param fileName - Name of file to import
     */
    public void importConfig(String fileName)
    {
      Traces.debugTrace("[PowerPanel/importConfig] start");
        // Set the current config in loading state.
        // status is used for 2 things:
        // - to notify to not try to modify the .ioc
        // - not to set the current configuration to "modified"
        SharedServices.loadConfigStatus = true;
        SharedServices.importConfigStatus = true;
        Float vdd = 0.0f;
        // Vdd is imported only while no Vdd is selected yet,
        // otherwise the steps are imported.
        try {
            // Assumes build succeeded; with a null panel this throws NullPointerException, which
            // is not caught.
            if (powerParameterPanel.getSelectedVdd().floatValue() == 0.0f) {
                String value = SharedServices.getProperty("PCC.Vdd", "0.0");
              Traces.debugTrace("HERE: " + value);
                List<String> vector = powerInfo.getVddList();
              Traces.debugTrace(vector.toString());
    
                // The property may hold the text "null", which is treated as no value and leaves
                // vdd at 0.
                if (value != null && !value.equals("null")) {
                    // A stored Vdd missing from the MCU's list falls back to the first list entry;
                    // an empty list throws IndexOutOfBoundsException.
                    if (!vector.contains(value)) {
                        vdd = Float.valueOf(vector.get(0));
                    }
                    else {
                        vdd = Float.valueOf(value);
                    }
                }
    
              Traces.debugTrace("[PowerPanel/importConfig] vdd: " + vdd);
                if (vdd > 0.0f) {
                    powerInfo.setVdd(vdd);
                    powerParameterPanel.updateVddBox();
                }
            }
            else {
                // Steps are imported only when a Vdd is already selected, so the battery is
                // updated with the Vdd read back from the file.
                int nbSteps = Integer.parseInt(SharedServices.getNumberOfSteps());
                if (nbSteps > 0) {
                    vdd = Float.valueOf(SharedServices.getProperty("PCC.Vdd", "0.0"));
                    powerOutPanel.importStepsFromConfigFile(nbSteps);
                    powerParameterPanel.updateBattery(vdd);
                    // Refresh the battery life
                    powerOutPanel.updateResults();
                }
            }
        }
        catch (NumberFormatException e) {
            // Only NumberFormatException is caught; other exceptions skip the reset below and
            // leave both flags set.
            Traces.exceptionTrace("NumberFormatException caught in importConfig!!!");
        }
        
        // Set the current config in end of loading state.
        SharedServices.loadConfigStatus = false;
        SharedServices.importConfigStatus = false;
    }
}
