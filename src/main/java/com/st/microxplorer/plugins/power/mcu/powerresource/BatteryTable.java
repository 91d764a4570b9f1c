package com.st.microxplorer.plugins.power.mcu.powerresource;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * Implement battery table in battery panel
 *
 */
public final class BatteryTable extends AbstractResourceTable {
    /** Class SVID. */
    private static final long serialVersionUID = -4291780507213784856L;

    /**
     * Header texts are built once when the class loads, so a language change later does not update
     * them.
     */
    private static final String CAPACITY_COLUMN_NAME =
            new StringBuilder().append(PowerMsg.get().CAPACITY).append(" (").append("mAh").append(")")
                    .toString();
    private static final String SELF_DISCHARGE_COLUMN_NAME =
            PowerMsg.get().SELF_DISCHARGE + " (" + PowerMsg.get().PERCENT_PER_MONTH_UNIT + ")";
    private static final String NOMINAL_VOLTAGR_COLUMN_NAME =
            new StringBuilder().append(PowerMsg.get().NOMINAL_VOLTAGE).append(" (").append("V")
                    .append(")").toString();
    private static final String MAX_CONTINUOUS_CURRENT_COLUMN_NAME =
            new StringBuilder().append(PowerMsg.get().MAX_CONT).append(" (").append("mA").append(")")
                    .toString();
    private static final String MAX_PULSE_CURRENT_COLUMN_NAME =
            new StringBuilder().append(PowerMsg.get().MAX_PULSE).append(" (").append("mA")
                    .append(")").toString();
    /**
     * The model column indices below must follow the order of columnNames in the constructor.
     */
    public static final int NAME_COLUMN_NB = 1; // Battery table column index
    public static final int CAPACITY_COLUMN_NB = 2; // Battery table column index
    public static final int SELFDISCHARGE_COLUMN_NB = 3; // Battery table column index
    public static final int NOMINAL_VOLTAGE_COLUMN_NB = 4; // Battery table column index
    public static final int MAX_CONT_CURRENT_COLUMN_NB = 5; // Battery table column index
    public static final int MAX_PULSE_CURRENT_COLUMN_NB = 6; // Battery table column index
    public static final int DATABASE_NB = 7; // Battery table column index

    /**
     * Constructor
     */
    public BatteryTable() {
        // Column name

        final String columnNames[] = { "Used", PowerMsg.get().BATTERY_NAME, BatteryTable.CAPACITY_COLUMN_NAME,
                SELF_DISCHARGE_COLUMN_NAME, NOMINAL_VOLTAGR_COLUMN_NAME, MAX_CONTINUOUS_CURRENT_COLUMN_NAME,
                MAX_PULSE_CURRENT_COLUMN_NAME, PowerMsg.get().BATTERY_DATABASE_COL_HEADER };
        // Set table mode and display mode
        tableModel = new ModeleTable(columnNames);
        setModel(tableModel);
        // The auto-created sorter is replaced a few lines below by the custom one.
        setAutoCreateRowSorter(true);
        setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN); // Resize only the next column
        // Setting sort rule
        final TableRowSorter<ModeleTable> sorter = new TableRowSorter<ModeleTable>(tableModel);
        // These columns hold Float values from addItem; a String in one of them, e.g. from
        // duplicateRow, would throw ClassCastException during sorting.
        sorter.setComparator(BatteryTable.CAPACITY_COLUMN_NB, floatComparator);
        sorter.setComparator(BatteryTable.SELFDISCHARGE_COLUMN_NB, floatComparator);
        sorter.setComparator(BatteryTable.NOMINAL_VOLTAGE_COLUMN_NB, floatComparator);
        sorter.setComparator(BatteryTable.MAX_CONT_CURRENT_COLUMN_NB, floatComparator);
        sorter.setComparator(BatteryTable.MAX_PULSE_CURRENT_COLUMN_NB, floatComparator);

        // default sort on the database column, descending
        final List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(25);
        sortKeys.add(new RowSorter.SortKey(BatteryTable.DATABASE_NB, SortOrder.DESCENDING));
        sorter.setSortKeys(sortKeys);
        setRowSorter(sorter);
    }

    /**
     * Field initialisers run before the constructor body, so the comparator is set by the time the
     * sorter uses it.
     */
    private Comparator<Float> floatComparator = new Comparator<Float>() {
        @Override
        public int compare(final Float f1, final Float f2) {
            // A null cell throws NullPointerException while sorting.
            return (f1).compareTo(f2);
        }
    };

    // to add tool tips, and change color according to the origin database
    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        final Component comp = super.prepareRenderer(renderer, row, column);
        try {
            if (comp instanceof JComponent) {
                final JComponent jcomp = (JComponent) comp;
                // A tooltip shows the full value only when the cell is too narrow for its content.
                if (comp.getPreferredSize().width > this.getCellRect(row, column, false).width) {
                    jcomp.setToolTipText(this.getValueAt(row, column) + "");
                } else {
                    jcomp.setToolTipText(null);
                }
            }
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }

        // The database column is looked up by view index, so it may be hidden or moved; a hidden
        // column gives -1 here and getValueAt then throws.
        final String status = (String) getValueAt(row, this.convertColumnIndexToView(DATABASE_NB));
        // Rows from the "User" database are drawn light blue; all others use the table's
        // foreground.
        if ("User".equals(status)) {
            comp.setForeground(STGraphicChart.LightBlue.getColor());
        } else {
            comp.setForeground(super.getForeground());
        }
        return comp;
    }

    @Override
    public int getDatabaseColumnNumber() {
        return BatteryTable.DATABASE_NB;
    }

    /**
     * Add new battery to the table
     *
     * @param name Name of the battery
     * @param capacity Capacity value
     * @param selfDischarge Self discharge value
     * @param nominalVoltage Nominal voltage
     * @param maxContCurrent Max continuous current
     * @param maxPulseCurrent Max pulse current
     * @param database Origin database
     */
    public void addItem(final String name, final float capacity, final float selfDischarge, final float nominalVoltage,
            final float maxContCurrent, final float maxPulseCurrent, final String database) {

        final ArrayList<Object> newRow = tableModel.createRow();
        // Null leaves the "Used" marker unset; checkRow fills it in.
        newRow.set(0, null); // "Used" column
        newRow.set(1, name);
        newRow.set(2, capacity);
        newRow.set(3, selfDischarge);
        newRow.set(4, nominalVoltage);
        newRow.set(5, maxContCurrent);
        newRow.set(6, maxPulseCurrent);
        newRow.set(7, database);
        tableModel.addRow(newRow);
    }

    /**
     * Edit battery parameter
     *
     * @param index Battery index
     * @param name Name of the battery
     * @param capacity Capacity value
     * @param selfDischarge Self discharge value
     * @param nominalVoltage Nominal voltage
     * @param maxContCurrent Max continuous current
     * @param maxPulseCurrent Max pulse current
     * @param database Origin database
     */
    public void editItem(final int index, final String name, final Float capacity, final Float selfDischarge,
            final Float nominalVoltage, final Float maxContCurrent, final Float maxPulseCurrent,
            final String database) {

        // editRow replaces the whole row, so the "Used" marker is cleared on every edit.
        final ArrayList<Object> newRow = tableModel.createRow();
        newRow.set(0, null);
        newRow.set(1, name);
        newRow.set(2, capacity);
        newRow.set(3, selfDischarge);
        newRow.set(4, nominalVoltage);
        newRow.set(5, maxContCurrent);
        newRow.set(6, maxPulseCurrent);
        newRow.set(7, database);

        tableModel.editRow(index, newRow);

    }

}
