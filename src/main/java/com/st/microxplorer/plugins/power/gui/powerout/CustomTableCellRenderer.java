package com.st.microxplorer.plugins.power.gui.powerout;

import com.st.microxplorer.customgui.STGraphicChart;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the sequence table cells. It frames in fuchsia the one cell of a step that
 * PowerOutPanel.getCellsStatusInStep names (a model column index, 1000 for none), i.e. the cell
 * whose value matched no use case when the steps were loaded. A border is used because the table's
 * prepareRenderer sets the foreground of every cell and the background of selected rows after
 * this renderer has run.
 */
public class CustomTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// super sets the border on every call, so the flagged border does not carry over to the
		// next cell painted with this shared component.
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The status is kept per model row and model column, while row and column are view
		// indices (columns can be hidden through the header menu).
		int flaggedColumn = PowerOutPanel.getCellsStatusInStep(table.convertRowIndexToModel(row));
		// Only the flagged cell of the row gets the 2-pixel fuchsia border. The other cells keep
		// the border super just set.
		if (flaggedColumn == table.convertColumnIndexToModel(column)) {
			((JComponent) component).setBorder(BorderFactory.createLineBorder(STGraphicChart.Fuchsia.getColor(), 2));
		}
		return component;
	}
}
