/*
 * Holds the power plug-in's user-visible text as one object whose public String fields are filled
 * from a resource bundle by reflection. When the class is first initialized, the static
 * initializer builds the single instance: it walks every key the bundle reports and writes that
 * key's value into the declared field with the same name, and callers then read fields through
 * get(). Keys without a field, and values that cannot be stored, are logged through Traces and
 * skipped, so one bad entry never stops the load. Fields that no key matches keep null.
 */
package com.st.microxplorer.plugins.power;

import com.st.microxplorer.plugins.power.util.Traces;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class contains the strings and messages localized with the resource bundle for power plug-in
 * Usage : PowerMsg.get().ENGLISH_MESSAGE;
 */
public final class PowerMsg {

	/**
	 * Private so that createInstanceFromProperties is the only place an instance is made; an
	 * instance created any other way would have every message field null.
	 */
	private PowerMsg() {
	}

	// Tooltips of the Graphical User Interface
	public String UNDO_TOOLTIP;
	/**
	 * Each field name is also its bundle key. createInstanceFromProperties resolves keys with
	 * getDeclaredField, so renaming a field, or changing one character or its case, without the
	 * same change in every properties file leaves the field null and logs the key as missing.
	 */
	public String REDO_TOOLTIP;
	/**
	 * Fields must stay non-final. A final field needs an initializer, and Field.set on a final
	 * instance field throws IllegalAccessException. The generic catch would log that, and the
	 * field would keep its initializer text instead of the bundle text.
	 */
	public String DS_TOOLTIP;
	/**
	 * The declared type has to accept what bundle.getObject returns. A value of an incompatible
	 * type makes Field.set throw IllegalArgumentException, which is logged and skipped.
	 * Properties-based bundles supply String values.
	 */
	public String BATTERIES_IN_SERIES_TOOLTIP;
	public String BATTERIES_IN_PARALLEL_TOOLTIP;
	public String TOTAL_SEQ_TIME_TANMAX_TOOLTIP;
	public String TOTAL_SEQ_TIME_TOOLTIP;
	public String DS_LINK_TOOLTIP;
	public String SERIES_LINK_TOOLTIP;
	public String RED_FLAG_ON_IMPORT_TOOLTIP;
	public String BLUE_FLAG_ON_IMPORT_TOOLTIP;
	public String CONSO_BLUE_WARNING_TOOLTIP;
	public String ONLY_L_SERIES_TOOLTIP;
	public String TRANSITIONS_CHECKER_LOG_ON_TOOLTIP;
	public String TRANSITIONS_CHECKER_LOG_OFF_TOOLTIP;
	public String AVERAGE_CONSO_ONLY_ON_STEPS_USING_BATTERY_TOOLTIP;
	public String LOAD_SEQ_TOOLTIP;
	public String SAVE_SEQ_TOOLTIP;
	public String DELETE_SEQ_TOOLTIP;
	public String DISPLAY_SEQ_TOOLTIP;
	public String COMPARE_SEQ_TOOLTIP;
	public String SELECT_VDD_TEMPERATURE_TOOLTIP;
	public String SELECT_STEP_TOOLTIP;
	public String DUPLICATE_STEP_TOOLTIP;
	public String DUPLICATE_STEP_DISABLED_TOOLTIP;
	public String ADD_STEP_TOOLTIP;
	public String DELETE_STEP_TOOLTIP;
	public String STEP_DOWN_TOOLTIP;
	public String STEP_UP_TOOLTIP;
	public String SELECT_STEP_TO_DELETE_TOOLTIP;
	public String MOVE_UP_STEP_TOOLTIP;
	public String MOVE_DOWN_STEP_TOOLTIP;
	public String MOVE_UP_IMPOSSIBLE_TOOLTIP;
	public String MOVE_DOWN_IMPOSSIBLE_TOOLTIP;
	public String BATTERY_NOT_GARANTEED_TOOLTIP;
	public String RESET_STEP_TOOLTIP;
	public String ENABLE_ALL_IPS_TOOLTIP;
	public String DISABLE_ALL_IPS_TOOLTIP;
	public String STEP_DURATION_TOOLTIP;
	public String EXTRA_CONSUMPTION_TOOLTIP;
	public String IMPORT_PINOUT_TOOLTIP;
	public String BUS_FREQUENCY_TOOLTIP;
	public String CPU_FREQUENCY_TOOLTIP;
	public String CPU1_FREQUENCY_TOOLTIP;
	public String CPU2_FREQUENCY_TOOLTIP;
	public String TA_MAX_LABEL_TOOLTIP;
	public String USER_CONSUMPTION_TOOLTIP;
	public String TA_MAX_VALUE_TOOLTIP;

	// Tooltips of the "Results" Panel
	public String SEQ_TABLE_HELP_NOTE;
	/**
	 * A field whose key is absent from the bundle chain stays null. Java string concatenation of
	 * that field then produces the literal text "null", and a method call on it throws
	 * NullPointerException.
	 */
	public String NOTE1_GRAPH_HELP_NOTE;
	public String NOTE2_GRAPH_HELP_NOTE;
	public String NOTE3_GRAPH_HELP_NOTE;
	public String COPY;
	public String SAVE_AS;
	public String ZOOM;
	public String PRINT;
	public String ZOOM_IN;
	public String INITIAL_DISPLAY;
	public String AFTER_ZOOM;

	// Buttons labels
	public String SELECT_BATTERY_BUTTON;
	/**
	 * The fields are public and writable, and get() hands out one shared instance. An assignment
	 * such as PowerMsg.get().OK_BUTTON = x therefore changes the label for every reader in the
	 * plug-in from then on.
	 */
	public String OK_BUTTON;
	public String ADD_BUTTON;
	public String CANCEL_BUTTON;
	public String CLOSE_BUTTON;
	public String SAVE_IN_FILE_BUTTON;
	public String LOG_BUTTON;
	public String KEEP_STEPS_BUTTON;
	public String REMOVE_STEPS_BUTTON;

	// Labels of the "MCU" Panel
	public String IN_SERIES_LABEL;
	/**
	 * ResourceBundle.getKeys also reports keys inherited from parent bundles, and getObject falls
	 * back to the parent. A key defined only in the base properties file still fills this field,
	 * using the base text.
	 */
	public String IN_PARALLEL_LABEL;
	public String AMBIENT_TEMPERATURE_LABEL;
	public String JUNCTION_TEMPERATURE_LABEL;
	public String VDD_LABEL;
	public String BATTERY_LIFE_LABEL;
	public String NO_BATTERY_LIFE_VALUE;
	public String BATTERIES_LABEL;
	public String AVERAGE_CONSO_LABEL;
	public String UC_LABEL;
	public String USER_FREQ_LABEL;
	public String INTERPOLATION_RANGES_LABEL;
	public String UNDEFINED_LABEL;
	public String STEP_POWER_MODES_LABEL;
	public String STEP_POWER_RANGE_LABEL;
	public String STEP_POWER_SCALE_LABEL;
	public String STEP_POWER_SUPPLY_LABEL;
	public String STEP_MEMORY_FETCH_TYPE_LABEL;
	public String STEP_FLASH_STATUS_LABEL;
	public String STEP_VDD_HTML_LABEL;
	public String STEP_VOLTAGE_SOURCE_LABEL;
	public String STEP_CLOCK_CONFIGURATION_LABEL;
	public String STEP_CLOCK_SOURCE_FREQUENCY_LABEL;
	public String STEP_AXI_FREQUENCY_LABEL;
	public String STEP_CPU_FREQUENCY_LABEL;
	public String STEP_BUS_FREQUENCY_LABEL;
	public String STEP_DURATION_LABEL;
	public String STEP_WAKEUP_TIME_LABEL;
	public String STEP_ADDITIONAL_CONSUMPTION_LABEL;
	public String AVERAGE_STEP_CONSUMPTION_LABEL;
	public String STEP_IP_CONSUMPTION_LABEL;
	public String STEP_CONSUMPTION_WITHOUT_IPS_LABEL;
	public String STEP_TA_MAX_LABEL;

	// Column headers of the "MCU" Panel tables (excepting disposition)
	public String RANGE_SCALE_COL_HEADER;
	/**
	 * Adding a message takes two steps: declare a field here, and add a key with exactly the same
	 * name to the properties. A field alone stays null; a key alone is logged as a missing field
	 * each time the instance is built.
	 */
	public String MEMORY_COL_HEADER;
	public String CPU_FREQ_COL_HEADER;
	public String SRC_FREQ_COL_HEADER;
	public String IPS_COL_HEADER;
	public String ADD_CURRENT_COL_HEADER;
	public String STEP_CURRENT_COL_HEADER;
	public String BATTERY_DATABASE_COL_HEADER;

	// Labels of the Tree associated to the available IPs
	public String IPS_NODE;

	// Labels of windows popping up on specific event
	public String AVAILABLE_BATTERIES_WINDOW;
	/**
	 * Removing a field while its key stays in the properties does not fail the load. It only adds
	 * one "Field missing" trace per build for that key.
	 */
	public String EDIT_BATTERY_WINDOW;
	public String SELECT_BATTERY_WINDOW;
	public String ADD_BATTERY_WINDOW;
	public String WARNING;
	public String WARNING_ON_SAVE_CHANGES_WINDOW;
	public String SAVE_CHANGES_WINDOW;
	public String ERROR_WINDOW;
	public String LOAD_UC_WINDOW;
	public String LOAD_SEQ_WINDOW;
	public String COMPARE_SEQ_WINDOW;
	public String SAVE_SEQ_WINDOW;
	public String CURRENT_SEQ_WINDOW;
	public String SAVE_BIS_CHANGES_WINDOW;
	public String LOG_TRANSITIONS_WINDOW;
	public String SEQ_LOADED_WINDOW;
	public String EDIT_STEP_WINDOW;
	public String NEW_STEP_WINDOW;
	public String DELETE_STEP_WINDOW;
	public String DUPLICATED_STEP_WINDOW;
	public String LOAD_SEQ_WARNING_WINDOW;
	public String PCC_SEQ_WINDOW;
	public String IMPOSSIBLE_STEP_ADDITION_WINDOW;
	public String IMPOSSIBLE_STEP_EDITION_WINDOW;

	// Header of the panels
	public String MCU_PANEL;
	/**
	 * The order of declaration and the grouping comments have no effect on loading. Fields are
	 * filled in whatever order the bundle enumerates its keys, and each assignment is independent
	 * of the others.
	 */
	public String INFO_NOTES_PANEL;
	public String HELP_PANEL;
	public String AVAILABLE_BATTERIES_PANEL;

	public String DISPLAY_SELECTION_PANEL;
	public String SEQUENCE_TABLE_BORDER_PANEL;
	public String RESULTS_CHART_PANEL;
	public String RESULTS_SUMMARY_PANEL;
	public String TRANSITIONS_CHECKER_PANEL;
	public String EXAMPLES_STRING;
	public String DUAL_CORE_STRING;
	public String MP1_STRING;
	public String MCU_SETTINGS_PANEL;
	public String WARNINGS_PANEL;
	public String WARNINGS_INFO_PANEL;

	/**
	 * The bundle text is stored exactly as read. Nothing here trims, formats or escapes it, so
	 * whatever markup or spacing the properties value contains reaches the field unchanged.
	 */
	public String POWER_MEMORY_BORDER;
	public String PERIPHERALS_BORDER;
	public String CLOCKS_BORDER;
	public String OPTIONAL_SETTINGS_BORDER;
	public String RESULTS_BORDER;

	// Menus and sub-menus
	public String POWER_MENU;

	public String REDO_NEMU;
	public String UNDO_MENU;
	public String DELETE_SEQ_MENU;
	public String DISPLAY_SEQ_MENU;
	public String COMPARE_SEQ_MENU;
	public String LOAD_CSV_MENU;
	public String SAVE_CSV_MENU;
	public String SHOW_UC_MENU;
	public String TRANSITIONS_CHECKER_MENU;
	public String STEPS_MENU;
	public String SEQUENCE_MENU;

	public String ADD_STEP;
	public String DELETE_STEP;
	public String DUPLICATE_STEP;
	public String STEP_UP;
	public String STEP_DOWN;
	public String SAVE_SEQ;
	public String LOAD_SEQ;
	public String RESULTS_FOR_SEQ_CHECKER;
	public String CHECK_TR_BTW_STEP_CHECKER;
	public String AND_STEP_CHECKER;
	public String TR_ALLOWED_CHECKER;
	public String TR_IMPOSSIBLE_CHECKER;
	public String POSSIBLE_NEXT_STEPS;

	// Messages displayed to the user
	public String SELECT_BATTERY_MESSAGE;
	public String VDD_RESET_WARNING_MESSAGE;
	public String URI_WARNING_MESSAGE;
	public String FILE_SAVED_MESSAGE;
	public String FILE_NOT_SAVED_MESSAGE;
	public String UNTITLED_FILENAME_MESSAGE;

	/**
	 * Only fields declared on PowerMsg itself are matched. getDeclaredField ignores inherited
	 * members, so moving fields into a superclass would make every key report as missing.
	 */
	public String MCU_NOT_SUPPORTED_MESSAGE;
	public String MCU_NOT_SUPPORTED_CORRUPTED_FILE_MESSAGE;
	public String MCU_NOT_SUPPORTED_IN_DB_MESSAGE;
	public String NOT_SET_MESSAGE;
	public String IMPORT_ACROSS_SERIES_MESSAGE;
	public String IMPORTING_PCC_MESSAGE;
	public String IMPORTING_PCC_DONE_MESSAGE;
	public String DELETE_SEQUENCE_WARNING;
	public String DELETE_SEQUENCE_WARNING_MESSAGE;
	public String OVERWRITE_FILE_WARNING_MESSAGE;
	public String SEQ_WELL_GENERATED_WARNING_MESSAGE;
	public String SEQ_NOT_GENERATED_ERROR_MESSAGE;
	public String EMPTY_SEQ_WARNING;

	public String UPDATE_DURING_SEQ_LOAD_MESSAGE;
	public String SELECTED_STEP_DELETION_MESSAGE;
	public String SELECTED_STEP_DUPLICATION_MESSAGE;

	public String NO_STEP_USING_SELECTED_BATTERY_MESSAGE;

	// Messages used to log the WF processing
	public String SEQ_IS_FOR_MESSAGE;
	public String CUBE_VERSION_MESSAGE;
	/**
	 * Field values are assigned during class initialization. The JVM completes class
	 * initialization before any thread can use the class, so every thread calling get() sees these
	 * values. Later writes to the public fields carry no such guarantee.
	 */
	public String LOAD_SEQ_MESSAGE;
	public String READY_FOR_UPDATE_MESSAGE;
	public String MCU_IDENTICAL_MESSAGE;
	public String WHILE_MCU_MESSAGE;
	public String LOAD_MCU_MESSAGE;
	public String ADDING_STEP_MESSAGE;
	public String POWER_MODE_MESSAGE;
	public String POWER_SCALE_MESSAGE;
	public String NOT_AVAILABLE_MESSAGE;
	public String FETCH_TYPE_MESSAGE;
	public String INTERPOLATED_STEP_MESSAGE;
	public String CPU_FREQ_MESSAGE;
	public String PARTIAL_LOAD_MESSAGE;
	public String CONSO_UPDATE_MESSAGE;
	public String VDD_UPDATE_MESSAGE;
	public String TAMAX_UPDATE_MESSAGE;
	public String AFTER_UPDATE_MESSAGE;
	public String READ_MESSAGE;
	public String REMOVED_MESSAGE;
	public String BEFORE_LOAD_MESSAGE;
	public String BEFORE_LOADING_EXMAPLE_START_MESSAGE;
	public String BEFORE_LOADING_EXMAPLE_END_MESSAGE;
	public String BATTERY_SELECTED_MESSAGE;
	public String SEEMS_NOT_COMPATIBLE_MESSAGE;
	public String DATA_UPDATED_MESSAGE;
	public String AND_LOADED_MESSAGE;
	public String NO_UPDATED_NEEDED_MESSAGE;
	public String NO_STEP_FOUND_MESSAGE;
	public String FETCHING_DATA_ERROR_MESSAGE;

	public String ERROR_OPENING_FILE_MESSAGE;
	public String ERROR_CLOSING_FILE_MESSAGE;
	public String WAS_NOT_FOUND_MESSAGE;
	public String FILE_NOT_FOUND_MESSAGE;

	// Messages used to state the content of the sequence table
	public String SEQ_MESSAGE;
	public String AT_MESSAGE;
	public String CURRENT_MESSAGE;
	public String CONSO_HIGHER_THAN_MAX_MESSAGE;
	public String OF_BATTERY_SELECTION_MESSAGE;
	public String MAX_VALUE_NULL_MESSAGE;
	public String NO_GARANTEE_MESSAGE;
	public String CONSO_LESS_THAN_MAX_MESSAGE;
	public String REDUCE_STEP_CONSO_MESSAGE;

	// Sentences added to the message asking for a default conso
	public String BAD_USER_CONSO_MESSAGE;
	public String INVALID_VALUE_MESSAGE;
	public String REVERT_VALUE_MESSAGE;
	public String BAD_FREQ_MESSAGE;
	public String VALID_VALUE_MESSAGE;

	public String BAD_DURATION_MESSAGE;
	public String GREATER_THAN_ZERO_MESSAGE;
	public String GREATER_THAN_HUNDRED_MILLION_MESSAGE;

	public String DMIPS_NOT_AVAILABLE_MESSAGE;
	public String IMPOSSIBLE_STEP_EDITION_MESSAGE;
	public String IMPOSSIBLE_STEP_ADDITION_MESSAGE;

	// General warning message for enabled IPs
	public String IP_WARNING_MSG_LINE1;
	public String IP_WARNING_MSG_LINE2;

	public String ANALOG;
	public String DIGITAL;

	// Legends, subtitles and titles of charts
	public String CONSUMPTION_LEGEND;
	public String TIME_LEGEND;
	public String TA_MAX_LEGEND;
	public String ALL_IPS_CONSO_TITLE;
	public String ALL_IPS_CONSO_LEGEND;
	public String ALL_IPS_NAMES_LEGEND;
	public String PIE_CONSO_DURATION_TITLE;
	public String PIE_BY_MODE_SUBTITLE;
	public String RUN_MODES_LEGEND; // Run modes (Run or Sleep).
	public String RUN_MODES_CONSO_LEGEND; // Consumption during run modes.
	public String LP_MODES_CONSO_LEGEND; // Consumption during LP modes.
	public String LP_MODES_LEGEND; // Low power modes (Run LP or Sleep LP)
	public String LP_RUN_MODES_LEGEND;
	public String FOR_LP_RUN_MODES_LEGEND;
	public String RUN_STEPS_LEGEND;
	public String LP_STEPS_LEGEND;
	public String SEQ_AVERAGE_CURRENT_LEGEND;
	public String AREA_TITLE;
	public String RUN_LP_PROFILE_TITLE;
	public String CONSO_PROFILE_BY_STEP_TITLE;
	public String TA_MAX_TITLE;
	public String SEQ_DURATION_PERCENTAGE_LEGEND;
	public String AVERAGE_CONSO_LEGEND;
	public String TA_MAX_BY_STEP_LEGEND;
	public String AVERAGE_TA_MAX_LEGEND;
	public String TA_MAX_LOW_LEGEND;
	public String TA_MAX_HIGH_LEGEND;
	public String IDD_BY_STEP_LEGEND;
	public String IDDCORE_BY_STEP_LEGEND;

	// Choices of chart plots like area charts, pie charts, category stacked bar charts
	public String ALL_STEPS_PLOT_CHOICE;
	public String RUN_LP_PLOT_CHOICE;
	public String RUN_LP_AREA_CHOICE;
	public String ALL_MODES_PIE3D_CHOICE;
	public String RUN_LP_PIE3D_CHOICE;
	public String ALL_IPS_CHOICE;
	public String MIXED_ANALOG_IPS_CHOICE;
	public String DIGITAL_IPS_CHOICE;
	public String TA_MAX_CHOICE;
	public String HORIZONTAL_CHART_CHOICE;
	public String VERTICAL_CHART_CHOICE;

	public String ALL_LEGEND;
	public String WITH_ANALOG_PART_LEGEND;

	/**
	 * The unit strings are looked up like every other field. When a key is absent they are null,
	 * and code that appends them to a number prints "null" in place of the unit.
	 */
	public String PERCENT_PER_MONTH_UNIT;
	public String MONTH_UNIT;
	public String YEAR_UNIT;
	public String DAY_UNIT;
	public String HOUR_UNIT;

	// Battery settings
	public String SERIES;
	public String LINE;
	public String MCU;
	public String DS;
	public String CAPACITY;
	public String SELF_DISCHARGE;
	public String NOMINAL_VOLTAGE;
	public String MAX_CONT;
	public String MAX_PULSE;
	public String BATTERY_NAME;

	public String PARAM_SELECTION;
	public String IDDHTML;
	public String IDDCOREHTML;
	public String VDDHTML;
	public String VDDCOREHTML;
	public String VDDHEADER;
	public String VDDCORE;

	public String BATTERY_SELECTION;
	public String BATTERY;
	public String STEP;
	public String MODE;
	public String VOLTAGE_SOURCE;
	public String CLOCK_CONFIG;
	public String AVERAGE_CURRENT;
	public String AVERAGE_IDDCORE;
	public String DURATION;
	public String DMIPS;
	public String TA_MAX;
	public String TA_AMBIENT;
	public String TJ_JUNCTION;

	public String CATEGORY;
	public String SEQ_TIME;
	public String AVERAGE_DMIPS;
	public String SEQUENCE;
	public String PERIPH;

	// Exported report headers
	public String PCC_REPORT;
	public String MCU_SELECTION_REPORT;
	public String TEMPERATURE_REPORT;
	public String CELLS_IN_SERIES_REPORT;
	public String CELLS_IN_PARALLEL_REPORT;
	public String RANGE_REPORT;
	public String FETCH_REPORT;
	public String CLOCK_CONFIG_REPORT;
	public String CLOCK_SOURCE_REPORT;
	public String CPU_FREQ_REPORT;
	public String IP_REPORT;
	public String ADDITIONAL_CONSO_REPORT;
	public String BATTERY_LIFE_REPORT;
	public String CHART_REPORT;

	public String CHECKER_ON_BOX;
	public String CHECKER_OFF_BOX;

	// Database labels
	public String DATABASE_DEFAULT_TYPE;
	public String DATABASE_USER_TYPE;

	// Comboboxes labels
	public String CHOOSE_ITEM;
	public String BATTERY_NOT_SET;
	public String DS_NOT_FOUND;
	public String MCU_NOT_FOUND;
	public String VDD_NOT_FOUND;
	public String BATTERY_NOT_FOUND;
	public String NO_BATTERY_SELECTED;
	public String IDD;
	public String IDDCORE;
	public String IDDA;
	public String VDDA;

	public String TXT_FILES_TYPE_CHOICE;
	public String PCS_FILES_TYPE_CHOICE;
	public String CSV_FILES_TYPE_CHOICE;
	public String IOC_FILES_TYPE_CHOICE;

	// Tableau string
	public String EDIT_BUTTON;
	public String BATTERIES_TABLE;
	public String USER_BATTERY;
	public String ADD_BATTERY_TOOLTIP;
	public String DELETE_BATTERY_TOOLTIP;
	public String EDIT_BATTERY_TOOLTIP;
	public String VDD_SELECTION;
	public String RESET_BATTERY_BUTTON;

	// Parameters that must be manually set by the user
	public String MAX_PULSE_CURRENT_NOT_USED;
	public String BATTERY_SELECTION_OPTIONAL;
	public String VDD_MUST_BE_SELECTED;
	public String YOU_MUST_CHOOSE_VDD;
	public String CHANGE;

	// SMPS lables
	public String USER_SMPS;
	public String ADD_SMPS_WINDOW;
	public String SELECT_SMPS_WINDOW;
	public String SMPS_SELECTION;
	public String SELECT_SMPS_MESSAGE;
	public String VIN;
	public String VOUT;
	public String OFFCURR;
	public String QCURR;
	public String EFFICIENCY;
	public String SMPS_NOT_USED;
	public String SMPS_USED;
	public String USE_SMPS;
	public String USED;
	public String SMPS_TABLE;
	public String SMPS;
	public String SMPS_MODE;
	public String NOT_USED;

	public String SMPS_RESET_WARNING_MESSAGE;
	public String SMPS_NOT_USED_TOOLTIP;
	public String SMPS_OFF_WARNING_MESSAGE;

	/**
	 * Lookup is case-sensitive. A properties key written in a different case from the field name,
	 * for example in lower case, matches no field and is logged as missing.
	 */
	public String TOOLTIP_CONSTRAINT_VIN;
	public String TOOLTIP_CONSTRAINT_OFFCURRENT;
	public String TOOLTIP_CONSTRAINT_QCURRENT;
	public String TOOLTIP_CONSTRAINT_VOUT;
	public String TOOLTIP_CONSTRAINT_EFFICIENCY;

	public String SMPS_OFF_TOOLTIP;
	public String SMPS_CONNECTED_TOOLTIP;
	public String SMPS_DISCONNECTED_TOOLTIP;

	public String TRANSITIONS_SMPS_CHECKER_PANEL;
	public String BATTERY_REMOVAL_WARNING_MESSAGE;
	public String SMPS_REMOVAL_WARNING_MESSAGE;

	public String DELETE_BATTERY_WINDOW;
	public String DELETE_SMPS_WINDOW;

	public String LOG_SMPS_CONCURRENT_CHANGES;
	public String LOG_SMPS_NO_POSSIBLE_MODE;
	public String LOG_SMPS_POSSIBLE_NEXT_MODE;

	public String ON;
	public String OFF;
	public String EDIT_SMPS_WINDOW;
	public String EDIT_SMPS_TOOLTIP;
	public String DELETE_SMPS_TOOLTIP;
	public String ADD_SMPS_TOOLTIP;

	public String SMPS_SEQUENCE_MUST_BE_EMPTY;

	public String SYSTEM_STATE;
	public String VOLTAGE_SCALE;
	public String DOMAIN1_MODE;
	public String DOMAIN1_CPU_MODE;
	public String DOMAIN2_MODE;
	public String DOMAIN2_CPU_MODE;
	public String DOMAIN3_MODE;
	public String WITHOUT_SMPS;

	// SMPS description
	public String SMPS_VIN_DESCRIPTION;
	public String SMPS_OFFCURRENT_DESCRIPTION;
	public String SMPS_QCURRENT_DESCRIPTION;
	public String SMPS_VOUT_DESCRIPTION;
	public String SMPS_EFFICIENCY_DESCRIPTION;
	public String SMPS_NAME_DESCRIPTION;
	public String QUIESCENT_CURRENT;

	// Tooltips power scheme window
	public String SMPS_POWER_SCHEME_TOOLTIP;
	public String SMPS_STATE_DIAGRAM_TOOLTIP;
	public String TRANSITION_STATE_DIAGRAM_TOOLTIP;

	// SMPS Checker
	public String SMPS_CHECKER_LOG_ON_TOOLTIP;
	public String SMPS_CHECKER_LOG_OFF_TOOLTIP;
	public String SMPS_CHECKER_STATE_DIAGRAM;

	public String SMPS_VDD_OR_VDD12;
	public String SMPS_VDD12;
	public String EXTERNAL;
	public String TYPE;
	public String SMPS_TYPE_DESCRIPTION;

	public String TRANSITIONS_SMPS_CHECKER_HELP;
	public String TRANSITION_CHECKER_HELP;

	public String SMPS_POWER_SCHEME_BUTTON;

	public String TRANSITIONS_SMPS_CHECKER_MENU;

	// Modulation of Vdd component H7A/B/V with DEFINE
	public String VDD_WITHOUT_HTML;

	// Modulation of Vin component H7A/B/V with DEFINE
	public String VIN_WITHOUT_HTML;

	/**
	 * Each field is filled separately from its own key. Adding the line below without a matching
	 * key leaves this group partly null, with no error beyond the missing-key behaviour already
	 * described.
	 */
	public String VOUT_WITHOUT_HTML;

	// Shark step descriptions
	public String SHARK_STEP_DIALOG_CONFIGURATION_BORDER_TITLE;
	public String STEP_DIALOG_SYSTEM_TITLE;
	public String SHARK_STEP_DIALOG_MEMORY_BORDER_TITLE;
	public String SHARK_STEP_DIALOG_VDD_BORDER_TITLE;
	public String SHARK_STEP_CPU_FREQUENCY_LABEL;
	public String SHARK_CLOCKS_BORDER;
	public String SHARK_SCALE;
	public String SHARK_CLOCK_FREQ;
	public String TO_BE_SET;
	public String DOMAIN;
	public String IP_RESET_H7_WARNING;
	public String ENABLED_MEMORY;

	public String DOMAIN1_MEMORY_FETCH;

	public String DOMAIN1_STEPDIALOG_TOOLTIP;
	public String DOMAIN2_STEPDIALOG_TOOLTIP;
	public String DOMAIN3_STEPDIALOG_TOOLTIP;

	public String DOMAIN_STEPDIALOG_TITLE;
	public String MP_STEPDIALOG_TITLE;

	public String ONLY_AVAILABLE_TRANSITION_SERIES_TOOLTIP;

	// H7B - Enhanced voltage scaling
	public String MAX_FREQ_ALLOWED_TOOLTIP;

	// H7B - CSleep
	public String CSLEEP_TOOLTIP;
	public String FOLLOWING_IP_MIGHT_DISABLE;
	public String FOLLOWING_IP_WILL_DISABLE;
	public String DO_YOU_WANT_TO_CONTINUE;

	// H7B - during Voltage Scaling between 1 to 3
	public String HIGH_VOS_TOOLTIP;
	public String LOW_VOS_TOOLTIP;
	public String VOLTAGE_SCALING_1_TO_3;
	public String VOLTAGE_SCALING_3_TO_5;
	public String TRANSITION_LIMITATION_H7;

	public String EX_START_TOOLTIP;
	public String EX_END_TOOLTIP;
	public String CENTER_EX_TITLE;
	public String SOUTH_EX_TITLE;

	public String LOAD_TXT;
	public String CLICK_TO_LOAD_TOOLTIP;

	// step view
	public String PERIPHERALS;
	public String FREQUENCY;
	public String FREQ;
	public String CONFIG;

	public String MODES_TRANSITIONS_STATE_DIAGRAM;
	public String PERIPHERAL_ENABLED_TOOLTIP;
	public String GPIO_ENABLED_TOOLTIP;
	public String WATTAGE;
	public String CONFIGURATION;
	public String EXAMPLE_BUTTON_TOOLTIP;

	/**
	 * Built once during class initialization from whatever PowerPluginView.resourceBundle holds at
	 * that moment; reassigning that static field later does not rebuild this instance. If building
	 * throws, for example because getKeys is called on a null bundle, class initialization fails
	 * with ExceptionInInitializerError. After that, every later use of PowerMsg fails with
	 * NoClassDefFoundError.
	 */
	private static final PowerMsg SINGLE_INSTANCE = createInstanceFromProperties(
			PowerPluginView.resourceBundle);

	/**
	 * Returns the instance built at class initialization, with no lazy creation or locking. Any
	 * call to get() is what first triggers that build, if no earlier use of PowerMsg has.
	 */
	public static PowerMsg get() {
		return SINGLE_INSTANCE;
	}

	/**
	 * Returns a fresh instance whose fields hold the bundle values for every key that names a
	 * declared, settable field. Every other field is left null. Per-key failures are logged and
	 * never thrown, so the method always returns an object.
	 */
	private static PowerMsg createInstanceFromProperties(ResourceBundle bundle) {
		// The trace records the JVM default locale. The bundle argument carries its own locale,
		// which this line does not read, so the two can differ.
		Traces.debugTrace("[PowerMsg] createInstanceFromProperties: " + Locale.getDefault().toString());
		Class <PowerMsg> msgClass = PowerMsg.class;
		PowerMsg messages = new PowerMsg();
		// getKeys covers the bundle and its parents, so keys in the base file and in
		// locale-specific files are all visited.
		Enumeration<String> bundleKeys = bundle.getKeys();
		while (bundleKeys.hasMoreElements()) {
			String currentKey = bundleKeys.nextElement();
			try {
				// getDeclaredField also finds private and static members declared here, including
				// SINGLE_INSTANCE. A key with that name would reach Field.set, which rejects the
				// static final field, and the generic catch below would log it.
				Field classField = msgClass.getDeclaredField(currentKey);
				// The calling class is PowerMsg itself, so Java access checks pass for its own
				// fields without setAccessible. Only a final field or a value of the wrong type
				// makes this call throw.
				classField.set(messages, bundle.getObject(currentKey));
			}
			catch (NoSuchFieldException e) {
				// Example: a key named FOO with no FOO field throws NoSuchFieldException here. The
				// key is written to the exception trace, and the loop moves on to the next key,
				// leaving other fields unaffected.
				Traces.exceptionTrace("[PowerMsg] createInstanceFromProperties : Field missing in PowerMsg class ==> " + currentKey);
			}
			catch (Exception e) {
				// This catch handles IllegalAccessException from final fields and
				// IllegalArgumentException from mismatched value types. Either way, the field
				// keeps its prior value and loading continues.
				Traces.exceptionTrace("[PowerMsg] createInstanceFromProperties : exception on ==> " + currentKey);
			}
		}
		// The instance is returned even if every key failed. Callers can tell which messages were
		// loaded only by checking for null fields.
		return messages;
	}

}
