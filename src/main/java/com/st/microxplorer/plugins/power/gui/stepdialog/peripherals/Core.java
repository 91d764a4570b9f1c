/*
 * Shows one core as a colored, titled panel of peripheral name labels laid out left to right, and
 * sends a click on any of those labels to the core's Switcher. A label is placed by addPeripheral,
 * found by its text through getPeripheral, and taken out by removePeripheral. The mouse listener
 * reads the switcher only when a click happens, so setSwitcher may be called after labels are
 * added but must be called before the first click.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class Core {

	private final PeripheralService peripheralService = new PeripheralService();
	private String name;
	private BorderedPanel borderedPanel;
	/**
	 * Package-private and read lazily by each label's click listener, through getSwitcher, rather
	 * than captured when the label is added.
	 */
	Switcher switcher;

	public Core(String name, Color color, int height) {
		this.name = name;
		this.buildPanel(height, color);
	}

	private void buildPanel(int height, Color color) {
		this.borderedPanel = new BorderedPanel(this.name, new FlowLayout(FlowLayout.LEFT));
		this.borderedPanel.setSize(GraphicalSetting.getCorePanelWidth(), height);
		this.borderedPanel.setBorderColor(color);
		this.borderedPanel.setTitleColor(color);
		GraphicalSetting.setPlainFontBorder(this.borderedPanel.getTitleBorder());
	}

	public void setSwitcher(Switcher switcher) {
		this.switcher = switcher;
	}

	public String getName() {
		return this.name;
	}

	public JPanel getPanel() {
		return this.borderedPanel.getPanel();
	}

	public Switcher getSwitcher() {
		return switcher;
	}

	public void addPeripheral(JLabel peripheralLabel) {
		// Duplicates are detected by label text on this core's panel, so a second label with the
		// same name is ignored and keeps its own listeners.
		if (!peripheralService.getPeripherals(getPanel()).contains(peripheralLabel.getText())) {
			// Every existing listener is stripped first, so a label moved here from the other core
			// stops calling the other core's switcher and a click switches it only once.
			for (MouseListener listener: peripheralLabel.getMouseListeners()) {
				peripheralLabel.removeMouseListener(listener);
			}
			peripheralLabel.addMouseListener(addSwitchListener(peripheralLabel));
			borderedPanel.addHorizontaly(peripheralLabel);
		}
	}

	private MouseAdapter addSwitchListener(JLabel peripheralLabel) {
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				getSwitcher().switchPeripheral(peripheralLabel.getText());
			}
		};
	}

	public void removePeripheral(JLabel peripheralLabel) {
		if (peripheralService.getPeripherals(getPanel()).contains(peripheralLabel.getText())) {
			this.borderedPanel.getPanel().remove(peripheralLabel);
		}

	}


	/**
	 * Returns the first child JLabel whose text equals the name. When none matches it returns a
	 * new empty, unattached label instead of null, so callers test presence by comparing
	 * getText(), as Domain.addPeripheral does.
	 */
	public JLabel getPeripheral(String peripheral) {
		JLabel peripheralLabel = new JLabel();
		Component[] peripheralLabels = getPanel().getComponents();
		for (Component peripheralComponent : peripheralLabels) {
			if ((peripheralComponent instanceof JLabel) && ((JLabel) peripheralComponent).getText().equals(peripheral)) {
				peripheralLabel = (JLabel) peripheralComponent;
				break;
			}
		}
		return peripheralLabel;
	}

}
