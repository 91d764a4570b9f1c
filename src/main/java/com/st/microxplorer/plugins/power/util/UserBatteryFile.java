/*
 * Writes the user-defined batteries held in a battery table to UserBattery.xml in the power
 * plug-in folder under the user's home directory. The previous file is kept as a .bck copy, and
 * that copy is restored if writing fails. Only rows whose database column matches the user
 * database type, ignoring case, are written. Each such row becomes a Description element whose
 * name is escaped as an XML attribute and whose five numeric values are written through Float
 * string conversion.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.powerresource.BatteryTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jdom.output.XMLOutputter;

/**
 *
 *
 * Save user file of batteries.
 *
 *
 */
public final class UserBatteryFile {

    static final Logger LOGGER = Logger.getLogger(UserBatteryFile.class.getName());

    private UserBatteryFile() {
        // Hide implicit public constructor
        throw new AssertionError();
    }

    /**
     * Save the "UserBattery.xml" file corresponding to the batteries defined by the user.
     */
    public static void saveUserBatteryFile(BatteryTable batteryTable) throws IOException {

        String userBatteryFullFileName = SharedServices.getPowerFolderPath() + "/" + "UserBattery.xml";
        File filePath = new File(userBatteryFullFileName);
        File backup = new File(userBatteryFullFileName + ".bck");

        // Create backup file
        if (filePath.exists()) {
            // The older backup is removed before the current file is renamed to take its place, so
            // only one previous generation is kept.
            if (backup.exists()) {
                backup.delete();
            }
            filePath.renameTo(backup);
        }

        // Saved xml file:
        filePath.createNewFile();
        // The try-with-resources closes the writer and the stream before the catch block runs, so
        // on failure the partly written file is no longer open when it is deleted.
        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            BufferedWriter fileOutData = new BufferedWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));) {

            // Save 'UserBattery.xml' file
            // Fill the FileWriter
            fileOutData.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "\n");
            fileOutData.write("<Battery xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"file:///C:/Battery.xsd\">" + "\n");

            int rowCount = batteryTable.getRowCount();
            TableModel tableModel = batteryTable.getModel();
            XMLOutputter xmlOutputter = new XMLOutputter();
            // The row index counts up to the table's row count and is then used directly as a row
            // index into the table's model.
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {

                String database = (String)tableModel.getValueAt(rowIndex, BatteryTable.DATABASE_NB);
                if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
                    String batteryName = (String)tableModel.getValueAt(rowIndex, BatteryTable.NAME_COLUMN_NB);
                    // These casts need the capacity, discharge, voltage and current columns to
                    // hold Float values; a null value is written as the text null inside the
                    // attribute.
                    Float capacity = (Float)tableModel.getValueAt(rowIndex, BatteryTable.CAPACITY_COLUMN_NB);
                    Float selfDischarge = (Float)tableModel.getValueAt(rowIndex, BatteryTable.SELFDISCHARGE_COLUMN_NB);
                    Float nominalVoltage = (Float)tableModel.getValueAt(rowIndex, BatteryTable.NOMINAL_VOLTAGE_COLUMN_NB);
                    Float maxContCurrent = (Float)tableModel.getValueAt(rowIndex, BatteryTable.MAX_CONT_CURRENT_COLUMN_NB);
                    Float maxPulseCurrent = (Float)tableModel.getValueAt(rowIndex, BatteryTable.MAX_PULSE_CURRENT_COLUMN_NB);

                    fileOutData.write("    <Description Name=\"" + xmlOutputter.escapeAttributeEntities(batteryName) + "\"" + ">" + "\n");
                    fileOutData.write("             <Capacity Value=\"" + capacity + "\"" + "/>" + "\n");
                    fileOutData.write("             <SelfDischarge Value=\"" + selfDischarge + "\"" + "/>" + "\n");
                    fileOutData.write("             <NominalVoltage Value=\"" + nominalVoltage + "\"" + "/>" + "\n");
                    fileOutData.write("             <MaxContinuous Value=\"" + maxContCurrent + "\"" + "/>" + "\n");
                    fileOutData.write("             <MaxPulseCurrent Value=\"" + maxPulseCurrent + "\"" + "/>" + "\n");
                    fileOutData.write("    </Description>" + "\n");
                    LOGGER.info(batteryName + " " + capacity + " " + selfDischarge + " " + nominalVoltage + " " + maxContCurrent + " " + maxPulseCurrent);
                }
            }
            fileOutData.write("</Battery>" + "\n");

        } catch (IOException ioException) {
            // The partial file is replaced by the backup only when a backup exists; with no
            // earlier file, the partial file stays in place. In both cases the exception is
            // rethrown wrapped in a new IOException.
            if (backup.exists()) {
                LOGGER.info("Restoring user battery file...");
                filePath.delete();
                backup.renameTo(filePath);
            }
            throw new IOException(ioException);
        }
    }

}
