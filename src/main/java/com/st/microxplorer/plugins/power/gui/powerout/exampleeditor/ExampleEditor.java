package com.st.microxplorer.plugins.power.gui.powerout.exampleeditor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.plugins.power.gui.common.BorderedPanel;
import com.st.microxplorer.plugins.power.util.Constant;
import com.st.microxplorer.plugins.power.util.GraphicalSetting;
import com.st.microxplorer.plugins.power.util.SharedServices;
import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Non-modal dialog listing examples in a three-column grid with a slide viewer below; clicking a
 * load link fires LOAD_EXAMPLE_SEQUENCE to the listener.
 */
public class ExampleEditor {
    
    /* Constants */
    
    final static Logger LOGGER = Logger.getLogger(ExampleEditor.class.getName());
    
    // Window constants
    private static final int WINDOW_MINIMUM_WIDTH = STGuiConst.resizeInt(400);
    private static final int WINDOW_MINIMUM_HEIGHT = STGuiConst.resizeInt(350);
    private static final int WINDOW_INITIAL_WIDTH = STGuiConst.resizeInt(850);
    private static final int WINDOW_INITIAL_HEIGHT = STGuiConst.resizeInt(620);
    private static final int EXAMPLE_HEIGHT = STGuiConst.resizeInt(13);
    private static final int NORT_PANEL_COLUMN_NUMBER = 3;
    
    // Color constants
    private static final Color DARK_RED_COLOR = STGraphicChart.Purple.getColor();
    private static final Color BLUE_COLOR = STGraphicChart.LightBlue.getColor();
    
    // Graphic constants
    private static final String SLIDE_SHOW_SLIDE = "Slide";
    private static final String SLIDE_SHOW_OF = "of";
    private static final String TOOLTIP_EXAMPLE_START = "Display ";
    private static final String LOAD = "Load ";
    private static final String PRESENTATION = "Presentation";
    private static final String SHORT = "Short";
    private static final String TOOLTIP_SEQUENCE_END = " Sequence";
    private static final String EXAMPLES_JSON_FILE_SUFFIX = "_examples.json";
    private static final String PREVIOUS_BUTTON = "< Previous";
    private static final String NEXT_BUTTON = "Next >";
    
    /* Elements */
    
    private JDialog examplesDialog;
    private JPanel slidePanel;
    private ResizablePanel slideResizedPanel;
    private boolean isSequenceLoadCancelled;
    private JButton prevButton;
    private JButton nextButton;
    private JLabel slideShowCenterLabel;
    private String slideSetExampleName;
    /**
     * Zero-based slide indices; the label shows them plus one.
     */
    private int currentSlideNbMinusOne;
    private int maxSlidesNbMinusOne;
    private String category;
    private int numberOfExamples;
    private BorderedPanel slideBorderedPanel;
    private List<Image> slidesList;
    
    // Labels lists
    private List<JLabel> slidesShowLabelsList = new ArrayList<>();
    private List<JLabel> sequenceLabelsList = new ArrayList<>();
    
    // Bound property support
    private PropertyChangeSupport boundSupport;
    
    /***
     *  Constructor for dialog showing dynamic profiling examples available
     *  in the examples folder and firing a bound property when the user clicks
     *  on a sequence link to load the example sequence
     *  
     * @param listener: Property change listener
     * @param frame: Frame displaying example dialog
     * @param examplesViewerButton: Button clicked to open example dialog
     * @param category: Examples category
     */
    public ExampleEditor(
            PropertyChangeListener listener,
            Frame frame,
            JButton examplesViewerButton,
            String category) {
        
        // initialization
        this.category = category;
        // The listener is registered before any UI exists so that every sequence click reaches it.
        boundSupport = new PropertyChangeSupport(this);
        boundSupport.addPropertyChangeListener(listener);
        slideSetExampleName = PRESENTATION;
        List<Example> examplesList = new ArrayList<>();
        
        // case where there are available example
        if(!category.isEmpty()) {
            
            // create examples list
            examplesList = buildExamplesList();
            // Gson may return null for an empty file, in which case size() throws here.
            numberOfExamples = examplesList.size();
            
            // update slides set
            for (Example example : examplesList) {
                // Rebuilds the transient slides that deserialization left unset.
                example.buildSlidesSet();
            }
            
            // sanity check where exampleList is empty to avoid crash
            if (!examplesList.isEmpty()) {
                fillSlidesList(examplesList.get(0).getSlidesSet());
            }
        } else {
            // Placeholder entry with an empty name, so isAnExample is false and the NoExample
            // slide is shown.
            examplesList.add(new Example("", "", "Sorry, example(s) not yet available for selected MCU"));
            fillSlidesList(examplesList.get(0).getSlidesSet());
        }
        
        // create a new examples editor dialog
        examplesDialog = new JDialog(frame, "STM32CubeMX PCC: " + examplesViewerButton.getText(), false);
        // Closing only hides the dialog through the window listener until setDiposeOnClose
        // switches to dispose.
        examplesDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        examplesDialog.setLayout(new BorderLayout());
        examplesDialog.setMinimumSize(new Dimension(WINDOW_MINIMUM_WIDTH, WINDOW_MINIMUM_HEIGHT));
        examplesDialog.setIconImage(Constant.ICON_IMAGE);
        examplesDialog.setLocationRelativeTo(frame);
        // The window grows by one row height per example; numberOfExamples stays 0 for the
        // placeholder case.
        examplesDialog.setSize(WINDOW_INITIAL_WIDTH, WINDOW_INITIAL_HEIGHT + EXAMPLE_HEIGHT * numberOfExamples);
        // Uses the button so it can be disabled while open and re-enabled on close.
        examplesDialogListener(examplesViewerButton);
        
        // create NORTH panel
        buildNorthPanel(examplesList, examplesViewerButton.getText());
        
        // create SOUTH panel
        buildSouthPanel(PowerMsg.get().CENTER_EX_TITLE);
        
        // init example name for default slide set
        if (!examplesList.isEmpty()) {
            // Must run before buildCenterPanel, whose displaySlide writes this name into the slide
            // border title.
            slideSetExampleName = examplesList.get(0).getName();
        }
        
        // display slide images
        buildCenterPanel(PowerMsg.get().SOUTH_EX_TITLE);
    }
    
    /***
     * @return: The example editor window
     */
    public JDialog getExamplesEditorWindow(){
        return examplesDialog;
    }
    
    /***
     * @return: True if sequence load has been cancelled
     */
    public boolean isSequenceLoadCancelled() {
        
        return isSequenceLoadCancelled;
    }
    
    /***
     * Sets example sequence load cancelling
     * 
     * @param cancelled: True if sequence load has been cancelled
     */
    public void setSequenceLoadCancelled(boolean cancelled) {
        isSequenceLoadCancelled = cancelled;
    }
    
    /***
     * Sets example editor visibility
     * 
     * @param visible: if true, example editor is visible    
     **/
    public void setVisible(boolean visible) {
        examplesDialog.setVisible(visible);
    }
    
    /***
     * Sets dispose on close to the example editor dialog
     */
    public void setDiposeOnClose() {
        
        examplesDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
    
    // build examples list from the Json examples file
    private List<Example> buildExamplesList() {
        
        // initialize an empty list returned if the file could not be read
        List<Example> examplesList = new ArrayList<>();
        
        // build fileName of the Json example descriptor file
        String jsonExampleFile = SharedServices.getPowerExamplesFolderPath() + File.separator + category + EXAMPLES_JSON_FILE_SUFFIX;
        
        // use with a try-resources syntax to be auto-closed
        try (JsonReader jsonExamplesReader = new JsonReader(new FileReader(jsonExampleFile))) {
            
            // use to build examples list from a json file
            Type examplesListType = new TypeToken<ArrayList<Example>>() {
            }.getType();
            
            // build the example list from the json examples file
            examplesList = new Gson().fromJson(jsonExamplesReader, examplesListType);
            
        } catch (IOException exception) {
            // On failure the empty list is returned, so the dialog shows no examples and no
            // slides.
            LOGGER.error("Error reading Json file: " + exception);
        }
        
        return examplesList;
    }
    
    // build panel used to display the links of each example
    private void buildNorthPanel(List<Example> examplesList, String examplesEditorTitle) {
        
        // one row per example
        GridLayout gridLayout = new GridLayout(examplesList.size(), NORT_PANEL_COLUMN_NUMBER);
        
        // add north panel
        JPanel northPanel = addPanelToWindow(examplesEditorTitle, gridLayout, BorderLayout.NORTH);
        
        // add examples
        for (Example example : examplesList) {addExampleInNorthPanel(example, northPanel);
        }
    }
    
    // builds the panel that contains the slides to present the chosen example
    private void buildCenterPanel(String slidesPanelTitle) {
        
        // add slide panel to window
        GridLayout gridLayout = new GridLayout(1, 1);
        addSlidePanelToWindow(slidesPanelTitle, gridLayout, BorderLayout.CENTER);
        
        // check example slides set
        if (isSlidesListNotEmpty()) {            
            // Runs before the fields below are reset, so it always shows the slide at index 0 set
            // by default.
            displaySlide();
        }
        
        // init parameters
        currentSlideNbMinusOne = 0;
        isSequenceLoadCancelled = false;
        
        int maxSlideNb = 0;
        // Resets the max index to 0, but buildSouthPanel has already computed the real value and
        // displaySlide recalculates it before the buttons are used.
        maxSlidesNbMinusOne = maxSlideNb;
        examplesDialog.add(slideBorderedPanel.getPanel());
    }
    
    // builds the panel used to display the previous/next buttons and the slide position
    private void buildSouthPanel(String southPanelTitle) {
        
        // create elements
        prevButton = new JButton(PREVIOUS_BUTTON);
        nextButton = new JButton(NEXT_BUTTON);
        // The south panel is built before the center panel, so this shows the default "Slide 0 of
        // 0" until displaySlide updates it.
        slideShowCenterLabel = new JLabel(buildSlideShowCenterLabelText(currentSlideNbMinusOne, maxSlidesNbMinusOne), SwingConstants.CENTER);
        
        // create south panel
        GridLayout gridLayout = new GridLayout(1, 3);
        // Added at CENTER first and then moved to SOUTH below, because adding the same component
        // again re-parents it.
        JPanel centerPanel = addPanelToWindow(southPanelTitle, gridLayout, BorderLayout.CENTER);
        
        // add elements to south panel
        centerPanel.add(prevButton);
        centerPanel.add(slideShowCenterLabel);
        centerPanel.add(nextButton);
        
        // add listeners
        prevButton.addActionListener(prevButtonListener);
        nextButton.addActionListener(nextButtonListener);
        
        // init elements according to current slide set and slide number
        
        // case where the slides set is available
        if (isSlidesListNotEmpty()) {
            
            // get maximum slide index
            maxSlidesNbMinusOne = slidesList.size() - 1;
        }
        updateNextPrevButtonsState();
        
        // add elements to window
        examplesDialog.add(centerPanel, BorderLayout.SOUTH);
    }
    
    private JPanel addPanelToWindow(String borderTitle, LayoutManager layout, Object constraints) {
        
        // create bordered panel
        BorderedPanel borderedPanel = new BorderedPanel(borderTitle, layout);
        
        // add panel to window
        examplesDialog.add(borderedPanel.getPanel(), constraints);
        
        return borderedPanel.getPanel();
    }
    
    private void addSlidePanelToWindow(String slidesPanelTitle, LayoutManager layout, Object constraints) {
        
        // create bordered panel
        slideBorderedPanel = new BorderedPanel(slidesPanelTitle, layout);
        
        // get panel for slide show
        slidePanel = slideBorderedPanel.getPanel();
        
        // add panel to window
        examplesDialog.add(slideBorderedPanel.getPanel(), constraints);
    }
    
    private void addExampleInNorthPanel(Example example, JPanel northPanel) {
        String boldStart = "<b>";
        String boldEnd = "</b>";
        
        // LABEL 1
        // first column of the example window: link to load example
        JLabel sequenceLabel = new JLabel();
        
        // Only real examples get a load link; the placeholder gets an empty first cell to keep the
        // three-column grid aligned.
        if (example.isAnExample()) {
            sequenceLabel.setText(String.format("<HTML><U>%s</U></HTML>",   boldStart + LOAD + " " + example.getName() + boldEnd));          
            sequenceLabel.setForeground(BLUE_COLOR);
            northPanel.add(sequenceLabel);

            //Add the sequence label into the sequence labels list.
            sequenceLabelsList.add(sequenceLabel);
            
            // link set a mouseListener
            sequenceLabel.addMouseListener(sequenceMouseListener(example));
        } else {
            northPanel.add(sequenceLabel);
            // initializes the example name used in the panel displaying first slide
            setSlideSetExampleName(example);
        }

        // LABEL 2
        // second column of the example window: presentation link to display example slide set
        JLabel slideShowPresentationLabel = new JLabel();
        
        if (example.isAnExample()) {
            
            slideShowPresentationLabel.setText(String.format("<html><U>%s</U></html>",example.getName()  + " " + PRESENTATION));
            // Stored so a sequence click can highlight the matching presentation link.
            example.setPresentationLink(slideShowPresentationLabel);
        } else {

            slideShowPresentationLabel.setText(String.format("<html><U>%s</U></html>",example.getShortDescription()));
            example.setPresentationLink(slideShowPresentationLabel);
        }
        slideShowPresentationLabel.setForeground(BLUE_COLOR);
        northPanel.add(slideShowPresentationLabel);
        
        // link set a mouseListener
        slideShowPresentationLabel.addMouseListener(slidesMouseListener(example));
        
        //Add the label to the "presentation slides" labels list.
        slidesShowLabelsList.add(slideShowPresentationLabel);
        
        // LABEL 3
        // third column of the example window: short description of example
        JLabel exampleLabel = new JLabel();
         
        if (example.isAnExample()) {
            exampleLabel.setText(example.getShortDescription());
        } else {
            exampleLabel.setText(SHORT + " " + PRESENTATION);
        }
        northPanel.add(exampleLabel);
    }
    
    private MouseAdapter slidesMouseListener(Example example) {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent event) {
                if (example.isAnExample()) {
                    setTootipOnHandCursor(event, TOOLTIP_EXAMPLE_START + example.getName() + " " + PRESENTATION);                   
                } else {
                    setTootipOnHandCursor(event, TOOLTIP_EXAMPLE_START + example.getShortDescription() + " " + PRESENTATION); 
                }
            }
            
            @Override
            public void mouseExited(MouseEvent event) {
                setDefaultCursor(event);
            }
            
            @Override
            public void mouseClicked(MouseEvent event) {
                JLabel label = (JLabel) event.getSource();
                
                // Shows slides but fires no load event.
                refreshSlideSet(example.getSlidesSet(), example);
                
                Traces.debugTrace("[ExampleEditor.slidesMouseListener(...).new MouseAdapter() {...}/mouseClicked] call");
                updateLabelsColor(label, slidesShowLabelsList);
            }
        };
    }
    
    private void setTootipOnHandCursor(MouseEvent event, String tooltip) {
        JLabel label = (JLabel) event.getSource();
        label.setCursor(new Cursor(Cursor.HAND_CURSOR));
        label.setToolTipText(tooltip);
    }
    
    private void setDefaultCursor(MouseEvent event) {
        JLabel label = (JLabel) event.getSource();
        label.setToolTipText(null);
        label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        label.repaint();
    }
    
    private MouseAdapter sequenceMouseListener(Example example) {
        return new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent event) {
                setTootipOnHandCursor(event, LOAD + example.getName() +TOOLTIP_SEQUENCE_END);
            }
            
            @Override
            public void mouseExited(MouseEvent event) {
                setDefaultCursor(event);
            }
            
            @Override
            public void mouseClicked(MouseEvent event) {
                JLabel label = (JLabel) event.getSource();
                
                // Listeners run synchronously, and one may call setSequenceLoadCancelled(true)
                // before the flag is checked below.
                boundSupport.firePropertyChange("LOAD_EXAMPLE_SEQUENCE", "", example);    
                if (isSequenceLoadCancelled) {
                    // The flag is consumed here, so a cancel affects only this click.
                    isSequenceLoadCancelled = false;
                } else {
                    Traces.debugTrace("[ExampleEditor.sequenceMouseListener(...).new MouseAdapter() {...}/mouseClicked] call");  
                    updateLabelsColor(label, sequenceLabelsList);
                }
                setSlideSetExampleName(example);
                refreshSlideSet(example.getSlidesSet(), example);  
                // Highlights the presentation link too, since its slides are now shown.
                updateLabelsColor(example.getPresentationLink(), slidesShowLabelsList);
            }
        };
    }
    
    // Next/Previous buttons actionListeners
    private ActionListener nextButtonListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            // The button state prevents going past the last index, because next is disabled at
            // maxSlidesNbMinusOne.
            currentSlideNbMinusOne++;
            removeSlide();
            displaySlide();
            updateNextPrevButtonsState();
        }
    };
    private ActionListener prevButtonListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            // Previous is disabled at index 0, so the index never goes negative here.
            currentSlideNbMinusOne--;
            removeSlide();
            displaySlide();
            updateNextPrevButtonsState();
        }
    };
    
    // METHODS
    
    // Set SlideSet Example Name
    void setSlideSetExampleName(Example example) {
        
        if (example.isAnExample()) {
            slideSetExampleName = example.getName();
        } else {
            slideSetExampleName = example.getShortDescription();
        }
    }
    
    // Refresh slides set when an example link is clicked
    private void refreshSlideSet(List<Image> newSlidesList, Example example) {
        
        fillSlidesList(newSlidesList);
        // The example's slide set always holds at least one image, so this is never below 0.
        int maxSlideNbMinus1 = newSlidesList.size()-1;
        maxSlidesNbMinusOne = maxSlideNbMinus1;
        setSlideSetExampleName(example);
        // Reset before updating the buttons so their state reflects slide 1 of the new set.
        currentSlideNbMinusOne = 0;
        updateNextPrevButtonsState();
        
        // Remove the currently displayed image
        removeSlide();
        
        // Display slides images
        displaySlide();
    }
    
    // Remove the displayed image
    private void removeSlide() {
        
        // Requires a slide already displayed; slideResizedPanel is null before the first
        // displaySlide.
        slidePanel.setVisible(false);
        
        slideResizedPanel.setVisible(false);
        slidePanel.remove(slideResizedPanel);
    }
    
    // Display slide number defined by currentSlideNbMinusOne
    private void displaySlide() {
        
        // create and insert resized slide panel
        slideResizedPanel = new ResizablePanel(slidesList.get(currentSlideNbMinusOne));
        slidePanel.add(slideResizedPanel);
        
        // set slide visible
        slidePanel.setVisible(true);
        slideResizedPanel.setVisible(true);
        maxSlidesNbMinusOne = slidesList.size()-1;
        
        // create and insert slide location text
        slideShowCenterLabel.setText(buildSlideShowCenterLabelText(currentSlideNbMinusOne + 1, maxSlidesNbMinusOne + 1));
        slideShowCenterLabel.setVisible(true);
        
        // update slide border text
        slideBorderedPanel.getTitleBorder().setTitle(String.format(GraphicalSetting.getBoldFormattedString(), slideSetExampleName));    
    }
    
    private String buildSlideShowCenterLabelText(int currentSlideNbDisplayed, int maxSlideNbDisplayed) {
        
        return SLIDE_SHOW_SLIDE + " " + currentSlideNbDisplayed + " " + SLIDE_SHOW_OF + " " + maxSlideNbDisplayed;
    }
    
    // Fill slides list from a given slidesRefList
    private void fillSlidesList(List<Image> slidesRefList) {
        
        // Copies the list so later navigation does not touch the example's own slide set.
        slidesList = new ArrayList<>();
        
        // fill our slide list
        for (Image slideRef : slidesRefList) {
            slidesList.add(slideRef);
        }
    }
    
    private boolean isSlidesListNotEmpty() {
        
        // Checks only for null; an empty list would still fail in displaySlide.
        return slidesList != null;
    }
    
    // buttons next/previous are updated based on the current slide number
    private void updateNextPrevButtonsState() {
        
        // Disable next button if last slide is reached
        nextButton.setEnabled(currentSlideNbMinusOne != maxSlidesNbMinusOne);   
        
        // Disable previous button if the first slide is displayed
        prevButton.setEnabled(currentSlideNbMinusOne > 0);
    }
    
    // Update labels (slides and sequences labels) foreground.
    private void updateLabelsColor(JLabel labelToChange, List<JLabel> labelsList) {
        
        // Only one label per list is dark red at a time; the rest return to blue.
        for (JLabel label : labelsList) {
            
            // Change label color to dark red when links are checked
            if (labelToChange.equals(label)) {
                label.setForeground(DARK_RED_COLOR);
                
            // If the label Foreground is dark red then reset the color to default
            } else if (label.getForeground().equals(DARK_RED_COLOR)) {
                label.setForeground(BLUE_COLOR);
            }
        }
    }
    
    private void examplesDialogListener(JButton examplesViewerButton) {
        
        examplesDialog.addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent e) {
                
                // Enable the examples viewer button again and hide the
                // example editor
                examplesViewerButton.setEnabled(true);
                // Hides instead of disposing, so the dialog and its state can be shown again.
                examplesDialog.setVisible(false);
            }
            
            @Override
            public void windowClosed(WindowEvent e) {
                // nothing to do
            }
            
            @Override
            public void windowOpened(WindowEvent e) {
                
                // Disable the examples viewer button while the example editor
                // is open to avoid multiple instances of example editor
                examplesViewerButton.setEnabled(false);
            }
        });
    }
}
