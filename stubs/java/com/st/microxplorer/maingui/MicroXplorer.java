/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * its main window, which opens a project for an MCU of the sample database and drives the plug-in's
 * host calls (project events, save, load, import, PDF report).
 * Start: java -Ddb.path=<database folder> com.st.microxplorer.maingui.MicroXplorer <part number | project file>
 */
package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.st.components.util.SortedProperties;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.power.PowerPluginView;
import com.st.microxplorer.plugins.power.util.SharedServices;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MicroXplorer extends JFrame implements IPluginMainPanel {

	private static MicroXplorer mainFrame;

	private final MainPanel mainPanel = new MainPanel();
	private final PowerPluginView powerView = new PowerPluginView();
	/** The Project items that need an open project. */
	private final List<JMenuItem> projectItems = new ArrayList<>();
	private String projectPath;

	/** The database folder: the system property db.path, by default stubs/db. */
	public static String getDataBaseInstallationPath() {
		return new File(System.getProperty("db.path", "stubs/db")).getAbsolutePath();
	}

	public static MicroXplorer getIMainFrame() {
		return mainFrame;
	}

	public MicroXplorer() {
		super("MicroXplorer");
		mainFrame = this;
		// the look and feel's label fonts that the plug-in reads
		UIManager.put("Label.pccFont", STFonts.getFONT_SMALL_REGULAR());
		UIManager.put("Label.pccBoldFont", STFonts.getFONT_SMALL_BOLD());
		powerView.parentPanel = this;
		// the host's own user folder, in which the plug-in makes its folder
		new File(SharedServices.getPowerFolderPath()).getParentFile().mkdirs();
		mainPanel.add(powerView.getUI(), BorderLayout.CENTER);
		setContentPane(mainPanel);

		JMenu project = new JMenu("Project");
		addItem(project, "Open project...", () -> openProject(choose(false)));
		projectItems.add(addItem(project, "Save project", () -> saveProject(projectPath != null ? projectPath : choose(true))));
		projectItems.add(addItem(project, "Import PCC settings from a project...", () -> importProject(choose(false))));
		projectItems.add(addItem(project, "Generate report...", () -> generateReport(choose(true))));
		projectItems.add(addItem(project, "Close project", this::closeProject));
		JMenuBar bar = new JMenuBar();
		bar.add(project);
		setJMenuBar(bar);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
		// no project is open at start
		closeProject();
	}

	private interface Action {
		void run() throws IOException;
	}

	private JMenuItem addItem(JMenu menu, String label, Action action) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e -> {
			try {
				action.run();
			} catch (IOException | RuntimeException ex) {
				MxSystem.output().printWarning(label + " failed: " + ex);
			}
		});
		return menu.add(item);
	}

	private String choose(boolean save) throws IOException {
		JFileChooser chooser = new JFileChooser(projectPath);
		int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (answer != JFileChooser.APPROVE_OPTION) {
			throw new IOException("no file chosen");
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	public PowerPluginView getPowerView() {
		return powerView;
	}

	public MainPanel getMainPanel() {
		return mainPanel;
	}

	@Override
	public Frame getFrame() {
		return this;
	}

	@Override
	public void setModified() {
		setTitle(getTitle().endsWith("*") ? getTitle() : getTitle() + " *");
	}

	private static Properties read(String path) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		return properties;
	}

	/** Opens a new project for a part number of the database, or a saved project file. */
	public void openProject(String partNumberOrFile) throws IOException {
		boolean isFile = new File(partNumberOrFile).isFile();
		Properties project = isFile ? read(partNumberOrFile) : new Properties();
		String partNumber = isFile ? project.getProperty("Mcu.Name") : partNumberOrFile;
		Mcu mcu = new Mcu(read(getDataBaseInstallationPath() + "/mcu/" + partNumber + ".properties"));
		if (MxSystem.getMxMcu() != null) {
			closeProject();
		}
		MxSystem.getMxSystem().setMcu(mcu);
		for (String key : project.stringPropertyNames()) {
			MxSystem.getMxSystem().setProperty(key, project.getProperty(key));
		}
		projectPath = isFile ? partNumberOrFile : null;
		if (isFile) {
			powerView.loadConfig(partNumberOrFile);
		}
		MxSystem.getMxSystem().fireEvent("EventMxSystemChangeProject");
		powerView.getUI().setVisible(true);
		powerView.activatePlugin();
		projectItems.forEach(item -> item.setEnabled(true));
		setTitle("MicroXplorer - " + partNumber + (isFile ? " - " + partNumberOrFile : ""));
	}

	/** Saves the project: the plug-in's settings, then every property as sorted key=value lines. */
	public void saveProject(String path) throws IOException {
		// only the PCC keys that the plug-in writes now are kept
		MxSystem.getMxSystem().getProperties().keySet().removeIf(key -> key.startsWith("PCC."));
		powerView.saveConfig(path);
		MxSystem.getMxSystem().setProperty("Mcu.Name", MxSystem.getMxMcu().getName());
		Properties project = new SortedProperties();
		project.putAll(MxSystem.getMxSystem().getProperties());
		try (OutputStream out = new FileOutputStream(path)) {
			project.store(out, null);
		}
		projectPath = path;
		setTitle("MicroXplorer - " + MxSystem.getMxMcu().getName() + " - " + path);
	}

	/** Imports the PCC settings of another project into the open one. */
	public void importProject(String path) throws IOException {
		powerView.getSpecificTask(1, true);
		powerView.getSpecificTask(2, path);
		Properties imported = read(path);
		for (String key : imported.stringPropertyNames()) {
			if (key.startsWith("PCC.")) {
				MxSystem.getMxSystem().setProperty(key, imported.getProperty(key));
			}
		}
		powerView.importConfig(path);
	}

	/** Writes a PDF report holding the plug-in's chapter. */
	public void generateReport(String pdfPath) throws IOException {
		Document document = new Document();
		try (OutputStream out = new FileOutputStream(pdfPath)) {
			PdfWriter.getInstance(document, out);
			document.open();
			powerView.generatePdfReport(document, 0);
			document.close();
		} catch (com.lowagie.text.DocumentException e) {
			throw new IOException(e);
		}
	}

	public void closeProject() {
		MxSystem.getMxSystem().fireEvent("EventMxSystemCloseProject");
		powerView.deactivatePlugin();
		powerView.getUI().setVisible(false);
		projectItems.forEach(item -> item.setEnabled(false));
		projectPath = null;
		setTitle("MicroXplorer");
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			MicroXplorer frame = new MicroXplorer();
			frame.setVisible(true);
			if (args.length > 0) {
				try {
					frame.openProject(args[0]);
				} catch (IOException e) {
					MxSystem.output().printWarning("Cannot open " + args[0] + ": " + e);
				}
			}
		});
	}
}
