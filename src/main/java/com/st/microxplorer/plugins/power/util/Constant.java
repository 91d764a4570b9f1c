/*
 * Holds the plugin's shared fixed values: file names and extensions, property keys, event names,
 * power-mode and sub-mode names with their display orders, peripheral and clock names, units, and
 * GUI fonts, colours and sizes. All are static fields set once, and the class cannot be
 * instantiated. Literal String and int fields are compile-time constants, which the compiler
 * inlines into the code that reads them. Reading one of them does not initialise the class, and
 * changing one means recompiling its readers. Fields computed by calls into the GUI and message
 * classes (icon, fonts, colours, sizes, RF_TITLE) and the lists are set when the class
 * initialises, so a failure in those calls surfaces as ExceptionInInitializerError.
 */
package com.st.microxplorer.plugins.power.util;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains the static parameters used in association with the PCC
 * MicroXplorer plugin
 */
public final class Constant {

	/**
	 * Throwing here, not just being private, also stops an instance being made through reflection;
	 * being final with a private constructor, the class can have no subclass either.
	 */
	private Constant() {
		throw new AssertionError();
	}

	/**
	 * A two-value enum, so a switch over it has exactly FROM_CONFIG_FILE and FROM_SEQUENCE_FILE to
	 * cover.
	 */
	public enum LoadFileType {
		FROM_CONFIG_FILE, FROM_SEQUENCE_FILE
	}

	/**
	 * Both folder strings start with a slash and have none at the end. The value of
	 * System.getProperty(USER_HOME_VAR) followed by PCC_USER_FOLDER and then POWER_PLUGIN_FOLDER
	 * therefore forms a path ending in /plugins/power with no doubled separator.
	 */
	public static final String PCC_USER_FOLDER = "/.stm32cubemx";
	public static final String POWER_PLUGIN_FOLDER = "/plugins/power";
	public static final String PCC_LOG_DIR = "PCC_LOGDIR";
	/**
	 * Obtained by a call during class initialisation, unlike the literals around it, so reading
	 * this field runs every static initializer in the class, including the font, colour and
	 * resizeInt calls further down.
	 */
	public static final Image ICON_IMAGE = IconsList.ProductIcon.getImage(32);// For Dialog window
	public static final String VERDANA_FONT = "Verdana";
	public static final String ARIAL_FONT = "Arial";
	public static final String SANSSERIF_FONT = "SansSerif";
	/**
	 * ICON_SIZE and SMALL_ICON_SIZE are raw numbers, not passed through STGuiConst.resizeInt like
	 * the panel sizes below.
	 */
	public static final int ICON_SIZE = 21;
	public static final int SMALL_ICON_SIZE = 15;
	/**
	 * A String.format pattern with one %s: String.format(UNDERLIGNED_TXT, "Vdd") gives
	 * <HTML><U>Vdd</U></HTML>, which Swing components render as underlined text. The argument is
	 * inserted without escaping, so a < or & inside it is read as markup.
	 */
	public static final String UNDERLIGNED_TXT = "<HTML><U>%s</U></HTML>";
	/**
	 * This start tag and the end tag below bracket a colour code: START + BLUE_COLOR_CODE + END
	 * forms a pattern whose single %s, filled by String.format, appears underlined in that colour.
	 * Only the end tag holds the %s.
	 */
	public static final String HTML_FONT_START_TAG = "<HTML><FONT color = \"";
	public static final String HTML_FONT_END_TAG = "\"><U>%s</U></FONT></HTML>";
	/**
	 * Both codes are read from the chart palette at class load. BLUE_COLOR_CODE comes from the
	 * same entry as DOMAIN2_COLOR and CORE2_COLOR, and RED_COLOR_CODE from the same entry as
	 * DOMAIN1_COLOR and CORE1_COLOR.
	 */
	public static final String BLUE_COLOR_CODE = STGraphicChart.LightBlue.getHexaColor();
	public static final String RED_COLOR_CODE = STGraphicChart.Fuchsia.getHexaColor();
	public static final int MAX_STEPS_NUMBER = 500;

	// user battery file name
	public static final String USER_BATTERY_FILENAME = "UserBattery.xml";

	// BLE power
	public static final String RF_TITLE = "BLE" + PowerMsg.get().CONFIGURATION;
	/**
	 * RF_TITLE, just above, is built once at class load by appending PowerMsg.get().CONFIGURATION
	 * straight after "BLE" with no separator. It keeps that value for the life of the class. The
	 * labels here are fixed literals.
	 */
	public static final String PAYLOAD_CONNECTED = "Tx Payload (Byte)";
	public static final String PAYLOAD_ADVERTISING = "Data Length (Byte)";
	public static final String CONNECTION_INTERVAL = "Connection Interval (ms)";
	public static final String CHANNEL_LABEL = "3 channels";
	public static final String CHANNEL_TITLE = "Advertising Channels";
	/**
	 * Payload bounds in bytes. Both modes share MIN_AND_DEFAULT_PAYLOAD (6) as floor and default,
	 * and the ceiling is 31 for advertising data and 255 for a connected payload. A value of 40
	 * fits 6..255 but not 6..31.
	 */
	public static final int MAX_PAYLOAD_ADVERTISING = 31;
	public static final int MAX_PAYLOAD_CONNECTED = 255;
	public static final int MIN_AND_DEFAULT_PAYLOAD = 6;
	/**
	 * Interval bounds in milliseconds are floats because the floor, 7.5, is not whole. Casting it
	 * to int gives 7, so an int comparison would admit 7.
	 */
	public static final float MAX_CONNECTION_INTERVAL = 4000;
	public static final float MIN_CONNECTION_INTERVAL = 7.5f;

	/**
	 * The A and B tables each hold four floats. Arrays.asList gives fixed-size lists, so add or
	 * remove throws UnsupportedOperationException, yet set still writes through and changes the
	 * value every reader of this shared static sees.
	 */
	public static final List<Float> A_CONSO_NO_SMPS_ALL_VDD_CONNECTED_SLAVE = Arrays
			.asList(new Float[] { 1f, 1.2f, 1.4f, 1.6f });
	public static final List<Float> B_CONSO_NO_SMPS_ALL_VDD_CONNECTED_SLAVE = Arrays
			.asList(new Float[] { 2f, 2.5f, 3f, 3.5f });

	// extensions
	public static final String PDF_EXTENSION = ".pdf";
	public static final String XML_EXTENSION = ".xml";
	public static final String TXT_EXTENSION = ".txt";
	/**
	 * Despite _DOT_ in their names, these three fields and IOC_EXTENSION hold the bare extension.
	 * name.endsWith(CSV_DOT_EXTENSION) is true for both data.csv and datacsv, while CSV_EXTENSION
	 * matches only the first.
	 */
	public static final String TXT_DOT_EXTENSION = "txt";
	public static final String CSV_DOT_EXTENSION = "csv";
	public static final String CSV_EXTENSION = ".csv";
	public static final String PCS_DOT_EXTENSION = "pcs";
	public static final String PCS_EXTENSION = ".pcs";
	public static final String IOC_EXTENSION = "ioc";
	public static final String PNG_EXTENSION = ".png";

	// .xml files
	public static final String DIE_FILE_PREFIX = "die_";
	/**
	 * This prefix contains DIE_FILE_PREFIX, so a contains test for "die_" matches both kinds of
	 * file name; only startsWith keeps them apart. DIE_FILE_PREFIX + DIE_464 + XML_EXTENSION gives
	 * die_464.xml.
	 */
	public static final String CONSO_FILE_PREFIX = "consumption_die_";
	public static final String SERIES_XML_FILENAME = "series.xml";

	public static final String NO_STRING = "No";
	public static final String YES_STRING = "Yes";
	/**
	 * Float.parseFloat accepts a trailing F, so ZERO_FLOAT_STRING and ZERO_DOT_ZERO_STRING both
	 * parse to 0.0. As strings they differ, so an equals test against one misses the other.
	 */
	public static final String ZERO_FLOAT_STRING = "0.0F";
	public static final String ZERO_DOT_ZERO_STRING = "0.0";
	public static final String ZERO_INT_STRING = "0";
	public static final String ONE_INT_STRING = "1";
	/**
	 * ONE_BILLION fits in int, but 3 * ONE_BILLION overflows to -1294967296, so multiply in long
	 * or double when the factor can exceed 2.
	 */
	public static final int ONE_THOUSAND = 1000;
	public static final int ONE_MILLION = 1000000;
	public static final int ONE_BILLION = 1000000000;
	// format of CSV exported power consumption files (integer value)
	public static final int CSV_FORMAT = 1;

	// tags
	public static final String HTML_START_TAG = "<html>";
	/**
	 * Tag case is mixed (lower-case html, upper-case BR). Swing's HTML parsing ignores tag case,
	 * so these tags and the <HTML> in the patterns above behave alike.
	 */
	public static final String HTML_END_TAG = "</html>";
	public static final String HTML_START_BOLD_TAG = "<b>";
	public static final String HTML_END_BOLD_TAG = "</b>";
	public static final String HTML_BR_TAG = "<BR>";

	// user home
	public static final String USER_HOME_VAR = "user.home";
	
	// Domain & MPU values
	public static final int DOMAIN_SINGLECORE = 1;
	/**
	 * The layout codes 1 to 4 reuse values that DOMAIN1_NB to DOMAIN3_NB also take;
	 * DOMAIN_MULTICORE and DOMAIN2_NB are both 2. All are plain ints, so the compiler will not
	 * catch one kind passed where the other is expected.
	 */
	public static final int DOMAIN_MULTICORE = 2;
	public static final int MULTICORE_NODOMAIN = 3;
	public static final int SINGLECORE_NODOMAIN = 4;
	
	// Node tags identifying a label or a peripheral
	public static final String LABEL_NODE = "label";
	/**
	 * PERIPHER_NODE is a prefix of PERIPHER_WITH_MODES_NODE, so startsWith(PERIPHER_NODE) is also
	 * true for the longer tag; test the longer one first or compare with equals.
	 */
	public static final String PERIPHER_NODE = "peripher";
	public static final String PERIPHER_WITH_MODES_NODE = "peripher_withmodes";

	/**
	 * Each field holds one Font reference fetched from STFonts at class initialisation, and every
	 * component reading the field gets that same object.
	 */
	public static final Font DEFAULT_FONT = STFonts.getFONT_XSMALL_REGULAR();
	public static final Font DEFAULT_BOLD_FONT = STFonts.getFONT_SMALL_BOLD();
	public static final Font WARNING_FONT = STFonts.getFONT_XSMALL_ITALIC();
	public static final Font DISPLAY_CHANGES_FONT = STFonts.getFONT_SMALL_REGULAR();
	public static final Font CHART_BOLD_FONT = STFonts.getFONT_MEDIUM_BOLD();

	/**
	 * MODE_SPLIT is a bare colon, whereas CORE_FETCH_SEPARATOR is a colon and a space. Splitting
	 * "CRUN: 64" on MODE_SPLIT leaves " 64" with a leading space.
	 */
	public static final String MODE_SPLIT = ":";
	/**
	 * SLASH splits combined names such as DRUN_CSTOP_SUB_MODE and PERIPHERAL_SYS_COMP into two
	 * parts. Each part equals another constant here, e.g. DRUN_SUB_MODE and CSTOP_SUB_MODE.
	 */
	public static final String SLASH = "/";

	// Panels' Color
	public static final Color PINOUT_IP_SELECTED_GREEN_COLOR = STGraphicChart.DarkGreen40percent.getColor();
	/**
	 * Domain and core colours reuse the same palette entries pairwise (DOMAIN1 with CORE1, DOMAIN2
	 * with CORE2), so a domain panel and its matching core panel are drawn alike.
	 */
	public static final Color DOMAIN1_COLOR = STGraphicChart.Fuchsia.getColor();
	public static final Color DOMAIN2_COLOR = STGraphicChart.LightBlue.getColor();
	public static final Color DOMAIN3_COLOR = STGraphicChart.LightGreen.getColor();
	public static final Color CORE1_COLOR = STGraphicChart.Fuchsia.getColor();
	public static final Color CORE2_COLOR = STGraphicChart.LightBlue.getColor();
	public static final Color DARK_GREY_COLOR = STGraphicChart.DarkGray.getColor();

	// Default Domain & Core Panels' size
	public static final int DOMAIN1_DEFAULT_PANEL_HEIGHT = STGuiConst.resizeInt(126);
	/**
	 * Each size is a literal passed through STGuiConst.resizeInt, so the field holds whatever that
	 * returns; compare against the fields, not the numbers. In the literals, each minimum height
	 * below exceeds its default by 29: 126 to 155, 406 to 435, 176 to 205.
	 */
	public static final int DOMAIN2_DEFAULT_PANEL_HEIGHT = STGuiConst.resizeInt(406);
	public static final int DOMAIN3_DEFAULT_PANEL_HEIGHT = STGuiConst.resizeInt(176);
	// Minimum Domain panels' heights to display the chart inside the Power Out Panel
	public static final int DOMAIN1_PANEL_HEIGHT = STGuiConst.resizeInt(155);
	public static final int DOMAIN2_PANEL_HEIGHT = STGuiConst.resizeInt(435);
	/**
	 * The DOMAIN_MULTICORE variant of the domain-2 minimum is 376, 59 below the 435 of the general
	 * one, before resizeInt.
	 */
	public static final int DOMAIN2_PANEL_HEIGHT_DOMAIN_MULTICORE = STGuiConst.resizeInt(376);
	public static final int DOMAIN3_PANEL_HEIGHT = STGuiConst.resizeInt(205);
	// Core panels' Width
	public static final int CORE_PANEL_WIDTH_DOMAIN_MULTICORE = STGuiConst.resizeInt(280);
	public static final int CORE_PANEL_WIDTH_MULTICORE_NODOMAIN = STGuiConst.resizeInt(130);
	public static final int CORE_PANEL_HEIGHT_MULTICORE_NODOMAIN = STGuiConst.resizeInt(530);
	public static final int CORE_PANEL_WIDTH_SECURITY_SPACE = STGuiConst.resizeInt(40);

	// Step dialog - default panels' height and width
	public static final int STEP_DIALOG_PANELS_HEIGHT = STGuiConst.resizeInt(570);

	/**
	 * The SMPS variant is 10 taller in the literals (580 against 570). The left and right widths,
	 * 350 and 200, have no SMPS variant.
	 */
	public static final int STEP_DIALOG_PANELS_HEIGHT_SMPS = STGuiConst.resizeInt(580);
	public static final int STEP_DIALOG_LEFT_PANEL_WIDTH = STGuiConst.resizeInt(350);
	public static final int STEP_DIALOG_RIGHT_PANEL_WIDTH = STGuiConst.resizeInt(200);

	// Step dialog - default windows size
	public static final int STEP_DIALOG_WINDOW_WIDTH_DOMAIN_MULTICORE = STGuiConst.resizeInt(1150);
	public static final int STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_MULTICORE = STGuiConst.resizeInt(872);
	public static final int STEP_DIALOG_WINDOW_WIDTH_DOMAIN_SINGLECORE = STGuiConst.resizeInt(850);
	public static final int STEP_DIALOG_WINDOW_HEIGHT_DOMAIN_SINGLECORE = STGuiConst.resizeInt(850);
	public static final int STEP_DIALOG_WINDOW_WIDTH_SINGLECORE_NODOMAIN = STGuiConst.resizeInt(750);
	public static final int STEP_DIALOG_WINDOW_HEIGHT_SINGLECORE_NODOMAIN = STGuiConst.resizeInt(700);

	// Step dialog - default gap between vertical windows for SMPS activation
	public static final int STEP_DIALOG_SMPS_WINDOW_VERTICAL_GAP = STGuiConst.resizeInt(20);

	// Tables' size
	public static final int TABLE_HEADER_HEIGHT = STGuiConst.resizeInt(20);
	public static final int TABLE_ROW_HEIGHT = STGuiConst.resizeInt(18);
	// Statuses of the columns in the tables in the Step Dialog
	public static final int UNSELECTED_REMOVE_CONSO = 0;
	/**
	 * Four distinct codes, 0 to 3, one per pairing of selection with what happens to the
	 * consumption. There is no code for unselected-add or selected-remove.
	 */
	public static final int SELECTED_ADD_CONSO = 1;
	public static final int UNSELECTED_KEEP_CONSO = 2;
	public static final int SELECTED_KEEP_CONSO = 3;
	// Statuses of the checkboxes in the Vdd panels in the Power Out panel
	public static final int ENABLE_ALL = 9;
	/**
	 * ENABLE_ALL (9) and REMOVE_ALL (8) lie outside 0 to 3, so neither can equal a column status.
	 */
	public static final int REMOVE_ALL = 8;

	// Windows title
	public static final String WINDOW_TITLE_PREFIX = "STM32CubeMX PCC: ";

	// Series names.
	public static final String STM32_LOW_POWER = "STM32L";
	/**
	 * STM32_LOW_POWER, just above, is a prefix of SERIES_L0, SERIES_L1, SERIES_L4 and
	 * SERIES_L4PLUS, so a startsWith test on it groups all four.
	 */
	public static final String SERIES_F0 = "STM32F0";
	public static final String SERIES_F1 = "STM32F1";
	public static final String SERIES_F2 = "STM32F2";
	public static final String SERIES_F3 = "STM32F3";
	public static final String SERIES_F4 = "STM32F4";
	public static final String SERIES_F7 = "STM32F7";
	public static final String SERIES_H7 = "STM32H7";
	public static final String SERIES_MP1 = "STM32MP1";
	public static final String SERIES_L0 = "STM32L0";
	public static final String SERIES_L1 = "STM32L1";
	public static final String SERIES_L4 = "STM32L4";
	/**
	 * SERIES_L4PLUS is SERIES_L4 plus one character, so startsWith(SERIES_L4) matches both and
	 * only equals separates them. MCU_TYPE_L4 holds the same text as SERIES_L4.
	 */
	public static final String SERIES_L4PLUS = "STM32L4+";
	public static final String SERIES_G0 = "STM32G0";
	public static final String SERIES_WB = "STM32WB";
	public static final String SERIES_G4 = "STM32G4";
	// Line names.
	public static final String LINE_G0X1_LINE = "STM32G0x1";
	/**
	 * Private, so only readable inside this class, where LINES_WITH_AUTO_IP_CHECK uses it. The two
	 * private MCU types below are likewise read only by MCU_TYPE_WITH_AUTO_IP_CHECK.
	 */
	private static final String LINE_L0X1 = "STM32L0x1";
	/**
	 * Line texts must be matched exactly: the value-line names differ in case ("Line" here, "line"
	 * in LINE_F7X0_VALUE_LINE and LINE_H7X0).
	 */
	public static final String LINE_L0_VALUE_LINE = "STM32L0x0 Value Line";
	public static final String LINE_F100_VALUE_LINE = "STM32F100 Value Line";
	public static final String LINE_F101 = "STM32F101";
	public static final String LINE_F102 = "STM32F102";
	public static final String LINE_F103 = "STM32F103";
	public static final String LINE_F105107 = "STM32F105/107";
	public static final String LINE_F2X5 = "STM32F2x5";
	public static final String LINE_F2X7 = "STM32F2x7";
	public static final String LINE_F412 = "STM32F412";
	public static final String LINE_F413F423 = "STM32F413/423";
	public static final String LINE_F401 = "STM32F401";
	public static final String LINE_F410 = "STM32F410";
	public static final String LINE_F411 = "STM32F411";
	public static final String LINE_F469F479 = "STM32F469/479";
	public static final String LINE_F405F415 = "STM32F405/415";
	public static final String LINE_F407F417 = "STM32F407/417";
	public static final String LINE_F7X0_VALUE_LINE = "STM32F7x0 Value line";
	public static final String LINE_L4X1 = "STM32L4x1";
	public static final String LINE_L4X2 = "STM32L4x2";
	public static final String LINE_L4X3 = "STM32L4x3";
	public static final String LINE_L4X5 = "STM32L4x5";
	public static final String LINE_L4X6 = "STM32L4x6";
	public static final String LINE_WBX5 = "STM32WBx5";
	public static final String LINE_H7X0 = "STM32H750 Value line";
	public static final String LINE_MP151 = "STM32MP151";
	public static final String LINE_MP153 = "STM32MP153";
	public static final String LINE_MP157 = "STM32MP157";
	public static final String LINE_H742 = "STM32H742";
	public static final String LINE_H7X3 = "STM32H743/753";
	public static final String LINE_H745_755 = "STM32H745/755";
	public static final String LINE_H747_757 = "STM32H747/757";
	/**
	 * The CATEGORY_ values are short lower-case keys, unlike the capitalised series and line
	 * names, so a case-sensitive compare with those never matches.
	 */
	public static final String CATEGORY_H7X5_H7X7 = "h7x5_h7x7";
	public static final String CATEGORY_MP1 = "mp1";

	// MCU types.
	private static final String MCU_TYPE_L021 = "STM32L021";
	private static final String MCU_TYPE_L011 = "STM32L011";
	public static final String MCU_TYPE_F42 = "STM32F42";
	public static final String MCU_TYPE_F43 = "STM32F43";
	public static final String MCU_TYPE_L4 = "STM32L4";
	public static final String DIE_464 = "464";
	public static final String DIE_466 = "466";

	// IDs in the HTML addresses at ST web page.
	public static final String WEB_ALL_ID = "1169";
	/**
	 * The ids are opaque Strings, kept as text so they concatenate without Integer conversion.
	 * WEB_ALL_ID is not derived from the per-series ids.
	 */
	public static final String WEB_F0_ID = "1574";
	public static final String WEB_F1_ID = "1031";
	public static final String WEB_F2_ID = "1575";
	public static final String WEB_F3_ID = "1576";
	public static final String WEB_F4_ID = "1577";
	public static final String WEB_F7_ID = "1858";
	public static final String WEB_H7_ID = "1951";
	public static final String WEB_L0_ID = "1817";
	public static final String WEB_L1_ID = "1295";
	public static final String WEB_L4_ID = "1580";

	// Begin and end addresses to access datasheet at ST web page.
	public static final String ST_WEB_SITE = "https://www.st.com";
	/**
	 * ST_WEB_SITE ends without a slash and each path piece starts with one, so site + path joins
	 * with no doubled separator. MULTIPLE_DS_PATH_BEGIN and MULTIPLE_DS_PATH_END are separate so
	 * other text can go between them.
	 */
	public static final String SINGLE_DS_PATH = "/resource/en/datasheet/";
	public static final String MULTIPLE_DS_PATH_BEGIN = "/content/st_com/en/support/resources/resource-selector.html?querycriteria=productId";
	public static final String MULTIPLE_DS_PATH_END = "$$resourceCategory=technical_literature$$resourceType=datasheet";

	// Dual core MCUs - Core names for H7 except MPU.
	public static final String CORE1_NAME = "CM7";
	public static final String CORE2_NAME = "CM4";
	/**
	 * Core numbers are zero-based (CORE1_NUMBER 0, CORE2_NUMBER 1) while DOMAIN1_NB to DOMAIN3_NB
	 * start at 1. To index a three-element list by domain, use DOMAIN2_NB - 1 = 1.
	 */
	public static final int CORE1_NUMBER = 0;
	public static final int CORE2_NUMBER = 1;
	public static final String DOMAIN_NAME = "Domain";
	/**
	 * DOMAIN_NAME + DOMAIN1_NB yields "Domain1", the same text as DOMAIN1_NAME, because string
	 * concatenation turns the int into its digit.
	 */
	public static final String DOMAIN1_NAME = "Domain1";
	public static final String DOMAIN2_NAME = "Domain2";
	public static final String DOMAIN3_NAME = "Domain3";	
	public static final int DOMAIN1_NB = 1;
	public static final int DOMAIN2_NB = 2;
	public static final int DOMAIN3_NB = 3;
	// Sub-mode separator for CPU2
	public static final String DUAL_CORE_FETCH_SEPARATOR = " / ";
	/**
	 * DUAL_CORE_FETCH_SEPARATOR has spaces round the slash while combined sub-modes such as
	 * DRUN_CSTOP_SUB_MODE have none, so "DRUN/CSTOP".split(" / ") stays one piece.
	 */
	public static final String CORE_FETCH_SEPARATOR = ": ";
	// MPU names.
	public static final String MPU_NAME = "MPU";
	/**
	 * MPU_NAME is a prefix of MPU0_NAME and MPU1_NAME, so startsWith(MPU_NAME) matches all three.
	 */
	public static final String MPU0_NAME = "MPU0";
	public static final String MPU1_NAME = "MPU1";
	public static final String MCU_NAME = "MCU";
	public static final String AXI_NAME = "AXI";


	// Peripherals.
	public static final String PERIPHERAL_ADC = "ADC";
	/**
	 * Private peripheral names such as PERIPHERAL_CAN can be read only inside this class, where
	 * IP_TYPES uses them. The public ones are reachable from any code.
	 */
	public static final String PERIPHERAL_AES = "AES";
	private static final String PERIPHERAL_CAN = "CAN";
	private static final String PERIPHERAL_CRC = "CRC";
	public static final String PERIPHERAL_COMP = "COMP";
	public static final String PERIPHERAL_DAC = "DAC";
	/**
	 * DAC2 and DAC3 begin with PERIPHERAL_DAC's text, so startsWith(PERIPHERAL_DAC) is true for
	 * all three.
	 */
	public static final String PERIPHERAL_DAC2 = "DAC2";
	public static final String PERIPHERAL_DAC3 = "DAC3";
	private static final String PERIPHERAL_DCMI = "DCMI";
	private static final String PERIPHERAL_DFSDM = "DFSDM";
	private static final String PERIPHERAL_DMA2D = "DMA2D";
	private static final String PERIPHERAL_DSIHOST = "DSIHOST";
	public static final String PERIPHERAL_ETH = "ETH";
	private static final String PERIPHERAL_FMC = "FMC";
	private static final String PERIPHERAL_FSMC = "FSMC";
	public static final String PERIPHERAL_GPIO = "GPIO";
	private static final String PERIPHERAL_HDMI_CEC = "HDMI_CEC";
	private static final String PERIPHERAL_HRTIM = "HRTIM";
	private static final String PERIPHERAL_I2C = "I2C";
	public static final String PERIPHERAL_I2S = "I2S";
	private static final String PERIPHERAL_IRTIM = "IRTIM";
	private static final String PERIPHERAL_IWDG = "IWDG";
	private static final String PERIPHERAL_LCD = "LCD";
	private static final String PERIPHERAL_LPTIM = "LPTIM";
	private static final String PERIPHERAL_LPUART = "LPUART";
	private static final String PERIPHERAL_LTDC = "LTDC";
	public static final String PERIPHERAL_OPAMP = "OPAMP";
	private static final String PERIPHERAL_QUADSPI = "QUADSPI";
	private static final String PERIPHERAL_RNG = "RNG";
	private static final String PERIPHERAL_SAI = "SAI";
	private static final String PERIPHERAL_SDIO = "SDIO";
	private static final String PERIPHERAL_SDMMC = "SDMMC";
	private static final String PERIPHERAL_SPDIFRX = "SPDIFRX";
	public static final String PERIPHERAL_SPI = "SPI";
	private static final String PERIPHERAL_SWPMI = "SWPMI";
	/**
	 * PERIPHERAL_SYS is a prefix of PERIPHERAL_SYS_COMP. Splitting the latter on SLASH gives SYS
	 * and COMP, equal to PERIPHERAL_SYS and PERIPHERAL_COMP.
	 */
	public static final String PERIPHERAL_SYS = "SYS";
	private static final String PERIPHERAL_SYS_COMP = "SYS/COMP";
	private static final String PERIPHERAL_TSC = "TSC";
	private static final String PERIPHERAL_TIM = "TIM";
	private static final String PERIPHERAL_UART = "UART";
	private static final String PERIPHERAL_USART = "USART";
	public static final String PERIPHERAL_USB = "USB";
	
	/**
	 * Of these four, FDCAN, MDIOS and UCPD appear in IP_TYPES and ITCM does not.
	 */
	public static final String PERIPHERAL_ITCM = "ITCM";
	public static final String PERIPHERAL_FDCAN = "FDCAN";
	public static final String PERIPHERAL_MDIOS = "MDIOS";
	public static final String PERIPHERAL_UCPD = "UCPD";


	private static final String PERIPHERAL_NVIC = "NVIC";
	private static final String PERIPHERAL_RCC = "RCC";
	/**
	 * In a final class, protected grants nothing beyond package access, so this field and
	 * IPS_NOT_IN_PCC are visible only within this package. The trailing underscore makes the value
	 * a prefix rather than a full name.
	 */
	protected static final String PERIPHERAL_CORTEX = "CORTEX_";

	/**
	 * A fixed-size list of RCC and NVIC; contains on it uses equals, so it is exact and
	 * case-sensitive.
	 */
	protected static final List<String> IPS_NOT_IN_PCC = Arrays
			.asList(new String[] { PERIPHERAL_RCC, PERIPHERAL_NVIC });

	/**
	 * Forty names in no sorted order. DAC, GPIO, I2S, IWDG, SYS and ITCM are absent. contains is
	 * exact, so a numbered instance such as I2C1 is found only by a prefix test per entry. A
	 * contains test with TIM or UART would also hit HRTIM1 or LPUART1.
	 */
	public static final List<String> IP_TYPES = Arrays.asList(new String[] {
		PERIPHERAL_AES, PERIPHERAL_DAC2, PERIPHERAL_DAC3, PERIPHERAL_MDIOS, PERIPHERAL_FDCAN, PERIPHERAL_ADC, PERIPHERAL_CAN, PERIPHERAL_CRC, PERIPHERAL_COMP, PERIPHERAL_DCMI,  PERIPHERAL_DFSDM,
		PERIPHERAL_DMA2D, PERIPHERAL_DSIHOST, PERIPHERAL_ETH, PERIPHERAL_HDMI_CEC, PERIPHERAL_FMC, PERIPHERAL_FSMC,
		PERIPHERAL_HRTIM, PERIPHERAL_I2C, PERIPHERAL_IRTIM, PERIPHERAL_LCD, PERIPHERAL_LPTIM, PERIPHERAL_LPUART,
		PERIPHERAL_LTDC, PERIPHERAL_OPAMP, PERIPHERAL_QUADSPI, PERIPHERAL_RNG, PERIPHERAL_SAI, PERIPHERAL_SDIO,
		PERIPHERAL_SDMMC, PERIPHERAL_SPDIFRX, PERIPHERAL_SPI, PERIPHERAL_SWPMI, PERIPHERAL_SYS_COMP, PERIPHERAL_TSC,
		PERIPHERAL_TIM, PERIPHERAL_UART, PERIPHERAL_USART, PERIPHERAL_USB, PERIPHERAL_UCPD });

	// Power Modes names
	public static final String RUN_MODE = "RUN";
	/**
	 * LOWPOWER_RUN_MODE contains RUN_MODE's text and LOWPOWER_SLEEP_MODE contains SLEEP_MODE's, so
	 * contains tests match the low-power modes too. The LP_ abbreviations are the short forms of
	 * those two.
	 */
	public static final String SLEEP_MODE = "SLEEP";
	public static final String LOWPOWER_RUN_MODE = "LOWPOWER_RUN";
	public static final String LP_RUN_MODE_ABBREVIATION = "LP_RUN";
	public static final String LOWPOWER_SLEEP_MODE = "LOWPOWER_SLEEP";
	public static final String LP_SLEEP_MODE_ABBREVIATION = "LP_SLEEP";
	
	public static final String STOP_MODE = "STOP";
	/**
	 * STOP_MODE is a prefix of STOP0 to STOP2 and of STOP_NORMAL_MODE and STOP_UNDER_DRIVE_MODE,
	 * so startsWith(STOP_MODE) is true for all; use equals to pick plain STOP.
	 */
	public static final String STOP0_MODE = "STOP0";
	public static final String STOP1_MODE = "STOP1";
	public static final String STOP2_MODE = "STOP2";
	
	public static final String BAM_MODE = "BAM";

	public static final String STANDBY_MODE = "STANDBY";
	public static final String SHUTDOWN_MODE = "SHUTDOWN";
	public static final String VBAT_MODE = "VBAT";
	
	// sub-modes names
	public static final String STOP_NORMAL_MODE = "STOP_NM (Normal Mode)";
	/**
	 * Each long sub-mode name carries a description in parentheses, and its abbreviation also
	 * drops the underscore (STOPNM, STOPUDM), so convert between them only through these
	 * constants.
	 */
	public static final String STOP_NORMAL_MODE_ABBREVIATION = "STOPNM";
	public static final String STOP_UNDER_DRIVE_MODE = "STOP_UDM (Under Drive)";
	public static final String STOP_UNDER_DRIVE_MODE_ABBREVIATION = "STOPUDM";
	
	public static final String WU_FROM_STOP_MODE = "WU_FROM_STOP";
	/**
	 * Each wake-up abbreviation replaces WU_FROM_ with W but also shortens the rest unevenly:
	 * WU_FROM_STANDBY_MODE becomes WSTDBY and WU_FROM_SHUTDOWN_MODE becomes WSDOWN. No single rule
	 * rebuilds one form from the other.
	 */
	public static final String WU_FROM_STOP_MODE_ABBREVIATION = "WSTOP";
	public static final String WU_FROM_STOP0_MODE = "WU_FROM_STOP0";
	public static final String WU_FROM_STOP0_MODE_ABBREVIATION = "WSTOP0";
	public static final String WU_FROM_STOP1_MODE = "WU_FROM_STOP1";
	public static final String WU_FROM_STOP1_MODE_ABBREVIATION = "WSTOP1";
	public static final String WU_FROM_STOP2_MODE = "WU_FROM_STOP2";
	public static final String WU_FROM_STOP2_MODE_ABBREVIATION = "WSTOP2";

	public static final String WU_FROM_STANDBY_MODE = "WU_FROM_STANDBY";
	public static final String WU_FROM_STANDBY_MODE_ABBREVIATION = "WSTDBY";
	public static final String WU_FROM_SHUTDOWN_MODE = "WU_FROM_SHUTDOWN";
	public static final String WU_FROM_SHUTDOWN_MODE_ABBREVIATION = "WSDOWN";
	public static final String WU_FROM_SLEEP_MODE = "WU_FROM_SLEEP";
	// H7
	//Run
	public static final String P0RUN_SUB_MODE = "P0RUN";
	public static final String P1RUN_SUB_MODE = "P1RUN";
	//Stop
	public static final String P0STOP_SUB_MODE = "P0STOP";
	public static final String P1STOP_SUB_MODE = "P1STOP";
	public static final String LPLV_STOP_SUB_MODE = "LPLV-STOP";
	//All: CSTOP, CSLEEP, CRUN
	public static final String CSTOP_SUB_MODE = "CSTOP";
	public static final String CSLEEP_SUB_MODE = "CSLEEP";
	public static final String CRUN_SUB_MODE = "CRUN";
	//All: DRUN, DRUN/CRUN, DRUN/CSLEEP, DRUN/CSTOP, DSTANDBY/CSTOP, DSTOP/CSTOP, DSTOP, DSTANDBY
	public static final String DRUN_SUB_MODE = "DRUN";
	/**
	 * DRUN_SUB_MODE is a prefix of each DRUN/... combination and DSTOP_SUB_MODE of
	 * DSTOP_CSTOP_SUB_MODE, so matching needs equals. LPLV_STOP_SUB_MODE uses a hyphen where its
	 * constant name has an underscore.
	 */
	public static final String DRUN_CRUN_SUB_MODE = "DRUN/CRUN";
	public static final String DRUN_CSLEEP_SUB_MODE = "DRUN/CSLEEP";
	public static final String DRUN_CSTOP_SUB_MODE = "DRUN/CSTOP";
	public static final String DSTANDBY_CSTOP_SUB_MODE = "DSTANDBY/CSTOP";
	public static final String DSTANDBY_SUB_MODE = "DSTANDBY";
	public static final String DSTOP_CSTOP_SUB_MODE = "DSTOP/CSTOP";
	public static final String DSTOP_SUB_MODE = "DSTOP";

	/**
	 * Sets a display rank: run and sleep forms, BAM, LPLV-STOP then the stop family, then standby,
	 * shutdown and VBAT, wake-ups last. A sort keyed on indexOf puts any absent name, including
	 * every abbreviation, at -1 ahead of RUN_MODE.
	 */
	public static final List<String> SORTED_SUB_MODES = Arrays.asList(RUN_MODE,
			SLEEP_MODE,
			LOWPOWER_RUN_MODE,
			LOWPOWER_SLEEP_MODE,
			BAM_MODE,
			LPLV_STOP_SUB_MODE, 
			STOP_NORMAL_MODE, STOP_UNDER_DRIVE_MODE, STOP_MODE, STOP0_MODE, STOP1_MODE, STOP2_MODE,
			STANDBY_MODE, SHUTDOWN_MODE, VBAT_MODE,
			WU_FROM_STOP_MODE, WU_FROM_STOP0_MODE, WU_FROM_STOP1_MODE, WU_FROM_STOP2_MODE, 
			WU_FROM_STANDBY_MODE, WU_FROM_SHUTDOWN_MODE);
																												
	/**
	 * The dual-domain order runs through run, sleep and stop forms, with "n/a" last. That literal
	 * equals NOT_APPLICABLE, so indexOf(NOT_APPLICABLE) returns 15, the final index of these
	 * sixteen entries.
	 */
	public static final List<String> SORTED_MP1H7_SUB_MODES = Arrays.asList(
			//Run
			P0RUN_SUB_MODE, P1RUN_SUB_MODE,
			//ALL
			CRUN_SUB_MODE,
			DRUN_CRUN_SUB_MODE,
			DRUN_SUB_MODE,
			//Sleep
			CSLEEP_SUB_MODE,
			DRUN_CSLEEP_SUB_MODE,
			//Stop
			DRUN_CSTOP_SUB_MODE,
			DSTANDBY_CSTOP_SUB_MODE,
			DSTOP_CSTOP_SUB_MODE,
			DSTOP_SUB_MODE,
			DSTANDBY_SUB_MODE,
			P0STOP_SUB_MODE,
			P1STOP_SUB_MODE,
			CSTOP_SUB_MODE,
			// not applicable (declared further down)
			"n/a");
			
	
	// Analog and Digital Power domains abbreviation
	public static final String LP_MODES_ABBREVIATION = "LP";
	/**
	 * ANALOG_ABBREVIATION holds the same text as AMP_UNIT, so a value alone cannot show which of
	 * the two it came from.
	 */
	public static final String WAKEUP_ABBREVIATION = "WU";
	public static final String ANALOG_ABBREVIATION = "A";
	public static final String DIGITAL_ABBREVIATION = "D";

	// Clocks
	public static final String APB1_PRESCALER = "APB1";
	public static final String APB2_PRESCALER = "APB2";
	public static final String APB3_PRESCALER = "APB3";
	public static final String APB4_PRESCALER = "APB4";
	/**
	 * AHB_BUS is a prefix of AHB1_BUS to AHB4_BUS, so startsWith(AHB_BUS) matches all five.
	 * APB4_BUS and APB4_PRESCALER hold identical text.
	 */
	public static final String AHB_BUS = "AHB";
	public static final String AHB1_BUS = "AHB1";
	public static final String AHB2_BUS = "AHB2";
	public static final String AHB3_BUS = "AHB3";
	public static final String AHB4_BUS = "AHB4";
	public static final String APB4_BUS = "APB4";


	// Automatic peripheral check
	public static final List<String> SERIES_WITH_AUTO_IP_CHECK = Arrays
			.asList(new String[] { SERIES_L0, SERIES_F4, SERIES_L4, SERIES_WB });
	/**
	 * The three lists hold different kinds of value. The MCU-type list mixes MCU types with a line
	 * (LINE_F412) and a series (SERIES_WB). contains is exact, so SERIES_L4 in the series list
	 * does not match SERIES_L4PLUS.
	 */
	public static final List<String> LINES_WITH_AUTO_IP_CHECK = Arrays
			.asList(new String[] { LINE_L0X1, LINE_F412, LINE_F413F423, LINE_L4X1, LINE_L4X2, LINE_L4X3, LINE_L4X5,
					LINE_L4X6, LINE_WBX5 });
	public static final List<String> MCU_TYPE_WITH_AUTO_IP_CHECK = Arrays
			.asList(new String[] { MCU_TYPE_L021, MCU_TYPE_L011, LINE_F412, LINE_F413F423, MCU_TYPE_L4, SERIES_WB });
	/**
	 * Besides constants this holds the literals RTC, LPUART1 and BLE. LPUART1 is a numbered
	 * instance, so equals against PERIPHERAL_LPUART does not find it.
	 */
	public static final List<String> IPS_WIH_AUTO_IP_CHECK = Arrays
			.asList(new String[] { "RTC", PERIPHERAL_IWDG, "LPUART1", PERIPHERAL_LCD, "BLE" });
	/**
	 * STOP1_MODE and STOP2_MODE are listed but STOP0_MODE is not, so contains(STOP0_MODE) is
	 * false.
	 */
	public static final List<String> MODES_WITH_AUTO_IP_CHECK = Arrays
			.asList(new String[] { STOP_MODE, STANDBY_MODE, VBAT_MODE, SHUTDOWN_MODE, STOP1_MODE, STOP2_MODE });
	public static final List<String> CLOCKS_WITH_AUTO_CHECK = Arrays
			.asList(new String[] { "LSI", "LSE", "LSEBYP", "LSI2" });// Low frequency oscillators names

	public static final String CLOCKED_BY = "Clocked_by";

	// Events
	public static final String TEMPERATURE_CHANGED_EVENT = "Temperature Changed";
	/**
	 * Events are compared as strings. VDD_CHANGED_EVENT and STEP_VDD_CHANGED_EVENT both hold "Vdd
	 * Changed", so a listener testing equals cannot tell which one was fired.
	 */
	public static final String VDD_CHANGED_EVENT = "Vdd Changed";
	public static final String BATTERY_CHANGED_EVENT = "Battery Changed";
	public static final String TOTAL_CAPACITY_CHANGED_EVENT = "Total capacity changed";
	public static final String REQUEST_FOR_SAVE_SEQUENCE_EVENT = "Request for save sequence";
	public static final String REQUEST_FOR_CLEAN_SEQUENCE_EVENT = "Request for clean sequence";
	public static final String SET_CONFIG_TO_MODIFIED_EVENT = "Set config to modified";
	/**
	 * Equals Boolean.toString(true), so Boolean.parseBoolean(TRUE_EVENT) is true.
	 */
	public static final String TRUE_EVENT = "true";

	/**
	 * Actions which make the project to be save in the config file
	 */
	public static final String SET_CONFIG_TO_MODIFY_PROPERTY = "Set config to modified";
	/**
	 * SET_CONFIG_TO_MODIFY_PROPERTY above holds the same text as SET_CONFIG_TO_MODIFIED_EVENT, so
	 * the two are interchangeable at run time. This key is spelt as shown and must be matched
	 * exactly.
	 */
	public static final String CHANGE_ON_IP_SELETCION_PROPERTY = "Change on peripheral selection";

	public static final String MODE_CHANGED_EVENT = "Mode Changed";

	public static final String RANGE_CHANGED_EVENT = "Range Changed";
	public static final String MEMORY_CHANGED_EVENT = "Memory Changed";
	public static final String OSCILLATOR_FREQUENCY_CHANGED_EVENT = "Oscillator Frequency Changed";
	public static final String OSCILLATOR_CHANGED_EVENT = "Oscillator Changed";
	public static final String CPU_FREQUENCY_CHANGED_EVENT = "CPU Frequency Changed";
	public static final String CPU2_FREQUENCY_CHANGED_EVENT = "CPU2 Frequency Changed";
	public static final String USER_CONSUMPTION_CHANGED_EVENT = "User Consumption Changed";
	public static final String STEP_VDD_CHANGED_EVENT = "Vdd Changed";

	/**
	 * Ends in lower-case "range Changed", so endsWith(RANGE_CHANGED_EVENT) is false for it.
	 */
	public static final String INTERPOLATION_RANGE_CHANGED_EVENT = "Interpolation range Changed";

	// Battery strings
	public static final String NO_BATTERY_SET = "No battery set!";
	public static final String BATTERY_CAPACITY_NOT_FOUND = "Battery Capacity not found";
	public static final String BATTERY_SELF_DISCHARGE_NOT_FOUND = "Battery Self Discharge not found";
	public static final String NB_BATTERY_IN_PARALLEL_NOT_FOUND = "Nb of Battery in parallel not found";

	public static final String NOT_YET_AVAILABLE = "not yet available";

	// Properties strings
	public static final String EMPTY_STRING = "EMPTY";
	/**
	 * EMPTY_STRING just above holds the word EMPTY, not "", so isEmpty() is false for it and it
	 * must be compared with equals.
	 */
	public static final String DS_AND_PCC_STRING = "DatasheetAndPCC";
	public static final String MEASUREMENTS_STRING = "Measurements";

	public static final String NOT_IN_DS_STRING = "NotInDatasheet";
	public static final String NOT_IN_DS_TABLE_STRING = "Not in DS Table";
	public static final String IN_DS_TABLE_STRING = "In DS Table";
	public static final String EMPTY_COL_NAME_STRING = "new column";
	public static final String BY_MHZ_STRING = "By Mhz";
	public static final String GLOBAL_STRING = "Global";
	public static final String ANALOG_STRING = "Analog";
	public static final String DIGITAL_STRING = "Digital";
	public static final String MIXED_STRING = "Mixed";

	public static final String CHECKBOX_TYPE_STRING = "checkbox";

	public static final String EXCLUDE_IPS_STRING = "Exclude";
	public static final String INCLUDE_IPS_STRING = "Include";
	public static final String ALL_IPS_STRING = "All";

	public static final String EXT_DISPLAY_STRING = "Display Sequence on external display";
	public static final String ADD_STEP_STRING = "Add Step";
	public static final String DUPLICATE_STEP_STRING = "Duplicate Step";
	public static final String EDIT_STEP_STRING = "Edit Step";
	public static final String NO_BATTERY_SELECTED_STRING = "NoBatterySelected";

	/**
	 * Same text as the last entry of SORTED_MP1H7_SUB_MODES.
	 */
	public static final String NOT_APPLICABLE = "n/a";

	public static final String IMPORT_PCC_SETTINGS_LABEL = "Import Power Consumption Calculator Settings";

	// Peripheral Names
	public static final String BATTERY_CELL = "Battery";
	/**
	 * BATTERY_CELL just above holds the same text as BATTERY_VOLTAGE_SOURCE. FLASH_ART_CELL and
	 * FLASH_ART_CACHE_VALUE both start with FLASH_VALUE, so startsWith(FLASH_VALUE) matches all
	 * three.
	 */
	public static final String RAM_CELL = "RAM";
	public static final String FLASH_ART_CELL = "FLASH/ART";
	public static final String SRAM2_CELL = "SRAM2";
	public static final String FLASH_VALUE = "FLASH";
	public static final String ART_VALUE = "ART";
	public static final String FLASH_ART_CACHE_VALUE = "FLASH/ART/Cache";
	public static final String MSI_VALUE = "MSI";
	public static final String FAST_VALUE = "FAST";



	public static final String ADD_ACTION = "ADD";
	public static final String EDIT_ACTION = "EDIT";
	public static final String DELETE_ACTION = "DELETE";
	public static final String UP_ACTION = "UP";
	public static final String DOWN_ACTION = "DOWN";

	// Ranges
	public static final float VCORE_RANGE1 = 1.2f; // Range1-High: Vcore = 1.2V static
	/**
	 * All three range names share the "Range1-" prefix, so startsWith on it cannot tell them
	 * apart.
	 */
	public static final float VCORE_NOT_RANGE1 = 1.0f; // Not in Range1-High: Vcore = 1.0V
	public static final String RANGE1_HIGH = "Range1-High";
	public static final String RANGE_BOOST = "Range1-Boost";
	public static final String RANGE_NORMAL = "Range1-Normal";


	/**
	 * Mandatory properties
	 */
	public static final String PCC_PROPERTY = "PCC";
	/**
	 * Bare keys, distinct from the PCC-qualified ones below: MCU_PROPERTY ("MCU") never equals
	 * PCC_MCU_PROPERTY ("PCC.MCU"). MCU_PROPERTY also shares its text with MCU_NAME.
	 */
	public static final String SERIES_PROPERTY = "Series";
	public static final String FAMILY_PROPERTY = "Family";
	public static final String MCU_PROPERTY = "MCU";
	public static final String VDD_PROPERTY = "Vdd";
	public static final String MODE_PROPERTY = "Mode";
	public static final String VCORE_PROPERTY = "Vcore";
	public static final String MEMORY_PROPERTY = "Memory";
	public static final String OSCILLATOR_PROPERTY = "Oscillator";
	public static final String FREQ_PROPERTY = "Frequency";
	public static final String CPU_FREQ_PROPERTY = "CPU_Frequency";
	public static final String CPU2_FREQ_PROPERTY = "CPU2_Frequency";
	public static final String IPS_PROPERTY = "Peripherals";
	public static final String USER_CONSO_PROPERTY = "User's_Consumption";
	public static final String CONSO_PROPERTY = "Average_Current";
	public static final String CONSO2_PROPERTY = "Average_SecondaryCurrent";
	public static final String DURATION_PROPERTY = "Duration";
	public static final String DMIPS_PROPERTY = "DMIPS";
	public static final String VOLTAGE_SOURCE_PROPERTY = "Voltage_Source";
	public static final String TAMAX_PROPERTY = "TaMax";
	public static final String CATEGORY_PROPERTY = "Category";

	/**
	 * Specific properties added to .ioc file
	 */

	// Sequence related
	public static final String PCC_DS_PROPERTY = PCC_PROPERTY + ".Datasheet";
	/**
	 * Each key is PCC_PROPERTY plus a dotted suffix, so PCC_VDD_PROPERTY is "PCC.Vdd". Being built
	 * from literals only, these are compile-time constants and inlined where read.
	 */
	public static final String PCC_VDD_PROPERTY = PCC_PROPERTY + ".Vdd";
	public static final String PCC_SERIES_PROPERTY = PCC_PROPERTY + ".Series";
	public static final String PCC_LINE_PROPERTY = PCC_PROPERTY + ".Line";
	public static final String PCC_MCU_PROPERTY = PCC_PROPERTY + ".MCU";
	public static final String PCC_PN_PROPERTY = PCC_PROPERTY + ".PartNumber";
	public static final String PCC_TEMP_PROPERTY = PCC_PROPERTY + ".Temperature";
	public static final String PCC_BATTERY_PROPERTY = PCC_PROPERTY + ".Battery";
	/**
	 * Battery keys nest one level deeper: PCC_BATTERY_CAPACITY_PROPERTY is "PCC.Battery.Capacity".
	 * A prefix filter on PCC_BATTERY_PROPERTY picks up every battery key, as PCC_SEQ0_PROPERTY
	 * does for "PCC.Seq0.Step".
	 */
	public static final String PCC_BATTERY_CAPACITY_PROPERTY = PCC_BATTERY_PROPERTY + ".Capacity";
	public static final String PCC_BATTERY_SELF_DISCHARGE_PROPERTY = PCC_BATTERY_PROPERTY + ".SelfDischarge";

	public static final String PCC_BATTERY_NOMINAL_VOLTAGE_PROPERTY = PCC_BATTERY_PROPERTY + ".NominalVoltage";
	public static final String PCC_BATTERY_MAX_CONT_CURRENT_PROPERTY = PCC_BATTERY_PROPERTY + ".MaxContinuous";
	public static final String PCC_BATTERY_MAX_PULSE_CURRENT_PROPERTY = PCC_BATTERY_PROPERTY + ".MaxPulseCurrent";
	public static final String PCC_BATTERY_COMPATIBILITY_PROPERTY = PCC_BATTERY_PROPERTY + ".Compatibility";
	public static final String PCC_BATTERY_IN_SERIES_PROPERTY = PCC_BATTERY_PROPERTY + ".InSeries";
	public static final String PCC_BATTERY_IN_PARALLEL_PROPERTY = PCC_BATTERY_PROPERTY + ".InParallel";
	public static final String PCC_SEQ0_PROPERTY = PCC_PROPERTY + ".Seq0";
	public static final String PCC_SEQ0_STEP_PROPERTY = PCC_SEQ0_PROPERTY + ".Step";
	public static final String PCC_CHECKER_PROPERTY = PCC_PROPERTY + ".Checker";
	public static final String SEQ_WARNING_PROPERTY = "PCC Sequence - do not modify";

	// BLE related
	public static final String PCC_BLE_MODE_PROPERTY = PCC_PROPERTY + ".Ble.Mode";
	public static final String PCC_BLE_DATA_LENGTH_PROPERTY = PCC_PROPERTY + ".Ble.DataLength";
	public static final String PCC_BLE_CONNECTION_INTERVAL_PROPERTY = PCC_PROPERTY + ".Ble.ConnectionInterval";
	public static final String PCC_BLE_POWER_LEVEL_PROPERTY = PCC_PROPERTY + ".Ble.PowerLevel";

	// H7 specifics
	public static final String VOLTAGE_SCALE_PROPERTY = "Voltage_Scale";
	public static final String SUBMODE1_PROPERTY = "SubMode1";// PCC can deal with up to 3 sub-modes
	public static final String SUBMODE2_PROPERTY = "SubMode2";
	public static final String SUBMODE3_PROPERTY = "SubMode3";
	/**
	 * IPS_PROPERTY with a Cpu1. or Cpu2. prefix, giving "Cpu1.Peripherals" and "Cpu2.Peripherals".
	 * endsWith(IPS_PROPERTY) matches both and the bare key.
	 */
	public static final String CORE1_IPS_PROPERTY = "Cpu1." + IPS_PROPERTY;
	public static final String CORE2_IPS_PROPERTY = "Cpu2." + IPS_PROPERTY;
	
	// UI Manager
	public static final String USEGRADIENT_UI_MGR = "TaskPaneContainer.useGradient";
	public static final String BACKGROUND_UI_MGR = "TaskPaneContainer.background";
	public static final String BACKGROUND_PAINTER_UI_MGR = "TaskPaneContainer.backgroundPainter";

	// units
	public static final String AMP_UNIT = "A";
	public static final String MILLI_AMP_UNIT = "mA";
	public static final String NANO_AMP_UNIT = "nA";
	/**
	 * Built from U+00B5, the micro sign, and AMP_UNIT. Greek mu (U+03BC) is a different code
	 * point, so text typed with it will not equal this value.
	 */
	public static final String MICRO_AMP_UNIT = "\u00B5" + AMP_UNIT;
	public static final String WATT_UNIT = "W";
	public static final String MILLI_WATT_UNIT = "mW";
	public static final String NANO_WATT_UNIT = "nW";
	public static final String MICRO_WATT_UNIT = "\u00B5" + WATT_UNIT;
	/**
	 * Uses an ASCII u in place of the micro sign, so it never equals MICRO_AMP_UNIT.
	 */
	public static final String CSV_MICRO_AMP_UNIT = "uA";
	public static final String NANO_SEC_UNIT = "ns";
	public static final String MICRO_SEC_UNIT = "\u00B5s";
	public static final String MILLI_SEC_UNIT = "ms";
	public static final String SEC_UNIT = "s";
	public static final String MILLI_AMP_HOUR_UNIT = "mAh";
	public static final String VOLTAGE_UNIT = "V";
	public static final String GIGA_HZ_UNIT = "GHz";
	public static final String MEGA_HZ_UNIT = "MHz";
	public static final String KILO_HZ_UNIT = "kHz";
	public static final String HZ_UNIT = "Hz";
	/**
	 * A single character, U+2103, whereas DEGREE_UNIT + CELSIUS_UNIT is two characters. They may
	 * look alike, but equals between them is false and their lengths are 1 and 2.
	 */
	public static final String DEGREE_CELSIUS_UNIT = "\u2103";
	public static final String DEGREE_UNIT = "\u00B0";
	public static final String CELSIUS_UNIT = "C";
	public static final String PERCENT_UNIT = "%";

	// SMPS Strings.
	public static final String SMPS_NAME_ST = "SMPS";
	/**
	 * SMPS_CHANGED_EVENT, SMPS_PROPERTY and SMPS_PROPERTY_CHANGED are three different strings, so
	 * a listener matching one by name does not see the others.
	 */
	public static final String SMPS_CHANGED_EVENT = "Smps Changed";
	public static final String SMPS_PN_SUFFIX = "xP";
	public static final String SMPS_PROPERTY = "Smps";
	public static final String PCC_SMPS_NAME_PROPERTY = PCC_PROPERTY + ".Smps.Name";
	public static final String PCC_SMPS_VIN_PROPERTY = PCC_PROPERTY + ".Smps.Vin";
	public static final String PCC_SMPS_VOUT_PROPERTY = PCC_PROPERTY + ".Smps.Vout";
	public static final String PCC_SMPS_OFFCURR_PROPERTY = PCC_PROPERTY + ".Smps.OffCurr";
	public static final String PCC_SMPS_QCURR_PROPERTY = PCC_PROPERTY + ".Smps.Qcurr";
	public static final String PCC_SMPS_EFFICIENCY_PROPERTY = PCC_PROPERTY + ".Smps.Efficiency";
	public static final String SMPS_PROPERTY_CHANGED = "SMPS_PROPERTY_CHANGED";
	public static final String PCC_SMPS_IS_USED = PCC_PROPERTY + ".Smps.IsUsed";
	public static final String PCC_SMPS_TYPE_PROPERTY = PCC_PROPERTY + ".Smps.Type";
	/**
	 * Bounds in volts. The output must fall within 1.05 to 1.32, so 1.2 passes and 1.0 fails. 1.8f
	 * widens to about 1.7999999523, so a double 1.8 compared with == to MIN_SMPS_VDD is false.
	 */
	public static final float MIN_SMPS_VDD = 1.8f;
	public static final float MIN_SMPS_VOUT = 1.05f;
	public static final String USER_SMPS_FILENAME = "UserSmps.xml";
	public static final float MIN_SMPS_VIN = 1.8f;
	public static final float MAX_SMPS_VOUT = 1.32f;
	public static final String SMPS_DISCONNECTED = "DISCONNECTED";
	/**
	 * SMPS_CONNECTED is contained in SMPS_DISCONNECTED, so contains or endsWith tests on it also
	 * match the disconnected state.
	 */
	public static final String SMPS_CONNECTED = "CONNECTED";
	public static final String SMPS_OFF = "OFF";
	public static final String SMPS_NOT_USED = "NOT_USED";

	// others
	public static final String COLOR_GRAY = "GRAY";
	public static final String COLOR_RED = "RED";
	public static final String COLOR_GREEN = "GREEN";
	/**
	 * Splitting "1.8 -- 3.6" on RANGE_SEPARATOR gives "1.8" and "3.6" with no trimming needed.
	 */
	public static final String RANGE_SEPARATOR = " -- ";
	public static final String INTERPOLATION = "Interpolation";
	public static final String USER_DEFINED = "User-defined";

	/**
	 * The three-space red flag contains the two-space italic one, so test for the red flag first
	 * with contains or endsWith. trim() removes either flag.
	 */
	public static final String INVISIBLE_RED_FLAG = "   "; // 3 spaces
	public static final String INVISIBLE_ITALIC_FLAG = "  "; // 2 spaces

	// BiRDIE prescalers and max AHB frequency
	public static final int APB1_PRESCALER_BIRDIE = 4;
	/**
	 * At the 216 AHB limit, APB1 runs at 216 / 4 = 54 and APB2 at 216 / 2 = 108, in the AHB
	 * value's unit.
	 */
	public static final int APB2_PRESCALER_BIRDIE = 2;
	public static final int AHB_MAX_FREQUENCY_BIRDIE = 216;
	
	/**
	 * Splitting a label on MODE_SPLIT gives the code ("VOS1") and a description with a leading
	 * space.
	 */
	public static final String VOS0 = "VOS0: Scale0";
	public static final String VOS1 = "VOS1: Scale1-High";
	public static final String VOS2 = "VOS2: Scale2-Medium";
	public static final String VOS3 = "VOS3: Scale3-Low";	

	// H7 prescaler and max AHB frequencies per voltage scale
	public static final int APB_PRESCALER_H7 = 4;
	/**
	 * With a shared APB prescaler of 4, the three limits give 50, 37.5 and 25. In int arithmetic
	 * 150 / 4 is 37.
	 */
	public static final int AHB_MAX_FREQ_H7_VOS1 = 200;
	public static final int AHB_MAX_FREQ_H7_VOS2 = 150;
	public static final int AHB_MAX_FREQ_H7_VOS3 = 100;

	// STM32L4 & STM32L4+ series specific values.
	public static final int APB1_PRESCALER_BIG_MANTA = 4;
	/**
	 * Both sets divide APB1 by 4 and APB2 by 2, so 180 gives 45 and 90, and 168 gives 42 and 84.
	 */
	public static final int APB2_PRESCALER_BIG_MANTA = 2;
	public static final int AHB_MAX_FREQUENCY_BIG_MANTA = 180;
	public static final int APB1_PRESCALER_MANTA = 4;
	public static final int APB2_PRESCALER_MANTA = 2;
	public static final int AHB_MAX_FREQUENCY_MANTA = 168;
	// STM32F401 specific values.
	public static final int APB1_PRESCALER_F401 = 2;
	/**
	 * With a prescaler of 1, APB2 runs at the full 84 and APB1 at 42.
	 */
	public static final int APB2_PRESCALER_F401 = 1;
	public static final int AHB_MAX_FREQUENCY_F401 = 84; 															
	
	// STM32F410 STM32F411 STM32F412 STM32F413/423 specific values.
	public static final int APB1_PRESCALER_F410F411F412F413F423 = 2;
	/**
	 * The same prescalers with a limit of 100 give APB1 50 and APB2 100.
	 */
	public static final int APB2_PRESCALER_F410F411F412F413F423 = 1;
	public static final int AHB_MAX_FREQUENCY_F410F411F412F413F423 = 100;
	public static final int AHB_MAX_FREQUENCY_MANGUSTA = 120;			
	
	// STM32F3 series values.
	public static final int APB1_PRESCALER_F3 = 2;
	public static final int APB2_PRESCALER_F3 = 1;
	public static final int AHB_MAX_FREQUENCY_F3 = 72;

	/**
	 * Whole numbers on a scale a million times larger than the AHB limits: 72000000 is
	 * AHB_MAX_FREQUENCY_F3 (72) times ONE_MILLION. Scale one side before comparing the two groups.
	 */
	public static final int MAX_CPU_FREQUENCY_F103F105107 = 72000000;
	public static final int MAX_CPU_FREQUENCY_F102 = 48000000;
	public static final int MAX_CPU_FREQUENCY_F101 = 36000000;
	public static final int MAX_CPU_FREQUENCY_F100 = 24000000;

	public static final int PREFERRED_LABEL_WIDTH = STGuiConst.resizeInt(135);
	public static final int PREFERRED_LABEL_WIDTH_H7 = STGuiConst.resizeInt(145);

	// Voltage sources
	public static final String BATTERY_VOLTAGE_SOURCE = "Battery";
	public static final String VBUS_VOLTAGE_SOURCE = "Vbus";
	// Trace headers of particular windows
	public static final String POWER_OUT_TRACES_HEADER = "[PowerOutPanel";
	/**
	 * All headers open a bracket and all but PARAMETER_PANEL_TRACES_HEADER leave it unclosed.
	 * H7_USE_CASE_LIST begins with USE_CASE_LIST's text, so startsWith(USE_CASE_LIST) matches
	 * both.
	 */
	public static final String STEP_DIALOG_TRACES_HEADER = "[StepDialog";
	public static final String H7_STEP_DIALOG_TRACES_HEADER = "[PowerStepDialogH7";
	public static final String USE_CASE_LIST = "[UseCaseList";
	public static final String H7_USE_CASE_LIST = "[UseCaseListH7";
	public static final String PARAMETER_PANEL_TRACES_HEADER = "[ParameterPanel] ";

	/**
	 * Visible Voltage Vdd on front panel 1.8V 3.3V 3.0V
	 */
	public static final float VDD_1_8 = 1.8f;
	/**
	 * VDD_1_8 equals MIN_SMPS_VDD. 3.3f widens to about 3.2999999523, so == with a double 3.3 is
	 * false.
	 */
	public static final float VDD_3_3 = 3.3f;
	public static final float VDD_3_0 = 3.0f;

	//-------------------- Bridge specifics ----------------------------
	public static final String BRIDGE_STRING = "Bridge";
	/**
	 * BRIDGE_PREFIX is BRIDGE_STRING plus an underscore. Dropping its 7 characters from a bridge
	 * name gives back the bus name, e.g. Bridge_AHB3 becomes AHB3.
	 */
	public static final String BRIDGE_PREFIX = "Bridge_";

	// Bridges per domain
	public static final List<String> Domain1BridgeList = 
			Arrays.asList(BRIDGE_PREFIX + AHB3_BUS, BRIDGE_PREFIX + APB3_PRESCALER);
	/**
	 * Each entry is BRIDGE_PREFIX plus a bus name. Domain 1 holds Bridge_AHB3 and Bridge_APB3, and
	 * this list holds Bridge_AHB1, Bridge_AHB2, Bridge_APB1 and Bridge_APB2. No entry appears in
	 * two lists, so a bridge name identifies its domain.
	 */
	public static final List<String> Domain2BridgeList = 
			Arrays.asList(BRIDGE_PREFIX + AHB1_BUS, BRIDGE_PREFIX + AHB2_BUS, BRIDGE_PREFIX + APB1_PRESCALER, BRIDGE_PREFIX + APB2_PRESCALER);
	/**
	 * Built with APB4_BUS; since that equals APB4_PRESCALER, the entry is Bridge_APB4 either way.
	 */
	public static final List<String> Domain3BridgeList = 
			Arrays.asList(BRIDGE_PREFIX + AHB4_BUS, BRIDGE_PREFIX + APB4_BUS);

	/**
	 * Separator line used to ease the identification of the various parts of a trace
	 */
	public static final String LINE_SEPARATOR = "  ==================== ";

}
