package com.st.microxplorer.plugins.power.mcu;

import com.st.microxplorer.plugins.power.api.DieConsumption;
import com.st.microxplorer.plugins.power.api.DiePeripheral;
import com.st.microxplorer.plugins.power.api.DiePeripheralConsumption;
import com.st.microxplorer.plugins.power.api.DiePeripheralPowerModes;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.util.ArrayList;
import java.util.List;

public final class PeripheralList {

	// peripheralS listed in the series.
	private List<DiePeripheral> peripherals;

	/**
	 * create a list of peripherals.
	 */
	public PeripheralList() {
		setPeripherals(new ArrayList<>());
	}

	/**
	 * Get all peripherals.
	 * 
	 * @return list of peripheral.
	 */
	public List<DiePeripheral> getPeripherals() {

		// Returns a copy, so callers cannot change the stored list, though the DiePeripheral
		// elements are shared.
		return new ArrayList<>(this.peripherals);
	}

	/**
	 * set peripherals parameters set to PeripheralList container.
	 * 
	 * @param peripheralsFound
	 *            peripheral list.
	 */
	public void setPeripherals(List<DiePeripheral> peripheralsFound) {
		// Stores the reference without copying it, unlike the getter.
		peripherals = peripheralsFound;
	}

	/**
	 * 
	 * @param modeName
	 *            the powermode used to filter peripherals.
	 * @return List<String>, peripheral name.
	 */

	public List<String> getPeripheralsByMode(String modeName) {

		List<String> peripherList = new ArrayList<>();

		for (DiePeripheral peripheral : peripherals) {

			String peripheralName = peripheral.getPeripheralName();

			List<DiePeripheralConsumption> list = peripheral.getPeripheralConsumptions();
			for (DiePeripheralConsumption modes : list) {
				List<DiePeripheralPowerModes> modesList = modes.getModes();
				for (DiePeripheralPowerModes node : modesList) {
					// Once the bare name is in the list, later matching modes of that peripheral
					// are skipped. Names with modes look like "ADC:mode1" and never equal the bare
					// name, so they do not block each other.
					if (node.contains(modeName) && !peripherList.contains(peripheralName)) {
						List<String> peripheralModes = node.getPeripheralModes();

						if (peripheralModes.isEmpty()) {
							if (!peripherList.contains(peripheralName)) {
								peripherList.add(peripheralName);
							}
						} else {
							for (String mode : peripheralModes) {
								String nameWithMode = peripheralName + ":" + mode;

								if (!peripherList.contains(nameWithMode)) {
									peripherList.add(nameWithMode);
								}
							}
						}
					}
				}
			}

		}

		return peripherList;
	}

	/**
	 * Remove : followed by mode name from the peripheral name (if there is one)
	 * 
	 * @param inputPeripheralName
	 * @return peripheralName (ex : ADC)
	 */
	private String removeModeInPeripheralName(String inputPeripheralName) {
		// Cuts at the first ":" only, e.g. "ADC:mode1" gives "ADC"; a name with no ":" is returned
		// as is.
		String peripheralName = inputPeripheralName;

		if (inputPeripheralName.contains(":")) {
			int index = inputPeripheralName.indexOf(":");
			peripheralName = inputPeripheralName.substring(0, index);
		}

		return peripheralName;
	}

	/**
	 * 
	 * @param inputPeripheralName
	 *            the peripheral used to get prescaler
	 * @return peripheral prescaler
	 */
	public String getPeripheralPrescaler(String inputPeripheralName) {

		PeripheralService peripheralService = new PeripheralService();
		String prescaler = "";

		// Only the prescaler lookup also strips the no-consumption marker; the other lookups match
		// only the name with its mode removed.
		String peripheralName = peripheralService.removeMarkerOfPeripheralWithoutConsumption(
				removeModeInPeripheralName(inputPeripheralName));

		for (DiePeripheral peripheral : peripherals) {

			// The first case-insensitive name match wins; with no match the result is "", or null
			// for max frequency.
			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				prescaler = peripheral.getPeripheralPrescaler();
				break;
			}
		}

		return prescaler;
	}

	/**
	 * 
	 * @param inputPeripheralName
	 *            the peripheral used to get peripheral max freq
	 * @return max freq
	 */
	public Float getPeripheralMaxFreq(String inputPeripheralName) {

		Float maxFreq = null;

		String peripheralName = removeModeInPeripheralName(inputPeripheralName);

		for (DiePeripheral peripheral : peripherals) {

			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				maxFreq = peripheral.getMaxFreq();
				break;
			}
		}

		return maxFreq;
	}

	/**
	 * 
	 * @param inputPeripheralName
	 *            the peripheral used to get type
	 * @return peripheral type
	 */
	public String getPeripheralType(String inputPeripheralName) {

		String type = "";

		String peripheralName = removeModeInPeripheralName(inputPeripheralName);

		for (DiePeripheral peripheral : peripherals) {

			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				type = peripheral.getPeripheralType();
				break;
			}
		}

		return type;
	}

	/**
	 * 
	 * @param inputPeripheralName
	 *            the peripheral used to get linked peripheral
	 * @return peripheral linked peripheral
	 */
	public String getPeripheralLinkedPeripheral(String inputPeripheralName) {

		String linkedPeripheral = "";

		String peripheralName = removeModeInPeripheralName(inputPeripheralName);

		for (DiePeripheral peripheral : peripherals) {

			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				linkedPeripheral = peripheral.getPeripheralLinkedPeripheral();
				break;
			}
		}

		return linkedPeripheral;
	}

	/**
	 * This function returns the peripheral modes known for a given power mode,
	 * VCore and VDD for a specific peripheral
	 * 
	 * @param powerModeName
	 *            the power mode
	 * @param vcoreName
	 *            the current VCore range
	 * @param vdd
	 *            the current selected VDD
	 * @param peripheralName
	 *            the peripheral selected
	 * @return the array of peripheral modes for the current selected VDD and
	 *         peripheral
	 */
	public List<String> getPeripheralModes(String powerModeName, String vcoreName, float vdd, String peripheralName) {

		List<String> peripheralModes = new ArrayList<>();

		for (DiePeripheral peripheral : peripherals) {
			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				List<DiePeripheralConsumption> list = peripheral.getPeripheralConsumptions();
				for (DiePeripheralConsumption peripheralConsumption : list) {
					// Exact float equality, so vdd must match the stored value bit for bit, e.g.
					// 3.0f matches 3.0f but not 3.0000002f.
					if (peripheralConsumption.getVdd() == vdd) {				
						List<DiePeripheralPowerModes> modesList = peripheralConsumption.getModes();
						for (DiePeripheralPowerModes node : modesList) {
							if (node.contains(powerModeName)) {
								List<DieConsumption> consoNodes = node.getConsumptions();
								for (DieConsumption nnode : consoNodes) {
									String range = nnode.getRange();
									// A null range means the entry applies to every VCore range.
									if (range == null || nnode.getRange().equalsIgnoreCase(vcoreName)) {
										String peripheralMode = nnode.getPeripheralMode();
										if (peripheralMode != null) {
											peripheralModes.add(peripheralMode);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return peripheralModes;
	}

	/**
	 * This function returns the consumption of a given Power mode with its
	 * associated VCore and VDD for a specific peripheral
	 * 
	 * @param powerModeName
	 *            the power mode (RUN, Low-Power Run...)
	 * @param vcoreName
	 *            the current VCore range (VCore1, VCore2, Low VCore..)
	 * @param vdd
	 *            the current VDD (1.8V, 3V...)
	 * @param inputPeripheralName
	 *            the peripheral selected
	 * @param type
	 *            : "By Mhz" : To get consumption by Mhz "Global" : To get
	 *            consumption without Mhz
	 * 
	 * @return consumption : int consumption, can be with or without freq (as
	 *         set)
	 */
	private int getPeripheralConsumption(String powerModeName, String vcoreName, float vdd, String inputPeripheralName,
			String type) {

		int consumption = 0;
		String peripheralMode = "";

		// The peripheral name can contain "*", so remove it.
		inputPeripheralName = inputPeripheralName.replace("*", "");

		String peripheralName = inputPeripheralName;

		if (inputPeripheralName.contains(":")) {
			// Split the ":" followed by the peripheral mode from the name
			int index = inputPeripheralName.indexOf(":");
			// Splits at the first ":", e.g. "ADC:mode1" gives peripheral "ADC" and mode "mode1".
			peripheralMode = inputPeripheralName.substring(index + 1);
			peripheralName = inputPeripheralName.substring(0, index);

		}

		for (DiePeripheral peripheral : peripherals) {
			if (peripheralName.equalsIgnoreCase(peripheral.getPeripheralName())) {
				List<DiePeripheralConsumption> list = peripheral.getPeripheralConsumptions();
				for (DiePeripheralConsumption peripheralConsumption : list) {
					if (peripheralConsumption.getVdd() == vdd) {
						List<DiePeripheralPowerModes> modesList = peripheralConsumption.getModes();
						for (DiePeripheralPowerModes node : modesList) {
							if (node.contains(powerModeName)) {
								List<DieConsumption> consoNodes = node.getConsumptions();
								for (DieConsumption nnode : consoNodes) {
									boolean nodeOK = true;
									// Entries with no mode match any requested mode, and a request
									// with no mode accepts every entry; only two non-null modes
									// that differ are rejected.
									if (!peripheralMode.isEmpty() && nnode.getPeripheralMode() != null) {
										if (!(peripheralMode.contentEquals(nnode.getPeripheralMode()))) {
											nodeOK = false;
										}
									}
									if (nodeOK) {
										String range = nnode.getRange();
										if (range == null || nnode.getRange().equalsIgnoreCase(vcoreName)) {

											// Consumption by MHz adds the clock-independent part,
											// e.g. 10 + 2 gives 12. An unknown type returns 0 from
											// the first matching entry.
											if (type.equalsIgnoreCase("By Mhz")) {
												consumption = nnode.getConsumptionByMHz();

												int consumptionIndepClock = nnode.getConsumptionIndepClockByMHz();
												consumption += consumptionIndepClock;
											} else if (type.equalsIgnoreCase("Global")) {
												consumption = nnode.getGlobalConsumption();
											}
											// The first matching entry decides the result; later
											// matching entries are ignored.
											return consumption;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// 0 means no match was found, so it cannot be told apart from a real zero consumption.
		return consumption;
	}

	/**
	 * 
	 * @param modeName
	 *            the powermode used to filter peripherals.
	 * @param vcoreName
	 *            idem above
	 * @param vdd
	 *            idem above
	 * @param peripheralName
	 *            idem above
	 * @return int, the peripheral consumpation by Frequency.
	 */
	public int getPeripheralConsumptionByMHz(String modeName, String vcoreName, float vdd, String peripheralName) {

		return getPeripheralConsumption(modeName, vcoreName, vdd, peripheralName, "By Mhz");
	}

	/**
	 * 
	 * @param modeName
	 *            idem above.
	 * @param vcoreName
	 *            idem above.
	 * @param vdd
	 *            idem above.
	 * @param peripheralName
	 *            idem above.
	 * @return int, the peripheral global consumpation.
	 */
	public int getPeripheralGlobalConsumption(String modeName, String vcoreName, float vdd, String peripheralName) {

		return getPeripheralConsumption(modeName, vcoreName, vdd, peripheralName, "Global");
	}

}
