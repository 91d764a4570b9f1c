/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * a pin of the MCU.
 */
package com.st.microxplorer.mcu;

public class Pin {

	private final String portName;
	private final boolean free;

	public Pin(String portName, boolean free) {
		this.portName = portName;
		this.free = free;
	}

	/** "PA", "PB"… for a GPIO pin, "" otherwise. */
	public String getPortName() {
		return portName;
	}

	public boolean isFree() {
		return free;
	}
}
