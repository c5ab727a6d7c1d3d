/*
 * Resolves the emulator's menu actions to key codes and identifies soft-button key codes. Each
 * action's key comes from the device property named command.menu. plus the action, read as a list
 * of key names. The first name whose code is not excluded wins, and without the property the named
 * default key is used. Soft-button codes are looked up once, at class load, from the names SOFT1
 * to SOFTn, where n is the screen's soft-button count.
 */
package com.sun.kvem.midp;

import com.sun.kvem.Device;
import com.sun.kvem.KeyboardManager;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.Debug;

import java.util.Set;
import java.util.StringTokenizer;

public class MenuKeys {

    private static final Debug debug = Debug.create(MenuKeys.class);

    public static final String UP = "up";
    public static final String DOWN = "down";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String END = "end";
    public static final String SELECT = "select";
    public static final String ACTIVATE = "activate";

    public static final String DEFAULT_UP = "UP";
    public static final String DEFAULT_DOWN = "DOWN";
    public static final String DEFAULT_LEFT = "LEFT";
    public static final String DEFAULT_RIGHT = "RIGHT";
    public static final String DEFAULT_SELECT = "SELECT";
    public static final String DEFAULT_ACTIVATE = "MENU";
    public static final String DEFAULT_END = "END";

    public int up;
    public int down;
    public int left;
    public int right;
    public int select;
    public int activate;
    public int end;

    /**
     * Create the menu key mapping
     */
    public MenuKeys() {
	// No keys are excluded here, so the first name listed in a property, if any, is taken.
	up = getMenuKey(UP, null, DEFAULT_UP);
	down = getMenuKey(DOWN, null, DEFAULT_DOWN);
	left = getMenuKey(LEFT, null, DEFAULT_LEFT);
	right = getMenuKey(RIGHT, null, DEFAULT_RIGHT);
	select = getMenuKey(SELECT, null, DEFAULT_SELECT);
	activate = getMenuKey(ACTIVATE, null, DEFAULT_ACTIVATE);
	end = getMenuKey(END, null, DEFAULT_END);

	debug.println(3, "{0}", toString());
    }

    public static boolean isSoftButton(int keyCode) {
	return getSoftButtonIndexFromKeyCode(keyCode) != -1;
    }
    
    /** Cached softbutton key list */
    private static int[] softButtonKeys =
	new int[Screen.getInstance().getSoftButtonCount()];

    // initialize softbutton list
    static {
	// Index 0 maps to the name SOFT1, index 1 to SOFT2, and so on; later soft-button lookups only
	// scan this array.
	for (int i = 0; i < softButtonKeys.length; i++) {
	    softButtonKeys[i] = getSoftButtonKeyCodeFromIndex(i);
	}
    }

    /**
     * 
     * @param keyCode
     * @return -1 if not a soft button code, 0..n if a soft button code
     */
    public static int getSoftButtonIndexFromKeyCode(int keyCode) {
	// A linear scan; if two soft buttons share a code, the lower index is returned.
	for (int i = 0; i < softButtonKeys.length; i++) {
	    if (softButtonKeys[i] == keyCode) {
		return i;
	    }
	}
	return -1;
    }

    public static int getSoftButtonKeyCodeFromIndex(int index) {
	String keyName = "SOFT" + (index + 1);
	return KeyboardManager.getInstance().getKeyboardHandler().
	    getKeyCode(keyName);
    }

    public int getMenuKey(String actionKey, Set excluded, int defaultKey) {
	return getPreferredKey(actionKey, excluded, defaultKey);
    }

    private int getMenuKey(String actionKey, Set excluded, String defaultName) {
	int defaultKey =
	    KeyboardManager.getInstance().getKeyboardHandler().
	    getKeyCode(defaultName);
	return getMenuKey(actionKey, excluded, defaultKey);
    }

    public int getPreferredKey(String actionKey, Set excluded, int defaultKey) {
	String list = Device.getProperty(COMMAND_MENU_PREFIX + actionKey);
	if (list != null) { 
	    // Names may be separated by spaces, tabs, commas, semicolons or colons, so "SOFT2, SELECT"
	    // gives two candidates.
	    StringTokenizer st = new StringTokenizer(list, " \t,;:");
	    while (st.hasMoreTokens()) {
		String keyString = st.nextToken();
		int key =
		    KeyboardManager.getInstance().getKeyboardHandler().
		    getKeyCode(keyString);
		// The excluded set is matched on boxed Integer codes. Example: with "SOFT2, SELECT" and
		// SOFT2's code excluded, SELECT's code is returned.
		Integer keyInteger = new Integer(key);
                if (excluded == null || !excluded.contains(keyInteger)) {
                    return key;
                }
	    }
	}
	// Also reached when the property is set but every listed key is excluded or the list is empty.
	return defaultKey;
    }

    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("MenuKeys[");
	sb.append(UP); sb.append("="); sb.append(up); sb.append(",");
	sb.append(DOWN); sb.append("="); sb.append(down); sb.append(",");
	sb.append(SELECT); sb.append("="); sb.append(select); sb.append(",");
	sb.append(ACTIVATE); sb.append("="); sb.append(activate);
	sb.append("]");
	return sb.toString();
    }

    private static final String COMMAND_MENU_PREFIX = "command.menu.";
}
