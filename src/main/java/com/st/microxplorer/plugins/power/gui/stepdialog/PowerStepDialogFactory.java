package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

import java.awt.Frame;
import java.util.List;

/**
 * Picks the step dialog class from the series that PowerInfo reports for the current MCU.
 */
public final class PowerStepDialogFactory {

  /**
   * Private constructor
   */
  private PowerStepDialogFactory() {
    // Thrown so that even reflective creation of this static-only class fails.
    throw new AssertionError();
  }

  /**
   * 
   * @param frame the parent frame
   * @param sizes the current sizes of the dialog
   * @param windowName the name of the dialog
   * @param buttonName the name of the ui Button that tiggers the opening of the dialog 
   * @param checkTransitions if true, then check if transition through VDD or LDO is possible
   * @param lastModeInSequence the mode to check transition too
   * @param lastRangeInSequence the range to check transition too
   * @param context contains the word begin or end
   * @param lastSmpsMode the last smps mode in sequence
   * @param checkSmpsTransitions if true, then check if transition to smps mode is allowed
   * @return the dialog to check power consumption
   */
  public static IStepDialog getStepDialog(final Frame frame, final int[] sizes,
      final String windowName, final String buttonName, final boolean checkTransitions,
      final String lastModeInSequence, final String lastRangeInSequence, final String context,
      final String lastSmpsMode, final boolean checkSmpsTransitions) {

    final PowerInfo powerInfos = PowerInfo.getPowerInfo();
    // Switching on a String throws NullPointerException if the series is null.
    switch (powerInfos.getSeries()) {
      // STM32H7 and STM32MP1 share one dialog; every other series gets the default dialog.
      case "STM32H7" :
      case "STM32MP1" :
        return new PowerStepDialogH7Mp1(frame, sizes, windowName, buttonName, checkTransitions,
            lastModeInSequence, lastRangeInSequence, context, lastSmpsMode, checkSmpsTransitions);
      default :
        break;
    }
    // default
    return new PowerStepDialog(frame, sizes, windowName, buttonName, checkTransitions,
        lastModeInSequence, lastRangeInSequence, context, lastSmpsMode, checkSmpsTransitions);
  }


  /**
   * 
   * @param frame the parent frame
   * @param rowValues  valuesof the row to add
   * @param sizes the current sizes of the dialog
   * @param windowName the name of the dialog
   * @param buttonName the name of the ui Button that tiggers the opening of the dialog 
   * @param checkTransitions if true, then check if transition through Vannex or LDO is possible
   * @param lastModeInSequence the mode to check transition too
   * @param lastRangeInSequence the range to check transition too
   * @param context contains the word begin or end
   * @param lastSmpsMode the last smps mode in sequence
   * @param checkSmpsTransitions if true, then check if transition to smps mode is allowed
   * @return the dialog to check power consumption
   */
  public static IStepDialog getStepDialog(final Frame frame, final List<String> rowValues,
      final int[] sizes, final String windowName, final String buttonName,
      final boolean checkTransitions, final String lastModeInSequence,
      final String lastRangeInSequence, final String context, final String lastSmpsMode,
      final boolean checkSmpsTransitions) {

    final PowerInfo powerInfos = PowerInfo.getPowerInfo();
    // Same series choice as the other overload; keep both switches in step when a series is added.
    switch (powerInfos.getSeries()) {
      case "STM32H7" :
      case "STM32MP1" :
        return new PowerStepDialogH7Mp1(frame, rowValues, sizes, windowName, buttonName,
            checkTransitions, lastModeInSequence, lastRangeInSequence, context,
            lastSmpsMode, checkSmpsTransitions);
      default :
        break;
    }
    // default
    return new PowerStepDialog(frame, rowValues, sizes, windowName, buttonName, checkTransitions,
        lastModeInSequence, lastRangeInSequence, context, lastSmpsMode, checkSmpsTransitions);
  }
}
