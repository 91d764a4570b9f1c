/*
 * Loads an XML series description into a JDOM document and builds an AllSeriesSeries object tree
 * for one named series. loadAllSeries must run first, because getSeriesData reads the
 * seriesDocument field that it sets. getSeriesData finds the series node through a caller-supplied
 * XPath and a case-insensitive name match. It then passes that element to four private readers,
 * for power modes, operating power modes, lines and SMPS modes, and combines their lists. Loading
 * errors are raised as DbException, while errors during extraction are only traced and produce a
 * null result.
 */
package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public final class APISeries {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * Parse an XML file and create the data structure (if it can)
     */
    public void loadAllSeries(final String _mcuXmlFileName) throws DbException, FileNotFoundException {
        final String l_traceStart = "[APISeries/loadAllSeries] ";
        try {
            final File l_filePath = new File(_mcuXmlFileName);
            // The existence check runs before parsing so that a missing file gets its own trace
            // message. FileNotFoundException is an IOException, so the catch below turns it into a
            // DbException instead of letting it leave the method.
            if (!l_filePath.exists()) {
                Traces.errorTrace(l_traceStart + "Missing file: " + _mcuXmlFileName);
                throw new FileNotFoundException(_mcuXmlFileName);
            }
            final SAXBuilder l_sxb = new SAXBuilder();
            // The field is assigned only after a full parse succeeds, so a failed load keeps any
            // document loaded earlier.
            seriesDocument = l_sxb.build(l_filePath);
        } catch (final NullPointerException e) {
            Traces.exceptionTrace(l_traceStart + "Pathname argument is null!");
            throw new DbException("Mcu filename is invalid!");
        } catch (final IOException e) {
            Traces.exceptionTrace(l_traceStart + "I/O error prevents the file " + _mcuXmlFileName + "from being fully parsed:" +
                                  e.getMessage());
            throw new DbException("I/O error while parsing " + _mcuXmlFileName + " file");
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceStart + "Error while building JDOM data : " + e.getMessage());
            throw new DbException("Errors occured in parsing " + _mcuXmlFileName + " file (File corrupted?)");
        }

        Traces.infoTrace(l_traceStart + "File opened: " + _mcuXmlFileName);
    }

    /*
     * Fetch and returns wanted series data
     */
    public AllSeriesSeries getSeriesData(final String _series, final String _mainNode) {
        AllSeriesSeries l_series = null;
        final String l_traceStart = "[APISeries/getSeriesData] ";
        try {
            // If no document has been loaded this throws NullPointerException, and the generic
            // catch below turns that into a null result.
            final Element l_root = seriesDocument.getRootElement();
            // _mainNode is an XPath expression evaluated from the root element, so it alone
            // decides which elements count as candidate series.
            final XPath l_xpa = XPath.newInstance(_mainNode);
            final List<?> l_seriesNodes = l_xpa.selectNodes(l_root);

            // Scanning stops at the first node whose name attribute matches ignoring case, so
            // later duplicates are never read; for example, a request for "abc" matches a node
            // named "ABC".
            for (final Iterator<?> i = l_seriesNodes.iterator(); i.hasNext();) {
                final Object l_serieNodeObject = i.next();
                final String l_name = ((Element) l_serieNodeObject).getAttributeValue(ApiConstants.SERIES_NAME_ATTRIBUTE);

                if (l_name.equalsIgnoreCase(_series)) {
                    // All four readers receive the same series element, and an exception from any
                    // of them, such as a number that fails to parse, drops the whole series.
                    final List<AllSeriesPowerMode> l_modes = getModes((Element) l_serieNodeObject);
                    final List<AllSeriesOperatingPowerMode> l_operatingModes = getOperatingModes((Element) l_serieNodeObject);
                    final List<AllSeriesLine> l_seriesLines = getLines((Element) l_serieNodeObject);
                    final List<SmpsMode> l_smpsModes = getSmpsModes((Element) l_serieNodeObject);
                    l_series = new AllSeriesSeries(l_name, l_modes, l_operatingModes, l_seriesLines, l_smpsModes);
                    break;
                }
            }
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceStart + "JDOM caught when fetching series data");
        } catch (final Exception e) {
            Traces.exceptionTrace(l_traceStart + "Exception caught when fetching series data");
        }
        return l_series;
    }

    /*
     * Fetch Operating Power Modes for a Series
     */
    private List<AllSeriesOperatingPowerMode> getOperatingModes(final Element _serieNode) {
        // Builds one AllSeriesOperatingPowerMode for each OperatingPowerMode child, holding its
        // allowed range names and the keys of the modes it can move to.
        final List<AllSeriesOperatingPowerMode> l_operatingPowerModes = new ArrayList<>();
        final List<?> l_operatingPowerModeNodes = _serieNode.getChildren("OperatingPowerMode");
        // The current MCU family is read once per call, and it decides which range names the loop
        // below filters out.
        final String l_mcuSeries = MxSystem.getMxMcu().getRealFamily();

        for (final Object l_oneMode : l_operatingPowerModeNodes) {
            final String l_modeName = ((Element) l_oneMode).getAttributeValue("ModeName");
            final String l_modeKey = ((Element) l_oneMode).getAttributeValue("Key");

            final Element l_ranges = ((Element) l_oneMode).getChild("Ranges");
            final List<String> l_modeRanges = new ArrayList<>();
            // Ranges is optional; without it the mode gets an empty range list.
            if (l_ranges != null) {
                final List<?> l_childrenRanges = l_ranges.getChildren();
                for (final Object l_node : l_childrenRanges) {
                    final String l_name = ((Element) l_node).getAttributeValue("Name");
                    // Family strings are compared exactly and case-sensitively. Example: given
                    // ranges Range1-Boost, Range1-Normal and Range1-High, the first family keeps
                    // Range1-Boost and Range1-Normal, the second keeps only Range1-High, and any
                    // other family keeps all three.
                    if (l_mcuSeries.contentEquals("STM32L4+")) {
                        if (!l_name.contentEquals("Range1-High")) {
                            l_modeRanges.add(l_name);
                        }
                    } else if (l_mcuSeries.contentEquals("STM32L4")) {
                        if (!l_name.contentEquals("Range1-Boost") && !l_name.contentEquals("Range1-Normal")) {
                                l_modeRanges.add(l_name);
                            }
                    } else {
                        l_modeRanges.add(l_name);
                    }
                }
            }

            final Element l_nextStates = ((Element) l_oneMode).getChild("NextOperatingPowerModes");
            final ArrayList<String> l_states = new ArrayList<>();
            // NextOperatingPowerModes is optional; without it the mode lists no successors.
            if (l_nextStates != null) {
                final String l_nextOnes = l_nextStates.getAttributeValue("OperatingPowerModeKeysList");
                // Keys are split on commas only, so spaces around a key are kept and empty fields
                // vanish; for example, "A,,B" gives A and B.
                final StringTokenizer l_fields = new StringTokenizer(l_nextOnes, ",");
                while (l_fields.hasMoreTokens()) {
                    l_states.add(l_fields.nextToken());
                }
            }

            final AllSeriesOperatingPowerMode l_op = new AllSeriesOperatingPowerMode(l_modeName, l_modeKey, l_modeRanges, l_states);
            l_operatingPowerModes.add(l_op);
        }
        return l_operatingPowerModes;
    }

    /*
     * Fetch Power Modes for a Series
     */
    private List<AllSeriesPowerMode> getModes(final Element _serieNode) {
        // Builds one AllSeriesPowerMode for each child of PowerModes. That element must exist,
        // because a null result from getChild throws here and getSeriesData then returns null.
        final ArrayList<AllSeriesPowerMode> l_powermodes = new ArrayList<>();
        final Element l_modes = _serieNode.getChild("PowerModes");
        final List<?> l_modeTransitions = l_modes.getChildren();
        for (final Object l_oneMode : l_modeTransitions) {
            final String l_modeName = ((Element) l_oneMode).getAttributeValue("Name");
            // PowerConsoRanking must be an integer string; a missing or malformed value throws
            // NumberFormatException.
            final int l_ranking = Integer.parseInt(((Element) l_oneMode).getAttributeValue("PowerConsoRanking"));
            final String l_lpMode = ((Element) l_oneMode).getAttributeValue("LowPowerMode");

            // Only modes whose LowPowerMode is WakeUp, in any letter case, get wake-up data. All
            // other modes are stored with a null list, which AllSeriesPowerMode reports as an
            // empty list.
            if (l_lpMode.equalsIgnoreCase("WakeUp")) {
                final ArrayList<AllSeriesWakeUpTimes> l_list = new ArrayList<>();

                // Every child of a wake-up mode is read as a group keyed by its DieNumbers
                // attribute, and every grandchild is read as one wake-up entry in that group.
                final List<?> l_wakeupTimesNodes = ((Element) l_oneMode).getChildren();
                for (final Object l_oneWakeup : l_wakeupTimesNodes) {
                    final String l_dieNumbers = ((Element) l_oneWakeup).getAttributeValue("DieNumbers");

                    final List<?> l_wakeUpNodes = ((Element) l_oneWakeup).getChildren();
                    final ArrayList<AllSeriesWakeUp> l_nodesList = new ArrayList<>();
                    for (final Object l_wakeUp : l_wakeUpNodes) {
                        final Element l_currentNode = (Element) l_wakeUp;
                        // TimeValue and CPUFrequencyValue must parse as integers. FastWakeUp,
                        // VoltageRange, RegulatorMode and Fetch may be absent and are passed on as
                        // null, and AllSeriesWakeUp replaces a null FastWakeUp with "No".
                        final int l_wakeUptime = Integer.parseInt(l_currentNode.getAttributeValue("TimeValue"));
                        final String l_clockName = l_currentNode.getAttributeValue("ClockName");
                        final int l_cpuFreqValue = Integer.parseInt(l_currentNode.getAttributeValue("CPUFrequencyValue"));
                        final String l_fastWakeUp = l_currentNode.getAttributeValue("FastWakeUp");
                        final String l_voltageRange = l_currentNode.getAttributeValue("VoltageRange");
                        final String l_regulatorMode = l_currentNode.getAttributeValue("RegulatorMode");
                        final String l_fetchType = ((Element) l_wakeUp).getAttributeValue("Fetch");
                        final AllSeriesWakeUp l_wakeUpNode = new AllSeriesWakeUp(l_wakeUptime,
                                                                                 l_clockName,
                                                                                 l_cpuFreqValue,
                                                                                 l_voltageRange,
                                                                                 l_regulatorMode,
                                                                                 l_fastWakeUp,
                                                                                 l_fetchType);
                        l_nodesList.add(l_wakeUpNode);
                    }
                    final AllSeriesWakeUpTimes l_newNode = new AllSeriesWakeUpTimes(l_dieNumbers, l_nodesList);
                    l_list.add(l_newNode);
                }
                final AllSeriesPowerMode l_newNode = new AllSeriesPowerMode(l_modeName, l_ranking, l_lpMode, l_list);
                l_powermodes.add(l_newNode);
            } else {
                final AllSeriesPowerMode l_newNode = new AllSeriesPowerMode(l_modeName, l_ranking, l_lpMode, null);
                l_powermodes.add(l_newNode);
            }
        }
        return l_powermodes;
    }

    /*
     * Fetch Lines for a Series
     */
    private List<AllSeriesLine> getLines(final Element _serieNode) {
        // Builds the line, die and datasheet hierarchy; each datasheet keeps its DocID and the
        // Name attributes of its PartNumber children, in document order.
        final ArrayList<AllSeriesLine> l_lines = new ArrayList<>();
        final List<?> l_lineNodes = _serieNode.getChildren("Line");
        for (final Object l_oneLine : l_lineNodes) {
            final String l_lineName = ((Element) l_oneLine).getAttributeValue("Name");
            final AllSeriesLine l_line = new AllSeriesLine(l_lineName);

            final List<?> l_dieNbs = ((Element) l_oneLine).getChildren("Die");
            for (final Object l_dieNb : l_dieNbs) {
                final String l_dieNbValue = ((Element) l_dieNb).getAttributeValue("Number");
                final AllSeriesDie l_nodeDieNb = new AllSeriesDie(l_dieNbValue);

                final Element l_datasheetList = ((Element) l_dieNb).getChild("Datasheets");
                // Every Die must have a Datasheets child, since a null from getChild makes this
                // call throw.
                final List<?> l_datasheets = l_datasheetList.getChildren("Datasheet");
                for (final Object l_oneDatasheet : l_datasheets) {
                    final String l_docID = ((Element) l_oneDatasheet).getAttributeValue("DocID");
                    final List<?> l_partNumbers = ((Element) l_oneDatasheet).getChildren("PartNumber");
                    final ArrayList<String> l_partNumbersNames = new ArrayList<>();

                    for (final Object l_onePartNumber : l_partNumbers) {
                        final String l_name = ((Element) l_onePartNumber).getAttributeValue("Name");
                        l_partNumbersNames.add(l_name);
                    }
                    final AllSeriesDatasheets l_datasheetObject = new AllSeriesDatasheets(l_docID, l_partNumbersNames);
                    l_nodeDieNb.add(l_datasheetObject);
                }
                // A die is attached to its line only after all of its datasheets have been added.
                l_line.addDieNode(l_nodeDieNb);
            }
            l_lines.add(l_line);
        }
        return l_lines;
    }

    /*
     * Fetch Smps Modes for a Series
     */
    private List<SmpsMode> getSmpsModes(final Element _serieNode) {
        // Builds one SmpsMode for each SmpsMode child, together with the power conditions it
        // allows and the SMPS modes it can switch to.
        final List<SmpsMode> l_modes = new ArrayList<>();
        final List<?> l_smpsModeNodes = _serieNode.getChildren("SmpsMode");

        for (final Object l_oneSmpsMode : l_smpsModeNodes) {
            final String l_modeName = ((Element) l_oneSmpsMode).getAttributeValue("Name");
            final SmpsMode l_mode = new SmpsMode(l_modeName);

            final Element l_currentCondNode = ((Element) l_oneSmpsMode).getChild("SmpsConditions");
            // For the mode itself, both SmpsConditions and PowerConditionsAllowed are optional,
            // and if either is missing the mode has no conditions.
            if (l_currentCondNode != null) {
                // Getting conditions for current mode:
                final Element l_smpsConditionChild = l_currentCondNode.getChild("PowerConditionsAllowed");
                if (l_smpsConditionChild != null) {
                    @SuppressWarnings("unchecked")
                    final List<Element> l_smpsConditions = l_smpsConditionChild.getChildren();
                    // Each child contributes one condition made from its Mode and Range
                    // attributes, whatever its tag name is.
                    for (final Object l_condition : l_smpsConditions) {
                        final String l_powerMode = ((Element) l_condition).getAttributeValue("Mode");
                        final String l_range = ((Element) l_condition).getAttributeValue("Range");
                        l_mode.addCondition(l_powerMode, l_range);
                    }
                }
            }

            final Element l_nextModesNode = ((Element) l_oneSmpsMode).getChild("NextSmpsModes");
            if (l_nextModesNode != null) {
                @SuppressWarnings("unchecked")
                final List<Element> l_nextModes = l_nextModesNode.getChildren();
                for (final Object l_node : l_nextModes) {
                    final String l_name = ((Element) l_node).getAttributeValue("Name");
                    // Next modes are new SmpsMode objects that hold only a name and conditions.
                    // They are not linked to the top-level modes of the same name and have no next
                    // modes of their own.
                    final SmpsMode l_nextSmpsMode = new SmpsMode(l_name);

                    // getting conditions for next mode:
                    final Element l_smpsConditionChild = ((Element) l_node).getChild("SmpsConditions");
                    // Unlike the top-level case, a SmpsConditions element here must contain
                    // PowerConditionsAllowed, or the getChildren call below throws.
                    if (l_smpsConditionChild != null) {
                        final Element l_nextSmpsModeChild = l_smpsConditionChild.getChild("PowerConditionsAllowed");
                        @SuppressWarnings("unchecked")
                        final List<Element> l_smpsConditions = l_nextSmpsModeChild.getChildren();
                        for (final Object l_condition : l_smpsConditions) {
                            final String l_powerMode = ((Element) l_condition).getAttributeValue("Mode");
                            final String l_range = ((Element) l_condition).getAttributeValue("Range");
                            l_nextSmpsMode.addCondition(l_powerMode, l_range);
                        }
                    }
                    // A next mode is added even when it has no conditions.
                    l_mode.add(l_nextSmpsMode);
                }
            }

            l_modes.add(l_mode);
        }
        return l_modes;
    }

    /*
     * ----------------------------------------- Data ------------------------------------------------
     */
    private Document seriesDocument = null;

}
