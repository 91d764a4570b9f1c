/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's file view of its file choosers.
 */
package com.st.microxplorer.stobjects;

import javax.swing.filechooser.FileView;

public class STFileView extends FileView {
}
