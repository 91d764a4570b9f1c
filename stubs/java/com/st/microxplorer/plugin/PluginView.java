/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the base class of a plug-in view, with the hooks the host calls.
 */
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;
import com.st.microxplorer.userpreference.UserPreferences;

import javax.swing.JTabbedPane;

import java.awt.Component;
import java.io.PrintWriter;

public abstract class PluginView {

	/** Set by the host before the first getUI(). */
	public IPluginMainPanel parentPanel;
	protected boolean isTool;
	protected String tooltipText;

	public abstract void addToToolBar(IPluginToolBar toolbar);

	public abstract void addToMenuBar(IPluginMenuBar menu);

	public abstract void addToOutputTab(JTabbedPane outputTab);

	public abstract void addToRibbonBar(IPluginRibbonBar ribbon);

	public abstract void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl,
			String newProjectButtonLbl, String newPinoutButtonLbl);

	public abstract String getName();

	public abstract Component getUI();

	public abstract String getPathName();

	public abstract String getViewName();

	public abstract boolean isVisible();

	public abstract void resize();

	public abstract Object getSpecificTask(int taskType, Object paramTask);

	public abstract void saveConfig(String path);

	public abstract void loadConfig(String path);

	public abstract void skipToError(String errorMessage);

	public abstract void activatePlugin();

	public abstract void deactivatePlugin();

	public abstract void importConfig(String configPath);

	public abstract int generatePdfReport(Document document, int chapterNumber);

	public abstract boolean generateTextReport(PrintWriter writer);

	public abstract void addToUserPreferences(UserPreferences userPreferences);
}
