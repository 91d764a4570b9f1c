package com.st.microxplorer.plugins.power;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;

import org.junit.Test;

/**
 * Checks that the shipped PCC bundle and the public fields of PowerMsg match one to one.
 */
public class PowerMsgTest {

	@Test
	public void bundleFillsEveryPowerMsgField() throws Exception {
		// The constructor loads the bundle that PowerMsg reads when it is first used.
		new PowerPluginView();
		PowerMsg messages = PowerMsg.get();

		for (String key : Collections.list(PowerPluginView.resourceBundle.getKeys())) {
			// getField throws NoSuchFieldException for a key with no public field.
			PowerMsg.class.getField(key);
		}
		for (Field field : PowerMsg.class.getFields()) {
			// Static and non-String fields are skipped. Every instance String field must have been
			// filled from the bundle.
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				assertNotNull(field.getName(), field.get(messages));
			}
		}
	}
}
