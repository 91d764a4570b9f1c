package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.components.swing.SpringUtilities;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.mcu.PowerSmps;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.ConversionUnit;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Defines SMPS elements in the Step Dialog panel.
 *
 */
class PowerStepDialogSmps {

  private PowerStepDialog powerStepDialog;

  /**
   * Step Dialog SMPS panel.
   */
  private JPanel panel;

  /**
   * Box to display the SMPS current mode.
   */
  private JComboBox smpsModeComboBox;

  /**
   * Object linked to the GUI to manage the SMPS data.
   */
  private PowerSmps powerSmps = PowerSmps.getPowerSmps();

  /**
   * List of SMPS modes.
   */
  private List<String> modeList = Arrays.asList(new String[] {"CONNECTED", "DISCONNECTED", "OFF"});

  private JLabel qCurrLabel;

  private JLabel qCurrValueLabel;

  private JLabel efficiencyLabel;

  private JLabel vOutLabel;

  private JLabel vOutValueLabel;

  private JLabel efficiencyValueLabel;

  /**
   * Flag to use to be sure there is a warning about battery is displayed.
   */
  private boolean batteryWarningFlag = false;

  /**
   * Constructor.
   * 
   * @param powerStepDialog Step Dialog.
   */
  PowerStepDialogSmps(PowerStepDialog powerStepDialog) {
    this.powerStepDialog = powerStepDialog;

    buildPanel();
  }

  /**
   * Sets the default title border's attributes
   * 
   * @param titledBorder Border to configure.
   */
  private void setDefaultTitleBorder(TitledBorder titledBorder) {
    titledBorder.setBorder(GraphicalSetting.getBlueMatteTopBorder());
    titledBorder.setTitleJustification(GraphicalSetting.getBorderJustification());
    titledBorder.setTitleColor(GraphicalSetting.getBorderedPanelDefaultColor());
    titledBorder.setTitleFont(UIManager.getDefaults().getFont("Label.pccFont"));
  }

  /**
   * Builds the Step Dialog panel.
   */
  private void buildPanel() {
    // Create the panel with the right manager.
    panel = new JPanel(new SpringLayout());

    // Create the panel border.
    Border borderLine = BorderFactory.createLineBorder(STGraphicChart.LightGray.getColor());
    TitledBorder border = BorderFactory.createTitledBorder(
        borderLine, String.format(GraphicalSetting.getBoldFormattedString(), PowerMsg.get().SMPS));
    setDefaultTitleBorder(border);
    panel.setBorder(border);

    // Create SMPS mode combo box.
    JLabel smpsModeLabel = GraphicalSetting
        .createDarkBluePlainFontLeadingLabel(PowerMsg.get().SMPS_MODE);
    // Only the width matters here. The label's height is probably 0 at this point, since it is not
    // yet laid out.
    smpsModeLabel
        .setPreferredSize(new Dimension(Constant.PREFERRED_LABEL_WIDTH, smpsModeLabel.getHeight()));
    smpsModeComboBox = new JComboBox();
    powerStepDialog.fillBox(smpsModeComboBox, modeList);
    // When the SMPS is unused, the box is disabled and shows the NOT_USED entry, added after the
    // regular modes.
    smpsModeComboBox.setEnabled(powerSmps.isUsed());
    if (!powerSmps.isUsed()) {
      smpsModeLabel.setEnabled(false);
      smpsModeComboBox.addItem(PowerMsg.get().NOT_USED);
      smpsModeComboBox.setSelectedItem(PowerMsg.get().NOT_USED);
      panel.setToolTipText(PowerMsg.get().SMPS_NOT_USED_TOOLTIP);
      smpsModeComboBox.setToolTipText(PowerMsg.get().SMPS_NOT_USED_TOOLTIP);
    }
    // The model's mode is reset to "NOT_USED" before the listener is attached, whether or not the
    // SMPS is used, so the selection made while filling the box fires no listener.
    powerSmps.setMode("NOT_USED");
    smpsModeComboBox.addItemListener(smpsBoxItemListener);

    // Create quiescent current label and field.
    qCurrLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().QCURR);
    qCurrValueLabel = GraphicalSetting.createPlainFontLabel(
        ConversionUnit.consumptionStringMilliAmpConversion(powerSmps.getQuiescentCurrent()));
    qCurrLabel.setEnabled(false);
    qCurrValueLabel.setEnabled(false);

    // Create output voltage value label and field.
    vOutLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().VOUT);
    vOutValueLabel =
        GraphicalSetting.createPlainFontLabel(powerSmps.getOutputVoltage() + " " + "V");
    vOutLabel.setEnabled(false);
    vOutValueLabel.setEnabled(false);

    // Create percentage of efficiency value label and field.
    efficiencyLabel = GraphicalSetting.createDarkBluePlainFontLeadingLabel(PowerMsg.get().EFFICIENCY);
    efficiencyValueLabel =
        GraphicalSetting.createPlainFontLabel(powerSmps.getPercentageOfEfficiency() + " " + "%");
    efficiencyLabel.setEnabled(false);
    efficiencyValueLabel.setEnabled(false);

    // Add all of the above element to the panel.
    panel.add(smpsModeLabel);
    panel.add(smpsModeComboBox);
    panel.add(qCurrLabel);
    panel.add(qCurrValueLabel);
    panel.add(vOutLabel);
    panel.add(vOutValueLabel);
    panel.add(efficiencyLabel);
    panel.add(efficiencyValueLabel);

    // Allows to distribute the panel elements.
    SpringUtilities.makeCompactGrid(panel, 4, 2, // rows, cols
        6, 2, // initX, initY
        6, 6); // xPad, yPad

    // Enable or disable all components according to SMPS mode.
    updateFields();
  }

  /**
   * Disables fields in the panel if the SMPS is off or not used.
   * 
   * @param jLabel Name label of the field.
   * @param jValLabel Value label of the field.
   */
  private void disableFieldIfNotUsed(JLabel jLabel, JLabel jValLabel) {
    // The name label is enabled only when the SMPS is used and its mode is neither "OFF" nor the
    // "choose item" prompt. The value label stays disabled in every case.
    boolean cond =
        powerSmps.isUsed() && !powerSmps.getMode().equals("OFF")
            && !powerSmps.getMode().equals(PowerMsg.get().CHOOSE_ITEM);
    jLabel.setEnabled(cond);
    jValLabel.setEnabled(false);
    // "n/a" is written only when the SMPS is unused. Otherwise the text set at construction is
    // kept, since nothing here refreshes the values.
    if (!powerSmps.isUsed()) {
      jValLabel.setText("n/a");
    }
  }

  /**
   * Enables and disables displayed parameters according to SMPS mode.
   */
  private void updateFields() {
    disableFieldIfNotUsed(qCurrLabel, qCurrValueLabel);
    disableFieldIfNotUsed(vOutLabel, vOutValueLabel);
    disableFieldIfNotUsed(efficiencyLabel, efficiencyValueLabel);
  }

  /**
   * Listener of SMPS box. Change the tooltip according to the current mode.
   */
  private ItemListener smpsBoxItemListener = new ItemListener() {
    @Override
    public void itemStateChanged(ItemEvent e) {
      switch (e.getStateChange()) {
        case ItemEvent.SELECTED:
          String item = ((String) e.getItem());
          // Any of the "not used" or "choose item" entries is folded into SMPS_NOT_USED, and the
          // box is reselected to that entry. That reselection fires this listener again with
          // SMPS_NOT_USED, which takes this same branch.
          if (item.equals(PowerMsg.get().SMPS_NOT_USED) || item.equals(PowerMsg.get().NOT_USED)
              || item.equals(PowerMsg.get().CHOOSE_ITEM)) {
            powerSmps.setMode(PowerMsg.get().SMPS_NOT_USED);
            smpsModeComboBox.setSelectedItem(PowerMsg.get().SMPS_NOT_USED);
            String tooltip = String.format("<html>%s<br>%s<br>%s</html>",
                PowerMsg.get().SMPS_OFF_TOOLTIP, PowerMsg.get().SMPS_DISCONNECTED_TOOLTIP,
                PowerMsg.get().SMPS_CONNECTED_TOOLTIP);
            panel.setToolTipText(tooltip);
            smpsModeComboBox.setToolTipText(tooltip);
          } else {
            switch (item) {
              case "CONNECTED":
                panel.setToolTipText(PowerMsg.get().SMPS_CONNECTED_TOOLTIP);
                smpsModeComboBox.setToolTipText(PowerMsg.get().SMPS_CONNECTED_TOOLTIP);
                break;
              case "DISCONNECTED":
                panel.setToolTipText(PowerMsg.get().SMPS_DISCONNECTED_TOOLTIP);
                smpsModeComboBox.setToolTipText(PowerMsg.get().SMPS_DISCONNECTED_TOOLTIP);
                break;
              case "OFF":
                panel.setToolTipText(PowerMsg.get().SMPS_OFF_TOOLTIP);
                smpsModeComboBox.setToolTipText(PowerMsg.get().SMPS_OFF_TOOLTIP);
                break;
              default:
                panel.setToolTipText(null);
                smpsModeComboBox.setToolTipText(null);
                break;
            }
            // Only real mode choices reach the model here, so the mode holds one of modeList's
            // entries or an item outside it that hit the default case.
            powerSmps.setMode(e.getItem().toString());
          }
          break;
        case ItemEvent.DESELECTED:
          Traces.infoTrace("[StepDialog:smpsBoxItemListener] Event DESELECTED: "
              + e.getItem().toString());
          break;
        default:
          Traces.errorTrace("Unexpected case in smpsBoxItemListener: " + e.getStateChange());
      }
      // While a duplicate property operation is in progress, the property change event and the
      // average current refresh are skipped. The fields are still updated after every event,
      // including DESELECTED.
      if (!powerStepDialog.duplicatePropertyOnGoing) {
        powerStepDialog.getBoundSupport().firePropertyChange("SMPS_PROPERTY_CHANGED", "",
            "newSmpsMode");
        powerStepDialog.updateAverageCurrentValue();
      }
      updateFields();
    }
  };

  /**
   * Refresh the SMPS box value depending on the availability of the SMPS mode.
   */
  void updateSmpsBox() {
    // The box is refilled only outside a duplicate operation and while the VDD range mode is
    // selected. The previous choice is restored when there was one; an item that is no longer
    // listed may not stick.
    if (!powerStepDialog.duplicatePropertyOnGoing && powerStepDialog.isModeVddRangeSelected()) {
      String currentChoice = (String) smpsModeComboBox.getSelectedItem();
      powerStepDialog.fillBox(smpsModeComboBox, modeList);
      if (currentChoice != null) {
        smpsModeComboBox.setSelectedItem(currentChoice);
      }
    }
    // The enabled state is recomputed on every call, even when the refill above was skipped.
    smpsModeComboBox.setEnabled(powerSmps.isUsed() && powerStepDialog.isModeVddRangeSelected());
  }

  /**
   * Empties and disables the SMPS box.
   */
  void disableSmpsBox() {
    powerStepDialog.fillBox(smpsModeComboBox, new Vector<String>());
    smpsModeComboBox.setEnabled(false);
    panel.setToolTipText(null);
    smpsModeComboBox.setToolTipText(null);
  }

  /**
   * Checks SMPS fields.
   * 
   * @return true if the SMPS is not used or a mode is selected.
   */
  boolean isSomeModeSelected() {
    // An unused SMPS counts as valid with no selection. Otherwise an empty box (null selection) or
    // the "choose item" prompt counts as no mode selected.
    return (!powerSmps.isUsed())
        || ((getSmpsModeComboBox().getSelectedItem() != null)
            && !getSmpsModeComboBox().getSelectedItem().toString()
                .equals(PowerMsg.get().CHOOSE_ITEM));
  }

  /**
   * Getter of SMPS panel.
   *
   * @return SMPS panel.
   */
  public JPanel getPanel() {
    return panel;
  }

  /**
   * Getter of SMPS mode combo box.
   *
   * @return SMPS mode combo box.
   */
  JComboBox getSmpsModeComboBox() {
    return smpsModeComboBox;
  }

  /**
   * Displays the SMPS off warning in the warning fields of step dialog, together with the battery
   * warning when the battery warning is used.
   */
  void displayWarning(String batteryContCurrentString) {
    // batteryWarningFlag records which layout was written, so removeNoStepWarning can restore
    // label 2 in the matching form. The battery layout uses "" in the spare labels, the plain
    // layout uses " ".
    if (powerStepDialog.batteryWarningUsed) {
      batteryWarningFlag = true;
      // The battery message carries the current in parentheses, with the SMPS off warning on a
      // second line in the blue italic style, so both fit in label 1.
      powerStepDialog.warningLabel1.setText(String.format("<html>%s%s(%s)%s<br>"
          + "<font color=" + STGraphicChart.BlueTypo.getHexaColor()
          + "><i>%s</i></font></html>", PowerMsg.get().CONSO_HIGHER_THAN_MAX_MESSAGE, " "
              + PowerMsg.get().CURRENT_MESSAGE + " ", batteryContCurrentString, " "
              + PowerMsg.get().OF_BATTERY_SELECTION_MESSAGE, PowerMsg.get()
              .SMPS_OFF_WARNING_MESSAGE));
      powerStepDialog.warningLabel2.setText("");
      powerStepDialog.warningLabel3.setText("");
      powerStepDialog.warningLabel4.setText("");
    } else {
      batteryWarningFlag = false;
      powerStepDialog.warningLabel1.setText(String.format("<html>"
          + "<font color=" + STGraphicChart.BlueTypo.getHexaColor()
          + "><i>%s</i></font></html>", PowerMsg.get().SMPS_OFF_WARNING_MESSAGE));
      powerStepDialog.warningLabel2.setText(" ");
      powerStepDialog.warningLabel3.setText(" ");
      powerStepDialog.warningLabel4.setText(" ");
    }
  }

  /**
   * Removes the SMPS off warning from the messages of step dialog, keeping the battery warning
   * when the battery warning is used.
   */
  void removeWarning(String batteryContCurrentString) {
    // The battery warning survives removal of the SMPS warning. Label 4 is always cleared to " "
    // below, whichever branch runs.
    if (powerStepDialog.batteryWarningUsed) {
      batteryWarningFlag = true;
      powerStepDialog.warningLabel1.setText(String.format("<html>%s%s(%s)%s</html>",
          PowerMsg.get().CONSO_HIGHER_THAN_MAX_MESSAGE,
          " " + PowerMsg.get().CURRENT_MESSAGE + " ", batteryContCurrentString, " "
              + PowerMsg.get().OF_BATTERY_SELECTION_MESSAGE));
      powerStepDialog.warningLabel2.setText("");
      powerStepDialog.warningLabel3.setText("");
    } else {
      batteryWarningFlag = false;
      powerStepDialog.warningLabel1.setText(" ");
      powerStepDialog.warningLabel2.setText(" ");
      powerStepDialog.warningLabel3.setText(" ");
    }
    powerStepDialog.warningLabel4.setText(" ");
  }

  /**
   * Change step possibility.
   * 
   * @param nextSmpsMode Possible checker for next list of SMPS mode.
   */
  void setPossibleMode(List<String> nextSmpsMode) {
    // removeAll() acts on the combo box's child components, not its items, so the refilling of
    // items is left to fillBox.
    this.getSmpsModeComboBox().removeAll();
    powerStepDialog.fillBox(this.getSmpsModeComboBox(), nextSmpsMode);
  }

  /**
   * Warn if there is no step available for the SMPS checker.
   */
  void warningNoStepAvailable() {
    final String warning =
            "No step possible for SMPS, please disable SMPS checker or something something";
    powerStepDialog.warningLabel2.setText(warning);
  }

  /**
   * Removes the no step warning messages from the warning label.
   */
  void removeNoStepWarning() {
    // The blank form must match the one written by the last warning display, so that label 2 is
    // reset the same way as the other spare labels.
    if (batteryWarningFlag) {
      powerStepDialog.warningLabel2.setText("");
    } else {
      powerStepDialog.warningLabel2.setText(" ");
    }
  }
}
