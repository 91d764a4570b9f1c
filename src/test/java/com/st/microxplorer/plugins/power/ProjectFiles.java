package com.st.microxplorer.plugins.power;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/** Project files whose PCC keys hold a sequence, for the host to import or open. */
public final class ProjectFiles {

	/**
	 * Same order as the values of a step string.
	 */
	private static final String[] STEP_KEYS = { "Mode", "Vcore", "Memory", "Oscillator", "Frequency", "CPU_Frequency", "Peripherals" };

	private ProjectFiles() {
	}

	/** The keys of steps "mode,range,memory,oscillator,clock,CPU clock,peripherals", each lasting 10 ms. */
	public static Properties steps(String vdd, String... steps) {
		Properties project = new Properties();
		project.setProperty("PCC.Vdd", vdd);
		project.setProperty("PCC.Seq0", String.valueOf(steps.length));
		for (int i = 0; i < steps.length; i++) {
			String prefix = "PCC.Seq0.Step" + i + ".";
			// Limit -1 keeps trailing empty values, so "...,0 Hz," sets an empty Peripherals key.
			// A step with fewer than seven values makes values[k] throw.
			String[] values = steps[i].split(",", -1);
			for (int k = 0; k < STEP_KEYS.length; k++) {
				project.setProperty(prefix + STEP_KEYS[k], values[k]);
			}
			project.setProperty(prefix + "Duration", "10 ms");
			project.setProperty(prefix + "DMIPS", "0.0");
		}
		return project;
	}

	/** Writes the keys to the file and returns its path. */
	public static String write(File file, Properties project) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// Properties.store still writes a timestamp comment line before the keys.
			project.store(out, null);
		}
		return file.getPath();
	}
}
