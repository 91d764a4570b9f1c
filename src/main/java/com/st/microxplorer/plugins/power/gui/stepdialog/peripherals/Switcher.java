package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.plugins.power.util.GraphicalSetting;

import java.awt.event.MouseListener;

/**
 * 
 * A switcher to switch a peripheral from a core to another.
 * For example, switch Timer1 or GPIO15 or Flash from CortexM4 to CortexM0+.
 *
 */
public class Switcher {

	Domain domain;

	Core originCore;

	Core destinationCore;

	/**
	 * constructor for a switcher to switch peripherals between two cores with
	 * constraints on a domain.
	 * 
	 * @param originCore
	 *            , the source core.
	 * @param destinationCore
	 *            the target core.
	 * @param domain
	 *            , the domain.
	 */
	public Switcher(Core originCore, Core destinationCore, Domain domain) {
		// Both constructors share this setup; only this one sets a domain, the two-core form
		// leaves it null.
		switcherCommonIntialization(originCore, destinationCore);
		this.domain = domain;
	}

	/**
	 * switcher without constrains on domain.
	 * 
	 * @param originCore
	 *            , the source core.
	 * @param destinationCore
	 *            , the target core.
	 */
	public Switcher(Core originCore, Core destinationCore) {
		switcherCommonIntialization(originCore, destinationCore);
	}

	private void switcherCommonIntialization(Core originCore, Core destinationCore) {
		this.originCore = originCore;

		this.destinationCore = destinationCore;
	}

	/**
	 * Switch a peripheral between two predefined cores.
	 * 
	 * @param peripheralName
	 *            , the peripheral name which is  to be moved to an other Core.
	 */
	public void switchPeripheral(String peripheralName) {
		
		// Recolor the list to set the new core assignation
		GraphicalSetting.setBubbleLabelColorInDestinationCore(destinationCore,
				originCore.getPeripheral(peripheralName));

		// Add the peripheral in the destination core container.
		destinationCore.addPeripheral(originCore.getPeripheral(peripheralName));
	
		// Listeners are stripped before removal so the moved component no longer triggers
		// origin-core handlers; they are not added back on the destination side.
		MouseListener[] mouseListeners = originCore.getPeripheral(peripheralName).getMouseListeners();
		for (MouseListener mouseListener : mouseListeners) {
			originCore.getPeripheral(peripheralName).removeMouseListener(mouseListener);
		}
		// remove the selected peripheral from the origin core
		originCore.removePeripheral(originCore.getPeripheral(peripheralName));

		// repaint the core with the new assignation
		originCore.getPanel().updateUI();

	}

}
