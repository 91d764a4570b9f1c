package com.st.microxplorer.plugins.power.gui.powerout.exampleeditor;

import com.st.microxplorer.plugins.power.util.Traces;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

/***
 * This class represents an example displayed in example dialog. Examples are
 * read from a json examples file.
 *
 */
public class Example implements Serializable {
    
    /* Constants */
    
    private static final long serialVersionUID = 1L;
    /**
     * Slide resource names follow category_exN_slideM.png, for example "cat_ex2_slide3.png" for
     * category "cat", number 2, slide 3.
     */
    private static final String SLIDE_SUFFIX = "_slide";
    private static final String SEQUENCE_PREFIX = "seq_ex";
    private static final String EXAMPLE_SHORTCUT = "ex";
    
    /* Attributes */
    
    private String name;
    private String shortDescription;
    private String category;
    private int number;
    
    /* Transient attributes */
    
    // Slides are transient because they are built from resources files
    private transient List<Image> slidesSet;
    // The presentation link is not serialized
    private transient JLabel presentationLink;
    
    /***
     * Constructor of an example
     * 
     * @param category: The example category
     * @param name: Example name
     * @param shortDescription: Example short description
     */
    public Example(String category, String name, String shortDescription) {
        this.name = name;
        this.shortDescription = shortDescription;
        this.category = category;
        buildSlidesSet();
    }
    
    public String getName() {
        return name;
    }
    
    /***
     * @return: The project sequence file corresponding to example
     */
    public String buildSequenceFile(){
        // Category "cat" with number 4 gives "cat_seq_ex4.pcs"; number is not set by the
        // constructor, so it keeps its default of 0 unless filled by Gson.
        return category + "_" + SEQUENCE_PREFIX + number + ".pcs";
    }
    
    String getShortDescription() {
        return shortDescription;
    }
    
    String getCategory() {
        return category;
    }
    
    List<Image> getSlidesSet() {
        return slidesSet;
    }
    
    public JLabel getPresentationLink() {
        return presentationLink;
    }
    
    public void setPresentationLink(JLabel presentationLink) {
        this.presentationLink = presentationLink;
    }
    
    /**
     * An empty name marks the placeholder entry shown when no examples exist; a null name throws
     * here.
     */
    boolean isAnExample() {
        return !getName().isEmpty();
    }
    
    /**
     * Called again after Gson deserialization, because transient slidesSet is not restored and
     * would otherwise be null.
     */
    void buildSlidesSet() {
        
        // build list of slides
        slidesSet = new ArrayList<>();
        
        // get slides number
        int calculatedSlidesNumber = getCalculatedSlidesNumber();
        
        // case where example has at least one slide
        if (calculatedSlidesNumber > 0) {
            
            // add slides to list
            for (int slideNumber = 1; slideNumber <= calculatedSlidesNumber; slideNumber++) {
                // Slides are probed first and then loaded, so slide numbers must be contiguous
                // from 1; a gap stops the set at the last slide before it.
                slidesSet.add(getImage(buildSlideFileNameWithPath(slideNumber)));
            }
        // case where there is no slide for example
        } else {
            // add "NoExample.png"
            Image slide = getImage("com/st/microxplorer/plugins/power/image/NoExample.png");
            // Guarantees the set is never empty, so index 0 is always valid for the editor.
            slidesSet.add(slide);
        }
    }
    
    private String buildSlideFileNameWithPath(int slideNumber) {
        return "com/st/microxplorer/plugins/power/image/" + category + "_" + getShortcut() + SLIDE_SUFFIX + slideNumber + ".png";
    }
    
    private String getShortcut() {
        return EXAMPLE_SHORTCUT + number;
    }
    
    /**
     * Counts consecutive slide resources starting at 1; if slide 1 is missing the loop ends at
     * once and the result is 0.
     */
    private int getCalculatedSlidesNumber() {
        
        // start searching from the first slide
        boolean slideFileFound = true;
        int slideNumber = 1;
        
        // repeat to check which slides is present in img resources folder
        while(slideFileFound) {
            
            // Class.getResource needs the leading slash for an absolute path, while the
            // ClassLoader lookup in getImage uses the path without it.
            if(getClass().getResource("/" + buildSlideFileNameWithPath(slideNumber)) == null) {
                // image slide not found
                slideFileFound = false;
            } else {
                // image slide found
                slideNumber++;
            }
        }
        // The loop stops one past the last found slide, so step back; three slides found leaves
        // slideNumber at 4, returned as 3.
        slideNumber--;
        
        return slideNumber;
    }
    
    private BufferedImage getImage (String imageName){
        try {
            // A missing resource makes the stream null and ImageIO.read throw, which is caught
            // here and turns the slide into a null entry.
            return ImageIO.read(getClass().getClassLoader().getResourceAsStream(imageName));
        } catch (Exception e) {
            Traces.exceptionTrace("[Example/getImage] error: " + e);
            return null;
        }
    }
}
