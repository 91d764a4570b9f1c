package com.st.microxplorer.plugins.power.mcu;

import com.st.microxplorer.plugins.power.api.DieDatasheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Hold Datasheet(DIE) list defined in a MCU.
 *
 */

public final class DatasheetList {

	private List<DieDatasheet> datasheets;

	/**
	 * DatasheetList constructor.
	 */
	DatasheetList() {

		// Instantiate the datasheets list.
		setDatasheets(new ArrayList<>());

	}

	// Set datasheets set to DatasheetList
	void setDatasheets(List<DieDatasheet> theDatasheets) {
		// Keeps the given list itself, so later changes by the caller show up here.
		datasheets = theDatasheets;
	}

	/**
	 * get the excluded peripherals of the datasheet target.
	 * 
	 * @param docID
	 *            doc ID of the datasheet target
	 * @return the excluded peripherals of the datasheet.
	 */
	public List<String> getExcludedPeripherals(String docID) {
		List<String> peripherals = new ArrayList<>();
		for (DieDatasheet currentDatasheet : datasheets) {
			// Without a break, the last datasheet whose doc ID matches wins; with no match an
			// empty list is returned, and a null docID throws.
			if (currentDatasheet.getDocId().contentEquals(docID)) {
				peripherals = currentDatasheet.getExcludedPeripherals();
			}
		}
		return peripherals;
	}

}
