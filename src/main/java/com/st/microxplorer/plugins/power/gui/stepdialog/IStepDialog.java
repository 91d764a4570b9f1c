/*
 * Contract for step dialogs: add flag, step average current, DMIPS, battery compatibility check
 * and sizes.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog;

public interface IStepDialog {

  public boolean getAddFlag();

  public float computeStepAverageCurrent();

  public void checkCompatibilityWithBattery(float consumption);

  public int[] getSizes();

  public float calculateStepDmips();

}
