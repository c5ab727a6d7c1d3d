/*
 * Exercises SensorEventGenPanel, whose tabs hold the accelerometer, battery, network, charger and
 * compass controls, in that order. It checks what the panel's fields, sliders, script players and
 * fill panels write into the static LimeSensorEmu store. Each test builds a fresh panel on the
 * event thread, but the store is shared. For that reason the replay and fill tests first set a
 * value their script never writes, so a change proves playback ran. Scripts are played the way a
 * user would: type a path into the tab's field, press Enter, then press Play.
 */
package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.button;
import static com.sun.kvem.DeviceWindow.waitFor;

import com.lge.sensor.LimeSensorEmu;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SensorEventGenPanelTest {

    @TempDir
    File dir;

    private SensorEventGenPanel panel;

    @BeforeEach
    void build() throws Exception {
        // Swing components are built on the event thread, and invokeAndWait makes sure the field
        // is set before the test reads it.
        SwingUtilities.invokeAndWait(() -> panel = new SensorEventGenPanel());
    }

    private Container tab(int i) {
        return (Container) all(panel, JTabbedPane.class).get(0).getComponentAt(i);
    }

    private SensorScriptProcessPanel player(int tab) {
        return all(tab(tab), SensorScriptProcessPanel.class).get(0);
    }

    /** Types the path into the tab's script field, presses Enter, then presses play. */
    private void play(int tab, File script) throws Exception {
        SensorScriptProcessPanel player = player(tab);
        // The script path field is the first text field of the player's parent, not of the player
        // itself.
        JTextField field = all(player.getParent(), JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            field.setText(script.getPath());
            // The Enter is handed to each key listener directly rather than posted. Any handling
            // of it therefore runs before the Play click, in the same event-thread task.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0,
                    KeyEvent.VK_UNDEFINED, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyTyped(enter);
            }
            button(player, "Play").doClick();
        });
    }

    @Test
    void theFieldsAndSlidersOfTheFiveSensorsSetTheSensorStore() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            List<JFormattedTextField> accel = all(tab(0), JFormattedTextField.class);
            accel.get(0).setValue(Float.valueOf(1.5f));
            accel.get(1).setValue(Float.valueOf(-2.5f));
            all(tab(1), JFormattedTextField.class).get(0).setValue(Integer.valueOf(80));
            all(tab(2), JFormattedTextField.class).get(0).setValue(Integer.valueOf(65));
            all(tab(3), JFormattedTextField.class).get(0).setValue(Integer.valueOf(30));
            all(tab(4), JFormattedTextField.class).get(2).setValue(Float.valueOf(270f));
            // A drag of the z slider through two steps: each step reaches the store.
            JSlider z = all(tab(0), JSlider.class).get(2);
            // The slider is marked as adjusting, yet each step still reaches the store. 60 on the
            // z slider reads back as 6.0, one tenth of the slider value.
            z.setValueIsAdjusting(true);
            z.setValue(50);
            z.setValue(60);
        });

        // The battery field got 80 and the network field 65, yet 75 and 60 are expected back.
        assertEquals(1.5, LimeSensorEmu.getAccelerometerData(0));
        assertEquals(-2.5, LimeSensorEmu.getAccelerometerData(1));
        assertEquals(6.0, LimeSensorEmu.getAccelerometerData(2), 1e-6);
        assertEquals(75, LimeSensorEmu.getBatteryData());
        assertEquals(60, LimeSensorEmu.getNetworkData());
        assertEquals(30, LimeSensorEmu.getCharger(0));
        assertEquals(270, LimeSensorEmu.getCompassData(2, 0));
    }

    @Test
    void aSliderMovedByAKeySetsTheSensorStore() throws Exception {
        JSlider charger = all(tab(3), JSlider.class).get(0);
        // positiveUnitIncrement is the action the slider's UI binds to the arrow keys. Running it
        // acts like a key press and moves the charger slider to 1.
        SwingUtilities.invokeAndWait(() -> charger.getActionMap().get("positiveUnitIncrement")
                .actionPerformed(new ActionEvent(charger, ActionEvent.ACTION_PERFORMED, null)));
        assertEquals(1, charger.getValue());
        assertEquals(1, LimeSensorEmu.getCharger(0));
    }

    @Test
    void anAccelerationScriptPlaysPausesAndStops() throws Exception {
        File script = new File(dir, "accel.txt");
        Files.writeString(script.toPath(), "1.5, 2.5, -3.5\n4, 5, 6\n7, 8, 9\n");
        SensorScriptProcessPanel player = player(0);
        JSlider progress = all(player, JSlider.class).get(0);

        play(0, script);
        // The first line sets z to -3.5, so this waits up to 8000 ms for playback to begin. x and
        // y from the same line are checked next.
        waitFor(() -> LimeSensorEmu.getAccelerometerData(2) == -3.5, 8000);
        assertEquals(1.5, LimeSensorEmu.getAccelerometerData(0));
        assertEquals(2.5, LimeSensorEmu.getAccelerometerData(1));
        assertTrue(progress.getValue() > 0);

        // Pausing swaps which of Play and Pause is enabled. The sleep lets the player sit paused
        // before Stop rewinds the progress to 0.
        SwingUtilities.invokeAndWait(() -> button(player, "Pause").doClick());
        assertTrue(button(player, "Play").isEnabled());
        assertFalse(button(player, "Pause").isEnabled());
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> button(player, "Stop").doClick());
        assertEquals(0, progress.getValue());

        // The parser, paused a while, sees the stop and ends, so Play starts the script again.
        Thread.sleep(500);
        // x is reset to 0 so that seeing 1.5 again proves the replay wrote it. The final Stop
        // keeps the script from writing the shared store after the test ends.
        LimeSensorEmu.setAccelXData(0);
        play(0, script);
        waitFor(() -> LimeSensorEmu.getAccelerometerData(0) == 1.5, 8000);
        SwingUtilities.invokeAndWait(() -> button(player, "Stop").doClick());
    }

    @Test
    void aCompassScriptMovesTheCompassNotTheAccelerometer() throws Exception {
        File script = new File(dir, "compass.txt");
        Files.writeString(script.toPath(), "10, 20, 30\n");
        // The accelerometer's x is read before playing so it can be checked unchanged after the
        // compass script.
        double accelX = LimeSensorEmu.getAccelerometerData(0);

        play(4, script);
        waitFor(() -> LimeSensorEmu.getCompassData(2, 0) == 30, 8000);

        assertEquals(10, LimeSensorEmu.getCompassData(0, 0));
        assertEquals(20, LimeSensorEmu.getCompassData(1, 0));
        assertEquals(accelX, LimeSensorEmu.getAccelerometerData(0));
    }

    @Test
    void fillWritesARandomBatteryScriptThatThenPlays() throws Exception {
        File script = new File(dir, "battery.txt");
        Container tab = tab(1);
        SensorFillPanel fill = all(tab, SensorFillPanel.class).get(0);
        // The Fill click opens a modal file chooser from inside invokeAndWait, and that click only
        // returns once the dialog closes. A modal dialog keeps dispatching events, so this Swing
        // Timer still fires on the event thread, picks the file and approves it.
        Timer approve = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !all(w, JFileChooser.class).isEmpty()) {
                    JFileChooser chooser = all(w, JFileChooser.class).get(0);
                    chooser.setSelectedFile(script);
                    chooser.approveSelection();
                }
            }
        });
        approve.start();
        SwingUtilities.invokeAndWait(() -> {
            // The first radio button is chosen before the fill. With the second text field at 4,
            // the file must hold four values.
            all(fill, JRadioButton.class).get(0).doClick();
            all(fill, JTextField.class).get(1).setText("4");
            for (JButton b : all(fill, JButton.class)) {
                if (b.getIcon() instanceof ImageIcon
                        && ((ImageIcon) b.getIcon()).getDescription().endsWith("Play_Btn.png")) {
                    b.doClick();
                }
            }
        });
        approve.stop();

        // A battery script is one line of comma-separated levels, each a multiple of 25 from 0 to
        // 100.
        String[] values = Files.readString(script.toPath()).trim().split(",");
        assertEquals(4, values.length);
        for (String v : values) {
            assertTrue(List.of("0", "25", "50", "75", "100").contains(v), v);
        }
        // The fill never writes -1 as a level, so any other value means playback started. That
        // value must be the file's first level.
        LimeSensorEmu.setBatteryData(-1);
        play(1, script);
        waitFor(() -> LimeSensorEmu.getBatteryData() != -1, 8000);
        assertEquals(Integer.parseInt(values[0]), LimeSensorEmu.getBatteryData());
    }

    @Test
    void aFillIntoAFileThatCannotBeWrittenLeavesTheFillPanelUsable() throws Exception {
        SensorFillPanel fill = all(tab(1), SensorFillPanel.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            fill.updateButtons(false, false, true);
            // The folder none does not exist, so the script cannot be written. The radio button
            // must still be enabled afterwards.
            SensorFiller.fillScript(fill, new File(dir, "none/battery.txt"), Parsed.BATTERY, 4);
        });
        assertTrue(all(fill, JRadioButton.class).get(0).isEnabled());
    }

    @Test
    void filledScriptsHaveTheFormatOfTheirSensor() throws Exception {
        File accel = new File(dir, "a.txt");
        File charger = new File(dir, "c.txt");

        SensorFiller.fillScript(null, accel, Parsed.ACCEL, 3);
        SensorFiller.fillScript(null, charger, Parsed.CHARGER, 5);

        List<String> lines = Files.readAllLines(accel.toPath());
        assertEquals(3, lines.size());
        for (String line : lines) {
            String[] xyz = line.split(",");
            assertEquals(3, xyz.length);
            for (String v : xyz) {
                // Each accelerometer value has one decimal digit and lies within ±19.6. Charger
                // levels are multiples of 20 from 0 to 100.
                assertTrue(v.matches("-?\\d+\\.\\d"), v);
                assertTrue(Math.abs(Double.parseDouble(v)) <= 19.6, v);
            }
        }
        String[] levels = Files.readString(charger.toPath()).trim().split(",");
        assertEquals(5, levels.length);
        for (String v : levels) {
            assertTrue(List.of("0", "20", "40", "60", "80", "100").contains(v), v);
        }
    }
}
