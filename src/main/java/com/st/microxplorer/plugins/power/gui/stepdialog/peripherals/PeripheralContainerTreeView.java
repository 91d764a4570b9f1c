/*
 * Builds and drives a Swing panel holding a checkbox tree of peripherals for a power consumption
 * step dialog. rebuildIpList fills pccPeripheralsList for a power mode and optional range, filters
 * it, and then has the inner PeripheralTree turn it into nodes of type "peripher",
 * "peripher_withmodes" (with one "peripher" child per mode) or "label"; on STM32H7 they are
 * grouped under three domain labels by bus prescaler. Clicks and the bulk select, deselect and
 * import methods change checkbox states and fire "Change on peripheral selection" property changes
 * whose new value is a short prefix followed by a peripheral name, sent to the step dialog and any
 * other registered listener. The outer and inner classes share rootNode, the peripheral lists,
 * latestIpSelected and boundSupport. peripheralTree stays null until rebuildIpList has run, so the
 * methods that reach the tree or call getComponent(0) need a rebuild first.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.stepdialog.PowerStepDialog;
import com.st.microxplorer.plugins.power.mcu.PeripheralList;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel is also its own ComponentListener: buildPeripheralTree registers it and clearPeriph
 * removes it, so resize handling only runs while a tree exists.
 */
public final class PeripheralContainerTreeView extends JPanel implements ComponentListener {

	private static final long serialVersionUID = -6596105164148586984L;
	/**
	 * Background shared by the panel and by the tree built inside it.
	 */
	static final Color COLOR_PERIPH_BACKGROUND = STGraphicChart.WhiteBG.getColor();
	/**
	 * Null until buildPeripheralTree runs, and set back to null by clearPeriph; methods that call
	 * getBridgeOfH7IP or onMouseReleased through it need a built tree.
	 */
	private PeripheralTree peripheralTree = null;
	/**
	 * One root object for the panel's whole life: it is created in the constructor, emptied at
	 * each rebuild and refilled by the PeripheralTree constructor, which also makes it the root of
	 * its model.
	 */
	private Treenode rootNode;
	/**
	 * Entries are peripheral names or "name:mode" pairs; a "*" marks entries whose consumption
	 * lookups returned zero, and a "/" joins two linked peripherals, as in "SYS/COMP1".
	 */
	private List<String> pccPeripheralsList;
	/**
	 * Replaced on each rebuildIpList by the pinout's peripherals; the import methods match tree
	 * names against it.
	 */
	private List<String> usedPeripheralsInPinout;
	/**
	 * Set only by importSelectedPeripheralsInPinout, which must run before
	 * importPeripheralInPccTree reads it.
	 */
	private List<String> gpiosList;
	private PowerInfo powerInfo = PowerInfo.getPowerInfo();
	private PropertyChangeSupport boundSupport;
	/**
	 * Name of the last peripheral clicked; for a mode it holds the parent's name, and bridge
	 * clicks leave it unchanged. isAnotherIpOnH7Bridge skips this name.
	 */
	private String latestIpSelected;
	private final PeripheralService peripheralService = new PeripheralService();
	/**
	 * Sorted set of peripheral names whose node was created with the pinout green colour; nothing
	 * in this class removes entries, so it keeps growing across rebuilds.
	 */
	private Set<String> greenPeripherals;

	public List<String> getPccPeripheralsList() {
		// Returns a copy so callers cannot change the list the tree was built from; it throws
		// NullPointerException if called before the first rebuildIpList.
		return new ArrayList<>(pccPeripheralsList);
	}

	/**
	 * Registers the step dialog as the first property change listener; the tree itself is built
	 * later by rebuildIpList.
	 */
	public PeripheralContainerTreeView(PowerStepDialog stepDialog) {
		super();
		rootNode = new Treenode("label", PowerMsg.get().IPS_NODE);
		usedPeripheralsInPinout = new ArrayList<String>();
		boundSupport = new PropertyChangeSupport(this);
		boundSupport.addPropertyChangeListener(stepDialog);

		ToolTipManager.sharedInstance().registerComponent(this);
		// ToolTipManager.sharedInstance is global, so this delay applies to every tooltip in the
		// application, not only to this panel.
		ToolTipManager.sharedInstance().setDismissDelay(10000); // timer of 10s
		setBackground(COLOR_PERIPH_BACKGROUND);
		// peripheralTree is still null here, so this call only empties the panel and refreshes its
		// layout.
		clearPeriph();

		latestIpSelected = "";
		greenPeripherals = new TreeSet<String>();
	}

	public void setListener(PropertyChangeListener propertyChangeListener) {
		boundSupport.addPropertyChangeListener(propertyChangeListener);
	}

	public Treenode getRootNode() {
		return rootNode;
	}

	public void enableDisableH7Bridge(Treenode node, String bridgeName, String fullIpName,
			boolean ipIsEnabled) {
		// Ends true when, after the change, at least one non-bridge peripheral on bridgeName is
		// still selected; the bridge checkbox is then forced to this value.
		boolean isSelected = false;
		Traces.debugTrace("[PeripheralContainerTreeView/enableDisableH7Bridge] START with bridge: " + bridgeName + " / for ip: "
				+ fullIpName);
		// getIpMode returns the text after ':' or "" when there is none, so a simple peripheral
		// gets an empty mode here.
		String changedIp = peripheralService.getPeripheralName(fullIpName);
		String changedIpMode = getIpMode(fullIpName);
		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			Treenode ipNode = (Treenode) children.nextElement();
			String ipType = ipNode.getType();
			String ipName = ipNode.getElement();
			if (ipType.equalsIgnoreCase("peripher_withmodes")) {
				int modesNb = ipNode.getChildCount();
				for (int index = 0; index < modesNb; index++) {
					Treenode ipModeNode = (Treenode) ipNode.getChildAt(index);
					String ipMode = ipModeNode.getElement();
					// A mode peripheral counts toward the bridge when its "Bridge_"+prescaler name
					// equals bridgeName. For the changed peripheral only its changed mode counts,
					// and only when enabling; for any other peripheral a selected mode is enough.
					if (!(ipName.contains("Bridge_")) && peripheralTree.getBridgeOfH7IP(ipNode).equals(bridgeName)) {
						if (ipName.equals(changedIp) && ipMode.equals(changedIpMode) && ipIsEnabled) {
							isSelected = true;
						} else if (!ipName.equals(changedIp) && ipModeNode.isSelected()) {
							isSelected = true;
						}
					}
				}
			} else {
				// Simple peripherals follow the same rule: the changed one counts only if it is
				// being enabled, and any other one counts if its checkbox is already selected.
				if (!(ipName.contains("Bridge_")) && ipName.equals(changedIp)
						&& peripheralTree.getBridgeOfH7IP(ipNode).equals(bridgeName)) {
					if (ipIsEnabled) {
						isSelected = true;
					}
				} else if (!(ipName.contains("Bridge_")) && ipNode.isSelected()
						&& peripheralTree.getBridgeOfH7IP(ipNode).equals(bridgeName)) {
					isSelected = true;
				}
			}
		}
		// If the bridge has no node in any domain, nothing is changed and no event is fired.
		Treenode bridgeNode = getH7IpTreeNode(bridgeName);
		if (bridgeNode != null) {
			Treenode ipNode = getH7IpTreeNode(fullIpName);
			// The peripheral node is flipped for the duration of the simulated bridge click, so
			// the isAnotherIpOnH7Bridge check that sendUpdateConso runs sees it in its opposite
			// state; the matching flip below restores it.
			if (ipNode != null) {
				ipNode.setSelected(!ipNode.isSelected());
			}
			Traces.debugTrace("[PeripheralContainerTreeView/enableDisableH7Bridge] Generate Mouse Release with: " + bridgeNode.getElement());
			// onMouseReleased treats the bridge as going to the opposite of its current state and
			// fires the consumption events; the next line then sets the checkbox to the value
			// worked out above.
			peripheralTree.onMouseReleased(bridgeNode);
			((JCheckBox) bridgeNode.getUserObject()).setSelected(isSelected);
			if (ipNode != null) {
				ipNode.setSelected(!ipNode.isSelected());
			}
		}
	}

	/**
	 * selectedDomainChoices is read by domain index, so it needs one entry for each direct child
	 * of the root; a shorter list throws IndexOutOfBoundsException.
	 */
	public void setH7IpsInDomain(List<String> selectedDomainChoices, boolean isOneDomainInDrun, boolean allDomainsNotSet) {
		int nbOfDomains = getRootNodes().size();

		for (int i = 0; i < nbOfDomains; i++) {
			Treenode domainNode = getRootNodes().get(i);
			// Example: with choices ["DRUN", "DSTOP", "DSTOP"] and isOneDomainInDrun true, nodes
			// in domain 1 become editable and those in domains 2 and 3 become read-only and are
			// then unchecked.
			boolean isDomainModeInDRun = selectedDomainChoices.get(i).contains("DRUN");
			Enumeration ipNodesFromOneDomain = domainNode.children();
			List<String> listOfIpsInADomain = new ArrayList<String>();
			while (ipNodesFromOneDomain.hasMoreElements()) {
				Treenode ipNode = (Treenode) ipNodesFromOneDomain.nextElement();
				String ipNodeType = ipNode.getType();
				listOfIpsInADomain.add(ipNode.getElement());
				// Simple bridge nodes enter this branch but only mode peripherals are changed, so
				// a simple bridge keeps its current editability.
				if (ipNode.getElement().contains("Bridge_") || ipNodeType.equalsIgnoreCase("peripher_withmodes")) {
					if (ipNodeType.equalsIgnoreCase("peripher_withmodes")) {
						Enumeration ipModesFromAnIp = ipNode.children();
						while (ipModesFromAnIp.hasMoreElements()) {
							Treenode ipMode = (Treenode) ipModesFromAnIp.nextElement();
							// When one domain is in DRUN or no domain is set, editability follows
							// this domain's own choice; otherwise every mode and its parent are
							// made editable.
							if (isOneDomainInDrun || allDomainsNotSet) {
								ipMode.setEditable(isDomainModeInDRun);
								ipNode.setEditable(isDomainModeInDRun);
							} else {
								ipMode.setEditable(true);
								ipNode.setEditable(true);
							}
						}
					}
				} else {
					if (isOneDomainInDrun || allDomainsNotSet) {
						ipNode.setEditable(isDomainModeInDRun);
					} else {
						// In the free case only plain peripherals are opened up; label nodes keep
						// their state.
						if (ipNodeType.equalsIgnoreCase("peripher")) {
							ipNode.setEditable(true);
						}
					}
				}
			}
			// Peripherals in domains outside DRUN are unchecked by name through setIps; this
			// changes checkboxes only and fires no consumption events.
			if (!isDomainModeInDRun && isOneDomainInDrun) {
				setIps(listOfIpsInADomain, false);
			}
		}
	}

	/**
	 * Returns the checked peripherals of one domain; a mode peripheral is added once per checked
	 * mode, so two checked modes of the same peripheral add its name twice.
	 */
	public List<String> getH7CheckedIpsFromOneDomain(int domainNumber) {
		List<String> ipToBeReset = new ArrayList<String>();
		Treenode domainNode = getRootNodes().get(domainNumber);
		Enumeration children = domainNode.children();
		while (children.hasMoreElements()) {
			Treenode current = (Treenode) children.nextElement();
			String nodeType = current.getType();
			if (nodeType.equalsIgnoreCase("peripher")) {
				if (current.isSelected()) {
					ipToBeReset.add(current.getElement());
				}
			} else if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
				int nodeChildCount = current.getChildCount();
				for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
					if (((JCheckBox) ((Treenode) current.getChildAt(modeNodeIndex)).getUserObject()).isSelected()) {
						ipToBeReset.add(current.getElement());
					}
				}
			}
		}
		return ipToBeReset;
	}

	/**
	 * Fires nothing when SharedServices.checkIpInClockConfig accepts the peripheral for the
	 * current mode and clock config. Otherwise the event value is a one-digit prefix followed by
	 * the name, for example "1USART1" when selecting or "0USART1" when clearing.
	 */
	private void sendUpdateConso(boolean isSelected, String peripheralName) {
		String newValue = "0";
		if (isSelected) {
			newValue = "1";
		}
		String modeName = (String) powerInfo.getCurrentFieldValue("MODE");
		if (!SharedServices.checkIpInClockConfig(peripheralName, modeName, powerInfo.getCurrentClockConfig())) {
			// Bridges on STM32H7 get one of four prefixes, depending on whether the bridge is
			// being selected and whether another peripheral on it is still selected: 2 or 1 when
			// selecting, 3 or 0 when clearing.
			if (peripheralName.contains("Bridge_") && powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
				if (isSelected) {
					if (isAnotherIpOnH7Bridge(peripheralName)) {
						// The int is joined to the String by concatenation, so 2 + "Bridge_APB1"
						// gives "2Bridge_APB1".
						boundSupport.firePropertyChange("Change on peripheral selection", "", 2 + peripheralName);
					} else {
						boundSupport.firePropertyChange("Change on peripheral selection", "", 1 + peripheralName);
					}
				} else {
					if (isAnotherIpOnH7Bridge(peripheralName)) {
						boundSupport.firePropertyChange("Change on peripheral selection", "", 3 + peripheralName);
					} else {
						boundSupport.firePropertyChange("Change on peripheral selection", "", 0 + peripheralName);
					}
				}
			} else {
				boundSupport.firePropertyChange("Change on peripheral selection", "", newValue + peripheralName);
			}
		}
	}

	/**
	 * Scans the peripherals, and their modes, that sit one level under each child of the root, and
	 * returns true on the first non-bridge one that is selected, whose bridge equals ipName and
	 * that is not latestIpSelected; nodes placed directly under the root are not examined.
	 */
	boolean isAnotherIpOnH7Bridge(String ipName) {
		boolean found = false;
		if (powerInfo.isH7OrMp1Mcu()) {
			int domainsCount = rootNode.getChildCount();
			for (int domainNb = 0; domainNb < domainsCount; domainNb++) {
				Treenode domainNode = (Treenode) rootNode.getChildAt(domainNb);
				Enumeration children = domainNode.children();
				while (children.hasMoreElements()) {
					Treenode ipNode = (Treenode) children.nextElement();
					String nodeType = ipNode.getType();
					// The bridge name is worked out for every child, including children that are
					// neither peripheral type and so are ignored below.
					String bridge = peripheralTree.getBridgeOfH7IP(ipNode);
					String nodeName = ipNode.getElement();
					if (nodeType.equalsIgnoreCase("peripher") && !nodeName.contains("Bridge_")) {
						if (bridge.equals(ipName) && ipNode.isSelected() && !nodeName.equals(latestIpSelected)) {
							return true;
						}
					} else if (nodeType.equalsIgnoreCase("peripher_withmodes") && !nodeName.contains("Bridge_")) {
						int nodeChildCount = ipNode.getChildCount();
						for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
							Treenode ipModeNode = (Treenode) ipNode.getChildAt(modeNodeIndex);
							if (bridge.equals(ipName) && ipModeNode.isSelected() && !nodeName.equals(latestIpSelected)) {
								return true;
							}
						}

					}
				}

			}
		}

		return found;
	}

	public void enableAll(String peripheralOutOfScope) {
		// Container.getComponent(0) throws ArrayIndexOutOfBoundsException while the panel is
		// empty, so a tree must have been built first.
		Component component = getComponent(0);
		if (component instanceof PeripheralTree) {
			PeripheralTree periphTree = (PeripheralTree) component;
			// On STM32H7 only the children of each domain label are checked; nodes placed directly
			// under the root are left as they are.
			if (powerInfo.getSeries().equals("STM32H7")) {
				int domainsCount = rootNode.getChildCount();
				for (int domainNb = 0; domainNb < domainsCount; domainNb++) {
					Treenode treeNode = (Treenode) rootNode.getChildAt(domainNb);
					enableAllIpNodes(treeNode, peripheralOutOfScope);
				}
				// Checkboxes are set directly, without onMouseReleased, so listeners get this
				// single "9ADD_ALL" event instead of one event per peripheral.
				boundSupport.firePropertyChange("Change on peripheral selection", "", "9ADD_ALL");
			} else {
				enableAllIpNodes(rootNode, peripheralOutOfScope);
				boundSupport.firePropertyChange("Change on peripheral selection", "", "9ADD_ALL");
			}
			periphTree.repaint();
		}
	}

	/**
	 * Enable all the nodes belonging to parentNode
	 * 
	 * @param parentNode
	 */
	public void enableAllIpNodes(Treenode parentNode, String peripheralOutOfScope) {
		// Label nodes are skipped. peripheralOutOfScope must be non-null on STM32MP1, where its
		// isEmpty is evaluated.
		int rootChildCount = parentNode.getChildCount();
		for (int childIndex = 0; childIndex < rootChildCount; childIndex++) {
			Treenode treeNode = (Treenode) parentNode.getChildAt(childIndex);
			String nodeType = treeNode.getType();
			if (nodeType.equalsIgnoreCase("peripher")) {
				// On STM32MP1 the peripheral named peripheralOutOfScope is unchecked while every
				// other simple peripheral is checked.
				if (powerInfo.getSeries().equals("STM32MP1") && !peripheralOutOfScope.isEmpty()
						&& peripheralOutOfScope.equals(treeNode.getElement())) {
					((JCheckBox) treeNode.getUserObject()).setSelected(false);
				} else {
					((JCheckBox) treeNode.getUserObject()).setSelected(true);
				}
			} else if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
				int nodeChildCount = treeNode.getChildCount();
				for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
					Treenode currentChild = (Treenode) treeNode.getChildAt(modeNodeIndex);
					// Only the first mode gets checked: for modes [A, B, C], A is checked and B
					// and C are unchecked.
					boolean enableIpMode = modeNodeIndex == 0;
					((JCheckBox) currentChild.getUserObject()).setSelected(enableIpMode);
				}
			}
		}
	}

	/**
	 * Disable all the nodes
	 */
	public void disableAll() {
		// Counterpart of enableAll: it unchecks the nodes and reports a single "8REMOVE_ALL"
		// event; the same need for a built tree applies.
		Component component = getComponent(0);
		if (component instanceof PeripheralTree) {
			PeripheralTree periphTree = (PeripheralTree) component;
			if (powerInfo.getSeries().equals("STM32H7")) {
				int domainsCount = rootNode.getChildCount();
				for (int domainNb = 0; domainNb < domainsCount; domainNb++) {
					Treenode treeNode = (Treenode) rootNode.getChildAt(domainNb);
					disableAllIpNodes(treeNode);
				}
				boundSupport.firePropertyChange("Change on peripheral selection", "", "8REMOVE_ALL");
			} else {
				disableAllIpNodes(rootNode);
				boundSupport.firePropertyChange("Change on peripheral selection", "", "8REMOVE_ALL");
			}
			periphTree.repaint();
		}
	}

	/**
	 * Only STM32MP1 is affected: each direct child of the root becomes non-editable, which makes
	 * NodeSelectionListener ignore clicks on it.
	 */
	public void setEditable(boolean value) {
		if (powerInfo.getSeries().equals("STM32MP1")) {
			Treenode peripheralsRootNode = getRootNode();
			int rootChildCount = getRootNode().getChildCount();
			for (int childIndex = 0; childIndex < rootChildCount; childIndex++) {
				Treenode treeNode = (Treenode) peripheralsRootNode.getChildAt(childIndex);
				String nodeType = treeNode.getType();
				String peripheralName = treeNode.getElement();
				treeNode.setEditable(false);
			}
		}
	}

	/**
	 * Disable all the nodes belonging to parentNode
	 * 
	 * @param parentNode
	 */
	public void disableAllIpNodes(Treenode parentNode) {
		// Unchecks every simple peripheral and every mode of each mode peripheral found directly
		// under parentNode.
		int rootChildCount = parentNode.getChildCount();
		for (int childIndex = 0; childIndex < rootChildCount; childIndex++) {
			Treenode treeNode = (Treenode) parentNode.getChildAt(childIndex);
			String nodeType = treeNode.getType();
			if (nodeType.equalsIgnoreCase("peripher")) {
				((JCheckBox) treeNode.getUserObject()).setSelected(false);
			} else if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
				enableModeNodes(treeNode, false);
			} else if (nodeType.equalsIgnoreCase("label")) {
				Enumeration children = treeNode.children();
				while (children.hasMoreElements()) {
					Treenode current = (Treenode) children.nextElement();
					if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
						enableModeNodes(current, false);
					} else {
						((JCheckBox) current.getUserObject()).setSelected(false);
					}
				}
			}
		}
	}

	/**
	 * Enable or disable the nodes related with a given node
	 * 
	 * @param treeNode
	 * @param enable
	 */
	private void enableModeNodes(Treenode treeNode, boolean enable) {
		// Sets every mode child of treeNode to the same checkbox state; the parent node itself is
		// not changed.
		int nodeChildCount = treeNode.getChildCount();
		for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
			Treenode child = (Treenode) treeNode.getChildAt(modeNodeIndex);
			((JCheckBox) child.getUserObject()).setSelected(enable);
		}
	}

	/**
	 * Empties the panel and drops the tree. Removing the component listener at the same time keeps
	 * componentResized from reaching the now null peripheralTree.
	 */
	public void clearPeriph() {

		removeAll();
		if (peripheralTree != null) {
			// cleanUp detaches the tree's expansion listener before the tree is discarded.
			peripheralTree.cleanUp();
			peripheralTree = null;
			removeComponentListener(this);
		}
		updateUI();
		revalidate();
	}

	/**
	 * count the IPs in the PCC Tree
	 * 
	 * @return nb the number of IPs succesfully counted
	 */
	public int countIpsInPCCTree() {
		// On STM32H7 it adds up the children of each root child. For domain sizes 4, 3 and 2 that
		// gives 9. Other series count the root's direct children, so a peripheral with several
		// modes counts once.
		int n;
		if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
			n = 0;
			for (Treenode treenode : getRootNodes()) {
				n = n + treenode.getChildCount();
			}
		} else {
			List<Treenode> rootNodesList = getRootNodes();
			n = rootNodesList.size();
		}
		return n;
	}

	/**
	 * rebuild the list of IP before creating the peripheral tree
	 */
	public void rebuildIpList(String powerMode, String vcoreRange) {

		// cleanup & check
		clearPeriph();
		// An empty vcoreRange selects the two-argument lookup; vcoreRange must not be null.
		if (vcoreRange.isEmpty()) {
			pccPeripheralsList = powerInfo.getPeripherList(powerInfo.getPartNumber(), powerMode);
		} else {
			pccPeripheralsList = powerInfo.getPeripherList(powerInfo.getPartNumber(), powerMode, vcoreRange);
		}

		// The mode filter decides the list: "Exclude" removes the listed peripherals, "Include"
		// replaces the list with the listed ones that are found in the peripheral database, and
		// "All" or any other value keeps it. A null filter makes the String switch throw
		// NullPointerException.
		String filter = powerInfo.getModeFilter(powerMode);
		switch (filter) {
		case ("Exclude"):
			List<String> ipsToExclude = powerInfo.getModePeripherals(powerMode);
			for (String ipToRemove : ipsToExclude) {
				pccPeripheralsList.remove(ipToRemove);
			}

			break;
		case ("Include"):
			pccPeripheralsList.clear();
			List<String> ipsToInclude = powerInfo.getModePeripherals(powerMode);
			// add IP in tree if it is present in the PowerDB
			PeripheralList list = powerInfo.getPeripheralList();
			for (String ipToInclude : ipsToInclude) {
				List<String> ipModes;
				// The float passed to the database lookups depends on the series: 1.8 for STM32F0,
				// 3.3 for F1, F2, F3, F4, F7 and G4, and 3.0 for any other series.
				switch (powerInfo.getSeries()) {
				case ("STM32F0"):
					ipModes = list.getPeripheralModes(powerMode, vcoreRange, 1.8F, ipToInclude);
					break;
				case ("STM32F1"):
				case ("STM32F2"):
				case ("STM32F3"):
				case ("STM32F7"):
				case ("STM32F4"):
				case ("STM32G4"):
					ipModes = list.getPeripheralModes(powerMode, vcoreRange, 3.3F, ipToInclude);
					break;
				default:
					ipModes = list.getPeripheralModes(powerMode, vcoreRange, 3.0F, ipToInclude);
					break;
				}
				// A peripheral without modes is added under its own name, with "*" appended when
				// both consumption lookups return 0, for example "DAC" becomes "DAC*".
				if (ipModes.isEmpty()) {
					int c1;
					int c2;
					switch (powerInfo.getSeries()) {
					case ("STM32F0"):
						c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 1.8F, ipToInclude);
						c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 1.8F, ipToInclude);
						break;
					case ("STM32F1"):
					case ("STM32F2"):
					case ("STM32F3"):
					case ("STM32F7"):
					case ("STM32F4"):
					case ("STM32G4"):
						c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 3.3F, ipToInclude);
						c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 3.3F, ipToInclude);
						break;
					default:
						c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 3.0F, ipToInclude);
						c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 3.0F, ipToInclude);
						break;
					}
					if (c1 == 0 && c2 == 0) {
						ipToInclude = ipToInclude + "*";
					}
					pccPeripheralsList.add(ipToInclude);
				} else {
					// Each mode is added as "name:mode"; when both lookups return 0 the entry
					// becomes "name*:mode*", for example "ADC1*:Single*".
					for (String periphMode : ipModes) {
						String fullName = ipToInclude + ":" + periphMode;
						int c1;
						int c2;
						switch (powerInfo.getSeries()) {
						case ("STM32F0"):
							c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 1.8F, fullName);
							c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 1.8F, fullName);
							break;
						case ("STM32F1"):
						case ("STM32F2"):
						case ("STM32F3"):
						case ("STM32F7"):
						case ("STM32F4"):
						case ("STM32G4"):
							c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 3.3F, fullName);
							c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 3.3F, fullName);
							break;
						default:
							c1 = list.getPeripheralConsumptionByMHz(powerMode, vcoreRange, 3.0F, fullName);
							c2 = list.getPeripheralGlobalConsumption(powerMode, vcoreRange, 3.0F, fullName);
							break;
						}
						if (c1 == 0 && c2 == 0) {
							fullName = (ipToInclude + "*" + ":" + periphMode) + "*";
						}
						pccPeripheralsList.add(fullName);
					}
				}
			}
			break;
		case ("All"):
		default:
			break;
		}

		// Order of the steps: remove datasheet exclusions, then invalid GPIOs, then refresh the
		// pinout list, and only then remove peripherals the selected MCU lacks, before building
		// the tree.
		String docID = powerInfo.getDocID();
		removeExcludedPeripheralsForDatasheet(docID);
		removeInvalidGpios();
		// clear() empties the list object previously returned by getEnabledPinoutIPs before the
		// field is pointed at a new list.
		usedPeripheralsInPinout.clear();
		usedPeripheralsInPinout = SharedServices.usedPeripheralsInPinoutForPcc();
		removeAllInvalidIps();
		// debug trace for pinout and pcc tree ips list
		Traces.debugTrace("[PeripheralContainerTreeView/rebuildIpList] pinout LIST of IPs: " + usedPeripheralsInPinout.toString());
		Traces.debugTrace("RESULT >>> pcc LIST of IPs: " + pccPeripheralsList.toString());
		// build the peripheral tree
		buildPeripheralTree();
	}

	/**
	 * Runs removeInvalidIps once for each prefix in Constant.IP_TYPES.
	 */
	private void removeAllInvalidIps() {
		// if there are no ips in MX compatible with MCU selected by user
		for (String ipType : Constant.IP_TYPES) {
			removeInvalidIps(ipType);
		}
	}

	/**
	 * Matching entries are gathered first and removed in a second loop, because removing from
	 * pccPeripheralsList inside its own for-each loop would throw ConcurrentModificationException.
	 * Every entry whose base name is excluded goes, with all its modes.
	 */
	private void removeExcludedPeripheralsForDatasheet(String docID) {
		List<String> excludedIpsWithoutMode = powerInfo.getDatasheetList().getExcludedPeripherals(docID);
		List<String> excludedIpsWithMode = new ArrayList<>();

		for (String ipNamne : excludedIpsWithoutMode) {
			for (String ipWithOrWithoutMode : pccPeripheralsList) {
				String currentIpWithoutMode = peripheralService.getPeripheralName(ipWithOrWithoutMode);
				if (currentIpWithoutMode.equals(ipNamne)) {
					excludedIpsWithMode.add(ipWithOrWithoutMode);
				}
			}
		}
		for (String ipNamne : excludedIpsWithMode) {
			pccPeripheralsList.remove(ipNamne);
		}
	}

	/**
	 * Remove invalid GPIOs from the list of pcc tree IPs
	 */
	private void removeInvalidGpios() {
		// Same two-pass pattern: names containing "GPIO" are gathered, then removed when the valid
		// GPIO list does not hold them.
		List<String> initialList = new ArrayList<>();
		List<String> validGPIOS = powerInfo.getGpiosList();
		String removedIPs = "";

		for (String currentIP : pccPeripheralsList) {
			currentIP = peripheralService.getPeripheralName(currentIP);
			if (currentIP.contains("GPIO")) {
				initialList.add(currentIP);
			}
		}

		for (String currentIP : initialList) {
			// The star is ignored only for the check: "GPIOK*" is checked as "GPIOK", but the
			// starred text is what gets removed.
			String currentIPWithoutStar = currentIP.replace("*", "");
			if (!validGPIOS.contains(currentIPWithoutStar)) {
				pccPeripheralsList.remove(currentIP);
				removedIPs = removedIPs + " " + currentIP;
			}
		}

	}

	/**
	 * Remove invalid IPs from the list of pcc tree IPs
	 * 
	 * @param ipType
	 */
	private void removeInvalidIps(String ipType) {
		// Gathers base names starting with ipType and drops each one that matches no IP instance
		// name of the current MCU. A name with "name:" entries loses all its modes; otherwise the
		// single entry is removed.
		List<String> ipsMatchingIpType = new ArrayList<>();

		for (String currentIP : pccPeripheralsList) {
			currentIP = peripheralService.getPeripheralName(currentIP);
			if (currentIP.startsWith(ipType)) {
				ipsMatchingIpType.add(currentIP);
			}
		}

		for (String ipMatchingIpType : ipsMatchingIpType) {
			String ipMatchingWithoutStar = ipMatchingIpType.replace("*", "");

			boolean linkedIp = false;
			String firstIp = "";
			// For a linked name such as "SYS/COMP1", only the part after '/' ("COMP1") is checked
			// against the MCU; if it is missing, the whole "SYS/COMP1" entry is removed.
			if (ipMatchingIpType.contains("/")) {
				firstIp = ipMatchingIpType.split("/")[0];
				ipMatchingIpType = ipMatchingIpType.split("/")[1];
				ipMatchingWithoutStar = ipMatchingIpType;
				linkedIp = true;
			}

			boolean match = false;
			// The MCU's IP list is read again for each candidate name.
			List<IP> iPsList = MxSystem.getMxMcu().getListOfIP();
			for (IP ip : iPsList) {
				if (ip.getInstanceName().equals(ipMatchingWithoutStar)) {
					match = true;
				}
			}

			if (!match) {
				// check if it's a ip with mode
				boolean ipWithMode = false;
				List<String> listOfIpsWithModes = new ArrayList<String>();
				for (String currentIP : pccPeripheralsList) {
					if (currentIP.contains(ipMatchingIpType + ":")) {
						ipWithMode = true;
						listOfIpsWithModes.add(currentIP);
					}
				}
				// remove all the ips with mode matching the name
				if (ipWithMode) {
					for (String ipWithModesMatching : listOfIpsWithModes) {
						pccPeripheralsList.remove(ipWithModesMatching);
					}
				} else {
					// we remove the ip depending on whether it's a normal IP
					// or a linked IP
					if (linkedIp) {
						pccPeripheralsList.remove(firstIp + "/" + ipMatchingIpType);
					} else {
						// On STM32H7 and STM32MP1, names containing ETH or USB are kept even when
						// the MCU list has no match.
						if (!(PowerInfo.getPowerInfo().isH7OrMp1Mcu()
								&& (ipMatchingIpType.contains("ETH") || ipMatchingIpType.contains("USB")))) {
							pccPeripheralsList.remove(ipMatchingIpType);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets checkboxes by name without firing events. Candidates are the children of each domain on
	 * STM32H7, or the root's children otherwise; label candidates are searched one level down for
	 * matching names.
	 */
	public void setIps(List<String> ipList, boolean valueSet) {
		Traces.debugTrace("[PeripheralContainerTreeView/setIps] ipList: " + ipList);
		List<Treenode> rootNodesList = new ArrayList<>();
		if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
			for (Treenode treeNode : getRootNodes()) {
				Enumeration children = treeNode.children();
				while (children.hasMoreElements()) {
					Treenode current = (Treenode) children.nextElement();
					rootNodesList.add(current);
				}
			}
		} else {
			rootNodesList = getRootNodes();
		}
		for (Treenode treeNode : rootNodesList) {
			String ipName = treeNode.getElement();
			for (String ipToSelect : ipList) {
				String nodeType = treeNode.getType();
				if (ipName.equals(ipToSelect)) {
					if (nodeType.equalsIgnoreCase("peripher_withmodes")) {
						// A matching mode peripheral is handled by setIpsWithMode, which may
						// change only some of its modes.
						setIpsWithMode(valueSet, treeNode);
					} else {
						((JCheckBox) treeNode.getUserObject()).setSelected(valueSet);
					}
				} else if (nodeType.equalsIgnoreCase("label")) {
					Enumeration children = treeNode.children();
					while (children.hasMoreElements()) {
						Treenode current = (Treenode) children.nextElement();
						String currentName = current.getElement();
						if (currentName.equals(ipToSelect)) {
							String currentType = current.getType();
							if (currentType.equalsIgnoreCase("peripher_withmodes"))
								setIpsWithMode(valueSet, current);
							else if (currentType.equalsIgnoreCase("peripher"))
								((JCheckBox) current.getUserObject()).setSelected(valueSet);
						}
					}
				}
				// Runs once for each candidate node and name pair.
				repaint();
			}
		}
	}

	/**
	 * On STM32H7 every mode takes valueSet. On other series modes change only when the clock
	 * config's first word is in Constant.CLOCKS_WITH_AUTO_CHECK, and modes whose names do not fit
	 * the clock pattern are left alone.
	 */
	private void setIpsWithMode(boolean valueSet, Treenode treeNode) {
		int nodeChildCount = treeNode.getChildCount();
		for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
			Treenode subNode = (Treenode) treeNode.getChildAt(modeNodeIndex);
			if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
				((JCheckBox) subNode.getUserObject()).setSelected(valueSet);
			}
			/*
			 * Check if the clock config does not impact this IP. In this case, we don't
			 * select it.
			 */
			else {
				boolean ipEnabled = false;
				// Example: a clock config "ABC 16" gives the clock type "ABC".
				String clockType = powerInfo.getCurrentClockConfig().split(" ")[0];
				if (Constant.CLOCKS_WITH_AUTO_CHECK.contains(clockType)) {
					// A mode named "Clocked_by_ABC" splits into three parts. It takes valueSet
					// when the third part equals the clock type, and is unchecked when it names
					// another clock.
					String[] subNodeSplit = subNode.getElement().split("_");
					if (subNodeSplit.length > 2 && subNode.getElement().contains("Clocked_by")) {
						String clockTypeInIPMode = subNodeSplit[2];
						if (clockTypeInIPMode != null) {
							if (clockTypeInIPMode.equals(clockType) && !ipEnabled) {
								((JCheckBox) subNode.getUserObject()).setSelected(valueSet);
							} else {
								((JCheckBox) subNode.getUserObject()).setSelected(false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Prefix test against the pinout list, so "COMP" matches "COMP1" and "COMP2".
	 */
	private boolean checkStringInIpsList(String peripheralType) {
		boolean result = false;
		for (String peripheral : usedPeripheralsInPinout) {
			if (peripheral.startsWith(peripheralType)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Select peripherals in the PeripheralTree that are defined in the pinout tree
	 */
	public void importSelectedPeripheralsInPinout() {

		// Both flags live across the whole loop: once an I2S entry is seen, SPI names stop being
		// mapped to I2S, and SYS is imported into one linked node at most.
		boolean i2sIPFound = false;
		boolean sysIpEnabled = false;

		// Refreshed here because importPeripheralInPccTree reads gpiosList for peripherals that
		// are not in the pinout list.
		gpiosList = powerInfo.getUsedGpiosList();
		Traces.debugTrace("[PeripheralContainerTreeView/importSelectedPeripheralsInPinout] usedPeripheralsInPinout: "
				+ usedPeripheralsInPinout);
		List<Treenode> rootNodesList = new ArrayList<>();
		if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
			for (Treenode treeNode : getRootNodes()) {
				Enumeration children = treeNode.children();
				while (children.hasMoreElements()) {
					Treenode current = (Treenode) children.nextElement();
					rootNodesList.add(current);
				}
			}
		} else {
			rootNodesList = getRootNodes();
		}
		// importing the peripheral if enabled
		for (Treenode treeNode : rootNodesList) {
			boolean flagForSys = false;
			String pccIpName = treeNode.getElement();
			String mxIpName = pccIpName;
			// "SYS/COMP1" splits into mxIpName "SYS" and linkedIp "COMP1"; afterwards the lookup
			// continues under the linked name.
			if (pccIpName.contains("/")) {
				int separator = pccIpName.indexOf('/');
				mxIpName = pccIpName.substring(0, separator);
				String linkedIp = pccIpName.substring(separator + 1, pccIpName.length());
				// for broacast SYS IPs linked to another one (COMP or OPAMP)
				if (mxIpName.contains("SYS") && !sysIpEnabled && usedPeripheralsInPinout.contains("SYS")) {
					if (usedPeripheralsInPinout.contains(linkedIp)) {
						importPeripheralInPccTree("SYS", treeNode);
						sysIpEnabled = true;
						flagForSys = true;
					} /*
						 * IF no COMP is enabled IF no OPAMP are enabled Select SYS ip
						 */
					else if (usedPeripheralsInPinout.contains("SYS") && !checkStringInIpsList("COMP")
							&& !checkStringInIpsList("OPAMP")) {
						importPeripheralInPccTree("SYS", treeNode);
						sysIpEnabled = true;
						flagForSys = true;
					}
				}
				// When SYS was not imported here, a COMP or OPAMP partner is imported into this
				// node under its own name.
				if (!flagForSys && (linkedIp.contains("COMP") || linkedIp.contains("OPAMP"))) {
					importPeripheralInPccTree(linkedIp, treeNode);
				}
				mxIpName = linkedIp;
			}
			// checking if the PCC tree ip is a SPI since MX has transformed the
			// SPI in I2S
			if (pccIpName.startsWith("SPI")) {
				for (String currentIP : pccPeripheralsList) {
					if (currentIP.contains("I2S")) {
						i2sIPFound = true;
					}
				}
				if (!i2sIPFound) {
					mxIpName = pccIpName.replace("SPI", "I2S");
				}
			}

			// for STM32L0, L1 and F0 MCUS, there is only one ADC enabled at a time
			if (pccIpName.contains("ADC1") && (powerInfo.getSeries().equals("STM32L0")
					|| powerInfo.getSeries().equals("STM32L1") || powerInfo.getSeries().equals("STM32F0"))) {
				mxIpName = "ADC";
			}
			// A starred node drops every "*" from its own full name and replaces the mappings
			// above; this branch runs even when SYS was imported for the node.
			if (pccIpName.endsWith("*")) {
				mxIpName = pccIpName.replace("*", "");
				importPeripheralInPccTree(mxIpName, treeNode);

			} // no conversion needed
			else if (!flagForSys) {
				importPeripheralInPccTree(mxIpName, treeNode);
			}
		}
		repaint();
	}

	/**
	 * @param ipName
	 */
	private void importPeripheralInPccTree(String ipName, Treenode node) {

		// A base name used in the pinout selects the node: the node itself, or only the first mode
		// of a mode peripheral. A used GPIO selects it only when the node is a plain peripheral.
		String peripheralName = peripheralService.getPeripheralName(ipName);
		Traces.debugTrace("[PeripheralContainerTreeView/importPeripheralInPccTree] ipName: " + ipName);
		Traces.debugTrace("[PeripheralContainerTreeView/importPeripheralInPccTree] usedPeripheralsInPinout: "
				+ usedPeripheralsInPinout);

		if (usedPeripheralsInPinout.contains(peripheralName)) {
			importTopPeripheralOrPeripheralMode(node);
		} else if (gpiosList.contains(peripheralName)) {
			importDownPeripheralOrPeripheralMode(node, true);
		}
	}

	/**
	 * Acts only on "peripher" nodes. Selecting a node that was unchecked fires prefix 3, selecting
	 * one already checked fires nothing, and clearing fires prefix 2 even when the node was
	 * already clear; for example "3ADC1:Single" for a mode.
	 */
	private void importDownPeripheralOrPeripheralMode(Treenode node, boolean selected) {
		if (node.getType().equalsIgnoreCase("peripher")) {
			boolean nodeIsSelected = node.isSelected();
			((JCheckBox) node.getUserObject()).setSelected(selected);
			String newValue = node.getElement();
			if (node.isMode()) {
				newValue = node.getParentNode().getElement() + ":" + node.getElement();
			}
			if (selected && (nodeIsSelected == false)) {
				boundSupport.firePropertyChange("Change on peripheral selection", "", 3 + newValue);
			} else if (!selected) {
				boundSupport.firePropertyChange("Change on peripheral selection", "", 2 + newValue);
			}
		}
	}

	/**
	 * The first mode is selected and every later mode is cleared, and each cleared mode fires its
	 * own prefix-2 event.
	 */
	private void importTopPeripheralOrPeripheralMode(Treenode node) {
		if (node.getType().equalsIgnoreCase("peripher_withmodes")) {
			int nodeChildCount = node.getChildCount();
			for (int index = 0; index < nodeChildCount; index++) {
				Treenode child = (Treenode) node.getChildAt(index);
				boolean enableIpMode = index == 0;
				importDownPeripheralOrPeripheralMode(child, enableIpMode);
			}
		} else {
			importDownPeripheralOrPeripheralMode(node, true);
		}
	}

	/**
	 * Create the tree that shows the peripherals, organized by category
	 */
	private void buildPeripheralTree() {
		// The parent is read before the tree is added; if it is a JViewport, the viewport width
		// becomes the larger of its visible width and the panel's preferred width. For example,
		// visible 200×300 and preferred width 350 give 350×300.
		Container container = getParent();

		if (rootNode != null) {
			// The old children are dropped so the new tree fills the same root object.
			rootNode.removeAllChildren();
		}
		// The PeripheralTree constructor sorts this list in place, so after a rebuild the field
		// itself is in sorted order.
		peripheralTree = new PeripheralTree(this, pccPeripheralsList);
		setLayout(new BorderLayout());
		add(peripheralTree, BorderLayout.CENTER);
		if (container instanceof JViewport) {
			Dimension dim = getPreferredSize();
			JViewport vp = (JViewport) container;
			Rectangle rect = vp.getVisibleRect();
			if (rect.width < dim.width)
				vp.setPreferredSize(new Dimension(dim.width, rect.height));
			else
				vp.setPreferredSize(new Dimension(rect.width, rect.height));
		}
		addComponentListener(this);
		if (powerInfo.getSeries().equals("STM32MP1")) {
			setEditable(false);

		}

	}

	/**
	 * Inner class: it reads and writes the outer panel's rootNode, latestIpSelected,
	 * greenPeripherals and boundSupport directly.
	 */
	public class PeripheralTree extends JTree implements MouseMotionListener {

		private static final long serialVersionUID = 5373336088293862762L;
		private PeripheralContainerTreeView treeViewPanel;
		private TreeviewNodeExpend treeExpansionListener = new TreeviewNodeExpend();
		/**
		 * The three domain labels are created only for STM32H7; on other series these fields stay
		 * null and addH7PeripheralToDomainNode is not called.
		 */
		private Treenode domain3Node;
		private Treenode domain2Node;
		private Treenode domain1Node;

		/**
		 * This constructor only sets the root; treeViewPanel stays null and no renderer, editor or
		 * listener is installed.
		 */
		public PeripheralTree(TreeNode root) {
			super(root);
		}

		public PeripheralTree(PeripheralContainerTreeView parent, List<String> pccPeripheralsList) {

			Treenode peripheralNode;
			String currentPeriphName;

			boolean firstMode = true;
			peripheralNode = null;
			currentPeriphName = "";
			treeViewPanel = parent;
			// Sorting keeps all "name:mode" entries of one peripheral next to each other, which
			// the loop below needs: it opens a new parent node only when the base name changes.
			Collections.sort(pccPeripheralsList);
			pccPeripheralsList = SharedServices.moveTIMxy(pccPeripheralsList);

			if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
				Traces.debugTrace(
						"[PeripheralContainerTreeView.PeripheralTree/PeripheralTree] xxxxxxxxxxxxxxxxxx");
				domain1Node = new Treenode("label", PowerMsg.get().DOMAIN + 1);
				domain2Node = new Treenode("label", PowerMsg.get().DOMAIN + 2);
				domain3Node = new Treenode("label", PowerMsg.get().DOMAIN + 3);

				domain1Node.setEditable(false);
				domain2Node.setEditable(false);
				domain3Node.setEditable(false);

				rootNode.add(domain1Node);
				rootNode.add(domain2Node);
				rootNode.add(domain3Node);
			}

			for (String currentPeripheral : pccPeripheralsList) {
				String previousPeriphName = currentPeriphName;
				currentPeriphName = peripheralService.getPeripheralName(currentPeripheral);
				// change of IP
				if (!currentPeriphName.equals(previousPeriphName) && !currentPeriphName.isEmpty()) {
					firstMode = true;
				}
				setBackground(COLOR_PERIPH_BACKGROUND);

				// check if the node is a mode, or a simple ip
				int index = currentPeripheral.indexOf(":");
				boolean ipWithMode = (index > -1);

				if (ipWithMode) {
					// node has a mode
					String nameWithoutMode = currentPeripheral.substring(0, index);
					String modeName = currentPeripheral.substring(index + 1, currentPeripheral.length());

					if (firstMode) {
						peripheralNode = new Treenode("peripher_withmodes", nameWithoutMode);
					}
					Treenode childNode = new Treenode("peripher", modeName);
					childNode.setParentNode(peripheralNode);
					childNode.setEditable(true);
					// setting color of the checkbox for H7
					if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
						if (currentPeriphName.contains("COMP") || currentPeriphName.contains("VREF")
								|| currentPeriphName.contains("RTC"))
							childNode.setCheckboxColor("Domain3");
						else
							childNode.setCheckboxColor("Domain2");
					}
					peripheralNode.add(childNode);
					if (firstMode) {
						// Outside STM32H7 the parent is added to the root once, when its first
						// mode is created.
						if (!(powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")))
							rootNode.add(peripheralNode);
						firstMode = false;
					}

					// case of H7
					if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
						// On STM32H7 the parent node is passed to the domain placement once for
						// each of its modes.
						addH7PeripheralToDomainNode(peripheralNode, ipWithMode);
					}
				} else {
					// A plain peripheral resets the flag so that any mode entries after it start a
					// new parent.
					firstMode = true;
					peripheralNode = new Treenode("peripher", currentPeripheral);
					peripheralNode.setEditable(true);

					// case of H7
					if (powerInfo.isH7OrMp1Mcu() && powerInfo.getSeries().equals("STM32H7")) {
						addH7PeripheralToDomainNode(peripheralNode, ipWithMode);
					} else {
						rootNode.add(peripheralNode);
					}
				}

				// get green ips to set the number of pinout ip selected by the user
				if (!currentPeriphName.isEmpty() && peripheralNode.getCheckBoxColor()
						.equals(Constant.PINOUT_IP_SELECTED_GREEN_COLOR)) {
					greenPeripherals.add(currentPeriphName);
				}
			}

			setModel(new DefaultTreeModel(rootNode));
			setCellRenderer(new PeripheralTreeRender());
			getSelectionModel().setSelectionMode((TreeSelectionModel.SINGLE_TREE_SELECTION));
			// The editor's constructor takes the tree's current renderer, so setCellRenderer must
			// come first.
			setCellEditor(new PeripherNodeEditor(this));
			setEditable(true);
			putClientProperty("JTree.lineStyle", "Angled");
			addMouseListener(new NodeSelectionListener(this));
			addMouseMotionListener(this);
			// The row count is taken before expanding; expandAll below then opens every level.
			int rowCount = getRowCount();
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
				expandRow(rowIndex);
			setExpandListener(true);

			setRowHeight(STGuiConst.resizeInt(20.0));

			expandAll(this, new TreePath(rootNode));
		}

		/**
		 * Depth-first: each child path is expanded before its parent path.
		 */
		private void expandAll(JTree tree, TreePath parent) {
			TreeNode node = (TreeNode) parent.getLastPathComponent();
			if (node.getChildCount() >= 0) {
				for (Enumeration e = node.children(); e.hasMoreElements();) {
					TreeNode n = (TreeNode) e.nextElement();
					TreePath path = parent.pathByAddingChild(n);
					expandAll(tree, path);
				}
			}
			tree.expandPath(parent);
		}

		private void addH7PeripheralToDomainNode(Treenode nodeToAdd, boolean nodeWithMode) {
			String peripheralName = nodeToAdd.getElement();
			// The trailing star is removed only for the prescaler lookup; the node keeps its
			// starred name.
			if (peripheralName.endsWith("*"))
				peripheralName = peripheralName.substring(0, peripheralName.length() - 1);
			String peripheralPrescaler = powerInfo.getPeripheralList().getPeripheralPrescaler(peripheralName);
			/*
			 * The node and its modes are not editable by default.
			 */
			if (!nodeWithMode) {
				nodeToAdd.setEditable(false);
			} else {
				Enumeration ipModes = nodeToAdd.children();
				nodeToAdd.setEditable(false);
				while (ipModes.hasMoreElements()) {
					Treenode ipMode = (Treenode) ipModes.nextElement();
					ipMode.setEditable(false);
				}
			}

			// The prescaler chooses the domain: AHB3 and APB3 go to domain 1, AHB1, AHB2, APB1 and
			// APB2 to domain 2, AHB4 and APB4 to domain 3, and anything else goes directly under
			// the root. A null prescaler makes the switch throw NullPointerException.
			switch (peripheralPrescaler) {
			case ("AHB3"):
			case ("APB3"):
				// we only set the color if the node has no mode
				if (!nodeToAdd.getType().equalsIgnoreCase("peripher_withmodes")) {
					nodeToAdd.setCheckboxColor("Domain1");
					if (nodeWithMode) {
						Treenode childNode = (Treenode) nodeToAdd.getLastChild();
						childNode.setCheckboxColor("Domain1");
					}
				}
				domain1Node.add(nodeToAdd);
				break;
			case ("AHB1"):
			case ("AHB2"):
			case ("APB1"):
			case ("APB2"):
				// we only set the color if the node has no mode
				if (!nodeToAdd.getType().equalsIgnoreCase("peripher_withmodes")) {
					nodeToAdd.setCheckboxColor("Domain2");
					if (nodeWithMode) {
						Treenode childNode = (Treenode) nodeToAdd.getLastChild();
						childNode.setCheckboxColor("Domain2");
					}
				}
				domain2Node.add(nodeToAdd);
				break;
			case ("AHB4"):
			case ("APB4"):
				// we only set the color if the node has no mode
				if (!nodeToAdd.getType().equalsIgnoreCase("peripher_withmodes")) {
					nodeToAdd.setCheckboxColor("Domain3");
					if (nodeWithMode) {
						Treenode childNode = (Treenode) nodeToAdd.getLastChild();
						childNode.setCheckboxColor("Domain3");
					}
				}
				domain3Node.add(nodeToAdd);
				break;
			default:
				rootNode.add(nodeToAdd);
				break;
			}
		}

		/**
		 * The bridge name is "Bridge_" followed by the prescaler, so "APB1" gives "Bridge_APB1";
		 * the node name is looked up as it is, star included.
		 */
		String getBridgeOfH7IP(Treenode node) {
			String peripheralName = node.getElement();
			String peripheralPrescaler = powerInfo.getPeripheralList().getPeripheralPrescaler(peripheralName);
			return "Bridge_" + peripheralPrescaler;
		}

		// -----------------------------------------------------------------------

		/**
		 * propagate updates of consumptions
		 * 
		 * @param isSelected
		 * @param peripheralName
		 */
		public void propagateUpdateConso(boolean isSelected, String peripheralName) {
			// Passes the change to the outer panel, which decides whether an event is fired and
			// which prefix it carries.
			treeViewPanel.sendUpdateConso(isSelected, peripheralName);
		}
		// -----------------------------------------------------------------------

		public void cleanUp() {
			Treenode rootnode = (Treenode) getModel().getRoot();

			if (rootnode.getChildCount() > 0) {
				for (Enumeration enumeration = rootnode.children(); enumeration.hasMoreElements();) {
					Treenode node = (Treenode) enumeration.nextElement();
				}
			}
			// Detaches the expansion listener so a discarded tree no longer schedules updateUI
			// calls.
			setExpandListener(false);
		}

		// -----------------------------------------------------------------------

		public void enableActions(boolean bSet) {
			Treenode rootnode = (Treenode) getModel().getRoot();

			if (rootnode.getChildCount() > 0) {
				for (Enumeration enumeration = rootnode.children(); enumeration.hasMoreElements();) {
					Treenode node = (Treenode) enumeration.nextElement();
				}
			}
		}

		// -----------------------------------------------------------------------

		private void setExpandListener(boolean status) {
			if (status) {
				addTreeExpansionListener(treeExpansionListener);
			} else {
				removeTreeExpansionListener(treeExpansionListener);
			}
		}

		/**
		 * @param node
		 */
		void onMouseReleased(Treenode node) {
			String nodeName = node.getElement();
			// The state the node is treated as reaching after this click: the opposite of what it
			// reports now.
			boolean isSelected = !node.isSelected();
			String parentIp = "";

			// save the latest ip selected
			if (node.isMode()) {
				parentIp = node.getParentNode().getElement();
				latestIpSelected = parentIp;
			} else if (!(nodeName.contains("Bridge_"))) {
				latestIpSelected = nodeName;
			}
			// clean Spi or IS2 clock config if BOTH clocks are used
			if (!node.isMode() && (nodeName.contains("SPI") ^ nodeName.contains("I2S"))) {
				String i2sOrSpiNb = nodeName.substring(3);
				String ipToCheck;
				if (nodeName.contains("I2S")) {
					ipToCheck = "SPI".concat(i2sOrSpiNb);
				} else {
					ipToCheck = "I2S".concat(i2sOrSpiNb);
				}
				int rootChildCount = rootNode.getChildCount();
				for (int childIndex = 0; childIndex < rootChildCount; childIndex++) {
					Treenode excludedNode = (Treenode) rootNode.getChildAt(childIndex);
					if (excludedNode.getElement().contentEquals(ipToCheck) && excludedNode.isSelected()) {
						excludedNode.setSelected(false);
					}
				}
			}
			// for node that are in mode, select only one by default
			if (isSelected && node.isMode()) {
				TreeNode parentNode = node.getParentNode();
				int parentChildCount = parentNode.getChildCount();
				for (int childIndex = 0; childIndex < parentChildCount; childIndex++) {
					Treenode child = (Treenode) parentNode.getChildAt(childIndex);
					child.setSelected(false);
				}
			}

			updateUI();
			// Only leaves fire events. A plain node uses its own name for the clock-config check,
			// and a mode uses its parent's name while reporting "parent:mode". Peripherals the
			// clock config accepts get prefix 3 or 2 directly here instead of going through
			// sendUpdateConso.
			if (node.getChildCount() == 0) {
				if (!node.isMode()) {
					if (!SharedServices.checkIpInClockConfig(nodeName,
							(String) powerInfo.getCurrentFieldValue("MODE"), powerInfo.getCurrentClockConfig())) {
						propagateUpdateConso(isSelected, nodeName);
					} else {
						if (isSelected) {
							boundSupport.firePropertyChange("Change on peripheral selection", "", 3 + nodeName);
						} else {
							boundSupport.firePropertyChange("Change on peripheral selection", "", 2 + nodeName);
						}
					}
				} else {
					if (!SharedServices.checkIpInClockConfig(parentIp,
							(String) powerInfo.getCurrentFieldValue("MODE"), powerInfo.getCurrentClockConfig())) {
						propagateUpdateConso(isSelected, parentIp + ":" + nodeName);
					} else {
						if (isSelected) {
							boundSupport.firePropertyChange("Change on peripheral selection", "",
									3 + parentIp + ":" + nodeName);
						} else {
							boundSupport.firePropertyChange("Change on peripheral selection", "",
									2 + parentIp + ":" + nodeName);
						}
					}
				}
			}
		}

		// -----------------------------------------------------------------------

		class NodeSelectionListener extends MouseAdapter {

			PeripheralTree tree;
			/**
			 * Path under the pointer at the last press, or null when the press missed every row.
			 */
			private TreePath initPath;

			NodeSelectionListener(PeripheralTree parentTree) {
				tree = parentTree;
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				int row = tree.getRowForLocation(x, y);
				TreePath path = tree.getPathForRow(row);
				// The path at release is compared with the one from the press by reference, and
				// the release is ignored when they differ.
				if ((initPath != null) && (path != initPath)) {
					return;
				}

				if (path != null) {
					Treenode node = (Treenode) path.getLastPathComponent();
					// Read-only nodes, such as H7 nodes in domains outside DRUN or every node on
					// STM32MP1, ignore clicks.
					if (!node.isEditable()) {
						return;
					}
					onMouseReleased(node);
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
			 */
			@Override
			public void mousePressed(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				int row = tree.getRowForLocation(x, y);
				initPath = tree.getPathForRow(row);
			}

		}

		// -----------------------------------------------------------------------

		class TreeviewNodeExpend implements TreeExpansionListener {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.
			 * TreeExpansionEvent)
			 */
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.TreeExpansionListener#treeExpanded(javax.swing.event.
			 * TreeExpansionEvent)
			 */
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				// updateUI is deferred with invokeLater so it runs after the expansion event has
				// been handled.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						peripheralTree.updateUI();
					}
				});
			}
		}

		// -----------------------------------------------------------------------

		class PeripherNodeEditor extends AbstractCellEditor implements TreeCellEditor {

			private static final long serialVersionUID = -6900861219389477971L;
			PeripheralTreeRender renderer;
			PeripheralTree tree;

			// -----------------------------------------------------------------------

			/**
			 * Constructs an editor for the given tree, reusing its cell renderer.
			 * 
			 * @param parentTree The tree to edit
			 */
			public PeripherNodeEditor(PeripheralTree parentTree) {
				tree = parentTree;
				// The tree's renderer must be a PeripheralTreeRender, or this cast throws
				// ClassCastException.
				renderer = (PeripheralTreeRender) parentTree.getCellRenderer();
			}

			// -----------------------------------------------------------------------

			@Override
			public Object getCellEditorValue() {
				// A label node returns the renderer's label as its value; any other node returns
				// the editor itself.
				if (renderer.getNode().getType().compareTo("label") == 0) {
					return renderer.getLabel();
				}
				return this;
			}

			// -----------------------------------------------------------------------

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree
			 * , java.lang.Object, boolean, boolean, boolean, int)
			 */
			@Override
			public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
					boolean leaf, int row) {
				// The editing component is the renderer's own component, drawn with its last
				// argument set to true.
				return renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, true);
			}

			// -----------------------------------------------------------------------
		}

		@Override
		public void mouseDragged(MouseEvent event) {
			// Nothing to do

		}

		/**
		 * set tootip when mouse over a nodes
		 */
		@Override
		public void mouseMoved(MouseEvent event) {
			// Tooltips appear only over "peripher" nodes, and modes are looked up as
			// "parent:mode". An empty tooltip keeps the previous text, and leaving every row
			// clears it.
			int x = event.getX();
			int y = event.getY();
			int row = getRowForLocation(x, y);
			if (row != -1) {
				// get the node under the mouse
				TreePath path = getPathForRow(row);
				Treenode node = (Treenode) path.getLastPathComponent();
				if (node.getType().compareTo("peripher") == 0) {
					String nodeName = node.getElement();
					String toolTip;
					if (node.isMode()) {
						String parentName = node.getParentNode().getElement();
						toolTip = buildToolTip(parentName + ":" + nodeName);
					} else {
						toolTip = buildToolTip(nodeName);
					}

					if (!toolTip.isEmpty()) {
						setToolTipText(toolTip);
					}
					// Runs on every mouse move over a peripheral node.
					updateUI();

				}
			} else {
				setToolTipText(null);
			}
		}
	}

	/**
	 * build the tooltip with information related to power consumption fetch from the
	 * db
	 * 
	 * @param peripheralName
	 * @return
	 */
	private String buildToolTip(String peripheralName) {
		// Builds an HTML tooltip with the name, the total consumption with an analog or digital
		// note, the prescaler and the maximum frequency when one is known. A starred name replaces
		// all of this with a plain-text warning.
		StringBuilder toolTip = new StringBuilder();
		float peripheralConsumption = powerInfo.getTotalConsumption(peripheralName);
		float globalConsumption = powerInfo.getAnalogConsumption(peripheralName);
		float consuptionByMHz = powerInfo.getDigitalConsumption(peripheralName);

		toolTip.append("<html>").append(peripheralName);
		if (peripheralConsumption > 0) {
			String peripheralType = powerInfo.getPeripheralType(peripheralName);
			String globalConsumptionWithUnit = ConversionUnit
					.consumptionStringConversionHighPrecision(globalConsumption);
			String consuptionByMHzWithUnit = ConversionUnit.consumptionStringConversionHighPrecision(consuptionByMHz);
			String consoWithUnit = ConversionUnit.consumptionStringConversionHighPrecision(peripheralConsumption);
			toolTip.append(" : ");
			toolTip.append(consoWithUnit);
			// Only a global value makes the type decide the label; only a per-MHz value means
			// digital; both values show the analog and digital amounts side by side.
			if ((globalConsumption > 0F) && (consuptionByMHz == 0)) {
				if (peripheralType.equalsIgnoreCase("digital")) {
					toolTip.append(" (").append(PowerMsg.get().DIGITAL).append(") ");
				} else {
					toolTip.append(" (").append(PowerMsg.get().ANALOG).append(") ");
				}
			} else if ((globalConsumption == 0) && (consuptionByMHz > 0F)) {
				toolTip.append(" (").append(PowerMsg.get().DIGITAL).append(")");
			} else if ((globalConsumption > 0) && (consuptionByMHz > 0)) {
				toolTip.append(" (").append(PowerMsg.get().ANALOG).append(": ").append(globalConsumptionWithUnit)
						.append(", ").append(PowerMsg.get().DIGITAL).append(": ").append(consuptionByMHzWithUnit)
						.append(") ");
			}
		}
		// The prescaler is appended even when the total consumption is zero.
		toolTip.append(" / ").append(powerInfo.getPeripheralList().getPeripheralPrescaler(peripheralName)).append("<br />");

		Float maxFreq = powerInfo.getPeripheralList().getPeripheralMaxFreq(peripheralName);
		if (maxFreq != null) {
			toolTip.append(PowerMsg.get().MAX_FREQ_ALLOWED_TOOLTIP).append(maxFreq).append("MHz").append("<br />");
		}
		toolTip.append("</html>");
		// Example: "ADC1*" gives "ADC1 : " followed by the warning text, without HTML.
		if (peripheralName.contains("*")) {
			String peripheralNameWithoutStar = peripheralName.replace("*", "");
			toolTip = new StringBuilder().append(peripheralNameWithoutStar).append(" : ")
					.append(PowerMsg.get().CONSO_BLUE_WARNING_TOOLTIP);
		}
		return toolTip.toString();
	}

	// ------------------------------------------------------------------------

	@Override
	public void componentResized(ComponentEvent event) {
		// While this listener is registered, peripheralTree is non-null, because both are set
		// together in buildPeripheralTree and cleared together in clearPeriph.
		peripheralTree.updateUI();
	}

	// ------------------------------------------------------------------------

	@Override
	public void componentHidden(ComponentEvent event) {
		// Nothing to do
	}

	// ------------------------------------------------------------------------

	@Override
	public void componentMoved(ComponentEvent event) {
		// Nothing to do
	}

	// ------------------------------------------------------------------------

	@Override
	public void componentShown(ComponentEvent event) {
		// Nothing to do
	}

	/**
	 * Returns the All the RootNodes of the PeripheralTree
	 * 
	 * @return list of Treenode from the Tree
	 */
	public List<Treenode> getRootNodes() {
		// On STM32H7 these are the three domain labels plus any peripheral whose prescaler matched
		// no domain; on other series they are the peripherals themselves.
		List<Treenode> rootNodes = new ArrayList<Treenode>();
		if (rootNode != null) {
			int nodeChildCount = rootNode.getChildCount();
			for (int i = 0; i < nodeChildCount; i++) {
				rootNodes.add((Treenode) rootNode.getChildAt(i));
			}
		}
		return rootNodes;
	}

	/**
	 * Returns the All the ips enabled in the IOC of the parent window
	 * 
	 * @return list of the names of the ips enabled in the pinout
	 */
	public List<String> getEnabledPinoutIPs() {
		// Returns the live list; rebuildIpList empties it before switching the field to a new
		// list.
		return usedPeripheralsInPinout;
	}

	/**
	 * "USART1:Async" gives "Async", and a name without ':' gives ""; with more than one ':' only
	 * the second part is returned.
	 */
	private String getIpMode(String fullIpName) {
		String[] fullIpNameWithMode;
		String ipMode = "";
		if (fullIpName.contains(":")) {
			fullIpNameWithMode = fullIpName.split(":");
			ipMode = fullIpNameWithMode[1];
		}
		return ipMode;
	}

	/**
	 * Searches one level below each root child. "name:mode" returns the matching mode node and a
	 * plain name returns the plain node; it returns null when nothing matches, including a mode
	 * peripheral looked up without its mode.
	 */
	public Treenode getH7IpTreeNode(String fullIpName) {
		String ipName = peripheralService.getPeripheralName(fullIpName);
		String ipMode = getIpMode(fullIpName);
		for (Treenode domains : getRootNodes()) {
			Enumeration children = domains.children();
			while (children.hasMoreElements()) {
				Treenode ipNode = (Treenode) children.nextElement();
				String ipNodeValue = ipNode.getElement();
				if (ipNode.getType().equalsIgnoreCase("peripher_withmodes")) {
					int nodeChildCount = ipNode.getChildCount();
					for (int modeNodeIndex = 0; modeNodeIndex < nodeChildCount; modeNodeIndex++) {
						Treenode ipModeNode = (Treenode) ipNode.getChildAt(modeNodeIndex);
						if (ipModeNode.getElement().equals(ipMode) && ipNodeValue.equals(ipName)) {
							return ipModeNode;
						}
					}
				} else {
					if (ipNodeValue.equals(ipName)) {
						return ipNode;
					}
				}
			}
		}
		return null;
	}

	public Set<String> getGreenPeripherals() {
		// Returns the live set, so callers see later additions and any change they make to it.
		return greenPeripherals;
	}
}
