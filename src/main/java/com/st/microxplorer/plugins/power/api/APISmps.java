package com.st.microxplorer.plugins.power.api;

import com.st.microxplorer.plugins.power.util.DbException;
import com.st.microxplorer.plugins.power.util.Traces;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/*
 * API class giving access to specific pieces of information about SMPS modules read from an SMPS description file.
 */
public final class APISmps {
    // ------------------------------------ Methods --------------------------------------------------

    /*
     * loadSmps will take in a file name and attempt to read the file and put it into memory so that the API can process the file.
     * Errors are reported to the caller as DbException.
     */
    public void loadSmps(final String _fileName) throws DbException {
        try {
            final File l_filePath = new File(_fileName);
            final SAXBuilder l_sxb = new SAXBuilder();
            // No existence check is made, so a missing file is reported as an I/O DbException.
            document = l_sxb.build(l_filePath);
        } catch (final NullPointerException e) {
            Traces.exceptionTrace(l_traceHeader + "loadSmps - Pathname argument is null!");
            throw new DbException("Smps filename is invalid!");
        } catch (final IOException e) {
            Traces.exceptionTrace(l_traceHeader + "I/O error prevents the file " + _fileName + " from being fully parsed:" + e.getMessage());
            throw new DbException("I/O error while parsing " + _fileName + " file");
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceHeader + "Error while building JDOM data : " + e.getMessage());
            throw new DbException("Errors occured in parsing " + _fileName + " file (File corrupted?)");
        }
    }
    /*
     * The getSmpsList method returns the names of all smps descriptions so that they can be enumerated on the front end.
     * Parsing errors are traced and an empty or partial list is returned.
     */
    public List<String> getSmpsList() {
        final List<String> l_smpsList = new ArrayList<String>();
        if (document == null) {
            return l_smpsList;
        }
        try {
            final Element l_root = document.getRootElement();
            @SuppressWarnings("rawtypes")
            XPath l_xpa = XPath.newInstance("//Description");
            @SuppressWarnings("rawtypes")
            final List l_results = l_xpa.selectNodes(l_root);
            @SuppressWarnings("rawtypes")
            final Iterator l_i = l_results.iterator();

            while (l_i.hasNext()) {
                final Object l_element = l_i.next();
                // The XPath is recompiled on every pass; a Description without Name contributes an
                // empty string to the list.
                l_xpa = XPath.newInstance("./@Name");
                final String l_smpsName = l_xpa.valueOf(l_element);
                l_smpsList.add(l_smpsName);
            }
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceHeader + "getSmpsList - Issue when getting the smps Descriptions/Name(s)");
        }
        return l_smpsList;
    }

    /*
     * Return Vin value of a given SMPS Name through its description
     */
    public float getSmpsVin(final String _smpsDescription) {
        return getSmpsParameterValue(_smpsDescription, "Vin");
    }

    /*
     * Return Vout value of a given SMPS Name through its description
     */
    public float getSmpsVout(final String _smpsDescription) {
        return getSmpsParameterValue(_smpsDescription, "Vout");
    }

    /*
     * Return Quiescent current of a given SMPS Name through its description
     */
    public float getSmpsQCurrent(final String _smpsDescription) {
        return getSmpsParameterValue(_smpsDescription, "QCurrent");
    }

    /*
     * Return Off current of a given SMPS Name through its description
     */
    public float getOffCurrent(final String _smpsDescription) {
        return getSmpsParameterValue(_smpsDescription, "OffCurrent");
    }

    /*
     * Return the efficiency of the SMPS module.
     */
    public int getSmpsEfficiency(final String _smpsDescription) {
        // The fractional part is truncated, so 92.7 becomes 92; an unknown description gives 0.
        return (int) getSmpsParameterValue(_smpsDescription, "Efficiency");
    }

    /*
     * Return the SMPS Type
     */
    public String getSmpsType(final String _smpsDescription) {
        String l_type = "";
        try {
            // The name is bound as an XPath variable, so quotes in a name cannot break the expression.
            final String l_descriptionNode = "/Description[@Name=$smpsName]";
            @SuppressWarnings("rawtypes")
            final XPath l_xpa = XPath.newInstance("/" + l_descriptionNode + "/" + "Type" + "/@Value");
            l_xpa.setVariable("smpsName", _smpsDescription);
            final Attribute l_attribute = (Attribute) l_xpa.selectSingleNode(document);
            if (l_attribute != null) {
                l_type = l_attribute.getValue();
            }
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceHeader + "Cannot get Type for smps: " + _smpsDescription);
        }
        return l_type;
    }
    /*
     * Access smps parameter value by fetching entry from XML file
     */
    private float getSmpsParameterValue(final String _smpsDescription, final String _smpsParameter) {
        // 0 is returned both when the parameter is absent and when the value is not a valid float,
        // so callers cannot tell these apart from a real zero.
        float l_fetchedValue = 0f;
        try {
            final String l_descriptionNode = "/Description[@Name=$smpsName]";
            @SuppressWarnings("rawtypes")
            final XPath l_xpa = XPath.newInstance("/" + l_descriptionNode + "/" + _smpsParameter + "/@Value");
            l_xpa.setVariable("smpsName", _smpsDescription);
            final Attribute l_attribute = (Attribute) l_xpa.selectSingleNode(document);
            if (l_attribute != null) {
                // getFloatValue throws DataConversionException, a JDOMException, on non-numeric
                // text; that lands in the catch below.
                l_fetchedValue = l_attribute.getFloatValue();
            }
        } catch (final JDOMException e) {
            Traces.exceptionTrace(l_traceHeader + "Cannot get " + _smpsParameter + " for smps: " + _smpsDescription);
        }
        return l_fetchedValue;
    }

    /*
     * ----------------------------------------- Data ------------------------------------------------
     */
    private final String l_traceHeader = "[APISmps] ";

    private Document document = null;
}
