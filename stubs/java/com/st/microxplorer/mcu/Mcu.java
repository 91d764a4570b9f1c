/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * an MCU with its identity, IP instances and pins, read from an MCU description
 * (<database>/mcu/<part number>.properties).
 */
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Mcu {

	public List<Pin> pinOut = new ArrayList<>();

	private final Properties description;
	private final List<IP> ips = new ArrayList<>();
	private final List<IP> inUseIps = new ArrayList<>();

	/**
	 * @param description keys family, realFamily, line, internalName, name, package, ips, ipsInUse,
	 *            ipCores (IP:core) and pins (name:port:used|free), lists comma-separated
	 */
	public Mcu(Properties description) {
		this.description = description;
		List<String> inUse = list("ipsInUse");
		for (String ip : list("ips")) {
			String core = "";
			for (String ipCore : list("ipCores")) {
				if (ipCore.startsWith(ip + ":")) {
					core = ipCore.substring(ip.length() + 1);
				}
			}
			IP instance = new IP(ip, core);
			ips.add(instance);
			if (inUse.contains(ip)) {
				inUseIps.add(instance);
			}
		}
		for (String pin : list("pins")) {
			String[] fields = pin.split(":", -1);
			pinOut.add(new Pin(fields[1], "free".equals(fields[2])));
		}
	}

	private List<String> list(String key) {
		List<String> values = new ArrayList<>();
		for (String value : description.getProperty(key, "").split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	public String getFamily() {
		return description.getProperty("family");
	}

	public String getRealFamily() {
		return description.getProperty("realFamily", getFamily());
	}

	public String getMcuSubFamily() {
		return description.getProperty("line");
	}

	public String getInternalName() {
		return description.getProperty("internalName");
	}

	public String getName() {
		return description.getProperty("name");
	}

	public String getPackage() {
		return description.getProperty("package");
	}

	public List<IP> getListOfIP() {
		return ips;
	}

	public List<IP> getInUseIPs() {
		return inUseIps;
	}

	/** The IP instances in use that are assigned to the core, for example "M7" or "M4". */
	public List<IP> getUsedCoreIps(String core) {
		List<IP> coreIps = new ArrayList<>();
		for (IP ip : inUseIps) {
			if (!ip.getCore().isEmpty() && ip.getCore().contains(core)) {
				coreIps.add(ip);
			}
		}
		return coreIps;
	}
}
