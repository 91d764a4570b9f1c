package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerBattery;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

public class PowerStepDialog extends JDialog implements PropertyChangeListener, IStepDialog{
  
  /* <------------------- Attributes ----------------->*/
  PowerStepDialogSmps powerStepDialogSmps;
  
  PeripheralContainerTreeView treeView;
  JButton buttonOK;
  JButton buttonEnableAll;
  private JButton buttonImportPinout;
  
  JComboBox cpuFreqBox;  
  JComboBox oscillatorBox;
  JComboBox durationBox;
  JComboBox consumptionBox;
  JFormattedTextField stepDurationText;
  JFormattedTextField userConsumptionText ;  
  
  JLabel warningLabel1;
  JLabel warningLabel2;
  JLabel warningLabel3;
  JLabel warningLabel4;
  private boolean addFlag;     

  static PowerInfo powerInfo = PowerInfo.getPowerInfo();        
  
  boolean batteryWarningUsed = false;
  private boolean ipWarningUsed = false;
  
  private int batteryWarning1Length = 0;
  private int batteryWarning2Length = 0; 

  private Vector nullVector;
        
  //////////////// attributes used for input sanity check
  /* User configuration */
  String selectedMode;
  String selectedRange;
  String selectedFetchType;
  Float selectedVdd;
  
  private String currentOscillatorChoice;
  
  String selectedCpuFreq = "";   
  /** chech the possible transitions as a constraint for available use cases lists */
  private boolean checkTransitions = false;
  boolean duplicatePropertyOnGoing = false;
  boolean ipIsEnabled = false;
  boolean bridgeConsumptionReadyForUpdate = false;


  //case of MCU with several power domains like STM32H7 and STM32MP1
  Set <String>domain1PeripheralsList;
  Set <String>domain2PeripheralsList;
  Set <String> domain3PeripheralsList;
  Set <String> enabledPeripheralsList;
  Set <String> peripheralsList;
  
  PeripheralService peripheralService=new PeripheralService();
  
  
 
  /**	 
  * Count the number of peripherals enabled in the Peripheral Container Tree View.
  * Add peripheral counts in case of peripherals with modes.
  * @param nodesList : the leaf is either a peripheral or a SMPS modes
  * @param nonGreyedPeripheralsNumber : upper bound of the counter when a bridge IP is added
  * @return the number of enabled peripherals
  */
  protected int countIpsEnabledInPCC(List<Treenode> nodesList, int nonGreyedPeripheralsNumber) {
    
    int ipSelectedCounter = 0;
    
    //for each Treenode
    for (Treenode periphNode : nodesList) { //e.g. TIM4 or USART1 or SMPS
    	String nodeType= periphNode.getType();
    	String name= periphNode.getElement();
    	peripheralsList.add(name);
    	
    	// A node with modes counts once per selected mode, so one peripheral with two selected
    	// modes adds 2 to the counter but appears once in enabledPeripheralsList because it is a
    	// Set.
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
    	
    	// A plain peripheral that is not selected falls through to the label check below; since
    	// its type is not "label", nothing more happens to it.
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
	    				// This adds the label name, not ipName, to peripheralsList; ipName was
	    				// already added above.
	    				peripheralsList.add(name);
	    				enabledPeripheralsList.add(ipName);    		        
	        		}
	        	}
	        } //while 
    	}
    }        
    
    Traces.debugTrace("[PowerStepDialog/countIpsEnabledInPCC] enabledPeripheralsList: "+enabledPeripheralsList);
 
    // The bridge adjustment applies only while no duplication is in progress and after a tree-view
    // event left bridgeConsumptionReadyForUpdate true; an event naming a Bridge_ node with prefix
    // 3 or 2 clears it, so the bridge is not counted twice.
    if (!duplicatePropertyOnGoing && bridgeConsumptionReadyForUpdate ) {
    	if ( ipIsEnabled) {
    		// The increment is capped at nonGreyedPeripheralsNumber, so a count already at the cap
    		// stays there; for example with 5 allowed nodes and 5 selected, the result is still 5.
    		if (ipSelectedCounter < nonGreyedPeripheralsNumber)
    			ipSelectedCounter ++; //Bridge_XXX added along with the IP
    	}
    	else {
    		// The decrement never takes the count below zero, so a tree with nothing selected
    		// returns 0 even when a bridge removal is pending.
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
  	  fillBox(cpuFreqBox, nullVector);
  	  cpuFreqBox.setEnabled(false);
  	  resetUserFreqField();
  }
  
       
  //////////////// Event Listeners ///////////////////////
  
  /** listener for battery compatibility invalidation */  
  private ItemListener listenerForVoltageSourceBox= new ItemListener() {
    public void itemStateChanged(ItemEvent ev) {
  	  	   
  	   if(ev.getStateChange() == ItemEvent.SELECTED){  
  	  	
  	   	 if(getVoltageSource().equalsIgnoreCase("Battery")) {
  	  		   float consumption = computeStepAverageCurrent();	
  	  		   checkCompatibilityWithBattery(consumption);
  	  	   }
  	  	   else {
  	  		   // The battery warning is found by comparing label text lengths with the stored
  	  		   // battery message lengths, so a different message of the same length would also be
  	  		   // removed.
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
    	// The VDD filter and the use case list are reset first so that the mode box is refilled
    	// from the full list.
    	powerInfo.resetFilter("VDD");    					
		resetUseCasesList(checkTransitions);
    	
    	//resetMode 
    	updateModeBox();
	    //resetDuration
	    durationBox.setSelectedItem("ms"); //DEFAULT
	    // The step duration defaults to 1 with unit ms and the additional consumption to 0 mA.
	    stepDurationText.setText("1");
	    
	    //resetUserConsumption    
	    userConsumptionText.setValue(0);
	    consumptionBox.setSelectedItem("mA"); //DEFAULT
	    warningLabel1.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel2.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel3.setForeground(STGraphicChart.WhiteFG.getColor());
	    warningLabel4.setForeground(STGraphicChart.WhiteFG.getColor());
	    	    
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
    
  void cleanSecondaryIdd() {}
    
  void resetH7EnabledPeripherals() {
	  domain1PeripheralsList.clear();
	  domain2PeripheralsList.clear();
	  domain3PeripheralsList.clear();
  }
    
      
  private String getHelpContents(){
		 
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
  		treeView.enableAll("");
  		updateAverageCurrentValue();
  	
  		// ipIsEnabled is set after the tree is updated so the button refresh sees the new state.
  		ipIsEnabled = true;
	    refreshEnableDisableAllButton();
  	}
  };
  	  
  /** listener for "Disable all" button */
  private ActionListener listenerForDisableAllButton  = new ActionListener() {	
	public void actionPerformed(ActionEvent event) {	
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
		buttonImportPinout.setEnabled(false);
		// The root node count is passed as the cap for the bridge increment in
		// countIpsEnabledInPCC.
		int numberOfIpsEnabled = countIpsEnabledInPCC(treeView.getRootNodes(),treeView.getRootNodes().size()); 
		int nbOfIpsInPccTree = treeView.countIpsInPCCTree();
		Traces.debugTrace("[PowerStepDialog/refreshEnableDisableAllButton] number Of Ips Enabled: "+numberOfIpsEnabled+
				" / Nb of IPs: "+nbOfIpsInPccTree+" / Mode: "+selectedMode+" / ENABLE?: " +ipIsEnabled+
				" / duplicate Prop?: " +	duplicatePropertyOnGoing);
		
		// The Enable all button is disabled when every IP but one is enabled, only if the tree
		// holds at least one IP and a mode is selected.
		if ((numberOfIpsEnabled == nbOfIpsInPccTree-1) && (nbOfIpsInPccTree>0) && (selectedMode != null) ) {
			buttonEnableAll.setEnabled(false);
		}
  	}

	};
    
  /** put values from the panel to the StepDetail instance of the PowerInfo class  */
  private ActionListener listenerForOkButton= new ActionListener(){
    @Override
    public void actionPerformed(ActionEvent event) {  	
  	  inputValidation();
  	  
  	  //Check compatibility between battery and use case
  	  String batteryName = PowerBattery.getPowerBattery().getName();
  	  // The compatibility check runs only when a battery has been chosen; it can only set
  	  // compatibility to "No", never back to another value.
  	  if (!batteryName.equalsIgnoreCase(PowerMsg.get().BATTERY_NOT_SET)) { 		  
  		  float averageCurrent = computeStepAverageCurrent(); 
	  	  float batteryMaxContinuous = PowerBattery.getPowerBattery().getMaxContinuous();
	  	  // The battery maximum continuous current is multiplied by 1E06 before comparison with
	  	  // the step average current, so both must be in the units this scale implies.
	  	  float batteryMaxValue = batteryMaxContinuous * 1E06F;
	  	  if(averageCurrent > batteryMaxValue) {   		  
	  		  PowerBattery.getPowerBattery().setCompatibility("No");
	  	  }
  	  }
  	
  	  // addFlag records whether the step should be kept; Cancel sets it false before the same
  	  // close path.
  	  PowerStepDialog.this.addFlag = true;
   	  close();

    }    
  };

  /** Dispose the step dialog. Do not save the step */
  private ActionListener listenerForCancelButton = new ActionListener(){
    public void actionPerformed(ActionEvent event) {  	  
  	  PowerStepDialog.this.addFlag = false;
  	  close();      
    }
  };    
    
  /** Called on Cancel and OK to close the dialog */
  private void close() {  	   

  	  // Listeners are removed before the components so no event reaches this dialog while it is
  	  // being torn down.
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
  	// selectedVdd is unboxed here, so a null Vdd throws; selectedRange must also be non-null.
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
        		// Domain peripheral lists are cleared on a mode change because the enabled
        		// peripherals per power domain depend on the mode.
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
    	  		 // With no fetch type every downstream box is cleared and disabled, because CPU
    	  		 // frequency, oscillator and Vdd choices all depend on it.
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
        		// An empty CPU frequency disables the boxes that depend on it instead of refilling
        		// them.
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
		 		updateUserFreqField(); 		
        		break;
        	case "Oscillator Changed":       		
		 		Traces.debugTrace("[PowerStepDialog/propertyChange] on OSCILLATOR_CHANGED_EVENT Change : SET currentOscillatorChoice");
		 		currentOscillatorChoice = (String) oscillatorBox.getSelectedItem();
        		updateOscillatorFreqBox();
        		break;
        	case "Oscillator Frequency Changed": 
        		break;        	
        	case "Vdd Changed": 
		 		Traces.debugTrace("[PowerStepDialog/propertyChange] on STEP_VDD_CHANGED_EVENT Change : CALL updateCPUFreqBox()"); 		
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
        
		// The OK button and the average current are refreshed after every event from this dialog,
		// including those the switch ignores.
		updateOKButton();
        
		Traces.debugTrace("[PowerStepDialog/propertyChange] call updateAverageCurrentValueAfterEvent: "+propertyName);      		        
        updateAverageCurrentValueAfterEvent(propertyName);
		// With no interpolation and no use case left for the current filters, OK stays disabled
		// whatever updateOKButton decided.
		if ( (isInterpolationEnabled() == false) &&  powerInfo.getNbUseCasesAvailable() == 0 ) {
			Traces.infoTrace("[propertyChange - 2] - buttonOK.setEnabled(false)");
			buttonOK.setEnabled(false);
		}
    } else
	if(source instanceof PeripheralContainerTreeView) {
		// Reset to true on every tree-view event so that only the current event can suppress the
		// bridge adjustment.
		bridgeConsumptionReadyForUpdate = true; //default value
		String newValue = (String) value;
		// The first character is a single digit prefix and the rest is the peripheral name, for
		// example "1USART1" gives prefix 1 and name "USART1"; an empty value would throw on
		// charAt(0).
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
				bridgeConsumptionReadyForUpdate = false;
			}
			
			//manage disable and enable all buttons
			refreshEnableDisableAllButton();	
			//enable or disable the button import in Pinout
			refreshImportButton(peripheralService.getPeripheralName(ipName),prefix);
			
		} else { //value 1 is for enable Ip, value 0 for disable Ip
			boolean ipIsEnabledLocal; 
			if (prefix == 1) {ipIsEnabledLocal = true;} else {ipIsEnabledLocal = false;}
			
			//update the step
			updateAverageCurrentValue(ipIsEnabledLocal, ipName);
			refreshImportButton(peripheralService.getPeripheralName(ipName),prefix);
			
		}

		//specific for H7 Bridge_XXX if nb of IPS would change (+1 or -1)
		if (ipName.contains("Bridge_") == false) {
			if (powerInfo.getSeries().contentEquals("STM32H7")) {		
				h7IpBridgeHandler(ipName,ipIsEnabled);
			}
		}						
	}
	else {
		Traces.warningTrace("Event from an unexpected source !!!");

	}
  }

}
