/*
 * Frame that shows a help text, which may contain HTML, in a scrolled label above a close button.
 * The constructor builds a vertical BoxLayout content pane, and the frame is disposed either from
 * the window's close box or when the close button fires actionPerformed. The constructor neither
 * sizes nor shows the frame.
 */
package com.st.microxplorer.plugins.power.gui.stepdialog;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.power.PowerMsg;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Frame to display help
 *
 */
public final class DisplayHelpFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * close button
     */
    private JButton closeButton;
    /**
     * constructor
     * @param windowName : title of the frame
     * @param theListOfChangesToDisplay : string representing the help (html format allowed) in case of different from default.
     */
    DisplayHelpFrame(final String windowName,
        final String theListOfChangesToDisplay) {
        super(windowName);
        // Closing from the title bar releases the frame in the same way as the close button.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        String listOfChangesToDisplay  = theListOfChangesToDisplay;
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane ,BoxLayout.PAGE_AXIS));
        JLabel helpLabel = new JLabel(listOfChangesToDisplay);
        contentPane.add(helpLabel);
        contentPane.setBackground(STGraphicChart.Yellow90percent.getColor());
        STScrollPane scrollpane = new STScrollPane(helpLabel);
        contentPane.add(scrollpane);
        // close button
        closeButton = new JButton(PowerMsg.get().CLOSE_BUTTON);
        closeButton.addActionListener(this);
        // Lay out the buttons from left to right.
        final JPanel buttonPanel = new JPanel();
        // With one fixed row, GridLayout derives its column count from the two children added, so
        // the button takes half the row and the 1-pixel strut takes the other half.
        buttonPanel.setLayout(new GridLayout(1, 3));
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalStrut(1));
        buttonPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Caps how far BoxLayout stretches the button row; both values pass through
        // STGuiConst.resizeInt.
        buttonPanel.setMaximumSize(new Dimension(STGuiConst.resizeInt(350.0), STGuiConst.resizeInt(200.0)));
        contentPane.add(buttonPanel);
        // add content to frame
        setContentPane(contentPane);
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        // The close button is the only source this listener is attached to in the constructor.
        if (event.getSource() == closeButton) {
            //Handle close button
            setVisible(false);
            dispose();
        }
    }
}
