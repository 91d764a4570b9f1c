/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * an IP instance of the MCU.
 */
package com.st.microxplorer.mcu;

public class IP {

	private final String instanceName;
	private final String core;

	public IP(String instanceName, String core) {
		this.instanceName = instanceName;
		this.core = core;
	}

	public String getInstanceName() {
		return instanceName;
	}

	/** The core the instance is assigned to on dual-core MCUs ("M7", "M4"), else "". */
	public String getCore() {
		return core;
	}
}
