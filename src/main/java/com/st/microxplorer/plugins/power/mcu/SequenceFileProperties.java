/*
 * Keeps one shared set of power-sequence properties, which is either loaded from a file stream or
 * filled from a sequence table under keys of the form "PCC.Seq0.Step<row>.<field>".
 * saveSequenceProperties picks a writer from the series and SMPS flag reported by PowerInfo. The
 * STM32MP1 and STM32H7 path adds sub-mode and dual-core keys. The SMPS path adds a per-step Smps
 * key, and every other series gets only the common step keys. Every writer ends with the step
 * count and the checker flag, and load or save exceptions are traced rather than rethrown.
 */
package com.st.microxplorer.plugins.power.mcu;

import com.st.components.util.SortedProperties;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableH7Mp1;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.table.TableModel;

/** Singleton class for keeping the power sequence file properties.
 */
public final class SequenceFileProperties  {
  private static SequenceFileProperties instance = null;

  //The properties of the sequence file.
  private SortedProperties powerOutProperties = new SortedProperties();

  /**
   * Private so that the only instance comes from getInstance.
   */
  private SequenceFileProperties () {}

  /**
   * The lock is the Class object itself, so it is the same monitor that any static synchronized
   * method of this class would use.
   */
  private static final Object CLASS_LOCK = SequenceFileProperties.class;

  /** Get the instance of the sequence properties.
   * @return the sequence's properties.
   */
  public static SequenceFileProperties getInstance() {
    // The null check and the creation both sit inside the lock, so two threads calling at once
    // cannot each build their own instance.
    synchronized (CLASS_LOCK) {
      if (instance == null) {
        instance = new SequenceFileProperties();
      }
      return instance;
    }
  }

  /** Get a property of the sequence file.
   * @param key
   *      The key of the property
   * @param def
   *      The default value
   * @return the default or the get value.
   */
  public String getProperty(String key, String def) {
    // Follows Properties semantics: def is returned only when the key is absent, so a stored
    // "EMPTY" is returned as is.
    return powerOutProperties.getProperty(key, def);
  }

  /** get the sequence properties.
   * @return the sequence properties.
   */
  public SortedProperties getProperties() {
    // Returns the field itself rather than a copy, so changes made through it show up in later
    // reads and saves.
    return powerOutProperties;
  }

  /** Set all the properties to the sequence.
   * @param fileInputStream
   *      sequence file properties.
   */
  public void fillInProperties(FileInputStream fileInputStream){

    String traceStart = "SequenceFileProperties::fillInProperties] ";
    try {
      // Clearing first drops the keys of a previously loaded file; if load then fails, the set may
      // hold only the entries read before the failure.
      powerOutProperties.clear();
      // The stream is not closed here, so closing it remains with the caller.
      powerOutProperties.load(fileInputStream);
    } catch (IOException e) {
      Traces.debugTrace(traceStart + "IOException caught: " + e.getMessage());
    } catch (IllegalArgumentException illArgEx) {
      Traces.debugTrace(traceStart +
          "IllegalArgumentException caught: " + illArgEx.getMessage());
    } catch (Exception ex) {
      Traces.debugTrace(traceStart + "Exception caught: " + ex.getMessage());
    }

  }
  /** set the sequence' properties for a specific key and value value.
   * @param key
   *      String representing the new key for a particular value.
   * @param value
   *      String representing the new value a particular key.
   */
  public void setProperty(String key, String value){

    // Properties is a Hashtable and rejects null values with a NullPointerException, so a missing
    // value is stored as the text "EMPTY" instead.
    if (value == null) {
      powerOutProperties.setProperty(key, "EMPTY");
    } else {
      powerOutProperties.setProperty(key, value);
    }

  }

  public void saveSequenceProperties(AbstractSequenceTable sequenceTable,
                                     Boolean isCheckerSelected) {
    // A string switch throws NullPointerException on a null series, so the series must be set
    // before saving.
    switch (PowerInfo.getPowerInfo().getSeries())  {
      case "STM32MP1":
      case "STM32H7":
        // The table must really be a SequenceTableH7Mp1 here; a ClassCastException from this cast
        // is not caught in this method.
        saveH7SequenceProperties((SequenceTableH7Mp1) sequenceTable, isCheckerSelected);
        break;
      default:
        // The SMPS check is consulted only for series other than STM32MP1 and STM32H7.
        if (PowerInfo.getPowerInfo().isMcuWithSmps()) {
          saveSmpsSequenceProperties((SequenceTableSmps) sequenceTable, isCheckerSelected);
        } else {
          saveSequenceProperties((SequenceTable) sequenceTable, isCheckerSelected);
        }
        break;
    }
  }

  /**
   * Calls saveSequenceProperties for the common keys, then adds the keys that only STM32H7 and
   * STM32MP1 tables provide.
   */
  private void saveH7SequenceProperties(SequenceTableH7Mp1 sequenceTable,
                                        Boolean isCheckerSelected) {
    //Get the sequence properties. Specific to H7 or MP1
    //Common to all series.
    saveSequenceProperties(sequenceTable, isCheckerSelected);
    String traceStart = "SequenceFileProperties::saveSequenceProperties] SequenceTable";
    try {
      //Get all the sequences in the table.
      if (sequenceTable != null) {
        TableModel tableModel = sequenceTable.getModel();
        int tableModelSize = tableModel.getRowCount();

        // Saves the rows
        for (int row = 0; row < tableModelSize; row++) {
          // For row 2 the prefix is "PCC.Seq0.Step2", so the keys become for example
          // "PCC.Seq0.Step2.SubMode1".
          String prefix = "PCC.Seq0.Step" + row;
          if (PowerInfo.getPowerInfo().isH7OrMp1Mcu()) {
            setProperty(
                prefix + "." + "SubMode1",
                sequenceTable.getDomain1(row));
            setProperty(
                prefix + "." + "SubMode2",
                sequenceTable.getDomain2(row));
            setProperty(
                prefix + "." + "SubMode3",
                sequenceTable.getDomain3(row));
          }

          // Per-core peripheral sets and the second CPU frequency are written only for dual-core
          // parts.
          if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            setProperty(
                prefix + "." + "Cpu1.Peripherals",
                SharedServices.peripherSetToString(
                    sequenceTable.getCore1PeripheralsSet(row)));
            setProperty(
                prefix + "." + "Cpu2.Peripherals",
                SharedServices.peripherSetToString(
                    sequenceTable.getCore2PeripheralsSet(row)));
            setProperty(
                prefix + "." + "CPU2_Frequency",
                sequenceTable.getCpu2Frequency(row));
          }
        }
      }


    } catch (Exception ex) {
      Traces.debugTrace(traceStart + "Exception caught: " + ex.getMessage());
    }

  }
  /**
   * Writes the per-step keys shared by every series, then the step count and the checker flag.
   */
  private void saveSequenceProperties(SequenceTable sequenceTable,
                                      Boolean isCheckerSelected) {
    String traceStart = "SequenceFileProperties::saveSequenceProperties] SequenceTable";
    try {
      //Get all the sequences in the table.
      if (sequenceTable != null) {
        TableModel tableModel = sequenceTable.getModel();
        int tableModelSize = tableModel.getRowCount();

        // Saves the rows
        for (int row = 0; row < tableModelSize; row++) {
          String prefix = "PCC.Seq0.Step" + row;
          setProperty(
              prefix + "." + "Mode",
              sequenceTable.getMode(row));
          // A null Vdd makes toString throw; the catch below then stops the loop and skips the
          // count and checker keys.
          setProperty(
              prefix + "." + "Vdd",sequenceTable.getVdd(row).toString());
          setProperty(
              prefix + "." + "Vcore",
              sequenceTable.getRange(row));
          setProperty(
              prefix + "." + "Memory",
              sequenceTable.getMemory(row));
          setProperty(
              prefix + "." + "Oscillator",
              sequenceTable.getClockConfig(row));
          setProperty(
              prefix + "." + "Frequency",
              sequenceTable.getClockConfigFrequency(row));
          setProperty(
            prefix + "." + "CPU_Frequency" ,
            sequenceTable.getCpuFrequency(row));
          setProperty(
              prefix + "." + "Peripherals",
              SharedServices.peripherListToString(sequenceTable.getPeripherals(row)));
          setProperty(
              prefix + "." + "User's_Consumption",
              sequenceTable.getAdditionalConsumption(row));
          setProperty(
              prefix + "." + "Average_Current",
              sequenceTable.getAverageCurrent(row));
          setProperty(
              prefix + "." + "Duration",
              sequenceTable.getDuration(row));
          // DMIPS is read straight from the model cell and cast; a cell that is not a String
          // throws ClassCastException, which ends the save the same way.
          setProperty(
            prefix + "." + "DMIPS",
            (String) tableModel.getValueAt(row, sequenceTable.getDmipsColumnIndex()));
          //set the Voltage_Source
          setProperty(
              prefix + "." + "Voltage_Source",
              sequenceTable.getVoltageSource(row));
          //set the TaMax
          setProperty(
              prefix + "." + "TaMax",
              sequenceTable.getTaMax(row));
          //set the Category
          setProperty(
              prefix + "." + "Category",
              sequenceTable.getCategory(row));

          // The secondary current exists only on STM32MP1, and the cast relies on such a table
          // being a SequenceTableH7Mp1.
          if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            setProperty(
                prefix + "." + "Average_SecondaryCurrent",
                ((SequenceTableH7Mp1)sequenceTable).getSecondaryCurrent(row));
          }

        }
        // Stores the number of rows as text, for example "3" for a three-step table, so a reader
        // knows how many Step keys to expect.
        setProperty(
            "PCC.Seq0", tableModel.getRowCount() + "");
      }
      // Written even when the table is null, as "true" or "false", or "null" for a null Boolean.
      setProperty(
          "PCC.Checker", isCheckerSelected + "");

    } catch (Exception ex) {
      Traces.debugTrace(traceStart + "Exception caught: " + ex.getMessage());
    }
  }

  /**
   * isCheckerSelected is a primitive here, so a null Boolean from the caller fails on unboxing
   * before this method runs.
   */
  private void saveSmpsSequenceProperties(SequenceTable sequenceTable, boolean isCheckerSelected) {
    String traceStart = "SequenceFileProperties::saveSequenceProperties] SequenceTable";
    try {
      //Get all the sequences in the table.
      if (sequenceTable != null) {
        TableModel tableModel = sequenceTable.getModel();
        int tableModelSize = tableModel.getRowCount();

        // Saves the rows
        for (int row = 0; row < tableModelSize; row++) {
          String prefix = "PCC.Seq0.Step" + row;
          setProperty(
              prefix + "." + "Mode",
              sequenceTable.getMode(row));
          setProperty(
              prefix + "." + "Vdd",sequenceTable.getVdd(row).toString());
          setProperty(
              prefix + "." + "Vcore",
              sequenceTable.getRange(row));
          setProperty(
              prefix + "." + "Memory",
              sequenceTable.getMemory(row));
          setProperty(
              prefix + "." + "Oscillator",
              sequenceTable.getClockConfig(row));
          setProperty(
              prefix + "." + "Frequency",
              sequenceTable.getClockConfigFrequency(row));
          setProperty(
              prefix + "." + "CPU_Frequency" ,
              sequenceTable.getCpuFrequency(row));
          setProperty(
              prefix + "." + "Peripherals",
              SharedServices.peripherListToString(sequenceTable.getPeripherals(row)));
          setProperty(
              prefix + "." + "User's_Consumption",
              sequenceTable.getAdditionalConsumption(row));
          setProperty(
              prefix + "." + "Average_Current",
              sequenceTable.getAverageCurrent(row));
          setProperty(
              prefix + "." + "Duration",
              sequenceTable.getDuration(row));
          setProperty(
              prefix + "." + "DMIPS",
              (String) tableModel.getValueAt(row, sequenceTable.getDmipsColumnIndex()));
          //set the Voltage_Source
          setProperty(
              prefix + "." + "Voltage_Source",
              sequenceTable.getVoltageSource(row));
          //set the TaMax
          setProperty(
              prefix + "." + "TaMax",
              sequenceTable.getTaMax(row));
          //set the Category
          setProperty(
              prefix + "." + "Category",
              sequenceTable.getCategory(row));

          // Same common keys as saveSequenceProperties, plus the SMPS state of each step, which
          // needs the table to be a SequenceTableSmps.
          setProperty(
              prefix + "." + "Smps",
              ((SequenceTableSmps)sequenceTable).getSmps(row));
        }
        // The row count is written only after every row succeeded, so a failure part way leaves
        // the earlier rows' keys but not a new count.
        setProperty(
            "PCC.Seq0", tableModel.getRowCount() + "");
      }
      setProperty(
          "PCC.Checker", isCheckerSelected + "");

    } catch (Exception ex) {
      Traces.debugTrace(traceStart + "Exception caught: " + ex.getMessage());
    }
  }
}
