/*
 * Stand-in for the host program that loads the PCC plug-in (not part of the plug-in):
 * the host's proxy settings; no network is used here.
 */
package com.st.microxplorer.mcufinder.gui;

import java.awt.Dialog;

public class WebUtils {

	private static int proxyStatus;

	public static int checkProxyStatus(Dialog parent, boolean ask) {
		return proxyStatus;
	}

	public static void setProxyStatus(int status) {
		proxyStatus = status;
	}
}
