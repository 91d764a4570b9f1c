package com.st.microxplorer.plugins.power.gui.common;

import com.st.microxplorer.plugins.power.util.GraphicalSetting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Class representing cadred panel. It creates a titled border and includes a
 * container listing components.
 *
 */
public class BorderedPanel {

  private JPanel panel; /* Displayed panel */
  private TitledBorder titleBorder; /* Border of the panel (title + different line) */
  private Border lineBorder; /* Simple Border of the panel (different line) */
  private String title; /* Title of the panel */

  /**
   * Constructor of the BorderedPanel class.
   * @param aTitle : Title to give to the BorderedPanel
   */
  public BorderedPanel(String aTitle) { /* By default flow layout */
    // This constructor starts with the default flow layout and adds a leading rigid area. The
    // two-argument constructor adds neither.
    panel = new JPanel(getLayout());
    title = aTitle;
    borderedPanelInitialization();
    Component com = GraphicalSetting.getRigidAreaBetweenJComponent();
    panel.add(com);
  }


  /**
   * Constructor of the BorderedPanel class.
   * @param aTitle : Title to give to the BorderedPanel
   * @param layoutManager : LayoutManager of the panel to display
   */
  public BorderedPanel(String aTitle, LayoutManager layoutManager) {
    panel = new JPanel(layoutManager);
    title = aTitle;
    borderedPanelInitialization();
  }

  /**
 * Do borders' creation and center the title of the border.
 */
  private void borderedPanelInitialization() {
    // lineBorder must exist before formatTitleBorder runs, because the titled border is built
    // around it.
    lineBorder = BorderFactory.createLineBorder(GraphicalSetting.getBorderedPanelDefaultColor());
    formatTitleBorder();
    panel.setBorder(titleBorder);
  }

/**
 * Create, format and center the title
 */
  private void formatTitleBorder() {
    // The title is substituted into the format string from GraphicalSetting, so the shown text is
    // the formatted form, not the raw title.
    titleBorder = BorderFactory.createTitledBorder(lineBorder, String.format(GraphicalSetting.getBoldFormattedString(), title));
    // This replaces the line border inside the titled border with the matte top border, so
    // lineBorder is not drawn directly.
    titleBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
    titleBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
    titleBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
  }

 /**
 * Set the color of the title
 * @param color : New color of the title
 */
  public void setTitleColor(Color color) {
    titleBorder.setTitleColor(color);
  }

 /**
 * Set the font of the title
 * @param titleFont : New font of the title
 */
  public void setTitleFont(Font titleFont) {
    titleBorder.setTitleFont(titleFont);
  }

 /**
 * Set the color of the border
 * @param color : New color of the border
 */
  public void setBorderColor(Color color) {
    // Both borders are rebuilt here. The new titled border keeps the justification but not the
    // matte top border or the title color, and any earlier setTitleColor or setTitleFont is lost
    // with the old border.
    lineBorder = BorderFactory.createLineBorder(color);
    titleBorder = BorderFactory.createTitledBorder(lineBorder, String.format(GraphicalSetting.getBoldFormattedString(), title));
    titleBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
    panel.setBorder(titleBorder);
  }

  /**
   * Set the layout manager of the Panel.
   * @param layoutManager : New layoutManager for the panel.
   */
  public void setLayout(LayoutManager layoutManager) {
    panel.setLayout(layoutManager);
  }

  /**
   * Add a list of jComponent after each other in the panel. If a combobox is
   * added a rigid area after is automatically added to avoid the combobox to take
   * the rest of the horizontal place remaining in the panel.
   *
   * @param componentList : list of JComponent to add in the panel
   */
  public void addHorizontaly(List<JComponent> componentList) {
    // Components are added in list order. An empty list adds nothing.
    for (JComponent component : componentList) {
      addHorizontaly(component);
    }
  }

  /**
   * Add a jComponent next to the other in the panel. If a combobox is added a
   * rigid area after is automatically added to avoid the combobox to take the rest
   * of the horizontal place remaining in the panel.
   *
   * @param component : JComponent to add in the panel
   */
  public void addHorizontaly(JComponent component) {
    panel.add(component);
    if (component instanceof JComboBox) {
      Component com = GraphicalSetting.getComboBoxRigidArea();
      // The layout of the whole panel is replaced each time a combo box is added, so it also
      // applies to components already in the panel.
      panel.setLayout(GraphicalSetting.getComboBoxFlowLayout());
      panel.add(com);
    }
  }

 /**
  * Add components into the panel with a Vertical organisation
  * @param componentList : list containing the components to add into the panel
  */
  public void addVertically(List<JComponent> componentList) {
    for (JComponent component : componentList) {
      addVertically(component);
    }
  }

  /**
   * Add a jComponent below the other in the panel. If a combobox is added, the
   * flow layout is changed for yboxlayout to avoid the combobox to take the
   * rest of the horizontal place remaining in the panel.
   *
   * @param component : JComponent to add in the panel
   */
  public void addVertically(JComponent component) {
    panel.add(component);
    if (component instanceof JComboBox) {
      // The layout switch affects every component already in the panel, not just the combo box.
      panel.setLayout(GraphicalSetting.getYBoxLayout(panel));
    }
  }

  /**
   * Add a jComponent in the panel with the given layout constraints.
   *
   * @param jcomp JComponent to be added
   * @param constraints Constraints
   */
  public void addVertically(JComponent jcomp, Object constraints) {
    // The constraints are read by whatever layout is current. Combo boxes get no special handling
    // on this path.
    panel.add(jcomp, constraints);
  }

  /**
   * Method removing a component from the Panel.
   *
   * @param component : Component to be removed.
   */
  public void removeComponent(Component component) {
    panel.remove(component);
  }

  /**
   * Get the panel displayed
   *
   * @return JPanel instance of the panel.
   */
  public JPanel getPanel() {
    return panel;
  }

  /**
   * Get the title's border
   *
   * @return : the title's border
   */
  public TitledBorder getTitleBorder() {
    return titleBorder;
  }

  /**
   * Set the size of the panel.
   *
   * @param width : new width of the panel
   * @param height : new height of the panel
   */
  public void setSize(int width, int height) {
    // Only the preferred size is set, so a parent layout can still size the panel differently.
    panel.setPreferredSize(new Dimension(width, height));
  }

  /**
   * Get the default panel layout
   *
   * @return : The default layout of the panel
   */
  private static FlowLayout getLayout() {
    return GraphicalSetting.getDefaultFlowLayout();
  }
}
