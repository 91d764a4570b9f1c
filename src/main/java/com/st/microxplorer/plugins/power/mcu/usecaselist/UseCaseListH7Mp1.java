/*
 * Turns a flat list of power-step values into UseCaseH7Mp1 records and lets callers narrow them
 * with filters. makeUseCaseList and makeUseCaseListAtOneTemperature read the list one record at a
 * time, drop zero-consumption and duplicate records, and replace the inherited useCases list.
 * Filter methods mark cases available or not from the selections held in currentUseCase. Each
 * reset method clears one or more selections, calls resetUseCasesList, then re-applies the
 * remaining selections in a fixed order. getConfigConsumption and getConfigSecondaryConsumption
 * return figures from the first available case that matches a power step, and the series name
 * "STM32MP1" changes both the record layout and the matching.
 */
package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepH7Mp1;
import com.st.microxplorer.plugins.power.util.Traces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Subclass of UseCaseList whose useCases and currentUseCase entries are all cast to UseCaseH7Mp1,
 * so the list must only ever hold that type.
 */
public class UseCaseListH7Mp1 extends UseCaseList{

  /** Define Special MicroProcessor Filter **/
  public static final String SUB_POWER_MODE_FILTER = "SUB_POWER_MODE";
  public static final String CPU2_FREQUENCY_FILTER = "CPU2_FREQUENCY";
  private final static String TEMPERATURE_FILTER = "Unknown filter";

  /**
   * Static, so the counts are shared by every instance; the constructor sets them back to zero and
   * they are used only in trace messages.
   */
  private static int counterDuplicate = 0;
  private static int counterZeroConsumption = 0;


  /**
   * constructor dedicated to the STM32H7 product category
   */
  UseCaseListH7Mp1(){
    useCases = new ArrayList<>();
    // The STM32MP1 variant uses the longer constructor, with cpu2 frequency, idd and temperature
    // starting at 0. In both variants -1 and the empty string mean "no selection", which the reset
    // and filter methods below test for.
    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
      currentUseCase = new UseCaseH7Mp1("", 0.0f, "", "", -1, -1, "" , 0.0f, 0.0f, 0.0f, "", new ArrayList<String>(), 0 , 0.0f, 0);
    }else{
      currentUseCase = new UseCaseH7Mp1("", 0.0f, "", "", -1, -1, "" , 0.0f, 0.0f, 0.0f, "", new ArrayList<String>());
    }
    interpolationData = new ArrayList<>();
    availableUseCases = new ArrayList<>();
    counterDuplicate = 0;
    counterZeroConsumption = 0;
  }

  /**
   * make a list of all possible use case
   * @param list list of available power step as list of string
   */
  @Override
  public void makeUseCaseList(List list){
    // Fields are read in a fixed order: mode, three domain modes, range, oscillator, oscillator
    // frequency (int), cpu frequency (int), fetch type, vdd, consumption, idd (STM32MP1 only),
    // idda, vdda, category. Dual-core parts add an ignored slot and cpu2 frequency, and parts with
    // several temperatures add a temperature. A list that ends mid-record throws
    // NoSuchElementException, and a value of the wrong type throws ClassCastException.
    List<UseCaseH7Mp1> useCaseListH7 = new ArrayList<>();
    List<UseCase> useCaseList = new ArrayList<>();

    // No separators are used, so one missing or extra value shifts every record that follows.
    Iterator iter = list.iterator();
    while(iter.hasNext()){

      String mode = (String)iter.next();
      String domain1Mode = (String)iter.next();
      String domain2Mode = (String)iter.next();
      String domain3Mode = (String) iter.next();
      String range = (String)iter.next();
      String oscillator = (String)iter.next();
      int oscillatorFrequency = (int) iter.next();
      int cpuFrequency = (int) iter.next();
      String fetchType = (String)iter.next();
      Float vdd = (Float) iter.next();
      Float consumption = (Float) iter.next();
      Float iddConsumption = 0.0f;
      if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
        iddConsumption = (Float) iter.next();
      }
      Float iddaConsumption = (Float) iter.next();

      Float vdda = (Float) iter.next();
      String caseCategory = (String) iter.next();

      // add the analog consumption to the total when present
      if (iddaConsumption > 0) {
        // For example, a record with consumption 10.0 and idda 2.5 is stored with consumption
        // 12.5, while idda stays 2.5 in its own field.
        consumption += iddaConsumption;
      }
      // Arrays.asList gives a fixed-size list of three. Later code compares it with equals, so
      // element order and case matter there.
      List<String> domainsModes = Arrays.asList(domain1Mode,domain2Mode,domain3Mode);

      UseCaseH7Mp1 useCase;
      if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
        // skip the unused field
        iter.next();
        int temperature = 0;
        // cpu2 frequency comes right after the skipped slot. Unlike
        // makeUseCaseListAtOneTemperature, no key field is read here.
        int cpu2Frequency = (int) iter.next();

        if (PowerInfo.getPowerInfo().isMcuWithSeveralTemperatures()) {
          Traces.debugTrace("[UseCaseListH7Mp1/makeUseCaseList] NEVER!");
          temperature = (int) iter.next();
        }
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
          useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes, cpu2Frequency, iddConsumption, temperature);
        }else {
          useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes, cpu2Frequency, temperature);
        }
      }
      else {
        useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes);
      }
      // The zero test runs after idda is added, so a record with consumption 0 and idda 1.2 ends
      // up with 1.2 and is kept. Duplicates are found with List.contains, so they depend on
      // UseCaseH7Mp1.equals, and the first of two equal records wins.
      if(consumption != 0.0f){
        if(useCaseListH7.contains(useCase)){
          counterDuplicate ++;
          Traces.errorTrace("Duplicated: "+useCase.toString());
        }else{
          useCaseListH7.add(useCase);
        }
      }else{
        counterZeroConsumption ++;
        Traces.warningTrace("[UseCaseListH7/makeUseCaseList] Invalid use case with zero consumption: "+useCase.toString());
      }
      Traces.debugTrace("[UseCaseListH7/makeUseCaseList] counterDuplicate: "+counterDuplicate + " / counterZeroConsumption: "+counterZeroConsumption);
    }

    // Copied into a List<UseCase> to fit the inherited field's type. Assigning it replaces any
    // earlier list instead of adding to it.
    for(UseCaseH7Mp1 useCaseH7 : useCaseListH7){
      useCaseList.add(useCaseH7);
    }
    useCases = useCaseList;
  }


  /**
   * make a list of all possible use case at a given temperature
   * @param list list of available power step as list of string
   * @param temperature temperature the use cases must match
   */
  @Override
  public void makeUseCaseListAtOneTemperature(List list, int temperature){
    // Reads the same layout as makeUseCaseList, plus an int key after the dual-core fields
    // (non-STM32MP1) or after the base fields (single-core) when isKeySupported. Every field of a
    // record is consumed even when its temperature does not match, so the next record stays
    // aligned.
    List<UseCaseH7Mp1> useCaseListH7 = new ArrayList<>();
    List<UseCase> useCaseList = new ArrayList<>();

    Iterator iter = list.iterator();
    Traces.debugTrace("[UseCaseListH7Mp1/makeNewUseCaseList] list: " +list);
    while(iter.hasNext()){
      String mode = (String)iter.next();
      String domain1Mode = (String)iter.next();
      String domain2Mode = (String)iter.next();
      String domain3Mode = (String) iter.next();
      String range = (String)iter.next();
      String oscillator = (String)iter.next();
      int oscillatorFrequency = (int) iter.next();
      int cpuFrequency = (int) iter.next();
      String fetchType = (String)iter.next();
      Float vdd = (Float) iter.next();
      Float consumption = (Float) iter.next();
      Float iddConsumption = 0.0f;
      if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
        iddConsumption = (Float) iter.next();
      }
      Float iddaConsumption = (Float) iter.next();
      Float vdda = (Float) iter.next();
      String caseCategory = (String) iter.next();

      // add the analog consumption to the total when present
      if (iddaConsumption > 0) {
        consumption += iddaConsumption;
      }
      List<String> domainsModes = Arrays.asList(domain1Mode,domain2Mode,domain3Mode);
      UseCaseH7Mp1 useCase;
      int temp;
      // The key is used only in testDuplicate's trace text. It stays 0 for STM32MP1, whose records
      // carry no key.
      int key = 0;
      if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
        // skip the unused field
        iter.next();
        int cpu2Frequency = (int) iter.next();

        if (PowerInfo.getPowerInfo().isMcuWithSeveralTemperatures()) {
          // Parts without several temperatures get temp 0, so on a dual-core part only a
          // temperature argument of 0 keeps any records.
          temp = (int) iter.next();
        } else {
          temp = 0;
        }

        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
          if (temperature == temp) {
            useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes, cpu2Frequency, iddConsumption, temp);
            testDuplicate(key, consumption, useCaseListH7, useCase);
          }
        }else{
          // The key is read before the temperature test, so it is consumed for records that are
          // then dropped.
          if(PowerInfo.getPowerInfo().isKeySupported()){
            key = (int) iter.next();
          }

          if (temperature == temp) {
            useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes, cpu2Frequency, temp);
            testDuplicate(key, consumption, useCaseListH7, useCase);
          }
        }
      }else{
        // Single-core parts ignore the temperature argument and keep every valid record.
        useCase = new UseCaseH7Mp1(mode, vdd, range, oscillator, oscillatorFrequency, cpuFrequency, fetchType, consumption, iddaConsumption, vdda, caseCategory, domainsModes);

        if(PowerInfo.getPowerInfo().isKeySupported()){
          key = (int) iter.next();
        }
        testDuplicate(key, consumption, useCaseListH7, useCase);
      }
    }

    for(UseCaseH7Mp1 useCaseH7 : useCaseListH7){
      useCaseList.add(useCaseH7);
    }
    useCases = useCaseList;
  }

  /**
   * Holds the same rules as the inline check in makeUseCaseList. Zero consumption is counted and
   * logged, an equal record already present is counted as a duplicate, and anything else is
   * appended to useCaseListH7 in place.
   */
  void testDuplicate(int key, Float consumption, List<UseCaseH7Mp1> useCaseListH7,  UseCaseH7Mp1 useCase){
    if(consumption != 0.0f){
      if(useCaseListH7.contains(useCase)){
        counterDuplicate ++;
        Traces.errorTrace("Duplicated["+key+"]"+useCase.toString());
      }else{
        useCaseListH7.add(useCase);
      }
    }else{
      counterZeroConsumption ++;
      Traces.warningTrace(key+" Invalid use case: "+useCase.toString());
    }
  }


  // Get the list of available filters (power modes, ranges, oscillator...)
  /**
   *
   * @param field
   * @return the list of all available filters for the selected field
   */
  @Override
  public List getAvailableListOf(String field){
    // The list returned by super is discarded; the switch below picks the result.
    super.getAvailableListOf(field);
    Traces.debugTrace("[UseCaseListH7/getAvailableListOf] field: "+field);
    // The field name is upper-cased before matching, so "mode" and "MODE" give the same list. An
    // unknown field returns a new empty list rather than null.
    switch (field.toUpperCase()){
      case "MODE":
        Traces.debugTrace("[UseCaseList/getAvailableListOf] get modes");
        return getAvailableModesList();
      case "RANGE":
        return getAvailableRangesList();
      case "FETCH_TYPE":
        return getAvailableFetchTypesList();
      case "OSCILLATOR":
        return getAvailableOscillatorsList();
      case "CPU_FREQUENCY":
        return getAvailableCpuFrequenciesList();
      case "CLOCK_FREQUENCY":
        return getAvailableClockFrequenciesList();
      case "VDD":
        return getAvailableVddList();
      case SUB_POWER_MODE_FILTER:
        return getAvailableSubPowerModesList();
      case CPU2_FREQUENCY_FILTER:
        return getAvailableCpu2FrequenciesList();
      case TEMPERATURE_FILTER:
        return getAvailableTemperatureList();
      default:
        List<String> list = new ArrayList<>();
        return list;
    }
  }


  /**
   * Collects distinct cpu2 frequencies, in first-seen order, from available cases in the three
   * listed categories. It returns an empty list on single-core parts.
   */
  List<Integer> getAvailableCpu2FrequenciesList(){
    List<Integer> cpu2FrequenciesList = new ArrayList<>();
    if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
      for (UseCase useCase : useCases) {
        if (useCase.isAvailable() && (useCase.getCaseCategory().equalsIgnoreCase("DatasheetAndPCC") || useCase.getCaseCategory().equalsIgnoreCase("NotInDatasheet") || useCase.getCaseCategory().equalsIgnoreCase("Measurements"))) {
          int currentCpu2Frequency = ((UseCaseH7Mp1) useCase).getCpu2Frequency();
          if (!cpu2FrequenciesList.contains(currentCpu2Frequency)) {
            cpu2FrequenciesList.add(((UseCaseH7Mp1) useCase).getCpu2Frequency());
          }
        }
      }
    }
    return cpu2FrequenciesList;
  }

  /**
   * Same collection as getAvailableCpu2FrequenciesList but for temperatures, and only when the
   * part is both dual-core and STM32MP1.
   */
  List<Integer> getAvailableTemperatureList(){
    List<Integer> temperaturesList = new ArrayList<>();
    if(PowerInfo.getPowerInfo().isDualCoreMcuType() && PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
      for (UseCase useCase : useCases) {
        if (useCase.isAvailable() && (useCase.getCaseCategory().equalsIgnoreCase("DatasheetAndPCC") || useCase.getCaseCategory().equalsIgnoreCase("NotInDatasheet") || useCase.getCaseCategory().equalsIgnoreCase("Measurements"))) {
          int currentTemperature = ((UseCaseH7Mp1) useCase).getTemperature();
          if (!temperaturesList.contains(currentTemperature)) {
            temperaturesList.add(((UseCaseH7Mp1) useCase).getTemperature());
          }
        }
      }
    }
    return temperaturesList;
  }

  /**
   *
   * @return a list of all available sub power modes
   */
  private List<List<String>> getAvailableSubPowerModesList() {
    // Unlike the cpu2 and temperature lists, no category filter applies. Two cases count as the
    // same entry when their domain-mode lists are equal element by element, in the same order.
    List<List<String>> subPowerModesList = new ArrayList<>();
    for (UseCase currentCase : useCases) {
      if (currentCase.isAvailable()) {
        List<String> currentDomains = ((UseCaseH7Mp1) currentCase).getSubPowerModes();
        if (!subPowerModesList.contains(currentDomains)) {
          subPowerModesList.add(((UseCaseH7Mp1) currentCase).getSubPowerModes());
        }
      }
    }
    return subPowerModesList;
  }

  /**
   * Get the configuration total consumption
   * @param step power step to check
   * @return total consumption
   */

  @Override
  public float getConfigConsumption(AbstractPowerStep step) {
    // The cast throws ClassCastException for any other step type. The search covers only cases
    // still marked available, so the result depends on the filters applied so far.
    PowerStepH7Mp1 theStep = (PowerStepH7Mp1) step;
    float consumption = 0.0f;

    String modeName = theStep.getStepMode();
    Float vddValue = theStep.getStepVdd();
    String vcoreRange = theStep.getStepScale();
    String memoryName = theStep.getStepMemory();
    String oscillatorName = theStep.getStepClockConfig();
    Integer oscillatorFreqValue = Integer.valueOf(theStep.getStepClockSourceFrequency());
    Integer cpuFreqValue = Integer.valueOf(theStep.getStepCpuFrequency());
    List<String> domains = theStep.getSubPowerModes();
    Integer cpu2FreqValue = 0;
    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
      cpu2FreqValue = Integer.valueOf(theStep.getStepCpu2Frequency());
    }
    UseCaseH7Mp1 currentCase;

    int size = useCases.size();
    for(int i=0; i<size; i++){
      currentCase = (UseCaseH7Mp1) useCases.get(i);
      if(currentCase.isAvailable()){
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
          // Mode, range, fetch type and oscillator match ignoring case; sub power modes need exact
          // list equality; vdd needs exact float equality; and STM32MP1 also needs cpu2 frequency
          // to match.
          if (currentCase.getMode().equalsIgnoreCase(modeName) && currentCase.getSubPowerModes().equals(domains)) {
            if (currentCase.getVdd().floatValue() == vddValue.floatValue() && currentCase.getRange().equalsIgnoreCase(vcoreRange) && currentCase.getFetchType().equalsIgnoreCase(memoryName)) {
              if (currentCase.getOscillator().equalsIgnoreCase(oscillatorName) && currentCase.getClockFrequency() == oscillatorFreqValue.intValue()) {
                if (currentCase.getCpuFrequency().intValue() == cpuFreqValue.intValue() && currentCase.getCpu2Frequency().intValue() == cpu2FreqValue.intValue()) {
                  return currentCase.getCaseConsumption();
                }
              }
            }
          }
        }else {
          if (currentCase.getMode().equalsIgnoreCase(modeName) && currentCase.getSubPowerModes().equals(domains)) {
            if (currentCase.getVdd().floatValue() == vddValue.floatValue() && currentCase.getRange().equalsIgnoreCase(vcoreRange) && currentCase.getFetchType().equalsIgnoreCase(memoryName)) {
              if (currentCase.getOscillator().equalsIgnoreCase(oscillatorName) && currentCase.getClockFrequency() == oscillatorFreqValue.intValue()) {
                if (currentCase.getCpuFrequency().intValue() == cpuFreqValue.intValue()) {
                  return currentCase.getCaseConsumption();
                }
              }
            }
          }
        }
      }
    }
    // Returns 0.0f when no available case matches, so callers cannot tell "no match" from a
    // genuine zero.
    return consumption;
  }


  /**
   * Uses the same matching as the non-STM32MP1 branch of getConfigConsumption, with no cpu2 test
   * even on STM32MP1. It returns the case's secondary idd, or 0.0f when nothing matches.
   */
  public float getConfigSecondaryConsumption(AbstractPowerStep step) {
    PowerStepH7Mp1 theStep = (PowerStepH7Mp1) step;
    float coreConsumption = 0.0f;

    String modeName = theStep.getStepMode();
    Float vddValue = theStep.getStepVdd();
    String vcoreRange = theStep.getStepScale();
    String memoryName = theStep.getStepMemory();
    String oscillatorName = theStep.getStepClockConfig();
    Integer oscillatorFreqValue = Integer.valueOf(theStep.getStepClockSourceFrequency());
    Integer cpuFreqValue = Integer.valueOf(theStep.getStepCpuFrequency());
    List<String> domains = theStep.getSubPowerModes();
    UseCaseH7Mp1 currentCase;

    int size = useCases.size();
    for(int i=0; i<size; i++){
      currentCase = (UseCaseH7Mp1) useCases.get(i);
      if(currentCase.isAvailable()){
        if (currentCase.getMode().equalsIgnoreCase(modeName) && currentCase.getSubPowerModes().equals(domains)) {
          if (currentCase.getVdd().floatValue() == vddValue.floatValue() && currentCase.getRange().equalsIgnoreCase(vcoreRange) && currentCase.getFetchType().equalsIgnoreCase(memoryName)) {
            if (currentCase.getOscillator().equalsIgnoreCase(oscillatorName) && currentCase.getClockFrequency() == oscillatorFreqValue.intValue()) {
              if (currentCase.getCpuFrequency().intValue() == cpuFreqValue.intValue()) {
                return currentCase.getSecondaryIdd();
              }
            }
          }
        }
      }
    }
    return coreConsumption;
  }

  // Reset the filter (power modes, ranges, oscillator...)
  /**
   * Reset the filter value and update available list for each other filters
   * @param filter filter category to reset
   */
  @Override
  public void resetFilter(String filter){
    // super runs first. Here the filter name must match CPU2_FREQUENCY_FILTER exactly, unlike
    // getAvailableListOf, which upper-cases it.
    super.resetFilter(filter);
    switch (filter){
      case CPU2_FREQUENCY_FILTER:
        resetCpu2Frequency();
        break;
      default:
        break;
    }
  }

  // Apply the filter (power modes, ranges, oscillator...)
  /**
   * Apply the filter value in parameter and update available list for each other filters
   * @param filter filter category to apply
   * @param value filter to apply
   */
  @Override
  public void applyFilter(String filter, Object value){
    // For the cpu2 filter, value is unboxed to int, so it must be a non-null Integer or the cast
    // throws.
    super.applyFilter(filter, value);
    switch (filter){
      case CPU2_FREQUENCY_FILTER:
        if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
          Traces.debugTrace("[UseCaseListH7/applyFilter] filter: " + filter);
          Traces.debugTrace("[UseCaseListH7/applyFilter] value: " + value);
          applyCpu2Frequency((int) value);
        }
        break;
      default:
        break;
    }
  }



  /**
   * Sets cpu2 frequency back to -1, the "no selection" value the other methods use.
   */
  @Override
  public void resetCurrentUseCase(){
    super.resetCurrentUseCase();
    if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
      ((UseCaseH7Mp1) currentUseCase).setCpu2Frequency(-1);
    }
  }


  /**
   * update the available use cases and corresponding filter to keep only the one with the selected cpu2 frequency
   * @param cpu2Frequency
   */
  void applyCpu2Frequency(int cpu2Frequency) {
    // Only narrows the list: cases already unavailable stay so. For example, with three available
    // cases at cpu2 200, 400 and 400, applying 400 leaves two available, and 2 is passed to
    // setNbValidUseCases.
    if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
      int nbUseCases = 0;
      ((UseCaseH7Mp1) currentUseCase).setCpu2Frequency(cpu2Frequency);

      Traces.debugTrace("[UseCaseListH7/applyCpu2Frequency] checkkkkkk");
      boolean match;
      for (UseCase currentCase : useCases) {
        if (currentCase.isAvailable()) {
          match = ((UseCaseH7Mp1) currentCase).getCpu2Frequency() == cpu2Frequency;
          if (match) {
            nbUseCases++;
          }
          currentCase.setAvailable(match);
        }
      }
      Traces.debugTrace("[UseCaseListH7/applyCpu2Frequency] nbUseCases: " + nbUseCases);
      setNbValidUseCases(nbUseCases);
    }
  }

  /**
   * reset the current use case power modes and applied the selected value
   * @param domainModes the power mode selected
   */
  public void resetUseCaseAndApplyDomainModes(List<String> domainModes){
    // Clears the oscillator, clock frequency, cpu frequency and fetch type selections but keeps
    // mode, range and vdd. It then rebuilds from mode and range before applying the new domain
    // modes; vdd is not re-applied.
    Traces.debugTrace("[UseCaseListH7/resetUseCaseAndApplyDomainModes] start... domainModes: "+domainModes);
    currentUseCase.setOscillator("");
    currentUseCase.setClockFrequency(-1);
    currentUseCase.setCpuFrequency(-1);
    currentUseCase.setFetchType("");
    ((UseCaseH7Mp1) currentUseCase).setDomains(domainModes);

    resetUseCasesList();

    String filterMode = currentUseCase.getMode();
    String filterRange = currentUseCase.getRange();

    if(!filterMode.isEmpty()) {
      applyMode(filterMode);
    }

    if(!filterRange.isEmpty()) {
      applyRange(filterRange);
    }
    applySubPowerModes(domainModes);
  }

  /**
   * update available use cases and filters according to the given power modes
   * @param subPowerModes the power mode selected
   */
  private void applySubPowerModes(List<String> subPowerModes) {
    // Compares entry by entry. Blank or "n/a" entries in the selection act as wildcards, and an
    // empty selection matches every available case.
    Traces.debugTrace("[UseCaseListH7/applySubPowerModes] subPowerModes: " +subPowerModes);
    int nbUseCases =0;
    ((UseCaseH7Mp1) currentUseCase).setDomains(subPowerModes);

    List<String> currentSubPowerModes;
    boolean match;
    for (UseCase currentCase : useCases) {
      if (currentCase.isAvailable()) {
        currentSubPowerModes = ((UseCaseH7Mp1) currentCase).getSubPowerModes();
        match = true;
        int size = currentSubPowerModes.size();
        for (int i = 0; i < size; i++) {
          // The index runs over the case's own list, so a non-empty selection shorter than that
          // list throws IndexOutOfBoundsException. For example, ["Run","n/a",""] keeps every case
          // whose first mode equals "run" ignoring case.
          if (!subPowerModes.isEmpty() && !subPowerModes.get(i).equalsIgnoreCase("") && !subPowerModes.get(i).equalsIgnoreCase("n/a")) {
            if (!currentSubPowerModes.get(i).equalsIgnoreCase(subPowerModes.get(i))) {
              match = false;
              break;
            }
          }
        }
        if(match){
          nbUseCases++;
        }
        currentCase.setAvailable(match);
      }
    }
    setNbValidUseCases(nbUseCases);
  }

  /**
   * Clears only the oscillator, then re-applies mode, range, domains, fetch type, cpu frequency
   * and vdd in that order. The clock frequency selection is kept but not re-applied.
   */
  @Override
  void resetOscillator() {
    resetUseCasesList();
    currentUseCase.setOscillator("");

    String filterMode = currentUseCase.getMode();
    if(!filterMode.isEmpty()) {
      applyMode(filterMode);
    }

    String filterRange = currentUseCase.getRange();
    if(!filterRange.isEmpty()) {
      applyRange(filterRange);
    }

    List<String> filterDomains = ((UseCaseH7Mp1) currentUseCase).getSubPowerModes();
    // The whole domain filter is skipped when any entry is "n/a", even though applySubPowerModes
    // would treat such an entry as a wildcard.
    if (!filterDomains.contains("n/a")) {
      applySubPowerModes(filterDomains);
    }

    String filterFetchType = currentUseCase.getFetchType();
    // Fetch type is checked for null as well as empty before it is applied.
    if(filterFetchType != null) {
      if (!filterFetchType.isEmpty()) {
        applyFetchType(filterFetchType);
      }
    }

    int cpuFrequency = currentUseCase.getCpuFrequency();
    if (cpuFrequency != -1) {
      applyCpuFrequency(cpuFrequency);
    }
    Float vdd = currentUseCase.getVdd();
    // 0.0f is vdd's "no selection" value, as set by resetVdd.
    if (!vdd.equals(0.0f)) {
      applyVdd(vdd);
    }
  }

  /**
   * Clears cpu frequency, cpu2 frequency on dual-core parts, the oscillator and the clock
   * frequency, then re-applies mode, range, domains and fetch type. Vdd stays selected but is not
   * re-applied.
   */
  @Override
  void resetCpuFrequency() {
    currentUseCase.setCpuFrequency(-1);
    if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {
      ((UseCaseH7Mp1) currentUseCase).setCpu2Frequency(-1);
    }
    currentUseCase.setOscillator("");
    currentUseCase.setClockFrequency(-1);
    resetUseCasesList();

    String filterMode = currentUseCase.getMode();
    if(!filterMode.isEmpty()) {
      applyMode(filterMode);
    }

    String filterRange = currentUseCase.getRange();
    if(!filterRange.isEmpty()) {
      applyRange(filterRange);
    }

    List<String> filterDomains = ((UseCaseH7Mp1) currentUseCase).getSubPowerModes();
    if (!filterDomains.contains("n/a")) {
      applySubPowerModes(filterDomains);
    }

    String filterFetchType = currentUseCase.getFetchType();
    if(filterFetchType != null) {
      if (!filterFetchType.isEmpty()) {
        applyFetchType(filterFetchType);
      }
    }
  }

  /**
   * Does nothing on single-core parts. Non-STM32MP1 parts also clear the oscillator and clock
   * frequency. STM32MP1 keeps them and re-applies them last, after vdd and cpu frequency.
   */
  private void resetCpu2Frequency(){
    if(PowerInfo.getPowerInfo().isDualCoreMcuType()) {

      Traces.debugTrace("[UseCaseListH7/resetCpu2Frequency] start");

      ((UseCaseH7Mp1) currentUseCase).setCpu2Frequency(-1);
      if(!PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
        currentUseCase.setOscillator("");
        currentUseCase.setClockFrequency(-1);
      }
      resetUseCasesList();

      String filterMode = currentUseCase.getMode();
      if(!filterMode.isEmpty()) {
        applyMode(filterMode);
      }

      String filterRange = currentUseCase.getRange();
      if(!filterRange.isEmpty()) {
        applyRange(filterRange);
      }

      List<String> filterDomains = ((UseCaseH7Mp1) currentUseCase).getSubPowerModes();
      if (!filterDomains.contains("n/a")) {
        applySubPowerModes(filterDomains);
      }

      String filterFetchType = currentUseCase.getFetchType();
      if(filterFetchType != null) {
        if (!filterFetchType.isEmpty()) {
          applyFetchType(filterFetchType);
        }
      }

      if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
        Float filterVdd = currentUseCase.getVdd();
        if (filterVdd != 0.0f) {
          applyVdd(filterVdd);
        }
      }

      int cpuFrequency = currentUseCase.getCpuFrequency();
      if (cpuFrequency != -1) {
        applyCpuFrequency(cpuFrequency);
      }


      if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
        String filterClockConfiguration = currentUseCase.getOscillator();
        Traces.debugTrace("[UseCaseListH7/resetCpu2Frequency] filterClockConfiguration: " + filterClockConfiguration);
        if (!filterClockConfiguration.isEmpty()) {
          applyOscillator(filterClockConfiguration);
        }

        int filterClockFrequency = currentUseCase.getClockFrequency();
        Traces.debugTrace("[UseCaseListH7/resetCpu2Frequency] filterClockFrequency: " + filterClockFrequency);
        // Clock frequency is re-applied only when it is 0 or more, since -1 means no selection.
        if (filterClockFrequency >= 0) {
          applyClockFrequency(filterClockFrequency);
        }
      }
    }
  }

  /**
   * Clears only the clock frequency, then re-applies mode, range, domains, oscillator, cpu
   * frequency, fetch type and vdd.
   */
  @Override
  void resetClockFrequency() {
    currentUseCase.setClockFrequency(-1);
    resetUseCasesList();

    String filterMode = currentUseCase.getMode();
    if(!filterMode.isEmpty()) {
      applyMode(filterMode);
    }

    String filterRange = currentUseCase.getRange();
    if(!filterRange.isEmpty()) {
      applyRange(filterRange);
    }

    List<String> filterDomains = ((UseCaseH7Mp1) currentUseCase).getSubPowerModes();
    if (!filterDomains.contains("n/a")) {
      applySubPowerModes(filterDomains);
    }

    String filterOscillator = currentUseCase.getOscillator();
    if(!filterOscillator.isEmpty()) {
      applyOscillator(filterOscillator);
    }

    int cpuFrequency = currentUseCase.getCpuFrequency();
    if (cpuFrequency != -1) {
      applyCpuFrequency(cpuFrequency);
    }

    String filterFetchType = currentUseCase.getFetchType();
    if(filterFetchType != null) {
      if (!filterFetchType.isEmpty()) {
        applyFetchType(filterFetchType);
      }
    }
    Float vdd = currentUseCase.getVdd();
    if (!vdd.equals(0.0f)) {
      applyVdd(vdd);
    }
  }

  /**
   * Sets vdd to 0.0f, its "no selection" value. Only mode, range, domains and fetch type are
   * re-applied afterwards; any oscillator, clock or cpu frequency selections stay in
   * currentUseCase without narrowing the list.
   */
  @Override
  void resetVdd() {
    currentUseCase.setVdd(0.0f);
    resetUseCasesList();

    String filterMode = currentUseCase.getMode();
    if(!filterMode.isEmpty()) {
      applyMode(filterMode);
    }

    String filterRange = currentUseCase.getRange();
    if(!filterRange.isEmpty()) {
      applyRange(filterRange);
    }

    List<String> filterDomains = ((UseCaseH7Mp1) currentUseCase).getSubPowerModes();
    if (!filterDomains.contains("n/a")) {
      applySubPowerModes(filterDomains);
    }

    String filterFetchType = currentUseCase.getFetchType();
    if(filterFetchType != null) {
      if (!filterFetchType.isEmpty()) {
        applyFetchType(filterFetchType);
      }
    }
  }
}
