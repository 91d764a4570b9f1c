/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * one group of settings that can be imported from another project.
 */
package com.st.microxplorer.importproject;

public class ImportSettingOption {

	private final String description;
	private boolean available;

	public ImportSettingOption(String description) {
		this.description = description;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
