package com.st.microxplorer.plugins.power.mcu;

/**
 * This class represent a peripheral.
 *
 */

final class Peripheral {

	// Ipname.
	private String name;

	/**
	 * create a peripheral item.
	 */
	Peripheral(String name) {
		// The name is fixed at construction and has no setter.
		this.name = name;
	}

	/**
	 * get the peripheral name.
	 * 
	 * @return peripheral name.
	 */
	public String getName() {
		return name;
	}

}
