package com.sun.kvem;

import com.sun.mmedia.MediaPlayer;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The video players shown on the screens and the frame each one shows, in step: the frame of the
 * i-th player is the i-th frame (null until the player hands one over), drawn by the i-th surface.
 */
public class MMAPIVideoImages {

    private static final MMAPIVideoImages instance = new MMAPIVideoImages();

    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    private final List<Image> frames = new ArrayList<Image>();

    private final List<JComponent> surfaces = new ArrayList<JComponent>();

    public static MMAPIVideoImages getInstance() {
        return instance;
    }

    public synchronized List<MediaPlayer> getPlayers() {
        return new ArrayList<MediaPlayer>(players);
    }

    public synchronized List<Image> getMovieFrames() {
        return new ArrayList<Image>(frames);
    }

    /** Adds the player and repaints the surface that draws the players. */
    public void addMediaPlayer(MediaPlayer player, JComponent surface) {
        synchronized (this) {
            players.add(player);
            frames.add(null);
            surfaces.add(surface);
        }
        surface.repaint();
    }

    /** The player's current frame, handed over by its player; repaints the surface that draws it. */
    public void setMovieFrame(MediaPlayer player, Image frame) {
        JComponent surface;
        synchronized (this) {
            int i = players.indexOf(player);
            if (i < 0) {
                return;
            }
            frames.set(i, frame);
            surface = surfaces.get(i);
        }
        surface.repaint();
    }

    public synchronized void removeMediaPlayer(MediaPlayer player) {
        int i = players.indexOf(player);
        if (i >= 0) {
            players.remove(i);
            frames.remove(i);
            surfaces.remove(i);
        }
    }

    public synchronized Image getMovieFrame(MediaPlayer player) {
        int i = players.indexOf(player);
        return i < 0 ? null : frames.get(i);
    }
}
