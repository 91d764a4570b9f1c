/*
 * Hosts the power consumption calculator as a plugin view: getUI lazily builds a panel holding a
 * custom menu bar and a PowerPanel, then registers the view for project events from MxSystem.
 * propertyChange rebuilds that panel for the newly opened MCU when its family is in a fixed list,
 * and the build result gates configuration save, load and PDF report output. Menu items forward
 * clicks to the PowerOutPanel obtained from the PowerPanel at click time. activatePlugin and
 * deactivatePlugin hide and later restore the main frame's output tab while showing or hiding the
 * menu. getUI must run before activation or any menu use, since those paths dereference the panel
 * and menu it creates.
 */
package com.st.microxplorer.plugins.power;

import com.lowagie.text.Document;
import com.st.components.util.UtilMem;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.importproject.ImportSettingOption;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.power.gui.PowerPanel;
import com.st.microxplorer.plugins.power.gui.common.PowerIconsList;
import com.st.microxplorer.plugins.power.gui.powerout.PowerOutPanel;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.userpreference.UserPreferences;
import com.st.microxplorer.userpreference.UserPreferencesMenuTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/** Plugin View. */
public final class PowerPluginView extends PluginView implements PropertyChangeListener {
	// ============================================================================================================
	// Constants.
	// ============================================================================================================
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(PowerPluginView.class.getName());
	
	/**
	 * Top-level menu built in createPCCMenu; updateMenuAndToolBar shows or hides it together with
	 * the menu bar.
	 */
	private JMenu pccCustomMenu;
	/**
	 * Menu items are static, so every createPCCMenu call overwrites them and propertyChange
	 * toggles whichever items were built last; the two checker fields hold JCheckBoxMenuItem
	 * instances, which is why their isSelected reflects the check mark.
	 */
	public static JMenuItem undoMenuItem;
	public static JMenuItem redoMenuItem;
	public static JMenuItem loadSequenceMenuItem;
	public static JMenuItem saveSequenceMenuItem;
	public static JMenuItem deleteSequenceMenuItem;
	public static JMenuItem compareSequenceMenuItem;
	public static JMenuItem displaySequenceMenuItem;
	public static JMenuItem transitionsCheckerMenuItem;
	public static JMenuItem transitionsSmpsCheckerMenuItem;

	/**
	 * Created only in getUI and null until then; every menu listener and propertyChange
	 * dereference it.
	 */
	private PowerPanel powerOutPanel = null;

	
	/**
	 * Starts true, so save, load and PDF output go through before any project change; each
	 * supported-family build in propertyChange replaces it with the build result.
	 */
	private boolean isPowerOutPanelBuildSuccessfull = true;

	/**
	 * Output-tab visibility recorded in activatePlugin and restored in deactivatePlugin.
	 */
	private boolean outputTabVisible;
	private MainPanel mainCubeMxPanel;
	private JPanel menuPanel;
	private JPanel mainPanel;
	private JMenuBar menuBar;
	/**
	 * Static and lazily filled by getPCCImportOptions, so all instances share the same single
	 * option and its availability flag.
	 */
	private static List<ImportSettingOption> importOptions;
	static ResourceBundle resourceBundle;
	
	private static final String BUNDLE_BASENAME = "com.st.microxplorer.plugins.power.PCC";
	
    // ============================================================================================================
    // Methods.
    // ============================================================================================================
    /** Constructor */
    public PowerPluginView() {
        super();
        
        // Loaded for the default locale; the field is static, so the bundle from the most recently
        // constructed view is the one shared.
        resourceBundle = ResourceBundle.getBundle(BUNDLE_BASENAME, Locale.getDefault());
        
		this.isTool = true;
		this.tooltipText = "Power Consumption Calculator";
    }

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events whose source is an Mcu or MxSystem are handled. Property names are compared
		// exactly, and any name other than the two project events does nothing.
		if (evt.getSource() instanceof Mcu || evt.getSource() instanceof MxSystem) {	
			if (evt.getPropertyName().equals("EventMxSystemChangeProject")) {
				String series = MxSystem.getMxMcu()
									.getFamily();

				// The shared sequence table is cleared before the rebuild whether or not the new
				// family is supported, so nothing from the previous project carries over.
				SharedServices.currentSequenceTable = null;
				// Example: a project on family STM32G4 rebuilds the panel from the current MCU's
				// family, sub-family, internal name and name; a family outside the list only
				// empties the panel.
				if (isSeriesSupported(series)) {
					UtilMem.printUsedHeapMemory("Before build in PCC");
					// The returned flag is kept in the field, so later saveConfig, loadConfig and
					// generatePdfReport calls skip the panel when this build failed.
					isPowerOutPanelBuildSuccessfull = powerOutPanel.build(series, MxSystem.getMxMcu()
																			                .getMcuSubFamily(), MxSystem.getMxMcu().getInternalName(), MxSystem.getMxMcu().getName());
					if (isPowerOutPanelBuildSuccessfull) {
						String mcu = MxSystem.getMxMcu()
												.getName();
						// The SMPS checker item is shown only when the power data reports the
						// current MCU name as having SMPS, and hidden otherwise, so it is set
						// afresh for each project.
						if (PowerInfo.getPowerInfo()
							.isMcuWithSmps(mcu)) {
							transitionsSmpsCheckerMenuItem.setVisible(true);
						} else {
							transitionsSmpsCheckerMenuItem.setVisible(false);
						}
						// When the transition checker is supported, the item is enabled,
						// pre-checked and the panel is told the checker is on; otherwise the item
						// is disabled, unchecked and given an explanatory tooltip, and the panel
						// is not called.
						if (PowerInfo.getPowerInfo()
							.isTransitionCheckerSupported()) {
							transitionsCheckerMenuItem.setEnabled(true);
							transitionsCheckerMenuItem.setSelected(true);
							transitionsCheckerMenuItem.setToolTipText(null);
							powerOutPanel.getPowerOutPanel()
										.checkerMenuListener(true);
						} else {
							transitionsCheckerMenuItem.setEnabled(false);
							transitionsCheckerMenuItem.setSelected(false);
							transitionsCheckerMenuItem.setToolTipText(PowerMsg.get().ONLY_L_SERIES_TOOLTIP);
						}
						
					} 						
					UtilMem.printUsedHeapMemory("After build in PCC");
				} else {
					// Unsupported family: all panel content is removed, and the repaint below then
					// shows it empty.
					powerOutPanel.removeAll();
				}

				powerOutPanel.repaint();

			} else if (evt.getPropertyName()
						.equals("EventMxSystemCloseProject")) {
				// Closing a project only clears the shared sequence table; the panel content is
				// left as it is.
				SharedServices.currentSequenceTable = null;
			}			
		}
	}

	/**
	 * Exact, case-sensitive match on the family string across fourteen families: "STM32L4" returns
	 * true, while "STM32L5" or "stm32l4" return false.
	 */
	private boolean isSeriesSupported(String series) {
		switch(series) {
				case "STM32L0":
				case "STM32L1":
				case "STM32L4":
				case "STM32F0":
				case "STM32F1": 
				case "STM32F2":
				case "STM32F3":
				case "STM32F4":
				case "STM32F7":
				case "STM32G0":
				case "STM32H7":
                case "STM32WB":
				case "STM32MP1":
				case "STM32G4":				
					return true;
				default:
					return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.st.microxplorer.plugin.PluginView#addToToolBar(com.st.microxplorer.plugin.
	 * IPluginToolBar)
	 */
	@Override
	public void addToToolBar(IPluginToolBar toolbar) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.st.microxplorer.plugin.PluginView#addToMenuBar(com.st.microxplorer.plugin.
	 * IPluginMenuBar)
	 */
	@Override
	public void addToMenuBar(IPluginMenuBar menu) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.st.microxplorer.plugin.PluginView#addToOutputTab(javax.swing.JTabbedPane)
	 */
	@Override
	public void addToOutputTab(JTabbedPane outputTab) {
	}

    // ============================================================================================================
    // Implementation : IPluginView
    // ============================================================================================================	
	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#getName()
	 */
	@Override
	public String getName() {
		return "PCC";
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#getUI()
	 */
	@Override
	public Component getUI() {
		// Builds the UI once; later calls return the same mainPanel, so the view registers itself
		// as a listener only once.
		if(powerOutPanel == null) {
			this.mainPanel  = new JPanel(new BorderLayout());

			// Must run before menuPanel is added below, since it creates menuPanel and menuBar.
			createPCCMenu();
			
			powerOutPanel = new PowerPanel(parentPanel);
			
			mainPanel.add(menuPanel, BorderLayout.NORTH);
			// The panel is added first and the view registers for project events only afterwards,
			// so propertyChange always finds a non-null powerOutPanel.
			mainPanel.add(powerOutPanel, BorderLayout.CENTER);
			
			//register as listener for project change
			MxSystem.getMxSystem()
					.addPropertyChangeListener(this);
		}
		return this.mainPanel;
	}
	

	/**
	 * Creates the Power Consumption Calculator menu.
	 */
	private void createPCCMenu() {
		// Icons for the menu entries, all drawn at the plugin's common icon size.
		Icon Undo = PowerIconsList.Undo.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);
		Icon Redo = PowerIconsList.Redo.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);
		Icon LoadSequence = PowerIconsList.Open.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);		
		Icon SaveSequence = PowerIconsList.Save.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);		
		Icon DeleteSequence = PowerIconsList.DeleteSequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);
		Icon DisplaySequence = PowerIconsList.DisplaySequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);
		Icon CompareSequence = PowerIconsList.CompareSequence.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);
		// Build the context menu bar.		
		menuPanel = new JPanel();
		menuPanel.setBackground(STGraphicChart.LightBlue.getColor());
		menuBar = new JMenuBar();
		menuBar.setBackground(STGraphicChart.LightBlue.getColor());
		menuBar.setForeground(STGraphicChart.WhiteFG.getColor());
		// Plan menu.		
		pccCustomMenu = new JMenu(PowerMsg.get().POWER_MENU);			
		pccCustomMenu.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		pccCustomMenu.setVisible(true);
		pccCustomMenu.setForeground(STGraphicChart.WhiteFG.getColor());
		pccCustomMenu.setBackground(STGraphicChart.LightBlue.getColor());
		pccCustomMenu.setOpaque(true);
		pccCustomMenu.setIcon(IconsList.Menu.getIcon(20, 20));
		pccCustomMenu.setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Menu listener.
		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Swaps to the open-menu icon while the menu is selected or armed, and once it is
				// neither, restores the closed icon and the light blue background with white text,
				// undoing the hover colors that mouseListener applies.
				if (e.getSource() instanceof JMenu) {
					JMenu item = (JMenu) e.getSource();
					if (item.isSelected() || item.isArmed()) {
						item.setIcon(IconsList.MenuOpen.getIcon(20, 20));
						
					} else {
						item.setBackground(STGraphicChart.LightBlue.getColor());
						item.setForeground(STGraphicChart.WhiteFG.getColor());
						item.setIcon(IconsList.Menu.getIcon(20, 20));
					}
				}
			}
		};
		pccCustomMenu.addChangeListener(changeListener);
		// Undo and redo get Ctrl+Z and Ctrl+Y accelerators; like the other items, they delegate to
		// listener fields that resolve the PowerOutPanel only when clicked.
		undoMenuItem = new JMenuItem(PowerMsg.get().UNDO_MENU,Undo);				
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		undoMenuItem.setToolTipText(PowerMsg.get().UNDO_TOOLTIP);
		undoMenuItem.addActionListener(undoListener );		
		pccCustomMenu.add(undoMenuItem );		
		
		redoMenuItem = new JMenuItem(PowerMsg.get().REDO_NEMU,Redo);				
		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		redoMenuItem.setToolTipText(PowerMsg.get().REDO_TOOLTIP);
		redoMenuItem.addActionListener(redoListener );
		pccCustomMenu.add(redoMenuItem );		
		
		pccCustomMenu.addSeparator();
		
		loadSequenceMenuItem = new JMenuItem(PowerMsg.get().LOAD_SEQ,LoadSequence);
		loadSequenceMenuItem.addActionListener(loadSequenceListener);
		pccCustomMenu.add(loadSequenceMenuItem);

		saveSequenceMenuItem = new JMenuItem(PowerMsg.get().SAVE_SEQ,SaveSequence);
		saveSequenceMenuItem.addActionListener(saveSequenceListener);
		pccCustomMenu.add(saveSequenceMenuItem);
		
		
		deleteSequenceMenuItem = new JMenuItem(PowerMsg.get().DELETE_SEQ_MENU,DeleteSequence);				
		deleteSequenceMenuItem.addActionListener(deleteSequenceListener);
		pccCustomMenu.add(deleteSequenceMenuItem);

		displaySequenceMenuItem = new JMenuItem(PowerMsg.get().DISPLAY_SEQ_MENU, DisplaySequence);
		displaySequenceMenuItem.addActionListener(displaySequenceListener);		
		pccCustomMenu.add(displaySequenceMenuItem);
		
		compareSequenceMenuItem = new JMenuItem(PowerMsg.get().COMPARE_SEQ_MENU, CompareSequence);
		compareSequenceMenuItem.addActionListener(compareSequenceListener);
		pccCustomMenu.add(compareSequenceMenuItem);

		pccCustomMenu.addSeparator();
		
		// Check-box items: their listeners pass the item's current check state to the panel rather
		// than triggering a fixed action.
		transitionsCheckerMenuItem = new JCheckBoxMenuItem(PowerMsg.get().TRANSITIONS_CHECKER_MENU);
		transitionsCheckerMenuItem.addActionListener(transitionsCheckerListener);
		pccCustomMenu.add(transitionsCheckerMenuItem);
		
		transitionsSmpsCheckerMenuItem = new JCheckBoxMenuItem(PowerMsg.get().TRANSITIONS_SMPS_CHECKER_MENU);
		// This listener reads the static field, so it acts on whichever SMPS item was built most
		// recently.
		transitionsSmpsCheckerMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				powerOutPanel.getPowerOutPanel()
							.checkerMenuSmpsListener(transitionsSmpsCheckerMenuItem.isSelected());
			}
		});
		pccCustomMenu.add(transitionsSmpsCheckerMenuItem);
		

		// Resize.
		undoMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		redoMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		loadSequenceMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		saveSequenceMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		deleteSequenceMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		compareSequenceMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		displaySequenceMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		transitionsCheckerMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		transitionsSmpsCheckerMenuItem.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
		// Listener.
		pccCustomMenu.addMouseListener(mouseListener);
		// Actives.				
		menuBar.add(pccCustomMenu);
		menuBar.setForeground(STGraphicChart.WhiteFG.getColor());
		menuPanel.add(menuBar);
	}
	
	/** Mouse listener of the PCC menu. */
	private MouseListener mouseListener = new MouseListener() {
		@Override
		public void mouseClicked(final MouseEvent e) {
			
		}

		@Override
		public void mousePressed(final MouseEvent e) {
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			// Hover styling applies only while the menu is neither selected nor armed, so an open
			// menu keeps the look set by the change listener; leaving restores the light blue
			// background, white text and closed icon.
			if (e.getComponent() instanceof JMenu && !((JMenu) e.getComponent()).isSelected() && !((JMenu) e.getComponent()).isArmed() ) {
				((JMenu) e.getComponent()).setBackground(STGraphicChart.LightBlue.getColor());
				((JMenu) e.getComponent()).setForeground(STGraphicChart.WhiteFG.getColor());
				((JMenu) e.getComponent()).setIcon(IconsList.Menu.getIcon(20, 20));
				
			}
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
			// Entering inverts the colors, with a white background and light blue text, and shows
			// the blue menu icon.
			if (e.getComponent() instanceof JMenu && !((JMenu) e.getComponent()).isSelected() && !((JMenu) e.getComponent()).isArmed() ) {
				((JMenu) e.getComponent()).setBackground(STGraphicChart.WhiteFG.getColor());
				((JMenu) e.getComponent()).setForeground(STGraphicChart.LightBlue.getColor());
				((JMenu) e.getComponent()).setIcon(IconsList.MenuBlue.getIcon(20, 20));
				
			}
		}
		
	};
	
	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#addToRibbonBar(com.st.microxplorer.plugin.IPluginRibbonBar)
	 */
	@Override
	public void addToRibbonBar(IPluginRibbonBar ribbon) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.st.microxplorer.plugin.PluginView#UpdateRibbonBar(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl,
			String newConfigurationButtonLbl) {
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#getPathName()
	 */
	@Override
	public String getPathName() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#getViewName()
	 */
	@Override
	public String getViewName() {
		return "PCC";
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#isVisible()
	 */
	@Override
	public boolean isVisible() {
		// Reports visible in every case, regardless of activation state.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#resize()
	 */
	@Override
	public void resize() {
	}

	/* (non-Javadoc)
	 * @see com.st.microxplorer.plugin.PluginView#getSpecificTask(int, java.lang.Object)
	 */
	@Override
	public Object getSpecificTask(int taskType, Object paramTask){
		// Task 1 with a Boolean parameter returns the import option list; task 2 with a String
		// path marks the option available and returns null. Any other task number, or a parameter
		// of the wrong type, also returns null.
		switch (taskType) {
		// Request for the importable options.
		case 1 :
			 if (paramTask instanceof Boolean) {
				return getPCCImportOptions();				 
			 }
			 break;
		// Check the import of the given ioc file.
		case 2:
			if (paramTask instanceof String) {
				String iocpath = (String)paramTask;
				checkPCCImport(iocpath);				
			}
			break;
		default: break;
		}
		return null;
	}	
	
	/**
	 * @return list of importable options
	 */
	private List<ImportSettingOption> getPCCImportOptions(){
		// Built once and then reused, so every call returns the same option object, keeping any
		// availability already set on it.
		if (importOptions == null) {
			importOptions = new ArrayList<>();
			
			String pccOptionDescription = "Import Power Consumption Calculator Settings";
			ImportSettingOption importPCCOption = new ImportSettingOption(pccOptionDescription);
			importOptions.add(importPCCOption);
		}
		return importOptions;
	}
		
	
	/**
	 * check if option is available for import
	 * @param ioPath
	 */
	private void checkPCCImport(String ioPath) {
		// Reads the first option of the shared static list, so getPCCImportOptions (task 1) has to
		// have run first; the option is marked available regardless of the given path.
		ImportSettingOption option = importOptions.get(0);
		Set<String> diags = new HashSet<>();
		option.setAvailable(true);
		diags.add(PowerMsg.get().IMPORT_ACROSS_SERIES_MESSAGE);
	}

    // ============================================================================================================
    // Implementation : ISummaryData
    // ============================================================================================================
	// CHECKSTYLE:OFF
    /*
     * (non-Javadoc)
     * @see com.st.microxplorer.plugin.ISummaryData#saveConfig(java.lang.String)
     */
	// CHECKSTYLE:ON
    @Override
    public void saveConfig(String iPath) {
		// Saving is skipped when the last panel build failed; the path argument is not passed on
		// to the panel.
		if(isPowerOutPanelBuildSuccessfull) {
			powerOutPanel.saveConfig();
		}
    }

	// CHECKSTYLE:OFF
    /*
     * (non-Javadoc)
     * @see com.st.microxplorer.plugin.ISummaryData#loadConfig(java.lang.String)
     */
	// CHECKSTYLE:ON
    @Override
    public void loadConfig(String iPath) {
		Traces.debugTrace("[PowerPluginView/loadConfig] Load config...");

		// Same build gate as saveConfig, but here the path is forwarded to the panel.
		if(isPowerOutPanelBuildSuccessfull) {
			powerOutPanel.loadConfig(iPath);
		}
					 
    }
    
    @Override
    public void skipToError(String iErrorMessage) {
		// Do nothing
    }

    @Override
    public void activatePlugin() {
  		// Records the current output-tab visibility before hiding the tab, so deactivatePlugin can
  		// put it back as it was.
  		mainCubeMxPanel = MicroXplorer.getIMainFrame().getMainPanel();
  		
    	// Save state.
  		outputTabVisible = mainCubeMxPanel.isOutputTabVisible();

		// Tab visibility.
  		mainCubeMxPanel.setOutputTabVisible(false);
  		
    	// update menu & toolbar
 		updateMenuAndToolBar(true);
    }

    /**
     * The null check covers deactivation without a prior activation, when no visibility was saved;
     * the menu is hidden in either case.
     */
    @Override
    public void deactivatePlugin() {
    	// Check state.
		if (mainCubeMxPanel != null) {
			 // Default state of the output tab.
			 mainCubeMxPanel.showOutputTab(outputTabVisible);
		} 
		// update menu & toolbar
		updateMenuAndToolBar(false);
    }
    
    /**
     * Activate or desactivate the custom menu and toolbar
     */
    private void updateMenuAndToolBar(boolean isVisible) {
		// Requires createPCCMenu to have run through getUI, since both fields are created there.
		pccCustomMenu.setVisible(isVisible);
		menuBar.setVisible(isVisible);
    }
    
	
    /**
     * Each menu listener fetches the PowerOutPanel on every click rather than caching it, so it
     * always targets the panel held by the current powerOutPanel.
     */
    private ActionListener undoListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.undo();
		}
    };
        
    private ActionListener redoListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.redo();
		}
    };

	private ActionListener loadSequenceListener = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent iEvent) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.loadSequence();
		}
	};
	
	private ActionListener saveSequenceListener = new ActionListener() {
		@Override
		public void actionPerformed(final ActionEvent iEvent) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.saveSequence();
		}
	};

	private ActionListener deleteSequenceListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.deleteSequence();
		}
	};

	private ActionListener displaySequenceListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.externalDisplayOfCurrentSequence();
		}
	};
	
	private ActionListener compareSequenceListener = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			PowerOutPanel powerOut = powerOutPanel.getPowerOutPanel();
			powerOut.compareSequence();
		}
	};

	private ActionListener transitionsCheckerListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The check state after the click is traced and forwarded, so the panel turns the
			// transition checker on or off to match the item.
			Traces.debugTrace("selected: " + transitionsCheckerMenuItem.isSelected());
			powerOutPanel.getPowerOutPanel()
						.checkerMenuListener(transitionsCheckerMenuItem.isSelected());
		}
	};

	
    // ============================================================================================================
    // Implementation : IImportData
    // ============================================================================================================    
    // CHECKSTYLE:OFF
	@Override
	public void importConfig(String iConfigPath) {
		// Progress messages on the output console bracket the import; unlike save and load, this
		// path does not check the build flag.
		Traces.debugTrace("[PowerPluginView] IMPORT CONFIG DU PCC: " + iConfigPath);
		MxSystem.output().printMessage(PowerMsg.get().IMPORTING_PCC_MESSAGE);
		powerOutPanel.importConfig(iConfigPath);
		MxSystem.output().printMessage(PowerMsg.get().IMPORTING_PCC_DONE_MESSAGE);
	}  
	

    // ============================================================================================================
    // Implementation : IReportData
    // ============================================================================================================
	// CHECKSTYLE:OFF
	/*
	 * (non-Javadoc)
	 * @see com.st.microxplorer.plugin.IReportData#generatePdfReport(com.lowagie.text.Document, int)
	 */
	// CHECKSTYLE:ON
	@Override
	public int generatePdfReport(Document iDocument, int chapNum) {
		// Chapter numbering example: with chapNum 3 the panel writes chapter 4 and 4 is returned;
		// after a failed build nothing is written and 3 is returned, leaving the count unchanged.
		if(isPowerOutPanelBuildSuccessfull) {
			powerOutPanel.generatePdfReport(iDocument, chapNum + 1);
			return chapNum + 1;
		} else {
			return chapNum;
		}
	}
	

	// CHECKSTYLE:OFF
	/*
	 * (non-Javadoc)
	 * @see com.st.microxplorer.plugin.IReportData#generateTextReport(java.io.PrintWriter)
	 */
	// CHECKSTYLE:ON
	@Override
	public boolean generateTextReport(PrintWriter iBufferedWriter) {
		// Writes nothing to the writer and reports true.
		return true;
	}

    // ============================================================================================================
    // Implementation : IExportData
    // ============================================================================================================
	
	@Override
	public void addToUserPreferences(UserPreferences userPreferences) {
		new UserPreferencesMenuTab() {
			JPanel panel = new JPanel();
			@Override
			public ActionListener initializeGui() {
				return null;
			}
			
			JCheckBox checkBox = new JCheckBox("some config");
			boolean state = false;
			
			@Override
			public JPanel getPanel() {
				panel.add(checkBox);
				return panel;
			}

			@Override
			public String getTitle() {
				return "PCC";
			}

			@Override
			public int getTabIndex() {
				return 0;
			}

			@Override
			public ActionListener commitChanges() {
				// commitChanges copies the check box into state, and cancelChanges puts the box
				// back to the last committed state, so the two stay paired.
				return new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						state = checkBox.isSelected();						
					}
				};
			}

			@Override
			public ActionListener cancelChanges() {
				return new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						checkBox.setSelected(state);
						
					}
				};
			}
		};		
		
	}
	

}
