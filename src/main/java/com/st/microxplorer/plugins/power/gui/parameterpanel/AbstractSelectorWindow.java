package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.gui.common.PowerIconsList;
import com.st.microxplorer.plugins.power.mcu.PowerInfo;
import com.st.microxplorer.plugins.power.mcu.powerresource.AbstractResourceTable;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

/**
 *
 * this (abstract) Dialog is used to select/configure the battery, the system
 * clocks and/or the resources
 *
 *
 */

abstract class AbstractSelectorWindow extends JDialog {

  /* private members */

  /**
   * parent frame
   */
  private Frame frame;

  /**
   * Power's panel
   */
  private PowerParameterPanel powerParameterPanel;

  /**
   * add button
   */
  private JButton addButton;

  /**
   * remove button
   */
  private JButton removeButton;

  /**
   * edit button
   */
  private JButton editButton;
  private STScrollPane seqScroll;

  /** OK button */
  private JButton okButton;

  /**
   * cancel button
   */
  private JButton cancelButton;

  /**
   * resources table
   */
  private AbstractResourceTable resourceTable;

  /**
   * serial version
   */
  private static final long serialVersionUID = -8777551104041326041L;

  boolean selectedFlag;

  /**
   * Listener for remove
   */
  private ActionListener listenerForRemove;

  /**
   * listener for edit
   */
  private ActionListener listenerForEdit;

  /**
   * listener for ok
   */
  private ActionListener listenerForOK;

  /**
   * listener for cancel
   */
  private ActionListener listenerForCancel;

  /**
   * listener for add
   */
  private ActionListener listenerForAdd;

  /**
   * reference to Power
   */
  private PowerInfo powerInfo;

  /**
   * title for the button panel
   */

  private String buttonBatteryPanelTitle;

  /**
   * Title for the border
   */
  private String borderTitleString;

  /**
   * String for the panel
   */
  private String additionalBottomString;

  /**
   * The width of the Dialog frame
   */
  private int widthValue;

  /**
   * the height of the Dialog frame
   */
  private int heightValue;

  /**
   * text of the add button
   */
  private String addButtonText;

  /**
   * Get the key listener for the differents part in the window
   *
   * @return keyListener
   */
  protected abstract KeyListener getKeyListener();

  /**
   * Get the mouse listener for the differents part in the window
   *
   * @return mouseListener
   */
  protected abstract MouseListener getActionMouseListener();

  /**
   * create the table resource
   *
   * @return AbstractResourceTable
   */
  protected abstract AbstractResourceTable createTable();

  /**
   * get the Listener for the cancel button
   *
   * @return listener
   */
  protected abstract ActionListener getListenerForCancel();

  /**
   * Get the listener for the ok button
   *
   * @return listener
   */
  protected abstract ActionListener getListenerForOK();

  /**
   * get the listener for the edit button
   *
   * @return listener
   */
  protected abstract ActionListener getListenerForEdit();

  /**
   * Get the listener for the remove button
   *
   * @return listener
   */
  protected abstract ActionListener getListenerForRemove();

  /**
   * Get the listener for the add button
   *
   * @return listener
   */
  protected abstract ActionListener getListenerForAdd();

  /**
   * Edit a specific row
   *
   * @param rowIndex
   *          the index of the row to edit
   */
  protected abstract void editRow(int rowIndex);

  /**
   *
   * @param frame
   *          : the frame parent
   * @param windowName
   *          : the window's name
   * @param powerParameterPanel
   *          : the Power's panel
   * @param powerInfo
   *          the Power's object
   * @param buttonResourcePanelTitle
   *          the title for the button panel
   * @param borderTitleString
   *          the title for the border panel
   * @param additionalBottomString
   *          more information at the bottom left side of window
   * @param addButtonText
   *          the add text for the 'add' button
   *
   *
   *
   */

  AbstractSelectorWindow(Frame frame, String windowName,
      PowerParameterPanel powerParameterPanel, PowerInfo powerInfo,
      String buttonResourcePanelTitle, String borderTitleString,
      String additionalBottomString, String addButtonText) {
    // The given window name is shown after a fixed title prefix. The true flag makes the dialog
    // modal.
    super(frame, "STM32CubeMX PCC: " + windowName, true);
    this.frame = frame;
    this.powerParameterPanel = powerParameterPanel;
    this.powerInfo = powerInfo;
    this.buttonBatteryPanelTitle = buttonResourcePanelTitle;
    this.borderTitleString = borderTitleString;
    this.additionalBottomString = additionalBottomString;
    this.addButtonText = addButtonText;

    // The size fields are assigned before setSize() because getWidth() and getHeight() are
    // overridden to return them and read 0 until set. The same values, passed through
    // STGuiConst.resizeInt, also feed the minimum and maximum sizes below.
    this.widthValue = STGuiConst.resizeInt(800.0);
    this.heightValue = STGuiConst.resizeInt(550.0);

    setSize(widthValue, heightValue);
    setMinimumSize(new Dimension(STGuiConst.resizeInt(500.0),
                                 STGuiConst.resizeInt(300.0)));
    setMaximumSize(new Dimension(STGuiConst.resizeInt(900.0),
                                 STGuiConst.resizeInt(700.0)));

    // Creation of the listeners, for the different parts
    this.listenerForAdd = getListenerForAdd();
    // These abstract getters run inside the superclass constructor, before any subclass field
    // initializer or constructor body. Overrides must therefore not rely on subclass instance
    // fields. The listeners are fetched before buildPanels() because that method attaches them to
    // the buttons; fetched later, the buttons would get no listener.
    this.listenerForRemove = getListenerForRemove();
    this.listenerForEdit = getListenerForEdit();
    this.listenerForOK = getListenerForOK();
    this.listenerForCancel = getListenerForCancel();

    // Creation of the resourceTable
    this.resourceTable = createTable();
    // The table must exist before buildPanels(), which wraps it in the scroll pane. This name is
    // the same for every subclass.
    this.resourceTable.setName("BATTERY_RESOURCE_TABLE");
    // Build panel
    buildPanels();

    // get the action performed Mouse
    MouseListener actionMouseListener = getActionMouseListener();

    // Get the Key Listener
    KeyListener keyListener = getKeyListener();

    this.resourceTable.addMouseListener(actionMouseListener);

    this.resourceTable.addKeyListener(keyListener);

    // Closing the window disposes it. This must be set before the blocking setVisible() call
    // below.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // Set the resizable
    setResizable(false);

    // The dialog is centred on the parent frame. This has to happen before it is shown.
    setLocationRelativeTo(frame);
    // The dialog is modal, so this call blocks until the dialog is closed and the constructor only
    // returns afterwards. All setup, including the close operation, has to happen before this
    // line.
    setVisible(true);
  }

  /**
   *
   * Constructor that initialize the JDialog.
   *
   * This constructor is only called in the case if no AdditionalBottom String
   * is define
   *
   * @param frame
   *          : the frame parent
   * @param windowName
   *          : name of the window
   * @param powerParameterPanel
   *          : the Power's panel
   * @param powerInfo
   *          the Power's object
   * @param buttonBatteryPanelTitle
   *          the title for the button panel
   * @param borderTitleString
   *          the title for the border panel
   * @param AddButtonText
   *          the text for the add button
   *
   *
   */

  AbstractSelectorWindow(Frame frame, String windowName,
      PowerParameterPanel powerParameterPanel, PowerInfo powerInfo,
      String buttonBatteryPanelTitle, String borderTitleString,
      String AddButtonText) {
    // "null" means there is no additional bottom string
    this(frame, windowName, powerParameterPanel, powerInfo,
         buttonBatteryPanelTitle, borderTitleString, null, AddButtonText);

  }// AbstractSelectorWindow

  /**
   * Get the frame
   *
   * @return Frame
   */
  Frame getFrame() {
    return this.frame;
  }

  /**
   * Get the powerInfo object
   *
   * @return powerInfo
   */
  PowerInfo getPowerInfo() {
    return powerInfo;
  }

  /**
   * Get the powerParamerPanel
   *
   * @return powerParameterPanel
   */
  PowerParameterPanel getPowerParameterPanel() {
    return powerParameterPanel;
  }

  /**
   * get the index of the database column
   *
   * @return id for the Database column
   */
  protected abstract int getDatabaseColumnId();

  /**
   * Creating the structure.
   *
   * @param arrayComp
   *          : array of component
   * @param panelName
   *          : name of the panel
   * @return : the panel
   */
  private BorderedPanel createJPanelWithFormattedBoxLayout(
      List<JComponent> arrayComp, String panelName) {
    BorderedPanel temporaryFrame = new BorderedPanel(panelName);

    // The components are laid out in a single horizontal row in list order.
    temporaryFrame.addHorizontaly(arrayComp);

    return temporaryFrame;
  }

  /**
   * Method to define the title Border.
   *
   * @param titledBorder
   *          : the titleBorder
   */

  void setDefaultTitleBorder(TitledBorder titledBorder) {
    // This replaces the outer border of the titled border. A caller that wants a different outer
    // border must set it after this call, as buildPanels() does.
    titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
    titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
    titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
  }

  /**
   * Add the components on the window.
   *
   */

  private void buildPanels() {

    setLayout(new BorderLayout());
    /* Creatin of the button panel */
    JPanel dbPanel = new JPanel();
    dbPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    this.addButton = new JButton(this.addButtonText);
    this.addButton.setName("BATTERY_ADD_BUTTON");
    this.addButton.addActionListener(this.listenerForAdd);
    this.addButton.setToolTipText(this.getAddTooltip());

    // The remove button shows only this icon, with no text. Its meaning is given by the tooltip.
    Icon deleteIcon = PowerIconsList.DeleteStep.getIcon(Constant.ICON_SIZE, Constant.ICON_SIZE);

    this.removeButton = new JButton(deleteIcon);
    this.removeButton.setName("REMOVE_BUTTON");
    this.removeButton.addActionListener(listenerForRemove);
    this.removeButton.setToolTipText(this.getDeleteTooltip());

    this.editButton = new JButton(PowerMsg.get().EDIT_BUTTON);
    this.editButton.addActionListener(listenerForEdit);
    this.editButton.setToolTipText(this.getEditTooltip());

    // Adding the buttons to the array of components
    JComponent[] componentsArray = { addButton, this.removeButton, editButton };

    // Buttons appear left to right in array order: add, remove, edit.
    BorderedPanel buttonBatteryPanel = createJPanelWithFormattedBoxLayout(Arrays.asList(componentsArray),
                                                                          buttonBatteryPanelTitle);

    JPanel northPanel = new JPanel();
    // A 1x1 grid stretches the left-aligned button row across the full width of the north area.
    northPanel.setLayout(new GridLayout(1, 1));
    dbPanel.add(buttonBatteryPanel.getPanel());
    northPanel.add(dbPanel);

    add(northPanel, BorderLayout.NORTH);

    /*****************************************************/

    /** Creation for the resource table **/

    this.seqScroll = new STScrollPane(this.resourceTable);

    TitledBorder titleBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(GraphicalSetting.getBorderedPanelDefaultColor()),
                                                                String.format(GraphicalSetting.getBoldFormattedString(),
                                                                              borderTitleString));
    // Setting the title of the battery panel: the font, the color and the
    // justification
    setDefaultTitleBorder(titleBorder);
    // This has to come after setDefaultTitleBorder(), which sets a top-only matte border. Swapping
    // the two lines would lose the bottom line.
    titleBorder.setBorder(GraphicalSetting.getBlueMatteTopBottomBorder());
    this.seqScroll.setBorder(titleBorder);
    add(this.seqScroll, BorderLayout.CENTER);

    /*****************************************************/
    // south panel

    JPanel panelButtons = new JPanel();

    panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    // The spaces give this label its width, and that width is what creates the gap.
    JLabel emptyLabel = new JLabel("        ");

    this.okButton = new JButton(PowerMsg.get().OK_BUTTON);
    this.okButton.setName("BATTERY_OK_BUTTON");
    this.cancelButton = new JButton(PowerMsg.get().CANCEL_BUTTON);

    this.okButton.addActionListener(this.listenerForOK);
    this.cancelButton.addActionListener(this.listenerForCancel);

    // disabled until a row is selected
    this.okButton.setEnabled(false);
    // Edit, Remove and OK start disabled. Only the selection handlers enable them, so nothing can
    // act on a row before one is chosen.
    this.editButton.setEnabled(false);
    this.removeButton.setEnabled(false);

    // Adding the additional Bottom String
    JLabel additionalBottomLabel;

    // Label bottom left
    additionalBottomLabel = new JLabel(additionalBottomString);

    JPanel panelBottomLeft = new JPanel();
    panelBottomLeft.setLayout(new FlowLayout(FlowLayout.LEFT));

    // With the shorter constructor the text is null, and the label simply shows nothing. The left
    // panel is still added.
    panelBottomLeft.add(additionalBottomLabel);
    // Adding components
    panelButtons.add(this.okButton);
    panelButtons.add(this.cancelButton);
    // This blank label keeps the Cancel button from touching the right edge of the dialog.
    panelButtons.add(emptyLabel);

    // setting the buttons OK/Cancel to have the same size
    this.okButton.setPreferredSize(this.cancelButton.getPreferredSize());

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    // Adding bottom panels
    bottomPanel.add(panelBottomLeft, BorderLayout.WEST);
    bottomPanel.add(panelButtons, BorderLayout.EAST);

    add(bottomPanel, BorderLayout.SOUTH);

  }

  /**
   * get the tool tip to edit
   *
   * @return the tool tip
   */
  abstract String getEditTooltip();

  /**
   * get the tool tip to delete
   *
   * @return the tool tip
   */
  abstract String getDeleteTooltip();

  /**
   * get the tool tip to add
   *
   * @return the tool tip
   */
  abstract String getAddTooltip();

  /**
   * Get the add button
   *
   * @return add button
   */
  protected JButton getAddButton() {
    return this.addButton;
  }

  /**
   * Get the remove button
   *
   * @return the remove button
   */
  JButton getRemoveButton() {
    return this.removeButton;
  }

  /**
   * Get the edit button
   *
   * @return the edit button
   */
  JButton getEditButton() {
    return this.editButton;
  }

  /**
   * Get the scroll table
   *
   * @return STScrollTable
   */
  protected STScrollPane getSeqScroll() {
    return this.seqScroll;
  }

  /**
   * Get the OK button
   *
   * @return the ok button
   */

  JButton getOkButton() {
    return this.okButton;
  }

  /**
   * Get the cancel button
   *
   * @return the cancel button
   */
  protected JButton getCancelButton() {
    return this.cancelButton;
  }

  /**
   * Get the resource table
   *
   * @return the resource table
   */
  AbstractResourceTable getResourceTable() {
    return this.resourceTable;
  }

  /**
   * clean up the resources used in this window
   *
   */
  void cleanUp() {
    //special processing if necessary is needed here to release resources
  }

  /**
   * action perform when a key is released
   *
   * @param keyEvent
   *          the event of the key released
   */
  void onKeyReleased(KeyEvent keyEvent) {
    // Only up and down arrow releases change the button state; every other key is ignored. OK
    // becomes enabled for any selected row. Edit and Remove are enabled only when the row's
    // database is the user type, compared ignoring case.
    switch (keyEvent.getKeyCode()) {

    case KeyEvent.VK_DOWN:
    case KeyEvent.VK_UP:

      // The selected row is -1 when nothing is selected. The value in the database column must be
      // a non-null String, or the cast or equalsIgnoreCase below will throw.
      int selectedRow = this.getResourceTable().getSelectedRow();

      // The OK button is enabled
      this.getOkButton().setEnabled(true);

      // get the table model
      TableModel tableModel = this.getResourceTable().getModel();

      // Get the data base name
      String database = (String) tableModel.getValueAt(selectedRow,
                                                       this.getResourceTable().getDatabaseColumnNumber());

      // Test if the name of the base user data correspond to the name of the
      // database
      if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
        // Enabled for UserDB
        this.getEditButton().setEnabled(true);
        this.getRemoveButton().setEnabled(true);
      } else {
        // Disabled for none user DB
        this.getEditButton().setEnabled(false);
        this.getRemoveButton().setEnabled(false);
      }

      break;

    default:
      // Others processes
      break;
    }

  }

  /**
   * Method for manage the different actions with the mouse
   *
   * @param mouseEvent
   *          : the mouse's event
   *
   */
  void onMouseClicked(MouseEvent mouseEvent) {
    // Only left clicks that land while a row is selected are handled. This guarantees selectedRow
    // is at least 0 in every case below.
    if (mouseEvent.getButton() == MouseEvent.BUTTON1 && this.getResourceTable().getSelectedRow() >= 0) {

      int selectedRow;

      TableModel tableModel;
      String database;

      // The click count decides the action. A single click updates the button state like the arrow
      // keys do. A double click opens the editor.
      switch (mouseEvent.getClickCount()) {
      // Simple click
      case 1:
        // The OK button is enabled
        this.getOkButton().setEnabled(true);

        selectedRow = this.getResourceTable().getSelectedRow();

        // get the table model
        tableModel = this.getResourceTable().getModel();

        // Get the data base name
        database = (String) tableModel.getValueAt(selectedRow,
                                                  this.getResourceTable().getDatabaseColumnNumber());

        // Test if the name of the base user data correspond to the name of the
        // database
        if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
          // Enabled for UserDB
          this.getEditButton().setEnabled(true);
          this.getRemoveButton().setEnabled(true);
        } else {
          // Disabled for none user DB
          this.getEditButton().setEnabled(false);
          this.getRemoveButton().setEnabled(false);
        }

        break;
      // Double click
      case 2:
        // Get the row : selected DB
        selectedRow = this.getResourceTable().getSelectedRow();

        // get the table model
        tableModel = this.getResourceTable().getModel();

        // Get the data base name
        database = (String) tableModel.getValueAt(selectedRow,
                                                  this.getResourceTable().getDatabaseColumnNumber());

        // Test if the name of the base corresponds to the name of the data base
        // for user data
        if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
          // Double-clicking a row that is not of the user database type does nothing.
          editRow(selectedRow);
        }
        break;

      default:
        // Any click count above 2 (fast repeated clicks) is only traced, with no effect on the
        // buttons.
        Traces.errorTrace("[ParameterPanel] actionMouseListener: "
                          + mouseEvent.getClickCount());
        break;
      }
    }
  }

  /**
   * action when the mouse button is released
   *
   * @param mouseEvent
   *          the mouse event
   */
  void onMouseReleased(MouseEvent mouseEvent) {
    // get the selected row
    int selectedRow = this.getResourceTable().getSelectedRow();
    // With no selection, for example a release outside any row of an empty table, the buttons are
    // left as they are.
    if (selectedRow < 0) {
      return;
    }

    // get the table model
    TableModel tableModel = this.getResourceTable().getModel();

    // Get the data base name
    String database = (String) tableModel.getValueAt(selectedRow,
                                                     this.getDatabaseColumnId());

    // Test if the name of the base user data correspond to the name of the
    // database
    if (database.equalsIgnoreCase(PowerMsg.get().DATABASE_USER_TYPE)) {
      // Enabled for UserDB
      this.getEditButton().setEnabled(true);
      this.getRemoveButton().setEnabled(true);
    }

    else {
      // Disabled for none user DB
      this.getEditButton().setEnabled(false);
      this.getRemoveButton().setEnabled(false);
    }

  }

  /**
   * Removes the selected row after the user confirms the warning dialog.
   *
   * @param e
   *          the action event
   */
  void onRemove(ActionEvent e) {

    // index of the selected row
    int selectedRow = this.getResourceTable().getSelectedRow();

    // Warning text to be displayed
    String textToDisplay = getResourceRemovalWarningString();

    // Title of the dialog
    String title = getDeleteResourceString();

    // The row index is read before the confirmation dialog opens, so the row removed is the one
    // selected when Remove was pressed.
    int answer = GuiUtils.showOptionDialog(this.getFrame(),
                                           textToDisplay,
                                           title,
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE,
                                           Constant.ICON_IMAGE);

    // Only an explicit YES removes the row; any other answer keeps it. In both cases OK is
    // disabled afterwards. Edit and Remove are only disabled after a removal, since no row is left
    // selected to act on.
    if (answer == JOptionPane.YES_OPTION) {
      getResourceTable().removeItem(selectedRow); // delete from the table
      this.getEditButton().setEnabled(false);
      this.getRemoveButton().setEnabled(false);
    }
    // Update the GUI
    this.getResourceTable().revalidate();

    // OK is disabled
    this.getOkButton().setEnabled(false);

  }

  /**
   * is the title of the window when resource is removed
   *
   * @return the title
   */
  abstract String getDeleteResourceString();

  /**
   * is the warning message when resource is removed
   *
   * @return the warning message
   */
  abstract String getResourceRemovalWarningString();

  /** {@inheritDoc} **/
  @Override
  public int getWidth() {
    // This returns the size fixed in the constructor rather than the current component size. The
    // dialog is not resizable, so the two only differ if the size is changed in code.
    return this.widthValue;
  }

  /** {@inheritDoc} **/
  @Override
  public int getHeight() {
    return this.heightValue;
  }

}
