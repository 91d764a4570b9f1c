package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.SequenceFileProperties;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableFactory;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

/**
 *
 *
 * Shared services.
 *
 *
 */


public final class SharedServices {

    static final Logger LOGGER = Logger.getLogger(SharedServices.class.getName());

    public static boolean loadConfigStatus = false;
    public static boolean importConfigStatus = false;
    public static AbstractSequenceTable currentSequenceTable = null;
    private static UndoRedoManager undoRedoManager = null;

    static public final int UNSUPPORTED_OS = 0;
    static public final int WIN_OS = 1;
    static public final int LINUX_OS = 2;
    static public final int MAC_OS = 3;

    private static PeripheralService peripheralService = new PeripheralService();

    private SharedServices() {
        // Hide implicit public constructor
        throw new AssertionError();
    }


// -----------------------------------------------------------------------------
//  Paths
// -----------------------------------------------------------------------------

    public static String getPowerFolderPath() {

        // get home path
        String userHome = System.getProperty("user.home"); //NOSONAR
        // Backslashes become forward slashes so the composed path uses a single separator style on
        // every OS, e.g. "C:\Users\x" becomes "C:/Users/x/.stm32cubemx/plugins/power".
        userHome = userHome.replace("\\","/");

        // compose path
        String powerFolderPath = userHome + "/.stm32cubemx" + "/plugins/power";

        LOGGER.info("Folder for power plug-in: " + powerFolderPath);

        return powerFolderPath;
    }

    public static String getPowerExamplesFolderPath() {

        File exampleFilePath = new File(MicroXplorer.getDataBaseInstallationPath() + "/plugins/power/examples");

        return exampleFilePath.toString();
    }

    public static String getPowerRfFolderPath() {

        File exampleFilePath = new File(MicroXplorer.getDataBaseInstallationPath() + "/plugins/power/rf");

        return exampleFilePath.toString();
    }


// -----------------------------------------------------------------------------
//  Shared services
// -----------------------------------------------------------------------------

    public static int detectOSInUse() {

        String osName = System.getProperty("os.name").toLowerCase();
        Traces.infoTrace("OS detected: " + osName);

        // Order matters: "darwin" contains "win", so it is not matched here; but any name with
        // "win" is tested before "mac" and "linux" and wins over them.
        if (osName.indexOf("win") >= 0) {
            Traces.infoTrace("You are using Windows");
            return WIN_OS;
        } else if (osName.indexOf("mac") >= 0) {
            Traces.infoTrace("You are using MAC");
            return MAC_OS;
        } else if (osName.indexOf("linux") >= 0) {
            Traces.infoTrace("You are using LINUX");
            return LINUX_OS;
        } else if (osName.indexOf("nix") >= 0 || osName.indexOf("aix") >= 0) {
            Traces.infoTrace("You are using Unix");
            return UNSUPPORTED_OS;
        } else if (osName.indexOf("sunos") >= 0) {
            Traces.infoTrace("You are using Solaris");
            return UNSUPPORTED_OS;
        }

        Traces.infoTrace("Not able to detect OS");
        return UNSUPPORTED_OS;
    }


    /**
     * Splits on single spaces only, so two spaces in a row produce an empty entry, and an empty
     * input gives a list holding one empty string.
     */
    public static List<String> stringToPeriphList(String peripherals) {

        List<String> listOfIPs = new ArrayList<>();

        String[] ips = peripherals.split(" ");
        Collections.addAll(listOfIPs, ips);

        return listOfIPs;
    }

    /**
     * Moves the TIMxy peripherals (five-character names) to the position of the latest timer
     * of the list, when a TIMx peripheral (four-character name) is present too.
     *
     * @param ipList the list of peripherals, modified in place
     * @return the same list
     */
    public static List<String> moveTIMxy(List<String> ipList) {

        List<String> ipTIMxyList = new ArrayList<>();
        // The index is taken before any removal, so after removing a TIMxy that sits earlier, the
        // reinsertion point shifts one place towards the end.
        int indexOfLatestTimer = 0;
        boolean foundTIMx = false;

        for (String ip : ipList) {

            if (ip.startsWith("TIM", 0)) {

                if (ip.length() == 5) {     // only take into account the TIMxy peripherals which have the following naming format: TIM1 (4 caracters) + y index
                    ipTIMxyList.add(ip);
                } else if (!foundTIMx && ip.length() == 4) {    // note that a TIMx peripheral is present
                    foundTIMx = true;
                }

                // indexOf returns the first occurrence, so with duplicate names this is the
                // position of the first copy, not of the current one.
                indexOfLatestTimer = ipList.indexOf(ip);
            }
        }

        // Nothing moves unless both a five-character and a four-character TIM name are present; a
        // list holding only TIMxy names is left as is.
        if ((!ipTIMxyList.isEmpty()) && (foundTIMx)) {
            for (String ipTIMxy : ipTIMxyList) {
                ipList.remove(ipTIMxy);
                ipList.add(indexOfLatestTimer, ipTIMxy);
            }
        }

        return ipList;
    }


    /**
     * TreeSet sorts the names alphabetically and drops duplicates; an empty input gives an empty
     * set rather than a set holding an empty string.
     */
    public static Set<String> stringToPeriphSet(String peripherals) {

        Set<String> coreIps = new TreeSet<>();
        // This array is replaced by the split result whenever it is read, so its size has no
        // effect.
        String[] ips = new String[500];
        if (peripherals.length() > 0) {
            ips = peripherals.split(" ");
        }

        if (peripherals.length() > 0) {
            for (String ip : ips) {
                coreIps.add(ip);
            }
        }

        return coreIps;
    }


    /**
     * Gets the undo redo manager.
     *
     * @return the undo redo manager
     */
    public static UndoRedoManager getUndoRedoManager() {

        if (null == undoRedoManager) {
            undoRedoManager = new UndoRedoManager();
        }
        return undoRedoManager;
    }


    /**
     * Gets the current sequence table.
     *
     * @return the current sequence table
     */
    public static AbstractSequenceTable getCurrentSequenceTable() {

        if (null == currentSequenceTable) {
            currentSequenceTable = SequenceTableFactory.getSequenceTable();
        }
        return currentSequenceTable;
    }


    /**
     * Peripher list to string.
     *
     * @param peripherList: peripherals list used in the use case
     * @return the list of peripherals as string
     */
    public static String peripherListToString(List<String> peripherList) {

        StringBuilder peripherString = new StringBuilder();

        if (!peripherList.isEmpty()) {
            for (String ipName : peripherList) {
                peripherString = addSeparatorToPeripheralName(peripherString, ipName);
            }
        }

        return peripherString.toString();
    }

    /**
     * The first name goes in without a separator, so a first name that is itself empty leaves the
     * builder empty and the next name also gets no leading space.
     */
    private static StringBuilder addSeparatorToPeripheralName(StringBuilder peripherString, String ipName) {

        if (peripherString.length() == 0) {
            peripherString.append(ipName);
        } else {
            String peripheralNameSeparator = " ";
            peripherString.append(peripheralNameSeparator + ipName);
        }
        return peripherString;
    }

    /**
     * Peripher set to string.
     *
     * @param peripherList the peripher list
     * @return the string
     */
    public static String peripherSetToString(Set<String> peripherList) {

        StringBuilder peripherString = new StringBuilder();

        if (!peripherList.isEmpty()) {
            for (String ipName : peripherList) {
                peripherString = addSeparatorToPeripheralName(peripherString, ipName);
            }
        }

        return peripherString.toString();
    }

    /**
     * Same joining rule as the list and set variants, but for any collection; an empty collection
     * gives "".
     */
    public static String peripherCollectionToString(Collection<String> peripherList) {

        String peripherString = "";

        for (String ipName : peripherList) {
            if (peripherString.isEmpty()) {
                peripherString = ipName;
            } else {
                peripherString += " " + ipName;
            }
        }

        return peripherString;
    }


    /**
     * Get list of peripherals used in pinout view and present in PCC
     *
     * @return the list of peripherals used in pinout
     */
    public static List<String> usedPeripheralsInPinoutForPcc() {

        List<String> usedPeripheralsInPinout = new ArrayList<>();

        List<IP> peripheralsUsedInPinout = MxSystem.getMxMcu().getInUseIPs();
        for (IP peripheralUsedInPinout : peripheralsUsedInPinout) {
            String peripheralNameUsedInPinout = peripheralUsedInPinout.getInstanceName();
            // get peripheral used in pinout except for ips not in pcc
            if (!Constant.IPS_NOT_IN_PCC.contains(peripheralNameUsedInPinout)) {
                if (!peripheralNameUsedInPinout.contains("CORTEX_")) {
                    usedPeripheralsInPinout.add(peripheralNameUsedInPinout);
                }
            }
        }

        return usedPeripheralsInPinout;
    }


    /**
     * Gets the property from the MX system.
     *
     * @param key           the key
     * @param defaultValue  the default value
     * @return the property
     */
    public static String getProperty(String key, String defaultValue) {

        String value = MxSystem.getMxSystem().getProperty(key, defaultValue);
        return value;
    }

    /**
     * The number of sequence steps is an optional property that indicates that some
     * properties of steps exist.
     *
     * In case of configuration file, the number of steps is stored in the 'PCC.Seq0'
     * property, that is an information used in the load configuration use case.
     *
     * @return nbSteps the number of steps in the loaded configuration file
     */
    public static String getNumberOfSteps() {

        String nbSteps;

        // Use 'PCC.Seq0' only if it has been set during the load configuration use case.
        if (loadConfigStatus) {
            nbSteps = SharedServices.getProperty("PCC.Seq0", "0");
            // Reset the entry to "0" once it has been read.
            MxSystem.getMxSystem().setProperty("PCC.Seq0", "0");
        } else {
            nbSteps = "0";
        }

        return nbSteps;
    }


    /**
     * batteryLife must be [years, months, days, hours]; e.g. {1, 2, 0, 5} gives "1 year, 2 months,
     * 5 hours" using the unit texts from PowerMsg. Zero fields are skipped and an all-zero or
     * wrong-length array gives "0".
     */
    public static String getLifeEstimation(int[] batteryLife) {

        StringBuilder lifeEstimation = new StringBuilder("");

        if (batteryLife.length == 4) {
            int years = batteryLife[0];
            if (years > 0) {
                lifeEstimation.append(years).append(" ").append(PowerMsg.get().YEAR_UNIT);
                if (years > 1) {
                    lifeEstimation.append("s");
                }
            }

            int months = batteryLife[1];
            if (months > 0) {
                if (lifeEstimation.length() > 0) {
                    lifeEstimation.append(", ");
                }
                lifeEstimation.append(months).append(" ").append(PowerMsg.get().MONTH_UNIT);
                if (months > 1) {
                    lifeEstimation.append("s");
                }
            }

            int days = batteryLife[2];
            if (days > 0) {
                if (lifeEstimation.length() > 0) {
                    lifeEstimation.append(", ");
                }
                lifeEstimation.append(days).append(" ").append(PowerMsg.get().DAY_UNIT);
                if (days > 1) {
                    lifeEstimation.append("s");
                }
            }

            int hours = batteryLife[3];
            if (hours > 0) {
                if (lifeEstimation.length() > 0) {
                    lifeEstimation.append(", ");
                }
                lifeEstimation.append(hours).append(" ").append(PowerMsg.get().HOUR_UNIT);
                if (hours > 1) {
                    lifeEstimation.append("s");
                }
            }
        } else {
            Traces.errorTrace("Battery life data corrupted?");
        }

        if (0 == lifeEstimation.length()) {
            lifeEstimation.append("0");
        }
        return lifeEstimation.toString();
    }


    /**
     * Return the maximum ambiant temperature calculated as: TJmax (Junction MAX temperature) - RthJA x Pint
     * with:
     * RthJA: ThermalResistance
     * Pint (PowerInternal): stepConsumption / 1E9 x selectedVdd
     */
    public static float calculateTaMax(float stepConsumption, float selectedVdd) {

        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        int packageJunctionToAmbientThResistance = powerInfo.getDatasheetThermalResistance();
        int tjMax = powerInfo.getDatasheetTJMax();

        // Calculate Ta max with the current MCU/vdd
        return tjMax - (stepConsumption / 1E9f) * selectedVdd * packageJunctionToAmbientThResistance;
    }


    /**
     * Return the generic wattage value of the MP1
     */
    public static float calculateMp1Wattage(float idd, float vdd, float iddCore, float vddCore) {
        float wattageMp1 = (idd * vdd + iddCore * vddCore);
        return wattageMp1;
    }


    /**
     * Return the generic wattage value of a dual-core H7 MCU
     */
    public static float calculateH7DualCoreWattage(float idd, float vdd) {
        float wattageH7DualCore = (idd * vdd);
        return wattageH7DualCore;
    }


    /**
     * The aim of this function is to know if a specifc IP is present in the Oscillator configuration because some checking need to be done to navigate in PCC.
     */
    public static boolean checkIpInClockConfig(String ipToCheck, String modeSelected, String clockConfig) {

        // initialization
        boolean mcuCheck = false;
        boolean result = false;

        PowerInfo powerInfo = PowerInfo.getPowerInfo();
        String currentSeries = powerInfo.getSeries();
        String currentLine = powerInfo.getLine();

        // check at least the MCU and the mode selected
        String currentMcu = powerInfo.getMcu();
        // check if the current mcu corresponds to an MCU or a list of MCU
        if ((Constant.SERIES_WITH_AUTO_IP_CHECK.contains(currentSeries)) && (Constant.LINES_WITH_AUTO_IP_CHECK.contains(currentLine))) {
            for (String mcuType : Constant.MCU_TYPE_WITH_AUTO_IP_CHECK) {
                if (currentMcu.contains(mcuType)) {
                    mcuCheck = true;
                }
            }
        }

        // Check if necessary mode is selected
        if (mcuCheck && (modeSelected != null) && (clockConfig != null)) {
            for (String mode : Constant.MODES_WITH_AUTO_IP_CHECK) {
                if (modeSelected.equals(mode)) {
                    for (String ip : Constant.IPS_WIH_AUTO_IP_CHECK) {
                        if (clockConfig.contains(ip) && ipToCheck.equals(ip)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Tells whether the digital consumption of an ADC of the STM32F3 series is to be removed,
     * given the other ADCs checked. ADC1/ADC2 and ADC3/ADC4 form two interface pairs; the
     * digital consumption is kept only when exactly one of the pairs is flagged.
     *
     * @param peripheralName the current ADC
     * @param computeAll whether all the combinations are computed
     * @param peripherChecked all the checked peripherals
     * @param nb the number of checked items
     * @return false if the digital consumption is kept
     */
    public static boolean removeDigitalConso(String peripheralName, boolean computeAll, List<String> peripherChecked, int nb) {

        boolean removeDigitalConsoFlag = true;
        boolean interface12 = false;
        boolean interface34 = false;

        // For other series, nb of 0 or names outside ADC1-ADC4, both flags stay false and the
        // result is always true.
        if (PowerInfo.getPowerInfo().getSeries().contentEquals("STM32F3") && nb > 0 && peripheralName.matches("ADC[1-4]")) {
            switch (peripheralName) {
            case "ADC1":
                if (peripherChecked.contains("ADC3") || peripherChecked.contains("ADC4")) {
                    interface34 = true;
                    if (peripherChecked.contains("ADC2") && !computeAll) {
                        interface12 = true;
                    }
                }
                break;
            case "ADC2":
                if (peripherChecked.contains("ADC3") || peripherChecked.contains("ADC4")) {
                    interface34 = true;
                    if (peripherChecked.contains("ADC1")) {
                        interface12 = true;
                    }
                }
                break;
            case "ADC3":
                if (peripherChecked.contains("ADC1") || peripherChecked.contains("ADC2")) {
                    interface12 = true;
                    if (peripherChecked.contains("ADC4") && !computeAll) {
                        interface34 = true;
                    }
                }
                break;
            case "ADC4":
                if (peripherChecked.contains("ADC1") || peripherChecked.contains("ADC2")) {
                    interface12 = true;
                    if (peripherChecked.contains("ADC3")) {
                        interface34 = true;
                    }
                }
                break;
            default:
            }
        }

        if (interface12 ^ interface34) { // Check exclusif
            removeDigitalConsoFlag = false;
        }

        return removeDigitalConsoFlag;
    }


    /**
     * Both file types read the key "prefix.key"; any other load type returns the default without a
     * lookup.
     */
    public static String getProperty(Constant.LoadFileType fromExternalFile, String prefix, String key, String defaultValue) {

        String value;

        if (fromExternalFile == Constant.LoadFileType.FROM_CONFIG_FILE) {
            value = SharedServices.getProperty(prefix + "." + key, defaultValue);
        } else if (fromExternalFile == Constant.LoadFileType.FROM_SEQUENCE_FILE) {
            value = SequenceFileProperties.getInstance().getProperties().getProperty(prefix + "." + key, defaultValue);
        } else {
            value = defaultValue;
        }

        return value;
    }


    /**
     * Check if a string contains an item from a string array
     *
     * @param inputStr the string to search in
     * @param items: all items to check
     * @return a boolean indicating if the string contain the item or not
     */
    public static boolean stringContainsItemFromList(String inputStr, String[] items) {

        for (int i = 0; i < items.length; i++) {
            if (inputStr.contains(items[i])) {
                return true;
            }
        }
        return false;
    }



    /**
     * This function checks if a peripheral is present in the list of peripherals used in the pinout view of the current MCU
     *
     * @param ipName: IP to check
     * @return a boolean indicating if the peripheral is used in the pinout view or not
     */
    public static boolean pinoutUsedPeripherals(String ipName) {

        boolean isPinoutUsedPeripherals = false;
        String peripheralName = peripheralService.getPeripheralName(ipName);

        List<IP> pinoutUsedPeripharalsList = MxSystem.getMxMcu().getInUseIPs();

        if (!pinoutUsedPeripharalsList.isEmpty()) {
            for (IP peripheralsUsed : pinoutUsedPeripharalsList) {
                if (peripheralsUsed.getInstanceName().equals(peripheralName)) {
                    isPinoutUsedPeripherals = true;
                    break;
                }
            }
        }

        return isPinoutUsedPeripherals;
    }


    /**
     * This function checks if an ip is present in the list of IPs used in the pinout view of specific core
     *
     * @param ipName: ipname to check
     * @param coreName: the core on which check
     * @return boolean
     */
    public static boolean pinoutUsedPeripheralsByCore(String ipName, String coreName) {

        boolean isPinoutUsedPeripherals = false;

        List<IP> pinoutUsedPeripharalsList = MxSystem.getMxMcu().getUsedCoreIps(coreName);

        if (!pinoutUsedPeripharalsList.isEmpty()) {
            for (IP peripheralsUsed : pinoutUsedPeripharalsList) {
                // Exact match, so asking for "TIM1" does not match "TIM16" used on that core.
                if (peripheralsUsed.getInstanceName().equals(ipName)) {
                    isPinoutUsedPeripherals = true;
                    break;
                }
            }
        }

        return isPinoutUsedPeripherals;
    }


    /**
     * This function checks if a GPIO is present in the list of GPIOs used in the pinout view
     *
     * @param gpioName: GPIO name to check
     * @return boolean
     */
    public static boolean isGpioUsedInPinoutView(String gpioName) {

        return PowerInfo.getPowerInfo().getUsedGpiosList().contains(gpioName);
    }


    public static void fillComboBoxWithStringItems(JComboBox<String> comboBox, Set<String> itemList) {

        comboBox.removeAllItems();
        // The "choose" placeholder is added only when there is more than one item, so a single
        // item is preselected directly.
        if (itemList.size() > 1) {
            comboBox.addItem(PowerMsg.get().CHOOSE_ITEM);
        }
        for (String item: itemList) {
            comboBox.addItem(item);
        }
    }

}
