package com.st.microxplorer.plugins.power.mcu;

import com.st.microxplorer.plugins.power.PowerMsg;

/**
 * Lazily created singleton holding the selected battery. The per-cell values and the pack totals
 * are kept separately, and nothing here recomputes the totals from the cell counts.
 */
public final class PowerBattery {

  private static PowerBattery powerBattery = null ;

  private String name;
  private float capacity;
  private float selfDischarge;
  private float maxPulseCurrent;
  private float nominalVoltage;
  private float maxContinuous;
  private float totalNominalVoltage;
  private float totalCapacity;
  private float totalMaxContinuous;
  private float totalMaxPulseCurrent;
  private int cellsInSeries;
  private int cellsInParallel;
  private String compatibilityWithSteps;

  /**
   * Not synchronized, so the first call is expected from a single thread. The first instance
   * starts with the not-set name and all values at zero.
   */
  public static PowerBattery getPowerBattery() {
    if (powerBattery == null) {
      powerBattery = new PowerBattery(
          PowerMsg.get().NOT_SET_MESSAGE, 0, 0, 0, 0, 0);
    }
    return powerBattery;
  }

  private PowerBattery(final String name, final float capacity,
                       final float selfDischarge, final float maxPulseCurrent,
                       final float nominalVoltage, final float maxContinuous) {
    this.name = name;
    this.capacity = capacity;
    this.selfDischarge = selfDischarge;
    this.maxPulseCurrent = maxPulseCurrent;
    this.nominalVoltage = nominalVoltage;
    this.maxContinuous = maxContinuous;
    // A new battery is one cell in series and one in parallel, which is why each total below
    // starts equal to its per-cell value.
    this.cellsInSeries = 1;
    this.cellsInParallel = 1;
    setTotalNominalVoltage(nominalVoltage);
    setTotalCapacity(capacity);
    setBatteryTotalMaxContinuous(maxContinuous);
    setBatteryTotalMaxPulse(maxPulseCurrent);
  }

  public String getName()
  {
    return name;
  }

  private void setName(final String name)
  {
    this.name = name;
  }

  public float getCapacity()
  {
    return capacity;
  }

  private void setCapacity(final float capacity)
  {
    this.capacity = capacity;
  }

  public float getSelfDischarge()
  {
    return selfDischarge;
  }

  private void setSelfDischarge(final float selfDischarge)
  {
    this.selfDischarge = selfDischarge;
  }

  public float getMaxPulseCurrent()
  {
    return maxPulseCurrent;
  }

  private void setMaxPulseCurrent(final float maxPulseCurrent)
  {
    this.maxPulseCurrent = maxPulseCurrent;
  }

  public float getNominalVoltage()
  {
    return nominalVoltage;
  }

  private void setNominalVoltage(final float nominalVoltage)
  {
    this.nominalVoltage = nominalVoltage;
  }

  public float getMaxContinuous()
  {
    return maxContinuous;
  }

  private void setMaxContinuous(final float maxContinuous)
  {
    this.maxContinuous = maxContinuous;
  }

  public float getTotalNominalVoltage()
  {
    return totalNominalVoltage;
  }

  public void setTotalNominalVoltage(final float totalNominalVoltage) 
  {
    this.totalNominalVoltage = totalNominalVoltage;
  }

  public float getTotalCapacity() 
  {
    return totalCapacity;
  }

  public void setTotalCapacity(final float totalCapacity) 
  {
    this.totalCapacity = totalCapacity;
  }

  public String getCompatibility()
  {
    return compatibilityWithSteps;
  }

  public void setCompatibility(String compatibility) 
  {
    this.compatibilityWithSteps = compatibility;
  }

  public int getCellsInSeries()
  {
    return cellsInSeries;
  }

  public void setCellsInSeries(int cellsInSeries)
  {
    this.cellsInSeries = cellsInSeries;
  }

  public int getCellsInParallel()
  {
    return cellsInParallel;
  }

  public void setCellsInParallel(int cellsInParallel)
  {
    this.cellsInParallel = cellsInParallel;
  }

  /**
   * Clear the Battery values.
   */
  public void reset()
  {
    // The compatibility text is not cleared here and keeps its previous value.
    setName(PowerMsg.get().NOT_SET_MESSAGE);
    setCellsInSeries(1);
    setCellsInParallel(1);
    setCapacity(0);
    setSelfDischarge(0);
    setNominalVoltage(0);
    setMaxContinuous(0);
    setMaxPulseCurrent(0);
    setTotalCapacity(0);
    setTotalNominalVoltage(0);
    setBatteryTotalMaxContinuous(0);
    setBatteryTotalMaxPulse(0);
  }

  /**
   * Update the battery values.
   * @param batteryTypes   The battery types
   * @param capacity      the battery capacity
   * @param selfDischarge the self discharge percentage
   * @param nominalVoltage the nominal voltage
   * @param maxContCurrent the max current continuous
   * @param maxPulseCurrent the max pulse current
   */
  public void update(String batteryTypes, Float capacity,
                     Float selfDischarge, Float nominalVoltage,
                     Float maxContCurrent, Float maxPulseCurrent) {
    // Unboxing a null Float throws NullPointerException, which is not caught here. Fields set
    // before the failing argument keep their new values, so the battery can end up partly updated.
    // The totals are not touched by this method.
    try {
      this.setName(batteryTypes);
      this.setCapacity(capacity);
      this.setSelfDischarge(selfDischarge);
      this.setNominalVoltage(nominalVoltage);
      this.setMaxContinuous(maxContCurrent);
      this.setMaxPulseCurrent(maxPulseCurrent);
    }
    catch (NumberFormatException ex){}
  }

  /**
   * Set the Max Continuous current.
   * @param value the Max Continuous current
   */
  public void setBatteryTotalMaxContinuous(float value)
  {
    totalMaxContinuous = value;
  }

  /**
   * Get the Max Continuous current.
   * @return the Max Continuous current
   */
  public float getBatteryTotalMaxContinuous()
  {
    return totalMaxContinuous;
  }

  /**
   * Set the Max Pulse current.
   * @param value the Max Pulse current
   */
  public void setBatteryTotalMaxPulse(float value)
  {
    totalMaxPulseCurrent = value;
  }

  /**
   * Get the Max Pulse current.
   * @return the Max Pulse current
   */
  public float getBatteryTotalMaxPulse()
  {
    return totalMaxPulseCurrent;
  }

  /**
   * It computed the lifetime of the battery from his theoretical capacity,
   * it self discharge coefficient and the average current consumption
   * of the step.
   * 
   * @param batteryCapacity 
   * the capacity of the battery in mAh
   * @param batterySelfDischargeCoefficient 
   * The self discharge of the battery coefficient in %/month
   * @param sequenceAverageCurrent
   * The architecture average consumption in nA
   * 
   * @return The lifetime of the battery in hours
   */
  public float getBatteryLifeEstimation(float batteryCapacity, 
                                        float batterySelfDischargeCoefficient,
                                        float sequenceAverageCurrent)
  {
    // Worked example: 1000 mAh gives 1e9 nAh, which keeps the same nano unit as the average
    // current passed in nA.
    final float batteryCapacitynAh = batteryCapacity * 1000000;
    // The life is the capacity on the current consumed per hour
    return batteryCapacitynAh /
            (this.getCurrentSunkPerHourForSelfDischarge(
                batteryCapacitynAh, batterySelfDischargeCoefficient) +
                sequenceAverageCurrent);
  }

  /**
   * Compute the current sunk by the battery for it self discharge
   * in nA for an hour.
   * @param batteryCapacity the capacity in mAh
   * @param batterySelfDischargeCoefficient the self discharge coefficient
   * in %/month
   * @return the current sunk by the battery for his self discharge
   * in nA for an hour
   */
  private float getCurrentSunkPerHourForSelfDischarge(
      float batteryCapacity, float batterySelfDischargeCoefficient) {

    // Worked example: the month is taken as 30 days of 24 hours, so 720 hours. For 1e9 nAh at 2
    // %/month this gives 1e9 * 2 / 100 / 720, about 27778 nA.
    return batteryCapacity * batterySelfDischargeCoefficient / 100
        / (30 * 24);
  }

}
