package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog {

  // Parent frame of the warning dialogs:
  Frame frame;
  // choice of consumption unit in step data edit dialog
  JComboBox consumptionBox;
  // JComboBox to select Regulator mode range
  private JComboBox interpolationRangesBox;
  // Power Info
  static PowerInfo powerInfo = PowerInfo.getPowerInfo();
  // Bound Variables
  /* Step duration */
  private static float newVal = 1;
  /* Additional consumption */
  private static float newConso = 0;
  /* CPU Freq interpolation value */
  static int newFreq = 32000;
  private boolean redFlag = false;
  float analogConsumption;
  float digitalConsumption;
  PropertyChangeSupport boundSupport;
  private List<String> peripherChecked;
  private ListOfPeripherals analogAndMultiInstancePeriphList;
  String selectedMode;
  String selectedRange;
  String selectedCpuFreq = "";

  /**
   * Sums the consumption of the checked peripherals for one mode, Vcore range, CPU frequency and
   * VDD, and returns the total. As a side effect it resets and refills analogConsumption and
   * digitalConsumption. An empty list returns 0 and leaves both at 0.
   */
  public float computeSelectedPeripheralConsumption(List<String> listOfPeripherals,
                                                    String modeName, String vcoreRange,
                                                    String cpuFreq, Float vdd) {
    float peripheralsTotalConsumption = 0;
    String partNumber = powerInfo.getPartNumber();
    analogConsumption = 0;
    digitalConsumption = 0;
    int removalCounter = 0;
    String backupAnalogAndMultiInstancePeriph;
    String currentAnalogAndMultiInstancePeriph = "";

    // Sum all consumption for each peripheral within the checked peripherals list = peripheralsTotalConsumption:
    for (String currentPeripheral : listOfPeripherals) {
      // The instance counter relies on instances of one peripheral family following each other in
      // the list. If another family sits between them, the counter restarts and the duplicate
      // digital consumption is kept.
      backupAnalogAndMultiInstancePeriph = currentAnalogAndMultiInstancePeriph;
      currentAnalogAndMultiInstancePeriph = analogAndMultiInstancePeriphList.getPeriphName(currentPeripheral);
      // a new peripheral 'family' (different "root" name) restarts the instance counter
      if (!backupAnalogAndMultiInstancePeriph.equals(currentAnalogAndMultiInstancePeriph)) {
        removalCounter = 0;
      }
      int nbOfMultiInstanceAndAnalogPeriphIsSelected = countAnalogAndMultiInstancePeriphSelected(currentPeripheral);
      boolean removeDigitalConso = SharedServices.removeDigitalConso(currentPeripheral, true,
                                                                     peripherChecked, nbOfMultiInstanceAndAnalogPeriphIsSelected);

      // Add current peripheral digital consumption:
      float cpuMhzFrequency = ConversionUnit.frequencyMHzFloatConversion(cpuFreq);
      float peripheralDigitalConsumption =
          powerInfo.getPeripheralDigitalConsumption(
              partNumber, modeName, vcoreRange, currentPeripheral, cpuMhzFrequency, vdd);

      // Add current peripheral analog consumption:
      float peripheralAnalogConsumption =
          powerInfo.getPeripheralAnalogConsumption(
              partNumber, modeName, vcoreRange, currentPeripheral, vdd);

      // The total always takes both digital and analog consumption. The split into
      // analogConsumption and digitalConsumption below is kept apart from this total, and the two
      // can differ from it. On the BLE path, the analog value from the table is added to the total
      // but not to analogConsumption.
      peripheralsTotalConsumption +=
          peripheralDigitalConsumption + peripheralAnalogConsumption;

      // For STM32WB ONLY: add the BLE consumption, which depends on whether SMPS is used
      if (isBleWithSmps(currentPeripheral)) {
        // The BLE extra is picked by the first STOP mode name the peripheral string contains,
        // checked in the order STOP2, STOP1, STOP0. A BLE peripheral naming none of them gets no
        // extra, and its table analog consumption is left out of analogConsumption.
        if (currentPeripheral.contains("STOP2")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
        } else if (currentPeripheral.contains("STOP1")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
        } else if (currentPeripheral.contains("STOP0")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop0();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop0();
        }
      } else {
        if (isBleWithoutSmps(currentPeripheral)) {
          if (currentPeripheral.contains("STOP2")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
          } else if (currentPeripheral.contains("STOP1")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
          } else if (currentPeripheral.contains("STOP0")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
          }
        } else {
          // analog consumption is static (i.e. freq independent),
          // so it is accumulated in 'analogConsumption' rather than in 'digitalConsumption'
          analogConsumption += peripheralAnalogConsumption;
        }
      }

      // Only counts an instance once at least two instances of the same peripheral are checked.
      // The first instance of the family keeps its digital consumption, and each later one has its
      // digital part subtracted again when SharedServices allows it. Example: three checked
      // instances drawing 10 digital each add 30, then lose 10 twice, leaving 10.
      if (nbOfMultiInstanceAndAnalogPeriphIsSelected > 1) {
        // this multi-instance peripheral is selected more than once
        if (++removalCounter > 1 && removeDigitalConso) {
          // multiple digital consumption => keep first instance digital consumption
          // but remove others from total consumption:
          peripheralsTotalConsumption -= peripheralDigitalConsumption;
        } else {
          digitalConsumption += peripheralDigitalConsumption;
        }
      } else {
        digitalConsumption += peripheralDigitalConsumption;
      }
    }

    return peripheralsTotalConsumption;
  }

  /**
   * True only on STM32WB, for a "BLE:" peripheral, when the selected range names both SMPS and
   * Range1. It needs selectedMode to be set, even though it never reads it.
   */
  private boolean isBleWithSmps(String peripheralName) {
    boolean status = false;

    if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedRange != null && peripheralName != null) {
      status = peripheralName.contains("BLE:") && selectedRange.contains("SMPS") && selectedRange.contains("Range1");

    }

    return status;
  }

  /**
   * Same test as isBleWithSmps, but the selected range must not name SMPS. At most one of the two
   * is true for a peripheral.
   */
  private boolean isBleWithoutSmps(String peripheralName) {
    boolean status = false;

    if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedRange != null && peripheralName != null) {
      status = peripheralName.contains("BLE:") && !selectedRange.contains("SMPS") && selectedRange.contains("Range1");

    }

    return status;
  }

  @Override
  public int[] getSizes() {
    return new int[]{getLeftPane().getWidth(), getLeftPane().getHeight(),
            getPeripheralsPanel().getWidth(), getPeripheralsPanel().getHeight()};
  }

  @Override
  public float calculateStepDmips() {
    String fetchType = getMemoryName();
    float cpuFrequency = ConversionUnit.frequencyFloatConversion(getCpuFreq());
    // The frequency is truncated to whole Hz before scaling to MHz. Example: 80 MHz is 80000000
    // Hz, giving dmipsFactor * 80.
    int cpuFrequencyValue = (int) cpuFrequency;
    float stepDmips = 0;
    float dmipsFactor = powerInfo.getDmipsFactor(fetchType);

    if (powerInfo.getSeries().contentEquals("STM32F1")) {
      stepDmips = Calculation.capF1Dmips(dmipsFactor * (float) cpuFrequencyValue / 1000000f);
    } else if (powerInfo.getSeries().contentEquals("STM32L4")) {
      // On STM32L4 a step gives DMIPS only for power modes, fetch types and oscillators that
      // support it. Any other step yields 0.
      if (Calculation.isPowerModeWithDmips(getModeName()) && Calculation.isFetchTypeOrOscillatorWithDmips(fetchType, getOscillatorName())) {
        stepDmips = dmipsFactor * (float) cpuFrequencyValue / 1000000f;
      } else {
        stepDmips = 0;
      }
    } else {
      stepDmips = dmipsFactor * (float) cpuFrequencyValue / 1000000f;
    }

    return stepDmips;
  }

  PropertyChangeSupport getBoundSupport() {
    return boundSupport;
  }

  /**
   * The custom serialization hooks write and read nothing, so no field of the dialog takes part in
   * serialization.
   */
  @SuppressWarnings("unused")
  private void writeObject(ObjectOutputStream out) throws IOException {
  }

  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  private class FormattedAdditionalConsumptionField extends JFormattedTextField {
    private static final long serialVersionUID = -3498508635573236905L;

    @SuppressWarnings("synthetic-access")
    public FormattedAdditionalConsumptionField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {

      String newValue = getText();
      // newConso is static, so the value to restore on bad input is shared by every dialog
      // instance.
      float oldConso = newConso;
      String textToDisplay;
      // Get current device maximum consumption:
      float maxCurrent = powerInfo.getDatasheetMaxCurrent();

      redFlag = false;

      final String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
      // Get current consumption step average current
      float averageCurrent = computeStepAverageCurrent();

      try {
        newConso = Float.valueOf(newValue);

        String userAdditionalConsoUnit = (String) consumptionBox.getSelectedItem();

        // Both currents are scaled down by the same factor before being compared. maxCurrent is
        // also divided, so the comparison is the same in either unit; only maxCurrentStr, built
        // before the scaling, is shown to the user.
        if (userAdditionalConsoUnit.matches("mA")) {
          maxCurrent /= (1000 * 1000);
          averageCurrent /= (1000 * 1000);
        } else {
          maxCurrent /= 1000;
          averageCurrent /= 1000;
        }

        if (averageCurrent > maxCurrent) {
          textToDisplay = PowerMsg.get().CONSO_LESS_THAN_MAX_MESSAGE
                          + " (" + maxCurrentStr + ")" + "\n"
                          + PowerMsg.get().REDUCE_STEP_CONSO_MESSAGE + " " + maxCurrentStr;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          // Recompute the step average current:
          averageCurrent = computeStepAverageCurrent();
          if (userAdditionalConsoUnit.matches("mA")) {
            averageCurrent /= (1000 * 1000);
          } else {
            averageCurrent /= 1000;
          }
          // The warning does not change the entered value. redFlag stays set only if the
          // recomputed average still exceeds the maximum.
          redFlag = (averageCurrent > maxCurrent);
        }
      } catch (NumberFormatException e) {
        textToDisplay =
            PowerMsg.get().BAD_USER_CONSO_MESSAGE + " : " + newValue + "\n"
            + PowerMsg.get().INVALID_VALUE_MESSAGE + "\n"
            + PowerMsg.get().REVERT_VALUE_MESSAGE + oldConso;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        newConso = oldConso;
      }
      // Runs on both the valid and the reverted path, so the field always shows the value actually
      // kept.
      setValue(newConso);
      updateAverageCurrentValue();
    }
  }

  /**
   * This Formatted Field accepts an interpolation value only if it lies
   * within the Min and Max frequency values of the selected range;
   * otherwise the previous value is kept.
   */
  private class FormattedUserCpuFrequencyField extends JFormattedTextField {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("synthetic-access")
    public FormattedUserCpuFrequencyField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {
      String newValue = getText();
      String textToDisplay;
      int oldFreq = newFreq;

      try {
        newFreq = Integer.valueOf(newValue);
        // Range items are expected in the form "min -- max". An item without the separator throws
        // ArrayIndexOutOfBoundsException here, which is not caught.
        String selectedRange = interpolationRangesBox.getSelectedItem().toString();
        String[] values = selectedRange.split(" -- ");
        Integer minValue = (int) ConversionUnit.frequencyFloatConversion(values[0]);
        Integer maxValue = (int) ConversionUnit.frequencyFloatConversion(values[1]);

        // Both bounds are inclusive. A value outside the range is dropped silently, with no
        // warning, unlike a non-numeric entry.
        if ((minValue <= newFreq) && (newFreq <= maxValue)) {
          // update string CPU frequency
          setSelectedCpuFreq(Integer.toString(newFreq) + " " + "Hz");
          // Log trace:
          Traces.debugTrace("[PowerStepDialog.FormattedUserCpuFrequencyField/commitEdit] >>>>>> CPU_FREQUENCY_CHANGED_EVENT: " + selectedCpuFreq);
          // Notify listeners:
          boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
        } else {
          newFreq = oldFreq;
        }
      } catch (NumberFormatException e) {
        textToDisplay = PowerMsg.get().BAD_FREQ_MESSAGE + " : " + newValue
                        + "\n" + PowerMsg.get().VALID_VALUE_MESSAGE
                        + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE
                        + oldFreq;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);

        newFreq = oldFreq;
      }
      setValue(newFreq);
      // This runs even when the value was reverted, so PowerInfo always holds the frequency the
      // field shows.
      powerInfo.setCurrentCpuFrequency(newFreq);
    }
  }

  private class FormattedStepDurationField extends JFormattedTextField {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("synthetic-access")
    public FormattedStepDurationField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {

      String newValue = getText();
      float oldVal = newVal;
      String textToDisplay;

      try {
        // Float.valueOf accepts "NaN". NaN passes both range checks, because every comparison with
        // it is false.
        newVal = Float.valueOf(newValue);

        // The accepted duration range is greater than 0 and at most 1e8. The two checks run one
        // after the other, and the second sees the already-reverted value.
        if (newVal <= 0) {
          textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newVal + "\n"
                          + PowerMsg.get().GREATER_THAN_ZERO_MESSAGE + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE + oldVal;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          newVal = oldVal;
        }
        if (newVal > 1e8f) {
          textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newVal + "\n"
                          + PowerMsg.get().GREATER_THAN_HUNDRED_MILLION_MESSAGE + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE + oldVal;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          newVal = oldVal;
        }
      } catch (NumberFormatException e) {
        textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newValue + "\n"
                        + PowerMsg.get().INVALID_VALUE_MESSAGE + "\n" + PowerMsg
                        .get().REVERT_VALUE_MESSAGE + oldVal;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        newVal = oldVal;
      }
      setValue(newVal);
    }
  }
}
