package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The VM's media calls on the running SamplePhone. */
class MediaBridgeTest {

    /** vibration.image is red at vibration.bounds=18,10,12,12. */
    private static final int VIBRATION = 0xC03030;

    private SamplePhoneFrame phone;

    @BeforeEach
    void open() throws Exception {
        phone = new SamplePhoneFrame();
    }

    @AfterEach
    void close() throws Exception {
        MediaBridge.cleanBridge();
        phone.close();
    }

    private boolean vibrating() {
        return phone.rgb(24, 16) == VIBRATION;
    }

    @Test
    void aVibrationShowsTheIndicatorOfTheDeviceBuiltLastForItsDuration() throws Exception {
        // The window system closed and opened again, as MIDP does with a new frame.
        MediaBridge.cleanBridge();
        phone.close();
        phone = new SamplePhoneFrame();
        assertFalse(vibrating());
        long start = System.currentTimeMillis();
        assertTrue(MediaBridge.playVibrationSound(500));
        SamplePhoneFrame.waitFor(this::vibrating, 300);
        SamplePhoneFrame.waitFor(() -> !vibrating(), 1500);
        assertTrue(System.currentTimeMillis() - start >= 450);
    }

    @Test
    void anAlertPlaysWhereThereIsAnAudioDeviceAndOtherTypesHaveNone() {
        boolean audio = AudioSystem.isLineSupported(
                new DataLine.Info(Clip.class, new AudioFormat(8000f, 8, 1, true, false)));
        assertEquals(audio, MediaBridge.playAlertSound(1));
        assertFalse(MediaBridge.playAlertSound(7));
    }
}
