/*
 * Stand-in for the native VM's WMA client bridge (com.sun.kvem.midp.io.j2se.wma.client
 * .WMAClientBridge). The stand-in VM starts no messaging server; the phone number is the setting
 * wma.client.phoneNumber, else a sample number.
 */
package com.sun.kvem.midp.io.j2se.wma.client;

import com.sun.kvem.Device;

public class WMAClientBridge {

    private static final String SAMPLE_NUMBER = "+5550000";

    public static String getPhoneNumber() {
        return Device.getProperty("wma.client.phoneNumber", SAMPLE_NUMBER);
    }

    /** Whether this emulator launched the messaging server: never here. */
    public static Boolean getWeLaunchedServer() {
        return Boolean.FALSE;
    }

    /** Unregisters from the messaging server; none was joined. */
    public static void cleanupWMASupport() {
    }
}
