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
 * SMPS resource table; it uses the same layout as BatteryTable, with columns for type and
 * efficiency.
 */
public class SmpsTable extends AbstractResourceTable {

    /** Class SVID. */
    private static final long serialVersionUID = -4291780507213784856L;

    private static final String VIN_COLUMN_NAME = PowerMsg.get().VIN;
    private static final String OFF_CURR_COLUMN_NAME = PowerMsg.get().OFFCURR;
    private static final String Q_CURR_COLUMN_NAME = PowerMsg.get().QCURR;
    private static final String V_OUT_CURRENT_COLUMN_NAME = PowerMsg.get().VOUT;
    private static final String TYPE_COLUMN_NAME = PowerMsg.get().TYPE;
    private static final String EFF_COLUMN_NAME = PowerMsg.get().EFFICIENCY;
    /**
     * These model column indices must match the order of columnNames in the constructor.
     */
    public static final int NAME_COLUMN_NB = 1;
    public static final int VIN_COLUMN_NB = 2;
    public static final int OFF_CURR_COLUMN_NB = 3;
    public static final int Q_CURR_COLUMN_NB = 4;
    public static final int V_OUT_CURRENT_COLUMN_NB = 5;
    public static final int EFF_COLUMN_NB = 6;
    public static final int TYPE_COLUMN_NB = 7;
    public static final int DATABASE_NB = 8; // database column

    /**
     * Constructor
     */
    public SmpsTable() {
        // Column name
        final String columnNames[] = { PowerMsg.get().USED, PowerMsg.get().BATTERY_NAME, VIN_COLUMN_NAME,
                OFF_CURR_COLUMN_NAME, Q_CURR_COLUMN_NAME, V_OUT_CURRENT_COLUMN_NAME, EFF_COLUMN_NAME, TYPE_COLUMN_NAME,
                PowerMsg.get().BATTERY_DATABASE_COL_HEADER };
        // Set table mode and display mode
        tableModel = new ModeleTable(columnNames);
        setModel(tableModel);
        setAutoCreateRowSorter(true);
        setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN); // Resize only the next column
        // Set sort rule
        final TableRowSorter<ModeleTable> sorter = new TableRowSorter<ModeleTable>(tableModel);
        // Efficiency is stored as an Integer, so it is compared as one; the type column keeps the
        // default order.
        sorter.setComparator(VIN_COLUMN_NB, floatComparator);
        sorter.setComparator(OFF_CURR_COLUMN_NB, floatComparator);
        sorter.setComparator(Q_CURR_COLUMN_NB, floatComparator);
        sorter.setComparator(V_OUT_CURRENT_COLUMN_NB, floatComparator);
        sorter.setComparator(EFF_COLUMN_NB, Comparator.<Integer>naturalOrder());

        // default sort on the database column, descending
        final List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(25);
        // By default rows are grouped by origin database, in descending order.
        sortKeys.add(new RowSorter.SortKey(DATABASE_NB, SortOrder.DESCENDING));
        sorter.setSortKeys(sortKeys);
        setRowSorter(sorter);
    }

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
                // A tooltip is shown only when the rendered value is wider than its cell.
                if (comp.getPreferredSize().width > this.getCellRect(row, column, false).width) {
                    jcomp.setToolTipText(this.getValueAt(row, column) + "");
                } else {
                    jcomp.setToolTipText(null);
                }
            }
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }

        // This is a view lookup, so hiding the database column gives -1 and getValueAt throws.
        final String status = (String) getValueAt(row, this.convertColumnIndexToView(DATABASE_NB));
        if ("User".equals(status)) {
            comp.setForeground(STGraphicChart.LightBlue.getColor());
        } else {
            comp.setForeground(super.getForeground());
        }
        return comp;
    }

    /**
     * Add new smps to the table
     *
     * @param name Name of the smps
     * @param vin Input voltage
     * @param offCurr Off current
     * @param qCurr Quiescent current
     * @param vOut Output voltage
     * @param efficiency Efficiency
     * @param type Type
     * @param database Origin database
     */
    public void addItem(final String name, final float vin, final float offCurr, final float qCurr,
            final float vOut, final int efficiency, final String type, final String database) {

        final ArrayList<Object> newRow = tableModel.createRow();
        newRow.set(0, null);
        newRow.set(1, name);
        newRow.set(2, vin);
        newRow.set(3, offCurr);
        newRow.set(4, qCurr);
        newRow.set(5, vOut);
        // Efficiency is stored as an Integer, unlike the Float value columns.
        newRow.set(6, efficiency);
        newRow.set(7, type);
        newRow.set(8, database);

        tableModel.addRow(newRow);

    }

    /**
     * Edit smps parameter
     *
     * @param index Smps index
     * @param name Name of the smps
     * @param vin Input voltage
     * @param offCurr Off current
     * @param qCurr Quiescent current
     * @param vOut Output voltage
     * @param efficiency Efficiency
     * @param type Type
     * @param database Origin database
     */
    public void editItem(final int index, final String name, final float vin, final float offCurr, final float qCurr,
            final float vOut, final int efficiency, final String type, final String database) {

        // The replacement row clears the "Used" marker, so checkRow must run again to restore it.
        final ArrayList<Object> newRow = tableModel.createRow();
        newRow.set(0, null);
        newRow.set(1, name);
        newRow.set(2, vin);
        newRow.set(3, offCurr);
        newRow.set(4, qCurr);
        newRow.set(5, vOut);
        newRow.set(6, efficiency);
        newRow.set(7, type);
        newRow.set(8, database);

        tableModel.editRow(index, newRow);

    }

    @Override
    public int getDatabaseColumnNumber() {
        return SmpsTable.DATABASE_NB;
    }

}
