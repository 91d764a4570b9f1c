package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *
 * STEP DIALOG
 *
 */
@SuppressWarnings("serial")
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog {

  PowerStepDialogSmps powerStepDialogSmps;

  PeripheralContainerTreeView treeView;
  JButton buttonEnableAll;
  JButton buttonDisableAll;
  private JButton buttonImportPinout;

  // Characteristics
  JComboBox powerModeBox;
  JComboBox rangeBox;
  JComboBox memoryBox;
  JComboBox vddBox;
  JComboBox voltageSourceBox;
  JComboBox cpuFreqBox;
  JComboBox oscillatorBox;
  JComboBox oscillatorFreqBox;
  JComboBox durationBox;
  JComboBox consumptionBox;

  JFormattedTextField stepDurationText;
  JFormattedTextField userConsumptionText;

  JFormattedTextField userFreq;
  JTextField stepConsumptionWithoutIPsValue;
  JTextField stepIPConsumptionValue;
  JTextField stepTaMaxOrWattageValue;

  static PowerInfo powerInfo = PowerInfo.getPowerInfo();
  static int newFreq = 32000;

  float analogConsumption;
  float digitalConsumption;
  private List<String> peripherChecked;
  private ListOfPeripherals analogAndMultiInstancePeriphList;

  String selectedMode;
  String selectedRange;
  Float selectedVdd;
  
  String selectedOscillator;
  String selectedCpuFreq = "";
  protected boolean editStep;
  boolean duplicatePropertyOnGoing = false;
  float taMaxOrWattage = 0;
  boolean ipIsEnabled = false;
  Set<String> peripheralsList;
  EnabledPeripheralController enabledPeripheralsControl;


  /**
   * Walks the mode children of one peripheral node and records each selected mode in
   * peripherChecked.
   */
  private void getPeripherCheckedPeriphWithModes(Treenode node) {
    /* Check if the peripheral contains modes */
    int nb1 = node.getChildCount();
    for (int j = 0; j < nb1; j++) {
      Treenode node1 = (Treenode) node.getChildAt(j);

      /* Is Mode selected ? */
      if (node1.isSelected()) {
        String modeName = node1.getElement();
        String periphName = node.getElement();
        if (SharedServices.checkIpInClockConfig(periphName, selectedMode, selectedOscillator)) { // uncheck
          // The key is "peripheral:mode"; a peripheral already driven by the clock configuration
          // for this mode and oscillator is removed instead of added, so it is never counted
          // twice.
          peripherChecked.remove(periphName + ":" + modeName);
        } else {
          peripherChecked.add(periphName + ":" + modeName);
        }
      }
    }
  }


  /**
   * Same rule as the mode variant, but the key is the bare peripheral name.
   */
  private void getPeripherCheckedPeriphWithoutModes(Treenode node) {
    /* Peripheral without modes */
    if (node.isSelected()) {
      if (SharedServices.checkIpInClockConfig(node.getElement(), selectedMode, selectedOscillator)) { // uncheck
        peripherChecked.remove(node.getElement());
      } else {
        peripherChecked.add(node.getElement());
      }
    }
  }


  /**
   * Fills the dialog from one stored sequence-table row, read by the column indices of the current
   * table, then recomputes and displays every consumption figure.
   */
  void duplicateProperty(List<String> value) {
    // Raised for the whole replay so listeners can tell combo changes made here from user edits;
    // cleared only at the very end, so an exception part way leaves it set.
    duplicatePropertyOnGoing = true;
    SequenceTable step = getSequenceTable();

    String category = value.get(step.getCategoryColumnIndex());
    powerModeBox.setSelectedItem(value.get(step.getModeColumnIndex()));
    rangeBox.setSelectedItem(value.get(step.getRangeColumnIndex()));
    memoryBox.setSelectedItem(value.get(step.getMemoryColumnIndex()));

    vddBox.setSelectedItem(Float.parseFloat(value.get(step.getVddColumnIndex())));
    voltageSourceBox.setSelectedItem(value.get(step.getVoltageSourceColumnIndex()));

    // On SMPS parts the row carries an extra column, so the table is cast to its SMPS form; the
    // SMPS box is set only once mode and range are known.
    if (powerInfo.isMcuWithSmps()) {
      String smpsMode = value.get(((SequenceTableSmps) step).getSmpsColumnIndex());
      if (selectedMode != null && selectedRange != null) {
        powerStepDialogSmps.getSmpsModeComboBox().setSelectedItem(smpsMode);
      } else {
        powerStepDialogSmps.disableSmpsBox();
      }
    }
    // Interpolation case
    if (category.equalsIgnoreCase("Interpolation")) {
      String freq = value.get(step.getCpuFreqColumnIndex());
      // A stored "48000000.0 Hz" becomes "48000000", which both fills the user field and parses as
      // the new frequency.
      freq = freq.replace(" Hz", "");
      freq = freq.replace(".0", "");

      cpuFreqBox.setSelectedItem("User-defined");
      // The interpolation range box is refreshed before the text is set, and the frequency is
      // pushed to powerInfo before the oscillator box is rebuilt from it.
      updateInterpolationRangeBox((int) Float.parseFloat(freq));
      userFreq.setText(freq);
      userFreq.setEnabled(true);
      newFreq = (int) Float.parseFloat(freq);
      setSelectedCpuFreq(Integer.toString(newFreq) + " " + "Hz");
      powerInfo.setCurrentCpuFrequency(newFreq);
      this.updateOscillatorBox(selectedCpuFreq, value.get(step.getOscillatorColumnIndex()));
      oscillatorFreqBox.setSelectedItem(value.get(step.getFrequencyColumnIndex()));
      // Static case
    } else {
      String cpuFreq = value.get(step.getCpuFreqColumnIndex());

      // in case there is a .0 at the end ( if .X, don't suppress it)
      String[] words = cpuFreq.split(" ");
      if (words[0].endsWith(".0")) {
        words[0] = words[0].replace(".0", " ");
        cpuFreq = words[0] + words[1];
      }

      cpuFreqBox.setSelectedItem(cpuFreq);
      oscillatorBox.setSelectedItem(value.get(step.getOscillatorColumnIndex()));
      oscillatorFreqBox.setSelectedItem(value.get(step.getFrequencyColumnIndex()));
    }

    String[] peripherals = value.get(step.getPeripheralsColumnIndex()).split(" ");
    Traces.debugTrace("[PowerStepDialog/duplicateProperty] peripherals: " + peripherals);

    selectIps(peripherals);

    // Consumption and duration are stored as "value unit"; both halves are required, e.g. "1.5 mA"
    // gives text "1.5" and unit "mA".
    String[] result = value.get(step.getAdditionalConsumptionColumnIndex()).split(" ");
    userConsumptionText.setText(result[0]);
    consumptionBox.setSelectedItem(result[1]);

    result = value.get(step.getDurationColumnIndex()).split(" ");
    stepDurationText.setText(result[0]);
    durationBox.setSelectedItem(result[1]);

    float itotal = computeStepAverageCurrent();
    float idda = computeStepIddaCurrent();
    float iIPtotal = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(),
        getVcoreRange(),
        getCpuFreq(),
        getVdd());

    setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(itotal), itotal,
        ConversionUnit.consumptionStringConversion(idda), getStepVdda());
    // Consumption without IPs is the step total minus the selected peripherals' share.
    float iWithoutIPtotal = itotal - iIPtotal;

    PowerSmps powerSmps = PowerSmps.getPowerSmps();
    String valueNoSMPS = "";
    // The without-SMPS figure is appended only when an SMPS is present, in use and reports a
    // non-zero value.
    if (powerInfo.isMcuWithSmps() && powerSmps.isUsed() && powerSmps.getConsumptionWithoutSmps() != 0.0f) {
      valueNoSMPS = " (" + PowerMsg.get().WITHOUT_SMPS + " " + ConversionUnit.consumptionStringConversion(powerSmps.getConsumptionWithoutSmps()) + ")";
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal) + valueNoSMPS);
    } else {
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal));
    }

    // The high-precision form is used here, unlike the ordinary form in updateAverageCurrentValue.
    String strTotal = ConversionUnit.consumptionStringConversionHighPrecision(iIPtotal);
    String strDigital = ConversionUnit.consumptionStringConversionHighPrecision(digitalConsumption);
    String strAnalog = ConversionUnit.consumptionStringConversionHighPrecision(analogConsumption);
    stepIPConsumptionValue.setText(strTotal + "  (" + "A" + ": " + strAnalog
        + " - " + "D" + ": " + strDigital + ")");

    refreshEnableDisableAllButton();

    float frq = ConversionUnit.frequencyFloatConversion(value.get(step.getCpuFreqColumnIndex()));
    checkIPsConsumption(iIPtotal, frq);

    setLatestResult(itotal);
    
    duplicatePropertyOnGoing = false;
  }


  void setLatestResult(Float idd) {
    // The stored result is the TaMax computed from the step current and the selected VDD, shown
    // with two decimals.
    taMaxOrWattage =  SharedServices.calculateTaMax(idd, selectedVdd);
    stepTaMaxOrWattageValue.setText(Compute.round2Digits(taMaxOrWattage, 2));
  }

  private void setBlueColor(JLabel label) {
    label.setForeground(STGraphicChart.DarkBlue.getColor());
  }

  /**
   * 
   * Refresh the state of the Enable all, Disable all
   * and Import pinout buttons.
   */
  void refreshEnableDisableAllButton() {
    // Enable All is offered only when some peripherals in the tree are still off and a mode is
    // chosen; otherwise Import Pinout is greyed too.
    int numberOfIpsEnabled = countIpsEnabledInPCC(treeView.getRootNodes(), treeView.getRootNodes().size());
    int nbOfIpsInPccTree = treeView.countIpsInPCCTree();

    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] number Of Ips Enabled: " + numberOfIpsEnabled 
        + " / Nb of IPs: " + nbOfIpsInPccTree + " / Mode: " + selectedMode + " / ENABLE?: " + ipIsEnabled + " / duplicate Prop?: " + duplicatePropertyOnGoing);

    /* Management of ENABLE ALL button */
    if (numberOfIpsEnabled < nbOfIpsInPccTree && nbOfIpsInPccTree > 0 && selectedMode != null) {
      buttonEnableAll.setEnabled(true);
    } else {
      buttonEnableAll.setEnabled(false);
      Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] -> buttonImportPinout1: buttonImportPinout.setEnabled(false)");

      buttonImportPinout.setEnabled(false);
    }

    /* Management of DISABLE ALL button */
    if ((numberOfIpsEnabled > 0) && (selectedMode != null))
    {
      buttonDisableAll.setEnabled(true);
    } else {
      buttonDisableAll.setEnabled(false);
    }

    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] editStep: " + editStep);
    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] xx: " + areAllGreenPeripheralsExceptLastChangedEnabled("xx"));

    // when all the green peripherals are enabled while editing a step, disable Import Pinout
    if (areAllGreenPeripheralsExceptLastChangedEnabled("xx") && editStep == true) {
      Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] -> buttonImportPinout55: buttonImportPinout.setEnabled(false)");

      buttonImportPinout.setEnabled(false);
      editStep = false;
    }
  }

  /**
   * status 1 means enabled and 0 disabled; 9 and 8 come with the "ADD_ALL" and "REMOVE_ALL" names.
   * GPIOs in use count as pinout peripherals, and matching is by substring.
   */
  void refreshImportButton(String ipName, int status) {

    List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
    List<String> gposList = powerInfo.getUsedGpiosList();

    for (String gpio : gposList) {
      usedPeripheralsInPinout.add(gpio);
    }

    for (String ip : usedPeripheralsInPinout) {
      if (ipName.contains(ip) && isPeripheralEnabled(status) && areAllGreenPeripheralsExceptLastChangedEnabled(ipName)) {
        buttonImportPinout.setEnabled(false);
        countIpsEnabledInPCC(treeView.getRootNodes(), treeView.getRootNodes().size());
        treeView.countIpsInPCCTree();
      }

      // On STM32MP1 disabling a peripheral or removing all never re-enables Import Pinout.
      if (!powerInfo.getSeries().equals("STM32MP1")) {
        if (ipName.contains(ip) && !isPeripheralEnabled(status)) {
          buttonImportPinout.setEnabled(true);
        }
      }

      if (ipName.contains("ADD_ALL") && status == 9 && !usedPeripheralsInPinout.isEmpty()) {
        if (isPeripheralMatchPccPinout(ip)) {
        }
      }

      if (!powerInfo.getSeries().equals("STM32MP1")) {
        if (ipName.contains("REMOVE_ALL") && status == 8 && !usedPeripheralsInPinout.isEmpty()) {
          if (isPeripheralMatchPccPinout(ip)) {
            buttonImportPinout.setEnabled(true);
          }
        }
      }
    }
  }

  /**
   * Returns false as soon as one green peripheral other than currentPeripheral has neither itself
   * nor any mode selected; an empty green list gives true.
   */
  boolean areAllGreenPeripheralsExceptLastChangedEnabled(String currentPeripheral) {
    Set<String> greenList = treeView.getGreenPeripherals();
    Traces.debugTrace("[PowerStepDialog/checkIfGreenPeripheralsExceptLastChangedAreAllEnabled] greenList without current: " + greenList);
    String name, type;
    boolean isEnabledItem = false;

    List<Treenode> ipHeaders = treeView.getRootNodes();
    for (String peripherialToCheck : greenList) {
      for (Treenode node : ipHeaders) {
        type = node.getType();
        name = node.getElement();
        // On parts that are neither H7 nor MP1 peripherals are root nodes; otherwise they sit one
        // level down under domain label nodes.
        if (!powerInfo.isH7OrMp1Mcu()) {
          if ((name.equals(peripherialToCheck)) && !(name.equals(currentPeripheral))) {
            Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] match");
            // Reset per matching node so one peripheral's selection cannot stand in for another's.
            isEnabledItem = false;
            if (type.equalsIgnoreCase("peripher_withmodes")) {
              int nb = node.getChildCount();
              for (int j = 0; j < nb; j++) {
                Treenode node1 = (Treenode) node.getChildAt(j);
                if (node1.isSelected()) {
                  Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] YES-Mode");
                  isEnabledItem = true;
                }
              }
            } else if (type.equalsIgnoreCase("peripher")) {
              if (node.isSelected()) {
                Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] YES-Normal");
                isEnabledItem = true;
              }
            }

            if (!isEnabledItem) {
              Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] here");
              return false;
            }
          }
        } else {
          // peripherals are grouped under domain labels
          if (type.equalsIgnoreCase("label")) {
            int nbNodes = node.getChildCount();
            for (int j = 0; j < nbNodes; j++) {
              Treenode node1 = (Treenode) node.getChildAt(j);
              String type1 = node1.getType();
              String name1 = node1.getElement();  
              if ((name1.equals(peripherialToCheck)) && !(name1.equals(currentPeripheral))) {
                isEnabledItem = false;
                if (type1.equalsIgnoreCase("peripher_withmodes")) {
                  int nbMode = node1.getChildCount();
                  for (int k = 0; k < nbMode; k++) {
                    Treenode node2 = (Treenode) node1.getChildAt(k);
                    if (node2.isSelected()) {
                      Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 111");
                      isEnabledItem = true;
                    }
                  }
                }  else if (type1.equalsIgnoreCase("peripher")) {
                  if (node1.isSelected()) {
                    Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 222");
                    isEnabledItem = true;
                  }
                }

                if (!isEnabledItem) {
                  Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 333");
                  return false;
                }
              }
            }
          }
        }
      }
    }
    Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 444");
    return true;
  }


  /**
   * Substring match against peripheralsList, so "ADC" also matches "ADC1".
   */
  boolean isPeripheralMatchPccPinout(String peripheral) {
    boolean status = false;
    for (String periph : peripheralsList) {
      if (periph.contains(peripheral)) {
        status = true;
        break;
      }
    }
    return status;
  }

  /**
   * True when any pinout peripheral or used GPIO is a substring of a green peripheral name.
   */
  boolean isAnyMatchPccPinout() {
    boolean status = false;
    List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
    List<String> gposList = powerInfo.getUsedGpiosList();

    for (String gpio : gposList) {
      usedPeripheralsInPinout.add(gpio);
    }


    Traces.debugTrace("[PowerStepDialog/isAnyMatchPccPinout] treeView.getGreenPeripherals(): " + treeView.getGreenPeripherals());
    Traces.debugTrace("[PowerStepDialog/isAnyMatchPccPinout] usedPeripheralsInPinout: " + usedPeripheralsInPinout);

    for (String pinoutPeriph : usedPeripheralsInPinout) {
      Set<String> greenList = treeView.getGreenPeripherals();
      for (String pccPeriph : greenList) {
        if (pccPeriph.contains(pinoutPeriph)) {
          status = true;
          break;
        }
      }
    }

    return status;
  }

  /**
   * Any status other than 1, including 8 and 9, reads as not enabled.
   */
  boolean isPeripheralEnabled(int status) {
    boolean res = false;
    switch (status) {
    // disabled
    case 0 :
      res = false;
      break;
      // enabled
    case 1 :
      res = true;
      break;
    default:
      break;
    }
    return res;
  }


  /**
   * True when periph is a substring of any enabled peripheral; the loop keeps going after a match
   * only to trace it.
   */
  boolean check1Peripheral(String periph) {
    boolean res = false;

    Set<String> pccPeripherals = enabledPeripheralsControl.getEnabledPeripherals();

    for (String pccPeriph : pccPeripherals) {
      if (pccPeriph.contains(periph)) {
        Traces.debugTrace("[PowerStepDialog/checkPeripheral] match: " + pccPeriph + " with " + periph);
        res = true;
      }
    }

    return res;
  }


  /**
   * Same recomputation as duplicateProperty, plus the battery check; the button refresh is skipped
   * on H7 and MP1 parts.
   */
  void updateAverageCurrentValue() {
    Traces.debugTrace("[PowerStepDialog/updateAverageCurrentValue] start");
    float itotal = computeStepAverageCurrent();
    float idda = computeStepIddaCurrent();
    float iIPtotal = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(),
        getVcoreRange(),
        getCpuFreq(),
        getVdd());

    /* Set total idd value */
    setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(itotal), itotal,
        ConversionUnit.consumptionStringConversion(idda), getStepVdda());

    float iWithoutIPtotal = itotal - iIPtotal;

    /* Set consumption without IPs */
    String value = "";

    PowerSmps powerSmps = PowerSmps.getPowerSmps();

    if (powerInfo.isMcuWithSmps() && powerSmps.isUsed() && powerSmps.getConsumptionWithoutSmps() != 0.0f) {
      value = " (" + PowerMsg.get().WITHOUT_SMPS + " " + ConversionUnit.consumptionStringConversion(powerSmps.getConsumptionWithoutSmps()) + ")";
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal) + value);
    } else {
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal));
    }

    String strTotal = ConversionUnit.consumptionStringConversion(iIPtotal);
    String strDigital = ConversionUnit.consumptionStringConversion(digitalConsumption);
    String strAnalog = ConversionUnit.consumptionStringConversion(analogConsumption);
    stepIPConsumptionValue.setText(strTotal + "  (" + "A" + ": " + strAnalog
        + " - " + "D" + ": " + strDigital + ")");

    if (!powerInfo.isH7OrMp1Mcu()) {
      refreshEnableDisableAllButton();
    }

    checkIPsConsumption(iIPtotal, ConversionUnit.frequencyFloatConversion(getCpuFreq()));
    
    checkCompatibilityWithBattery(itotal);
    setLatestResult(itotal);
  }


  /**
   * Zeroes every displayed figure and the analog and digital shares, without touching the
   * selection.
   */
  void resetAverageCurrentValue() {
    String traceStart = "[StepDialog::resetAverageCurrentValue] ";
    Traces.infoTrace(traceStart);

    String initialNullConsumption = ConversionUnit.consumptionStringConversion(0.0F);
    setAverageStepConsumptionValue(initialNullConsumption, 0.0F, initialNullConsumption, 0.0F);

    stepConsumptionWithoutIPsValue.setText(initialNullConsumption);

    analogConsumption = 0;
    digitalConsumption = 0;

    stepIPConsumptionValue.setText(initialNullConsumption + "  (" + "A" + ": " + initialNullConsumption
        + " - " + "D" + ": " + initialNullConsumption + ")");
  }


  /**
   * Counts entries containing ipName, so "ADC" counts "ADC1:mode" and "ADC2" alike.
   */
  private int countSelectedPeripheral(List<String> peripheralName, String ipName) {
    int count = 0;
    for (String ips : peripheralName) {
      if (ips.contains(ipName)) {
        count++;
      }
    }
    return count;
  }


  private int countAnalogAndMultiInstancePeriphSelected(String ipName) {
    int number = 0;
    String periph;

    periph = analogAndMultiInstancePeriphList.getPeriphName(ipName);

    // An empty name from the list means the peripheral is not tracked, giving a count of zero.
    if (!periph.isEmpty()) {
      number = countSelectedPeripheral(peripherChecked, periph);
    }
    return number;
  }

}
