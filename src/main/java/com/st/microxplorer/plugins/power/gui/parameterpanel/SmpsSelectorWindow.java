/*
 * Shows a modal dialog that lists SMPS entries, lets the user pick one, and sends the chosen
 * entry's values to the power parameter panel. createTable fills the table first with rows from
 * the default database and then with rows from the user SMPS XML file, and checks the row whose
 * name matches the SMPS currently set on the panel. The Add and Edit actions change user rows in
 * the table through EditUserSmpsDialog. OK saves the table back to the user file and copies the
 * selected row into the panel. Cancel saves nothing. The userSmpsLoadFailed flag is set by
 * createTable and read by the OK handler, so createTable must run before OK is handled.
 */
package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerresource.AbstractResourceTable;
import com.st.microxplorer.plugins.power.mcu.powerresource.SmpsTable;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.UserSmpsFile;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * This class implements the Smps selector window, extending the {@link AbstractSelectorWindow} class.
 */
@SuppressWarnings("nls")
public final class SmpsSelectorWindow extends AbstractSelectorWindow {

    private static final long serialVersionUID = -4194589182868616323L;

    /** Set when the user SMPS file could not be fully read; the table is then not written back. */
    private boolean userSmpsLoadFailed;

    /**
     * Creates a new instance of SmpsSelectorWindow.
     * @param frame The owner Frame of this modal dialog.
     * @param title Title of the modal dialog.
     * @param parameterPanel {@link PowerParameterPanel} object.
     * @param powerInfo {@link PowerInfo} object.
     */
    public SmpsSelectorWindow(Frame frame, String title, PowerParameterPanel parameterPanel, PowerInfo powerInfo) {
        // The last three strings are fixed arguments to AbstractSelectorWindow's constructor, and
        // how they are used is decided there.
        super(frame, title, parameterPanel, powerInfo, PowerMsg.get().USER_SMPS, PowerMsg.get().SMPS_TABLE,
                "Add User SMPS");
    }

    @Override
    protected KeyListener getKeyListener() {
        // No key handling is supplied for this window, so the base class receives null here.
        return null;
    }

    @Override
    protected MouseListener getActionMouseListener() {
        // Only click and release events are forwarded, to the inherited onMouseClicked and
        // onMouseReleased handlers. Press, enter and exit events are ignored.
        return new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SmpsSelectorWindow.this.onMouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                SmpsSelectorWindow.this.onMouseReleased(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        };
    }

    @Override
    protected AbstractResourceTable createTable() {
        // Default rows are added before user rows, so in model order every default entry comes
        // ahead of every user entry.
        SmpsTable smpsTable = new SmpsTable();
        float vin;
        float vout;
        float offCurr;
        float qCurr;
        String type;
        // dataSource starts as the default-database tag and is switched to the user tag before the
        // second loop. Each row stores the tag that was current when the row was added.
        String dataSource = PowerMsg.get().DATABASE_DEFAULT_TYPE;
        int efficiency;

        /*
         * Inspects the default SMPS list and populates the smpsTable with the
         * data from the default database
         */
        List<String> smpsList = this.getPowerInfo().getDefaultSmpsList();
        for (String curr : smpsList) {
            // Default rows do not read their input voltage from the database. Each one takes the
            // current Vdd, parsed from its string form, so all default rows share the same vin.
            vin = Float.parseFloat(this.getPowerInfo().getVdd().toString());
            vout = this.getPowerInfo().fetchSmpsVout(curr, dataSource);
            offCurr = this.getPowerInfo().fetchSmpsOffCurr(curr, dataSource);
            qCurr = this.getPowerInfo().fetchSmpsQCurr(curr, dataSource);
            efficiency = this.getPowerInfo().fetchSmpsEff(curr, dataSource);
            // The type is looked up for the first default SMPS rather than for curr, so every
            // default row carries that first entry's type.
            type = this.getPowerInfo().fetchSmpsType(smpsList.get(0), dataSource);
            smpsTable.addItem(curr, vin, offCurr, qCurr, vout, efficiency, type, dataSource);
        }

        /*
         * Inspects the user SMPS table and populates the smpsTable object with the data
         * in the user SMPS file, contained in the power folder
         */
        String userSmpsFilePath = SharedServices.getPowerFolderPath();
        String fileSeparator = "/";
        String xmlExtension = ".xml";
        String userSmpsFileName = "UserSmps";
        // The path is built with a fixed forward slash, for example a power folder path followed
        // by "/UserSmps.xml".
        String userSmpsFullFileName = userSmpsFilePath + fileSeparator + userSmpsFileName + xmlExtension;

        try {
            // Switched before loading so that every row added in this block, and every value
            // fetched for it, uses the user data source.
            dataSource = PowerMsg.get().DATABASE_USER_TYPE;
            this.getPowerInfo().loadUserSmpsFile(userSmpsFullFileName);
            List<String> userSmpsList = this.getPowerInfo().getUserSmpsList();
            for (String curr : userSmpsList) {
                vin = this.getPowerInfo().fetchSmpsVin(curr, dataSource);
                vout = this.getPowerInfo().fetchSmpsVout(curr, dataSource);
                offCurr = this.getPowerInfo().fetchSmpsOffCurr(curr, dataSource);
                qCurr = this.getPowerInfo().fetchSmpsQCurr(curr, dataSource);
                efficiency = this.getPowerInfo().fetchSmpsEff(curr, dataSource);
                // User rows also take their type from the first default SMPS in the default
                // database. This loop therefore relies on the default list having at least one
                // entry.
                type = this.getPowerInfo().fetchSmpsType(smpsList.get(0), PowerMsg.get().DATABASE_DEFAULT_TYPE);
                smpsTable.addItem(curr, vin, offCurr, qCurr, vout, efficiency, type, dataSource);
            }

        } catch (DbException e) {
            // Any user rows added before the failing call stay in the table. The default rows were
            // added earlier and are not affected.
            this.userSmpsLoadFailed = true;
            e.printStackTrace();
        }

        /*
         * Sets the selection mode of the Smps table: only one SMPS can be selected at a
         * time
         */
        smpsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        /*
         * Gets the currently selected SMPS and makes the corresponding row checked
         */
        String currentlySelectedSmpsName = this.getPowerParameterPanel().getPowerSmps().getUserOrSTName();
        // A null name means no SMPS is set on the panel yet, and then no row is checked. Otherwise
        // the name column is compared with equals and the scan stops at the first match. If the
        // same name appears twice, only the earlier row is checked, and that is the default row
        // when a default and a user row share a name. If nothing matches, no row is checked.
        if (currentlySelectedSmpsName != null) {
            int smpsTableRowCount = smpsTable.getRowCount();
            for (int i = 0; i < smpsTableRowCount; i++) {
                if (smpsTable.getModel().getValueAt(i, SmpsTable.NAME_COLUMN_NB).equals(currentlySelectedSmpsName)) {
                    smpsTable.checkRow(i);
                    break;
                }
            }
        }
        return smpsTable;
    }

    @Override
    protected ActionListener getListenerForCancel() {
        // Cancel clears selectedFlag and closes the window without saving. Rows added or edited
        // during this session are written only by the OK handler.
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                SmpsSelectorWindow.this.selectedFlag = false;
                SmpsSelectorWindow.this.cleanUp();
                SmpsSelectorWindow.this.dispose();
            }
        };
    }

    @Override
    protected ActionListener getListenerForOK() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                String smpsName;
                float vin;
                float vout;
                float offCurr;
                float qCurr;
                String type;
                int efficiency;

                // This is used as a model row index for getValueAt below. A value of -1 means
                // nothing is selected.
                int selectedSmpsRow = SmpsSelectorWindow.this.getResourceTable().getSelectedRow();
                TableModel smpsList = SmpsSelectorWindow.this.getResourceTable().getModel();

                /*
                 * If the row is selected it updates the information related to the selected
                 * SMPS
                 */
                if (selectedSmpsRow != -1) {
                    // Unless the user file failed to load, the whole user table is written to file
                    // before the selected row is read. If
                    // the save throws IOException, selectedFlag stays false and an error dialog is
                    // shown instead of updating the panel. The finally block closes the window on
                    // both paths.
                    try {
                        /*
                         * Saves the information related to the user SMPS in the user SMPS file
                         */
                        if (!SmpsSelectorWindow.this.userSmpsLoadFailed) {
                            UserSmpsFile.saveUserSmpsFile(((SmpsTable) SmpsSelectorWindow.this.getResourceTable()));
                        }
                        /*
                         * Retrieves the information about the selected SMPS
                         */
                        smpsName = (String) smpsList.getValueAt(selectedSmpsRow, SmpsTable.NAME_COLUMN_NB);
                        // The casts rely on the model holding a Float in each numeric column, an
                        // Integer in the efficiency column and Strings for name and type. A
                        // mismatch throws a runtime exception that the catch below does not
                        // handle, but the finally block still closes the window.
                        vin = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.VIN_COLUMN_NB)).floatValue();
                        offCurr = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.OFF_CURR_COLUMN_NB)).floatValue();
                        qCurr = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.Q_CURR_COLUMN_NB)).floatValue();
                        vout = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.V_OUT_CURRENT_COLUMN_NB)).floatValue();
                        // Auto-unboxing means a null efficiency cell would throw here.
                        efficiency = (Integer) smpsList.getValueAt(selectedSmpsRow, SmpsTable.EFF_COLUMN_NB);
                        type = (String) smpsList.getValueAt(selectedSmpsRow, SmpsTable.TYPE_COLUMN_NB);
                        /*
                         * Updates the fields and the labels on the Parameter Panel
                         */
                        if (SmpsSelectorWindow.this.getPowerInfo().isMcuWithSmps()) {
                            SmpsSelectorWindow.this.getPowerParameterPanel().addFieldsToSmpsPanel();
                            SmpsSelectorWindow.this.getPowerParameterPanel().updateSmpsFields(smpsName, vin, offCurr,
                                    qCurr, vout, efficiency, type);
                            SmpsSelectorWindow.this.getPowerParameterPanel().updateSmpsLabels(smpsName);
                            // The select button's text becomes the "change" label only when the
                            // default database offers exactly one SMPS.
                            if (SmpsSelectorWindow.this.getPowerInfo().getDefaultSmpsList().size() == 1) {
                                SmpsSelectorWindow.this.getPowerParameterPanel().smpsSelectButton
                                        .setText(PowerMsg.get().CHANGE);
                            }
                        }
                        SmpsSelectorWindow.this.selectedFlag = true;
                    } catch (IOException e) {
                        SmpsSelectorWindow.this.selectedFlag = false;
                        String title = PowerMsg.get().SELECT_SMPS_WINDOW;
                        String msg = "Issue while saving the user SMPS file!";
                        GuiUtils.showOptionDialog(SmpsSelectorWindow.this.getFrame(), msg, title,
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
                    } finally {
                        SmpsSelectorWindow.this.cleanUp();
                        SmpsSelectorWindow.this.dispose();
                    }
                } else {
                    // With no row selected, the window stays open: only a warning is shown and
                    // nothing is disposed.
                    SmpsSelectorWindow.this.selectedFlag = false;
                    String title = PowerMsg.get().SELECT_SMPS_WINDOW;
                    String msg = PowerMsg.get().SELECT_SMPS_MESSAGE;
                    GuiUtils.showOptionDialog(SmpsSelectorWindow.this.getFrame(), msg, title,
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
                }
            }
        };
    }

    @Override
    protected ActionListener getListenerForEdit() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                int selectedRow = SmpsSelectorWindow.this.getResourceTable().getSelectedRow();
                // The selected row is handed to editRow as a model index. The view index is read
                // separately inside editRow.
                SmpsSelectorWindow.this.editRow(selectedRow);
            }
        };
    }

    @Override
    protected ActionListener getListenerForRemove() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Removal is handled entirely by the inherited onRemove.
                onRemove(arg0);
            }
        };
    }

    @Override
    protected ActionListener getListenerForAdd() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // The current row count becomes the numeric part of the suggested name. For
                // example, with 5 rows the name is "SMPS5_" followed by the user database tag.
                int index = getResourceTable().getRowCount();
                float vdd = getPowerInfo().getVdd();
                List<Object> initialValues = new ArrayList<Object>();
                String defaultEfficiencyValue = "85";
                initialValues.add(String.format("%s%d_%s", "SMPS", Integer.valueOf(index),
                        PowerMsg.get().DATABASE_USER_TYPE));

                // A Vdd of exactly 0 is treated as unset, and then "1.8" is offered as the input
                // voltage.
                if (vdd != 0) {
                    initialValues.add(vdd + "");
                } else {
                    initialValues.add("1.8");
                }

                // The values are given as strings in this order: name, vin, off current, quiescent
                // current, vout, efficiency. Unlike editRow, no type value is passed.
                initialValues.add("0.0");
                initialValues.add("0.0");
                initialValues.add("1.05");
                initialValues.add(defaultEfficiencyValue);
                EditUserSmpsDialog dialogWindows = new EditUserSmpsDialog(getFrame(), PowerMsg.get().ADD_SMPS_WINDOW,
                        initialValues);

                // The table changes only when the dialog reports its add flag. Otherwise the table
                // and the buttons are left as they were.
                if (dialogWindows.isAddFlag()) {
                    String addName = dialogWindows.getSmpsName();
                    float addVin = dialogWindows.getSmpsVin();
                    float addOffCurr = dialogWindows.getSmpsOffCurr();
                    float addQCurr = dialogWindows.getSmpsQCurr();
                    float addVout = dialogWindows.getSmpsVout();
                    String addType = dialogWindows.getSmpsType();
                    int addEff = dialogWindows.getSmpsEff();
                    ((SmpsTable) getResourceTable()).addItem(addName, addVin, addOffCurr, addQCurr, addVout, addEff,
                            addType, PowerMsg.get().DATABASE_USER_TYPE);
                    getResourceTable().revalidate();
                    // At least one row now exists, so OK, Edit and Remove are all enabled.
                    getOkButton().setEnabled(true);
                    getEditButton().setEnabled(true);
                    getRemoveButton().setEnabled(true);
                    // The new row is found by name because its position in the view can differ
                    // from its position in the model. That view index is then selected.
                    int rowInView = getResourceTable().getIndexInView(addName);
                    Traces.debugTrace("[ParameterPanel] Added row index in the GUI: " + rowInView);
                    getResourceTable().setSelectedRow(rowInView);
                }
            }
        };
    }

    /**
     * Reads the values of the given model row, opens EditUserSmpsDialog pre-filled with them, and
     * on confirmation replaces that row in place through editItem. Whether or not the dialog is
     * confirmed, the selection is restored to the view index captured at the start, and OK is
     * enabled.
     */
    @Override
    protected void editRow(int selectedSmpsRow) {
        String smpsName;
        float vin;
        float vout;
        float offCurr;
        float qCurr;
        String type;
        int efficiency;

        // The view index is captured before the dialog opens so that the same view position can be
        // reselected afterwards, even if the edit changes the row's contents.
        int selectedSmpsInView = this.getResourceTable().getSelectedRowInView();
        TableModel smpsList = this.getResourceTable().getModel();
        smpsName = (String) smpsList.getValueAt(selectedSmpsRow, SmpsTable.NAME_COLUMN_NB);
        vin = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.VIN_COLUMN_NB)).floatValue();
        offCurr = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.OFF_CURR_COLUMN_NB)).floatValue();
        qCurr = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.Q_CURR_COLUMN_NB)).floatValue();
        vout = ((Float) smpsList.getValueAt(selectedSmpsRow, SmpsTable.V_OUT_CURRENT_COLUMN_NB)).floatValue();
        efficiency = ((Integer) smpsList.getValueAt(selectedSmpsRow, SmpsTable.EFF_COLUMN_NB)).intValue();
        type = (String) smpsList.getValueAt(selectedSmpsRow, SmpsTable.TYPE_COLUMN_NB);
        List<Object> initialValues = new ArrayList<Object>();
        // Unlike the Add handler, these values are passed in their boxed types, and the type is
        // added as a seventh entry.
        initialValues.add(smpsName);
        initialValues.add(Float.valueOf(vin));
        initialValues.add(Float.valueOf(offCurr));
        initialValues.add(Float.valueOf(qCurr));
        initialValues.add(Float.valueOf(vout));
        initialValues.add(Integer.valueOf(efficiency));
        initialValues.add(type);

        EditUserSmpsDialog dialogWindows = new EditUserSmpsDialog(this.getFrame(), PowerMsg.get().EDIT_SMPS_WINDOW,
                initialValues);
        if (dialogWindows.isAddFlag()) {
            smpsName = dialogWindows.getSmpsName();
            vin = dialogWindows.getSmpsVin();
            offCurr = dialogWindows.getSmpsOffCurr();
            qCurr = dialogWindows.getSmpsQCurr();
            vout = dialogWindows.getSmpsVout();
            type = dialogWindows.getSmpsType();
            efficiency = dialogWindows.getSmpsEff();
            ((SmpsTable) this.getResourceTable()).editItem(selectedSmpsRow, smpsName, vin, offCurr, qCurr, vout,
                    efficiency, type, PowerMsg.get().DATABASE_USER_TYPE);
            this.getResourceTable().revalidate();
        }
        // This runs even when the dialog is cancelled, so the previous selection is kept either
        // way.
        this.getResourceTable().setSelectedRow(selectedSmpsInView);
        this.getOkButton().setEnabled(true);
    }

    @Override
    protected int getDatabaseColumnId() {
        return 8;
    }

    /**
     * This getter and the ones below supply SMPS-specific message and tooltip texts to the base
     * window.
     */
    @Override
    String getResourceRemovalWarningString() {
        return PowerMsg.get().SMPS_REMOVAL_WARNING_MESSAGE;
    }

    @Override
    String getDeleteResourceString() {
        return PowerMsg.get().DELETE_SMPS_WINDOW;
    }

    @Override
    String getEditTooltip() {
        return PowerMsg.get().EDIT_SMPS_TOOLTIP;
    }

    @Override
    String getDeleteTooltip() {
        return PowerMsg.get().DELETE_SMPS_TOOLTIP;
    }

    @Override
    String getAddTooltip() {
        return PowerMsg.get().ADD_SMPS_TOOLTIP;
    }

}
