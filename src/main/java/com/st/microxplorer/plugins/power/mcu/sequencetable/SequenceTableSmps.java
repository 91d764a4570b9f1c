/*
 * A table component that lists the steps of a power sequence and adds an SMPS column to the
 * columns its parent table already handles. Each step becomes a row whose cells sit at fixed
 * column positions. Rows are written from PowerStepSmps objects and read back into them, and the
 * same positions are used to parse the comma-separated step text carried in undo and redo strings.
 * The two check methods compare SMPS values between rows against the modes that PowerInfo allows.
 * checkOneSmpsTransition also replaces a shared log string, which callers read afterwards through
 * getSmpsLogForOneTransition.
 */
package com.st.microxplorer.plugins.power.mcu.sequencetable;

import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.api.SmpsMode;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepSmps;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared final. Every index getter returns one of the constants below, so a value's cell
 * position in a row and its field position in undo/redo step text are the same number.
 */
public final class SequenceTableSmps extends SequenceTable{

    /**
     * Positions 0 to 16 must match the order of columnNames, and also the order of the
     * comma-separated fields that undoAction and redoAction index with these getters.
     */
    private final static int STEP_COLUMN = 0;
    private final static int MODE_COLUMN = 1;
    private final static int SMPS_COLUMN = 2;
    private final static int VDD_COLUMN = 3;
    private final static int POWER_SCALE_COLUMN = 4;
    private final static int MEMORY_COLUMN = 5;
    private final static int CPU_FREQUENCY_COLUMN = 6;
    private final static int OSCILLATOR_COLUMN = 7;
    private final static int FREQUENCY_COLUMN = 8;
    private final static int PERIPHERALS_COLUMN = 9;
    private final static int USERS_CONSO_COLUMN = 10;
    private final static int AVERAGE_CURRENT_COLUMN = 11;
    private final static int DURATION_COLUMN = 12;
    private final static int DMIPS_COLUMN = 13;
    private final static int VOLTAGE_SOURCE_COLUMN = 14; 
    private final static int TA_MAX_COLUMN = 15; 
    private final static int CATEGORY_COLUMN = 16;
    /**
     * Replaced on every return path of checkOneSmpsTransition; it stays null until that method is
     * first called.
     */
    private String smpsLogForOneTransition;
    /**
     * One header per column constant; the array position of each label must equal the constant of
     * its column.
     */
    private final String[] columnNames = {     
        PowerMsg.get().STEP,
        PowerMsg.get().MODE,
        PowerMsg.get().SMPS,
        PowerMsg.get().VDDHEADER, 
        PowerMsg.get().RANGE_SCALE_COL_HEADER,
        PowerMsg.get().MEMORY_COL_HEADER,
        PowerMsg.get().CPU_FREQ_COL_HEADER,
        PowerMsg.get().CLOCK_CONFIG,
        PowerMsg.get().SRC_FREQ_COL_HEADER,
        PowerMsg.get().IPS_COL_HEADER,
        PowerMsg.get().ADD_CURRENT_COL_HEADER,
        PowerMsg.get().STEP_CURRENT_COL_HEADER,
        PowerMsg.get().DURATION,
        PowerMsg.get().DMIPS,
        PowerMsg.get().VOLTAGE_SOURCE,
        PowerMsg.get().TA_MAX,
        PowerMsg.get().CATEGORY};    
  
    public SequenceTableSmps(){
        super();

        // ModeleTable takes its column count from these headers, which addRow and editRow rely on
        // when they set cells by index.
        tableModel = new ModeleTable(columnNames);
        this.setModel(tableModel);
        // With no row sorter, view rows stay in model order, so row index and step number minus
        // one keep pointing at the same step.
        this.setAutoCreateRowSorter(false);

        this.setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
        // Header dragging is off, so the on-screen column order stays that of the constants.
        this.getTableHeader().setReorderingAllowed(false);    
    }
    
    @Override
    String[] getColumnNames(){
       return columnNames;
    }

    @Override
    int getStepColumnIndex(){
        return STEP_COLUMN;
    }

    @Override
    public int getModeColumnIndex(){
        return MODE_COLUMN;
    }

    /**
     * Specific to this table: the parent declares no SMPS column, so this is not an override.
     */
    public int getSmpsColumnIndex(){
        return SMPS_COLUMN;
    }
    
    @Override
    public int getVddColumnIndex(){
        return VDD_COLUMN;
    }

    @Override
    public int getRangeColumnIndex(){
        return POWER_SCALE_COLUMN;
    }

    @Override
    public int getMemoryColumnIndex(){
        return MEMORY_COLUMN;
    }

    @Override
    public int getCpuFreqColumnIndex(){
        return CPU_FREQUENCY_COLUMN;
    }

    @Override
    public int getOscillatorColumnIndex(){
        return OSCILLATOR_COLUMN;
    }

    @Override
    public int getFrequencyColumnIndex(){
        return FREQUENCY_COLUMN;
    }

    @Override
    public int getPeripheralsColumnIndex(){
        return PERIPHERALS_COLUMN;
    }

    @Override
    public int getAdditionalConsumptionColumnIndex(){
        return USERS_CONSO_COLUMN;
    }

    @Override
    int getAverageCurrentConsumptionColumnIndex(){
        return AVERAGE_CURRENT_COLUMN;
    }

    @Override
    public int getDurationColumnIndex(){
        return DURATION_COLUMN;
    }

    @Override
    public int getDmipsColumnIndex(){
        return DMIPS_COLUMN;
    }    
    
    @Override
    public int getVoltageSourceColumnIndex(){
        return VOLTAGE_SOURCE_COLUMN;
    }
    
    @Override
    int getTaMaxColumnIndex() {
        return TA_MAX_COLUMN;
    }
    
    @Override
    public int getCategoryColumnIndex(){
        return CATEGORY_COLUMN;
    }
    
    public String getSmps(int row) throws IndexOutOfBoundsException {
        // Checked against the model's row count, so both negative indexes and indexes past the
        // last row throw, not only out-of-range model access.
        if( (row >=0) && (row<tableModel.getRowCount())  ){
            return (String)tableModel.getValueAt(row, getSmpsColumnIndex());
        }
        else{
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getSmps");
        }
    }
 
    @Override
    public PowerStep makePowerStep(int row){
        // The parent builds the step from the shared columns, and it is wrapped with the SMPS cell
        // of the same row.
        return new PowerStepSmps(super.makePowerStep(row), getSmps(row));
    }
    
/*------------------------------------------------------
SequenceTable overriden functions
------------------------------------------------------*/
    
    @Override
    public void addRow(AbstractPowerStep step) {
        if(step == null){
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.addRow");
        }
        
        PowerStepSmps newStep;
        try{
            // A step that is not already a PowerStepSmps is wrapped below with the NOT_USED
            // message as its SMPS value, so the table also accepts plain PowerStep objects.
            newStep = (PowerStepSmps)step;
        }
        catch(ClassCastException e){
            newStep = new PowerStepSmps((PowerStep)step, PowerMsg.get().NOT_USED);
        }
        
        // ArrayList.set only replaces existing slots, so createRow must return a list that already
        // holds one slot per column; otherwise the sets below throw IndexOutOfBoundsException.
        ArrayList<Object> newRow=tableModel.createRow();
        
        newRow.set(getStepColumnIndex(),newStep.getStepNumber());
        newRow.set(getModeColumnIndex(),newStep.getStepMode()); 
        newRow.set(getVddColumnIndex(),newStep.getStepVdd()); 
        newRow.set(getRangeColumnIndex(),newStep.getStepScale());
        newRow.set(getMemoryColumnIndex(),newStep.getStepMemory());
        newRow.set(getOscillatorColumnIndex(),newStep.getStepClockConfig());
        newRow.set(getFrequencyColumnIndex(),newStep.getStepClockSourceFrequency());
        newRow.set(getCpuFreqColumnIndex(),newStep.getStepCpuFrequency());
        newRow.set(getPeripheralsColumnIndex(),SharedServices.peripherListToString(newStep.getStepPeripherals()));
        newRow.set(getAdditionalConsumptionColumnIndex(),newStep.getStepUserConsumption());
        newRow.set(getAverageCurrentConsumptionColumnIndex(),newStep.getStepAverageCurrent());
        newRow.set(getDurationColumnIndex(),newStep.getStepDuration());
        // DMIPS is stored as text, so cloneSequenceTable has to parse it back with
        // Float.parseFloat.
        newRow.set(getDmipsColumnIndex(),newStep.getStepDmips()+"");
        newRow.set(getVoltageSourceColumnIndex(),newStep.getStepVoltageSource());
        newRow.set(getTaMaxColumnIndex(),newStep.getStepTaMax());
        newRow.set(getCategoryColumnIndex(),newStep.getStepCategory());
        newRow.set(getSmpsColumnIndex(),newStep.getSmpsMode());
        tableModel.addRow(newRow);
    }
    
    @Override
    public void editRow(AbstractPowerStep step) {
        if(step == null){
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.editRow");
        }
        
        // Unlike addRow, there is no fallback here: any step that is not a PowerStepSmps throws
        // ClassCastException.
        PowerStepSmps newStep = (PowerStepSmps)step; 
                
        ArrayList<Object> newRow=tableModel.createRow();
        int stepNb = newStep.getStepNumber();
        
        newRow.set(getStepColumnIndex(),stepNb);
        newRow.set(getModeColumnIndex(),newStep.getStepMode());
        newRow.set(getVddColumnIndex(),newStep.getStepVdd());
        newRow.set(getRangeColumnIndex(),newStep.getStepScale());
        newRow.set(getMemoryColumnIndex(),newStep.getStepMemory());
        newRow.set(getOscillatorColumnIndex(),newStep.getStepClockConfig());
        newRow.set(getFrequencyColumnIndex(),newStep.getStepClockSourceFrequency());
        newRow.set(getCpuFreqColumnIndex(),newStep.getStepCpuFrequency());
        newRow.set(getPeripheralsColumnIndex(),SharedServices.peripherListToString(newStep.getStepPeripherals()));
        newRow.set(getAdditionalConsumptionColumnIndex(),newStep.getStepUserConsumption());
        newRow.set(getAverageCurrentConsumptionColumnIndex(),newStep.getStepAverageCurrent());
        newRow.set(getDurationColumnIndex(),newStep.getStepDuration());
        newRow.set(getDmipsColumnIndex(),newStep.getStepDmips()+"");
        newRow.set(getVoltageSourceColumnIndex(), newStep.getStepVoltageSource());
        newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        newRow.set(getCategoryColumnIndex(), newStep.getStepCategory());
        newRow.set(getSmpsColumnIndex() , newStep.getSmpsMode());
        // Step numbers are 1-based while model rows are 0-based, so step 3 replaces row 2.
        tableModel.editRow(stepNb-1,newRow);    
    }
    
    @Override
    PowerStep fetchStepInFile(Constant.LoadFileType fromSequenceFile, int stepIndex, int offset) {
        // For stepIndex 2 the prefix is "PCC.Seq0.Step2". The SMPS value is read from the "Smps"
        // entry under that prefix and attached to the step the parent read from the file.
        String prefix = "PCC.Seq0.Step"+stepIndex;
       return  new PowerStepSmps(super.fetchStepInFile(fromSequenceFile, stepIndex, offset),
                                                            getProperty(fromSequenceFile, prefix, "Smps", "Datasheet"));
    }

    @Override
    public SequenceTable cloneSequenceTable(){
        Traces.debugTrace("cloneSequenceTable");
        // Each row is copied by value into a new table. Step numbers are rebuilt as row+1 rather
        // than read from the step column.
        int rowCount = tableModel.getRowCount();
        SequenceTableSmps cloneTable= new SequenceTableSmps();
        
        for(int row=0;row<rowCount;row++){
            
            String mode = getMode(row);            
            Float vddValue = getVdd(row);
            String scale = getRange(row);
            String fetchType = getMemory(row);            
            String clockConfig = getClockConfig(row);            
            String clockSourceFrequency =  getClockConfigFrequency(row);             
            String cpuFrequency = getCpuFrequency(row);
            List<String> peripherals= getPeripherals(row);
            String userConsumption = getAdditionalConsumption(row);             
            String averageCurrent = getAverageCurrent(row);
            String duration=getDuration(row);
            // Parsed here because addRow stores DMIPS as a String. Text that is not a number
            // throws NumberFormatException.
            Float dmipsValue = Float.parseFloat((String)tableModel.getValueAt(row, getDmipsColumnIndex()));
            String voltageSource = getVoltageSource(row);
            String taMaxValue = getTaMax(row);
            String category = getCategory(row);
            String smps = getSmps(row);      
            PowerStep newStep = new PowerStep(row+1,mode,vddValue,scale,fetchType,cpuFrequency,clockConfig,clockSourceFrequency, peripherals, userConsumption,averageCurrent,duration,dmipsValue,
                                                    voltageSource, taMaxValue, category);
                
            PowerStepSmps powerStepSmps = new PowerStepSmps(newStep, smps);
            // addRow appends, so the clone keeps the source's row order.
            cloneTable.addRow(powerStepSmps);           
         }
        
         return cloneTable;
    }


    @Override
    public void undoAction(String undoString){
        if(undoString == null){
            throw new IllegalArgumentException("Null undoString passed as argument of SequenceTable.undoAction");
        }
        
        // The first ';' field is the action. For EDIT, index 2 holds the step before the edit; for
        // DELETE, index 1 holds the position and index 2 holds the deleted step. An action that
        // matches no case changes nothing.
        String[] strings = undoString.split(";");
        String action = strings[0];
        String[] fields;
        PowerStepSmps powerStep;
        switch(action){
            case "ADD":
                // Undoing an ADD removes the last row, so the added step is taken to be the final
                // one. With an empty table this passes -1.
                int index = tableModel.getRowCount()-1;
                removeItem(index);
                break;
            case "EDIT":
                String stepBefore = strings[2];
                // The -1 limit keeps trailing empty fields. "a,b,," then yields four fields
                // instead of two, so an empty category in the last column still leaves fields[16]
                // in range.
                fields = stepBefore.split(",",-1);
                // Each argument is picked by its column index, not by its place in the argument
                // list; CPU frequency is column 6 yet comes before oscillator (7), and SMPS (2)
                // comes last.
                powerStep = new PowerStepSmps(
                        Integer.parseInt(fields[getStepColumnIndex()]), 
                        fields[getModeColumnIndex()], 
                        Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])), 
                        fields[getRangeColumnIndex()], 
                        fields[getMemoryColumnIndex()], 
                        fields[getCpuFreqColumnIndex()], 
                        fields[getOscillatorColumnIndex()],
                        fields[getFrequencyColumnIndex()],
                        SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]),                         
                        fields[getAdditionalConsumptionColumnIndex()], 
                        fields[getAverageCurrentConsumptionColumnIndex()],                    
                        fields[getDurationColumnIndex()],
                        Float.parseFloat(fields[getDmipsColumnIndex()]), 
                        fields[getVoltageSourceColumnIndex()], 
                        fields[getTaMaxColumnIndex()],
                        fields[getCategoryColumnIndex()], 
                        fields[getSmpsColumnIndex()]);

               editRow(powerStep);
                break;
                
            case "DELETE":
                // The number in field 1 is passed to insertRow as the position for restoring the
                // deleted step.
                int ups = Integer.parseInt(strings[1]);
                String step = strings[2];
                fields = step.split(",",-1);
                powerStep = new PowerStepSmps(
                        Integer.parseInt(fields[getStepColumnIndex()]), 
                        fields[getModeColumnIndex()], 
                        Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])), 
                        fields[getRangeColumnIndex()], 
                        fields[getMemoryColumnIndex()], 
                        fields[getCpuFreqColumnIndex()], 
                        fields[getOscillatorColumnIndex()],
                        fields[getFrequencyColumnIndex()],
                        SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]),                        
                        fields[getAdditionalConsumptionColumnIndex()], 
                        fields[getAverageCurrentConsumptionColumnIndex()],                    
                        fields[getDurationColumnIndex()],
                        Float.parseFloat(fields[getDmipsColumnIndex()]), 
                        fields[getVoltageSourceColumnIndex()], 
                        fields[getTaMaxColumnIndex()],
                        fields[getCategoryColumnIndex()], 
                        fields[getSmpsColumnIndex()]);
                
                insertRow(powerStep, ups);
                break;
            case "UP":
                int rowIndex = Integer.parseInt(strings[1]);
                // Reverses a move up by moving down from the row above. For example, "UP;3" calls
                // downRows(2).
                downRows(rowIndex-1);
                break;
            case "DOWN" :
                int idx = Integer.parseInt(strings[1]);
                // Reverses a move down from the next row. For example, "DOWN;3" calls upRows(4).
                upRows(idx+1);
                break;
        }
    }
    
    @Override
    public void redoAction(String redoString){
         if(redoString == null){
            throw new IllegalArgumentException("Null redoString passed as argument of SequenceTable.redoAction");
        }
        
        // Redo reads other slots than undo does. ADD carries the step in index 1, EDIT carries the
        // step after the edit in index 3, and DELETE carries the row to remove in index 3.
        String[] strings = redoString.split(";");
        String action = strings[0];
        String[] fields;
        PowerStepSmps powerStep;
        switch(action){
            case "ADD":
                String step  = strings[1];
                fields = step.split(",",-1);
                powerStep = new PowerStepSmps(
                        Integer.parseInt(fields[getStepColumnIndex()]), 
                        fields[getModeColumnIndex()], 
                        Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])), 
                        fields[getRangeColumnIndex()], 
                        fields[getMemoryColumnIndex()], 
                        fields[getCpuFreqColumnIndex()], 
                        fields[getOscillatorColumnIndex()],
                        fields[getFrequencyColumnIndex()],
                        SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]),                         
                        fields[getAdditionalConsumptionColumnIndex()], 
                        fields[getAverageCurrentConsumptionColumnIndex()],                    
                        fields[getDurationColumnIndex()],
                        Float.parseFloat(fields[getDmipsColumnIndex()]), 
                        fields[getVoltageSourceColumnIndex()], 
                        fields[getTaMaxColumnIndex()],
                        fields[getCategoryColumnIndex()], 
                        fields[getSmpsColumnIndex()]);
                // The re-added step is passed to insertRow with position 0.
                insertRow(powerStep, 0);
                break;
            
            case "EDIT":
                String stepAfter = strings[3];
                fields = stepAfter.split(",",-1);
                powerStep = new PowerStepSmps(
                        Integer.parseInt(fields[getStepColumnIndex()]), 
                        fields[getModeColumnIndex()], 
                        Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])), 
                        fields[getRangeColumnIndex()], 
                        fields[getMemoryColumnIndex()], 
                        fields[getCpuFreqColumnIndex()], 
                        fields[getOscillatorColumnIndex()],
                        fields[getFrequencyColumnIndex()],
                        SharedServices.stringToPeriphList(fields[getPeripheralsColumnIndex()]),                        
                        fields[getAdditionalConsumptionColumnIndex()], 
                        fields[getAverageCurrentConsumptionColumnIndex()],                    
                        fields[getDurationColumnIndex()],
                        Float.parseFloat(fields[getDmipsColumnIndex()]), 
                        fields[getVoltageSourceColumnIndex()],
                        fields[getTaMaxColumnIndex()],
                        fields[getCategoryColumnIndex()], 
                        fields[getSmpsColumnIndex()]);
                
                editRow(powerStep);
                break;
             case "DELETE":
                // Only the row index is needed to repeat a deletion; the step text is ignored.
                int rowIndex = Integer.parseInt(strings[3]);
                removeItem(rowIndex);
                break;
             case "UP":
                int upIndex = Integer.parseInt(strings[1]);
                // Redoing a move repeats it on the same index, whereas undo shifts the index by
                // one.
                upRows(upIndex);
                break;
             case "DOWN":
                int downIndex = Integer.parseInt(strings[1]);
                downRows(downIndex);
                break;
        }
    }
 
    /**
     * Check the transition between two mode
     * @param smpsModes list of smps modes of the file powerinfo
     * @param i index of a step
     * @param j index of a step
     * @return boolean 
     */
    public boolean checkOneSmpsTransition(List <SmpsMode> smpsModes, int i, int j){
        // Row i is treated as the earlier step and row j as the later one; mode, range and SMPS
        // are read from each.
        String stepModebefore = getMode(i);
        String stepRangebefore = getRange(i);
        String stepSmpsbefore = getSmps(i);
        String stepModeAfter = getMode(j);
        String stepRangeAfter = getRange(j);
        String stepSmpsAfter = getSmps(j);
        
                
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        // A transition fails at once if the earlier SMPS is non-empty and differs from the later
        // one while the mode or the range also changes. For example, SMPS X to Y with the mode
        // also changing fails here, whereas X to Y with the same mode and range goes on to the
        // list check. An empty earlier SMPS skips this rule.
        if( (!(stepSmpsbefore.equals(""))) && (!(stepSmpsbefore.equals(stepSmpsAfter))) && 
                ( (!(stepModeAfter.equals(stepModebefore))) || (!(stepRangeAfter.equals(stepRangebefore)))) ){
            // Clearing first is needed because the log field keeps the text of the previous call.
            // This message is not indented with the three spaces the other messages get.
            setSmpsLogForOneTransition("");
            setSmpsLogForOneTransition(getSmpsLogForOneTransition() + PowerMsg.get().LOG_SMPS_CONCURRENT_CHANGES);
            setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "\n");
            return false;            
        }
        // The allowed next modes come from the earlier SMPS, range and mode together with the
        // later mode. The later range is not passed.
        List<String>nextPossible = powerInfo.getNextSmpsModes(smpsModes, stepSmpsbefore, stepModeAfter, stepRangebefore, stepModebefore);
        // An empty list and a later SMPS missing from the list produce the same log message and
        // both return false.
        if(nextPossible.isEmpty()){
            setSmpsLogForOneTransition("");
             setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "   " + PowerMsg.get().LOG_SMPS_NO_POSSIBLE_MODE);
             setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "\n");
            return false;
        }
        if( nextPossible.contains(stepSmpsAfter)){
            setSmpsLogForOneTransition("");
            // On success the log lists every allowed next mode, one per line, not just the chosen
            // one.
            for(String smpsModePossible : nextPossible){
                 setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "   " + PowerMsg.get().LOG_SMPS_POSSIBLE_NEXT_MODE 
                         + smpsModePossible + "\n");
            }
            return true;
        } 
        else{
            setSmpsLogForOneTransition("");
            setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "   " + PowerMsg.get().LOG_SMPS_NO_POSSIBLE_MODE);
            setSmpsLogForOneTransition(getSmpsLogForOneTransition() + "\n");
            return false;
        }              
    }

    /**
     * check if the current list of step SMPS is concistent with the current power mode selected
     * @param smpsModes the possible transitions indicated in the file powerInfo
     * @return boolean
     */
    public boolean checkSmpsModesWithCurrentStepPowerMode(List <SmpsMode> smpsModes){
        // Only row 0 is checked. The table needs at least one row, or getSmps(0) throws
        // IndexOutOfBoundsException.
        String stepMode = getMode(0);
        String smpsMode = getSmps(0);
        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        // Empty strings stand in for the previous SMPS, range and mode, so the lookup treats row
        // 0's mode as having no step before it.
        List<String>nextPossible = powerInfo.getNextSmpsModes(smpsModes, "", stepMode, "", "");
        if(!(nextPossible.isEmpty()) && (nextPossible.contains(smpsMode)))
            return true;
        else
            return false;
    }
    
    /**
     * @return the smpsLogForOneTransition
     */
    public String getSmpsLogForOneTransition() {
        // Holds the messages from the latest checkOneSmpsTransition call only, each ending in a
        // newline.
        return smpsLogForOneTransition;
    }

    /**
     * @param logForOneTransition the smpsLogForOneTransition to set
     */
    private void setSmpsLogForOneTransition(String logForOneTransition) {
        // Private, so the log changes only inside checkOneSmpsTransition.
        this.smpsLogForOneTransition = logForOneTransition;
    }
}
