package com.st.microxplorer.plugins.power.mcu.sequencetable;

import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepH7Mp1;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;

public class SequenceTableH7Mp1 extends SequenceTable {

    /**
     * Model column indexes for each kind of step data, assigned by the constructor for the chosen
     * layout and read only through the matching get...ColumnIndex methods. A position that a
     * layout does not assign keeps Java's default of 0; the single-core layout, for example,
     * assigns no CPU2 frequency or per-core peripheral positions.
     */
    private int stepColumnPosition;
    private int modeColumnPosition;
    private int domain1ColumnPosition;
    private int domain2ColumnPosition;
    private int domain3columnPosition;
    private int vddColumnPosition;
    private int powerScaleColumnPosition;
    private int memoryColumnPosition;
    private int cpuFrequencyColumnPosition;
    private int oscillatorColumnPosition;
    private int frequencyColumnPosition;
    private int peripheralsColumnPosition;
    private int userConsumptionColumnPosition;
    private int averageCurrentColumnPosition;

    private int durationColumnPosition;
    private int dmipsColumnPosition;
    private int voltageSourceColumnPosition;
    /**
     * One position serves two headers: TA_MAX in the single-core layout and WATTAGE in both
     * dual-core layouts, and either way the cell receives getStepTaMax.
     */
    private int taMaxOrWattageColumnPosition;
    private int categoryColumnPosition;
    private int cpu2FrequencyColumnPosition;
    private int core1PeripheralsColumnPosition;
    private int core2PeripheralsColumnPosition;
    /**
     * Header titles handed to ModeleTable; the array length fixes the column count (19, 22 or 23),
     * and each title's index must equal the position field assigned next to it.
     */
    private final String[] columnNames;

    /**
     * Assigned only in the dual-core MP1 layout, at 15, where it pushes every later column one
     * place right compared with the other dual-core layout.
     */
    private int secondaryCurrentColumnPosition;

    /**
     * Reads PowerInfo once to pick the layout, then builds the model from the final header array;
     * columnNames is final, so the columns stay as chosen here for the life of the table.
     */
    public SequenceTableH7Mp1() {
        if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            // Dual-core titles built from the core-label prefixes and localized words; the MP1
            // branch below replaces most of them with MPU, MCU and AXI labels before the array is
            // built.
            String columnPowerMode1Title = PowerMsg.get().DOMAIN1_MODE;
            String columnPowerMode2Title = PowerMsg.get().DOMAIN2_MODE;
            String columnPowerMode3Title = PowerMsg.get().DOMAIN3_MODE;
            String columnIdd = PowerMsg.get().STEP_CURRENT_COL_HEADER;
            String columnVoltageLevelTitle = PowerMsg.get().SHARK_SCALE;
            String columnFrequency1Title = "CM7 " + PowerMsg.get().FREQ;
            String columnFrequency2Title = "CM4 " + PowerMsg.get().FREQ;
            String columnFrequency3Title = PowerMsg.get().SRC_FREQ_COL_HEADER;
            String columnClockConfigurationTitle = "CM7 " + PowerMsg.get().CONFIG;
            String columnCore1PeripheralsTitle = "CM7 " + PowerMsg.get().PERIPHERALS;
            String columnCore2PeripheralsTitle = "CM4 " + PowerMsg.get().PERIPHERALS;
            String columnWattage = PowerMsg.get().WATTAGE;
            // MP1 relabels the domain, frequency and peripheral columns with MPU/MCU prefixes,
            // turns the frequency-source column into the AXI frequency, and uses IDDCORE and
            // VDDCORE for the current and scale columns.
            if (PowerInfo.getPowerInfo().isMp1Mcu()) {
                columnPowerMode1Title = "MPU0 " + PowerMsg.get().MODE;
                columnPowerMode2Title = "MPU1 " + PowerMsg.get().MODE;
                columnPowerMode3Title = "MCU " + PowerMsg.get().MODE;
                columnIdd = PowerMsg.get().IDDCORE;
                columnVoltageLevelTitle = PowerMsg.get().VDDCORE;
                columnFrequency1Title = "MPU " + PowerMsg.get().FREQ;
                columnFrequency2Title = "MCU " + PowerMsg.get().FREQ;
                columnFrequency3Title = "AXI " + PowerMsg.get().FREQ;
                columnClockConfigurationTitle = PowerMsg.get().CLOCKS_BORDER + " " + PowerMsg.get().CONFIG;
                columnCore1PeripheralsTitle = "MPU " + PowerMsg.get().PERIPHERALS;
                columnCore2PeripheralsTitle = "MCU " + PowerMsg.get().PERIPHERALS;

                // 23 titles: IDDCORE at 14 heads the average current column and IDD at 15 heads
                // the secondary current column, which only this layout has.
                columnNames = new String[]{
                        PowerMsg.get().STEP,
                        PowerMsg.get().MODE,
                        columnPowerMode1Title,
                        columnPowerMode2Title,
                        columnPowerMode3Title,
                        PowerMsg.get().VDDHEADER,
                        columnVoltageLevelTitle,
                        PowerMsg.get().MEMORY_COL_HEADER,
                        columnFrequency1Title,
                        columnFrequency2Title,
                        columnClockConfigurationTitle,
                        columnFrequency3Title,
                        PowerMsg.get().IPS_COL_HEADER,
                        PowerMsg.get().ADD_CURRENT_COL_HEADER,
                        columnIdd,
                        PowerMsg.get().IDD,
                        PowerMsg.get().DURATION,
                        PowerMsg.get().DMIPS,
                        PowerMsg.get().VOLTAGE_SOURCE,
                        columnWattage,
                        PowerMsg.get().CATEGORY,
                        columnCore1PeripheralsTitle,
                        columnCore2PeripheralsTitle
                };

                // These positions restate the array order; moving a title in the array needs the
                // matching position changed as well, or addRow, the getters and the undo/redo
                // parsers will write and read the wrong cells.
                stepColumnPosition = 0;
                modeColumnPosition = 1;
                domain1ColumnPosition = 2;
                domain2ColumnPosition = 3;
                domain3columnPosition = 4;
                vddColumnPosition = 5;
                powerScaleColumnPosition = 6;
                memoryColumnPosition = 7;
                cpuFrequencyColumnPosition = 8;
                cpu2FrequencyColumnPosition = 9;
                oscillatorColumnPosition = 10;
                frequencyColumnPosition = 11;
                peripheralsColumnPosition = 12;
                userConsumptionColumnPosition = 13;
                averageCurrentColumnPosition = 14;
                secondaryCurrentColumnPosition = 15;

                // From duration onward every position is one higher than in the non-MP1 dual-core
                // layout, e.g. duration is 16 here and 15 there.
                durationColumnPosition = 16;
                dmipsColumnPosition = 17;
                voltageSourceColumnPosition = 18;
                taMaxOrWattageColumnPosition = 19;
                categoryColumnPosition = 20;
                core1PeripheralsColumnPosition = 21;
                core2PeripheralsColumnPosition = 22;
            } else {
                // 22 titles: the MP1 set without the secondary current column, so the step current
                // header directly follows the additional consumption header.
                columnNames = new String[]{
                        PowerMsg.get().STEP,
                        PowerMsg.get().MODE,
                        columnPowerMode1Title,
                        columnPowerMode2Title,
                        columnPowerMode3Title,
                        PowerMsg.get().VDDHEADER,
                        columnVoltageLevelTitle,
                        PowerMsg.get().MEMORY_COL_HEADER,
                        columnFrequency1Title,
                        columnFrequency2Title,
                        columnClockConfigurationTitle,
                        columnFrequency3Title,
                        PowerMsg.get().IPS_COL_HEADER,
                        PowerMsg.get().ADD_CURRENT_COL_HEADER,
                        PowerMsg.get().STEP_CURRENT_COL_HEADER,
                        PowerMsg.get().DURATION,
                        PowerMsg.get().DMIPS,
                        PowerMsg.get().VOLTAGE_SOURCE,
                        columnWattage,
                        PowerMsg.get().CATEGORY,
                        columnCore1PeripheralsTitle,
                        columnCore2PeripheralsTitle
                };
                stepColumnPosition = 0;
                modeColumnPosition = 1;
                domain1ColumnPosition = 2;
                domain2ColumnPosition = 3;
                domain3columnPosition = 4;
                vddColumnPosition = 5;
                powerScaleColumnPosition = 6;
                memoryColumnPosition = 7;
                cpuFrequencyColumnPosition = 8;
                cpu2FrequencyColumnPosition = 9;
                oscillatorColumnPosition = 10;
                frequencyColumnPosition = 11;
                peripheralsColumnPosition = 12;
                userConsumptionColumnPosition = 13;
                averageCurrentColumnPosition = 14;
                durationColumnPosition = 15;
                dmipsColumnPosition = 16;
                voltageSourceColumnPosition = 17;
                taMaxOrWattageColumnPosition = 18;
                categoryColumnPosition = 19;
                core1PeripheralsColumnPosition = 20;
                core2PeripheralsColumnPosition = 21;
            }
        } else {
            // Single-core layout of 19 titles: one CPU frequency column, no CPU2 frequency, no
            // per-core peripheral columns, no secondary current, and TA_MAX in place of WATTAGE.
            columnNames = new String[]{
                    PowerMsg.get().STEP,
                    PowerMsg.get().MODE,
                    PowerMsg.get().DOMAIN1_MODE,
                    PowerMsg.get().DOMAIN2_MODE,
                    PowerMsg.get().DOMAIN3_MODE,
                    PowerMsg.get().VDDHEADER,
                    PowerMsg.get().SHARK_SCALE,
                    PowerMsg.get().MEMORY_COL_HEADER,
                    PowerMsg.get().SHARK_CLOCK_FREQ,
                    PowerMsg.get().CLOCK_CONFIG,
                    PowerMsg.get().SRC_FREQ_COL_HEADER,
                    PowerMsg.get().IPS_COL_HEADER,
                    PowerMsg.get().ADD_CURRENT_COL_HEADER,
                    PowerMsg.get().STEP_CURRENT_COL_HEADER,
                    PowerMsg.get().DURATION,
                    PowerMsg.get().DMIPS,
                    PowerMsg.get().VOLTAGE_SOURCE,
                    PowerMsg.get().TA_MAX,
                    PowerMsg.get().CATEGORY
            };

            stepColumnPosition = 0;
            modeColumnPosition = 1;
            domain1ColumnPosition = 2;
            domain2ColumnPosition = 3;
            domain3columnPosition = 4;
            vddColumnPosition = 5;
            powerScaleColumnPosition = 6;
            memoryColumnPosition = 7;
            cpuFrequencyColumnPosition = 8;
            // Without a CPU2 column, the oscillator and every column after it sit one lower than
            // in the non-MP1 dual-core layout, e.g. oscillator is 9 here against 10 there.
            oscillatorColumnPosition = 9;
            frequencyColumnPosition = 10;
            peripheralsColumnPosition = 11;
            userConsumptionColumnPosition = 12;
            averageCurrentColumnPosition = 13;
            durationColumnPosition = 14;
            dmipsColumnPosition = 15;
            voltageSourceColumnPosition = 16;
            taMaxOrWattageColumnPosition = 17;
            categoryColumnPosition = 18;
        }

        // The model takes its column count from whichever header array was built above, and
        // setModel then shows that model in this table.
        tableModel = new ModeleTable(columnNames);
        setModel(tableModel);
        // No row sorter is created, so rows are shown in model order; editRow addresses model row
        // stepNumber - 1.
        setAutoCreateRowSorter(false);
        // When a column is resized, only its neighbouring column changes width to compensate.
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        // Columns cannot be dragged, so column positions in columnModel keep matching the stored
        // model indexes that disableColumns passes to getColumn.
        getTableHeader().setReorderingAllowed(false);

    }

    /**
     * For STM32MP1, disables the eight columns listed below through the base class's
     * disableColumn; the core peripheral indexes used here are assigned only by the dual-core
     * layouts.
     */
    @Override
    public void disableColumns() {
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            // --- exclude columns not relevant for MP1
            disableColumn(columnModel.getColumn(getMemoryColumnIndex()));
            disableColumn(columnModel.getColumn(getDmipsColumnIndex()));
            disableColumn(columnModel.getColumn(getCategoryColumnIndex()));
            disableColumn(columnModel.getColumn(getAdditionalConsumptionColumnIndex()));
            disableColumn(columnModel.getColumn(getVoltageSourceColumnIndex()));
            disableColumn(columnModel.getColumn(getPeripheralsColumnIndex()));
            disableColumn(columnModel.getColumn(getCore1IpsColumnIndex()));
            disableColumn(columnModel.getColumn(getCore2IpsColumnIndex()));
        } else {
            // Any other series falls back to the base class's column disabling.
            super.disableColumns();
        }
    }

    /**
     * Mirrors disableColumns for the column chooser menu: for STM32MP1 the same eight columns are
     * marked hidden by title, each title looked up in columnNames at the column's index.
     */
    @Override
    public void setColumnsMenuShow() {
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            // --- exclude columns not relevant for MP1
            setColumnMenuShow(getColumnNames()[getMemoryColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getDmipsColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getCategoryColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getAdditionalConsumptionColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getVoltageSourceColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getPeripheralsColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getCore1IpsColumnIndex()], false);
            setColumnMenuShow(getColumnNames()[getCore2IpsColumnIndex()], false);
        } else {
            // Any other series keeps the base class's menu setup.
            super.setColumnsMenuShow();
        }
    }

    /**
     * Returns the field itself, not a copy; setColumnsMenuShow indexes it by column position to
     * obtain each title.
     */
    @Override
    String[] getColumnNames() {
        return columnNames;
    }

    @Override
    int getStepColumnIndex() {
        return stepColumnPosition;
    }

    @Override
    public int getModeColumnIndex() {
        return modeColumnPosition;
    }

    public int getDomain1ColumnIndex() {
        return domain1ColumnPosition;
    }

    public int getDomain2ColumnIndex() {
        return domain2ColumnPosition;
    }

    public int getDomain3ColumnIndex() {
        return domain3columnPosition;
    }

    // - get second current column index
    public int getSecondaryCurrentColumnIndex() {
        // Meaningful only in the dual-core MP1 layout, the only layout that assigns this position.
        return secondaryCurrentColumnPosition;
    }

    @Override
    public int getVddColumnIndex() {
        return vddColumnPosition;
    }

    /**
     * The base class's range column is the power-scale column, headed SHARK_SCALE or, in the MP1
     * layout, VDDCORE.
     */
    @Override
    public int getRangeColumnIndex() {
        return powerScaleColumnPosition;
    }

    @Override
    public int getMemoryColumnIndex() {
        return memoryColumnPosition;
    }

    @Override
    public int getCpuFreqColumnIndex() {
        return cpuFrequencyColumnPosition;
    }

    // - get second cpu frequency column index
    public int getCpu2FreqColumnIndex() {
        return cpu2FrequencyColumnPosition;
    }

    @Override
    public int getOscillatorColumnIndex() {
        return oscillatorColumnPosition;
    }

    @Override
    public int getFrequencyColumnIndex() {
        return frequencyColumnPosition;
    }

    @Override
    public int getPeripheralsColumnIndex() {
        return peripheralsColumnPosition;
    }

    /**
     * The additional consumption column holds the value addRow and editRow take from
     * getStepUserConsumption.
     */
    @Override
    public int getAdditionalConsumptionColumnIndex() {
        return userConsumptionColumnPosition;
    }

    /**
     * Headed STEP_CURRENT_COL_HEADER, or IDDCORE in the MP1 layout.
     */
    @Override
    int getAverageCurrentConsumptionColumnIndex() {
        return averageCurrentColumnPosition;
    }

    @Override
    public int getDurationColumnIndex() {
        return durationColumnPosition;
    }

    @Override
    public int getDmipsColumnIndex() {
        return dmipsColumnPosition;
    }

    @Override
    public int getVoltageSourceColumnIndex() {
        return voltageSourceColumnPosition;
    }

    /**
     * The column is headed TA_MAX on single-core parts and WATTAGE on dual-core parts; both
     * layouts fill it from getStepTaMax.
     */
    @Override
    int getTaMaxColumnIndex() {
        return taMaxOrWattageColumnPosition;
    }

    @Override
    public int getCategoryColumnIndex() {
        return categoryColumnPosition;
    }

    /**
     * Per-core peripheral positions exist only in the dual-core layouts: 21 and 22 for core 1 and
     * core 2 on MP1, 20 and 21 otherwise.
     */
    public int getCore2IpsColumnIndex() {
        return core2PeripheralsColumnPosition;
    }

    public int getCore1IpsColumnIndex() {
        return core1PeripheralsColumnPosition;
    }

    // - get the secondary current list
    @Override
    public List<Float> getSecondaryCurrentList() {

        // Produces one Float per model row, in row order, by passing the secondary current cell
        // text through ConversionUnit.consumptionFloatConversion; an empty table gives an empty
        // list.
        List<Float> currentList = new ArrayList<>();
        int rowCount = tableModel.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            currentList.add(ConversionUnit.consumptionFloatConversion(getSecondaryCurrent(row)));
        }
        return currentList;

    }

    // - get secondary current
    public String getSecondaryCurrent(int row) throws IndexOutOfBoundsException {

        // Rejects indexes outside 0..rowCount-1 before the model is touched, e.g. row 3 in a 3-row
        // table throws.
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getAverageCurrent");
        }

        // The cell is cast to String; getSecondaryIdd below reads this same column.
        return (String) tableModel.getValueAt(row, getSecondaryCurrentColumnIndex());
    }

    /**
     * The domain getters share one pattern: a bounds check, then the string in that domain's
     * column; the three domain columns are adjacent (2, 3, 4) in every layout.
     */
    public String getDomain1(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getDomain1");
        }

        return (String) tableModel.getValueAt(row, getDomain1ColumnIndex());
    }

    public String getDomain2(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getDomain2");
        }

        return (String) tableModel.getValueAt(row, getDomain2ColumnIndex());
    }

    public String getDomain3(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getDomain3");
        }

        return (String) tableModel.getValueAt(row, getDomain3ColumnIndex());
    }

    /**
     * Turns the stored text back into a set with SharedServices.stringToPeriphSet, the reverse of
     * the peripherSetToString call addRow uses when it writes this cell.
     */
    public Set<String> getCore1PeripheralsSet(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException(
                    "Illegal row passed as argument of SequenceTable.getCore1PeripheralsSet");
        }
        // On dual-core parts addRow and editRow write this cell as the text from
        // peripherSetToString, which is why it is cast to String here.
        String core1IpsAsString = (String) tableModel.getValueAt(row, getCore1IpsColumnIndex());
        return SharedServices.stringToPeriphSet(core1IpsAsString);
    }

    public Set<String> getCore2PeripheralsSet(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException(
                    "Illegal row passed as argument of SequenceTable.getCore2Ips");
        }
        String core2IpsAsString = (String) tableModel.getValueAt(row, getCore2IpsColumnIndex());
        return SharedServices.stringToPeriphSet(core2IpsAsString);
    }

    /**
     * Reads the same cell as getSecondaryCurrent; makePowerStep and cloneSequenceTable use it to
     * carry the STM32MP1 secondary current into a step.
     */
    public String getSecondaryIdd(int row) throws IndexOutOfBoundsException {

        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getSecondaryIdd");
        }

        return (String) tableModel.getValueAt(row, getSecondaryCurrentColumnIndex());
    }

    /**
     * Builds the base step from the common columns with super.makePowerStep, then wraps it with
     * the three domain modes; dual-core parts also get the CPU2 frequency and both peripheral
     * sets, and STM32MP1 adds the secondary current. The constructor overload chosen decides which
     * extra fields the step carries.
     */
    @Override
    public PowerStep makePowerStep(int row) {
        PowerStepH7Mp1 powerStepH7;
        // The branches test isDualCoreMcuType and the series string, the same conditions under
        // which addRow writes the extra columns.
        if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                powerStepH7 = new PowerStepH7Mp1(
                        super.makePowerStep(row),
                        Arrays.asList(getDomain1(row), getDomain2(row), getDomain3(row)),
                        getCpu2Frequency(row),
                        getCore1PeripheralsSet(row),
                        getCore2PeripheralsSet(row),
                        getSecondaryIdd(row));
            } else {
                powerStepH7 = new PowerStepH7Mp1(
                        super.makePowerStep(row),
                        Arrays.asList(getDomain1(row), getDomain2(row), getDomain3(row)),
                        getCpu2Frequency(row),
                        getCore1PeripheralsSet(row),
                        getCore2PeripheralsSet(row));
            }

        } else {
            powerStepH7 = new PowerStepH7Mp1(
                    super.makePowerStep(row),
                    Arrays.asList(getDomain1(row), getDomain2(row), getDomain3(row)));
        }
        return powerStepH7;
    }

    /**
     * Accepts either a PowerStepH7Mp1 or a base step. A base step is wrapped with 'n/a' domain
     * modes, CPU2 frequency '0', empty peripheral sets and, on STM32MP1, an empty secondary
     * current, so every column of the layout gets a value. The row is built from a fresh model row
     * and appended at the end.
     */
    @Override
    public void addRow(AbstractPowerStep step) {

        // Null is rejected before the cast, so the wrapping path below never receives null.
        if (step == null) {
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.addRow");
        }

        PowerStepH7Mp1 newStep;

        // The cast chooses the path: a PowerStepH7Mp1 passes through unchanged, while anything
        // else raises ClassCastException and is wrapped below.
        try {
            newStep = (PowerStepH7Mp1) step;
        } catch (ClassCastException exc) {
            // Plain step: wrap it with default sub modes and cores values
            final String notApplicable = "n/a";
            Set<String> core1List = new TreeSet<>();
            Set<String> core2List = new TreeSet<>();
            if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                // Values given to a wrapped base step: CPU2 frequency '0' and an empty secondary
                // current.
                String cpu2Frequency = "0";
                String secondaryIdd = "";
                if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                    newStep = new PowerStepH7Mp1((PowerStep) step,
                            Arrays.asList(notApplicable, notApplicable, notApplicable), cpu2Frequency,
                            core1List, core2List, secondaryIdd);
                } else {
                    newStep = new PowerStepH7Mp1((PowerStep) step,
                            Arrays.asList(notApplicable, notApplicable, notApplicable), cpu2Frequency,
                            core1List, core2List);
                }
            } else {
                newStep = new PowerStepH7Mp1((PowerStep) step,
                        Arrays.asList(notApplicable, notApplicable, notApplicable));
            }
        }

        // set replaces existing entries, so the list from createRow must already hold one slot per
        // column of the current layout.
        ArrayList<Object> newRow = tableModel.createRow();
        newRow.set(getStepColumnIndex(), newStep.getStepNumber());
        newRow.set(getModeColumnIndex(), newStep.getStepMode());
        newRow.set(getVddColumnIndex(), newStep.getStepVdd());
        newRow.set(getRangeColumnIndex(), newStep.getStepScale());
        newRow.set(getMemoryColumnIndex(), newStep.getStepMemory());
        newRow.set(getOscillatorColumnIndex(), newStep.getStepClockConfig());
        newRow.set(getFrequencyColumnIndex(), newStep.getStepClockSourceFrequency());
        newRow.set(getCpuFreqColumnIndex(), newStep.getStepCpuFrequency());
        // The general peripherals are a list and go through peripherListToString; the per-core
        // columns below are sets and go through peripherSetToString.
        newRow.set(getPeripheralsColumnIndex(), SharedServices.peripherListToString(newStep.getStepPeripherals()));
        newRow.set(getAdditionalConsumptionColumnIndex(), newStep.getStepUserConsumption());
        newRow.set(getAverageCurrentConsumptionColumnIndex(), newStep.getStepAverageCurrent());
        // The secondary current is written only when the series string is STM32MP1; only the MP1
        // layout, chosen in the constructor with isMp1Mcu, has a column at this position.
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            newRow.set(getSecondaryCurrentColumnIndex(), newStep.getSecondaryIdd());
        }
        newRow.set(getDurationColumnIndex(), newStep.getStepDuration());
        // DMIPS is stored as text; cloneSequenceTable parses it back with Float.parseFloat, and
        // the undo/redo parsers do the same with serialized fields.
        newRow.set(getDmipsColumnIndex(), newStep.getStepDmips() + "");
        newRow.set(getVoltageSourceColumnIndex(), newStep.getStepVoltageSource());
        newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        newRow.set(getCategoryColumnIndex(), newStep.getStepCategory());

        // Sub mode i goes to column domain1 + i, which needs the domain columns to be adjacent;
        // with domain1 at 2, modes 0 to 2 land in columns 2, 3 and 4.
        int size = newStep.getSubPowerModes().size();
        for (int i = 0; i < size; i++) {
            newRow.set(i + getDomain1ColumnIndex(), newStep.getSubPowerModes().get(i));
        }

        // Single-core layouts have no CPU2 or per-core columns, so these writes happen only on
        // dual-core parts.
        if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            // --- CPU2= frequency and peripherals
            newRow.set(getCpu2FreqColumnIndex(), newStep.getStepCpu2Frequency());
            newRow.set(getCore2IpsColumnIndex(), SharedServices.peripherSetToString(newStep.getCore2PeripheralsSet()));
            newRow.set(getCore1IpsColumnIndex(), SharedServices.peripherSetToString(newStep.getCore1PeripheralsSet()));
        }

        // The row is appended through the model only after every cell has been set.
        tableModel.addRow(newRow);
    }

    /**
     * Replaces an existing row with one rebuilt from the step; unlike addRow it requires a
     * PowerStepH7Mp1 and does not wrap base steps, and the step number chooses the row.
     */
    @Override
    public void editRow(AbstractPowerStep step) {

        if (step == null) {
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.editRow");
        }

        // A base PowerStep here raises ClassCastException.
        PowerStepH7Mp1 newStep = (PowerStepH7Mp1) step;
        ArrayList<Object> newRow = tableModel.createRow();
        // Step numbers are 1-based and fix the target model row at stepNb - 1, e.g. step 4
        // replaces row 3.
        int stepNb = newStep.getStepNumber();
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
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            newRow.set(getSecondaryCurrentColumnIndex(), newStep.getSecondaryIdd());
        }
        newRow.set(getDurationColumnIndex(), newStep.getStepDuration());
        newRow.set(getDmipsColumnIndex(), newStep.getStepDmips() + "");
        newRow.set(getVoltageSourceColumnIndex(), newStep.getStepVoltageSource());
        // Both branches store the same value; the STM32MP1 branch also emits a debug trace of it.
        if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
            Traces.debugTrace("[SequenceTableH7/editRow] check1b: " + newStep.getStepTaMax());
            newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        } else {
            newRow.set(getTaMaxColumnIndex(), newStep.getStepTaMax());
        }
        newRow.set(getCategoryColumnIndex(), newStep.getStepCategory());

        int size = newStep.getSubPowerModes().size();
        for (int i = 0; i < size; i++) {
            newRow.set(i + getDomain1ColumnIndex(), newStep.getSubPowerModes().get(i));
        }

        // - dual core MCU
        if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
            // --- CPU2= frequency and peripherals
            newRow.set(getCpu2FreqColumnIndex(), newStep.getStepCpu2Frequency());
            newRow.set(getCore1IpsColumnIndex(), SharedServices.peripherSetToString(newStep.getCore1PeripheralsSet()));
            newRow.set(getCore2IpsColumnIndex(), SharedServices.peripherSetToString(newStep.getCore2PeripheralsSet()));
        }

        // Row stepNb - 1 is replaced wholesale, so any column not set above keeps whatever value
        // createRow put in the list.
        tableModel.editRow(stepNb - 1, newRow);
    }

    // Get the 3 domain modes
    private List<String> getDomains(int row) {
        // Fixed order domain1, domain2, domain3, the same order in which addRow writes sub modes
        // from column domain1 onward.
        return Arrays.asList((getDomain1(row)), (getDomain2(row)), (getDomain3(row)));
    }

    /**
     * Copies every row into a new table: each row is read back cell by cell into a base PowerStep,
     * wrapped the way makePowerStep wraps it, and added with addRow. Step numbers are reassigned
     * in row order.
     */
    @Override
    public SequenceTable cloneSequenceTable() {
        Traces.debugTrace("cloneSequenceTable");

        int rowCount = tableModel.getRowCount();
        // The copy runs the constructor again, so its layout follows the current PowerInfo.
        SequenceTableH7Mp1 cloneTable = new SequenceTableH7Mp1();

        for (int row = 0; row < rowCount; row++) {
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
            // DMIPS is read as the raw cell string and parsed, since addRow stored it as text; a
            // non-numeric cell throws NumberFormatException.
            Float dmipsValue = Float.parseFloat((String) tableModel.getValueAt(row, getDmipsColumnIndex()));
            String voltageSource = getVoltageSource(row);
            String taMaxValue = getTaMax(row);
            String category = getCategory(row);

            List<String> domains = getDomains(row);

            // row + 1 renumbers steps from 1 in row order, e.g. row 0 becomes step 1 whatever
            // number the source row held.
            PowerStep newStep = new PowerStep(row + 1, mode, vddValue, scale, fetchType, cpuFrequency, clockConfig,
                    clockSourceFrequency, peripherals, userConsumption, averageCurrent, duration, dmipsValue,
                    voltageSource, taMaxValue, category);

            PowerStepH7Mp1 powerStepH7;
            if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                String cpu2Frequency = getCpu2Frequency(row);
                if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                    powerStepH7 = new PowerStepH7Mp1(
                            newStep,
                            domains,
                            cpu2Frequency,
                            getCore1PeripheralsSet(row),
                            getCore2PeripheralsSet(row),
                            getSecondaryIdd(row));
                } else {
                    powerStepH7 = new PowerStepH7Mp1(
                            newStep,
                            domains,
                            cpu2Frequency,
                            getCore1PeripheralsSet(row),
                            getCore2PeripheralsSet(row));
                }
            } else {
                powerStepH7 = new PowerStepH7Mp1(
                        newStep,
                        domains);
            }
            // addRow's cast succeeds for these steps, so the copied domain modes are kept and no
            // 'n/a' wrapping happens.
            cloneTable.addRow(powerStepH7);
        }
        return cloneTable;
    }

    // - get second cpu frequency
    public String getCpu2Frequency(int row) throws IndexOutOfBoundsException {
        // Meaningful only in dual-core layouts, where the CPU2 frequency has its own column at 9.
        if ((row < 0) || (row >= tableModel.getRowCount())) {
            throw new IndexOutOfBoundsException("Illegal row passed as argument of SequenceTable.getCpu2Frequency");
        }

        return (String) tableModel.getValueAt(row, getCpu2FreqColumnIndex());
    }

    /**
     * Reverses one recorded action. The record is split on ';' into an action name followed by
     * parts whose meaning depends on the action, and steps inside it are comma-separated fields in
     * table column order. Unknown actions are ignored; a missing part raises
     * ArrayIndexOutOfBoundsException and a bad number NumberFormatException.
     */
    @Override
    public void undoAction(String undoString) {

        if (undoString == null) {
            throw new IllegalArgumentException("Null undoString passed as argument of SequenceTable.undoAction");
        }

        PowerStepH7Mp1 powerStep;

        // split(';') drops trailing empty parts, so the part each action reads must be present and
        // non-empty.
        String[] strings = undoString.split(";");
        String action = strings[0];
        String[] fields;
        switch (action) {
            case "ADD":
                // Undoing ADD removes the last row, which assumes the added step was appended at
                // the end; on an empty table the index passed to removeItem is -1.
                int index = tableModel.getRowCount() - 1;
                removeItem(index);
                break;
            case "EDIT":
                // For EDIT the third part (index 2) is the step before the edit; redoAction uses
                // the fourth part, the step after.
                String stepBefore = strings[2];

                // Limit -1 keeps trailing empty fields, e.g. 'a,,' gives three fields, so an empty
                // last column such as an empty secondary current still has an index.
                fields = stepBefore.split(",", -1);
                // Each field is taken at its table column index, so the serialized step must
                // follow the current layout; the constructor overload likewise follows the layout,
                // adding CPU2 and core peripheral sets on dual-core parts and the secondary
                // current on STM32MP1.
                if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                        // The argument order differs from the column order (CPU2 frequency right
                        // after CPU frequency, domains after category), but each argument is
                        // fetched by its own index, so that does not matter.
                        powerStep = new PowerStepH7Mp1(Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]),
                                fields[getSecondaryCurrentColumnIndex()]);
                    } else {
                        // Same as the branch above without the secondary current, matching the
                        // 22-column layout.
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]));

                    }
                } else {
                    // Single-core form: no CPU2 frequency and no core peripheral sets, matching
                    // the 19-column layout.
                    powerStep = new PowerStepH7Mp1(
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
                            fields[getDomain1ColumnIndex()],
                            fields[getDomain2ColumnIndex()],
                            fields[getDomain3ColumnIndex()]);
                }
                // editRow replaces the row given by the restored step's number, so the step number
                // in the record selects which row is restored.
                editRow(powerStep);
                break;
            case "DELETE":
                // For DELETE the second part is passed to insertRow along with the restored step,
                // and the third part is the serialized step.
                int ups = Integer.parseInt(strings[1]);
                String step = strings[2];

                fields = step.split(",", -1);
                if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                        powerStep = new PowerStepH7Mp1(Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]),
                                fields[getSecondaryCurrentColumnIndex()]);
                    } else {
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]));
                    }
                } else {
                    powerStep = new PowerStepH7Mp1(Integer.parseInt(fields[getStepColumnIndex()]),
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
                            fields[getDomain1ColumnIndex()],
                            fields[getDomain2ColumnIndex()],
                            fields[getDomain3ColumnIndex()]);
                }
                // insertRow receives the recorded value as its second argument, whereas redo of
                // ADD passes 0.
                insertRow(powerStep, ups);
                break;
            case "UP":
                // Undoing UP calls downRows with the recorded index minus one, e.g. 'UP;3' calls
                // downRows(2), while redo calls upRows(3).
                int rowIndex = Integer.parseInt(strings[1]);
                downRows(rowIndex - 1);
                break;
            case "DOWN":
                // Undoing DOWN calls upRows with the recorded index plus one, e.g. 'DOWN;2' calls
                // upRows(3), while redo calls downRows(2).
                int idx = Integer.parseInt(strings[1]);
                upRows(idx + 1);
                break;
            // Unrecognised action names change nothing.
            default:
                break;
        }
    }

    /**
     * Repeats a recorded action using the same ';'-separated format as undoAction but reads
     * different parts: ADD takes the step from part 1, EDIT the after-step from part 3, and DELETE
     * a row index from part 3.
     */
    @Override
    public void redoAction(String redoString) {

        if (redoString == null) {
            throw new IllegalArgumentException("Null redoString passed as argument of SequenceTable.redoAction");
        }

        PowerStepH7Mp1 powerStep;
        String[] strings = redoString.split(";");
        String action = strings[0];
        String[] fields;
        switch (action) {
            case "ADD":
                // The step is parsed by column index exactly as in undoAction, with the same three
                // layout-dependent constructor forms.
                String step = strings[1];
                fields = step.split(",", -1);

                if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]),
                                fields[getSecondaryCurrentColumnIndex()]);
                    } else {
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]));

                    }
                } else {
                    powerStep = new PowerStepH7Mp1(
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
                            fields[getDomain1ColumnIndex()],
                            fields[getDomain2ColumnIndex()],
                            fields[getDomain3ColumnIndex()]);
                }
                // The rebuilt step goes to insertRow with 0 as its second argument.
                insertRow(powerStep, 0);
                break;
            case "EDIT":
                // The fourth part holds the step after the edit, so EDIT records carry at least
                // four parts.
                String stepAfter = strings[3];

                fields = stepAfter.split(",", -1);
                if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
                    if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]),
                                fields[getSecondaryCurrentColumnIndex()]);
                    } else {
                        powerStep = new PowerStepH7Mp1(
                                Integer.parseInt(fields[getStepColumnIndex()]),
                                fields[getModeColumnIndex()],
                                Float.valueOf(Float.parseFloat(fields[getVddColumnIndex()])),
                                fields[getRangeColumnIndex()],
                                fields[getMemoryColumnIndex()],
                                fields[getCpuFreqColumnIndex()],
                                fields[getCpu2FreqColumnIndex()],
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
                                fields[getDomain1ColumnIndex()],
                                fields[getDomain2ColumnIndex()],
                                fields[getDomain3ColumnIndex()],
                                SharedServices.stringToPeriphSet(fields[getCore1IpsColumnIndex()]),
                                SharedServices.stringToPeriphSet(fields[getCore2IpsColumnIndex()]));

                    }
                } else {
                    powerStep = new PowerStepH7Mp1(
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
                            fields[getDomain1ColumnIndex()],
                            fields[getDomain2ColumnIndex()],
                            fields[getDomain3ColumnIndex()]);
                }
                // editRow puts the rebuilt step back at row stepNumber - 1.
                editRow(powerStep);
                break;
            case "DELETE":
                // DELETE takes the row index from the fourth part; undo reads parts 1 and 2 of the
                // same record, so a DELETE record has at least four parts.
                int rowIndex = Integer.parseInt(strings[3]);
                removeItem(rowIndex);
                break;
            case "UP":
                // UP and DOWN replay the move at the recorded index without adjustment, the
                // reverse of undoAction's shifted calls.
                int upIndex = Integer.parseInt(strings[1]);
                upRows(upIndex);
                break;
            case "DOWN":
                int downIndex = Integer.parseInt(strings[1]);
                downRows(downIndex);
                break;
            default:
                break;

        }
    }

    /**
     * Checks a candidate step's three domain modes against PowerInfo. It filters PowerInfo's use
     * cases by SUB_POWER_MODE; if none are left, it flags the three domain cells of row index - 1
     * on PowerOutPanel and pads the values with trailing spaces. It returns eight values in the
     * fixed order scale, memory, CPU frequency, oscillator, frequency, then the three domain
     * modes.
     */
    @Override
    List<String> h7addToTableCheck(PowerInfo powerInfo, PowerStep powerStepCandidate, int index, String scale,
                                   String memory, String cpuFreq, String oscillator, String frequency) {
        // The cast needs a PowerStepH7Mp1 candidate, and get(0) to get(2) below need at least
        // three sub modes.
        List<String> domains = ((PowerStepH7Mp1) powerStepCandidate).getSubPowerModes();
        // The emptiness test below is made after this filter is applied, so it reflects the
        // candidate's sub modes.
        powerInfo.applyFilter("SUB_POWER_MODE", domains);
        String domain1Mode = domains.get(0);
        String domain2Mode = domains.get(1);
        String domain3Mode = domains.get(2);
        // index is a step number, so index - 1 is the row, e.g. step 2 flags cells in row 1.
        if (powerInfo.isUseCaseListEmpty()) {
            PowerOutPanel.setCellStatus(index - 1, getDomain1ColumnIndex());
            PowerOutPanel.setCellStatus(index - 1, getDomain2ColumnIndex());
            PowerOutPanel.setCellStatus(index - 1, getDomain3ColumnIndex());
            // Domain modes get three trailing spaces and the other five values two, so every
            // returned value differs from its input when the check fails, e.g. a mode X becomes 'X
            // '.
            domain1Mode = domain1Mode + "   ";
            domain2Mode = domain2Mode + "   ";
            domain3Mode = domain3Mode + "   ";
            scale = scale + "  ";
            memory = memory + "  ";
            cpuFreq = cpuFreq + "  ";
            oscillator = oscillator + "  ";
            frequency = frequency + "  ";
        }
        return Arrays.asList(scale, memory, cpuFreq, oscillator, frequency, domain1Mode, domain2Mode, domain3Mode);
    }

    /**
     * Reads one step from a sequence file: the base fields through super.fetchStepInFile, then the
     * domain modes and, on dual-core parts, per-core peripherals, CPU2 frequency and secondary
     * current, each with the default passed to getProperty.
     */
    @Override
    PowerStep fetchStepInFile(Constant.LoadFileType fromSequenceFile, int stepIndex, int offset) {

        // Keys are looked up under this prefix, e.g. stepIndex 3 gives 'PCC.Seq0.Step3'.
        String prefix = "PCC.Seq0.Step" + stepIndex;

        // Each of the three domain modes falls back to the TO_BE_SET text.
        String domain1Mode = getProperty(fromSequenceFile, prefix, "SubMode1", PowerMsg.get().TO_BE_SET);
        String domain2Mode = getProperty(fromSequenceFile, prefix, "SubMode2", PowerMsg.get().TO_BE_SET);
        String domain3Mode = getProperty(fromSequenceFile, prefix, "SubMode3", PowerMsg.get().TO_BE_SET);
        PowerStepH7Mp1 powerStepH7;
        // - dual core MCU
        if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {

            // The peripheral keys default to an empty string before stringToPeriphSet parses them.
            Set<String> core1Ips = SharedServices.stringToPeriphSet(
                    getProperty(fromSequenceFile, prefix, "Cpu1.Peripherals", ""));
            Set<String> core2Ips = SharedServices.stringToPeriphSet(
                    getProperty(fromSequenceFile, prefix, "Cpu2.Peripherals", ""));
            // The secondary current and CPU2 frequency default to TO_BE_SET; the secondary current
            // goes into the step only for STM32MP1.
            String secondaryIdd = getProperty(fromSequenceFile, prefix, "Average_SecondaryCurrent",
                    PowerMsg.get().TO_BE_SET);
            String cpu2Frequency = getProperty(fromSequenceFile, prefix, "CPU2_Frequency",
                    PowerMsg.get().TO_BE_SET);
            // The same series test as addRow, so a file-loaded step carries exactly the fields its
            // layout has columns for.
            if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
                powerStepH7 = new PowerStepH7Mp1(super.fetchStepInFile(fromSequenceFile, stepIndex, offset),
                        Arrays.asList(domain1Mode, domain2Mode, domain3Mode),
                        cpu2Frequency,
                        core1Ips,
                        core2Ips,
                        secondaryIdd);
            } else {
                powerStepH7 = new PowerStepH7Mp1(super.fetchStepInFile(fromSequenceFile, stepIndex, offset),
                        Arrays.asList(domain1Mode, domain2Mode, domain3Mode),
                        cpu2Frequency,
                        core1Ips,
                        core2Ips);
            }

        } else {
            // Single-core parts get only the three domain modes on top of the base step.
            powerStepH7 = new PowerStepH7Mp1(super.fetchStepInFile(fromSequenceFile, stepIndex, offset),
                    Arrays.asList(domain1Mode, domain2Mode, domain3Mode));
        }
        return powerStepH7;
    }

    /**
     * Builds the dmips factor list from the memory of each step of the table
     * model
     *
     * @return List of float
     */
    @Override
    public List<Float> getDmipsFactorList() {

        List<Float> dmipsList = new ArrayList<>();

        PowerInfo powerInfo = PowerInfo.getPowerInfo();

        int rowCount = tableModel.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            // One factor per row, from the row's memory value through PowerInfo.getDmipsFactor and
            // boxed with Float.valueOf; an empty table gives an empty list.
            String fetchType = getMemory(row);
            dmipsList.add(Float.valueOf(powerInfo.getDmipsFactor(fetchType)));
        }
        return dmipsList;
    }

}
