package com.sun.kvem.midp;

import com.sun.kvem.environment.Debug;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The sound of an alert type: 1 info, 2 warning, 3 error, 4 alarm, 5 confirmation, 6 vibration.
 * Each type has a short tone of its own, made here and played through Java Sound. Where the
 * machine has no audio device, playing answers false.
 */
public class AlertType {

    private static final Debug debug = Debug.create(AlertType.class);

    private static final AudioFormat FORMAT = new AudioFormat(8000f, 8, 1, true, false);

    /** The pitches (Hz) of each type's beeps, played one after another over its duration. */
    private static final int[][] TONES = {
        {880}, {660, 660}, {330, 220}, {988, 740, 988, 740}, {660, 880}, {60}
    };

    /** The default duration (ms) of each type's sound. */
    private static final int[] DURATIONS = {150, 300, 400, 800, 300, 500};

    private final int[] tone;

    /** The length of the sound in ms. */
    protected int duration;

    /** The sound, made on the first play after a new duration. */
    private Clip clip;

    AlertType(int type) {
        tone = TONES[type - 1];
        duration = DURATIONS[type - 1];
    }

    /** A new alert of the type; the vibration (6) is a SoundAlert. */
    public static AlertType getAlert(int type) {
        return type == 6 ? new SoundAlert(type) : new AlertType(type);
    }

    /** Starts the sound from its beginning and answers at once; false when it cannot play. */
    public synchronized boolean playAlert() {
        try {
            if (clip == null) {
                clip = AudioSystem.getClip();
                byte[] samples = samples();
                clip.open(FORMAT, samples, 0, samples.length);
            }
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
            return true;
        } catch (Exception e) {
            // No audio device, no free line, or a duration of 0.
            debug.exception(2, e);
            close();
            return false;
        }
    }

    public synchronized void setDuration(int ms) {
        duration = ms;
        close();
    }

    /** Stops the sound and frees its line. */
    public synchronized void close() {
        if (clip != null) {
            clip.close();
            clip = null;
        }
    }

    /** The tone's beeps share the duration; the last fifth of each beep is silent. */
    private byte[] samples() {
        int rate = (int) FORMAT.getSampleRate();
        byte[] samples = new byte[rate * duration / 1000];
        int beep = Math.max(1, samples.length / tone.length);
        for (int i = 0; i < samples.length; i++) {
            int pitch = tone[Math.min(i / beep, tone.length - 1)];
            if (i % beep < beep * 4 / 5) {
                samples[i] = (byte) (Math.sin(2 * Math.PI * pitch * i / rate) * 80);
            }
        }
        return samples;
    }
}
