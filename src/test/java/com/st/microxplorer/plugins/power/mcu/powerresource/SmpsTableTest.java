package com.st.microxplorer.plugins.power.mcu.powerresource;

import static org.junit.Assert.assertEquals;

import com.st.microxplorer.plugins.power.PowerPluginView;

import org.junit.Test;

/**
 * Fills the SMPS table as the SMPS selector window does and sorts it as a header click does.
 */
public class SmpsTableTest {

	@Test
	public void sortsByEfficiency() {
		// The view loads the texts of the column names
		new PowerPluginView();
		SmpsTable table = new SmpsTable();
		table.addItem("SMPS_A", 3.3f, 2000f, 50000f, 1.25f, 90, "External", "Default");
		table.addItem("SMPS_B", 3.3f, 1000f, 40000f, 1.1f, 85, "External", "Default");

		// One toggle sorts ascending, so the 85 entry comes before the 90 one.
		table.getRowSorter().toggleSortOrder(SmpsTable.EFF_COLUMN_NB);

		// Row 0 is a view row, so it follows the sort.
		assertEquals("SMPS_B", table.getValueAt(0, SmpsTable.NAME_COLUMN_NB));
	}
}
