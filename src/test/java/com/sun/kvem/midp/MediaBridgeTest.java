package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.DeviceWindow;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The VM's media calls on the running SamplePhone. The alerts need an audio device; .ci/run gives
 * a machine without one ALSA's null device.
 */
class MediaBridgeTest {

    /** vibration.image is red at vibration.bounds=18,10,12,12. */
    private static final int VIBRATION = 0xC03030;

    private static DeviceWindow phone;

    @BeforeAll
    static void open() throws Exception {
        phone = new DeviceWindow("SamplePhone");
    }

    @AfterAll
    static void close() throws Exception {
        MediaBridge.cleanBridge();
        phone.close();
    }

    private static boolean vibrating() {
        return phone.rgb(24, 16) == VIBRATION;
    }

    @Test
    void aVibrationShowsTheIndicatorForItsDuration() throws Exception {
        assertFalse(vibrating());
        long start = System.currentTimeMillis();
        assertTrue(MediaBridge.playVibrationSound(500));
        DeviceWindow.waitFor(MediaBridgeTest::vibrating, 300);
        DeviceWindow.waitFor(() -> !vibrating(), 1500);
        assertTrue(System.currentTimeMillis() - start >= 450);
    }

    @Test
    void anAlertOfAKnownTypePlays() {
        assertTrue(MediaBridge.playAlertSound(1));
        assertFalse(MediaBridge.playAlertSound(7));
    }
}
