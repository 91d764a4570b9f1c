/*
 * Helpers for the power tool's peripheral selection dialog. They parse encoded selection strings,
 * read and remove peripheral labels in Swing panels, and collect peripheral names from the
 * peripheral tree. A property value is an action digit followed by a peripheral name, optionally
 * with ":mode", and the parsing methods split it into those parts. For STM32H7,
 * getPeripheralDomain chains getH7IpBridge and getH7BridgeDomainNumber, and switchPeripherals
 * combines that domain with getDefaultCoreAllocation and the pinout core allocation to move
 * peripherals between cores. The instance methods keep no state of their own, and several of them
 * read the PowerInfo singleton.
 */
package com.st.microxplorer.plugins.power.util.peripheral;

import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Core;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Domain;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.EnabledPeripheralController;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.PeripheralContainerTreeView;
import com.st.microxplorer.plugins.power.gui.stepdialog.peripherals.Treenode;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.Component;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PeripheralService {
	
    /**
     * Keeps the text before the first colon and trims it, so "USART1:Asynchronous" gives "USART1".
     * A name without a colon is only trimmed.
     */
    public String getPeripheralName(String fullPeripheralName) {
		String peripheralName;
		if(isPeripheralWithMode(fullPeripheralName)) {
			String[] fullIpNameWithMode = fullPeripheralName.split(":");
			peripheralName = fullIpNameWithMode[0];
		}
		else {
			peripheralName = fullPeripheralName;
		}
		
		return peripheralName.trim();
	}

    public boolean isPeripheralWithMode(String fullPeripheralName) {
    	return fullPeripheralName.contains(":");
    }
    
    public boolean isABridge(String peripheralName)  {
    	boolean bridgeFound = false;
    	
    	// Any name containing "Bridge" matches, with or without the underscore, for example
    	// "Bridge_APB1".
    	if(peripheralName.contains("Bridge_") || peripheralName.contains("Bridge")) {
    		bridgeFound = true;
    	}
    	
    	return bridgeFound;
    }

    public boolean isBridgeAutoSelectionSupported() {
    	boolean bridgeAutoSelection = false;
    	
    	if(PowerInfo.getPowerInfo().isH7OrMp1Mcu()) {
    		bridgeAutoSelection = true;
    	}
    	
    	return bridgeAutoSelection;
    }
       
    /**
     * Removes only the first JLabel whose text equals the name exactly, then refreshes the panel
     * so the removal shows. If nothing matches, the panel is left unchanged.
     */
    public void removePeripheralFromBorderedPanel(BorderedPanel panel, String peripheralName) {
    	
    	Component[] peripherals = panel.getPanel().getComponents();
    	if(peripherals.length > 0) {
    		for(Component peripheral: peripherals) {
    			if(peripheral instanceof JLabel) {
    				if(((JLabel) peripheral).getText().equals(peripheralName)) {
    					panel.removeComponent(peripheral);
    					panel.getPanel().updateUI();
    					break;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Same search as the bordered-panel version, but it works directly on a plain JPanel.
     */
    public void removePeripheralFromJPanel(JPanel panel, String peripheralName) {
    	
    	Component[] peripherals = panel.getComponents();
    	if(peripherals.length > 0) {
    		for(Component peripheral: peripherals) {
    			if(peripheral instanceof JLabel) {
    				if(((JLabel) peripheral).getText().equals(peripheralName)) {
    					panel.remove(peripheral);
    					panel.updateUI();
    					break;
    				}
    			}
    		}
    	}
    }
       
    /**
     * Domain 1 defaults to core 0, which switchPeripherals treats as CM7; every other domain
     * number defaults to core 1.
     */
    public int getDefaultCoreAllocation(int domainNumber) {
		int coreNumber = 1;
		
		switch(domainNumber) {
			case 1: coreNumber = 0;
					break;
	
			default:
					break;
		}
		
		return coreNumber;	
	}
	
    public Set<String> getPeripherals(JPanel panel) {
		
		// The TreeSet sorts the label texts and drops duplicates, and components that are not
		// labels are ignored.
		Set<String> peripherals = new TreeSet<>();
		Component[] peripheralLabels = panel.getComponents();
		Component peripheralComponent;
		
		if(peripheralLabels.length > 0) {
			for(int i = 0; i < peripheralLabels.length; i++) {
				peripheralComponent = peripheralLabels[i];
				if(peripheralComponent instanceof JLabel) {
					peripherals.add(((JLabel) peripheralComponent).getText());
				}
			}
		}
		
		return peripherals;
	}
	
    /**
     * Writes each entry to the debug trace as "Key=..., Value=..." and leaves the map unchanged.
     */
    public void displayHashMap(Map<String, Integer> hashMap) {
		Set<Map.Entry<String, Integer>> hashSet = hashMap.entrySet();
		for(Map.Entry<String, Integer> entry : hashSet) {
			Traces.debugTrace("[PeripheralService/displayHashMap] Key=" + entry.getKey() + ", Value=" + entry.getValue());
		}	
	}
    
    public Domain getPeripheralDomain(List <Domain> domains, String peripheralName) {
		// Maps the peripheral to its bridge, then the bridge to a 1-based domain number, hence the
		// minus one when indexing. The list must therefore be ordered by domain number.
		return domains.get(getH7BridgeDomainNumber(getH7IpBridge(peripheralName)) -1);	
	}
		
	/**
	 * Drops the leading action digit, so "2ADC1:IN1" gives "ADC1:IN1". The value must have at
	 * least one character.
	 */
	public String getFullPeripheralName(String propertyValue) {
		return propertyValue.substring(1, propertyValue.length());
	}
	
	public int getActionNumber(String propertyValue) {
		// Reads the first character as a digit, for example 2 for "2ADC1:IN1".
		// Character.getNumericValue returns -1 when that character has no numeric value.
		return Character.getNumericValue(propertyValue.charAt(0));
	}
	
	public boolean isPeripheralSelected(int actionType) {
		Traces.debugTrace("[PeripheralService/isPeripheralSelected] actionType: " + actionType);
		boolean peripheralSelected = false;
		
		// Actions 1 and 3 mean a selection. The methods below treat 0 and 2 as an unselection, 9
		// as select-all and 8 as unselect-all.
		if(actionType == 1 || actionType == 3) {
			peripheralSelected = true;
		}

		return peripheralSelected;
	}
	
	public boolean isPeripheralUnselected(int actionType) {
		boolean peripheralUnselected = false;
		
		if(actionType == 0 || actionType == 2) {
			peripheralUnselected = true;
		}
		
		return peripheralUnselected;
	}
	
	public boolean areAllPeripheralsSelected(int actionType) {
		boolean allPeripheralsSelected = false;
		
		if(actionType == 9) {
			allPeripheralsSelected = true;
		}
		
		return allPeripheralsSelected;
	}
	
	public boolean areAllPeripheralsUnselected(int actionType) {
		boolean allPeripheralsDisabled = false;
		
		if(actionType == 8) {
			allPeripheralsDisabled = true;
		}
		
		return allPeripheralsDisabled;
	}

	public int getH7BridgeDomainNumber(String bridgeName) {
		// Strips the "Bridge_" prefix and maps the bus name. "Bridge_APB4" becomes APB4 and gives
		// domain 3, AHB3 and APB3 give 1, and any other name, including the empty result when no
		// bridge was found, gives 2.
		String busName = bridgeName.replace("Bridge_", "");
		int bridgeDomainNb;
		
		switch(busName) {
			case "AHB3": 
			case "APB3": bridgeDomainNb = 1;
							break;
			  
			case "AHB4": 
			case "APB4": bridgeDomainNb = 3;
							break;
							
			default: bridgeDomainNb = 2;
					break;
		}
		
		return bridgeDomainNb;
	}
	
	public boolean isPeripheralOrGpioUsedInPinout(String peripheralName) {
		// A GPIO name also counts when the pinout view uses it; that check runs only if the plain
		// pinout lookup fails.
		return SharedServices.pinoutUsedPeripherals(peripheralName) || (peripheralName.contains("GPIO") && SharedServices.isGpioUsedInPinoutView(peripheralName));
	}
	
	/*
	 * Returns the first bridge whose name contains the peripheral prescaler, or an empty string
	 */
	public String getH7IpBridge(String peripheralName) {
		List<List<String>> bridges = Arrays.asList(Constant.Domain1BridgeList, Constant.Domain2BridgeList, Constant.Domain3BridgeList);
		int domainsNumber = bridges.size();
		List<String> bridgesList;
		String bridgeFound = "";
		String peripheralPrescaler;
		
		// The domain lists are searched in the order 1, 2, 3, so a prescaler that matches bridges
		// in several domains returns the bridge from the lowest domain.
		for (int i = 0; i < domainsNumber; i++) {
			bridgesList = bridges.get(i);
			for (String bridgeName: bridgesList) {
				peripheralPrescaler = PowerInfo.getPowerInfo().getPeripheralList().getPeripheralPrescaler(peripheralName);
				/* If the prescaler is part of the bridge name, the IP is part of the bridge */
				if(bridgeName.contains(peripheralPrescaler)) {
					return bridgeName;
				}
			}
	    }
		
		return bridgeFound;
	}
	
	public boolean isImportedPeripheralWithModeEnabled(String propertyValue, JPanel panel) {
		boolean status = false;
		String propertyValueWithoutActionNumber = getFullPeripheralName(propertyValue);
		String peripheralName = getPeripheralName(propertyValueWithoutActionNumber);
		boolean isPeripheralWithMode = isPeripheralWithMode(propertyValueWithoutActionNumber);
		int actionNumber = getActionNumber(propertyValue);
		
		// True only for action 2 with a mode, when the bare name is already a label in the panel:
		// "2ADC1:IN1" with an "ADC1" label gives true.
		if(isPeripheralWithMode && actionNumber == 2) {
			if(getPeripherals(panel).contains(peripheralName)) {
				status = true;
			}
		}
		
		return status;
	}
	
	private Set<String> getAllPeripheralsFromTreeNode(Treenode parentNode) {
		Set<String> peripheralsFromANode = new TreeSet<>();
		
		// Only the direct children are read, so deeper descendants are not visited. Bridges that
		// PowerInfo selects automatically are left out.
		Enumeration<?> peripheralNodes = parentNode.children();
		Treenode peripheralNode;
		String peripheralName;
		
		while(peripheralNodes.hasMoreElements()){
			peripheralNode = (Treenode) peripheralNodes.nextElement(); 
			peripheralName = peripheralNode.getElement(); 
			if(! PowerInfo.getPowerInfo().isABridgeWithAutoSelection(peripheralName)) {
				peripheralsFromANode.add(peripheralName);
			}
		}
		
		return peripheralsFromANode;
	}
	
	public Set<String> getAllPeripherals(PeripheralContainerTreeView peripheralsTree, List<Domain> domains) {
		Set<String> allPeripherals = new TreeSet<>();
		
		List<Treenode> peripheralsNodes = peripheralsTree.getRootNodes();
		int peripheralsNodesNumber = peripheralsNodes.size();
		String firstNodeType;
		
		// There are two tree layouts. If the first root is a "label", each root is a group, and a
		// group whose name contains "Domain" counts only when the domain at the same index is
		// active, so the domains list must follow root order. If the first root is a peripheral
		// type, the tree is flat and the children of the root node are read. An empty tree gives
		// an empty set.
		if(peripheralsNodesNumber > 0) {
			firstNodeType = peripheralsNodes.get(0).getType();
			if(firstNodeType.equals("label")) {
				for(int index = 0; index < peripheralsNodesNumber; index++) {					
					if(peripheralsNodes.get(index).getElement().contains("Domain")) {
						if(domains.get(index).isActive()) {
							allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsNodes.get(index)));
						}
					}
					else {
						allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsNodes.get(index)));
					}
				}
			}
			else if(firstNodeType.contains("peripher")) {
				allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsTree.getRootNode()));
			}
		}
		return allPeripherals;
	}

	public Set<String> getAllPeripheralsByDomain(PeripheralContainerTreeView peripheralsTree, Domain domain) {
		Set<String> allPeripherals = new TreeSet<>();
		
		List<Treenode> peripheralsNodes = peripheralsTree.getRootNodes();
		int peripheralsNodesNumber = peripheralsNodes.size();
		String firstNodeType;
		
		if(peripheralsNodesNumber > 0) {
			firstNodeType = peripheralsNodes.get(0).getType();
			if(firstNodeType.equals("label")) {
				for(int index = 0; index < peripheralsNodesNumber; index++) {					
					// Only label roots containing "Domain" are read, and a root matches when its
					// position plus one equals the domain number: domain 2 reads the second root.
					// Flat trees and other labels give an empty set.
					if(peripheralsNodes.get(index).getElement().contains("Domain")) {
						if(domain.getNumber() == (index + 1)) {
							allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsNodes.get(index)));
						}
					}
				}
			}
		}
		return allPeripherals;
	}


	public Set<String> getAllPeripherals(PeripheralContainerTreeView peripheralsTree) {
		Set<String> allPeripherals = new TreeSet<>();
		
		List<Treenode> peripheralsNodes = peripheralsTree.getRootNodes();
		int peripheralsNodesNumber = peripheralsNodes.size();
		String firstNodeType;
		
		if(peripheralsNodesNumber > 0) {
			firstNodeType = peripheralsNodes.get(0).getType();
			// Uses the same layouts as the domain-aware overload, but reads every label group
			// whatever the state of its domain.
			if(firstNodeType.equals("label")) {
				for(int index = 0; index < peripheralsNodesNumber; index++) {					
					allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsNodes.get(index)));
				}
			}
			else if(firstNodeType.contains("peripher")) {
				allPeripherals.addAll(getAllPeripheralsFromTreeNode(peripheralsTree.getRootNode()));
			}
		}
		return allPeripherals;
	}
	
	public String removeMarkerOfPeripheralWithoutConsumption(String peripheralName) {
		String cleanPeripheralName = peripheralName;
		
		// A name changes only if it ends with the marker, and then every asterisk is removed, so
		// "TIM1*" gives "TIM1".
		if(peripheralName.endsWith("*")) {
			cleanPeripheralName = peripheralName.replace("*", ""); 
		}
		
		return cleanPeripheralName;
	}
	
	/*
	 * Moves each peripheral to the requested core: on STM32H7 through its domain cores, taking the
	 * default allocation and the pinout core allocation into account; otherwise between the origin
	 * and destination cores without domain
	 */
	public void switchPeripherals(Set<String> corePeripherals, EnabledPeripheralController enabledPeripheralsControl,
			int coreNumber) {
		
		if(!corePeripherals.isEmpty()) {
			for(String ip: corePeripherals) {
				// The series must equal "STM32H7" exactly to take the domain path.
				if(PowerInfo.getPowerInfo().getSeries().equals("STM32H7")) {
					Domain domain = getPeripheralDomain(enabledPeripheralsControl.getDomains(), ip);
					int defaultCoreNb = getDefaultCoreAllocation(domain.getNumber());
					domain.getCores().get(1).getName();
					Traces.debugTrace("[PeripheralService/switchPeripherals] coreNumber: " + coreNumber);
					int coreNumberUsedInPinout = 1;
					boolean isPeripheralAllocatedInOneCoreOnlyInPinout = false;
					// The pinout lookup takes the core name without its leading "C", so "CM7" is
					// passed as "M7".
					boolean isPeripheralAllocatedOnCore1InPinout = SharedServices.pinoutUsedPeripheralsByCore(ip, "CM7".substring(1));
					// The exclusive-or is true only when exactly one of the two cores uses the
					// peripheral in the pinout. Then coreNumberUsedInPinout becomes 0 for CM7 and
					// stays 1 for CM4.
					if(isPeripheralAllocatedOnCore1InPinout ^ SharedServices.pinoutUsedPeripheralsByCore(ip, "CM4".substring(1))) {
						isPeripheralAllocatedInOneCoreOnlyInPinout = true;
						if(isPeripheralAllocatedOnCore1InPinout) {
							coreNumberUsedInPinout = 0;   /* CM7 */

						}
					}
					
					// Each switch is issued on a core other than the requested one. For example,
					// with default core 0, a pinout core of 0 and a request for core 1, both
					// switches below run.
					if(defaultCoreNb != coreNumber) {
						 domain.getCores().get(defaultCoreNb).getSwitcher().switchPeripheral(ip);
					}
					if(isPeripheralAllocatedInOneCoreOnlyInPinout && coreNumberUsedInPinout != coreNumber) {
						 domain.getCores().get(coreNumberUsedInPinout).getSwitcher().switchPeripheral(ip);
					}
				}
				else {
					// Without domains, a request for core 1 goes through the origin core's
					// switcher and any other number goes through the destination core's switcher.
					if(coreNumber == 1) {
						enabledPeripheralsControl.getOriginCoreWithoutDomain().getSwitcher().switchPeripheral(ip);
					}
					else {
						enabledPeripheralsControl.getDestinationCoreWithoutDomain().getSwitcher().switchPeripheral(ip);	
					}
				}
			}
		}
	}
	
	/*
	 * If core is specified in pinout then return this core, otherwise return core by default
	 */
	public int getPinoutCoreNumber(String peripheralName, int domainNumber, List<Core> cores) {
		int coreNumber = getDefaultCoreAllocation(domainNumber);
		
		// The first core in list order that the pinout assigns the peripheral to decides the
		// result: CM7 gives 0 and CM4 gives 1. Any other name ends the search and keeps the
		// default.
		for(Core core : cores) {
			if(SharedServices.pinoutUsedPeripheralsByCore(peripheralName, core.getName().substring(1))) {
				switch(core.getName()) {
					case "CM7": coreNumber = 0;
					break;
					
					case "CM4": coreNumber = 1;
					break;
					
					default:
					break;
				}
				break;
			}
		}
		
		return coreNumber;	
	}

	public String getCore1Name() {
		String core1Name = "CM7";
		
		// STM32MP1 gets its own core name; every other series gets "CM7".
		if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
			core1Name = "MPU0/MPU1";
		}
		
		return core1Name;
	}
	
	public String getCore2Name() {
		String core2Name = "CM4";
		
		// Second-core counterpart of getCore1Name: "MCU" on STM32MP1 and "CM4" otherwise.
		if(PowerInfo.getPowerInfo().getSeries().equals("STM32MP1")) {
			core2Name = "MCU";
		}
		
		return core2Name;
	}
}
