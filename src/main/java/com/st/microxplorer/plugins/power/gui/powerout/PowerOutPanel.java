/*
 * Builds and drives the Swing panel for editing a power sequence: a table of steps, step and
 * sequence buttons, transition checkers that color borders and build text logs, and a results area
 * with summary labels and a JFreeChart graph. User actions go through listeners to methods that
 * change sequenceTable, record an action string in undoRedoManager and then call updateResults.
 * updateResults refreshes the labels, rebuilds the chart, reruns the checkers and resets which
 * buttons are enabled. Checker outcomes are kept in static per-step arrays that static getters
 * expose. Sequence files are read and written as properties through SequenceFileProperties, and
 * each change fires a "Set config to modified" property change to the owning PowerPanel.
 */
package com.st.microxplorer.plugins.power.gui.powerout;

import com.st.components.swing.GuiUtils;
import com.st.components.util.SortedProperties;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.PowerPluginView;
import com.st.microxplorer.plugins.power.gui.PowerPanel;
import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.gui.common.DisplayChangesFrame;
import com.st.microxplorer.plugins.power.gui.common.PowerIconsList;
import com.st.microxplorer.plugins.power.gui.powerout.exampleeditor.Example;
import com.st.microxplorer.plugins.power.gui.powerout.exampleeditor.ExampleEditor;
import com.st.microxplorer.plugins.power.gui.stepdialog.IStepDialog;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialogFactory;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.SequenceFileProperties;
import com.st.microxplorer.plugins.power.mcu.powerstep.AbstractPowerStep;
import com.st.microxplorer.plugins.power.mcu.powerstep.StepFactory;
import com.st.microxplorer.plugins.power.mcu.sequencetable.AbstractSequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableFactory;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.UndoRedoManager;
import com.st.microxplorer.stobjects.STFileView;
import com.st.microxplorer.stobjects.STLevelThreeButton;
import com.st.microxplorer.stobjects.STScrollPane;
import com.st.microxplorer.stobjects.STTopLevelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.table.TableModel;

import org.jfree.chart.JFreeChart;

public final class PowerOutPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Frame frame;
	private JSplitPane mainPanel;

	/**
	 * Step dialog for the current add, edit or duplicate. It is set just before its result is read
	 * and set back to null once the step has been applied, so updateStepDialogSizes only works
	 * while a dialog result is being handled.
	 */
	private transient IStepDialog dialogWindows;

	private JPanel topLevelButtons;
	private JPanel secondLevelPanel;
	private JPanel resultPanel;
	private JPanel curvePanel;
	private JPanel graphPanel;

	/**
	 * Titled button groups made by the build*Panel methods. Their getPanel() results are added to
	 * topLevelButtons, and setCheckersBorderColor recolors the titles of the checker groups.
	 */
	private transient BorderedPanel sequenceButtons;

	private transient BorderedPanel transitionButtons;
	private transient BorderedPanel smpsButtons;
	private transient BorderedPanel stepButtons;
	private transient BorderedPanel exampleTopPanel;

	/**
	 * Transition checker switch. isCheckerSelected reads it, so it decides whether
	 * checkCurrentSequence does any work and whether step dialogs receive transition limits.
	 * updateChecker keeps it matched with the plugin menu item.
	 */
	private JCheckBox boxForTransitions;
	/**
	 * SMPS checker switch. Its listener copies the choice into powerInfo, and the checks read that
	 * flag through isSmpsTransitionCheckerEnabled rather than reading the box.
	 */
	private JCheckBox boxForSmpsTransitions;
	/**
	 * Chart type selector. Its items follow the order of displayTypeList, and a selection is
	 * matched back to a display constant by name.
	 */
	private JComboBox<?> displayComboBox;

	/**
	 * Bar chart orientation selector. It is only visible for display types whose
	 * ResultsDisplayType flag asks for it.
	 */
	private JComboBox<?> barChartOptionComboBox;

	private JButton logForTransitions;
	private JButton logForSmpsTransitions;

	private STTopLevelButton addStepButton;
	private JButton deleteStepButton;
	private JButton duplicateStepButton;
	private JButton upButton;
	private JButton downButton;
	private JButton extDisplayButton;

	private JButton loadSequenceButton;
	private JButton saveSequenceButton;
	private JButton deleteSequenceButton;
	private JButton compareSequenceButton;

	private JButton undoButton;
	private JButton redoButton;

	/**
	 * Exists only when the examples feature is supported, which is why every use is guarded by
	 * isExamplesFeatureSupported.
	 */
	private STTopLevelButton examplesButton;
	private JLabel helpLabelOnDisplay;
	private JLabel sequenceTemperatureValueLabel;
	private JLabel sequenceTotalTimeValueLabel;
	private JLabel averageCurrentValueLabel;
	private JLabel averageDMipsValueLabel;
	private JLabel lifeEstimationLabel;
	private JLabel lifeEstimationValueLabel;

	//result
	private float averageDmips;
	/**
	 * Latest results, kept for the public getters. Each is only assigned on the normal calculation
	 * path, so a zero sequence time or a battery-less sequence leaves the previous value in place.
	 */
	private float batteryLifeEstimation;
	private String averageCurrentTotalString;

	/**
	 * Text logs built by the checkers, one block per pair of adjacent steps. The Log buttons open
	 * them only when they are non-empty.
	 */
	private String checkerLog;
	private String checkerSmpsLog;

	/**
	 * Default path offered in the file choosers. It starts as the untitled name, is replaced after
	 * each save attempt, and is replaced after loading a sequence file from outside the examples
	 * folder.
	 */
	private String strPathFile = PowerMsg.get().UNTITLED_FILENAME_MESSAGE;
	/**
	 * Checker states are kept as the strings GRAY, RED or GREEN and are only turned into colors
	 * when borders are painted. GRAY means the checker has not run or does not apply.
	 */
	private String checkerSmpsColor = "GRAY";
	private String checkerColor = "GRAY";
	/**
	 * Mode and range of the step just before the one being added or edited. prepareChecker and
	 * prepareSmpsChecker fill them, they are passed to the step dialog, and resetUseCasesList uses
	 * them to limit the use cases through setValidStepsForTransition.
	 */
	private String lastModeInSequence = "";
	private String lastRangeInSequence = "";
	private String lastSmpsModeInSequence = "";

	/**
	 * Index 0 is the horizontal choice. The combo starts at index 0, which matches the initial
	 * verticalBar value of false.
	 */
	private static final String[] BAR_CHART_ITEMS_LIST = { PowerMsg.get().HORIZONTAL_CHART_CHOICE, PowerMsg.get().VERTICAL_CHART_CHOICE };

	/**
	 * Display identifiers stored in each ResultsDisplayType and switched on in
	 * updateSequenceDisplay. The combo selection reaches them through the item name.
	 */
	private static final int ALL_STEPS_PLOT = 0;
	private static final int RUN_LP_PLOT    = 1;
	private static final int RUN_LP_PIE3D   = 2;
	private static final int ALL_MODES_PIE3D = 3;
	private static final int RUN_LP_AREA     = 4;
	private static final int ALL_IPS         = 5;
	private static final int DIGITAL_IPS     = 6;
	private static final int MIXED_ANALOG_IPS= 7;
	private static final int TA_MAX_CTE      = 8;
	/**
	 * Prefix compared against dialog titles. A title starting with it skips the confirmation in
	 * loadStepsFromSequenceFile. A title containing it switches loadStepsInSequenceTable to the
	 * example wording and suppresses the no-update notice.
	 */
	private static final String LOAD = "Load "; // TODO: To be localized
	private static final String WARNING_WINDOW_TITLE_START = "Warning:"; // TODO to be localized

	/**
	 * Per-step checker results indexed by row, where true means allowed. The result of a
	 * transition is stored on its destination step, so index 0 stays true. They are static so the
	 * static getters can serve them, and each new panel allocates fresh arrays.
	 */
	private static boolean stepStatus[];
	private static boolean stepSmpsStatus[];
	/**
	 * Current chart type, one of the constants above. It starts as the all-steps plot, which
	 * matches combo index 0.
	 */
	private int display = ALL_STEPS_PLOT;
	/**
	 * Per-row value written by setCellStatus, reset to 1000 by clearCellsStatusInStep and after an
	 * edit, and read through getCellsStatusInStep.
	 */
	private static int cellStatusInStep[];

	/**
	 * Step dialog panel sizes kept between dialogs. They start from Constant values, taller when
	 * the MCU has an SMPS, and are replaced by the sizes the dialog reports after each accepted
	 * add, edit or duplicate.
	 */
	private int stepDialogLeftPanelWidth;
	private int stepDialogLeftPanelHeight;
	private int stepDialogRightPanelWidth;
	private int stepDialogRightPanelHeight;
	/**
	 * Passed to the stacked bar charts to choose their orientation. It changes only through the
	 * orientation combo.
	 */
	private boolean verticalBar = false;


	private STScrollPane sequenceScroll;
	/**
	 * Builder for the chart inside this panel, created in buildCurvePanel. It is null until then,
	 * which is why getResultsChart checks it.
	 */
	private GraphBuilderV2 graphBuilder;

	/**
	 * Assigned only when the constructor receives a frame. Every later method dereferences it.
	 */
	private transient PowerInfo powerInfo;
	/**
	 * Comes from SharedServices in buildSequenceObjects, so this panel edits the shared current
	 * table rather than its own copy.
	 */
	private AbstractSequenceTable sequenceTable;
	/**
	 * Property set used both to read sequence files and to build saved output. It is cleared
	 * before each save, so only keys set during that save are written.
	 */
	private SortedProperties powerOutProperties;
	private transient List<ResultsDisplayType> displayTypeList = new ArrayList<>();
	/**
	 * Notifies the PowerPanel given to the constructor. setConfigToModified fires its single event
	 * through it.
	 */
	private PropertyChangeSupport boundSupport;

	/**
	 * Created in buildAllPanels. Every step change, undo and redo goes through it as a
	 * semicolon-separated action string.
	 */
	private transient UndoRedoManager undoRedoManager = null;

	/**
	 * Created on the first click of the examples button and reused afterwards. It is null before
	 * that, so every use checks it.
	 */
	private transient ExampleEditor exampleEditor;
	private Example exampleLoaded;

	// Size of the step status arrays
	private static final int MAX_STEPS_IN_SEQUENCE = 500;

	/**
	 * initDisplayTypes must run before buildAllPanels because buildDisplayPanel fills the chart
	 * combo from displayTypeList. The status arrays are filled first: every step allowed, every
	 * cell value 1000. The step dialog sizes are set after the widgets, and enableButtons then
	 * sets the initial button state from whether the configuration is complete.
	 */
	public PowerOutPanel(PowerPanel powerPanel, Frame frame) {
		powerOutProperties = SequenceFileProperties.getInstance().getProperties();
		this.frame = frame;
		boundSupport = new PropertyChangeSupport(this);
		boundSupport.addPropertyChangeListener(powerPanel);

		// Both arrays get MAX_STEPS_IN_SEQUENCE slots, so a step's row index must stay below that
		// count wherever it is used as an index.
		stepStatus = new boolean[MAX_STEPS_IN_SEQUENCE];
		stepSmpsStatus = new boolean[MAX_STEPS_IN_SEQUENCE];
		clearStepStatus();
		clearSmpsStepStatus();

		cellStatusInStep = new int[MAX_STEPS_IN_SEQUENCE];
		clearCellsStatusInStep(0);


		Traces.infoTrace("[PowerOutPanel/PowerOutPanel] test1");
		initDisplayTypes();

		// powerInfo and all widgets are only set up when a frame is supplied.
		if (frame != null) {
			powerInfo = PowerInfo.getPowerInfo();
			buildAllPanels();
		}
		Traces.infoTrace("[PowerOutPanel/PowerOutPanel] test2");
		stepDialogLeftPanelWidth  = Constant.STEP_DIALOG_LEFT_PANEL_WIDTH;
		stepDialogLeftPanelHeight = Constant.STEP_DIALOG_PANELS_HEIGHT;
		stepDialogRightPanelWidth  = Constant.STEP_DIALOG_RIGHT_PANEL_WIDTH;
		stepDialogRightPanelHeight = Constant.STEP_DIALOG_PANELS_HEIGHT;

		// MCUs with an SMPS get the taller dialog panel height for both sides, to fit the larger
		// dialog layout.
		if (powerInfo.isMcuWithSmps()) {
			stepDialogLeftPanelHeight = Constant.STEP_DIALOG_PANELS_HEIGHT_SMPS;
			stepDialogRightPanelHeight = Constant.STEP_DIALOG_PANELS_HEIGHT_SMPS;
		}

		enableButtons();

	}

	/**
	 * Initialize the list of display types
	 */
	private void initDisplayTypes()
	{
		// List order sets the combo order, so index 0, the default selection, is the all-steps
		// plot. The boolean marks the bar chart types; selecting one of them shows the orientation
		// combo.
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().ALL_STEPS_PLOT_CHOICE, ALL_STEPS_PLOT, false));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().RUN_LP_PLOT_CHOICE, RUN_LP_PLOT, false));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().RUN_LP_PIE3D_CHOICE, RUN_LP_PIE3D, false));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().ALL_MODES_PIE3D_CHOICE, ALL_MODES_PIE3D, false));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().RUN_LP_AREA_CHOICE, RUN_LP_AREA, false));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().ALL_IPS_CHOICE, ALL_IPS, true));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().DIGITAL_IPS_CHOICE, DIGITAL_IPS, true));
		displayTypeList.add(new ResultsDisplayType(PowerMsg.get().MIXED_ANALOG_IPS_CHOICE, MIXED_ANALOG_IPS, true));
		// The TA_MAX type is added last and only when the MCU does not have several temperatures,
		// so no earlier entry moves.
		if ( ! PowerInfo.getPowerInfo().isMcuWithSeveralTemperatures()) {  // No Ta,max for MCU with several Tj value
			displayTypeList.add(new ResultsDisplayType(PowerMsg.get().TA_MAX_CHOICE, TA_MAX_CTE, false));
		}
	}

	/**
	 * Returns the names in list order for the combo items. getSelectedDisplayType matches them
	 * back without regard to case.
	 */
	private ArrayList<String> getDisplayTypeNames() {
		ArrayList<String> result = new ArrayList<>();

		for (ResultsDisplayType type : displayTypeList) {
			result.add(type.getName());
		}

		return result;
	}

	/**
	 * Accepts indices from 0 to MAX_STEPS_IN_SEQUENCE - 1. Any other index throws
	 * IllegalArgumentException and nothing is written.
	 */
	public static void setCellStatus(int index, int value) {
		if( (index >= 0) && (index < MAX_STEPS_IN_SEQUENCE) ) {
			cellStatusInStep[index] =  value;
		}
		else {
			throw new IllegalArgumentException("Wrong index passed as argument of PowerOutPanel.setCellStatus: " + index);
		}
	}

	/**
	 * Returns the chart graphBuilder built most recently, or null before buildCurvePanel has run.
	 */
	public JFreeChart getResultsChart() {
		JFreeChart result = null;

		if (graphBuilder != null) {
			result = graphBuilder.getChart();
		}

		return result;
	}

	public float getAverageDMipsResult() {
		return averageDmips;
	}

	public float getBatteryLifeEstimation() {
		return batteryLifeEstimation;
	}

	public String getAverageCurrentTotal() {
		return averageCurrentTotalString;
	}

	/**
	 * Empties the table and sets both checker states to GRAY before repainting the borders, so an
	 * emptied table is never left with a red or green outline. Does nothing when no table exists
	 * yet.
	 */
	public void cleanSequenceTable() {
		if (sequenceTable != null) {
			sequenceTable.removeAlItems();
			checkerColor = "GRAY";
			checkerSmpsColor = "GRAY";
			setSequenceBorderColor();
		}

	}

	/**
	 * Each step of the sequence is built from model and view
	 */
	public void buildPowerOutPanel() {
		Traces.debugTrace("[PowerOutPanel/buildPowerOutPanel] start");
		// Steps are only restored automatically when the configuration is complete. The count
		// comes from SharedServices as a string: "3" loads three steps and "0" empties the table.
		// A non-numeric count is traced and nothing is loaded, but the results are still refreshed
		// below.
		if( ! powerInfo.isIncomplete()) { // No automatic load of steps if SeqTable is inconsistent
			try {
				int nbSteps = Integer.parseInt(SharedServices.getNumberOfSteps());
				if (nbSteps > 0) { // Avoid to deal with 0 sequence steps
					// importConfigStatus picks the silent import (no question about existing
					// steps, checkLoading true) instead of loadStepsFromConfigFile, which can ask
					// the user.
					if (SharedServices.importConfigStatus) {
						importStepsFromConfigFile(nbSteps);
					}
					else {
						Traces.debugTrace("[PowerOutPanel/buildPowerOutPanel] Call to loadStepsFromConfigFile");
						this.loadStepsFromConfigFile(nbSteps, PowerMsg.get().LOAD_SEQ_WINDOW);
					}
				}
				else {
					cleanSequenceTable();
				}
			}
			catch(NumberFormatException e) {
				Traces.exceptionTrace("Error when converting number of steps in integer! Property may be corrupted in .ioc file.");
			}
		}
		// The refresh runs in every case, so buttons, labels and checkers match the table even
		// when nothing was loaded.
		updateResults();
		repaint();
	}

	/**
	 * Lays out two halves in a vertical split: button groups above the scrolling table, then the
	 * display selector, chart and results. The button groups are built before the table, so the
	 * checker routines they call find sequenceTable null and leave the checker gray. They also
	 * find sequenceScroll null, so no border is painted yet.
	 */
	private void buildAllPanels() {
		JPanel firstPanel = new JPanel();
		firstPanel.setLayout(new BorderLayout());

		buildFirstPanelOfButtons();
		buildSequenceObjects();

		firstPanel.add(topLevelButtons, BorderLayout.NORTH);
		firstPanel.add(sequenceScroll, BorderLayout.CENTER);
		firstPanel.setBorder(null);


		// Created once the table exists and before any step action can record into it.
		if (undoRedoManager == null) {
			undoRedoManager = new UndoRedoManager();
		}

		JPanel secondPanel = new JPanel();
		secondPanel.setLayout(new BorderLayout());

		buildDisplayPanel();
		Traces.infoTrace("[PowerOutPanel/PowerOutPanel] test11");
		buildResultsPanel();
		Traces.infoTrace("[PowerOutPanel/PowerOutPanel] test12");
		buildCurvePanel();

		// Display selector at the top, the chart in the centre taking the spare space, and the
		// results summary at the bottom.
		secondPanel.add(secondLevelPanel, BorderLayout.NORTH);

		secondPanel.add(curvePanel, BorderLayout.CENTER);
		secondPanel.add(resultPanel, BorderLayout.SOUTH);


		// The small minimum size lets the user drag the divider a long way down while the bottom
		// half keeps at least this size.
		secondPanel.setMinimumSize(new Dimension(STGuiConst.resizeInt(10.0), STGuiConst.resizeInt(150.0)));
		secondPanel.setBorder(null);

		setLayout(new BorderLayout());

		//Use a JSplitPane to allow the user to change the size of the top and bottom panel
		mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, firstPanel, secondPanel);

		add(mainPanel, BorderLayout.CENTER);

		// The divider starts 245 pixels from the top. Its size is reduced to 3 only under
		// BasicSplitPaneUI, the UI class whose getDivider exposes the divider object.
		mainPanel.setDividerLocation(245);
		mainPanel.setBorder(null);

		SplitPaneUI splitPaneUI = mainPanel.getUI();
		if (splitPaneUI instanceof BasicSplitPaneUI) {
			BasicSplitPaneUI basicUI = (BasicSplitPaneUI)splitPaneUI;
			BasicSplitPaneDivider divider = basicUI.getDivider();
			divider.setDividerSize(3); // Reduce the size of the splitpane divider
		}



	}

	/*
	 * First Panel: step, sequence, examples and transition checker buttons panels
	 */
	private void buildFirstPanelOfButtons() {
		// Groups are added in visual left-to-right order. The examples group comes first
		// (buildExamplesPanel adds it), then step, sequence, the SMPS checker when present, and
		// the transition checker when supported. buildTransitionsPanel always runs, because
		// enableChecker uses boxForTransitions even when that group is not shown.
		topLevelButtons = new JPanel();
		topLevelButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		buildButtonSequencePanel();
		buildButtonStepPanel();
		buildTransitionsPanel();
		// The examples button label gets a prefix. Dual-core MCUs use a fixed string chosen by
		// series, which is empty for series not listed. Other MCUs use the MCU line name.
		if (powerInfo.isExamplesFeatureSupported()) {
			// dual core MCUs get a specific examples panel name
			if (powerInfo.isDualCoreMcuType()) {
				String examplePanelName = "";
				if (powerInfo.getSeries().equals("STM32H7")) {
					examplePanelName = PowerMsg.get().DUAL_CORE_STRING;
				}
				else if (powerInfo.getSeries().equals("STM32MP1")) {
					examplePanelName = PowerMsg.get().MP1_STRING;
				}
				buildExamplesPanel(examplePanelName);
			}
			else {
				buildExamplesPanel(powerInfo.getLine());
			}
		}


		topLevelButtons.add(GraphicalSetting.getRigidAreaBetweenBorderedPanel());

		topLevelButtons.add(stepButtons.getPanel());

		topLevelButtons.add(GraphicalSetting.getRigidAreaBetweenBorderedPanel());

		topLevelButtons.add(sequenceButtons.getPanel());

		topLevelButtons.add(GraphicalSetting.getRigidAreaBetweenBorderedPanel());

		// The SMPS group must be built here, before enableChecker, which enables its checkbox.
		if (powerInfo.isMcuWithSmps()) {
			buildSmpsTransitionPanel();
			topLevelButtons.add(smpsButtons.getPanel());

			topLevelButtons.add(GraphicalSetting.getRigidAreaBetweenBorderedPanel());
		}

		if (powerInfo.isTransitionCheckerSupported()) {
			topLevelButtons.add(transitionButtons.getPanel());
		}


		// Runs last, once every checkbox and group it touches exists.
		enableChecker();



	}

	/**
	 * The item listener is attached before setSelected(true), so it runs once right away. It
	 * stores the on state in powerInfo, updates the menu item when one exists and sets the ON
	 * text. It skips the table update because sequenceTable is still null at this point.
	 */
	private void buildSmpsTransitionPanel() {
		smpsButtons = new BorderedPanel(PowerMsg.get().TRANSITIONS_SMPS_CHECKER_PANEL); // Use a titled border

		boxForSmpsTransitions = new JCheckBox(PowerMsg.get().CHECKER_ON_BOX);
		boxForSmpsTransitions.addItemListener(checkerSmpsBoxListener);
		boxForSmpsTransitions.setSelected(true);

		logForSmpsTransitions  = new JButton(PowerMsg.get().LOG_BUTTON);
		logForSmpsTransitions.addActionListener(logSmpsCheckerListener);
		// sequenceTable is still null during construction, so the OFF tooltip is chosen. The log
		// button stays disabled until checkCurrentSmpsSequence finds at least two steps.
		if ( (sequenceTable != null) && (sequenceTable.getRowCount() > 1) ) {
			logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_ON_TOOLTIP);
		}
		else {
			logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_OFF_TOOLTIP);
		}
		logForSmpsTransitions.setEnabled(false);

		// The help button opens the SMPS state diagram image in a non-modal dialog that is
		// disposed on close; each click creates a new dialog.
		STLevelThreeButton helpButtonSmpsChecker = new STLevelThreeButton(PowerMsg.get().HELP_PANEL);
		helpButtonSmpsChecker.setBorderPainted(false);
		helpButtonSmpsChecker.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JDialog imageFrame = new JDialog(frame, "STM32CubeMX PCC: " + PowerMsg.get().SMPS_CHECKER_STATE_DIAGRAM, false);
				imageFrame.add(new JLabel(PowerIconsList.SMPSChecker.getIcon()));
				imageFrame.pack();
				imageFrame.setVisible(true);
				imageFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			}
		});

		JComponent[] componentsArray = {boxForSmpsTransitions, logForSmpsTransitions, helpButtonSmpsChecker};
		smpsButtons.addHorizontaly(Arrays.asList(componentsArray));
	}

	// Set the SEQUENCE Panel with the list of buttons
	private void buildButtonSequencePanel() {

		// Icon buttons for load, save, delete, external display and compare. Each listener only
		// forwards to the public method of the same name, and those methods can also be called
		// directly.
		sequenceButtons = new BorderedPanel(PowerMsg.get().SEQUENCE); // Use a titled border
		loadSequenceButton = new JButton(PowerIconsList.Open.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		loadSequenceButton.addActionListener(actionLoadSequenceButton);

		saveSequenceButton = new JButton(PowerIconsList.Save.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		saveSequenceButton.addActionListener(actionSaveSequenceButton);

		deleteSequenceButton = new JButton(PowerIconsList.DeleteSequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		deleteSequenceButton.addActionListener(actionDeleteSequenceButton);

		extDisplayButton = new JButton(PowerIconsList.DisplaySequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		extDisplayButton.addActionListener(actionExtDisplayButton);

		compareSequenceButton = new JButton(PowerIconsList.CompareSequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		compareSequenceButton.addActionListener(actionCompareButton);

		JLabel helpLabelOnSequenceTable = new JLabel(PowerIconsList.Help.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		helpLabelOnSequenceTable.setToolTipText("<html>" + PowerMsg.get().SEQ_TABLE_HELP_NOTE + "</html>");



		JComponent[] componentsArray = {loadSequenceButton, saveSequenceButton,
				deleteSequenceButton, extDisplayButton, compareSequenceButton,
				helpLabelOnSequenceTable};
		sequenceButtons.addHorizontaly(Arrays.asList(componentsArray));
	}

	// Add examples panel and feature
	private void buildExamplesPanel(String prefix) {
		// Adds its own group to topLevelButtons, so topLevelButtons must exist before this is
		// called. updateExamplePanelTitle later replaces the group title with the name of the last
		// loaded example.
		exampleTopPanel = new BorderedPanel("Sequence "+ PowerMsg.get().EXAMPLES_STRING);
		examplesButton = new STTopLevelButton(prefix + " " + PowerMsg.get().EXAMPLES_STRING);
		exampleTopPanel.addHorizontaly(examplesButton);

		examplesButton.addActionListener(examplesListener);
		examplesButton.setToolTipText(PowerMsg.get().EXAMPLE_BUTTON_TOOLTIP);

		// this panel must be added in topLevelButtons
		topLevelButtons.add(exampleTopPanel.getPanel());
	}

	/**
	 * Set TRANSITION CHECKER panel
	 */
	private void buildTransitionsPanel() {
		// The help button gets one listener for each series or line test that matches, and each
		// listener shows a different state diagram image. When no test matches, the help button is
		// left out and three spacer labels are placed around the box and the log button.
		transitionButtons = new BorderedPanel(PowerMsg.get().TRANSITIONS_CHECKER_PANEL); // Use a titled border

		boxForTransitions = new JCheckBox(PowerMsg.get().CHECKER_ON_BOX);
		boxForTransitions.addItemListener(checkerBoxListener);

		logForTransitions  = new JButton(PowerMsg.get().LOG_BUTTON);
		logForTransitions.addActionListener(logCheckerListener);
		logForTransitions.setEnabled(false);


		// The real family name from MxSystem separates two variants that share the same powerInfo
		// series, and the tests below compare it with contentEquals.
		String realSeriesName = MxSystem.getMxMcu().getRealFamily();
		STLevelThreeButton helpButtonChecker = new STLevelThreeButton(PowerMsg.get().HELP_PANEL);
		boolean helpSupported = false;

		if (powerInfo.getSeries().equals("STM32L4") && realSeriesName.contentEquals("STM32L4")) {
			helpSupported = true;
			helpButtonChecker.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setDialogWindow("L4 ", PowerIconsList.TransitionCheckerL4.getIcon());
				}
			});
		}


		if (powerInfo.getSeries().equals("STM32WB")) {
			helpSupported = true;
			helpButtonChecker.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setDialogWindow("WB ", PowerIconsList.TransitionCheckerWB.getIcon());
				}
			});
		}

		if (powerInfo.getSeries().equals("STM32L4") && realSeriesName.contentEquals("STM32L4+")) {
			helpSupported = true;
			helpButtonChecker.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setDialogWindow("L4+ ", PowerIconsList.TransitionCheckerL4Plus.getIcon());
				}
			});
		}

		if (powerInfo.getSeries().equals("STM32H7")) {
			helpSupported = true;
			helpButtonChecker.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setDialogWindow("H7 ", PowerIconsList.TransitionCheckerH7.getIcon());
				}
			});
		}

		if (powerInfo.getLine().equals("STM32G0x1")) {
			helpSupported = true;
			helpButtonChecker.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setDialogWindow("G0 ", PowerIconsList.TransitionCheckerL4.getIcon());
				}
			});
		}


		if ( helpSupported) {
			JComponent[] componentsWithHelp = {boxForTransitions, logForTransitions, helpButtonChecker};
			transitionButtons.addHorizontaly(Arrays.asList(componentsWithHelp));
		}
		else { // No helpButtonChecker, add extra rigid areas
			JLabel spaceBefore = GraphicalSetting.getRigidAreaLabel();
			JLabel spaceBetween = GraphicalSetting.getRigidAreaLabel();
			JLabel spaceAfter = GraphicalSetting.getRigidAreaLabel();
			JComponent[] componentsWithoutHelp = {spaceBefore, boxForTransitions, spaceBetween, logForTransitions, spaceAfter};
			transitionButtons.addHorizontaly(Arrays.asList(componentsWithoutHelp));
		}

	}

	/**
	 * Opens a non-modal image dialog whose title joins a fixed prefix, the given series tag and
	 * the state diagram text. Each click creates a new dialog.
	 */
	private void setDialogWindow(String title, Icon image) {
		JDialog imageFrame = new JDialog(frame, "STM32CubeMX PCC: " + title + PowerMsg.get().MODES_TRANSITIONS_STATE_DIAGRAM, false);
		imageFrame.add(new JLabel(image));
		imageFrame.pack();
		imageFrame.setVisible(true);
		imageFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}


	/**
	 * This enables or disables the BOX and sets the status at initialization.
	 */
	private void enableChecker() {

		// Decides from the upper-cased family whether the transition checker box can be used, and
		// runs checkCurrentSequence for supported families to set the starting state. Unsupported
		// families and the excluded die numbers get an explanatory tooltip. The box is enabled or
		// disabled once, at the end. In the first case, MCUs with an SMPS also get their SMPS
		// checker run and its box enabled.
		String currentSeries = MxSystem.getMxMcu().getFamily().toUpperCase();
		boolean isTransitionCheckerBoxEnabled = false;
		checkerColor = "GRAY";

		switch (currentSeries) {
		case "STM32L4":
			checkCurrentSequence();

			if (powerInfo.isMcuWithSmps()) {
				checkerSmpsColor = "GRAY";
				checkCurrentSmpsSequence();

				Traces.debugTrace("[PowerOutPanel/enableChecker] Acticate SMPS CHecker");
				boxForSmpsTransitions.setEnabled(true);
			}
			// The checker is refused for the one die number compared here, which leaves the box
			// disabled with a tooltip.
			if ( ! powerInfo.getDieNumber().equals("464")) { // Checker not available on this die
				isTransitionCheckerBoxEnabled = true;
				checkCurrentSequence();
			}
			else {
				boxForTransitions.setToolTipText(PowerMsg.get().ONLY_AVAILABLE_TRANSITION_SERIES_TOOLTIP);
			}
			break;
		case "STM32H7":
			isTransitionCheckerBoxEnabled = true;
			if (currentSeries.equals("STM32H7")) {
				transitionButtons.getPanel().setToolTipText(PowerMsg.get().TRANSITION_LIMITATION_H7);
				boxForTransitions.setToolTipText(PowerMsg.get().TRANSITION_LIMITATION_H7);
			}
			else {
				transitionButtons.getPanel().setToolTipText(null);
				boxForTransitions.setToolTipText(null);
			}
			checkCurrentSequence();
			break;
		case "STM32L0":
		case "STM32L1":
		case "STM32WB":
		case "STM32G4":
			isTransitionCheckerBoxEnabled = true;
			checkCurrentSequence();
			break;
		// In this family only the one line compared here supports the checker, and again not for
		// the excluded die number.
		case "STM32G0": // On the family level disabled by default
			if (PowerInfo.getPowerInfo().getLine().equals("STM32G0x1")) {
				if ( ! powerInfo.getDieNumber().equals("466")) { // Checker not available on this die
					isTransitionCheckerBoxEnabled = true;
					checkCurrentSequence();
				}
				else {
					boxForTransitions.setToolTipText(PowerMsg.get().ONLY_AVAILABLE_TRANSITION_SERIES_TOOLTIP);
				}
			}
			else {
				boxForTransitions.setToolTipText(PowerMsg.get().ONLY_AVAILABLE_TRANSITION_SERIES_TOOLTIP);
			}
			break;
		default:
			boxForTransitions.setToolTipText(PowerMsg.get().ONLY_AVAILABLE_TRANSITION_SERIES_TOOLTIP);
			break;
		}

		// The only place where the box's enabled state is set at startup.
		boxForTransitions.setEnabled(isTransitionCheckerBoxEnabled);

	}

	/**
	 * Update the SMPS checker when the SMPS checker is turned on or off
	 */
	private void updateSmpsChecker() {
		// Reruns or clears the SMPS checker after its switch changes. The log button needs at
		// least two steps, because the log describes transitions between adjacent steps. When the
		// checker is off, every step status goes back to allowed and the state to GRAY before the
		// borders are repainted.
		int nbSteps = sequenceTable.getModel().getRowCount();
		checkerSmpsLog = "";

		if (powerInfo.isMcuWithSmps()) {
			if (powerInfo.isSmpsTransitionCheckerEnabled()) { //FALSE --> disabled
				checkCurrentSmpsSequence();
				if (nbSteps > 1) {
					logForSmpsTransitions.setEnabled(true);
					logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_ON_TOOLTIP);
				}
				else {
					logForSmpsTransitions.setEnabled(false);
					logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_OFF_TOOLTIP);
				}
			}
			else {
				checkerSmpsColor = "GRAY";
				clearSmpsStepStatus();
				setSequenceBorderColor();
				logForSmpsTransitions.setEnabled(false);
			}
		}
	}

	/**
	 * Marks every one of the MAX_STEPS_IN_SEQUENCE slots as allowed, not just the rows in use, so
	 * results from an earlier, longer sequence do not remain.
	 */
	private static void clearSmpsStepStatus() {
		for (int i = 0; i < MAX_STEPS_IN_SEQUENCE; i++) {
			stepSmpsStatus[i] = true;
		}

	}

	/**
	 * Update the checker when it is turned on or off
	 * @param sourceIsBox : boolean  -- when true, JCheckBox triggers update, when false, other Menu triggers update
	 * @param checkerIsSelected : boolean -- true if the checker must be turned on / false if it must be disabled
	 */
	private void updateChecker(boolean sourceIsBox, boolean checkerIsSelected) {
		// sourceIsBox says which control changed; only the other control (menu item or checkbox)
		// is set here. Setting the checkbox from the menu fires checkerBoxListener, which calls
		// this method again with sourceIsBox true. That second pass sets the menu item to the
		// state it already has and runs the check again.
		int nbSteps = sequenceTable.getModel().getRowCount();
		checkerLog = "";

		if (checkerIsSelected) {
			if (sourceIsBox) {
				PowerPluginView.transitionsCheckerMenuItem.setSelected(true);
			}
			else {
				boxForTransitions.setSelected(true);
			}
			boxForTransitions.setText(PowerMsg.get().CHECKER_ON_BOX);

			// The log button is enabled only when there are at least two steps, because a single
			// step has no transition to log.
			if ( (nbSteps > 1)) {
				logForTransitions.setEnabled(true);
				logForTransitions.setToolTipText(PowerMsg.get().TRANSITIONS_CHECKER_LOG_ON_TOOLTIP);
			}
			else {
				logForTransitions.setEnabled(false);
				logForTransitions.setToolTipText(PowerMsg.get().TRANSITIONS_CHECKER_LOG_OFF_TOOLTIP);
			}

			checkCurrentSequence();
		}
		else {
			if (sourceIsBox) {
				PowerPluginView.transitionsCheckerMenuItem.setSelected(false);
			}
			else {
				boxForTransitions.setSelected(false);
			}
			boxForTransitions.setText(PowerMsg.get().CHECKER_OFF_BOX);
			logForTransitions.setEnabled(false);
			logForTransitions.setToolTipText(null);
			// Turning the checker off resets its state to GRAY and every step status to allowed,
			// so no rows stay marked from the last run.
			checkerColor = "GRAY";
			clearStepStatus();

		}
		// Borders are repainted, then buttons refreshed. enableButtons is needed here because
		// enableDuplicateButton depends on the checker state.
		setSequenceBorderColor();
		enableButtons();
	}

	/**
	 * Turns SELECTED or DESELECTED into a boolean. Both directions reach updateChecker as a
	 * checkbox-driven change.
	 */
	private transient ItemListener checkerBoxListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
			updateChecker(true, isSelected);
		}
	};

	/**
	 * Unlike the transition checker, the SMPS choice is stored in powerInfo, and the menu item is
	 * only updated when it exists. The table update is skipped while sequenceTable is null, as
	 * during construction.
	 */
	private transient ItemListener checkerSmpsBoxListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);

			powerInfo.setSmpsTransitionCheckerFlag(isSelected);
			JMenuItem smpsCheckerMenuItem =  PowerPluginView.transitionsSmpsCheckerMenuItem;
			if (smpsCheckerMenuItem != null) {
				smpsCheckerMenuItem.setSelected(isSelected);
			}

			if (isSelected) {
				boxForSmpsTransitions.setText(PowerMsg.get().ON);
			}
			else {
				boxForSmpsTransitions.setText(PowerMsg.get().OFF);
			}

			if (sequenceTable != null) {
				updateSmpsChecker();
			}
		}
	};

	/**
	 * Turns on / off the Checker from the menu item (boolean =  true / false)
	 * @param isSelected
	 */
	public void checkerMenuListener(boolean isSelected) {
		// Passing false as sourceIsBox makes updateChecker set the checkbox to match the menu.
		updateChecker(false, isSelected);
	}

	/**
	 * The menu can turn the SMPS checker on only when PowerSmps reports the SMPS as used;
	 * otherwise both the box and the flag end up false. If the box's state changes, its listener
	 * fires and stores the flag before the explicit store and update here.
	 */
	public void checkerMenuSmpsListener(boolean isSelected) {
		boxForSmpsTransitions.setSelected(isSelected && PowerSmps.getPowerSmps().isUsed());

		powerInfo.setSmpsTransitionCheckerFlag(isSelected&& PowerSmps.getPowerSmps().isUsed());
		updateSmpsChecker();
	}


	/**
	 * Replaces the table scroll pane's border with a new titled line border in the given color.
	 * setTitleBorder then swaps its inner border for a matte top line in the same color. Skipped
	 * while sequenceScroll does not exist yet.
	 */
	private void setSequenceBorderColor(Color newColor) {
		if(sequenceScroll != null) {
			Border borderLine = BorderFactory.createLineBorder(newColor);
			TitledBorder borderTemp = BorderFactory.createTitledBorder(borderLine,
					String.format(GraphicalSetting.getBoldFormattedString(),PowerMsg.get().SEQUENCE_TABLE_BORDER_PANEL)); // css bold
			setTitleBorder(borderTemp, newColor);

			sequenceScroll.setBorder(borderTemp);
			repaint();
		}
	}

	/**
	 * Colors the checker group titles from their state strings. An empty table forces the default
	 * color even when an earlier sequence left RED or GREEN, for example after all steps are
	 * deleted with the checker on. The SMPS group is only painted when the MCU has an SMPS and the
	 * group's title border exists.
	 */
	private void setCheckersBorderColor()  {
		Color color;

		if (powerInfo.isMcuWithSmps() && (smpsButtons.getTitleBorder() != null) ) {
			color  = setCheckerColor(checkerSmpsColor);
			if ( (sequenceTable != null) && (sequenceTable.getRowCount() == 0) ) {
				color = GraphicalSetting.getBorderedPanelDefaultColor();
			}
			setTitleBorder(smpsButtons.getTitleBorder(), color);
			repaint();
		}


		color = setCheckerColor(checkerColor);
		// Handle an empty sequence though the checker has been run on a previous sequence
		if ( (sequenceTable != null) && (sequenceTable.getRowCount() == 0) ) {
			color = GraphicalSetting.getBorderedPanelDefaultColor();
		}

		transitionButtons.setBorderColor(color);
		setTitleBorder(transitionButtons.getTitleBorder(), color);
		repaint();
	}

	/**
	 * Maps a state string to a color. GRAY and any unrecognised string both get the default color.
	 */
	private Color setCheckerColor(String stringColor) {
		Color color;

		switch (stringColor) {
		case "RED":
			color = GraphicalSetting.getBorderedPanelRedColor();
			break;
		case "GREEN":
			color = GraphicalSetting.getBorderedPanelGreenColor();
			break;
		case "GRAY":
			//Fall-through
		default:
			color = GraphicalSetting.getBorderedPanelDefaultColor();
			break;
		}

		return color;

	}

	/**
	 * Combines both checker states into one table border. With an SMPS: red if either state is
	 * RED. Default if the transition checker is on but not GREEN, or the SMPS checker is enabled
	 * but not GREEN, or both are off. Otherwise green. For example, transition GREEN with the SMPS
	 * checker disabled gives green, while transition GREEN with the SMPS checker enabled but GRAY
	 * gives default. Without an SMPS the single state maps directly. An empty table always gets
	 * the default color.
	 */
	private void setSequenceBorderColor() {
		if(sequenceScroll != null) {//set colors depending on both checkers
			if (sequenceTable.getRowCount() > 0) {
				if (powerInfo.isMcuWithSmps()) {
					if (checkerColor.equals("RED") || checkerSmpsColor.equals("RED")) {
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelRedColor());
					}
					else if ((isCheckerSelected() && ! checkerColor.equals("GREEN"))
							|| (powerInfo.isSmpsTransitionCheckerEnabled()) && (! checkerSmpsColor.equals("GREEN"))
							|| ( (! isCheckerSelected()) && (! powerInfo.isSmpsTransitionCheckerEnabled() ))) {
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelDefaultColor());
					}
					else {
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelGreenColor());
					}
				}
				else { // other transition checker
					switch (checkerColor) {
					case "RED":
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelRedColor());
						break;
					case "GREEN":
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelGreenColor());
						break;
					case "GRAY":
						//Fall-through
					default:
						setSequenceBorderColor(GraphicalSetting.getBorderedPanelDefaultColor());
						break;
					}
				}

			}
			else {
				setSequenceBorderColor(GraphicalSetting.getBorderedPanelDefaultColor());
			}

			setCheckersBorderColor(); //must be done after sequence border color
		}
	}

	/**
	 * Opens the log window only when the last transition check produced text. An empty log means
	 * fewer than two steps or the checker being off.
	 */
	private transient ActionListener logCheckerListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (! checkerLog.isEmpty()) {
				setLoadChangeFrame(checkerLog);
			}
		}
	};


	private transient ActionListener logSmpsCheckerListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (! checkerSmpsLog.isEmpty()) {
				setLoadChangeFrame(checkerSmpsLog);
			}
		}
	};

	/**
	 * Shared by both Log buttons. setLocationRelativeTo(null) centres the 800 by 500 window on the
	 * screen.
	 */
	private void setLoadChangeFrame(String log) {
		JFrame loadChangeFrame = new DisplayChangesFrame(frame, PowerMsg.get().LOG_TRANSITIONS_WINDOW, log);
		loadChangeFrame.setIconImage(Constant.ICON_IMAGE);
		loadChangeFrame.setSize(800, 500);
		loadChangeFrame.setLocationRelativeTo(null);
		loadChangeFrame.setVisible(true);
	}

	/**
	 * The editor is created on first use with a category string chosen from the MCU: one value for
	 * dual-core support, another for the one series tested, empty otherwise. It is given
	 * propertyChange, the listener that handles LOAD_EXAMPLE_SEQUENCE events. The button is
	 * disabled while the editor is shown.
	 */
	private transient ActionListener examplesListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if( exampleEditor == null ) {
				// for h7 dual core (h7x5 and h7x7) add a parameter to the example databases
				String category = "";
				if (powerInfo.isH7DualCoreSupported()) {
					category = "h7x5_h7x7";
				} else if (powerInfo.getSeries().equals("STM32MP1")) {
					category = "mp1";
				}
				exampleEditor = new ExampleEditor( propertyChange, frame, examplesButton, category);
				exampleEditor.isSequenceLoadCancelled();
			}
			exampleEditor.setVisible(true);
			exampleEditor.setDiposeOnClose();
			examplesButton.setEnabled(false);
		}
	};

	/*
	 * Second Panel, Display panel
	 */
	private void buildDisplayPanel() {
		// Both combos start disabled, and the orientation combo starts hidden. updateResults
		// enables them once there is at least one step, and the type listener shows the
		// orientation combo only for flagged chart types.
		secondLevelPanel = new JPanel();

		secondLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		BorderedPanel displayPanel = new BorderedPanel(PowerMsg.get().DISPLAY_SELECTION_PANEL); // Use a titled border
		displayComboBox = new JComboBox<>(getDisplayTypeNames().toArray());
		displayComboBox.setSelectedIndex(0);
		displayComboBox.addItemListener(actionAreaDisplayComboBox);
		displayComboBox.setEnabled(false);

		barChartOptionComboBox = new JComboBox<>(BAR_CHART_ITEMS_LIST);
		barChartOptionComboBox.setSelectedIndex(0);
		barChartOptionComboBox.addItemListener(actionOptionDisplayComboBox);
		barChartOptionComboBox.setEnabled(false);
		barChartOptionComboBox.setVisible(false);


		// The tooltip is HTML put together from localized pieces: chart actions in bold, then the
		// zoom and reset hints on separate lines.
		helpLabelOnDisplay = new JLabel(PowerIconsList.Help.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		helpLabelOnDisplay.setToolTipText("<html>" +  PowerMsg.get().NOTE1_GRAPH_HELP_NOTE +
				" (" +
				"<b>" + PowerMsg.get().COPY + "</b>" +
				"/" +
				"<b>" + PowerMsg.get().SAVE_AS + "</b>" +
				"/" +
				"<b>" + PowerMsg.get().ZOOM + "</b>" +
				"/" +
				"<b>" + PowerMsg.get().PRINT + "</b>" +
				")" +
				"<BR>" +
				PowerMsg.get().NOTE2_GRAPH_HELP_NOTE + " " + "<b>" + PowerMsg.get().ZOOM_IN + "</b>" + "<BR>" +
				PowerMsg.get().NOTE3_GRAPH_HELP_NOTE + " " + "<b>" + PowerMsg.get().INITIAL_DISPLAY + "</b>" +
				" " + PowerMsg.get().AFTER_ZOOM + "</html>");
		helpLabelOnDisplay.setEnabled(false);


		JLabel displayLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel("Select your Preferred Display");
		JLabel spaceArea = GraphicalSetting.getRigidAreaLabel();

		JComponent[] componentsArray = {displayLabel, spaceArea, displayComboBox, barChartOptionComboBox,
				helpLabelOnDisplay};
		displayPanel.addHorizontaly(Arrays.asList(componentsArray));
		secondLevelPanel.add(displayPanel.getPanel());
	}

	/*
	 * First Panel, Step buttons panel
	 */
	private void buildButtonStepPanel() {
		// The buttons are created enabled. enableButtons, called at the end of the constructor,
		// sets their real state from the configuration and the table.
		stepButtons = new BorderedPanel(PowerMsg.get().STEP); // Use a titled border
		addStepButton = new STTopLevelButton("New Step");
		addStepButton.setName("ADD_STEP_BUTTON");
		addStepButton.addActionListener(actionAddStepButton);

		deleteStepButton = new JButton(PowerIconsList.DeleteStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		deleteStepButton.addActionListener(actionDeleteStepButton);

		duplicateStepButton = new JButton(PowerIconsList.DuplicateStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		duplicateStepButton.setName("DUPLICATE_STEP");
		duplicateStepButton.addActionListener(actionDuplicateStepButton);

		upButton = new JButton(PowerIconsList.UpStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		upButton.addActionListener(actionStepUpButton);

		downButton  = new JButton(PowerIconsList.DownStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		downButton.addActionListener(actionStepDownButton);

		undoButton = new JButton(PowerIconsList.UndoStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		undoButton.addActionListener(actionUndoButton);

		redoButton = new JButton(PowerIconsList.RedoStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
		redoButton.addActionListener(actionRedoButton);

		JComponent[] componentsArray = {addStepButton, deleteStepButton, duplicateStepButton,
				upButton, downButton, undoButton, redoButton};
		stepButtons.addHorizontaly(Arrays.asList(componentsArray));
	}


	/**
	 * Uses the table that SharedServices owns instead of making a new one. Single selection means
	 * getSelectedRows returns at most one row, which is the case deleteStep and duplicateStep
	 * require.
	 */
	private void buildSequenceObjects() {
		sequenceTable = SharedServices.getCurrentSequenceTable();
		sequenceTable.setName("SEQUENCE_TABLE");
		sequenceTable.setDefaultRenderer(Object.class, new CustomTableCellRenderer());

		sequenceTable.setPreferredScrollableViewportSize(getMaximumSize());
		sequenceTable.setOpaque(true);
		sequenceTable.addTableHeaderPopupMenu();
		sequenceTable.disableColumns();
		sequenceTable.setTableHeaderPopupMenu();
		sequenceTable.setColumnsMenuShow();
		sequenceTable.setTableHeaderEnable(sequenceTable.getColumn(PowerMsg.get().STEP));

		sequenceTable.addMouseListener(actionMouseListener);
		sequenceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		sequenceScroll = new STScrollPane(sequenceTable);
		// The initial border uses the default color; the checkers repaint it once there are steps.
		setSequenceBorderColor(GraphicalSetting.getBorderedPanelDefaultColor()); // Set the border color 'normal' by default
	}


	/**
	 * graphPanel starts as an empty placeholder. updateResults removes it and adds each newly
	 * built chart panel in its place.
	 */
	private void buildCurvePanel() {

		curvePanel = new JPanel();
		curvePanel.setLayout(new BoxLayout(curvePanel, BoxLayout.Y_AXIS));

		graphBuilder = new GraphBuilderV2(PowerMsg.get().STEP);
		graphPanel = new JPanel();
		curvePanel.add(graphPanel);

	}

	/**
	 * Label styling helpers: names are dark blue and bold, values light blue and bold.
	 * lowlightValueLabel keeps light blue but uses regular weight for values that are not real
	 * results.
	 */
	private void highlightLabel(JLabel label) {
		label.setForeground(STGraphicChart.DarkBlue.getColor());
		label.setFont(STFonts.getFONT_MEDIUM_BOLD());
	}

	private void highlightValueLabel(JLabel label) {
		label.setForeground(STGraphicChart.LightBlue.getColor());
		label.setFont(STFonts.getFONT_MEDIUM_BOLD());
	}

	private void lowlightValueLabel(JLabel label) {
		label.setForeground(STGraphicChart.LightBlue.getColor());
		label.setFont(STFonts.getFONT_MEDIUM_REGULAR());
	}

	/**
	 * Builds two columns, each with a label stack on the west and a value stack in the centre. For
	 * the one series string tested, the left column also starts with a temperature row and two
	 * labels use different text. MCUs with several temperatures drop the TA_MAX part from the
	 * first label.
	 */
	private void buildResultsPanel() {

		resultPanel = new JPanel();
		resultPanel.setLayout(new BorderLayout());
		Border loweredetched = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		TitledBorder title = BorderFactory.createTitledBorder(loweredetched);
		resultPanel.setBorder(title);

		String resultTopLeft = " " + PowerMsg.get().SEQ_TIME + " / " + PowerMsg.get().TA_MAX + "   ";
		String resultTopLeftTooltip = PowerMsg.get().TOTAL_SEQ_TIME_TANMAX_TOOLTIP;

		if (powerInfo.isMcuWithSeveralTemperatures()) { // No Ta,max for MCU with several Tj value like MPx
			resultTopLeft = " " +  PowerMsg.get().SEQ_TIME;
			resultTopLeftTooltip = " " + PowerMsg.get().TOTAL_SEQ_TIME_TOOLTIP;
		}

		JLabel sequenceTotalTimeLabel = new JLabel(resultTopLeft);
		highlightLabel(sequenceTotalTimeLabel);
		sequenceTotalTimeLabel.setToolTipText(resultTopLeftTooltip);

		sequenceTotalTimeValueLabel = new JLabel();
		highlightValueLabel(sequenceTotalTimeValueLabel);

		String currentAverageResult = PowerMsg.get().AVERAGE_CONSO_LABEL + "   ";
		if (powerInfo.getSeries().equals("STM32MP1")) {
			currentAverageResult = "Average IddCore   "; //to localize
		}

		JLabel averageCurrentLabel = new JLabel(currentAverageResult);
		highlightLabel(averageCurrentLabel);

		averageCurrentValueLabel = new JLabel();
		averageCurrentValueLabel.setName("AVERAGE_CURRENT_VALUE_LABEL");
		highlightValueLabel(averageCurrentValueLabel);

		String bottomRightLabel = PowerMsg.get().AVERAGE_DMIPS + "  ";
		if (powerInfo.getSeries().equals("STM32MP1")) {
			bottomRightLabel = "Energy";
		}

		JLabel averageDMipsLabel = new JLabel(bottomRightLabel);
		highlightLabel(averageDMipsLabel);

		averageDMipsValueLabel = new JLabel();
		highlightValueLabel(averageDMipsValueLabel);

		lifeEstimationLabel = new JLabel(" " + PowerMsg.get().BATTERY_LIFE_LABEL + "  ");
		highlightLabel(lifeEstimationLabel);

		lifeEstimationValueLabel = new JLabel(PowerMsg.get().NO_BATTERY_LIFE_VALUE);
		lifeEstimationValueLabel.setName("LIFE_ESTIMATION_VALUE_LABEL");
		highlightValueLabel(lifeEstimationValueLabel);

		// Starting text only; updateResultPanel replaces it with the formatted temperature.
		sequenceTemperatureValueLabel = new JLabel(String.valueOf(powerInfo.getTemperature()));
		highlightValueLabel(sequenceTemperatureValueLabel);
		sequenceTemperatureValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());

		JLabel temperatureLabel = new JLabel(" Temperature (TJ)"); //TODO to be localized
		highlightLabel(temperatureLabel);


		JPanel col1 = new JPanel(); // Left column: x lines / 1 column
		JPanel col2 = new JPanel(); // Right column : x lines / 1 column
		col1.setLayout(new BorderLayout());
		col2.setLayout(new BorderLayout());

		JPanel westPanel = new JPanel(); //West top left
		JPanel westPanel2 = new JPanel(); //West top left
		JPanel middlePanel = new JPanel(); //Middle East panel
		JPanel middlePanel2 = new JPanel(); //Middle East panel

		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
		westPanel2.setLayout(new BoxLayout(westPanel2, BoxLayout.Y_AXIS));
		middlePanel.setLayout(new BoxLayout(middlePanel, BoxLayout.Y_AXIS));
		middlePanel2.setLayout(new BoxLayout(middlePanel2, BoxLayout.Y_AXIS));

		if ( ! powerInfo.getSeries().equals("STM32MP1")) {
			westPanel.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			westPanel.add(sequenceTotalTimeLabel);
			westPanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			westPanel.add(lifeEstimationLabel);
			westPanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());


			middlePanel.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			middlePanel.add(sequenceTotalTimeValueLabel);
			middlePanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			middlePanel.add(lifeEstimationValueLabel);
			middlePanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			westPanel2.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			westPanel2.add(averageCurrentLabel);
			westPanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
			westPanel2.add(averageDMipsLabel);
			westPanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());



			middlePanel2.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			middlePanel2.add(averageCurrentValueLabel);
			middlePanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
			middlePanel2.add(averageDMipsValueLabel);
			middlePanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
		}

		if (powerInfo.getSeries().equals("STM32MP1")) {
			westPanel.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			westPanel.add(temperatureLabel);
			westPanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			westPanel.add(sequenceTotalTimeLabel);
			westPanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			westPanel.add(lifeEstimationLabel);
			westPanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());


			middlePanel.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			middlePanel.add(sequenceTemperatureValueLabel);
			middlePanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			middlePanel.add(sequenceTotalTimeValueLabel);
			middlePanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			middlePanel.add(lifeEstimationValueLabel);
			middlePanel.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());

			westPanel2.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			westPanel2.add(averageCurrentLabel);
			westPanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
			westPanel2.add(averageDMipsLabel);
			westPanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());



			middlePanel2.add(GraphicalSetting.getTopVerticalRigidAreaOfResultPanel());
			middlePanel2.add(averageCurrentValueLabel);
			middlePanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
			middlePanel2.add(averageDMipsValueLabel);
			middlePanel2.add(GraphicalSetting.getVerticalRigidAreaWithinResultPanel());
		}

		col1.add(westPanel, BorderLayout.WEST);
		col1.add(middlePanel, BorderLayout.CENTER);

		col2.add(westPanel2, BorderLayout.WEST);
		col2.add(middlePanel2, BorderLayout.CENTER);


		resultPanel.add(col1, BorderLayout.CENTER);
		resultPanel.add(col2, BorderLayout.EAST);

	}

	/**
	 * Load the Use Case file
	 */
	public void loadCSVFile() {
		// Asks for a use-case file and passes its path to powerInfo. A name with no dot gets .csv
		// added, so "cases" becomes "cases.csv", while "cases.txt" is passed unchanged. Cancelling
		// the dialog does nothing.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileView(new STFileView());
		fileChooser.setDialogTitle(PowerMsg.get().LOAD_UC_WINDOW);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().CSV_FILES_TYPE_CHOICE, "csv"));
		fileChooser.setSelectedFile(new File(strPathFile));

		int test = fileChooser.showOpenDialog(frame);
		if (test == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			int index;
			String strFileName = file.getName();

			index = strFileName.lastIndexOf('.');
			String extension = "";
			if (index == -1) {
				extension = ".csv";
			}

			powerInfo.loadUseCasesFile(file.getPath() + extension);
		}
	}


	private transient ActionListener actionLoadSequenceButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			loadSequence();
		}
	};

	/**
	 * Load button in the Sequence menu, call loadSequenceFile to load the .pcs file
	 */
	public void loadSequence() {
		// Lets the user pick a .pcs or .ioc file, and a name with no dot gets .pcs. Missing files
		// are reported by openInputStream and then ignored here, as are the other listed runtime
		// exceptions. Only an IOException, such as one raised when loadSequenceFile's
		// try-with-resources closes the stream, shows an error dialog.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileView(new STFileView());
		fileChooser.setDialogTitle(PowerMsg.get().LOAD_SEQ_WINDOW);

		try
		{
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().PCS_FILES_TYPE_CHOICE, "pcs"));
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().IOC_FILES_TYPE_CHOICE, "ioc"));
			fileChooser.setSelectedFile(new File(strPathFile));

			int test = fileChooser.showOpenDialog(frame);
			if (test == JFileChooser.APPROVE_OPTION)
			{
				File file = fileChooser.getSelectedFile();
				int index;
				String strFileName = file.getName();

				index = strFileName.lastIndexOf('.');
				String extension = "";
				if (index == -1)
				{
					extension = ".pcs";
				}

				String fileToLoad = file.getPath() + extension;
				// The load-sequence title passed on decides which confirmation path
				// loadStepsFromSequenceFile takes.
				loadSequenceFile(fileToLoad, PowerMsg.get().LOAD_SEQ_WINDOW);
			}
		}
		catch(NullPointerException | IllegalArgumentException | HeadlessException | FileNotFoundException e)
		{
			// nothing loaded
		} catch (IOException e) {
			String errorTitle = PowerMsg.get().ERROR_WINDOW + ": " + PowerMsg.get().LOAD_SEQ;
			String textToDisplay = PowerMsg.get().ERROR_CLOSING_FILE_MESSAGE;
			GuiUtils.showOptionDialog(frame, textToDisplay, errorTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);

		}
	}


	/**
	 * Save button in the Sequence menu, call saveSequence to generate the .pcs file
	 *
	 */
	private transient ActionListener actionSaveSequenceButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			saveSequence();
		}
	};

	/**
	 *  Delete button in the Sequence menu, call deleteSequence to delete all the steps in the table
	 */
	private transient ActionListener actionDeleteSequenceButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			deleteSequence();
		}
	};

	/**
	 * Compare button in the Sequence menu, call compareSequence to display another sequence file
	 */
	private transient ActionListener actionCompareButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			compareSequence();
		}
	};

	/**
	 * Handles the name the same way as loading, so "run2" becomes "run2.pcs". The file is only
	 * shown in a separate window and the current table is not changed.
	 */
	public void compareSequence() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileView(new STFileView());
		fileChooser.setDialogTitle(PowerMsg.get().COMPARE_SEQ_WINDOW);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().PCS_FILES_TYPE_CHOICE, "pcs"));
		fileChooser.setSelectedFile(new File(strPathFile));

		int test = fileChooser.showOpenDialog(frame);
		if (test == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			int i;
			String strFileName = file.getName();

			i = strFileName.lastIndexOf('.');
			String extension = "";
			if (i == -1) {
				extension = ".pcs";
			}

			externalDisplayOfSequenceFile(file.getPath() + extension);
		}
	}

	private transient ActionListener actionExtDisplayButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			externalDisplayOfCurrentSequence();
		}
	};

	/**
	 * Only SELECTED events are handled, because a combo box also fires DESELECTED for the previous
	 * item. An item other than the two known choices leaves verticalBar as it is, but the chart is
	 * still redrawn.
	 */
	private transient ItemListener actionOptionDisplayComboBox = new ItemListener() {

		/**
		 * called when a choice is made in the bar chart orientation combo box
		 */
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() ==  ItemEvent.SELECTED) {
				if (event.getItem().equals(PowerMsg.get().VERTICAL_CHART_CHOICE) ) {
					verticalBar = true;
				} else if (event.getItem().equals(PowerMsg.get().HORIZONTAL_CHART_CHOICE) ) {
					verticalBar = false;
				}
				updateResults();
			}
		}
	};

	/**
	 * Maps the chosen name back to its display constant and shows the orientation combo only for
	 * flagged types. A name with no match keeps the previous display value; the chart is rebuilt
	 * either way.
	 */
	private transient ItemListener actionAreaDisplayComboBox = new ItemListener() {
		/**
		 * called when a choice is made in the display type combo box
		 */
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() ==  ItemEvent.SELECTED) {
				String displayChoice = event.getItem().toString();
				helpLabelOnDisplay.setVisible(true);
				ResultsDisplayType selectedType = getSelectedDisplayType(displayChoice);
				if (selectedType != null) {
					display = selectedType.getValue();
					barChartOptionComboBox.setVisible(selectedType.getVisibleBarChartcombo());
				}
				updateResults();
			}
		}

		// Linear search that ignores case. A null selection throws, and no match returns null.
		private ResultsDisplayType getSelectedDisplayType(String selection) {
			if (selection == null) {
				throw new IllegalArgumentException("Null selection passed as argument of PowerOutPanel.getSelectedDisplayType");
			}

			for (ResultsDisplayType type : displayTypeList) {
				if (selection.equalsIgnoreCase(type.getName())) {
					return type;
				}
			}

			return null;
		}
	};


	/**
	 * Loads the file's properties and takes PCC.Seq0 as the step count; a missing key counts as 0
	 * and nothing is shown. A fresh table from SequenceTableFactory is filled and displayed, so
	 * the current sequence stays as it is. Bad counts and I/O errors produce no message apart from
	 * the not-found dialog that openInputStream shows.
	 */
	private void externalDisplayOfSequenceFile(String sequenceFileName) {
		if (sequenceFileName == null) {
			throw new IllegalArgumentException("Null selection passed as argument of PowerOutPanel.externalDisplayOfSequenceFile");
		}
		try (FileInputStream inputStream = openInputStream(sequenceFileName);) {
			fillInProperties(inputStream);

			String nbSteps = powerOutProperties.getProperty("PCC.Seq0", "0");
			int steps = Integer.parseInt(nbSteps);

			if( steps > 0) { // Avoid to deal with 0 sequence steps
				AbstractSequenceTable externalSequenceTable = SequenceTableFactory.getSequenceTable();
				externalDisplay(externalSequenceTable, PowerMsg.get().SEQ_LOADED_WINDOW + ": " + sequenceFileName , steps, true);
			}
		} catch (NumberFormatException | IOException  e) {
			// fail silently
		}
	}

	/**
	 * Open an independent window with:
	 * - MCU, VDD, datasheet and battery information
	 * - Average Idd
	 * - DMIPS
	 * - Battery LifeTime
	 * - External Sequence table
	 * - External Graph panel
	 */
	public void externalDisplayOfCurrentSequence() {
		// Passes a clone from cloneSequenceTable with loadNeeded false, since the clone already
		// holds the steps. The header details then come from the live configuration.
		int steps = sequenceTable.getModel().getRowCount();

		if( steps > 0) { // Avoid to deal with 0 sequence steps
			AbstractSequenceTable cloneTable = sequenceTable.cloneSequenceTable();
			externalDisplay(cloneTable, PowerMsg.get().CURRENT_SEQ_WINDOW, steps, false);
		}
	}

	/**
	 * Builds a separate window in three parts: a 4 by 4 grid of settings and results, the table,
	 * and a newly built chart. With loadNeeded, the steps and header values come from the loaded
	 * file's properties; otherwise from powerInfo and the selected battery. Results are
	 * recalculated from the given table's lists, except the current sequence's battery life, which
	 * reuses batteryLifeEstimation.
	 */
	private void externalDisplay(AbstractSequenceTable seqTable, String displayTitle, int stepsNb, boolean loadNeeded) {

		String extBatteryLifeEstimation = "No battery set!";
		int batteryInParallel = 0;

		// 1 load the step in the external sequence table
		if(loadNeeded) {
			// checkLoading false loads the file's steps into seqTable under the load-sequence
			// title, going through the same existing-steps handling as a normal load.
			loadStepsInSequenceTable(false, Constant.LoadFileType.FROM_SEQUENCE_FILE, stepsNb, seqTable, PowerMsg.get().LOAD_SEQ_WINDOW);
		}

		// 2 construction of the main frame
		JFrame displayFrame = new JFrame(displayTitle);
		displayFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); // Save CPU, save memory
		displayFrame.setLayout(new BorderLayout());

		displayFrame.setMinimumSize(new Dimension(STGuiConst.resizeInt(737.0), STGuiConst.resizeInt(770.0)));
		displayFrame.setIconImage(Constant.ICON_IMAGE);

		// 3 construction of the top part, results summary
		JPanel topBorderedPanel = new JPanel();
		topBorderedPanel.setLayout(new GridLayout(4, 4));

		String datasheet;
		String partNumber;
		String vddValue;
		String batteryName;


		if(loadNeeded) {
			datasheet = powerOutProperties.getProperty("PCC.Datasheet", PowerMsg.get().DS_NOT_FOUND);
			partNumber = powerOutProperties.getProperty("PCC.PartNumber", PowerMsg.get().MCU_NOT_FOUND);
			vddValue = powerOutProperties.getProperty("PCC.Vdd",PowerMsg.get().VDD_NOT_FOUND);
			batteryName = powerOutProperties.getProperty("PCC.Battery", PowerMsg.get().BATTERY_NOT_FOUND);
			if( ! batteryName.equals(PowerMsg.get().BATTERY_NOT_FOUND)) {
				// The saved capacity is multiplied by the saved number of cells in parallel, so
				// 220 and 2 give 440 for the estimate. If any battery value fails to parse, the
				// starting "No battery set!" text is kept.
				try { // compute the battery life estimation from the battery saved in the file
					float batteryCapacity        = Float.parseFloat(powerOutProperties.getProperty("PCC.Battery.Capacity", "Battery Capacity not found"));
					float batterySelfDischarge   = Float.parseFloat(powerOutProperties.getProperty("PCC.Battery.SelfDischarge", "Battery Self Discharge not found"));
					batteryInParallel  = Integer.parseInt(powerOutProperties.getProperty("PCC.Battery.InParallel", "Nb of Battery in parallel not found"));
					extBatteryLifeEstimation =  SharedServices.getLifeEstimation(
							ConversionUnit.getBatteryLifeEstimation(
									Calculation.getBatteryLifeEstimation(
											batteryCapacity  * batteryInParallel,
											batterySelfDischarge,
											Calculation.averageCurrentResultOnLists(
													seqTable.getAverageCurrentListOnBattery(),
													seqTable.getSequenceTimeList()))));
				} catch(NumberFormatException e) {
					// Fail if the battery properties are corrupted
				}
			}
		} else { // copy information from the current configuration for current sequence table case
			partNumber = powerInfo.getPartNumber();
			vddValue = powerInfo.getVdd().toString();
			datasheet = powerInfo.getDatasheetDocIDAndRevision();
			batteryName = PowerBattery.getPowerBattery().getName();
			extBatteryLifeEstimation = SharedServices.getLifeEstimation(ConversionUnit.getBatteryLifeEstimation(batteryLifeEstimation));
		}

		// TA_MAX is the smallest value in the table's list. It is added after the time only when
		// junction temperature is not supported, which matches the label chosen below.
		float extDisplayedSequenceTotalTimeValue = seqTable.getSequenceTime();
		String totalTimeValueExternallyDisplayed = ConversionUnit.timeStringConversion(extDisplayedSequenceTotalTimeValue);

		float taMax = Calculation.minFloatInList(seqTable.getTaMaxtList());

		if ( ! powerInfo.isJunctionTemperatureFeatureSupported()) {
			totalTimeValueExternallyDisplayed = totalTimeValueExternallyDisplayed
					+ " / " + taMax + " " + "\u00b0" + "C";
		}

		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().MCU));
		topBorderedPanel.add(new JLabel(partNumber));

		String durationLabel = PowerMsg.get().SEQ_TIME + " / " + PowerMsg.get().TA_MAX;

		if ( powerInfo.isJunctionTemperatureFeatureSupported()) {
			durationLabel = PowerMsg.get().SEQ_TIME;
		}

		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(durationLabel));

		JLabel extSequenceTotalTimeValueLabel = new JLabel();
		extSequenceTotalTimeValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
		extSequenceTotalTimeValueLabel.setText(totalTimeValueExternallyDisplayed);
		topBorderedPanel.add(extSequenceTotalTimeValueLabel);

		float extDisplayedAverageCurrent = Calculation.averageCurrentResultOnLists(seqTable.getAverageCurrentList(), seqTable.getSequenceTimeList());
		String extAverageCurrentTotalString = ConversionUnit.consumptionStringConversionTruncated(extDisplayedAverageCurrent);

		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().VDDHTML));
		topBorderedPanel.add(new JLabel(vddValue + " " + "V"));
		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().AVERAGE_CONSO_LABEL));

		JLabel extSequenceAverageConsumptionValueLabel = new JLabel();
		extSequenceAverageConsumptionValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
		extSequenceAverageConsumptionValueLabel.setText(extAverageCurrentTotalString);
		topBorderedPanel.add(extSequenceAverageConsumptionValueLabel);

		// Math.round returns an int, which is then turned back into a float, so the DMIPS figure
		// shows as a whole number with .0: 123.6 becomes 124.0.
		float extDmipsValue = Calculation.calculateAverageDmips(seqTable.getDmipsFactorList(), seqTable.getSequenceTimeList(), seqTable.getCpuFrequencyMHzList());
		float extAverageDMipsResult = Float.parseFloat(Float.toString(Math.round(extDmipsValue)));

		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().DS));
		topBorderedPanel.add(new JLabel(datasheet));
		topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().AVERAGE_DMIPS));

		JLabel extSequenceDMIPSValueLabel = new JLabel();
		extSequenceDMIPSValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
		extSequenceDMIPSValueLabel.setText(extAverageDMipsResult + " " + PowerMsg.get().DMIPS);
		topBorderedPanel.add(extSequenceDMIPSValueLabel);

		// Battery info
		if (batteryInParallel > 1) { // On external display
			// The battery title shows the number in parallel from the file when it is above 1,
			// otherwise the live battery's number when that is above 1, otherwise the plain
			// battery label. For the current sequence batteryInParallel stays 0, so the live
			// number is used.
			topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERIES_LABEL
					+ " (" + batteryInParallel + " " + PowerMsg.get().IN_PARALLEL_LABEL + "):"));
		}
		else if (PowerBattery.getPowerBattery().getCellsInParallel() > 1) { // Current selected battery is multiple
			topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERIES_LABEL
					+ " (" + PowerBattery.getPowerBattery().getCellsInParallel() + " " + PowerMsg.get().IN_PARALLEL_LABEL + "):"));
		}
		else {
			topBorderedPanel.add(GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERY));
		}

		topBorderedPanel.add(new JLabel(batteryName));


		JLabel batteryLifeEstimationLabel = GraphicalSetting.createDarkBluePlainFontLeadingLargeLabel(PowerMsg.get().BATTERY_LIFE_LABEL);
		topBorderedPanel.add(batteryLifeEstimationLabel);

		JLabel extSequenceBatLifeValueLabel = new JLabel();
		extSequenceBatLifeValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
		// When the battery name is the not-set text, the value becomes the no-battery message.
		// Otherwise the label tooltip gives the average current over steps that use the battery,
		// skipped when that list is empty.
		if (batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
			extSequenceBatLifeValueLabel.setText(PowerMsg.get().NO_BATTERY_SELECTED);
		}
		else {
			extSequenceBatLifeValueLabel.setText(String.valueOf(extBatteryLifeEstimation));
			List<Float> stepsOnBattery = seqTable.getAverageCurrentListOnBattery();
			if ( ! stepsOnBattery.isEmpty()) { // Can happen with empty sequence table
				Float averageCurrentOnBattery = Calculation.averageCurrentResultOnLists(stepsOnBattery, seqTable.getSequenceTimeList());
				String tooltip = ConversionUnit.consumptionStringConversion(averageCurrentOnBattery);
				batteryLifeEstimationLabel.setToolTipText(PowerMsg.get().AVERAGE_CONSO_ONLY_ON_STEPS_USING_BATTERY_TOOLTIP + ": " + tooltip);
			}
		}
		topBorderedPanel.add(extSequenceBatLifeValueLabel);

		Border borderLine = BorderFactory.createLineBorder(GraphicalSetting.getBorderedPanelDefaultColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().MCU_SETTINGS_PANEL + " / " + PowerMsg.get().RESULTS_SUMMARY_PANEL)); // css bold
		topBorderedPanel.setBorder(border);
		displayFrame.add(topBorderedPanel, BorderLayout.NORTH);
		// Restyles the border object in place, so it does not matter that the border was already
		// set on the panel.
		setDefaultTitleBorder(border);

		// 4 construction of sequence table panel
		STScrollPane seqScroll = new STScrollPane(seqTable);
		seqScroll.setBackground(STGraphicChart.VeryLightGray95percent.getColor());
		border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().SEQUENCE_TABLE_BORDER_PANEL)); // css bold
		setDefaultTitleBorder(border);
		seqScroll.setBorder(border);
		displayFrame.add(seqScroll, BorderLayout.CENTER);


		// 5 construction of the graph panel on bottom part

		GraphBuilderV2 externalGraphBuilder = new GraphBuilderV2("Display Sequence on external display");
		// updateSequenceDisplay uses this panel's current display type and verticalBar, so the
		// external chart follows the chart type selected in the main panel.
		updateSequenceDisplay(seqTable, externalGraphBuilder);
		JFreeChart resultsChart = externalGraphBuilder.getChart();
		JPanel extGraphPanel = GraphBuilderV2.buildChartPanel(resultsChart);
		extGraphPanel.setBackground(STGraphicChart.VeryLightGray95percent.getColor());
		border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().RESULTS_CHART_PANEL)); // css bold
		setDefaultTitleBorder(border);
		extGraphPanel.setBorder(border);
		displayFrame.add(extGraphPanel, BorderLayout.SOUTH);

		displayFrame.setLocationRelativeTo(frame);
		displayFrame.setSize(800, 600);
		displayFrame.setVisible(true);
	}

	/**
	 * Restyles an existing titled border in place: a matte top line and title text in the same
	 * color, with justification from GraphicalSetting.
	 */
	private void setTitleBorder(TitledBorder titledBorder, Color color) {

		titledBorder.setBorder(GraphicalSetting.getColoredMatteTopBorder(color));
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(color);

	}

	/**
	 * Same restyle with the blue top line and the default title color, used for the external
	 * window's borders.
	 */
	private void setDefaultTitleBorder(TitledBorder titledBorder) {

		titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());

	}


	/*
	 * Define the action to do on the sequenceTable when clicking or double clicking
	 */
	private transient MouseAdapter actionMouseListener = new MouseAdapter() {
		// A single left click only refreshes button states for the new selection. A double click
		// opens the edit dialog filled with the row's values. When the dialog is accepted, the row
		// is replaced, results are refreshed, the configuration is marked modified and an EDIT
		// action with the row and both serialized steps is recorded.
		@Override
		public void mouseClicked(MouseEvent mouseEvent)
		{
			if (mouseEvent.getButton() == MouseEvent.BUTTON1)
			{
				if (mouseEvent.getClickCount() == 1)
				{
					enableButtons();
				}
				else if (mouseEvent.getClickCount() == 2)
				{
					/*
					 * A dialog box is displayed for a double click
					 */

					powerInfo.ensureCaseTableIsValid();

					// Nothing happens when the double click leaves no row selected.
					if (sequenceTable.getSelectedRow() >= 0)
					{
						List<String> rowValues = new ArrayList<>();
						TableModel tableModel = sequenceTable.getModel();

						int tableModelSize = tableModel.getColumnCount();
						for (int index = 0; index < tableModelSize; index++)
						{
							Object currentObject = tableModel.getValueAt(sequenceTable.getSelectedRow(), index);
							// Each cell is turned into a string with toString, so every cell of
							// the selected row must be non-null.
							rowValues.add(currentObject.toString());
						}

						int index = sequenceTable.getSelectedRow();
						// The step is captured before the dialog so the EDIT action can hold its
						// state from before the change.
						AbstractPowerStep stepBefore = sequenceTable.makePowerStep(index);

						int[] stepDialogPanelSizes = new int[]{stepDialogLeftPanelWidth, stepDialogLeftPanelHeight, stepDialogRightPanelWidth, stepDialogRightPanelHeight};
						String context = sequenceTable.getContext(PowerMsg.get().EDIT_STEP_WINDOW);

						// The first row has no step before it, so transitions are only checked
						// when editing row 1 or later.
						boolean checkTransitionsRequired = isCheckerSelected() && (sequenceTable.getSelectedRow() > 0);
						boolean useCaseListOk = true;

						// The SMPS data of the step before is prepared separately from the
						// transition checker, using the selected row.
						if (powerInfo.isMcuWithSmps() && powerInfo.isSmpsTransitionCheckerEnabled()) {
							prepareSmpsChecker(sequenceTable.getSelectedRow());
						}

						if (checkTransitionsRequired) {
							prepareChecker(sequenceTable.getSelectedRow());
							resetUseCasesList(context);

							// If the step before leaves no valid use case, an error is shown and
							// no dialog opens.
							useCaseListOk = powerInfo.getNumberOfAvailableUseCases() != 0;

							if( ! useCaseListOk ) {
								GuiUtils.showOptionDialog(frame, PowerMsg.get().IMPOSSIBLE_STEP_EDITION_MESSAGE,
										PowerMsg.get().IMPOSSIBLE_STEP_EDITION_WINDOW,
										JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
							}
						} else {
							powerInfo.resetUseCasesList();

						}

						if (useCaseListOk) {
							dialogWindows = PowerStepDialogFactory.getStepDialog(frame, rowValues, stepDialogPanelSizes,
									PowerMsg.get().EDIT_STEP_WINDOW, PowerMsg.get().OK_BUTTON,
									checkTransitionsRequired, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, powerInfo.isSmpsTransitionCheckerEnabled());
							rowValues.clear();

							try {
								// When getAddFlag is false nothing changes. The step number passed
								// is the selected row plus one, so row 2 gives 3.
								if (dialogWindows.getAddFlag()) { //In edit mode, there's no "add" so only "cancel" is tested
									updateStepDialogSizes();
									// The edited row's cell value is reset to 1000 before the row
									// is replaced.
									cellStatusInStep[sequenceTable.getSelectedRow()] = 1000;
									AbstractPowerStep stepAfter = StepFactory.getStep(sequenceTable.getSelectedRow() + 1, dialogWindows);
									sequenceTable.editRow(stepAfter);
									sequenceTable.revalidate();
									checkBatteryStillCompatible();
									updateResults();
									setConfigToModified();
									powerInfo.resetUseCasesList();

									// EDIT action format: row, then the serialized step before and
									// after, separated by semicolons.
									String action = "EDIT;" + sequenceTable.getSelectedRow() + ";" + stepBefore.serialize() + ";" + stepAfter.serialize();
									undoRedoManager.add(action);
									enableUndoRedoButtons();

								}
								dialogWindows = null;
							}
							catch(Exception exception)
							{
								Traces.exceptionTrace("1 Exception due to the closing of the window: " + exception.getMessage());
							}
							// Runs whether the step was applied, discarded or failed with a traced
							// exception.
							PowerStepDialog.resetStaticValues();
						}
					}
				}
			}
		}
	};

	/**
	 * Resets the use-case list with false, then limits it to the modes allowed after the step
	 * before. The context string is passed only when the previous mode contains WU_FROM_STOP;
	 * otherwise an empty context is used.
	 */
	private void resetUseCasesList(String context) {
		powerInfo.resetUseCasesList(false);
		if (lastModeInSequence.contains("WU_FROM_STOP")) {
			powerInfo.setValidStepsForTransition(lastModeInSequence, lastRangeInSequence, context);
		}
		else {
			powerInfo.setValidStepsForTransition(lastModeInSequence, lastRangeInSequence, "");
		}
	}


	private ActionListener actionAddStepButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			addStep();
		}
	};

	/**
	 *  A dialog box is displayed and the values are empty
	 */
	public void addStep() {

		// Report usage to the analytics plugin when present
		PluginView analytics = PluginManage.getPlugin("AnalyticsPlugin");
		if (analytics != null) {
			analytics.getSpecificTask(0, "pcc step");
		}
		// The case table is made valid before the context is read and the dialog is built from it.
		powerInfo.ensureCaseTableIsValid();
		int[] stepDialogPanelSizes = new int[]{stepDialogLeftPanelWidth, stepDialogLeftPanelHeight, stepDialogRightPanelWidth, stepDialogRightPanelHeight};
		String context = sequenceTable.getContext("Add Step");
		// The checker limits the new step only when a step already exists. prepareChecker reads
		// the last row (index rowCount - 1), because the new step is appended.
		boolean checkTransitionsRequired =  isCheckerSelected() && (sequenceTable.getModel().getRowCount() > 0);
		boolean useCaseListOk = true;

		if (powerInfo.isMcuWithSmps() && powerInfo.isSmpsTransitionCheckerEnabled()) {
			prepareSmpsChecker(sequenceTable.getRowCount());
		}

		if (checkTransitionsRequired) {
			prepareChecker(sequenceTable.getRowCount());
			resetUseCasesList(context);

			useCaseListOk = powerInfo.getNumberOfAvailableUseCases() != 0;

			if( ! useCaseListOk ) {
				GuiUtils.showOptionDialog(frame, PowerMsg.get().IMPOSSIBLE_STEP_ADDITION_MESSAGE,
						PowerMsg.get().IMPOSSIBLE_STEP_ADDITION_WINDOW,
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
			}
		}
		else {
			Traces.debugTrace("[PowerOutPanel/addStep] here1");
			powerInfo.resetUseCasesList();
		}

		if (useCaseListOk) {
			dialogWindows = PowerStepDialogFactory.getStepDialog(frame, stepDialogPanelSizes, PowerMsg.get().NEW_STEP_WINDOW,
					PowerMsg.get().ADD_BUTTON, checkTransitionsRequired, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, powerInfo.isSmpsTransitionCheckerEnabled());

			try {
				if (dialogWindows.getAddFlag()) {
					updateStepDialogSizes();
					// The new step number is the row count plus one, so 4 existing rows give 5.
					AbstractPowerStep newStep = StepFactory.getStep(sequenceTable.getRowCount() + 1, dialogWindows);
					sequenceTable.addRow(newStep);
					sequenceTable.revalidate();
					checkBatteryStillCompatible();
					updateResults();
					setConfigToModified();
					Traces.debugTrace("[PowerOutPanel/addStep] here2");
					powerInfo.resetUseCasesList();

					// ADD records only the serialized step. duplicateStep records the same kind of
					// action.
					String action = "ADD;" + newStep.serialize();
					undoRedoManager.add(action);
					enableUndoRedoButtons();
				}
				dialogWindows = null;
			} catch (Exception exception) {
				Traces.exceptionTrace("2 Exception due to the closing of the window: " + exception.getMessage());
			}
			PowerStepDialog.resetStaticValues();
		}

	}

	/**
	 * Buttons, tooltips and the static plugin menu items all follow the manager's availability
	 * flags. This must be called after every change to the undo history.
	 */
	private void enableUndoRedoButtons() {
		boolean isUndoAvailable = undoRedoManager.isUndoAvailable();
		boolean isRedoAvailable = undoRedoManager.isRedoAvailable();

		undoButton.setEnabled(isUndoAvailable);
		if (isUndoAvailable) {
			undoButton.setToolTipText(PowerMsg.get().UNDO_TOOLTIP);
		}
		else {
			undoButton.setToolTipText(null);
		}

		redoButton.setEnabled(isRedoAvailable);
		if (isRedoAvailable) {
			redoButton.setToolTipText(PowerMsg.get().REDO_TOOLTIP);
		}
		else {
			redoButton.setToolTipText(null);
		}

		// Update menu
		PowerPluginView.undoMenuItem.setEnabled(isUndoAvailable);
		PowerPluginView.redoMenuItem.setEnabled(isRedoAvailable);
	}


	/**
	 * Called before opening the step window, keeps the last used Mode and Range
	 * @param index
	 */
	private void prepareChecker(int index) {
		// Reads the step just before index. Callers pass the selected row when editing or the row
		// count when appending. The non-empty check stops an append to an empty table from reading
		// index -1.
		if (isCheckerSelected() && (sequenceTable.getRowCount() > 0)) {
			lastModeInSequence = sequenceTable.getMode(index -1);
			lastRangeInSequence = sequenceTable.getRange(index -1);
		}
	}

	/**
	 * Unlike prepareChecker, this sets the stored mode, range and SMPS mode to empty strings when
	 * there is no step before (index 0 or an empty table). The cast requires the table to be a
	 * SequenceTableSmps whenever the MCU has an SMPS and its checker is on.
	 */
	private void prepareSmpsChecker(int index) {
		if (powerInfo.isMcuWithSmps() && powerInfo.isSmpsTransitionCheckerEnabled()) {
			if ( (sequenceTable.getRowCount() > 0) && (index > 0 ) ) {
				lastModeInSequence = sequenceTable.getMode(index -1);
				lastRangeInSequence = sequenceTable.getRange(index -1);
				lastSmpsModeInSequence = ((SequenceTableSmps) sequenceTable).getSmps(index -1);
			}
			else {
				lastModeInSequence = "";
				lastRangeInSequence = "";
				lastSmpsModeInSequence = "";
			}
		}
	}


	/**
	 * Checks each adjacent pair (0,1), (1,2) and so on with powerInfo, stores each result on the
	 * second step and adds a log block. Any failed pair makes the state RED, otherwise GREEN. With
	 * one step, that step's SMPS mode is checked instead. With no steps the state is GREEN and the
	 * log is empty. Without an SMPS or with its checker disabled the state is not changed. Borders
	 * are repainted in every case.
	 */
	private void checkCurrentSmpsSequence() {
		int i;
		if (powerInfo.isMcuWithSmps() && powerInfo.isSmpsTransitionCheckerEnabled()) {
			if (sequenceTable != null) {
				int nbSteps = sequenceTable.getModel().getRowCount();
				if (nbSteps > 1) {
					boolean checkIsOk = true;
					clearSmpsStepStatus();
					boolean isValid;

					logForSmpsTransitions.setEnabled(true);
					logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_ON_TOOLTIP);

					checkerSmpsLog = PowerMsg.get().RESULTS_FOR_SEQ_CHECKER  + " " + MxSystem.getMxMcu().getName() + ")\n";

					int step1 = 0;
					int step2 = 1;
					int offset = 1; // Displayed number of the second step is its index plus offset
					for (i = 0; i < nbSteps - 1; i++) {
						isValid = powerInfo.checkOneSmpsTransition((SequenceTableSmps) sequenceTable, step1, step2);
						checkIsOk = isValid && checkIsOk;
						stepSmpsStatus[step2] = isValid; // status is stored on the destination step
						String step1Mode = sequenceTable.getMode(step1);
						String step1Range = sequenceTable.getRange(step1);
						String step1Smps = ((SequenceTableSmps) sequenceTable).getSmps(step1);
						String step2Mode = sequenceTable.getMode(step2);
						String step2Range = sequenceTable.getRange(step2);
						String step2Smps = ((SequenceTableSmps) sequenceTable).getSmps(step2);

						// The line shows the destination index and that index plus one, so pair
						// (0,1) is logged as steps 1 and 2, the 1-based numbers.
						String s1 = String.format("%n  %s %d (%s, %s, %s) %s %d (%s, %s, %s)%n", PowerMsg.get().CHECK_TR_BTW_STEP_CHECKER, step2,
								step1Mode, step1Range, step1Smps, PowerMsg.get().AND_STEP_CHECKER, step2 + offset, step2Mode, step2Range, step2Smps);
						checkerSmpsLog = checkerSmpsLog + s1;
						String s2 = powerInfo.getSmpsLogForOneTransition();
						checkerSmpsLog = checkerSmpsLog + s2;
						String message;
						if (isValid) {
							message = "  ==================== " + PowerMsg.get().TR_ALLOWED_CHECKER + "\n";

						}
						else {
							message = "  ==================== " + PowerMsg.get().TR_IMPOSSIBLE_CHECKER + "\n";
						}
						checkerSmpsLog = checkerSmpsLog + message;
						step1++;
						step2++;
					}
					if (! checkIsOk) {
						checkerSmpsColor = "RED";
					}
					else {
						checkerSmpsColor = "GREEN";
					}
				}
				else {
					logForSmpsTransitions.setEnabled(false);
					logForSmpsTransitions.setToolTipText(PowerMsg.get().SMPS_CHECKER_LOG_OFF_TOOLTIP);
					boolean checkIsOk = true;
					checkerSmpsLog = "";
					if (nbSteps == 1) {
						checkIsOk = powerInfo.checkSmpsModeOfOneStep((SequenceTableSmps) sequenceTable);
					}
					if (! checkIsOk) {
						checkerSmpsColor = "RED";
					}
					else {
						checkerSmpsColor = "GREEN";
					}
				}
			}
			else {
				checkerSmpsColor = "GRAY";
			}
		}


		setSequenceBorderColor();
	}

	/**
	 * Same pair-by-pair scan as the SMPS checker but using checkOneTransition. Fewer than two
	 * steps gives GRAY with an empty log, and a checker that is off or a missing table also gives
	 * GRAY. Any exception is traced and not rethrown, so the state and log stay as they were when
	 * it was thrown.
	 */
	private void checkCurrentSequence() {
		int i;
		try {

			// When the checker is off or the table is missing, the checker color is reset.
			if (isCheckerSelected() && (sequenceTable != null)) {
				int nbSteps = sequenceTable.getModel().getRowCount();
				if (nbSteps > 1) {
					logForTransitions.setEnabled(true);
					logForTransitions.setToolTipText(PowerMsg.get().TRANSITIONS_CHECKER_LOG_ON_TOOLTIP);
					String step1Mode, step1Range;
					String step2Mode, step2Range;
					clearStepStatus();
					checkerLog = PowerMsg.get().RESULTS_FOR_SEQ_CHECKER + " " + MxSystem.getMxMcu().getName() + ")\n";
					boolean checkIsOk;
					boolean changetitle = false;
					String s1;
					String s2;
					String message;
					int step1 = 0;
					int step2 = 1;
					int offset = 1; // Displayed number of the second step is its index plus offset
					for (i = 0; i < nbSteps - 1; i++) {
						step1Mode = sequenceTable.getMode(step1);
						step1Range = sequenceTable.getRange(step1);
						step2Mode = sequenceTable.getMode(step2);
						step2Range = sequenceTable.getRange(step2);

						// Same numbering as the SMPS log: comparing indices 2 and 3 prints steps 3
						// and 4.
						s1 = "\n  " + PowerMsg.get().CHECK_TR_BTW_STEP_CHECKER + " " + step2 + " (" + step1Mode + ", " + step1Range + ")" + " " +
								PowerMsg.get().AND_STEP_CHECKER + " " + (step2 + offset) + " (" + step2Mode + ", " + step2Range + ")" + "\n";

						checkerLog = checkerLog + s1;

						checkIsOk = powerInfo.checkOneTransition(sequenceTable, step1, step2);

						s2 = powerInfo.getLogForOneTransition();
						checkerLog = checkerLog + s2;


						if (checkIsOk) {
							message = "  ==================== " + PowerMsg.get().TR_ALLOWED_CHECKER + "\n";
						}
						else {
							message = "  ==================== " + PowerMsg.get().TR_IMPOSSIBLE_CHECKER + "\n";
							changetitle = true;

						}
						stepStatus[step2] = checkIsOk; // status is stored on the destination step
						checkerLog = checkerLog + message;

						step1++;
						step2++;
					}

					if (changetitle) {
						checkerColor = "RED";
					}
					else {
						checkerColor = "GREEN";
					}

				}
				else {
					checkerColor = "GRAY";
					checkerLog = "";
					logForTransitions.setEnabled(false);
					logForTransitions.setToolTipText(PowerMsg.get().TRANSITIONS_CHECKER_LOG_OFF_TOOLTIP);
				}
			}
			else {
				checkerColor = "GRAY";
			}
			setSequenceBorderColor();
		}
		catch (Exception e) {
			Traces.exceptionTrace("Exception " + e.getClass().toString() + " caught in checkCurrentSequence");
		}
	}

	/**
	 * Resets every slot, not just the rows in use, to allowed.
	 */
	private void clearStepStatus() {
		for (int i = 0; i < MAX_STEPS_IN_SEQUENCE; i++) {
			stepStatus[i] = true;
		}
	}

	/**
	 * Resets from offset to the end only, so steps already in the table when appending keep their
	 * values: offset 3 leaves indices 0 to 2 untouched.
	 */
	private void clearCellsStatusInStep(int offset) {
		for (int i = offset; i < MAX_STEPS_IN_SEQUENCE; i++) {
			cellStatusInStep[i] = 1000;
		}

	}

	/**
	 * A result of 0 from checkBatteryCompatibilityWithSteps counts as compatible (Yes); any other
	 * value sets No. A null table also leaves 0 and so gives Yes.
	 */
	private void checkBatteryStillCompatible() {
		int stepIndex = 0;

		if (sequenceTable != null) {
			stepIndex = sequenceTable.checkBatteryCompatibilityWithSteps(0);
		}

		if (stepIndex == 0) {
			PowerBattery.getPowerBattery().setCompatibility("Yes");
		}
		else {
			PowerBattery.getPowerBattery().setCompatibility("No");
		}
	}

	private transient ActionListener actionDeleteStepButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			deleteStep();
		}
	};

	/**
	 * Deletes the selected step after confirmation by the user
	 */
	public void deleteStep() {
		// Acts only when exactly one row is selected and the user answers yes. After the removal,
		// battery compatibility, results and the modified flag are refreshed.
		int[] rowsToDelete = sequenceTable.getSelectedRows();
		int nbOfSelectedRows = rowsToDelete.length;
		int answer;
		if (nbOfSelectedRows == 1) {
			answer = GuiUtils.showOptionDialog(frame, PowerMsg.get().SELECTED_STEP_DELETION_MESSAGE, PowerMsg.get().DELETE_STEP_WINDOW,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
			if (answer == JOptionPane.YES_OPTION) {
				deleteSteps(rowsToDelete);
				sequenceTable.revalidate();
				checkBatteryStillCompatible();
				updateResults();
				setConfigToModified();
			}

		}
	}

	/**
	 * Indices move down after each removal, so j subtracts the number already removed: rows {2,5}
	 * remove index 2, then index 4. Each removal records DELETE with nbUps (rows now after that
	 * position), the step and its original row. With 6 rows, deleting row 2 leaves 5, so nbUps is
	 * 3.
	 */
	private void deleteSteps(int[] rowsToDelete) {
		AbstractPowerStep powerStep;
		int i = 0;
		int j = 0;
		while (i < rowsToDelete.length ) {
			int index = rowsToDelete[i] - j;
			powerStep = sequenceTable.makePowerStep(index);
			sequenceTable.removeItem(index);
			int nbUps = sequenceTable.getRowCount() - rowsToDelete[i];

			String action = "DELETE;" + nbUps + ";" + powerStep.serialize() + ";" + rowsToDelete[i];
			undoRedoManager.add(action);
			enableUndoRedoButtons();
			i++;
			j = j + 1;
		}
	}


	private transient ActionListener actionDuplicateStepButton = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			duplicateStep();
		}
	};


	/**
	 * Called when the user clicks on the duplicateStepButton in the firstPanel.
	 * It duplicates the selected row.
	 */
	public void duplicateStep() {
		// Reopens the edit dialog filled with the selected row and appends the confirmed result as
		// a new step. Transition limits use the last row as the step before, because the copy goes
		// at the end. If no use case remains, an error is shown and nothing is added.
		int nbOfSelectedRows = sequenceTable.getSelectedRows().length;
		int answer;
		String title = PowerMsg.get().DUPLICATED_STEP_WINDOW;

		if (nbOfSelectedRows == 1) {

			String textToDisplay = PowerMsg.get().SELECTED_STEP_DUPLICATION_MESSAGE;
			answer = GuiUtils.showOptionDialog(frame, textToDisplay, title,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
			if (answer == JOptionPane.YES_OPTION) {

				//Retrieve the row to reuse it
				List<String> rowValues = new ArrayList<>();
				TableModel tableModel = sequenceTable.getModel();

				int tableModelSize = tableModel.getColumnCount();
				for (int index = 0; index < tableModelSize; index++) {
					Object currentObject = tableModel.getValueAt(sequenceTable.getSelectedRow(), index);
					rowValues.add(currentObject.toString());
				}
				int[] stepDialogPanelSizes = new int[]{stepDialogLeftPanelWidth, stepDialogLeftPanelHeight, stepDialogRightPanelWidth, stepDialogRightPanelHeight};
				String context = sequenceTable.getContext("Duplicate Step");
				// The checkbox state is used directly here, although enableDuplicateButton keeps
				// the button disabled while the checker is on.
				boolean checkTransitionsRequired = isCheckerSelected();
				boolean useCaseListOk = true;

				if (powerInfo.isMcuWithSmps() && powerInfo.isSmpsTransitionCheckerEnabled()) {
					prepareSmpsChecker(sequenceTable.getRowCount());
				}

				if (checkTransitionsRequired) {
					prepareChecker(sequenceTable.getRowCount());
					resetUseCasesList(context);

					useCaseListOk = powerInfo.getNumberOfAvailableUseCases() != 0;

					if( ! useCaseListOk ) {
						GuiUtils.showOptionDialog(frame, "Please disable the transitions checker before duplicating that step!",
								"Impossible Step Duplication",
								JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
					}
				} else {
					powerInfo.resetUseCasesList();
				}

				if (useCaseListOk) {
					dialogWindows = PowerStepDialogFactory.getStepDialog(frame, rowValues, stepDialogPanelSizes,
							PowerMsg.get().EDIT_STEP_WINDOW, PowerMsg.get().OK_BUTTON,
							checkTransitionsRequired, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, powerInfo.isSmpsTransitionCheckerEnabled());

					try
					{
						if (dialogWindows.getAddFlag())
						{
							updateStepDialogSizes();
							AbstractPowerStep newStep = StepFactory.getStep(sequenceTable.getRowCount() + 1, dialogWindows);
							sequenceTable.addRow(newStep);
							sequenceTable.revalidate();
							checkBatteryStillCompatible();
							updateResults();
							setConfigToModified();

							String action = "ADD;" + newStep.serialize();
							undoRedoManager.add(action);
							enableUndoRedoButtons();

						}
						dialogWindows = null;
					} catch (Exception exception) {
						Traces.exceptionTrace("3 Exception due to the closing of the window: " + exception.getMessage());
					}
					PowerStepDialog.resetStaticValues();
				}
			}
		}
	}

	/**
	 * Copies the four sizes the dialog reports, in the order left width, left height, right width,
	 * right height, matching the array given when it opened. It must run while dialogWindows is
	 * still set.
	 */
	private void updateStepDialogSizes() {
		int[] sizes = dialogWindows.getSizes();
		stepDialogLeftPanelWidth  = sizes[0];
		stepDialogLeftPanelHeight = sizes[1];
		stepDialogRightPanelWidth = sizes[2];
		stepDialogRightPanelHeight= sizes[3];
	}



	private transient ActionListener actionStepUpButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			upStep();
		}
	};

	/**
	 * Called when the user clicks on the upButton in the firstPanel.
	 * the selected row is moved one row up.
	 */
	public void upStep() {
		// Needs exactly one selected row that is not already first. UP records the original index.
		int nbOfSelectedRows = sequenceTable.getSelectedRows().length;

		if (nbOfSelectedRows == 1) {
			int index = sequenceTable.getSelectedRow();
			if (index > 0) {
				sequenceTable.upRows(index);
				sequenceTable.revalidate();
				updateResults();
				setConfigToModified();

				String action = "UP;" + index;
				undoRedoManager.add(action);
				enableUndoRedoButtons();


			}
		}
	}

	private transient ActionListener actionStepDownButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			downStep();
		}
	};

	/**
	 * Called when the user clicks on the downButton in the firstPanel.
	 * the selected row is moved one row down.
	 */
	public void downStep() {
		// Needs exactly one selected row that is not already last. DOWN records the original
		// index.
		int nbOfSelectedRows = sequenceTable.getSelectedRows().length;
		if (nbOfSelectedRows == 1) {
			int index = sequenceTable.getSelectedRow();
			if (index != sequenceTable.getRowCount() - 1) {
				sequenceTable.downRows(index);
				sequenceTable.revalidate();
				updateResults();
				setConfigToModified();

				String action = "DOWN;" + index ;
				undoRedoManager.add(action);
				enableUndoRedoButtons();

			}
		}
	}

	private transient ActionListener actionUndoButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			undo();
		}
	};

	/**
	 * Action triggered on the 'undo' button
	 */
	public void undo() {
		// After the manager changes the table, everything derived from it is refreshed: results,
		// the modified flag, undo and redo buttons, the transition checker and the group colors.
		undoRedoManager.undo();
		sequenceTable.revalidate();
		updateResults();
		setConfigToModified();

		enableUndoRedoButtons();
		checkCurrentSequence();
		setCheckersBorderColor();
	}

	private transient ActionListener actionRedoButton = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			redo();
		}
	};

	/**
	 * Action triggered on the 'redo' button
	 */
	public void redo() {
		// Same refresh sequence as undo, in the same order, after the manager reapplies an action.
		undoRedoManager.redo();
		sequenceTable.revalidate();
		updateResults();
		setConfigToModified();

		enableUndoRedoButtons();
		checkCurrentSequence();
		setCheckersBorderColor();
	}


	/**
	 * The sequence time is read once and passed to each label update; a time that is not positive
	 * makes them show the empty-sequence warning. The temperature is formatted with %d, so it must
	 * be an integer: 25 shows as 25°C.
	 */
	private void updateResultPanel() {
		float sequenceTime = sequenceTable.getSequenceTime();
		sequenceTemperatureValueLabel.setText(String.format("%d%sC", powerInfo.getTemperature(), "\u00b0"));
		updateSequenceTotalTime(sequenceTime);
		updateAverageCurrentTotal(sequenceTime);
		updateAverageDmipsLabel(sequenceTime);
		updateBatteryLifeEstimation();

	}

	/**
	 * A positive time shows the time text followed by " / " and the smallest TA_MAX with °C, for
	 * example "... / 85.0 °C". When junction temperature is supported only the time is shown.
	 */
	private void updateSequenceTotalTime(float sequenceTotalTimeValue) {

		if( sequenceTotalTimeValue > 0) { //Normal result
			float taMax  = Calculation.minFloatInList(sequenceTable.getTaMaxtList());
			String totalTimeValue = ConversionUnit.timeStringConversion(sequenceTotalTimeValue);
			String topLeftValue = totalTimeValue + " / " + Float.toString(taMax) + " " + "\u00b0" + "C";
			if (powerInfo.isJunctionTemperatureFeatureSupported()) {
				topLeftValue = totalTimeValue;
			}
			sequenceTotalTimeValueLabel.setText(topLeftValue);
		}
		else { // Impossible calculation
			sequenceTotalTimeValueLabel.setText(PowerMsg.get().EMPTY_SEQ_WARNING);
		}
		sequenceTotalTimeValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
	}

	/**
	 * The average comes from the step currents weighted by their times through Calculation. The
	 * text is also kept in averageCurrentTotalString for getAverageCurrentTotal.
	 */
	private void updateAverageCurrentTotal(float sequenceTotalTimeValue) {

		if( sequenceTotalTimeValue > 0) { //Normal result
			float averageCurrent = Calculation.averageCurrentResultOnLists(sequenceTable.getAverageCurrentList(), sequenceTable.getSequenceTimeList());
			averageCurrentTotalString = ConversionUnit.consumptionStringConversionTruncated(averageCurrent);
			averageCurrentValueLabel.setText(averageCurrentTotalString);
		}
		else { // Impossible calculation
			averageCurrentValueLabel.setText(PowerMsg.get().EMPTY_SEQ_WARNING);
		}
		averageCurrentValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
	}


	/**
	 * Main refresh after any table change. With at least one step it enables the sequence actions,
	 * recalculates the labels and puts in a newly built chart. With none it hides the results and
	 * chart and sets the transition state to GRAY. It then refreshes buttons and reruns the
	 * transition checker. On SMPS MCUs it forces the SMPS checker off while the SMPS is unused,
	 * then reruns that checker.
	 */
	public void updateResults() {
		int stepsNumber = sequenceTable.getRowCount();
		boolean visibleSequence = (stepsNumber > 0);
		Traces.debugTrace("[PowerOutPanel/updateResults] visibleSequence: " + visibleSequence);

		setEnabledForSaveSequence(visibleSequence);
		setEnabledForDeleteSequence(visibleSequence);
		setEnabledForDisplaySequence(visibleSequence);
		setEnabledForCompareSequence(visibleSequence);

		displayComboBox.setEnabled(visibleSequence);
		helpLabelOnDisplay.setEnabled(visibleSequence);
		barChartOptionComboBox.setEnabled(visibleSequence);
		resultPanel.setVisible(visibleSequence);
		curvePanel.setVisible(visibleSequence);

		if (visibleSequence) {
			updateResultPanel();
			resultPanel.revalidate();
			// The old chart is removed first so curvePanel never holds two charts.
			if (graphPanel != null) {
				curvePanel.remove(graphPanel);
			}
			graphPanel = updateSequenceDisplay(sequenceTable, graphBuilder);
			curvePanel.add(graphPanel);
		}
		else {
			checkerColor = "GRAY";
		}
		enableButtons();
		checkCurrentSequence();

		if (powerInfo.isMcuWithSmps()) {
			PowerSmps powerSmps = PowerSmps.getPowerSmps();
			boolean iUsed = powerSmps.isUsed();
			boxForSmpsTransitions.setEnabled(iUsed);
			if  (! iUsed) { // Lock state in that case
				boxForSmpsTransitions.setSelected( false);
				powerInfo.setSmpsTransitionCheckerFlag(false);
			}
			checkCurrentSmpsSequence();
		}
	}

	/**
	 * Each setEnabledFor method keeps a toolbar button, its plugin menu item and its tooltip
	 * together; a disabled button gets no tooltip.
	 */
	private void setEnabledForLoadSequence(boolean b) {
		loadSequenceButton.setEnabled(b);
		PowerPluginView.loadSequenceMenuItem.setEnabled(b);
		if (b) {
			loadSequenceButton.setToolTipText(PowerMsg.get().LOAD_SEQ_TOOLTIP);
		}
		else {
			loadSequenceButton.setToolTipText(null);
		}
	}

	private void setEnabledForSaveSequence(boolean b) {
		Traces.debugTrace("[PowerOutPanel/setEnabledForDeleteSequence] b: " + b);
		saveSequenceButton.setEnabled(b);
		PowerPluginView.saveSequenceMenuItem.setEnabled(b);
		if (b) {
			saveSequenceButton.setToolTipText(PowerMsg.get().SAVE_SEQ_TOOLTIP);
		}
		else {
			saveSequenceButton.setToolTipText(null);
		}
	}

	private void setEnabledForDeleteSequence(boolean b) {
		deleteSequenceButton.setEnabled(b);
		PowerPluginView.deleteSequenceMenuItem.setEnabled(b);
		if (b) {
			deleteSequenceButton.setToolTipText(PowerMsg.get().DELETE_SEQ_TOOLTIP);
		}
		else {
			deleteSequenceButton.setToolTipText(null);
		}
	}

	private void setEnabledForDisplaySequence(boolean b) {
		extDisplayButton.setEnabled(b);
		PowerPluginView.displaySequenceMenuItem.setEnabled(b);
		if (b) {
			extDisplayButton.setToolTipText(PowerMsg.get().DISPLAY_SEQ_TOOLTIP);
		}
		else {
			extDisplayButton.setToolTipText(null);
		}
	}

	private void setEnabledForCompareSequence(boolean b) {
		compareSequenceButton.setEnabled(b);
		PowerPluginView.compareSequenceMenuItem.setEnabled(b);
		if (b) {
			compareSequenceButton.setToolTipText(PowerMsg.get().COMPARE_SEQ_TOOLTIP);
		}
		else {
			compareSequenceButton.setToolTipText(null);
		}
	}


	/**
	 * An incomplete configuration disables every step and sequence action and puts the select-VDD
	 * tooltip on the groups. Otherwise each button follows its own rule and loading is always
	 * allowed. Save, delete, display and compare are enabled again by updateResults, not here.
	 */
	private void enableButtons() {
		Traces.debugTrace("[PowerOutPanel/enableButtons] start");
		String selectVddFirst = PowerMsg.get().SELECT_VDD_TEMPERATURE_TOOLTIP;

		if(powerInfo.isIncomplete()) {
			stepButtons.getPanel().setToolTipText(selectVddFirst);
			sequenceButtons.getPanel().setToolTipText(selectVddFirst);
			mainPanel.setToolTipText(selectVddFirst);

			if (powerInfo.isExamplesFeatureSupported()) {
				examplesButton.setEnabled(false);
				examplesButton.setToolTipText(selectVddFirst);
			}
			addStepButton.setToolTipText(selectVddFirst);
			addStepButton.setEnabled(false);
			deleteStepButton.setToolTipText(null);
			deleteStepButton.setEnabled(false);
			duplicateStepButton.setToolTipText(null);
			duplicateStepButton.setEnabled(false);
			upButton.setToolTipText(null);
			upButton.setEnabled(false);
			downButton.setToolTipText(null);
			downButton.setEnabled(false);
			undoButton.setToolTipText(null);
			undoButton.setEnabled(false);
			redoButton.setToolTipText(null);
			redoButton.setEnabled(false);

			setEnabledForLoadSequence(false);
			setEnabledForSaveSequence(false);
			setEnabledForDeleteSequence(false);
			setEnabledForCompareSequence(false);
			setEnabledForDisplaySequence(false);
		}
		else {
			stepButtons.getPanel().setToolTipText(null);
			sequenceButtons.getPanel().setToolTipText(null);
			mainPanel.setToolTipText(null);
			enableAddStepButton();
			enableUpDownButtons();
			enableDuplicateButton();
			enableDeleteStepButton();
			enableUndoRedoButtons();

			setEnabledForLoadSequence(true);
		}
	}

	/**
	 * The checkbox is the only place the transition checker's on or off state is read from.
	 */
	private boolean isCheckerSelected() {
		return boxForTransitions.isSelected();
	}

	/**
	 * Duplicate is off while the transition checker is on, with a tooltip saying so. Otherwise it
	 * needs at least one step and a selected row.
	 */
	private void enableDuplicateButton() {
		int stepsNumber = sequenceTable.getModel().getRowCount();
		boolean checkerON = isCheckerSelected();

		if (!checkerON && (stepsNumber > 0)) {
			int[] selectedRows = sequenceTable.getSelectedRows();
			int nbOfSelectedRows = selectedRows.length;
			if (nbOfSelectedRows == 0) {
				duplicateStepButton.setEnabled(false);
				duplicateStepButton.setToolTipText(PowerMsg.get().SELECT_STEP_TOOLTIP);
			}
			else {
				duplicateStepButton.setEnabled(true);
				duplicateStepButton.setToolTipText(PowerMsg.get().DUPLICATE_STEP_TOOLTIP);
			}
		}
		else {
			duplicateStepButton.setEnabled(false);
			if(checkerON) {
				duplicateStepButton.setToolTipText(PowerMsg.get().DUPLICATE_STEP_DISABLED_TOOLTIP);
			}
			else {
				duplicateStepButton.setToolTipText(null);
			}
		}
	}

	/**
	 * Add and examples depend only on whether the configuration is complete.
	 */
	private void enableAddStepButton() {
		Traces.debugTrace("[PowerOutPanel/enableAddStepButton] start");

		if(powerInfo.isIncomplete()) {
			Traces.debugTrace("[PowerOutPanel/enableAddStepButton] addStepButton_false");
			addStepButton.setEnabled(false);
			addStepButton.setToolTipText(PowerMsg.get().SELECT_VDD_TEMPERATURE_TOOLTIP);
			if (powerInfo.isExamplesFeatureSupported()) {
				examplesButton.setEnabled(false);
				examplesButton.setToolTipText(PowerMsg.get().SELECT_VDD_TEMPERATURE_TOOLTIP);
			}
		}
		else {
			addStepButton.setEnabled(true);
			addStepButton.setToolTipText(PowerMsg.get().ADD_STEP_TOOLTIP);
			if (powerInfo.isExamplesFeatureSupported()) {
				examplesButton.setEnabled(true);
				examplesButton.setToolTipText(PowerMsg.get().EXAMPLE_BUTTON_TOOLTIP);
			}
		}
	}

	/**
	 * Delete needs at least one step and a selected row; an empty table also clears the tooltip.
	 */
	private void enableDeleteStepButton() {
		int stepsNumber = sequenceTable.getModel().getRowCount();

		if (stepsNumber > 0) {
			int[] selectedRows = sequenceTable.getSelectedRows();
			int nbOfSelectedRows = selectedRows.length;
			if (nbOfSelectedRows == 0) {
				deleteStepButton.setEnabled(false);
				deleteStepButton.setToolTipText(PowerMsg.get().SELECT_STEP_TO_DELETE_TOOLTIP);
			}
			else {
				deleteStepButton.setEnabled(true);
				deleteStepButton.setToolTipText(PowerMsg.get().DELETE_STEP_TOOLTIP);
			}
		}
		else {
			deleteStepButton.setEnabled(false);
			deleteStepButton.setToolTipText(null);
		}

	}

	/**
	 * Needs at least two steps. The first row can only move down and the last row only up; with a
	 * single step both buttons are off.
	 */
	private void enableUpDownButtons() {
		int stepsNumber = sequenceTable.getRowCount();

		if (stepsNumber > 1) {
			int[] selectedRows = sequenceTable.getSelectedRows();
			int nbOfSelectedRows = selectedRows.length;
			if (nbOfSelectedRows == 0) {
				upButton.setEnabled(false);
				upButton.setToolTipText(PowerMsg.get().MOVE_UP_STEP_TOOLTIP);
				downButton.setToolTipText(PowerMsg.get().MOVE_DOWN_STEP_TOOLTIP);
				downButton.setEnabled(false);
			}
			else {
				int index = sequenceTable.getSelectedRow();
				if (index == 0) {
					upButton.setEnabled(false);
					upButton.setToolTipText(PowerMsg.get().MOVE_UP_IMPOSSIBLE_TOOLTIP);
					downButton.setEnabled(true);
					downButton.setToolTipText(PowerMsg.get().STEP_DOWN_TOOLTIP);
				}
				else if (index == sequenceTable.getRowCount() - 1) {
					upButton.setEnabled(true);
					upButton.setToolTipText(PowerMsg.get().STEP_UP_TOOLTIP);
					downButton.setEnabled(false);
					downButton.setToolTipText(PowerMsg.get().MOVE_DOWN_IMPOSSIBLE_TOOLTIP);
				}
				else {
					upButton.setEnabled(true);
					upButton.setToolTipText(PowerMsg.get().STEP_UP_TOOLTIP);
					downButton.setEnabled(true);
					downButton.setToolTipText(PowerMsg.get().STEP_DOWN_TOOLTIP);
				}
			}
		}
		else {
			upButton.setEnabled(false);
			upButton.setToolTipText(null);
			downButton.setEnabled(false);
			downButton.setToolTipText(null);
		}
	}

	/**
	 * Builds the chart for the current display value with the given builder and returns its panel.
	 * The three bar chart types also pass verticalBar and a legend string to
	 * ipsConsoStackedBarChart. Unknown values fall back to the all-steps plot.
	 */
	private JPanel updateSequenceDisplay(AbstractSequenceTable seqTable, GraphBuilderV2 locGraphBuilder) {
		JPanel locGraphPanel = null;
		switch (display) {
		case ALL_STEPS_PLOT: //all steps plot current
			locGraphPanel = locGraphBuilder.xyLineAllStepsChart(seqTable);
			break;
		case RUN_LP_PLOT:
			locGraphPanel = locGraphBuilder.xyLineRunLPChart(seqTable);
			break;
		case RUN_LP_PIE3D:
			locGraphPanel = locGraphBuilder.runLPPieChart3D(seqTable);
			break;
		case ALL_MODES_PIE3D:
			locGraphPanel = locGraphBuilder.allModesPieChart3D(seqTable);
			break;
		case RUN_LP_AREA:
			locGraphPanel = locGraphBuilder.xyAreaRunLPChart(seqTable);
			break;
		case ALL_IPS:
			locGraphPanel = locGraphBuilder.ipsConsoStackedBarChart(PowerMsg.get().ALL_LEGEND, seqTable, verticalBar);
			break;
		case DIGITAL_IPS:
			locGraphPanel = locGraphBuilder.ipsConsoStackedBarChart(PowerMsg.get().DIGITAL, seqTable, verticalBar);
			break;
		case MIXED_ANALOG_IPS:
			locGraphPanel = locGraphBuilder.ipsConsoStackedBarChart(PowerMsg.get().WITH_ANALOG_PART_LEGEND , seqTable, verticalBar);
			break;
		case TA_MAX_CTE:
			locGraphPanel = locGraphBuilder.xyLineAllStepsTaMaxChart(seqTable);
			break;
		default:
			locGraphPanel = locGraphBuilder.xyLineAllStepsChart(seqTable);
			break;
		}
		return locGraphPanel;
	}




	/**
	 * Estimates battery life only when a battery is selected and at least one step draws a
	 * positive current from it: on-battery currents [0, 2.5] are computed, while [0, 0] show the
	 * no-step message. When some steps use no battery (a 0 in the list), the label tooltip gives
	 * the average over steps on battery. A compatibility of No adds a warning after the value.
	 */
	public void updateBatteryLifeEstimation() {
		String batteryName = PowerBattery.getPowerBattery().getName();

		if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
			String batteryWarning = "";
			float batteryCapacity = PowerBattery.getPowerBattery().getTotalCapacity();
			float batterySelfDischarge = PowerBattery.getPowerBattery().getSelfDischarge();

			List<Float> stepsOnBattery = sequenceTable.getAverageCurrentListOnBattery();
			boolean computeBatteryLifeEstimation = false;
			for (Float stepValue : stepsOnBattery) {
				if (stepValue > 0) {  // Properly display No battery life value when all steps are using no battery
					computeBatteryLifeEstimation = true;
					break;
				}
			}
			highlightValueLabel(lifeEstimationValueLabel);
			if (computeBatteryLifeEstimation) {
				Float averageCurrentOnBattery = Calculation.averageCurrentResultOnLists(stepsOnBattery, sequenceTable.getSequenceTimeList());
				batteryLifeEstimation = Calculation.getBatteryLifeEstimation(batteryCapacity, batterySelfDischarge, averageCurrentOnBattery);
				if (stepsOnBattery.contains(0f)) {
					String tooltip = ConversionUnit.consumptionStringConversion(averageCurrentOnBattery);
					lifeEstimationLabel.setToolTipText(PowerMsg.get().AVERAGE_CONSO_ONLY_ON_STEPS_USING_BATTERY_TOOLTIP + ": " + tooltip);
				}
				else {
					lifeEstimationLabel.setToolTipText(null);
				}
				checkBatteryStillCompatible();
				String batteryCompatibility = PowerBattery.getPowerBattery().getCompatibility();
				if (batteryCompatibility != null) {
					if (batteryCompatibility.equals("No")) {
						batteryWarning = " (" + PowerMsg.get().BATTERY_NOT_GARANTEED_TOOLTIP + ") ";
					}
					if ((batteryCompatibility.equals("Yes")) || (batteryCompatibility.equals("NoBatterySelected"))) {
						batteryWarning = "";
					}
				}
				lifeEstimationValueLabel.setText(
						SharedServices.getLifeEstimation(ConversionUnit.getBatteryLifeEstimation(batteryLifeEstimation)) + batteryWarning);
				lifeEstimationValueLabel.setToolTipText(batteryWarning);
			}
			else { // No battery life to compute as no steps uses the battery
				lifeEstimationValueLabel.setText(PowerMsg.get().NO_STEP_USING_SELECTED_BATTERY_MESSAGE);
				lifeEstimationLabel.setToolTipText(null);
			}
		}
		else {
			// With no battery the value is shown in the lowlight style and compatibility is set to
			// NoBatterySelected.
			lifeEstimationValueLabel.setText(PowerMsg.get().NO_BATTERY_SELECTED);
			PowerBattery.getPowerBattery().setCompatibility("NoBatterySelected");
			lowlightValueLabel(lifeEstimationValueLabel);
		}
	}

	/**
	 * Asks before loading a sequence file. When the file's MCU matches the current one (ignoring
	 * case), titles starting with LOAD skip the question; other titles ask yes or no, and a
	 * refusal marks an open example editor as cancelled. When the MCU differs, a yes/no/cancel
	 * warning names both MCUs unless the title starts with "Load Example". Every path that
	 * continues loads with checkLoading true.
	 */
	private void loadStepsFromSequenceFile(int nbSteps, String windowsTitle) {
		Constant.LoadFileType fromExternalFile = Constant.LoadFileType.FROM_SEQUENCE_FILE;
		boolean checkLoading;
		String mcuFromFile = getProperty(fromExternalFile, "PCC", "MCU", "");
		String currentMcu = powerInfo.getMcu();
		int answer;
		if (mcuFromFile.equalsIgnoreCase(currentMcu)) {

			if ( ! windowsTitle.startsWith(LOAD)) { //if starts with Load, no warning message is displayed.

				String textToDisplay = PowerMsg.get().LOAD_SEQ_MESSAGE + "\n" +	PowerMsg.get().READY_FOR_UPDATE_MESSAGE;
				answer  = GuiUtils.showOptionDialog(frame, textToDisplay, windowsTitle,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
				if (answer != JOptionPane.YES_OPTION) {
					// exampleEditor is null unless the examples button was used once.
					if (powerInfo.isExamplesFeatureSupported() && exampleEditor != null) {
						exampleEditor.setSequenceLoadCancelled(true);
					}
					return;
				}
				checkLoading = true;
				if (powerInfo.isExamplesFeatureSupported() && exampleEditor != null) {
					exampleEditor.setSequenceLoadCancelled(false);
				}
			}
			else {//load sequence example so set to true
				checkLoading = true;
			}

		}
		else if ( ! windowsTitle.startsWith("Load Example")) { //otherwise Wrong MCU selected
			// message not displayed when an example is loaded
			String textToDisplay = PowerMsg.get().SEQ_IS_FOR_MESSAGE + " "
					+ mcuFromFile  + " "
					+ PowerMsg.get().WHILE_MCU_MESSAGE + " " + currentMcu + ".\n"
					+ PowerMsg.get().LOAD_MCU_MESSAGE + "\n" + PowerMsg.get().READY_FOR_UPDATE_MESSAGE;
			answer = GuiUtils.showOptionDialog(frame, textToDisplay, windowsTitle,
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			checkLoading = true;
		}
		else {
			checkLoading = true;
		}
		loadStepsInSequenceTable(checkLoading, Constant.LoadFileType.FROM_SEQUENCE_FILE, nbSteps, sequenceTable, windowsTitle);

	}

	/**
	 * Every time a step is added to the SequenceTable,
	 * 1/ Reset the array indicating the animated cells
	 * 2/ Call method in Sequence Table to add steps from various origins (Config file, sequence file, list of steps in memory, etc.)
	 */
	private void addStepsToSequenceTable(boolean checkLoading, Constant.LoadFileType fromFile, int nbSteps, AbstractSequenceTable seqTable, int offset, List<String> listOfChanges){
		clearCellsStatusInStep(offset);
		MxSystem.output().printMessage(PowerMsg.get().ADDING_STEP_MESSAGE);
		seqTable.addStepsToTable(checkLoading, fromFile, nbSteps, offset, listOfChanges);
	}

	/**
	 * Silent import: no question about existing steps, offset 0 and checkLoading true. No battery
	 * check or change report follows.
	 */
	public void importStepsFromConfigFile(int nbSteps) {
		importStepsFromConfigFile(Constant.LoadFileType.FROM_CONFIG_FILE, nbSteps, sequenceTable);
	}

	private void importStepsFromConfigFile(Constant.LoadFileType fromFile, int nbSteps, AbstractSequenceTable seqTable) {
		int offset = 0;
		boolean checkLoading = true;
		List<String> listOfChanges = new ArrayList<>();

		addStepsToSequenceTable(checkLoading, fromFile, nbSteps, seqTable, offset, listOfChanges);
	}

	/*
	 * Load the steps saved in the configuration file
	 */
	private void loadStepsFromConfigFile(int nbSteps, String windowTitle) {
		// Goes through loadStepsInSequenceTable with checkLoading false, so the existing-steps
		// question and the change report apply but the no-update notice does not.
		boolean checkLoading = false;
		loadStepsInSequenceTable(checkLoading, Constant.LoadFileType.FROM_CONFIG_FILE,  nbSteps,  sequenceTable, windowTitle);
	}

	/**
	 * When the table already has steps, the user picks keep (index 0, append), remove (index 1,
	 * clear first) or cancel (index 2, equal to CANCEL_OPTION). Closing the dialog also cancels.
	 * New steps go in at offset, the current row count, so kept steps stay in front.
	 */
	private void loadStepsInSequenceTable(boolean checkLoading, Constant.LoadFileType fromFile, int nbSteps,
			AbstractSequenceTable seqTable, String windowTitle) {
		int answer;
		int nbCurrentSteps = seqTable.getRowCount();
		Traces.debugTrace("[PowerOutPanel/loadStepsInSequenceTable] start");
		if (nbCurrentSteps > 0) {

			Object[] options = {PowerMsg.get().KEEP_STEPS_BUTTON,
					PowerMsg.get().REMOVE_STEPS_BUTTON,
					PowerMsg.get().CANCEL_BUTTON};
			String textToDisplay = "";
			String title = "";

			if (windowTitle.contains(LOAD)) {
				// For example titles the last character is used as the example number: a title
				// ending in 3 gives 3.
				String exampleNumberChar = String.valueOf(windowTitle.charAt(windowTitle.length()-1)); //Last char is the example number
				title = WARNING_WINDOW_TITLE_START + " load Example " + exampleNumberChar + " with existing steps!"; //To localize
				textToDisplay = String.format("%s%s %s, %s%s", "<html>", PowerMsg.get().BEFORE_LOADING_EXMAPLE_START_MESSAGE, exampleNumberChar, PowerMsg.get().BEFORE_LOADING_EXMAPLE_END_MESSAGE, "<html>");
			}
			else {
				title = PowerMsg.get().LOAD_SEQ_WARNING_WINDOW;
				textToDisplay = String.format("%s%s, %s%s", "<html>", PowerMsg.get().BEFORE_LOAD_MESSAGE, PowerMsg.get().BEFORE_LOADING_EXMAPLE_END_MESSAGE, "<html>");
			}
			answer = GuiUtils.showOptionDialogWithCustomOptions(frame, textToDisplay, title,
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE, options, options[0]);
			switch (answer) {
			case JOptionPane.CANCEL_OPTION:			//Fall-through
			case JOptionPane.CLOSED_OPTION:
				if (powerInfo.isExamplesFeatureSupported() && exampleEditor != null) {
					exampleEditor.setSequenceLoadCancelled(true);
				}
				return;
			case 1 ://Option to remove previous steps
				cleanSequenceTable();
				break;
			case JOptionPane.YES_OPTION ://Option to keep previous steps
			default:
				break;
			}
			setConfigToModified();
		}

		int offset = seqTable.getRowCount();
		String mcuFromFile = getProperty(fromFile, "PCC", "MCU", "");
		List<String> listOfChanges = new ArrayList<>();
		Traces.debugTrace("[PowerOutPanel/loadStepsInSequenceTable] call to addStepsToSequenceTable");
		addStepsToSequenceTable(checkLoading, fromFile, nbSteps, seqTable, offset, listOfChanges);

		// Battery compatibility is checked from offset, so only the newly added steps are tested.
		// It is only done when no configuration load is running and a battery is selected.
		if (!SharedServices.loadConfigStatus) {
			Traces.debugTrace("[PowerOutPanel/loadStepsInSequenceTable] loadConfigStatus: " + SharedServices.loadConfigStatus);
			String batteryNameString = PowerBattery.getPowerBattery().getName();
			if ( !batteryNameString.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {//battery in use at load of steps
				int check = 0;
				if (sequenceTable != null) {
					check = sequenceTable.checkBatteryCompatibilityWithSteps(offset);
				}
				if (check != 0) {
					PowerBattery.getPowerBattery().setCompatibility("No");
					listOfChanges.add(PowerMsg.get().WARNING + ": " + PowerMsg.get().BATTERY_SELECTED_MESSAGE + " ( "
							+ batteryNameString + " ) "	+ PowerMsg.get().SEEMS_NOT_COMPATIBLE_MESSAGE + "(" + check + ")");
				}
				else {
					PowerBattery.getPowerBattery().setCompatibility("Yes");
				}
			}
		}

		// Any recorded change produces a report headed by the file's MCU and the current MCU.
		// Otherwise a no-update notice appears for checked loads whose title does not contain
		// LOAD.
		if (!listOfChanges.isEmpty()) {
			listOfChanges.add(0, PowerMsg.get().DATA_UPDATED_MESSAGE + " " + mcuFromFile + " "
					+ PowerMsg.get().AND_LOADED_MESSAGE + " " + powerInfo.getMcu()
					+ " ) ");
			displayChanges(listOfChanges);
		}
		else if ((!SharedServices.loadConfigStatus) && checkLoading ) {
			if (! windowTitle.contains(LOAD)) {
				String textToDisplay = PowerMsg.get().NO_UPDATED_NEEDED_MESSAGE;
				GuiUtils.showOptionDialog(frame, textToDisplay, windowTitle,
						JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, Constant.ICON_IMAGE);
			}
		}

		// Loading a sequence file starts a new, empty undo history.
		if (fromFile == Constant.LoadFileType.FROM_SEQUENCE_FILE) { // Only triggered from 'Load Sequence' option or example option
			clearUndoRedoManager();
			setConfigToModified();
		}
	}

	/*
	 * Display messages upon the file loaded
	 */
	private void displayChanges(List<String> listOfChanges) {
		// Puts one change per line into a 980 by 550 window centred on the frame.
		String listOfChangesToDisplay = "";
		String textToDisplay = PowerMsg.get().UPDATE_DURING_SEQ_LOAD_MESSAGE;

		for (String oneChange : listOfChanges) {
			listOfChangesToDisplay = listOfChangesToDisplay + oneChange + "\n";
		}
		JFrame loadSeqChangesFrame = new DisplayChangesFrame(frame, textToDisplay, listOfChangesToDisplay);
		loadSeqChangesFrame.setIconImage(Constant.ICON_IMAGE);
		loadSeqChangesFrame.setSize(980, 550);
		loadSeqChangesFrame.setLocationRelativeTo(frame);
		loadSeqChangesFrame.setVisible(true);
	}

	private String getProperty(Constant.LoadFileType fromExternalFile, String prefix, String key, String defaultValue) {
		return SharedServices.getProperty(fromExternalFile, prefix, key, defaultValue);
	}

	/**
	 * The value comes from the table and, for the one series tested first, is capped by
	 * Calculation.capF1Dmips. A run step giving 0, or isL4SequenceWithRunStepWithoutDmips, shows a
	 * not-available text instead. The cast needs a SequenceTable for every series except the
	 * placeholder one. Any exception is traced and the label keeps its earlier text.
	 */
	private void updateAverageDmipsLabel(float sequenceTotalTimeValue) {

		try {

			if( sequenceTotalTimeValue > 0) { //Normal result
				averageDmips = sequenceTable.calculateAverageDmips();
				if (powerInfo.getSeries().contentEquals("STM32F1")) {
					averageDmips = Calculation.capF1Dmips(averageDmips);
				}
				// For MP series, display placeholder for Average DMIPS label
				if  ( ! powerInfo.getSeries().equals("STM32MP1")){
					if ( (((SequenceTable) sequenceTable).isRunStepInSequence() && (averageDmips == 0.0))
							||
							((SequenceTable) sequenceTable).isL4SequenceWithRunStepWithoutDmips()) {
						averageDMipsValueLabel.setText(PowerMsg.get().DMIPS_NOT_AVAILABLE_MESSAGE);
						lowlightValueLabel(averageDMipsValueLabel);
					}
					else {
						averageDMipsValueLabel.setText(averageDmips + " " + PowerMsg.get().DMIPS + " ");
					}
				}
				else {
					averageDMipsValueLabel.setText("Not yet available");
					lowlightValueLabel(averageDMipsValueLabel);
				}
			}
			else { // Impossible calculation
				averageDMipsValueLabel.setText(PowerMsg.get().EMPTY_SEQ_WARNING);
			}
			averageDMipsValueLabel.setForeground(GraphicalSetting.getLabelBlueColor());
		}
		catch( ArithmeticException e) {
			Traces.exceptionTrace("updateAverageDmipsLabel ArithmeticException caught: " + e.getMessage());

		}
		catch (Exception e) {
			Traces.exceptionTrace("updateAverageDmipsLabel Exception caught: " + e.getMessage());

		}
	}

	private void setProperty(String key, String value) {
		SequenceFileProperties.getInstance().setProperty(key, value);
	}


	/**
	 * Rebuilds the property set from empty: cleared, then MCU and sequence keys are added, so keys
	 * from an earlier load are not kept.
	 */
	private void saveInternalConfig() {
		powerOutProperties.clear();

		if (powerInfo != null) {
			saveMCUProperties();
			saveSequenceProperties();
		}
	}

	/**
	 * Temperature and VDD are stored as strings by joining them onto an empty string.
	 */
	private void saveMCUProperties() {
		if (powerInfo != null) {
			setProperty("PCC.Series", powerInfo.getSeries());
			setProperty("PCC.Line", powerInfo.getLine());
			setProperty("PCC.MCU", powerInfo.getMcu());
			setProperty("PCC.PartNumber", powerInfo.getPartNumber());
			setProperty("PCC.Temperature", "" + powerInfo.getTemperature());
			setProperty("PCC.Vdd", "" + powerInfo.getVdd());
		}
	}

	/**
	 * Delete all the sequence in the table when clicking on the delete sequence button (Sequence menu)
	 */
	public void deleteSequence() {
		// After confirmation it empties both the table and the undo history, so undo cannot bring
		// the deleted sequence back.
		int answer = GuiUtils.showOptionDialog(frame, PowerMsg.get().DELETE_SEQUENCE_WARNING_MESSAGE, PowerMsg.get().DELETE_SEQUENCE_WARNING,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
		if (answer == JOptionPane.YES_OPTION) {
			sequenceTable.removeAlItems();
			clearUndoRedoManager();

			updateResults();
			setConfigToModified();

		}

	}

	/**
	 * Clears the history and then greys out the undo and redo controls to match.
	 */
	public void clearUndoRedoManager()  {
		undoRedoManager.clear();
		enableUndoRedoButtons();
	}

	/*
	 * Load the steps of a sequence file into the sequence table
	 */

	private void loadSequenceFile(String sequenceFileName, String windowsTitle) throws IOException {
		// Reads PCC.Seq0 as the step count. A positive count loads and refreshes; zero or a
		// missing key reports that no steps were found. The path is kept for file dialogs only
		// when it is outside the examples folder. A non-numeric count shows a data error, and a
		// missing file passes on FileNotFoundException after openInputStream's dialog.
		if (sequenceFileName == null) {
			throw new IllegalArgumentException("Null selection passed as argument of PowerOutPanel.externalDisplayOfSequenceFile");
		}
		String errorTitle = PowerMsg.get().ERROR_WINDOW + ": " + PowerMsg.get().LOAD_SEQ;
		try (FileInputStream inputStream = openInputStream(sequenceFileName);){
			fillInProperties(inputStream);
			String nbSteps = powerOutProperties.getProperty("PCC.Seq0", "0");
			int steps = Integer.parseInt(nbSteps);
			if (steps > 0) { // Avoid to deal with 0 sequence steps
				loadStepsFromSequenceFile(steps, windowsTitle);
				updateResults();

				if( ! sequenceFileName.startsWith(SharedServices.getPowerExamplesFolderPath())) { // Do not save sequence path for examples steps
					strPathFile = sequenceFileName;
				}
			}
			else { // the .pcs file has no step
				String textToDisplay  = PowerMsg.get().NO_STEP_FOUND_MESSAGE + " " + sequenceFileName;
				GuiUtils.showOptionDialog(frame, textToDisplay, errorTitle,
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
			}
		}
		catch(NumberFormatException e) {
			//Fail: something went wrong when fetching data
			String textToDisplay = PowerMsg.get().FETCHING_DATA_ERROR_MESSAGE;
			GuiUtils.showOptionDialog(frame, textToDisplay, errorTitle,
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
		}
	}

	private void fillInProperties(FileInputStream inputStream) {
		SequenceFileProperties.getInstance().fillInProperties(inputStream);
	}

	/**
	 * Shows the not-found dialog here, then throws a new FileNotFoundException with no message,
	 * which loadSequence catches without showing a second message.
	 */
	private FileInputStream openInputStream(String sequenceFileName) throws FileNotFoundException {
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(sequenceFileName);
		} catch (FileNotFoundException e) {
			GuiUtils.showOptionDialog(frame, PowerMsg.get().FILE_NOT_FOUND_MESSAGE + " " + sequenceFileName + " " + PowerMsg.get().WAS_NOT_FOUND_MESSAGE,
					PowerMsg.get().ERROR_OPENING_FILE_MESSAGE, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, Constant.ICON_IMAGE);
			throw new FileNotFoundException();
		}
		return inputStream;
	}

	/**
	 * The transition checker's on or off state is saved along with the steps.
	 */
	private void saveSequenceProperties() {
		SequenceFileProperties.getInstance().saveSequenceProperties(sequenceTable, isCheckerSelected());
	}

	// saveSequence opens the dialog box of selected file, then it calls saveSequenceFile
	public void saveSequence()
	{
		// Removing the chooser's current filter drops the accept-all filter, leaving .pcs as the
		// only choice. A name with no dot gets .pcs, so "seqA" becomes "seqA.pcs", and an existing
		// file needs confirmation. The result dialog reports success or failure, and the path is
		// kept for the next dialog in both cases.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileView(new STFileView());
		fileChooser.setDialogTitle(PowerMsg.get().SAVE_SEQ_WINDOW);
		fileChooser.removeChoosableFileFilter(fileChooser.getFileFilter());
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().PCS_FILES_TYPE_CHOICE, "pcs"));

		fileChooser.setSelectedFile(new File(strPathFile));

		int choice = fileChooser.showSaveDialog(frame);
		if (choice == JFileChooser.APPROVE_OPTION)
		{
			File file = fileChooser.getSelectedFile();

			int index;
			String strFileName = file.getName();

			index = strFileName.lastIndexOf('.');
			String extension = "";
			if (index == -1)
			{
				extension = ".pcs";
			}

			file = new File(file.getPath() + extension);
			if (file.exists()) {
				String textToDisplay = file.getPath() + " " + PowerMsg.get().SEQ_MESSAGE + PowerMsg.get().OVERWRITE_FILE_WARNING_MESSAGE;
				String windowTitle = PowerMsg.get().WARNING + ": " + PowerMsg.get().SAVE_SEQ;
				int answer = GuiUtils.showOptionDialog(frame, textToDisplay, windowTitle,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
				if (answer != JOptionPane.YES_OPTION) {
					return;
				}
			}

			String windowTitle = PowerMsg.get().PCC_SEQ_WINDOW;
			String textToDisplay = file.getPath() + " ";
			int messageType;
			try {
				saveSequenceFile(file.getPath());
				textToDisplay += PowerMsg.get().SEQ_WELL_GENERATED_WARNING_MESSAGE;
				messageType = JOptionPane.INFORMATION_MESSAGE;

			} catch (IOException e) {
				Traces.exceptionTrace("Exception caught in PowerOutPanel.saveSequence() ==> " + e.getMessage());
				textToDisplay += PowerMsg.get().SEQ_NOT_GENERATED_ERROR_MESSAGE;
				messageType = JOptionPane.ERROR_MESSAGE;
			}
			GuiUtils.showOptionDialog(null, textToDisplay, windowTitle, JOptionPane.DEFAULT_OPTION, messageType, Constant.ICON_IMAGE);

			strPathFile = file.getPath();
		}
	}

	/*
	 * Save all steps from the sequence into a pcs file
	 */
	private void saveSequenceFile(String pathFile) throws IOException {

		// Clears the properties, then sets the datasheet, the battery keys only when a battery is
		// set, the four PCC.Ble keys for MCUs with RF, the MCU keys and the sequence. It then
		// writes them under the given header line. Failures to open or write come out as
		// IOException.
		if (pathFile == null ) {
			throw new IllegalArgumentException("Null selection passed as argument of PowerOutPanel.saveSequenceFile");
		}

		PowerBattery batteryInUse = PowerBattery.getPowerBattery();

		powerOutProperties.clear();
		setProperty("PCC.Datasheet", powerInfo.getDatasheetDocIDAndRevision());

		if (! batteryInUse.getName().equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) {
			setProperty("PCC.Battery", batteryInUse.getName());
			setProperty("PCC.Battery.InParallel", String.valueOf(batteryInUse.getCellsInParallel()));
			setProperty("PCC.Battery.InSeries", String.valueOf(batteryInUse.getCellsInSeries()));
			setProperty("PCC.Battery.Capacity", String.valueOf(batteryInUse.getCapacity()));
			setProperty("PCC.Battery.SelfDischarge", String.valueOf(batteryInUse.getSelfDischarge()));
		}

		if (PowerInfo.getPowerInfo().isMcuWithRf()) {
			setProperty("PCC.Ble.Mode", powerInfo.getBlePane().getBleMode());
			setProperty("PCC.Ble.DataLength", powerInfo.getBlePane().getTxPayloadValue());
			setProperty("PCC.Ble.ConnectionInterval", powerInfo.getBlePane().getConnectionIntervalValue());
			setProperty("PCC.Ble.PowerLevel", powerInfo.getBlePane().getPowerLevel());
		}

		saveMCUProperties();
		saveSequenceProperties();

		try (FileOutputStream outputStream = new FileOutputStream(pathFile);) {
			powerOutProperties.store(outputStream, "PCC Sequence - do not modify");
		}
	}

	/**
	 * The old and new values differ ("" and "true"), which PropertyChangeSupport requires before
	 * it delivers the event.
	 */
	private void setConfigToModified() {
		boundSupport.firePropertyChange("Set config to modified", "", "true"); // Notifies listeners that the configuration changed
	}

	/**
	 * Rebuilds the property set, then copies every key, such as PCC.Vdd, into the MxSystem
	 * properties.
	 */
	public void saveProperties() {
		String key;
		String property;
		saveInternalConfig();
		Enumeration<?> enumeration = powerOutProperties.propertyNames();
		while (enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			property = powerOutProperties.getProperty(key);
			MxSystem.getMxSystem().setProperty(key, property);
		}
	}

	/*
	 * Transition checker status of a step, always true on series without checker
	 */
	public static boolean getStepStatus(int row) {
		// Stored results are returned only for families whose upper-cased name contains the prefix
		// tested here, or for the one line tested; all others report every step as allowed. row
		// must be between 0 and MAX_STEPS_IN_SEQUENCE - 1.
		String currentSeries = MxSystem.getMxMcu().getFamily().toUpperCase();
		if (currentSeries.contains("STM32L") || (PowerInfo.getPowerInfo().getLine().equals("STM32G0x1"))) {
			return stepStatus[row];
		}
		else {
			return true;
		}
	}

	/*
	 * SMPS transition checker status of a step
	 */
	public static boolean getSmpsStepStatus(int row) {
		// No family filter here; the caller gets whatever the last SMPS check stored. row must be
		// between 0 and MAX_STEPS_IN_SEQUENCE - 1.
		return stepSmpsStatus[row];
	}

	/*
	 * Return the cells status of a step in the sequence table
	 */
	public static int getCellsStatusInStep(int row) {
		// row must be between 0 and MAX_STEPS_IN_SEQUENCE - 1.
		return cellStatusInStep[row];
	}

	/**
	 * Needs exampleLoaded to be set. Its name is shown in bold HTML as the examples group title.
	 */
	private void updateExamplePanelTitle() {
		Traces.debugTrace("[PowerOutPanel/updateExamplePanelTitle] start");
		exampleTopPanel.getTitleBorder().setTitle(  String.format("<html>Last load: <b>%s</b></html>",
				exampleLoaded.getName()));
	}

	/**
	 * Only LOAD_EXAMPLE_SEQUENCE is handled. Its new value is the chosen Example, whose sequence
	 * file name is loaded from the examples folder under a title made of the load text and the
	 * example name. The group title only changes when the load dialogs did not set the editor's
	 * cancelled flag.
	 */
	private transient PropertyChangeListener propertyChange = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
			if ( event.getPropertyName().equals("LOAD_EXAMPLE_SEQUENCE") )
			{
				exampleLoaded = (Example) event.getNewValue();
				loadExample(exampleLoaded.buildSequenceFile(), PowerMsg.get().LOAD_TXT + " " + exampleLoaded.getName());
				if(! exampleEditor.isSequenceLoadCancelled()) { // update title only if load is not cancelled by user.
					updateExamplePanelTitle();
				}
			}
		}

		/**
		 * Load an example sequence
		 * @param fileName : name of the example file
		 * @param windowTitle : title of the displayed window
		 */
		private void loadExample(String fileName, String windowTitle) {

			try {
				// Folder and file name are joined with "/". loadSequenceFile then does not keep
				// this path, because it starts with the examples folder.
				String seqExampleFile = SharedServices.getPowerExamplesFolderPath() + "/" + fileName;
				loadSequenceFile(seqExampleFile, windowTitle);

			} catch (IOException e) {
				// An IOException here comes from loadSequenceFile and gets the same closing-error
				// dialog as loadSequence.
				String errorTitle = PowerMsg.get().ERROR_WINDOW + ": " + PowerMsg.get().LOAD_SEQ;
				String textToDisplay = PowerMsg.get().ERROR_CLOSING_FILE_MESSAGE;
				GuiUtils.showOptionDialog(frame, textToDisplay, errorTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,  Constant.ICON_IMAGE);
			}
		}

	};

}
