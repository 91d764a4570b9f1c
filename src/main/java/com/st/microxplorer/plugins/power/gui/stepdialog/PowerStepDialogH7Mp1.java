/*
 * Lets the user build or edit one step of a power-consumption sequence when the device series is
 * "STM32H7" or "STM32MP1", extending PowerStepDialog with three cascaded domain power-mode boxes,
 * a second CPU frequency box on dual-core devices, and series-specific labels, warnings and
 * results. Mode, range and domain changes refilter the shared powerInfo data through
 * resetUseCaseAndApplyDomains, then refill the dependent domain, memory, oscillator and frequency
 * boxes and recompute the step current. selectedPowerModesList holds the three chosen domain
 * modes, with "n/a" meaning unset, and is read by nearly every method. The flags
 * blockOtherDomainEvent and blockOtherVOSEvent make the item listeners ignore events raised while
 * the code itself changes boxes or shows a warning dialog. computeStepAverageCurrent builds a
 * PowerStepH7Mp1 from the current selections and sums core, peripheral and user consumption, and
 * duplicateProperty loads a whole table row back into the boxes before recomputing.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.components.swing.GuiUtils;
import com.st.components.swing.SpringUtilities;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Core;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Domain;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepH7Mp1;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableH7Mp1;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.VariantSelector;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class PowerStepDialogH7Mp1 extends PowerStepDialog {
    /**
     * Each text is wrapped in html tags so Swing renders the markup; the combined one is shown on
     * the range controls by onModeChange when no mode is selected.
     */
    private static final String HIGH_TOOLTIP_STRING =
            "<html>" + PowerMsg.get().HIGH_VOS_TOOLTIP + "</html>";
    private static final String LOW_TOOLTIP_STRING =
            "<html>" + PowerMsg.get().LOW_VOS_TOOLTIP + "</html>";
    private static final String MULTI_TOOLTIP_STRING =
            "<html>" + PowerMsg.get().VOLTAGE_SCALING_1_TO_3 + ":<p>" + PowerMsg.get().HIGH_VOS_TOOLTIP
                    + PowerMsg.get().LOW_VOS_TOOLTIP + "</html>";
                
    /**
     * Built by buildVddPanel and stacked into the left panel by buildLeftPanel.
     */
    private JPanel vddPanel;

    /**
     * memoryPanel is created only on dual-core devices; single-core devices keep the memory row
     * inside powerModesPanel.
     */
    private JPanel powerModesPanel;
    private JPanel memoryPanel;
        
    /**
     * Boxes for domain indexes 0, 1 and 2, matching the positions in selectedPowerModesList and
     * subPowerModesComboBoxes.
     */
    private JComboBox<String> powerMode1ComboBox;
    private JComboBox<String> powerMode2ComboBox;
    private JComboBox<String> powerMode3ComboBox;
    
    /**
     * Always three entries once buildCoreModesPanel runs; "n/a" marks an unset domain, and the
     * live list is passed to powerInfo filtering and to each PowerStepH7Mp1 built for computation.
     */
    private List<String> selectedPowerModesList;
    
    /**
     * Same order as the domain indexes, so code can reach a domain's box by its index.
     */
    private List<JComboBox<String>> subPowerModesComboBoxes;
    /**
     * Created only on dual-core devices and otherwise left null; computeStepAverageCurrent refills
     * them from the core panels and duplicateProperty replaces them from table columns.
     */
    private Set<String> core1PeripheralsSet;
    private Set<String> core2PeripheralsSet;
    /**
     * Held true while the range warning dialog is open, so the range listener ignores the event
     * raised when the dialog puts the old range back.
     */
    private boolean blockOtherVOSEvent = false;
    
    private JLabel powerMode1Label;
    
    private JLabel temporaryWarningIPH7InLPModes;
    private JLabel temporaryWarningConsoH7;
    /**
     * Held true while code changes domain boxes itself, so the onDomainSelection listeners ignore
     * the item events those changes fire.
     */
    private boolean blockOtherDomainEvent = false;
    /**
     * Shared empty list passed to fillBox to empty the CPU2 frequency box.
     */
    static ArrayList nullVector = new ArrayList();

    /**
     * Frequency for CPU2 (Cortex-M4)
     */
    private JLabel cpu2FreqLabel;
    /**
     * Frequency text with its unit as shown in cpu2FreqBox; an empty string means nothing chosen,
     * and it can also hold the choose-item text after the listener stores that selection.
     */
    private String selectedCpu2Freq;
    private JComboBox<String> cpu2FreqBox;
    /**
     * Filled only for the "STM32MP1" series, from powerInfo in computeStepAverageCurrent; stays
     * null until then, which makes setLatestResult show 0 mW.
     */
    private Float secondaryIdd;
    /**
     * Created only for the "STM32MP1" series, in buildLeftPanel, as a read-only field in the
     * results panel.
     */
    private JTextField secondaryIddValueLabel;

    /**
     * Consumption of core without the IPs
     */
    private float stepIddCoreConsumption;    
    
    /**
     * Constructor for a new step: editStep is false, so refreshEnableDisableAllButton never runs
     * its one-time import-pinout step.
     */
    public PowerStepDialogH7Mp1(Frame frame, int[] sizes, String windowName,
                                String buttonName, boolean checkTransitions,
                                String lastModeInSequence,
                                String lastRangeInSequence, String context,
                                String lastSmpsMode, boolean checkSmpsTransitions)
    {
        super(frame, sizes, windowName, buttonName,  checkTransitions,
                lastModeInSequence, lastRangeInSequence, context, lastSmpsMode, checkSmpsTransitions);
        editStep = false;
        // The peripheral tree is made read-only on the "STM32MP1" series.
        if(powerInfo.getSeries().equals("STM32MP1")) {
        	Traces.debugTrace("[PowerStepDialogH7/PowerStepDialogH7] treeView.unsetEditable()");
            treeView.setEditable(false); 
        }
        
    }

    
	/**
	 * Constructor for editing an existing row; editStep true lets the first matching
	 * refreshEnableDisableAllButton call disable the import-pinout button once.
	 */
	public PowerStepDialogH7Mp1(Frame frame,
                                List<String> rowValues, int[] sizes, String windowName,
                                String buttonName, boolean checkTransitions,
                                String lastModeInSequence, String lastRangeInSequence,
                                String context, String lastSmpsMode, boolean checkSmpsTransitions) {
        super(frame, rowValues, sizes, windowName, buttonName, checkTransitions,
                    lastModeInSequence, lastRangeInSequence, context, lastSmpsMode, checkSmpsTransitions);

        editStep = true;
        if(powerInfo.getSeries().equals("STM32MP1")) {
        	Traces.debugTrace("[PowerStepDialogH7/PowerStepDialogH7] treeView.unsetEditable()");
            treeView.setEditable(false); 
        }
    }

    /**
     * Returns the live list itself, so changes by a caller change the dialog's domain state.
     */
    public List<String> getSelectedDomains() {
        return selectedPowerModesList;
    }

    /**
     * Null on single-core devices, because buildCoreModesPanel creates the sets only for dual-core
     * devices.
     */
    public Set<String> getCore1PeripheralsSet() {
        return core1PeripheralsSet;
    }
    
    public Set<String> getCore2PeripheralsSet() {
        return core2PeripheralsSet;
    }
    
    /**
     * Formats secondaryIdd, which is null unless an "STM32MP1" computation has run.
     */
    public String getSecondaryIddString() {
        return ConversionUnit.consumptionStringConversion(secondaryIdd);
    }
    
    @Override
    void duplicateProperty(List<String> rowValues) {
        duplicatePropertyOnGoing=true;
        SequenceTableH7Mp1 table = (SequenceTableH7Mp1) getSequenceTable();
        String categoryDisplayed = rowValues.get(table.getCategoryColumnIndex());
        
        // Mode and range go in first; setSelectedItem fires the box's item listeners at once, so
        // anything they rebuild is in place before the later values are chosen.
        powerModeBox.setSelectedItem(rowValues.get(table.getModeColumnIndex()));
        
        rangeBox.setSelectedItem(rowValues.get(table.getRangeColumnIndex()));
        
        // Domains are restored only when none of the three columns holds the to-be-set text;
        // otherwise the boxes keep what the mode and range listeners left.
        if(!rowValues.get(table.getDomain1ColumnIndex()).trim().equals(PowerMsg.get().TO_BE_SET)
           && !rowValues.get(table.getDomain2ColumnIndex()).trim().equals(PowerMsg.get().TO_BE_SET)
           && !rowValues.get(table.getDomain3ColumnIndex()).trim().equals(PowerMsg.get().TO_BE_SET))
        {
            // The list entry is written before the box is selected, so the domain listener reads
            // the same value as both previous and new mode, and showWarningIpReset opens no
            // dialog.
            selectedPowerModesList.set(0, rowValues.get(table.getDomain1ColumnIndex()));
            
            enabledPeripheralsControl.setDomainState(getDomainState(selectedPowerModesList.get(0)), 0);
            
            powerMode1ComboBox.setSelectedItem(selectedPowerModesList.get(0));
            
            selectedPowerModesList.set(1, rowValues.get(table.getDomain2ColumnIndex()));
            
            enabledPeripheralsControl.setDomainState(getDomainState(selectedPowerModesList.get(1)), 1);
            powerMode2ComboBox.setSelectedItem(selectedPowerModesList.get(1));
        
            enabledPeripheralsControl.setDomainState(getDomainState(selectedPowerModesList.get(2)), 2);
            selectedPowerModesList.set(2, rowValues.get(table.getDomain3ColumnIndex()));
            
            powerMode3ComboBox.setSelectedItem(selectedPowerModesList.get(2));
            
        }
        
        // Memory and voltage source are chosen by their table text; vdd is parsed into a Float
        // because vddBox holds Float items, and a non-numeric cell throws NumberFormatException.
        memoryBox.setSelectedItem(rowValues.get(table.getMemoryColumnIndex()));
               
        vddBox.setSelectedItem(Float.parseFloat(rowValues.get(table.getVddColumnIndex())));
        voltageSourceBox.setSelectedItem(rowValues.get(table.getVoltageSourceColumnIndex()));
        
        // Interpolated rows store a user frequency: for "48000000.0 Hz" the unit is stripped,
        // every ".0" is removed to give "48000000", the box switches to User-defined and that
        // integer becomes the current frequency used to rebuild the oscillator choices.
        if(categoryDisplayed.equalsIgnoreCase("Interpolation")) {
            String value = rowValues.get(table.getCpuFreqColumnIndex()).replace(" Hz", "");
            value = value.replace(".0", "");
            cpuFreqBox.setSelectedItem("User-defined");
            updateInterpolationRangeBox((int)Float.parseFloat(value));
            userFreq.setText(value);
            userFreq.setEnabled(true);
            newFreq = (int)Float.parseFloat(value);
            setSelectedCpuFreq(Integer.toString(newFreq)+" "+"Hz");
            powerInfo.setCurrentCpuFrequency(newFreq);
            updateOscillatorBox(selectedCpuFreq, rowValues.get(table.getOscillatorColumnIndex()));
            oscillatorFreqBox.setSelectedItem(rowValues.get(table.getFrequencyColumnIndex()));
            
        } else {
                 
            String cpuFreq = rowValues.get(table.getCpuFreqColumnIndex());
            
            // Listed frequencies are matched as box text: "64.0 MHz" splits into "64.0" and "MHz",
            // the ".0" becomes a space, and the join gives "64 MHz"; the cell must hold a number,
            // a space and a unit.
            String[] splitResult = cpuFreq.split(" ");
            if(splitResult[0].endsWith(".0")) {
                splitResult[0] = splitResult[0].replace(".0", " " );
                cpuFreq = splitResult[0] + splitResult[1];
            }
            
            cpuFreqBox.setSelectedItem(cpuFreq);
            oscillatorBox.setSelectedItem(rowValues.get(table.getOscillatorColumnIndex()));
            oscillatorFreqBox.setSelectedItem(rowValues.get(table.getFrequencyColumnIndex()));
            
            // On dual-core devices the CPU2 frequency is normalized the same way, then both
            // selected in the box and stored, since the listener may not store it while a row is
            // being loaded.
            if(powerInfo.isDualCoreMcuType()) {
                String cpu2Freq = rowValues.get(table.getCpu2FreqColumnIndex());
                
                splitResult = cpu2Freq.split(" ");
                if(splitResult[0].endsWith(".0")) {
                    splitResult[0] = splitResult[0].replace(".0", " " );
                    cpu2Freq = splitResult[0] + splitResult[1];
                }
                
                cpu2FreqBox.setSelectedItem(cpu2Freq);
                setSelectedCpu2Freq(cpu2Freq);
                
            }
        }
        
        // The peripherals column holds space-separated names, which selectIps checks in the tree.
        String[] peripherals = rowValues.get(table.getPeripheralsColumnIndex()).split(" ");
        Traces.debugTrace("[PowerStepDialogH7Mp1/duplicateProperty] peripherals: "+peripherals);
        selectIps(peripherals);
        
        // Both columns are "value unit" pairs, for example "1.5 mA" gives text 1.5 and unit mA; a
        // cell with a single token throws ArrayIndexOutOfBoundsException.
        String[] extra = rowValues.get(table.getAdditionalConsumptionColumnIndex()).split(" ");
        userConsumptionText.setText(extra[0]);
        consumptionBox.setSelectedItem(extra[1]);
        
        String[] duration = rowValues.get(table.getDurationColumnIndex()).split(" ");
        stepDurationText.setText(duration[0]);
        durationBox.setSelectedItem(duration[1]);
        
        //update step result values
        float computeConso = computeStepAverageCurrent();
        // The step total, the analog-supply part and the peripheral part are computed separately
        // so the displayed lines can be derived from them.
        float computeIddaConso = computeStepIddaCurrent();
        float peripheralsConsumption = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(), getVcoreRange(), getCpuFreq(), getVdd());
        if(powerInfo.getSeries().equals("STM32MP1")) {
            setSecondaryIddLabel(ConversionUnit.consumptionStringConversion(secondaryIdd));
        }
        setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(computeConso), computeConso, ConversionUnit.consumptionStringConversion(computeIddaConso), getStepVdda());
        // The total also includes user consumption and any SMPS adjustment, so a total of 12 with
        // peripherals of 3 shows 9; this overwrites the value computeStepAverageCurrent just
        // stored in stepIddCoreConsumption.
        float averageWithoutIPs = computeConso - peripheralsConsumption;
        Traces.debugTrace("[PowerStepDialogH7/duplicateProperty] stepIddCoreConsumption UPDATE");
        stepIddCoreConsumption = averageWithoutIPs;
        PowerSmps powerSmps = PowerSmps.getPowerSmps();
        // The without-SMPS figure is appended in parentheses only when the device has an SMPS, it
        // is in use and that figure is non-zero.
        if(powerInfo.isMcuWithSmps() && powerSmps.isUsed() && powerSmps.getConsumptionWithoutSmps() != 0.0f){
            String smpsConsumptionPart = " ("
                                         + PowerMsg.get().WITHOUT_SMPS
                                         + " "
                                         + ConversionUnit.consumptionStringConversion(powerSmps.getConsumptionWithoutSmps())
                                         + ")";
            stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(averageWithoutIPs) + smpsConsumptionPart);
        } else{
            stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(averageWithoutIPs));
        }

        // The peripheral line shows the total, then the analog (A) and digital (D) parts held in
        // the inherited fields, all in high-precision format.
        String total = ConversionUnit.consumptionStringConversionHighPrecision(peripheralsConsumption);
        String digital = ConversionUnit.consumptionStringConversionHighPrecision(digitalConsumption);
        String analog = ConversionUnit.consumptionStringConversionHighPrecision(analogConsumption);
        
        stepIPConsumptionValue.setText(total + "  (" + "A" + ": " + analog + " - " + "D" + ": "+ digital +")");
 
        refreshEnableDisableAllButton();
        
        // The raw column text, not the normalized box text, is converted for the peripheral
        // consumption check.
        float cpuFreq = ConversionUnit.frequencyFloatConversion(rowValues.get(table.getCpuFreqColumnIndex()));
        
        checkIPsConsumption(peripheralsConsumption, cpuFreq);

        // Fills the wattage or TaMax result from the recomputed total.
        setLatestResult(computeConso);
        
        // Dual-core rows carry per-core peripheral lists, which are parsed into sets and moved
        // onto core panels 0 and 1 last, after the recompute.
        if(powerInfo.isDualCoreMcuType()) {
            core1PeripheralsSet = SharedServices.stringToPeriphSet(rowValues.get(table.getCore1IpsColumnIndex()));
            core2PeripheralsSet = SharedServices.stringToPeriphSet(rowValues.get(table.getCore2IpsColumnIndex()));
            Traces.debugTrace("[PowerStepDialogH7Mp1/duplicateProperty] switch needed ! " + core2PeripheralsSet);
            peripheralService.switchPeripherals(core1PeripheralsSet, enabledPeripheralsControl, 0);
            peripheralService.switchPeripherals(core2PeripheralsSet, enabledPeripheralsControl, 1);
        }
        duplicatePropertyOnGoing=false;
    }

    /**
     * Formats the core consumption last stored by computeStepAverageCurrent or duplicateProperty.
     */
    public String getStepIddCoreConsumption() {
        return ConversionUnit.consumptionStringConversion(stepIddCoreConsumption);
    }
    
    /**
     * Formats a wattage and also stores its number without the unit in taMaxOrWattage, for example
     * "12.5 mW" stores 12.5, so the stored value is in whatever unit the conversion picked.
     */
    private String generateWattage(float wattageFloat) {
        String wattageString = ConversionUnit.wattageStringConversionHighPrecision(wattageFloat);
        String[] wattageStringValue = wattageString.split(" ");
        String wattageStringValueWithoutUnit = wattageStringValue[0];
        taMaxOrWattage = Float.parseFloat(wattageStringValueWithoutUnit);
        return wattageString;
    }
    
    @Override
    void setLatestResult(Float idd) {
      if(powerInfo.isDualCoreMcuType()) {
          String wattageString = "0 mW";
          if(powerInfo.isMp1Mcu()) {
              if(idd != null && selectedVdd != null && secondaryIdd != null && selectedRange != null) {
                  wattageString = generateWattage(SharedServices.calculateMp1Wattage(secondaryIdd, selectedVdd, idd, Float.valueOf(selectedRange)));
              }
          } else {
              if(idd != null && selectedVdd != null && selectedRange != null) {
                  wattageString = generateWattage(SharedServices.calculateH7DualCoreWattage(selectedVdd, idd));
              }
          
          }
          stepTaMaxOrWattageValue.setText(wattageString);
          stepTaMaxOrWattageValue.setForeground(STGraphicChart.LightBlue.getColor());
      } else {
          taMaxOrWattage = SharedServices.calculateTaMax(idd, selectedVdd);
          stepTaMaxOrWattageValue.setText(Compute.round2Digits(taMaxOrWattage, 2));
      }
    }
    
    /**
     * Writes the secondary Idd text in light blue; secondaryIddValueLabel exists only on the
     * "STM32MP1" series, so calls elsewhere would fail.
     */
    void setSecondaryIddLabel(String secondaryIddString) {
        secondaryIddValueLabel.setForeground(STGraphicChart.LightBlue.getColor());
        secondaryIddValueLabel.setText(secondaryIddString);
        secondaryIddValueLabel.setToolTipText("Idd");
    }
    
    void setSelectedCpu2Freq(String selectedCpu2Freq) {
        this.selectedCpu2Freq = selectedCpu2Freq;
    }

    /**
     * Turns a null selection into an empty string, so callers can test isEmpty without a null
     * check.
     */
    public String getCpu2Freq() {
        if(selectedCpu2Freq == null) {
            selectedCpu2Freq = "";
        }
        return selectedCpu2Freq;
    }
    
    @Override
    void removeListeners() {
        super.removeListeners();
        boundSupport.removePropertyChangeListener(this);
    }

    @Override
    void initConfigurationPanel() {
        Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
        String systemTitle = PowerMsg.get().SHARK_STEP_DIALOG_CONFIGURATION_BORDER_TITLE;
        
        if(powerInfo.getSeries().equals("STM32MP1")) {
            systemTitle = PowerMsg.get().STEP_DIALOG_SYSTEM_TITLE;
        }
        
        TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), systemTitle));
        setDefaultTitleBorder(border);
        
        configurationPanel = new JPanel(new SpringLayout());

        configurationPanel.setBorder(border);
    
        configurationPanel.add(powerModeLabel);
        configurationPanel.add(powerModeBox);
        
        configurationPanel.add(rangeLabel);
        configurationPanel.add(rangeBox);
        
        configurationPanel.add(voltageSourceLabel);
        configurationPanel.add(voltageSourceBox);
        
        SpringUtilities.makeCompactGrid(configurationPanel, 3, 2,
                        6, initialY,
                        6, yPad);
    }
    
    /**
     * Creates the domain list and the three domain boxes with their labels; on dual-core devices
     * the memory row moves to its own panel, so the domain grid has three rows instead of four.
     */
    private void buildCoreModesPanel() {
        // The list gets its three "n/a" entries here, before any domain listener can fire, since
        // every listener reads it by index.
        selectedPowerModesList = new ArrayList<String>();
        selectedPowerModesList.add("n/a");
        selectedPowerModesList.add("n/a");
        selectedPowerModesList.add("n/a");
        if(powerInfo.isDualCoreMcuType()) {
            core1PeripheralsSet = new TreeSet<String>();
            core2PeripheralsSet = new TreeSet<String>();
        }
        
        String mode1Tooltip = PowerMsg.get().DOMAIN1_STEPDIALOG_TOOLTIP;
        String mode2Tooltip = PowerMsg.get().DOMAIN2_STEPDIALOG_TOOLTIP;
        String mode3Tooltip = PowerMsg.get().DOMAIN3_STEPDIALOG_TOOLTIP;
        
        if(powerInfo.getSeries().equals("STM32MP1")) {
            mode1Tooltip = "MPU0 Power Mode";
            mode2Tooltip = "MPU1 Power Mode";
            mode3Tooltip = "MCU Power Mode";
        }
        Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());

        TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().DOMAIN_STEPDIALOG_TITLE));
        if(powerInfo.getSeries().equals("STM32MP1")) {
            border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().MP_STEPDIALOG_TITLE));
        }
        setDefaultTitleBorder(border);

        powerModesPanel = new JPanel(new SpringLayout());
        powerModesPanel.setBorder(border);
        
        String powerMode1LabelStartString = "Domain1/CM7 ";
        String powerMode2LabelStartString = "Domain2/CM4 ";
        String powerMode3LabelStartString = "Domain3 ";
        if(powerInfo.getSeries().equals("STM32MP1")) {
            powerMode1LabelStartString = "MPU0 ";
            powerMode2LabelStartString = "MPU1 ";
            powerMode3LabelStartString = "MCU ";
        }
        
        powerMode1Label = GraphicalSetting.createDarkBluePlainFontLeadingLabel(powerMode1LabelStartString + PowerMsg.get().STEP_POWER_MODES_LABEL);
        powerMode1Label.setToolTipText(mode1Tooltip);
        powerMode1Label.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH_H7, powerMode1Label.getHeight()));
        powerModesPanel.add(powerMode1Label);
        
        powerMode1ComboBox = new JComboBox<String>();
        powerMode1ComboBox.setToolTipText(mode1Tooltip);
        // Each listener is bound to its own domain index and box, so the same handler code serves
        // all three boxes.
        powerMode1ComboBox.addItemListener(onDomainSelection(0, powerMode1ComboBox));
        powerModesPanel.add(powerMode1ComboBox);
        
        String powerMode2LabelName;
        
        // Single-core devices show a plain "Domain2" label, dual-core devices a core-specific one.
        if(powerInfo.isDualCoreMcuType()) {
            powerMode2LabelName = powerMode2LabelStartString + PowerMsg.get().STEP_POWER_MODES_LABEL;
        }
        else {
            powerMode2LabelName = "Domain2 " + PowerMsg.get().STEP_POWER_MODES_LABEL;
        }
        
        JLabel powerMode2Label = GraphicalSetting.createDarkBluePlainFontLeadingLabel(powerMode2LabelName);
        powerMode2Label.setToolTipText(mode2Tooltip);
        powerMode2Label.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH_H7, powerMode2Label.getHeight()));
        powerModesPanel.add(powerMode2Label);
        powerMode2ComboBox = new JComboBox<String>();
        powerMode2ComboBox.setToolTipText(mode2Tooltip);
        powerMode2ComboBox.addItemListener(onDomainSelection(1, powerMode2ComboBox));
        powerModesPanel.add(powerMode2ComboBox);
        
        JLabel powerMode3Label = GraphicalSetting.createDarkBluePlainFontLeadingLabel(powerMode3LabelStartString + PowerMsg.get().STEP_POWER_MODES_LABEL);
        powerMode3Label.setToolTipText(mode3Tooltip);
        powerMode3Label.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH_H7, powerMode3Label.getHeight()));
        powerModesPanel.add(powerMode3Label);
        powerMode3ComboBox = new JComboBox<String>();
        powerMode3ComboBox.setToolTipText(mode3Tooltip);
        powerMode3ComboBox.addItemListener(onDomainSelection(2, powerMode3ComboBox));
        powerModesPanel.add(powerMode3ComboBox);
        
        String memoryTitleName = "CM7/CM4 ";
        String memoryLabelName = PowerMsg.get().DOMAIN1_MEMORY_FETCH;
        
        if(powerInfo.getSeries().equals("STM32MP1")) {
            memoryTitleName = "";
            memoryLabelName = PowerMsg.get().ENABLED_MEMORY;
        }
        
        JLabel memoryLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(memoryLabelName);
        
        // Grid rows: three domain rows on dual-core devices, plus the memory row on single-core
        // ones.
        int nbLabels = 0;
        if(powerInfo.isDualCoreMcuType()) {
            nbLabels = 3;
        }
        else {
            powerModesPanel.add(memoryLabel);
            powerModesPanel.add(memoryBox);
            nbLabels = 4;
        }
     
        subPowerModesComboBoxes = new ArrayList<JComboBox<String>>();
        // Order matters: position i must be the box for domain i, as updateNextDomain and
        // initDomainModesComboBoxes look boxes up by index.
        subPowerModesComboBoxes.addAll(Arrays.asList(powerMode1ComboBox, powerMode2ComboBox, powerMode3ComboBox));

        int xOffset = 6;
        SpringUtilities.makeCompactGrid(powerModesPanel, nbLabels, 2,
                xOffset, initialY,
                xOffset, yPad);

        // The separate memory panel, with its own titled border and one-row grid, is built only
        // here, and buildLeftPanel adds it only for dual-core devices.
        if(powerInfo.isDualCoreMcuType()) {
            border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), memoryTitleName + PowerMsg.get().MEMORY_COL_HEADER));
            memoryPanel = new JPanel(new SpringLayout());
            setDefaultTitleBorder(border);
            memoryPanel.setBorder(border);
            memoryLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, powerMode1Label.getHeight()));
            memoryPanel.add(memoryLabel);
            memoryPanel.add(memoryBox);
        
            SpringUtilities.makeCompactGrid(memoryPanel, 1, 2,
                        xOffset, initialY,
                        xOffset, yPad);         
        }
    }
    
    private void buildVddPanel() {
        // Builds a one-row vdd panel; on the "STM32MP1" series the inherited vddLabel is replaced
        // by a new label with a power-supply title before it is added.
        Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
        String vddPanelTitle = PowerMsg.get().SHARK_STEP_DIALOG_VDD_BORDER_TITLE;
        
        if(powerInfo.getSeries().equals("STM32MP1")) {  
            vddLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_VDD_HTML_LABEL);
            vddLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH,
                    vddLabel.getHeight()));
            vddPanelTitle = PowerMsg.get().STEP_POWER_SUPPLY_LABEL;
        }
        TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), vddPanelTitle));
        setDefaultTitleBorder(border);
        
        vddPanel = new JPanel(new SpringLayout());

        vddPanel.setBorder(border);
    
        vddPanel.add(vddLabel);
        vddPanel.add(vddBox);
        int xOffset = 6;
        SpringUtilities.makeCompactGrid(vddPanel, 1, 2,
                xOffset, initialY,
                xOffset, yPad);
    }
    
    /**
     * Label for the second frequency box: empty on single-core devices, otherwise "CM4 " or, on
     * the "STM32MP1" series, "MCU " followed by the frequency text.
     */
    private String getCpu2PanelFrequencyString() {
        String label = "";
        String clock2LabelStartString = "CM4 ";
        
        if(powerInfo.isDualCoreMcuType()) {
            if(powerInfo.getSeries().equals("STM32MP1")) {
                clock2LabelStartString = "MCU ";
            }
            label = clock2LabelStartString + PowerMsg.get().FREQUENCY;
        }
        return label;
    }

    @Override
    String getClockPanelFrequencyString() {
        String label = "";
        String clock1LabelStartString = "CM7 ";
        
        if(powerInfo.isDualCoreMcuType()) {
            if(powerInfo.getSeries().equals("STM32MP1")) {
                clock1LabelStartString = "MPU0/MPU1 ";
            }
            label = clock1LabelStartString + PowerMsg.get().FREQUENCY;
        } else {
            label = PowerMsg.get().SHARK_STEP_CPU_FREQUENCY_LABEL;
        }
        
        return label;
    }
    
    @Override
    String getClocksPanelBorderTitle() {
        String clockTitle = PowerMsg.get().SHARK_CLOCKS_BORDER;
               
        if(powerInfo.getSeries().equals("STM32MP1")) {
            clockTitle = PowerMsg.get().CLOCKS_BORDER;
        }
        
        return clockTitle;
    }
    
    @Override
    void setCpuFreqLabel() {
        super.setCpuFreqLabel();
             
        if(powerInfo.isDualCoreMcuType()) {
            cpuFreqLabel.setText(getClockPanelFrequencyString());
            cpu2FreqLabel.setText(getCpu2PanelFrequencyString());
            
            if(powerInfo.getSeries().equals("STM32H7")) {
                cpuFreqLabel.setToolTipText(PowerMsg.get().CPU1_FREQUENCY_TOOLTIP);
                cpu2FreqLabel.setToolTipText(PowerMsg.get().CPU2_FREQUENCY_TOOLTIP);
            }
            
            if(powerInfo.getSeries().equals("STM32MP1")) {
                cpuFreqLabel.setToolTipText("MPU Clock Frequency");
                cpu2FreqLabel.setToolTipText("MCU Clock Frequency");
            }
        }        
    }
 
    @Override
    void buildCpuOscillatorPanel() {
        super.buildCpuOscillatorPanel();
        
        if(powerInfo.isDualCoreMcuType()) {
            cpu2FreqLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(getCpu2PanelFrequencyString());
            cpu2FreqLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, cpu2FreqLabel.getHeight()));
    
            cpu2FreqBox = new JComboBox<String>();
            cpu2FreqBox.setName("CPU2_FREQ_BOX");
            cpu2FreqBox.addItemListener(listenerForCpu2FreqBox());
                    
            // Indexes 4 and 5 place the CPU2 pair as the third row of the two-column grid, so the
            // base panel must already hold at least four components.
            cpuOscillatorPanel.add(cpu2FreqLabel,4);
            cpuOscillatorPanel.add(cpu2FreqBox,5);          
            
            // On the "STM32MP1" series the oscillator label and box are moved to indexes 2 and 3,
            // the second row, and the oscillatorFreqLabel field is replaced by an AXI-frequency
            // label.
            if(powerInfo.getSeries().equals("STM32MP1")) {
                oscillatorFreqLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_AXI_FREQUENCY_LABEL);
                cpuOscillatorPanel.remove(oscillatorLabel);
                cpuOscillatorPanel.remove(oscillatorBox);
                cpuOscillatorPanel.add(oscillatorLabel,2);
                cpuOscillatorPanel.add(oscillatorBox,3);
            }
            
            // Six rows of two columns, so the panel must hold exactly twelve components after the
            // insertions.
            SpringUtilities.makeCompactGrid(cpuOscillatorPanel, 6, 2,
            6, initialY, 6,yPad);
        }      
    }


    @Override
    void buildLeftPanel() {
        
        listenerForRangeBox = listenerForH7PowerScaleBox();
        buildConfigurationPanel();  
        buildCoreModesPanel();
        buildVddPanel();
        buildCpuOscillatorPanel();
        buildOptionalSettingsPanel();
        buildResultsPanel();
        
        // The "STM32MP1" results become three rows: the average row is relabelled as core Idd, a
        // secondary Idd row is inserted as row two, and both peripheral consumption rows are
        // removed.
        if(powerInfo.getSeries().equals("STM32MP1")) {

            averageStepConsumptionLabel.setText(PowerMsg.get().IDDCOREHTML);
                
            JLabel secondaryIddLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().IDDHTML);
            secondaryIddValueLabel = new JTextField("0.0 nA");
            secondaryIddValueLabel.setEditable(false);
            GraphicalSetting.setPlainFont(secondaryIddValueLabel);
            resultsPanel.add(secondaryIddLabel,2);
            resultsPanel.add(secondaryIddValueLabel,3);
            
            // Remove consumption without IP
            resultsPanel.remove(stepConsumptionWithoutIPsLabel);
            resultsPanel.remove(stepConsumptionWithoutIPsValue);
            
            // Remove IP consumption
            resultsPanel.remove(stepIPConsumptionLabel);
            resultsPanel.remove(stepIPConsumptionValue);
            
            SpringUtilities.makeCompactGrid(resultsPanel, 3, 2,
            6, initialY, 6, yPad);
        }
        
        // Panels stack top to bottom in this order; the memory panel appears only on dual-core
        // devices and the SMPS panel only on devices with an SMPS.
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(configurationPanel);
        leftPanel.add(powerModesPanel);
        if(powerInfo.isDualCoreMcuType()) {
            leftPanel.add(memoryPanel);
        }
        leftPanel.add(vddPanel);
        
        // SMPS panel for MCUs that have an SMPS
        if (powerInfo.isMcuWithSmps()) {
            leftPanel.add(powerStepDialogSmps.getPanel());
        }
        
        leftPanel.add(cpuOscillatorPanel);
        leftPanel.add(optionalSettingsPanel);
        leftPanel.add(resultsPanel);
        leftPane = new STScrollPane(leftPanel);
    }


    @Override
    void buildToolBar() {
        super.buildToolBar();
        if(powerInfo.getSeries().equals("STM32MP1")) {
            stepDialogToolbar.remove(buttonEnableAll);
            stepDialogToolbar.remove(buttonDisableAll);
        }
    }
    
    /**
     * Paints the box fuchsia whenever the event's item is the choose entry, for deselection events
     * too; callers reset the colour on later selections.
     */
    void setBoxColorInFuchsia(ItemEvent event, JComboBox comboBox) {
        if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
            Traces.debugTrace("[PowerStepDialogH7Mp1/setBoxColorInFuchsia] FUCHSIA");
            comboBox.setForeground(STGraphicChart.Fuchsia.getColor());
            comboBox.repaint();
            }
    }
    
    /**
     * Handles CPU2 frequency selections: clears the CPU2 filter, stores the new value, reapplies
     * the filter and recomputes; nothing runs while the inherited removing flag is set, except the
     * "STM32MP1" reset at the end.
     */
    private ItemListener listenerForCpu2FreqBox() {
        return new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                Traces.debugTrace("[PowerStepDialogH7.listenerForCpu2FreqBox() .......... event: " + event);
                setBoxColorInFuchsia(event, cpu2FreqBox);
                
                if (event.getStateChange() == ItemEvent.SELECTED && !removing) {
                    // The old CPU2 filter is dropped only once a CPU1 frequency has been chosen.
                    if(!selectedCpuFreq.isEmpty()) {
                        Traces.debugTrace("[PowerStepDialogH7.listenerForCpu2FreqBox] CPU1 Freq not empty > selectedCpuFreq: "+selectedCpuFreq);
                        powerInfo.resetFilter("CPU2_FREQUENCY");
                    }
                    
                    // Choosing the choose entry clears the stored CPU2 frequency unless a row is
                    // being loaded, in which case the loaded value must survive.
                    if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {    
                        if(!duplicatePropertyOnGoing) {
                            Traces.debugTrace("[PowerStepDialogH7.listenerForCpu2FreqBox()] duplicatePropertyOnGoing: "+duplicatePropertyOnGoing);
                            setSelectedCpu2Freq("");
                        }
                        Traces.debugTrace("[PowerStepDialogH7Mp1.listenerForCpu2FreqBox().new ItemListener() {...}/itemStateChanged] xxx");
                        cpu2FreqBox.setForeground(STGraphicChart.Fuchsia.getColor());
                        
                    }
                    else
                    {
                        cpu2FreqBox.setForeground(STGraphicChart.getBlackFontColor());
                        if (isInterpolationEnabled()) {
                            if(!duplicatePropertyOnGoing) {
                                
                            }
                        } else {
                            // The new value is stored, converted to a float, truncated to an int
                            // for the filter, and the step current is recomputed.
                            if (powerInfo.isDualCoreMcuType()) {
                                Traces.debugTrace("[PowerStepDialogH7.listenerForCpu2FreqBox() cpu2FreqBox.getSelectedItem(): "+(String) cpu2FreqBox.getSelectedItem());    
                                setSelectedCpu2Freq((String) cpu2FreqBox.getSelectedItem());
                                float cpu2Freq = ConversionUnit.frequencyFloatConversion(selectedCpu2Freq);
                                powerInfo.applyFilter("CPU2_FREQUENCY", (int) cpu2Freq);
                                updateAverageCurrentValue();
                            }
                        }   
                    }
                    
                    // Outside interpolation the box text is stored again, even when it is the
                    // choose entry, which is why computeStepAverageCurrent treats both "" and that
                    // text as no frequency.
                    if (!isInterpolationEnabled()) {
                        Traces.debugTrace("[PowerStepDialogH7/listenerForCpu2FreqBox] CPU2_FREQUENCY_CHANGED_EVENT >>>>>>>>>>: "+selectedCpu2Freq);
                        setSelectedCpu2Freq((String) cpu2FreqBox.getSelectedItem());
                        
                        if(powerInfo.getSeries().equals("STM32MP1")) {
                            buttonOK.setEnabled(true);      
                        }
                    }
            
                }
                // On the "STM32MP1" series the choose entry disables OK and clears the results,
                // since no current can be computed without a CPU2 frequency.
                if(powerInfo.getSeries().equals("STM32MP1") && (event.getStateChange() == ItemEvent.SELECTED) && event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                    Traces.debugTrace("[PowerStepDialogH7.listenerForCpu2FreqBox() >> REFRESH: "+selectedCpu2Freq);
                    buttonOK.setEnabled(false);
                    resetWilcatStepResults();
                }   
            }
        };
    }
      
    
    /**
     * Listener for the voltage range box: it warns about enabled peripherals, then resets or
     * applies the RANGE filter, rebuilds the peripheral tree and fires "Range Changed".
     */
    private ItemListener listenerForH7PowerScaleBox() {
       return new ItemListener() {
    @Override
    public void itemStateChanged(ItemEvent event) {
        Traces.debugTrace("[PowerStepDialogH7.listenerForH7PowerScaleBox()/itemStateChanged] .......... blockOtherVOSEvent: "+
        blockOtherVOSEvent);
        
        if(!blockOtherVOSEvent){
            
            setBoxColorInFuchsia(event, rangeBox);
          switch (event.getStateChange()) {
            case ItemEvent.SELECTED:
                Traces.debugTrace("[PowerStepDialogH7.listenerForH7PowerScaleBox()/itemStateChanged] start selectedRange: "+
                        selectedRange);
                // The flag is held only while the dialog may be open, because refusing calls
                // rangeBox.setSelectedItem, which fires this listener again.
                blockOtherVOSEvent = true;
                boolean leave = showIpWarningResetOnVOSChange();
                blockOtherVOSEvent = false;
                if(leave) {
                    return;
                }
              // The old RANGE filter is cleared before a new one is applied, so filters from
              // successive ranges do not stack.
              if (selectedRange != null)
                powerInfo.resetFilter("RANGE");

              // "Choose..." selected: reset all range dependent selections
              if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM))
              {
                // With no range, every range-dependent selection is cleared: fetch type,
                // oscillator, clock source and CPU frequencies, vdd set to 0 and all domains reset
                // to "n/a".
                selectedRange = null;
                selectedFetchType = null;
                selectedOscillator = null;
                selectedClockSourceFreq = "";
                setSelectedCpuFreq("");
                setVdd(0.0f);
                resetSelectedDomainsAndPowerDomainModes();
                refreshEnableDisableAllButton();
                treeView.rebuildIpList(selectedMode, "");
                rangeBox.setForeground(STGraphicChart.Fuchsia.getColor());
              } else {
                rangeBox.setForeground(STGraphicChart.getBlackFontColor());
                selectedRange = (String) rangeBox.getSelectedItem();
                treeView.rebuildIpList(selectedMode, selectedRange);
                powerInfo.applyFilter("RANGE", selectedRange);
              }
              Traces.debugTrace("[PowerStepDialogH7/listenerForH7PowerScaleBox()] RANGE_CHANGED_EVENT >>>>>>>>>>: " + selectedRange);
              // Fired for both outcomes, with a null value when the range was cleared.
              boundSupport.firePropertyChange("Range Changed", "", selectedRange);
              break;
            case ItemEvent.DESELECTED:
              break;
            default:
              Traces.errorTrace("Unexpected case in listenerForRangeBox: " + event.getStateChange());
              break;
          }
        } else { 
            blockOtherDomainEvent = false;
        }
      }
    };
  }
    
    @Override
    void onModeChange(PowerSmps powerSmps) {
        super.onModeChange(powerSmps);
        Traces.debugTrace("[PowerStepDialogH7/onModeChange] start");
        disablePowerModesBoxes();
        resetSelectedDomainsAndPowerDomainModes();
        if(selectedMode != null) {
             if (selectedRange != null)
            {
                Traces.debugTrace("[PowerStepDialogH7/onModeChange] call to resetUseCaseAndApplyDomains");
                powerInfo.resetUseCaseAndApplyDomains(selectedPowerModesList);
            
            }
            // This rebuild does nothing until both a mode and a range are chosen.
            initDomainModesComboBoxes();
            
            if(powerInfo.getSeries().equals("STM32H7")) {
                setH7TooltipAndWarnings();
            }
            
            if(powerInfo.getSeries().equals("STM32MP1")) {
                setMP1TooltipAndWarnings();
            }
            
        } else {
            if(powerInfo.isDualCoreMcuType()) {
                Traces.debugTrace("[PowerStepDialogH7/onModeChange] reset cpu2FreqBox");
                fillBox(cpu2FreqBox, nullVector);
                cpu2FreqBox.setEnabled(false);
                selectedCpu2Freq = "";
            }
            temporaryWarningIPH7InLPModes.setText(null);
            temporaryWarningConsoH7.setText(null);
            
            if(powerInfo.getSeries().equals("STM32H7")) {
                String multi = MULTI_TOOLTIP_STRING;
                rangeLabel.setToolTipText(multi);
                rangeBox.setToolTipText(multi);
            }
        }
        
        // The count of remaining use cases is refreshed on every path.
        updateUseCasesNumberValue(powerInfo.getNbUseCasesAvailable());
    }
    
    /**
     * Fixed "STM32MP1" notices shown in the upper warning label whenever a mode is chosen.
     */
    private void setMP1TooltipAndWarnings() {
        // Messages contents
        String startHtmlMessage = "<html><i>";
        String endHtmlMessage = "</i></html>";
        
        // First Warning
        String warningMessage = "<b>Warning 1</b>: Consumption of peripherals is not available on STM32MP1 devices.";
        // Second Warning
        warningMessage += "<br/>" + "<b>Warning 2</b>: MPU frequency interpolation is not supported on STM32MP1 devices.";
            temporaryWarningConsoH7.setText(startHtmlMessage + warningMessage + endHtmlMessage);
    }
        
    /**
     * Sets warnings and range tooltips by mode; the caller only calls it with a non-null mode,
     * which the String switch needs to avoid a NullPointerException.
     */
    private void setH7TooltipAndWarnings() {
        String startHtmlMessage = "<html><i>";
        String endHtmlMessage = "</i></html>";
        
        switch(selectedMode) {
        // For RUN and BAM, single-core devices get only the caution text, dual-core devices the
        // limitations text when powerInfo supports it, and otherwise an empty message.
        case "RUN":
        case "BAM":
            String warningMessage = "";
            
            if (powerInfo.isH7DualCoreSupported()) {
                String warningLine2 = "<b>Current Limitations</b>: Actual step consumption must be taken with caution until final measurements.Peripherals cannot be allocated on CM4 and CM7 simultaneously and step consumption is not dependant of peripheral allocation.";
                warningLine2 = warningLine2 + " SMPS is not yet supported but it will be in a future release.";
                String warningLine3 = "<br/><b>Information</b>: peripherals in green are enabled in pinout view. Import pinout button allows to allocate peripherals as they are in pinout view. Avoid to enable peripheral(s) if ALL_IPs_ON is used so that consumption will not be counted twice.";
                
                warningMessage = warningLine2 + warningLine3;
                
                } 
            
            if(!powerInfo.isDualCoreMcuType()) {          
                String warningLine1 = "<b>Warning</b>: Consumption of dual core STM32H7 devices must be taken with caution until final measurements.";
                warningMessage = warningLine1 + "<br/>"+"Consumption over (DAC, COMP, OPAMP) or under (ADC, DFSDM, USBOTG, RNG, HDMI) estimated.<br/>" +
                            "Take PCC results including these peripherals with caution until power data upgrade.";
            }
            
            temporaryWarningConsoH7.setText(startHtmlMessage + warningMessage + endHtmlMessage);
            temporaryWarningIPH7InLPModes.setText(null);
            
            break;
            
        // SLEEP only sets the high-range tooltip and leaves the warning labels as they were.
        case "SLEEP":
            String highTooltip = HIGH_TOOLTIP_STRING;
            rangeBox.setToolTipText(highTooltip);
            rangeLabel.setToolTipText(highTooltip);
            break;
            
        // STOP also sets the low-range tooltip; all three low-power modes show the notice that
        // peripheral consumption is incomplete and clear the other warning.
        case "STOP":
        case "STANDBY":
        case "VBAT":
            
            if(selectedMode.equals("STOP")) {
                String lowTooltip = LOW_TOOLTIP_STRING;
                rangeLabel.setToolTipText(lowTooltip);
                rangeBox.setToolTipText(lowTooltip);
            }
            
            temporaryWarningIPH7InLPModes.setText("<html><i>All peripherals consumption not yet available in " + selectedMode + " mode.</i></html>");
            temporaryWarningConsoH7.setText(null);
            break;
            
        default:
            rangeLabel.setToolTipText(null);
            rangeBox.setToolTipText(null);
            break;
        }        
    }

    @Override
    void onRangeChange(PowerSmps powerSmps) {
        disablePowerModesBoxes();
        resetSelectedDomainsAndPowerDomainModes();
        if (selectedRange != null)
        {
            Traces.debugTrace("[PowerStepDialogH7/onRangeChange] call to resetUseCaseAndApplyDomains");
            powerInfo.resetUseCaseAndApplyDomains(selectedPowerModesList);
            initDomainModesComboBoxes();
        }
        
        super.onRangeChange(powerSmps);
    }
    
    /**
     * Sets every domain back to "n/a"; the peripheral panels get the matching domain state only on
     * power-domain devices.
     */
    private void resetSelectedDomainsAndPowerDomainModes() {
        int size = selectedPowerModesList.size();
        Traces.debugTrace("[PowerStepDialogH7/resetSelectedDomainsAndPowerDomainModes] size: "+size);
        for (int i=0; i<size; i++) {
            selectedPowerModesList.set(i, "n/a");
            if(powerInfo.isPowerDomainsMcuType()) {
                enabledPeripheralsControl.setDomainState(getDomainState("n/a"), i);
            }
        }
    }
    
    /**
     * A mode containing "DRUN", or no mode selected, gives true; any other mode gives false when
     * some list entry is a run mode, so with the list ["DRUN","n/a","n/a"] asking for "n/a" gives
     * false, while with all entries "n/a" it gives true.
     */
    private boolean getDomainState(String powerDomainMode) {
        Traces.debugTrace("[PowerStepDialogH7/getDomainState] powerDomainMode: " + powerDomainMode);
        boolean domainState = true;
        
        if(!(powerDomainMode.contains("DRUN")) && selectedMode != null) {
            if(isPowerModeRunOrBam()) {
                domainState = false;
            }
        }
        
        return domainState;
    }
    
    /**
     * Builds the listener for one domain box, identified by its index.
     */
    private ItemListener onDomainSelection(final int domainNumber, final JComboBox<String> box) {
    	return new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                Traces.debugTrace("[PowerStepDialogH7/ItemListener/onDomainSelection(...)/itemStateChanged] .......... start: " + event);
                if(!blockOtherDomainEvent){
                    setBoxColorInFuchsia(event, box);
                    // Only selection events from this very box are handled.
                    if (event.getStateChange() == ItemEvent.SELECTED && event.getSource().equals(box)) {
                        // The previous value is read before anything changes, because the warning
                        // step may put it back; the flag makes the event fired by that revert be
                        // ignored.
                        String previousDomain = selectedPowerModesList.get(domainNumber);
                        blockOtherDomainEvent = true;
                        boolean leave = showWarningIpReset(previousDomain, domainNumber, box, (String)box.getSelectedItem());
                        if(leave) {
                            blockOtherDomainEvent = false;
                            return;
                        } else {
                            blockOtherDomainEvent = false;
                        }
                    
                        String newSelectedDomain = (String)box.getSelectedItem();  
                        // Clearing any one domain resets all three to "n/a", reapplies the empty
                        // filter and rebuilds every box, and OK stays disabled until the domains
                        // are chosen again.
                        if (newSelectedDomain == null || newSelectedDomain.equals(PowerMsg.get().CHOOSE_ITEM)) {
                            buttonOK.setEnabled(false);
                            blockOtherDomainEvent = true;
                            resetSelectedDomainsAndPowerDomainModes();
                            powerInfo.resetUseCaseAndApplyDomains(selectedPowerModesList);
                            initDomainModesComboBoxes();
                            blockOtherDomainEvent = false;
                            box.setForeground(STGraphicChart.Fuchsia.getColor());
                        }
                        else {
                            // The new value is stored and the later domains reset to "n/a" before
                            // the filter is reapplied, so no stale later choice narrows the use
                            // cases; only then are the later boxes refilled from the filtered
                            // data.
                            blockOtherDomainEvent = true;
                            selectedPowerModesList.set(domainNumber, (String) box.getSelectedItem());
                            enabledPeripheralsControl.setDomainState(getDomainState((String) box.getSelectedItem()), domainNumber);
                            resetNextSelectedDomains(domainNumber);
                            powerInfo.resetUseCaseAndApplyDomains(selectedPowerModesList);
                            updateNextDomain(domainNumber);
                            blockOtherDomainEvent = false;
                            box.setForeground(STGraphicChart.getBlackFontColor());
                        }
                      
                        // The memory, oscillator and CPU frequency boxes refill only when no
                        // domain is "n/a"; otherwise their overrides disable or reset them.
                        updateMemoryBox();
                        updateOscillatorBox();
                        Traces.debugTrace("[PowerStepDialogH7.onDomainSelection(...)] here");
                        updateCPUFreqBox();      
                        refreshEnableDisableAllButton();
                        updateAverageCurrentValue();
                        // Domain 0 set to "DRUN/CSLEEP" gets the CSLEEP note added inside the html
                        // tooltip; any other value restores the plain tooltip.
                        if(domainNumber == 0) {
                            if(box.getSelectedItem().equals("DRUN/CSLEEP")) {
                                powerMode1Label.setToolTipText(PowerMsg.get().DOMAIN1_STEPDIALOG_TOOLTIP.replace("</html>", "")
                                                               + "<br />"
                                                               + PowerMsg.get().CSLEEP_TOOLTIP
                                                               + "</html>");
                                box.setToolTipText(PowerMsg.get().DOMAIN1_STEPDIALOG_TOOLTIP.replace("</html>", "")
                                                    + "<br />"
                                                    + PowerMsg.get().CSLEEP_TOOLTIP
                                                    + "</html>");
                            } else {
                                powerMode1Label.setToolTipText(PowerMsg.get().DOMAIN1_STEPDIALOG_TOOLTIP);
                                box.setToolTipText(PowerMsg.get().DOMAIN1_STEPDIALOG_TOOLTIP);
                            }
                        }
                        // Any accepted domain change clears the peripherals placed in the
                        // enabled-peripherals panels.
                        clearEnabledPeripherals();                   
                    }
                }
            }
        };
    }
    

    /**
     * Returns true when the user refused, so the caller must stop: leaving a DRUN mode warns about
     * peripherals checked in domains 0 and 1, and switching to the choose entry on a power-domain
     * device warns about earlier domains.
     */
    private boolean showWarningIpReset(String previousDomain, int domainNumber, JComboBox<String> box, String currentSelectedDomain) {	

        boolean leave = false;
        if(previousDomain.contains("DRUN") && !(currentSelectedDomain).contains("DRUN")){
            List<String> checkedIpsList = new ArrayList<>();          
              // One less than the three boxes, so only domains 0 and 1 are scanned here.
              int size = subPowerModesComboBoxes.size() - 1;
              for (int i = 0; i < size; i++) {
                if(PowerInfo.getPowerInfo().isPowerDomainsMcuType()) {         
                  checkedIpsList.addAll(treeView.getH7CheckedIpsFromOneDomain(i));
                }
              }
              if(!checkedIpsList.isEmpty()){
                // The message is formatted with the one-based domain number, so domain index 1 is
                // shown as 2.
                String temp = PowerMsg.get().FOLLOWING_IP_MIGHT_DISABLE + ":<br />&nbsp;&nbsp;&nbsp;&nbsp;";
                leave = showWarningIpResetGUIBox(checkedIpsList, previousDomain, domainNumber, box, String.format(temp , domainNumber + 1));
                if(leave) {	
                    return true;
                }
            }
        } else {
            
            if(!previousDomain.equals(PowerMsg.get().CHOOSE_ITEM) && (currentSelectedDomain).equals(PowerMsg.get().CHOOSE_ITEM)) {
                if(powerInfo.isPowerDomainsMcuType()) {
                    leave = checkOtherDomainForIPWarning(previousDomain, domainNumber, box, currentSelectedDomain);
                }
            }
        }
        
        refreshEnableDisableAllButton();
        
        return leave;
    }
    
    /**
     * Returns true when the user refuses a range change while peripherals are checked in any of
     * the three domains; accepting unchecks them all, and devices without power domains never see
     * the dialog.
     */
    private boolean showIpWarningResetOnVOSChange() {

    boolean leave = false;
    List<String> ipEnabledList = new ArrayList<>();
    int size = subPowerModesComboBoxes.size();
    for (int i = 0; i < size; i++) {
      if(PowerInfo.getPowerInfo().isPowerDomainsMcuType()) {
        ipEnabledList.addAll(treeView.getH7CheckedIpsFromOneDomain(i));
      }
    }
    
    if(!ipEnabledList.isEmpty()){
        StringBuilder message = new StringBuilder();
        
        message.append("<html>")
                .append(PowerMsg.get().FOLLOWING_IP_WILL_DISABLE + ":<br />&nbsp;&nbsp;&nbsp;&nbsp;");
        
        formatIPList(ipEnabledList, message);
        message.append("<p>")
                .append(PowerMsg.get().DO_YOU_WANT_TO_CONTINUE)
                .append("</html>");
        
        String finalMessage = message.toString();
        JLabel finalMessageLabel = GraphicalSetting.createPlainFontLabel(finalMessage);
        
        int answer = GuiUtils.showOptionDialog(frame, finalMessageLabel, PowerMsg.get().WARNING,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        
        switch(answer){
          case JOptionPane.CLOSED_OPTION:
          case JOptionPane.NO_OPTION:
          case JOptionPane.CANCEL_OPTION:
              // selectedRange still holds the old range here, because the listener updates it only
              // after this method returns.
              rangeBox.setSelectedItem(selectedRange);
              leave = true;
              break;
          default:
              treeView.disableAll();
              super.setIpsSelected(false);
              break;
        }
        
        if(leave){
            return true;
        }
    }
        
      refreshEnableDisableAllButton();
          
    return false;
  }
    
    /**
     * Shows the yes/no warning; refusing or closing the dialog restores the previous domain in the
     * list, the panel state and the box, then returns true.
     */
    private boolean showWarningIpResetGUIBox(List<String> ipEnabled, String previousDomain, int domainNumber, JComboBox<String> box, String warningMessage) {
        boolean leave = false;
        int n = domainNumber + 1;
        StringBuilder message = new StringBuilder();
        
        message.append("<html>")
                .append(warningMessage);

        formatIPList(ipEnabled, message);    
        message.append("<p>")
                .append(PowerMsg.get().DO_YOU_WANT_TO_CONTINUE)
                .append("</html>");
    
        // The built text is formatted once more with the one-based domain number.
        String finalMessage = String.format(message.toString(), n);
        
        JLabel finalMessageLabel = GraphicalSetting.createPlainFontLabel(finalMessage);
        
        int answer = GuiUtils.showOptionDialog(frame, finalMessageLabel, PowerMsg.get().WARNING,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        switch(answer){
          case JOptionPane.CLOSED_OPTION:
          case JOptionPane.NO_OPTION:
          case JOptionPane.CANCEL_OPTION:
            selectedPowerModesList.set(domainNumber, previousDomain);
            enabledPeripheralsControl.setDomainState(getDomainState(previousDomain), domainNumber);
            box.setSelectedItem(previousDomain);
            leave = true;
            break;
          default:
            break;
        }
        
        
        return leave;
    }
    
    /**
     * Appends the names separated by commas and breaks the line after every eleventh name: the
     * counter starts at 10, reaches 0 after the tenth name, and the break comes after the
     * eleventh; any entry equal to the last one gets no comma.
     */
    private void formatIPList(List<String> ipEnabled, StringBuilder message){
        int nbByLine = 10;
        int nbByRow = nbByLine;
        

        for(String s : ipEnabled){
            message.append(s);
            if(!(ipEnabled.get(ipEnabled.size() - 1).equals(s))) {
                message.append(", ");
            }
            if(nbByRow == 0){
                message.append("<br />&nbsp;&nbsp;&nbsp;&nbsp;");
                nbByRow = 10;
            } else {
                nbByRow--;
            }
        }
    }
    
    /**
     * Only a non-zero domain switched to the choose entry is checked, collecting peripherals
     * checked in the domains before it; if there are any, the user must confirm.
     */
    private boolean checkOtherDomainForIPWarning(String previousDomain, int domainNumber, JComboBox<String> box, String currentSelectedDomain) {
        boolean leave = false;
        if (domainNumber != 0) {
            List<String> ipEnabled = new ArrayList<String>();
            if (currentSelectedDomain.equals(PowerMsg.get().CHOOSE_ITEM)) {
                for (int i = 0; i < domainNumber; i++) {
                    ipEnabled.addAll(treeView.getH7CheckedIpsFromOneDomain(i));
                }
                
                if(!ipEnabled.isEmpty()){
                    leave = showWarningIpResetGUIBox(ipEnabled, previousDomain, domainNumber, box, PowerMsg.get().FOLLOWING_IP_WILL_DISABLE + ":<br /> &nbsp;&nbsp;&nbsp;&nbsp;");
                }
            }
        }
        return leave;
    }

    @Override
    void resetUseCasesList(boolean checkTransitions) {
        super.resetUseCasesList(checkTransitions);
        
        if(powerInfo.isMcuWithSeveralTemperatures()) {
            powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());
        }
    }

    /**
     * Sets every domain after the given one to "n/a" and updates the panels' domain state to
     * match.
     */
    private void resetNextSelectedDomains(int myDomainNumber) {
        int size = selectedPowerModesList.size();
        for (int i=myDomainNumber+1; i<size; i++) {
            selectedPowerModesList.set(i, "n/a");
            enabledPeripheralsControl.setDomainState(getDomainState("n/a"), i);
        }
    }
    
    /**
     * Only with a mode and a range: collects the distinct values of each column of the available
     * domain tuples, so tuples [A,B,C] and [A,D,C] auto-select A and C and leave the middle box to
     * updateSubPowerMode with two choices.
     */
    private void initDomainModesComboBoxes(){
        
        if (selectedMode != null && selectedRange != null) {
            List<List<String>> domains = (List<List<String>>) powerInfo.getAvailableListOf("SUB_POWER_MODE");
            Set<String> domain1Modes = new HashSet<String>();
            Set<String> domain2Modes = new HashSet<String>();
            Set<String> domain3Modes = new HashSet<String>();
            
            for (List<String> domain : domains) {
                domain1Modes.add(domain.get(0));
                domain2Modes.add(domain.get(1));
                domain3Modes.add(domain.get(2));
            }
            
            List<Set<String>> domainModeLists = Arrays.asList(new Set[]{domain1Modes, domain2Modes, domain3Modes});
            
            int size = domainModeLists.size();
            for (int i=0; i<size; i++) {
                Set<String> domainList = domainModeLists.get(i);
                // The flag is raised around each box, so refilling and auto-selecting do not run
                // the domain listeners.
                blockOtherDomainEvent = true;
                JComboBox<String> domainBox = subPowerModesComboBoxes.get(i);
            
                if (domainList.size() == 1) {
                    fillBox(domainBox, new ArrayList<String>(domainList));
                    domainBox.setEnabled(true);
                    GraphicalSetting.setComboxColor(domainBox);
                    selectedPowerModesList.set(i, (String) domainBox.getSelectedItem());
                    enabledPeripheralsControl.setDomainState(getDomainState((String) domainBox.getSelectedItem()), i);
                }
                
                else {
                    updateSubPowerMode(i, domainBox);
                }
                
                blockOtherDomainEvent = false;
            }
        
            updateOscillatorBox();
            updateCPUFreqBox();      
            refreshEnableDisableAllButton();
            Traces.debugTrace("[PowerStepDialogH7/initDomainModesComboBoxes] call updateAverageCurrentValueAfterEvent");
            // Dependent boxes and the step current are refreshed once after all three domain boxes
            // are done.
            updateAverageCurrentValueAfterEvent("");
        }
    }

    @Override
    void updateAverageCurrentValueAfterEvent(String propertyName) {
        super.updateAverageCurrentValueAfterEvent(propertyName);
        if(powerInfo.getSeries().equals("STM32MP1")) {
            if(!getCpu2Freq().isEmpty()) {
                updateAverageCurrentValue();
            } else {
                resetWilcatStepResults();
            }
        }
    }
    
    
    /**
     * Clears the secondary Idd label, the wattage and the average current together.
     */
    void resetWilcatStepResults() {
        cleanSecondaryIdd();
        cleanWattage();
        resetAverageCurrentValue();
        Traces.debugTrace("[PowerStepDialogH7/resetStepResults] reset done.");  
    }


    /**
     * Refills each box after the given domain, in index order.
     */
    private void updateNextDomain(int myDomainNumber) {
        int size = subPowerModesComboBoxes.size();
        for (int i=myDomainNumber+1; i<size; i++) {
            updateSubPowerMode(i, subPowerModesComboBoxes.get(i));
        }
    }

    /**
     * Empties and disables the box, then refills it only when mode and range are set and either
     * every earlier domain is chosen or only one value is possible; with ["X","n/a","n/a"] and two
     * options, box 2 stays empty and disabled.
     */
    private void updateSubPowerMode(int subPowerModeNumber, JComboBox<String> box) {
        box.removeAllItems();
        box.setEnabled(false);
        boolean myTurn = true;
        
        for (int i=0; i<subPowerModeNumber; i++) {
            if (selectedPowerModesList.get(i).equals("n/a")) {
                myTurn = false;
                break;
            }
        }
        
        List<List<String>> domains = (List<List<String>>) powerInfo.getAvailableListOf("SUB_POWER_MODE");
        Set<String> subPowerModesSet = new HashSet<String>();
        for (List<String> domain : domains) {
            subPowerModesSet.add(domain.get(subPowerModeNumber));
        }
        
        if (selectedMode != null && selectedRange != null) {
            if (myTurn || subPowerModesSet.size() == 1) {
                fillBox(box, sortSubPowerModesList(new ArrayList<String>(subPowerModesSet)));
                // A real selection left by fillBox is stored for this domain.
                if(box.getSelectedItem() != null && (!box.getSelectedItem().equals(PowerMsg.get().CHOOSE_ITEM))) {
                    selectedPowerModesList.set(subPowerModeNumber, (String) box.getSelectedItem());
                    enabledPeripheralsControl.setDomainState(getDomainState((String) box.getSelectedItem()), subPowerModeNumber);
                }
                
                // A previously stored value that is still available is selected again.
                if(subPowerModesSet.contains(selectedPowerModesList.get(subPowerModeNumber))) {
                    box.setSelectedItem(selectedPowerModesList.get(subPowerModeNumber));
                }
            
                // A single forced choice is shown grey; a real choice gets the normal colour.
                if (subPowerModesSet.size() == 1) {
                    box.setForeground(STGraphicChart.LightGray.getColor());    
                } else {
                    GraphicalSetting.setComboxColor(box);    
                }
            
                box.setEnabled(true);
            }
        }
    }
    
    /**
     * Empties and disables all three domain boxes; selectedPowerModesList is left as it is.
     */
    private void disablePowerModesBoxes() {
        for (JComboBox<String> subPowerModeBox : subPowerModesComboBoxes) {
            subPowerModeBox.removeAllItems();
            subPowerModeBox.setEnabled(false);
        }
    }
   
    /**
     * Calculates the average step current corresponding to the current core configuration
     * and the peripherals that are check.
     * @return stepConsumption resulted is stored in average step consumption label.
     */
    @Override
    public float computeStepAverageCurrent() {
        Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] start");
        // Both frequencies are converted from their unit text to floats before the branch.
        float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(getOscillatorFreq());
        float cpuFreqValue = ConversionUnit.frequencyFloatConversion(getCpuFreq());
        float configConsumption;
        
        // Interpolation reads the user frequency text, so it must parse as a float; in this path
        // stepIddCoreConsumption and secondaryIdd keep their last values.
        if (isInterpolationEnabled()) {
            
            configConsumption = powerInfo.getInterpolatedConsumption(selectedOscillator, Float.parseFloat(userFreq.getText()));
            
        } else {
            Integer cpuFrequency = (int)cpuFreqValue;
            String mode = getModeName();
            Float vdd = getVdd();
            String scale = getVcoreRange();
            String memory = getMemoryName();
            String clockConfig = getOscillatorName();
            Integer clockSourceFrequency = (int)oscillatorFreqValue;
            // The live domain list goes into the step.
            List<String> domains = selectedPowerModesList;
            PowerStepH7Mp1 step;                   
            
            if(powerInfo.isDualCoreMcuType()) {
                float cpu2FreqValue = 0;
                Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] getCpu2Freq(): "+getCpu2Freq());
                // Both an empty value and the choose text give a CPU2 frequency of 0.
                if(!getCpu2Freq().isEmpty() && !getCpu2Freq().equals(PowerMsg.get().CHOOSE_ITEM)) {
                    cpu2FreqValue = ConversionUnit.frequencyFloatConversion(getCpu2Freq());
                }
                      
                Integer cpu2Frequency = (int)cpu2FreqValue;
                // The core peripheral sets are rebuilt from the panels before being handed to the
                // step.
                refreshIpsList();
                
               // The "STM32MP1" step takes one more trailing argument than the other dual-core
               // one; single-core steps carry no CPU2 frequency or core sets.
               if(powerInfo.getSeries().equals("STM32MP1")) {
                   step = new PowerStepH7Mp1(9999, mode, vdd, scale, memory, cpuFrequency.toString(), cpu2Frequency.toString(), clockConfig, 
                                                         clockSourceFrequency.toString(), null, "", "", "", 
                                                         0.0f, "", "", "", domains, core1PeripheralsSet, core2PeripheralsSet, "");
                } else {
                    step = new PowerStepH7Mp1(9999, mode, vdd, scale, memory, cpuFrequency.toString(), cpu2Frequency.toString(), clockConfig, 
                                                         clockSourceFrequency.toString(), null, "", "", "", 
                                                         0.0f, "", "", "", domains, core1PeripheralsSet, core2PeripheralsSet);
                }
                
            } else {
                step = new PowerStepH7Mp1(9999, mode, vdd, scale, memory, cpuFrequency.toString(), clockConfig, 
                                                     clockSourceFrequency.toString(), null, "", "", "", 
                                                     0.0f, "", "", "", domains);
            }
               
            configConsumption = powerInfo.getConfigConsumption(step);
            Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] Step conso without IP: "+configConsumption);
            // The core figure is stored before the SMPS adjustment and before peripherals and user
            // consumption are added.
            stepIddCoreConsumption = configConsumption;
    
            if(powerInfo.getSeries().equals("STM32MP1")) {
                secondaryIdd = powerInfo.getSecondaryIdd(step);
            }    
        
        }
       
        PowerSmps powerSmps = PowerSmps.getPowerSmps();

        // The SMPS adjustment applies only when the device has an SMPS, it is used and its mode is
        // not NOT_USED.
        if(powerInfo.isMcuWithSmps() && powerSmps.isUsed() && !powerSmps.getMode().equals("NOT_USED")) {
            configConsumption = powerSmps.computeStepConsumptionWithSmpsWithoutPeripherals(configConsumption, getVcoreRange());
        }

        // The result is the adjusted configuration consumption plus the checked peripherals plus
        // the user entry, for example 10 + 2 + 0.5 = 12.5.
        float selectedIPsConsumption = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(), getVcoreRange(), getCpuFreq(), getVdd());
        
        updateUserConsumption();
        float userConsumptionValue = ConversionUnit.consumptionFloatConversion(userConsumption);

        // Computing also refreshes the CPU2 box from the filtered frequencies: it is enabled for
        // more than one choice and auto-selected for exactly one, then emptied and disabled when
        // the CPU1 or clock-source frequency is missing.
        if(powerInfo.isDualCoreMcuType()) {
            List<Integer> cpu2FreqList = (List<Integer>) powerInfo.getAvailableListOf("CPU2_FREQUENCY");
            List<String> cpu2FreqWithUnit = buildSortedFreqWithUnit(cpu2FreqList);
            Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] cpu2FreqWithUnit: "+cpu2FreqWithUnit);
            
            fillBox(cpu2FreqBox, cpu2FreqWithUnit);
            if(cpu2FreqWithUnit.size() > 1) {
                cpu2FreqBox.setEnabled(true);
            }
            GraphicalSetting.setComboxColor(cpu2FreqBox);
            
            if(cpu2FreqBox.getItemCount() == 1) {
                cpu2FreqBox.setSelectedIndex(0);
                Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] CPU2 FORCED to: "+(String)cpu2FreqBox.getSelectedItem());
                setSelectedCpu2Freq((String)cpu2FreqBox.getSelectedItem());
            }
            
            if(selectedCpuFreq.isEmpty() || selectedClockSourceFreq.isEmpty()) {
                Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] cpu2FreqBox.setEnabled(false)");
                fillBox(cpu2FreqBox, nullVector);
                cpu2FreqBox.setEnabled(false);
                setSelectedCpu2Freq("");
            }
        }
        
        // On the "STM32MP1" series with a CPU2 frequency, the secondary Idd is shown, the stored
        // CPU2 value is selected again after the refill and OK is enabled.
        if(powerInfo.getSeries().equals("STM32MP1") && !selectedCpu2Freq.isEmpty()) {
            Traces.debugTrace("[PowerStepDialogH7/computeStepAverageCurrent] selectedCpu2Freq: "+selectedCpu2Freq);
            setSecondaryIddLabel(ConversionUnit.consumptionStringConversion(secondaryIdd));
            cpu2FreqBox.setSelectedItem(selectedCpu2Freq);
            buttonOK.setEnabled(true);
        }
        
        return configConsumption + selectedIPsConsumption + userConsumptionValue;
    }
    
    /**
     * The oscillator box is filled only when all three domains are chosen; otherwise it is
     * disabled.
     */
    @Override
    void updateOscillatorBox() {
        if(!selectedPowerModesList.contains("n/a")) {
            super.updateOscillatorBox();
        } else {
            disableOscillatorBox();
        }
    }

    @Override
    void updateCPUFreqBox() {
        if(!selectedPowerModesList.contains("n/a")) {
            super.updateCPUFreqBox();
        } else {
            resetCpuFreqSettings();
        }
        
        if(powerInfo.isDualCoreMcuType()) {
            cpu2FreqBox.setEnabled(true);
            List<Integer> cpu2FreqList = (List<Integer>) powerInfo.getAvailableListOf("CPU2_FREQUENCY");
            List<String> cpu2FreqWithUnit = buildSortedFreqWithUnit(cpu2FreqList);
            Traces.debugTrace("[PowerStepDialogH7/updateCPUFreqBox] cpu2FreqWithUnit: "+cpu2FreqWithUnit);
            fillBox(cpu2FreqBox, cpu2FreqWithUnit);
            if(cpu2FreqWithUnit.size() > 1) {
                cpu2FreqBox.setEnabled(true);
            }        
            GraphicalSetting.setComboxColor(cpu2FreqBox);
            
            if(cpu2FreqBox.getItemCount() == 1) {
                Traces.debugTrace("[PowerStepDialogH7/updateCPUFreqBox] CPU2 FORCED to 0");
                cpu2FreqBox.setSelectedIndex(0);
            }
        }
    }

    @Override
    void updateMemoryBox() {
        if(!selectedPowerModesList.contains("n/a")) {
            super.updateMemoryBox();
        } else {
            disableMemoryBox();
        }
    }
    
    /**
     * Orders the modes by Constant.SORTED_MP1H7_SUB_MODES: values missing from that constant are
     * dropped and repeated input values are kept each time; index always equals the list size, so
     * every add appends.
     */
    private List<String> sortSubPowerModesList(List<String> subPowerModesList)
    {
        List<String> sortedSubPowerModesList = new ArrayList<String>();
        int index = 0;
        for (String sortedSubPowerMode : Constant.SORTED_MP1H7_SUB_MODES)
        {
            for (String nonSortedSubPowerMode : subPowerModesList)
            {
                if (sortedSubPowerMode.equals(nonSortedSubPowerMode)) {
                    sortedSubPowerModesList.add(index, sortedSubPowerMode);
                    index++;
                }
            }
        }
        return sortedSubPowerModesList;
    }
    
    /**
     * True when any domain holds one of the five run-mode names.
     */
    private boolean isPowerModeRunOrBam() {
        return selectedPowerModesList.contains("DRUN") || selectedPowerModesList.contains("DRUN/CRUN")
               || selectedPowerModesList.contains("CRUN") || selectedPowerModesList.contains("P0RUN")
               || selectedPowerModesList.contains("P1RUN");
    }
    
    /**
     * True only when all three entries are "n/a".
     */
    private boolean areAllDomainsNotSet() {
        List<String> domainsNotSetList = Arrays.asList(new String[] {"n/a", "n/a", "n/a"});
        return selectedPowerModesList.equals(domainsNotSetList);
    }

    @Override
    void cleanSecondaryIdd() {
        setSecondaryIddLabel("0 nA");
    }

    void cleanWattage() {
        Traces.debugTrace("[PowerStepDialogH7/cleanWattage]");
        stepTaMaxOrWattageValue.setText("0 mW");
    }
    
    @Override
    void refreshEnableDisableAllButton() {
        if(powerInfo.getSeries().equals("STM32H7")) {
            boolean powerModeIsRunOrBam = isPowerModeRunOrBam();
            boolean allDomainsNotSet = areAllDomainsNotSet();
            
            treeView.setH7IpsInDomain(selectedPowerModesList, powerModeIsRunOrBam, allDomainsNotSet);
            
            List<Treenode> domainsList = treeView.getRootNodes();
            int nbOfIpsInPccTree = treeView.countIpsInPCCTree();
            
            // In RUN or BAM the peripherals of domains not in a DRUN mode are not countable, so
            // with 30 in the tree, roots of 10, 12 and 8 and domain 1 not in DRUN, 18 remain; this
            // reads one list entry per root node, so there must be no more than three roots.
            if(powerModeIsRunOrBam) {
                int nbOfDomains = domainsList.size();
                int[] ipDomainCounter = new int[nbOfDomains];
                for (int index = 0; index < nbOfDomains; index++) {
                    ipDomainCounter[index] = domainsList.get(index).getChildCount();
                    if(!selectedPowerModesList.get(index).contains("DRUN")) {
                        nbOfIpsInPccTree = nbOfIpsInPccTree - ipDomainCounter[index];
                    }
                }
            }
            
            int numberOfIpsEnabled = countIpsEnabledInPCC(domainsList, nbOfIpsInPccTree);

            // If some peripherals are still off but no range is chosen and a mode is set, neither
            // branch runs and the enable-all button keeps its state.
            if (numberOfIpsEnabled < nbOfIpsInPccTree && nbOfIpsInPccTree > 0 && selectedRange != null) {
                setEnableAllButton(true);
            } else if (numberOfIpsEnabled >= nbOfIpsInPccTree || nbOfIpsInPccTree <= 0 || selectedMode == null) {
                setEnableAllButton(false);
                Traces.debugTrace("[PowerStepDialogH7/refreshEnableDisableAllButton] AAA buttonImportPinout.setEnabled(false)");
                setImportPinoutButton(false);
            }
        
            if (numberOfIpsEnabled > 0 && selectedRange != null) {
                setDisableAllButton(true);
            } else {
                setDisableAllButton(false);
            }
            
            // When opening an existing step and the check with "xx" passes, import pinout is
            // disabled and editStep cleared, so this happens only once.
            if(areAllGreenPeripheralsExceptLastChangedEnabled("xx") && editStep) {
                Traces.debugTrace("[PowerStepDialogH7/refreshEnableDisableAllButton] CCC buttonImportPinout.setEnabled(false)");
              setImportPinoutButton(false);
              editStep = false;
            }
        } else {
            super.refreshEnableDisableAllButton();
        }
    }
    
    private void clearEnabledPeripherals() {
        enabledPeripheralsControl.cleanEnabledPeripherals();
    }
    
    /**
     * Rebuilds both core sets from the peripheral panels: variants 1 and 2 merge each domain's
     * first and second cores, variant 3 uses the origin and destination cores, and any other
     * variant leaves them empty; the sets must exist, so only dual-core devices may call it.
     */
    private void refreshIpsList() {
        
        core1PeripheralsSet.clear();
        core2PeripheralsSet.clear();

        if((VariantSelector.getVariant() == 1) || (VariantSelector.getVariant() == 2)) {
        List<Domain> domains = enabledPeripheralsControl.getDomains();
            for (Domain domain : domains) {
                core1PeripheralsSet.addAll(peripheralService.getPeripherals(domain.getCores().get(0).getPanel()));
                core2PeripheralsSet.addAll(peripheralService.getPeripherals(domain.getCores().get(1).getPanel()));
            }
        }
        else if(VariantSelector.getVariant() == 3) {
            Core originCore = enabledPeripheralsControl.getOriginCoreWithoutDomain();
            Core destinationCore = enabledPeripheralsControl.getDestinationCoreWithoutDomain();
            core1PeripheralsSet.addAll(peripheralService.getPeripherals(originCore.getPanel()));
            core2PeripheralsSet.addAll(peripheralService.getPeripherals(destinationCore.getPanel()));
        }
           
    }
    
    @Override
    void buildMessageZone() {
        Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
        
        initWarningLabels();
        
        String panelTitle;
        
        if(powerInfo.isDualCoreMcuType()) {
            panelTitle = PowerMsg.get().WARNINGS_INFO_PANEL;
        } else {
            panelTitle = PowerMsg.get().WARNINGS_PANEL;
        }
        
        TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), panelTitle));

        setDefaultTitleBorder(border);
        border.setBorder(GraphicalSetting.getBlueMatteTopBottomBorder());
        messageZone = new JPanel();
        messageZone.setLayout(new BoxLayout(messageZone, BoxLayout.Y_AXIS));
        messageZone.setBorder(border);
        
        temporaryWarningConsoH7 = GraphicalSetting.createPlainFontLabel("");
        temporaryWarningConsoH7.setForeground(STGraphicChart.LightBlue.getColor());
        
        temporaryWarningIPH7InLPModes = GraphicalSetting.createPlainFontLabel("");
        temporaryWarningIPH7InLPModes.setForeground(STGraphicChart.LightBlue.getColor());
            
        messageZone.add(temporaryWarningConsoH7);
        messageZone.add(temporaryWarningIPH7InLPModes);
        
        if(!powerInfo.isDualCoreMcuType()) {
            messageZone.add(warningLabel1);
            messageZone.add(warningLabel2);
            messageZone.add(warningLabel3);
            messageZone.add(warningLabel4);
        }
    }
    
    /**
     * Creates the four inherited warning labels empty; buildMessageZone must call this before
     * adding them.
     */
    void initWarningLabels() {
        warningLabel1 = GraphicalSetting.createPlainFontLabel("");
        warningLabel2 = GraphicalSetting.createPlainFontLabel("");
        warningLabel3 = GraphicalSetting.createPlainFontLabel("");
        warningLabel4 = GraphicalSetting.createPlainFontLabel("");
    }
}
