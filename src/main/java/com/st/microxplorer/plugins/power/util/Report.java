/*
 * Builds the power consumption chapter of an iText PDF report from shared singleton state:
 * PowerInfo, PowerBattery, PowerSmps and the current sequence table held by SharedServices.
 * generatePdf is the entry point. It reads that state, decides which sections the chapter gets,
 * and calls one private helper per section, each of which appends its own Section to the chapter.
 * Most helpers fill a bordered label/value table and then add runs of newline phrases as vertical
 * padding, with the amount depending on which other selections exist. The sequence helper splits
 * steps into tables of at most six columns, and the results helper embeds the output panel's chart
 * through a temporary PNG file. Cell and document errors are logged through Traces and swallowed
 * rather than propagated.
 */
package com.st.microxplorer.plugins.power.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableH7Mp1;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;

import java.io.File;
import java.io.IOException;

import javax.swing.table.TableModel;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Class for generating report.
 */
public final class Report {

  /**
   * Throwing here means even a reflective call to the private constructor fails, so the class only
   * serves its static methods.
   */
  private Report() {
    throw new AssertionError();
  }

  /**
   *
   * @param document       The Pdf document
   * @param chapterNb      The number of the PCC chapter
   * @param powerOutPanel  The PCC output panel
   */
  public static void generatePdf(Document document, int chapterNb, PowerOutPanel powerOutPanel) {
    // May be null when no sequence table is current. It is null-checked below before its row count
    // is read.
    AbstractSequenceTable sequenceTable = getSequenceTable();
    PowerInfo powerInfo = PowerInfo.getPowerInfo();
    String partNumber = powerInfo.getPartNumber();
    int temperature = powerInfo.getTemperature();
    // Boxed, so it can be null. A null vdd together with a zero temperature is what suppresses the
    // parameter section.
    Float vdd = powerInfo.getVdd();
    // Compared case-insensitively with the localized "battery not set" message further down to
    // decide whether the battery section appears.
    String batteryName = PowerBattery.getPowerBattery().getName();
    String smpsName = PowerSmps.getPowerSmps().getUserOrSTName();

    // Add title
    Paragraph titlePCC = new Paragraph(PowerMsg.get().PCC_REPORT,
        FontFactory.getFont("Helvetica", 18, Font.BOLDITALIC, STGraphicChart.LightBlue.getColor()));
    // chapterNb is the number printed on the chapter heading. The sections added by the helpers
    // become its numbered subsections.
    Chapter chapterPCC = new Chapter(titlePCC, chapterNb);
    chapterPCC.setNumberDepth(1);

    // Get the number of rows of the sequence table
    int sequenceTableRows;
    // With no current table the row count is zero, which later suppresses both the sequence and
    // results sections.
    if (sequenceTable != null) {
      sequenceTableRows = sequenceTable.getModel().getRowCount();
    } else {
      sequenceTableRows = 0;
    }

    // Selection Report part
    if (partNumber != null) {
      // The microcontroller table is only written once a part number has been selected.
      addMicrocontrollerSection(chapterPCC);
    }

    // A temperature of 0 with a null vdd is treated as "nothing set". With, for example,
    // temperature 25 and vdd null, the section is still added and the vdd cell shows the text
    // "null" from string concatenation.
    if (temperature != 0 || vdd != null) {
      addTemperatureVddSection(chapterPCC, temperature, vdd);
    }

    if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
      // The row count is passed along, but the battery table itself is built only from
      // PowerBattery.
      addBatterySection(chapterPCC, sequenceTableRows);
    }

    // Both conditions are needed: the SMPS must be marked as used and its user or ST name must
    // differ, ignoring case, from the localized not-set message.
    if (PowerSmps.getPowerSmps().isUsed() && !smpsName.equalsIgnoreCase(PowerMsg.get().NOT_SET_MESSAGE)) {
      addSmpsSection(chapterPCC, sequenceTableRows);
    }

    // Sequence part
    if (sequenceTableRows > 0) {
      // Both sections read the shared sequence table again through getSequenceTable and cast it to
      // SequenceTable, so they are only reached when at least one row exists.
      addSequenceSection(chapterPCC, sequenceTableRows);
      addResultsSection(chapterPCC, powerOutPanel);
    }

    // If adding fails, the exception is only traced and the document is left without this chapter.
    try {
      document.add(chapterPCC);
    } catch (com.lowagie.text.DocumentException e) {
      Traces.exceptionTrace("[Report] DocumentException when adding the PCC chapter");
    }
  }

  /**
   * Fills a two-column table in which consecutive addCell calls pair a label with its value,
   * giving series, line, part number and datasheet reference.
   */
  private static void addMicrocontrollerSection(Chapter chapterPCC) {
    PowerInfo powerInfo = PowerInfo.getPowerInfo();
    String batteryName = PowerBattery.getPowerBattery().getName();

    Section mcuSection = chapterPCC.addSection(PowerMsg.get().MCU_SELECTION_REPORT);
    mcuSection.setTitle(
        new Paragraph(PowerMsg.get().MCU_SELECTION_REPORT, FontFactory.getFont("Helvetica", 10)));

    Table selectionTable;
    try {
      selectionTable = new Table(2, 3);
      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(1);
      selectionTable.setSpacing(0);
      selectionTable.setBorderWidth(1);

      selectionTable.addCell(PowerMsg.get().SERIES);
      selectionTable.addCell(powerInfo.getSeries());
      selectionTable.addCell(PowerMsg.get().LINE);
      selectionTable.addCell(powerInfo.getLine());
      selectionTable.addCell(PowerMsg.get().MCU);
      selectionTable.addCell(powerInfo.getPartNumber());
      selectionTable.addCell(PowerMsg.get().DS);
      selectionTable.addCell(powerInfo.getDatasheetDocIDAndRevision());

      mcuSection.add(selectionTable);
      // Padding depends only on whether a battery name exists: three blank lines when it is null,
      // one otherwise.
      if (batteryName == null) {
        mcuSection.add(new Phrase("\n\n\n"));
      } else {
        mcuSection.add(new Phrase("\n"));
      }
    } catch (BadElementException e) {
      // A failing cell leaves the section with its title but possibly without the table.
      Traces.exceptionTrace("[Report] BadElementException when adding cells in Microcontroller Selection section");
    }
  }

  /**
   * Writes the operating temperature and vdd as two label/value pairs. The temperature is written
   * as a plain integer.
   */
  private static void addTemperatureVddSection(Chapter chapterPCC, int temperature, Float vdd) {
    String batteryName = PowerBattery.getPowerBattery().getName();
    String smpsName = PowerSmps.getPowerSmps().getUserOrSTName();

    Section paramSection = chapterPCC.addSection(PowerMsg.get().PARAM_SELECTION);
    paramSection.setTitle(
        new Paragraph(PowerMsg.get().PARAM_SELECTION, FontFactory.getFont("Helvetica", 10)));

    Table selectionTable;
    try {
      selectionTable = new Table(2, 1);
      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(1);
      selectionTable.setSpacing(0);
      selectionTable.setBorderWidth(1);

      selectionTable.addCell(PowerMsg.get().TEMPERATURE_REPORT);
      selectionTable.addCell(Integer.toString(temperature));
      selectionTable.addCell(PowerMsg.get().VDD_WITHOUT_HTML);
      selectionTable.addCell(vdd + "");
      paramSection.add(selectionTable);
      paramSection.add(new Phrase("\n"));

      // When neither a battery nor an SMPS name exists, seven extra blank lines are added on top
      // of the single one above.
      if ((batteryName == null) && (smpsName == null)) {
        paramSection.add(new Phrase("\n\n\n\n\n\n\n"));
      }
    } catch (BadElementException e) {
      Traces.exceptionTrace("[Report] BadElementException when adding cells in Parameter Selection section");
    }
  }

  /**
   * Builds a two-column table of eight label/value pairs: battery name, capacity, self discharge,
   * nominal voltage, max continuous and pulse currents, and the series/parallel cell counts.
   */
  private static void addBatterySection(Chapter chapterPCC, int nbRows) {
    String batteryName = PowerBattery.getPowerBattery().getName();

    Section batterySection = chapterPCC.addSection(PowerMsg.get().BATTERY_SELECTION);
    batterySection.setTitle(
        new Paragraph(PowerMsg.get().BATTERY_SELECTION, FontFactory.getFont("Helvetica", 10)));

    Table selectionTable;
    try {
      selectionTable = new Table(2, 7);
      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(1);
      selectionTable.setSpacing(0);
      selectionTable.setBorderWidth(1);

      // First category
      selectionTable.addCell(PowerMsg.get().BATTERY);

      // The name cell is the value column of the first row, next to the localized battery label.
      selectionTable.addCell(batteryName);

      PowerBattery battery = PowerBattery.getPowerBattery();
      // Values are read from the same singleton and printed with Float.toString plus a fixed unit,
      // e.g. a capacity of 220.0 becomes "220.0 mAh".
      float batteryCapacity = battery.getCapacity();
      float batterySelfDischarge = battery.getSelfDischarge();
      float batteryNominalVoltage = battery.getNominalVoltage();
      float batteryMaxContinuous = battery.getMaxContinuous();
      float batteryMaxPulseCurrent = battery.getMaxPulseCurrent();
      int cellsInSeries = battery.getCellsInSeries();
      int cellsInParallel = battery.getCellsInParallel();

      selectionTable.addCell(PowerMsg.get().CAPACITY);
      selectionTable.addCell(Float.toString(batteryCapacity) + " " + "mAh");

      selectionTable.addCell(PowerMsg.get().SELF_DISCHARGE);
      selectionTable.addCell(Float.toString(batterySelfDischarge) + " " + PowerMsg.get().PERCENT_PER_MONTH_UNIT);

      selectionTable.addCell(PowerMsg.get().NOMINAL_VOLTAGE);
      selectionTable.addCell(Float.toString(batteryNominalVoltage) + " " + "V");

      selectionTable.addCell(PowerMsg.get().MAX_CONT);
      selectionTable.addCell(Float.toString(batteryMaxContinuous) + " " + "mA");

      selectionTable.addCell(PowerMsg.get().MAX_PULSE);
      selectionTable.addCell(Float.toString(batteryMaxPulseCurrent) + " " + "mA");

      selectionTable.addCell(PowerMsg.get().CELLS_IN_SERIES_REPORT);
      selectionTable.addCell(Integer.toString(cellsInSeries));

      selectionTable.addCell(PowerMsg.get().CELLS_IN_PARALLEL_REPORT);
      selectionTable.addCell(Integer.toString(cellsInParallel));

      batterySection.add(selectionTable);
      // Here the check is a case-sensitive equals against the not-set message and also tolerates a
      // null name. A set SMPS gets one blank line; otherwise nine lines pad the space its section
      // would have taken.
      if ((PowerSmps.getPowerSmps().getUserOrSTName() != null)
          && !PowerSmps.getPowerSmps().getUserOrSTName().equals(PowerMsg.get().NOT_SET_MESSAGE)) {
        batterySection.add(new Phrase("\n"));
      } else {
        batterySection.add(new Phrase("\n\n\n\n\n\n\n\n\n"));
      }
    } catch (BadElementException e) {
      Traces.exceptionTrace("[Report] BadElementException when adding cells in Battery Selection section");
    }
  }

  /**
   * Writes the SMPS name and five electrical parameters as label/value pairs. Voltages are shown
   * in V, currents in nA and efficiency as an integer percentage.
   */
  private static void addSmpsSection(Chapter chapterPCC, int sequenceTableRows) {
    String smpsName = PowerSmps.getPowerSmps().getUserOrSTName();

    Section smpsSection = chapterPCC.addSection(PowerMsg.get().SMPS_SELECTION);
    smpsSection.setTitle(
        new Paragraph(PowerMsg.get().SMPS_SELECTION, FontFactory.getFont("Helvetica", 10)));

    Table selectionTable;
    try {
      selectionTable = new Table(2, 5);
      // Asks iText to keep the whole table, and each cell, from being split across a page break.
      selectionTable.setTableFitsPage(true);
      selectionTable.setCellsFitPage(true);
      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(1);
      selectionTable.setSpacing(0);
      selectionTable.setBorderWidth(1);

      // First category
      selectionTable.addCell(PowerMsg.get().SMPS);
      selectionTable.addCell(smpsName);

      PowerSmps smps = PowerSmps.getPowerSmps();
      float vin = smps.getInputVoltage();
      float vout = smps.getOutputVoltage();
      float offCurr = smps.getOffCurrent();
      float qCurr = smps.getQuiescentCurrent();
      int efficiency = smps.getPercentageOfEfficiency();

      selectionTable.addCell(PowerMsg.get().VIN_WITHOUT_HTML);
      selectionTable.addCell(Float.toString(vin) + " " + "V");

      selectionTable.addCell(PowerMsg.get().VOUT_WITHOUT_HTML);
      selectionTable.addCell(Float.toString(vout) + " " + "V");

      selectionTable.addCell(PowerMsg.get().OFFCURR);
      selectionTable.addCell(Float.toString(offCurr) + " " + "nA");

      selectionTable.addCell(PowerMsg.get().QCURR);
      selectionTable.addCell(Float.toString(qCurr) + " " + "nA");

      selectionTable.addCell(PowerMsg.get().EFFICIENCY);
      selectionTable.addCell(Integer.toString(efficiency) + " " + "%");

      smpsSection.add(selectionTable);
      // With a set battery three blank lines follow; with none, eleven lines are added to fill the
      // page.
      if ((PowerBattery.getPowerBattery().getName() != null)
          && !PowerBattery.getPowerBattery().getName().equals(PowerMsg.get().BATTERY_NOT_SET)) {
        smpsSection.add(new Phrase("\n\n\n"));
      } else {
        smpsSection.add(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
      }
    } catch (BadElementException e) {
      Traces.exceptionTrace("[Report] BadElementException when adding cells in Smps Selection section");
    }
  }

  /**
   * Lays the sequence steps out column-wise. Each table has one header column of bold row labels
   * followed by one column per step, covering at most six steps per table.
   */
  private static void addSequenceSection(Chapter chapterPCC, int nbRows) {
    // The cast requires the current table to be a SequenceTable. Any other AbstractSequenceTable
    // subclass throws ClassCastException here.
    SequenceTable sequenceTable = (SequenceTable) getSequenceTable();

    Section sequenceSection = chapterPCC.addSection(PowerMsg.get().SEQUENCE);

    // Steps are written in tables of at most 6 steps each
    int start = 0;
    int end;
    // The first chunk covers steps [0, min(nbRows, 6)), so with 3 rows end is 3 and with 14 rows
    // end is 6.
    if (nbRows < 6) {
      end = nbRows;
    } else {
      end = 6;
    }

    // Generate pdf document for Sequence table elements
    while (end <= nbRows) {
      try {
        // Create table for this group of steps
        Table sequenceTableElement = new Table(end - start + 1, 6);

        TableModel tableModel = sequenceTable.getModel();

        Font cellFont = FontFactory.getFont("Helvetica", 10, Font.NORMAL, STGraphicChart.Black.getColor());
        Font boldFont = FontFactory.getFont("Helvetica", 10, Font.BOLDITALIC, STGraphicChart.Black.getColor());

        sequenceTableElement.setBorderColor(STGraphicChart.Black.getColor());
        sequenceTableElement.setPadding(0.6f);
        sequenceTableElement.setSpacing(0);
        sequenceTableElement.setBorderWidth(0.5f);

        // Step
        Cell cell = new Cell(new Phrase(PowerMsg.get().STEP, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          // Step labels are one-based: index 0 is printed as STEP followed by 1.
          cell = new Cell(new Phrase(PowerMsg.get().STEP + (j + 1), cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Mode
        cell = new Cell(new Phrase(PowerMsg.get().MODE, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String mode = sequenceTable.getMode(j);
          cell = new Cell(new Phrase(mode, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // SMPS
        if (PowerSmps.getPowerSmps().isUsed()) {
          cell = new Cell(new Phrase(PowerMsg.get().SMPS, boldFont));
          sequenceTableElement.addCell(cell);
          for (int j = start; j < end; j++) {
            String mode = ((SequenceTableSmps) sequenceTable).getSmps(j);
            cell = new Cell(new Phrase(mode, cellFont));
            sequenceTableElement.addCell(cell);
          }
        }

        // Vdd
        cell = new Cell(new Phrase(PowerMsg.get().VDD_WITHOUT_HTML, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          // toString() requires each step's vdd to be non-null.
          String vdd = sequenceTable.getVdd(j).toString();
          cell = new Cell(new Phrase(vdd, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Voltage source
        cell = new Cell(new Phrase(PowerMsg.get().VOLTAGE_SOURCE, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String source = sequenceTable.getVoltageSource(j);
          cell = new Cell(new Phrase(source, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Scale
        cell = new Cell(new Phrase(PowerMsg.get().RANGE_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String powerScale = sequenceTable.getRange(j);
          cell = new Cell(new Phrase(powerScale, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Domain for H7 or MP1
        if (PowerInfo.getPowerInfo().isH7OrMp1Mcu()) {
          String powerMode1 = PowerMsg.get().DOMAIN1_MODE;
          String powerMode2 = PowerMsg.get().DOMAIN2_MODE;
          String powerMode3 = PowerMsg.get().DOMAIN3_MODE;
          if (PowerInfo.getPowerInfo().isMp1Mcu()) {
            powerMode1 = "MPU0" + " " + PowerMsg.get().MODE;
            powerMode2 = "MPU1" + " " + PowerMsg.get().MODE;
            powerMode3 = "MCU" + " " + PowerMsg.get().MODE;
          }

          // Domain1
          cell = new Cell(new Phrase(powerMode1, boldFont));
          sequenceTableElement.addCell(cell);
          for (int j = start; j < end; j++) {
            // These rows require the table to also be a SequenceTableH7Mp1, or the cast throws.
            String domain1 = ((SequenceTableH7Mp1) sequenceTable).getDomain1(j);
            cell = new Cell(new Phrase(domain1, cellFont));
            sequenceTableElement.addCell(cell);
          }

          // Domain2
          cell = new Cell(new Phrase(powerMode2, boldFont));
          sequenceTableElement.addCell(cell);
          for (int j = start; j < end; j++) {
            String domain1 = ((SequenceTableH7Mp1) sequenceTable).getDomain2(j);
            cell = new Cell(new Phrase(domain1, cellFont));
            sequenceTableElement.addCell(cell);
          }

          // Domain3
          cell = new Cell(new Phrase(powerMode3, boldFont));
          sequenceTableElement.addCell(cell);
          for (int j = start; j < end; j++) {
            String domain1 = ((SequenceTableH7Mp1) sequenceTable).getDomain3(j);
            cell = new Cell(new Phrase(domain1, cellFont));
            sequenceTableElement.addCell(cell);
          }
        }

        // Fetch
        cell = new Cell(new Phrase(PowerMsg.get().FETCH_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String fetchType = sequenceTable.getMemory(j);
          cell = new Cell(new Phrase(fetchType, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Clock config
        cell = new Cell(new Phrase(PowerMsg.get().CLOCK_CONFIG_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String oscillator = sequenceTable.getClockConfig(j);
          cell = new Cell(new Phrase(oscillator, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Clock source
        cell = new Cell(new Phrase(PowerMsg.get().CLOCK_SOURCE_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String oscillatorFrequency = sequenceTable.getClockConfigFrequency(j);
          cell = new Cell(new Phrase(oscillatorFrequency, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // CPU freq
        cell = new Cell(new Phrase(PowerMsg.get().CPU_FREQ_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String cpuFrequency = sequenceTable.getCpuFrequency(j);
          cell = new Cell(new Phrase(cpuFrequency, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // IP
        cell = new Cell(new Phrase(PowerMsg.get().IP_REPORT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          // The step's peripherals are flattened to one string by SharedServices so they fit in a
          // single cell.
          String peripherals = SharedServices.peripherListToString(sequenceTable.getPeripherals(j));
          cell = new Cell(new Phrase(peripherals, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Additional consumption
        cell = new Cell(new Phrase(PowerMsg.get().ADDITIONAL_CONSO_REPORT + ".", boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String usersConsumption = sequenceTable.getAdditionalConsumption(j);
          cell = new Cell(new Phrase(usersConsumption, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Average current
        cell = new Cell(new Phrase(PowerMsg.get().AVERAGE_CURRENT, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String averageCurrent = sequenceTable.getAverageCurrent(j);
          cell = new Cell(new Phrase(averageCurrent, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Duration
        cell = new Cell(new Phrase(PowerMsg.get().DURATION, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String duration = sequenceTable.getDuration(j);
          cell = new Cell(new Phrase(duration, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // DMIPS
        cell = new Cell(new Phrase(PowerMsg.get().DMIPS, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          // DMIPS is read straight from the table model at the column reported by the sequence
          // table, and the value must be non-null for toString().
          String dmips = tableModel.getValueAt(j, sequenceTable.getDmipsColumnIndex()).toString();
          cell = new Cell(new Phrase(dmips, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // Ta max
        cell = new Cell(new Phrase(PowerMsg.get().TA_MAX, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String taMax = sequenceTable.getTaMax(j);
          cell = new Cell(new Phrase(taMax, cellFont));
          sequenceTableElement.addCell(cell);
        }
        // Category
        cell = new Cell(new Phrase(PowerMsg.get().CATEGORY, boldFont));
        sequenceTableElement.addCell(cell);
        for (int j = start; j < end; j++) {
          String category = sequenceTable.getCategory(j);
          cell = new Cell(new Phrase(category, cellFont));
          sequenceTableElement.addCell(cell);
        }

        // The trailing newline separates consecutive chunk tables.
        sequenceSection.add(sequenceTableElement);
        sequenceSection.add(new Phrase("\n"));

        // Determine correct end for next table element
        if (end + 6 < nbRows) {
          end += 6;
        } else if (end == nbRows) {
          end = nbRows + 1;
        } else {
          end = nbRows;
        }
        // start advances by a full chunk in step with end, so each table begins where the previous
        // one stopped.
        start += 6;
      } catch (BadElementException e) {
        Traces.exceptionTrace("[Report] BadElementException when adding cells in Sequence section");
      }
    }
  }

  /**
   * Adds the totals table and then a chart section. The totals come from the sequence table and
   * the output panel that the caller passes in.
   */
  private static void addResultsSection(Chapter chapterPCC, PowerOutPanel powerOutPanel) {
    SequenceTable sequenceTable = (SequenceTable) getSequenceTable();

    // Get result, format it and add to the report
    Section resultsSection = chapterPCC.addSection("RESULTS");
    Table selectionTable;

    try {
      // Four columns hold two label/value pairs per row. The eight cells below fill exactly two
      // rows: sequence time and average current, then battery life and average DMIPS.
      selectionTable = new Table(4, 2);

      selectionTable.setBorderColor(STGraphicChart.Black.getColor());
      selectionTable.setPadding(0.8f);
      selectionTable.setSpacing(0);
      selectionTable.setBorderWidth(0.5f);

      // Overall sequence time, average current, battery life
      double sequenceTotalTimeValue = sequenceTable.getSequenceTime();
      // The raw sequence time is turned into display text by ConversionUnit before being placed in
      // the table.
      String totalTimeValue = ConversionUnit.timeStringConversion(sequenceTotalTimeValue);
      selectionTable.addCell(PowerMsg.get().SEQ_TIME);
      selectionTable.addCell(totalTimeValue);

      selectionTable.addCell(PowerMsg.get().AVERAGE_CURRENT);
      selectionTable.addCell(powerOutPanel.getAverageCurrentTotal());

      selectionTable.addCell(PowerMsg.get().BATTERY_LIFE_REPORT);
      float batteryLifeEstimation = powerOutPanel.getBatteryLifeEstimation();
      // The panel's raw estimate is converted by ConversionUnit and then formatted by
      // SharedServices into the displayed life text.
      String lifeEstimation = SharedServices
          .getLifeEstimation(ConversionUnit.getBatteryLifeEstimation(batteryLifeEstimation));
      selectionTable.addCell(lifeEstimation);

      // DMIPS
      selectionTable.addCell(PowerMsg.get().AVERAGE_DMIPS);
      // Average DMIPS is printed with Float.toString followed by the localized DMIPS unit label.
      selectionTable.addCell(Float.toString(powerOutPanel.getAverageDMipsResult()) + " " + PowerMsg.get().DMIPS);

      resultsSection.add(selectionTable);

      // Add pict
      Section chartSection = chapterPCC.addSection(PowerMsg.get().CHART_REPORT);
      Image pict = null;
      try {
        JFreeChart resultsChart = powerOutPanel.getResultsChart();
        if (resultsChart != null) {
          // The chart goes through a temporary PNG file created with a unique name, which is
          // deleted once the image is loaded.
          String tmpFile = File.createTempFile("Untitled", ".png").getAbsolutePath();
          Traces.debugTrace("[Report] Tmp file for pict chart: " + tmpFile);
          // The chart is rendered at 500 by 300 pixels.
          ChartUtilities.saveChartAsPNG(new File(tmpFile), resultsChart, 500, 300);
          pict = Image.getInstance(tmpFile);
          chartSection.add(pict);
          // Delete file
          boolean success = (new File(tmpFile)).delete();
          // The delete result is only logged; a failed delete leaves the file in the temporary
          // directory.
          Traces.infoTrace("[Report] Result when deleting Tmp file for pict chart: " + success);
        }
      } catch (IOException e) {
        // Covers temp file creation, PNG writing and image loading. pict is still null in the
        // message if loading did not complete.
        Traces.exceptionTrace("[Report] IOException: pict for chart not found: " + pict);
      }
    } catch (com.lowagie.text.BadElementException e) {
      // Failures from the totals table abort the rest of this method, including the chart.
      Traces.exceptionTrace("[Report] BadElementException when adding cells in Results section");
    }
  }

  /**
   *
   * @return current abstract sequence table
   */
  private static AbstractSequenceTable getSequenceTable() {
    // Returns the shared current table, which can be null. generatePdf null-checks it, while the
    // sequence and results helpers cast it without a check.
    return SharedServices.currentSequenceTable;
  }
}
