/*
 * Holds every known consumption use case for the selected MCU and narrows them, step by step, to
 * the ones that match the user's choices. Cases come either from a flat value list or from a CSV
 * file. Each applyX method records its choice in currentUseCase and turns off the matching flag of
 * any still-available case that differs, so successive filters intersect. Each resetX method turns
 * cases back on with resetUseCasesList and replays the choices still recorded. After filtering,
 * checkInterpolationPoints must run before the interpolation queries, because it takes the
 * snapshot and the per-oscillator frequency spans they read.
 */
package com.st.microxplorer.plugins.power.mcu.usecaselist;

import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.Csv;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** 
  * This class is used for parsing, extracting and holding MCU Use Cases. 
  * A Use Case is a list of parameters values defining what is the MCU consumption.
  * This class provides methods to make filtering on this list, according to 
  * the values chosen for these parameters. 
  * This class is the implementation of the IUseCaseList interface.
  * 
  */ 
public class UseCaseList implements IUseCaseList {

	private static final Logger LOGGER = Logger.getLogger(UseCaseList.class.getName());
	/**
	 * Master list of cases. Each entry carries an availability flag that the filters turn on and
	 * off; entries are never removed by filtering.
	 */
	List<UseCase> useCases;
	/**
	 * Not an entry of useCases: it only records the chosen filter values. Empty strings, -1
	 * frequencies and 0.0f Vdd mean "not chosen", and the reset methods test exactly those
	 * markers.
	 */
	UseCase currentUseCase;
	/**
	 * Holds the last count passed to setNbValidUseCases, not a live count of available flags
	 * (getNumberOfAvailableUseCases recounts instead).
	 */
	private int nbValidUseCases = 0;
	/**
	 * Rebuilt by checkInterpolationPoints: one entry per oscillator whose available cases span
	 * more than one CPU frequency.
	 */
	List<InterpolationData> interpolationData;
	// Merged interpolation ranges
	private List<InterpolationData> mainInterpolationData;
	/**
	 * Snapshot of the cases available when checkInterpolationPoints last ran;
	 * getInterpolatedConsumption and isEmpty read it, so later filter changes are not seen until
	 * that method runs again.
	 */
	List<UseCase> availableUseCases;

	/**
	 * Filter keys. getAvailableListOf upper-cases its key before matching, while applyFilter,
	 * resetFilter and getCurrentFieldValue need the exact spelling.
	 */
	public static final String MODE_FILTER = "MODE";
	public static final String RANGE_FILTER = "RANGE";
	public static final String FETCH_TYPE_FILTER = "FETCH_TYPE";
	public static final String OSCILLATOR_FILTER = "OSCILLATOR";
	public static final String CLOCK_FREQUENCY_FILTER = "CLOCK_FREQUENCY";
	public static final String CPU_FREQUENCY_FILTER = "CPU_FREQUENCY";
	public static final String VDD_FILTER = "VDD";

	private static final String UNKNOWN_FILTER = "Unknown filter";
	
	UseCaseList(){
		useCases = new ArrayList<>();	// Data
		// Starts with the same "not chosen" markers that resetCurrentUseCase restores.
		currentUseCase = new UseCase("", 0.0f, "", "", -1, -1, "", 0.0f, 0.0f, 0.0f, "");
		interpolationData = new ArrayList<>();
		availableUseCases = new ArrayList<>();
	}
	
	@Override
	public int getNumberUseCases(){
		return this.useCases.size();
	}

	@Override
	public void makeUseCaseListAtOneTemperature(List aUcStringArrayList, int temperature)
    {
    } // makeUseCaseListAtOneTemperature

	/**
	 * Create the list of UseCase 'instances' from the data coming from the PCC file.
	 */
	@Override
	public void makeUseCaseList(List aUcStringArrayList)
    {
		// Reads the flat list in groups of eleven values (twelve when keys are supported) in the
		// fixed order read below. A list whose length does not fit the groups makes iter.next
		// throw NoSuchElementException, and a value of another type throws ClassCastException.
		// Because useCases is replaced only at the end, a failure part-way leaves the previous
		// list in place.
		List<UseCase> theUseCases = new ArrayList<>();

		Iterator iter = aUcStringArrayList.iterator();
		int useCasesCpt = 0; 
		while (iter.hasNext()) {
			// Create a use case instance
			String mode = (String) iter.next();
			String vcoreRange = (String) iter.next();
			String oscillator = (String) iter.next();
			// The cast from Object unboxes an Integer, so these two slots must hold Integer
			// values.
			int clockFreq = (int) iter.next();
			int cpuFreq = (int) iter.next();
			String fetchType = (String) iter.next();
			Float vdd = (Float) iter.next();
			Float consumption = (Float) iter.next();
			Float iddaConsumption = (Float) iter.next();
			Float vdda = (Float) iter.next();
			String category = (String) iter.next();
			int key = 0;
			if(PowerInfo.getPowerInfo().isKeySupported()) {
				// The key is read only to keep the groups aligned and to label duplicate traces.
				key = (int) iter.next(); 
			}
			// Add Idda consumption to the technical consumption
			if (iddaConsumption > 0) {
				// The stored consumption becomes the total: for example 5.0 plus an Idda of 0.3
				// stores 5.3, while 0.3 is also kept separately as the Idda value.
				consumption = consumption + iddaConsumption;
			}
			UseCase aUseCase = new UseCase(mode, vdd, vcoreRange, oscillator, clockFreq, cpuFreq, fetchType, consumption,iddaConsumption, vdda, category);
			// Cases with zero total consumption are dropped with a warning. A repeat, judged by
			// UseCase.equals through contains, is dropped too, so the first occurrence wins; the
			// counter numbers the repeats across the whole call.
			if (consumption != 0) {
				if(!theUseCases.contains(aUseCase)){
					theUseCases.add(aUseCase);
				}
				else{
					useCasesCpt++;
					Traces.errorTrace(key + " Duplicated["+useCasesCpt+"] " + aUseCase.toString());
				}
			} else {
				Traces.warningTrace("KO2 - Invalid: " + aUseCase.toString());
			}
		} // while

		useCases = theUseCases;
    } // makeUseCaseList
	
	@Override
	public boolean isEmpty(){
		// Reads the interpolation snapshot, not useCases, so it reports empty until
		// checkInterpolationPoints has found at least one available case.
		return availableUseCases.isEmpty();
	}
	
	@Override
	public boolean isValid()
    {
	    // Stops at the first available case; an empty list gives false.
	    boolean valid = false;
	    for(UseCase currentUseCase : useCases){
	    	if(currentUseCase.isAvailable()){
	    		valid = true;
	    		break;
	    	}
	    }
	    return valid;
    } // isValid
	
	void setUseCasesList(List<UseCase> theUseCasesList){
		this.useCases = theUseCasesList;
	}
	
	void setNbValidUseCases(int value) {
		// The dialog is updated before the field is stored, so every filter change is shown to the
		// user right away.
		PowerStepDialog.updateUseCasesNumberValue(value);
		nbValidUseCases = value;
	}
	
	@Override
	public int getNbValidUseCases(){
		return nbValidUseCases;
	}
	
	public Float getCurrentVdd(){
		return currentUseCase.getVdd();
	}
	
	@Override
	public String getCurrentCategory(){
		// Returns the category of the first available case whose Vdd equals the chosen Vdd,
		// compared with Float.equals; with no match, including when no Vdd is chosen and no case
		// has Vdd 0, the result is the empty string.
		String caseCategory = "";
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable() && currentUseCase.getVdd().equals(getCurrentVdd())){
				caseCategory = currentUseCase.getCaseCategory();
				break;
			}
		}
		
		return caseCategory;
	}
	
	@Override
	public void resetUseCasesList(){
		// Turns every case with non-zero consumption back on and every zero-consumption case off.
		// The count pushed afterwards is the full list size, which includes the cases turned off
		// here.
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.getCaseConsumption() == 0.0) {
				currentUseCase.setAvailable(false);
				Traces.warningTrace("INVALID USE CASE FOUND !" + currentUseCase.toString());
			}
			else {
				currentUseCase.setAvailable(true);
			}
		}
		setNbValidUseCases(useCases.size());
	}
	
	@Override
	public void resetUseCasesList(boolean validity){
		// Forces every flag to the given value. The count is set to 0 whatever the value.
		for(UseCase currentUseCase : useCases){
			currentUseCase.setAvailable(validity);
		}
		setNbValidUseCases(0);
	}
	
	@Override
	public void resetCurrentUseCase(){
		// Clears all seven filter choices back to their markers; category and consumption fields
		// are left untouched.
		currentUseCase.setMode("");
		currentUseCase.setRange("");
		currentUseCase.setOscillator("");
		currentUseCase.setClockFrequency(-1);
		currentUseCase.setCpuFrequency(-1);
		currentUseCase.setFetchType("");
		currentUseCase.setVdd(0.0f);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List getAvailableListOf(String field){
		// Each list is built only from cases available now, so the choices offered narrow as
		// filters are applied. An unknown key gives an empty list rather than an exception.
		List resultingList;
		
		switch(field.toUpperCase()){
			case MODE_FILTER:
				resultingList = getAvailableModesList();
				break;
			case RANGE_FILTER:
				resultingList = getAvailableRangesList();
				break;
			case FETCH_TYPE_FILTER:
				resultingList = getAvailableFetchTypesList();
				break;
			case OSCILLATOR_FILTER:
				resultingList = getAvailableOscillatorsList();
				break;
			case CPU_FREQUENCY_FILTER:
				resultingList = getAvailableCpuFrequenciesList();
				break;
			case CLOCK_FREQUENCY_FILTER:
				resultingList = getAvailableClockFrequenciesList();
				break;			
			case VDD_FILTER:
				resultingList = getAvailableVddList();
				break;
			default:
				resultingList = new ArrayList<>();
				break;
		}
		
		return resultingList;
	}
	
	@Override
	public void applyFilter(String filter, Object value){
		// The value must match the filter: String for mode, range, fetch type and oscillator,
		// Integer for both frequencies, Float for Vdd; anything else throws ClassCastException. An
		// unknown key is ignored without error.
		switch(filter){
			case MODE_FILTER:
				applyMode((String) value);
				break;
			case RANGE_FILTER:
				applyRange((String) value);
				break;
			case FETCH_TYPE_FILTER:
				applyFetchType((String) value);
				break;
			case OSCILLATOR_FILTER:
				applyOscillator((String) value);
				break;
			case CLOCK_FREQUENCY_FILTER:
				applyClockFrequency((int) value);
				break;
			case CPU_FREQUENCY_FILTER:
				applyCpuFrequency((int) value);
				break;
			case VDD_FILTER:
				applyVdd((Float) value);
				break;
		}
	}
	
	@Override
	public void resetFilter(String filter){
		Traces.debugTrace("[UseCaseList/resetFilter] start: "+filter);
		// An unknown key is ignored, so nothing is reset.
		switch(filter){
			case MODE_FILTER:
				resetMode();
				break;
			case RANGE_FILTER:
				resetRange();
				break;
			case FETCH_TYPE_FILTER:
				resetFetchType();
				break;
			case OSCILLATOR_FILTER:
				resetOscillator();
				break;
			case CLOCK_FREQUENCY_FILTER:
				resetClockFrequency();
				break;
			case CPU_FREQUENCY_FILTER:
				resetCpuFrequency();
				break;
			case VDD_FILTER:
				resetVdd();
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getCurrentFieldValue(String field){
		// Reads from the recorded choices, not from the list. An unknown key throws, unlike
		// getAvailableListOf.
		switch(field){
		case MODE_FILTER:
			return currentUseCase.getMode();
		case RANGE_FILTER:
			return currentUseCase.getRange();
		case FETCH_TYPE_FILTER:
			return currentUseCase.getFetchType();
		case OSCILLATOR_FILTER:
			return currentUseCase.getOscillator();
		// The clock configuration is read under CLOCK_FREQUENCY_FILTER, which gives the
		// oscillator (PowerInfo.getCurrentClockConfig).
		case CLOCK_FREQUENCY_FILTER:
			return currentUseCase.getOscillator();
		case CPU_FREQUENCY_FILTER:
			// Returned boxed; -1 means no CPU frequency chosen.
			return currentUseCase.getCpuFrequency();
		case VDD_FILTER:
			return currentUseCase.getVdd();
		default:
			throw new IllegalArgumentException(UNKNOWN_FILTER);
		}
	}
	
	@Override
	public void load(String fileName, int inputFormat){	
		List<UseCase> usecases;
		// Only format 1 (CSV) is handled. The list is replaced only when the file yielded at least
		// one row, so a missing or empty file keeps the current cases. clear() empties the old
		// list object itself, which also affects any other holder of that reference, such as a
		// list passed in through setUseCasesList.
		if (inputFormat == 1) {
			Traces.infoTrace("Load CSV in use case table: file " + fileName);	
			usecases = readCSVFile(fileName);
			if (!usecases.isEmpty()) {
				this.useCases.clear();
				this.useCases = usecases;
			}
		}
	}
	
	private List<UseCase> readCSVFile(String fileName) {
		// Columns are taken by position, so each data line needs at least eleven tokens. Fewer
		// tokens throw IndexOutOfBoundsException, and a bad number throws NumberFormatException;
		// neither is caught here.
		if (fileName == null) {
			throw new IllegalArgumentException("Filename passed in readCSVFile is null");
		}
		List<UseCase> localUseCases = new ArrayList<>();

		List<String> oneUseCase;

		String mode;
		String vdd;
		String range;
		String oscillator;
		String oscillatorConfig; 
		String oscillatorFullName;	
		int clockFrequency;
		int cpuFrequency;
		String fetchType;
		String consumptionRead;
		String iddaConsumptionRead;
		String vdda;
		
		float consumption;
		float iddaConsumption; 

		File fileIn = new File(fileName);

		try (FileInputStream inputStream = new FileInputStream(fileIn);
	            // resources will be closed in opposite order
	            BufferedReader fileInData = new BufferedReader(new InputStreamReader(inputStream))
	        ) {
			// One token list is reused for all lines and cleared at the start of each.
			oneUseCase = new ArrayList<>();

			// First line is the header: skipped
			String currentLine = fileInData.readLine();

			// Each next line holds the data of one use case
			while ((currentLine = fileInData.readLine()) != null) {
				oneUseCase.clear();
				// StringTokenizer produces no token for two adjacent commas, which shifts every
				// later column. A field written as a single space, as in ", ,", is trimmed below
				// to an empty string and keeps its place, which is how an empty oscillator config
				// is given.
				StringTokenizer st = new StringTokenizer(currentLine, ",");
				while (st.hasMoreTokens()) {
					String newToken = st.nextToken();
					if (newToken.startsWith(" ")) {
						// Only one leading and one trailing space are removed: "  HSE " becomes "
						// HSE".
						newToken = newToken.replaceFirst(" ", "");
					}
					if (newToken.endsWith(" ")) {
						newToken = newToken.substring(0, newToken.length() - 1);
					}
					oneUseCase.add(newToken);
				}

				mode = oneUseCase.get(0);
				vdd = oneUseCase.get(1);
				range = oneUseCase.get(2);
				oscillator = oneUseCase.get(3);
				// oscillatorConfig optional => may be empty
				oscillatorConfig = oneUseCase.get(4);
				// Build Oscillator -> HSE_8
				if (oscillatorConfig.isEmpty()) {
					oscillatorFullName = oscillator;
				}
				else {
					oscillatorFullName = oscillator +"_"+ oscillatorConfig;
				}
				// Frequency text is converted by ConversionUnit, then truncated to int.
				clockFrequency = (int) ConversionUnit.frequencyFloatConversion(oneUseCase.get(5));
				cpuFrequency = (int) ConversionUnit.frequencyFloatConversion(oneUseCase.get(6));
				fetchType = oneUseCase.get(7);
				consumptionRead = oneUseCase.get(8);
				iddaConsumptionRead = oneUseCase.get(9);
				vdda = oneUseCase.get(10);
				
				consumption = ConversionUnit.consumptionFloatConversionForCsv(consumptionRead);
				iddaConsumption = ConversionUnit.consumptionFloatConversionForCsv(iddaConsumptionRead);

				// Availability comes only from a positive consumption. Unlike makeUseCaseList, the
				// Idda value is not added into consumption here.
				boolean available = (consumption > 0);

				UseCase uc = new UseCase(available, mode, Float.parseFloat(vdd), range, oscillatorFullName,
						clockFrequency, cpuFrequency, fetchType, consumption, iddaConsumption,  Float.parseFloat(vdda));
				localUseCases.add(uc);
			}

		} catch (FileNotFoundException e) {
			// On a file error the error is logged and the rows read so far are returned; when none
			// were read, load keeps the old list.
			LOGGER.error("FileNotFoundException caught! " + e.getMessage());
		} catch (IOException e) {
			LOGGER.error("IOException caught! " + e.getMessage());
		}

		return localUseCases;
	}

	@Override
	public void dump(int outputFormat){
		// Nothing is written unless format 1 is asked for and the log folder is a non-empty
		// string.
		String pathPCC = PowerInfo.getPowerInfo().getLogFolder();
		if (outputFormat == 1) {
			if (!pathPCC.isEmpty()) {
				generateUseCaseFile(pathPCC, useCases);
			}
		}	
	}
	/**
	 * Write the use case list to a CSV file in the given folder.
	 * @param pathPCC
	 * @param useCases
	 */
	private void generateUseCaseFile(String pathPCC, List<UseCase> useCases) {
		// Writes a header and then one line for every case in the list, available or not. Each
		// stored oscillator name is split back into a base oscillator and a config remainder, and
		// part-family-specific tokens are stripped from that remainder.
		String fileName = Csv.buildCsvFileName();
		String partNumber = PowerInfo.getPowerInfo().getPartNumber();

		String longFileName = pathPCC + File.separator + fileName;
		Traces.infoTrace("Writing file: " + longFileName);
		
		File fileOut = new File(longFileName);

		if (fileOut.exists()) {
			if (fileOut.canWrite()) {
			}
			// An existing file of the same name is deleted before it is written again.
			fileOut.delete();
		}
		
		try (FileOutputStream fileOutputStream = new FileOutputStream(fileOut);
	            // resources will be closed in opposite order
	            BufferedWriter fileOutData = new BufferedWriter(new OutputStreamWriter(fileOutputStream))
            ) {
			String title = " MODE , VDD , RANGE , OSCILLATOR , Oscillator config , CLOCK FREQ , CPU FREQ, FETCH TYPE, CONSUMPTION" + "\n";
			fileOutData.write(title);
			String fullOscillator;
			String oscillator;
			String oscillatorConfig;
			for (UseCase currentUseCase : useCases) {
				// Extract Oscillator
				fullOscillator = currentUseCase.getOscillator();
				oscillator = extractOscillator(fullOscillator);
				// Removes every occurrence of the base name: "HSE_8" leaves "_8", which the
				// leading-underscore step below turns into "8".
				oscillatorConfig = fullOscillator.replace(oscillator, "");

				// For these part-number families only, listed suffix tokens are stripped from the
				// config. replaceFirst takes a regular expression, so the "." in a token matches
				// any character. The longer "_16" is removed before "_1", because removing "_1"
				// first would turn "_16" into "6".
				if (partNumber.contains("STM32L1") || partNumber.contains("STM32L0") || partNumber.contains("STM32F0") || partNumber.contains("STM32F3")) {
					// STM32L1/L0/F0/F3
					if (oscillator.contains("MSI")) {
						oscillatorConfig = oscillatorConfig.replaceFirst("_1.05", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_524", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_131", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_65", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_4.2", "");
					}
					if (oscillator.contains("BYP")) {
						oscillatorConfig = oscillatorConfig.replaceFirst("_16", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_8", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_4", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_2", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("_1", "");
					}
					
					// Unit text is removed from the config unless it mentions LPTIM1.
					if (!oscillatorConfig.contains("LPTIM1")) {
						oscillatorConfig = oscillatorConfig.replaceFirst("MHz", "");
						oscillatorConfig = oscillatorConfig.replaceFirst("kHz", "");
					}
				}
				// For this family, whole frequency tokens are removed from the config instead.
				if (partNumber.contains("STM32F4")) {
					oscillatorConfig = oscillatorConfig.replaceFirst("25MHz", "");
					oscillatorConfig = oscillatorConfig.replaceFirst("16MHz", "");
					oscillatorConfig = oscillatorConfig.replaceFirst("8MHz", "");
					oscillatorConfig = oscillatorConfig.replaceFirst("4MHz", "");
					oscillatorConfig = oscillatorConfig.replaceFirst("2MHz", "");
				}

				// Only one leading separator and then one leading space are removed.
				if (oscillatorConfig.startsWith("_")) {
					oscillatorConfig = oscillatorConfig.replaceFirst("_", "");
				}
				if (oscillatorConfig.startsWith(" ")) {
					oscillatorConfig = oscillatorConfig.replaceFirst(" ", "");
				}
				String consumption = ConversionUnit.consumptionStringConversionForCsv(currentUseCase.getCaseConsumption());

				// The fields are joined with " , " in the same order as the header.
				String useCase = currentUseCase.getMode() 
						+ " , " + currentUseCase.getVdd() 
						+ " , " + currentUseCase.getRange()
						+ " , " + oscillator 
						+ " , " + oscillatorConfig 
						+ " , " + ConversionUnit.frequencyStringConversion(currentUseCase.getClockFrequency())
						+ " , " + ConversionUnit.frequencyStringConversion(currentUseCase.getCpuFrequency()) 
						+ " , " + currentUseCase.getFetchType() 
						+ " , " + consumption + " \n";
				
				fileOutData.write(useCase);
			}
			
		} catch (IOException e) {
			LOGGER.error("IOException caught! " + e.getMessage());
		}
	}

	private String extractOscillator(String oscillator) {
		// The order of the checks matters because contains also matches longer names: HSEBYP is
		// tested before HSE, LSEBYP, LSE_LD and LSE_HD before LSE, and LSI_OFF before LSI. A name
		// with no match gives "", and the caller's replace of "" then leaves the whole name as the
		// config.
		if (oscillator.contains("HSI")) {
			return "HSI";
		}
		if (oscillator.contains("HSEBYP")) {
			return "HSEBYP";
		}
		if (oscillator.contains("HSE")) {
			return "HSE";
		}
		if (oscillator.contains("MSI")) {
			return "MSI";
		}
		if (oscillator.contains("LSEBYP")) {
			return "LSEBYP";
		}
		if (oscillator.contains("LSE_LD")) {
			return "LSE_LD";
		}
		if (oscillator.contains("LSE_HD")) {
			return "LSE_HD";
		}
		if (oscillator.contains("LSE")) {
			return "LSE";
		}
		if (oscillator.contains("LSI_OFF")) {
			return "LSI_OFF";
		}
		if (oscillator.contains("LSI")) {
			return "LSI";
		}
	    return "";
    }

	public void setValidUseCases(String mode, String range){
		String currentMode;
		String currentRange;
		
		// Only turns matching cases on, compared without regard to case; cases that do not match
		// keep their flag, and the count is not updated.
		for(UseCase currentUseCase : useCases){
			currentMode = currentUseCase.getMode();
			currentRange = currentUseCase.getRange();
			
			if(currentMode.equalsIgnoreCase(mode) && currentRange.equalsIgnoreCase(range)){
				currentUseCase.setAvailable(true);
			}
		}
	}
	
	@Override
	public void printValidUseCases(){
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				LOGGER.info("UC: " + currentUseCase.toString());
			}
		}
	}
	
	@Override
	public int getNumberOfAvailableUseCases(){
		// Recounts the flags directly, so it can differ from nbValidUseCases, for example right
		// after resetUseCasesList.
		int result = 0;
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				result++;
			}
		}
		
		return result;
	}
	
	/**
	 * Get the available Use Cases mode items list, sorted in the order of Constant.SORTED_SUB_MODES
	 */
	List<String> getAvailableModesList(){
		// Each mode is kept once, at its first appearance, before sorting.
		List<String> modesList = new ArrayList<>();
		String currentMode;

		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				currentMode = currentUseCase.getMode();
				
				if(!modesList.contains(currentMode)){
					modesList.add(currentUseCase.getMode());
				}
			}
		}
		modesList = sortModesList(modesList);
		return modesList;
	}

	/**
	 * Sort the modes list according to the order of Constant.SORTED_SUB_MODES.
	 * Modes not in that list are dropped.
	 * @param modesList
	 */
	List<String> sortModesList(List<String> modesList){
		// Inserting at the running index is the same as appending, so the result follows the order
		// of Constant.SORTED_SUB_MODES. For example, input [B, A] with sorted order [A, B, C]
		// gives [A, B]. A mode listed twice in the input appears twice in the result.
		List<String> sortedModesList = new ArrayList<>();
		
		int index = 0;
		for (String sortedMode : Constant.SORTED_SUB_MODES) {
			for (String nonSortedMode : modesList) {
				if (sortedMode.equals(nonSortedMode)) {
					sortedModesList.add(index, sortedMode);
					index++;
				}
			}
		}
		
		return sortedModesList;
	}

	List<String> getAvailableRangesList(){
		// Keeps the first-seen order; unlike the mode list, it is not sorted.
		List<String> rangesList = new ArrayList<>();
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				String currentRange = currentUseCase.getRange();
				if(!rangesList.contains(currentRange)){
					rangesList.add(currentUseCase.getRange());
				}
			}
		}
		
		return rangesList;
	}
	
	public List<String> getAvailableRangesList(String mode){
		// Ignores availability and matches the mode with case-sensitive equals, whereas applyMode
		// ignores case.
		List<String> rangesList = new ArrayList<>();
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.getMode().equals(mode)){
				String currentRange = currentUseCase.getRange();
				if(!rangesList.contains(currentRange)){
					rangesList.add(currentUseCase.getRange());
				}
			}
		}
		
		return rangesList;
	}
	
	List<String> getAvailableOscillatorsList(){
		List<String> oscillatorsList = new ArrayList<>();
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				String oscillator = currentUseCase.getOscillator();
				
				if(!oscillatorsList.contains(oscillator)){
					oscillatorsList.add(oscillator);
				}
			}
		}
		
		return oscillatorsList;
	}
	
	List<Integer> getAvailableClockFrequenciesList(){
		// Frequencies are boxed to Integer, so contains compares them by value.
		List<Integer> clockFrequenciesList = new ArrayList<>();
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				int currentClockFrequency = currentUseCase.getClockFrequency();
				
				if(!clockFrequenciesList.contains(currentClockFrequency)){
					clockFrequenciesList.add(currentUseCase.getClockFrequency());
				}
			}
		}
		
		return clockFrequenciesList;
	}

	/**
	 * Only use cases of category "DatasheetAndPCC", "NotInDatasheet" or "Measurements" are taken into account
	 */
	List<Integer> getAvailableCpuFrequenciesList(){
		List<Integer> cpuFrequenciesList = new ArrayList<>();
		
		// Category names are compared without regard to case. An available case of any other
		// category never adds its frequency.
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				if(currentUseCase.getCaseCategory().equalsIgnoreCase("DatasheetAndPCC") 
						|| currentUseCase.getCaseCategory().equalsIgnoreCase("NotInDatasheet")  
						|| currentUseCase.getCaseCategory().equalsIgnoreCase("Measurements") ) {
					int currentFrequency = currentUseCase.getCpuFrequency();

					if(!cpuFrequenciesList.contains(currentFrequency)){
						cpuFrequenciesList.add(currentUseCase.getCpuFrequency());
					}
				}
			}
		}
		
		return cpuFrequenciesList;
	}
	
	List<Float> getAvailableVddList(){
		float useCaseVdd;
		Traces.debugTrace("[UseCaseList/getAvailableVddList] start");

		List<Float> vddList = new ArrayList<>();
		
		for(UseCase useCase : useCases){
			if(useCase.isAvailable()){
				useCaseVdd = useCase.getVdd();
				
				// contains uses Float.equals, which compares exact float values, so 3.3f and 3.29f
				// are separate entries.
				if(!vddList.contains(useCaseVdd)){
					vddList.add(useCaseVdd);
				}
			}
		}
		
		return vddList; 
	}
	
	List<String> getAvailableFetchTypesList(){
		List<String> fetchTypesList = new ArrayList<>();
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				String fetchType = currentUseCase.getFetchType();
				
				if(!fetchTypesList.contains(fetchType)){
					fetchTypesList.add(fetchType);
				}
			}
		}
		
		return fetchTypesList;
	}
	
	float getCurrentCaseConsumption(){
		// Returns the consumption of the first available case, or 0 when none is available. The
		// value is meaningful only once the filters have narrowed the list to one case.
		float caseConsumption = 0;
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				caseConsumption = currentUseCase.getCaseConsumption();
				break;
			}
		}
		
		return caseConsumption;
	}
	
	float getCurrentCaseIddaConsumption(){
		float caseIddaConsumption = 0;
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				caseIddaConsumption = currentUseCase.getCaseIddaConsumption();
				break;
			}
		}
		
		return caseIddaConsumption;
	}
	
	void applyMode(String mode){
		// Pattern shared by every applyX method: record the choice, visit only cases still
		// available, keep the matching ones and turn the others off. Already disabled cases stay
		// off, so each filter narrows the previous result. For example, with 10 available cases
		// and 4 in the chosen mode, 4 stay on and 4 is pushed as the count. Applying a second mode
		// without a reset gives 0, because every other mode was already turned off.
		String currentMode;
		boolean match;
		int nbUseCases = 0;
		
		currentUseCase.setMode(mode);
		
		// The loop variable hides the currentUseCase field here, so inside the loop the name
		// refers to the list entry.
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				currentMode = currentUseCase.getMode();
				match = (currentMode.equalsIgnoreCase(mode)) ? true : false;
				
				if(match){
					nbUseCases++;
				}
				currentUseCase.setAvailable(match);
			}
		}
		
		setNbValidUseCases(nbUseCases);
	}
	
	void resetMode(){
		// Clears every choice, not only the mode, before turning cases back on.
		resetUseCasesList();
		resetCurrentUseCase();
	}
	
	void applyRange(String range){
		int nbUseCases = 0;
		currentUseCase.setRange(range);

		// Trace the calling class and method
    	Class classeAppelante=null;
    	// Element 1 of a fresh stack trace is the caller of this method; its class and method name
    	// are only traced. Any failure, such as Class.forName not finding the class, is caught and
    	// only traced.
    	try{
        	Exception e = new Exception();
        	String className = e.getStackTrace()[1].getClassName();
        	classeAppelante = Class.forName(className);
        	Traces.debugTrace("[UseCasesList/applyRange] classeAppelante: "+classeAppelante.toString());
        	String methodName = e.getStackTrace()[1].getMethodName();
        	Traces.debugTrace("[UseCasesList/applyRange] methodName: "+methodName.toString());
    	}
    	catch(Exception e2){
    		Traces.debugTrace("[UseCasesList/applyRange] e2");
    	}

		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				String currentRange = currentUseCase.getRange();
				boolean match = (currentRange.equalsIgnoreCase(range)) ? true : false;
				
				if(match){
					nbUseCases++;
				}
				currentUseCase.setAvailable(match);
			}
		}
		Traces.debugTrace("[UseCaseList/applyRange] nbUseCases: "+nbUseCases);
		setNbValidUseCases(nbUseCases);
	}
	
	void resetRange(){
		// Clears the range and every choice that follows it, but keeps the mode. It then turns
		// cases back on and replays only the mode.
		currentUseCase.setRange("");
		currentUseCase.setOscillator("");
		currentUseCase.setClockFrequency(-1);
		currentUseCase.setCpuFrequency(-1);
		currentUseCase.setFetchType("");
		currentUseCase.setVdd(0.0f);
		
		resetUseCasesList();
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
	}
	
	void applyFetchType(String fetchType){
		Traces.debugTrace("[UseCaseList/applyFetchType] start");
		
		int nbUseCases = 0;
		currentUseCase.setFetchType(fetchType);
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				boolean match = currentUseCase.getFetchType().equalsIgnoreCase(fetchType);
				if(match){
					nbUseCases++;
				}
				currentUseCase.setAvailable(match);
			}
		}
		
		setNbValidUseCases(nbUseCases);
	}
	
	void resetFetchType(){
		// Clears fetch type, oscillator and Vdd, then replays mode and range. The recorded clock
		// and CPU frequencies stay as they are but are not replayed.
		currentUseCase.setFetchType("");
		currentUseCase.setOscillator("");
		currentUseCase.setVdd(0.0f);
		
		resetUseCasesList();
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
		
		String filterRange = currentUseCase.getRange();
		if(!filterRange.isEmpty()){
			applyRange(filterRange);
		}
	}
	
	void applyOscillator(String oscillator){
		int nbUseCases = 0;
		
		Traces.debugTrace("[UseCaseList/applyOscillator] oscillator: "+oscillator);
		currentUseCase.setOscillator(oscillator);
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				boolean match = currentUseCase.getOscillator().equalsIgnoreCase(oscillator);
				if(match){
					Traces.debugTrace("[UseCaseList/applyOscillator] currentCase: "+currentUseCase.toString());

					nbUseCases++;
				}
				currentUseCase.setAvailable(match);
			}
		}
		
		setNbValidUseCases(nbUseCases);
	}
	
	void resetOscillator(){
		// Turns cases back on first, then clears oscillator and clock, and replays mode, range,
		// fetch type, CPU frequency and Vdd in that order. The Vdd choice is still recorded when
		// applyCpuFrequency runs, so on multi-temperature MCUs it already limits that step.
		resetUseCasesList();
		currentUseCase.setOscillator("");
		currentUseCase.setClockFrequency(-1);
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
		
		String filterRange = currentUseCase.getRange();
		if(!filterRange.isEmpty()){
			applyRange(filterRange);
		}
		String filterFetchType = currentUseCase.getFetchType();
		if(filterFetchType != null && !filterFetchType.isEmpty()){
			applyFetchType(filterFetchType);
		}
		int cpuFrequency = currentUseCase.getCpuFrequency();
		if(cpuFrequency != -1){
			applyCpuFrequency(cpuFrequency);
		}
		Float vdd = currentUseCase.getVdd();
		// The Float is unboxed and compared with 0.0, the "not chosen" marker.
		if(vdd != 0.0){
			applyVdd(vdd);
		}
	}
	
	void applyClockFrequency(int clockFrequency){
		int nbUseCases = 0;
		
		currentUseCase.setClockFrequency(clockFrequency);
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				boolean match = (currentUseCase.getClockFrequency() == clockFrequency) ? true : false;
				if(match){
					nbUseCases++;
				}
				currentUseCase.setAvailable(match);
			}
		}
		
		setNbValidUseCases(nbUseCases);
	}
	
	void resetClockFrequency(){
		// Clears only the clock frequency, then replays every other recorded choice, including the
		// oscillator.
		currentUseCase.setClockFrequency(-1);
		
		resetUseCasesList();
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
		
		String filterRange = currentUseCase.getRange();
		if(!filterRange.isEmpty()){
			applyRange(filterRange);
		}
		
		String filterOscillator = currentUseCase.getOscillator();
		if(!filterOscillator.isEmpty()){
			applyOscillator(filterOscillator);
		}
		
		int cpuFrequency = currentUseCase.getCpuFrequency();
		if(cpuFrequency != -1){
			applyCpuFrequency(cpuFrequency);
		}
		
		String filterFetchType = currentUseCase.getFetchType();
		if(filterFetchType != null && !filterFetchType.isEmpty()){
			applyFetchType(filterFetchType);
		}
		
		Float vdd = currentUseCase.getVdd();
		if(vdd != 0.0){
			applyVdd(vdd);
		}
	}
	
	void applyCpuFrequency(int cpuFrequency){
		int nbUseCases = 0;
		
		currentUseCase.setCpuFrequency(cpuFrequency);
		
		// The loop variable is named useCase, so currentUseCase here means the recorded choices,
		// not the list entry.
		for(UseCase useCase : useCases){
			if(useCase.isAvailable()){
				boolean match = false;
				// On multi-temperature MCUs a case must also match the chosen range exactly
				// (case-sensitive), and the chosen Vdd when one is set. With no range chosen, the
				// range is "", so only cases with an empty range can match. On other MCUs only the
				// CPU frequency is compared.
				if(PowerInfo.getPowerInfo().isMcuWithSeveralTemperatures()){
					if(!currentUseCase.getVdd().equals(0.0f)){
						match = (useCase.getCpuFrequency() == cpuFrequency && currentUseCase.getRange().equals(useCase.getRange()) && useCase.getVdd().equals(currentUseCase.getVdd())) ? true : false;
					}
					else{
						match = (useCase.getCpuFrequency() == cpuFrequency && currentUseCase.getRange().equals(useCase.getRange())) ? true : false;
					}
				}
				else{
					match = (useCase.getCpuFrequency() == cpuFrequency) ? true : false;
				}
		
				if(match){
					nbUseCases++;
				}
				
				useCase.setAvailable(match);
			}
		}
		Traces.debugTrace("[UseCaseList/applyCpuFrequency] nbUseCases: "+nbUseCases);
		setNbValidUseCases(nbUseCases);
	}
	
	public void setCurrentUseCseFrequency(int cpuFrequency) {
		// Records the frequency without filtering any case, and reports a count of 1 whatever the
		// list holds.
		currentUseCase.setCpuFrequency(cpuFrequency);
		setNbValidUseCases(1);
	}
	
	void resetCpuFrequency(){
		// Clears the CPU frequency, oscillator and clock, then replays mode, range and fetch type.
		// A recorded Vdd is kept but not replayed.
		currentUseCase.setCpuFrequency(-1);
		currentUseCase.setOscillator("");
		currentUseCase.setClockFrequency(-1);

		resetUseCasesList();
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
		
		String filterRange = currentUseCase.getRange();
		if(!filterRange.isEmpty()){
			applyRange(filterRange);
		}
		
		String filterFetchType = currentUseCase.getFetchType();
		if(filterFetchType != null && !filterFetchType.isEmpty()){
			applyFetchType(filterFetchType);
		}
	}
	
	void applyVdd(Float vddValue){
		int nbUseCases = 0;

		currentUseCase.setVdd(vddValue);
		
		for(UseCase currentUseCase : useCases){
			if(currentUseCase.isAvailable()){
				// Float.equals needs an exact match of the float value.
				boolean match = (currentUseCase.getVdd().equals(vddValue)) ? true : false;
				
				if(match){
					nbUseCases++;
				}
				
				currentUseCase.setAvailable(match);
			}
		}

		Traces.debugTrace("[UseCaseList/applyVdd] nbUseCases: "+nbUseCases);
		setNbValidUseCases(nbUseCases);
	}
	
	void resetVdd(){
		// Clears only the Vdd, then replays mode, range and fetch type.
		currentUseCase.setVdd(0.0f);
		
		resetUseCasesList();
		
		String filterMode = currentUseCase.getMode();
		if(!filterMode.isEmpty()){
			applyMode(filterMode);
		}
		
		String filterRange = currentUseCase.getRange();
		if(!filterRange.isEmpty()){
			applyRange(filterRange);
		}
		
		String filterFetchType = currentUseCase.getFetchType();
		if(filterFetchType != null && !filterFetchType.isEmpty()){
			applyFetchType(filterFetchType);
		}
	}
	
	// ----- Step Consumption ----
	@Override
	public float getConfigConsumption(AbstractPowerStep step) {

		// The step must be a PowerStep, or the cast throws ClassCastException.
		PowerStep theStep = (PowerStep) step;	

		float consumption = 0.0f;
		String modeName = theStep.getStepMode();
		Float vddValue = theStep.getStepVdd();
		String vcoreRange = theStep.getStepScale();
		String memoryName = theStep.getStepMemory();
		String oscillatorName = theStep.getStepClockConfig();
		Integer oscillatorFreqValue = Integer.valueOf(theStep.getStepClockSourceFrequency());
		Integer cpuFreqValue = Integer.valueOf(theStep.getStepCpuFrequency());

		// Returns the consumption of the first available case that matches all seven attributes:
		// strings without regard to case, Vdd by float ==, and frequencies exactly. It returns 0
		// when none match. Only available cases are searched, so the filters in force limit the
		// lookup. For cases built by makeUseCaseList, the value already includes Idda.
		for (UseCase currentCase : useCases) {
			
			if (currentCase.isAvailable() && currentCase.getMode().equalsIgnoreCase(modeName)) {
					if (currentCase.getVdd().floatValue() == vddValue) {
						if (currentCase.getRange().equalsIgnoreCase(vcoreRange)) {
							if (currentCase.getFetchType().equalsIgnoreCase(memoryName)) {
								if (currentCase.getOscillator().equalsIgnoreCase(oscillatorName)) {
									if (currentCase.getClockFrequency() == oscillatorFreqValue.intValue()) {
										if (currentCase.getCpuFrequency() == cpuFreqValue.intValue()) {
											consumption = currentCase.getCaseConsumption();
											return consumption;
										}
									}
								
								}
							}
						}
					}
			}
		}
		return consumption;
	}
	
	public float getIddaConsumption(String modeName, Float vddValue, String vcoreRange, String memoryName,
			String oscillatorName, int oscillatorFreqValue, int cpuFreqValue) {
		
		// Uses the same seven-way match as getConfigConsumption but returns the Idda part; 0 when
		// no available case matches.
		float idda = 0.0f;

		for (UseCase currentCase : useCases) {
			
			if (currentCase.isAvailable() && currentCase.getMode().equalsIgnoreCase(modeName)) {
					if (currentCase.getVdd().floatValue() == vddValue) {
						if (currentCase.getRange().equalsIgnoreCase(vcoreRange)) {
							if (currentCase.getFetchType().equalsIgnoreCase(memoryName)) {
								if (currentCase.getOscillator().equalsIgnoreCase(oscillatorName)) {
									if (currentCase.getClockFrequency() == oscillatorFreqValue) {
										if (currentCase.getCpuFrequency() == cpuFreqValue) {
											idda = currentCase.getCaseIddaConsumption();
											return idda;
										}
									}
								}
							}
						}
					}
			}
		}
		return idda;
	}

	// --- INTERPOLATION ----------------------------------------------
	/**
	 * Select only Use Cases with interpolation needs
	 * AFTER APPLYING Filters on Unique characteristics
	 * There must be at least two possible frequencies for a given oscillator
	 */
	@Override
	public boolean checkInterpolationPoints() {
		// For each oscillator of the available cases, finds the lowest and highest CPU and clock
		// frequencies. An oscillator is kept only when its CPU frequencies differ. For example,
		// HSE cases at 8, 16 and 32 MHz CPU, all with an 8 MHz clock, give min 8, max 32 and a
		// fixed clock of 8; mixed clock values give -1. Returns true when at least one oscillator
		// qualifies.
		int minFreq; 
		int maxFreq;
		int clockFreq; 
		int minClockFreq; 
		int maxClockFreq; 
		
		List<String> availableOscillators = new ArrayList<>();
		
		// These UseCase MUST BE available
		availableUseCases.clear();
		
		for (UseCase currentCase : useCases) {
			if (currentCase.isAvailable()) {
				String oscillator = currentCase.getOscillator();
				
				availableUseCases.add(currentCase);
				
				if (!availableOscillators.contains(oscillator)) {
					availableOscillators.add(oscillator);
				}
				Traces.debugTrace("[UseCaseList/checkInterpolationPoints] Available: " + currentCase.print());
			}
		} // for
		Traces.debugTrace( "Available oscillators: " + availableOscillators.toString());
		
		interpolationData.clear();
		InterpolationData data;
		
		for (String currentOscillator : availableOscillators) {
			// Both extreme starting values are replaced, because each listed oscillator has at
			// least one available case.
			minFreq = Integer.MAX_VALUE;
			maxFreq = 0;

			minClockFreq = Integer.MAX_VALUE;
			maxClockFreq = 0;

			for (UseCase currentCase : availableUseCases) {
				if (currentCase.getOscillator().equalsIgnoreCase(currentOscillator)) {
					int freq = currentCase.getCpuFrequency();
					if (freq < minFreq) {
						minFreq = freq;
					}
					if (freq > maxFreq) {
						maxFreq = freq;
					}
					clockFreq = currentCase.getClockFrequency();
					if (clockFreq < minClockFreq) {
						minClockFreq = clockFreq;
					}
					if (clockFreq > maxClockFreq) {
						maxClockFreq = clockFreq;
					}

				}
			} // for (currentCase)
			if (minFreq != maxFreq) {
				// A single clock frequency is kept as fixed clock frequency, otherwise -1
				if (minClockFreq == maxClockFreq) {
					data = new InterpolationData(currentOscillator, minFreq, maxFreq, minClockFreq);
				}
				else {
					data = new InterpolationData(currentOscillator, minFreq, maxFreq, -1);
				}
				Traces.debugTrace(data.toString());
				interpolationData.add(data);
			}
		}

		return(!interpolationData.isEmpty());
		
	}

	/** 
	 * Returns an array of oscillators, which are available at the given frequency
	 * @param frequency
	 */
	public List<String> getAvailableOscillators(float frequency) {
		int min;
		int max;
		
		List<String> result = new ArrayList<>();
		// Both bounds are inclusive, so with a span of 8 to 32 MHz a frequency of exactly 32 MHz
		// still lists that oscillator.
		for(InterpolationData data : interpolationData) {
			Traces.debugTrace("interpolationData: " + data.toString());
			min = data.getMinCpuFreq();
			max = data.getMaxCpuFreq();
			if ((min <= frequency) && (max >= frequency)) {
				result.add(data.getOscillator());
			}
		}
		return result;
	}

	/**
	 * Return the fixed clock frequency for a given oscillator
	 * (-1 if the clock frequency is not fixed, 0 if the oscillator is unknown)
	 * @param selectedOscillator
	 */
	public int getInterpolatedClockFrequency(String selectedOscillator) {	
		// The oscillator name is matched without regard to case; the first match wins.
		int result = 0;
		for(InterpolationData data : interpolationData) {
			if(data.getOscillator().equalsIgnoreCase(selectedOscillator)) {
				result = data.getFixedClockFreq();
				break;
			}
		}
		return result;
	}

	/**
	 * Returns an HTML string with the list of available ranges, information required for interpolation
	 */
	@Override
	public String getRangesForInterpolationHtml(String selectedRange) {
		String result;
		String text;
		Integer minValue;
		Integer maxValue;
		int min;
		int max;

		result = "<html>";
		// The range text must contain " -- " between two frequency texts, or values[1] throws
		// ArrayIndexOutOfBoundsException. Only oscillators whose whole span lies inside the
		// selected bounds are listed, each with its bounds in raw Hz.
		String[] values = selectedRange.split(" -- ");
		minValue = (int) ConversionUnit.frequencyFloatConversion(values[0]);
		maxValue = (int) ConversionUnit.frequencyFloatConversion(values[1]);
		for(InterpolationData data : interpolationData) {
			min = data.getMinCpuFreq();
			max = data.getMaxCpuFreq();
			// This is defined for one single oscillator (range)
			if ((min >= minValue) && (max <= maxValue)) {
				text = data.getOscillator() + ": \t\t" + min + " " + "Hz" + " -- " + max + " " + "Hz" + "<BR>";
				result += text;
			}
		}
		result += "</html>";
		return(result);
	}

	/**
	 * Return an interpolated consumption for a given oscillator and frequency provided that it is between min and max frequency else return 0
	 * @param selectedOscillator
	 * @param frequency
	 */
	public float getInterpolatedConsumption(String selectedOscillator, float frequency) {
		float result = 0;
		
		String traceStart = "[UseCaseList/getInterpolatedConsumption]";
		Traces.debugTrace(traceStart + " ==> " + selectedOscillator + " " + frequency );

		if (selectedOscillator == null) {
			result = 0;
		}
		else {
			// Works on the snapshot from checkInterpolationPoints. The cases of the oscillator are
			// sorted by falling CPU frequency, and adjacent pairs are scanned for the first one
			// that brackets the frequency. For example, 32 MHz/10, 16 MHz/6 and 8 MHz/4 with 24
			// MHz picks the pair (32, 16), so freq1=16, v1=6, freq2=32 and v2=10 go to
			// Calculation. A frequency outside the span gives 0.
			List<UseCase> interpolationUseCases = new ArrayList<>();

			// Get available Use Cases for the current oscillator
			for(UseCase currentCase : availableUseCases) {
				String oscillator = currentCase.getOscillator();
				if (oscillator.equalsIgnoreCase(selectedOscillator)) {
					interpolationUseCases.add(currentCase);
				}
			}

			Collections.sort(interpolationUseCases, new Comparator<UseCase>() {
				@Override
				public int compare(UseCase o1, UseCase o2) {
					Traces.debugTrace(o1.getCpuFrequency() + "  " + o2.getCpuFrequency());
					if (o1.getCpuFrequency() < o2.getCpuFrequency())
			        {
			            return 1; // descending frequency order
			        } else if (Objects.equals(o1.getCpuFrequency(), o2.getCpuFrequency())) {
			            return 0;
			        } else
			        {
			            return -1;
			        }
				}
			});

			for(UseCase currentCase : interpolationUseCases) {
				Traces.debugTrace(traceStart + " Available (and ordered) : "+currentCase.print());
			}
			int freq1;
			int freq2;
			float v1;
			float v2;
			
			// The last index is excluded so that i+1 stays in bounds; with zero or one case the
			// loop does not run and the result stays 0.
			int interpolUcsNb = interpolationUseCases.size()-1;
			int i = 0;
			while (i<interpolUcsNb) {
				freq2 = interpolationUseCases.get(i).getCpuFrequency();
				freq1 = interpolationUseCases.get(i+1).getCpuFrequency();

				if (freq2 >= frequency && freq1 <= frequency) {
					v2 = interpolationUseCases.get(i).getCaseConsumption();
					v1 = interpolationUseCases.get(i+1).getCaseConsumption();
					result = Calculation.computeInterpolatedConsumption(freq1, freq2, v1, v2, frequency);

					break;
				}
				i++;
			} // while
		} // else (selectedOscillator != null)
		
		return(result);
	}

	/**
	 * Merge the overlapping interpolation ranges, so that each frequency range is listed once
	 */
	@Override
	public void buildInterpolationRanges() {
		// Clones the interpolation entries so that widening a range never changes
		// interpolationData. The clones are sorted by InterpolationData's own ordering, and each
		// one is then compared only with the last merged range, so overlaps collapse fully only
		// when that ordering puts the minimum frequencies in rising order. For example, 8–32,
		// 16–48 and 64–80 become 8–48 and 64–80. Touching ranges merge too, since equal bounds
		// count as overlap. A merged range keeps the oscillator and fixed clock of its first
		// entry.
		Traces.debugTrace("[UseCaseList] buildInterpolationRanges");
		int size;
		
		mainInterpolationData = new ArrayList<>();
		List<InterpolationData> cloneInterpolationData = new ArrayList<>();
		
		for(InterpolationData data : interpolationData) {
			cloneInterpolationData.add(data.clone());
		}
		Collections.sort(cloneInterpolationData);

		InterpolationData data1;
		
		for(InterpolationData mainData : cloneInterpolationData) {
			if (mainInterpolationData.isEmpty()) {
				mainInterpolationData.add(mainData.clone());
			}
			else {
				size = mainInterpolationData.size();
				data1 = mainInterpolationData.get(size-1);

				if (data1 != mainData) {
					if (mainData.getMinCpuFreq() <= data1.getMaxCpuFreq()) {
						// Overlapping: extend data1 with mainData
						if (mainData.getMaxCpuFreq() > data1.getMaxCpuFreq()) {
							data1.setMaxCpuFreq(mainData.getMaxCpuFreq());
						}
					}
					else {
						mainInterpolationData.add(mainData.clone());
					}
				}
			}

		}
		
	}
	public List<InterpolationData> getInterpolationRanges() {
		Traces.debugTrace("getInterpolationRanges: " );
		Traces.debugTrace("    mainInterpolationData: " + mainInterpolationData);
		// Returns a new list holding the same entries. buildInterpolationRanges must have run
		// first; before that the field is null and the ArrayList constructor throws
		// NullPointerException.
		return ( new ArrayList<>(mainInterpolationData));
	}
}
