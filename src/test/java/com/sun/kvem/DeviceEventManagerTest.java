package com.sun.kvem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.kvem.environment.ToolkitDirs;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

class DeviceEventManagerTest {

    @Test
    void aPcKeyIsTheHandlerKeyOfItsVkNameAndASkinCodePassesAsItIs() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(
                ToolkitDirs.DEVICES + "SamplePhone/SamplePhone.properties")) {
            p.load(in);
        }
        Device.setProperties(p);
        DeviceEventListener dispatcher = DeviceEventManager.getInstance().getEventDispatcher();
        JPanel source = new JPanel();
        int select = KeyboardManager.getInstance().getKeyboardHandler().getKeyCode("SELECT");
        assertEquals(List.of("VM event: 1 8 0 0", "VM event: 1 -1 0 0", "VM event: 1 -5 0 0"),
                EMDeviceTest.vmEvents(() -> {
                    for (int vk : new int[] {KeyEvent.VK_BACK_SPACE, KeyEvent.VK_UP,
                            KeyEvent.VK_F1, KeyEvent.VK_UNDEFINED}) {
                        dispatcher.keyReleased(DeviceEventManager.NO_BUTTON, new KeyEvent(source,
                                KeyEvent.KEY_RELEASED, 0, 0, vk, KeyEvent.CHAR_UNDEFINED));
                    }
                    dispatcher.keyReleased(select, new KeyEvent(source, KeyEvent.KEY_RELEASED,
                            0, 0, KeyEvent.VK_A, 'a'));
                }));
    }
}
