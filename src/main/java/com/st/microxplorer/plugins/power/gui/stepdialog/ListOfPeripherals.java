package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which handles peripherals that have more than 1 instance (such as ADC1 and ADC2 for example)
 * 
 */
final class ListOfPeripherals {
	/**
	 * Holds base names, without digits, of analog peripherals with more than one instance.
	 */
	private List<String> peripherals;

	/**
	 * Constructor.
	 */
	public  ListOfPeripherals() {
		peripherals = new ArrayList<>();
	}

	/**
	 * Returns peripheral name from the name with mode.
	 * 
	 * @param periphNameWithMode peripheral name with instance number and mode, I.E. ADC1:Off
	 * 
	 * @return empty string if no valid peripheral or base peripheral name otherwise I.E ADC
	 */
	public String getPeriphName(final String periphNameWithMode) {
		// The first match wins, and contains() also matches names that only hold the base as a
		// substring.
		for (final String periphName : peripherals) {
			// Names with DAC never match, even if they contain a listed base name.
			if (periphNameWithMode.contains(periphName) && !periphNameWithMode.contains("DAC")) {
				return periphName;
			}
		}
		return "";
	}

	/**
	 * Fill the list of analog peripherals with more than 1 instance like ADC3
	 * 
	 * @param periphListByMode peripheral list with mode, I.E. ADC1:Off
	 * @param modeName Current mode name selected, like "Run" or "Stop"
	 * @param rangeName Current range name selected
	 */
	public void set(final List<String> periphListByMode, final String modeName,
			final String rangeName) {

		final PowerInfo powerInfo = PowerInfo.getPowerInfo();

		peripherals.clear();

		// Remove duplicated entries like  ADC1, ADC2, ADC3
		for (final String periphName : periphListByMode) {

			// Get peripheral Type
			final String periphType = powerInfo.getPeripheralType(periphName);

			// Remove the mode
			String periphNameWithoutMode = periphName.split(":")[0];

			// Verify if there is more than 1 instance of the peripheral like
			// ADC1 or ADC2
			final char lastChar = periphNameWithoutMode.charAt(periphNameWithoutMode.length() - 1);
			// charAt throws on an empty name, for example when the entry starts with ":".
			if (periphType.equals("Analog") && Character.isDigit(lastChar)) {
				// Only the last digit is read, so ADC12 gives 2.
				final int periphInstanceNb = Character.getNumericValue(lastChar);

				// Remove the instance number
				periphNameWithoutMode = periphNameWithoutMode.replaceAll("[\\d]", "");

				// A base is added only when an instance above 1 appears, so a lone ADC1 is skipped
				// and ADC1 with ADC2 adds ADC once.
				if (!peripherals.contains(periphNameWithoutMode) && (periphInstanceNb > 1)) {
					peripherals.add(periphNameWithoutMode);
				}
			}
		}	
	}
}
