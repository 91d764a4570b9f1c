package com.st.microxplorer.plugins.power.mcu;

import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.util.Traces;

/**
 * Lazily created singleton holding the SMPS settings and the mode used to adjust step consumption.
 */
public final class PowerSmps {

  private String userOrSTName;
  private float inputVoltage;
  private float outputVoltage;
  private float offCurrent;
  private float quiescentCurrent;
  private int percentatgeOfEfficiency;
  private static PowerSmps powerSmps = null ;
  private float consumptionWithoutSmps = 0.0f;
  private String type;
  /**
   * Mode strings are compared by exact text in the switch below. Any unknown value behaves like
   * "NOT_USED".
   */
  private String mode = "NOT_USED";
  private boolean used = false;

  public static PowerSmps getPowerSmps() {
    if (powerSmps == null) {
      powerSmps = new PowerSmps(
          PowerMsg.get().NOT_SET_MESSAGE, 0, 0, 0, 0, 0, "External");
    }
    return powerSmps;
  }

  /**
   * Create a Power SMPS configuration with the given values.
   */
  private PowerSmps(String userOrSTName,
                    float inputVoltage,
                    float offCurrent,
                    float quiescentCurrent,
                    float outputVoltage,
                    int percentageOfEfficiency,
                    String type) {
    this.userOrSTName = userOrSTName;
    this.inputVoltage = inputVoltage;
    this.offCurrent = offCurrent;
    this.quiescentCurrent = quiescentCurrent;
    this.outputVoltage = outputVoltage;
    this.percentatgeOfEfficiency = percentageOfEfficiency;
    this.type = type;
  }

  /**
   * The mode and used flag are not changed here. Note the parameter order: off current, quiescent
   * current, then output voltage.
   */
  public void update(
      String userOrStName,
      float inputVoltage,
      float offCurrent,
      float quiescentCurrent,
      float outputVoltage,
      int percentageOfEfficiency,
      String type) {
    this.setUserOrSTName(userOrStName);
    this.setInputVoltage(inputVoltage);
    this.setOutputVoltage(outputVoltage);
    this.setOffCurrent(offCurrent);
    this.setQuiescentCurrent(quiescentCurrent);
    this.setPercentatgeOfEfficiency(percentageOfEfficiency);
    this.setType(type);

  }

  /**
   * Clear the Input Powers.
   */
  public void reset()
  {
    // The type is left as it is.
    setUserOrSTName(PowerMsg.get().NOT_SET_MESSAGE);
    setMode("NOT_USED");
    setInputVoltage(0.0f);
    setOutputVoltage(0.0f);
    setOffCurrent(0.0f);
    setQuiescentCurrent(0.0f);
    setPercentatgeOfEfficiency(0);
    consumptionWithoutSmps = 0.0f;
    setUsed(false);
  }

  /**
   * Return the Smps Factor as a multiplying factor.
   * factor = Vout²/(percentEff/100)
   *        * 1/Vin
   *        * 1/Vcore
   *
   * @param stepPowerRange The Vcore range of the step.
   * @return The Smps Factor as a multiplying factor.
   */
  public float getSmpsFactor(String stepPowerRange)
  {
    // This must run before the division because it replaces a zero efficiency or a zero input
    // voltage.
    checkWrongValues();
    // make the division with float to have an operation result float
    return (outputVoltage * outputVoltage) / (percentatgeOfEfficiency / 100f)
            / inputVoltage
            / getCoreVoltageByRange(stepPowerRange);
  }

  /**
   * Compute the consumption of a sequence step.
   * This computation is done considering the SMPS configuration and
   * without the peripherals consumption. This because they're already
   * considered inside the given consumption.
   * @param stepConsumption the usual consumption of the step without
   *                    any SMPS considered.
   * @param powerRange the power range of VCore of the step.
   * @return the SMPS compute consumption.
   */
  public float computeStepConsumptionWithSmpsWithoutPeripherals(
      float stepConsumption, String powerRange)
  {
    float result = stepConsumption; //default is no SMPS operation
    Traces.infoTrace("[PowerSmps:computeConsumptionWithSmps] configConsumption: " +
            stepConsumption + " vCoreRange: " + powerRange);
    // special calculation per mode
    if (powerRange != null) {
      // A null mode would make this switch throw a NullPointerException.
      switch (mode) {
        case "CONNECTED":
          // consumption = IntrinsicConsumption * Factor + I_q
          result = (stepConsumption * getSmpsFactor(powerRange))
                  + quiescentCurrent;
          break;
        case "DISCONNECTED":
          result = stepConsumption + quiescentCurrent;
          break;
        case "OFF":
          result = stepConsumption + offCurrent;
          break;
        case "NOT_USED":
        default: // no need to consider the SMPS
          // do nothing, leave as is
          break;
      }
    }
    Traces.debugTrace("[PowerSmps/computeConsumptionWithSmps] result: " + result);
    return result;
  }

  // Avoid divisions by zero in the SMPS factor computation.
  private void checkWrongValues(){
    // This permanently overwrites the stored values. After one factor computation,
    // getPercentageOfEfficiency returns 1 instead of 0, and getInputVoltage returns 0.01 instead
    // of 0.
    if(percentatgeOfEfficiency==0)
      percentatgeOfEfficiency=1;
    if(inputVoltage ==0.0f)
      inputVoltage =0.01f;
  }
  private float getCoreVoltageByRange(String stepPowerRange)
  {
    float coreVoltage = 1.0f;
    // Only the exact text "Range1-High" maps to 1.2 V. Every other range, including unknown ones,
    // uses 1.0 V. A null range throws here.
    if (stepPowerRange.equals("Range1-High")) {
      coreVoltage = 1.2f;
    }
    return coreVoltage;
  }

  public boolean isUsed()
  {
    return used;
  }

  public float getOutputVoltage()
  {
    return outputVoltage;
  }
  public float getInputVoltage()
  {
    return inputVoltage;
  }
  public float getQuiescentCurrent()
  {
    return quiescentCurrent;
  }
  public int getPercentageOfEfficiency() { return percentatgeOfEfficiency; }
  public float getOffCurrent()
  {
    return offCurrent;
  }
  public String getUserOrSTName()
  {
    return userOrSTName;
  }
  public String getType()
  {
    return type;
  }
  public String getMode()
  {
    return mode;
  }
  public float getConsumptionWithoutSmps()
  {
    return consumptionWithoutSmps;
  }

  public void setConsumptionWithoutSmps(float consumptionWithoutSmps)
  {
    this.consumptionWithoutSmps = consumptionWithoutSmps;
  }
  public void setMode(String mode)
  {
    this.mode = mode;
  }
  public void setUsed(boolean used)
  {
    this.used = used;
  }
  private void setUserOrSTName(String userOrSTName)
  {
    this.userOrSTName = userOrSTName;
  }

  private void setInputVoltage(float inputVoltage)
  {
    this.inputVoltage = inputVoltage;
  }

  private void setOffCurrent(float offCurrent)
  {
    this.offCurrent = offCurrent;
  }

  private void setOutputVoltage(float outputVoltage)
  {
    this.outputVoltage = outputVoltage;
  }

  private void setQuiescentCurrent(float quiescentCurrent)
  {
    this.quiescentCurrent = quiescentCurrent;
  }
  private void setPercentatgeOfEfficiency(int percentatgeOfEfficiency)
  {
    this.percentatgeOfEfficiency = percentatgeOfEfficiency;
  }
  private void setType(String type)
  {
    this.type = type;
  }

}
