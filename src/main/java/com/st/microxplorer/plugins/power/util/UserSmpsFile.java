/*
 * Saves the user-defined SMPS rows of an SmpsTable to UserSmps.xml in the power folder, writing
 * the XML by hand. Any existing file is first renamed to a .bck backup, replacing an older backup,
 * and then a fresh file is written. If an I/O error happens while writing, the backup is renamed
 * back over the target and the error is rethrown, so the previous file comes back.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.powerresource.SmpsTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jdom.output.XMLOutputter;

public final class UserSmpsFile {
    
    /**
     * Used only to log the restore of the backup after a failed write.
     */
    final static Logger LOGGER = Logger.getLogger(UserSmpsFile.class.getName());
    
    /**
     * Throwing here stops this holder of static methods from being instantiated, even through
     * reflection.
     */
    private UserSmpsFile() {
        throw new AssertionError();
    }
    
    public static void saveUserSmpsFile(SmpsTable smpsTable) throws IOException {
     
        String userSmpsFullFileName = SharedServices.getPowerFolderPath() + "/" + "UserSmps.xml";
        File filePath = new File(userSmpsFullFileName);
        // The backup sits next to the target, as UserSmps.xml.bck, and holds at most one earlier
        // version.
        File backup = new File(userSmpsFullFileName + ".bck");

        // The older backup is deleted first so that the rename below has a free target name.
        if (filePath.exists()) {                
            if (backup.exists()) {
                /* Delete the last backup */
                backup.delete();
            }
            /* Backup the current valid file */
            filePath.renameTo(backup);
        }
        filePath.createNewFile();
        
        // Try-with-resources closes both streams before the catch block runs, so the partial file
        // is no longer open when it is deleted there.
        try(FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {            
            try (BufferedWriter fileOutData = new BufferedWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8))) {
                fileOutData.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                fileOutData.write("<Smps xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"file:///C:/Smps.xsd\">\n");
        
                int rowCount = smpsTable.getRowCount();
                
                TableModel tableModel = smpsTable.getModel();
                XMLOutputter xmlOutputter = new XMLOutputter();
        
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    // Only rows whose database column equals the user database type, ignoring
                    // case, are written; all other rows are skipped. The casts require the model
                    // to hold String, Float and Integer values in these columns.
                    String database = (String) tableModel.getValueAt(rowIndex, SmpsTable.DATABASE_NB);
                    
                    if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
                        String smpsName = (String) tableModel.getValueAt(rowIndex, SmpsTable.NAME_COLUMN_NB);
                        float vin = (Float) tableModel.getValueAt(rowIndex, SmpsTable.VIN_COLUMN_NB);
                        float offCurr = (Float) tableModel.getValueAt(rowIndex, SmpsTable.OFF_CURR_COLUMN_NB);
                        float qCurr = (Float) tableModel.getValueAt(rowIndex, SmpsTable.Q_CURR_COLUMN_NB);
                        float vOut = (Float) tableModel.getValueAt(rowIndex, SmpsTable.V_OUT_CURRENT_COLUMN_NB);
                        int eff = (Integer) tableModel.getValueAt(rowIndex, SmpsTable.EFF_COLUMN_NB);
                        String smpsType = (String) tableModel.getValueAt(rowIndex, SmpsTable.TYPE_COLUMN_NB);
                        
                        // Names and types are XML-escaped before being written to the file.
                        fileOutData.write("    <Description Name=\"" + xmlOutputter.escapeAttributeEntities(smpsName) + "\"" + ">" + "\n");
                        // Numbers use Java's default float and int text form, so a Vin of 3.3 is
                        // written as Value="3.3".
                        fileOutData.write("             <Vin Value=\"" + vin + "\"" + "/>" + "\n");
                        fileOutData.write("             <OffCurrent Value=\"" + offCurr + "\"" + "/>" + "\n");
                        fileOutData.write("             <QCurrent Value=\"" + qCurr + "\"" + "/>" + "\n");
                        fileOutData.write("             <Vout Value=\"" + vOut + "\"" + "/>" + "\n");
                        fileOutData.write("             <Efficiency Value=\"" + eff + "\"" + "/>" + "\n");
                        fileOutData.write("             <Type Value=\"" + xmlOutputter.escapeAttributeEntities(smpsType) + "\"" + "/>" + "\n");
                        fileOutData.write("    </Description>\n");
                    }
                }
                
                fileOutData.write("</Smps>\n");
            }
        }
        catch (IOException ex) {
            // The restore runs only if a backup exists. On a first save there is none, and the
            // written file is left as it is.
            if (backup.exists()) {
                LOGGER.info("Restoring user smps file...");
                filePath.delete();
                backup.renameTo(filePath);
            }
            // The original exception is kept as the cause, so callers still see the underlying
            // failure.
            throw new IOException(ex);
        }
    }
}
