package com.st.microxplorer.plugins.power.gui.common;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.Traces;
import com.st.microxplorer.stobjects.STFileView;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DisplayChangesFrame extends JFrame implements ActionListener{

  private static final long serialVersionUID = 1L;
  private Frame frame; // parent frame of the dialogs
  private JButton closeButton; // button to close the frame.
  private JButton saveButton;
  private String listOfChangesToDisplay;
  
  /**
   * The frame argument is only the parent of the save dialogs, not of this window.
   */
  public DisplayChangesFrame(Frame frame, String windowName, String listOfChanges){
    super(windowName);
    this.frame = frame;
    
    // Close the frame on click on the cross
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    listOfChangesToDisplay = listOfChanges;
    
    JTextArea textPane = new JTextArea();
    textPane.setText(listOfChangesToDisplay);
    textPane.setEditable(false);
    textPane.setFont(Constant.DISPLAY_CHANGES_FONT);
    STScrollPane scrollpane = new STScrollPane(textPane);
    
    closeButton = new JButton(PowerMsg.get().CLOSE_BUTTON);
    saveButton = new JButton(PowerMsg.get().SAVE_IN_FILE_BUTTON);
    
    closeButton.addActionListener(this);
    saveButton.addActionListener(this);
    
    // Main panel of 1 column
    JPanel contentPane= new JPanel();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));
    
    contentPane.add(scrollpane);
    
    // panel containing buttons
    JPanel buttonPanel= new JPanel();
    // There are three cells: close, a strut, then save. The strut takes the middle cell to keep
    // the buttons apart.
    buttonPanel.setLayout(new GridLayout(1, 3));
    
    buttonPanel.add(closeButton);
    buttonPanel.add(Box.createHorizontalStrut(1));
    buttonPanel.add(saveButton);
    buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
    // The maximum size stops the page-axis BoxLayout from stretching the button row to the full
    // window.
    buttonPanel.setMaximumSize(new Dimension(STGuiConst.resizeInt(350.0),STGuiConst.resizeInt(200.0)));
    
    contentPane.add(buttonPanel);
    
    setContentPane(contentPane);
  }
  
  @Override
  public void actionPerformed(ActionEvent event) {
    // Both buttons share this listener, so the event source decides the action.
    if(event.getSource()==closeButton){
      setVisible(false);
      dispose();
    }else if(event.getSource()==saveButton){
      saveChanges();
    }
  }
  
  /*
   * Ask the user for a text file and save the displayed changes into it
   */
  private void saveChanges() {
    // Ask for the saving file
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileView(new STFileView());
    fileChooser.setDialogTitle(PowerMsg.get().SAVE_BIS_CHANGES_WINDOW);

    // Adding txt extension filter
    fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(PowerMsg.get().TXT_FILES_TYPE_CHOICE + " (*" + ".txt" + ")", "txt"));
    fileChooser.setSelectedFile(new File (PowerMsg.get().UNTITLED_FILENAME_MESSAGE));
    // Display the save dialog
    int choice = fileChooser.showSaveDialog(frame);

    // If user has selected OK
    if (choice == JFileChooser.APPROVE_OPTION) {
      File file = fileChooser.getSelectedFile();
      // Get the name of the file to test if it has an extension
      String strFileName = file.getName();

      // ".txt" is appended only when the name has no dot. For example, "report" becomes
      // "report.txt", while "report.log" and "v1.2" are kept as typed.
      int index = strFileName.lastIndexOf('.');
      String extension = "";
      if (index == -1) {
        extension = ".txt";
      }

      file = new File(file.getPath() + extension);
        
      // The overwrite check runs after the extension is appended, so it tests the file that will
      // really be written.
      if (file.exists()) {
        int answer = GuiUtils.showOptionDialog(frame, file.getPath() + PowerMsg.get().OVERWRITE_FILE_WARNING_MESSAGE, PowerMsg.get().WARNING_ON_SAVE_CHANGES_WINDOW, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, Constant.ICON_IMAGE);
        if (answer != JOptionPane.YES_OPTION) {
          return;
        }
      }

      String windowTitle = PowerMsg.get().SAVE_CHANGES_WINDOW;
      String fileName = file.getPath();
      String textToDisplay = fileName + " ";
      int messageType ;

      try {
        saveChangesInFile(fileName);
        textToDisplay += PowerMsg.get().FILE_SAVED_MESSAGE;
        messageType = JOptionPane.INFORMATION_MESSAGE;
      } catch (IOException e) {
        Traces.exceptionTrace("Exception caught in DisplayChangesFrame.saveChanges() ==> " + e.getMessage());
        textToDisplay += PowerMsg.get().FILE_NOT_SAVED_MESSAGE;
        messageType = JOptionPane.ERROR_MESSAGE;
      }
      // This result dialog has a null parent, unlike the overwrite question above.
      GuiUtils.showOptionDialog(null,textToDisplay, windowTitle, JOptionPane.DEFAULT_OPTION,messageType,Constant.ICON_IMAGE);
    }
  }
  
  /**
   * If the user want to save the changes in a file, the file is created and the string saved inside.
   * 
   * @param filename : The path of the file (with the filename) where string is to be saved.
   * @throws FileNotFoundException : If file is not found
   * @throws IOException : If writing in file fails.
   */
  private void saveChangesInFile(String filename) throws FileNotFoundException, IOException {
    // From saveChanges the path comes from File.getPath(), which is never null.
    if (filename == null) {
      throw new IllegalArgumentException("Null selection passed as argument of DisplayChangesFrame.saveChangesInFile");
    }  
  
    // Try-with-resources closes the stream even if the write fails. The IOException propagates to
    // saveChanges, which reports it in a dialog.
    try (
      FileOutputStream f = new FileOutputStream(filename);
    ) { 
      // getBytes() uses the platform default charset.
      byte[] dataToWrite = listOfChangesToDisplay.getBytes();
      f.write(dataToWrite, 0, dataToWrite.length);
    }
  }
}
