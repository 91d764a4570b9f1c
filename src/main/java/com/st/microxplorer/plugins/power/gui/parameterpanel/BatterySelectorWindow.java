/*
 * Lets the user pick the battery that the power parameter panel uses, built on the shared selector
 * window. createTable fills a single-selection table with the default batteries, then the entries
 * read from UserBattery.xml in the power folder, and checks the row whose name matches the panel's
 * current battery. Add and Edit open an edit dialog and write the result into the table as
 * user-type rows. OK saves the table back to the user file unless that file failed to load, then
 * pushes the chosen row's values into the panel and closes the window. The base class gets its
 * button, key and mouse listeners and its battery texts from the overridden factory methods, and
 * removal is handed to its onRemove.
 */
package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerresource.BatteryTable;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.UserBatteryFile;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

class BatterySelectorWindow extends AbstractSelectorWindow {

	private static final long serialVersionUID = 5043321131025144525L;

	/** Set when the user battery file could not be fully read; the table is then not written back. */
	private boolean userBatteryLoadFailed;

	/**
	 * Passes the battery-specific texts to the shared window: the user battery label, the table
	 * title, the optional-selection text and the add button caption.
	 */
	BatterySelectorWindow(Frame frame, String windowName,PowerParameterPanel powerParameterPanel, PowerInfo powerInfo) {
		super(frame, windowName, powerParameterPanel, powerInfo,
				PowerMsg.get().USER_BATTERY,
				PowerMsg.get().BATTERIES_TABLE,PowerMsg.get().BATTERY_SELECTION_OPTIONAL,
				"Add User Battery");
	}

	@Override
	protected BatteryTable createTable() {
		BatteryTable batteryTable = new BatteryTable();
		// populate default batteries into the table
		String database = PowerMsg.get().DATABASE_DEFAULT_TYPE;
		// Default batteries are added first, tagged with the default database type, so they come
		// before every user row in model order.
		List<String> defaultBatteryList = getPowerInfo().getDefaultBatteryList();
		for (String currentBattery : defaultBatteryList) {
			// Each property is looked up by battery name within the given database type.
			float capacity = getPowerInfo().fetchBatteryCapacity(currentBattery,database);
			float selfDischarge = getPowerInfo().fetchBatterySelfDischarge(currentBattery,database);
			float nominalVoltage = getPowerInfo().fetchBatteryNominalVoltage(currentBattery,database);
			float maxContCurrent = getPowerInfo().fetchBatteryMaxContinuous(currentBattery,database);
			float maxPulseCurrent = getPowerInfo().fetchBatteryMaxPulseCurrent(currentBattery,database);
			batteryTable.addItem(currentBattery, capacity, selfDischarge, nominalVoltage, maxContCurrent,
					maxPulseCurrent,database);
		}

		// populate user batteries into the table
		// load user battery file
		String userBatteryFullFileName = SharedServices.getPowerFolderPath() + "/" + "UserBattery.xml";
		try {
			// The database type is switched to user before loading, so every row added in this
			// loop is tagged as a user battery.
			database = PowerMsg.get().DATABASE_USER_TYPE;
			getPowerInfo().loadUserBatteryFile(userBatteryFullFileName);
			List<String> userBatteryList = getPowerInfo().getUserBatteryList();
			for (String currentBattery : userBatteryList) {
				float capacity = getPowerInfo().fetchBatteryCapacity(currentBattery,database);
				float selfDischarge = getPowerInfo().fetchBatterySelfDischarge(currentBattery,database);
				float nominalVoltage = getPowerInfo().fetchBatteryNominalVoltage(currentBattery,database);
				float maxContCurrent = getPowerInfo().fetchBatteryMaxContinuous(currentBattery,database);
				float maxPulseCurrent = getPowerInfo().fetchBatteryMaxPulseCurrent(currentBattery,database);
				batteryTable.addItem(currentBattery, capacity, selfDischarge, nominalVoltage, maxContCurrent,
						maxPulseCurrent,database);
			}
		} catch (DbException e) {
			// Rows added before the failure stay in the table; the flag stops OK from saving this
			// possibly partial list over the user file.
			userBatteryLoadFailed = true;
			e.printStackTrace();
		}
		batteryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// check the row corresponding to the currently selected battery
		String currentlySelectedBatteryName = getPowerParameterPanel().getPowerBattery().getName();
		// A null name means no battery is chosen yet, so no row is checked.
		if(null != currentlySelectedBatteryName) {
			int rowCount = batteryTable.getRowCount();
			for (int i = 0; i < rowCount; ++i) {
					// Columns : Information, Name, capacity
					if (batteryTable.getModel().getValueAt(i, BatteryTable.NAME_COLUMN_NB).equals(currentlySelectedBatteryName)) {
						batteryTable.checkRow(i);
						break;
					}
				}
		}
		return batteryTable;
	}

	@Override
	protected ActionListener getListenerForCancel() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel reports no selection and closes without writing the user file.
				selectedFlag = false;
				cleanUp();
				dispose();
			}
		};
	}

	@Override
	protected ActionListener getListenerForOK() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow =getResourceTable().getSelectedRow();
				TableModel tableModel = getResourceTable().getModel();
				// -1 means no row is selected; the window then stays open and shows a warning
				// instead.
				if (selectedRow != -1) {
						try {
							// detect changes in the table and save to file as needed, unless the user file failed to load
							if (!userBatteryLoadFailed) {
								// The whole table is written before any values are read, so a save
								// failure stops the panel from being updated.
								UserBatteryFile.saveUserBatteryFile((BatteryTable) getResourceTable());
							}
	
							// Get selected values
							String batteryName = (String) tableModel.getValueAt(selectedRow, BatteryTable.NAME_COLUMN_NB);
							// The cells are cast to String and Float, so the model must hold those
							// types in these columns.
							Float capacity = (Float) tableModel.getValueAt(selectedRow, BatteryTable.CAPACITY_COLUMN_NB);
							Float selfDischarge = (Float) tableModel.getValueAt(selectedRow, BatteryTable.SELFDISCHARGE_COLUMN_NB);
							Float nominalVoltage = (Float) tableModel.getValueAt(selectedRow, BatteryTable.NOMINAL_VOLTAGE_COLUMN_NB);
							Float maxContCurrent = (Float) tableModel.getValueAt(selectedRow, BatteryTable.MAX_CONT_CURRENT_COLUMN_NB);
							Float maxPulseCurrent = (Float) tableModel.getValueAt(selectedRow, BatteryTable.MAX_PULSE_CURRENT_COLUMN_NB);
	
							// display values for the selected battery
							getPowerParameterPanel().addFieldsToBatteryPanel();
	
							// update battery fields
							getPowerParameterPanel().updateBatteryFields(batteryName, capacity, selfDischarge,
									nominalVoltage, maxContCurrent, maxPulseCurrent);
	
							// update battery labels
							getPowerParameterPanel().updateBatteryLabels(batteryName);
	
							// Once a battery is chosen, the parallel and series controls become
							// usable.
							getPowerParameterPanel().batteriesInParallel.setEnabled(true);
							getPowerParameterPanel().batteriesInSeries.setEnabled(true);
							selectedFlag = true;
	
						} catch (IOException ex) {
							// On a save failure the panel is left as it was; the return still runs
							// the finally block, so the window closes after the error dialog.
							selectedFlag = false;
							String title = PowerMsg.get().SELECT_BATTERY_WINDOW;
							String textToDisplay = "Issue while saving the user batteries file!";
							GuiUtils.showOptionDialog(getFrame(), textToDisplay, title, JOptionPane.DEFAULT_OPTION,
									JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
							return;
						} finally {
							// Runs on success and on save failure alike, so OK with a selected row
							// always closes the window.
							cleanUp();
							dispose();
						}
				} else {
					selectedFlag = false;
					String title = PowerMsg.get().SELECT_BATTERY_WINDOW;
					String textToDisplay = PowerMsg.get().SELECT_BATTERY_MESSAGE;
					GuiUtils.showOptionDialog(getFrame(), textToDisplay, title, JOptionPane.DEFAULT_OPTION,
							JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
				}
			}
		};
	}

	@Override
	protected ActionListener getListenerForEdit() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = getResourceTable().getSelectedRow();
				// The row index goes straight to editRow, which reads the model with it.
				editRow(selectedRow);
			}
		};
	}

	@Override
	protected ActionListener getListenerForRemove() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onRemove(e);
			}
		};
	}

	@Override
	protected ActionListener getListenerForAdd() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int rowCount = getResourceTable().getRowCount();
				List<Object> values = new ArrayList<Object>();
				// The default name comes from the current row count, e.g. 4 rows give "Battery_4";
				// all five numeric fields start as the text "0.0".
				values.add("Battery_" + rowCount);
				values.add("0.0");
				values.add("0.0");
				values.add("0.0");
				values.add("0.0");
				values.add("0.0");

				EditUserBatteryDialog dialogWindows = new EditUserBatteryDialog(getFrame(),
						PowerMsg.get().ADD_BATTERY_WINDOW, values);
				// The flag is read as soon as the constructor returns, so the dialog has finished
				// by then; a false flag leaves the table unchanged.
				if (dialogWindows.isAddFlag()) {
					String name = dialogWindows.getBatteryName();
					float capacity = dialogWindows.getBatteryCapacity();
					float selfDischarge = dialogWindows.getBatterySelfDischarge();
					float nominalVoltage = dialogWindows.getBatteryNominalVoltage();
					float maxContCurrent = dialogWindows.getBatteryMaxContCurrent();
					float maxPulseCurrent = dialogWindows.getBatteryMaxPulseCurrent();
					((BatteryTable) getResourceTable()).addItem(name, capacity, selfDischarge, nominalVoltage,
							maxContCurrent, maxPulseCurrent,PowerMsg.get().DATABASE_USER_TYPE);
					getResourceTable().revalidate();
					// A new row means there is now something to select, edit or remove, so these
					// buttons are enabled.
					getOkButton().setEnabled(true);
					getEditButton().setEnabled(true);
					getRemoveButton().setEnabled(true);
					// The row's position is looked up by name in view order instead of being
					// assumed to be the last row, and that row is then selected.
					int index = getResourceTable().getIndexInView(name);
					Traces.debugTrace("[ParameterPanel] Added row index in the GUI: " + index);
					getResourceTable().setSelectedRow(index);

				}
			}
		};
	}

	@Override
	protected void editRow(int selectedRow) {
		// The view index is captured before editing so the same visual row can be selected again
		// after editItem changes the data.
		int selectedRowInView = getResourceTable().getSelectedRowInView();
		TableModel tableModel = getResourceTable().getModel();
		// Get selected value
		String name = (String) tableModel.getValueAt(selectedRow, BatteryTable.NAME_COLUMN_NB);
		Float capacity = (Float) tableModel.getValueAt(selectedRow, BatteryTable.CAPACITY_COLUMN_NB);
		Float selfDischarge = (Float) tableModel.getValueAt(selectedRow, BatteryTable.SELFDISCHARGE_COLUMN_NB);
		Float nominalVoltage = (Float) tableModel.getValueAt(selectedRow, BatteryTable.NOMINAL_VOLTAGE_COLUMN_NB);
		Float maxContCurrent = (Float) tableModel.getValueAt(selectedRow, BatteryTable.MAX_CONT_CURRENT_COLUMN_NB);
		Float maxPulseCurrent = (Float) tableModel.getValueAt(selectedRow, BatteryTable.MAX_PULSE_CURRENT_COLUMN_NB);

		// Values go to the dialog in the same order as in the add dialog: name, capacity,
		// self-discharge, nominal voltage, max continuous current and max pulse current.
		List<Object> values = new ArrayList<Object>();
		values.add(name);
		values.add(capacity);
		values.add(selfDischarge);
		values.add(nominalVoltage);
		values.add(maxContCurrent);
		values.add(maxPulseCurrent);

		EditUserBatteryDialog dialogWindows = new EditUserBatteryDialog(getFrame(),
				PowerMsg.get().EDIT_BATTERY_WINDOW, values);
		if (dialogWindows.isAddFlag()) {
			name = dialogWindows.getBatteryName();
			capacity = dialogWindows.getBatteryCapacity();
			selfDischarge = dialogWindows.getBatterySelfDischarge();
			nominalVoltage = dialogWindows.getBatteryNominalVoltage();
			maxContCurrent = dialogWindows.getBatteryMaxContCurrent();
			maxPulseCurrent = dialogWindows.getBatteryMaxPulseCurrent();
			((BatteryTable) getResourceTable()).editItem(selectedRow, name, capacity, selfDischarge, nominalVoltage,
					maxContCurrent, maxPulseCurrent,PowerMsg.get().DATABASE_USER_TYPE);
			getResourceTable().revalidate();
		}
		// Runs whether or not the dialog was confirmed, restoring the selection and keeping OK
		// enabled.
		getResourceTable().setSelectedRow(selectedRowInView);
		getOkButton().setEnabled(true);

	}

	@Override
	protected int getDatabaseColumnId() {
		return 7;
	}

	@Override
	protected KeyListener getKeyListener() {
		return new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				//EMPTY
			}

			@Override
			public void keyPressed(KeyEvent e) {
				//EMPTY
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// Only key release is forwarded to the shared handler; typed and pressed events
				// are ignored.
				onKeyReleased(e);
			}
		};
	}

	@Override
	protected MouseListener getActionMouseListener() {
		return new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				// Clicks and releases go to the shared handlers; the other mouse events are
				// ignored.
				onMouseClicked(mouseEvent);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				//EMPTY
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				onMouseReleased(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				//EMPTY
			}

			@Override
			public void mouseExited(MouseEvent e) {
				//EMPTY
			}
		};
	}

	@Override
	String getResourceRemovalWarningString() {
		// These getters give the shared window its battery-specific warning, dialog title and
		// tooltip texts.
		return PowerMsg.get().BATTERY_REMOVAL_WARNING_MESSAGE;
	}

	@Override
	String getDeleteResourceString() {
		return PowerMsg.get().DELETE_BATTERY_WINDOW;
	}

	@Override
	String getEditTooltip() {
		return PowerMsg.get().EDIT_BATTERY_TOOLTIP;
	}

	@Override
	String getDeleteTooltip() {
		return PowerMsg.get().DELETE_BATTERY_TOOLTIP;
	}

	@Override
	String getAddTooltip() {
		return PowerMsg.get().ADD_BATTERY_TOOLTIP;
	}

}
