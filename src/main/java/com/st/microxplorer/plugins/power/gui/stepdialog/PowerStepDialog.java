package com.st.microxplorer.plugins.power.gui.stepdialog;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.mcu.sequencetable.SequenceTable;
import com.st.microxplorer.plugins.power.util.Compute;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Dialog used to add or edit a step of the power sequence.
 */
public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog{

  private ActionListener listenerForCancelButton = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent e) {
      addFlag = false;
      close();
    }
  };
  
  private static final long serialVersionUID = -606346513132921020L;
  private static final String[] VOLTAGE_SOURCE_LIST = { "Battery", "Vbus" };
  private static final int LEFT_PANEL_WIDTH = 0;
  private static final int LEFT_PANEL_HEIGHT = 1;
  private static final int RIGHT_PANEL_WIDTH = 2;
  private static final int RIGHT_PANEL_HEIGHT = 3;  
 
  int initialY ;
  int yPad;
 

  PowerStepDialogSmps powerStepDialogSmps; // Added in order to manage SMPS
  Frame frame;

  PeripheralContainerTreeView treeView;

  JPanel configurationPanel;
  JPanel cpuOscillatorPanel;
  JPanel optionalSettingsPanel;
  private JPanel buttonPanel;
  JPanel peripheralsPanel;
  JPanel resultsPanel;

  private JPanel toolbarPanel;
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

  JComboBox powerModeBox;      // prints power modes
  JComboBox rangeBox;         // prints range for each power mode selected
  JComboBox memoryBox;        // prints type of memory fetch
  JComboBox vddBox;
  JComboBox voltageSourceBox;
  JComboBox cpuFreqBox;       // prints CPU frequency
  JComboBox oscillatorBox;    // prints oscillator name
  JComboBox oscillatorFreqBox; // prints oscillator frequency
  JComboBox durationBox;
  JComboBox consumptionBox;

  JFormattedTextField stepDurationText;
  JFormattedTextField userConsumptionText; // User option: editable text field
  JFormattedTextField userFreq;            // User option: frequency
  private JComboBox interpolationRangesBox;

  private JLabel memoryLabel;
  JLabel cpuFreqLabel;
  private JLabel stepDurationLabel;
  private JTextField averageStepConsumptionValue;
  private static JLabel useCasesNumberValueLabel;
  
  JTextField stepConsumptionWithoutIPsValue;

  JLabel warningLabel1;
  JLabel warningLabel2;
  JLabel warningLabel3;
  JLabel warningLabel4;

  String warningLabelLimitation;

  JTextField stepIPConsumptionValue;
  JLabel stepIPConsumptionLabel;

  JTextField stepTaMaxOrWattageValue;
  private JLabel userChoiceLabel;
  
  private JLabel interpolationRangesLabel;
  JLabel oscillatorFreqLabel;
  JLabel oscillatorLabel;

  // Set to true if ADD is pressed, used to distinguish ADD from CANCEL action
  private boolean addFlag;

  static PowerInfo powerInfo = PowerInfo.getPowerInfo();

  // Temp values
  private static float newVal = 1.0f;
  private static float newConso = 0.0f;
  static int newFreq = 32000;

  private boolean redFlag = false;
  boolean batteryWarningUsed = false;
  private boolean ipWarningUsed = false;

  private int ipWarningLength = PowerMsg.get().IP_WARNING_MSG_LINE1.length();
  private int batteryWarning1Length = 0;
  private int batteryWarning2Length = 0;

  // Consumption print value for analog and digital
  float analogConsumption;
  float digitalConsumption;

  // Step Duration in String format
  private String sequenceDuration;

  // User consumption value
  String userConsumption = "0 mA";

  // PropertyChange support
  PropertyChangeSupport boundSupport;

  private Vector nullVector;

  private List<String> peripherChecked;
  private ListOfPeripherals analogAndMultiInstancePeriphList;

  private String buttonAddOrOK;  

  String selectedMode;
  String selectedRange;
  String selectedFetchType;
  Float selectedVdd;
  String selectedOscillator;
  private String currentOscillatorChoice;

  String selectedClockSourceFreq = "";
  String selectedCpuFreq = "";

  private String lastModeInSequence = "";
  private String lastRangeInSequence = "";
  private boolean checkTransitions = false;
  
  private String lastSmpsModeInSequence = "";
  private boolean checkSmpsTransitions = true;
  
  protected boolean editStep;
  
  private String context;
  
  boolean duplicatePropertyOnGoing = false;

  float taMaxOrWattage = 0.0f;

  boolean ipIsEnabled = false;
  private JLabel useCasesMaxNumberValueLabel;

  boolean bridgeConsumptionReadyForUpdate = false;

  Set<String> domain1PeripheralsList;
  Set<String> domain2PeripheralsList;
  Set<String> domain3PeripheralsList;
  
  Set<String>enabledPeripheralsList;
  Set<String>peripheralsList;
  
  PeripheralService peripheralService = new PeripheralService();

  EnabledPeripheralController enabledPeripheralsControl;
  JToolBar stepDialogToolbar;
  boolean removing;

  // Empty constructor
  public PowerStepDialog()  {

    // The empty constructor calls neither super(frame, ...) nor buildSubPanels, so no widgets
    // exist. Only the non-GUI fields set here can be used.
    analogAndMultiInstancePeriphList = new ListOfPeripherals();
    // SMPS MCUs use a tighter vertical layout (start 1, padding 3) than other MCUs (start 6,
    // padding 6), to make room for the extra SMPS panel.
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
    Iterator<String> it = treeSet.iterator();

    while(it.hasNext()) {
      String ip = it.next();
      Traces.debugTrace("[PowerStepDialog/displayIps] ip: " + ip);
    }
  }

  // Launch New STEP
  PowerStepDialog(Frame frame, int[] panelSizes, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) {   
    // Sub-panels are built only after the common constructor has stored the button label,
    // transition data and SMPS helper, because buildSubPanels reads them. The panelSizes array
    // needs at least four entries, indexed by the LEFT_/RIGHT_ constants.
    this(frame, title, actionButton, checkTransitions, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, checkSmpsTransitions);

    Traces.debugTrace("[PowerStepDialog/PowerStepDialog] Peripherals Selection width new step: " + panelSizes[0]);
    buildSubPanels(panelSizes);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(frame);

    // setVisible(true) blocks on a modal dialog, so editStep is set to false only after the dialog
    // has closed. During the dialog it keeps the false value set by the common field initialiser.
    setVisible(true);
    editStep = false;
  }

  // Launch edit STEP
  PowerStepDialog(Frame frame, List<String> list, int[] panelSizes, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) {   
    this(frame, title, actionButton, checkTransitions, lastModeInSequence, lastRangeInSequence, context, lastSmpsModeInSequence, checkSmpsTransitions);

    // Both flags are set before buildSubPanels so that the combo-box updates fired while building
    // and filling in the panels can tell an edit (prefill from the list) apart from a new step.
    editStep = true;
    duplicatePropertyOnGoing = true;

    Traces.debugTrace("[PowerStepDialog/PowerStepDialog] width edit step: " + panelSizes[0]);

    buildSubPanels(panelSizes);

    // Prefills the widgets from the existing step's values. This must run after buildSubPanels has
    // created the widgets and before setVisible, which blocks.
    duplicateProperty(list);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(frame);

    setVisible(true);
  }

  // Common Constructor
  private PowerStepDialog(Frame frame, String title, String actionButton, boolean checkTransitions, String lastModeInSequence, String lastRangeInSequence, String context, String lastSmpsModeInSequence, boolean checkSmpsTransitions) { 

    // Modal dialog: the constructors that end in setVisible(true) block until the dialog is
    // closed, so fields read afterwards (addFlag, selections) hold the user's final choices.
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

    // Vdd starts at 0.0 until the user picks a value, so getVdd is never null after construction.
    setVdd(0.0f);
    
    // The static instance is fetched again here, and its current use case is reset, so that state
    // left by an earlier dialog does not leak into this step.
    powerInfo = PowerInfo.getPowerInfo();   
    
    powerInfo.resetCurrentUseCase();
    if (powerInfo.isMcuWithSmps()){
      powerStepDialogSmps = new PowerStepDialogSmps(this); // Added by SMPS
      // The SMPS singleton keeps the consumption from the previous dialog, so it is cleared here
      // along with the use case.
      PowerSmps.getPowerSmps().setConsumptionWithoutSmps(0.0f);// Added by SMPS
    }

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

  /**
   * The three domain sets are created only on power-domain MCUs and stay null otherwise. Callers
   * must check the MCU type before using them.
   */
  private void initDomainLists() {
    if(powerInfo.isPowerDomainsMcuType()){
      domain1PeripheralsList = new TreeSet<String>();
      domain2PeripheralsList = new TreeSet<String>();
      domain3PeripheralsList = new TreeSet<String>();
    }
  }

  /** sequence table get method */
  SequenceTable getSequenceTable() {
    return (SequenceTable) SharedServices.currentSequenceTable;
  }

  void resetUseCasesList(boolean checkTransitions) {

    // With transition checking on, the use-case list is limited to the steps valid after the
    // previous step's mode and range. The saved context is passed only when the previous step was
    // a wake-up from STOP, and an empty context is passed otherwise.
    if (checkTransitions) {
      
      powerInfo.resetUseCasesList(false);

      // lastModeInSequence must not be null when checkTransitions is true, or contains() throws.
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

    // A null mode counts as not a wake-up, so callers need not check it first.
    return mode.startsWith("WU");
  }

  /** listener removal */ 
  void removeListeners() { 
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
    Traces.debugTrace("[PowerStepDialog/setEnableAllButton] buttonEnableAll.setEnabled("+enable+")");
    buttonEnableAll.setEnabled(enable);
    // Disabling "Enable All" also disables "Enable IPs from Pinout". Enabling it leaves the pinout
    // button unchanged, and setImportPinoutButton controls it separately.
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
    // Returns the live list itself, so callers see later changes and can change it.
    return peripherChecked;
  }

  void setSelectedCpuFreq(String str) {
    selectedCpuFreq = str;
  }

  @Override
  public boolean getAddFlag() {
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
    // TA max (or wattage) is formatted with two decimals. For example, a value of 85.456 is
    // returned as a string rounded to two digits.
    return Compute.round2Digits(taMaxOrWattage, 2);
  }

  public Float getVdd() {
    return this.selectedVdd;
  }

  void setVdd(float vdd) {
    this.selectedVdd = vdd;
  }

  public String getVoltageSource() {
    return (String) voltageSourceBox.getSelectedItem();
  }

  /**
   * Interpolation takes precedence over the datasheet category. Any category other than
   * "NotInDatasheet" or "Measurements" is reported as "In DS Table". getCurrentCategory must not
   * return null here.
   */
  public String getCategory() {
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

  /**
   * newVal and newConso are static, so they persist between dialogs until this reset puts them
   * back to 1.0 and 0.0.
   */
  public static void resetStaticValues() {
    newVal = 1.0f;
    newConso = 0.0f;
  }

  void buildSubPanels(int[] panelSizes){
    //--- the main toolbar
    buildToolBar();

    //--- 1st 1/3 panel: the left Pane with the Configuration panel and Cpu and Oscillator panel and the Results panel
    this.buildLeftPanel();
    //--- 2nd 1/3 panel: the right Pane with all the Peripherals panels
    this.buildPeripheralsPanel(panelSizes);

    //--- the 2 Panels' Sizes
    Dimension leftPaneSize = new Dimension(panelSizes[LEFT_PANEL_WIDTH], panelSizes[LEFT_PANEL_HEIGHT]);

    // Dual-core MCUs ignore the caller's left-panel size and use a fixed size of 370 by 730,
    // scaled by resizeInt.
    if (powerInfo.isDualCoreMcuType()){
      leftPaneSize = new Dimension(STGuiConst.resizeInt(370.0), STGuiConst.resizeInt(730.0));
    }    
    leftPane.setPreferredSize(leftPaneSize);
    leftPane.setMinimumSize(leftPaneSize);
    // Only the preferred size is set on the right panel, so the split pane may shrink it. The left
    // pane also gets a minimum size and keeps its width.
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

    // The mode box is filled last, after every panel and button exists, because its listeners can
    // update the results, the warnings and buttonOK.
    updateModeBox();
  }

  void buildToolBar(){
    toolbarPanel = new JPanel();
    // The FlowLayout has zero gaps so the three toolbars sit side by side with no space between
    // them.
    toolbarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    //--- the mainToolbar holds the Reset button
    JToolBar mainToolbar = new JToolBar(); 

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
    // The IP buttons start disabled. The setEnable.../setImportPinout... methods turn them on once
    // a mode allows peripherals.
    buttonEnableAll.setEnabled(false);

    // The constructor label is replaced at once by setText, so the text shown is "Disable All
    // IPs".
    buttonDisableAll = new JButton("Restore Default");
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


    //--- the toolbarPanel contains the three toolbars
    toolbarPanel.add(mainToolbar, 0);
    // Explicit indices keep the order: main toolbar, IP toolbar, then help toolbar.
    toolbarPanel.add(stepDialogToolbar, 1);
    toolbarPanel.add(helpToolBar, 2);
  }  

  void buildLeftPanel(){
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

    setDefaultTitleBorder(border);
    border.setBorder(GraphicalSetting.getBlueMatteTopBottomBorder());

    // Each warning label starts with five spaces rather than an empty string, so it keeps its line
    // height and the zone does not collapse before any warning is shown.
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

  /**
   * Only the listed OS user names get the use-case counter. A null user.name property would make
   * the switch throw.
   */
  private boolean isUserAllowed() {
    boolean userAllowedFlag = false;
    String username;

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

    JLabel useCasesNumberLabel = GraphicalSetting.createPlainFontLabel(PowerMsg.get().UC_LABEL+": ");
    // The value label is static, so updateUseCasesNumberValue writes to the label of the most
    // recently built dialog. It stays null if no allowed user has opened one.
    useCasesNumberValueLabel = GraphicalSetting.createPlainFontLabel("");

    buttonPanel.add(useCasesNumberLabel);
    buttonPanel.add(useCasesNumberValueLabel);

    JLabel useCasesMaxNumberLabel = GraphicalSetting.createPlainFontLabel(" Max: ");
    useCasesMaxNumberValueLabel = GraphicalSetting.createPlainFontLabel("");

    buttonPanel.add(useCasesMaxNumberLabel);
    buttonPanel.add(useCasesMaxNumberValueLabel);
  }

  public static void updateUseCasesNumberValue(int useCaseNumber) {
    // The null check makes updates a no-op for users who are not allowed to see the counter.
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
    // The component name is always "Add", whatever label is shown, which keeps lookup by name
    // stable.
    buttonOK.setName("Add");
    buttonOK.addActionListener(listenerForOkButton);
    // OK stays disabled until a valid selection enables it elsewhere.
    buttonOK.setEnabled(false);

    JButton buttonCancel = new JButton(PowerMsg.get().CANCEL_BUTTON);
    buttonCancel.addActionListener(listenerForCancelButton);

    // Only for allowed users
    if (isUserAllowed() == true) {
      addUseCasesNumberDisplay();
    }

    // Display the maximum number of use cases
    if (useCasesMaxNumberValueLabel != null) {
      useCasesMaxNumberValueLabel.setText(String.valueOf(powerInfo.getNumberUseCases()));
    }

    // The leading glue pushes the use-case counter to the left and the OK and Cancel buttons to
    // the right.
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(buttonOK);
    buttonPanel.add(Box.createRigidArea(new Dimension(STGuiConst.resizeInt(10.0), 0)));
    buttonPanel.add(buttonCancel);  
  }  
}
