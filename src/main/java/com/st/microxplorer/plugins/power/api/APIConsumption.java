package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class is intended to manipulate the API.
 */
public final class APIConsumption {

    // attributes
    private Document mConsumption = null;

   /**
    * Load a power consumption configuration file.
    *
    * @param consumptionFileName
    *            - Full pathname of the file storing power consumption configuration.
    * @throws DbException
    *             - in case of I/O error while parsing database file.
    */
    public void loadConsumption(String consumptionFileName) throws DbException, FileNotFoundException {

       // Every log line from this method starts with this prefix so its traces can be told apart
       // from those of other loaders.
       String lTraceStart = "[APIConsumption/loadConsumption] ";

       try {
           File filePath = new File(consumptionFileName);
           // A missing file is reported as FileNotFoundException, not DbException, so callers can
           // tell "no file" apart from "file unreadable or corrupt".
           if (!filePath.exists()) {
               Traces.errorTrace(lTraceStart + "Missing file: " + consumptionFileName);
               throw new FileNotFoundException(consumptionFileName);
           }
           // External general entities, external parameter entities and external DTDs are all
           // switched off before the build, so parsing reads only the given file and never fetches
           // other resources.
           SAXBuilder sxb = new SAXBuilder();
           // Do not resolve external entities or DTDs
           sxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
           sxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           sxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

           // The loaded document replaces any earlier one. Until this succeeds once, every query
           // method below fails on a null document and falls back to its empty or zero result.
           mConsumption = sxb.build(filePath);
        }
        catch(NullPointerException e) {
           // A null pathname gives a NullPointerException from the File constructor. Here it
           // becomes a DbException, so callers only handle the declared exceptions.
           String EMsg = lTraceStart + "loadConsumption - Pathname argument is null!";
           Traces.exceptionTrace(EMsg);
           throw new DbException("Consumption filename is invalid!");
        }
        catch (IOException e) {
           // The message has no space between the file name and "from", so log lines read as
           // "<name>from being fully parsed".
           String EMsg = lTraceStart + "I/O error prevents the file " + consumptionFileName
              + "from being fully parsed:" + e.getMessage();
           Traces.exceptionTrace(EMsg);
           throw new DbException("I/O error while parsing " + consumptionFileName + " file");
        }
        catch (JDOMException e) {
           // JDOMException covers malformed XML. It is reported as a corrupted file rather than as
           // an I/O failure.
           String EMsg = lTraceStart + "Error while building JDOM data : " + e.getMessage();
           Traces.exceptionTrace(EMsg);
           throw new DbException("Errors occured in parsing " + consumptionFileName
              + " file (File corrupted?)");
        }
       // Reached only after a successful build, because every catch branch above rethrows.
       Traces.infoTrace(lTraceStart + "File opened: " + consumptionFileName);
    }

   /**
    * Build the path in the DB file to the node /Consumption/Vdd for a given Vdd value
    * @param vdd
    *          - A value of Vdd.
    * @return The path in the DB file to the node.
    */
    private String buildPathToVddNode(float vdd) {
        // The Vdd node is matched anywhere in the document with "//", not only under the root
        // Consumption element.
        StringBuilder path = new StringBuilder("//Vdd[@Value=");
        path.append("\"");
        // The float is written with Float.toString, so the attribute must be stored in that exact
        // text form. For example 3.3f gives [@Value="3.3"], which matches Value="3.3" but not
        // Value="3.30" or Value="3.300".
        path.append(vdd);
        path.append("\"");
        path.append("]");
        return path.toString();
    }

    /**
     * Build the path in the DB file to the node /Consumption/Vdd/Temperature for
     * a given Vdd and a given Temperature.
     * @param vdd
     *          - A value of Vdd.
     * @param temperature
     *          - A value of Temperature.
     * @return The path in the DB file to the node.
     */
    private String buildPathToTemperatureNode(float vdd, int temperature) {
        // Every builder below extends the path of the level above by one step, so a change to the
        // Vdd predicate affects every query.
        String pathToVddNode = buildPathToVddNode(vdd);

        // The temperature is written as a plain decimal int. For example -40 gives
        // /Temperature[@Value="-40"].
        String temperatureMatch = new StringBuilder()
                            .append("/Temperature[@Value=\"").append(temperature).append("\"")
                            .append("]").toString();

        return pathToVddNode + temperatureMatch;
    }

	/**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Fetch for a given Vdd, a given Temperature and
	 * a given Fetch Type.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @return The path in the DB file to the node.
	 */
    private String buildPathToFetchTypeNode(float vdd, int temperature, String fetchType) {
       String pathToTemperatureNode = buildPathToTemperatureNode(vdd, temperature);

       String fetchTypeMatch;
 		// A fetch type is rewritten only when the MCU is dual-core and the text contains "CM4". In
 		// every other case it is matched verbatim against FetchType alone.
 		if (PowerInfo.getPowerInfo().isDualCoreMcuType() && (fetchType.contains("CM4"))) {
 			// The rebuilt value already holds the closing quote of FetchType and the opening quote
 			// of FetchTypeCpu2. The surrounding quotes added here complete both predicates.
 			String rebuildFetchType = rebuildDualCoreFetchType(fetchType);
 			fetchTypeMatch = new StringBuilder().append("/Fetch[@FetchType=\"").append(rebuildFetchType).append("\"").append("]").toString();
 		}
 		else {
               	fetchTypeMatch = new StringBuilder().append("/Fetch[@FetchType=\"").append(fetchType).append("\"").append("]").toString();
        }

        return pathToTemperatureNode + fetchTypeMatch;
    }

	/**
	 * Turn a "CM7: x / CM4: y" dual-core fetch type into the values matched by the
	 * FetchType and FetchTypeCpu2 attributes of the path.
	 *
	 * @param fetchType -
	 *                      dual-core fetch type in the CM7 / CM4 pattern
	 * @return the fetch type part of the path for both cores
	 */
	private String rebuildDualCoreFetchType(String fetchType) {

		// The input must have the form "<core1 label>: <x> / <core2 label>: <y>", with exactly " /
		// " and ": " as separators. Without " / ", index 1 does not exist and an
		// ArrayIndexOutOfBoundsException propagates to the caller. The same happens if either half
		// lacks ": ".
		String core1FetchType = fetchType.split(" / ")[0];
		String core2FetchType = fetchType.split(" / ")[1];

		// Only the text after the first ": " in each half is kept, so the core labels themselves
		// are never matched.
		core1FetchType = core1FetchType.split(": ")[1];
		core2FetchType = core2FetchType.split(": ")[1];

		// For example "CM7: A / CM4: B" gives A"][@FetchTypeCpu2="B. Once the caller wraps it in
		// quotes, this becomes /Fetch[@FetchType="A"][@FetchTypeCpu2="B"].
		String rebuiltFetchType = new StringBuilder()
			.append(core1FetchType)
			.append("\"").append("][")
			.append("@FetchTypeCpu2=").append("\"").append(core2FetchType)
			.toString();

		return rebuiltFetchType;
	}

    /**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Fetch/Vcore for a given Vdd, a given
	 * Temperature, a given Fetch Type, and a given Vcore Range.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @param vcoreRange
	 *            - A value of Vcore Range.
	 * @return The path in the DB file to the node.
	 */
    private String buildPathToVcoreRangeNode(float vdd, int temperature, String fetchType, String vcoreRange){
       String pathToFetchTypeNode = buildPathToFetchTypeNode(vdd, temperature, fetchType);

        // The Vcore range string is inserted unescaped. A value that contains a double quote would
        // break the XPath expression.
        String vcoreRangeMatch = new StringBuilder()
                                   .append("/Vcore[@Range=\"").append(vcoreRange).append("\"")
                                   .append("]").toString();
        return pathToFetchTypeNode + vcoreRangeMatch;
    }

    /**
     * Build the path in the DB file to the node /Consumption/Vdd/Temperature/Vcore/Mode
     * for a given Vdd,  a given Temperature, a given Vcore Range and a given Power Mode.
     * @param vdd
     *          - A value of Vdd.
     * @param temperature
     *          - A value of Temperature.
     * @param fetchType
     *          - A value of Fetch Type.          
     * @param vcoreRange
     *          - A value of Vcore Range.
     * @param modeName
     *          - A value of Power Mode.
     * @return The path in the DB file to the node.
     */
    private String buildPathToModeNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName){
        String pathToVcoreRangeNode = buildPathToVcoreRangeNode(vdd, temperature, fetchType, vcoreRange);

        // The mode name is matched on Name only, so every Mode sibling that shares the name (for
        // example the D1/D2/D3 variants) is selected.
        String modeMatch = new StringBuilder()
                             .append("/Mode[@Name=\"").append(modeName).append("\"")
                             .append("]").toString();

        return pathToVcoreRangeNode + modeMatch;
    }

    /**
     * Build the path in the DB file to the node /Consumption/Vdd/Temperature/Vcore/Mode
     * for a given Vdd,  a given Temperature, a given Vcore Range, a given Power Mode
     * and a given Domain 1, 2 and 3 power modes.
     * @param vdd
     *          - A value of Vdd.
     * @param temperature
     *          - A value of Temperature.
     * @param fetchType
     *          - A value of Fetch Type.          
     * @param vcoreRange
     *          - A value of Vcore Range.
     * @param modeName
     *        - A value of Power Mode (for STM32H7/MP1 series).
     * @param domain1PowerMode
     *        - A value of Domain 1 Power Mode (for STM32H7/MP1 series).
     * @param domain2PowerMode
     *        - A value of Domain 2 Power Mode (for STM32H7/MP1 series).
     * @param domain3PowerMode
     *        - A value of Domain 3 Power Mode (for STM32H7/MP1 series).
     * @return The path in the DB file to the node.
     */
  private String buildH7PathToModeNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode){
      String pathToVcoreRangeNode = buildPathToVcoreRangeNode(vdd, temperature, fetchType, vcoreRange);

      // This Name-only path is the fallback result. It is returned unchanged when no Mode node
      // carries the requested D1/D2/D3 names, or when the lookup below throws.
      String modeMatch = new StringBuilder()
                           .append("/Mode[@Name=\"").append(modeName).append("\"")
                           .append("]").toString();

      String path = pathToVcoreRangeNode + modeMatch;
      
      try {
         Element lConsumptionNode = mConsumption.getRootElement();
         path += ("");
         // The name-only path is evaluated against the loaded document here to find the candidate
         // Mode nodes before the domain predicates are added.
         XPath xpa = XPath.newInstance(path);
         List<?> lDomainPowerModeElementList = xpa.selectNodes(lConsumptionNode);
         
         // The loop does not stop at the first match. Each match overwrites path with the same
         // string, so the result only depends on whether at least one node matches.
         for (Object lDomainPowerModeElementListNode : lDomainPowerModeElementList) {
             final Element currentNode = (Element) lDomainPowerModeElementListNode;
             // A candidate without D1Name, D2Name or D3Name yields null here. The equals call
             // below then throws, the generic catch logs it, and the name-only path is returned.
             String tmpDomain1PowerModeName = currentNode.getAttributeValue("D1Name");
             String tmpDomain2PowerModeName = currentNode.getAttributeValue("D2Name");
             String tmpDomain3PowerModeName = currentNode.getAttributeValue("D3Name");
             if (tmpDomain1PowerModeName.equals(domain1PowerMode) &&
                 tmpDomain2PowerModeName.equals(domain2PowerMode) &&
                 tmpDomain3PowerModeName.equals(domain3PowerMode)) {
                 
                 // The refined path adds one predicate per domain name, so only the Mode node
                 // whose three domain attributes all equal the requested values is selected.
                 path = new StringBuilder().append(pathToVcoreRangeNode)
                                .append("/Mode[@Name=").append("\"").append(modeName).append("\"").append("]")
                                .append("[").append("@D1Name=").append("\"").append(domain1PowerMode).append("\"").append("]")
                                .append("[").append("@D2Name=").append("\"").append(domain2PowerMode).append("\"").append("]")
                                .append("[").append("@D3Name=").append("\"").append(domain3PowerMode).append("\"").append("]")
                                .toString();                     
             }//end if
         }//end for
      } 
     catch (JDOMException e) {
        String EMsg = "JDOM caught when fetching xxx";
        Traces.exceptionTrace(EMsg);
     }
     catch (NumberFormatException e) {
        String EMsg = "NumberFormatException caught when fetching xxxxx";
        Traces.exceptionTrace(EMsg);
     }
     catch (Exception e) {
        String EMsg = "Exception caught when fetching xxxxxxx";
        Traces.exceptionTrace(EMsg);
     }
    
     // Always returns a usable path string, even if the document is not loaded, because all
     // exceptions above are caught.
     return path;        
  }//end buildH7PathToModeNode()

	/**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Vcore/Mode/Oscillator for a given Vdd, a
	 * given Temperature, a given Fetch Type, a given Vcore Range, a given Power
	 * Mode and a given Oscillator.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @param vcoreRange
	 *            - A value of Vcore Range.
	 * @param modeName
	 *            - A value of Power Mode.
	 * @param oscillator
	 *            - A value of Oscillator
	 * @return The path in the DB file to the node.
	 */
    private String buildPathToOscillatorNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator){
        String pathToModeNode = buildPathToModeNode(vdd, temperature, fetchType, vcoreRange, modeName);

        String oscillatorMatch = new StringBuilder()
                                   .append("/Oscillator[@Value=\"").append(oscillator).append("\"")
                                   .append("]").toString();

        return pathToModeNode + oscillatorMatch;
    }

	/**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Vcore/Mode/Oscillator for a given Vdd, a
	 * given Temperature, a given Fetch Type, a given Vcore Range, a given Power
	 * Mode, a given Oscillator and a given Domain 1, 2 and 3 power modes.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @param vcoreRange
	 *            - A value of Vcore Range.
	 * @param modeName
	 *            - A value of Power Mode (for STM32H7/MP1 series).
	 * @param oscillator
	 *           - A value of Oscillator (for STM32H7/MP1 series)
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32H7, STM32MP1 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32H7, STM32MP1 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32H7, STM32MP1 series).
	 * @return The path in the DB file to the node.
	 */
    private String buildH7PathToOscillatorNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode){
        // The H7 variant differs from the plain one only at the Mode level, where the domain names
        // are resolved through buildH7PathToModeNode.
        String pathToModeNode = buildH7PathToModeNode(vdd, temperature, fetchType, vcoreRange, modeName, domain1PowerMode, domain2PowerMode, domain3PowerMode);

        String oscillatorMatch = new StringBuilder()
                                   .append("/Oscillator[@Value=\"").append(oscillator).append("\"")
                                   .append("]").toString();

        return pathToModeNode + oscillatorMatch;
    }

	/**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Vcore/Mode/Oscillator/Foscillator for a given
	 * Vdd, a given Temperature, a given Fetch Type, a given Vcore Range, a given
	 * Power Mode, a given Oscillator and Oscillator Frequency.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @param vcoreRange
	 *            - A value of Vcore Range.
	 * @param modeName
	 *            - A value of PowerMode.
	 * @param oscillator
	 *            - A value of Oscillator
	 * @param oscillatorFrequency
	 *            - A value of Oscillator Frequency
	 * @return The path in the DB file to the node.
	 */
    private String buildPathToOscillatorFrequencyNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, Integer oscillatorFrequency){
        String pathToOscillatorNode = buildPathToOscillatorNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator);

        // A null oscillatorFrequency is written as the text "null" and so matches no node.
        String oscillatorFreqMatch = new StringBuilder()
                                       .append("/Foscillator[@Value=\"").append(oscillatorFrequency).append("\"")
                                       .append("]").toString();

        return pathToOscillatorNode + oscillatorFreqMatch;
    }

	/**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Vcore/Mode/Oscillator/Foscillator for a given
	 * Vdd, a given Temperature, a given Fetch Type, a given Vcore Range, a given
	 * Power Mode, a given Oscillator, a given Oscillator Frequency and a given
	 * Domain 1, 2 and 3 power modes.
	 *
	 * @param vdd
	 *            - A value of Vdd.
	 * @param temperature
	 *            - A value of Temperature.
	 * @param fetchType
	 *            - A value of Fetch Type.
	 * @param vcoreRange
	 *            - A value of Vcore Range.
	 * @param modeName
	 *            - A value of PowerMode (for STM32H7/MP1 series).
	 * @param oscillator
	 *           - A value of Oscillator (for STM32H7/MP1 series)
	 * @param oscillatorFrequency
	 *            - A value of Oscillator Frequency (for STM32H7/MP1 series)
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32H7/MP1 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32H7/MP1 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32H7/MP1 series).
	 * @return The path in the DB file to the node.
	 */
    private String buildH7PathToOscillatorFrequencyNode(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, Integer oscillatorFrequency, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode){
        String pathToOscillatorNode = buildH7PathToOscillatorNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator, domain1PowerMode, domain2PowerMode, domain3PowerMode);

        String oscillatorFreqMatch = new StringBuilder()
                                       .append("/Foscillator[@Value=\"").append(oscillatorFrequency).append("\"")
                                       .append("]").toString();

        return pathToOscillatorNode + oscillatorFreqMatch;
    }

    /**
	 * Build the path in the DB file to the node
	 * /Consumption/Vdd/Temperature/Vcore/Mode/Oscillator/Foscillator for a given
	 * Vdd, a given Temperature, a given Fetch Type, a given Vcore Range, a given
	 * Power Mode, a given Oscillator, a given Oscillator Frequency and a given
	 * Domain 1, 2 and 3 power modes.
	 *
	 * @param vdd - A value of Vdd.
	 * @param temperature  - A value of Temperature.
	 * @param fetchType  - A value of Fetch Type.
	 * @param vcoreRange - A value of Vcore Range.
	 * @param modeName - A value of PowerMode (for STM32MP1 series).
	 * @param domain1PowerMode - A value of Domain 1 Power Mode (for STM32MP1 series).
	 * @param domain2PowerMode - A value of Domain 2 Power Mode (for STM32MP1 series).
	 * @param domain3PowerMode - A value of Domain 3 Power Mode (for STM32MP1 series).
	 * @return The path in the DB file to the node.
	 */
     private String buildMP1PathToOscillatorFrequencyNode(float vdd, int temperature,
			      String fetchType, String vcoreRange, String modeName, String oscillator, Integer oscillatorFrequency,
                                              String domain1PowerMode, String domain2PowerMode, String domain3PowerMode){
        // The MP1 variant builds exactly the same path as buildH7PathToOscillatorFrequencyNode.
        // The two dual-domain series share the Mode and Oscillator levels.
        String pathToOscillatorNode = buildH7PathToOscillatorNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator, domain1PowerMode, domain2PowerMode, domain3PowerMode);

        String oscillatorFreqMatch = new StringBuilder()
                                       .append("/Foscillator[@Value=\"").append(oscillatorFrequency).append("\"")
                                       .append("]").toString();

        return pathToOscillatorNode + oscillatorFreqMatch;
	} //end buildMP1PathToOscillatorFrequencyNode()

	/**
	 * Build the CPU frequency path in the DB file for a given Vdd, a given
	 * Temperature, a given Fetch Type, a given Vcore Range, a given Power Mode, a
	 * given Oscillator, a given Oscillator Frequency, and a given CPU Frequency.
	 *
	 * @param vdd
	 *            - input voltage.
	 * @param temperature
	 *            - temperature value.
	 * @param fetchType
	 *            - fetch type.
	 * @param vcoreRange
	 *            - vcore range.
	 * @param modeName
	 *            - power mode.
	 * @param oscillator
	 *            - oscillator
	 * @param oscillatorFrequencyValue
	 *            - oscillator frequency
	 * @param cpuFrequencyValue
	 *            - desired CPU frequency.
	 * @return the CPU frequency path in the DB file.
	 */
    private String buildCpuFreqPath(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, int oscillatorFrequencyValue, int cpuFrequencyValue) {
      // The int frequency is boxed to Integer for the call and written as plain decimal digits.
      String pathToOscillatorFrequencyNode = buildPathToOscillatorFrequencyNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator, oscillatorFrequencyValue);

      String cpuFreqMatch = new StringBuilder()
                              .append("/FCPU[@Value=\"").append(cpuFrequencyValue).append("\"")
                              .append("]").toString();

      return pathToOscillatorFrequencyNode + cpuFreqMatch;
   }

	/**
	 * Build the CPU frequency path in the DB file for a given Vdd, a given
	 * Temperature, a given Fetch Type, a given Vcore Range, a given Power Mode, a
	 * given Oscillator, a given Oscillator Frequency, a given CPU Frequency and a
	 * given Domain 1, 2 and 3 power modes.
	 *
	 * @param vdd
	 *            - input voltage.
	 * @param temperature
	 *            - temperature value.
	 * @param fetchType
	 *            - fetch type.
	 * @param vcoreRange
	 *            - vcore range.
	 * @param modeName
	 *            - power mode.
	 * @param oscillator
	 *           - oscillator
	 * @param oscillatorFrequencyValue
	 *            - oscillator frequency
	 * @param cpuFrequencyValue
	 *            - desired CPU frequency.
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32H7/MP1 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32H7/MP1 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32H7/MP1 series).
	 * @return the CPU frequency path in the DB file.
	 */
    private String buildH7CpuFreqPath(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, int oscillatorFrequencyValue, int cpuFrequencyValue, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode) {
        String pathToOscillatorFrequencyNode = buildH7PathToOscillatorFrequencyNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator, oscillatorFrequencyValue, domain1PowerMode, domain2PowerMode, domain3PowerMode);

        String cpuFreqMatch = new StringBuilder()
                                .append("/FCPU[@Value=\"").append(cpuFrequencyValue).append("\"")
                                .append("]").toString();

        return pathToOscillatorFrequencyNode + cpuFreqMatch;
    }

	/**
	 * Build the CPU frequency path in the DB file for a given Vdd, a given
	 * Temperature, a given Fetch Type, a given Vcore Range, a given Power Mode, a
	 * given Oscillator, a given Oscillator Frequency, a given CPU Frequency and a
	 * given Domain 1, 2 and 3 power modes.
	 *
	 * @param vdd
	 *            - input voltage.
	 * @param temperature
	 *            - temperature value.
	 * @param fetchType
	 *            - fetch type.
	 * @param vcoreRange
	 *            - vcore range.
	 * @param modeName
	 *            - power mode.
	 * @param oscillator
	 *           - oscillator
	 * @param oscillatorFrequencyValue
	 *            - oscillator frequency
	 * @param cpuFrequencyValue
	 *            - desired CPU frequency.
	 * @param cpu2FrequencyValue
	 *            - desired CPU2 frequency.
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32MP1 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32MP1 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32MP1 series).
	 * @return the CPU frequency path in the DB file.
	 */
    private String buildMP1CpuFreqPath(float vdd, int temperature, String fetchType, String vcoreRange, String modeName, String oscillator, int oscillatorFrequencyValue, int cpuFrequencyValue, int cpu2FrequencyValue, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode) {
        // The MP1 CPU path reuses the H7 path down to Foscillator and adds the second-CPU
        // predicate only at the FCPU level.
        String pathToOscillatorFrequencyNode = buildH7PathToOscillatorFrequencyNode(vdd, temperature, fetchType, vcoreRange, modeName, oscillator, oscillatorFrequencyValue, domain1PowerMode, domain2PowerMode, domain3PowerMode);

        // For example 650 and 209 give /FCPU[@Value="650"][@ValueCpu2="209"], so both CPU
        // frequencies must match on the same FCPU node.
        String cpuFreqMatch = new StringBuilder()
                                .append("/FCPU[@Value=\"").append(cpuFrequencyValue).append("\"")
                                .append("][").append("@ValueCpu2=").append("\"").append(cpu2FrequencyValue).append("\"")
                                .append("]").toString();
        Traces.debugTrace("[APIConsumption/buildMP1CpuFreqPath] cpuFreqMatch: " + cpuFreqMatch);

        return pathToOscillatorFrequencyNode + cpuFreqMatch;
    }//end buildMP1CpuFreqPath()

   /**
    * Return the list of Vdd values (supported input voltages).
    * @return the vdd list
    */
    public List<String> getVddList() {
       // Values are kept as the raw attribute text, not parsed, so the strings come back exactly
       // as written in the file (for example "3.3").
       List<String> vddList = new ArrayList<String>(5);
       String lTraceStart = "[APIConsumption/getVddList] ";
       try {
          Element lConsumptionNode = mConsumption.getRootElement();
          // This collects every Vdd in the file, wherever it is nested.
          XPath xpa = XPath.newInstance("//Vdd/@Value");
          List<?> results = xpa.selectNodes(lConsumptionNode);

          for (Object vddNode : results) {
             String vddvalue = String.valueOf(((Attribute)vddNode).getValue());
             // Duplicates are dropped, and first-seen document order is kept. The contains check
             // is linear, which is fine for the few Vdd values a file has.
             if (!vddList.contains(vddvalue)) {
                vddList.add(vddvalue);
             }
          }
       }
       catch (JDOMException e) {
          String lError = lTraceStart + "JDOM error when fetching vdd values";
          Traces.exceptionTrace(lError);
       }
       catch (NumberFormatException e) {
          String lError = lTraceStart 
             + "NumberFormatException error when fetching vdd values (XML corrupted?)";
          Traces.exceptionTrace(lError);
       }
       catch (Exception e) {
          String lError = lTraceStart + "Error when fetching vdd values";
          Traces.exceptionTrace(lError);
       }
       // On any error, including a file that was never loaded, the values gathered so far are
       // returned. This may be an empty list.
       return vddList;
    }

    /**
     * Return the Temperature List.
     * @return the temperature list
     */
    public List<Integer> getTemperatureList() {
       List<Integer> temperatureList = new ArrayList<Integer>(5);
       String lTraceStart = "[APIConsumption/getTemperatureList] ";
       try {
          Element lConsumptionNode = mConsumption.getRootElement();
          // This collects temperatures across all Vdd nodes. getTemperatures narrows the search to
          // one Vdd.
          XPath xpa = XPath.newInstance("//Temperature/@Value");
          List<?> results = xpa.selectNodes(lConsumptionNode);

          for (Object temperatureNode : results) {
             // A non-integer value throws NumberFormatException, which ends the loop. Only the
             // temperatures read before it are returned.
             int temperatureValue = Integer.parseInt(((Attribute) temperatureNode).getValue());
             if (!temperatureList.contains(temperatureValue)) {
                temperatureList.add(temperatureValue);
             }
          }
       }
       catch (JDOMException e) {
          String error = lTraceStart + "JDOM error when fetching temperature values";
          Traces.exceptionTrace(error);
       }
       catch (NumberFormatException e) {
          String error = lTraceStart 
             + "NumberFormatException error when fetching temperature values (XML corrupted?)";
          Traces.exceptionTrace(error);
       }
       catch (Exception e) {
          String error = lTraceStart + "Error when fetching temperature values";
          Traces.exceptionTrace(error);
       }
       return temperatureList;
    }

    /**
     * Return the list of supported temperatures values for a given VDD value.
     * @param vdd input vdd value
     * @return the temperatures list
     */
    public List<Integer> getTemperatures(float vdd) {
       List<Integer> temperatureList = new ArrayList<Integer>(5);
       String lTraceStart = "[APIConsumption/getTemperatures] ";
       try {
          Element lConsumptionNode = mConsumption.getRootElement();
          // For example vdd 3.3f gives //Vdd[@Value="3.3"]/Temperature/@Value. If no Vdd text
          // matches, the list is empty.
          String path = buildPathToVddNode(vdd) + "/Temperature/@Value";
          XPath xpa = XPath.newInstance(path);
          List<?> results = xpa.selectNodes(lConsumptionNode);

          for (Object temperatureNode : results) {
             // Values are deduplicated because the same temperature can appear under several Vdd
             // nodes that share the same text.
             int temperature = Integer.parseInt(((Attribute)temperatureNode).getValue());
             if (!temperatureList.contains(temperature)) {
                temperatureList.add(temperature);
             }
          }
       }
       catch (JDOMException e) {
          String error = lTraceStart + "JDOM error when fetching temperatures";
          Traces.exceptionTrace(error);
       }
       catch (NumberFormatException e) {
          String error = lTraceStart 
             + "NumberFormatException error when fetching temperatures (XML corrupted?)";
          Traces.exceptionTrace(error);
       }
       catch (Exception e) {
          String error = lTraceStart + "Error when fetching temperatures";
          Traces.exceptionTrace(error);
       }
       return temperatureList;
    }

   /**
    * Return the Vdda associated to a specific configuration.
    * @param vdd - input Vdd
    * @param temperature - temperature value
    * @param fetchType - fetch type
    * @param vCore - Vcore range
    * @param mode - power mode
    * @param oscillator - oscillator type
    * @param oscillatorFrequency - Oscillator Frequency
    * @param cpuFrequency - CPU CLock Frequency
    * @return the vdda value
    */
    public float getVdda(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency) {
		  // A result of 0 means "not found or unreadable". It cannot be told apart from a real
		  // value of 0.
		  float vdda = 0.00f;
		  String printStart = "[APIConsumption/getVdda] ";
		  String printEnd = "/ Default value used (0)";
       try {
		    String path = buildCpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency);
			 XPath xpa = XPath.newInstance(path + "/IddaConsumption");
			 Element lConsumptionNode = mConsumption.getRootElement();
          // selectSingleNode returns the first match only. When no node matches, the default 0 is
          // kept without logging.
          Element currentNode = (Element) xpa.selectSingleNode(lConsumptionNode);
          if (currentNode != null) {
           // If the node exists but has no Vdda attribute, attribute is null. The resulting
           // exception is caught by the generic handler and 0 is returned.
           final Attribute attribute = currentNode.getAttribute("Vdda");
           // A non-numeric Vdda raises DataConversionException, which is logged and leaves 0.
           vdda = attribute.getFloatValue();
          }
       }
       catch (IllegalStateException e) {
          Traces.exceptionTrace(printStart + "IllegalStateException: " + e.getMessage() + printEnd);
       }
       catch (DataConversionException e) {
          Traces.exceptionTrace(printStart + "DataConversionException: " + e.getMessage() + printEnd);
       }
       catch (JDOMException e) {
          Traces.exceptionTrace(printStart + "JDOMException: " + e.getMessage() + printEnd);
       }
       catch (Exception e) {
          Traces.exceptionTrace(printStart + "Exception: " + e.getMessage() + printEnd);
       }
       return vdda;
    }

   /**
    * Return the Idda consumption associated to a specific configuration.
    * @param vdd - input Vdd
    * @param temperature - temperature value
    * @param fetchType - fetch type
    * @param vCore - Vcore range
    * @param mode - power mode
    * @param oscillator - oscillator type
    * @param oscillatorFrequency - Oscillator Frequency
    * @param cpuFrequency - CPU CLock Frequency
    * @return the idda consumption value
    */
    public float getIddaConsumption(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency) {
		  // The value is parsed as an int and widened to float on return, so fractional values in
		  // the file are rejected rather than truncated.
		  int iddaConsumption = 0;
		  String printStart = "[APIConsumption/getIddaConsumption] ";
		  String printEnd = "/ Default value used (0)";
       try {
		    String path = buildCpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency);
			 XPath xpa = XPath.newInstance(path + "/IddaConsumption");
			 Element lConsumptionNode = mConsumption.getRootElement();
			 // valueOf returns an empty string when nothing matches. parseInt then throws
			 // NumberFormatException, so a missing node also ends in the 0 default.
			 iddaConsumption = Integer.parseInt(xpa.valueOf(lConsumptionNode));
       }
       catch (IllegalStateException e) {
          Traces.exceptionTrace(printStart + "IllegalStateException: " + e.getMessage() + printEnd);
       }
       catch (NumberFormatException e) {
          // A NumberFormatException whose message is exactly 20 characters long is not traced. Any
          // other parse failure is logged. The result is 0 either way.
          if (e.getMessage().length() != 20) {
             Traces.exceptionTrace(printStart + "NumberFormatException: " + e.getMessage() + printEnd);
          }
       }
       catch (JDOMException e) {
          Traces.exceptionTrace(printStart + "JDOMException: " + e.getMessage() + printEnd);
       }
       catch (Exception e) {
          Traces.exceptionTrace(printStart + "Exception: " + e.getMessage() + printEnd);
       }
       return iddaConsumption;
    }

	/**
	 * Return the secondary CPU consumption associated to a specific configuration.
	 *
	 * @param vdd                 - input vdd value
	 * @param temperature         - temperature value
	 * @param fetchType           - fetch type
	 * @param vCore               - vcore range
	 * @param mode                - power mode
	 * @param oscillatorFrequency - Oscillator Frequency
	 * @param cpuFrequency        - CPU CLock Frequency
	 * @return the iddcore consumption value
	 */
    public float getSecondaryConsumption(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency) {
        int iddCoreConsumption = 0;
        String printStart = "[APIConsumption/getSecondaryConsumption] ";
        String printEnd = "/ Default value used (0)";
        try {
            // The secondary consumption uses the same CPU frequency path as the main figures, but
            // reads the SecondaryConsumption child instead.
            String path = buildCpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency);
            XPath xpa = XPath.newInstance(path + "/SecondaryConsumption");
            Element lConsumptionNode = mConsumption.getRootElement();
            iddCoreConsumption = Integer.parseInt(xpa.valueOf(lConsumptionNode));
        }
        catch (IllegalStateException e) {
           Traces.exceptionTrace(printStart + "IllegalStateException: " + e.getMessage() + printEnd);
        }
        catch (NumberFormatException e) {
           // Same filter as getIddaConsumption: parse failures with a 20-character message are not
           // traced.
           if (e.getMessage().length() != 20){
              Traces.exceptionTrace(printStart + "NumberFormatException: " + e.getMessage() + printEnd);
           }
        }
        catch (JDOMException e) {
           Traces.exceptionTrace(printStart + "JDOMException: " + e.getMessage() + printEnd);
        }
        catch (Exception e) {
           Traces.exceptionTrace(printStart + "Exception: " + e.getMessage() + printEnd);
        }
        return iddCoreConsumption;
    }

    /**
     * Return power consumption associated to a specific configuration.
     * @param vdd input voltage
     * @param temperature - temperature value
     * @param fetchType - fetch type
     * @param vCore vcore range
     * @param mode power mode
     * @param oscillatorFrequency Oscillator Frequency
     * @param cpuFrequency frequency of the target CPU (CM7 in dual-core case)
     * @param oscillator	Oscillator for the range of the Frequency entered
     * @return the power consumption for the given configuration
     */
    public int getConfigConsumption(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency) {
      int consumption = 0;
      String printStart = "[APIConsumption/getConfigConsumption] ";
      try {
			// The root element is fetched before the path is built, so an unloaded document fails
			// here and is handled by the generic catch.
			Element lConsumptionNode = mConsumption.getRootElement();
         String path = buildCpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency);
         XPath xpa = XPath.newInstance(path + "/Consumption");
         // The Consumption text must be a plain integer. getAllUseCases, by contrast, parses the
         // same node as a float.
         consumption = Integer.parseInt(xpa.valueOf(lConsumptionNode));
      }
      catch (IllegalStateException e) {
         Traces.exceptionTrace(printStart + "IllegalStateException: " + e.getMessage());
      }
      catch (NumberFormatException e) {
			// Parse failures are only warnings here, unlike the Vdda and Idda getters, which trace
			// them as exceptions.
			if (e.getMessage().length() != 20) {
				Traces.warningTrace(printStart + e.getMessage());
			}
      }
      catch (JDOMException e) {
			Traces.exceptionTrace(printStart + e.getMessage());
      }
      catch (Exception e) {
         Traces.exceptionTrace(printStart + "Error while getting configuration consumption: " + e.getMessage());
      }
      return consumption;
  }

	/**
	 * Retrieve the power consumption value for a specific configuration with STM32H7.
	 *
	 * @param vdd
	 *            - input voltage
	 * @param temperature
	 *            - temperature value
	 * @param fetchType
	 *            - fetch type
	 * @param vCore
	 *            - vcore range
	 * @param mode
	 *            - power mode
	 * @param oscillator
	 * 			  - oscillator type
	 * @param oscillatorFrequency
	 *            - Oscillator Frequency
	 * @param cpuFrequency
	 *            - CPU CLock Frequency
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32H7 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32H7 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32H7 series).
	 * @return the power consumption for the given configuration
	 */
    public int getH7ConfigConsumption(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode) {
        int consumption = 0;
        // This prefix names getConfigConsumption, so H7 failures are logged under that method's
        // name.
        String printStart = "[APIConsumption/getConfigConsumption] ";
        try {
           final Element lConsumptionNode = mConsumption.getRootElement();
           final String path = buildH7CpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency, domain1PowerMode, domain2PowerMode, domain3PowerMode);
           final XPath xpa = XPath.newInstance(path + "/Consumption");
           Traces.debugTrace("[APIConsumption/getH7ConfigConsumption] xpa: " + xpa.toString());
           // The path includes the D1/D2/D3 predicates only if buildH7PathToModeNode found a
           // matching Mode node. Otherwise the first Mode with that name is used.
           consumption = Integer.parseInt(xpa.valueOf(lConsumptionNode));
       }
       catch (IllegalStateException e) {
          Traces.exceptionTrace(printStart + "IllegalStateException: " + e.getMessage());
       }
       catch (NumberFormatException e) {
			if (e.getMessage().length() != 20) {
				Traces.warningTrace(printStart + e.getMessage());
			}
       }
       catch (JDOMException e) {
			Traces.exceptionTrace(printStart + e.getMessage());
       }
       catch (Exception e) {
           Traces.exceptionTrace(printStart + "Error while getting configuration consumption: " + e.getMessage());
       }
       return consumption;
   }//end getH7ConfigConsumption()

	/**
	 * Retrieve the consumption for a specific configuration of STM32MP1 series MPU.
	 *
	 * @param vdd
	 *            - input voltage
	 * @param temperature
	 *            - temperature value
	 * @param fetchType
	 *            - fetch type
	 * @param vCore
	 *            - vcore range
	 * @param mode
	 *            - power mode
	 * @param oscillator
	 * 			- oscillator type
	 * @param oscillatorFrequency
	 *            - Oscillator Frequency

	 * @param cpuFrequency
	 *            - CPU CLock Frequency
	 * @param domain1PowerMode
	 *            - A value of Domain 1 Power Mode (for STM32MP1 series).
	 * @param domain2PowerMode
	 *            - A value of Domain 2 Power Mode (for STM32MP1 series).
	 * @param domain3PowerMode
	 *            - A value of Domain 3 Power Mode (for STM32MP1 series).
	 * @return the power consumption for the given configuration
	 */
    public int getMP1ConfigConsumption(float vdd, int temperature, String fetchType, String vCore, String mode, String oscillator, int oscillatorFrequency, int cpuFrequency, int cpu2Frequency, String domain1PowerMode, String domain2PowerMode, String domain3PowerMode) {
        int consumption = 0;
        try {
            final Element lConsumptionNode = mConsumption.getRootElement();
            // The second CPU frequency is matched through the ValueCpu2 attribute of the same FCPU
            // node as the first.
            final String path = buildMP1CpuFreqPath(vdd, temperature, fetchType, vCore, mode, oscillator, oscillatorFrequency, cpuFrequency, cpu2Frequency, domain1PowerMode, domain2PowerMode, domain3PowerMode);
            final XPath xpa = XPath.newInstance(path + "/Consumption");
            Traces.debugTrace("[APIConsumption/getMP1ConfigConsumption] xpa: " + xpa.toString());
            consumption = Integer.parseInt(xpa.valueOf(lConsumptionNode));
        }
        catch (IllegalStateException e) {
				  Traces.exceptionTrace("[APIConsumption/getMP1ConfigConsumption] IllegalStateException: " + e.getMessage());
        }
        catch (NumberFormatException e) {
			if (e.getMessage().length() != 20) {
				Traces.warningTrace("[APIConsumption/getMP1ConfigConsumption]" + e.getMessage());
			}
       }
       catch (JDOMException e) {
			// This prefix has its opening bracket after the slash, unlike the other traces in this
			// method.
			Traces.exceptionTrace("APIConsumption/[getMP1ConfigConsumption]" + e.getMessage());
        }
       catch (Exception e) {
           Traces.exceptionTrace("[APIConsumption/getMP1ConfigConsumption] Error while getting configuration consumption: " + e.getMessage());
       }
       return consumption;
   }//end getMP1ConfigConsumption()


    /**
     * Return all the configuration described in the XML file in a list.
     *
     * @return the list of all the hardware configurations defined in the XML file
     */
    public List<Object> getAllUseCases() {
       // The result is a flat list of values, not one object per use case. Callers have to split
       // it into records by position, using the same PowerInfo flags that shaped each record
       // below.
       List<Object> fetchList = new ArrayList<Object>(1500);
       String lTraceStart = "[APIConsumption/getAllUseCases] ";
       try{
       Element   lConsumptionNode = mConsumption.getRootElement();
       XPath xpa = XPath.newInstance("//Consumption");
       // Only the first Consumption element is walked. If there is none, node is null, the
       // exception is caught, and an empty list is returned.
       Element node = (Element) xpa.selectSingleNode(lConsumptionNode);
       List<?> vddNodes = node.getChildren("Vdd");
       for (final Object currentNode : vddNodes)
       {
          // Vdd is parsed as a float here, while getVddList returns the raw text of the same
          // attribute.
          final float currentVdd = Float.parseFloat(((Element) currentNode).getAttributeValue("Value"));
          List<?> temperatureNodes = ((Element) currentNode).getChildren("Temperature");
          for (final Object tempNode : temperatureNodes)
          {
               final int currentTemperature = Integer.parseInt(((Element) tempNode).getAttributeValue("Value"));
               List<?> fetchTypeNodes = ((Element) tempNode).getChildren("Fetch");

               for (final Object fetchNode : fetchTypeNodes) {
                  final String currentFetchType = ((Element) fetchNode).getAttributeValue("FetchType");

				  // The second-core fetch type is an empty string on single-core MCUs and when the
				  // attribute is absent, so it is never null below.
				  String currentFetchTypeCpu2 = "";
					if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
						currentFetchTypeCpu2 = ((Element) fetchNode).getAttributeValue("FetchTypeCpu2");
						if (currentFetchTypeCpu2 == null) {
							currentFetchTypeCpu2 = "";
						}
					}//endif dual core

                  List<?> vcoreNodes = ((Element) fetchNode).getChildren("Vcore");

                  for (final Object vcoreNode : vcoreNodes) {
                	  final String currentVcoreRange = ((Element) vcoreNode).getAttributeValue("Range");
                      List<?> modeNodes = ((Element) vcoreNode).getChildren("Mode");

                      for (final Object modeNode : modeNodes) {
                    	  final String currentMode = ((Element) modeNode).getAttributeValue("Name");

								//For STM32H7/MP1 devices
								String currentSubPowerMode1 = "";
								String currentSubPowerMode2 = "";
								String currentSubPowerMode3 = "";

								// The D1/D2/D3 names are read only for H7 or MP1 MCUs. A missing
								// attribute becomes "n/a" instead of null.
								if ((PowerInfo.getPowerInfo().getMcu() != null) && PowerInfo.getPowerInfo().isH7OrMp1Mcu()){
                           currentSubPowerMode1 = ((Element) modeNode).getAttributeValue("D1Name", "n/a");
                           currentSubPowerMode2 = ((Element) modeNode).getAttributeValue("D2Name", "n/a");
                           currentSubPowerMode3 = ((Element) modeNode).getAttributeValue("D3Name", "n/a");
                        }//end if

                        List<?> oscillatorNodes = ((Element) modeNode).getChildren("Oscillator");

					    		for (final Object oscillatorNode : oscillatorNodes) {
                           final String currentOscillator = ((Element) oscillatorNode).getAttributeValue("Value");

									List<?> clockFrequencyNodes = ((Element) oscillatorNode).getChildren("Foscillator");

										for (final Object oscillatorFreqNode : clockFrequencyNodes) {
                              // Any missing or non-numeric numeric attribute in the walk throws,
                              // which stops the whole walk. The list is returned as filled so far,
                              // possibly ending partway through a record.
                              final int currentClockFreq = Integer.parseInt(((Element) oscillatorFreqNode).getAttributeValue("Value"));

									   List<?> cpuFreqNodes = ((Element) oscillatorFreqNode).getChildren("FCPU");

										for (final Object cpuFreqNode : cpuFreqNodes) {
 		                          final int currentCpuFreq = Integer.parseInt(((Element) cpuFreqNode).getAttributeValue("Value"));

										   // Get secondary CPU frequency for dual core XML files (ValueCpu2 attribute exists only for dual-core XML files)
										   int currentCpuFreqCpu2 = 0;
										     if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
  										     // ValueCpu2 is optional. When it is absent, the
  										     // second CPU frequency stays 0.
  										     String cpu2Value = ((Element) cpuFreqNode).getAttributeValue("ValueCpu2");
											  if (cpu2Value != null) {
											    currentCpuFreqCpu2 = Integer.parseInt(cpu2Value);
   										  }
				                    }//end if

										   // Recover Consumption value
										   Element consoNode = ((Element) cpuFreqNode).getChild("Consumption");
       									// Consumption is required. A FCPU node without it throws a
       									// NullPointerException here and stops the walk.
       									final float consumption = Float.parseFloat(consoNode.getValue());

										   // Recover IddaConsumption value
      	                           Element iddaNode = ((Element) cpuFreqNode).getChild("IddaConsumption");
	  									      float vdda = 0f;
  										      float iddaConsumption = 0f;
										      // Idda data is optional. Without it, both Vdda and
										      // Idda are reported as 0.
										      if (iddaNode != null) {
           									   vdda = Float.parseFloat(iddaNode.getAttributeValue("Vdda"));
										         iddaConsumption = Float.parseFloat(iddaNode.getValue());
  									         }

										   // Recover Consumption category
     									      String categoryName = "DatasheetAndPCC";
   									      Element categoryNode = ((Element) cpuFreqNode).getChild("Category");
                                 // An empty Name keeps the default category. A Category node with
                                 // no Name attribute throws here and stops the walk.
                                 if ((categoryNode != null) && (!categoryNode.getAttributeValue("Name").isEmpty())) {
                                    categoryName = categoryNode.getAttributeValue("Name");
                                 }

										   // Recover Key
        							          int keyName = 0;
   										   final Element keyNode = ((Element) cpuFreqNode).getChild("Key");
                                 // A key of 0, whether absent or explicit, means no key is written
                                 // to the record below.
                                 if ((keyNode != null) && (!keyNode.getAttributeValue("Value").isEmpty())) {
                                    keyName = Integer.parseInt(keyNode.getAttributeValue("Value"));
                                 }

										   //Create FetList
	    							             fetchList.add(currentMode);

											   // The same condition as the earlier domain read, so
											   // the three domain values are present exactly when
											   // they were read.
											   if ((PowerInfo.getPowerInfo().getMcu() != null) && PowerInfo.getPowerInfo().isH7OrMp1Mcu()) { // STM32H7/MP1 series
		                              fetchList.add(currentSubPowerMode1);
                								   fetchList.add(currentSubPowerMode2);
                								   fetchList.add(currentSubPowerMode3);
                							}//end if

              								fetchList.add(currentVcoreRange);
          								   fetchList.add(currentOscillator);
				  							fetchList.add(currentClockFreq);
              								fetchList.add(currentCpuFreq);

							              String fetchValue = currentFetchType;
									   if (PowerInfo.getPowerInfo().isDualCoreMcuType() && (!currentFetchTypeCpu2.isEmpty())) {
									      // This rebuilds the "CM7: x / CM4: y" form that
									      // rebuildDualCoreFetchType splits. A value taken from
									      // this list can therefore be passed back into the path
									      // builders.
									      fetchValue = "CM7: " + currentFetchType + " / " + "CM4" + ": " + currentFetchTypeCpu2;
									   }
           								fetchList.add(fetchValue);
  									      fetchList.add(currentVdd);
          								fetchList.add(consumption);

										   // A series other than exactly "STM32MP1" gets no
										   // secondary consumption entry, so this field is absent
										   // from non-MP1 records.
										   if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
										          // Recover SecondaryConsumption value
       									     Element iddaNode2 = ((Element) cpuFreqNode).getChild("SecondaryConsumption");
           									     float iddaConsumption2 = 0f;
           									        if (iddaNode2 != null) {
          									  iddaConsumption2 = Float.parseFloat(iddaNode2.getValue());
       									  }

           									  fetchList.add(iddaConsumption2);
                                       }

				  							fetchList.add(iddaConsumption);
											fetchList.add(vdda);
          								fetchList.add(categoryName);

										   // On dual-core MCUs both second-core fields are always
										   // added, even when they are empty or 0, so the record
										   // width stays fixed.
										   if (PowerInfo.getPowerInfo().isDualCoreMcuType()) {
											  fetchList.add(currentFetchTypeCpu2);
  										  fetchList.add(currentCpuFreqCpu2);
	                                           }

											if (PowerInfo.getPowerInfo().isMcuWithSeveralTemperatures()) {
	                                 fetchList.add(currentTemperature);
                                       }

										   // The key is appended only when it is non-zero and the
										   // MCU supports keys. Records in the same list can
										   // therefore differ in length by one.
										   if ((keyName != 0) && PowerInfo.getPowerInfo().isKeySupported()) {
       									  fetchList.add(keyName);
                                    }

           							}//end for cpuFreqNodes
  									      }//end for oscillatorFreqNodes
										}//end for oscillatorNodes
        						   }//end for modeNodes
  								}//end for vcoreNodes
                         }//end for fetchTypeNodes
									}//end for temperatureNodes
								}//end for vddNodes
							}
			catch (JDOMException e) {
					String error = lTraceStart + "JDOM error when fetching values. / " + e.getMessage();
					Traces.exceptionTrace(error);
			}
			catch (Exception e) {
					String error = lTraceStart + "Error when fetching values. / " + e.getMessage();
					Traces.exceptionTrace(error);
			}
			// The list is returned whatever happened. On error it holds whatever was gathered
			// before the failure.
			return fetchList;
		}
}//end class
