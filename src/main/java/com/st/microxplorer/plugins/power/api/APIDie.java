/*
 * Loads one die XML file into a JDOM document with loadDie, then answers queries on it through
 * XPath lookups: datasheets, maximum current, TJMax, thermal resistance for the current MCU
 * package, DMIPS factors, the peripheral consumption tree and per-power-mode peripheral lists.
 * loadDie must succeed first; before that dieDocument is null, so each getter's getRootElement
 * call throws a NullPointerException that its generic catch absorbs. The getters never throw: they
 * log through Traces and return 0, an empty list or the entries built before the failure.
 * getThermalResistance also reads the current MCU package from MxSystem to pick a package entry.
 */
package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public final class APIDie {

    /**
     * Parsed die file shared by every getter; stays null until a load succeeds, and a failed load
     * leaves the previously loaded document in place because the assignment is never reached.
     */
    private Document dieDocument = null;

    /**
     * Order matters for callers: a missing file surfaces as FileNotFoundException, while a null
     * name, read errors and malformed XML surface as DbException.
     */
    public void loadDie(String dieName) throws DbException, FileNotFoundException {

        String printStart = "[APIDie/loadDie] ";

        try {
            // new File(null) throws NullPointerException, which the first catch turns into a
            // DbException.
            File filePath = new File(dieName);

            // Checking existence before parsing keeps a missing file from reaching SAXBuilder,
            // where it would fall into the general I/O branch instead.
            if (!filePath.exists()) {
                Traces.errorTrace(printStart + "Missing file: " + dieName);
                throw new FileNotFoundException(dieName);
            }

            SAXBuilder sxb = new SAXBuilder();
            // The document is replaced only after a full successful parse.
            dieDocument = sxb.build(filePath);

        } catch (NullPointerException e) {
            Traces.exceptionTrace(printStart + "Pathname argument is null!");
            throw new DbException("Mcu filename is invalid!");
        } catch (FileNotFoundException e) {
            // This catch sits before the IOException one because FileNotFoundException is a
            // subclass; the rethrown exception names the current MCU instead of the path.
            Traces.exceptionTrace(printStart + "Die file not found for MCU " + MxSystem.getMxMcu().getName());
            throw new FileNotFoundException("Die file not found for MCU " + MxSystem.getMxMcu().getName());
        } catch (IOException e) {
            Traces.exceptionTrace(printStart + "I/O error prevents the file " + dieName
                    + "from being fully parsed:" + e.getMessage());
            throw new DbException("I/O error while parsing " + dieName + " file");
        } catch (JDOMException e) {
            Traces.exceptionTrace(printStart + "Error while building JDOM data : " + e.getMessage());
            throw new DbException("Errors occured in parsing " + dieName + " file (File corrupted?)");
        }

        // Reached only when parsing succeeded, since every catch branch rethrows.
        Traces.infoTrace("[APIDie] File opened: " + dieName);
    }

    /**
     * Retrieve datasheet data from Die XML file.
     */
    @SuppressWarnings("rawtypes")
    public List<DieDatasheet> getDatasheetData() {

        // Datasheets are appended one at a time, so a failure mid-loop returns those already
        // parsed.
        List<DieDatasheet> result = new ArrayList<DieDatasheet>();
        String traceStart = "[APIDie/getDatasheetData] ";

        try {
            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//Datasheets/Datasheet");

            List nodes = xpa.selectNodes(root);

            for (Object currentNode : nodes) {

                Element node = (Element) currentNode;

                // Get the datasheet attributes
                String docId = node.getAttributeValue("DocId");
                String ref = node.getAttributeValue("Ref");
                // A missing or non-integer Rev attribute throws NumberFormatException, ending the
                // loop at that datasheet.
                int revision = Integer.parseInt(node.getAttributeValue("Rev"));
                String internetId = node.getAttributeValue("InternetId");
                String ds = node.getAttributeValue("DS");

                // Get the excluded peripheral lists
                Element child = node.getChild("ExcludedPeripherals");
                // Empty string is used only when there is no ExcludedPeripherals child; a child
                // without NamesList yields null instead.
                String excludedPeripherals = "";
                if (child != null) {
                    excludedPeripherals = child.getAttributeValue("NamesList");
                }

                // Create the DieDatasheet node
                DieDatasheet newNode = new DieDatasheet(docId, ref, revision, internetId, ds, excludedPeripherals);

                // Add this node to the set
                result.add(newNode);
            }
        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching datasheet data");
        } catch (NumberFormatException e) {
            Traces.exceptionTrace(traceStart + "NumberFormatException caught when fetching datasheet data");
        } catch (Exception e) {
            // Also catches the NullPointerException raised when no document has been loaded.
            Traces.exceptionTrace(traceStart + "Exception caught when fetching datasheet data");
        }
        return result;
    }

    /**
     * Retrieve the max current from die XML file
     */
    public int getMaxCurrent() {

        String traceStart = "[APIDie/getMaxCurrent] ";
        // 0 is returned on any failure, so callers cannot tell a missing value from a real zero.
        int maxCurrentValue = 0;

        try {
            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//Die/MaxCurrent");
            // If no MaxCurrent element exists the node is null, and the next line's
            // NullPointerException leads to the generic catch and a result of 0.
            Element node = (Element) xpa.selectSingleNode(root);
            String maxCurrent = node.getAttributeValue("Value");

            // Value="150" gives 150; a decimal such as "150.5" fails parseInt and leaves 0.
            maxCurrentValue = Integer.parseInt(maxCurrent);

        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching maxCurrent");
        } catch (NumberFormatException e) {
            Traces.exceptionTrace(traceStart + "NumberFormatException caught when fetching maxCurrent");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching maxCurrent");
        }

        // Give back the value to the user
        return maxCurrentValue;
    }

    /**
     * Retrieve the TJMax from the die XML file
     */
    public int getTJMax() {

        String traceStart = "[APIDie/getTJMax] ";
        int valueOfTJMax = 0;

        try {
            Element root = dieDocument.getRootElement();
            // Matches the first TJMax element anywhere in the document, not only under Die.
            XPath xpa = XPath.newInstance("//TJMax");
            Element node = (Element) xpa.selectSingleNode(root);
            String tjMax = node.getAttributeValue("Value");

            valueOfTJMax = Integer.parseInt(tjMax);

        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching TJMax");
        } catch (NumberFormatException e) {
            Traces.exceptionTrace(traceStart + "NumberFormatException caught when fetching TJMax");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching TJMax");
        }

        return valueOfTJMax;
    }

    /**
     * Retrieve the thermal resistance from die XML file
     */
    @SuppressWarnings("rawtypes")
    public int getThermalResistance() {

        String traceStart = "[APIDie/getPackageData] ";
        int thermalResistance = 0;

        try {
            // Package of the MCU currently selected in MxSystem; the die file entry whose name
            // list contains it is chosen.
            String mcuPackage = MxSystem.getMxMcu().getPackage();
            boolean match = false;
            // Collects each package's thermal resistance read so far, used as the fallback pool
            // when no package matches.
            List<Float> temperaturesList = new ArrayList<Float>();

            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//Packages/Package");
            List results = xpa.selectNodes(root);

            for (Object currentNode : results) {

                // Overwritten on each package, so after the match-driven break it holds the value
                // of the matching package.
                thermalResistance = Integer.parseInt(((Element) currentNode).getAttributeValue("ThermalResistance"));
                temperaturesList.add((float) thermalResistance);

                // Read the package names
                String packageNames = ((Element) currentNode).getAttributeValue("Names");
                // Get a list of names
                StringTokenizer packageNamesList = new StringTokenizer(packageNames, ",");
                // Browse the list - find a match with the MCU package
                String packageName;
                // Tokens are split only on commas, so any spaces around names stay part of the
                // token.
                while (packageNamesList.hasMoreElements()) {
                    packageName = (String) packageNamesList.nextElement();

                    // Exact, case-sensitive comparison against the MCU package name.
                    if (packageName.contentEquals(mcuPackage)) {
                        // Match, get the corresponding temperature
                        match = true;
                        break;
                    }
                }
                // Leaving the outer loop here keeps thermalResistance at the matching package's
                // value.
                if (match) {
                    break;
                }
            }

            if (!match) {
                // Without a match the largest resistance wins: packages with 45, 60 and 38 give
                // 60. Values came from ints, so the cast back loses nothing.
                thermalResistance = (int) Calculation.maxFloatInList(temperaturesList);
                Traces.errorTrace(traceStart + " No match found in PCC database for Mcu package: " + mcuPackage
                        + " >> Highest value: " + thermalResistance);
            }
        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching package data");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching package data");
        }

        return thermalResistance;
    }

    /**
     * Reads FlashValueByMHz from the first DMIPS element; 0 on any failure.
     */
    public float getFlashDmipsFactor() {
        String traceStart = "[APIDie/getDMIPSFlash] ";
        float flashDmipsFactor = 0;

        try {

            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//DMIPS");
            Element node = (Element) xpa.selectSingleNode(root);
            String value = node.getAttributeValue("FlashValueByMHz");

            // "1.25" gives 1.25f; a missing attribute makes parseFloat throw NullPointerException,
            // handled by the generic catch, not the NumberFormatException one.
            flashDmipsFactor = Float.parseFloat(value);

        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching FlashValueByMHz");
        } catch (NumberFormatException e) {
            Traces.exceptionTrace(traceStart + "NumberFormatException caught when fetching FlashValueByMHz");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching FlashValueByMHz");
        }
        // Give back the value to the user
        return flashDmipsFactor;
    }

    public float getRamDmipsFactor() {
        String traceStart = "[APIDie/getDMIPSRam] ";
        float ramDmipsFactor = 0;

        try {

            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//DMIPS");
            Element node = (Element) xpa.selectSingleNode(root);
            // Attribute names are case-sensitive, so the XML must spell this one RamValueByMhz
            // while the flash one is FlashValueByMHz.
            String value = node.getAttributeValue("RamValueByMhz");

            ramDmipsFactor = Float.parseFloat(value);

        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching RamValueByMhz");
        } catch (NumberFormatException e) {
            Traces.exceptionTrace(traceStart + "NumberFormatException caught when fetching RamValueByMhz");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching RamValueByMhz");
        }
        // Give back the value to the user
        return ramDmipsFactor;
    }

    /**
     * Retrieve peripherals data from die XML file
     */
    @SuppressWarnings("rawtypes")
    public List<DiePeripheral> getPeripherals() {

        // A peripheral is added only after its whole subtree is built, so a failure drops the
        // peripheral in progress and keeps earlier ones.
        List<DiePeripheral> periphList = new ArrayList<DiePeripheral>();
        String traceStart = "[APIDie/getPeripherals] ";

        try {
            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//Peripherals");
            // Only the first Peripherals element is used; a missing one makes getChildren throw
            // and the list stays empty.
            Element singleNode = (Element) xpa.selectSingleNode(root);
            List results = singleNode.getChildren("Peripheral");

            for (Object currentNode : results) {

                Element node = (Element) currentNode;

                // Get the peripheral attributes
                String peripheralName = node.getAttributeValue("Name");
                String pinoutImpact = node.getAttributeValue("ImpactPinout");
                String linkedPeripheral = node.getAttributeValue("LinkedPeripheral");
                String type = node.getAttributeValue("Type");
                String prescaler = node.getAttributeValue("Prescaler");
                String maxFreq = node.getAttributeValue("MaxFreq");

                // If linked peripheral set >> add the option to peripheral name
                if ((linkedPeripheral != null) && !linkedPeripheral.isEmpty()) {
                    // Name="X" with LinkedPeripheral="Y" becomes "X/Y"; the linked name is still
                    // passed separately to DiePeripheral.
                    peripheralName = peripheralName + "/" + linkedPeripheral;
                }

                // Create the DiePeripheral node
                DiePeripheral nodePeripheral = new DiePeripheral(peripheralName, pinoutImpact, linkedPeripheral, type,
                        prescaler, maxFreq);

                // Get the consumption node subset
                List consumptionNodes = node.getChildren();

                // Browse the consumptions matching the peripheral
                for (Object peripheralConsumptionNode : consumptionNodes) {

                    // Get the peripheral consumption attributes
                    String vdd = ((Element) peripheralConsumptionNode).getAttributeValue("Vdd");
                    // Attribute values are kept as raw strings, null when absent; no number
                    // conversion happens here.
                    String temperature = ((Element) peripheralConsumptionNode).getAttributeValue("Temperature");

                    // Create the DiePeripheralConsumption node
                    DiePeripheralConsumption nodePeripheralConsumption = new DiePeripheralConsumption(vdd, temperature);

                    // Get the power modes nodes subset
                    List powerModeNodes = ((Element) peripheralConsumptionNode).getChildren();
                    // Nesting is read by depth, not by tag: every child of a Peripheral is treated
                    // as a consumption node (Vdd, Temperature), every child of that as a
                    // power-mode node (PowerModesList), and every child of that as a leaf.
                    for (Object modeNode : powerModeNodes) {

                        // Get the power modes attributes
                        String listOfModes = ((Element) modeNode).getAttributeValue("PowerModesList");

                        // Create the DiePeripheralPowerModes node
                        DiePeripheralPowerModes nodeMode = new DiePeripheralPowerModes(listOfModes);

                        // Get the leaves
                        List leaves = ((Element) modeNode).getChildren();
                        // Each leaf gives one DieConsumption with range, per-MHz,
                        // clock-independent, global and peripheral-mode values, all as strings.
                        for (Object leaf : leaves) {

                            // Get the leaf attributes
                            String range = ((Element) leaf).getAttributeValue("Range");
                            String consumptionByMHz = ((Element) leaf).getAttributeValue("ConsumptionByMHz");
                            String consumptionIndepClockByMHz = ((Element) leaf)
                                    .getAttributeValue("ConsumptionIndepClockByMHz");
                            String globalConsumption = ((Element) leaf).getAttributeValue("GlobalConsumption");
                            String peripheralMode = ((Element) leaf).getAttributeValue("PeripheralMode");

                            // Create DieConsumption node
                            DieConsumption nodeConsumption = new DieConsumption(range, consumptionByMHz,
                                    consumptionIndepClockByMHz, globalConsumption, peripheralMode);

                            // Add the leaf node to the nodeMode node
                            nodeMode.addConsumptioNode(nodeConsumption);

                        } // for(Object leaf)

                        // Add the consumption node to the peripheral consumption node
                        nodePeripheralConsumption.addNodeMode(nodeMode);

                    } // for(Object modeNode)

                    // Add the peripheral consumption node to the peripheral node
                    nodePeripheral.addNodePeripheralConsumption(nodePeripheralConsumption);

                } // for(Object peripheralConsumptionNode)

                // Add the peripheral node to the peripheral list
                periphList.add(nodePeripheral);

            } // for(Object currentNode)
        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching peripherals list");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching peripherals list");
        }
        return periphList;

    } // getPeripherals

    /**
     * Retrieve peripherals lists from die XML file.
     */
    @SuppressWarnings("rawtypes")
    public List<DiePowerMode> getPeripheralLists() {

        // Power modes are appended in document order; an exception returns those already built.
        List<DiePowerMode> result = new ArrayList<DiePowerMode>();
        String traceStart = "[APIDie/getPeripheralLists] ";

        try {
            Element root = dieDocument.getRootElement();
            XPath xpa = XPath.newInstance("//PeripheralsLists");

            // Only the first PeripheralsLists element is read; if absent, node is null and the
            // resulting exception yields an empty list.
            Element node = (Element) xpa.selectSingleNode(root);

            List powerModeNodes = node.getChildren("PowerMode");

            for (Object currentNode : powerModeNodes) {
                // Read node parameters and fill the structure
                String modeName = ((Element) currentNode).getAttributeValue("Name");
                Element filterChild = ((Element) currentNode).getChild("Filter");
                // Each PowerMode needs a Filter child with IpsFromList; a missing one throws and
                // stops processing at that mode.
                String filter = filterChild.getAttributeValue("IpsFromList");

                // In case the filter is not all, get the IPs list
                List<String> peripheralsList = new ArrayList<String>();

                // For the exact value "All" no names are collected and the list stays empty; any
                // other filter value collects the Name of each Peripheral child.
                if (!filter.contentEquals("All")) {

                    List ips = ((Element) currentNode).getChildren("Peripheral");

                    for (Object currentIP : ips) {

                        String ipName = ((Element) currentIP).getAttributeValue("Name");
                        peripheralsList.add(ipName);
                    }
                }
                // Create the IP list node
                DiePowerMode newIP = new DiePowerMode(modeName, filter, peripheralsList);
                // Add this node to the set
                result.add(newIP);
            }
        } catch (JDOMException e) {
            Traces.exceptionTrace(traceStart + "JDOM caught when fetching datasheet data");
        } catch (Exception e) {
            Traces.exceptionTrace(traceStart + "Exception caught when fetching datasheet data");
        }

        return result;
    } // getPeripheralLists
} // APIDie
