/*
 * Holds one BLE setting: channel text and title, maximum payload, mode and payload label, along
 * with display names built from the fixed BLE_NAME and localized message strings.
 */
package com.st.microxplorer.plugins.power.gui.parameterpanel;

import com.st.microxplorer.plugins.power.PowerMsg;

public class Ble {

    /**
     * Start empty so that the three-argument constructor leaves them non-null.
     */
    String channelInfo = "", channelTitle = "";
    int maxPayload;
    String mode;
    String payloadLabel;
    public static final String BLE_NAME = "BLE";

    public Ble(int maxPayload, String mode, String payloadLabel) {
        this.maxPayload = maxPayload;
        this.mode = mode;
        this.payloadLabel = payloadLabel;
    }

    public Ble(String channelInfo, String channelTitle, int maxPayload, String mode, String payloadLabel) {
        super();
        this.channelInfo = channelInfo;
        this.channelTitle = channelTitle;
        this.maxPayload = maxPayload;
        this.mode = mode;
        this.payloadLabel = payloadLabel;
    }

    // Get BLE channel value
    public String getChannelInfo() {
        return channelInfo;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    // Get maximum payload value
    public int getMaxPayload() {
        return maxPayload;
    }

    // get payload label of the BLE
    public String getPayLoadLabel() {
        return payloadLabel;
    }

    // get name of the BLE configuration
    public String getBleConfigurationName() {
        // Joins the fixed prefix and the localized word with one space, e.g. "BLE Configuration"
        // when the message text is "Configuration".
        return BLE_NAME + " " + PowerMsg.get().CONFIGURATION;
    }

    // get name of the Mode
    public String getBleModeName() {
        return BLE_NAME + " " + PowerMsg.get().MODE;
    }

    @Override
    public String toString() {
        // Lists every field except the fixed name, for logs and debugging.
        return "Ble [channelInfo=" + channelInfo + ", channelTitle=" + channelTitle + ", maxPayload=" + maxPayload
                + ", mode=" + mode + ", payloadLabel=" + payloadLabel + "]";
    }

}
