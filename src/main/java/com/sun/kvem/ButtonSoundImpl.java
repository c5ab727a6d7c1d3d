package com.sun.kvem;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.DevicePropertyManager;

import java.net.URL;
import java.util.Properties;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * The click of a skin button. The device names the sound file of an action ("press" or
 * "release") in <code>sound.button.&lt;button name&gt;.&lt;action&gt;</code>, or for every
 * button in <code>sound.button.&lt;action&gt;</code>. Without either the button is silent, and a
 * sound that cannot be played is skipped.
 */
public class ButtonSoundImpl {

    private static final Debug debug = Debug.create(ButtonSoundImpl.class);

    private final String buttonName;

    private final Properties properties;

    public ButtonSoundImpl(String buttonName, Properties properties) {
        this.buttonName = buttonName;
        this.properties = properties;
    }

    public void play(String action) {
        String sound = properties.getProperty("sound.button." + buttonName + "." + action,
                properties.getProperty("sound.button." + action));
        URL url = DevicePropertyManager.getResource(properties, sound);
        if (url == null) {
            return;
        }
        try {
            final Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(url));
            clip.addLineListener(new LineListener() {
                public void update(LineEvent e) {
                    if (e.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                }
            });
            clip.start();
        } catch (Exception e) {
            debug.exception(1, e);
        }
    }
}
