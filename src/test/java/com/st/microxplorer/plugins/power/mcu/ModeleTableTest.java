/*
 * Fills a three-row ModeleTable, then checks that upRow and downRow swap a row with its neighbour
 * and that removeRow closes the gap, along with the events they fire; the listener is added after
 * filling so that only these steps are recorded.
 */
package com.st.microxplorer.plugins.power.mcu;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

public class ModeleTableTest {

	@Test
	public void moveAndRemoveSwapNeighboursAndFireEvents() {
		ModeleTable model = new ModeleTable(new String[] { "Step", "Mode" });
		for (String mode : new String[] { "RUN", "STOP2", "SLEEP" }) {
			ArrayList<Object> row = model.createRow();
			row.set(1, mode);
			model.addRow(row);
		}
		List<TableModelEvent> events = new ArrayList<>();
		model.addTableModelListener(events::add);

		// RUN, STOP2, SLEEP becomes RUN, SLEEP, STOP2.
		model.upRow(2);
		assertEquals("SLEEP", model.getValueAt(1, 1));
		assertEquals("STOP2", model.getValueAt(2, 1));
		assertEquals(1, events.get(0).getFirstRow());
		assertEquals(2, events.get(0).getLastRow());

		// Rows 0 and 1 swap: SLEEP, RUN, STOP2.
		model.downRow(0);
		assertEquals("SLEEP", model.getValueAt(0, 1));
		assertEquals("RUN", model.getValueAt(1, 1));

		model.removeRow(1);
		assertEquals(2, model.getRowCount());
		assertEquals("STOP2", model.getValueAt(1, 1));
		assertEquals(TableModelEvent.DELETE, events.get(2).getType());
		assertEquals(1, events.get(2).getFirstRow());
	}
}
