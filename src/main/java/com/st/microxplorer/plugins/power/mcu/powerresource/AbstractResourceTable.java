package com.st.microxplorer.plugins.power.mcu.powerresource;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;
import com.st.microxplorer.plugins.power.util.Constant;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Base JTable for the battery and SMPS resource tables; model column 0 is the "Used" marker column
 * and subclasses must assign tableModel before any row method runs.
 */
public abstract class AbstractResourceTable extends JTable {
	private static final long serialVersionUID = -6974516231486584707L;

	/**
	 * Model index of the "Used" column, also compared against view indices in prepareRenderer.
	 */
	static final int USED_NB = 0;

	ModeleTable tableModel; // model

	/** Columns removed from the view */
	private List<TableColumn> removeList = new ArrayList<TableColumn>();

	/**
	 * Popup menu of the table header
	 */
	private JPopupMenu popupMenu = new JPopupMenu();

	/** Hidden column collection */
	private Map<String, TableColumn> hiddenColumnMap = new HashMap<String, TableColumn>();

	/** Enabled state of the column menu items */
	private Map<TableColumn, Boolean> enableColumnMap = new HashMap<TableColumn, Boolean>();


	AbstractResourceTable() {

		super.setRowHeight(Constant.TABLE_ROW_HEIGHT);
		super.getTableHeader().setPreferredSize(new Dimension(0, Constant.TABLE_HEADER_HEIGHT));
	}

	// keep the "Used" column as narrow as possible
	@Override
	public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		// Column here is a view index, so once columns are moved this narrows whichever column
		// sits first in the view.
		if (column == AbstractResourceTable.USED_NB) {
			final Component c = super.prepareRenderer(renderer, row, column);
			final TableColumn tableColumn = getColumnModel().getColumn(column);
			// A preferred width of 1 lets the resize mode shrink this column to its minimum; it is
			// reset on every render of that column.
			tableColumn.setPreferredWidth(1);
			return c;
		}
		return super.prepareRenderer(renderer, row, column);
	}

	/**
	 * Remove an item selected at index
	 *
	 * @param index Index of the item
	 * @throws IllegalArgumentException if the index is illegal
	 */
	public void removeItem(final int index) throws IllegalArgumentException {
		// Valid indices run from 0 to rowCount - 1; an empty table rejects every index.
		if ((index < 0) || (index > (tableModel.getRowCount() - 1))) {
			throw new IllegalArgumentException("Illegal row passed as argument of BatteryTable.removeItem");
		}
		tableModel.removeRow(index);
	}

	/**
	 * Set selected row
	 *
	 * @param rowIndex Row index of the item
	 */
	public void setSelectedRow(final int rowIndex) {
		final ListSelectionModel selectionModel = this.getSelectionModel();
		selectionModel.setSelectionInterval(rowIndex, rowIndex);
	}

	/**
	 * Duplicate an item selected at index
	 *
	 * @param index Index of the item
	 */
	public void duplicateRow(final int index) throws IllegalArgumentException {
		// Only negative indices are rejected; an index past the last row fails inside the model
		// instead.
		if (index < 0) {
			throw new IllegalArgumentException("Illegal row passed as argument of BatteryTable.duplicateRow");
		}

		final int columnCount = this.getModel().getColumnCount();
		final ArrayList<Object> newRow = tableModel.createRow();
		// The copy gets the next ordinal, e.g. 5 when 4 rows are shown, since the "Used" marker is
		// not copied.
		newRow.set(USED_NB, (getRowCount() + 1));

		for (int columnIndex = 1; columnIndex < columnCount; columnIndex++) {
			// Every copied cell is cast to String, so a row holding Float values in columns 1..n
			// throws ClassCastException here.
			final String content = (String) this.getModel().getValueAt(index, columnIndex);
			newRow.set(columnIndex, content);
		}
		tableModel.addRow(newRow);

	}

	/*
	 * Sort the indices of the rows from 1 to n.
	 */
	private void sortRows() {
		// Rewrites column 0 with 1..n in model row order, so it must run after every move to keep
		// the ordinals in step.
		final int rowCount = this.getRowCount();
		for (int index = 0; index < rowCount; index++) {
			tableModel.setValueAt(index + 1, index, USED_NB);
		}
	}

	/*
	 * get index of the row whose name matches, ignoring case
	 *
	 * @param name
	 *
	 * @return the view row index, or -1 if not found
	 */
	public int getIndexInView(final String name) {
		// When nothing matches, the result is -1, which is never a valid row index.
		int result = -1;
		final int rowCount = this.getRowCount();
		for (int index = 0; index < rowCount; index++) {
			// Reads view column 1, which holds the name only while no columns have been moved or
			// hidden.
			final String batteryName = (String) this.getValueAt(index, 1);
			// A null name throws NullPointerException here unless the table has no rows.
			if (name.equalsIgnoreCase(batteryName)) {
				result = index;
				break;
			}
		}
		return result;
	}

	/**
	 * Move the row at rowIndex up by one and select it
	 *
	 * @param rowIndex Index of selected item
	 */
	public void upRows(final int rowIndex) throws IllegalArgumentException {
		// Row 0 cannot move up; the upper bound is left to the model.
		if (rowIndex <= 0) {
			throw new IllegalArgumentException("Illegal row index passed as argument of BatteryTable.upRows");
		}
		tableModel.upRow(rowIndex);
		this.sortRows();
		// The selection follows the moved row to its new position.
		this.getSelectionModel().setSelectionInterval(rowIndex - 1, rowIndex - 1);
	}

	/**
	 * Move the row at rowIndex down by one and select it
	 *
	 * @param rowIndex Index of selected item
	 */
	public void downRows(final int rowIndex) {
		// The last row cannot move down, and a table with one row or none rejects every index.
		if ((rowIndex >= (getRowCount() - 1)) || (getRowCount() <= 1)) {
			throw new IllegalArgumentException("Illegal row index passed as argument of BatteryTable.downRows");
		}
		tableModel.downRow(rowIndex);
		this.sortRows();
		this.getSelectionModel().setSelectionInterval(rowIndex + 1, rowIndex + 1);
	}

	/**
	 * Delete all items
	 */
	public void removeAlItems() {
		tableModel.removeAll();
	}

	/**
	 * Remove some column in the table
	 */
	@Override
	public void removeColumn(final TableColumn tableColumn) {

		super.removeColumn(tableColumn);
		// Each column is recorded once, even when it is removed several times.
		if (!removeList.contains(tableColumn)) {
			removeList.add(tableColumn);
		}
	}

	/**
	 * Set menu can executed or not
	 *
	 * @param tableColumn Listener column
	 * @param enable True:Menu can executed False: Menu cannot executed
	 */
	public void setTableHeaderEnable(final TableColumn tableColumn, final boolean enable) {
		// A null column is ignored and nothing is recorded for it.
		if (tableColumn == null) {
			return;
		}
		final MenuElement[] menus = popupMenu.getSubElements();
		// The state is stored even before the menu exists, so that setTableHeaderPopumMenu can
		// read it when it builds the items later.
		enableColumnMap.put(tableColumn, enable);
		for (int i = 0; i < menus.length; i++) {
			final Component component = menus[i].getComponent();
			if (component instanceof JCheckBoxMenuItem) {
				final JCheckBoxMenuItem menu = (JCheckBoxMenuItem) component;
				// Menu items are matched to the column by header text, so two columns with the
				// same header would both change.
				if (menu.getText().equals(tableColumn.getHeaderValue())) {
					menu.setSelected(enable);
					menu.setEnabled(enable);
				}
			}
		}
	}

	/**
	 * Add popup menu at table header
	 */
	public void addTableHeaderPopupMenu() {

		// Each call builds new items and adds a new listener, so calling this twice doubles the
		// menu entries.
		setTableHeaderPopumMenu();
		getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(final MouseEvent event) {
				// Only mouseReleased is checked, so a platform that fires the popup trigger on
				// press never opens the menu.
				if (event.isPopupTrigger()) {

					// The menu opens 25 pixels above the click, relative to the table rather than
					// the header.
					popupMenu.show(AbstractResourceTable.this, event.getX(), event.getY() - 25);
				}
			}
		});
	}

	/**
	 * Create popup menu. It can choose the table column display or hidden
	 */
	private void setTableHeaderPopumMenu() {
		final int columns = this.getModel().getColumnCount();
		for (int i = 0; i < columns; i++) {

			final String columnName = this.getModel().getColumnName(i);
			// Columns already removed from the view are matched by identifier and skipped.
			if (!isRemovedColumn(columnName)) {
				// JTable.getColumn throws IllegalArgumentException for an identifier that is not
				// in the view, which the check above avoids.
				final TableColumn tc = this.getColumn(columnName);
				if (tc != null) {
					final JCheckBoxMenuItem menu = new JCheckBoxMenuItem(columnName);
					popupMenu.add(menu);
					final Boolean enable = enableColumnMap.get(tc);
					// A column with no recorded state defaults to checked.
					menu.setSelected(((enable == null) ? true : enable));

					menu.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent event) {
							setColumnMenuShow(menu.getText(), menu.isSelected());
						}
					});
				}
			}
		}
	}

	private boolean isRemovedColumn(final String columnName) {
		for (final TableColumn column : removeList) {
			if (columnName.equals(column.getIdentifier())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set column display or hidden
	 *
	 * @param columnName Column name
	 * @param enable False: Hide column True: Show column
	 */
	private void setColumnMenuShow(final String columnName, final boolean enable) {

		// Hide column
		if (enable == false) {
			final TableColumn tc = this.getColumn(columnName);
			if (tc != null) {
				// Hidden columns are keyed by header text, so showing the column again needs the
				// same text.
				hiddenColumnMap.put(columnName, tc);
				this.removeColumn(tc);
			}
		} else {
			// Display column
			final TableColumn tc = hiddenColumnMap.get(columnName);
			if (tc != null) {
				// addColumn puts the column at the end of the view; moveColumn then restores its
				// place.
				this.addColumn(tc);
				this.moveColumn(tc); // Move back to its model position
			}
		}
	}

	/**
	 * Move the last view column back before the first view column that follows it in the model
	 *
	 * @param tc Column
	 */
	private void moveColumn(final TableColumn tc) {
		// Find column model index
		final int columns = this.getModel().getColumnCount();
		boolean find = false;
		int curColumnIndex = 0;
		for (int i = 0; i < columns; i++) {
			final String columnName = this.getModel().getColumnName(i);
			if (tc.getHeaderValue().equals(columnName)) {
				curColumnIndex = i;
				find = true;
				break;
			}
		}
		// If no model column carries the header, the restored column stays last.
		if (find == true) {
			final int colNb = this.getColumnCount();
			for (int i = 0; i < colNb; i++) {
				final int modelColumn = this.convertColumnIndexToModel(i);
				// The column moves before the first view column with a higher model index, e.g.
				// model 2 shown after view columns with model indices 0, 1, 3 moves to view index
				// 2.
				if (modelColumn > curColumnIndex) {
					this.moveColumn(this.getColumnCount() - 1, i);

					return;
				}
			}
		}
	}

	/**
	 * Returns a model index, or -1 when no row is selected.
	 */
	@Override
	public int getSelectedRow() {
		final int selectedRow = super.getSelectedRow();
		return (selectedRow < 0) ? selectedRow : super.convertRowIndexToModel(selectedRow);
	}

	/**
	 * View index of the selection, as opposed to the model index from getSelectedRow.
	 */
	public int getSelectedRowInView() {
		return super.getSelectedRow();
	}

	/** Use for to set column type */
	@Override
	public Class<?> getColumnClass(final int column) {

		// Whichever view column shows model column 0 renders icons; all others render as text,
		// including numeric cells.
		if (this.convertColumnIndexToView(USED_NB) == column) {

			return ImageIcon.class;
		}
		return String.class;
	}

	/**
	 * Check a row
	 *
	 * @param row Model row to mark as selected
	 */
	public void checkRow(final int row) {
		// Only one row carries the selected icon: every marker is cleared before the given model
		// row is set.
		final int rowCount = this.getModel().getRowCount();
		for (int i = 0; i < rowCount; i++) {
			tableModel.setValueAt(null, i, USED_NB);
		}
		tableModel.setValueAt(IconsList.SelectedListItem.getIcon(Constant.SMALL_ICON_SIZE, Constant.SMALL_ICON_SIZE), row, USED_NB);
		validate();
	}

	/**
	 * Model index of the column that holds the origin database.
	 */
	public abstract int getDatabaseColumnNumber();
}
