package com.st.microxplorer.plugins.power.gui.stepdialog;

import static com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialogTest.choose;
import static com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialogTest.clickAdd;
import static com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialogTest.clickAddStep;
import static org.junit.Assert.assertEquals;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.SwingDriver;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens the New Step dialog of the dual-core STM32H745ZITx as the Add Step button does and
 * chooses RUN at VOS1 with domain 2 running.
 */
public class PowerStepDialogH7Mp1Test {

	private PowerStepDialog dialog;
	/** Counted down when the Add Step action has ended, after the dialog has closed. */
	private final CountDownLatch stepAdded = new CountDownLatch(1);

	@Before
	public void openNewStepDialog() throws Exception {
		// The host is not kept; the dialog is reached through SharedServices.currentSequenceTable.
		new MicroXplorer().openProject("STM32H745ZITx");
		// Returns once the modal dialog is showing; the latch counts down only after addStep
		// returns.
		dialog = clickAddStep(stepAdded);
		choose(dialog, "POWER_MODE_BOX", "RUN");
		choose(dialog, "RANGE_BOX", "VOS1: Scale1-High");
		choose(dialog, "domain D2", "DRUN/CRUN");
	}

	@After
	public void closeWindows() throws Exception {
		SwingDriver.disposeWindows();
	}

	@Test
	public void peripheralTickShowsThePowerInMilliwatts() throws Exception {
		choose(dialog, "CPU_FREQ_BOX", "200 MHz");
		// Click DMA1's row in the peripheral tree
		JTree tree = SwingDriver.find(dialog, JTree.class, t -> true);
		SwingUtilities.invokeAndWait(() -> {
			int row = 0;
			// getPathForRow returns null past the last row, so a tree without DMA1 ends in a
			// NullPointerException.
			while (!"DMA1".equals(((Treenode) tree.getPathForRow(row).getLastPathComponent()).getElement())) {
				row++;
			}
			Rectangle bounds = tree.getRowBounds(row);
			// Press then release, 5 px inside the row, as a real click would send them.
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
				tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, bounds.x + 5, bounds.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});

		// (81000000 nA + DMA1 2200 nA/MHz x 200 MHz) x 3.3 V = 268.75 mW
		JTextField power = SwingDriver.find(dialog, JTextField.class,
				f -> PowerMsg.get().TA_MAX_VALUE_TOOLTIP.equals(f.getToolTipText()));
		// 81000000 + 440000 = 81440000 nA; 81.44 mA x 3.3 V = 268.752 mW, shown to two decimals.
		assertEquals("268.75 mW", power.getText());
	}

	@Test
	public void domain2StopChangesTheStepCurrent() throws Exception {
		choose(dialog, "CPU_FREQ_BOX", "400 MHz");

		// consumption_die_450.xml, 25 degC, 400 MHz: D2 DRUN/CRUN 152000000 nA, D2 DSTOP/CSTOP 104000000 nA
		choose(dialog, "domain D2", "DSTOP/CSTOP");

		// 104000000 nA, shown as "104 mA", replaces the 152 mA of DRUN/CRUN.
		assertEquals("104 mA", clickAdd(dialog, stepAdded));
	}
}
