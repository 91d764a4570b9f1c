/*
 * Builds the panel of enabled peripheral bubbles and keeps it in step with property change events
 * from the peripheral tree. The layout follows the variant read at construction: 1 places bubbles
 * in Domain panels, 2 in the two Cores inside each Domain, 3 in two Cores outside any domain, and
 * 4 directly in the main panel. buildDomainsPanels and then buildCoresPanels must run before
 * events arrive, because adding and removing index the domains and cores those calls create.
 * enabledPeripherals records every name passed to addPeripheral and drops it in removePeripheral,
 * whether or not a bubble was actually placed or found.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog.peripherals;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.plugins.power.util.VariantSelector;
import com.st.microxplorer.plugins.power.util.peripheral.PeripheralService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Controller of the panel collecting the enabled peripheral bubbles
 */
public class EnabledPeripheralController {
	//variable created to get informations about domains
	static PowerInfo powerInfo = PowerInfo.getPowerInfo();
	/**
	 * CORE1 and CORE2 index a Domain's core list; buildCoresPanels puts the origin core at 0 and
	 * the destination core at 1.
	 */
	static final int CORE1 = 0;
	static final int CORE2 = 1;
	/**
	 * DOMAIN1..DOMAIN3 index the domains list in the order buildDomainsPanels creates them, which
	 * is domain number minus one.
	 */
	static final int DOMAIN1 = 0;
	static final int DOMAIN2 = 1;
	static final int DOMAIN3 = 2;
	private final PeripheralService peripheralService = new PeripheralService();
	private Frame frame;
	private BorderedPanel panel;
	private PeripheralContainerTreeView peripheralsTree;
	private List<Domain> domains;
	 /**
	  * Only used in the allocation by core variant, defined outside the scope of domains
	  */
	private Core originCoreWithoutDomain;
	 /**
	  * Only used in the allocation by core variant, defined outside the scope of domains
	  */
	private Core destinationCoreWithoutDomain;
	/**
	 * Captured once in the constructor, whereas Domain reads VariantSelector again on every call.
	 */
	private int variant;
	/**
	 * A TreeSet, so names stay unique and in sorted order.
	 */
	private Set<String> enabledPeripherals;

	public EnabledPeripheralController(Frame frame, String name, PeripheralContainerTreeView peripheralsTree) {
		// Read before buildPanel, because buildPanel switches on it.
		variant = VariantSelector.getVariant();
		this.domains = new ArrayList<>();
		this.frame = frame;
		buildPanel(name);
		this.peripheralsTree = peripheralsTree;
		enabledPeripherals = new TreeSet<>();
	}

	public JPanel getPanel() {
		return panel.getPanel();
	}

	public List<Domain> getDomains() {
		return this.domains;
	}

	/**
	 * Collection of all bubble peripheral which will be change position (as a child component)
	 * @return the core outside the scope of domains
	 */
	public Core getOriginCoreWithoutDomain() {
		return this.originCoreWithoutDomain;
	}

	/**
	 * Collection of all bubble peripheral which will be change position (as a child component)
	 * @return the core outside the scope of domains
	 */
	public Core getDestinationCoreWithoutDomain() {
		return this.destinationCoreWithoutDomain;
	}

	/**
	 * default panel build regarding the selected variant
	 */
	private void buildPanel(String name) {
		StringBuilder panelName = new StringBuilder();
		panelName.append(name);
		LayoutManager layout = new BorderLayout();
		// Variants 1 to 3 only add a title suffix and keep BorderLayout, which the build methods
		// replace with a vertical BoxLayout. Variant 4 gets a left-aligned FlowLayout so that
		// addPeripheral can add bubbles horizontally.
		switch(variant) {
		case 1:
			panelName.append(" Allocation by Domain");
			break;
		case 2:
			panelName.append(" Allocation by Domain/Core");
			break;
		case 3:
			panelName.append(" Allocation by Core");
			break;
		case 4:
			layout = new FlowLayout(FlowLayout.LEFT);
			break;
		default:
		}
		this.panel = new BorderedPanel(panelName.toString(), layout);
		GraphicalSetting.setPlainFontBorder(this.panel.getTitleBorder());
	}

	/**
	 * Build the three domain panels
	 */
	public void buildDomainsPanels() {
		this.panel.setLayout(new BoxLayout(panel.getPanel(), BoxLayout.Y_AXIS));
		// Domain 2 takes its height from GraphicalSetting, while domains 1 and 3 use fixed
		// constants.
		this.domains.add(new Domain("Domain1", GraphicalSetting.getDomain1Color(), Constant.DOMAIN1_DEFAULT_PANEL_HEIGHT));
		this.domains.add(new Domain("Domain2", GraphicalSetting.getDomain2Color(), GraphicalSetting.getDomain2PanelHeight()));
		this.domains.add(new Domain("Domain3", GraphicalSetting.getDomain3Color(), Constant.DOMAIN3_DEFAULT_PANEL_HEIGHT));
		this.panel.addVertically(domains.get(DOMAIN1).getPanel(), new BoxLayout(panel.getPanel(), BoxLayout.Y_AXIS));
		this.panel.addVertically(domains.get(DOMAIN2).getPanel(), new BoxLayout(panel.getPanel(), BoxLayout.Y_AXIS));
		this.panel.addVertically(domains.get(DOMAIN3).getPanel(), new BoxLayout(panel.getPanel(), BoxLayout.Y_AXIS));
	}

	/**
	 * Build the two cores, inside each domain or outside of domains depending on the variant, followed by the help text
	 */
	public void buildCoresPanels() {
		switch(variant) {
		case 2:
			for(Domain domain: this.domains) {
				// A 1x2 grid puts the two core panels side by side within the domain.
				domain.getPanel().setLayout(new GridLayout(1, 2));
				Core originCore = new Core(peripheralService.getCore1Name(), GraphicalSetting.getCore1Color(),
						GraphicalSetting.getdomainCorePanelHeight(domain.getNumber()));
				Core destinationCore = new Core(peripheralService.getCore2Name(), GraphicalSetting.getCore2Color(),
						GraphicalSetting.getdomainCorePanelHeight(domain.getNumber()));
				// Each switcher receives its own core first and the other core second, plus the
				// domain, so clicking a label in either core targets the opposite one.
				originCore.setSwitcher(new Switcher(originCore, destinationCore, domain));
				destinationCore.setSwitcher(new Switcher(destinationCore, originCore, domain));
				domain.getPanel().add(originCore.getPanel());
				domain.getPanel().add(destinationCore.getPanel());
				// The order of this list makes the origin core index 0 (CORE1) and the destination
				// core index 1 (CORE2).
				domain.addCores(Arrays.asList(originCore, destinationCore));
			}
			break;
		case 3:
			this.panel.setLayout(new BoxLayout(panel.getPanel(), BoxLayout.Y_AXIS));
			// A borderless panel with a 1x2 grid so the two domainless cores sit side by side.
			JPanel invisiblePanel = new JPanel();
			invisiblePanel.setLayout(new GridLayout(1, 2));
			this.originCoreWithoutDomain = new Core(peripheralService.getCore1Name(),
					GraphicalSetting.getCore1Color(), Constant.CORE_PANEL_HEIGHT_MULTICORE_NODOMAIN);
			this.destinationCoreWithoutDomain = new Core(peripheralService.getCore2Name(),
					GraphicalSetting.getCore2Color(), Constant.CORE_PANEL_HEIGHT_MULTICORE_NODOMAIN);
			// Unlike variant 2, these switchers get no domain.
			this.originCoreWithoutDomain.setSwitcher(new Switcher(originCoreWithoutDomain, destinationCoreWithoutDomain));
			this.destinationCoreWithoutDomain.setSwitcher(new Switcher(destinationCoreWithoutDomain, originCoreWithoutDomain));
			invisiblePanel.add(originCoreWithoutDomain.getPanel());
			invisiblePanel.add(destinationCoreWithoutDomain.getPanel());
			this.panel.addVertically(invisiblePanel);
			break;
		default:
			break;
		}
		// The help label is appended in every variant, after any core panels.
		JLabel warning = GraphicalSetting.createPlainFontLabel("<html><i>Help: Click on Peripheral inside core panel to change its allocation</i></html>");
		warning.setForeground(STGraphicChart.DarkBlue.getColor());
		JPanel warningPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		warningPanel.add(warning);
		warningPanel.setPreferredSize(new Dimension(STGuiConst.resizeInt(600.0), STGuiConst.resizeInt(20.0)));
		warningPanel.setMinimumSize(new Dimension(STGuiConst.resizeInt(200.0), STGuiConst.resizeInt(20.0)));
		// The fixed maximum size keeps the vertical BoxLayout from stretching the help row over
		// the freed height.
		warningPanel.setMaximumSize(new Dimension(STGuiConst.resizeInt(600.0), STGuiConst.resizeInt(30.0)));
		this.panel.addVertically(warningPanel);
	}

	public PropertyChangeListener getPropertyChangeListener() {
		return propertyChangeListener;
	}

	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only tree events are handled. The new value is a String from which PeripheralService
			// derives the action number and the peripheral name. The four checks are separate ifs,
			// so one action triggers every branch whose predicate accepts it.
			if (event.getSource() instanceof PeripheralContainerTreeView) {
				String propertyValue = (String) event.getNewValue();
				final int actionNumber = peripheralService.getActionNumber(propertyValue);
				String peripheral = peripheralService.getPeripheralName(peripheralService.getFullPeripheralName(propertyValue));
				if (peripheralService.isPeripheralSelected(actionNumber)) {
					addPeripheral(peripheral, actionNumber);
				}
				// An unselect removes the bubble only when it is not an imported peripheral with
				// mode enabled in the panel now holding it; getPeripheralPanel passes an empty
				// panel when no panel holds it.
				if (peripheralService.isPeripheralUnselected(actionNumber) &&
						!peripheralService.isImportedPeripheralWithModeEnabled(propertyValue, getPeripheralPanel(peripheral))) {
					removePeripheral(peripheral);
				}
				if (peripheralService.areAllPeripheralsSelected(actionNumber)) {
					addAllPeripherals(actionNumber);
				}
				if (peripheralService.areAllPeripheralsUnselected(actionNumber)) {
					removeAllPeripherals();
				}
			}
		}

	};
	/**
	 * Only for the variants with domains
	 * @param state of checkbox domain
	 * @param domainNumber index of the domain
	 */
	public void setDomainState(boolean state, int domainNumber) {
		Traces.debugTrace("[EnabledPeripheralController/setDomainState] setDomainState start");
	    Class classeAppelante = null;
		// Reads frame 1 of a fresh stack trace, which is the caller, only for debug tracing; any
		// failure is logged and ignored.
		try {
	    Exception e = new Exception();
	    String className = e.getStackTrace()[1].getClassName();
	    classeAppelante = Class.forName(className);
	    Traces.debugTrace("[EnabledPeripheralController/setDomainState] classeAppelante: " + classeAppelante.toString() );
	    String methodName = e.getStackTrace()[1].getMethodName();
	        Traces.debugTrace("[EnabledPeripheralController/setDomainState] methodName: " + methodName.toString() );
		} catch (Exception e2)
		{
			Traces.debugTrace("[EnabledPeripheralController/setDomainState] e2");
		}
		Traces.debugTrace("[EnabledPeripheralController/setDomainState] domainNumber: " + domainNumber );
		Traces.debugTrace("[EnabledPeripheralController/setDomainState] state: " + state );

		// Only variants 1 and 2 record the state. Deactivating removes no bubbles by itself;
		// cleanEnabledPeripherals does that.
		switch(variant) {
		case 2:
		case 1:
			this.domains.get(domainNumber).setActive(state);
			break;
		default:
			break;
		}
	}

	public void cleanEnabledPeripherals() {
		Set<String> peripheralsList;
		for (Domain domain: this.domains) {
			if (!domain.isActive()) {
				// getNumber()-1 maps "Domain1" to index 0, which because of the build order is the
				// same domain being examined.
				peripheralsList = peripheralService.getAllPeripheralsByDomain(peripheralsTree, this.domains.get(domain.getNumber()-1));
				if (!peripheralsList.isEmpty()) {
					for (String peripheral: peripheralsList) {
						removePeripheral(peripheral);
					}
				}
			}
		}
	}

	/**
	 * Names of the peripherals currently added as enabled
	 * return Set<String> containing names of the peripherals
	 */
	public Set<String> getEnabledPeripherals() {
		return this.enabledPeripherals;
	}

	/**
	 * get the bubble peripheral panel regarding a peripheral
	 * @param peripheral the peripheral name
	 * @return bubble peripheral panel
	 */
	public JPanel getPeripheralPanel(String peripheral) {
		// Gathers the candidate panels for the variant, then keeps the last one that lists the
		// name. If none matches, a new empty JPanel is returned, never null.
		List<JPanel> panels = new ArrayList<>();
		JPanel panelWithPeripheral = new JPanel();
		switch(variant) {
		case 1:
			// Variant 1 searches only the domain that the service assigns to the peripheral.
			panels.add(peripheralService.getPeripheralDomain(this.domains, peripheral).getPanel());
			break;
		case 2:
			for (Domain domain: this.domains) {
				List<Core> cores = domain.getCores();
				for (Core core : cores) {
					panels.add(core.getPanel());
				}
			}
			break;
		case 3:
			panels.add(originCoreWithoutDomain.getPanel());
			panels.add(destinationCoreWithoutDomain.getPanel());
			break;
		case 4:
			panels.add(this.panel.getPanel());
			break;
		default:
			break;
		}
		for (JPanel jpanel : panels) {
			if (peripheralService.getPeripherals(jpanel).contains(peripheral)) {
				panelWithPeripheral = jpanel;
			}
		}
		return panelWithPeripheral;
	}

	public void addPeripheral(final String peripheral, final int actionNumber) {
		// The name is recorded before any placement check, so bridges, duplicates and inactive
		// domains still leave it in the set.
		this.enabledPeripherals.add(peripheral);
		final JLabel bubblePeripheral = createBubblePeripheral(peripheral);
		switch(variant) {
		case 1:
		case 2:
			// In variants 1 and 2, a bubble is placed only for a non-bridge when bridge
			// auto-selection is supported; Domain.addPeripheral then applies its own active check.
			if (!peripheralService.isABridge(peripheral) && peripheralService.isBridgeAutoSelectionSupported()) {
				Domain domain = peripheralService.getPeripheralDomain(domains, peripheral);
				domain.addPeripheral(bubblePeripheral, peripheral, actionNumber);
			}
			break;
		case 3:
			// Variant 3 skips a name already in either core. Otherwise the bubble goes to the
			// origin core by default and to the destination core when the pinout uses the
			// peripheral on "M4", recoloring it for that core.
			if (peripheralService.isBridgeAutoSelectionSupported() && !peripheralService.isABridge(peripheral) &&
					!peripheralService.getPeripherals(originCoreWithoutDomain.getPanel()).contains(peripheral)
					&& !peripheralService.getPeripherals(destinationCoreWithoutDomain.getPanel()).contains(peripheral)) {
				Core core = originCoreWithoutDomain;
				final boolean isCortexM4 = SharedServices.pinoutUsedPeripheralsByCore(peripheral, "CM4".substring(1));

				if (isCortexM4) {
					core = destinationCoreWithoutDomain;
					GraphicalSetting.setBubbleLabelColorInDestinationCore(destinationCoreWithoutDomain, bubblePeripheral);
				}
				core.addPeripheral(bubblePeripheral);
				core.getPanel().updateUI();
			}
			break;
		case 4:
			// Variant 4 skips duplicates by name in the single panel.
			if (!peripheralService.getPeripherals(this.panel.getPanel()).contains(peripheral)) {
				this.panel.addHorizontaly(bubblePeripheral);
				getPanel().updateUI();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * enabled peripheral panel contains all selected peripherals. So to remove all peripherals, need to get off the selected peripherals
	 */
	public void removeAllPeripherals() {
		// Walks every peripheral the tree knows, not only the enabled ones. removePeripheral
		// tolerates absent names: in variants 1, 2 and 4 the name is checked first, and in variant
		// 3 an unattached label is removed to no effect.
		final Set<String> allPeripheralsList = peripheralService.getAllPeripherals(this.peripheralsTree);
		if (!allPeripheralsList.isEmpty()) {
			for (String peripheral: allPeripheralsList ) {
				removePeripheral(peripheral);
			}
		}
	}

	/**
	 * enabled peripheral panel contains all selected peripherals. So to add all peripherals, need to get off all of them
	 * with regard to domains;
	 * @param actionNumber the action received from the peripherals tree
	 */
	public void addAllPeripherals(int actionNumber) {
		// The list is computed from the tree and the domains, each name goes through
		// addPeripheral, and a single updateUI follows the whole batch.
		final Set<String> allPeripheralsList = peripheralService.getAllPeripherals(this.peripheralsTree, this.domains);
		if (!allPeripheralsList.isEmpty()) {
			for (String peripheral: allPeripheralsList) {
				addPeripheral(peripheral, actionNumber);
			}
		}
		getPanel().updateUI();
	}

	/**
	 * To make differentiation between usual peripherals and enabled ones, the foreground gets the enabled peripheral color;
	 * peripherals with mode enabled (name ending with "*") get the blue label color otherwise
	 * @param peripheral the peripheral name
	 * @return the bubble label
	 */
	private JLabel createBubblePeripheral(final String peripheral) {
		// Colors are applied in three passes: the variant color first, then the enabled color and
		// a tooltip if the pinout uses the peripheral, then blue only for a name ending in "*"
		// whose foreground is not already the enabled color.
		JLabel peripheralNameLabel =  GraphicalSetting.getBubbleLabel(peripheral);
		switch(variant) {
		case 1:
			peripheralService.getPeripheralDomain(this.domains, peripheral).getNumber();
			GraphicalSetting.setBubbleLabelColorWithDomainColor(peripheralService.getPeripheralDomain(this.domains, peripheral).getNumber(), peripheralNameLabel);
			break;
		case 2:
			// Variant 2 colors the bubble for the domain's default core. Domain.addPeripheral
			// recolors it if the pinout or action 3 picks the other core.
			int coreNumber = peripheralService.getDefaultCoreAllocation(peripheralService.getPeripheralDomain(this.domains, peripheral).getNumber());
			GraphicalSetting.setBubbleLabelColorInDestinationCore(peripheralService.getPeripheralDomain(this.domains, peripheral).getCores().get(coreNumber), peripheralNameLabel);
			break;
			//without domains, the first core is used by default
		case 3:
			GraphicalSetting.setBubbleLabelColorInDestinationCore(originCoreWithoutDomain, peripheralNameLabel);
			break;
		default:
			break;
		}

		if (peripheralService.isPeripheralOrGpioUsedInPinout(peripheral)) {
			String tooltipText = PowerMsg.get().PERIPHERAL_ENABLED_TOOLTIP;
			// Any name containing "GPIO" gets the GPIO tooltip instead of the peripheral one.
			if (peripheral.contains("GPIO")) {
				tooltipText = PowerMsg.get().GPIO_ENABLED_TOOLTIP;
			}
			peripheralNameLabel.setForeground(GraphicalSetting.getEnabledPeripheralColor());
			peripheralNameLabel.setToolTipText(tooltipText);
		}
		if (!peripheralNameLabel.getForeground().equals(GraphicalSetting.getEnabledPeripheralColor())) {
			//peripheral with mode <enable> added into enabled peripherals panel :
			if (peripheral.endsWith("*")){
				peripheralNameLabel.setForeground(GraphicalSetting.getLabelBlueColor());
			}
		}
		return peripheralNameLabel;
	}

	private Core getPeripheralCoreWithoutDomain(String peripheral) {
		// Defaults to the destination core, so a name held by neither core resolves to the
		// destination and its removal changes nothing.
		Core core = destinationCoreWithoutDomain;
		if (peripheralService.getPeripherals(originCoreWithoutDomain.getPanel()).contains(peripheral)) {
			core = originCoreWithoutDomain;
		}
		return core;
	}

	/**
	 * get the unselected peripheral node. If it is also in enabled peripheral panel, we remove it from it
	 * @param peripheral the peripheral name
	 */
	private void removePeripheral(String peripheral) {
		// The name leaves the enabled set first, whatever the variant does next.
		this.enabledPeripherals.remove(peripheral);
		switch(variant) {
		case 1:
		case 2:
			// In variants 1 and 2 the domain removal is gated by
			// PowerInfo.isNotABridgeWithAutoSelection.
			if (powerInfo.isNotABridgeWithAutoSelection(peripheral)) {
				peripheralService.getPeripheralDomain(domains, peripheral).removePeripheral(peripheral);
			}
			break;
		case 3:
			getPeripheralCoreWithoutDomain(peripheral).removePeripheral(getPeripheralCoreWithoutDomain(peripheral).getPeripheral(peripheral));
			// Both core panels are refreshed, because the bubble may have come from either of
			// them.
			destinationCoreWithoutDomain.getPanel().updateUI();
			originCoreWithoutDomain.getPanel().updateUI();
			break;
		case 4:
			// Variant 4 checks the name in the single panel before delegating the removal to
			// PeripheralService.
			if (peripheralService.getPeripherals(this.panel.getPanel()).contains(peripheral)) {
				peripheralService.removePeripheralFromBorderedPanel(this.panel, peripheral);
			}
			break;
		default:
			break;
		}
	}

}
