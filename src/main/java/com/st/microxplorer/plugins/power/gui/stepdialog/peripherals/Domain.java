/*
 * Shows one power domain as a colored bordered panel. In variant 2 it holds two Core panels and
 * places each peripheral label in one of them; in other variants the labels go straight into the
 * domain panel. New labels are ignored while the domain is inactive, but removal is not gated by
 * that flag. The domain number comes from the last character of the name, and the cores supplied
 * through addCores are indexed 0 and 1, matching CORE1 and CORE2.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.VariantSelector;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Domain {

	private final PeripheralService peripheralService = new PeripheralService();
	private String name;
	private List<Core> cores;
	private BorderedPanel borderedPanel;
	/**
	 * Starts true and is changed only through setActive; only addPeripheral reads it.
	 */
	private boolean active;

	public Domain(String name, Color color, int height) {
		this.name = name;
		this.cores = new ArrayList<>();
		buildPanel(height, color);
		this.active = true;
	}

	public void addCores(List<Core> cores) {
		this.cores.addAll(cores);
	}

	public void setActive(boolean state) {
		this.active = state;
	}

	void buildPanel(int height, Color color) {
		borderedPanel = new BorderedPanel(name, new FlowLayout(FlowLayout.LEFT));
		borderedPanel.setSize(GraphicalSetting.getDomainPanelWidth(), height);
		borderedPanel.setBorderColor(color);
		borderedPanel.setTitleColor(color);
		GraphicalSetting.setPlainFontBorder(borderedPanel.getTitleBorder());
	}

	public int getNumber() {
		// Character.getNumericValue of the final character: "Domain3" gives 3, a name ending in a
		// letter gives a value above 9, and "Domain10" would give 0.
		return Character.getNumericValue(this.name.charAt(this.name.length()-1));
	}

	public boolean isActive() {
		return this.active;
	}

	public List<Core> getCores() {
		return this.cores;
	}

	public JPanel getPanel() {
		return this.borderedPanel.getPanel();
	}

	public BorderedPanel getBorderedPanel() {
		return this.borderedPanel;
	}

	public void addPeripheral(JLabel bubblePeripheral, String peripheral, int actionNumber) {
		if (this.active) {
			// variant 2: allocation by domain and core
			if (VariantSelector.getVariant()==2) {
				// The default core for this domain holds unless the pinout uses the peripheral on
				// exactly one of the two cores (the XOR). "CM7".substring(1) is "M7" and
				// "CM4".substring(1) is "M4": only "M7" gives CORE1 and only "M4" gives CORE2,
				// while both or neither keep the default.
				int coreNumber = peripheralService.getDefaultCoreAllocation(this.getNumber());
				final boolean isPeripheralAllocatedOnCore1InPinout = SharedServices.pinoutUsedPeripheralsByCore(peripheral, "CM7".substring(1));
				if (isPeripheralAllocatedOnCore1InPinout ^ SharedServices.pinoutUsedPeripheralsByCore(peripheral, "CM4".substring(1))) {
					coreNumber = isPeripheralAllocatedOnCore1InPinout ? EnabledPeripheralController.CORE1 : EnabledPeripheralController.CORE2;
				}
				if (actionNumber==3) {
					// Action 3 overrides both the default and the pinout XOR result with
					// PeripheralService.getPinoutCoreNumber for this domain's cores.
					coreNumber = peripheralService.getPinoutCoreNumber(peripheral, this.getNumber(), this.cores);
				}
				// only add when the other core of this domain does not hold it yet
				if (!this.cores.get((coreNumber+1)%2).getPeripheral(peripheral).getText().equals(peripheral)) {
					// (coreNumber+1)%2 selects the other core, turning 0 into 1 and 1 into 0. The
					// bubble is recolored for the chosen core before it is added, and
					// Core.addPeripheral also skips a duplicate in the chosen core.
					GraphicalSetting.setBubbleLabelColorInDestinationCore(this.cores.get(coreNumber), bubblePeripheral);
					this.cores.get(coreNumber).addPeripheral(bubblePeripheral);
					this.cores.get(coreNumber).getPanel().updateUI();
				}
			}
			else if (!peripheralService.getPeripherals(getPanel()).contains(peripheral)) {
				// Outside variant 2 the bubble goes straight into the domain panel, and only if no
				// label with that name is there yet.
				this.borderedPanel.addHorizontaly(bubblePeripheral);
				getPanel().updateUI();
			}
		}

	}

	public void removePeripheral(String peripheral) {
		if (VariantSelector.getVariant() == 2) {
			// In variant 2 the name is removed from both cores. On a core that does not hold it,
			// getPeripheral returns an unattached label, and Swing's Container.remove ignores a
			// component that is not its child.
			for (Core core : this.cores) {
				core.removePeripheral(core.getPeripheral(peripheral));
				core.getPanel().updateUI();
			}
		}
		else if (peripheralService.getPeripherals(getPanel()).contains(peripheral)) {
			// The name check is done here before the removal is delegated to PeripheralService.
			peripheralService.removePeripheralFromBorderedPanel(this.borderedPanel, peripheral);
		}
	}

}
