package com.st.microxplorer.plugins.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStepH7Mp1;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens a project for each MCU of the sample database in stubs/db, as the host does, and checks
 * that the steps of a sequence are priced from the database files.
 */
public class SampleDatabaseTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static MicroXplorer host;

	@BeforeClass
	public static void startHost() {
		host = new MicroXplorer();
	}

	/**
	 * Opens a new project for the part number and chooses the Vdd in the parameter panel's box; the
	 * panel must be built with a 25 degC temperature chosen, and a new step must be offered the given modes.
	 */
	private static PowerInfo open(String partNumber, float vdd, String... modes) throws IOException {
		host.openProject(partNumber);
		// The box holds text, so the float is given as its string: 3.0f selects "3.0".
		SwingDriver.find(host.getPowerView().getUI(), JComboBox.class, box -> "VDD_BOX".equals(box.getName()))
				.setSelectedItem(String.valueOf(vdd));
		PowerInfo powerInfo = PowerInfo.getPowerInfo();
		assertNotNull("panel not built", SharedServices.currentSequenceTable);
		assertEquals(Float.valueOf(vdd), powerInfo.getVdd());
		assertEquals(25, powerInfo.getTemperature());
		powerInfo.resetUseCasesList();
		// Both the modes and their order must match.
		assertEquals(Arrays.asList(modes), powerInfo.getAvailableListOf("MODE"));
		return powerInfo;
	}

	/**
	 * Imports steps "mode,range,memory,oscillator,clock,CPU clock,peripherals" from a project, as
	 * the host imports PCC settings; the plug-in prices each step again.
	 */
	private static AbstractSequenceTable importSteps(String vdd, String... steps) throws IOException {
		return importProject(ProjectFiles.write(folder.newFile(), ProjectFiles.steps(vdd, steps)));
	}

	private static AbstractSequenceTable importProject(String path) throws IOException {
		host.importProject(path);
		return SharedServices.currentSequenceTable;
	}

	private static String example(String category) {
		// Example sequences ship as <category>_seq_ex1.pcs under the database's
		// plugins/power/examples folder.
		return MicroXplorer.getDataBaseInstallationPath() + "/plugins/power/examples/" + category + "_seq_ex1.pcs";
	}

	@Test
	public void standardL4PartPricesStepsAndChecksTransitions() throws IOException {
		PowerInfo powerInfo = open("STM32L476RGTx", 3.0f, "RUN", "SLEEP", "LOWPOWER_RUN", "STOP2", "STANDBY", "WU_FROM_STOP2");
		AbstractSequenceTable table = importSteps("3.0",
				"RUN,Range1-High,FLASH,HSI,16 MHz,16 MHz,USART2 DMA1",
				"STOP2,Range2-Low,FLASH,LSE,32.768 kHz,0 Hz,RTC",
				"WU_FROM_STOP2,Range1-High,FLASH,HSI,16 MHz,16 MHz,",
				"RUN,Range1-High,RAM,HSI,16 MHz,16 MHz,");

		// 1770000 nA + 16 MHz x (2600 + 1600) nA/MHz; STOP2 1100 nA + RTC 300 nA
		assertEquals("1.84 mA", table.getAverageCurrent(0));
		// 1770000 + 16 x 4200 = 1837200 nA, shown as 1.84 mA. 1100 + 300 = 1400 nA, shown as 1.4
		// µA.
		assertEquals("1.4 \u00b5A", table.getAverageCurrent(1));
		assertEquals("1.5 mA", table.getAverageCurrent(2));
		assertEquals("1.65 mA", table.getAverageCurrent(3));
		// Each step may follow the one before it.
		assertTrue(powerInfo.checkOneTransition(table, 0, 1));
		assertTrue(powerInfo.checkOneTransition(table, 1, 2));
		assertTrue(powerInfo.checkOneTransition(table, 2, 3));
		// STOP2 may only be followed by its wake-up
		assertFalse(powerInfo.checkOneTransition(table, 1, 3));
	}

	@Test
	public void smpsL4PartFollowsTheSmpsModeGraph() throws IOException {
		PowerInfo powerInfo = open("STM32L496ZGTxP", 3.0f, "RUN", "SLEEP", "LOWPOWER_RUN", "STOP2", "STANDBY", "WU_FROM_STOP2");
		AbstractSequenceTable table = importSteps("3.0", "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,ADC1");

		// This part gets the SMPS sequence table even though Use SMPS was never ticked.
		assertTrue(table instanceof SequenceTableSmps);
		// 2420000 nA + ADC1 24 MHz x 2500 nA/MHz + 200000 nA
		assertEquals("2.68 mA", table.getAverageCurrent(0));
		// The SMPS may be turned off after a STOP2 step only
		assertEquals(Arrays.asList("CONNECTED", "DISCONNECTED"),
				powerInfo.getValidStepsForSmpsTransition("CONNECTED", "RUN", "Range2-Low", "Range2-Low", "RUN"));
		// After STOP2 the list also offers OFF. The order of the list is checked as well.
		assertEquals(Arrays.asList("CONNECTED", "DISCONNECTED", "OFF"),
				powerInfo.getValidStepsForSmpsTransition("CONNECTED", "STOP2", "Range2-Low", "Range2-Low", "STOP2"));
	}

	@Test
	public void wbPartPricesStepsAndBleFromTheRfFile() throws IOException {
		PowerInfo powerInfo = open("STM32WB55RGVx", 3.0f, "RUN", "STOP2", "WU_FROM_STOP2");
		// USART1 adds 32 x 3100 = 99200 nA, for 3999200 nA in all, shown rounded as 4 mA.
		AbstractSequenceTable table = importSteps("3.0", "RUN,Range1 LDO,FLASH,HSE,32 MHz,32 MHz,USART1");

		// 3900000 nA + 32 MHz x 3100 nA/MHz
		assertEquals("4 mA", table.getAverageCurrent(0));
		// A new project shows Advertising at 0 dBm with SMPS, 1000 ms interval, 6-byte payload (the 3.3 V record serves 3.0 V):
		// (11500 + 1.9 x (1000 - 3.2 - 6 x 0.008)) / 1000 = 13.39 uA
		assertEquals(13393.8f, powerInfo.getBleConsumptionWithSmpsStop2(), 0.1f);
	}

	@Test
	public void dualCoreH7PartLoadsItsExampleAtTheChosenTemperature() throws IOException {
		PowerInfo powerInfo = open("STM32H745ZITx", 3.3f, "RUN", "STOP");
		// Two temperatures are offered. The example is priced at 25 degC, the one a new project
		// starts with.
		assertEquals(Arrays.asList(25, 85), powerInfo.getTemperatureList());
		// DMA1 adds 2200 x 200 = 440000 nA, for 152440000 nA in the first step.
		AbstractSequenceTable table = importProject(example("h7x5_h7x7"));

		// 152000000 nA at 25 degC + DMA1 2200 nA/MHz x 200 MHz (AHB limit of VOS1)
		assertEquals("152.44 mA", table.getAverageCurrent(0));
		assertEquals("720 \u00b5A", table.getAverageCurrent(1));
	}

	@Test
	public void mp1PartLoadsItsExampleWithTheSecondaryCurrent() throws IOException {
		PowerInfo powerInfo = open("STM32MP157CACx", 3.3f, "RUN", "STOP");
		AbstractSequenceTable table = importProject(example("mp1"));

		// MPU 650 MHz and MCU 209 MHz
		assertEquals("300 mA", table.getAverageCurrent(0));
		powerInfo.resetUseCasesList();
		PowerStepH7Mp1 step = new PowerStepH7Mp1(1, "RUN", 3.3f, "1.2", "DDR", "650000000", "HSE PLL", "24000000", null,
				"", "", "", 0f, "", "", "", Arrays.asList("P0RUN", "P1RUN", "CRUN"));
		// 45000000 nA, that is 45 mA.
		assertEquals(45000000f, powerInfo.getSecondaryIdd(step), 0f);
	}
}
