package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lge.sensor.LimeSensorEmu;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SensorEventGenPanelTest {

    @TempDir
    File dir;

    static <T extends Component> T find(Container c, Class<T> type, int index) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && index-- == 0) {
                return type.cast(child);
            }
        }
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                T found = find((Container) child, type, 0);
                if (found != null && index == 0) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void anAccelerationScriptPlaysIntoTheSensorStore() throws Exception {
        File script = new File(dir, "accel.txt");
        Files.writeString(script.toPath(), "1.5, 2.5, -3.5\n");
        SensorEventGenPanel[] panel = new SensorEventGenPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new SensorEventGenPanel());
        Container tab = (Container) find(panel[0], JTabbedPane.class, 0).getComponentAt(0);
        SensorScriptProcessPanel player = find(tab, SensorScriptProcessPanel.class, 0);
        JTextField field = find(player.getParent(), JTextField.class, 0);

        SwingUtilities.invokeAndWait(() -> {
            field.setText(script.getPath());
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0,
                    KeyEvent.VK_UNDEFINED, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyTyped(enter);
            }
            JButton play = find(player, JButton.class, 2);
            assertEquals("Play", play.getToolTipText());
            play.doClick();
        });

        long end = System.currentTimeMillis() + 5000;
        while (LimeSensorEmu.getAccelerometerData(2) != -3.5 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1.5, LimeSensorEmu.getAccelerometerData(0));
        assertEquals(2.5, LimeSensorEmu.getAccelerometerData(1));
        assertEquals(-3.5, LimeSensorEmu.getAccelerometerData(2));
    }
}
