package com.st.microxplorer.plugins.power.mcu.sequencetable;

import com.st.microxplorer.plugins.power.api.AllSeriesOperatingPowerMode;
import com.st.microxplorer.plugins.power.mcu.ModeleTable;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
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

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.table.TableColumn;

/**
 * Basic structure for a sequence table
 */
public abstract class AbstractSequenceTable extends JTable {

    /**
     * Column bookkeeping: hiddenColumnMap holds columns hidden through the header menu by name,
     * enableColumnMap holds per-column enable flags, and removeList collects every column ever
     * removed from the view.
     */
    ModeleTable tableModel;
    private Map<String, TableColumn> hiddenColumnMap = new HashMap<String, TableColumn>();
    private Map<TableColumn, Boolean> enableColumnMap = new HashMap<TableColumn, Boolean>();
    private List<TableColumn> removeList = new ArrayList<TableColumn>();
    private JPopupMenu popupMenu = new JPopupMenu();
    
    public void disableColumn(TableColumn column) {
        this.enableColumnMap.put(column, false);
    }

    public void enableColumn(TableColumn column) {
        this.enableColumnMap.put(column, true);
    }

    
	/**
     * constructor
     */
	AbstractSequenceTable() {
        super();

        //set row and header height
        super.setRowHeight(Constant.TABLE_ROW_HEIGHT);
        super.getTableHeader().setPreferredSize(new Dimension(0, Constant.TABLE_HEADER_HEIGHT));
    }

    
    /**
     * removes the selected item from the table.
     *
     * @param row line to remove
     * @throws IllegalArgumentException if line is not between 0 and the last table line
     */
    public void removeItem(int row) throws IllegalArgumentException {
        // Valid rows are 0 to rowCount-1; on an empty table every index is rejected.
        if ((row < 0) || (row > tableModel.getRowCount()-1))
            throw new IllegalArgumentException("Illegal row index passed as argument of SequenceTable.removeItem");
        tableModel.removeRow(row);
        sortRows();
    }

    /**
     * sets table rows indexes in sync with their rank in the table
     */
    private void sortRows() {
        // Column 0 holds the 1-based step number; this rewrites it after every structural change
        // so numbering stays contiguous, e.g. rows become 1,2,3 after deleting the old step 2.
        int rows = tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            tableModel.setValueAt(i + 1, i, 0);
        }
    }

    
    /**
     * moves the table row before the one selected.
     *
     * @param row line to move up
     * @throws IllegalArgumentException if row is lower than 1
     */
    public void upRows(int row) throws IllegalArgumentException {
        if (row <= 0)
            throw new IllegalArgumentException("Illegal row index passed as argument of SequenceTable.upRows");
        tableModel.upRow(row);
        sortRows();
        // Selection follows the moved row so repeated up clicks keep moving the same step.
        this.getSelectionModel().setSelectionInterval(row - 1, row - 1);
    }

    /**
     * moves the table row right after the one selected.
     *
     * @param row line to move down
     * @throws IllegalArgumentException if row is not lower than the last table row or the table has less than 2 rows
     */
    public void downRows(int row) throws IllegalArgumentException {
        // The last row cannot move down, and a table with zero or one row has nothing to swap.
        if ((row >= getRowCount() - 1) || (getRowCount() <= 1))
            throw new IllegalArgumentException("Illegal row index passed as argument of SequenceTable.downRows");
        tableModel.downRow(row);
        sortRows();
        this.getSelectionModel().setSelectionInterval(row + 1, row + 1);
    }

    /**
     * adds a new step in the table, at the end of the file and moves it up if requested
     *
     * @param step  added step
     * @param stepUpNb number of rows the line should be moved up
     * @throws IllegalArgumentException if step is null
     */
    void insertRow(AbstractPowerStep step, int stepUpNb) throws IllegalArgumentException {
        if (step == null) {
            throw new IllegalArgumentException("Null step passed as argument of SequenceTable.insertRow");
        }

        addRow(step);

        // The new step is appended and then bubbled up stepUpNb times; e.g. with 5 rows and
        // stepUpNb 2 it ends at index 3. A count larger than the rows above it leads upRow to
        // receive a negative index.
        if (stepUpNb > 0) {
            int row = tableModel.getRowCount() - 1;
            for (int j = 0; j < stepUpNb; j++) {
                tableModel.upRow(row);
                row--;
            }
        }

        sortRows();
    }

    /**
     * duplicates one row and adds it at the end of the file
     *
     * @param row row to duplicate
     * @throws IllegalArgumentException if row is negative
     */
    public void duplicateRow(int row) throws IllegalArgumentException {
        // Only the negative case is checked here; a row past the end is left for the model to
        // reject.
        if (row < 0) throw new IllegalArgumentException("Illegal row index passed as argument of SequenceTable.duplicateRow");
        final int columnCount = tableModel.getColumnCount();
        final ArrayList<Object> newRow = tableModel.createRow();
        // The copy is appended, so its step number is rowCount+1 rather than a copy of the source
        // row's number.
        newRow.set(0, getRowCount() + 1);
        for (int col = 1; col < columnCount; col++) {
            // Every cell after the step number is cast to String, so any non-String value in those
            // columns throws ClassCastException.
            final String s = (String) tableModel.getValueAt(row, col);
            newRow.set(col, s);
        }
        tableModel.addRow(newRow);
    }

    
    /**
     * remove all the items of the table
     */
    public void removeAlItems() {
        tableModel.removeAll();
    }

    @Override
    public void removeColumn(TableColumn column) {
        super.removeColumn(column);
        // Avoids duplicates in removeList when the same column is hidden and removed again.
        if (!removeList.contains(column))
        	removeList.add(column);
    }

    public void setTableHeaderEnable(TableColumn column) {
        if (column != null) {
            MenuElement[] elems = popupMenu.getSubElements();
            // Marks the column disabled and greys out its menu entry so the user cannot re-show
            // it.
            this.enableColumnMap.put(column, false);

            for(int i = 0; i <elems.length; ++i) {
                Component comp = elems[i].getComponent();
                if(comp instanceof JCheckBoxMenuItem) {
                    JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) comp;
                    if (menuItem.getText().equals(column.getHeaderValue())) {
                        menuItem.setSelected(false);
                        menuItem.setEnabled(false);
                    }
                }
            }
        }
    }
    
    public void addTableHeaderPopupMenu() {
    	setTableHeaderPopupMenu();
    	this.getTableHeader().addMouseListener(new MouseAdapter() {

    		@Override
    		public void mousePressed(MouseEvent e) {
    			mouseReleased(e); // X11 gives the popup trigger with the press
    		}

    		@Override
    		public void mouseReleased(MouseEvent e) {
    			if (e.isPopupTrigger()) {
    				// show the popup menu
    				popupMenu.show(AbstractSequenceTable.this, e.getX(), e.getY() - 25);
    			}
    		}
    	});
    }
    
    
    /**
     * looks the entire table getColumnModel and adds a check‐item menu entry for each table item
     */
    public void setTableHeaderPopupMenu() {

        // Rebuilds the menu from scratch each call so entries never accumulate across repeated
        // calls.
        int colCount =getModel().getColumnCount();
        popupMenu.removeAll();
        for (int i = 0; i < colCount; i++) {
            final String name = getModel().getColumnName(i);
            // Columns already removed from the view are matched by identifier and skipped, since
            // getColumn throws IllegalArgumentException when no visible column has this name.
            if (removeList.stream().noneMatch(removed -> name.equals(removed.getIdentifier()))) {
	            final TableColumn column=this.getColumn(name);
	            if(column!=null){
		            final JCheckBoxMenuItem menu = new JCheckBoxMenuItem(name);
		            popupMenu.add(menu);
		            Boolean enable=enableColumnMap.get(column);
	            	// Columns with no recorded flag default to checked.
	            	menu.setSelected(enable == null ? true : enable);
		            menu.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							setColumnMenuShow(menu.getText(),menu.isSelected()==true);
						}
					});
	            }
            }
        }
    }
    
    abstract String[] getColumnNames();
    
    void setColumnMenuShow(String col,boolean isCol){
        if (isCol) {
        	// A column can only be re-shown if it was hidden through this menu; others are
        	// ignored.
        	TableColumn column = hiddenColumnMap.get(col);
        	if (column != null) {
        	    addColumn(column);
        	    // addColumn appends at the far right, so the column is then moved back near its
        	    // model position.
        	    moveColumn(column);
            }
        } else {
        	TableColumn column = getColumn(col);
        	if (column != null) {
        	    hiddenColumnMap.put(col, column);
        	    removeColumn(column);
            }
        }
    }

    private void moveColumn(TableColumn column) {

        int colCount =getModel().getColumnCount();
        boolean isFind = false;
        int curColumnIndex = 0;
        for (int i = 0; i < colCount; i++) {
            final String name = getModel().getColumnName(i);
            if (column.getHeaderValue().equals(name)) {
                isFind = true;
                curColumnIndex = i;
                break;
            }
        }

        if(isFind) {
            int colNb = this.getColumnCount();
            for (int j = 0; j < colNb; j++) {
                int index = this.convertColumnIndexToModel(j);
                if (index > curColumnIndex) {
                    // Moves the just-added last view column in front of the first visible column
                    // whose model index exceeds its own; if none does it stays last, which is
                    // already correct.
                    this.moveColumn(this.getColumnCount() - 1, j);
                    break;
                }
            }
        }
    }
    
    
    public abstract AbstractSequenceTable cloneSequenceTable() ;

    public abstract Integer getStepNumber(int index);
    
    public abstract String getMode(int index);
    
    public abstract String getAdditionalConsumption(int index);
    
    public abstract String getAverageCurrent(int index);
    
    public abstract String getDuration(int index);
    
    public abstract AbstractPowerStep makePowerStep(int row);

    public abstract void addRow(AbstractPowerStep step);

    public abstract void editRow(AbstractPowerStep step);
    
    public abstract void undoAction(String undoString);

    public abstract void redoAction(String redoString);

    public abstract List<Float> getSequenceTimeList();
    
    public abstract float getSequenceTime();

    public abstract List<Float> getAverageCurrentList();
    public abstract List<Float> getSecondaryCurrentList();

    public abstract int checkBatteryCompatibilityWithSteps(int offset);
    
    public abstract String getContext(String actionOnStep);

    public abstract String getLogForOneTransition();

    public abstract boolean checkOneTransition(List<AllSeriesOperatingPowerMode> operatingPowerModes, int rowBefore, int rowAfter);
    
    public abstract String getRange(int row);

    public abstract void addStepsToTable(boolean checkLoading, Constant.LoadFileType fromFile, int nbSteps, int offset, List<String> listOfChanges);

    public abstract float calculateAverageDmips();

    public abstract List<Float> getAverageCurrentListOnBattery();
    
    public abstract float getPartSequenceTime(String mode);

    public abstract float getPartSequenceCurrent(String mode);

    public abstract List<Float> getDmipsFactorList();

    public abstract List<Float> getStepDurationList(String mode);

    public abstract List<Float> getTaMaxtList();

    public abstract List<Float> getCpuFrequencyMHzList();
    
    public abstract void disableColumns();

    public abstract void setColumnsMenuShow();
}
