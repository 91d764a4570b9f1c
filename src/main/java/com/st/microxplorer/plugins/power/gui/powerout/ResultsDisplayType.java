package com.st.microxplorer.plugins.power.gui.powerout;

// this class is used to store data relative to Profile/consumption choices
final class ResultsDisplayType {

  /**
   * Instances are immutable after construction; the combo index in value must match the position
   * of the entry in the combo.
   */
  private String name;
  private Integer value;
  private Boolean visibleBarChartcombo;

  /**
   * @param name: name of display type that will be displayed in combo
   * @param value: Display types are numbered from 0 in the order of the combo to facilitate extraction of the setting
   * @param visibleBarChartcombo : false if Enable combo is disabled according to display type and conso ref.
   */
  public ResultsDisplayType(String name, Integer value, final Boolean visibleBarChartcombo) {
    this.name = name;
    this.value = value;
    this.visibleBarChartcombo = visibleBarChartcombo;
  }
        
  public String getName() {
    return name;
  }
        
  public Integer getValue() {
    return value;
  }
        
  /**
   * May be null, since the constructor accepts a boxed Boolean without checking it.
   */
  public Boolean getVisibleBarChartcombo() {
    return visibleBarChartcombo;
  }


}
