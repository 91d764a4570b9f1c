package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * class which gives info about batteries
 */
public final class APIBattery {

    /**
     * Store the xml document
     */
    private Document document = null;

    /**
     * Parse data to load battery list
     * 
     * @param fullFileName file containing battery attributes
     * @throws DbException if the file cannot be read or parsed
     */
    public void loadBattery(String fullFileName) throws DbException  {
        try {
            File filePath = new File(fullFileName);
            SAXBuilder sxb = new SAXBuilder();
            // Each successful call replaces the previously loaded document; a failed call leaves
            // the old one in place.
            this.document = sxb.build(filePath);

        } catch (NullPointerException e) {
            Traces.exceptionTrace("[APIBattery] loadBattery - Pathname argument is null!");
            throw new DbException("Battery filename is invalid!");
        } catch (IOException e) {
            Traces.exceptionTrace("[APIBattery] I/O error prevents the file " + fullFileName
                    + " from being fully parsed:" + e.getMessage());
            throw new DbException("I/O error while parsing " + fullFileName + " file");
        } catch (JDOMException e) {
            Traces.exceptionTrace("[APIBattery] Error while building JDOM data : " + e.getMessage());
            throw new DbException("Errors occured in parsing " + fullFileName + " file (File corrupted?)");
        }
    }

    /**
     * return the list of battery names
     * 
     * @return List<String>
     */
    public List<String> getBatteryList() {
        // An empty list is returned when no file is loaded or the query fails, never null.
        List<String> batteryList = new ArrayList<String>();
        if (document != null) {
            try {
                Element root = document.getRootElement();
                XPath xpa = XPath.newInstance("//Description");
                @SuppressWarnings("rawtypes")
                List results = xpa.selectNodes(root);
                for (Object currentNode : results) {

                    // A Description without a Name attribute yields an empty string, which is
                    // still added, so the list can hold empty names and duplicates.
                    xpa = XPath.newInstance("./@Name");
                    String batteryName = xpa.valueOf(currentNode);

                    batteryList.add(batteryName);

                }
            } catch (JDOMException e) {
                Traces.exceptionTrace("[APIBattery] getBatteryList - Issue when getting the batteries descriptions");
            }
        }
        return batteryList;
    }

    // Below, getters fetching battery attributes:

    /**
     * Battery capacity
     * 
     * @param batteryDescription Battery name
     * @return Capacity value
     */
    public float getBatteryCapacity(String batteryDescription) {
        return getBatteryAttribute(batteryDescription, "Capacity");
    }

    /**
     * Battery max self discharge
     * 
     * @param batteryDescription Battery name
     * @return Self discharge value
     */
    public float getBatterySelfDischarge(String batteryDescription) {
        return getBatteryAttribute(batteryDescription, "SelfDischarge");
    }

    /**
     * Battery nominal voltage
     * 
     * @param batteryDescription Battery name
     * @return Nominal voltage
     */
    public float getBatteryNominalVoltage(String batteryDescription) {
        return getBatteryAttribute(batteryDescription, "NominalVoltage");
    }

    /**
     * Battery max continuous current
     * 
     * @param batteryDescription Battery name
     * @return Max continuous current
     */
    public float getBatteryMaxContinuous(String batteryDescription) {
        return getBatteryAttribute(batteryDescription, "MaxContinuous");
    }

    /**
     * Battery max pulse current
     * 
     * @param batteryDescription Battery name
     * @return Max pulse current
     */
    public float getBatteryMaxPulseCurrent(String batteryDescription) {
        return getBatteryAttribute(batteryDescription, "MaxPulseCurrent");
    }
    /**
     * getter for battery value
     * @param batteryDescription its description
     * @param batteryAttribute attribute name
     * @return value associated to the batteryAttribute
     */
    private float getBatteryAttribute(String batteryDescription, String batteryAttribute) {
        XPath xpa;
        float fetchedValue = 0;
        try {
            // Get battery object; the name is bound as an XPath variable
            String descriptionNode = "/Description[@Name=$batteryName]";
            // The XPath is built as "//Description[@Name=$batteryName]/<attr>/@Value", so a
            // Description element matches at any depth. The battery name is bound as a variable
            // rather than concatenated, so quotes in a name cannot break the expression.
            xpa = XPath.newInstance("/" + descriptionNode + "/" + batteryAttribute + "/@Value");
            xpa.setVariable("batteryName", batteryDescription);
            // A null document (loadBattery not yet called or failed) or an unknown battery or
            // attribute all end with 0 returned, so a zero here cannot be told apart from a real
            // zero value.
            Attribute attribute = (Attribute) xpa.selectSingleNode(document);
            if (attribute != null) {
                // A Value that is not a float makes getFloatValue throw a DataConversionException,
                // which is a JDOMException, so it is logged and 0 is returned.
                fetchedValue = attribute.getFloatValue();
            }
        } catch (JDOMException e) {
            Traces.exceptionTrace("[APIBattery] Cannot get " + batteryAttribute + " for battery: " + batteryDescription);
        }
        return fetchedValue;
    }

}
