/*
 * Holds, as one shared instance, what the power-consumption plugin knows about the selected
 * microcontroller, and answers the questions its views and sequence tables ask. setSingletonFields
 * stores the series, line, MCU name and part number. init then loads the XML databases, finds the
 * die and datasheet matching the part number, builds the use-case list and fills the peripheral
 * and datasheet lists; most other methods read this state, so they need that order. The queries
 * fall into groups: feature flags chosen by series or line string switches, power-mode and SMPS
 * transition rules read from the merged series data, peripheral consumption at the current CPU
 * frequency and core range from the use-case list, and battery or SMPS parameters from either the
 * default or the user database. Transition checks leave their last log text in fields for later
 * reading.
 */
package com.st.microxplorer.plugins.power.mcu;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.st.components.util.ApplicationProperties;
import com.st.microxplorer.db.DbFinder;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.api.APIBattery;
import com.st.microxplorer.plugins.power.api.APIConsumption;
import com.st.microxplorer.plugins.power.api.APIDie;
import com.st.microxplorer.plugins.power.api.APISeries;
import com.st.microxplorer.plugins.power.api.APISmps;
import com.st.microxplorer.plugins.power.api.AllSeriesDatasheets;
import com.st.microxplorer.plugins.power.api.AllSeriesDie;
import com.st.microxplorer.plugins.power.api.AllSeriesLine;
import com.st.microxplorer.plugins.power.api.AllSeriesOperatingPowerMode;
import com.st.microxplorer.plugins.power.api.AllSeriesPowerMode;
import com.st.microxplorer.plugins.power.api.AllSeriesSeries;
import com.st.microxplorer.plugins.power.api.AllSeriesWakeUp;
import com.st.microxplorer.plugins.power.api.AllSeriesWakeUpTimes;
import com.st.microxplorer.plugins.power.api.DieDatasheet;
import com.st.microxplorer.plugins.power.api.DiePeripheral;
import com.st.microxplorer.plugins.power.api.DiePowerMode;
import com.st.microxplorer.plugins.power.api.SmpsCondition;
import com.st.microxplorer.plugins.power.api.SmpsMode;
import com.st.microxplorer.plugins.power.gui.parameterpanel.BlePane;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.rf.BleConsumption;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.mcu.usecaselist.IUseCaseList;
import com.st.microxplorer.plugins.power.mcu.usecaselist.InterpolationData;
import com.st.microxplorer.plugins.power.mcu.usecaselist.UseCaseList;
import com.st.microxplorer.plugins.power.mcu.usecaselist.UseCaseListFactory;
import com.st.microxplorer.plugins.power.mcu.usecaselist.UseCaseListH7Mp1;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class regroups all informations about the current MCU in use
 *
 */
@SuppressWarnings("all")
public final class PowerInfo {

	static final Logger LOGGER = Logger.getLogger(PowerInfo.class.getName());
	/**
	 * The single instance, created lazily by getPowerInfo under CLASS_LOCK; getDmipsFactor and
	 * getPeripheralDigitalConsumption read it directly instead of this, which is the same object
	 * once created.
	 */
	private static PowerInfo powerInfo = null;
	private static final String BATTERY_XML_FILENAME = "Battery.xml";
	private static final String SMPS_XML_FILENAME = "Smps.xml";
	
	// The description object and fields
	private String series; // STM32L0
	private String line; // STM32L0x3 Cat.2
	private String mcu; // STML031C8 (the code acquired from My Mcu pannel for a project)
	// partNumber is set in the same time mcu is set, and for the same reason
	private String partNumber; // STML031C8T6 (the user selection from Mcu selection tab - if no MCU is configured in My MCU)
	/**
	 * Selected temperature; 0 means none is chosen yet, which isIncomplete treats as missing. init
	 * sets a real value only when the database offers exactly one.
	 */
	private int temperature;
	/**
	 * Selected supply voltage; null means none is chosen yet, the unset marker that init and
	 * isIncomplete check.
	 */
	private Float vdd;
	private APIBattery apiBattery;
	/**
	 * Holds batteries loaded from user files by loadUserBatteryFile, kept apart from the default
	 * list in apiBattery; the fetch methods pick one of the two by their database argument.
	 */
	private APIBattery apiUserBattery;
	private APISmps apiSmps;
	/**
	 * User-loaded SMPS data from loadUserSmpsFile, kept apart from the default apiSmps in the same
	 * way as the batteries.
	 */
	private APISmps apiUserSmps;
	
	private APIConsumption apiConsumption;
	private APIDie apiDie;
	private APISeries apiSeries;
	/**
	 * Built by UseCaseListFactory in init; several methods cast it to UseCaseList or
	 * UseCaseListH7Mp1, so they need the factory to have returned that type or a
	 * ClassCastException follows.
	 */
	private IUseCaseList useCaseList;
	private PeripheralList peripheralList;
	private DatasheetList datasheetList;
	/**
	 * Stays empty unless PCC_LOGDIR is set; saveUseCasesFile writes nothing while it is empty.
	 */
	private String logFolder = "";
	/**
	 * Series entry merged from every power plugin directory by loadXMLFiles; null when no
	 * directory has the series. The transition, SMPS and wake-up queries all dereference it, so
	 * they need it loaded.
	 */
	private AllSeriesSeries seriesData;
	/**
	 * docID and dieNumber are cleared by setSingletonFields and filled by setDieAndDatashet from
	 * the first datasheet listing the part number. dieNumber names the die and consumption files
	 * and also gates the transition checker.
	 */
	private String docID = "";
	private String dieNumber = "";
	/**
	 * Logs copied from the sequence table by checkOneTransition and checkOneSmpsTransition; each
	 * check overwrites the previous text.
	 */
	private String logForOneTransition;
	private String smpsLogForOneTransition;
	/**
	 * Uses the Class object itself as the lock, so any code synchronizing on PowerInfo.class
	 * shares it with getPowerInfo.
	 */
	private static final Object CLASS_LOCK = PowerInfo.class;
	/**
	 * Only stored and read back here, through setSmpsTransitionCheckerFlag and
	 * isSmpsTransitionCheckerEnabled.
	 */
	private boolean smpsTransitionCheckerFlag= false;
	private BlePane blePane;
	/**
	 * The six BLE figures are set from outside by the matching setters and only returned here;
	 * nothing in this class derives them.
	 */
	private float bleConsumptionWithSmpsStop2; 
	private float bleConsumptionWithoutSmpsStop2; 
	private float bleConsumptionWithSmpsStop1; 
	private float bleConsumptionWithoutSmpsStop1; 
	private float bleConsumptionWithSmpsStop0; 
	private float bleConsumptionWithoutSmpsStop0; 
	
	/**
	 * Answers the bridge questions asked by isABridgeWithAutoSelection and
	 * isNotABridgeWithAutoSelection.
	 */
	private final PeripheralService peripheralService = new PeripheralService();
	
	
	// Declared Private to prevent using the new operator
	private PowerInfo(){

	}
	
	// Static call to return the reference to the unique instance of this class
	public static PowerInfo getPowerInfo() {
		// Every call enters the lock, so the null check and the creation cannot run twice at once,
		// and at most one instance exists.
		synchronized (CLASS_LOCK) {
			if (powerInfo == null) {
				powerInfo = new PowerInfo();
			}
			
			return powerInfo;
		}
	}

	/**
	 * Must run before init, because loadXMLFiles reads series and setDieAndDatashet searches for
	 * partNumber. Clearing dieNumber and docID keeps a part number with no matching datasheet from
	 * inheriting the previous MCU's values.
	 */
	public void setSingletonFields(String series, String line, String mcuName, String partNumber) {
		this.series = series;
		this.line = line;
		this.mcu = mcuName;
		this.partNumber = partNumber;
		this.dieNumber = "";
		this.docID = "";
	}

	public String getDieNumber() {
		return dieNumber;
	}
	
	/**
	 * Order matters: the XML loading creates the API objects that the use-case list, the
	 * temperature and VDD lists, and the peripheral and datasheet lists all read. The DbException
	 * or FileNotFoundException raised while loading propagates to the caller.
	 */
	public void init() throws DbException, FileNotFoundException {

		// Get the log folder from the environment, then from the system properties
		logFolder = System.getenv("PCC_LOGDIR");
		// The environment variable wins over the system property of the same name; with neither,
		// the folder stays empty and use cases are never saved.
		if (logFolder == null) {
			logFolder = System.getProperty("PCC_LOGDIR");
			if (logFolder == null) {
				logFolder = "";
			}
		}

		this.loadXMLFiles(this.series);
		this.useCaseList = UseCaseListFactory.getUseCaseList();
		List<Integer> temperatureList = this.getTemperatureList();
		// getTemperatureList adds 25 when the database has none, so the list is never empty. A
		// single value is preselected, while several leave 0, so the user must choose and
		// isIncomplete stays true.
		if (temperatureList.size() == 1) {
			this.temperature = temperatureList.get (0);
		} else {
			this.temperature = 0;
		}
		List<String> vddList = this.getVddList();
		// Same rule for VDD: one entry such as "3.0" becomes 3.0f, several leave null. getVddList
		// falls back to "0.0", so a database without VDD yields 0.0f here, not null.
		if (vddList.size() == 1) {
			this.vdd = Float.valueOf(vddList.get(0));
		} else {
			this.vdd = null;
		}
		
		// The use-case list is built only when both values are known; otherwise it stays as the
		// factory made it until a later call such as getAllUseCases or
		// getUseCasesAtOneTemperature.
		if ((this.vdd != null) && (this.temperature > 0)) {
			this.getAllUseCases();
		}
		// Created after loadXMLFiles because setPeripheralList and setDatasheetList read apiDie,
		// which that method creates and loads.
		this.peripheralList = new PeripheralList();

		this.setPeripheralList();
		this.datasheetList = new DatasheetList();
		this.setDatasheetList();
	}

	public String getLogForOneTransition() {
		return logForOneTransition;
	}

	public String getSmpsLogForOneTransition() {
		return smpsLogForOneTransition;
	}

	public DatasheetList getDatasheetList() {
		return datasheetList;
	}

	public String getDocID() {
		return docID;
	}

	public String getSeries() {
		return series;
	}

	public String getLine() {
		return line;
	}

	public String getMcu() {
		return mcu;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public int getTemperature() {
		return temperature;
	}
	
	public Float getVdd() {
		return vdd;
	}

	public float getBleConsumptionWithSmpsStop2() {
		return bleConsumptionWithSmpsStop2;
	}

	public float getBleConsumptionWithoutSmpsStop2() {
		return bleConsumptionWithoutSmpsStop2;
	}

	public float getBleConsumptionWithSmpsStop1() {
		return bleConsumptionWithSmpsStop1;
	}

	public float getBleConsumptionWithoutSmpsStop1() {
		return bleConsumptionWithoutSmpsStop1;
	}

	public float getBleConsumptionWithSmpsStop0() {
		return bleConsumptionWithSmpsStop0;
	}

	public float getBleConsumptionWithoutSmpsStop0() {
		return bleConsumptionWithoutSmpsStop0;
	}
	
	public APIConsumption getApiConsumption() {
		return apiConsumption;
	}
	
	/**
	 * Gets the path of the database log folder
	 * 
	 * @return a string representing the path
	 */
	public String getLogFolder() {
		return logFolder;
	}

	public int getNbUseCasesAvailable() {
		return this.useCaseList.getNbValidUseCases();
	}

	public int getNumberUseCases() {
		return useCaseList.getNumberUseCases();
	}
	
	public PeripheralList getPeripheralList() {
		return peripheralList;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public void setVdd(Float vdd) {
		this.vdd = vdd;
	}

	public void setBlePane(BlePane blePane) {
		this.blePane = blePane;
	}

	public BlePane getBlePane() {
		return blePane;
	}
	
	public void setbleConsumptionWithSmpsStop2(float bleConsumptionWithSMPS) {
		this.bleConsumptionWithSmpsStop2 = bleConsumptionWithSMPS;
	}
	
	public void setbleConsumptionWithoutSmpsStop2(float bleConsumptionWithoutSMPS) {
		this.bleConsumptionWithoutSmpsStop2 = bleConsumptionWithoutSMPS;
	}

	public void setbleConsumptionWithSmpsStop1(float bleConsumptionWithSMPS) {
		this.bleConsumptionWithSmpsStop1 = bleConsumptionWithSMPS;
	}
	
	public void setbleConsumptionWithoutSmpsStop1(float bleConsumptionWithoutSMPS) {
		this.bleConsumptionWithoutSmpsStop1 = bleConsumptionWithoutSMPS;
	}

	public void setbleConsumptionWithSmpsStop0(float bleConsumptionWithSMPS) {
		this.bleConsumptionWithSmpsStop0 = bleConsumptionWithSMPS;
	}
	
	public void setbleConsumptionWithoutSmpsStop0(float bleConsumptionWithoutSMPS) {
		this.bleConsumptionWithoutSmpsStop0 = bleConsumptionWithoutSMPS;
	}
	
	private void setLogForOneTransition(String logForOneTransition) {
		this.logForOneTransition = logForOneTransition;
	}

	private void setSmpsLogForOneTransition(String logForOneTransition) {
		this.smpsLogForOneTransition = logForOneTransition;
	}

	private void setPeripheralList() {
		List<DiePeripheral> peripheralsFound = this.apiDie.getPeripherals();
		this.peripheralList.setPeripherals(peripheralsFound);

	}
	
	private void setDatasheetList() {
		List<DieDatasheet> datasheets = this.apiDie.getDatasheetData();
		this.datasheetList.setDatasheets(datasheets);
	}

	
	/**
	 * Gives the list of all GPIOs available given a Mcu selected
	 */
	public List<String> getGpiosList() {

		// 1/ Retrieve the pin list
		List<String> listPorts = new ArrayList<>();
		// Reads the pin-out of the MCU currently held by MxSystem, so the result follows that
		// selection rather than the part number stored here.
		List<Pin> pinList = MxSystem.getMxMcu().pinOut;

		// 2/ Fill up the list of all ports available
		for (Pin pin : pinList) {
			String portName = pin.getPortName();
			if (!portName.isEmpty()) {
				// A port name such as "PA" gives "GPIOA" from its second character; a non-empty
				// port name shorter than two characters would throw
				// StringIndexOutOfBoundsException. The contains check keeps each port once, in
				// order of first appearance.
				String gpioName = "GPIO" + portName.charAt(1);
				if (!listPorts.contains(gpioName)) {
					listPorts.add(gpioName);
				}
			}
		}

		// 3/ Return ports list
		return listPorts;
	}

	/**
	 * Gives the list of GPIOs used for the current Mcu
	 */
	public List<String> getUsedGpiosList() {

		// 1/ Retrieve the pin list
		List<String> listPorts = new ArrayList<>();
		List<Pin> pinList = MxSystem.getMxMcu().pinOut;

		// 2/ Fill up the list of all ports used
		for (Pin pin : pinList) {
			String portName = pin.getPortName();
			// Same derivation as getGpiosList, but free pins are skipped, so only ports with at
			// least one used pin appear.
			if (!pin.isFree() && (!portName.isEmpty())) {
				String gpioName = "GPIO" + portName.charAt(1);
				if (!listPorts.contains(gpioName)) {
					listPorts.add(gpioName);
				}
			}
		}

		// 3/ Return ports list
		return listPorts;
	}
	
	/**
	 * Loading the xml files from the localised database
	 * 
	 * @param series
	 *            to load
	 */
	private void loadXMLFiles(String series) throws DbException, FileNotFoundException {
		// Battery and SMPS files come from the fixed database path, while the die and consumption
		// files are located through DbFinder by die number.
		String pathName = MicroXplorer.getDataBaseInstallationPath();
		String batteryFullFileName = pathName + "/" + "plugins/power" + "/" + BATTERY_XML_FILENAME;
		String smpsFullFileName = pathName + "/" + "plugins/power" + "/" + SMPS_XML_FILENAME;
		// Fresh API objects are made on every call, so calling init again also drops batteries and
		// SMPS loaded earlier from user files.
		this.apiConsumption = new APIConsumption();
		this.apiBattery = new APIBattery();
		this.apiUserBattery = new APIBattery();
		this.apiSmps = new APISmps();
		this.apiUserSmps = new APISmps();
		this.apiDie = new APIDie();
		this.apiSeries = new APISeries();
		
		// Reset so that the loop below takes the first directory that knows the series as the base
		// entry.
		this.seriesData = null;
		String mainNode = "//AllSeries/Series";
		ArrayList<String> dirList = ApplicationProperties.getDirectories(pathName, "/plugins/power");
		
		// Merge the lines of the series found in every power plugin directory
		for (String dir : dirList) { 
	
			if (new File(dir + "/" + "series.xml").exists()) {
				this.apiSeries.loadAllSeries(dir + "/" + "series.xml");		
			}
			// The first match becomes seriesData. A match from a later directory only contributes
			// its lines, appended to the base entry's line list, so modes and SMPS data come from
			// the first entry. Example: base lines [X] and patch lines [Y] give [X, Y].
			if (this.seriesData == null) {
				this.seriesData = apiSeries.getSeriesData(series, mainNode);
			} else {
				AllSeriesSeries patch = apiSeries.getSeriesData(series, mainNode);
				if (patch != null) {
					this.seriesData.getLines().addAll(patch.getLines());
				}
			}
		}

		if (this.seriesData != null) {
			// The die number must be known before the file names are built; for example, die "415"
			// gives die_415.xml and consumption_die_415.xml.
			this.setDieAndDatashet();
			String dieFullFileName = DbFinder.getFilePathLinkedToMcu("/plugins/power/" + "die_" + this.dieNumber + ".xml");
			String consumptionFullFileName = DbFinder.getFilePathLinkedToMcu("/plugins/power/" + "consumption_die_" + this.dieNumber + ".xml");
			this.apiDie.loadDie(dieFullFileName);
			this.apiConsumption.loadConsumption(consumptionFullFileName);
			// Read in batteries xml file here
			this.apiBattery.loadBattery(batteryFullFileName);
			this.apiSmps.loadSmps(smpsFullFileName);
			
		} else {
			// With no series entry nothing is loaded, and the API objects stay as freshly
			// constructed.
			Traces.errorTrace("seriesData == null !!!");
		}
	}

	
	/**
	 * Check whether the keys features are supported in the consumption estimation view
	 * @return the flag whether the keys features are supported or not
	 */
	public boolean isKeySupported () {
		
		// Two independent tests: the one series in the switch, or any line that
		// isPowerDomainsOnDualCoreMcuType accepts. Either one sets the result to true.
		boolean status = false;
		
		switch (this.series) {
			case "STM32G4":
				status = true;
				break;
				
			default:
				break;
		}
		
		// All power domains supporting H7 Mcus (e.g. H745) need this feature
		if (isPowerDomainsOnDualCoreMcuType()) {
			status = true;
		}
		
		return status;

	}
	
	/**
	 * Check the transition checker feature is enabled or not
	 * @return the flag whether the transition checker feature is enabled or not
	 */
	public boolean isSmpsTransitionCheckerEnabled() {
		
		return smpsTransitionCheckerFlag;
	}
	
  
	public boolean isMcuWithSmps() {
		return isMcuWithSmps (this.getMcu());
	}


	
	public boolean isMcuWithSmps(String mcu) {
		// True only when the series equals the single listed one and the given MCU name ends with
		// "xP"; the no-argument version passes the stored MCU name.
		return this.series.equals("STM32L4") && mcu.endsWith("xP");
	}
	

	public boolean isMcuWithSeveralTemperatures() {
		return isDualCoreMcuType();
	}
	
	public boolean isMcuWithRf() {
		return isMcuWithRf(this.getSeries(), this.getMcu());
	}


	
	public static boolean isMcuWithRf(String series, String mcu) {
		// The result depends on the series argument alone. Being static, it can be called before
		// the singleton is initialised.
		return series.equals("STM32WB");
	}

	/**
	 * Check whether the current Mcu is a STM32MP1
	 * 
	 * @return the boolean flag containing the status of the test.
	 */
	public boolean isMp1Mcu() {
    	// Tests the stored MCU name by prefix, so it needs setSingletonFields to have set a
    	// non-null name; the other prefix tests below share this need.
    	return this.getMcu().startsWith("STM32MP1");
	}

	public boolean isH7OrMp1Mcu() {
		return this.getMcu().startsWith("STM32H7") || this.getMcu().startsWith("STM32MP1");
	}

	public boolean isMcuWithNewDatasheetIdentifier() {

		// The series switch and the line switch run in turn. The second can only turn the flag on,
		// so a line in its list qualifies whatever its series.
		boolean status = false;
		
		switch (this.series) {
			case "STM32MP1":
			case "STM32WB":
			case "STM32G0":
			case "STM32G4":
			case "STM32H7":
				status = true;
				break;
				
			default:
				break;
		}
			
		switch (this.line) {
			case "STM32F7x0 Value line":
			case "STM32L0x0 Value Line":
					status = true;
					break;
				default:
					break;
			}
		
		return status;

	}
	
	public boolean isF4Mcu() {
		return this.getMcu().startsWith("STM32F4");
	}
	
	/**
	 * Tests whether the given peripheral is a bridge and the current Mcu series is supporting the
	 * bridge auto-selection feature
	 * 
	 * @param peripheralName
	 *            a string representing the peripheral name to test
	 * 
	 * @return the boolean flag containing the status of the test.
	 */
	public boolean isABridgeWithAutoSelection(String peripheralName) {
		
		boolean status = false;
		// Both conditions come from PeripheralService. The only difference from
		// isNotABridgeWithAutoSelection is the negated isABridge, so when auto-selection is
		// unsupported both return false.
		if (peripheralService.isBridgeAutoSelectionSupported() && peripheralService.isABridge(peripheralName)) {
			status = true;
		}

		return status;
	}

	/**
	 * Tests whether the given peripheral is not a bridge and the current Mcu series is supporting the
	 * bridge auto-selection feature
	 * 
	 * @param peripheralName
	 *            a string representing the peripheral name to test
	 * 
	 * @return the boolean flag containing the status of the test.
	 */
	public boolean isNotABridgeWithAutoSelection(String peripheralName) {
		
		boolean status = false;
		if (peripheralService.isBridgeAutoSelectionSupported() && !peripheralService.isABridge(peripheralName)) {
			status = true;
		}

		return status;
	}

	public boolean isExamplesFeatureSupported() {
		// Combines the dual-core line test with a plain series comparison; either is enough.
		return isH7DualCoreSupported() || this.series.equals("STM32MP1");
	}

	public boolean isJunctionTemperatureFeatureSupported() {
		return isDualCoreMcuType();
	}

	public boolean isH7DualCoreSupported() {
		
		boolean status = false;
		
		// Matches exact line strings, so a line name spelled any other way falls to the default
		// and yields false.
		switch (this.line) {
			case "STM32H745/755":
			case "STM32H747/757":
				status = true;
				break;
				
			default:
				break;
		}
			
		return status;

	}
	
	public boolean isPowerDomainsOnSingleCoreMcuType() {
		
		boolean status = false;
		
		// Single-core lines with power domains; this list shares no line with the dual-core list
		// in isH7DualCoreSupported.
		switch (this.line) {
			case "STM32H750 Value line":
			case "STM32H742":
			case "STM32H743/753":
				status = true;
				break;
				
			default:
				break;
		}
			
		return status;

	}
	
	
	public boolean isPowerDomainsOnDualCoreMcuType() {
		return isH7DualCoreSupported();
	}
	

	public boolean isNoPowerDomainsDualCoreMcuType() {
		
		boolean status = false;
		
		// A series-level test: every line of that series counts, unlike the line lists above.
		if (this.series.equals("STM32MP1")) {
			status = true;
		}
			
		return status;

	}

	
	public boolean isPowerDomainsMcuType() {
		
		boolean status = false;
		
		if (this.series.equals("STM32H7")) {
			status = true;
		}
			
		return status;

	}

	
	public boolean isDualCoreMcuType() {
		
		boolean status = false;
		
		// Lists three further lines plus the two dual-core lines of isH7DualCoreSupported.
		// isMcuWithSeveralTemperatures and isJunctionTemperatureFeatureSupported both return this
		// result.
		switch (this.line) {
			case "STM32MP151":
			case "STM32MP153":
			case "STM32MP157":

			case "STM32H745/755":
			case "STM32H747/757":
				status = true;
				break;
				
			default:
				break;
		}
			
		return status;
	}

	
	/**
	 * Retrieve die number and datasheet corresponding to one part number.
	 */
	private void setDieAndDatashet() {
		// Search the part number
		List<AllSeriesLine> linesList = seriesData.getLines();
		// Walks lines, then dice, then datasheets, and returns at the first datasheet that
		// contains the part number, so when two dice list it, the earlier one in file order wins.
		// Without a match, dieNumber and docID keep the values set by setSingletonFields.
		for (AllSeriesLine currentLine : linesList) {
			List<AllSeriesDie> dice = currentLine.getDice();
			for (AllSeriesDie currentDie : dice) {
				List<AllSeriesDatasheets> datasheets = currentDie.getDatasheets();
				for (AllSeriesDatasheets currentDatasheet : datasheets) {
					if (currentDatasheet.contains(this.partNumber)) {
						this.dieNumber = currentDie.getNumber();
						this.docID = currentDatasheet.getDocID();
						return;
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Marks as valid the use cases reachable from the previous step
	 * 
	 * @param stepModebefore
	 *            power mode of the previous step
	 * @param stepRangebefore
	 *            range of the previous step
	 * @param runRange
	 *            range to keep, or empty to keep all ranges
	 */
	public void setValidStepsForTransition(String stepModebefore, String stepRangebefore, String runRange) {

		Traces.infoTrace("[PowerInfo] setValidStepsForTransition: " + stepModebefore + "  " + stepRangebefore);
		
		// Needs seriesData loaded. The reachable modes come from the previous step's mode and
		// range via getNextModes, which returns null when that pair is not found; nothing is
		// marked valid then.
		List<AllSeriesOperatingPowerMode> operatingPowerModes = getOperatingPowerModes();

		List<String> nextModes = null;
		if (operatingPowerModes != null) {
			nextModes = getNextModes(operatingPowerModes, stepModebefore, stepRangebefore);
		}
		if (nextModes != null) {
			// nextModes holds mode keys, so each operating mode is matched by getKey here, while
			// getNextModes found the previous step by getName.
			for (AllSeriesOperatingPowerMode currentOperatingMode : operatingPowerModes) {
				// Get current power mode name
				String modeKey = currentOperatingMode.getKey();
				// Check if current power mode is available by using transitionList table
				if (nextModes.contains(modeKey)) {
					String currentMode = currentOperatingMode.getName();
					// Get ranges of current power modes
					List<String> ranges = currentOperatingMode.getRanges();
					// If no ranges, they are directly under the powerMode
					if (ranges.isEmpty()) {
						ranges = getAvailableRangesList(currentMode);
					}
					// Get range names
					for (String currentRange : ranges) {
						// If run range is empty, add all modes and ranges to list
						if (runRange.isEmpty()) {
							// runRange must not be null, since isEmpty is called on it first. When
							// it is empty, every range of a reachable mode is marked; for example,
							// a mode with ranges R1 and R2 marks both pairs.
							setValidUseCases(currentMode, currentRange);
						} else {
				
							// Otherwise add only the range matching the run range
							if (currentRange.equalsIgnoreCase(runRange)) {
								setValidUseCases(currentMode, currentRange);
							}
						}
					}
				}
			}
			
		}	
	}
	
	/**
	 * Phase one gathers candidates. With no previous SMPS mode, every mode name is a candidate.
	 * Otherwise, for the mode named smpsModeBefore, each next mode without conditions is taken,
	 * and each with conditions is taken if any condition holds for the previous step's mode and
	 * range. Phase two drops candidates whose own top-level conditions all fail for the current
	 * step mode. Example: previous A lists B (no conditions) and C (condition met); if C's
	 * top-level conditions fail now, the result is [B].
	 */
	public List<String> getNextSmpsModes(List<SmpsMode> smpsTransitionModes, String smpsModeBefore, String currentStepMode, String stepRangebefore, String stepModeBefore) {
		
		// Get the next SMPS modes from the current SMPS mode
		List<String> nextPossibleModes = new ArrayList<>();

		// Check if next SMPS modes can be found directly if not only a undefined mode can be mapped
		
		for (SmpsMode mode : smpsTransitionModes) {
			String modeName = mode.getSmpsModeName();
			// smpsModeBefore must not be null. The empty string is the no-previous-mode case and
			// makes every listed mode a candidate, in list order.
			if (modeName.equals(smpsModeBefore) || smpsModeBefore.equals("")) {
				if (smpsModeBefore.equals("")) {
					nextPossibleModes.add(modeName);
				} else {
					
					List<SmpsMode> smpsModes = mode.getNextSmpsModes();
					for(SmpsMode currentMode : smpsModes) {
						
						List<SmpsCondition>nextModeConditions = currentMode.getConditions();
						// The contains checks keep each candidate once, even when several
						// conditions or several next-mode entries name it.
						if ((nextModeConditions.isEmpty()) && !nextPossibleModes.contains(currentMode.getSmpsModeName())) {
							nextPossibleModes.add(currentMode.getSmpsModeName());
						}
						for (SmpsCondition condition : nextModeConditions) {
							
							if (condition.isValid(stepModeBefore, stepRangebefore) && !nextPossibleModes.contains(currentMode.getSmpsModeName())) {		
								nextPossibleModes.add(currentMode.getSmpsModeName());
							}
						}
						
					}
				}
				
			}
		}

		// Filtering works on a copy, so removals do not disturb the loop over nextPossibleModes,
		// which would otherwise throw ConcurrentModificationException.
		List<String> nextSmpsAvailableModes = new ArrayList<>(nextPossibleModes);
		for (String selectedMode: nextPossibleModes) {
			
			for (SmpsMode mode : smpsTransitionModes) {
				String modeName = mode.getSmpsModeName();
				if (modeName.equals(selectedMode))  {
					List<SmpsCondition> conditions = mode.getConditions();
					if (!conditions.isEmpty()) {
						boolean currentModeValid = false;
						for (SmpsCondition condition : conditions) {
							
							// Top-level conditions are evaluated against the current step mode
							// with an empty range argument; one that holds is enough to keep the
							// candidate.
							if (condition.isValid(currentStepMode,"")) {
								currentModeValid = true;
								break;
							}
						}
						// If no contidion is true, we can remove the possible smps mode from the actual valid transition list
						if (!currentModeValid) {
							// remove(Object) takes out one occurrence. Candidates are never
							// duplicated, so this drops the mode entirely.
							nextSmpsAvailableModes.remove(modeName);
						}
					}

				}	
				
			}
		}
		return nextSmpsAvailableModes;
	}

	/**
	 * Decided by the modes named smpsTransitionMode: true when one has no conditions or any of its
	 * conditions holds for the current step mode. False when none passes, including when the name
	 * is not listed at all.
	 */
	private boolean checkSmpsTopLevelConditions(List<SmpsMode> smpsTransitionModes, String smpsTransitionMode, String stepModeCurrent) {
		for (SmpsMode mode : smpsTransitionModes) {
			String modeName = mode.getSmpsModeName();
			if (modeName.equals(smpsTransitionMode))  {
				List<SmpsCondition> conditions = mode.getConditions();
				
				if (!conditions.isEmpty()) {
					for (SmpsCondition condition : conditions) {
						
						if (condition.isValid(stepModeCurrent,"")) {
							return true;
						}
					}
				} else {
					return true;
				}	
			}	
			
		}
		
		return false;
	}
	
	
	
	public List<String> getValidStepsForSmpsTransition(String smpsModeBefore, String stepModecurrent,  String stepRangeCurrent, String stepRangebefore, String stepModeBefore) {
		
		// Get the next SMPS modes from the current SMPS mode
		
		// Read SMPS modes from the series data
		List<SmpsMode> smpsTransitionModes = getSmpsModes();
		
	
		// If no SMPS mode is defined or Step mode and Step Range are unchanged
		if(smpsModeBefore.equals("") || ((stepModecurrent.equals(stepModeBefore)) && (stepRangeCurrent.equals(stepRangebefore)))) {
			// With no previous SMPS mode, or with step mode and range both unchanged, the full
			// next-mode computation runs. For example, an empty previous mode gives every listed
			// SMPS mode that passes its top-level conditions.
			return getNextSmpsModes(smpsTransitionModes, smpsModeBefore,stepModecurrent, stepRangebefore,stepModeBefore);
			
		} else {
			
			// If defined SMPS mode is still valid we return the SMPS mode, otherwise an empty list
			if (checkSmpsTopLevelConditions(smpsTransitionModes, smpsModeBefore, stepModecurrent)) {
				// When the step mode or range changed, only the previous SMPS mode can be offered,
				// and only if its top-level conditions still hold for the new step mode.
				// Collections.singletonList is immutable, so callers must not add to the returned
				// list.
				return Collections.singletonList(smpsModeBefore);
			} else {
				return new ArrayList<>();
			}	
		}
	}
	
	/**
	 * Passes the series' operating power modes to the table's own check and keeps its log, so
	 * getLogForOneTransition afterwards reports this call. Needs seriesData loaded.
	 */
	public boolean checkOneTransition(AbstractSequenceTable sequenceTable,int oldstepidx, int stepidx) {

		
		List<AllSeriesOperatingPowerMode> operatingPowerModes = getOperatingPowerModes();

		boolean result = sequenceTable.checkOneTransition(operatingPowerModes, oldstepidx, stepidx);
		
		this.setLogForOneTransition(sequenceTable.getLogForOneTransition());
			
		return result;
	}

	/**
	 * Same pattern for SMPS modes: the table checks the step pair, and its SMPS log replaces
	 * smpsLogForOneTransition.
	 */
	public boolean checkOneSmpsTransition(SequenceTableSmps sequenceTable,int oldstepidx, int stepidx) {

		
		List<SmpsMode> smpsModes = getSmpsModes();
		
		
		boolean result = sequenceTable.checkOneSmpsTransition(smpsModes, oldstepidx, stepidx);
		
		this.setSmpsLogForOneTransition(sequenceTable.getSmpsLogForOneTransition());
			
		return result;
	}

	/**
	 * Returns the table's verdict only; unlike the two transition checks, no log is copied.
	 */
	public boolean checkSmpsModeOfOneStep(SequenceTableSmps sequenceTable) {

		
		List<SmpsMode> smpsModes = getSmpsModes();
		
		
		return sequenceTable.checkSmpsModesWithCurrentStepPowerMode(smpsModes);
	}

	
	private List<AllSeriesOperatingPowerMode> getOperatingPowerModes() {
		return seriesData.getOperatingPowerModes();
	}

	private List<SmpsMode> getSmpsModes() {
		return seriesData.getSmpsModes();
	}
	
	/**
	 * Picks the first operating mode whose name equals stepModebefore, ignoring case, and whose
	 * ranges contain stepRangebefore exactly; when a mode lists no ranges, the use-case ranges are
	 * used. Returns that mode's next-mode keys, or null when no mode matches.
	 */
	public List<String> getNextModes(List<AllSeriesOperatingPowerMode> operatingPowerModes, String stepModebefore, String stepRangebefore) {
		
		List<String> nextModes = null;
		for (AllSeriesOperatingPowerMode currentOperatingMode : operatingPowerModes) {
			String modeName = currentOperatingMode.getName();
			// Get ranges of current step mode
			List<String> ranges = currentOperatingMode.getRanges();
			// If no ranges for operating mode list, we need to list them from list of use cases
			if (ranges.isEmpty()) {
				ranges = getAvailableRangesList(modeName);
			}
			if (stepModebefore.equalsIgnoreCase(modeName) && ranges.contains(stepRangebefore)) {
				nextModes = currentOperatingMode.getNextModes();
				break;
			}
			
		}
		return nextModes;
  }

	/**
	 * Searches the modes by name, ignoring case. Within a matching mode, every wake-up node that
	 * contains the current die number replaces the previous result, so the last such node wins.
	 * Returns null with a warning when none matched, and null without a warning when the series
	 * has no mode list.
	 */
	public List<AllSeriesWakeUp> getAllSeriesWakeUp(String wakeUpmodeName) {			
		List<AllSeriesWakeUp> wakeUpTimeValues = null;
		List<AllSeriesPowerMode> powerModes = seriesData.getModes();
		if (powerModes != null) {
			for(AllSeriesPowerMode currentMode : powerModes) {
				String modeName = currentMode.getModeName();

				if (modeName.equalsIgnoreCase(wakeUpmodeName)) {
					List<AllSeriesWakeUpTimes> wakeUpNodes = currentMode.getWakeUpNodes();
					for(AllSeriesWakeUpTimes currentNode : wakeUpNodes) {
						
						if (currentNode.contains(this.dieNumber)) {
						wakeUpTimeValues = currentNode.getWakeUpNodes();
						}
					}
				}
			}
			if (wakeUpTimeValues == null) {
				Traces.warningTrace("Empty list of wake up times returned!!! ");
			} 
		} 
		return wakeUpTimeValues;
		
	}

	
	public void resetUseCasesList(boolean flag) {
		this.useCaseList.resetUseCasesList(flag);
	}

	private void setValidUseCases(String mode, String range) {
		((UseCaseList)this.useCaseList).setValidUseCases(mode, range);
	}
	
	// Method to add a new battery via user input interface

	public void loadUserBatteryFile(String batteryFullFileName) throws DbException {
		// A null name is a caller error. A path that does not exist is ignored silently and leaves
		// the user battery list unchanged.
		if (batteryFullFileName == null) {
			throw new IllegalArgumentException("Null argument passed to PowerInfo.loadUserBatteryFile()");
		}
		
		File filePath = new File(batteryFullFileName);
		
		if (filePath.exists()) {
			this.apiUserBattery.loadBattery(batteryFullFileName);
		}
	
	}

	/** This method returns the value of a tag in power section of the die_XXX file  */

	public float getDatasheetMaxCurrent() {
		return this.apiDie.getMaxCurrent();
	}
	
	public int getDatasheetTJMax() {
		return this.apiDie.getTJMax();
	}
	
	public int getDatasheetThermalResistance() {
		return this.apiDie.getThermalResistance();
	}
	

	/**
	 * Matches the stored docID against the die's datasheets and formats the first match; without a
	 * match the default text is returned. Example with the new identifier: datasheet ID "1234" and
	 * revision "5" give "DS1234_Rev5".
	 */
	public String getDatasheetDocIDAndRevision() {		
		
		// Trying to fill datasheet List with original values
		String datasheet = "not yet available";
		
		List<DieDatasheet> dSList = this.apiDie.getDatasheetData();
		for (DieDatasheet currentDatasheet : dSList) {
			String localDocID = currentDatasheet.getDocId();
			// contentEquals compares exact characters, so a difference in case prevents a match.
			if (localDocID.contentEquals(this.docID)) {
				// Legacy Mcus use the document ID rather than the datasheet number
				if (!isMcuWithNewDatasheetIdentifier()) {
					// docID 027693 is reported as "ST Restricted" rather than with a revision number
					if (this.docID.equals("027693")) {
						datasheet = "ST Restricted";
						
					} else {
						// The legacy format joins the document ID and the revision; for example,
						// document "012345" with revision "3" gives "012345_Rev3".
						datasheet = this.docID + "_Rev" + currentDatasheet.getRevision();
					}
					
				} else {
					datasheet = "DS" + currentDatasheet.getDataSheetId() + "_Rev" + currentDatasheet.getRevision();				
				}

				break;
			}
		}
		
		return datasheet;
	}

	/**
	 * Uses the same docID match as getDatasheetDocIDAndRevision. A matching datasheet with an
	 * empty internet ID also yields the default text.
	 */
	public String getDatasheetInternetId() {		
		
		// Trying to fill datasheet List with original values
		String datasheetInternetId = "not yet available";
		
		List<DieDatasheet> dSList = this.apiDie.getDatasheetData();
		for (DieDatasheet currentDatasheet : dSList) {
			String localDocID = currentDatasheet.getDocId();
			if (localDocID.contentEquals(this.docID)) {
				datasheetInternetId = currentDatasheet.getInternetId(); 
				if (datasheetInternetId.isEmpty()) {
					datasheetInternetId = "not yet available";
				}
				break;
			}
		}
		
		return datasheetInternetId;
	}
	
	public List<Integer> getTemperatureList() {
		// Default to 25 degrees when the database gives no temperature
		List<Integer> temperaturesList = this.apiConsumption.getTemperatureList();
		// The fallback is added to the list the API returned, and that list is handed back, so a
		// database without temperatures yields one entry, which init then preselects.
		if (temperaturesList.isEmpty()) {
			temperaturesList.add(25);
		} 
		return temperaturesList;
	}
	
	public List<String> getVddList() {
		// Default to "0.0" when the database gives no VDD
		List<String> vddList = this.apiConsumption.getVddList();
		// init parses the entries with Float.valueOf, so the fallback must stay a parseable number
		// string.
		if (vddList.isEmpty()) {
			vddList.add("0.0");
		} 
		return vddList;
	}
	public List<BleConsumption> getBleConsumption() {
		List<BleConsumption> bleConsumptionList = new ArrayList<>();
		// Reads ble.json from the RF folder that SharedServices supplies.
		String jsonBleScanningFile = SharedServices.getPowerRfFolderPath() + File.separator + "ble" + ".json";

		// Try-with-resources closes the reader, and with it the FileReader, on every path. A
		// missing file raises FileNotFoundException, which is an IOException, so it is logged and
		// the empty list is returned.
		try (JsonReader jsonRfReader = new JsonReader(new FileReader(jsonBleScanningFile))) {
			// The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
			// build BleConsumption objects rather than maps.
			Type rfListType = new TypeToken<ArrayList<BleConsumption>>(){}.getType();

			bleConsumptionList = new Gson().fromJson(jsonRfReader, rfListType);

		} catch (IOException e) {
			LOGGER.error("Error reading Json file: " + e);
		}
		
		return bleConsumptionList;
	}



	
	public List<String> getDefaultSmpsList() {
		return this.apiSmps.getSmpsList();
	}

	public List<String> getUserSmpsList() {
		return this.apiUserSmps.getSmpsList();
	}
	
	/**
	 * Like every fetch method below, a null description returns the zero default without a lookup.
	 * A database equal to the default type, ignoring case, reads the built-in Smps.xml data, and
	 * any other value reads the user-loaded data. The database argument must not be null.
	 */
	public float fetchSmpsVin(String smpsDescription, String database) {
		float vin = 0.0f;
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				vin = this.apiSmps.getSmpsVin(smpsDescription);
			} else {
				vin = this.apiUserSmps.getSmpsVin(smpsDescription);
			}
		}
		
		return vin;
	}
	
	public float fetchSmpsVout(String smpsDescription, String database) {
		float vout = 0.0f;
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				vout = this.apiSmps.getSmpsVout(smpsDescription);
			} else {
				vout = this.apiUserSmps.getSmpsVout(smpsDescription);
			}
		}
		
		return vout;
	}
	
	public float fetchSmpsOffCurr(String smpsDescription, String database) {
		float offCurr = 0.0f;
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				offCurr = this.apiSmps.getOffCurrent(smpsDescription);
			} else {
				offCurr = this.apiUserSmps.getOffCurrent(smpsDescription);
			}
		}
		
		return offCurr;
	}
	
	public float fetchSmpsQCurr(String smpsDescription, String database) {
		float qCurr = 0.0f;
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				qCurr = this.apiSmps.getSmpsQCurrent(smpsDescription);
			} else {
				qCurr = this.apiUserSmps.getSmpsQCurrent(smpsDescription);
			}
		}
		
		return qCurr;
	}
	
	public int fetchSmpsEff(String smpsDescription, String database) {
		int eff = 0;
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				eff = this.apiSmps.getSmpsEfficiency(smpsDescription);
			} else {
				eff = this.apiUserSmps.getSmpsEfficiency(smpsDescription);
			}
		}
		
		return eff;
	}
	
	public String fetchSmpsType(String smpsDescription, String database) {
		String type = "";
		
		if (smpsDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				type = this.apiSmps.getSmpsType(smpsDescription);
			} else {
				type = this.apiUserSmps.getSmpsType(smpsDescription);
			}
		}
		
		return type;
	}
	
	public void loadUserSmpsFile(String smpsFullFileName) throws DbException {
		// Mirrors loadUserBatteryFile: a null name throws IllegalArgumentException, and a missing
		// file is ignored.
		if (smpsFullFileName == null) {
			throw new IllegalArgumentException("Null argument passed to PowerInfo.loadUserSmpsFile()");
		}
		
		File filePath = new File(smpsFullFileName);
		
		if (filePath.exists()) {
			this.apiUserSmps.loadSmps(smpsFullFileName);
		}
	}
	
	public List<String> getDefaultBatteryList() {
		return this.apiBattery.getBatteryList();
	}

	public List<String> getUserBatteryList() {
		return this.apiUserBattery.getBatteryList();
	}
	
	/**
	 * Same selection rule as the SMPS fetch methods: a null description gives 0.0f, the default
	 * database type picks the Battery.xml data, and anything else picks the user file.
	 */
	public float fetchBatteryCapacity(String batteryDescription, String database) {
		float batteryCapacity = 0.0f;
		
		if (batteryDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				batteryCapacity = this.apiBattery.getBatteryCapacity(batteryDescription);
			} else {
				batteryCapacity = this.apiUserBattery.getBatteryCapacity(batteryDescription);
			}
		}
		
		return batteryCapacity;
	}
	
	public float fetchBatterySelfDischarge(String batteryDescription, String database) {
		float batterySelfDischarge = 0.0f;
		
		if (batteryDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				batterySelfDischarge = this.apiBattery.getBatterySelfDischarge(batteryDescription);
			} else {
				batterySelfDischarge = this.apiUserBattery.getBatterySelfDischarge(batteryDescription);
			}
		}
		
		return batterySelfDischarge;
	}
	
	public float fetchBatteryNominalVoltage(String batteryDescription, String database) {
		float batteryNominalVoltage = 0.0f;
		
		if (batteryDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				batteryNominalVoltage = this.apiBattery.getBatteryNominalVoltage(batteryDescription);
			} else {
				batteryNominalVoltage = this.apiUserBattery.getBatteryNominalVoltage(batteryDescription);
			}
		}
		
		return batteryNominalVoltage;
	}

	public float fetchBatteryMaxContinuous(String batteryDescription, String database) {
		float batteryMaxContinuous = 0.0f;
		
		if (batteryDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				batteryMaxContinuous = this.apiBattery.getBatteryMaxContinuous(batteryDescription);
			} else {
				batteryMaxContinuous = this.apiUserBattery.getBatteryMaxContinuous(batteryDescription);
			}
		}
		
		return batteryMaxContinuous;
	}

	public float fetchBatteryMaxPulseCurrent(String batteryDescription, String database) {
		float batteryMaxPulseCurrent = 0.0f;
		
		if (batteryDescription != null) {
			if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_DEFAULT_TYPE)) {
				batteryMaxPulseCurrent = this.apiBattery.getBatteryMaxPulseCurrent(batteryDescription);
			} else {
				batteryMaxPulseCurrent = this.apiUserBattery.getBatteryMaxPulseCurrent(batteryDescription);
			}
		}
		
		return batteryMaxPulseCurrent;
	}


	// The transition checker is supported for L0, L1, WB, H7 and G4 series,
	// for L4 except die 464, and for the G0x1 line except die 466
	
	public boolean isTransitionCheckerSupported() {

		boolean isTransitionCheckerSupported = false;
		
		switch (this.series) {
			case "STM32L0":
			case "STM32L1":
			case "STM32WB":
			case "STM32H7":
			case "STM32G4":
				isTransitionCheckerSupported = true;
				break;

				
			case "STM32L4":
				// The excluded die is compared with the die number found during init, so this
				// answer changes with the part number.
				if (!this.dieNumber.equals("464")) {
					isTransitionCheckerSupported = true;
				}
				break;
				
			case "STM32G0":
				// getPowerInfo() returns this same instance, so this reads the stored line. The
				// line must match exactly and the die must differ from the excluded one.
				if ((getPowerInfo().getLine().equals("STM32G0x1")) && !this.dieNumber.equals("466")) {
					isTransitionCheckerSupported = true;
				}
				break;
				
			default:
				break;
		}

		return isTransitionCheckerSupported;
	}
	/**
	 * Method that can be used to check if consumption estimation can still be applied (debug)
	 * 
	 * @return true when part number, temperature or vdd is missing
	 */
	public boolean isIncomplete() {

		Traces.debugTrace("[PowerInfo/isIncomplete] partNumber: " + this.partNumber + 
	    	" / temperature: " + this.temperature + 
	    	" / vdd: " + this.vdd);
		
		// 0 and null are the unset markers from init, so this stays true until the user picks a
		// temperature and a VDD whenever the database offers several.
		return this.partNumber == null ||
				this.temperature == 0 || 
				this.vdd == null;

	}
	
	private float getRamDmipsFactor() {
		return this.apiDie.getRamDmipsFactor();
	}
	
	private float getFlashDmipsFactor() {
		return this.apiDie.getFlashDmipsFactor();
	}
	
	/**
	 * RAM is tested first, so a fetch type containing both RAM and FLASH gets the RAM factor. ITCM
	 * counts as flash only when isH7OrMp1Mcu holds; any other type returns 0.0f.
	 */
	public float getDmipsFactor(String fetchType) {
		float dmipsFactor = 0.0f;
		if (fetchType.contains("RAM")) {
			dmipsFactor = getRamDmipsFactor();
		} else if (fetchType.contains("FLASH") || (powerInfo.isH7OrMp1Mcu() && fetchType.contains("ITCM"))) {
			dmipsFactor = getFlashDmipsFactor();
		}
		return dmipsFactor;
	}

	/**
	 * Both overloads use only the mode name; the peripheral list answers from the die data loaded
	 * in init.
	 */
	public List<String> getPeripherList(String refName, String modeName, String vcoreName) {
		return this.peripheralList.getPeripheralsByMode(modeName);
	}
	
	public List<String> getPeripherList(String refName, String modeName) {
		return this.peripheralList.getPeripheralsByMode(modeName);
	}

	/**
	 * Returns a frequency in hertz chosen by exact line name, e.g. 72000000 for 72 MHz; a line not
	 * listed gives 0 after a warning.
	 */
	public float getMaxCPUFreq() {
		float maxCPUFreq = 0;
		switch(this.line) {
		case "STM32F105/107":
			maxCPUFreq = 72000000;
			break;
		case "STM32F100 Value Line":
			maxCPUFreq = 24000000;
			break;
		case "STM32F103":
			maxCPUFreq = 72000000;
			break;
		case "STM32F102":
			maxCPUFreq = 48000000;
			break;
		case "STM32F101":
			maxCPUFreq = 36000000;
			break;
		case "STM32F2x5":
			maxCPUFreq = 120000000;
			break;
		case "STM32F2x7":
			maxCPUFreq = 120000000;
			break;
			
		default:
			// Unknown line: the max frequency stays undefined
			Traces.warningTrace("Max frequency not found !");
		}
		return maxCPUFreq;
	}

	/**
	 * Derives a peripheral's bus clock from the CPU frequency in MHz. Family defaults for the APB
	 * prescalers and the AHB ceiling are set first, and each later matching line test overwrites
	 * the earlier ones. The prescaler named for the peripheral divides the frequency or, for AHB,
	 * caps it, and the peripheral's own maximum caps the result. Example: 216 MHz for an APB1
	 * peripheral with prescaler 4 gives 216 / 4 = 54 before the maximum cap.
	 */
	private float getCPUFreq(String partnumber, String step, String range, String peripheralName, float cpuMhzFrequency) {
		float localCpuMhzFrequency = cpuMhzFrequency;
		int apb1Prescaler = 4;
		int apb2Prescaler = 2;
		int ahbMaxFreq = 180;
		if (this.line.contains("STM32F7")) {
			apb1Prescaler = 4;
			apb2Prescaler = 2;
			ahbMaxFreq = 216;
		}
		int apb3Prescaler = 4;
		int apb4Prescaler = 4;
		// For these lines the AHB ceiling follows the voltage scaling range string; an unlisted or
		// null range keeps the 180 default.
		if (this.line.contains("STM32H7") || this.line.contains("STM32MP1")) {
			apb1Prescaler = 4;
			apb2Prescaler = 4;
			if (range != null) {
				switch(range) {
				case "VOS0: Scale0":
				case "VOS1: Scale1-High":
					ahbMaxFreq = 200;
					break;
				case "VOS2: Scale2-Medium":
					ahbMaxFreq = 150;
					break;
				case "VOS3: Scale3-Low":
					ahbMaxFreq = 100;
					break;
				}
			}
		}
		if (this.line.contains("STM32F42") || this.line.contains("STM32F43") || this.line.contentEquals("STM32F469/479")) {
			apb1Prescaler = 4;
			apb2Prescaler = 2;
			ahbMaxFreq = 180;
		}
		if (this.line.contentEquals("STM32F405/415") || this.line.contentEquals("STM32F407/417")) {
			apb1Prescaler = 4;
			apb2Prescaler = 2;
			ahbMaxFreq = 168;
		}
		if (this.line.contentEquals("STM32F401")) {
			apb1Prescaler = 2;
			apb2Prescaler = 1;
			ahbMaxFreq = 84;
		}
		if (this.line.contentEquals("STM32F411") || this.line.contentEquals("STM32F410") || this.line.contentEquals("STM32F412") || this.line.contentEquals("STM32F413/423")) {
			apb1Prescaler = 2;
			apb2Prescaler = 1;
			ahbMaxFreq = 100;
		}
		if (this.series.contentEquals("STM32F3")) {
			apb1Prescaler = 2;
			apb2Prescaler = 1;
			ahbMaxFreq = 72;
		}

		// A null prescaler means no bus division or AHB cap applies; the max-frequency cap below
		// still does.
		String peripheralPrescaler = this.peripheralList.getPeripheralPrescaler(peripheralName);
		// Bus prescalers are only applied for MP1, H7, F4, F7 and F3 series
		if (peripheralPrescaler != null && (this.series.contentEquals("STM32MP1") || this.series.contentEquals("STM32H7") || this.series.contentEquals("STM32F4") || this.series.contentEquals("STM32F7") || this.series.contentEquals("STM32F3"))) {
			if (peripheralPrescaler.equals("APB1")) {
				localCpuMhzFrequency /= apb1Prescaler;
			}
			if (peripheralPrescaler.equals("APB2")) {
				localCpuMhzFrequency /= apb2Prescaler;
			}
			if (peripheralPrescaler.equals("APB3")) {
				localCpuMhzFrequency /= apb3Prescaler;
			}
			if (peripheralPrescaler.equals("APB4")) {
				localCpuMhzFrequency /= apb4Prescaler;
			}
			// AHB peripherals are capped rather than divided: 240 MHz becomes 200 when the ceiling
			// is 200, while 120 stays 120.
			if (peripheralPrescaler.contains("AHB")) {
				if (localCpuMhzFrequency >  ahbMaxFreq) {
					localCpuMhzFrequency = ahbMaxFreq;
				}
			}
		}
		
		
		// The peripheral's own maximum, when defined, caps the value last; for example, an APB
		// result of 54 with a maximum of 50 returns 50.
		Float maxFreq = this.peripheralList.getPeripheralMaxFreq(peripheralName);
		if (maxFreq != null) {
			if (localCpuMhzFrequency > maxFreq) {
				localCpuMhzFrequency = maxFreq;
			}
		}
		
		return localCpuMhzFrequency;
	}
	
	/**
	 * Returns analog plus digital consumption. The per-MHz table value, read at the series' fixed
	 * VDD, is combined with the frequency through Compute.multiply and added to the global table
	 * value. A negative frequency is treated as 0, and only the series routed through getCPUFreq
	 * get bus division and caps.
	 */
	private float getPeripheralTotalConsumption(String partnumber, String step, String range, String peripheralName, float cpuMhzFrequency, Float vdd) {
		int peripheralConsumptionByMHz = 0;
		int peripheralAnalogConsumption = 0;
		float digitalConsumption = 0;
		float localCpuMhzFrequency = 0;
		String currentSeries = this.series.toUpperCase();
		
		if (cpuMhzFrequency >= 0.0f) {
			localCpuMhzFrequency = cpuMhzFrequency;
		}

		// Consumptions are read at a fixed VDD per series, except for STM32L0 which uses the given VDD
		switch (currentSeries) {
			
		case "STM32F0":
			peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, 1.8f, peripheralName);
			peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, 1.8f, peripheralName);		
			break;
		case "STM32F1":
		case "STM32F2":
		case "STM32F3":
		case "STM32F4":
		case "STM32F7":
		case "STM32G4":
			if (cpuMhzFrequency >= 0.0f) {
				localCpuMhzFrequency = getCPUFreq(partnumber, step, range, peripheralName, cpuMhzFrequency);
			}
			peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, 3.3f, peripheralName);
			peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, 3.3f, peripheralName);		
			break;
		case "STM32MP1":
		case "STM32H7":
			if (cpuMhzFrequency >= 0.0f) {
				localCpuMhzFrequency = getCPUFreq(partnumber, step, range, peripheralName, cpuMhzFrequency);
			}
			peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, 3.0f, peripheralName);
			peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, 3.0f, peripheralName);		
			break;
		case "STM32L0":
			peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, vdd, peripheralName);
			peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, vdd, peripheralName);
			// If we do not have found the value with the given VDD, then we try with 3.0V
			if ((peripheralConsumptionByMHz == 0) && (peripheralAnalogConsumption == 0)) {
				peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, 3.0f, peripheralName);
				peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, 3.0f, peripheralName);		
			}
			break;
		case "STM32L1":
		case "STM32G0":
		case "STM32L4":
		case "STM32WB":
			peripheralConsumptionByMHz 		= this.peripheralList.getPeripheralConsumptionByMHz	(step, range, 3.0f, peripheralName);
			peripheralAnalogConsumption 	= this.peripheralList.getPeripheralGlobalConsumption(step, range, 3.0f, peripheralName);		
			break;
		default:
			// An unknown series logs an error and keeps both table values at 0.
			Traces.errorTrace("[PowerInfo] getPeripheralTotalConsumption - Unexpected case found: " + currentSeries);
			break;
		}
		if (localCpuMhzFrequency >= 0) {
			digitalConsumption = Compute.multiply(Integer.valueOf(peripheralConsumptionByMHz), Float.valueOf(localCpuMhzFrequency));
		}

		return peripheralAnalogConsumption + digitalConsumption ;
	}

	/**
	 * Covers the digital part only: the per-MHz table value under the series' VDD rule, with the
	 * frequency passed through getCPUFreq for the bus-limited series. Unlike
	 * getPeripheralTotalConsumption, the frequency is then scaled by the SMPS factor of the core
	 * range when the MCU has an SMPS in CONNECTED mode.
	 */
	public float getPeripheralDigitalConsumption(String refName, String modeName, String vcoreName, String peripheralName, float cpuMhzFrequency, Float vdd) {
		int peripheralConsumptionByMHz = 0;
		float localCpuMhzFrequency = 0;
		String currentSeries = this.series.toUpperCase();
		
		if (cpuMhzFrequency >= 0.0f) {
			localCpuMhzFrequency = cpuMhzFrequency;
		}

		// Consumptions are read at a fixed VDD per series, except for STM32L0 which uses the given VDD
		switch (currentSeries) {
			
		case "STM32F0":
			peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz(modeName, vcoreName, 1.8f, peripheralName);
			break;
		case "STM32F1":
		case "STM32F2":
		case "STM32F3":
		case "STM32F4":
		case "STM32F7":
		case "STM32G4":
			if (cpuMhzFrequency >= 0.0f) {
				localCpuMhzFrequency = getCPUFreq(refName, modeName, vcoreName, peripheralName, cpuMhzFrequency);
			}
			peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz	(modeName, vcoreName, 3.3f, peripheralName);
			break;
		case "STM32MP1":
		case "STM32H7":
			if (cpuMhzFrequency >= 0.0f) {
				localCpuMhzFrequency = getCPUFreq(refName, modeName, vcoreName, peripheralName, cpuMhzFrequency);
			}
			peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz	(modeName, vcoreName, 3.0f, peripheralName);
			break;
		case "STM32L0":
			peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz(modeName, vcoreName, vdd, peripheralName);
			// If we do not have found the value with the given VDD, then we try with 3.0V
			if (peripheralConsumptionByMHz == 0) {
				peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz(modeName, vcoreName, 3.0f, peripheralName);
			}
			break;
		case "STM32L1":
		case "STM32L4":
		case "STM32WB":
		case "STM32G0":
			peripheralConsumptionByMHz = this.peripheralList.getPeripheralConsumptionByMHz	(modeName, vcoreName, 3.0f, peripheralName);
			break;
		default:
			Traces.errorTrace("[PowerInfo] getPeripheralConsumptionByMHz - Unexpected case found: " + currentSeries);
			break;
		}
		
		// Apply the SMPS factor of the core range when the SMPS is connected
		if (powerInfo.isMcuWithSmps() && PowerSmps.getPowerSmps().getMode().contentEquals("CONNECTED")) {
			localCpuMhzFrequency *= PowerSmps.getPowerSmps().getSmpsFactor(vcoreName);
		}


		return Compute.multiply(Integer.valueOf(peripheralConsumptionByMHz), Float.valueOf(localCpuMhzFrequency));
	}



	/**
	 * Covers the analog part only, taken from the global-consumption table under the series' VDD
	 * rule; no frequency is involved.
	 */
	public int getPeripheralAnalogConsumption(String refName, String modeName, String vcoreName, String peripheralname, Float vdd) {
		int peripheralAnalogConsumption = 0;
		String currentSeries = this.series.toUpperCase();
		// Consumptions are read at a fixed VDD per series, except for STM32L0 which uses the given VDD
		switch (currentSeries) {
			
		case "STM32F0":
			peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, 1.8f, peripheralname);
			break;
		case "STM32F1":
		case "STM32F2":
		case "STM32F3":
		case "STM32F4":
		case "STM32F7":
		case "STM32G4":
			peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, 3.3f, peripheralname);		
			break;
		case "STM32MP1":
		case "STM32H7":
			peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, 3.0f, peripheralname);		
			break;
		case "STM32L0":
			peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, vdd, peripheralname);
			// If we do not have found the value with the given VDD, then we try with 3.0V
			if (peripheralAnalogConsumption == 0) {
				peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, 3.0f, peripheralname);
			}
			break;
		case "STM32L1":
		case "STM32G0":
		case "STM32L4":
		case "STM32WB":
			peripheralAnalogConsumption = this.peripheralList.getPeripheralGlobalConsumption(modeName, vcoreName, 3.0f, peripheralname);		
			break;
		default:
			Traces.errorTrace("[PowerInfo] getPeripheralAnalogConsumption - Unexpected case found: " + currentSeries);
			break;
		}
		return peripheralAnalogConsumption;
	}

	public String getPeripheralType(String peripheralName) {
		return this.peripheralList.getPeripheralType(peripheralName);
	}
	
	/**
	 * Returns 0.0f before a use-case list exists; otherwise the current use case's VDD, which only
	 * the per-VDD lookup branch uses.
	 */
	private Float getCurrentStepVdd() {
		if (this.useCaseList != null) {
			return ((UseCaseList)this.useCaseList).getCurrentVdd();
		} else {
			return 0.0f;
		}
	}


	
	public float getTotalConsumption(String peripheralName) {
		
		// The current use case's CPU_FREQUENCY is divided by 1000000, e.g. 80000000 gives 80.0,
		// and a value of 0 keeps 0.0. A null current frequency makes intValue throw
		// NullPointerException.
		float currentCPUFreq = getCurrentCpuFrequency().intValue();
		float cpuMhzFrequency = 0.0f;
		if (currentCPUFreq > 0) {
			cpuMhzFrequency = currentCPUFreq/1000000.0f;
		}
		float totalConsumption = getPeripheralTotalConsumption(getPartNumber(), getCurrentModeName(), getCurrentCoreRange(), peripheralName, cpuMhzFrequency, getCurrentStepVdd());

		return totalConsumption;
	}
	
	public float getDigitalConsumption(String peripheralName) {
		float currentCPUFreq = getCurrentCpuFrequency().intValue();
		float digitalConsumption= 0;
		
		// With no positive frequency the digital share is 0, and no table lookup happens.
		if (currentCPUFreq > 0) {
			float cpuMhzFrequency = currentCPUFreq/1000000.0f;
			digitalConsumption = getPeripheralDigitalConsumption(getPartNumber(), getCurrentModeName(), getCurrentCoreRange(), peripheralName, cpuMhzFrequency, getCurrentStepVdd());
		}
		return digitalConsumption;
	}
	
	public float getAnalogConsumption(String peripheralName) {
		
		return getPeripheralAnalogConsumption(getPartNumber(), getCurrentModeName(), getCurrentCoreRange(), peripheralName, getCurrentStepVdd());

	}
	
	public void loadUseCasesFile(String filename) {
		this.useCaseList.load(filename, 1);
	}

	public void saveUseCasesFile() {
		// Needs a log folder from init. mkdir creates only the last directory level, so a missing
		// parent makes it fail and nothing is written.
		if (!this.logFolder.isEmpty()) {
			File folder = new File(this.logFolder);
			boolean folderExist = folder.exists();
			if (!folderExist) {
				folderExist = folder.mkdir();
			}
			if (folderExist) {
				this.useCaseList.dump(1);
			}
		}
	}

	/**
	 * Rebuilds the use-case list from every consumption entry; init calls it only when temperature
	 * and VDD were both preselected.
	 */
	public void getAllUseCases () {
		List<Object> list = this.apiConsumption.getAllUseCases ();
		useCaseList.makeUseCaseList(list);
	}

	public void getUseCasesAtOneTemperature (int temperature) {
		Traces.debugTrace("[PowerInfo/getUseCasesAtOneTemperature] Reset uc...");

		List<Object> list = this.apiConsumption.getAllUseCases ();
		// Same source as getAllUseCases, but the list is built for the given temperature only.
		useCaseList.makeUseCaseListAtOneTemperature(list, temperature);
	}

	public void ensureCaseTableIsValid() {
    	// An invalid table is reset with the no-argument reset rather than rebuilt.
    	if (!this.useCaseList.isValid()) {
    		this.useCaseList.resetUseCasesList();
    		}
	}

	/**
	 * Get the VDDA consumption of one use case (i.e. all parameters are given)
	 * 
	 * @param vdd the demanded vdd
	 * @param temperature the demanded temperature
	 * @param fetchType the demanded fetchType
	 * @param vCore the demanded core range
	 * @param mode the demanded mode 
	 * @param oscillator the demanded oscillator
	 * @param oscillatorFrequency the demanded oscillator frequency
	 * @param cpuFrequency the demanded CPU frequency
	 * 
	 * @return the consumption matching the given parameters
	 */	
	public float getOneUseCaseVdda(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency) {
		return this.apiConsumption.getVdda(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency);
	}

	public void resetUseCasesList() {
		this.useCaseList.resetUseCasesList();
	}
	
	public void resetCurrentUseCase() {
		this.useCaseList.resetCurrentUseCase();
	}
	
    ///////////////////////////////////////////////////////////////////////////////////////
    // Methods related to the filtering of MAIN_FIELD and SECONDARY_FIELDS
    ///////////////////////////////////////////////////////////////////////////////////////

	public List<?> getAvailableListOf(String field) {
		return this.useCaseList.getAvailableListOf(field);
	}
	
	public List<String> getAvailableRangesList(String mode) {
		return ((UseCaseList)useCaseList).getAvailableRangesList(mode);
	}
	

	// Apply the demanded filter
	// filter: filter type (SECONDARY, MODE, RANGE etc.) 
	// value: value of applied filter e.g. STM32H7
	public void applyFilter(String filter, Object value) {
		this.useCaseList.applyFilter(filter, value);
	}
	
	// Reset the demanded filter
	public void resetFilter(String filter) {
		this.useCaseList.resetFilter(filter);
	}
	
	public Object getCurrentFieldValue(String field) {
		return this.useCaseList.getCurrentFieldValue(field);
	}

	private String getCurrentModeName() {
		// These private getters cast the current field values, so a value of another type raises
		// ClassCastException; CPU_FREQUENCY is read as an Integer.
		return (String) this.useCaseList.getCurrentFieldValue("MODE");
	}
	
	private String getCurrentCoreRange() {
		return (String) this.useCaseList.getCurrentFieldValue("RANGE");
	}
	
	public String getCurrentClockConfig() {
		return (String) this.useCaseList.getCurrentFieldValue("CLOCK_FREQUENCY");
	}
	
	private Integer getCurrentCpuFrequency() {
		return (Integer) this.useCaseList.getCurrentFieldValue("CPU_FREQUENCY");
	}
	
	public void setCurrentCpuFrequency(int cpuFrequency) {
		((UseCaseList)this.useCaseList).setCurrentUseCseFrequency(cpuFrequency);
	}
	
	public String getCurrentCategory() {
		return this.useCaseList.getCurrentCategory();
	}
	
	public float getConfigConsumption(AbstractPowerStep step) {
		return this.useCaseList.getConfigConsumption(step);
	}

	public float getIddaConsumption(String modeName, Float vddValue, String vcoreRange, String memoryName, String oscillatorName, int oscillatorFreqValue, int cpuFreqValue) {
		return ((UseCaseList)this.useCaseList).getIddaConsumption(modeName, vddValue, vcoreRange, memoryName, oscillatorName, oscillatorFreqValue, cpuFreqValue);
	}

	public float getSecondaryIdd(AbstractPowerStep step) {
		return ((UseCaseListH7Mp1)this.useCaseList).getConfigSecondaryConsumption(step);
	}

	public String getModeFilter(String modeName) {
		String result = "";
		// Returns the filter of the first power mode whose name matches exactly, or an empty
		// string when none does.
		List<DiePowerMode> iPsList = this.apiDie.getPeripheralLists();
		for (DiePowerMode currentPeripheralList : iPsList) {
			if (currentPeripheralList.getModeName().contentEquals(modeName)) {
				result = currentPeripheralList.getFilter();
				break;
			}
		}		
		return result;
	}

	
	public List<String> getModePeripherals(String modeName) {
		List<String> result = new ArrayList<String>();
		// Same first exact-match rule as getModeFilter; with no match a new empty list is
		// returned.
		List<DiePowerMode> iPsList = this.apiDie.getPeripheralLists();
		for (DiePowerMode currentPeripheralList : iPsList) {
			if (currentPeripheralList.getModeName().contentEquals(modeName)) {
				result = currentPeripheralList.getPeripherals();
				break;
			}
		}		
		return result;
	}

	/**
	 * Keeps the peripherals available in the given mode and reports the rest. Names ending in "*"
	 * are checked without their stars but kept with them; "NULL" and empty names are dropped
	 * silently; every other missing name adds a warning to the caller's listOfChanges and prints
	 * it. Example: available [ADC, SPI1] and input [ADC*, UART2] return [ADC*] with one warning.
	 */
	public List<String> checkPeriphList(int stepIdx, String mode, List<String> listOfIps, List<String> listOfChanges) {
		
		List<String> listAfterCheck = new ArrayList<>();

		List<String> availableIps = getPeripherList(getPartNumber(), mode);

		Traces.debugTrace("[PowerOutPanel::checkPeriphList ==> listOfIps: " + listOfIps);
		Traces.debugTrace("[PowerOutPanel::checkPeriphList ==> availableIps: " + availableIps);
		String warningMessage;
		String messageStarter = PowerMsg.get().STEP + " " + stepIdx + " --> ";
		for (String currentIp : listOfIps) {
			
			// periphsWithoutStar contains peripherals for which name ends with "*", i.e. ADC*, SPI*, etc.
			String periphsWithoutStar = "";
			if (currentIp.endsWith("*")) {
				// replace removes every '*', not only the trailing one.
				periphsWithoutStar = currentIp.replace("*", "");
			}

			if (currentIp.equalsIgnoreCase("NULL")) {
				// Should not happen !!!
			} else if (periphsWithoutStar.isEmpty() && availableIps.contains(currentIp)){
				listAfterCheck.add(currentIp);
			} else if (!periphsWithoutStar.isEmpty() && availableIps.contains(periphsWithoutStar)){
				
				// If star, check only the peripheral without star, i.e. ADC, SPI, etc.
				listAfterCheck.add(currentIp);
			} else if (!currentIp.isEmpty()) {
				warningMessage = messageStarter + " " + PowerMsg.get().PERIPH + " " + currentIp + " " + PowerMsg.get().REMOVED_MESSAGE;
				listOfChanges.add(warningMessage);
				MxSystem.output().printWarning("  " + warningMessage);
			}
		}
		return listAfterCheck;
	}
	
	public boolean checkInterpolationPoints() {		
		return useCaseList.checkInterpolationPoints();
	}

	public void buildInterpolationRanges() {		
		useCaseList.buildInterpolationRanges();
	}

	public List<InterpolationData> getInterpolationRanges() {		
		return ((UseCaseList)useCaseList).getInterpolationRanges();
	}

	public List<String> getOscillatorsForInterpolation(float frequency) {		
		return ((UseCaseList)useCaseList).getAvailableOscillators(frequency);
	}

	public int getInterpolatedClockFrequency(String selectedOscillator) {		
		return ((UseCaseList)useCaseList).getInterpolatedClockFrequency(selectedOscillator);
	}

	public float getInterpolatedConsumption(String selectedOscillator, float frequency) {		
		return ((UseCaseList)useCaseList).getInterpolatedConsumption(selectedOscillator, frequency);
	}

	public String getRangesForInterpolationHtml(String selectedRange) {		
		return useCaseList.getRangesForInterpolationHtml(selectedRange);
	}

	public boolean isUseCaseListEmpty() {
		// True when no use case is currently marked valid.
		return useCaseList.getNbValidUseCases() == 0;
	}
	
	public void printValidUseCases() {
		useCaseList.printValidUseCases();
	}

	public int getNumberOfAvailableUseCases() {
		return useCaseList.getNumberOfAvailableUseCases();
	}
	
	public void setSmpsTransitionCheckerFlag(boolean smpsTransitionCheckerFlag) {
		this.smpsTransitionCheckerFlag = smpsTransitionCheckerFlag;
	}
	
	public void resetUseCaseAndApplyDomains(List<String> selectedDomains) {
		((UseCaseListH7Mp1)this.useCaseList).resetUseCaseAndApplyDomainModes(selectedDomains);
		
	}
}
