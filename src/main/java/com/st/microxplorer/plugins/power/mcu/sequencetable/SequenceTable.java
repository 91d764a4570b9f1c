/*
 * Keeps a power sequence as a Swing table with one row per step and sixteen fixed columns, and
 * derives sequence-wide figures from it. Steps enter through addRow, editRow or the two file
 * loaders, which turn PowerStep objects into model rows; the per-row getters read cells back by
 * column index, and makePowerStep and cloneSequenceTable rebuild steps from rows. The aggregation
 * methods (durations, currents, DMIPS, peripheral consumption) walk the rows in order and depend
 * on the lists they build staying aligned row by row. Checked loading filters each step through
 * the shared PowerInfo use-case state and recomputes its current. It marks failed fields with
 * trailing spaces, which prepareRenderer later shows as red or italic cells. Undo and redo replay
 * semicolon-separated action strings onto the same rows.
 */
package com.st.microxplorer.plugins.power.mcu.sequencetable;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.api.APIConsumption;
import com.st.microxplorer.plugins.power.api.AllSeriesOperatingPowerMode;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepH7Mp1;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.CheckSequence;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Concrete sequence table. tableModel, columnModel and the row operations used by undo and redo
 * (removeItem, insertRow, upRows, downRows) are inherited rather than declared here.
 */
public class SequenceTable extends AbstractSequenceTable{

    /* UID */
    private static final long serialVersionUID = 589923543702838085L;

    /* Column indexes */
    private static final int STEP_COLUMN = 0;
    /**
     * Model column positions. Each constant must match the position of its header in columnNames,
     * because every getter, addRow, editRow and the undo/redo field parser index by these numbers.
     */
    private static final int MODE_COLUMN = 1;
    private static final int VDD_COLUMN = 2;
    private static final int POWER_SCALE_COLUMN = 3;
    private static final int MEMORY_COLUMN = 4;
    private static final int CPU_FREQUENCY_COLUMN = 5;
    private static final int OSCILLATOR_COLUMN = 6;
    private static final int FREQUENCY_COLUMN = 7;
    private static final int PERIPHERALS_COLUMN = 8;
    private static final int USERS_CONSO_COLUMN = 9;
    private static final int AVERAGE_CURRENT_COLUMN = 10;
    private static final int DURATION_COLUMN = 11;
    private static final int DMIPS_COLUMN = 12;
    private static final int VOLTAGE_SOURCE_COLUMN = 13;
    private static final int TA_MAX_COLUMN = 14;
    private static final int CATEGORY_COLUMN = 15;

    /* Fields */
    private String logForOneTransition;

    // Columns' names
    private final String[] columnNames = {PowerMsg.get().STEP, PowerMsg.get().MODE, PowerMsg.get().VDDHEADER, PowerMsg.get().RANGE_SCALE_COL_HEADER, 
            PowerMsg.get().MEMORY_COL_HEADER, PowerMsg.get().CPU_FREQ_COL_HEADER, PowerMsg.get().CLOCK_CONFIG, PowerMsg.get().SRC_FREQ_COL_HEADER, PowerMsg.get().IPS_COL_HEADER,
            PowerMsg.get().ADD_CURRENT_COL_HEADER, PowerMsg.get().STEP_CURRENT_COL_HEADER, PowerMsg.get().DURATION, PowerMsg.get().DMIPS, 
            PowerMsg.get().VOLTAGE_SOURCE, PowerMsg.get().TA_MAX, PowerMsg.get().CATEGORY};


    /****************************************  CONSTRUCTOR  *************************************************/

    /**
     * Constructor of the sequenceTable
     */
    public SequenceTable() {
        // The model takes its column set from columnNames, so the header order fixes which
        // constant addresses which column.
        tableModel = new ModeleTable(columnNames);
        setModel(tableModel);
        // Sorting stays off so that a view row index equals its model row and its position in the
        // sequence. prepareRenderer and the PowerOutPanel status lookups use row numbers as step
        // positions.
        setAutoCreateRowSorter(false);
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        // Column reordering is disabled so that view column indexes stay equal to model indexes.
        // disableColumns fetches columns from columnModel using the model constants.
        getTableHeader().setReorderingAllowed(false);
    }


    /************************************  GETTER & SETTER  ***********************************************/

    @Override
    public String getLogForOneTransition() {
        // Returns the text last built by checkOneTransition: one line per mode, with its ranges,
        // allowed after the earlier step.
        return logForOneTransition;
    }

    /**
     * Only checkOneTransition writes this. It first clears the text and then appends one line per
     * candidate mode.
     */
    private void setLogForOneTransition(String logForOneTransition) {
        this.logForOneTransition = logForOneTransition;
    }

    /********************************************  OTHERS *****************************************/

    @Override
    public SequenceTable cloneSequenceTable() {
        // Builds a separate table by reading each row into a PowerStep and adding it. The copy
        // numbers its steps from row position (row 0 becomes step 1), not from the values in the
        // step column.
        int row;
        Traces.debugTrace("cloneSequenceTable");
        int rowCount = tableModel.getRowCount(); 
        PowerStep newStep;
        SequenceTable cloneTable = new SequenceTable();

        for(row = 0; row< rowCount; row++) {
            // Get step parameters from the main table
            String mode = getMode(row);
            Float vddValue = getVdd(row);
            String scale = getRange(row);
            String fetchType = getMemory(row);
            String clockConfig = getClockConfig(row);
            String clockSourceFrequency = getClockConfigFrequency(row);
            String cpuFrequency = getCpuFrequency(row);
            List<String> peripherals = getPeripherals(row);
            String userConsumption = getAdditionalConsumption(row);
            String averageCurrent = getAverageCurrent(row);
            String duration = getDuration(row);
            // DMIPS is kept in the model as text, because addRow stores it with +"", so it is
            // parsed back here. A non-numeric cell throws NumberFormatException.
            Float dmipsValue = Float.parseFloat(((String)tableModel.getValueAt(row, getDmipsColumnIndex())));
            String voltageSource = getVoltageSource(row);
            String taMaxValue = getTaMax(row);
            String category = getCategory(row);

            // Create the matching clone step
            newStep = new PowerStep((row+1), mode, vddValue, scale, fetchType, cpuFrequency, clockConfig, clockSourceFrequency, peripherals, userConsumption, averageCurrent, duration,
                    dmipsValue, voltageSource, taMaxValue, category);

            // Insert this step into the clonedTable
            cloneTable.addRow(newStep);
        }
        return cloneTable;
    }

    /*
     * Methods to get columns indexes
     */

    int getStepColumnIndex() {
        // The index getters expose the fixed constants so callers can address columns without
        // knowing this layout.
        return STEP_COLUMN;
    }

    public int getModeColumnIndex() {
        return MODE_COLUMN;
    }

    public int getVddColumnIndex() {
        return VDD_COLUMN;
    }

    public int getRangeColumnIndex() {
        return POWER_SCALE_COLUMN;
    }

    public int getMemoryColumnIndex() {
        return MEMORY_COLUMN;
    }

    public int getCpuFreqColumnIndex() {
        return CPU_FREQUENCY_COLUMN;
    }

    public int getOscillatorColumnIndex() {
        return OSCILLATOR_COLUMN;
    }

    public int getFrequencyColumnIndex() {
        return FREQUENCY_COLUMN;
    }

    public int getPeripheralsColumnIndex() {
        return PERIPHERALS_COLUMN;
    }

    public int getAdditionalConsumptionColumnIndex() {
        return USERS_CONSO_COLUMN;
    }

    int getAverageCurrentConsumptionColumnIndex() {
        return AVERAGE_CURRENT_COLUMN;
    }

    public int getDurationColumnIndex() {
        return DURATION_COLUMN;
    }

    public int getDmipsColumnIndex() {
        return DMIPS_COLUMN;
    }

    public int getVoltageSourceColumnIndex() {
        return VOLTAGE_SOURCE_COLUMN;
    }

    int getTaMaxColumnIndex() {
        return TA_MAX_COLUMN;
    }

    public int getCategoryColumnIndex() {
        return CATEGORY_COLUMN;
    }

    /*
     * Methods to get field value in the table at row line specified
     */

    @Override
    public Integer getStepNumber(int row) throws IndexOutOfBoundsException{
        // Every per-row getter rejects indexes outside 0..rowCount-1 with its own message before
        // casting the model value. The step cell holds an Integer, VDD a Float and all other cells
        // Strings, matching what addRow writes.
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getStepNumber");
        }
        return ((Integer)tableModel.getValueAt(row, getStepColumnIndex()));
    }

    @Override
    public String getMode(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getMode");
        }
        return ((String)tableModel.getValueAt(row, getModeColumnIndex()));
    }

    public Float getVdd(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getVdd");
        }
        // Apart from the step number, VDD is the only cell not stored as text. A row written with
        // another type in this slot fails this cast with ClassCastException.
        return ((Float)tableModel.getValueAt(row, getVddColumnIndex()));
    }

    @Override
    public String getRange(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getRange");
        }
        return ((String)tableModel.getValueAt(row, getRangeColumnIndex()));
    }

    public String getMemory(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getMemory");
        }
        return ((String)tableModel.getValueAt(row, getMemoryColumnIndex()));
    }

    public String getClockConfig(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getClockConfig");
        }
        return ((String)tableModel.getValueAt(row, getOscillatorColumnIndex()));
    }

    public String getClockConfigFrequency(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getClockConfigFrequency");
        }
        return ((String)tableModel.getValueAt(row, getFrequencyColumnIndex()));
    }

    public String getCpuFrequency(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getCpuFrequency");
        }
        return ((String)tableModel.getValueAt(row, getCpuFreqColumnIndex()));
    }

    public List<String> getPeripherals(int row) throws IndexOutOfBoundsException{
        if (row < 0 || row >= tableModel.getRowCount()) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getPeripherals");
        }
        // Peripherals occupy a single cell as text built by SharedServices.peripherListToString in
        // addRow; this turns that text back into a list.
        String peripheralsAsString = ((String)tableModel.getValueAt(row, getPeripheralsColumnIndex())); // is a string 
        return SharedServices.stringToPeriphList(peripheralsAsString); // return stringList
    }

    @Override
    public String getAdditionalConsumption(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getAdditionalConsumption");
        }
        return ((String)tableModel.getValueAt(row, getAdditionalConsumptionColumnIndex()));
    }

    @Override
    public String getAverageCurrent(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getAverageCurrent");
        }
        return ((String)tableModel.getValueAt(row, getAverageCurrentConsumptionColumnIndex()));
    }

    @Override
    public String getDuration(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getDuration");
        }
        return ((String)tableModel.getValueAt(row, getDurationColumnIndex()));
    }

    public String getVoltageSource(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getVoltageSource");
        }
        return ((String)tableModel.getValueAt(row, getVoltageSourceColumnIndex()));
    }

    public String getTaMax(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getTaMax");
        }
        return ((String)tableModel.getValueAt(row, getTaMaxColumnIndex()));
    }

    public String getCategory(int row) throws IndexOutOfBoundsException{
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getCategory");
        }
        return ((String)tableModel.getValueAt(row, getCategoryColumnIndex()));
    }

    @Override
    public PowerStep makePowerStep(int row) throws IndexOutOfBoundsException, IllegalArgumentException {
        // The range check sits outside the try, so a bad index still surfaces as
        // IndexOutOfBoundsException. Any failure while reading or parsing the row, such as a bad
        // cast or a non-numeric DMIPS cell, becomes IllegalArgumentException.
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of makePowerStep");
        }

        PowerStep newStep;

        try {

            /* Retrieve all datas */
            String mode = getMode(row);

            Float vddValue = getVdd(row);

            String scale = getRange(row);

            String fetchType = getMemory(row);

            String clockConfig = getClockConfig(row);

            String clockSourceFrequency = getClockConfigFrequency(row);

            String cpuFrequency = getCpuFrequency(row);

            List<String> peripherals = getPeripherals(row);

            String userConsumption = getAdditionalConsumption(row);

            String averageCurrent = getAverageCurrent(row);

            String duration = getDuration(row);

            // Unlike the clone path, DMIPS is parsed to a primitive float here. The step number
            // again comes from row position, row + 1.
            float dmipsValue = Float.parseFloat((String)tableModel.getValueAt(row, getDmipsColumnIndex()));

            String voltageSource = getVoltageSource(row);

            String taMax = getTaMax(row);

            String category = getCategory(row);

            newStep = new PowerStep((row+1), mode, vddValue, scale, fetchType, cpuFrequency, 
                    clockConfig, clockSourceFrequency, peripherals, userConsumption, averageCurrent,
                    duration, dmipsValue, voltageSource, taMax, category);

            return newStep;
        }
        catch(Exception e) {    
            throw new IllegalArgumentException("Incorrect row passed as argument of makePowerStep");
        }
    }

    @Override
    public void addRow(AbstractPowerStep step) throws IllegalArgumentException {
        // The step is cast to PowerStep, so an AbstractPowerStep subtype that does not extend
        // PowerStep fails with ClassCastException. The H7/MP1 steps built by the checked loader
        // are assigned to PowerStep variables, so they extend it.
        if (step == null) {
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.addRow");
        }
        PowerStep newStep = (PowerStep)step;
        // The row returned by createRow is filled slot by slot with set. It must therefore already
        // hold one entry per column, since ArrayList.set on a shorter list throws.
        ArrayList<Object> newRow = tableModel.createRow();

        // Write step table parameters
        newRow.set(getStepColumnIndex(), newStep.getStepNumber());
        newRow.set(getModeColumnIndex(), newStep.getStepMode());
        newRow.set(getVddColumnIndex(), newStep.getStepVdd());
        newRow.set(getRangeColumnIndex(), newStep.getStepScale());
        newRow.set(getMemoryColumnIndex(), newStep.getStepMemory());
        newRow.set(getOscillatorColumnIndex(), newStep.getStepClockConfig());
        newRow.set(getFrequencyColumnIndex(), newStep.getStepClockSourceFrequency());
        newRow.set(getCpuFreqColumnIndex(), newStep.getStepCpuFrequency());
        // Peripherals and DMIPS are stored as text, which is why the getters, makePowerStep and
        // cloneSequenceTable parse them back.
        newRow.set(getPeripheralsColumnIndex(), SharedServices.peripherListToString(newStep.getStepPeripherals()));
        newRow.set(getAdditionalConsumptionColumnIndex(), newStep.getStepUserConsumption());
        newRow.set(getAverageCurrentConsumptionColumnIndex(), newStep.getStepAverageCurrent());
        newRow.set(getDurationColumnIndex(), newStep.getStepDuration());
        newRow.set(getDmipsColumnIndex(), newStep.getStepDmips()+"");
        newRow.set(getVoltageSourceColumnIndex(), newStep.getStepVoltageSource());
        newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        newRow.set(getCategoryColumnIndex(), newStep.getStepCategory());

        // Add row data to the step table model
        tableModel.addRow(newRow);
    }

    @Override
    public void editRow(AbstractPowerStep step) throws IllegalArgumentException{
        if(step == null) {
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.editRow");
        }
        PowerStep newStep = (PowerStep)step;
        ArrayList<Object> newRow = tableModel.createRow();

        // The new row content is built exactly as in addRow; only the target differs.
        int stepNb = newStep.getStepNumber();

        // Write step table parameters
        newRow.set(getStepColumnIndex(), stepNb);
        newRow.set(getModeColumnIndex(), newStep.getStepMode());
        newRow.set(getVddColumnIndex(), newStep.getStepVdd());
        newRow.set(getRangeColumnIndex(), newStep.getStepScale());
        newRow.set(getMemoryColumnIndex(), newStep.getStepMemory());
        newRow.set(getOscillatorColumnIndex(), newStep.getStepClockConfig());
        newRow.set(getFrequencyColumnIndex(), newStep.getStepClockSourceFrequency());
        newRow.set(getCpuFreqColumnIndex(), newStep.getStepCpuFrequency());
        newRow.set(getPeripheralsColumnIndex(), SharedServices.peripherListToString(newStep.getStepPeripherals()));
        newRow.set(getAdditionalConsumptionColumnIndex(), newStep.getStepUserConsumption());
        newRow.set(getAverageCurrentConsumptionColumnIndex(), newStep.getStepAverageCurrent());
        newRow.set(getDurationColumnIndex(), newStep.getStepDuration());
        newRow.set(getDmipsColumnIndex(), newStep.getStepDmips()+"");
        newRow.set(getVoltageSourceColumnIndex(), newStep.getStepVoltageSource());
        newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        newRow.set(getCategoryColumnIndex(), newStep.getStepCategory());

        // Replaces the row at position stepNb - 1, so the step number must be the step's 1-based
        // position in the table; step 1 rewrites row 0. For undo and redo EDIT strings, this
        // number comes from the serialized fields.
        tableModel.editRow((stepNb-1), newRow);
    }

    @Override
    public List<Float> getSequenceTimeList() {

        // Each duration text is converted to a float in row order, so index i matches row i. This
        // keeps it aligned with the current, DMIPS-factor and CPU-frequency lists used by the
        // averaging calls.
        List<Float> sequenceTimeList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++) {
            sequenceTimeList.add(ConversionUnit.timeFloatConversion(getDuration(row)));
        }
        return sequenceTimeList;
    }

    @Override
    public List<Float> getAverageCurrentList() {

        List<Float> currentList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++) {
            // Every row contributes, whatever its voltage source; getAverageCurrentListOnBattery
            // is the filtered variant.
            currentList.add(ConversionUnit.consumptionFloatConversion(getAverageCurrent(row)));
        }
        return currentList;     
    }

    @Override
    public List<Float> getSecondaryCurrentList() {
        // Same list as getAverageCurrentList: no difference between primary and secondary battery here
        List<Float> currentList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++) {
            currentList.add(ConversionUnit.consumptionFloatConversion(getAverageCurrent(row)));
        }
        return currentList;     
    }

    @Override
    public List<Float> getTaMaxtList() {

        List<Float> taMaxList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++){
            // TaMax is held as text. Float.parseFloat throws NumberFormatException if any cell is
            // not numeric, and that aborts the whole list.
            taMaxList.add(Float.parseFloat(getTaMax(row)));
        }
        return taMaxList;
    }

    @Override
    public List<Float> getAverageCurrentListOnBattery(){

        List<Float> currentList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount(); 

        for ( int row = 0; row < rowCount; row++){
            String sourceFromTable = getVoltageSource(row); 
            float current;
            // Source names are matched against "Battery" ignoring case. Other sources add 0.0
            // instead of being skipped, so the list keeps one entry per row and stays aligned with
            // the duration list.
            if (sourceFromTable.equalsIgnoreCase("Battery")) {
                current = ConversionUnit.consumptionFloatConversion(getAverageCurrent(row));
            }
            else {
                current = 0.0f;
            }
            currentList.add(current);
        }
        return currentList;
    }

    @Override
    public float getSequenceTime(){
        // Sums all step durations after conversion; an empty table gives 0.0.
        float sequenceTime = 0.0f;
        int rowCount = tableModel.getRowCount();

        for(int row = 0; row< rowCount; row++) {
            sequenceTime += ConversionUnit.timeFloatConversion(getDuration(row));
        }

        return sequenceTime;
    }

    public float getSequenceRunTime() {

        float runTime = 0.0f;
        int rowCount = tableModel.getRowCount();

        for(int row = 0; row < rowCount; row++) {
            String modeFromTable = getMode(row);
            // Only rows whose mode is exactly "RUN" count; the match is case-sensitive here,
            // unlike in getContext. For durations 2, 5 and 3 on modes RUN, STOP and RUN, the
            // result is 5.
            if(modeFromTable.equals("RUN")) {
                runTime += ConversionUnit.timeFloatConversion(getDuration(row));
            }
        }
        return runTime;
    }

    @Override
    public float getPartSequenceTime(String mode) throws IllegalArgumentException{
        if(mode == null) {
            throw new IllegalArgumentException("Null mode passed as argument of SequenceTable.getPartSequenceTime");
        }
        float time = 0.0f;
        int rowCount = tableModel.getRowCount();
        for(int row = 0; row < rowCount; row++) {
            String durationFromTable = getDuration(row);
            String modeFromTable = getMode(row);

            // "LP" is a grouping key, not a table mode: it selects every row whose mode is not
            // "RUN". Any other key selects rows with an equal mode. With rows RUN 2, STOP 5 and
            // SLEEP 3, "LP" gives 8 and "STOP" gives 5.
            if(!mode.equals("LP")) {
                if(mode.equals(modeFromTable)) {
                  time += ConversionUnit.timeFloatConversion(durationFromTable);
                }
            }
            else{
                if(!modeFromTable.equals("RUN")) {
                   time += ConversionUnit.timeFloatConversion(durationFromTable);
                }
            }
        }
        return time;
    }

    @Override
    public float getPartSequenceCurrent(String mode) {
        // Both lists come from the same mode filter in the same row order, so the i-th current
        // pairs with the i-th duration in the averaging call.
        return Calculation.averageCurrentResultOnLists(getPartOfCurrentList(mode), getStepDurationList(mode));
    }

    /**
     * @param mode
     *          mode corresponding to the step duration we want
     * @return the part of the total duration of the sequence corresponding to the selected mode as a List of Float
     */
    @Override
    public List<Float> getStepDurationList (String mode) throws IllegalArgumentException{
        // Applies the same "LP" rule as getPartSequenceTime but keeps the individual durations, so
        // they can be paired with getPartOfCurrentList.
        if(mode == null) {
            throw new IllegalArgumentException("Null mode passed as argument of SequenceTable.getStepDurationList");
        }
        List<Float> sequenceTimeList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String durationFromTable = getDuration(rowIndex);
            String modeFromTable = getMode(rowIndex);

            if(!mode.equals("LP")) {
                if(mode.equals(modeFromTable)) {
                    sequenceTimeList.add(ConversionUnit.timeFloatConversion(durationFromTable));
                }
            }
            else{
                if(!modeFromTable.equals("RUN")) {
                    sequenceTimeList.add(ConversionUnit.timeFloatConversion(durationFromTable));
                }
            }
        }
        return sequenceTimeList;

    }

    /**
     * @param mode
     *          mode corresponding to the average current we want
     * @return the part of the total consumption of the sequence corresponding to the selected mode as a List of Float
     */
    public List<Float> getPartOfCurrentList(String mode) throws IllegalArgumentException{
        // Must apply exactly the row filter of getStepDurationList. If the two differed, currents
        // would be weighted by the wrong durations in averageCurrentResultOnLists.
        if(mode == null) {
            throw new IllegalArgumentException("Null mode passed as argument of SequenceTable.buildIpsList");
        }
        List<Float> averageCurrentList = new ArrayList<Float>();  
        int rowCount = tableModel.getRowCount();

        for(int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String currentFromTable = getAverageCurrent(rowIndex);
            String modeFromTable = getMode(rowIndex);

            if(!mode.equals("LP")) {
                if(mode.equals(modeFromTable)) {
                    float current = ConversionUnit.consumptionFloatConversion(currentFromTable);
                    averageCurrentList.add(current);
                }
            }
            else{
                if(!modeFromTable.equals("RUN")) {
                   float current = ConversionUnit.consumptionFloatConversion(currentFromTable);
                   averageCurrentList.add(current);
                }
            }
        }
        return averageCurrentList;
    }

    @Override
    public List<Float> getDmipsFactorList(){
        List<Float> dmipsFactorList = new ArrayList<Float>();
        // The factor depends only on the fetch type in the memory column. It is looked up per row
        // from PowerInfo, giving one entry per row.
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++){
            String fetchType = getMemory(row);
            dmipsFactorList.add(powerInfo.getDmipsFactor(fetchType));
        }
        return dmipsFactorList;
    }

    /**
     * @return the list of the cpu frequency parameter of every step in the sequence
     */
    @Override
    public List<Float> getCpuFrequencyMHzList(){
        List<Float> cpuFrequencyMHzList = new ArrayList<Float>();
        int rowCount = tableModel.getRowCount();

        for ( int row = 0; row < rowCount; row++){
            // Values go through the MHz conversion. This list is the third row-aligned input of
            // Calculation.calculateAverageDmips, after the factors and the durations.
            cpuFrequencyMHzList.add(ConversionUnit.frequencyMHzFloatConversion(getCpuFrequency(row)));
        }
        return cpuFrequencyMHzList;     
    }

    @Override
    String[] getColumnNames(){
        return columnNames;
    }

    @Override
    public void disableColumns() {
        // The same six columns are hidden from the column menu in setColumnsMenuShow, so the two
        // lists must change together. Looking columns up by model index relies on reordering being
        // off.
        disableColumn(columnModel.getColumn(getDmipsColumnIndex()));
        disableColumn(columnModel.getColumn(getTaMaxColumnIndex()));
        disableColumn(columnModel.getColumn(getCategoryColumnIndex()));
        disableColumn(columnModel.getColumn(getFrequencyColumnIndex()));
        disableColumn(columnModel.getColumn(getAdditionalConsumptionColumnIndex()));
        disableColumn(columnModel.getColumn(getVoltageSourceColumnIndex()));
    }

    @Override
    public void setColumnsMenuShow(){
        // The column menu is keyed by header text, taken from columnNames at each column constant.
        setColumnMenuShow(getColumnNames()[getDmipsColumnIndex()],false);
        setColumnMenuShow(getColumnNames()[getTaMaxColumnIndex()],false);
        setColumnMenuShow(getColumnNames()[getCategoryColumnIndex()],false);
        setColumnMenuShow(getColumnNames()[getFrequencyColumnIndex()],false);
        setColumnMenuShow(getColumnNames()[getAdditionalConsumptionColumnIndex()],false);
        setColumnMenuShow(getColumnNames()[getVoltageSourceColumnIndex()],false);
    }

    /**
     * Build the list of peripherals consumptions of the current sequence from the table rows
     * @return
     *      Map of peripherals with their analog and digital consumption summed over the steps
     */
    public Map<String,List<Float>> buildIpConsoList(){
        // For every row and every peripheral in it, looks up the analog and digital consumption
        // for that step's mode, range, CPU frequency and VDD, then folds the pair into the map by
        // peripheral name. A peripheral used in several steps ends up with the sum over those
        // steps.
        Map<String,List<Float>> ipsConsoList = new HashMap<String,List<Float>>();
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        String refName = powerInfo.getPartNumber();
        int rowCount = tableModel.getRowCount();
        
        for(int row = 0 ; row < rowCount; row++){
            List<String> stepIPs = getPeripherals(row);
            String stepMode = getMode(row);
            String stepPowerRange = getRange(row);
            // CPU frequency is converted to MHz for the digital lookup, and VDD is unboxed from
            // the Float cell; a null VDD cell would throw NullPointerException.
            float stepCpuFreq = ConversionUnit.frequencyMHzFloatConversion(getCpuFrequency(row));
            float vdd = getVdd(row);

            for (String ipName : stepIPs){
                float ipAnalogConso = powerInfo.getPeripheralAnalogConsumption(refName, stepMode, stepPowerRange, ipName, vdd);
                float ipDigitalConso = powerInfo.getPeripheralDigitalConsumption(refName, stepMode, stepPowerRange, ipName, stepCpuFreq, vdd);

                // addIp takes digital before analog, but it stores analog at index 0 and digital
                // at index 1.
                ipsConsoList = addIp(ipsConsoList, ipName, ipDigitalConso, ipAnalogConso);
            }
        }
        return ipsConsoList;
    }

    /**
     * add a couple of consumption to the list of peripheral consumption
     * @param ipsList
     *          the list of peripherals consumption of the sequences
     * @param ipName
     *          name of the peripheral
     * @param ipDigitalConso
     *          the digital consumption
     * @param ipAnalogConso
     *          the analog consumption
     * @return
     *          List of peripherals with consumption relative to the step with the one added
     */
    private Map<String,List<Float>> addIp(Map<String,List<Float>> ipsList, String ipName, float ipDigitalConso, float ipAnalogConso){
        // Each map value is a fresh two-element list [analog, digital]. An existing entry [2.0,
        // 5.0] plus new analog 1.0 and digital 3.0 becomes [3.0, 8.0]. The map passed in is
        // changed in place and also returned.
        List<Float> analogDigitalConso = new ArrayList<Float>(2);

        if(ipsList.containsKey(ipName)){
            List<Float> existingAnalogDigitalConso = ipsList.get(ipName);
            float existingAnalogConso = existingAnalogDigitalConso.get(0).floatValue();
            float existingDigitalConso =  existingAnalogDigitalConso.get(1).floatValue();

            ipAnalogConso += existingAnalogConso;
            ipDigitalConso += existingDigitalConso;
        }
        analogDigitalConso.add(Float.valueOf(ipAnalogConso));
        analogDigitalConso.add(Float.valueOf(ipDigitalConso));
        ipsList.put(ipName, analogDigitalConso);

        return ipsList;
    }

    /**
     * Build the list of peripherals of the current sequence from the table rows
     * @param typeList
     *      the list of peripherals type
     * @return
     *      List of peripherals which belong to the sequence
     */
    public List<String> buildIpsList(List<String> typeList) throws IllegalArgumentException{
        // Collects the peripheral names whose type equals any entry of typeList, in order of first
        // appearance across rows. The contains check keeps each name once, even when it appears in
        // several rows or typeList repeats a type.
        if(typeList == null) {
            throw new IllegalArgumentException("Null typeList passed as argument of SequenceTable.buildIpsList");
        }      
        List<String> iPNamesList = new ArrayList<String>(); 
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        int rowCount = tableModel.getRowCount();

        for(int row = 0 ; row < rowCount; row++){
            List<String> stepIPs = getPeripherals(row);

            for (String ipName : stepIPs){
                String ipType = powerInfo.getPeripheralType(ipName);

                int typeCount = typeList.size(); 
                int ipTypeIndex = 0;

                while (ipTypeIndex < typeCount){

                    // contentEquals compares the text exactly, so typeList entries must match the
                    // type from PowerInfo character for character, including case.
                    if(!iPNamesList.contains(ipName) && typeList.get(ipTypeIndex).contentEquals(ipType)){
                        iPNamesList.add(ipName);
                    }
                    ipTypeIndex++;
                }
            }
        }       
        return iPNamesList;
    }

    @Override
    public int checkBatteryCompatibilityWithSteps(int offset){
        float averageCurrentValue;
        int stepNb;
        int result = 0;
        int currentRow = offset;
        // The battery limit is multiplied by 1e6 before it is compared with the converted step
        // currents. The scan starts at row offset, ignores rows whose source is not Battery and
        // stops at the first step above the limit.
        float batteryTotalMaxContinuous = 1e6f * PowerBattery.getPowerBattery().getBatteryTotalMaxContinuous();
        int rowCount = tableModel.getRowCount();

        if(rowCount > 0){ 
            while(currentRow < rowCount){
                String voltageSource = getVoltageSource(currentRow);

                if(voltageSource.equalsIgnoreCase("Battery")){
                    averageCurrentValue = ConversionUnit.consumptionFloatConversion(getAverageCurrent(currentRow));
                    // The value kept is the step number, not the row index, which is why 0 can
                    // serve as the no-match result.
                    stepNb = getStepNumber(currentRow);

                    if(averageCurrentValue > batteryTotalMaxContinuous){
                        result = stepNb;
                        break;
                    }
                }
                currentRow++;
            }
        }
        // Returns the number of the first Battery step from row offset on above the limit, or 0
        // when none exceeds it.
        return result;
    }

    /**
     * Returns the distinct modes in order of first appearance: rows RUN, STOP, RUN give [RUN,
     * STOP]. Matching is exact, so modes that differ only by case are counted separately.
     */
    public List<String> getSequenceModesUsed() {
        List<String> modesUsed = new ArrayList<String>();
        int rowCount = tableModel.getRowCount();

        for(int row = 0; row < rowCount; row++) {
            String modeFromTable = getMode(row);
            if(modesUsed.size()>0){
                boolean modeFound = false;
                int modesNb = modesUsed.size();
                for(int listIterator = 0; listIterator < modesNb; listIterator++){
                    if(modesUsed.get(listIterator).equals(modeFromTable)){
                        modeFound = true;
                    }
                }
                if(!modeFound){
                    modesUsed.add(modeFromTable);
                }
            }
            else{
                modesUsed.add(modeFromTable);
            }
        }
        return modesUsed;
    }

    /**
     * Return the list of durations for each step mode used in the sequence
     */
    public List<Float> getDurationByMode(List<String> modesUsed) throws IllegalArgumentException{
        if(modesUsed == null) {
            throw new IllegalArgumentException("Null modesUsed passed as argument of SequenceTable.getDurationByMode");
        }
        List<Float> durationByMode = new ArrayList<Float>();

        for(String mode : modesUsed){
            // Produces one value per entry of modesUsed, in the same order, so it pairs index by
            // index with getConsoByMode. Each key goes through getStepDurationList, so an "LP"
            // entry covers all non-RUN rows.
            float duration = Calculation.averageTimeResult(getStepDurationList(mode));
            durationByMode.add(duration);
        }

        return durationByMode;
    }

    /**
     * Return the list of consumptions for each step mode used in the sequence
     */
    public List<Float> getConsoByMode(List<String> modesUsed) throws IllegalArgumentException{
        if(modesUsed == null) {
            throw new IllegalArgumentException("Null modesUsed passed as argument of SequenceTable.getConsoByMode");
        }
        List<Float> consoByMode = new ArrayList<Float>();

        for(String mode : modesUsed){
            // Uses the same current and duration pairing as getPartSequenceCurrent, repeated for
            // each mode in order.
            float conso = Calculation.averageCurrentResultOnLists(getPartOfCurrentList(mode), getStepDurationList(mode));
            consoByMode.add(conso);
        }

        return consoByMode;
    }

    public boolean isL4SequenceWithRunStepWithoutDmips(){
        
        boolean l4SequenceWithRunStepWithoutDmips = false;
        
        // Rows are examined only when the series name contains the literal tested here. For any
        // other series the method returns false without reading the table.
        if(PowerInfo.getPowerInfo().getSeries().contains("STM32L4")){
            
            int rowCount = tableModel.getRowCount();
        
            for(int row = 0; row < rowCount; row++){
                
                String powerMode = getMode(row);
                String fetchType = getMemory(row);
                String oscillator = getClockConfig(row);
                
                // Step with run mode without dmips
                if(Calculation.isPowerModeWithDmips(powerMode) && !Calculation.isFetchTypeOrOscillatorWithDmips(fetchType, oscillator)){
                    l4SequenceWithRunStepWithoutDmips = true;
                    break;
                }
            }
        }
        return l4SequenceWithRunStepWithoutDmips;
    }
    
    public boolean isRunStepInSequence(){

        boolean runStepInSequenceTable = false;
        
        int rowCount = tableModel.getRowCount();
        
        for(int row = 0; row < rowCount; row++){
            
            String mode = getMode(row);
            
            // Stops at the first row whose mode Calculation treats as a DMIPS mode; an empty table
            // gives false.
            if(Calculation.isPowerModeWithDmips(mode)){
                runStepInSequenceTable = true;
                break;
            }
        }
        return runStepInSequenceTable;
    }
    
    @Override
    public float calculateAverageDmips(){
        float averageDMips;
        try{
            // The three input lists are built row by row from the same table, so their entries
            // align by step. Any exception from the calculation or the formatting yields 0.0 and a
            // trace instead of propagating.
            float dmipsValue = Calculation.calculateAverageDmips(getDmipsFactorList(), getSequenceTimeList(), getCpuFrequencyMHzList());
            // The value is rounded to 1–2 decimals with a US locale, so parseFloat sees a '.'
            // decimal separator. Grouping is turned off, so values of 1000 or more also parse.
            // For example, 12.345 gives 12.35.
            NumberFormat myFormat = NumberFormat.getInstance(Locale.US);
            myFormat.setGroupingUsed(false);

            myFormat.setMinimumFractionDigits(1);
            myFormat.setMaximumFractionDigits(2);

            String str = myFormat.format(dmipsValue);
            averageDMips = Float.parseFloat(str);
        }
        catch(ArithmeticException e){
            averageDMips =0.0f;
            Traces.exceptionTrace("calculateAverageDmips - ArithmeticException caught: "+e.getMessage());
        }
        catch(Exception e){
            averageDMips =0.0f;
            Traces.exceptionTrace("calculateAverageDmips - Exception caught: "+e.getMessage());
        }
        return averageDMips;
    }

    @Override
    public void undoAction(String undoString) throws IllegalArgumentException {
        if(undoString == null) {
            throw new IllegalArgumentException("Null undoString passed as argument of SequenceTable.undoAction");
        }
        // The string is split on ';' into an action name followed by action-specific slots, and
        // unknown actions do nothing. Each case needs only the slots it reads; a missing one
        // throws ArrayIndexOutOfBoundsException.
        String[] strings = undoString.split(";");
        String action = strings[0];
        String[] fields;
        PowerStep powerStep;

        switch (action) {
        case "ADD": {
            // ADD is undone by removing the last row, so the step being undone must still be the
            // final row of the table.
            int index = tableModel.getRowCount()-1;
            removeItem(index);
            break;
        }
        case "EDIT": {
            // Slot 2 holds the step as it was before the edit; redo reads slot 3, the state after
            // it.
            String stepBefore = strings[2];
            // The limit -1 keeps trailing empty strings, so a step whose last fields are blank
            // still splits into sixteen entries and the column constants stay valid. Without it,
            // an empty category would drop the final entry and fields[15] would throw.
            fields = stepBefore.split(",", -1);
            // The serialized fields follow column order, so each is read by its column constant.
            // The step number, VDD and DMIPS are parsed and the peripherals are turned back into a
            // list. editRow then writes the step to row (step number - 1).
            powerStep = new PowerStep(Integer.parseInt(fields[getStepColumnIndex()]), fields[getModeColumnIndex()], 
                    Float.parseFloat(fields[getVddColumnIndex()]), fields[getRangeColumnIndex()], fields[getMemoryColumnIndex()],
                    fields[getCpuFreqColumnIndex()], fields[getOscillatorColumnIndex()], fields[getFrequencyColumnIndex()],
                    SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]), fields[getAdditionalConsumptionColumnIndex()], fields[getAverageCurrentConsumptionColumnIndex()],
                    fields[getDurationColumnIndex()], Float.parseFloat(fields[getDmipsColumnIndex()]), fields[getVoltageSourceColumnIndex()], 
                    fields[getTaMaxColumnIndex()], fields[getCategoryColumnIndex()]);

            editRow(powerStep);
            break;
        }
        case "DELETE": {
            // Slot 1 is parsed and passed as insertRow's second argument, together with the step
            // rebuilt from slot 2.
            int ups = Integer.parseInt(strings[1]);
            String step = strings[2]; 
            fields = step.split(",", -1);
            powerStep = new PowerStep(Integer.parseInt(fields[getStepColumnIndex()]), fields[getModeColumnIndex()], 
                    Float.parseFloat(fields[getVddColumnIndex()]), fields[getRangeColumnIndex()], fields[getMemoryColumnIndex()],
                    fields[getCpuFreqColumnIndex()], fields[getOscillatorColumnIndex()], fields[getFrequencyColumnIndex()],
                    SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]), fields[getAdditionalConsumptionColumnIndex()], fields[getAverageCurrentConsumptionColumnIndex()],
                    fields[getDurationColumnIndex()], Float.parseFloat(fields[getDmipsColumnIndex()]), fields[getVoltageSourceColumnIndex()], 
                    fields[getTaMaxColumnIndex()], fields[getCategoryColumnIndex()]);

            insertRow(powerStep, ups);
            break;
        }
        case "UP": {
            // Undoing UP calls downRows with the recorded index minus one, and undoing DOWN calls
            // upRows with the index plus one. For a recorded index of 4, UP passes 3 and DOWN
            // passes 5.
            int rowIndex = Integer.parseInt(strings[1]);
            downRows(rowIndex-1);
            break;
        }
        case "DOWN": {
            int idx = Integer.parseInt(strings[1]);
            upRows(idx+1);
            break;
        }
        default:
            break;
        }
    }
    
    @Override
    public void redoAction(String redoString){
        if(redoString == null) {
            throw new IllegalArgumentException("Null redoString passed as argument of SequenceTable.redoAction");
        }
        // Redo strings use the same ';' and ',' layout as undo strings. Each case replays the
        // forward action, reading the after-state where there is one.
        String[] strings = redoString.split(";");
        String action = strings[0];
        String[] fields;
        PowerStep powerStep;

        switch (action) {
        case "ADD": {
            String step = strings[1];
            fields = step.split(",", -1);
            powerStep = new PowerStep(Integer.parseInt(fields[getStepColumnIndex()]), fields[getModeColumnIndex()], 
                    Float.parseFloat(fields[getVddColumnIndex()]), fields[getRangeColumnIndex()], fields[getMemoryColumnIndex()],
                    fields[getCpuFreqColumnIndex()], fields[getOscillatorColumnIndex()], fields[getFrequencyColumnIndex()],
                    SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]), fields[getAdditionalConsumptionColumnIndex()], fields[getAverageCurrentConsumptionColumnIndex()],
                    fields[getDurationColumnIndex()], Float.parseFloat(fields[getDmipsColumnIndex()]), fields[getVoltageSourceColumnIndex()], 
                            fields[getTaMaxColumnIndex()], fields[getCategoryColumnIndex()]);

            // The re-added step, rebuilt from slot 1, is handed to insertRow with 0 as its second
            // argument.
            insertRow(powerStep, 0);
            break;
        }
        case "EDIT": {
            // Slot 3 is the after-edit serialization, so redo rewrites the row with the edited
            // values, located by the step number it carries.
            String stepAfter = strings[3];
            fields = stepAfter.split(",", -1);
            powerStep = new PowerStep(Integer.parseInt(fields[getStepColumnIndex()]), fields[getModeColumnIndex()], 
                    Float.parseFloat(fields[getVddColumnIndex()]), fields[getRangeColumnIndex()], fields[getMemoryColumnIndex()],
                    fields[getCpuFreqColumnIndex()], fields[getOscillatorColumnIndex()], fields[getFrequencyColumnIndex()],
                    SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]), fields[getAdditionalConsumptionColumnIndex()], fields[getAverageCurrentConsumptionColumnIndex()],
                    fields[getDurationColumnIndex()], Float.parseFloat(fields[getDmipsColumnIndex()]), fields[getVoltageSourceColumnIndex()], 
                    fields[getTaMaxColumnIndex()], fields[getCategoryColumnIndex()]);
            editRow(powerStep);
            break;
        }
        case "DELETE": {
            // Slot 3 holds the row index to delete again.
            int rowIndex = Integer.parseInt(strings[3]);
            removeItem(rowIndex);
            break;
        }
        case "UP": {
            int upIndex = Integer.parseInt(strings[1]);
            // Redoing a move repeats the original call with the recorded index: upRows for UP and
            // downRows for DOWN.
            upRows(upIndex);
            break;
        }
        case "DOWN":{
            int downIndex = Integer.parseInt(strings[1]);
            downRows(downIndex);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)    {
        // Swing reuses one renderer component for many cells, so every property touched here must
        // be set or reset on each call. That is why the tooltip is cleared when the value fits.
        Component component = super.prepareRenderer(renderer, row, column);

        if(component instanceof JComponent) {
            JComponent jcomp = (JComponent)component;

            // Determine only if the cell value is too wide compared to the cell boundaries
            if (component.getPreferredSize().width > getCellRect(row, column, false).width) {
                // The full text appears as a tooltip only when the component's preferred width
                // exceeds the visible cell width.
                jcomp.setToolTipText(getValueAt(row, column).toString());                                         
            }
            else {
                jcomp.setToolTipText(null);
            }

            /******************  Status management of steps and cells **********************/

            // <<< STATUS OF THE STEP AND STATUS OF THE CELLS >>
            boolean status = PowerOutPanel.getStepStatus(row);
            PowerOutPanel.getCellsStatusInStep(row);
            // Here row is the view row, used directly as the step index for the PowerOutPanel
            // lookups. This works only because row sorting is disabled.
            Color customBlue = STGraphicChart.LightBlue70percent.getColor() ;

            boolean isSelected = isRowSelected(row);

            // *** Tests : status of the step ***

            // STEP HAS CORRECT CALCULATIONS
            if(status) {
                if(isSelected) {
                    jcomp.setForeground(STGraphicChart.WhiteFG.getColor());
                }
                else {
                    jcomp.setForeground(STGraphicChart.BlackFG.getColor()); 
                } 
            }
            // STEP HAS INCORRECT CALCULATIONS 
            else {
                // A step whose calculations failed is drawn in fuchsia whether or not it is
                // selected.
                jcomp.setForeground(STGraphicChart.Fuchsia.getColor());
            }

            // STEP IS IN ERROR WHEN ITS SMPS STATUS IS INCORRECT (ONLY FOR MCUS WITH SMPS)
            if(PowerInfo.getPowerInfo().isMcuWithSmps() == true) {

                // On SMPS MCUs the colour is decided again from both flags, overriding the choice
                // above. Only when the step status and the SMPS status are both true does the cell
                // get the normal selected or unselected colour; otherwise it is fuchsia.
                boolean statusSmps = PowerOutPanel.getSmpsStepStatus(row);
                // Step has correct status
                if(statusSmps && status) {
                    if(isSelected) {
                        jcomp.setForeground(STGraphicChart.WhiteFG.getColor());
                    }
                    else {
                        jcomp.setForeground(STGraphicChart.BlackFG.getColor()); 
                    }
                }
                // Step has incorrect status
                else {
                    jcomp.setForeground(STGraphicChart.Fuchsia.getColor());
                }
            }

            // *** Selection background ***

            if(isSelected) {                
                // Only selected rows get a background here; unselected rows keep whatever
                // super.prepareRenderer set.
                jcomp.setBackground(customBlue);
            }

            /**********************   Import validation / Red and blue flags management on table cell ***********************/

            // <<< RED / BLUE FLAG ON CELL TABLE >>>
            String data = getValueAt(row, column).toString();

            //  3 spaces means import failed, so red flag and its tooltip; so display in red cell + message in tooltip
            if(data.contains("   ")) {
                // The checked loader appends three spaces to the field that failed a check and two
                // to the fields depending on it. Three spaces is tested first because any text
                // containing three spaces also contains two; in the other order, failed cells
                // would be shown as italic warnings.
                jcomp.setForeground(STGraphicChart.Fuchsia.getColor());
                // The tooltip shows the value with its marker spaces removed by trim, followed by
                // the flag message, and replaces any width tooltip set above.
                jcomp.setToolTipText(data.trim() + PowerMsg.get().RED_FLAG_ON_IMPORT_TOOLTIP);
            } 
            // 2 spaces means import of a different value, so blue flag and its tooltip; so display in italic + message in tooltip
            else if(data.contains("  ")) {
                Font warningFont = STFonts.getFONT_SMALL_ITALIC();
                jcomp.setToolTipText(data.trim() + PowerMsg.get().BLUE_FLAG_ON_IMPORT_TOOLTIP);
                // The italic font replaces the renderer font for this cell only; the red branch
                // leaves the font unchanged.
                jcomp.setFont(warningFont);
            }    
        }
        return component;
    }

    /************************
     * Context management table methods : to force browsing and resolution
     ***************************/
    @Override
    public String getContext(String actionOnStep) throws IllegalArgumentException{
        // Returns the lowercased range of an earlier RUN step for the new or edited step to be
        // considered against, or an empty string when no rule applies. Only the "Add Step",
        // "Duplicate Step" and "Edit Step" action names are handled.
        if(actionOnStep == null) {
            throw new IllegalArgumentException("Null actionOnStep passed as argument of SequenceTable.getContext");
        }
        String traceStart = "[SequenceTable::getContext] ";
        Traces.infoTrace(traceStart+ actionOnStep);

        int rowIndex;
        String context = "";

        switch (actionOnStep) {

        case "Add Step":
        case "Duplicate Step": {
            int rowCount = getRowCount();

            // Check if at least 3 rows are present
            if (rowCount >= 3) {

                // Retrieve the last step mode
                String modePreviousStep = getMode((rowCount-1));
                // With three or more rows, a context exists only when the last step's mode
                // contains WU_FROM_STOP. The step three rows from the end then supplies the range
                // if it is RUN: rows RUN (range A), STOP, WU_FROM_STOP give "a". If the last step
                // is anything else, the two-row rule is not tried and the result stays empty.
                if (modePreviousStep.contains("WU_FROM_STOP")) {

                    rowIndex = rowCount-3;
                    String modeThreeStepsBefore = getMode(rowIndex);
                    if (modeThreeStepsBefore.equalsIgnoreCase("RUN")) {
                        String rangeThreeStepsBefore = getRange(rowIndex);
                        context = rangeThreeStepsBefore.toLowerCase();
                        Traces.debugTrace(traceStart+ "Context: " + context);
                    }                 
                }
            }
            // Only 2 rows are present
            else if (rowCount >= 2) {

                // With exactly two rows, the first row is the reference, and its range becomes the
                // context if its mode is RUN.
                rowIndex = rowCount-2;
                String modeTwoStepsBefore = getMode(rowIndex);

                if (modeTwoStepsBefore.equalsIgnoreCase("RUN")) {
                    String rangeTwoStepsBefore = getRange(rowIndex);

                    context = rangeTwoStepsBefore.toLowerCase();
                    Traces.debugTrace(traceStart+ "Context: " + context);
                }
            }
            break;
        }

        case "Edit Step": {
            // Check if at least 3 rows are present before the selected one
            int selectedRow = getSelectedRow();

            // Applies the same rules as for adding, but counts back from the selected row instead
            // of from the row count. With no selection, getSelectedRow returns -1 and neither
            // branch runs.
            if (selectedRow >= 3) {

                // Retrieve the mode of the step before the selected one
                String modePreviousStep = getMode((selectedRow-1));

                if (modePreviousStep.contains("WU_FROM_STOP")) {

                    // Example: with row 5 selected and a WU_FROM_STOP step at row 4, row 2 is
                    // checked for a RUN range.
                    rowIndex = selectedRow-3;
                    String modeThreeStepsBefore = getMode(rowIndex);

                    if (modeThreeStepsBefore.equalsIgnoreCase("RUN")) {
                        String rangeThreeStepsBefore = getRange(rowIndex);

                        context = rangeThreeStepsBefore.toLowerCase();
                        Traces.debugTrace(traceStart+ "Context: " + context);
                    }                 
                }
            }
            // Check if at least 2 rows are present before the selected one
            else if (selectedRow >= 2) {

                rowIndex = selectedRow-2;
                String modeTwoStepsBefore = getMode(rowIndex);

                if (modeTwoStepsBefore.equalsIgnoreCase("RUN")) {
                    String rangeTwoStepsBefore = getRange(rowIndex);

                    context = rangeTwoStepsBefore.toLowerCase();
                    Traces.debugTrace(traceStart+ "Context: " + context);
                }
            }
            break;
        }
        default:
            break;
        }
        return context;
    }

    /*
     * Check only one transition between the (n-1) step and the following 
     * Return false if the following step mode is not available or if the mode is not available with the previous step range
     */
    @Override
    public boolean checkOneTransition(List<AllSeriesOperatingPowerMode> operatingPowerModes, int rowBefore, int rowAfter) throws IllegalArgumentException {
        // Decides whether the mode and range of rowAfter may follow those of rowBefore. It also
        // leaves in logForOneTransition the allowed next mode and range pairs for display.
        if(operatingPowerModes == null) {
            throw new IllegalArgumentException("Null operatingPowerModes passed as argument of SequenceTable.checkOneTransition");
        }
        boolean canChangeMode = false;
        int indexRunBeforeStop;
        String rangeToRestore;
        String stepModebefore = getMode(rowBefore);
        String stepRangebefore = getRange(rowBefore);
        String stepModeAfter = getMode(rowAfter);
        String stepRangeAfter = getRange(rowAfter);
        PowerInfo powerInfo = PowerInfo.getPowerInfo();

        /*** Check if mode set in step n after is available with mode set in step n-1 ***/

        // Specific case of transitions to RUN mode just after a WU_FROM_STOP
        if (stepModebefore.contains("WU_FROM_STOP") && stepModeAfter.equalsIgnoreCase("RUN")) {

            // A RUN step right after a wake-up from stop must return to the range of the step
            // three rows before it. Example: rowAfter 5 compares its range with that of row 2. If
            // that index would be negative, the general check below runs instead.
            indexRunBeforeStop = rowAfter-3;

            if(indexRunBeforeStop >= 0){
                setLogForOneTransition("");
                rangeToRestore = getRange(indexRunBeforeStop);

                // In this case the log holds a single line: RUN followed by the range to restore.
                setLogForOneTransition(getLogForOneTransition()+PowerMsg.get().POSSIBLE_NEXT_STEPS+"RUN"+"  "+rangeToRestore);
                setLogForOneTransition(getLogForOneTransition()+"\n");

                // Check if the range of the mode after the WU_FROM_STOP mode is the same as the one set before the STOP mode
                return stepRangeAfter.equalsIgnoreCase(rangeToRestore);
            }
        }  

        // Get possible modes of the next step compared to the current one
        List<String> nextModes = null;

        if(operatingPowerModes != null){
            // PowerInfo derives the allowed next mode keys from the earlier step's mode and range.
            // If it returns null, the method returns false and leaves the log as it was.
            nextModes = powerInfo.getNextModes(operatingPowerModes, stepModebefore, stepRangebefore);
        }

        // If there are possibily nextModes compared to the current step
        if(nextModes != null) {
            setLogForOneTransition("");

            // From all the operating modes of MCU
            for(AllSeriesOperatingPowerMode currentOperatingMode : operatingPowerModes) {
                // Candidate modes are matched by key, while the comparison with the later step
                // below uses the display name.
                String modeKey = currentOperatingMode.getKey();

                // If this mode corresponds to a possible next power mode
                if(nextModes.contains(modeKey)) {
                    String currentMode = currentOperatingMode.getName();

                    // Get the mode range list, and if this list is empty, take automatically the mode range list of the MCU for the current power mode name
                    List<String> ranges = currentOperatingMode.getRanges();
                    if(ranges.isEmpty()) {
                        // An operating mode that lists no ranges falls back to every range
                        // PowerInfo offers for that mode name.
                        ranges = powerInfo.getAvailableRangesList(currentMode);
                    }

                    setLogForOneTransition(getLogForOneTransition()+ PowerMsg.get().POSSIBLE_NEXT_STEPS + currentMode + "  " + ranges.toString());
                    setLogForOneTransition(getLogForOneTransition()+"\n");

                    // Compare the couple mode/range set in step n with the possible ones after step n-1
                    for(String currentRange : ranges) {
                        // Mode and range are compared ignoring case. The first match returns true
                        // at once, so the log then lists only the modes examined up to that match.
                        if(currentMode.equalsIgnoreCase(stepModeAfter) && currentRange.equalsIgnoreCase(stepRangeAfter)) {
                            canChangeMode = true;
                            return canChangeMode;
                        }
                    }
                }
            }
        }
        return canChangeMode;
    }

    @Override
    public void addStepsToTable(boolean checkLoading, Constant.LoadFileType fromFile, int nbSteps, int offset, List<String> listOfChanges){
        // With checkLoading set, each step is validated against the database and its current
        // recomputed before insertion; otherwise steps are added exactly as read from the file.
        if(checkLoading){
            addStepsToTableWithCheck(fromFile, nbSteps, offset, listOfChanges);
        }
        else{
            addStepsToTableWithoutCheck(fromFile, nbSteps, offset);
        }
    }

    void addStepsToTableWithoutCheck(Constant.LoadFileType fromFile, int nbSteps, int offset){
        int stepIndex;
        PowerStep newStep;

        // Steps are read at indexes 0..nbSteps-1 and appended in that order; offset only shifts
        // their step numbers.
        for (stepIndex = 0; stepIndex < nbSteps ; stepIndex++){
            newStep = fetchStepInFile(fromFile, stepIndex, offset);
            addRow(newStep);
        }
    }

    private void addStepsToTableWithCheck(Constant.LoadFileType fromFile, int nbSteps, int offset, List<String> listOfChanges) throws IllegalArgumentException {
        if(listOfChanges == null) {
            throw new IllegalArgumentException("Null listOfChanges passed as argument of SequenceTable.addStepsToTableWithCheck");
        }
        // For each step, the loop reads it from the file, corrects VDD, narrows PowerInfo's
        // use-case list filter by filter and computes the API, IDDA, peripheral and user currents.
        // It then compares the results with the file, rebuilds the step with the corrected values
        // and appends it. A failed filter throws DbException inside the try. That ends further
        // checks for the step, which is still added with the values reached so far.
        int stepIndex;
        PowerStep newStep;

        String warningMessage;
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        Float vddCandidate, vdd;
        String mode, scale, memory, oscillator, frequency, cpuFrequency, taMax, category, average, user, duration, consoFromFile;
        List<String> subPowerModes;
        float dmips;
        List<String> listAfterCheck;
        float iPConso, stepConsumption, stepAverageCurrent, userConsumptionValue, stepIddaConsumption, cpuFrequencyValue, consumptionFromFile ;
        String messageStarter;
        Set<String> core1IpsList, core2IpsList;

        boolean interpolatedStep;
        List<String> periph;
        PowerStep powerStepCandidate;
        APIConsumption apiConsumption;

        for (stepIndex = 0; stepIndex < nbSteps ; stepIndex++){    

            // Initialization new params
            // Reset current usecase so that each filter call can check on full list of usecases
            powerInfo.resetCurrentUseCase();
            // Both the current use case and the list are reset for each step. The filters narrow
            // the list cumulatively, so leftovers from the previous step would make valid
            // parameters fail.
            powerInfo.resetUseCasesList();
            warningMessage="";
            stepConsumption = 0.0f;
            stepIddaConsumption = 0.0f;
            interpolatedStep = false;
            listAfterCheck = new ArrayList<String>();
            core1IpsList = new TreeSet<String>();
            core2IpsList = new TreeSet<String>();

            // To be displayed in trace message before each trace item
            int index = stepIndex+1+offset;
            // index is the 1-based step number, shifted by offset. With offset 3, the first loaded
            // step is 4, and setCellStatus addresses row index - 1 = 3.
            messageStarter = PowerMsg.get().STEP+" "+index + " --> ";

            // Fetch step in file
            powerStepCandidate = fetchStepInFile(fromFile, stepIndex, offset);

            // Retrieve parameters from the fetched step
            vddCandidate = powerStepCandidate.getStepVdd();
            mode = powerStepCandidate.getStepMode();
            scale = powerStepCandidate.getStepScale();
            memory = powerStepCandidate.getStepMemory();
            oscillator = powerStepCandidate.getStepClockConfig();
            frequency = powerStepCandidate.getStepClockSourceFrequency();
            cpuFrequency = powerStepCandidate.getStepCpuFrequency();
            periph = powerStepCandidate.getStepPeripherals();
            user = powerStepCandidate.getStepUserConsumption();
            average = powerStepCandidate.getStepAverageCurrent();
            duration = powerStepCandidate.getStepDuration();
            dmips = powerStepCandidate.getStepDmips();
            taMax = powerStepCandidate.getStepTaMax();
            category = powerStepCandidate.getStepCategory();

            // H7 / MP1 sub power modes
            subPowerModes = new ArrayList<String>();

            // Second core frequency
            String cpu2Frequency = "";
            float cpu2FrequencyValue = 0.0f;

            // On H7/MP1 MCUs the candidate must be a PowerStepH7Mp1, or the cast throws
            // ClassCastException. The sub power mode list is later addressed at positions 0 to 2,
            // so it needs at least three entries.
            if(powerInfo.isH7OrMp1Mcu()) {

                subPowerModes = ((PowerStepH7Mp1)powerStepCandidate).getSubPowerModes();

                // Dual core step
                if(powerInfo.isDualCoreMcuType()) {
                    cpu2Frequency = ((PowerStepH7Mp1)powerStepCandidate).getStepCpu2Frequency();
                    // Dual-core steps also carry a second CPU frequency and one peripheral set per
                    // core; single-core steps keep the empty sets created above.
                    cpu2FrequencyValue = ConversionUnit.frequencyFloatConversion(cpu2Frequency);

                    core1IpsList = ((PowerStepH7Mp1)powerStepCandidate).getCore1PeripheralsSet();
                    core2IpsList = ((PowerStepH7Mp1)powerStepCandidate).getCore2PeripheralsSet();
                }
            }
            // *******************************************************************************************************************************

            // Correct vdd if not in allowed list
            vdd = CheckSequence.checkVdd(vddCandidate);

            // Get APIConsumption client object
            apiConsumption = powerInfo.getApiConsumption();

            // Both frequencies are converted once here and truncated to int wherever filters and
            // API calls need integers.
            float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(frequency);      
            cpuFrequencyValue = ConversionUnit.frequencyFloatConversion(cpuFrequency);     

            // Check if step is an interpolated step

            if (category.equalsIgnoreCase("Interpolation")) {
                // Interpolated steps take their consumption from PowerInfo's interpolation data.
                // They skip the CPU-frequency, oscillator and clock filters and the configuration
                // API.
                interpolatedStep = true;
            }

            // Check whether each parameter required for the Api call has valid values to call the API and compute the current consumption
            // Then we call the consumption API in order to compare
            try { 

                /* Check VDD */
                powerInfo.applyFilter("VDD", vdd);

                /* Check MODE */
                powerInfo.applyFilter("MODE", mode);

                // Every filter narrows the same use-case list. An empty list right after a filter
                // means that parameter, combined with the earlier ones, matches nothing in the
                // database.
                if (powerInfo.isUseCaseListEmpty()){
                    PowerOutPanel.setCellStatus(index-1, getModeColumnIndex());
                    warningMessage = " "+PowerMsg.get().POWER_MODE_MESSAGE+" ("+mode+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                    // Using 3 spaces to mark error just as another visual way of differenciate table status messages in red cells
                    // Using same pattern for API consumption, peripheral consumption and step current consumption as those are calculated on the basis of step params
                    mode = mode+"   ";  
                    // The failed field gets three trailing spaces, shown red by prepareRenderer.
                    // Every field checked after it gets two, shown italic, because those could not
                    // be validated.
                    scale = scale+"  ";  
                    memory = memory+"  ";
                    cpuFrequency = cpuFrequency+"  ";
                    oscillator = oscillator+"  ";
                    frequency = frequency+"  ";

                    // Step parameters part of H7 MP1 families
                    if(powerInfo.isH7OrMp1Mcu()){
                        // The sub power modes are marked with three spaces as well, which requires
                        // the list to hold at least three entries.
                        subPowerModes.set(0, subPowerModes.get(0)+"   ");
                        subPowerModes.set(1, subPowerModes.get(1)+"   ");
                        subPowerModes.set(2, subPowerModes.get(2)+"   ");
                    }
                    // Set the error message on field "Category"
                    if(interpolatedStep){
                        // For an interpolated step, the category text is replaced so the table
                        // shows that the step was loaded this way.
                        category = "Loaded as interpolated";
                    }
                    // The DbException jumps to the catch below. stepConsumption is still 0 at this
                    // point, which later triggers the partial-load messages.
                    throw new DbException(warningMessage);
                }
                if(powerInfo.isH7OrMp1Mcu()){

                    // The caller reads eight entries by position: the five step parameters, then
                    // the three sub power modes, copied back in that order before the RANGE filter
                    // uses scale.
                    List<String> results = h7addToTableCheck(powerInfo, powerStepCandidate, index, scale, memory, cpuFrequency, oscillator, frequency);
                    scale = String.valueOf(results.get(0));
                    memory = String.valueOf(results.get(1));
                    cpuFrequency = String.valueOf(results.get(2));
                    oscillator = String.valueOf(results.get(3));
                    frequency = String.valueOf(results.get(4));
                    subPowerModes.set(0, results.get(5));
                    subPowerModes.set(1, results.get(6));
                    subPowerModes.set(2, results.get(7));
                }

                /* Check RANGE */
                powerInfo.applyFilter("RANGE", scale);

                // On a range failure, the range gets the red marker and memory and the three clock
                // fields get the italic one; mode stays unmarked.
                if (powerInfo.isUseCaseListEmpty()){
                    PowerOutPanel.setCellStatus(index - 1, getRangeColumnIndex());
                    warningMessage = " "+PowerMsg.get().POWER_SCALE_MESSAGE+" ("+scale+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                    // Using 3 spaces to mark error just as another visual way of differenciate table status messages in red cells
                    // Using same pattern for API consumption, peripheral consumption and step current consumption as those are calculated on the basis of step params
                    scale = scale+"   ";  
                    memory = memory+"  ";
                    cpuFrequency = cpuFrequency+"  ";
                    oscillator = oscillator+"  ";
                    frequency = frequency+"  ";

                    // Step parameters part of H7 MP1 families
                    if(powerInfo.isH7OrMp1Mcu()){
                        subPowerModes.set(0, subPowerModes.get(0)+"   ");
                        subPowerModes.set(1, subPowerModes.get(1)+"   ");
                        subPowerModes.set(2, subPowerModes.get(2)+"   ");
                    }
                    // Set the error message on field "Category"
                    if(interpolatedStep){
                        category = "Loaded as interpolated";
                    }
                    throw new DbException(warningMessage);
                }

                /* Check MEMORY */
                powerInfo.applyFilter("FETCH_TYPE", memory);

                // On a memory failure, memory is marked red and the CPU frequency, oscillator and
                // source frequency fields italic.
                if (powerInfo.isUseCaseListEmpty()){
                    PowerOutPanel.setCellStatus(index - 1, getMemoryColumnIndex());
                    warningMessage = " "+PowerMsg.get().FETCH_TYPE_MESSAGE+" ("+memory+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                    // Using 3 spaces to mark error just as another visual way of differenciate table status messages in red cells
                    // Using same pattern for API consumption, peripheral consumption and step current consumption as those are calculated on the basis of step params
                    memory = memory+"   ";  
                    cpuFrequency = cpuFrequency+"  ";
                    oscillator = oscillator+"  ";
                    frequency = frequency+"  ";

                    // Set the error message on field "Category"
                    if(interpolatedStep){
                        category = "Loaded as interpolated";
                    }
                    throw new DbException(warningMessage);
                }

                /* Check CPU FREQUENCY  */
                if(interpolatedStep) {

                    // Using interpolated consumption as baseline for step consumption
                    stepConsumption = powerInfo.getInterpolatedConsumption(oscillator, cpuFrequencyValue);

                    // If step passed as interpolated but not in DB then raise exception
                    if (stepConsumption == 0.0f) {
                        // A zero interpolated consumption fails the step at the CPU frequency
                        // cell: the step is labelled interpolated but has no matching
                        // interpolation data.
                        PowerOutPanel.setCellStatus(index - 1, getCpuFreqColumnIndex());
                        warningMessage = " "+PowerMsg.get().INTERPOLATED_STEP_MESSAGE;

                        cpuFrequency = cpuFrequency+"   ";
                        oscillator = oscillator+"  ";
                        frequency = frequency+"  ";
                        throw new DbException(warningMessage);
                    }

                    /* Check OSCILLATOR CONFIG (only name as freq not directly given as param of the clock config)  */
                    List<String> listOscillators = (List<String>) powerInfo.getAvailableListOf("OSCILLATOR");

                    // Interpolated steps check the oscillator by membership in PowerInfo's
                    // available list instead of a filter, so the use-case list is not narrowed. If
                    // this check throws, stepConsumption keeps its interpolated value.
                    if (!listOscillators.contains(oscillator)){
                        PowerOutPanel.setCellStatus(index - 1, getOscillatorColumnIndex());
                        warningMessage = " "+PowerMsg.get().CLOCK_CONFIG+" ("+oscillator+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                        oscillator = oscillator+"   ";
                        frequency = frequency+"  ";
                        throw new DbException(warningMessage);
                    }

                    /* Check CLOCK CONFIG AVAILABILITY */
                    List<Integer> listSrcFreq = (List<Integer>) powerInfo.getAvailableListOf("CLOCK_FREQUENCY");
                    Traces.debugTrace("SRC FREQS AVAILABLE: "+listSrcFreq);
                    // For interpolated steps the source frequency is only traced: an unavailable
                    // value is logged but does not fail the step.
                    Integer clockSrcFreqInt = Integer.valueOf((int)oscillatorFreqValue);

                    // If sequence file clock value is not available
                    if(!(listSrcFreq.contains(clockSrcFreqInt))) {
                        Traces.debugTrace("SRC FREQ NOT AVAILABLE: "+clockSrcFreqInt);
                    }
                    else {
                        Traces.debugTrace("SRC FREQ AVAILABLE: "+clockSrcFreqInt);
                    }
                }
                // If non interpolated step then check regular behaviour
                else {
                    /* Check CPU FREQUENCY  */
                    powerInfo.applyFilter("CPU_FREQUENCY", Integer.valueOf((int)cpuFrequencyValue));

                    // CPU frequency is filtered as an integer obtained by truncating the converted
                    // value, so fractional parts are dropped before matching.
                    if (powerInfo.isUseCaseListEmpty()){
                        PowerOutPanel.setCellStatus(index - 1, getCpuFreqColumnIndex());
                        warningMessage = " "+PowerMsg.get().CPU_FREQ_MESSAGE+" ("+cpuFrequency+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                        cpuFrequency = cpuFrequency+"   ";
                        oscillator = oscillator+"  ";
                        frequency = frequency+"  ";

                        throw new DbException(warningMessage);
                    }

                    /* Check OSCILLATOR CONFIG (only name as freq not directly given as param of the clock config)  */
                    powerInfo.applyFilter("OSCILLATOR", oscillator);

                    if (powerInfo.isUseCaseListEmpty()){
                        PowerOutPanel.setCellStatus(index - 1, getOscillatorColumnIndex());
                        warningMessage = " "+PowerMsg.get().CLOCK_CONFIG+" ("+oscillator+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                        oscillator = oscillator+"   ";
                        frequency = frequency+"  ";
                        throw new DbException(warningMessage);
                    }

                    /* Check CLOCK CONFIG AVAILABILITY */
                    powerInfo.applyFilter("CLOCK_FREQUENCY", Integer.valueOf((int)oscillatorFreqValue));

                    // This last filter checks the source clock frequency, and its failure marks
                    // only the frequency cell.
                    if (powerInfo.isUseCaseListEmpty()){
                        PowerOutPanel.setCellStatus(index - 1, getFrequencyColumnIndex());
                        warningMessage = " Source clock frequency ("+frequency+") "+PowerMsg.get().NOT_AVAILABLE_MESSAGE;

                        frequency = frequency+"   ";    

                        throw new DbException(warningMessage);
                    }

                }

                /* Check PERIPHERAL   */
                listAfterCheck = powerInfo.checkPeriphList(index, mode, periph, listOfChanges);

                /*********** Get Api Consumption  ***********/

                // Only for non interpolated steps
                if (!interpolatedStep) {

                    // The configuration API is chosen by family: the MP1 branch also passes the
                    // second core's frequency, the H7 branch passes the three sub power modes, and
                    // every other MCU uses the generic call. Interpolated steps skip this and keep
                    // their interpolated value.
                    if(PowerInfo.getPowerInfo().isH7OrMp1Mcu()){
                        // MP1 APIs
                        if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
                            
                            stepConsumption = apiConsumption.getMP1ConfigConsumption(vdd, powerInfo.getTemperature(), memory, scale, mode,
                                    oscillator, (int)oscillatorFreqValue, (int)cpuFrequencyValue, (int)cpu2FrequencyValue, 
                                    subPowerModes.get(0), subPowerModes.get(1), subPowerModes.get(2));
                        }
                        // H7 APIs
                        else{
                            stepConsumption = apiConsumption.getH7ConfigConsumption(vdd, powerInfo.getTemperature(), memory, scale, mode,
                                    oscillator, (int)oscillatorFreqValue, (int)cpuFrequencyValue, subPowerModes.get(0), subPowerModes.get(1), subPowerModes.get(2));
                        }

                    }
                    // CONSUMPTION API FOR ALL MCUS EXCEPT H7 AND MP1
                    else {

                        stepConsumption = apiConsumption.getConfigConsumption(vdd, powerInfo.getTemperature(), memory, scale, mode, oscillator, 
                                (int)oscillatorFreqValue, (int)(cpuFrequencyValue));
                    }
                }

                // IDDA
                stepIddaConsumption = apiConsumption.getIddaConsumption(vdd, powerInfo.getTemperature(), memory, scale, mode, oscillator, (int)oscillatorFreqValue, (int)(cpuFrequencyValue));

                // IDDA is computed for every step that gets this far, interpolated or not, and
                // added to the core consumption.
                stepConsumption += stepIddaConsumption;

                /* Call PERIPHERAL   */
                PowerStepDialog dialogWindows = new PowerStepDialog();

                // Peripheral consumption is computed from the checked peripheral list, not from
                // the list read from the file.
                iPConso = dialogWindows.computeSelectedPeripheralConsumption(listAfterCheck, mode, scale, cpuFrequency, vdd);
            }
            catch (DbException e) {
                // Only a trace is written here; the user-facing text for the step is already in
                // warningMessage.
                Traces.exceptionTrace("Exception caught: "+e.getErrorMessage());

                // If peripherals have been filtered out based on this filter (no impact of other filters), recheck them with respect to mode
                iPConso = 0.0f;

                // Peripherals are rechecked only when the mode is unchanged. A mode that failed
                // its filter carries three appended spaces and no longer equals the file value, so
                // the checked list stays empty and the step is stored without peripherals.
                if (mode.equalsIgnoreCase(powerStepCandidate.getStepMode())){  
                    listAfterCheck = powerInfo.checkPeriphList(index, mode, periph, listOfChanges);
                }
            }

            /* Step Current Consumption */

            // Addition of users', peripherals and API calculated consumptions in the step current
            userConsumptionValue = ConversionUnit.consumptionFloatConversion(user);
            // Step current = API plus IDDA, plus peripherals, plus user consumption; for example
            // 2.0 + 0.5 + 0.1 gives 2.6. After a failed check, the peripheral term is 0 and the
            // API term is 0 unless an interpolated value was already set.
            stepAverageCurrent = stepConsumption + iPConso + userConsumptionValue;
            consumptionFromFile = ConversionUnit.consumptionFloatConversion(average);
            average = ConversionUnit.consumptionStringConversion(stepAverageCurrent);
            // The file's current goes through the same conversions as the computed one, so the
            // string comparison below compares values in the same format rather than raw file
            // text.
            consoFromFile = ConversionUnit.consumptionStringConversion(consumptionFromFile);

            // COMPARISON PART BELOW -> DISPLAYED IN BOTTOM TEXT PANE FOR EVERY UPDATE IN STEP PARAMETERS 
            // Traces in case VDD/conso in file is not equal to VDD/conso calculated with APIs

            //Backup value if no API value
            if(stepConsumption == 0.0f){
                // A zero consumption means the step could not be fully computed. The warning and
                // the old and new currents are then recorded whether or not they differ.
                warningMessage += ": "+PowerMsg.get().PARTIAL_LOAD_MESSAGE;

                String newChange = " "+PowerMsg.get().CONSO_UPDATE_MESSAGE+" ( "+PowerMsg.get().READ_MESSAGE+consoFromFile+"; "+PowerMsg.get().AFTER_UPDATE_MESSAGE + ": "+average+" )";
                listOfChanges.add(messageStarter+warningMessage);
                listOfChanges.add(messageStarter+newChange);

                MxSystem.output().printWarning("  "+messageStarter+newChange);

                // VDD trace info for user if vdd has been corrected
                if   (!(Objects.equals(vddCandidate, vdd))){ // VDD FIELD modified ! // Objects.equals compare value & not reference
                    String vddUpdateMessage = " "+PowerMsg.get().VDD_UPDATE_MESSAGE+" ( "+ PowerMsg.get().READ_MESSAGE +vddCandidate+ "V"+"; "+ PowerMsg.get().AFTER_UPDATE_MESSAGE + ": "+ vdd + "V"+" )";
                    newChange = messageStarter +vddUpdateMessage;
                    listOfChanges.add(newChange);

                    MxSystem.output().printWarning("  "+newChange);
                }
            }
            else {
                // if step average consumption from file do not match our API calculations
                if(!(average.equalsIgnoreCase(consoFromFile))) {
                    // Display consumption trace info + display difference between values from file and values computed from APIs
                    String newChange = messageStarter+ " "+PowerMsg.get().CONSO_UPDATE_MESSAGE+" ( "+PowerMsg.get().READ_MESSAGE+consoFromFile+"; "+ PowerMsg.get().AFTER_UPDATE_MESSAGE + ": "+average+" )";
                    // Otherwise a change is recorded only when the formatted values differ, and a
                    // VDD correction is reported only alongside such a change.
                    listOfChanges.add(newChange);

                    MxSystem.output().printWarning("  "+newChange);

                    // VDD trace info for user if vdd has been corrected
                    if (!(Objects.equals(vddCandidate, vdd))) {

                        // VDD FIELD modified !
                        // Objects.equals compare value & not reference 
                        String vddUpdateMessage = " "+PowerMsg.get().VDD_UPDATE_MESSAGE+" ( "+ PowerMsg.get().READ_MESSAGE +vddCandidate+ "V"+"; "+ PowerMsg.get().AFTER_UPDATE_MESSAGE + ": "+ vdd + "V"+" )";
                        newChange = messageStarter +vddUpdateMessage;
                        listOfChanges.add(newChange);

                        MxSystem.output().printWarning("  "+newChange);

                    }
                }
            }   

            // Update TaMax value display
            if(!powerInfo.isJunctionTemperatureFeatureSupported() && (stepConsumption > 0.0f)) {
                // TaMax is recomputed from the step current and VDD only when the
                // junction-temperature feature is unsupported and a consumption was computed;
                // otherwise the file value is kept.
                float taMaxComputed = SharedServices.calculateTaMax(stepAverageCurrent, vdd);

                // Round TaMax result to 2 digits after comma
                String newTaMax = Compute.round2Digits(taMaxComputed, 2);
                // Compare newTaMax value with TaMax value set in file for step concerned

                if(!(newTaMax.equals(taMax))) {

                    // The rounded result is compared as text with the file value; when they
                    // differ, the change is reported and the computed value then replaces the file
                    // value.
                    String taMaxUpdateMessage = " "+PowerMsg.get().TAMAX_UPDATE_MESSAGE+" ( "+PowerMsg.get().READ_MESSAGE+taMax+" ; " + PowerMsg.get().AFTER_UPDATE_MESSAGE + ": "+newTaMax+" )";

                    String newChange = messageStarter + taMaxUpdateMessage;
                    listOfChanges.add(newChange);

                    MxSystem.output().printWarning("  "+newChange);         
                }

                // Display on Ta Max column the updated ta max value
                taMax = newTaMax;
            }

            // Original periph list from file is replaced by the checked periph list
            periph = listAfterCheck;

            // Recreate the step powerStep candidate with updated values
            if(powerInfo.isH7OrMp1Mcu()){
                // The type of the rebuilt step follows the MCU family: dual-core MP1 adds the
                // secondary IDD, dual-core H7 the second-core data, single-core H7/MP1 the sub
                // power modes, and all other MCUs get a plain PowerStep.
                if(powerInfo.isDualCoreMcuType()){
                    
                    if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
                        Traces.debugTrace("[SequenceTable/addStepsToTableWithCheck] here");

                        String secondaryIdd = ((PowerStepH7Mp1)powerStepCandidate).getSecondaryIdd();
                                
                        float secondaryIddFloat = ConversionUnit.consumptionFloatConversion(secondaryIdd);
                        
                        // For dual-core MP1, a wattage is computed from the secondary IDD, VDD,
                        // the step current and the range parsed as a float, so the range must be
                        // numeric. The number before the first space of the formatted wattage goes
                        // into the argument slot the other constructors use for TaMax.
                        float wattageFloat = SharedServices.calculateMp1Wattage(secondaryIddFloat, vdd, stepAverageCurrent, Float.parseFloat(scale));
                        String wattageString = ConversionUnit.wattageStringConversionHighPrecision(wattageFloat);
                        String[] wattageStringValue = wattageString.split(" ");
                        String wattageStringValueWithoutUnit = wattageStringValue[0];
                        
                        newStep = new PowerStepH7Mp1(powerStepCandidate.getStepNumber(), mode, vdd, scale, memory, cpuFrequency, cpu2Frequency, oscillator, frequency, periph, user, 
                                average, duration, dmips, powerStepCandidate.getStepVoltageSource(), wattageStringValueWithoutUnit, category, subPowerModes, core1IpsList, core2IpsList, secondaryIdd);
                        
                    }
                    else{
                        newStep = new PowerStepH7Mp1(powerStepCandidate.getStepNumber(), mode, vdd, scale, memory, cpuFrequency, cpu2Frequency, oscillator, frequency, periph, user, 
                                average, duration, dmips, powerStepCandidate.getStepVoltageSource(), taMax, category, subPowerModes, core1IpsList, core2IpsList);
                    }
                }
                else{
                    newStep = new PowerStepH7Mp1(powerStepCandidate.getStepNumber(), mode, vdd, scale, memory, cpuFrequency, oscillator, frequency, periph, user, 
                            average, duration, dmips, powerStepCandidate.getStepVoltageSource(), taMax, category, subPowerModes);
                }

            }
            else{
                newStep = new PowerStep(powerStepCandidate.getStepNumber(), mode, vdd, scale, memory, cpuFrequency, oscillator, frequency, periph, user, 
                        average, duration, dmips, powerStepCandidate.getStepVoltageSource(), taMax, category);
            }

            Traces.debugTrace("loaded step: "+ newStep.toString());

            // Write the list of corrections to be done
            if(!(warningMessage.isEmpty())) {
                // The validation warning is printed once per step after the step is built; partial
                // loads also record it in listOfChanges.
                MxSystem.output().printWarning("  "+messageStarter+warningMessage);
            }

            // Add every step once calculations are done
            addRow(newStep);
        }
    }

    /**
     * Called only on H7/MP1 MCUs. The caller reads eight entries by position, so any replacement
     * must keep this order: scale, memory, CPU frequency, oscillator, frequency, then three sub
     * power modes.
     */
    List<String> h7addToTableCheck(PowerInfo powerInfo, PowerStep powerStepCandidate, int index, String scale, String memory, String cpuFreq, String oscillator, String frequency){
        // Parameters are returned unchanged, the three sub power modes are set to "to be set"
        List<String> listOfPowerParameters = Arrays.asList(scale, memory, cpuFreq, oscillator, frequency, PowerMsg.get().TO_BE_SET, PowerMsg.get().TO_BE_SET, PowerMsg.get().TO_BE_SET);

        return listOfPowerParameters;
    }

    /**
     * Reads one step under keys prefixed with "PCC.Seq0.Step" plus the zero-based stepIndex, while
     * the step number adds offset. For example, stepIndex 0 with offset 2 reads Step0 and numbers
     * the step 3.
     */
    PowerStep fetchStepInFile(Constant.LoadFileType fromSequenceFile, int stepIndex, int offset) {
        String prefix = "PCC." + "Seq0" + ".Step" + stepIndex;
        int stepNumber = stepIndex+1+offset;
        String vddFetched = getProperty(fromSequenceFile,prefix, "Vdd", "");

        // A step without its own Vdd falls back to the sequence-wide PCC Vdd. If neither exists,
        // Float.valueOf fails with NumberFormatException.
        if (vddFetched.isEmpty()) {
            vddFetched = getProperty(fromSequenceFile,"PCC", "Vdd", "");
        }
        Float vdd = Float.valueOf(vddFetched);
        String mode = getProperty(fromSequenceFile,prefix, "Mode", "");
        // The value read under the Vcore key fills the range (scale) argument of the step.
        String vcore = getProperty(fromSequenceFile,prefix, "Vcore", "");
        String memory = getProperty(fromSequenceFile,prefix, "Memory", "");
        String oscillator = getProperty(fromSequenceFile,prefix, "Oscillator", "");
        String frequency = getProperty(fromSequenceFile,prefix, "Frequency", "");

        String cpuFreq = getProperty(fromSequenceFile, prefix, "CPU_Frequency", "");

        List<String> periph = SharedServices.stringToPeriphList(getProperty(fromSequenceFile,prefix, "Peripherals", ""));
        String user = getProperty(fromSequenceFile,prefix, "User's_Consumption", "");
        String average = getProperty(fromSequenceFile,prefix, "Average_Current", "");
        String duration = getProperty(fromSequenceFile,prefix, "Duration", "");
        // DMIPS has an empty default, so a missing key makes Float.parseFloat below throw
        // NumberFormatException.
        String dmips = getProperty(fromSequenceFile,prefix, "DMIPS", "");
        // A missing voltage source, TaMax or category takes the default Battery, 85.0 or Datasheet
        // respectively.
        String voltageSource = getProperty(fromSequenceFile, prefix, "Voltage_Source", "Battery");
        String taMax = getProperty(fromSequenceFile, prefix, "TaMax", "85.0");
        String category = getProperty(fromSequenceFile, prefix, "Category", "Datasheet");

        return new PowerStep(stepNumber, mode, vdd, vcore, memory, cpuFreq, oscillator, frequency,
                periph, user, average, duration, Float.parseFloat(dmips), voltageSource, taMax, category);
    }

    String getProperty(Constant.LoadFileType fromExternalFile, String prefix, String key, String defaultValue) {
        // Every file read in this class goes through this delegate, which passes the load type,
        // prefix, key and default straight to SharedServices.getProperty.
        return SharedServices.getProperty(fromExternalFile, prefix, key, defaultValue);
    }

}
