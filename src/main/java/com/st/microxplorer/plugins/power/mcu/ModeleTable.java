package com.st.microxplorer.plugins.power.mcu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the sequence tables and of the battery and SMPS resource tables. A row is a list
 * of cells in column order. Cells are read-only to the user (isCellEditable stays false): rows
 * change only through the methods below, each firing the matching table event. Every column keeps
 * the Object class, so the sequence table's Object renderer covers all columns and the sorters
 * compare cells as text unless a comparator is set.
 */
public class ModeleTable extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private final List<ArrayList<Object>> rows = new ArrayList<>();

	public ModeleTable(String[] columnNames) {
		this.columnNames = columnNames;
	}

	/**
	 * Returns a new row holding one null cell per column, to be filled with set(column, value).
	 */
	public ArrayList<Object> createRow() {
		// Every row must hold one cell per column, because getValueAt indexes the row by column. A
		// shorter row throws IndexOutOfBoundsException.
		return new ArrayList<>(Collections.nCopies(columnNames.length, null));
	}

	/**
	 * Appends a row at the end of the table.
	 */
	public void addRow(ArrayList<Object> row) {
		// The row list is stored, not copied. Changing it afterwards changes the table without
		// firing any event.
		rows.add(row);
		int index = rows.size() - 1;
		fireTableRowsInserted(index, index);
	}

	/**
	 * Replaces the row at index.
	 */
	public void editRow(int index, ArrayList<Object> row) {
		// index must name an existing row; set cannot append.
		rows.set(index, row);
		fireTableRowsUpdated(index, index);
	}

	public void removeRow(int index) {
		rows.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public void removeAll() {
		rows.clear();
		fireTableDataChanged();
	}

	/**
	 * Swaps the row at index with the one above it.
	 */
	public void upRow(int index) {
		// index must be at least 1. upRow(2) swaps rows 1 and 2 and reports both as updated.
		Collections.swap(rows, index - 1, index);
		fireTableRowsUpdated(index - 1, index);
	}

	/**
	 * Swaps the row at index with the one below it.
	 */
	public void downRow(int index) {
		// index must be below getRowCount() - 1, so the last row cannot move down.
		Collections.swap(rows, index, index + 1);
		fireTableRowsUpdated(index, index + 1);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get(row).get(column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Fires even though no cell is editable, so writes made in code reach the views.
		rows.get(row).set(column, value);
		fireTableCellUpdated(row, column);
	}
}
