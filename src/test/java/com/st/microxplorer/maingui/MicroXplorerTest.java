package com.st.microxplorer.maingui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.ProjectFiles;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.util.SharedServices;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the project jobs of the host main window (save, open, report) through the real PCC
 * plug-in view, on the SMPS part of the sample database in stubs/db.
 */
public class MicroXplorerTest {

	/**
	 * One temporary folder for the whole class, deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static MicroXplorer host;

	/**
	 * One host serves every test, and each test opens its own project on it.
	 */
	@BeforeClass
	public static void startHost() {
		host = new MicroXplorer();
	}

	/**
	 * Opens a new STM32L496ZGTxP project and imports the PCC settings of another project: a RUN
	 * and a STOP2 step, and the Li-SOCL2(A3400) battery of Battery.xml; the plug-in prices the steps
	 * (RUN: 2420000 nA + ADC1 24 MHz x 2500 nA/MHz + 200000 nA = 2.68 mA).
	 */
	private static void openProjectWithSteps(boolean useSmps) throws IOException {
		host.openProject("STM32L496ZGTxP");
		if (useSmps) {
			// The user ticks "Use SMPS" while the sequence is empty: the only SMPS of Smps.xml is chosen
			useSmpsCheckBox(host.getPowerView().getUI()).doClick();
		}
		// Vdd 3.0 V. The STOP2 step ends with a comma, so its Peripherals value is empty.
		Properties project = ProjectFiles.steps("3.0", "RUN,Range2-Low,FLASH,MSI,24 MHz,24 MHz,ADC1",
				"STOP2,Range2-Low,FLASH,LSE,32.768 kHz,0 Hz,");
		// The capacity is read back below through getCapacity as 3400.
		project.setProperty("PCC.Battery", "Li-SOCL2(A3400)");
		project.setProperty("PCC.Battery.Capacity", "3400.0");
		project.setProperty("PCC.Battery.SelfDischarge", "0.08");
		project.setProperty("PCC.Battery.NominalVoltage", "3.6");
		project.setProperty("PCC.Battery.MaxContinuous", "100.0");
		project.setProperty("PCC.Battery.MaxPulseCurrent", "200.0");
		host.importProject(ProjectFiles.write(folder.newFile(), project));
	}

	/** The "Use SMPS" box of the parameter panel: the only check box without a label. */
	private static JCheckBox useSmpsCheckBox(Component component) {
		// The first unlabelled check box in depth-first order is returned, so another unlabelled
		// box met earlier in the tree would be picked instead.
		if (component instanceof JCheckBox && ((JCheckBox) component).getText().isEmpty()) {
			return (JCheckBox) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JCheckBox box = useSmpsCheckBox(child);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}

	@Test
	public void savedProjectOpensWithItsStepsBatteryAndSmps() throws IOException {
		openProjectWithSteps(true);
		File saved = folder.newFile();
		host.saveProject(saved.getPath());

		// Comment lines are dropped so that only key=value lines are checked.
		List<String> lines = new ArrayList<>(Files.readAllLines(saved.toPath()));
		lines.removeIf(line -> line.startsWith("#"));
		List<String> keys = new ArrayList<>();
		// Every remaining line must hold '='. A blank line or one without '=' makes substring
		// throw.
		lines.forEach(line -> keys.add(line.substring(0, line.indexOf('='))));
		List<String> sorted = new ArrayList<>(keys);
		Collections.sort(sorted);
		// The saved keys must be written in sorted order.
		assertEquals(sorted, keys);
		// PCC.Seq0 holds the step count. InParallel=1 must be written although the imported
		// project set no cell count.
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Mcu.Name=STM32L496ZGTxP", "PCC.Seq0=2",
				"PCC.Seq0.Step0.Mode=RUN", "PCC.Seq0.Step0.Average_Current=2.68 mA", "PCC.Seq0.Step1.Mode=STOP2",
				"PCC.Battery=Li-SOCL2(A3400)", "PCC.Battery.InParallel=1", "PCC.Smps.Name=SMPS_DEFAULT",
				"PCC.Smps.IsUsed=true")));

		// Closing first makes the checks below read what the file holds, not state left in memory.
		host.closeProject();
		host.openProject(saved.getPath());
		AbstractSequenceTable table = SharedServices.currentSequenceTable;
		assertEquals(2, table.getRowCount());
		assertEquals("RUN", table.getMode(0));
		assertEquals("2.68 mA", table.getAverageCurrent(0));
		assertEquals("STOP2", table.getMode(1));
		assertEquals("Li-SOCL2(A3400)", PowerBattery.getPowerBattery().getName());
		assertEquals(3400f, PowerBattery.getPowerBattery().getCapacity(), 0f);
		assertEquals("SMPS_DEFAULT", PowerSmps.getPowerSmps().getUserOrSTName());
		assertTrue(PowerSmps.getPowerSmps().isUsed());
	}

	@Test
	public void reportHoldsThePccChapterWithTheStepsAndTheChart() throws IOException {
		openProjectWithSteps(false);
		// a file of the user's own in the home folder
		File own = new File(System.getProperty("user.home"), "Untitled.png");
		// The report must leave an existing Untitled.png in the home folder as it was; its bytes
		// are compared after generation.
		Files.write(own.toPath(), "mine".getBytes());
		File pdf = folder.newFile("report.pdf");
		host.generateReport(pdf.getPath());
		assertEquals("mine", new String(Files.readAllBytes(own.toPath())));

		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		assertTrue(text.toString(), text.indexOf(PowerMsg.get().PCC_REPORT) >= 0);
		assertTrue(text.toString(), text.indexOf("STOP2") >= 0);
		assertTrue(text.toString(), text.indexOf("2.68 mA") >= 0);
		boolean image = false;
		// Object 0 heads the free list of a PDF cross-reference table, so the scan starts at 1.
		for (int i = 1; i < reader.getXrefSize(); i++) {
			Object object = reader.getPdfObject(i);
			// Any image stream counts as the chart, since the extracted text cannot show it.
			image |= object instanceof PdfStream && PdfName.IMAGE.equals(((PdfStream) object).get(PdfName.SUBTYPE));
		}
		assertTrue("no chart image", image);
	}
}
