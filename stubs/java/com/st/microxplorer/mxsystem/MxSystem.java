/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the system object holding the current MCU, the project's key/value properties and the output console.
 */
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.TreeMap;

public class MxSystem {

	/** The output console of the host: it prints to standard output. */
	public static class Console {
		public void printMessage(String message) {
			System.out.println(message);
		}

		public void printWarning(String message) {
			System.out.println("WARNING: " + message);
		}
	}

	private static final MxSystem SYSTEM = new MxSystem();
	private static final Console CONSOLE = new Console();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private final Map<String, String> properties = new TreeMap<>();
	private Mcu mcu;

	public static MxSystem getMxSystem() {
		return SYSTEM;
	}

	public static Mcu getMxMcu() {
		return SYSTEM.mcu;
	}

	public static Console output() {
		return CONSOLE;
	}

	/** Makes an MCU current and clears the properties of the previous project. */
	public void setMcu(Mcu mcu) {
		this.mcu = mcu;
		properties.clear();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	/** Fires a project event, such as "EventMxSystemChangeProject", with this system as its source. */
	public void fireEvent(String eventName) {
		listeners.firePropertyChange(eventName, null, eventName);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getOrDefault(key, defaultValue);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** Every property of the project, sorted by key. */
	public Map<String, String> getProperties() {
		return properties;
	}
}
