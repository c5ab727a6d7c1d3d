/*
 * Checks how MenuKeys maps menu actions to key codes on a SamplePhone opened with command.menu.*
 * overrides. Each code is compared with the code the keyboard handler gives for a key name. Each
 * test gets its own window, built before the test and closed after it.
 */
package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.DeviceWindow;
import com.sun.kvem.KeyboardHandler;
import com.sun.kvem.KeyboardManager;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Menu keys on the running SamplePhone, with some command.menu.* overrides. */
class MenuKeysTest {

    private DeviceWindow phone;

    private KeyboardHandler handler;

    @BeforeEach
    void open() throws Exception {
        // Up, left, end and activate each name one key. Select names X, then N and M, with a comma
        // and a semicolon between the names.
        phone = new DeviceWindow("SamplePhone", "command.menu.up=K", "command.menu.left=B",
                "command.menu.end=POWER", "command.menu.activate=SOFT1",
                "command.menu.select=X, N;M");
        handler = KeyboardManager.getInstance().getKeyboardHandler();
    }

    @AfterEach
    void close() throws Exception {
        phone.close();
    }

    @Test
    void eachActionTakesTheDevicesKeyElseTheHandlersOfItsName() {
        MenuKeys keys = new MenuKeys();
        int[] codes = {keys.up, keys.down, keys.left, keys.right, keys.select, keys.end,
            keys.activate};
        // Down and right have no override here, so their codes must equal the handler's own DOWN
        // and RIGHT keys.
        String[] names = {"K", "DOWN", "B", "RIGHT", "X", "POWER", "SOFT1"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(handler.getKeyCode(names[i]), codes[i], names[i]);
        }
    }

    @Test
    void theFirstKeyNotExcludedWinsElseTheDefault() {
        MenuKeys keys = new MenuKeys();
        int x = handler.getKeyCode("X");
        int n = handler.getKeyCode("N");
        int m = handler.getKeyCode("M");
        // With X excluded, the next listed key, N, wins. With X, N and M all excluded, or for an
        // action with no keys and a null exclusion set, the default -1 comes back.
        assertEquals(n, keys.getPreferredKey("select", Set.of(x), -1));
        assertEquals(-1, keys.getPreferredKey("select", Set.of(x, n, m), -1));
        assertEquals(-1, keys.getPreferredKey("none", null, -1));
    }

    @Test
    void theSoftButtonsAreKnownByTheirIndex() {
        assertEquals(1, MenuKeys.getSoftButtonIndexFromKeyCode(handler.getKeyCode("SOFT2")));
        assertTrue(MenuKeys.isSoftButton(handler.getKeyCode("SOFT1")));
        assertFalse(MenuKeys.isSoftButton(handler.getKeyCode("UP")));
    }
}
