/*
 * Runs a modal Swing dialog in which the user builds or edits one step of a power sequence by
 * choosing, in cascade, power mode, Vcore range, memory fetch type, Vdd, voltage source, CPU
 * frequency or an interpolated user frequency, clock configuration and clock source frequency,
 * plus peripherals, duration and extra current. Each combo listener narrows or resets filters on
 * the shared PowerInfo use cases and fires a named event on boundSupport. The dialog listens to
 * itself: propertyChange refills the next box down, re-evaluates OK and recomputes the results.
 * Peripheral tree events arrive there too, as a digit prefix plus a name. After the modal window
 * closes, the caller reads the choices through the getters, and getAddFlag tells OK from Cancel.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.components.swing.GuiUtils;
import com.st.components.swing.SpringUtilities;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.api.AllSeriesWakeUp;
import com.st.microxplorer.plugins.power.gui.common.PowerIconsList;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.powerstep.PowerStep;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTableSmps;
import com.st.microxplorer.plugins.power.mcu.usecaselist.InterpolationData;
import com.st.microxplorer.plugins.power.util.Calculation;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Dialog used to add or edit a step of the power sequence.
 */
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog{

  /** Dispose the step dialog. Do not save the step */
  private ActionListener listenerForCancelButton = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Clearing addFlag before closing makes getAddFlag report this close as a cancel. close
      // removes the self-listener before disposing the window, so no late event reaches
      // propertyChange.
      addFlag = false;
      close();
    }
  };
  
  private static final long serialVersionUID = -606346513132921020L;
  /**
   * Items of voltageSourceBox. The text "Battery" is compared ignoring case by getVoltageSource
   * callers to decide whether the battery limit check runs for this step.
   */
  private static final String[] VOLTAGE_SOURCE_LIST = { "Battery", "Vbus" };
  /**
   * Indexes into the four-entry panelSizes array given to the constructors. getSizes returns the
   * same order: left width, left height, right width, right height.
   */
  private static final int LEFT_PANEL_WIDTH = 0;
  private static final int LEFT_PANEL_HEIGHT = 1;
  private static final int RIGHT_PANEL_WIDTH = 2;
  private static final int RIGHT_PANEL_HEIGHT = 3;  
 
  /**
   * Vertical offset and padding passed to every SpringUtilities.makeCompactGrid call. Both
   * constructors set 1 and 3 on MCUs with an SMPS, where the SMPS panel is stacked in the same
   * left column, and 6 and 6 otherwise.
   */
  int initialY ;
  int yPad;
 

  /**
   * Created only by the common constructor and only when the MCU has an SMPS; otherwise it stays
   * null. Its uses sit behind isMcuWithSmps or PowerSmps isUsed tests.
   */
  PowerStepDialogSmps powerStepDialogSmps; // Added in order to manage SMPS
  // Parent frame of the warning dialogs:
  Frame frame;

  /** Tree view of the peripherals */
  PeripheralContainerTreeView treeView;

  /**
   * Titled sub-panels that buildLeftPanel stacks top to bottom inside the left scroll pane.
   * peripheralsPanel becomes the right side of the main split pane in buildSubPanels.
   */
  JPanel configurationPanel;
  JPanel cpuOscillatorPanel;
  JPanel optionalSettingsPanel;
  private JPanel buttonPanel;
  JPanel peripheralsPanel;
  JPanel resultsPanel;

  private JPanel toolbarPanel;
  /**
   * messageZone holds the four warning labels below the split pane. leftPane is the scroll pane
   * whose size getSizes reports.
   */
  JPanel messageZone;
  STScrollPane leftPane;

  JLabel powerModeLabel; 
  JLabel rangeLabel;
  JLabel vddLabel;
  JLabel voltageSourceLabel;
  JLabel averageStepConsumptionLabel;
  JLabel stepConsumptionWithoutIPsLabel;

  JButton buttonOK;          // Add / OK
  JButton buttonEnableAll;   // Enable All
  JButton buttonDisableAll;  // Disable All

  private JButton buttonImportPinout; //Enable IPs from pinout
  private JButton buttonReset; 

  // Characteristics
  JComboBox powerModeBox;      // prints power modes
  JComboBox rangeBox;         // prints range for each power mode selected
  JComboBox memoryBox;        // prints type of memory fetch
  JComboBox vddBox;
  JComboBox voltageSourceBox;
  JComboBox cpuFreqBox;       // prints CPU frequency
  JComboBox oscillatorBox;    // prints oscillator name
  JComboBox oscillatorFreqBox; // prints oscillator frequency
  JComboBox durationBox;
  // choice of consumption unit in step data edit dialog
  JComboBox consumptionBox;

  JFormattedTextField stepDurationText;
  JFormattedTextField userConsumptionText; // User option: editable text field
  JFormattedTextField userFreq;            // User option: frequency
  // JComboBox to select Regulator mode range
  private JComboBox interpolationRangesBox;

  private JLabel memoryLabel;
  JLabel cpuFreqLabel;
  private JLabel stepDurationLabel;
  private JTextField averageStepConsumptionValue;
  /**
   * Static, so updateUseCasesNumberValue can be called without a dialog instance. It stays null
   * until a dialog adds the hidden counter row, and all instances share the label created last.
   */
  private static JLabel useCasesNumberValueLabel;
  
  JTextField stepConsumptionWithoutIPsValue;

  /**
   * The four warning lines are used as two pairs, 1-2 and 3-4. Which message a pair shows is
   * recognised only by comparing the first label's text length with ipWarningLength,
   * batteryWarning1Length or batteryWarning2Length.
   */
  JLabel warningLabel1;
  JLabel warningLabel2;
  JLabel warningLabel3;
  JLabel warningLabel4;

  /**
   * HTML text built by setWBWarnings. Its length is compared with each label's text so the same
   * warning is not written twice.
   */
  String warningLabelLimitation;

  JTextField stepIPConsumptionValue;
  JLabel stepIPConsumptionLabel;

  /**
   * Shows the value computed by setLatestResult, either a maximum ambient temperature or a
   * wattage. buildResultsPanel picks the matching label for the MCU.
   */
  JTextField stepTaMaxOrWattageValue;
  private JLabel userChoiceLabel;
  
  private JLabel interpolationRangesLabel;
  JLabel oscillatorFreqLabel;
  JLabel oscillatorLabel;

  // Set to true if ADD is pressed, used to distinguish ADD from CANCEL action
  private boolean addFlag;

  // Power Info
  static PowerInfo powerInfo = PowerInfo.getPowerInfo();

  // Temp values
  /* Step duration */
  private static float newVal = 1.0f;
  /* Additional consumption */
  private static float newConso = 0.0f;
  /* CPU Freq interpolation value */
  static int newFreq = 32000;

  /**
   * Set when the step current exceeds the datasheet maximum, by setAverageStepConsumptionValue and
   * by the additional-consumption field's commitEdit.
   */
  private boolean redFlag = false;
  /**
   * Record which warning currently occupies a label pair. checkIPsConsumption and
   * checkCompatibilityWithBattery read them to put a second warning in the other pair.
   */
  boolean batteryWarningUsed = false;
  private boolean ipWarningUsed = false;

  /**
   * Text lengths used as signatures of the messages. Both battery lengths stay 0 until
   * checkCompatibilityWithBattery builds the matching message and stores its length.
   */
  private int ipWarningLength = PowerMsg.get().IP_WARNING_MSG_LINE1.length();
  private int batteryWarning1Length = 0;
  private int batteryWarning2Length = 0;

  // Consumption print value for analog and digital
  float analogConsumption;
  /**
   * Analog and digital shares of the peripheral current. Every
   * computeSelectedPeripheralConsumption call resets and refills them, and they are shown in the
   * IP consumption field.
   */
  float digitalConsumption;

  // Step Duration in String format
  private String sequenceDuration;

  // User consumption value
  String userConsumption = "0 mA";

  // PropertyChange support
  PropertyChangeSupport boundSupport;

  /**
   * Empty list passed to fillBox to empty a box. With fewer than two items fillBox adds no choose
   * entry, so the box ends up with no items.
   */
  private Vector nullVector;

  /**
   * Checked peripheral names, with moded ones written as name:mode. getPeripherChecked rebuilds
   * this list in place, and getSelectedPeripherals hands out the same list object.
   */
  private List<String> peripherChecked;
  /**
   * Filled for each mode by stuffOnPeripheralsWithModes. It maps a peripheral to a root name, so
   * checked instances of one family can be counted.
   */
  private ListOfPeripherals analogAndMultiInstancePeriphList;

  /**
   * Caption for the OK button as given by the caller, for example an add or an ok label.
   */
  private String buttonAddOrOK;  

  /* User configuration */
  // e.g. RUN ,SLEEP, STOP0, STANDBY
  String selectedMode;
  // e.g. with/without SMPS, Range2
  String selectedRange;
  // e.g. Flash/Ram, WFI, BLE...
  String selectedFetchType;
  Float selectedVdd;
  String selectedOscillator;
  /**
   * Clock configuration chosen last. updateOscillatorBox uses it to reselect the same entry after
   * a refill, and the mode listener clears it.
   */
  private String currentOscillatorChoice;

  String selectedClockSourceFreq = "";
  String selectedCpuFreq = "";

  //used for change the Smps Box Choice if necessary
  private String lastModeInSequence = "";
  /**
   * With checkTransitions, the previous step's mode and range limit the use cases offered, through
   * resetUseCasesList.
   */
  private String lastRangeInSequence = "";
  /** chech the possible transitions as a constraint for available use cases lists */
  private boolean checkTransitions = false;
  
  /**
   * SMPS mode of the previous step. updateSmpsWithChecker passes it to
   * getValidStepsForSmpsTransition to limit the SMPS modes offered.
   */
  private String lastSmpsModeInSequence = "";
  //boolean used to know if looking for the next Smps Step is necessary
  //depend on Range/Mode this have not to be check
  private boolean checkSmpsTransitions = true;
  
  /**
   * True while an existing step is edited. refreshEnableDisableAllButton clears it the first time
   * it turns Import Pinout off because all green peripherals are enabled.
   */
  protected boolean editStep;
  
  /**
   * Caller-supplied text. For wake-up-from-stop previous modes it goes to
   * setValidStepsForTransition, and setWakeUpTime matches the wake-up table's voltage range
   * against it.
   */
  private String context;
  
  /**
   * True while duplicateProperty replays a saved row into the boxes. Several listeners then skip
   * their downstream resets and current updates, so the replayed choices are not wiped between
   * steps.
   */
  boolean duplicatePropertyOnGoing = false;

  float taMaxOrWattage = 0.0f;

  /**
   * Enable state from the latest peripheral event or button. countIpsEnabledInPCC uses it to add
   * or remove one bridge entry, and h7IpBridgeHandler passes it on to the tree.
   */
  boolean ipIsEnabled = false;
  private JLabel useCasesMaxNumberValueLabel;

  /**
   * Set true on every tree event, and false when the changed item is itself a Bridge_ peripheral
   * with prefix 2 or 3. While it is true outside replay, countIpsEnabledInPCC shifts its count by
   * one.
   */
  boolean bridgeConsumptionReadyForUpdate = false;

  //case of MCU with several power domains like STM32H7 and STM32MP1
  Set<String> domain1PeripheralsList;
  /**
   * Per-domain peripheral sets, created only on MCUs with power domains; otherwise they stay null.
   * fillH7IpsList and isIpInH7Domain reach them by the index 0, 1 or 2.
   */
  Set<String> domain2PeripheralsList;
  Set<String> domain3PeripheralsList;
  
  /**
   * Filled by countIpsEnabledInPCC and never cleared in this class, so names from earlier modes
   * remain. isPeripheralMatchPccPinout searches peripheralsList.
   */
  Set<String>enabledPeripheralsList;
  Set<String>peripheralsList;
  
  PeripheralService peripheralService = new PeripheralService();

  /**
   * Right-hand panel listing the enabled peripherals. It is fed by the tree through its property
   * listener and by selectIps, and the mode listener empties it.
   */
  EnabledPeripheralController enabledPeripheralsControl;
  JToolBar stepDialogToolbar;
  /**
   * Raised while fillBox empties and refills a box, and lowered afterwards.
   */
  boolean removing;

  // Empty constructor
  public PowerStepDialog()  {

    // Builds only non-GUI state: the peripheral map, the grid spacing, the domain sets and the
    // name sets. No widget or listener is created, and powerInfo is the static instance as loaded
    // with the class.
    analogAndMultiInstancePeriphList = new ListOfPeripherals();
    if (powerInfo.isMcuWithSmps()){
      initialY = 1;
      yPad = 3;
    } else {
      initialY = 6;
      yPad = 6;
    }
    initDomainLists();

    enabledPeripheralsList = new TreeSet<String>();
    peripheralsList = new TreeSet<String>();
    
    Traces.debugTrace("[PowerStepDialog/PowerStepDialog] editStep->false");
    editStep = false;
    warningLabelLimitation = "";
  }  

  // Traces each IP of the given set
  void displayIps(Set<String> treeSet) {
    // Traces each element in the set's iteration order, which is sorted order for a TreeSet.
    Iterator<String> it = treeSet.iterator();

    while(it.hasNext()) {
      String ip = it.next();
      Traces.debugTrace("[PowerStepDialog/displayIps] ip: " + ip);
    }
  }

  // Launch New STEP
  PowerStepDialog(Frame frame, int[] panelSizes, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) {   
    // The common constructor sets up state and window size, and then the panels are built.
    // setVisible blocks here because the dialog is modal, so editStep is cleared only after the
    // dialog has closed.
    this(frame, title, actionButton, checkTransitions, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, checkSmpsTransitions);

    Traces.debugTrace("[PowerStepDialog/PowerStepDialog] Peripherals Selection width new step: " + panelSizes[0]);
    // panelSizes must hold at least four values, read through LEFT_PANEL_WIDTH to
    // RIGHT_PANEL_HEIGHT.
    buildSubPanels(panelSizes);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(frame);

    setVisible(true);
    editStep = false;
  }

  // Launch edit STEP
  PowerStepDialog(Frame frame, List<String> list, int[] panelSizes, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) {   
    this(frame, title, actionButton, checkTransitions, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, checkSmpsTransitions);

    // Both flags are set before the panels are built, so the listeners that fire while boxes are
    // first filled, and then during duplicateProperty, already see an edit replay.
    editStep = true;
    duplicatePropertyOnGoing = true;

    Traces.debugTrace("[PowerStepDialog/PowerStepDialog] width edit step: " + panelSizes[0]);

    buildSubPanels(panelSizes);

    // Replays the saved row values into the boxes. duplicateProperty clears
    // duplicatePropertyOnGoing at its end, before the modal setVisible blocks.
    duplicateProperty(list);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(frame);

    setVisible(true);
  }

  // Common Constructor
  private PowerStepDialog(Frame frame, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) { 

    // Modal dialog owned by frame. Its title comes from the caller.
    super(frame, title, true);

    this.lastModeInSequence = lastModeInSequence;
    this.lastRangeInSequence = lastRangeInSequence;
    this.lastSmpsModeInSequence = lastSmpsModeInSequence;

    this.context = context;
    this.buttonAddOrOK = actionButton;
    this.frame = frame;
    this.checkTransitions = checkTransitions;
    this.checkSmpsTransitions = checkSmpsTransitions;

    // Init fields
    selectedMode = null;
    selectedRange = null;
    selectedFetchType = null;

    selectedOscillator = null;
    selectedClockSourceFreq = "";
    selectedCpuFreq = "";           

    // A Vdd of 0 means that none is chosen. updateOKButton, the Vdd listener and updateCPUFreqBox
    // all test for 0.
    setVdd(0.0f);
    
    // Re-reads the singleton and drops any use case left over from an earlier dialog, before any
    // box is filled from it.
    powerInfo = PowerInfo.getPowerInfo();   
    
    powerInfo.resetCurrentUseCase();
    // The SMPS helper panel and the stored consumption without SMPS start fresh for each dialog.
    if (powerInfo.isMcuWithSmps()){
      powerStepDialogSmps = new PowerStepDialogSmps(this); // Added by SMPS
      PowerSmps.getPowerSmps().setConsumptionWithoutSmps(0.0f);// Added by SMPS
    }

    // The dialog fires its box events to itself, and propertyChange turns each one into a refill
    // of the next box. removeListeners, called from close, detaches it.
    boundSupport = new PropertyChangeSupport(this);

    // We listen to ourself
    boundSupport.addPropertyChangeListener(this);

    nullVector = new Vector();

    // Keep track of IP that are checked by user
    peripherChecked = new ArrayList<String>();

    analogAndMultiInstancePeriphList = new ListOfPeripherals();

    setIconImage(Constant.ICON_IMAGE);

    if (powerInfo.isMcuWithSmps()){
      initialY = 1;
      yPad = 3;
    }else {
      initialY = 6;
      yPad = 6;
    }

    initDomainLists();
    
    // create the window dimension
    setPreferredSize(GraphicalSetting.getStepDialogPreferredDimension());

    setMinimumSize(GraphicalSetting.getStepDialogMinimumDimension());

    enabledPeripheralsList = new TreeSet<String>();
    peripheralsList = new TreeSet<String>();

    warningLabelLimitation = "";
  }

  private void initDomainLists() {
    // The sets exist only on power-domain MCUs. Callers such as resetH7EnabledPeripherals and
    // selectIps test isPowerDomainsMcuType before touching them.
    if(powerInfo.isPowerDomainsMcuType()){
      domain1PeripheralsList = new TreeSet<String>();
      domain2PeripheralsList = new TreeSet<String>();
      domain3PeripheralsList = new TreeSet<String>();
    }
  }

  /** sequence table get method */
  SequenceTable getSequenceTable() {
    // Casts the shared current table. duplicateProperty uses its column indexes to read the fields
    // of a saved row.
    return (SequenceTable) SharedServices.currentSequenceTable;
  }

  void resetUseCasesList(boolean checkTransitions) {

    // With transition checking, the use cases are limited to those reachable from the previous
    // step's mode and range; a previous mode containing WU_FROM_STOP also passes context. Without
    // it, every use case is restored.
    if (checkTransitions) {
      
      powerInfo.resetUseCasesList(false);

      if (lastModeInSequence.contains("WU_FROM_STOP")) {
        Traces.debugTrace("RANGE to restore: " + context);
        powerInfo.setValidStepsForTransition(lastModeInSequence, lastRangeInSequence, context);

      } else {
        powerInfo.setValidStepsForTransition(lastModeInSequence, lastRangeInSequence, "");
      }

    } else {
      powerInfo.resetUseCasesList();
    }
  }

  // Wake-up always starts with "WU"
  private boolean isWakeUpMode(String mode) {

    if (mode == null) {
      return false;
    }

    // Null is not a wake-up mode. Any other mode starting with WU is, so wake-up modes show a
    // wake-up time label and take their duration from setWakeUpTime.
    return mode.startsWith("WU");
  }

  /** listener removal */ 
  void removeListeners() { 
    // Detaches the dialog from its own events. close calls it first so that teardown does not run
    // the cascade.
    boundSupport.removePropertyChangeListener(this);
  }

  private STScrollPane getLeftPane(){ 
    return this.leftPane;
  }

  private JPanel getPeripheralsPanel(){ 
    return this.peripheralsPanel;
  }

  /** Select ips */
  protected void setIpsSelected(boolean state){
    ipIsEnabled = state;
  }
  
  /**
   * set enabled 'Enable All IPs' Button
   * @param enable true to enable the button
   */
  protected void setEnableAllButton(boolean enable) {
    // Disabling Enable All also disables Import Pinout. Enabling it leaves Import Pinout as it is.
    Traces.debugTrace("[PowerStepDialog/setEnableAllButton] buttonEnableAll.setEnabled("+enable+")");
    buttonEnableAll.setEnabled(enable);
    if (!enable) {
      Traces.debugTrace("[PowerStepDialog/setEnableAllButton] jjjj buttonImportPinout.setEnabled(false)");
      buttonImportPinout.setEnabled(false);
    }
  }

  /**
   * set enabled 'Disable All IPs' button
   * @param enable true to enable the button
   */
  protected void setDisableAllButton(boolean enable) {
    buttonDisableAll.setEnabled(enable);
  }

  /** 
   * set enabled 'Enable IPs from Pinout' Button
   * @param enable true to enable the button
   */
  protected void setImportPinoutButton(boolean enable) {
    Traces.debugTrace("[PowerStepDialog/setImportPinoutButton] kkkk buttonImportPinout.setEnabled("+enable+")");
    buttonImportPinout.setEnabled(enable);
  }

  public List<String> getSelectedPeripherals(){
    // Returns the live list object. Its content is whatever the last getPeripherChecked call
    // built.
    return peripherChecked;
  }

  void setSelectedCpuFreq(String str) {
    selectedCpuFreq = str;
  }

  @Override
  public boolean getAddFlag() {
    // True only after OK. Cancel sets it false, and closing through the window frame leaves it at
    // its initial false.
    return addFlag;
  }

  public String getModeName() {
    return this.selectedMode;
  }

  public String getVcoreRange() {
    return this.selectedRange;
  }

  public String getMemoryName() {
    return this.selectedFetchType;
  }

  public String getOscillatorName() {    
    return this.selectedOscillator;
  }

  public String getOscillatorFreq() {    
    return this.selectedClockSourceFreq;
  }

  public String getCpuFreq() {    
    return this.selectedCpuFreq;
  }

  public String getSequenceDuration() {
    return sequenceDuration;
  }

  public String getUserConsumption() {
    return userConsumption;
  }

  public String getTaMax() {
    // Rounded text of the value last stored by setLatestResult, a temperature or a wattage
    // depending on the MCU.
    return Compute.round2Digits(taMaxOrWattage, 2);
  }

  public Float getVdd() {
    return this.selectedVdd;
  }

  void setVdd(float vdd) {
    this.selectedVdd = vdd;
  }

  public String getVoltageSource() {
    // Returns the raw item, Battery or Vbus. Callers compare it ignoring case.
    return (String) voltageSourceBox.getSelectedItem();
  }

  public String getCategory() {
    // Interpolation wins whenever the CPU box shows User-defined. Otherwise PowerInfo's current
    // category picks the label: NotInDatasheet, Measurements, or, for any other value, the
    // in-datasheet label.
    String category = "";

    String isInDS = powerInfo.getCurrentCategory();

    if (isInterpolationEnabled()) {
      category = "Interpolation";
    } else {
      if (isInDS.contentEquals("NotInDatasheet")) {      
        category = "Not in DS Table";
      } else if (isInDS.contentEquals("Measurements")) {      
        category = "Measurements";
      } else {
        category = "In DS Table";
      }
    }    
    return category;
  }

  public static void resetStaticValues() {
    // The duration and consumption values are static and outlive a dialog, so this puts them back
    // to 1 and 0, the values the formatted fields fall back to. newFreq is not reset here.
    newVal = 1.0f;
    newConso = 0.0f;
  }

  /**
   * The toolbar, left column and peripherals panel are built first, because the split pane and the
   * size settings need leftPane and peripheralsPanel. pack lays the content out, and updateModeBox
   * then fills the modes and starts the selection cascade.
   */
  void buildSubPanels(int[] panelSizes){
    //--- the main toolbar
    buildToolBar();

    //--- 1st 1/3 panel: the left Pane with the Configuration panel and Cpu and Oscillator panel and the Results panel
    this.buildLeftPanel();
    //--- 2nd 1/3 panel: the right Pane with all the Peripherals panels
    this.buildPeripheralsPanel(panelSizes);

    //--- the 2 Panels' Sizes
    Dimension leftPaneSize = new Dimension(panelSizes[LEFT_PANEL_WIDTH], panelSizes[LEFT_PANEL_HEIGHT]);

    if (powerInfo.isDualCoreMcuType()){
      // On dual-core MCUs the caller's left size is replaced by a fixed scaled size, for both
      // preferred and minimum.
      leftPaneSize = new Dimension(STGuiConst.resizeInt(370.0), STGuiConst.resizeInt(730.0));
    }    
    leftPane.setPreferredSize(leftPaneSize);
    leftPane.setMinimumSize(leftPaneSize);
    // The right side gets only a preferred size, while the left pane also gets its size as a
    // minimum.
    Dimension rightPaneSize = new Dimension(panelSizes[RIGHT_PANEL_WIDTH], panelSizes[RIGHT_PANEL_HEIGHT]);
    peripheralsPanel.setPreferredSize(rightPaneSize);

    //--- the JSplitPane
    JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPane, peripheralsPanel);

    //--- the messageZone
    buildMessageZone(); 


    //--- the buttonsPanel
    buildButtonsPanel();

    //--- Will contain the SplitPane and the Message Zone
    JPanel globalPanel = new JPanel();
    globalPanel.setLayout(new BorderLayout());          
    globalPanel.add(sp, BorderLayout.CENTER);
    globalPanel.add(messageZone, BorderLayout.PAGE_END);


    //--- Will contain the Tool Bar and the Three Panels
    JPanel globalPanelWithButtons = new JPanel();
    globalPanelWithButtons.setLayout(new BorderLayout());        
    globalPanelWithButtons.add(toolbarPanel, BorderLayout.NORTH);
    globalPanelWithButtons.add(globalPanel, BorderLayout.CENTER);
    globalPanelWithButtons.add(buttonPanel, BorderLayout.PAGE_END);

    setContentPane(globalPanelWithButtons);

    // Auto update of the Content Pane
    pack();

    updateModeBox();
  }

  void buildToolBar(){
    toolbarPanel = new JPanel();
    toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    //--- the mainToolbar holds the Reset button
    JToolBar mainToolbar = new JToolBar(); 

    // Reset starts enabled. The three peripheral buttons start disabled until a mode is chosen and
    // the mode listener or refreshEnableDisableAllButton turns them on.
    buttonReset = new JButton("Reset Step Settings");
    buttonReset.addActionListener(listenerForResetButton);
    buttonReset.setToolTipText(PowerMsg.get().RESET_STEP_TOOLTIP);
    buttonReset.setEnabled(true);

    mainToolbar.add(buttonReset);

    //--- the subToolBar with 'Enable All IPs', 'Disable All IPs', 'Enable IPs from Pinout' Buttons
    stepDialogToolbar = new JToolBar(); 

    buttonEnableAll = new JButton();
    buttonEnableAll.setName("BUTTON_ENABLE_ALL_IP");
    buttonEnableAll.setText("Enable All IPs");
    buttonEnableAll.addActionListener(listenerForEnableAllButton);
    buttonEnableAll.setToolTipText(PowerMsg.get().ENABLE_ALL_IPS_TOOLTIP);
    buttonEnableAll.setEnabled(false);

    buttonDisableAll = new JButton("Restore Default");
    // setText replaces the caption given to the constructor.
    buttonDisableAll.setText("Disable All IPs");
    buttonDisableAll.addActionListener(listenerForDisableAllButton);
    buttonDisableAll.setToolTipText(PowerMsg.get().DISABLE_ALL_IPS_TOOLTIP);
    buttonDisableAll.setEnabled(false);
    
    buttonImportPinout = new JButton();
    buttonImportPinout.setText("Enable IPs from Pinout");
    buttonImportPinout.addActionListener(listenerForPinoutButton);
    buttonImportPinout.setToolTipText(PowerMsg.get().IMPORT_PINOUT_TOOLTIP);
    Traces.debugTrace("[PowerStepDialog/buildToolBar] -> buttonImportPinout0: buttonImportPinout.setEnabled(false)");
    buttonImportPinout.setEnabled(false);
    
    stepDialogToolbar.add(buttonEnableAll);
    stepDialogToolbar.add(buttonDisableAll);
    stepDialogToolbar.add(buttonImportPinout);
    
    
    //--- the subToolBar for Help Buttons
    JToolBar helpToolBar= new JToolBar(); 

    JButton buttonHelp = new JButton(PowerIconsList.HelpStepDialog.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE));
    buttonHelp.setToolTipText(PowerMsg.get().HELP_PANEL);
    buttonHelp.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The help text is rebuilt by getHelpContents on every click.
        DisplayHelpFrame helpFrame = new DisplayHelpFrame(PowerMsg.get().HELP_PANEL, getHelpContents());
        helpFrame.setSize(800, 500);
        helpFrame.setLocationRelativeTo(null);
        // not blocked by the modal step dialog, so it opens in front of it and takes clicks
        helpFrame.setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        helpFrame.setVisible(true);
      }
    });
    helpToolBar.add(buttonHelp);

    //--- the toolbarPanel contains the three toolbars
    toolbarPanel.add(mainToolbar, 0);
    toolbarPanel.add(stepDialogToolbar, 1);
    toolbarPanel.add(helpToolBar, 2);
  }  

  void buildLeftPanel(){
    // The sub-panels must be built before they are stacked. When present, the SMPS panel sits
    // between the configuration and clock panels, and the whole column is wrapped in the scroll
    // pane that buildSubPanels sizes.
    buildConfigurationPanel();
    buildCpuOscillatorPanel();
    buildOptionalSettingsPanel();
    buildResultsPanel();

    JPanel leftPanel = new JPanel();
    leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));

    leftPanel.add(configurationPanel);
    // Create new SMPS JPANEL  
    if (powerInfo.isMcuWithSmps()){
      leftPanel.add(powerStepDialogSmps.getPanel());
    }
    leftPanel.add(cpuOscillatorPanel);
    leftPanel.add(optionalSettingsPanel);
    leftPanel.add(resultsPanel); 

    leftPane = new STScrollPane(leftPanel);
  }

  // Fill up the message zone
  void buildMessageZone() {
    Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
    TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().WARNINGS_PANEL));

    // The shared title style is applied first, and then the border line is replaced by a top and
    // bottom matte line for this zone only.
    setDefaultTitleBorder(border);
    border.setBorder(GraphicalSetting.getBlueMatteTopBottomBorder());

    // Five spaces mark an empty warning label. setWBWarnings looks for a text of length 5 to find
    // a free line.
    String empty5 = "     ";
    messageZone = new JPanel();
    messageZone.setLayout(new BoxLayout(messageZone, BoxLayout.Y_AXIS));
    messageZone.setBorder(border);

    warningLabel1 = GraphicalSetting.createPlainFontLabel(empty5);
    warningLabel2 = GraphicalSetting.createPlainFontLabel(empty5);
    warningLabel3 = GraphicalSetting.createPlainFontLabel(empty5);
    warningLabel4 = GraphicalSetting.createPlainFontLabel(empty5);

    messageZone.add(warningLabel1);
    messageZone.add(warningLabel2);
    messageZone.add(warningLabel3);
    messageZone.add(warningLabel4);
  }

  private boolean isUserAllowed() {
    boolean userAllowedFlag = false;
    String username;

    // The hidden use-case counter is shown only for a fixed set of login names read from the
    // user.name system property. Any other name returns false.
    username = System.getProperty("user.name");

    switch(username) {
    case "devuser2" :
    case "devuser1" :
    case "devuser3" :
      userAllowedFlag = true;
      break;

    default:
      break;
    }

    return userAllowedFlag;
  }

  /*
   * Hidden field for allowed users
   */
  private void addUseCasesNumberDisplay() {

    // Adds the labels to buttonPanel, so it must run after buildButtonsPanel has created that
    // panel. The static value label becomes the target of updateUseCasesNumberValue.
    JLabel useCasesNumberLabel = GraphicalSetting.createPlainFontLabel(PowerMsg.get().UC_LABEL+": ");
    useCasesNumberValueLabel = GraphicalSetting.createPlainFontLabel("");

    buttonPanel.add(useCasesNumberLabel);
    buttonPanel.add(useCasesNumberValueLabel);

    JLabel useCasesMaxNumberLabel = GraphicalSetting.createPlainFontLabel(" Max: ");
    useCasesMaxNumberValueLabel = GraphicalSetting.createPlainFontLabel("");

    buttonPanel.add(useCasesMaxNumberLabel);
    buttonPanel.add(useCasesMaxNumberValueLabel);
  }

  public static void updateUseCasesNumberValue(int useCaseNumber) {
    // No-op until some dialog has created the counter row.
    if (useCasesNumberValueLabel != null) {
      useCasesNumberValueLabel.setText(Integer.toString(useCaseNumber)); 
    }
  }

  private void buildButtonsPanel(){
    buttonPanel = new JPanel();      
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));        

    // OK button: disabled by default
    buttonOK = new JButton(buttonAddOrOK);
    // OK stays disabled until updateOKButton sees a clock source frequency, a non-zero Vdd and, on
    // SMPS MCUs, a chosen SMPS mode.
    buttonOK.setName("Add");
    buttonOK.addActionListener(listenerForOkButton);
    buttonOK.setEnabled(false);

    JButton buttonCancel = new JButton(PowerMsg.get().CANCEL_BUTTON);
    buttonCancel.addActionListener(listenerForCancelButton);

    // Only for allowed users
    if (isUserAllowed() == true) {
      addUseCasesNumberDisplay();
    }

    // Display the maximum number of use cases
    if (useCasesMaxNumberValueLabel != null) {
      // The Max label exists only when the hidden row was added; otherwise this is skipped. The
      // value is PowerInfo's total use-case count at build time.
      useCasesMaxNumberValueLabel.setText(String.valueOf(powerInfo.getNumberUseCases()));
    }

    // Horizontal glue pushes OK and Cancel to the right edge, with a scaled 10-pixel gap between
    // them.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(buttonOK);
    buttonPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(10.0), 0)));
    buttonPanel.add(buttonCancel);  
  }  


	void buildConfigurationPanel() {
		// The five init methods create the labels and boxes that initConfigurationPanel then adds
		// in grid order, so they must run first.
		initPowerModeBox();
		initRangeBox();
		initMemoryBox();
		initVddBox();
		initVoltageBox();

		initConfigurationPanel();
	}

	void setDefaultTitleBorder(TitledBorder titledBorder) {
		// Gives a titled border the shared blue top line, justification, colour and font. Callers
		// build the border around a light grey line, which this replaces.
		titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
		titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
		titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
		titledBorder.setTitleFont(UIManager.getDefaults().getFont("Label.pccFont"));
	}

	void initConfigurationPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().POWER_MEMORY_BORDER));
		setDefaultTitleBorder(border);
		configurationPanel = new JPanel(new SpringLayout());
		configurationPanel.setBorder(border);

		configurationPanel.add(powerModeLabel);
		configurationPanel.add(powerModeBox);
		configurationPanel.add(rangeLabel);
		configurationPanel.add(rangeBox);
		configurationPanel.add(memoryLabel);
		configurationPanel.add(memoryBox);
		configurationPanel.add(vddLabel);
		configurationPanel.add(vddBox);
		configurationPanel.add(voltageSourceLabel);
		configurationPanel.add(voltageSourceBox);

		// Five label and box rows in two columns. The child count must equal rows times columns
		// for makeCompactGrid.
		SpringUtilities.makeCompactGrid(configurationPanel, 5, 2, 6, initialY, 6, yPad);
	}

	private void initVoltageBox() {
		voltageSourceLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_VOLTAGE_SOURCE_LABEL);
		voltageSourceLabel.setPreferredSize(
				new Dimension(Constant.PREFERRED_LABEL_WIDTH, voltageSourceLabel.getHeight()));
		voltageSourceBox = new JComboBox<>(VOLTAGE_SOURCE_LIST);
		// Battery is selected before the listener is attached, so no event fires for the default.
		// Battery checks run until Vbus is chosen.
		voltageSourceBox.setSelectedItem("Battery");
		voltageSourceBox.addItemListener(listenerForVoltageSourceBox);
		GraphicalSetting.setPlainFont(voltageSourceBox);
		GraphicalSetting.setComboxColor(voltageSourceBox);
	}

	private void initVddBox() {
		// No font or colour is set here; fillBox applies both each time the box is filled.
		vddLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().VDDHTML);
        vddLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, vddLabel.getHeight()));
        vddBox = new JComboBox<>();
        vddBox.addItemListener(listenerForVddBox);
	}

	private void initMemoryBox() {
		memoryLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_MEMORY_FETCH_TYPE_LABEL);
		memoryLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, memoryLabel.getHeight()));
		memoryBox = new JComboBox<>();
		memoryBox.setName("MEMORY_BOX");
		memoryBox.addItemListener(listenerForMemoryBox);
	}

	private void initRangeBox() {
		// The label reads as scale, Vddcore or range depending on the series, as chosen by
		// getVcoreLabelString.
		String rangeOrScale = getVcoreLabelString(powerInfo.getSeries());
		rangeLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(rangeOrScale);
		rangeLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, rangeLabel.getHeight()));
		rangeBox = new JComboBox<>();
		rangeBox.setName("RANGE_BOX");
		rangeBox.addItemListener(listenerForRangeBox);
	}

	/**
	 * Init the power mode box.
	 */
	private void initPowerModeBox() {
		powerModeLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_POWER_MODES_LABEL);
		powerModeLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, powerModeLabel.getHeight()));
		powerModeBox = new JComboBox<>();
		powerModeBox.setName("POWER_MODE_BOX");
		powerModeBox.addItemListener(listenerForPowerModeBox);
	}

	void buildPeripheralsPanel(int[] panelSizes) {
		// The minimum width of the selection tree panel is half of the first size entry, which is
		// the left pane width.
		Dimension peripheralsSelectionPanelSize = new Dimension(panelSizes[0] / 2, panelSizes[1]);

		peripheralsPanel = new JPanel(new BorderLayout());
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());

		JPanel peripheralsSelectionPanel = new JPanel(new BorderLayout());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine,
				String.format(GraphicalSetting.getBoldFormattedString(), "Peripherals Selection"));
		setDefaultTitleBorder(border);
		peripheralsSelectionPanel.setBorder(border);

		// The tree gets this dialog, and its events come back through propertyChange with the tree
		// as source.
		treeView = new PeripheralContainerTreeView(this);

		STScrollPane peripheralScrollPane = new STScrollPane(treeView);
		peripheralScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		peripheralsSelectionPanel.add(peripheralScrollPane);
		peripheralsSelectionPanel.setMinimumSize(peripheralsSelectionPanelSize);
		peripheralsPanel.add(peripheralsSelectionPanel, BorderLayout.WEST);

		// The controller lists the enabled peripherals. Extra domain or core panels are built only
		// for the matching MCU types.
		enabledPeripheralsControl = new EnabledPeripheralController(frame, "Enabled Peripherals", treeView);

		if (powerInfo.isPowerDomainsMcuType()) {
			enabledPeripheralsControl.buildDomainsPanels();
		}
		if (powerInfo.isDualCoreMcuType()) {
			enabledPeripheralsControl.buildCoresPanels();
		}

		// Tree changes also reach the controller through its own listener, so the enabled list
		// follows the tree.
		treeView.setListener(enabledPeripheralsControl.getPropertyChangeListener());

		peripheralsPanel.add(enabledPeripheralsControl.getPanel(), BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				peripheralsSelectionPanel,
				enabledPeripheralsControl.getPanel());
		// The split pane takes both panels as its children, which removes them from
		// peripheralsPanel, and then occupies the center region alone.
		peripheralsPanel.add(splitPane, BorderLayout.CENTER);
	}

	@SuppressWarnings("unchecked")
	void buildCpuOscillatorPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), getClocksPanelBorderTitle()));
		setDefaultTitleBorder(border);

		cpuOscillatorPanel = new JPanel(new SpringLayout());
		cpuOscillatorPanel.setBorder(border);

		cpuFreqLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(getClockPanelFrequencyString());
		cpuFreqLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, cpuFreqLabel.getHeight()));
		cpuFreqBox = new JComboBox<>();
		cpuFreqBox.setName("CPU_FREQ_BOX");
		cpuFreqBox.addItemListener(listenerForCpuFreqBox);

		userChoiceLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel("    " + PowerMsg.get().USER_FREQ_LABEL + " (" + "Hz" + ")");
		userChoiceLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, userChoiceLabel.getHeight()));
		// The US locale with grouping off makes typed frequencies use a dot and no thousands
		// separators, e.g. 4000000.
		DecimalFormat stepDurationFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		stepDurationFormat.setGroupingSize(0);
		userFreq = new FormattedUserCpuFrequencyField(stepDurationFormat);
		// COMMIT on focus loss makes leaving the field run commitEdit, where the range check
		// lives.
		userFreq.setFocusLostBehavior(JFormattedTextField.COMMIT);
		userFreq.setText("");

		oscillatorLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CLOCK_CONFIGURATION_LABEL);
		oscillatorLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, oscillatorLabel.getHeight()));

		oscillatorBox = new JComboBox<>();
		oscillatorBox.setName("OSCILLATOR_BOX");
		oscillatorBox.addItemListener(listenerForOscillatorBox);

		// One series labels the second box as an AXI frequency and places it right after the CPU
		// frequency. Every other series lists it last, after the clock configuration.
		if (powerInfo.getSeries().equals("STM32MP1")) {
			oscillatorFreqLabel = GraphicalSetting
					.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_AXI_FREQUENCY_LABEL);
		}
		else {
			oscillatorFreqLabel = GraphicalSetting
					.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CLOCK_SOURCE_FREQUENCY_LABEL);
		}

		oscillatorFreqLabel.setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, oscillatorFreqLabel.getHeight()));

		oscillatorFreqBox = new JComboBox<>();
		oscillatorFreqBox.addItemListener(listenerForOscillatorFreqBox);

		interpolationRangesLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel("    " + PowerMsg.get().INTERPOLATION_RANGES_LABEL);
		interpolationRangesBox = new JComboBox<>();
		interpolationRangesBox.addItemListener(listenerForInterpolationRangesBox);

		cpuOscillatorPanel.add(cpuFreqLabel);
		cpuOscillatorPanel.add(cpuFreqBox);

		if (powerInfo.getSeries().equals("STM32MP1")) {
			cpuOscillatorPanel.add(oscillatorFreqLabel);
			cpuOscillatorPanel.add(oscillatorFreqBox);
		}

		cpuOscillatorPanel.add(interpolationRangesLabel);
		cpuOscillatorPanel.add(interpolationRangesBox);

		cpuOscillatorPanel.add(userChoiceLabel);
		cpuOscillatorPanel.add(userFreq);

		cpuOscillatorPanel.add(oscillatorLabel);
		cpuOscillatorPanel.add(oscillatorBox);

		if (!powerInfo.getSeries().equals("STM32MP1")) {
			cpuOscillatorPanel.add(oscillatorFreqLabel);
			cpuOscillatorPanel.add(oscillatorFreqBox);
		}

		// Five rows in every case, because each branch adds the frequency pair exactly once.
		SpringUtilities.makeCompactGrid(cpuOscillatorPanel, 5, 2, 6, initialY, 6, yPad);
	}

	String getClockPanelFrequencyString() {
		// Kept as a separate method so the label text can be supplied in one place.
		// setCpuFreqLabel also uses it.
		return PowerMsg.get().STEP_CPU_FREQUENCY_LABEL;
	}

	String getClocksPanelBorderTitle() {
		return PowerMsg.get().CLOCKS_BORDER;
	}

	void buildOptionalSettingsPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().OPTIONAL_SETTINGS_BORDER));
		setDefaultTitleBorder(border);

		// The datasheet maximum current is used here only for the tooltip of the
		// additional-consumption field.
		float maxCurrent = powerInfo.getDatasheetMaxCurrent();
		String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
		String[] currentUnitList = new String[] {"\u00b5A", "mA"};
		String[] durationUnitList = new String[] {"\u00b5s", "ms", "s"};

		int osInUse = SharedServices.detectOSInUse();
		int comboBoxWidth;
		// OS code 3 gets 100 scaled pixels for the unit boxes; every other code gets 65.
		if (osInUse == 3) {
			comboBoxWidth = STGuiConst.resizeInt(100.0);
		}
		else {
			comboBoxWidth = STGuiConst.resizeInt(65.0);
		}

		optionalSettingsPanel = new JPanel(new SpringLayout());
		optionalSettingsPanel.setBorder(border);

		stepDurationLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_DURATION_LABEL);
		DecimalFormat stepDurationFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		stepDurationFormat.setGroupingSize(0);
		stepDurationText = new FormattedStepDurationField(stepDurationFormat);
		stepDurationText.setToolTipText(PowerMsg.get().STEP_DURATION_TOOLTIP);
		stepDurationText.setFocusLostBehavior(JFormattedTextField.COMMIT);
		// The duration defaults to 1 ms, matching the initial value of the static newVal.
		stepDurationText.setText("1");
		GraphicalSetting.setPlainFont(stepDurationText);
		durationBox = new JComboBox(durationUnitList);
		GraphicalSetting.setPlainFont(durationBox);
		durationBox.setSelectedItem("ms");
		durationBox.setPreferredSize(new Dimension(comboBoxWidth, durationBox.getHeight()));

		JLabel userConsumptionLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_ADDITIONAL_CONSUMPTION_LABEL);
		userConsumptionLabel.setToolTipText(PowerMsg.get().USER_CONSUMPTION_TOOLTIP);
		DecimalFormat consumptionFormat = (DecimalFormat) NumberFormat
				.getNumberInstance(java.util.Locale.US);
		consumptionFormat.setGroupingSize(0);
		userConsumptionText = new FormattedAdditionalConsumptionField(consumptionFormat);
		// Removes the first literal ".0", so a limit shown as 150.0 mA appears as 150 mA in the
		// tooltip.
		maxCurrentStr = maxCurrentStr.replaceFirst("\\.0", "");
		userConsumptionText.setToolTipText(PowerMsg.get().EXTRA_CONSUMPTION_TOOLTIP + maxCurrentStr);
		userConsumptionText.setFocusLostBehavior(JFormattedTextField.COMMIT);
		// Starts at 0, so there is no additional current until the user types a value.
		userConsumptionText.setValue(0);
		GraphicalSetting.setPlainFont(userConsumptionText);
		consumptionBox = new JComboBox(currentUnitList);
		GraphicalSetting.setPlainFont(consumptionBox);
		consumptionBox.setSelectedItem("mA");
		// Only the consumption unit box has a listener. Changing the duration unit fires nothing;
		// the duration is read at OK by inputValidation.
		consumptionBox.addItemListener(listenerForUserConsumptionBox);
		consumptionBox.setPreferredSize(new Dimension(comboBoxWidth, consumptionBox.getHeight()));

		optionalSettingsPanel.add(stepDurationLabel);

		JPanel durationPanel = new JPanel(new BorderLayout());
		durationPanel.add(stepDurationText, BorderLayout.CENTER);
		durationPanel.add(durationBox, BorderLayout.EAST);
		optionalSettingsPanel.add(durationPanel);

		optionalSettingsPanel.add(userConsumptionLabel);

		JPanel consumptionPanel = new JPanel(new BorderLayout());
		consumptionPanel.add(userConsumptionText, BorderLayout.CENTER);
		consumptionPanel.add(consumptionBox, BorderLayout.EAST);
		optionalSettingsPanel.add(consumptionPanel);

		// Two rows, duration and additional consumption, each holding a text field with its unit
		// box.
		SpringUtilities.makeCompactGrid(optionalSettingsPanel, 2, 2, 6, initialY, 6, yPad);
	}

	void buildResultsPanel() {
		Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());

		TitledBorder border = BorderFactory.createTitledBorder(borderLine, String.format(
				GraphicalSetting.getBoldFormattedString(), PowerMsg.get().RESULTS_BORDER));
		setDefaultTitleBorder(border);

		resultsPanel = new JPanel(new SpringLayout());
		resultsPanel.setBorder(border);

		averageStepConsumptionLabel = GraphicalSetting.
				createDarkBluePlainFontLeadingLabel(PowerMsg.get().AVERAGE_STEP_CONSUMPTION_LABEL);
		// Read-only results, written by updateAverageCurrentValue, its incremental variant and
		// duplicateProperty.
		averageStepConsumptionValue = new JTextField("0.0 nA");
		averageStepConsumptionValue.setEditable(false);
		GraphicalSetting.setPlainFont(averageStepConsumptionValue);
		stepConsumptionWithoutIPsLabel = GraphicalSetting
				.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_CONSUMPTION_WITHOUT_IPS_LABEL);
		stepConsumptionWithoutIPsValue = new JTextField("0.0 nA");
		stepConsumptionWithoutIPsValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepConsumptionWithoutIPsValue);
		stepIPConsumptionLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_IP_CONSUMPTION_LABEL);
		stepIPConsumptionValue = new JTextField("", 25);
		stepIPConsumptionValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepIPConsumptionValue);
		JLabel stepTaMaxLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().STEP_TA_MAX_LABEL + " (" + "\u00b0" + "C" + ")");
		// When junction temperature is supported, the last row is labelled as wattage instead of
		// TaMax. setLatestResult fills it the same way in both cases.
		if (powerInfo.isJunctionTemperatureFeatureSupported()) {
			stepTaMaxLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().WATTAGE);
		}
		stepTaMaxLabel.setToolTipText(PowerMsg.get().TA_MAX_LABEL_TOOLTIP);
		stepTaMaxOrWattageValue = new JTextField("", 25);
		stepTaMaxOrWattageValue.setToolTipText(PowerMsg.get().TA_MAX_VALUE_TOOLTIP);
		stepTaMaxOrWattageValue.setEditable(false);
		GraphicalSetting.setPlainFont(stepTaMaxOrWattageValue);

		resultsPanel.add(averageStepConsumptionLabel);
		resultsPanel.add(averageStepConsumptionValue);
		resultsPanel.add(stepConsumptionWithoutIPsLabel);
		resultsPanel.add(stepConsumptionWithoutIPsValue);
		resultsPanel.add(stepIPConsumptionLabel);
		resultsPanel.add(stepIPConsumptionValue);
		resultsPanel.add(stepTaMaxLabel);
		resultsPanel.add(stepTaMaxOrWattageValue);

		SpringUtilities.makeCompactGrid(resultsPanel, 4, 2, 6, initialY, 6, yPad);
	}

	private String getVcoreLabelString(String series) {
		// The match is case-insensitive on the series name. An unknown series gets the undefined
		// label and a warning trace.
		String seriesName = series.toUpperCase(); 
		String label;
		switch (seriesName) {
		case "STM32F0":
		case "STM32F1":
		case "STM32F2":
		case "STM32F3":
		case "STM32F4":
		case "STM32F7":
		case "STM32H7":
			label = PowerMsg.get().STEP_POWER_SCALE_LABEL;
			break;
		case "STM32MP1":
			label = PowerMsg.get().VDDCOREHTML;
			break;
		case "STM32L0":
		case "STM32L1":
		case "STM32WB":
		case "STM32L4":
		case "STM32G0":
		case "STM32G4":
			label = PowerMsg.get().STEP_POWER_RANGE_LABEL;
			break;
		default:
			Traces.warningTrace("Vcore label not defined for the " + series + " series");
			label = PowerMsg.get().UNDEFINED_LABEL;
			break;
		}

		return label;
	}

    private ItemListener listenerForPowerModeBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox/itemStateChanged] .. START - "+event.getStateChange()+" "+event.toString());
            // Every mode event, whether selected or deselected, first empties the
            // enabled-peripherals panel.
            enabledPeripheralsControl.removeAllPeripherals();
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    ipIsEnabled = false;
                    Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] previous selectedMode: "+selectedMode);
                    // Only a change away from an earlier mode restores the full or
                    // transition-limited use-case list. On MCUs with several temperatures it is
                    // then narrowed again to the current temperature before the new mode filter is
                    // applied.
                    if(selectedMode != null){
                        Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] checkTransitions: "+checkTransitions);
                        resetUseCasesList(checkTransitions);
                        if (powerInfo.isMcuWithSeveralTemperatures()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox]: RESET1 NEEDED");
                            powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());
                        }
                    }
                    // The choose entry clears every downstream choice and the peripheral buttons.
                    // The Mode Changed event then makes onModeChange disable the boxes below.
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedMode = null;
                        selectedRange = null;
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0f);
                        disableAllIconButtons();
                        powerModeBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        powerModeBox.setForeground(STGraphicChart.getBlackFontColor());
                        if (powerInfo.isMcuWithSeveralTemperatures()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox]: RESET2 NEEDED");
                            powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());
                        }
                        // Reads the box rather than the event item. For a SELECTED event they hold
                        // the same entry.
                        selectedMode = (String)powerModeBox.getSelectedItem();
                        stuffOnPeripheralsWithModes(selectedMode);
                        currentOscillatorChoice = "";
                        if(!isWakeUpMode(selectedMode)){
                            // For non-wake-up modes, a duration left in the unit at index 0 (µs)
                            // is reset to 1 ms. Wake-up modes keep what setWakeUpTime writes.
                            int index = durationBox.getSelectedIndex();
                            if(index == 0)
                                resetStepDuration();
                        }
                        resetTimeBox();
                        // Narrows PowerInfo's use cases to this mode before the tree is rebuilt
                        // and the event is fired.
                        powerInfo.applyFilter("MODE", selectedMode);
                        buttonReset.setEnabled(true);
                        updatePeripherTreeWithoutVcoreRange();
                        // Called for its side effect: it adds the new tree's names to
                        // peripheralsList and enabledPeripheralsList, which the pinout checks
                        // below read.
                        countIpsEnabledInPCC(treeView.getRootNodes(),treeView.getRootNodes().size());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] verif1: "+areAllGreenPeripheralsExceptLastChangedEnabled("xx"));
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] verif2: "+enabledPeripheralsControl.getEnabledPeripherals());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] isAnyMatchPccPinout(): "+isAnyMatchPccPinout());
                        Traces.debugTrace("[PowerStepDialog/enclosing_method] isPeripheralUsedInPinout(): "+isPeripheralUsedInPinout());
                        // buttonImportPinout is enabled only if at least one pinout peripheral is used in PCC and vice versa
                        if (isPeripheralUsedInPinout() && isAnyMatchPccPinout()) {
                            if(!powerInfo.getSeries().equals("STM32MP1")) {
                                Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] -> buttonImportPinouta: buttonImportPinout.setEnabled(true)");
                                buttonImportPinout.setEnabled(true);
                            }
                        }
                        // This test is the exact negation of the enabling one, so the import
                        // button always ends in a defined state; the one series above is never
                        // enabled by this listener.
                        if (!isAnyMatchPccPinout() || !isPeripheralUsedInPinout()) {
                            Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] -> buttonImportPinoutb: buttonImportPinout.setEnabled(false)");
                            Traces.debugTrace("[PowerStepDialog/enclosing_method] isAnyMatchPccPinout(): "+isAnyMatchPccPinout());
                            Traces.debugTrace("[PowerStepDialog/enclosing_method] isPeripheralUsedInPinout(): "+isPeripheralUsedInPinout());
                            buttonImportPinout.setEnabled(false);
                        }
                        // Enable All and Disable All then follow the new tree's counts. This may
                        // turn Import Pinout off again when every peripheral is already enabled.
                        refreshEnableDisableAllButton();
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForPowerModeBox] >>>>>>>>>> MODE_CHANGED_EVENT: "+selectedMode);
                    // The old value is always "", so PropertyChangeSupport fires unless the new
                    // value is also "". A null mode still fires, which is how the choose path
                    // reaches onModeChange.
                    boundSupport.firePropertyChange("Mode Changed", "",selectedMode);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForPowerModeBox: "+event.getStateChange());
            }
        }
    };

    protected boolean isPeripheralUsedInPinout() {
        boolean isPeripheralUsedInPinout = false;
        // Builds the pinout names plus the used GPIO names, then looks for one that is a substring
        // of some PCC tree peripheral name. Both loops stop at the first match.
        List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
        List<String> gpiosUsed = powerInfo.getUsedGpiosList();
        for (String gpio : gpiosUsed) {
            usedPeripheralsInPinout.add(gpio);
        }
        Traces.debugTrace("[PowerStepDialog/isPeripheralUsedInPinout] usedPeripheralsInPinout: "+usedPeripheralsInPinout);
        if (!usedPeripheralsInPinout.isEmpty()) {
            Iterator<String> peripheralInPinoutIterator = usedPeripheralsInPinout.iterator();
            List<String> peripheralsInPcc = treeView.getPccPeripheralsList();
            while(!isPeripheralUsedInPinout && peripheralInPinoutIterator.hasNext()){
                String peripheralInPinoutValue = peripheralInPinoutIterator.next();
                Iterator<String> peripheralInPccIterator=peripheralsInPcc.iterator();
                while(!isPeripheralUsedInPinout && peripheralInPccIterator.hasNext()){
                    String peripheralInPccValue = peripheralInPccIterator.next();
                    // Substring test: a pinout name X matches any tree entry whose name contains
                    // X.
                    isPeripheralUsedInPinout = peripheralInPccValue.contains(peripheralInPinoutValue);
                }
            }
        }
        Traces.debugTrace("[PowerStepDialog/isPeripheralUsedInPinout] isPeripheralUsedInPinout: "+isPeripheralUsedInPinout);
        return isPeripheralUsedInPinout;
    }

    /**
     * Called when the mode changes: passes the peripherals of the given mode
     * to the "ListOfPeripherals" manager.
     *
     * @param currentMode the selected mode
     */
    private void stuffOnPeripheralsWithModes(String currentMode) {
        // An empty list for the mode leaves the previous mode's mapping in place.
        List<String> periphListByMode = powerInfo.getPeripheralList().getPeripheralsByMode(currentMode);
        if (!periphListByMode.isEmpty()) {
            Traces.debugTrace("periphListByMode: " + periphListByMode.toString());
            analogAndMultiInstancePeriphList.set(periphListByMode, getModeName(), getVcoreRange());
        }
    }

    private void disableAllIconButtons() {
        // Used for the choose entry and by Reset. Unlike refreshEnableDisableAllButton, it also
        // disables Reset itself.
        Traces.debugTrace("[PowerStepDialog/disableAllIconButtons] >>>>> All button disabled");
        buttonReset.setEnabled(false);
        buttonEnableAll.setEnabled(false);
        buttonDisableAll.setEnabled(false);
        buttonImportPinout.setEnabled(false);
    }

    private void resetTimeBox(){
        // Only the label changes between step duration and wake-up time; the value and unit are
        // left as they are.
        if (isWakeUpMode(selectedMode)) {
            stepDurationLabel.setText(PowerMsg.get().STEP_WAKEUP_TIME_LABEL);
        }else{
            stepDurationLabel.setText(PowerMsg.get().STEP_DURATION_LABEL);
        }
    }

    private void resetStepDuration(){
        stepDurationLabel.setText(PowerMsg.get().STEP_DURATION_LABEL);
        durationBox.setSelectedItem("ms");
        stepDurationText.setText("1");
    }

    ItemListener listenerForRangeBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForRangeBox/itemStateChanged] .......... START - "+event.getStateChange()+" "+event.toString());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    Traces.debugTrace("[PowerStepDialog/listenerForRangeBox/itemStateChanged] START - "+event.getStateChange()+" "+event.toString());
                    // The previous range filter is dropped before the new one is applied, so
                    // filters do not stack. The first range choice has nothing to reset.
                    if(selectedRange != null)
                        powerInfo.resetFilter("RANGE");
                    // The choose entry clears the range and everything below it, and Vdd goes back
                    // to 0.
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedRange = null;
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0F);
                        rangeBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        rangeBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedRange = (String)rangeBox.getSelectedItem();
                        powerInfo.applyFilter("RANGE",selectedRange);
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForRangeBox] >>>>>>>>>> RANGE_CHANGED_EVENT: "+selectedRange);
                    // propertyChange then runs onRangeChange, which refills the memory box or
                    // disables the boxes below.
                    boundSupport.firePropertyChange("Range Changed", "",selectedRange);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForRangeBox: "+event.getStateChange());
            }
        }
    };

    private ItemListener listenerForMemoryBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForMemoryBox/itemStateChanged] .......... START - "+event.getStateChange()+" "+event.toString());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED:
                    // The previous fetch type filter is dropped before the new one is applied.
                    if(selectedFetchType != null)
                        powerInfo.resetFilter("FETCH_TYPE");
                    if(event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedFetchType = null;
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        setSelectedCpuFreq("");
                        setVdd(0f);
                        // OK cannot stay enabled without a fetch type.
                        buttonOK.setEnabled(false);
                        memoryBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        memoryBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedFetchType = (String)memoryBox.getSelectedItem();
                        powerInfo.applyFilter("FETCH_TYPE",selectedFetchType);
                    }
                    // Outside a replay, a memory change drops the filters below it, so the next
                    // boxes list all their options again. During a replay the saved filters stay.
                    if(!duplicatePropertyOnGoing){
                        powerInfo.resetFilter("OSCILLATOR");
                        powerInfo.resetFilter("CLOCK_FREQUENCY");
                        powerInfo.resetFilter("CPU_FREQUENCY");
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForMemoryBox] MEMORY_CHANGED_EVENT >>>>>>>>>>: "+selectedFetchType);
                    // propertyChange then refills CPU frequency and Vdd, or disables them when the
                    // fetch type is null.
                    boundSupport.firePropertyChange("Memory Changed", "",selectedFetchType);
                    break;
                case ItemEvent.DESELECTED:
                    break;
                default:Traces.errorTrace("Unexpected case in listenerForMemoryBox: "+event.getStateChange());
            }
        }
    };

    private ItemListener listenerForOscillatorBox = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox/itemStateChanged] ......... start: "+event.getStateChange());
            switch(event.getStateChange()){
                case ItemEvent.SELECTED: {
                    Traces.infoTrace("[StepDialog:listenerForOscillatorBox] Event SELECTED: "+event.getItem().toString());
                    // The previous configuration filter is dropped before the new one is applied.
                    if(selectedOscillator != null)
                        powerInfo.resetFilter("OSCILLATOR");
                    // Reads the event item rather than the box. This matters for DESELECTED, where
                    // the box already holds the new entry.
                    String clockConfigurationValue = event.getItem().toString();
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] checlockConfigurationValueck: "+clockConfigurationValue);
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] event.getItem(): "+event.getItem());
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] oscillatorBox.getSelectedItem(): "+oscillatorBox.getSelectedItem());
                    if(clockConfigurationValue.equals(PowerMsg.get().CHOOSE_ITEM)){
                        selectedOscillator = null;
                        selectedClockSourceFreq = "";
                        oscillatorBox.setForeground(STGraphicChart.Fuchsia.getColor());
                    }else{
                        oscillatorBox.setForeground(STGraphicChart.getBlackFontColor());
                        selectedOscillator = (String)oscillatorBox.getSelectedItem();
                        powerInfo.applyFilter("OSCILLATOR",selectedOscillator);
                        // Wake-up modes take their duration from the wake-up table for this clock
                        // and CPU frequency.
                        if (isWakeUpMode(selectedMode)) {
                            setWakeUpTime();
                        }
                        // Peripherals of IPS_WIH_AUTO_IP_CHECK whose names appear in the
                        // configuration text are checked in the tree automatically.
                        List<String>ipsList = new ArrayList<String>();
                        ipsList = fillIpList(clockConfigurationValue, ipsList);
                        if(!ipsList.isEmpty()){
                            treeView.setIps(ipsList, true);
                            ipIsEnabled = true;
                        }
                    }
                    // On one series the configuration text drives the tree. ALL_IPs_ON without
                    // GPU_OFF enables everything, ALL_IPs_ON with GPU_OFF calls enableAll with
                    // "GPU" as argument, and any other text disables all.
                    if(powerInfo.getSeries().equals("STM32MP1") && selectedOscillator != null){
                        if(selectedOscillator.contains("ALL_IPs_ON") && !selectedOscillator.contains("GPU_OFF")){
                            Traces.warningTrace("[PowerStepDialog/enclosing_method] will enableAll");
                            treeView.enableAll("");
                        }else if(selectedOscillator.contains("ALL_IPs_ON") && selectedOscillator.contains("GPU_OFF")){
                            treeView.enableAll("GPU");
                        }else if(!selectedOscillator.contains("ALL_IPs_ON")){
                            treeView.disableAll();
                        }
                    }
                    if(powerInfo.isH7DualCoreSupported()){
                        if(selectedOscillator != null && selectedOscillator.contains("ALL_IPs_ON")){
                            Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] here");
                        }
                    }
                    Traces.debugTrace("[PowerStepDialog/listenerForOscillatorBox] OSCILLATOR_CHANGED_EVENT >>>>>>>>>>: "+selectedOscillator);
                    // propertyChange then remembers the choice and refills the clock frequency
                    // box.
                    boundSupport.firePropertyChange("Oscillator Changed", "",selectedOscillator);
                    break;
                }
                case ItemEvent.DESELECTED: {
                    Traces.infoTrace("[StepDialog:listenerForOscillatorBox] Event DESELECTED: "+event.getItem().toString());
                    // Deselecting a configuration unchecks the peripherals it had auto-checked. At
                    // this point selectedOscillator still holds the old choice, since Swing fires
                    // DESELECTED before SELECTED, and no property event is fired.
                    List<String>ipsList = new ArrayList<String>();
                    ipsList = fillIpList(event.getItem().toString(), ipsList);
                    if(!ipsList.isEmpty()){
                        treeView.setIps(ipsList, false);
                        ipIsEnabled = false;
                    }
                    break;
                }
                default:Traces.errorTrace("Unexpected case in listenerForOscillatorBox: "+event.getStateChange());
            }
        }
    };

    private List<String> fillIpList(String clockConfig, List<String> ipsList) {
        // Adds each listed peripheral whose name appears in the configuration text and that
        // checkIpInClockConfig accepts for the current mode and oscillator. It appends to the
        // given list and returns that same list.
        for(String ip : Constant.IPS_WIH_AUTO_IP_CHECK){
            if(clockConfig.contains(ip)){
                if(SharedServices.checkIpInClockConfig(ip, selectedMode, selectedOscillator)){
                    ipsList.add(ip);
                }
            }
        }
        return ipsList;
    }

	private void setWakeUpTime() {
		String traceStart = "[StepDialog::setWakeUpTime] ";
		Traces.debugTrace(traceStart + "selectedMode ==> " + selectedMode);
		// Looks for the wake-up table row that matches the CPU frequency and a clock name
		// contained in the configuration, plus a check that depends on the mode, and writes its
		// time. If no row passes, the largest time among rows matching only frequency and clock is
		// written.
		List<AllSeriesWakeUp> wakupList = powerInfo.getAllSeriesWakeUp(selectedMode);
		if (wakupList != null) {
			Traces.debugTrace(traceStart + "wakupList ==> " + wakupList.toString());

			boolean wakeupTimeIsSet = false;
			for (AllSeriesWakeUp node : wakupList) {
				final String nodeClockName    = node.getClockName();
				final int    nodeCpuClockFreq = node.getCpuFreqValue();
				float selectedCpuFreq = ConversionUnit.frequencyFloatConversion(this.selectedCpuFreq);
				// An int is compared with a float: 32000 matches 32000.0, but a fractional
				// frequency never matches.
				boolean cpuFreqMatch = nodeCpuClockFreq == selectedCpuFreq;
				// Substring test: a row whose clock name is X matches any configuration whose text
				// contains X.
				boolean clockNameMatch = selectedOscillator.contains(nodeClockName);
				if (cpuFreqMatch && clockNameMatch) {
					boolean rangeCheck = true;
					// Stop wake-ups require the row's voltage range to appear in context, and rows
					// without a range always pass. Standby rows are filtered on their fast wake-up
					// flag, and sleep rows pass as they are.
					switch (selectedMode) {
					case "WU_FROM_STOP0":
					case "WU_FROM_STOP1":
					case "WU_FROM_STOP2":
					case "WU_FROM_STOP":
						String voltageRange = node.getVoltageRange();
						Traces.debugTrace(traceStart + " / context: " + context);
						if (voltageRange != null) {
							rangeCheck = context.contains(voltageRange);						
						}
						break;
					case "WU_FROM_STANDBY":
						if (selectedOscillator.equalsIgnoreCase("MSI")) {
							final String fastWakeUp = node.getFastWakeUp();
							if (selectedOscillator.contains("FAST")) {
								rangeCheck = fastWakeUp.equalsIgnoreCase("Yes");
							} else {
								rangeCheck = fastWakeUp.equalsIgnoreCase("No");
							}
						}
						break;
					case "WU_FROM_SLEEP":
					default:
						break;
					}
					// The first row that passes wins, and the loop stops.
					if (rangeCheck) {
						writeWakeUpTime((float) node.getWakeUptime());
						wakeupTimeIsSet = true;
						break;
					}
				}
			}
			// Fallback when no row passed the mode check: the times of the frequency and clock
			// matches are collected and the maximum is written.
			if (!wakeupTimeIsSet) {
				List<Float> wakeupTimes = new ArrayList<Float>();
				for (AllSeriesWakeUp node : wakupList) {
					final String nodeClockName    = node.getClockName();
					final int    nodeCpuClockFreq = node.getCpuFreqValue();
					float selectedCpuFreq = ConversionUnit.frequencyFloatConversion(this.selectedCpuFreq);
					boolean cpuFreqMatch = nodeCpuClockFreq == selectedCpuFreq;
					boolean clockNameMatch = selectedOscillator.contains(nodeClockName);
					if (cpuFreqMatch && clockNameMatch) {
						wakeupTimes.add(Float.valueOf(node.getWakeUptime()));
					}
				}
				writeWakeUpTime(Calculation.maxFloatInList(wakeupTimes));
			}
		}
	}

	private void writeWakeUpTime(Float wakeUpTimeInNs) {
		// Table times are in ns. Dividing by 1000 gives µs, and 1000 µs or more switches to ms.
		// Example: 5000 ns gives 5.0 µs, while 2500000 ns gives 2500 µs and then 2.5 ms.
		Float wakeUpTime = wakeUpTimeInNs / 1000;
		if (wakeUpTime < 1000.0F) {
			durationBox.setSelectedItem("\u00b5s");
		} else {
			wakeUpTime = wakeUpTime/ 1000.0F;
			durationBox.setSelectedItem("ms");
		}
		// setText does not go through commitEdit, so the static newVal is not updated here.
		stepDurationText.setText(wakeUpTime.toString());
	}
	
	/***************************************
	 * OSCILLATOR MANAGEMENT
	 ***************************************/

	/**
	 * Oscillator combo box to select the oscillator frequency. 
	 * 
	 */
	private ItemListener listenerForOscillatorFreqBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForOscillatorFreqBox/itemStateChanged] .......... start: " + event);

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// Manage reset filter
				if (!selectedClockSourceFreq.isEmpty()) {
					powerInfo.resetFilter("CLOCK_FREQUENCY");
				}

				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Reset data for oscillator box. 
					selectedClockSourceFreq = "";
					buttonOK.setEnabled(false);
					oscillatorFreqBox.setForeground(STGraphicChart.Fuchsia.getColor());
				} else {
					oscillatorFreqBox.setForeground(STGraphicChart.getBlackFontColor());
					selectedClockSourceFreq = (String) oscillatorFreqBox.getSelectedItem();
					// The frequency text is converted to a Hz value and truncated to int for the
					// filter.
					final float freq = ConversionUnit.frequencyFloatConversion(selectedClockSourceFreq);
					powerInfo.applyFilter("CLOCK_FREQUENCY", (int) freq);
				}
				// Refresh the consumption and notify listeners.
				if (!duplicatePropertyOnGoing) {
					updateAverageCurrentValue();
					Traces.debugTrace("[PowerStepDialog/listenerForOscillatorFreqBox] OSCILLATOR_FREQUENCY_CHANGED_EVENT >>>>>>>: " + selectedClockSourceFreq);
					boundSupport.firePropertyChange("Oscillator Frequency Changed", "", selectedClockSourceFreq);
				}
			}
		}
	};


	/*******************************************
	 * CPU FREQUENCY MANAGEMENT
	 *******************************************/


	/**
	 * Select/configure the CPU frequency. 
	 */
	ItemListener listenerForCpuFreqBox = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				Traces.debugTrace("[PowerStepDialog/listenerForCpuFreqBox] .......... start: " + event.getItem());
				Traces.debugTrace("[PowerStepDialog/enclosing_method] selectedCpuFreq: " + selectedCpuFreq);

				// The previous CPU frequency filter is dropped first. An empty selectedCpuFreq
				// means that none was applied.
				if (!selectedCpuFreq.isEmpty()) {
					Traces.debugTrace("[PowerStepDialog/itemStateChanged] call resetFilter...");
					powerInfo.resetFilter("CPU_FREQUENCY");
					Traces.debugTrace("[PowerStepDialog/itemStateChanged] resetFilter done.");
				}

				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Outside a replay, the choose entry clears the CPU, clock and configuration
					// choices, drops the clock filters and disables every control that depends on
					// the frequency.
					if (!duplicatePropertyOnGoing) {
						Traces.infoTrace("[listenerForCpuFreqBox] RESET");
						setSelectedCpuFreq("");
						selectedClockSourceFreq = "";
						selectedOscillator = null;
						buttonOK.setEnabled(false);
						disableInterpolationRangesBox();
						resetUserFreqField();
						resetOscillatorSettings();
					}
					cpuFreqBox.setForeground(STGraphicChart.Fuchsia.getColor());
				} else {
					cpuFreqBox.setForeground(STGraphicChart.getBlackFontColor());
					Traces.infoTrace("[listenerForCpuFreqBox] CPU Freq: " + cpuFreqBox.getSelectedItem());
					// User-defined does not set selectedCpuFreq here. It fills the interpolation
					// range box, and updateUserFreqField sets the frequency once a range is
					// chosen.
					final boolean isInterpolationEnabled = isInterpolationEnabled();
					if (isInterpolationEnabled) {
						if (!duplicatePropertyOnGoing) {
					    	updateInterpolationRangeBox(0);
						}
					} else {
						// A listed frequency filters the use cases by its integer Hz value and
						// turns the interpolation controls off.
						setSelectedCpuFreq((String) cpuFreqBox.getSelectedItem());
						final float freq = ConversionUnit.frequencyFloatConversion(selectedCpuFreq);
						powerInfo.applyFilter("CPU_FREQUENCY",(int) freq);
						disableInterpolationRangesBox();
						
						resetUserFreqField();
					}
				}
				// With interpolation the current comes later from the typed frequency, so it is
				// not computed here.
				if (!duplicatePropertyOnGoing && !isInterpolationEnabled()) {
					Traces.debugTrace("[PowerStepDialog/enclosing_method] GRRRRRR");
					updateAverageCurrentValue();
				}

				// With interpolation, updateUserFreqField or the user frequency field fires this
				// event instead.
				final boolean isInterpolationEnabled = isInterpolationEnabled();
				if (!isInterpolationEnabled) {
					// Inform all project. CPU frequency is selected. 
					Traces.debugTrace("[PowerStepDialog/listenerForCpuFreqBox] CPU_FREQUENCY_CHANGED_EVENT >>>>>>>>>>: " + selectedCpuFreq);
					boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
				}
			} else if (event.getStateChange() == ItemEvent.DESELECTED) {
				// Reset data
				selectedClockSourceFreq = "";
			}
		}
	};

	/**
	 * Update the interpolation range list which corresponds of the selected MCU type. 
	 */
	void updateInterpolationRangeBox(Integer cpuFreq) {

		// Builds "min -- max" labels from PowerInfo's ranges and fills the box. With two or more
		// ranges, fillBox puts the choose entry first.
		List<InterpolationData> list = powerInfo.getInterpolationRanges();

		List<String> rangesList = new ArrayList<>();
		interpolationRangesBox.setEnabled(true);
		interpolationRangesLabel.setEnabled(true);
		for (InterpolationData currentInterpolationData : list) {
			int min = currentInterpolationData.getMinCpuFreq();
			int max = currentInterpolationData.getMaxCpuFreq();
			String min1 = ConversionUnit.frequencyStringConversion(min);
			String max1 = ConversionUnit.frequencyStringConversion(max);
			rangesList.add(min1 + " -- " + max1);
		}

		fillBox(interpolationRangesBox, rangesList);
		GraphicalSetting.setComboxColor(interpolationRangesBox);

		// A range is forced only during a replay: the first range containing cpuFreq is selected.
		// index is raised before use because entry 0 is the choose item. Example: ranges 1000000
		// to 4000000 Hz and 4000000 to 16000000 Hz with cpuFreq 8000000 select index 2.
		if (interpolationRangesBox.getItemCount() > 1) {
			// force value
			if (duplicatePropertyOnGoing) {
				int index = 0;
				for (String item: rangesList) {
					index++;
					String[] myStr = item.split(" -- ");
					int minValue = (int) ConversionUnit.frequencyFloatConversion(myStr[0]);
					int maxValue = (int) ConversionUnit.frequencyFloatConversion(myStr[1]);						
					if ( (cpuFreq >= minValue) && (cpuFreq <= maxValue)) {
						interpolationRangesBox.setSelectedIndex(index);
						// Stop loop because we have a value.  
						break;
					}
				}
			}
		}
	}

	/**
	 * Update the user frequency field and enable this text field.
	 */
	private void updateUserFreqField() {
		// Prefills the field with the lower bound of the chosen range, e.g. 1000000 for a range
		// starting at 1000000 Hz. It makes that the current CPU frequency and fires CPU Frequency
		// Changed, so the clock boxes refill.
		userFreq.setEnabled(true);
		userChoiceLabel.setEnabled(true);

		String interpolInput = interpolationRangesBox.getSelectedItem().toString();
		String[] myStr = interpolInput.split(" -- ");
		Integer firstValue = (int) ConversionUnit.frequencyFloatConversion(myStr[0]);
		userFreq.setText(firstValue.toString());

		// The tooltip on both label and field lists the interpolation ranges as HTML.
		final String html = powerInfo.getRangesForInterpolationHtml(interpolInput);
		userChoiceLabel.setToolTipText(html);
		userFreq.setToolTipText(html);

		newFreq = firstValue;
		powerInfo.setCurrentCpuFrequency(newFreq);
		setSelectedCpuFreq(userFreq.getText() + " " + "Hz");
		Traces.debugTrace("[PowerStepDialog/updateUserFreqField] CPU_FREQUENCY_CHANGED_EVENT >>>>>>>>>>: " + selectedCpuFreq);
		boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
	}

	/**
	 * Disable and clean the user frequency field.
	 */
	private void resetUserFreqField() {
		// Greys and empties the field and its tooltips. A later User-defined choice and range
		// selection refills them.
		userFreq.setEnabled(false);
		userChoiceLabel.setEnabled(false);
		userFreq.setText("");
		userChoiceLabel.setToolTipText("");
		userFreq.setToolTipText("");
	}

	boolean isInterpolationEnabled() {
		// Interpolation is on exactly when the CPU box shows User-defined, compared ignoring case.
		// An empty box means off.
		if (cpuFreqBox.getSelectedItem() != null) {
			return cpuFreqBox.getSelectedItem().toString().equalsIgnoreCase("User-defined");
		} else {
			return false;
		}
	}

	/**
	 * Interpolation ranges combo box. It manage selection of ranges. 
	 */
	private ItemListener listenerForInterpolationRangesBox = new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForInterpolationRangesBox/itemStateChanged] .......... start");

			if (event.getStateChange() == ItemEvent.SELECTED) {
				// It manage empty option
				if (event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					// Resets fonction. 
					resetAverageCurrentValue();
					// The choose entry zeroes the results, empties the user field and greys both
					// clock boxes after dropping their filters.
					resetUserFreqField();
					resetOscillatorSettings();
				} else {
					// Inform new range value 
					Traces.debugTrace("[PowerStepDialog/enclosing_method] INTERPOLATION_RANGE_CHANGED_EVENT >>>>>>>>>>: EMPTY");
					// A real range fires an event with a fixed non-empty placeholder value.
					// propertyChange only looks at the name and calls updateUserFreqField.
					boundSupport.firePropertyChange("Interpolation range Changed", "", "tutu");
				}
			} 
		}
	};

	private void resetOscillatorSettings() {
		// Drops both clock filters and empties both clock boxes, so they refill from the next CPU
		// frequency.
		powerInfo.resetFilter("OSCILLATOR");
		powerInfo.resetFilter("CLOCK_FREQUENCY");
		disableOscillatorBox();
		disableOscillatorFreqBox();
	}
	
	/*******************************************
	 * Manage User consumption
	 *******************************************/
	private ItemListener listenerForUserConsumptionBox = 	new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				// A unit change rebuilds the userConsumption text, e.g. 2 with µA gives 2 µA.
				updateUserConsumption();
			}
			// Fired on deselection too, so each unit change runs propertyChange twice, the first
			// time with the text for the old unit.
			boundSupport.firePropertyChange("User Consumption Changed", "", userConsumption);
		}
	};

    /*******************************************
     * Manage Vdd 
     *******************************************/
	private ItemListener listenerForVddBox = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent event) {
			Traces.debugTrace("[PowerStepDialog/listenerForVddBox] event: " + event);
			if (event.getStateChange() == ItemEvent.SELECTED) {
				Traces.debugTrace("[PowerStepDialog/listenerForVddBox/itemStateChanged] .......... start");
				// Read before any filter change. Parsing happens only for a real item, so the
				// choose entry never reaches parseFloat.
				String newSelection = vddBox.getSelectedItem().toString();
				// selectedVdd is 0 until a Vdd is chosen, so the first choice has no filter to
				// reset.
				if (selectedVdd != 0) {
					powerInfo.resetFilter("VDD");
				}
				if (!event.getItem().equals(PowerMsg.get().CHOOSE_ITEM)) {
					vddBox.setForeground(STGraphicChart.getBlackFontColor());
					// The box holds Float items shown as text, e.g. 3.3, which is parsed back for
					// the filter.
					setVdd(Float.parseFloat(newSelection));
					powerInfo.applyFilter("VDD", selectedVdd);
				} else {
					Traces.debugTrace("[PowerStepDialog/listenerForVddBox] set Vdd to 0.0f");
					setVdd(0.0f);
					buttonOK.setEnabled(false);
					vddBox.setForeground(STGraphicChart.Fuchsia.getColor());
				}
				Traces.debugTrace("[PowerStepDialog/listenerForVddBox] >>>>>>>>>> selectedVdd: " + selectedVdd);
				boundSupport.firePropertyChange("Vdd Changed", "", selectedVdd);
			}
		}
	};
	
	/***************************************
	 * IP management
	 **************************************/
	/**
	 * Select the IPs check box in the tree view. 
	 */
	void selectIps(String[] ipsSelected) {
		// For each saved name, checks it in the tree: name:mode entries under moded peripherals,
		// plain names under plain peripherals and, when isH7OrMp1Mcu holds, the same inside domain
		// label nodes.
		for (String ip : ipsSelected) {
			List<Treenode> rootNodesList = treeView.getRootNodes();
			for (Treenode domainNode : rootNodesList) {
				String nodeType = domainNode.getType();
				if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
					selectIpsWithModes(ip, domainNode);
				} else if (nodeType.equalsIgnoreCase("peripher")) {
					if (domainNode.getElement().equals(ip)) {
						((JCheckBox) domainNode.getUserObject()).setSelected(true);
					}
				} else if (nodeType.equalsIgnoreCase("label") && powerInfo.isH7OrMp1Mcu()) {
					// H7/MP1 tree views group the peripherals under domain labels.
					Enumeration children = domainNode.children();
					while (children.hasMoreElements()) {
						Treenode current = (Treenode) children.nextElement();
						String currentType = current.getType();
						String currentIpNode = current.getElement();
						// Under a label, a name:mode entry is matched by its peripheral part,
						// extracted with getPeripheralName.
						if (currentType.equalsIgnoreCase("peripher_withmodes") && ip.contains(":")) {
							String extractedIpName = peripheralService.getPeripheralName(ip);
							if (extractedIpName.equals(currentIpNode)) {
								selectIpsWithModes(ip, current);
								// H7 mcu fill list for domain power...
								if (powerInfo.isPowerDomainsMcuType() && !currentIpNode.contains("Bridge_")) {
									// Records the peripheral in its domain's set, skipping Bridge_
									// entries. The domain index comes from the label's last digit.
									fillH7IpsList(getH7DomainNb(domainNode.getElement()), currentIpNode);									
								}
							}
						} else if (currentType.equalsIgnoreCase("peripher") && !ip.contains(":")) {
							if (currentIpNode.equals(ip)) {
								((JCheckBox) current.getUserObject()).setSelected(true);
									// H7 mcu fill list for domain power...
									if (powerInfo.isPowerDomainsMcuType() && !currentIpNode.contains("Bridge_")) {
								    	fillH7IpsList(getH7DomainNb(domainNode.getElement()), currentIpNode);
									}
							}
						}
					}
				}
			}
			// Also register the IP (GPIO for example) as an enabled peripheral.
			if (!ip.trim().isEmpty()) {
				// Every non-blank name, whether found in the tree or not, is also added to the
				// enabled panel with 99 as second argument. Blank names, such as those from
				// repeated spaces in the saved text, are skipped.
				enabledPeripheralsControl.addPeripheral(peripheralService.getPeripheralName(ip), 99);				
			}
		}
	}
	
	/**
	 * Return the 0-based H7 domain index taken from the last digit of the domain name.
	 */
	int getH7DomainNb(String domainName) {
		// Example: a name ending in 2 gives 2 - 1 = 1. A final character with no numeric value
		// gives -1 - 1 = -2, which matches no case in fillH7IpsList or isIpInH7Domain.
		int domainNb = Character.getNumericValue(domainName.charAt(domainName.length() - 1)) - 1;
		return domainNb;
	}

	void fillH7IpsList(int domainNb, String iptoAdd) {
		// Adds to the set for index 0, 1 or 2 unless the name is already there; any other index is
		// ignored. The sets must exist, which is the case only on power-domain MCUs.
		if (!isIpInH7Domain(domainNb, iptoAdd)) {
			switch (domainNb) {
			case 0:
				domain1PeripheralsList.add(iptoAdd);
				break;
			case 1:
				domain2PeripheralsList.add(iptoAdd);
				break;
			case 2:
				domain3PeripheralsList.add(iptoAdd);
				break;
			}					    	
		}
	}
	
	boolean isIpInH7Domain(int domainNb, String ipName) {
		// False for any index outside 0 to 2.
		boolean ipFound = false;
		switch (domainNb) {
		case 0:
			ipFound = domain1PeripheralsList.contains(ipName);
			break;
		case 1:
			ipFound = domain2PeripheralsList.contains(ipName);
			break;
		case 2:
			ipFound = domain3PeripheralsList.contains(ipName);
			break;
		}					    	
		return ipFound;
	}
	
	/**
	 * Select the IP with modes.
	 */
	private void selectIpsWithModes(String ip, Treenode node) {
		// Rebuilds parent:child for each mode child and checks the child equal to ip; a parent P
		// with child M matches the name P:M.
		int childCount = node.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			Treenode child = (Treenode) node.getChildAt(childIndex);
			String completeChildName = node.getElement() + ":" + child.getElement();
			if (completeChildName.equals(ip)) {
				((JCheckBox) child.getUserObject()).setSelected(true);
			}
		}
	}
  
  
 
  /**	 
  * Count the number of peripherals enabled in the Peripheral Container Tree View.
  * Add peripheral counts in case of peripherals with modes.
  * @param nodesList : the leaf is either a peripheral or a SMPS modes
  * @param nonGreyedPeripheralsNumber : upper bound of the counter when a bridge IP is added
  * @return the number of enabled peripherals
  */
  protected int countIpsEnabledInPCC(List<Treenode> nodesList, int nonGreyedPeripheralsNumber) {
    
    // Counts one per selected mode of a moded peripheral and one per selected plain peripheral,
    // and, when isH7OrMp1Mcu holds, the same one level down under label nodes. Every visited name
    // also goes into peripheralsList, and each one with a selection into enabledPeripheralsList.
    int ipSelectedCounter = 0;
    
    //for each Treenode
    for (Treenode periphNode : nodesList) { //e.g. TIM4 or USART1 or SMPS
    	String nodeType= periphNode.getType();
    	String name= periphNode.getElement();
    	peripheralsList.add(name);
    	
    	if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
    		int childCount = periphNode.getChildCount();
    		for (int index = 0; index < childCount; index++) { //k=mode
    			Treenode treeNode=(Treenode) periphNode.getChildAt(index);
    			if (treeNode.isSelected()) {    				
    				ipSelectedCounter ++;
    				enabledPeripheralsList.add(name);
    			}    			
    		}
        	continue; //next treeNode
    	}
    	
    	if ( (nodeType.equalsIgnoreCase("peripher")) ) { 
        	//one IP without mode
	        if( periphNode.isSelected()) {  
				ipSelectedCounter ++;
				peripheralsList.add(name);
				enabledPeripheralsList.add(name);

	        	continue; //next treeNode
	        } 
    	}

    	//H7 or MP1 only: the label node groups the peripherals of one domain
    	if (powerInfo.isH7OrMp1Mcu() && nodeType.equalsIgnoreCase("label")) {
	        Enumeration children = periphNode.children();
	        while (children.hasMoreElements()) {
	        	 Treenode ipNode = ((Treenode) children.nextElement());
	        	 String ipNodeType= ipNode.getType();
			     String ipName= ipNode.getElement();
				 peripheralsList.add(ipName);  

	        	 if (ipNodeType.equalsIgnoreCase("peripher_withmodes")){
	        		int childCount = ipNode.getChildCount();
	        		for (int index = 0; index < childCount; index++) { //k=mode
	        			Treenode modeNode=(Treenode) ipNode.getChildAt(index);
	    		        if(modeNode.isSelected()){															
		    		        	ipSelectedCounter ++;	
		    		        	enabledPeripheralsList.add(ipName);    		        
	    		        }
	        		}
	        	
	        	} else if  (ipNodeType.equalsIgnoreCase("peripher") ) {
	        		if (ipNode.isSelected()){
	        			ipSelectedCounter ++;
	    				peripheralsList.add(name);
	    				enabledPeripheralsList.add(ipName);    		        
	        		}
	        	}
	        } //while 
    	}
    }        
    
    Traces.debugTrace("[PowerStepDialog/countIpsEnabledInPCC] enabledPeripheralsList: "+enabledPeripheralsList);
 
    // Outside a replay, and unless the event was about a bridge itself, the count is shifted by
    // one for the bridge that follows a peripheral. It is raised by 1 when enabling, capped at
    // nonGreyedPeripheralsNumber, or lowered by 1 when disabling, floored at 0. Example: 3
    // selected while enabling with a bound of 5 gives 4.
    if (!duplicatePropertyOnGoing && bridgeConsumptionReadyForUpdate ) {
    	if ( ipIsEnabled) {
    		if (ipSelectedCounter < nonGreyedPeripheralsNumber)
    			ipSelectedCounter ++; //Bridge_XXX added along with the IP
    	}
    	else {
    		if ( ipSelectedCounter > 0)
    			ipSelectedCounter --; //Bridge_XXX removed along with the IP
    	}
    }

	return ipSelectedCounter;
  }
  	
 	
  /** 
   * Reset the CPU frequency setting : cpuFreqBox, its user entry and selected value. 
   */
  void resetCpuFreqSettings() {
  	  // Empties the box through the empty list, so it has no choose entry either, then greys it
  	  // together with the user frequency field.
  	  fillBox(cpuFreqBox, nullVector);
  	  cpuFreqBox.setEnabled(false);
  	  resetUserFreqField();
  }
  
       
  //////////////// Event Listeners ///////////////////////
  
  /** listener for battery compatibility invalidation */  
  private ItemListener listenerForVoltageSourceBox= new ItemListener() {
    public void itemStateChanged(ItemEvent ev) {
  	  	   
  	   if(ev.getStateChange() == ItemEvent.SELECTED){  
  	  	
  	   	 // Switching to Battery re-checks the current step current against the battery limit.
  	   	 // Switching to Vbus removes the battery warning from whichever pair holds it.
  	   	 if(getVoltageSource().equalsIgnoreCase("Battery")) {
  	  		   float consumption = computeStepAverageCurrent();	
  	  		   checkCompatibilityWithBattery(consumption);
  	  	   }
  	  	   else {
  	  		   // The battery warning is found by length: a pair whose first label length equals
  	  		   // one of the two battery message lengths. When the IP warning is shown, pair 3-4 is
  	  		   // tried first; otherwise pair 1-2 is.
  	  		   int warningLabel1TextLength = warningLabel1.getText().length();
  	  		   int warningLabel3TextLength = warningLabel3.getText().length();
  	  		   
  	  		   //remove the battery message and keep the IPs message
  	  		   if(ipWarningUsed) {
  	  			   if((warningLabel3TextLength==batteryWarning1Length)||(warningLabel3TextLength==batteryWarning2Length)) {
  	  				   batteryWarningUsed=false;
  	  	  			   removeWarning(warningLabel3, warningLabel4);  
  	  			   }
  	  			   else if((warningLabel1TextLength==batteryWarning1Length)||(warningLabel1TextLength==batteryWarning2Length)) {
  	  				   batteryWarningUsed=false;
  	  	  			   removeWarning(warningLabel1, warningLabel2); 
  	  			   }
  	  		   }
  	  		   else {
  	  			   if((warningLabel1TextLength==batteryWarning1Length)||(warningLabel1TextLength==batteryWarning2Length)) {
  	  				   batteryWarningUsed=false;
  	  	  			   removeWarning(warningLabel1, warningLabel2); 
  	  			   }
  	  			   else if((warningLabel3TextLength==batteryWarning1Length)||(warningLabel3TextLength==batteryWarning2Length)) {
  	  				   batteryWarningUsed=false;
  	  	  			   removeWarning(warningLabel3, warningLabel4);  
  	  			   }
  	  		   }
  	  		   
           }  
  	   }   
    }
  };
          
  /** Clear all fields in the step dialog */
  private ActionListener listenerForResetButton=new ActionListener(){
    @Override
	public void actionPerformed(ActionEvent event) {
    	// Drops the Vdd filter and restores the full or transition-limited list. Refilling the
    	// mode box then sends the mode listener down its choose path, which clears all the boxes
    	// below.
    	powerInfo.resetFilter("VDD");    					
		resetUseCasesList(checkTransitions);
    	
    	//resetMode 
    	updateModeBox();
	    //resetDuration
	    durationBox.setSelectedItem("ms"); //DEFAULT
	    stepDurationText.setText("1");
	    
	    //resetUserConsumption    
	    userConsumptionText.setValue(0);
	    consumptionBox.setSelectedItem("mA"); //DEFAULT
	    // Warnings are hidden by a white foreground, and their texts are left in place.
	    warningLabel1.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel2.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel3.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel4.setForeground(STGraphicChart.WhiteFG.getColor());
	    	    
	    // Results and buttons are then recomputed for the emptied settings.
	    updateAverageCurrentValue();
	    disableAllIconButtons();
	    
		//MCUs with several Power Domains (H7)
		if (powerInfo.isPowerDomainsMcuType())
			resetH7EnabledPeripherals();

	  	//STM32MP1 
	   if (powerInfo.getSeries().equals("STM32MP1")) {
	  		cleanSecondaryIdd();
	   }	 
    }
  };
    
  /**
   * Empty in this class. Reset calls it for one series.
   */
  void cleanSecondaryIdd() {}
    
  void resetH7EnabledPeripherals() {
	  // Requires the domain sets, so callers test isPowerDomainsMcuType first.
	  domain1PeripheralsList.clear();
	  domain2PeripheralsList.clear();
	  domain3PeripheralsList.clear();
  }
    
      
  private String getHelpContents(){
		 
    // Static HTML shown by the help button in a DisplayHelpFrame. It is built by appending
    // sections for each panel.
    String helpContents="<html><b>"+"<center><font size=+1>"+"Step Dialog Help"+
    "</center></font>"+"</b>"+"<br>"+"<br>"+"<font size=-1>";

    helpContents+="<b> Power/Memory</b><br>" + "<ul>";    
    helpContents+="<li>Power Modes are described in \"Low power modes\" chapter of the datasheet."+ 
    "<br>";
    helpContents+="<li>Power Range features are visible for Lx series in:"+"<br>";
    helpContents+="    - \"performance versus VDD and VCORE range\" figure of the reference manual"+"<br>";
    helpContents+="    - \"Low power modes\" chapter of the datasheet"+"<br>";
    helpContents+="    - \"CPU frequency range depending on dynamic voltage scaling\" table of the datasheet."+"<br>"; 
    helpContents+="<li>Memory Fetch Type indicates the executed code memory, basically RAM or FLASH."+"<br>";
    helpContents+="<li>Vdd choices are limited to one or two possibilities since PCC does not yet integrates consumption data at all Vdd."+"<br>";
    helpContents+="<li>Voltage Source is either:"+"<br>";
    helpContents+="    - Battery means the battery considered is the one selected in \"Battery Selection\" left panel"+"<br>";
    helpContents+="    - Vbus means the battery is not used in that step."+"</ul>"+"<br>";

    helpContents+="<b> Clocks</b><br>" + "<ul>";
    helpContents+="<li>Clocks settings are detailed in \"Supply current characteristics\" chapter of the datasheet."+
    "<br>";
    helpContents+="<li>CPU Frequency also named fHCLK in the datasheet is applicable to all modes except SLEEP and LOWPOWER_SLEEP."+"<br>";
    helpContents+="<li>Bus Frequency is applicable to SLEEP and LOWPOWER_SLEEP modes only."+"<br>";
    helpContents+="<li>Clock Configuration is basically the clock type like HSE, HSI, MSI, LSE or LSI."+"<br>";
    helpContents+="<li>Clock Source Frequency depends on PLL value and other clock configuration settings like prescalers."+"</ul>"+"<br>";

    helpContents+="<b> Optional Settings</b><br>" + "<ul>";
    helpContents+="<li>Step Duration: This represents the step duration in the power mode configured."+"<br>";
    helpContents+="<li>Wakeup time: for Lx this refers to \"Wakeup time\" chapter after \"Peripheral current consumption\" table of the datasheet"+"<br>"; 
    helpContents+="<li>Additional Consumption field is opened to a manual entry to add an extra consumption not already considered."+"</ul>"+"<br>";

    helpContents+="<b> Peripherals</b><br>" + "<ul>";
    helpContents+="<li>They are shown in the \"block diagram\" figure at the begining of each datahseet"+ "<br>";
    helpContents+="<li>Their consumption in uA/MHz is visible in \"Peripheral current consumption \" table of the datasheet"+ "<br>";
    helpContents+="<li>Peripherals counts are in \"device features and peripheral counts\" table of the datasheet"+ "<br>";
    helpContents+="<li>Peripherals by Mode are gathered for L4 series in \"modes overview\" table,"+"<br>";   
    helpContents+="for L1 in \"Working mode-dependent functionalities\" table.</ul>"+"<br>";
    
    helpContents+="<b> Results</b><br>" + "<ul>";
    helpContents+="<li>Step consumption values are taken from use cases available in tables "+
    "<br>";    
    helpContents+="<li>from \"Supply current characteristics\" chapter of the datasheet.</ul>"+"</font>"+"</html>";    
    return helpContents;
  }
    
  /** listener for "Enable all" button */ 
  private ActionListener listenerForEnableAllButton = new ActionListener(){   
  	public void actionPerformed(ActionEvent event) { 
  		// An empty argument enables every peripheral. The results are recomputed before the
  		// buttons, so the buttons see everything as selected.
  		treeView.enableAll("");
  		updateAverageCurrentValue();
  	
  		ipIsEnabled = true;
	    refreshEnableDisableAllButton();
  	}
  };
  	  
  /** listener for "Disable all" button */
  private ActionListener listenerForDisableAllButton  = new ActionListener() {	
	public void actionPerformed(ActionEvent event) {	
	  // Unchecks every peripheral, recomputes the results, and lets refreshEnableDisableAllButton
	  // grey Disable All.
	  treeView.disableAll();
	  updateAverageCurrentValue();
	  ipIsEnabled = false;
	    refreshEnableDisableAllButton();
	  }	  
  };  
  
  /** import the selected peripherals in the pinout
    * and disable the "Enable all" button when all the IPs of the Peripheral Container Tree View are enabled */
  private ActionListener listenerForPinoutButton = new ActionListener(){   
  	@Override
	public void actionPerformed(ActionEvent event) { 	
  		treeView.importSelectedPeripheralsInPinout();  
  		updateAverageCurrentValue();
		// The button is disabled right after the import. Enable All is turned off only if every
		// tree peripheral is now counted as enabled.
		buttonImportPinout.setEnabled(false);
		int numberOfIpsEnabled = countIpsEnabledInPCC(treeView.getRootNodes(),treeView.getRootNodes().size()); 
		int nbOfIpsInPccTree = treeView.countIpsInPCCTree();
		Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] number Of Ips Enabled: "+numberOfIpsEnabled+
				" / Nb of IPs: "+nbOfIpsInPccTree+" / Mode: "+selectedMode+" / ENABLE?: " +ipIsEnabled+
				" / duplicate Prop?: " +	duplicatePropertyOnGoing);
		
		// The Enable all button is disabled when every IP is enabled, only if the tree
		// holds at least one IP and a mode is selected.
		if ((numberOfIpsEnabled >= nbOfIpsInPccTree) && (nbOfIpsInPccTree>0) && (selectedMode != null) ) {
			buttonEnableAll.setEnabled(false);
		}
  	}

	};
    
  /** put values from the panel to the StepDetail instance of the PowerInfo class  */
  private ActionListener listenerForOkButton= new ActionListener(){
    @Override
    public void actionPerformed(ActionEvent event) {  	
  	  // inputValidation fixes sequenceDuration and userConsumption from the fields, because the
  	  // caller reads them after close.
  	  inputValidation();
  	  
  	  //Check compatibility between battery and use case
  	  String batteryName = PowerBattery.getPowerBattery().getName();
  	  // With a battery chosen, a current above its max continuous current marks the battery
  	  // incompatible, whatever the voltage source. The current is converted from A with 1E06, so
  	  // 0.05 A gives 50000.
  	  if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) { 		  
  		  float averageCurrent = computeStepAverageCurrent(); 
	  	  float batteryMaxContinuous = PowerBattery.getPowerBattery().getMaxContinuous();
	  	  float batteryMaxValue = batteryMaxContinuous * 1E06F;
	  	  if(averageCurrent > batteryMaxValue) {   		  
	  		  PowerBattery.getPowerBattery().setCompatibility("No");
	  	  }
  	  }
  	
  	  // Set before close, so the flag is already true when the modal setVisible returns in the
  	  // constructor.
  	  PowerStepDialog.this.addFlag = true;
   	  close();

    }    
  };
    
  /** Called on Cancel and OK to close the dialog */
  private void close() {  	   

  	  // Listeners go first, so teardown does not trigger the cascade. Components are then removed
  	  // and the window is disposed.
  	  removeListeners();
	  removeAll();
  	  if(powerStepDialogSmps!=null)
	    powerStepDialogSmps.getPanel().removeAll();
	  
	  this.dispose();  

	  //Case of MCU with several IDD values: swap to the step temperature 
	  if (powerInfo.isMcuWithSeveralTemperatures()) {
		  powerInfo.getUseCasesAtOneTemperature(powerInfo.getTemperature());  
	  }   
  } 
       
  /** 
  * Return true if the mandatory parameters of the use cases are fulfilled: Mode, Vdd and Range
  * @return true if Mode, Vdd and Range are selected
  */
  boolean isModeVddRangeSelected() {
  	// Requires a non-empty mode, a non-zero Vdd and a non-empty range.
  	return ( selectedMode!=null && !selectedMode.isEmpty() &&
  			( selectedVdd!=0 ) &&
  			( !selectedRange.isEmpty()) );
  }

  
  ///////// Event Listener for PropertyChange  ////////////
  /**
  * called on all the Box updates
  * @param event the event fired on Box updates
  */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
	// Events from this dialog refill the next box in the chain: mode to range, range to memory,
	// memory to CPU frequency and Vdd, Vdd to CPU frequency, CPU frequency to configuration,
	// configuration to clock frequency. OK and the results are then refreshed. Tree events carry a
	// one-digit prefix followed by a peripheral name.
	Object source = event.getSource();
    String propertyName = event.getPropertyName();
    Object value = event.getNewValue();
    PowerSmps powerSmps = PowerSmps.getPowerSmps();
    Traces.debugTrace("[PowerStepDialog/propertyChange] <<<<<<< propertyName: " + propertyName);
    Traces.debugTrace("[PowerStepDialog/propertyChange] --> value: " + value);

    if(source instanceof PowerStepDialog) {
        switch(propertyName) {
        	case "Mode Changed": 
        		Traces.debugTrace("[PowerStepDialog/propertyChange] MODE_CHANGED_EVENT change. > onModeChange");
        		onModeChange(powerSmps);
        		if (powerInfo.isPowerDomainsMcuType()) {
        		//in case of mode change on H7/MP1, clean the enabled peripherals for power domain handling
        			resetH7EnabledPeripherals();
        		}
        		break;
        	case "Range Changed": 
        		Traces.debugTrace("[PowerStepDialog/propertyChange] RANGE_CHANGED_EVENT change. > onRangeChange");
        		onRangeChange(powerSmps);
        		break;
        	case "Memory Changed":    		        	
        		 Traces.debugTrace("[PowerStepDialog/propertyChange] on MEMORY_CHANGED_EVENT Change: "+selectedFetchType+" / CALL updateCPUFreqBox + updateVddBox");
    	  		 // A null fetch type, from the choose entry, disables every box below memory
    	  		 // instead of refilling them.
    	  		 if (selectedFetchType == null) {
    	  			resetCpuFreqSettings();
    				disableInterpolationRangesBox();
    				disableOscillatorBox();
    				disableOscillatorFreqBox();
    				disableVddBox();
    	  			break;
    	  		 }		
    	  		 updateCPUFreqBox();
    	  		 updateVddBox();
    	  		 break;	
        	case "CPU Frequency Changed": 
        		Traces.debugTrace("[PowerStepDialog/propertyChange] on CPU_FREQUENCY_CHANGED_EVENT Change: "+selectedCpuFreq+" / CALL updateOscillatorBox()");	
        		// An empty CPU frequency empties the interpolation and clock boxes that depend on
        		// it.
        		if(selectedCpuFreq.isEmpty()) {
					disableInterpolationRangesBox();
					disableOscillatorBox();	
					disableOscillatorFreqBox();
        			break;
       		 	}		
		 		updateOscillatorBox();
		 		break;
        	case "Interpolation range Changed":
		 		Traces.debugTrace("[PowerStepDialog/propertyChange] on INTERPOLATION_RANGE_CHANGED_EVENT Change : CALL updateUserFreqField");
		 		// Presets the user frequency to the range's lower bound and fires a CPU frequency
		 		// event, which re-enters this method for the clock boxes.
		 		updateUserFreqField(); 		
        		break;
        	case "Oscillator Changed":       		
		 		Traces.debugTrace("[PowerStepDialog/propertyChange] on OSCILLATOR_CHANGED_EVENT Change : SET currentOscillatorChoice");
		 		// Remembered so that a later refill of the configuration box keeps this choice.
		 		currentOscillatorChoice = (String) oscillatorBox.getSelectedItem();
        		updateOscillatorFreqBox();
        		break;
        	case "Oscillator Frequency Changed": 
        		break;        	
        	case "Vdd Changed": 
		 		Traces.debugTrace("[PowerStepDialog/propertyChange] on STEP_VDD_CHANGED_EVENT Change : CALL updateCPUFreqBox()"); 		
        		// A Vdd change refills the CPU frequencies, because User-defined is offered only
        		// once a Vdd is set. With SMPS used, the SMPS choices are refreshed as well.
        		updateCPUFreqBox();
        		if(powerSmps.isUsed()){
        			powerStepDialogSmps.updateSmpsBox();
        			updateSmpsWithChecker();
        		}
        		break;
        	case "SMPS_PROPERTY_CHANGED":
        		break;
        	case "User Consumption Changed": 
				break;
        	default:
        		Traces.warningTrace("Following event or not managed by PowerStepDialog class: "+event); 
        		break;
        }
        
		// Runs after every self event, whatever its name, including names with no case of their
		// own.
		updateOKButton();
        
		Traces.debugTrace("[PowerStepDialog/propertyChange] call updateAverageCurrentValueAfterEvent: "+propertyName);      		        
        updateAverageCurrentValueAfterEvent(propertyName);
		// With no use case left and no interpolation, OK is forced off even if updateOKButton just
		// enabled it.
		if ( (isInterpolationEnabled() == false) &&  powerInfo.getNbUseCasesAvailable() == 0 ) {
			Traces.infoTrace("[propertyChange - 2] - buttonOK.setEnabled(false)");
			buttonOK.setEnabled(false);
		}
    } else
	if(source instanceof PeripheralContainerTreeView) {
		// A tree value is one digit followed by a name: 1X enables X, 0X disables it, 3X and 2X
		// only record the state, and other codes reach refreshImportButton.
		bridgeConsumptionReadyForUpdate = true; //default value
		String newValue = (String) value;
		int prefix = Character.getNumericValue(newValue.charAt(0));
		String ipName = newValue.substring(1,newValue.length());
		
		/*
		 * The first character of the value is a prefix giving the peripheral enable state,
		 * the rest is the peripheral name.
		 * Prefixes 3 and 2 store the enable state in ipIsEnabled and refresh the buttons.
		 */
		
		if((prefix != 1) && (prefix != 0)){
			if(prefix == 3) {
				ipIsEnabled = true;
			} else if (prefix == 2) {
				ipIsEnabled = false;
			}
			
			//rule to manage linked IPs Bridge_ in case one is removed/added
			if (ipName.contains("Bridge_") && ((prefix == 3) || (prefix == 2))) {
				// A bridge change must not trigger the one-step bridge adjustment in
				// countIpsEnabledInPCC.
				bridgeConsumptionReadyForUpdate = false;
			}
			
			//manage disable and enable all buttons
			refreshEnableDisableAllButton();	
			//enable or disable the button import in Pinout
			refreshImportButton(peripheralService.getPeripheralName(ipName),prefix);
			
		} else { //value 1 is for enable Ip, value 0 for disable Ip
			// Prefixes 1 and 0 adjust the step current incrementally for this one peripheral
			// instead of recomputing from scratch.
			boolean ipIsEnabledLocal; 
			if (prefix == 1) {ipIsEnabledLocal = true;} else {ipIsEnabledLocal = false;}
			
			//update the step
			updateAverageCurrentValue(ipIsEnabledLocal, ipName);
			// The import button follows this peripheral's new state.
			refreshImportButton(peripheralService.getPeripheralName(ipName),prefix);
			
		}

		//specific for H7 Bridge_XXX if nb of IPS would change (+1 or -1)
		if (ipName.contains("Bridge_") == false) {
			// On one series, a change to a non-bridge peripheral also enables or disables its bus
			// bridge, using the ipIsEnabled state left by this or an earlier event.
			if (powerInfo.getSeries().contentEquals("STM32H7")) {		
				h7IpBridgeHandler(ipName,ipIsEnabled);
			}
		}						
	}
	else {
		Traces.warningTrace("Event from an unexpected source !!!");

	}
  }

	private void updateOKButton() {

		// Enables OK once a clock source frequency and a non-zero Vdd are chosen, plus an SMPS
		// mode on SMPS MCUs. It disables OK as soon as one is missing; the other choices are
		// enforced by the listeners that disable OK directly.
		if (buttonOK.isEnabled() == false) {

			if ((!selectedClockSourceFreq.isEmpty()) && (selectedVdd !=  0)) {
				if(powerInfo.isMcuWithSmps()) {
					if (powerStepDialogSmps.isSomeModeSelected()) {
						buttonOK.setEnabled(true);
					}
				}
				else {
					buttonOK.setEnabled(true);
				}
			}
		} else {
			if ((selectedClockSourceFreq.isEmpty()) || (selectedVdd == 0)) {
				buttonOK.setEnabled(false);
			}
			if(powerInfo.isMcuWithSmps()) {
				if (powerStepDialogSmps.isSomeModeSelected() == false) {
					buttonOK.setEnabled(false);
				}
			}

		}
	}

	/**
	 * modify the H7 Bridges
	 * @param ipChanged
	 * @param ipIsEnabled
	 */

	private void h7IpBridgeHandler(String ipChanged, boolean ipIsEnabled) {
		// Looks for an active domain whose bridge list holds "Bridge_" plus the peripheral's
		// prescaler name, and lets the tree toggle that bridge in the domain's node. It stops at
		// the first match.
		if (powerInfo.isH7OrMp1Mcu()) {
			// enable/disable ip bridge
			// D1 , D2 , D3 domains
			List<List<String>> bridges = Arrays.asList(Constant.Domain1BridgeList, Constant.Domain2BridgeList, Constant.Domain3BridgeList);

			int size = treeView.getRootNodes().size();

			for (int i= 0; i < size; i++) {
				if (this.enabledPeripheralsControl.getDomains().get(i).isActive()) {
					List<String> bridgesList = bridges.get(i);
					String bridgeName = "Bridge_"+ powerInfo.getPeripheralList().getPeripheralPrescaler(ipChanged);

					if (bridgesList.contains(bridgeName)) {
						Treenode domainNode = treeView.getRootNodes().get(i);

						treeView.enableDisableH7Bridge(domainNode, bridgeName, ipChanged, ipIsEnabled);
						return;
					}
				}
			}
		}

	}

	void updateAverageCurrentValueAfterEvent(String propertyName) {
		//skipped while a setting is being duplicated
		if (duplicatePropertyOnGoing == false && !propertyName.equalsIgnoreCase("Interpolation range Changed")){
			updateAverageCurrentValue();
		}
	}

	/*
	 * set a warning for BLE
	 * 1 - if SMPS is used
	 * 2 - if BLE is unavailable in the selected mode or range
	 */

	private void setWBWarnings() {

		// Builds one HTML warning from up to three lines, for SMPS ranges, for SLEEP or STANDBY
		// modes, and for RUN in Range2, joined with line-break tags.
		String startHtmlMessage = "<html><i>";

		String endHtmlMessage = "</i></html>";

		String warningMessage = "";

		boolean isSmpsWarning = false;

		boolean isModeWarning = false;

		// Uses selectedRange and selectedMode directly; onRangeChange calls this only once a range
		// is set.
		if (selectedRange.contains("SMPS")) {

			warningMessage ="<b>Warning SMPS/BLE</b>: BLE with SMPS requires Vdd greater than or equal to 2.0V.";
			isSmpsWarning = true;
		}

		if (selectedMode.equals("SLEEP") || selectedMode.equals("STANDBY")) {
			String brTag = "";
			if (isSmpsWarning) {
				brTag = "<br/>";
			}
			warningMessage = warningMessage + brTag + "<b>Warning BLE</b>: BLE Consumption in " + selectedMode + " mode is not yet available.";
			isModeWarning = true;
		}


		if (selectedMode.equals("RUN") && selectedRange.contains("Range2")) {

			String brTag = "";
			if (isSmpsWarning || isModeWarning) {
				brTag = "<br/>";
			}
			warningMessage = warningMessage + brTag + "<b>Warning BLE</b>: BLE is not available in Range2 so that there is no BLE consumption value in Range2.";

		}

		// The text is always wrapped in the HTML tags, so it is not empty even when no condition
		// holds.
		warningLabelLimitation = startHtmlMessage + warningMessage + endHtmlMessage;


		if (warningLabelLimitation != "") {

			int emptyLabelLength = 5; //length of a label holding no warning

			// the warning is put in the first free label unless a label already shows it
			if ((warningLabel1.getText().length() == warningLabelLimitation.length())
					|| (warningLabel2.getText().length() == warningLabelLimitation.length())
					|| (warningLabel3.getText().length() == warningLabelLimitation.length())
					|| (warningLabel4.getText().length() == warningLabelLimitation.length())
					){

			} else {
				// A line is free when its text is exactly five characters long, as
				// buildMessageZone leaves it. If no line is free, the warning is not shown.
				if (warningLabel1.getText().length() == emptyLabelLength) {
					warningLabel1.setText(warningLabelLimitation);
				} else if (warningLabel2.getText().length() == emptyLabelLength) {
					warningLabel2.setText(warningLabelLimitation);
				} else if ( warningLabel3.getText().length() == emptyLabelLength ) {
					warningLabel3.setText(warningLabelLimitation);
				} else if (warningLabel4.getText().length() == emptyLabelLength ) {
					warningLabel4.setText(warningLabelLimitation);
				}
			}

		}

	}

	/**
	 * With no range, everything below is disabled. With SMPS used, the SMPS box is then disabled
	 * outside a replay, or its valid modes are recomputed during a replay with transition
	 * checking. With a range, memory is refilled, one series gets its BLE warnings, and the SMPS
	 * choices are refreshed.
	 */
	void onRangeChange(PowerSmps powerSmps) {
		//Vcore Range
		if (selectedRange == null) {
			disableMemoryBox();
			resetCpuFreqSettings();
			disableInterpolationRangesBox();
			disableOscillatorBox();
			disableOscillatorFreqBox();
			disableVddBox();


			if (powerSmps.isUsed()) {
				if ( !duplicatePropertyOnGoing) {
					powerStepDialogSmps.disableSmpsBox();
				}
				else if ( checkSmpsTransitions){
					updateSmpsWithChecker();
				}
			}
		} else {
			updateMemoryBox();

			if( powerInfo.getSeries().equals("STM32WB")) {
				setWBWarnings();
			}

			if (powerSmps.isUsed()) {
				powerStepDialogSmps.updateSmpsBox();
				updateSmpsWithChecker();
			}
		}
	}

	private void resetAfterPowerModeChange() {
		//Power Mode
		disableRangeBox();
		resetAfterPowerRange();
	}

	void resetAfterPowerRange() {
		// Clears the tree and disables every box from memory down to Vdd.
		this.treeView.clearPeriph();
		disableMemoryBox();
		resetCpuFreqSettings();
		disableInterpolationRangesBox();
		disableOscillatorBox();
		disableOscillatorFreqBox();
		disableVddBox();

	}

	void onModeChange(PowerSmps powerSmps){
		// With no mode, everything below is reset and the SMPS box follows the same replay rules
		// as in onRangeChange. With a mode, the frequency label is adapted, the ranges are
		// refilled and the SMPS choices are refreshed.
		Traces.debugTrace("[PowerStepDialog/onModeChange] start");
		if (selectedMode == null) {
			resetAfterPowerModeChange();
			if (powerSmps.isUsed()) {
				if ( !duplicatePropertyOnGoing) {
					powerStepDialogSmps.disableSmpsBox();
				}
				else if ( checkSmpsTransitions){
					updateSmpsWithChecker();
				}
			}
		} else {
			setCpuFreqLabel();
			updateVcoreRange();

			if (powerSmps.isUsed()) {
				powerStepDialogSmps.updateSmpsBox();
				updateSmpsWithChecker();
			}
		}
	}

	private void updateSmpsWithChecker() {
		// Runs only with an SMPS, a chosen range and mode, and transition checking on. An empty
		// list of valid next SMPS modes shows a warning and disables the box; otherwise the box is
		// limited to those modes.
		if (powerInfo.isMcuWithSmps() && selectedRange != null && selectedMode != null && checkSmpsTransitions) {
			List<String> nextSmpsMode = powerInfo.getValidStepsForSmpsTransition(lastSmpsModeInSequence, selectedMode, selectedRange, lastRangeInSequence, lastModeInSequence);
			if (nextSmpsMode.isEmpty()) {
				powerStepDialogSmps.warningNoStepAvailable();
				powerStepDialogSmps.disableSmpsBox();
			} else {
				powerStepDialogSmps.removeNoStepWarning();
				powerStepDialogSmps.setPossibleMode(nextSmpsMode);
			}
		}
	}


	/**
	 * disable range combo box
	 */
	private void disableRangeBox() {
		// Each disable helper empties its box through fillBox with the empty list and greys it,
		// ready for the next refill.
		fillBox(rangeBox, nullVector);
		rangeBox.setEnabled(false);
	}

	/**
	 * disable memory combo box
	 */
	void disableMemoryBox() {
		fillBox(memoryBox, nullVector);
		memoryBox.setEnabled(false);
	}


	private void disableInterpolationRangesBox() {
		fillBox(interpolationRangesBox,nullVector);
		interpolationRangesBox.setEnabled(false);
		interpolationRangesLabel.setEnabled(false);
	}

	/**
	 * disable oscillator combo box
	 */
	void disableOscillatorBox() {
		fillBox(oscillatorBox, nullVector);
		oscillatorBox.setEnabled(false);
	}

	private void disableOscillatorFreqBox() {
		fillBox(oscillatorFreqBox, nullVector);
		oscillatorFreqBox.setEnabled(false);
	}

	/**
	 * disable VDD combo box
	 */
	private void disableVddBox() {
		fillBox(vddBox, nullVector);
		vddBox.setEnabled(false);
	}

	/**
	 * set CPU frequency label
	 * according to power mode selected (Active or Sleep)
	 */
	void setCpuFreqLabel() {
		// new CPU frequency label
		if (selectedMode.contains("SLEEP")) {
			// Modes whose name contains SLEEP show a bus frequency label with its tooltip. On one
			// series the memory label also switches to flash status and back.
			cpuFreqLabel.setText(PowerMsg.get().STEP_BUS_FREQUENCY_LABEL);
			cpuFreqLabel.setToolTipText(PowerMsg.get().BUS_FREQUENCY_TOOLTIP);

			if ( powerInfo.getSeries().contentEquals("STM32L4")) {
				memoryLabel.setText(PowerMsg.get().STEP_FLASH_STATUS_LABEL);
			}
		} else {
			this.cpuFreqLabel.setText(getClockPanelFrequencyString());
			cpuFreqLabel.setToolTipText(PowerMsg.get().CPU_FREQUENCY_TOOLTIP);
			if ( powerInfo.getSeries().contentEquals("STM32L4")) {
				memoryLabel.setText(PowerMsg.get().STEP_MEMORY_FETCH_TYPE_LABEL);
			}
		}
	}



	/**
	 * build the sequence duration from the user time input
	 * and update the user consumption
	 */
	private void inputValidation() {

		// The duration is the field text plus the unit, e.g. 1 ms, taken as shown on screen.
		sequenceDuration = stepDurationText.getText() + " " + durationBox.getSelectedItem().toString();
		updateUserConsumption();
	}

	/**
	 * fill the comboBox with content
	 * @param comboBox
	 * @param itemList
	 */
	void fillBox(JComboBox comboBox, List itemList) {
		// Empties the box and refills its model. A choose entry goes first only with two or more
		// items, so a lone item is the only entry and callers select it. Example: [3.0, 3.3] gives
		// choose, 3.0, 3.3, so list index i is box index i + 1.
		Traces.debugTrace("[PowerStepDialog/fillBox] start itemList: " + itemList );
		// The box must use a DefaultComboBoxModel, which every box built here does.
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		GraphicalSetting.setPlainFont(comboBox);


		removing = true;
		comboBox.removeAllItems();
		model.removeAllElements();
		if (itemList.size() > 1) {
			try {
				model.addElement( PowerMsg.get().CHOOSE_ITEM);
			} catch (Exception ex) {
				Traces.debugTrace("[PowerParameterPanel/fillBox] Exception: " + ex);
			}
		}

		// DefaultComboBoxModel selects the first element added to an empty model, so the box's
		// listener sees that first entry, usually the choose item, as selected during the refill.
		for (Object o : itemList) {
			Traces.debugTrace("[PowerStepDialog/fillBox] add item: " + o.toString() );
			model.addElement(o);
		}

		removing = false;
		GraphicalSetting.setComboxColor(comboBox);

		Traces.debugTrace("[PowerStepDialog/fillBox] END"  );
	}



	/**
	 * update Mode combo box
	 */
	private void updateModeBox() {
		// Modes come from PowerInfo's current use cases, and the choose entry is then selected so
		// the user picks a mode.
		fillBox(powerModeBox, powerInfo.getAvailableListOf("MODE"));
		powerModeBox.setSelectedItem(PowerMsg.get().CHOOSE_ITEM);

	}

	/**
	 * enable Vcore Ranges combo
	 * and fill it with available options
	 */
	private void updateVcoreRange() {
		Traces.infoTrace("[StepDialog::updateVcoreRange] ");
		// A single range is selected directly; several ranges leave the choose entry in place.
		rangeBox.setEnabled(true);

		if (selectedMode != null) {
			fillBox(rangeBox, powerInfo.getAvailableListOf("RANGE"));
			GraphicalSetting.setComboxColor(rangeBox);

			if (rangeBox.getItemCount() == 1) {
				rangeBox.setSelectedIndex(0);
			}

		} else {
			disableRangeBox();
		}

	}

	/**
	 * enable memory combo
	 * and fill it with available options
	 */
	void updateMemoryBox() {
		// Keeps the current choice if it is still offered; otherwise it selects the series default
		// fetch type. Indexes are shifted by one for the choose entry, so with the list FLASH, RAM
		// and FLASH current, index 1 is selected.
		memoryBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null) {
			final List<String> memoryList = (List<String>) powerInfo.getAvailableListOf("FETCH_TYPE");
			//selected choice should not change
			final String currentChoice = (String) memoryBox.getSelectedItem();
			final int currentChoiceId = memoryList.indexOf(currentChoice);


			String seriesName = powerInfo.getSeries();
			String defaultFetchType = getDefaultFetchType(seriesName);

			//the series' default fetch type is selected otherwise
			final int indexOfFlash = memoryList.indexOf(defaultFetchType);


			fillBox(memoryBox, memoryList);
			GraphicalSetting.setComboxColor(memoryBox);

			if (memoryBox.getItemCount() == 1) {
				memoryBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				memoryBox.setSelectedIndex(currentChoiceId + 1);
			} else if (indexOfFlash != -1) {
				memoryBox.setSelectedIndex(indexOfFlash + 1);
			}
		} else {
			disableMemoryBox();
		}
	}

	/**
	 * Series not named here get no usable default, so without a kept choice the box stays on the
	 * choose entry.
	 */
	private String getDefaultFetchType(String seriesName) {
		String defaultFetchType;
		switch (seriesName.toUpperCase()) {
			case "STM32L1":
			case "STM32L0":
				defaultFetchType = "FLASH";
				break;
			case "STM32L4":
				defaultFetchType = "FLASH/ART/Cache";
				break;
			default:
				defaultFetchType = "";
				break;
		}
		return defaultFetchType;
	}


	/**
	 * enable oscillator combo
	 * and fill it with available options
	 */
	void updateOscillatorBox() {
		// Lists the configurations for the CPU frequency, sorted, and reselects
		// currentOscillatorChoice if it is still listed.
		oscillatorBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null && !selectedCpuFreq.isEmpty()) {

			List<String> oscillatorList = getOscillatorsList(ConversionUnit.frequencyFloatConversion(selectedCpuFreq));
			Collections.sort(oscillatorList);
			final int currentChoiceId = oscillatorList.indexOf(currentOscillatorChoice);
			fillBox(oscillatorBox, oscillatorList);
			GraphicalSetting.setComboxColor(oscillatorBox);

			if (oscillatorBox.getItemCount() == 1) {
				oscillatorBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				oscillatorBox.setSelectedIndex(currentChoiceId + 1);
			}

		} else {
			disableOscillatorBox();
			disableOscillatorFreqBox();
		}


	}


	void updateOscillatorBox(String cpuFreq, String oscillator) {
		// Replay variant: selects the saved configuration directly and, with several entries,
		// draws the box in the colour the other boxes use for the choose entry.
		List<String> oscillatorList = getOscillatorsList(ConversionUnit.frequencyFloatConversion(cpuFreq));

		oscillatorBox.setEnabled(true);
		fillBox(oscillatorBox, oscillatorList);
		GraphicalSetting.setComboxColor(oscillatorBox);

		if (oscillatorBox.getItemCount() == 1) {
			oscillatorBox.setSelectedIndex(0);
		} else {
			oscillatorBox.setSelectedItem(oscillator);
			oscillatorBox.setForeground(STGraphicChart.Fuchsia.getColor());
		}
	}

	private List<String> getOscillatorsList(final float frequency) {
		// With interpolation, PowerInfo returns the configurations usable at the typed frequency;
		// otherwise the filtered use-case list is taken.
		List<String> oscillatorList;
		if (isInterpolationEnabled()) {
			oscillatorList = powerInfo.getOscillatorsForInterpolation(frequency);

		} else {
			oscillatorList = (List<String>) powerInfo.getAvailableListOf("OSCILLATOR");
		}
		return oscillatorList;
	}


	/**
	 * enable CPU frequency combo
	 * and fill it with available options
	 */
	void updateCPUFreqBox() {
		// Sorted, formatted frequencies for the filtered use cases. For RUN or SLEEP modes with a
		// Vdd chosen, when PowerInfo finds interpolation points, User-defined goes first and the
		// ranges are built, except on one series.
		cpuFreqBox.setEnabled(true);

		if (selectedMode != null && selectedRange != null && selectedFetchType != null) {

			final List<Integer> cpuFreqList  = (List<Integer>) powerInfo.getAvailableListOf("CPU_FREQUENCY");
			List<String> freqWithUnit = buildSortedFreqWithUnit(cpuFreqList);

			boolean pointsFound = false;
			if ((selectedVdd != 0) && (selectedMode.contains("RUN") ||selectedMode.contains("SLEEP")) ){
				pointsFound = powerInfo.checkInterpolationPoints();
				if (pointsFound && !powerInfo.getSeries().equals("STM32MP1")) {
					freqWithUnit.add(0, "User-defined");
					powerInfo.buildInterpolationRanges();
				}
			}

			fillBox(cpuFreqBox, freqWithUnit);
			GraphicalSetting.setComboxColor(cpuFreqBox);

			if (cpuFreqBox.getItemCount() == 1) {
				cpuFreqBox.setSelectedIndex(0);

			}

		} else {
			// During a replay the boxes are kept, so replayed values are not wiped.
			if (duplicatePropertyOnGoing == false){
				resetCpuFreqSettings();
				disableOscillatorBox();
				disableOscillatorFreqBox();
			}
		}

	}

	List<String> buildSortedFreqWithUnit(List<Integer> freqWithoutUnitList) {
		List<String> freqWithUnitList = new ArrayList<String>();
		// Sorts the given list in place, then formats each Hz value with its unit.
		Collections.sort(freqWithoutUnitList);

		for (Integer f : freqWithoutUnitList) {
			String freqWithUnit = ConversionUnit.frequencyStringConversion(f);
			freqWithUnitList.add(freqWithUnit);
		}
		return freqWithUnitList;
	}


	/**
	 * enable oscillator frequency combo
	 * and fill it with available options
	 */
	private void updateOscillatorFreqBox() {
		// Refills the clock frequency box once mode, range and configuration are chosen; a single
		// frequency is selected at once.
		oscillatorFreqBox.setEnabled(true);


		if (selectedMode != null && selectedRange != null && selectedOscillator != null) {

			List<String> freqWithUnit = getOscillatorFrequencies();
			fillBox(oscillatorFreqBox, freqWithUnit);

			GraphicalSetting.setComboxColor(oscillatorFreqBox);

			if (oscillatorFreqBox.getItemCount() == 1) {
				oscillatorFreqBox.setSelectedIndex(0);
			}

		} else {
			disableOscillatorFreqBox();
		}

	}

	private List<String> getOscillatorFrequencies() {
		List<String> freqWithUnit = new ArrayList<>();
		// Interpolation yields exactly one frequency: PowerInfo's value for the configuration, or
		// -1, which stands for the user's typed value. Otherwise the filtered clock frequencies
		// are returned, sorted.
		if (isInterpolationEnabled()) {



			int freq = powerInfo.getInterpolatedClockFrequency(selectedOscillator);

			//user defined
			if (freq == -1) {
				// userFreq holds the range's lower bound from updateUserFreqField or a committed
				// value.
				freq = (int) Float.parseFloat(userFreq.getText());
			}

			String clockFreq = ConversionUnit.frequencyStringConversion(freq);
			freqWithUnit.add(clockFreq);



		} else {
			final List<Integer> clockSourceFreqList  = (List<Integer>) powerInfo.getAvailableListOf("CLOCK_FREQUENCY");


			freqWithUnit = buildSortedFreqWithUnit(clockSourceFreqList);

		}
		return freqWithUnit;
	}



	/**
	 * enable VDD combo
	 * and fill it with available options
	 */
	private void updateVddBox() {

		vddBox.setEnabled(true);

		// Keeps the current Vdd if it is still offered, else PowerInfo's default Vdd, else the
		// choose entry. The item text is parsed back to a float so indexOf compares Float values;
		// the choose entry fails to parse and leaves -1.
		if (selectedMode != null && selectedRange != null && selectedFetchType != null) {

			final List<Float> vddList = (List<Float>) powerInfo.getAvailableListOf("VDD");

			Traces.debugTrace("[PowerStepDialog/updateVddBox] vddList: " + vddList  );

			int currentChoiceId = -1;
			final Object currentSelection = vddBox.getSelectedItem();

			Traces.debugTrace("[PowerStepDialog/updateVddBox] currentSelection: " + currentSelection  );

			if (currentSelection != null) {
				try {
					final float currentChoice = Float.parseFloat(currentSelection.toString());
					currentChoiceId = vddList.indexOf(currentChoice);

				} catch (final NumberFormatException ignored) {
				}
			}
			final int defaultChoiceId = vddList.indexOf(powerInfo.getVdd());

			fillBox(vddBox, vddList);
			GraphicalSetting.setComboxColor(vddBox);

			if (vddBox.getItemCount() == 1) {
				vddBox.setSelectedIndex(0);
			} else if (currentChoiceId != -1) {
				vddBox.setSelectedIndex(currentChoiceId + 1);
			} else if (defaultChoiceId != -1) {
				vddBox.setSelectedIndex(defaultChoiceId + 1);
			}

			// With SMPS used, the box is greyed after the selection, so Vdd cannot be changed
			// here.
			if(powerInfo.isMcuWithSmps() && PowerSmps.getPowerSmps().isUsed()) {
				vddBox.setEnabled(false);
			}

		} else {
			disableVddBox();
		}
	}



	// rebuild the peripheral tree from the power mode only
	private void updatePeripherTreeWithoutVcoreRange() {
		if (selectedMode !=  null) {
			treeView.rebuildIpList(selectedMode, "");
		}
		else {
			treeView.clearPeriph();
		}
	}

	List<String> getPeripherChecked(){
		// Rebuilds the checked list from the tree on every call: peripherals at top level or under
		// label nodes, with moded ones written as name:mode.
		peripherChecked.clear();

		final List<Treenode> rootNodesList = 	treeView.getRootNodes();

		for (Treenode periphNode : rootNodesList) {
			final String nodeType = periphNode.getType();
			if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
				getPeripherCheckedPeriphWithModes(periphNode);
			} else if (nodeType.equalsIgnoreCase("peripher")) {

				getPeripherCheckedPeriphWithoutModes(periphNode);

			} else if (nodeType.equalsIgnoreCase("label")) {

				Enumeration children = periphNode.children();
				while (children.hasMoreElements()) {
					final Treenode current = (Treenode) children.nextElement();
					final String currentType = current.getType();
					if (currentType.equalsIgnoreCase("peripher_withmodes")) {
						getPeripherCheckedPeriphWithModes(current);

					} else if (currentType.equalsIgnoreCase("peripher")) {

						getPeripherCheckedPeriphWithoutModes(current);

					}
				}
			}
		}

		return peripherChecked;

	}


  private void getPeripherCheckedPeriphWithModes(Treenode node) {
    /* Check if the peripheral contains modes */
    int nb1 = node.getChildCount();
    // A selected mode whose peripheral checkIpInClockConfig accepts for the current mode and
    // oscillator is left out; the others are added as name:mode.
    for (int j = 0; j < nb1; j++) {
      Treenode node1 = (Treenode) node.getChildAt(j);

      /* Is Mode selected ? */
      if (node1.isSelected()) {
        String modeName = node1.getElement();
        String periphName = node.getElement();
        if (SharedServices.checkIpInClockConfig(periphName, selectedMode, selectedOscillator)) { // uncheck
          peripherChecked.remove(periphName + ":" + modeName);
        } else {
          peripherChecked.add(periphName + ":" + modeName);
        }
      }
    }
  }


  private void getPeripherCheckedPeriphWithoutModes(Treenode node) {
    /* Peripheral without modes */
    if (node.isSelected()) {
      // Same rule for peripherals without modes, stored under their bare name.
      if (SharedServices.checkIpInClockConfig(node.getElement(), selectedMode, selectedOscillator)) { // uncheck
        peripherChecked.remove(node.getElement());
      } else {
        peripherChecked.add(node.getElement());
      }
    }
  }


  void duplicateProperty(List<String> value) {
    // Replays a saved table row by setting the boxes in cascade order: mode, range, memory, Vdd,
    // source, SMPS, CPU and clock. Each listener has filled the next box before that box is set.
    duplicatePropertyOnGoing = true;
    SequenceTable step = getSequenceTable();

    String category = value.get(step.getCategoryColumnIndex());
    powerModeBox.setSelectedItem(value.get(step.getModeColumnIndex()));
    rangeBox.setSelectedItem(value.get(step.getRangeColumnIndex()));
    memoryBox.setSelectedItem(value.get(step.getMemoryColumnIndex()));

    // The Vdd items are Floats, so the saved text is parsed before selecting.
    vddBox.setSelectedItem(Float.parseFloat(value.get(step.getVddColumnIndex())));
    voltageSourceBox.setSelectedItem(value.get(step.getVoltageSourceColumnIndex()));

    if (powerInfo.isMcuWithSmps()) {
      String smpsMode = value.get(((SequenceTableSmps) step).getSmpsColumnIndex());
      // The SMPS mode is restored only if mode and range were replayed; otherwise its box is
      // disabled.
      if (selectedMode != null && selectedRange != null) {
        powerStepDialogSmps.getSmpsModeComboBox().setSelectedItem(smpsMode);
      } else {
        powerStepDialogSmps.disableSmpsBox();
      }
    }
    // Interpolation case
    if (category.equalsIgnoreCase("Interpolation")) {
      String freq = value.get(step.getCpuFreqColumnIndex());
      freq = freq.replace(" Hz", "");
      freq = freq.replace(".0", "");

      cpuFreqBox.setSelectedItem("User-defined");
      updateInterpolationRangeBox((int) Float.parseFloat(freq));
      userFreq.setText(freq);
      userFreq.setEnabled(true);
      newFreq = (int) Float.parseFloat(freq);
      setSelectedCpuFreq(Integer.toString(newFreq) + " " + "Hz");
      powerInfo.setCurrentCpuFrequency(newFreq);
      this.updateOscillatorBox(selectedCpuFreq, value.get(step.getOscillatorColumnIndex()));
      oscillatorFreqBox.setSelectedItem(value.get(step.getFrequencyColumnIndex()));
      // Static case
    } else {
      String cpuFreq = value.get(step.getCpuFreqColumnIndex());

      // in case there is a .0 at the end ( if .X, don't suppress it)
      String[] words = cpuFreq.split(" ");
      if (words[0].endsWith(".0")) {
        words[0] = words[0].replace(".0", " ");
        cpuFreq = words[0] + words[1];
      }

      cpuFreqBox.setSelectedItem(cpuFreq);
      oscillatorBox.setSelectedItem(value.get(step.getOscillatorColumnIndex()));
      oscillatorFreqBox.setSelectedItem(value.get(step.getFrequencyColumnIndex()));
    }

    // Peripheral names are separated by single spaces in the row.
    String[] peripherals = value.get(step.getPeripheralsColumnIndex()).split(" ");
    Traces.debugTrace("[PowerStepDialog/duplicateProperty] peripherals: " + peripherals);

    selectIps(peripherals);

    // Additional consumption and duration are stored as value, space, unit, e.g. 0 mA and 1 ms.
    String[] result = value.get(step.getAdditionalConsumptionColumnIndex()).split(" ");
    userConsumptionText.setText(result[0]);
    consumptionBox.setSelectedItem(result[1]);

    result = value.get(step.getDurationColumnIndex()).split(" ");
    stepDurationText.setText(result[0]);
    durationBox.setSelectedItem(result[1]);

    // Listeners were muted during the replay, so the results are computed once here. This mirrors
    // updateAverageCurrentValue but uses high-precision IP strings and the saved CPU frequency for
    // the IP warning.
    float itotal = computeStepAverageCurrent();
    float idda = computeStepIddaCurrent();
    float iIPtotal = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(),
        getVcoreRange(),
        getCpuFreq(),
        getVdd());

    setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(itotal), itotal,
        ConversionUnit.consumptionStringConversion(idda), getStepVdda());
    float iWithoutIPtotal = itotal - iIPtotal;

    PowerSmps powerSmps = PowerSmps.getPowerSmps();
    String valueNoSMPS = "";
    if (powerInfo.isMcuWithSmps() && powerSmps.isUsed() && powerSmps.getConsumptionWithoutSmps() != 0.0f) {
      valueNoSMPS = " (" + PowerMsg.get().WITHOUT_SMPS + " " + ConversionUnit.consumptionStringConversion(powerSmps.getConsumptionWithoutSmps()) + ")";
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal) + valueNoSMPS);
    } else {
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal));
    }

    String strTotal = ConversionUnit.consumptionStringConversionHighPrecision(iIPtotal);
    String strDigital = ConversionUnit.consumptionStringConversionHighPrecision(digitalConsumption);
    String strAnalog = ConversionUnit.consumptionStringConversionHighPrecision(analogConsumption);
    stepIPConsumptionValue.setText(strTotal + "  (" + "A" + ": " + strAnalog
        + " - " + "D" + ": " + strDigital + ")");

    refreshEnableDisableAllButton();

    float frq = ConversionUnit.frequencyFloatConversion(value.get(step.getCpuFreqColumnIndex()));
    checkIPsConsumption(iIPtotal, frq);

    setLatestResult(itotal);
    
    // Cleared last, so every listener fired during the replay saw it set.
    duplicatePropertyOnGoing = false;
  }


  void setLatestResult(Float idd) {
    // Converts the step current at the step's Vdd into a temperature or a wattage, stored for
    // getTaMax and shown rounded to two digits.
    taMaxOrWattage =  SharedServices.calculateTaMax(idd, selectedVdd);
    stepTaMaxOrWattageValue.setText(Compute.round2Digits(taMaxOrWattage, 2));
  }

  private void setBlueColor(JLabel label) {
    label.setForeground(STGraphicChart.DarkBlue.getColor());
  }

  /**
   * 
   * Refresh the state of the Enable all, Disable all
   * and Import pinout buttons.
   */
  void refreshEnableDisableAllButton() {
    // Enable All needs at least one unchecked tree peripheral and a mode; Disable All needs one
    // checked and a mode. Example: 2 enabled out of 5 enables both.
    int numberOfIpsEnabled = countIpsEnabledInPCC(treeView.getRootNodes(), treeView.getRootNodes().size());
    int nbOfIpsInPccTree = treeView.countIpsInPCCTree();

    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] number Of Ips Enabled: " + numberOfIpsEnabled 
        + " / Nb of IPs: " + nbOfIpsInPccTree + " / Mode: " + selectedMode + " / ENABLE?: " + ipIsEnabled + " / duplicate Prop?: " + duplicatePropertyOnGoing);

    /* Management of ENABLE ALL button */
    if (numberOfIpsEnabled < nbOfIpsInPccTree && nbOfIpsInPccTree > 0 && selectedMode != null) {
      buttonEnableAll.setEnabled(true);
    } else {
      buttonEnableAll.setEnabled(false);
      Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] -> buttonImportPinout1: buttonImportPinout.setEnabled(false)");

      // When everything is enabled, Import Pinout is turned off as well.
      buttonImportPinout.setEnabled(false);
    }

    /* Management of DISABLE ALL button */
    if ((numberOfIpsEnabled > 0) && (selectedMode != null))
    {
      buttonDisableAll.setEnabled(true);
    } else {
      buttonDisableAll.setEnabled(false);
    }

    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] editStep: " + editStep);
    Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] xx: " + areAllGreenPeripheralsExceptLastChangedEnabled("xx"));

    // when all the green peripherals are enabled while editing a step, disable Import Pinout
    if (areAllGreenPeripheralsExceptLastChangedEnabled("xx") && editStep == true) {
      Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] -> buttonImportPinout55: buttonImportPinout.setEnabled(false)");

      buttonImportPinout.setEnabled(false);
      editStep = false;
    }
  }

  void refreshImportButton(String ipName, int status) {

    // Walks each pinout peripheral and used GPIO. Enabling a matching peripheral while all other
    // green ones are on turns Import off; disabling a matching one turns it on, except on one
    // series; a REMOVE_ALL notice with status 8 turns it on when the name matches the tree names.
    List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
    List<String> gposList = powerInfo.getUsedGpiosList();

    for (String gpio : gposList) {
      usedPeripheralsInPinout.add(gpio);
    }

    for (String ip : usedPeripheralsInPinout) {
      if (ipName.contains(ip) && isPeripheralEnabled(status) && areAllGreenPeripheralsExceptLastChangedEnabled(ipName)) {
        buttonImportPinout.setEnabled(false);
        countIpsEnabledInPCC(treeView.getRootNodes(), treeView.getRootNodes().size());
        treeView.countIpsInPCCTree();
      }

      if (!powerInfo.getSeries().equals("STM32MP1")) {
        if (ipName.contains(ip) && !isPeripheralEnabled(status)) {
          buttonImportPinout.setEnabled(true);
        }
      }

      if (ipName.contains("ADD_ALL") && status == 9 && !usedPeripheralsInPinout.isEmpty()) {
        if (isPeripheralMatchPccPinout(ip)) {
        }
      }

      if (!powerInfo.getSeries().equals("STM32MP1")) {
        if (ipName.contains("REMOVE_ALL") && status == 8 && !usedPeripheralsInPinout.isEmpty()) {
          if (isPeripheralMatchPccPinout(ip)) {
            buttonImportPinout.setEnabled(true);
          }
        }
      }
    }
  }

  boolean areAllGreenPeripheralsExceptLastChangedEnabled(String currentPeripheral) {
    // Returns false as soon as a green peripheral other than currentPeripheral is found
    // unselected, meaning no selected mode for moded ones. Passing a name such as xx that matches
    // none checks all of them; a green name absent from the tree never fails.
    Set<String> greenList = treeView.getGreenPeripherals();
    Traces.debugTrace("[PowerStepDialog/checkIfGreenPeripheralsExceptLastChangedAreAllEnabled] greenList without current: " + greenList);
    String name, type;
    boolean isEnabledItem = false;

    List<Treenode> ipHeaders = treeView.getRootNodes();
    for (String peripherialToCheck : greenList) {
      for (Treenode node : ipHeaders) {
        type = node.getType();
        name = node.getElement();
        if (!powerInfo.isH7OrMp1Mcu()) {
          if ((name.equals(peripherialToCheck)) && !(name.equals(currentPeripheral))) {
            Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] match");
            isEnabledItem = false;
            if (type.equalsIgnoreCase("peripher_withmodes")) {
              int nb = node.getChildCount();
              for (int j = 0; j < nb; j++) {
                Treenode node1 = (Treenode) node.getChildAt(j);
                if (node1.isSelected()) {
                  Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] YES-Mode");
                  isEnabledItem = true;
                }
              }
            } else if (type.equalsIgnoreCase("peripher")) {
              if (node.isSelected()) {
                Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] YES-Normal");
                isEnabledItem = true;
              }
            }

            if (!isEnabledItem) {
              Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] here");
              return false;
            }
          }
        } else {
          // peripherals are grouped under domain labels
          if (type.equalsIgnoreCase("label")) {
            // When isH7OrMp1Mcu holds, the search runs one level below each label node, with the
            // same rules.
            int nbNodes = node.getChildCount();
            for (int j = 0; j < nbNodes; j++) {
              Treenode node1 = (Treenode) node.getChildAt(j);
              String type1 = node1.getType();
              String name1 = node1.getElement();  
              if ((name1.equals(peripherialToCheck)) && !(name1.equals(currentPeripheral))) {
                isEnabledItem = false;
                if (type1.equalsIgnoreCase("peripher_withmodes")) {
                  int nbMode = node1.getChildCount();
                  for (int k = 0; k < nbMode; k++) {
                    Treenode node2 = (Treenode) node1.getChildAt(k);
                    if (node2.isSelected()) {
                      Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 111");
                      isEnabledItem = true;
                    }
                  }
                }  else if (type1.equalsIgnoreCase("peripher")) {
                  if (node1.isSelected()) {
                    Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 222");
                    isEnabledItem = true;
                  }
                }

                if (!isEnabledItem) {
                  Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 333");
                  return false;
                }
              }
            }
          }
        }
      }
    }
    Traces.debugTrace("[PowerStepDialog/checkIfAllGreenPeripheralsExceptLastChangedAreEnabled] 444");
    return true;
  }


  boolean isPeripheralMatchPccPinout(String peripheral) {
    // Substring match against peripheralsList, which is filled by countIpsEnabledInPCC.
    boolean status = false;
    for (String periph : peripheralsList) {
      if (periph.contains(peripheral)) {
        status = true;
        break;
      }
    }
    return status;
  }

  boolean isAnyMatchPccPinout() {
    // True if some green tree peripheral name contains some pinout or used GPIO name. The break
    // leaves only the inner loop, and the result stays true.
    boolean status = false;
    List<String> usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
    List<String> gposList = powerInfo.getUsedGpiosList();

    for (String gpio : gposList) {
      usedPeripheralsInPinout.add(gpio);
    }


    Traces.debugTrace("[PowerStepDialog/isAnyMatchPccPinout] treeView.getGreenPeripherals(): " + treeView.getGreenPeripherals());
    Traces.debugTrace("[PowerStepDialog/isAnyMatchPccPinout] usedPeripheralsInPinout: " + usedPeripheralsInPinout);

    for (String pinoutPeriph : usedPeripheralsInPinout) {
      Set<String> greenList = treeView.getGreenPeripherals();
      for (String pccPeriph : greenList) {
        if (pccPeriph.contains(pinoutPeriph)) {
          status = true;
          break;
        }
      }
    }

    return status;
  }

  boolean isPeripheralEnabled(int status) {
    // Only status 1 counts as enabled; 0 and every other code, such as 2, 3, 8 or 9, count as not
    // enabled.
    boolean res = false;
    switch (status) {
    // disabled
    case 0 :
      res = false;
      break;
      // enabled
    case 1 :
      res = true;
      break;
    default:
      break;
    }
    return res;
  }


  boolean check1Peripheral(String periph) {
    // True when any entry of the enabled panel contains periph as a substring.
    boolean res = false;

    Set<String> pccPeripherals = enabledPeripheralsControl.getEnabledPeripherals();

    for (String pccPeriph : pccPeripherals) {
      if (pccPeriph.contains(periph)) {
        Traces.debugTrace("[PowerStepDialog/checkPeripheral] match: " + pccPeriph + " with " + periph);
        res = true;
      }
    }

    return res;
  }


  void updateAverageCurrentValue() {
    // Full recomputation: the total step current, the analog supply current and the IP current,
    // whose difference fills the field without IPs. It then updates buttons, warnings, the battery
    // check and TaMax or wattage.
    Traces.debugTrace("[PowerStepDialog/updateAverageCurrentValue] start");
    float itotal = computeStepAverageCurrent();
    float idda = computeStepIddaCurrent();
    float iIPtotal = computeSelectedPeripheralConsumption(getPeripherChecked(), getModeName(),
        getVcoreRange(),
        getCpuFreq(),
        getVdd());

    /* Set total idd value */
    setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(itotal), itotal,
        ConversionUnit.consumptionStringConversion(idda), getStepVdda());

    float iWithoutIPtotal = itotal - iIPtotal;

    /* Set consumption without IPs */
    String value = "";

    PowerSmps powerSmps = PowerSmps.getPowerSmps();

    if (powerInfo.isMcuWithSmps() && powerSmps.isUsed() && powerSmps.getConsumptionWithoutSmps() != 0.0f) {
      value = " (" + PowerMsg.get().WITHOUT_SMPS + " " + ConversionUnit.consumptionStringConversion(powerSmps.getConsumptionWithoutSmps()) + ")";
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal) + value);
    } else {
      stepConsumptionWithoutIPsValue.setText(ConversionUnit.consumptionStringConversion(iWithoutIPtotal));
    }

    String strTotal = ConversionUnit.consumptionStringConversion(iIPtotal);
    String strDigital = ConversionUnit.consumptionStringConversion(digitalConsumption);
    String strAnalog = ConversionUnit.consumptionStringConversion(analogConsumption);
    stepIPConsumptionValue.setText(strTotal + "  (" + "A" + ": " + strAnalog
        + " - " + "D" + ": " + strDigital + ")");

    // When isH7OrMp1Mcu holds, the buttons are not refreshed here.
    if (!powerInfo.isH7OrMp1Mcu()) {
      refreshEnableDisableAllButton();
    }

    // The IP warning receives the current CPU frequency in Hz.
    checkIPsConsumption(iIPtotal, ConversionUnit.frequencyFloatConversion(getCpuFreq()));
    
    checkCompatibilityWithBattery(itotal);
    setLatestResult(itotal);
  }


  void resetAverageCurrentValue() {
    String traceStart = "[StepDialog::resetAverageCurrentValue] ";
    Traces.infoTrace(traceStart);

    // Shows zero everywhere, in the same formats updateAverageCurrentValue uses, and zeroes the
    // analog and digital shares.
    String initialNullConsumption = ConversionUnit.consumptionStringConversion(0.0F);
    setAverageStepConsumptionValue(initialNullConsumption, 0.0F, initialNullConsumption, 0.0F);

    stepConsumptionWithoutIPsValue.setText(initialNullConsumption);

    analogConsumption = 0;
    digitalConsumption = 0;

    stepIPConsumptionValue.setText(initialNullConsumption + "  (" + "A" + ": " + initialNullConsumption
        + " - " + "D" + ": " + initialNullConsumption + ")");
  }


  private int countSelectedPeripheral(List<String> peripheralName, String ipName) {
    // Counts the entries that contain the name as a substring: X within X1 and X2 gives 2.
    int count = 0;
    for (String ips : peripheralName) {
      if (ips.contains(ipName)) {
        count++;
      }
    }
    return count;
  }


  private int countAnalogAndMultiInstancePeriphSelected(String ipName) {
    int number = 0;
    String periph;

    // The peripheral is mapped to its family root. The count is 0 when it has none, otherwise the
    // number of checked entries containing that root, using peripherChecked as last rebuilt.
    periph = analogAndMultiInstancePeriphList.getPeriphName(ipName);

    if (!periph.isEmpty()) {
      number = countSelectedPeripheral(peripherChecked, periph);
    }
    return number;
  }

 	/**
 	 * update average current value
 	 * @param isSelected
 	 * @param ipName
 	 */
	private void updateAverageCurrentValue(boolean isSelected, String ipName) {

		// Incremental update for one toggled peripheral, applied on top of a freshly computed step
		// current. analogIPConsumption starts as this peripheral's analog current.
		float selectedIPsConsumption = 0;		
		float analogIPConsumption = powerInfo.getAnalogConsumption(ipName);
		float digitalIPConsumption = 0;
		float cpuMhzFrequency;
		String cpuFreqWithUnit;

		String modeName = getModeName();
		String rangeName = getVcoreRange();
		float averageCurrent = computeStepAverageCurrent();
		final float iddaCurrent = computeStepIddaCurrent();
		cpuFreqWithUnit = getCpuFreq();
		cpuMhzFrequency = ConversionUnit.frequencyMHzFloatConversion(cpuFreqWithUnit);

		boolean isPeriphDigitalsharedWithOtherIP = false;
		// How many checked entries share this peripheral's family. Together with
		// keepDigitalConsoFlag it decides whether the digital share moves.
		int multiInstanceAndAnalogPeriphSelectedNb = countAnalogAndMultiInstancePeriphSelected(ipName);
		boolean keepDigitalConsoFlag = !SharedServices.removeDigitalConso(ipName, isPeriphDigitalsharedWithOtherIP, peripherChecked, multiInstanceAndAnalogPeriphSelectedNb);
		float digitalPeripheralsConso = digitalConsumption;
		float analogPeripheralsConso = analogConsumption;

		// Without a range, the IP total stays 0 and the digital share is unknown, so only the
		// analog part moves.
		if (rangeName != null){
			selectedIPsConsumption = computeSelectedPeripheralConsumption(this.getPeripherChecked(), 
					modeName,rangeName, cpuFreqWithUnit, getVdd());
			digitalIPConsumption = powerInfo.getDigitalConsumption(ipName);
		}

		// Enabling adds the analog share and, for BLE in a STOP mode, the BLE current from the
		// table with or without SMPS on top.
		if (isSelected) {
			this.ipIsEnabled = true;
			selectedIPsConsumption += analogIPConsumption;
			averageCurrent += analogIPConsumption;
			analogPeripheralsConso = analogPeripheralsConso + analogIPConsumption;

			if (isBleWithoutSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop2();					
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop2();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop1();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop1();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop1();

				}
				else if (ipName.contains("STOP0")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithoutSmpsStop0();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithoutSmpsStop0();					
					averageCurrent = averageCurrent + powerInfo.getBleConsumptionWithoutSmpsStop0();

				}
			}
			else if (isBleWithSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogPeripheralsConso =  analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop2();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop2();					
					averageCurrent += powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop1();	
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop1();
					averageCurrent = averageCurrent + powerInfo. getBleConsumptionWithSmpsStop1();
					}
				else if (ipName.contains("STOP0")){
					analogPeripheralsConso = analogPeripheralsConso + powerInfo.getBleConsumptionWithSmpsStop0();
					selectedIPsConsumption = selectedIPsConsumption + powerInfo.getBleConsumptionWithSmpsStop0();						
					averageCurrent += powerInfo.getBleConsumptionWithSmpsStop0();
				}
			}

			// The digital share is added when the family has no checked instance, or when
			// SharedServices says to keep it.
			if ((multiInstanceAndAnalogPeriphSelectedNb == 0) || keepDigitalConsoFlag){
				averageCurrent += digitalIPConsumption;
				selectedIPsConsumption += digitalIPConsumption;
				digitalPeripheralsConso += digitalIPConsumption;
			}
		}
		//--------------- NOT IsSelected -------------------------------
		else{

			// Disabling subtracts instead. For BLE, the BLE table current replaces the analog
			// value that is subtracted.
			this.ipIsEnabled = false;

			if (isBleWithoutSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop1();
				}
				else if (ipName.contains("STOP0")){
					analogIPConsumption = powerInfo.getBleConsumptionWithoutSmpsStop0();
				}
			}
			else if (isBleWithSmps(ipName)){
				if (ipName.contains("STOP2")){
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else if (ipName.contains("STOP1")){
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop1();
				}
				else if (ipName.contains("STOP0")){	
					analogIPConsumption = powerInfo.getBleConsumptionWithSmpsStop0();
				}				
			}

			// Each result is clamped at 0: a total of 100 minus 30 gives 70, but 20 minus 30 gives
			// 0.
			selectedIPsConsumption = Math.max(0, selectedIPsConsumption - analogIPConsumption);
			averageCurrent = Math.max(0, averageCurrent - analogIPConsumption);
			analogPeripheralsConso = Math.max(0, analogPeripheralsConso - analogIPConsumption);

			// The digital share goes when fewer than two family instances are counted, or when the
			// keep rule applies.
			if ((multiInstanceAndAnalogPeriphSelectedNb < 2) || keepDigitalConsoFlag){
				averageCurrent = Math.max(0, averageCurrent - digitalIPConsumption);
				selectedIPsConsumption = Math.max(0, selectedIPsConsumption - digitalIPConsumption);
				digitalPeripheralsConso = Math.max(0, digitalPeripheralsConso - digitalIPConsumption);
			}
		}

		this.setAverageStepConsumptionValue(ConversionUnit.consumptionStringConversion(averageCurrent), averageCurrent, ConversionUnit.consumptionStringConversion(iddaCurrent), this.getStepVdda());
		String selectedIPsConsumptionString = ConversionUnit.consumptionStringConversion(selectedIPsConsumption);
		String digitalPeripheralsConsoString = ConversionUnit.consumptionStringConversion(digitalPeripheralsConso);
		String analogPeripheralsConsoString = ConversionUnit.consumptionStringConversion(analogPeripheralsConso);
		stepIPConsumptionValue.setText(selectedIPsConsumptionString + "  (" + "A" + ": "+
				analogPeripheralsConsoString + " - " + "D" + ": " + digitalPeripheralsConsoString + ")");
		// The MHz frequency is multiplied back to Hz for the IP warning.
		this.checkIPsConsumption(selectedIPsConsumption, (cpuMhzFrequency * 1000000));
		refreshEnableDisableAllButton();
		// The result comes from the adjusted average current, so it follows this peripheral toggle
		// and not only the base step.
		setLatestResult(averageCurrent);
		}

	/*
	 * Only for DORY
	 * return true if STOP is chosen as well as BLE as the fetch type 
	 */
	private boolean isDoryInStopWithBle(){
		// True only on one series, when the mode contains STOP and the fetch type contains BLE.
		// Null choices give false.
		boolean status = false;
		if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedFetchType != null){
			status = (selectedMode.contains("STOP") && selectedFetchType.contains("BLE"));
		}
		return status;
	}

	/**
	 * set Average step consumption value
	 * @param averageCurrent
	 * @param consumption
	 * @param iddaConsumption
	 * @param vdda
	 */
	void setAverageStepConsumptionValue(String averageCurrent, float consumption, String iddaConsumption, float vdda) {
		// Above the datasheet maximum, only the current is shown, in the alert colour, with a
		// tooltip giving the limit. Otherwise an analog supply current other than "0 nA" is
		// appended with its VDDA. The battery check follows when the source is Battery.
		float maxCurrent = powerInfo.getDatasheetMaxCurrent();

		redFlag = (consumption > maxCurrent);
		if (redFlag) {
			String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
			this.averageStepConsumptionValue.setForeground(STGraphicChart.Fuchsia.getColor());
			maxCurrentStr = maxCurrentStr.replaceFirst("\\.0", "");
			this.averageStepConsumptionValue.setText(averageCurrent);					
			this.averageStepConsumptionValue.setToolTipText(PowerMsg.get().EXTRA_CONSUMPTION_TOOLTIP + maxCurrentStr);
		} else {
			this.averageStepConsumptionValue.setForeground(STGraphicChart.LightBlue.getColor());
			if (!iddaConsumption.equals("0 nA")){
				this.averageStepConsumptionValue.setText(averageCurrent +
						" (" + PowerMsg.get().IDDA + ": " + iddaConsumption + " " +PowerMsg.get().AT_MESSAGE+ " "+ PowerMsg.get().VDDA + ": " +vdda+"V"+")");					
			}
			else{
				this.averageStepConsumptionValue.setText(averageCurrent);
			}
			this.averageStepConsumptionValue.setToolTipText("");
		}

		if (this.getVoltageSource().equalsIgnoreCase("Battery")){
			this.checkCompatibilityWithBattery(consumption);
		}
	}


	private void displayWarning(String line1, String line2, Color textColor, JLabel label1, JLabel label2){
		// Writes a two-line message into one label pair in a single colour.
		label1.setForeground(textColor);
		label2.setForeground(textColor);
		label1.setText(line1);
		label2.setText(line2);
	}
	private void removeWarning(JLabel label1, JLabel label2){
		// Blanks the pair with single spaces. If that pair is the first one and pair 3-4 holds a
		// message, the message moves up, in blue for the IP warning or the alert colour for a
		// battery one, and the recursive call blanks pair 3-4 and stops there.
		label1.setText(" ");
		label2.setText(" ");
		if (label1.equals(warningLabel1) && warningLabel3.getText().length() > 1){
			if (warningLabel3.getText().length()==ipWarningLength){
				this.displayWarning(warningLabel3.getText(), warningLabel4.getText(), STGraphicChart.LightBlue.getColor(), warningLabel1, warningLabel2 );
			}
			else if ((warningLabel3.getText().length() == batteryWarning1Length) || (warningLabel3.getText().length() == batteryWarning2Length)){
				this.displayWarning(warningLabel3.getText(), warningLabel4.getText(), STGraphicChart.Fuchsia.getColor(), warningLabel1, warningLabel2 );
			}
			this.removeWarning(warningLabel3, warningLabel4);
		}
	}


	/**
	 * Display a warning message for F2 if the consumption of the peripherals
	 * is not 0 and cpuFreq is not the maximum CPU frequency
	 * @param periphConsumption the peripheral consumption
	 */
	void checkIPsConsumption(float periphConsumption, float cpuFreq) {
		// Acts only for one series. A non-zero IP current at a CPU frequency other than the
		// maximum shows the IP warning once, in pair 1-2 or, when a battery warning is there, in
		// pair 3-4. Otherwise the IP warning is removed from whichever pair has its length.
		String series = powerInfo.getSeries().toUpperCase();

		if (series.contentEquals("STM32F2") ){
			float maxCPUFreq = powerInfo.getMaxCPUFreq();
			if (periphConsumption > 0 && cpuFreq != maxCPUFreq){
				if (!this.ipWarningUsed){
					if (this.batteryWarningUsed){
						if ((warningLabel1.getText().length() == batteryWarning2Length) || (warningLabel1.getText().length() == batteryWarning1Length)){
							this.ipWarningUsed = true;
							this.displayWarning(PowerMsg.get().IP_WARNING_MSG_LINE1, PowerMsg.get().IP_WARNING_MSG_LINE2, STGraphicChart.LightBlue.getColor(), warningLabel3, warningLabel4);
						}
					}
					else{
						this.ipWarningUsed = true;
						this.displayWarning(PowerMsg.get().IP_WARNING_MSG_LINE1, PowerMsg.get().IP_WARNING_MSG_LINE2, STGraphicChart.LightBlue.getColor(), warningLabel1, warningLabel2);						
					}
				}
			}
			else{
				if(this.batteryWarningUsed){
					if (warningLabel3.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
					else if ( warningLabel1.getText().length() == ipWarningLength ){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel1, warningLabel2);							
					}			
				}
				else{
					if (warningLabel1.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel1, warningLabel2);							
					}
					else if (warningLabel3.getText().length() == ipWarningLength){
						this.ipWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
				}
			}
		}
	}

	@Override
	public void checkCompatibilityWithBattery(float consumption){

		// Acts only with a battery chosen and Battery as the source. A current above the battery's
		// total max continuous current, or a max of 0, shows a battery warning and stores its
		// length; otherwise any battery warning is removed.
		String warningMessageLine1 = "";
		String warningMessageLine2 = "";
		String batteryName = PowerBattery.getPowerBattery().getName();
		boolean batteryWarningToBeDisplay = false;
		String batteryContCurrentString = "";

		if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)){
			float batteryTotalMaxContinuous = PowerBattery.getPowerBattery().getBatteryTotalMaxContinuous();
			// Ampere to microAmpere
			float batteryMaxValue = batteryTotalMaxContinuous * 1000000;
			boolean isBatteryTheVoltageSource = this.getVoltageSource().equalsIgnoreCase("Battery");
			// Check if the consumption is higher than the battery current
			if (batteryMaxValue > 0 && consumption > batteryMaxValue && isBatteryTheVoltageSource){

				batteryContCurrentString = ConversionUnit.consumptionStringConversion(batteryMaxValue);

				warningMessageLine1 = PowerMsg.get().CONSO_HIGHER_THAN_MAX_MESSAGE + " " + PowerMsg.get().CURRENT_MESSAGE +
						" (" + batteryContCurrentString + ") "	+ PowerMsg.get().OF_BATTERY_SELECTION_MESSAGE;					
				this.batteryWarning1Length = warningMessageLine1.length();
				batteryWarningToBeDisplay = true;
			}
			else if ((batteryMaxValue == 0) && isBatteryTheVoltageSource){

				warningMessageLine1 = PowerMsg.get().MAX_VALUE_NULL_MESSAGE;
				warningMessageLine2 = PowerMsg.get().NO_GARANTEE_MESSAGE;
				this.batteryWarning2Length = warningMessageLine1.length();
				batteryWarningToBeDisplay = true;					

			}
			if (batteryWarningToBeDisplay){

				// With the IP warning shown, the battery warning takes the other pair. If
				// ipWarningUsed is set but neither pair has the IP length, nothing is shown.
				if (this.ipWarningUsed){
					if (warningLabel1.getText().length() == ipWarningLength){
						this.batteryWarningUsed = true;
						this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(), warningLabel3, warningLabel4);
					}
					else if (warningLabel3.getText().length() == ipWarningLength){
						this.batteryWarningUsed = true;
						this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(),warningLabel1, warningLabel2);
					}
				}
				else{
					this.batteryWarningUsed = true;
					this.displayWarning(warningMessageLine1, warningMessageLine2, STGraphicChart.Fuchsia.getColor(), warningLabel1, warningLabel2);
				}
			}
			else{
				if (this.ipWarningUsed){
					if (warningLabel3.getText().length() == batteryWarning1Length || warningLabel3.getText().length() == batteryWarning2Length){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);							
					}
					else if ((warningLabel1.getText().length() == batteryWarning1Length) || (warningLabel1.getText().length() == batteryWarning2Length)){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel1,warningLabel2);							
					}			
				}
				else{
					if ((warningLabel1.getText().length() == batteryWarning1Length) || (warningLabel1.getText().length() == batteryWarning2Length)){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel1,warningLabel2);							
					}
					else if (warningLabel3.getText().length() == batteryWarning1Length || warningLabel3.getText().length() == batteryWarning2Length){
						this.batteryWarningUsed = false;
						this.removeWarning(warningLabel3, warningLabel4);
					}									
				}
			}
		}

		//SMPS warning
		if (PowerSmps.getPowerSmps().isUsed()) {
			if (powerStepDialogSmps.getSmpsModeComboBox() != null && powerStepDialogSmps.getSmpsModeComboBox().getItemCount() > 0
					&& powerStepDialogSmps.getSmpsModeComboBox().getSelectedItem().equals("OFF")){				
				powerStepDialogSmps.displayWarning(batteryContCurrentString);
			} else { 
				powerStepDialogSmps.removeWarning(batteryContCurrentString);
			}
		}
	}

    /**
	 * compute Step Idda Current 
	 * @return float
	 */
	float computeStepIddaCurrent(){

		// Analog supply current of the matching use case. Both frequencies are converted to Hz and
		// truncated to int.
		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());

		return powerInfo.getIddaConsumption(getModeName(), getVdd(), getVcoreRange(), getMemoryName(), getOscillatorName(), (int) oscillatorFreqValue, (int) cpuFreqValue);
	}

	/**
	 * get the selected SMPS mode
	 * @return the SMPS mode, or the "not used" label if no item is chosen
	 */
	public String getModeSmps(){
		// Needs the SMPS panel, so it is called only on SMPS MCUs. The choose entry is reported as
		// not used.
		String mode = this.powerStepDialogSmps.getSmpsModeComboBox().getSelectedItem().toString();
		if (mode.equals(PowerMsg.get().CHOOSE_ITEM)){
			mode = PowerMsg.get().NOT_USED;
		}
		return mode;
	}

    /**
	 * get Step VDDA 
	 * @return float
	 */
    float getStepVdda(){

		// VDDA of the matching use case at PowerInfo's temperature.
		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());

    	return powerInfo.getOneUseCaseVdda(this.getVdd(), powerInfo.getTemperature(), this.getMemoryName(), this.getVcoreRange(), this.getModeName(), this.getOscillatorName(), (int) oscillatorFreqValue, (int) cpuFreqValue);
    }
    
	@Override
	public float computeStepAverageCurrent() {
			
		// Total = configuration current + checked peripherals + user extra current. The
		// configuration part is the interpolated value for User-defined, or the use case found for
		// a throwaway step with id 9999.
		float oscillatorFreqValue = ConversionUnit.frequencyFloatConversion(this.getOscillatorFreq());
		float cpuFreqValue = ConversionUnit.frequencyFloatConversion(this.getCpuFreq());
		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] start");

		float configConsumption;
		if (isInterpolationEnabled()) {
			// With interpolation on, the base current comes from the typed frequency. A blank
			// userFreq gives no base current; a non-numeric one makes Float.parseFloat throw
			// NumberFormatException.
			if (this.userFreq.getText().trim().isEmpty()) {
				configConsumption = 0.0F;
			} else {
				configConsumption = powerInfo.getInterpolatedConsumption(selectedOscillator, Float.parseFloat(this.userFreq.getText()));
			}
		}
		else {
		// create a step with these parameters and call config consumption

		PowerStep step = new PowerStep(9999, this.getModeName(), this.getVdd(), this.getVcoreRange(), this.getMemoryName(),
				((int) cpuFreqValue) + "", this.getOscillatorName(), ((int) oscillatorFreqValue) + "", 
				null, "", "", "", 0.0F, "", "", "");

		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] call to getConfigConsumption(step)");
		configConsumption = powerInfo.getConfigConsumption(step);
		Traces.debugTrace("[PowerStepDialog/computeStepAverageCurrent] configConsumption: " + configConsumption);
		}
				
		// SMPS is used, the value should be adjusted		
		PowerSmps powerSmps = PowerSmps.getPowerSmps();		
		// SMPS scaling applies only to the configuration part, before the peripherals and the user
		// current are added.
		if(powerInfo.isMcuWithSmps()  && powerSmps.isUsed() && !powerSmps.getMode().equals("NOT_USED")){
			configConsumption = powerSmps.computeStepConsumptionWithSmpsWithoutPeripherals(configConsumption, getVcoreRange());
		}
			
		// If checked: adds the peripherals consumption:
		
		float selectedIPsConsumption = computeSelectedPeripheralConsumption(this.getPeripherChecked(), 
											this.getModeName(),this.getVcoreRange(), this.getCpuFreq(), getVdd());

		//Adds the user consumption:

		updateUserConsumption();
		// userConsumption is rebuilt first, so the field's current text and unit are used, e.g. 2
		// mA.
		float userConsumptionValue = ConversionUnit.consumptionFloatConversion(this.userConsumption);

		/*---------------- ADDITIONAL BLE CONSUMPTION FOR STOP CASES -------------*/

		if (this.isDoryInStopWithBle()){

			// Only the exact mode names STOP0, STOP1 and STOP2 add BLE current, from the SMPS
			// table when the range contains SMPS.
			if (this.selectedMode.equals("STOP2")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
				}
			}
			else if (this.selectedMode.equals("STOP1")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
				}
			}
			else if (this.selectedMode.equals("STOP0")){
				if (this.selectedRange.contains("SMPS")){
					configConsumption += powerInfo.getBleConsumptionWithSmpsStop0();	
				}
				else{
					configConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
				}
			}
		}

		/*---------------- PERIPHERALS AND USER CONSUMPTION ------------------*/
		
		return configConsumption + selectedIPsConsumption + userConsumptionValue;
	}

	/**
	 * Updates the user consumption
	 */
	void updateUserConsumption(){
		// An empty field counts as 0 in the chosen unit. Otherwise the text is kept as typed, so
		// 2.5 with µA gives 2.5 µA.
		if (this.userConsumptionText.getText().isEmpty()){
			this.userConsumption = "0 " + this.consumptionBox.getSelectedItem().toString();
		}
		else{
			this.userConsumption = this.userConsumptionText.getText() + " " + this.consumptionBox.getSelectedItem().toString();			
		}
	}

  public float computeSelectedPeripheralConsumption(List<String> listOfPeripherals,
                                                    String modeName, String vcoreRange,
                                                    String cpuFreq, Float vdd) {
    // Sums the digital and analog current of each listed peripheral for the given mode, range,
    // frequency and Vdd, and refills analogConsumption and digitalConsumption. Instances of one
    // family run consecutively, and the counter restarts when the root name changes.
    float peripheralsTotalConsumption = 0;
    String partNumber = powerInfo.getPartNumber();
    analogConsumption = 0;
    digitalConsumption = 0;
    int removalCounter = 0;
    String backupAnalogAndMultiInstancePeriph;
    String currentAnalogAndMultiInstancePeriph = "";

    // Sum all consumption for each peripheral within the checked peripherals list = peripheralsTotalConsumption:
    for (String currentPeripheral : listOfPeripherals) {
      backupAnalogAndMultiInstancePeriph = currentAnalogAndMultiInstancePeriph;
      currentAnalogAndMultiInstancePeriph = analogAndMultiInstancePeriphList.getPeriphName(currentPeripheral);
      // a new peripheral 'family' (different "root" name) restarts the instance counter
      if (!backupAnalogAndMultiInstancePeriph.equals(currentAnalogAndMultiInstancePeriph)) {
        removalCounter = 0;
      }
      // Counted against peripherChecked, not against the list passed in.
      int nbOfMultiInstanceAndAnalogPeriphIsSelected = countAnalogAndMultiInstancePeriphSelected(currentPeripheral);
      boolean removeDigitalConso = SharedServices.removeDigitalConso(currentPeripheral, true,
                                                                     peripherChecked, nbOfMultiInstanceAndAnalogPeriphIsSelected);

      // Add current peripheral digital consumption:
      float cpuMhzFrequency = ConversionUnit.frequencyMHzFloatConversion(cpuFreq);
      float peripheralDigitalConsumption =
          powerInfo.getPeripheralDigitalConsumption(
              partNumber, modeName, vcoreRange, currentPeripheral, cpuMhzFrequency, vdd);

      // Add current peripheral analog consumption:
      float peripheralAnalogConsumption =
          powerInfo.getPeripheralAnalogConsumption(
              partNumber, modeName, vcoreRange, currentPeripheral, vdd);

      peripheralsTotalConsumption +=
          peripheralDigitalConsumption + peripheralAnalogConsumption;

      // For STM32WB ONLY: add the BLE consumption, which depends on whether SMPS is used
      if (isBleWithSmps(currentPeripheral)) {
        if (currentPeripheral.contains("STOP2")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop2();
        } else if (currentPeripheral.contains("STOP1")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop1();
        } else if (currentPeripheral.contains("STOP0")) {
          analogConsumption += powerInfo.getBleConsumptionWithSmpsStop0();
          peripheralsTotalConsumption += powerInfo.getBleConsumptionWithSmpsStop0();
        }
      } else {
        if (isBleWithoutSmps(currentPeripheral)) {
          if (currentPeripheral.contains("STOP2")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop2();
          } else if (currentPeripheral.contains("STOP1")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop1();
          } else if (currentPeripheral.contains("STOP0")) {
            analogConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
            peripheralsTotalConsumption += powerInfo.getBleConsumptionWithoutSmpsStop0();
          }
        } else {
          // analog consumption is static (i.e. freq independent),
          // so it is accumulated in 'analogConsumption' rather than in 'digitalConsumption'
          analogConsumption += peripheralAnalogConsumption;
        }
      }

      // Two consecutive instances of one family with removeDigitalConso true: the first adds its
      // digital current, and the second's is taken back out of the total, so the digital current
      // counts once.
      if (nbOfMultiInstanceAndAnalogPeriphIsSelected > 1) {
        // this multi-instance peripheral is selected more than once
        if (++removalCounter > 1 && removeDigitalConso) {
          // multiple digital consumption => keep first instance digital consumption
          // but remove others from total consumption:
          peripheralsTotalConsumption -= peripheralDigitalConsumption;
        } else {
          digitalConsumption += peripheralDigitalConsumption;
        }
      } else {
        digitalConsumption += peripheralDigitalConsumption;
      }
    }

    return peripheralsTotalConsumption;
  }

  private boolean isBleWithSmps(String peripheralName) {
    boolean status = false;

    // True on one series for BLE entries when the range contains both SMPS and Range1. The variant
    // without SMPS needs Range1 and no SMPS.
    if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedRange != null && peripheralName != null) {
      status = peripheralName.contains("BLE:") && selectedRange.contains("SMPS") && selectedRange.contains("Range1");

    }

    return status;
  }

  private boolean isBleWithoutSmps(String peripheralName) {
    boolean status = false;

    if (powerInfo.getSeries().equals("STM32WB") && selectedMode != null && selectedRange != null && peripheralName != null) {
      status = peripheralName.contains("BLE:") && !selectedRange.contains("SMPS") && selectedRange.contains("Range1");

    }

    return status;
  }

  @Override
  public int[] getSizes() {
    // Current pixel sizes, in the order of the panelSizes constants, for reopening a dialog at the
    // same size.
    return new int[]{getLeftPane().getWidth(), getLeftPane().getHeight(),
            getPeripheralsPanel().getWidth(), getPeripheralsPanel().getHeight()};
  }

  @Override
  public float calculateStepDmips() {
    // DMIPS = fetch-type factor x CPU MHz, so a factor of 1.25 at 80000000 Hz gives 100. One
    // series caps the result, and another gives 0 unless the mode and the fetch type or oscillator
    // qualify.
    String fetchType = getMemoryName();
    float cpuFrequency = ConversionUnit.frequencyFloatConversion(getCpuFreq());
    int cpuFrequencyValue = (int) cpuFrequency;
    float stepDmips = 0;
    float dmipsFactor = powerInfo.getDmipsFactor(fetchType);

    if (powerInfo.getSeries().contentEquals("STM32F1")) {
      stepDmips = Calculation.capF1Dmips(dmipsFactor * (float) cpuFrequencyValue / 1000000f);
    } else if (powerInfo.getSeries().contentEquals("STM32L4")) {
      if (Calculation.isPowerModeWithDmips(getModeName()) && Calculation.isFetchTypeOrOscillatorWithDmips(fetchType, getOscillatorName())) {
        stepDmips = dmipsFactor * (float) cpuFrequencyValue / 1000000f;
      } else {
        stepDmips = 0;
      }
    } else {
      stepDmips = dmipsFactor * (float) cpuFrequencyValue / 1000000f;
    }

    return stepDmips;
  }

  PropertyChangeSupport getBoundSupport() {
    return boundSupport;
  }

  /**
   * Stream hooks that write and read nothing for this dialog.
   */
  @SuppressWarnings("unused")
  private void writeObject(ObjectOutputStream out) throws IOException {
  }

  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  private class FormattedAdditionalConsumptionField extends JFormattedTextField {
    private static final long serialVersionUID = -3498508635573236905L;

    @SuppressWarnings("synthetic-access")
    public FormattedAdditionalConsumptionField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {

      // Accepts any float and reverts to the last value only when the text does not parse. A value
      // that pushes the step above the datasheet maximum is kept, but reported.
      String newValue = getText();
      float oldConso = newConso;
      String textToDisplay;
      // Get current device maximum consumption:
      float maxCurrent = powerInfo.getDatasheetMaxCurrent();

      redFlag = false;

      final String maxCurrentStr = ConversionUnit.consumptionStringConversion(maxCurrent);
      // Get current consumption step average current
      float averageCurrent = computeStepAverageCurrent();

      try {
        newConso = Float.valueOf(newValue);

        String userAdditionalConsoUnit = (String) consumptionBox.getSelectedItem();

        // Both values are scaled by the same factor, so the comparison does not depend on the
        // unit.
        if (userAdditionalConsoUnit.matches("mA")) {
          maxCurrent /= (1000 * 1000);
          averageCurrent /= (1000 * 1000);
        } else {
          maxCurrent /= 1000;
          averageCurrent /= 1000;
        }

        if (averageCurrent > maxCurrent) {
          textToDisplay = PowerMsg.get().CONSO_LESS_THAN_MAX_MESSAGE
                          + " (" + maxCurrentStr + ")" + "\n"
                          + PowerMsg.get().REDUCE_STEP_CONSO_MESSAGE + " " + maxCurrentStr;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          // Recompute the step average current:
          averageCurrent = computeStepAverageCurrent();
          // After the warning, the current is recomputed and redFlag records whether it is still
          // over the maximum.
          if (userAdditionalConsoUnit.matches("mA")) {
            averageCurrent /= (1000 * 1000);
          } else {
            averageCurrent /= 1000;
          }
          redFlag = (averageCurrent > maxCurrent);
        }
      } catch (NumberFormatException e) {
        textToDisplay =
            PowerMsg.get().BAD_USER_CONSO_MESSAGE + " : " + newValue + "\n"
            + PowerMsg.get().INVALID_VALUE_MESSAGE + "\n"
            + PowerMsg.get().REVERT_VALUE_MESSAGE + oldConso;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        newConso = oldConso;
      }
      // Stores the accepted or reverted value, then refreshes every result.
      setValue(newConso);
      updateAverageCurrentValue();
    }
  }

  /**
   * This Formatted Field accepts an interpolation value only if it lies
   * within the Min and Max frequency values of the selected range;
   * otherwise the previous value is kept.
   */
  private class FormattedUserCpuFrequencyField extends JFormattedTextField {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("synthetic-access")
    public FormattedUserCpuFrequencyField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {
      // Integer.valueOf rejects decimals, so 4000000.5 shows the error and the previous frequency
      // comes back.
      String newValue = getText();
      String textToDisplay;
      int oldFreq = newFreq;

      try {
        newFreq = Integer.valueOf(newValue);
        String selectedRange = interpolationRangesBox.getSelectedItem().toString();
        String[] values = selectedRange.split(" -- ");
        Integer minValue = (int) ConversionUnit.frequencyFloatConversion(values[0]);
        Integer maxValue = (int) ConversionUnit.frequencyFloatConversion(values[1]);

        // A value inside the range, inclusive at both ends, becomes selectedCpuFreq and fires an
        // event that refills the clock boxes. A value outside it quietly reverts.
        if ((minValue <= newFreq) && (newFreq <= maxValue)) {
          // update string CPU frequency
          setSelectedCpuFreq(Integer.toString(newFreq) + " " + "Hz");
          // Log trace:
          Traces.debugTrace("[PowerStepDialog.FormattedUserCpuFrequencyField/commitEdit] >>>>>> CPU_FREQUENCY_CHANGED_EVENT: " + selectedCpuFreq);
          // Notify listeners:
          boundSupport.firePropertyChange("CPU Frequency Changed", "", selectedCpuFreq);
        } else {
          newFreq = oldFreq;
        }
      } catch (NumberFormatException e) {
        textToDisplay = PowerMsg.get().BAD_FREQ_MESSAGE + " : " + newValue
                        + "\n" + PowerMsg.get().VALID_VALUE_MESSAGE
                        + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE
                        + oldFreq;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);

        newFreq = oldFreq;
      }
      // Both the field value and PowerInfo receive newFreq, whether it was accepted or reverted.
      setValue(newFreq);
      powerInfo.setCurrentCpuFrequency(newFreq);
    }
  }

  private class FormattedStepDurationField extends JFormattedTextField {
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("synthetic-access")
    public FormattedStepDurationField(DecimalFormat f) {
      super(f);
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public void commitEdit() throws ParseException {

      // A valid duration is above 0 and at most 1e8; otherwise a warning is shown and the last
      // accepted value comes back, so -2 or 2e8 revert to, e.g., 1.
      String newValue = getText();
      float oldVal = newVal;
      String textToDisplay;

      try {
        newVal = Float.valueOf(newValue);

        if (newVal <= 0) {
          textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newVal + "\n"
                          + PowerMsg.get().GREATER_THAN_ZERO_MESSAGE + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE + oldVal;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          newVal = oldVal;
        }
        if (newVal > 1e8f) {
          textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newVal + "\n"
                          + PowerMsg.get().GREATER_THAN_HUNDRED_MILLION_MESSAGE + "\n" + PowerMsg.get().REVERT_VALUE_MESSAGE + oldVal;
          GuiUtils.showOptionDialog(frame, textToDisplay,
                                    PowerMsg.get().WARNING,
                                    JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
          newVal = oldVal;
        }
      } catch (NumberFormatException e) {
        textToDisplay = PowerMsg.get().BAD_DURATION_MESSAGE + " : " + newValue + "\n"
                        + PowerMsg.get().INVALID_VALUE_MESSAGE + "\n" + PowerMsg
                        .get().REVERT_VALUE_MESSAGE + oldVal;
        GuiUtils.showOptionDialog(frame, textToDisplay,
                                  PowerMsg.get().WARNING,
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        newVal = oldVal;
      }
      // The unit is not involved here; sequenceDuration is built from the field text at OK.
      setValue(newVal);
    }
  }
}
