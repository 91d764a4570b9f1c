/*
 * Builds JFreeChart charts from a sequence table's power data and wraps each one in a Swing panel.
 * The charts are a grouped stacked bar of per-IP analog and digital current, a 3D pie per mode, a
 * 3D pie of RUN against LP, an area chart and a line chart comparing RUN and LP, and step-by-step
 * line charts of current and of TaMax. Each builder reads values from the table (cast to
 * SequenceTable), fills a dataset, creates the chart through ChartFactory, then styles the plot
 * and renderer. It then passes the chart to buildChartPanel, sets that panel as this frame's
 * content pane and adds it to a new BorderLayout JPanel, which it returns. Every builder
 * overwrites the shared resultsChart and chartPanel fields, so getChart returns the chart of the
 * most recent call; the TaMax builder also stores axis limits in fields that its plot listener
 * reads later.
 */
package com.st.microxplorer.plugins.power.gui.powerout;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.SubCategoryAxis;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.PlotChangeListener;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.GroupedStackedBarRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;

/**
 * Graph builder class. Builds the results and data parameters charts.
 */
public final class GraphBuilderV2 extends ApplicationFrame {
	/**
	 * Used only by the TaMax plot listener to log when it restores the padded range.
	 */
	private static final Logger LOGGER = Logger.getLogger(GraphBuilderV2.class
			.getName());
	/**
	 * UID.
	 */
	private static final long serialVersionUID = 1333287298264406339L;

	/**
	 * Panel of the most recently built chart; each builder replaces it and installs it as the
	 * frame's content pane before adding it to the returned panel.
	 */
	private ChartPanel chartPanel;
	
	/**
	 * Pointer annotation of the step currently being labelled; the step loops replace it on every
	 * row before adding it to the renderer, and xyLineRunLPChart reads its y value back to pick
	 * the arrow angle.
	 */
	private XYPointerAnnotation annotation1;
	
	/**
	 * Second per-step annotation, set only by xyLineAllStepsChart for the secondary current curve
	 * drawn for one series name.
	 */
	private XYPointerAnnotation annotation2;
	
	/**
	 * TaMax chart range high limit.
	 */
	private float tamaxRangeHigh = 0;
	
	/**
	 * TaMax chart range low limit.
	 */
	private float tamaxRangeLow = 0;
	
	/**
	 * JFREE chart.
	 */
	private JFreeChart resultsChart;

	/**
	 * The constructor.
	 * 
	 * @param title
	 *            the frame title
	 */
	GraphBuilderV2(final String title) {
		// Only sets the frame title; no chart exists yet, so getChart returns null until one of
		// the builders has run.
		super(title);
	}

	/**
	 * Getter to obtain current chart.
	 * 
	 * @return resultsChart the current chart
	 */
	public JFreeChart getChart() {
		// Returns the chart from the last builder call, or null if none has run; a later builder
		// call replaces it.
		return this.resultsChart;
	}

	/**
	 * Creates the IPs analog and digital consumption dataset.
	 * 
	 * @param ipsList
	 *            the IPs analog and digital consumption list
	 * @param iPNamesList
	 *            the IP list to be display
	 * 
	 * @return the result CategoryDataset in order to be display
	 */
	private CategoryDataset createIpsDataset(
			final Map<String, List<Float>> ipsList,
			final List<String> iPNamesList) {

		// Rows are added in IP order, an analog row then a digital row, so for the k-th IP the
		// analog series has index 2k and the digital one 2k+1, which is the order barChartPaint
		// colours by.
		DefaultCategoryDataset result = new DefaultCategoryDataset();
		int iPsListSize = iPNamesList.size();
		for (int index = 0; index < iPsListSize; index++) {
			String ipName = iPNamesList.get(index);
			// The map must hold an entry for every listed name, with the analog value at index 0
			// and the digital value at index 1; a missing name gives null here and the get(0)
			// below throws NullPointerException.
			List<Float> analogDigitalConso = ipsList.get(ipName);
			float analogConso = analogDigitalConso.get(0);
			float digitalConso = analogDigitalConso.get(1);

			// Both values are divided by 1000 before plotting, so a stored 2500 is drawn as a bar
			// of 2.5.
			analogConso = analogConso / 1000;
			digitalConso = digitalConso / 1000;
			// Keeps only the text before the first colon, so a name "X:Y" becomes "X" and a name
			// without a colon is kept whole. Two names that share the part before the colon map to
			// the same row and column keys, and the later addValue replaces the earlier value.
			String ipNameWithoutMode = ipName.split(":")[0];

			result.addValue(analogConso, ipNameWithoutMode + " "
					+ PowerMsg.get().ANALOG, ipNameWithoutMode);
			result.addValue(digitalConso, ipNameWithoutMode + " "
					+ PowerMsg.get().DIGITAL, ipNameWithoutMode);
		}

		// pad with empty categories when few IPs are displayed
		if (iPNamesList.size() < 7) {
			// With fewer than 7 IPs, two extra zero-valued columns keyed "" and " " take category
			// slots on the axis. Their rows come after every real IP row, so they do not shift the
			// series indices that barChartPaint colours.
			result.addValue(0.0, " " + PowerMsg.get().ANALOG, "");
			result.addValue(0.0, " " + PowerMsg.get().DIGITAL, "");
			result.addValue(0.0, " " + PowerMsg.get().ANALOG, " ");
			result.addValue(0.0, " " + PowerMsg.get().DIGITAL, " ");
		}

		return result;
	}

	/**
	 * Get and add each LegendItem in chart.
	 * 
	 * @return the resultant LegendItemCollection from each legend items
	 */
	private LegendItemCollection createLegendItems() {
		// Gives the chart a fixed two-entry legend in the same colours barChartPaint uses. The
		// plot would otherwise list one entry per series, which is two per IP.
		final LegendItemCollection result = new LegendItemCollection();
		LegendItem item1 = new LegendItem(PowerMsg.get().ANALOG,
				STGraphicChart.LightBlue.getColor());
		LegendItem item2 = new LegendItem(PowerMsg.get().DIGITAL,
				STGraphicChart.LightGreen.getColor());

		result.add(item1);
		result.add(item2);
		return result;
	}

	/**
	 * Add and display IPs related bars in the chart.
	 * 
	 * @param renderer
	 *            the barchart renderer
	 * @param iPNamesList
	 *            the IP list to be display
	 * @return the resultant renderer from each IPs bars
	 */
	private GroupedStackedBarRenderer barChartPaint(
			final GroupedStackedBarRenderer renderer,
			final List<String> iPNamesList) {
		// Both ends of each GradientPaint use the same colour, so it fills as a solid colour.
		Paint analog = new GradientPaint(0.0f, 0.0f,
				STGraphicChart.LightBlue.getColor(), 0.0f, 0.0f,
				STGraphicChart.LightBlue.getColor());
		Paint digital = new GradientPaint(0.0f, 0.0f,
				STGraphicChart.LightGreen.getColor(), 0.0f, 0.0f,
				STGraphicChart.LightGreen.getColor());

		// A zero item margin leaves no gap between the bars drawn inside one category.
		renderer.setItemMargin(0d);

		int analogDigitalIndex = 0;
		int iPsListSize = iPNamesList.size();
		// Even series indices get the analog paint and odd ones the digital paint, following
		// createIpsDataset's row order; with 3 IPs, series 0 to 5 are coloured and the padding
		// rows keep the renderer's default. The label generator, font and visibility are base
		// settings and are set again with the same values on each pass; an empty list leaves them
		// at the renderer defaults.
		for (int index = 0; index < iPsListSize; index++) {
			renderer.setSeriesPaint(analogDigitalIndex, analog);
			analogDigitalIndex++;
			renderer.setSeriesPaint(analogDigitalIndex, digital);
			analogDigitalIndex++;
			renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
			Font itemLabelFont = renderer.getBaseItemLabelFont();
			// deriveFont with a float argument changes only the size, to 8 points, keeping the
			// current family and style.
			renderer.setBaseItemLabelFont(itemLabelFont.deriveFont(Float
					.valueOf(8).floatValue()));
			renderer.setBaseItemLabelsVisible(true);
		}
		// The same renderer instance is changed in place and returned, so callers may ignore the
		// return value, as ipsConsoStackedBarChart does.
		return renderer;
	}

	/**
	 * Build IPs modes consumption grouped stacked bar chart.
	 * 
	 * @param title
	 *            the IP filter legend
	 * @param table
	 *            the current sequence tree
	 * @param vertical
	 *            the flag to display chart with vertical or horizontal display
	 * 
	 * @return panel the resultant panel
	 */
	JPanel ipsConsoStackedBarChart(final String title,
			final AbstractSequenceTable table, final boolean vertical) {
		
		// The title argument both selects which IP types are shown and is appended in parentheses
		// to the chart title. It must equal one of three message strings, ignoring case, or the
		// method throws IllegalArgumentException before any chart is built.
		String barChartTitle = PowerMsg.get().ALL_IPS_CONSO_TITLE;
		PlotOrientation plotOrientation = PlotOrientation.HORIZONTAL;

		/*
		 * Append the IP filter to the chart title.
		 */
		barChartTitle = barChartTitle + " (" + title + ")";

		/*
		 * Add IPs list (complete / with analog / digital).
		 */
		List<String> typeList;
		// All keeps the Mixed, Analog and Digital types, the analog-part legend keeps Mixed and
		// Analog, and the digital legend keeps Digital only.
		if (title.equalsIgnoreCase(PowerMsg.get().ALL_LEGEND)) {
			typeList = new ArrayList<String>(Arrays.asList("Mixed",
					"Analog", "Digital"));
		} else if (title.equalsIgnoreCase(PowerMsg.get().WITH_ANALOG_PART_LEGEND)) {
			typeList = new ArrayList<String>(Arrays.asList(
					"Mixed", "Analog"));
		} else if (title.equalsIgnoreCase(PowerMsg.get().DIGITAL)) {
			typeList = new ArrayList<String>(
					Collections.singletonList("Digital"));
		} else {
			throw new IllegalArgumentException("Wrong title argument");
		}
		// The table must be a SequenceTable at runtime or this cast throws ClassCastException;
		// every builder below that uses a SequenceTable method makes the same cast.
		List<String> ipNamesList = ((SequenceTable) table).buildIpsList(typeList);

		// The consumption map must contain each name returned by buildIpsList, because
		// createIpsDataset looks every one of them up.
		Map<String, List<Float>> ipsConsoList = ((SequenceTable) table)
				.buildIpConsoList();

		CategoryDataset dataset = createIpsDataset(ipsConsoList, ipNamesList);

		// The title built here with the small bold font replaces the plain title that ChartFactory
		// creates from the same string.
		TextTitle newTitle = new TextTitle(barChartTitle,
				STFonts.getFONT_SMALL_BOLD());
		// ChartFactory's theme is static, so the legacy theme set here also applies to every chart
		// created through ChartFactory afterwards, including the other builders' charts.
		ChartFactory.setChartTheme(StandardChartTheme.createLegacyTheme());
		// The orientation is horizontal unless vertical is true; the vertical layout also gets
		// rotated category labels below.
		if (vertical) {
			plotOrientation = PlotOrientation.VERTICAL;
		}

		// create the chart
		resultsChart = ChartFactory.createStackedBarChart(barChartTitle,
				"", PowerMsg.get().ALL_IPS_CONSO_LEGEND + " (" + "\u00b5A" + ")",
				dataset, plotOrientation, true, true, false);
		// The chart is created with a legend and tooltips and no URLs; its default renderer,
		// domain axis and legend are replaced below.
		resultsChart.setTitle(newTitle);

		// create the renderer
		GroupedStackedBarRenderer renderer = new GroupedStackedBarRenderer();

		// Set the bar chart paint
		barChartPaint(renderer, ipNamesList);

		// A SubCategoryAxis replaces the default domain axis; a category margin of 0.05 gives 5
		// percent of the axis length to the gaps between categories.
		SubCategoryAxis domainAxis = new SubCategoryAxis(
				PowerMsg.get().ALL_IPS_NAMES_LEGEND);
		domainAxis.setCategoryMargin(0.05);

		if (vertical) {
			// In the vertical layout the IP labels are rotated upward by pi/3, that is 60 degrees,
			// so long names do not overlap.
			domainAxis.setCategoryLabelPositions(CategoryLabelPositions
					.createUpRotationLabelPositions(Math.PI / 3.0));
		}

		final CategoryPlot plot = (CategoryPlot) resultsChart.getPlot();
		plot.setDomainAxis(domainAxis);
		// The grouped renderer is installed after creation so that the colours and item labels set
		// by barChartPaint are used. The fixed legend items then replace the per-series legend.
		plot.setRenderer(renderer);
		plot.setFixedLegendItems(createLegendItems());

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		// Swing's add removes a component from any previous parent, so chartPanel ends up inside
		// graphPanel, which is the panel returned to the caller. The same three-step pattern
		// closes every builder.
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);

		return graphPanel;
	}

	/**
	 * Build all modes consumption 3D pie chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel allModesPieChart3D(final AbstractSequenceTable table) {

		// The modes, consumption and duration lists are matched by index, so the second and third
		// lists must be at least as long as the modes list or get(index) throws.
		final List<String> modesUsed = ((SequenceTable) table).getSequenceModesUsed();

		final List<Float> consoByMode = ((SequenceTable) table).getConsoByMode(modesUsed);

		final List<Float> durationByMode = ((SequenceTable) table).getDurationByMode(modesUsed);

		final DefaultPieDataset data = new DefaultPieDataset();

		int listSize = modesUsed.size();
		for (int index = 0; index < listSize; index++) {
			String mode = modesUsed.get(index);
			float modeConsumption = consoByMode.get(index);
			float modeDuration = durationByMode.get(index);
			// Each slice key is "mode: current x duration". Two modes that produce the same key
			// share one slice, and the later value replaces the earlier one.
			String modeLabel = ConversionUnit
					.consumptionStringConversion(modeConsumption) + " x "
					+ ConversionUnit.timeStringConversion(modeDuration);
			// Slice size is current times duration, each divided by 1E9 in float arithmetic. For
			// example, 2E6 and 3E6 give 0.002 times 0.003, which is 6E-6. Only the ratios between
			// slices matter to the pie.
			double modeConsumptionDuration = modeConsumption / 1E09F
					* modeDuration / 1E09F;
			data.setValue(mode + ": " + modeLabel, modeConsumptionDuration);
		}

		// create the 3D pie chart
		resultsChart = ChartFactory.createPieChart3D("("
				+ PowerMsg.get().PIE_CONSO_DURATION_TITLE + ") "
				+ PowerMsg.get().PIE_BY_MODE_SUBTITLE, data, true, true, false);

		final PiePlot3D plot = (PiePlot3D) resultsChart.getPlot();
		// The first slice starts at 290 degrees and slices run clockwise; a foreground alpha of
		// 0.5 draws them half transparent over the white background.
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setForegroundAlpha(0.5f);
		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		// The title colour and font are set after creation because createPieChart3D builds its
		// title with default styling.
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);
		return graphPanel;
	}

	/**
	 * Build both RUN and LP consumption 3D pie chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel runLPPieChart3D(final AbstractSequenceTable table) {

		/* calculate both RUN & LP average current and duration */
		final float runCurrent = Calculation.averageCurrentResultOnLists(
				((SequenceTable) table).getPartOfCurrentList("RUN"),
				table.getStepDurationList("RUN"));
		// The RUN and LP averages are each computed from that part's own current list and
		// step-duration list.
		final float lpCurrent = Calculation.averageCurrentResultOnLists(
				((SequenceTable) table).getPartOfCurrentList("LP"),
				table.getStepDurationList("LP"));

		// The part durations are read as doubles, so each slice value below mixes a float current
		// with a double time.
		final double runTime = table.getPartSequenceTime("RUN");
		final double lpTime = table.getPartSequenceTime("LP");

		final DefaultPieDataset data = new DefaultPieDataset();

		String runLabel = ConversionUnit.consumptionStringConversion(runCurrent)
				+ " x " + ConversionUnit.timeStringConversion(runTime);
		// The slice value is current divided by 1E9 times time divided by 1E9, the same scale as
		// the per-mode pie. Its key begins with the literal "RUN", while the LP key begins with a
		// message string.
		double runCurrentTime = runCurrent / 1E09F * runTime / 1E09;
		data.setValue("RUN" + ": " + runLabel, runCurrentTime);

		String lPLabel = ConversionUnit.consumptionStringConversion(lpCurrent)
				+ " x " + ConversionUnit.timeStringConversion(lpTime);
		double lpCurrentTime = lpCurrent / 1E09F * lpTime / 1E09;
		// If both averages or both times are zero, both slices are 0.
		data.setValue(PowerMsg.get().LP_MODES_LEGEND + ": " + lPLabel, lpCurrentTime);

		// create the 3D pie chart
		resultsChart = ChartFactory.createPieChart3D("("
				+ PowerMsg.get().PIE_CONSO_DURATION_TITLE + ") "
				+ PowerMsg.get().FOR_LP_RUN_MODES_LEGEND, data, true, true, false);

		final PiePlot3D plot = (PiePlot3D) resultsChart.getPlot();
		plot.setStartAngle(290);
		plot.setDirection(Rotation.CLOCKWISE);
		plot.setForegroundAlpha(0.5f);
		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);
		return graphPanel;
	}

	/**
	 * Build both RUN and LP average consumption XY Area Chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel xyAreaRunLPChart(final AbstractSequenceTable table) {

		/* calculate both RUN & LP average current and duration */
		final float runCurrent = Calculation.averageCurrentResultOnLists(
				((SequenceTable) table).getPartOfCurrentList("RUN"),
				table.getStepDurationList("RUN"));
		final float lpCurrent = Calculation.averageCurrentResultOnLists(
				((SequenceTable) table).getPartOfCurrentList("LP"),
				table.getStepDurationList("LP"));
		final double runTime = table.getPartSequenceTime("RUN");
		final double lpTime = table.getPartSequenceTime("LP");

		/* create each serie for each part of sequence */
		final XYSeries serie1 = new XYSeries(PowerMsg.get().RUN_MODES_LEGEND);
		final XYSeries serie2 = new XYSeries(PowerMsg.get().LP_MODES_LEGEND);

		final XYSeriesCollection xyseriescollection = new XYSeriesCollection();

		// runRatio and lpRatio are each part's share of total duration in percent and set the x
		// extent of the two areas on a 0 to 100 axis.
		double lpRatio = 0;
		double runRatio = 0;
		// scale ratios to percent
		final double precisionFactor = 100.0;

		// A zero LP time gives RUN 100 percent, and a zero RUN time gives LP 100 percent. If both
		// are zero the second check runs last, so LP is 100 and RUN is 0.
		if (lpTime == 0.0) {
			lpRatio = 0.0;
			runRatio = 100.0;
		}

		if (runTime == 0.0) {
			runRatio = 0.0;
			lpRatio = 100.0;
		}

		if ((runTime != 0.0) && (lpTime != 0.0)) {
			// Both durations are non-zero here; for example, runTime 3 and lpTime 1 give runRatio
			// 75 and lpRatio 25.
			runRatio = (precisionFactor * runTime) / (lpTime + runTime);
			lpRatio = (precisionFactor * lpTime) / (lpTime + runTime);
			// If a ratio still comes out exactly 0.0 even though both times are non-zero, that
			// ratio is set to 1 and the other one is lowered by 2.
			if (lpRatio == 0.0) {
				lpRatio = 1;
				runRatio = runRatio - 2;
			}
			if (runRatio == 0.0) {
				runRatio = 1;
				lpRatio = lpRatio - 2;
			}
		}

		// Both average currents are divided by 1E6 for the axis labelled mA, and the same divisor
		// scales the times.
		final float consumptionUnit = 1000000F;
		float runCurrentDevidedByUnit = runCurrent / consumptionUnit;
		float lpCurrentDevidedByUnit = lpCurrent / consumptionUnit;
		// create consumption areas which respect time length
		double runPercentage = (runTime / consumptionUnit)
				* runCurrentDevidedByUnit;
		double lPPercentage = (lpTime / consumptionUnit) * lpCurrentDevidedByUnit;
		// calculate percentage of consumpion between RUN and LP modes
		double sumRunLP = (runPercentage + lPPercentage);
		// Dividing by the sum turns the two current-time products into shares of the total. For
		// example, time 3E6 at current 2E6 gives 6 and time 1E6 at current 1E6 gives 1, so the
		// shares are 6/7, about 0.857, and 1/7. If both products are zero the divisions give NaN.
		runPercentage = runPercentage / sumRunLP;
		lPPercentage = lPPercentage / sumRunLP;

		/* all the area value depends of the RUN and LP mode average current */
		int maxValue = (int) (lpRatio + runRatio + 1);
		for (int index = 0; index < maxValue; index++) {
			if (index <= runRatio) {
				serie1.add(index, runCurrentDevidedByUnit);
			}
			if (index >= runRatio) {
				serie2.add(index, lpCurrentDevidedByUnit);
			}
		}

		// Series are added RUN first, so RUN has index 0 and LP index 1 for the paints set below.
		xyseriescollection.addSeries(serie1);
		xyseriescollection.addSeries(serie2);

		resultsChart = ChartFactory.createXYAreaChart(PowerMsg.get().AREA_TITLE,
				PowerMsg.get().SEQ_DURATION_PERCENTAGE_LEGEND,
				PowerMsg.get().AVERAGE_CONSO_LEGEND + " (" + "mA" + ")",
				xyseriescollection, PlotOrientation.VERTICAL, true, true, false);

		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);
		XYPlot plot = (XYPlot) resultsChart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);
		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(STGraphicChart.LightGray.getColor());
		plot.getRenderer().setSeriesPaint(0,
				STGraphicChart.Fuschia85percent.getColor());
		plot.getRenderer().setSeriesPaint(1, STGraphicChart.LightGreen.getColor());

		// The RUN label is added only when RUN time is non-zero. It shows RUN's share of current
		// times time with spaces removed, and its duration ratio rounded to 2 digits.
		if (runTime != 0.0) {
			// Add annotationStr text in the chart
			String runPercentageStr = ConversionUnit
					.percentConversion(runPercentage);
			runPercentageStr = runPercentageStr.replace(" ", "");
			String runRatioStr = Compute.roundNbDigits(runRatio, 2);
			String annotationStr1 = PowerMsg.get().RUN_MODES_CONSO_LEGEND
					+ ": " + runPercentageStr + ", " + PowerMsg.get().DURATION
					+ ": " + runRatioStr + "%";
			double yPos1;
			// When RUN carries more than 10 percent of the summed average currents, the label sits
			// at 0.6 times the RUN current in mA, for example 3.0 for 5 mA; otherwise it sits at a
			// tenth of the LP current. If both currents are zero the ratio is NaN, the test fails
			// and the else branch runs.
			if ((runCurrent / (runCurrent + lpCurrent)) > 0.1) {
				yPos1 = (runCurrentDevidedByUnit / 2)
						+ (0.1 * runCurrentDevidedByUnit);
			} else {
				yPos1 = 0.1 * lpCurrentDevidedByUnit;
			}
			// An x of 2 with a top-left anchor places the text just inside the left edge of the 0
			// to 100 axis.
			double xPos1 = 2.0;
			final XYTextAnnotation a1 = new XYTextAnnotation(" " + annotationStr1
					+ " ", xPos1, yPos1);
			a1.setOutlineVisible(true);
			a1.setFont(STFonts.getFONT_XSMALL_BOLD());
			a1.setPaint(STGraphicChart.Fuchsia.getColor());
			a1.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
			a1.setTextAnchor(TextAnchor.TOP_LEFT);
			plot.addAnnotation(a1);
		}

		if (lpTime != 0.0) {
			// Add annotationStr text in the chart
			String lpPercentageStr = ConversionUnit
					.percentConversion(lPPercentage);
			lpPercentageStr = lpPercentageStr.replace(" ", "");
			String lpRatioStr = Compute.roundNbDigits(lpRatio, 2);
			String annotationStr2 = PowerMsg.get().LP_MODES_CONSO_LEGEND + ": "
					+ lpPercentageStr + ", " + PowerMsg.get().DURATION + ": "
					+ lpRatioStr + "%";
			double yPos2;
			// The LP label sits at 0.9 times the LP current when LP carries more than 10 percent
			// of the summed currents, otherwise at a tenth of the RUN current. An x of 98 with a
			// top-right anchor ends it near the right edge.
			if ((lpCurrent / (runCurrent + lpCurrent)) > 0.1) {
				yPos2 = (lpCurrentDevidedByUnit / 2)
						+ (0.4 * lpCurrentDevidedByUnit);
			} else {
				yPos2 = 0.1 * runCurrentDevidedByUnit;
			}
			double xPos2 = 98.0;
			final XYTextAnnotation a2 = new XYTextAnnotation(" " + annotationStr2
					+ " ", xPos2, yPos2);
			a2.setOutlineVisible(true);
			a2.setFont(STFonts.getFONT_XSMALL_BOLD());
			a2.setPaint(STGraphicChart.Black.getColor());
			a2.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
			a2.setTextAnchor(TextAnchor.TOP_RIGHT);
			plot.addAnnotation(a2);
		}

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);
		return graphPanel;
	}

	/**
	 * Build both RUN and LP average consumption XY Line Chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel xyLineRunLPChart(final AbstractSequenceTable table) {

		/* average current and consumption for both RUN and LP modes */
		final String runCurrentStr = convertSequenceCurrent(
				(SequenceTable) table, "RUN");
		// Average-current strings for the annotations; convertSequenceCurrent returns "0 A" when
		// the whole sequence time is not positive.
		final String lpCurrentStr = convertSequenceCurrent(
				(SequenceTable) table, "LP");
		/* duration for both RUN and LP modes */
		String runTimePercentString = convertSequenceTime((SequenceTable) table,
				table.getPartSequenceTime("RUN"));
		// Part durations as percentages of the sequence time; a non-positive part time gives the
		// literal "0 %", which suppresses that part's annotation below.
		String lpTimePercentString = convertSequenceTime((SequenceTable) table,
				table.getPartSequenceTime("LP"));

		/* get the STM32 serie family */
		final String seriesName = PowerInfo.getPowerInfo().getSeries();

		// Both helpers always return a new two-element array ordered RUN then LP, so the null
		// checks below pass, the loop runs twice, row 0 is RUN and row 1 is LP.
		final float[] sequenceTimeList = getRunLPTimeList((SequenceTable) table);
		final float[] sequenceConsumptionList = getRunLPCurrentList((SequenceTable) table);

		/* create each serie for each part of sequence */
		final XYSeries serie1 = new XYSeries(PowerMsg.get().LP_RUN_MODES_LEGEND);
		final XYSeries serie2 = new XYSeries(PowerMsg.get().SEQ_AVERAGE_CURRENT_LEGEND);

		// time0 and time1 hold the start and end of the current step on the x axis, building up as
		// steps are laid end to end.
		float time0 = 0.0f;
		float time1 = 0.0f;

		float averageCurrent = 0.0f;
		final float mUnit = 1000000F;

		// Raw currents and times are both divided by 1E6 to match the axis labels for mA and ms.
		float consoDivider = mUnit;
		String consoUnit = "(mA)";
		final float timeDivider = mUnit;
		String timeUnit = "(ms)";

		if ((sequenceConsumptionList != null) && (sequenceTimeList != null)) {
			// The average line is computed over the two part totals, with the part times as
			// weights passed to the calculation.
			averageCurrent = Calculation.averageCurrentResulOnArrays(
					sequenceConsumptionList, sequenceTimeList);
		}

		averageCurrent = averageCurrent / consoDivider;

		/* create the serie collection with the both series */
		final XYSeriesCollection data = new XYSeriesCollection();

		/* create XY chart use ChartFactory */
		resultsChart = ChartFactory.createXYLineChart(PowerMsg.get().RUN_LP_PROFILE_TITLE, 
				PowerMsg.get().DURATION + " " + timeUnit, 
				PowerMsg.get().CONSUMPTION_LEGEND + " " + consoUnit,
				data, PlotOrientation.VERTICAL, 
				true, true, false);
		XYPlot plot = (XYPlot) resultsChart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);

		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(STGraphicChart.LightGray.getColor());
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(STGraphicChart.LightGray.getColor());

		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);

		// Allow to show AverageCurrent on zero for consumption and duration
		NumberAxis axis1 = (NumberAxis) plot.getRangeAxis();
		// Forcing zero into the auto range keeps the bottom of the current steps and the average
		// line in view.
		axis1.setAutoRangeIncludesZero(true);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
				.getRenderer();
		renderer.setBaseToolTipGenerator(StandardXYToolTipGenerator
				.getTimeSeriesInstance());

		if (sequenceTimeList != null) {
			int vectorSize = sequenceTimeList.length;
			float maxConsumption = 0.0f;

			// Both arrow angles start at -pi/5, which is -36 degrees; they change only for the
			// last row.
			double angle1 = -(2 * Math.PI) / 10;
			double angle2 = -(2 * Math.PI) / 10;

			int row;

			// A first pass finds the largest raw current so that the flip test below can compare
			// each step with it in mA.
			for (row = 0; row < vectorSize; row++) {
				float consumption = sequenceConsumptionList[row];

				if (consumption > maxConsumption) {
					maxConsumption = consumption;
				}
			}
			maxConsumption = maxConsumption / consoDivider;

			for (row = 0; row < vectorSize; row++) {
				float consumption = sequenceConsumptionList[row] / consoDivider;

				if (vectorSize > 1) {
					int rotate;
					
					String stepNumber = "";
					String stepMode = "";

					if (row == 0) {
						stepNumber = PowerMsg.get().RUN_STEPS_LEGEND + " (" + runTimePercentString + ")";
						stepMode = runCurrentStr;
					}
					if (row == 1) {
						 stepNumber = PowerMsg.get().LP_STEPS_LEGEND + " (" + lpTimePercentString + ")";
						 stepMode = lpCurrentStr;
					}
					final String stepDisplay = stepNumber + ": " + stepMode;
					// A step whose current times 1.1 exceeds the maximum gets its arrow angle
					// flipped. With a maximum of 5 mA, a 4.6 mA step gives 5.06 and is flipped,
					// while a 4 mA step is not.
					if ((consumption * 1.1) > maxConsumption) {
						rotate = -1;
					} else {
						rotate = 1;
					}
					// On row 0 both time0 and time1 are still 0 when this annotation is made, so
					// its x is 0. Only a re-created annotation below uses the real midpoint of the
					// step.
					annotation1 = new XYPointerAnnotation(stepDisplay,
							((time0 + time1) / 2), consumption,
							(((rotate) * angle1)));
					annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
					annotation1.setPaint(STGraphicChart.Black.getColor());
					annotation1.setArrowPaint(STGraphicChart.Black.getColor());

					if (row == 0) {
						// Row 0 ends at its duration divided by 1E6; later rows use the time1
						// advanced at the end of the previous row.
						time1 = time0 + sequenceTimeList[row] / timeDivider;
						// start just after zero
						serie1.add(0.00000001, consumption);
						serie1.add(time1, consumption);

						// annotation placement threshold depends on the series
						if (seriesName.equalsIgnoreCase("STM32L1")
								|| seriesName.equalsIgnoreCase("STM32L0")
								|| seriesName.equalsIgnoreCase("STM32L4")
								|| seriesName.equalsIgnoreCase("STM32G0")
								|| seriesName.equalsIgnoreCase("STM32G4")) {
							if (annotation1.getY() >= 6.5) {
								annotation1 = new XYPointerAnnotation(stepDisplay, ((time0 + time1) / 2), consumption, (((rotate) * angle2)));
								if (!runTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							} else {
								if (!runTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							}
						} else {
							if (annotation1.getY() >= 1.5) {
								annotation1 = new XYPointerAnnotation(stepDisplay, ((time0 + time1) / 2), consumption, (((rotate) * angle2)));
								if (!runTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							} else {
								if (!runTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							}
						}

					} else {
						// second rotation for the last step
						if (row == (vectorSize - 1)) {
							// On the last row both angles become 4*pi/3, which is 240 degrees, so
							// the LP label points the other way.
							angle1 = (4 * Math.PI) / 3;
							angle2 = (4 * Math.PI) / 3;
						}

						// time0 and time1 were advanced at the end of the previous row, so this
						// step runs from the end of the RUN step to its own end.
						serie1.add(time0 + 0.00000005, consumption);
						serie1.add(time1, consumption);

						// annotation placement threshold depends on the series
						if (seriesName.equalsIgnoreCase("STM32L1")
								|| seriesName.equalsIgnoreCase("STM32L0")
								|| seriesName.equalsIgnoreCase("STM32L4")
								|| seriesName.equalsIgnoreCase("STM32G0")
								|| seriesName.equalsIgnoreCase("STM32G4")) {
							// Same series-dependent threshold as for RUN, but the annotation is
							// suppressed when LP's percentage is "0 %".
							if (annotation1.getY() >= 6.5) {
								annotation1 = new XYPointerAnnotation(stepDisplay, ((time0 + time1) / 2), consumption, (((rotate) * angle2)));
								if (!lpTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							} else {
								if (!lpTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							}
						} else {
							if (annotation1.getY() >= 1.5) {
								annotation1 = new XYPointerAnnotation(stepDisplay, ((time0 + time1) / 2), consumption, (((rotate) * angle2)));
								if (!lpTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							} else {
								if (!lpTimePercentString.equals("0 %")) {
									renderer.addAnnotation(annotation1);
								}
							}
						}

					}

					// sequence display line paint
					renderer.setSeriesPaint(0, STGraphicChart.Fuchsia.getColor());
					renderer.setSeriesPaint(1,
							STGraphicChart.LightBlue.getColor());
					renderer.setSeriesPaint(2, STGraphicChart.White.getColor());

					renderer.setSeriesStroke(0, new BasicStroke(3.0f));
					renderer.setSeriesStroke(1, new BasicStroke(3.0f));

					// Moves to the next step, for example RUN 2E6 and LP 3E6 raw give RUN from 0
					// to 2 and LP from 2 to 5.
					if (row <= vectorSize - 2) {
						time0 = time1;
						time1 = (sequenceTimeList[row + 1] / timeDivider)
								+ time0;
					}

				} else {
					time1 = sequenceTimeList[row] / timeDivider;
					serie1.add(0.00000001, consumption);
					serie1.add(time1, consumption);
				}
			}
		}

		// The average line runs from 0 to the end of the last step, so it spans the whole profile.
		serie2.add(0, averageCurrent);
		serie2.add(time1, averageCurrent);

		data.addSeries(serie1);
		data.addSeries(serie2);

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);
		return graphPanel;
	}

	/**
	 * Returns the duration-based average current of the mode's steps as a truncated formatted
	 * string, or "0 A" when the total sequence time is not positive.
	 */
	private String convertSequenceCurrent(SequenceTable table, String mode) {

		String currentStr = "0 A";

		final float sequenceTotalTimeValue = table.getSequenceTime();

		if (sequenceTotalTimeValue > 0) {
			final float currentValue = Calculation.averageCurrentResultOnLists(
					table.getPartOfCurrentList(mode),
					table.getStepDurationList(mode));
			currentStr = ConversionUnit
					.consumptionStringConversionTruncated(currentValue);
		}

		return currentStr;
	}

	/**
	 * Expresses a part's time as a fraction of the total sequence time, for example 2 out of 8
	 * gives 0.25, before percentConversion formats it. A non-positive part time returns the
	 * literal "0 %" that xyLineRunLPChart tests for.
	 */
	private String convertSequenceTime(SequenceTable table, float sequencePartTimeValue) {

		String timePercent = "0 %";

		final float sequenceTotalTimeValue = table.getSequenceTime();

		if (sequencePartTimeValue > 0) {

			float percent = sequencePartTimeValue / sequenceTotalTimeValue;

			timePercent = ConversionUnit.percentConversion(percent);
		}
		return timePercent;
	}


	/**
	 * Index 0 is RUN and index 1 is LP; xyLineRunLPChart labels its rows in that order.
	 */
	private float[] getRunLPTimeList(SequenceTable table) {

		float sequenceTotalRunTimeValue = table.getPartSequenceTime("RUN");
		float sequenceTotalLPTimeValue = table.getPartSequenceTime("LP");

		return new float[] { sequenceTotalRunTimeValue, sequenceTotalLPTimeValue };
	}

	/**
	 * Same RUN-then-LP order as the time array, so the two arrays line up row by row.
	 */
	private float[] getRunLPCurrentList(SequenceTable table) {

		float sequenceTotalRunCurrentValue = table.getPartSequenceCurrent("RUN");
		float sequenceTotalLPCurrentValue = table.getPartSequenceCurrent("LP");

		return new float[] { sequenceTotalRunCurrentValue,
				sequenceTotalLPCurrentValue };
	}

	/**
	 * Build TaMax step by step XY Line Chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel xyLineAllStepsTaMaxChart(final AbstractSequenceTable table) {

		// Durations and TaMax values are matched by step index, as are the step numbers and modes
		// read from the table inside the loop.
		final List<Float> sequenceTimeList = table.getSequenceTimeList();

		final List<Float> sequenceTaMaxList = table.getTaMaxtList();

		/* create each serie for each part of sequence */
		final XYSeries seriesProfile = new XYSeries(
				PowerMsg.get().TA_MAX_BY_STEP_LEGEND);
		final XYSeries seriesAverage = new XYSeries(
				PowerMsg.get().AVERAGE_TA_MAX_LEGEND);
		final XYSeries seriesLow = new XYSeries(PowerMsg.get().TA_MAX_LOW_LEGEND);
		final XYSeries seriesHigh = new XYSeries(
				PowerMsg.get().TA_MAX_HIGH_LEGEND);

		float time1 = 0.0f;

		// The average and both limits stay 0 when either list is null.
		float averageTaMax = 0.0f;
		float taMaxLowLimit = 0.0f;
		float taMaxHighLimit = 0.0f;

		// The divisor of 1 leaves TaMax values as given, in the unit shown on the axis label.
		final float consoDivider = 1;
		String tempUnit = "(" + "\u00B0" + "C" + ")";
		float timeDivider = 1000000F;
		String timeUnit = "(ms)";

		// Min Range for the TaMax chart
		Range restrictedRange = new Range(0.0, 0.0);

		if ((sequenceTaMaxList != null) && (sequenceTimeList != null)) {
			averageTaMax = Calculation.averageTaMaxResult(sequenceTaMaxList,
					sequenceTimeList);

			taMaxLowLimit = Calculation.minFloatInList(sequenceTaMaxList);
			taMaxHighLimit = Calculation.maxFloatInList(sequenceTaMaxList);
		}

		averageTaMax = averageTaMax / consoDivider;

		/* create the serie collection with the both series */
		final XYSeriesCollection data = new XYSeriesCollection();

		/* create XY chart use ChartFactory */
		resultsChart = ChartFactory.createXYLineChart(PowerMsg.get().TA_MAX_TITLE,
				PowerMsg.get().TIME_LEGEND + " " + timeUnit,
				PowerMsg.get().TA_MAX_LEGEND + " " + tempUnit, data,
				PlotOrientation.VERTICAL, true, true, false);

		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);
		XYPlot plot = (XYPlot) resultsChart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);

		// Set range for the Temperature plot (not drawing the span between 0
		// and TaMax Low/High values)
		float taMaxLowIndice = ((taMaxHighLimit - taMaxLowLimit) / 6);
		float taMaxHighIndice = ((taMaxHighLimit - taMaxLowLimit) / 12);

		tamaxRangeLow = taMaxLowLimit - taMaxLowIndice;
		tamaxRangeHigh = taMaxHighLimit + taMaxHighIndice;
		// the axis needs a range of positive length, even when all steps share one TaMax value
		if (tamaxRangeHigh <= tamaxRangeLow) {
			// When all steps share one value the padded range has zero length. It is widened on
			// each side by half the axis's minimum auto-range size, or by one ulp of the value if
			// that is larger.
			float halfMinSize = Math.max(
					(float) (plot.getRangeAxis().getAutoRangeMinimumSize() / 2),
					Math.ulp(tamaxRangeHigh));
			tamaxRangeLow = tamaxRangeLow - halfMinSize;
			tamaxRangeHigh = tamaxRangeHigh + halfMinSize;
		}

		restrictedRange = new Range(tamaxRangeLow, tamaxRangeHigh);
		NumberAxis tamaxAxis = new NumberAxis();
		tamaxAxis = (NumberAxis) plot.getRangeAxis();
		// Setting the range this way also turns off auto-range on the axis, so later data changes
		// do not widen it.
		tamaxAxis.setRange(restrictedRange, true, true);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
				.getRenderer();
		renderer.setBaseToolTipGenerator(StandardXYToolTipGenerator
				.getTimeSeriesInstance());

		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(STGraphicChart.LightGray.getColor());
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(STGraphicChart.LightGray.getColor());

		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());

		// When only the TaMax list is null, or the lists are empty, Collections.max throws, with
		// NullPointerException or NoSuchElementException respectively.
		if (sequenceTimeList != null) {
			float time0 = 0.0f;

			int vectorSize = sequenceTimeList.size();
			float maxTaMax = Collections.max(sequenceTaMaxList).floatValue()
					/ consoDivider;

			for (int row = 0; row < vectorSize; row++) {
				float taMax = sequenceTaMaxList.get(row).floatValue()
						/ consoDivider;

				if (vectorSize > 1) {
					final String stepNumber = table.getStepNumber(row).toString();
					final String stepMode = table.getMode(row);
					int rotate;
					double angle1;
					// Adaption of displayed annotation only for wake-up modes
					if (stepMode.contains("WU")) {
						angle1 = -(4 * Math.PI) / 12;
					} else {
						angle1 = -(6 * Math.PI) / 12;
					}
					// The label is " <step number>:<short mode>", where getStepLabel shortens
					// known mode names.
					final String stepDisplay = " " + stepNumber + ":"
							+ getStepLabel(stepMode);

					// The angle is flipped for steps whose TaMax is above the maximum divided by
					// 1.2; with a maximum of 90, steps above 75 are flipped.
					if ((taMax * 1.2) > maxTaMax) {
						rotate = -1;
					} else {
						rotate = 1;
					}

					// The x values of each step follow the same scheme as the current charts:
					// start just after 0 or just after the previous end, and end at the cumulative
					// duration divided by 1E6.
					if (row == 0) {
						time1 = time0 + (sequenceTimeList.get(row) / timeDivider);

						// start just after zero
						seriesProfile.add(0.00000001, taMax);
						seriesProfile.add(time1, taMax);
					} else {
						seriesProfile.add(time0 + 0.00000005, taMax);
						seriesProfile.add(time1, taMax);
					}
					// Unlike the RUN/LP chart, time1 is already set on row 0 before this
					// annotation is made, so each label points at the midpoint of its step.
					annotation1 = new XYPointerAnnotation(stepDisplay,
							((time0 + time1) / 2), taMax, (((rotate) * angle1)));
					annotation1.setPaint(STGraphicChart.Black.getColor());
					annotation1.setArrowPaint(STGraphicChart.Black.getColor());
					annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
					annotation1.setFont(STFonts.getFONT_XXSMALL_BOLD());
					renderer.addAnnotation(annotation1);

					if (row <= vectorSize - 2) {
						time0 = time1;
						time1 = (sequenceTimeList.get(row + 1) / timeDivider)
								+ time0;
					}
				} else {
					time1 = sequenceTimeList.get(row) / timeDivider;

					seriesProfile.add(0.00000001, taMax);
					seriesProfile.add(time1, taMax);
				}
			}
		}

		// Paints go by position in the collection. When one of the optional lines below is
		// skipped, the later lines move down one index and take that colour.
		renderer.setSeriesPaint(0, STGraphicChart.Black.getColor());
		renderer.setSeriesPaint(1, STGraphicChart.LightBlue.getColor());
		renderer.setSeriesPaint(2, STGraphicChart.LightGreen.getColor());
		renderer.setSeriesPaint(3, STGraphicChart.Fuchsia.getColor());

		renderer.setSeriesStroke(0, new BasicStroke(3.0f));
		renderer.setSeriesStroke(1, new BasicStroke(3.0f));
		renderer.setSeriesStroke(2, new BasicStroke(3.0f));
		renderer.setSeriesStroke(3, new BasicStroke(3.0f));

		data.addSeries(seriesProfile);

		// The average line is skipped when it equals the lowest TaMax, and the low and high lines
		// are drawn only when they differ from the average. If all three are equal, only the step
		// profile is drawn.
		if (averageTaMax != taMaxLowLimit) {
			seriesAverage.add(0, averageTaMax);
			seriesAverage.add(time1, averageTaMax);
			data.addSeries(seriesAverage);
		}
		if (taMaxLowLimit < averageTaMax) {
			seriesLow.add(0, taMaxLowLimit);
			seriesLow.add(time1, taMaxLowLimit);
			data.addSeries(seriesLow);
		}
		if (taMaxHighLimit > averageTaMax) {
			seriesHigh.add(0, taMaxHighLimit);
			seriesHigh.add(time1, taMaxHighLimit);
			data.addSeries(seriesHigh);
		}

		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);

		// Restore the TaMax range when the plot is zoomed out to zero

		resultsChart.getPlot().addChangeListener(new PlotChangeListener() {
			@Override
			public void plotChanged(PlotChangeEvent event) {
				// Runs on every change to the plot, and restores the padded range whenever the
				// axis's lower bound is exactly 0.0. It reads resultsChart and the range fields
				// when the event fires, so after another builder call it acts on the newest chart
				// and limits.
				XYPlot plot = (XYPlot) (GraphBuilderV2.this.resultsChart
						.getPlot());
				if (plot.getRangeAxis().getRange().getLowerBound() == 0.0) {
					LOGGER.info("Zoom out detected: set the adapted range.");
					NumberAxis tamaxAxis = new NumberAxis();
					tamaxAxis = (NumberAxis) plot.getRangeAxis();
					tamaxAxis.setRange(new Range(GraphBuilderV2.this.tamaxRangeLow,
							GraphBuilderV2.this.tamaxRangeHigh), true, true);
				}
			}
		});

		return graphPanel;
	}

	/**
	 * Build consumption step by step XY Line Chart.
	 * 
	 * @param table
	 *            the current sequence tree
	 * 
	 * @return panel the resultant panel
	 */
	JPanel xyLineAllStepsChart(final AbstractSequenceTable table) {

		// average current and consumption
		final List<Float> sequenceTimeList = table.getSequenceTimeList();

		// Both lists come from the average-current list. For one series name, the second list
		// becomes the secondary current list and the legends change so that the main line is
		// labelled as core current and the third series uses the per-step legend.
		final List<Float> sequenceConsumptionList = table.getAverageCurrentList();
		List<Float>sequence2ConsumptionList = table.getAverageCurrentList();
		Traces.debugTrace("[GraphBuilderV2/xyLineAllStepsChart] sequenceTimeList: "+sequenceTimeList);
		String seriesLegendName = PowerMsg.get().IDD_BY_STEP_LEGEND;
		String series2LegendName = PowerMsg.get().AVERAGE_CURRENT;
		String series3LegendName = "";
		if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
			sequence2ConsumptionList = table.getSecondaryCurrentList();
			seriesLegendName = PowerMsg.get().IDDCORE_BY_STEP_LEGEND;
			series2LegendName = PowerMsg.get().AVERAGE_IDDCORE;
			series3LegendName = PowerMsg.get().IDD_BY_STEP_LEGEND;
		}
		
		/* create each serie for each part of sequence */
		final XYSeries series = new XYSeries(seriesLegendName);
		final XYSeries series2 = new XYSeries(series2LegendName);
		// The third series is always created but is filled and added only for that series name;
		// otherwise its name is the empty string.
		final XYSeries series3 = new XYSeries(series3LegendName);

		float time1 = 0.0f;

		float averageCurrent = 0.0f;
		float consoDivider = 1000000F;
		String consoUnit = "(mA)";
		final float timeDivider = 1000000F;
		String timeUnit = "(ms)";

		// The average current is computed from the per-step currents and durations, then divided
		// by 1E6 for the mA axis.
		if ((sequenceConsumptionList != null) && (sequenceTimeList != null)) {
			averageCurrent = Calculation.averageCurrentResultOnLists(
					sequenceConsumptionList, sequenceTimeList);
		}

		averageCurrent = averageCurrent / consoDivider;

		/* create the serie collection with the both series */
		final XYSeriesCollection data = new XYSeriesCollection();

		/* create XY chart use ChartFactory */
		resultsChart = ChartFactory.createXYLineChart( PowerMsg.get().CONSO_PROFILE_BY_STEP_TITLE,  
				PowerMsg.get().TIME_LEGEND + " " + timeUnit, 
				PowerMsg.get().CONSUMPTION_LEGEND + " " + consoUnit, data, 
				PlotOrientation.VERTICAL, 
				true, true, false);

		resultsChart.getTitle().setPaint(STGraphicChart.DarkGray
				.getColor());
		resultsChart.getTitle().setFont(Constant.CHART_BOLD_FONT);
		XYPlot plot = (XYPlot) resultsChart.getPlot();
		plot.setDomainPannable(true);
		plot.setRangePannable(true);

		// Allow to show AverageCurrent on zero for consumption and duration
		NumberAxis axis1 = (NumberAxis) plot.getRangeAxis();
		axis1.setAutoRangeIncludesZero(true);

		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
				.getRenderer();
		renderer.setBaseToolTipGenerator(StandardXYToolTipGenerator
				.getTimeSeriesInstance());

		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(STGraphicChart.LightGray.getColor());
		plot.setDomainGridlinesVisible(true);
		plot.setDomainGridlinePaint(STGraphicChart.LightGray.getColor());

		plot.setBackgroundPaint(STGraphicChart.WhiteBG.getColor());

		renderer.setSeriesStroke(0, new BasicStroke(3.0f));
		renderer.setSeriesStroke(1, new BasicStroke(3.0f));
		if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
			renderer.setSeriesStroke(2, new BasicStroke(3.0f));
			renderer.setSeriesStroke(3, new BasicStroke(3.0f));
		}
		if (sequenceTimeList != null) {
			float time0 = 0.0f;
			float consumption2 = 0.0f;

			int vectorSize = sequenceTimeList.size();
			// The maximum is taken from the raw current list; an empty list throws
			// NoSuchElementException.
			float maxConsumption = Collections.max(sequenceConsumptionList)
					.floatValue() / consoDivider;

			for (int row = 0; row < vectorSize; row++) {
				float consumption = sequenceConsumptionList.get(row)
						/ consoDivider;
				if (PowerInfo.getPowerInfo().getSeries()
						.equals("STM32MP1")) {
					// For other series consumption2 stays 0 and appears only in the debug trace.
					consumption2 = sequence2ConsumptionList.get(row)
							/ consoDivider;
				}
				Traces.debugTrace("[GraphBuilderV2/xyLineAllStepsChart] consumption: "+consumption+" / consumption2: "+ consumption2);

				if (vectorSize > 1) {
					final String stepNumber = table.getStepNumber(row).toString();
					final String stepMode = table.getMode(row);
					int rotate;
					double angle1;
					// Adaption of displayed annotation only for wake-up modes
					if (stepMode.contains("WU")) {
						angle1 = -(4 * Math.PI) / 12;
					} else {
						angle1 = -(6 * Math.PI) / 12;
					}
					final String stepDisplay = " " + stepNumber + ":"
							+ getStepLabel(stepMode);

					// The flip test uses the same 1.2 factor as the TaMax chart: steps above the
					// maximum divided by 1.2 get the opposite angle.
					if ((consumption * 1.2) > maxConsumption) {
						rotate = -1;
					} else {
						rotate = 1;
					}

					if (row == 0) {
						time1 = time0 + (sequenceTimeList.get(row) / timeDivider);

						// start just after zero
						series.add(0.00000001, consumption);
						series.add(time1, consumption);
						
						if (PowerInfo.getPowerInfo().getSeries()
								.equals("STM32MP1")) {
							series3.add(0.00000001, consumption2);
							series3.add(time1, consumption2);
						}
					} else {
						series.add(time0 + 0.00000005, consumption);
						series.add(time1, consumption);
						if (PowerInfo.getPowerInfo().getSeries()
								.equals("STM32MP1")) {
							series3.add(time0 + 0.00000005, consumption2);
							series3.add(time1, consumption2);
						}
					}

					annotation1 = new XYPointerAnnotation(stepDisplay,
							((time0 + time1) / 2), consumption,
							(((rotate) * angle1)));
					annotation1.setTextAnchor(TextAnchor.BOTTOM_LEFT);
					annotation1.setPaint(STGraphicChart.Black.getColor());
					annotation1.setArrowPaint(STGraphicChart.Black.getColor());
					annotation1.setFont(STFonts.getFONT_XXSMALL_BOLD());
					renderer.addAnnotation(annotation1);

					if (PowerInfo.getPowerInfo().getSeries()
							.equals("STM32MP1")) {
						// The secondary annotation uses a fixed angle of -1.5 radians and a
						// top-left anchor, whatever the angle of the main label.
						annotation2 = new XYPointerAnnotation(stepDisplay,
								((time0 + time1) / 2), consumption2, -1.5);
						annotation2.setTextAnchor(TextAnchor.TOP_LEFT);
						annotation2.setPaint(STGraphicChart.Black.getColor());
						annotation2.setArrowPaint(STGraphicChart.Black.getColor());
						annotation2.setFont(STFonts.getFONT_XXSMALL_BOLD());
						renderer.addAnnotation(annotation2);
					}

					// The next step starts where this one ends; for example, durations 2E6 then
					// 3E6 give steps from 0 to 2 and from 2 to 5.
					if (row <= vectorSize - 2) {
						time0 = time1;
						time1 = (sequenceTimeList.get(row + 1) / timeDivider)
								+ time0;
					}
				} else {
					// With a single step there are no labels; the line simply runs from just after
					// 0 to the step's duration.
					time1 = sequenceTimeList.get(row) / timeDivider;

					series.add(0.00000001, consumption);
					series.add(time1, consumption);
					if (PowerInfo.getPowerInfo().getSeries()
							.equals("STM32MP1")) {
						series3.add(0.00000001, consumption2);
						series3.add(time1, consumption2);
					}
				}
			}
		}

		// The series are added as main, average, then the secondary curve, so for that series name
		// index 2 is green for the secondary curve and index 3 has no series. Otherwise index 2
		// has no series.
		renderer.setSeriesPaint(0, STGraphicChart.Fuchsia.getColor());
		renderer.setSeriesPaint(1, STGraphicChart.LightBlue.getColor());
		if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
			renderer.setSeriesPaint(3, STGraphicChart.White.getColor());
			renderer.setSeriesPaint(2, STGraphicChart.LightGreen.getColor());
		}
		else{
			renderer.setSeriesPaint(2, STGraphicChart.White.getColor());
		}

		renderer.setSeriesStroke(0, new BasicStroke(3.0f));
		renderer.setSeriesStroke(1, new BasicStroke(3.0f));
		renderer.setSeriesStroke(2, new BasicStroke(3.0f));
		if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
			renderer.setSeriesStroke(3, new BasicStroke(3.0f));
		}

		// The average line spans from 0 to the end of the last step.
		series2.add(0, averageCurrent);
		series2.add(time1, averageCurrent);

		data.addSeries(series);
		data.addSeries(series2);
		if (PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")){
			data.addSeries(series3);
		}
		final JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BorderLayout());
		chartPanel = buildChartPanel(resultsChart);
		setContentPane(chartPanel);
		graphPanel.add(chartPanel);
		return graphPanel;
	}

	/**
	 * Shortens the listed long mode names for step labels and returns any other name unchanged. A
	 * null mode throws NullPointerException, as a switch on a null String does.
	 */
	private String getStepLabel(final String stepMode) {

		String label;

		switch (stepMode) {

		case "LOWPOWER_RUN":
			label = "LP_RUN";
			break;

		case "LOWPOWER_SLEEP":
			label = "LP_SLEEP";
			break;
			
		case "STOP_NM (Normal Mode)":
			label = "STOPNM";
			break;
			
		case "STOP_UDM (Under Drive)":
			label = "STOPUDM";
			break;
			
		case "WU_FROM_STOP":
			label = "WSTOP";
			break;

		case "WU_FROM_STOP0":
			label = "WSTOP0";
			break;

		case "WU_FROM_STOP1":
			label = "WSTOP1";
			break;
			
		case "WU_FROM_STOP2":
			label = "WSTOP2";
			break;
			
		case "WU_FROM_STANDBY":
			label = "WSTDBY";
			break;
			
		case "WU_FROM_SHUTDOWN":
			label = "WSDOWN";
			break;
			
		default:
			label = stepMode;
			break;
		}
		return label;
	}

	/**
	 * Builds panel to display charts.
	 * 
	 * @param resultsChart
	 *            the chart built by the build chart
	 * 
	 * @return panel the result panel
	 */
	public static ChartPanel buildChartPanel(final JFreeChart resultsChart) {
		// Static and free of instance state. It sets the chart background, a grey panel background
		// and a one-pixel empty border, and allows zooming on both axes with a filled zoom
		// rectangle. Every builder sends its chart through here, so all charts share this styling.
		ChartPanel chartPanel = new ChartPanel(resultsChart);
		chartPanel.setLayout(new BorderLayout());
		chartPanel.setOpaque(true);
		resultsChart
				.setBackgroundPaint(STGraphicChart.LightBlueForGenericBoxes
						.getColor());
		chartPanel.setBackground(STGraphicChart.LightGray.getColor());
		chartPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		chartPanel.setDomainZoomable(true);
		chartPanel.setRangeZoomable(true);
		chartPanel.setFillZoomRectangle(true);

		return chartPanel;
	}
}
