/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's user-preferences window.
 */
package com.st.microxplorer.userpreference;

public class UserPreferences {
}
