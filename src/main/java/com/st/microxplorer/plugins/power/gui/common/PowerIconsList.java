package com.st.microxplorer.plugins.power.gui.common;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Icon List Enum containing Icon path and file name
 *
 */
public enum PowerIconsList {

  // Power plugin icons 
  Help ("snk/Infomation@2x.png"),
  Reset ("snk/Reset@2x.png"),
  ImportPinout ("blue-arrow333-md.png"),
  HelpStepDialog ("snk/Infomation@2x.png"),
  EnableAll ("ok.png"),
  DisableAll("not.png"),
  DeleteSequence ("snk/Delete@2x.png"),
  DisplaySequence("snk/New-window@2x.png"),
  CompareSequence ("snk/Compare@2x.png"),
  AddStep ("snk/add-step@2x.png"),
  DeleteStep ("snk/Delete@2x.png"),
  DuplicateStep ("snk/duplicate@2x.png"),
  UpStep ("snk/step-up@2x.png"),
  DownStep ("snk/step-down@2x.png"),
  UndoStep ("snk/undo@2x.png"),
  RedoStep ("snk/redo@2x.png"),
  Undo ("snk/undo@2x.png"),
  Redo ("snk/redo@2x.png"),
  Open ("snk/load-sequence@2x.png"),
  Save ("snk/save-sequence@2x.png"),
  CheckedItem ("snk/checked.png"),
  ListItem ("empty.png"),
  ProductIcon ("MicroXplorer Logo.png"),
  SMPSChecker ("smps_checker.png"),
  TransitionCheckerL4("transition_checker_l4.png"),
  TransitionCheckerL4Plus("transition_checker_l4plus.png"),
  TransitionCheckerH7("transition_checker_h7.png"),
  TransitionCheckerWB("transition_checker_wb.png"),
  SMPSPowerSupplyScheme("External_SMPS_power_supply_scheme.png");

  
  
  /** Set it to true in order to embed to a web page */
  private static boolean appletInterface = false;
  /* Complete image path */
  private String imagePath= "com/st/microxplorer/plugins/power/image/";  
  /* Logger */
  final static Logger log = Logger.getLogger(PowerIconsList.class.getName());

  /**
   * The path is relative to the classpath root with no leading slash, which is the form
   * ClassLoader lookups expect.
   */
  private String imagefilename;

  /**
   * Instance field initializers run before the constructor body, so imagePath is already set when
   * it is concatenated here.
   */
  PowerIconsList(String imgName) {
    imagefilename = imagePath + imgName;
  }

  public String getimageFileName() {
    return imagefilename;
  }

  /**
   * Return the image using the imagefilename
   *
   * @return Buffered image
   */
  private BufferedImage getImage() {
    try {
      if (appletInterface) { // using the direct Url
        // Absolute resource path relative to the class
        String localName = "/" + imagefilename;
        return ImageIO.read(getClass().getResourceAsStream(localName));
      } else { // using the classloader
        // First option: the class loader of this class
        try {
          // Any exception triggers the fallback, including a null class loader or a missing
          // resource, since ImageIO.read rejects a null stream.
          return ImageIO.read(getClass().getClassLoader().getResourceAsStream(imagefilename));
        } catch (Exception e) {
          // Second option: the system class loader
          return ImageIO.read(ClassLoader.getSystemResourceAsStream(imagefilename));
        }
      }
    } catch (IOException ex) {
      log.error("IO error while reading file " + imagefilename);
    }
    // Null is returned after an IOException has been logged, and the getIcon methods pass it
    // straight on.
    return null;
  }

  /**
   * Return the image icon linked to the PowerIconsList enum object
   *
   * @return Image Icon
   */
  public Icon getIcon() {
    return new ImageIcon(getImage());
  }

  /**
   * Return the scaled image using the imagefilename
   *
   * @param width Target width
   * @param height Target height
   * @return Buffered image
   */
  private BufferedImage getImage(int width, int height) {
    // The image is read in full first, then scaled to the requested width and height.
    return GraphicsUtilities.createThumbnail(getImage(), width, height);
  }

  /**
   * Return the scaled image icon linked to the PowerIconsList enum object
   *
   * @param width Target width
   * @param height Target height
   * @return Image Icon
   */
  public Icon getIcon(int width, int height) {
    return new ImageIcon(getImage(width, height));
  }

  /**
   * The flag is static, so it changes the lookup for every constant at once.
   */
  public static void setAppletInterface(boolean appletInterface) {
    PowerIconsList.appletInterface = appletInterface;
  }
}
