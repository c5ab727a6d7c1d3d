/*
 * Translates emulator keyboard and mouse key events into MIDP device events for a qwerty layout
 * with three switchable layers: base, shifted and alternate. The constructor fills each KeyMapping
 * by walking the sorted keyNames array. Where a name matches, it uses a shared special-key object;
 * otherwise a device property's quoted characters give the character for each layer. Press, repeat
 * and release calls go to the current layer, whose Key objects queue events, switch layers or
 * inject pause events. A handler code is a key's index in sorted keyNames, and all other lookups
 * translate through it.
 */
package com.sun.kvem.midp;

import com.sun.kvem.Device;
import com.sun.kvem.DeviceEventManager;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.Debug;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements a keyboard handler that maps a qwerty keyboard to MIDP.
 * A third mapping is added for alternate characters.
 */
public class LG260QwertyKeyboardHandler implements MIDPKeyboardHandler {

    private static final Debug debug = Debug.create(LG260QwertyKeyboardHandler.class);


    /**
     * Caps lock state, flipped by CapsLockKey. It upper-cases lowercase letters in
     * CharacterKey.getChar and makes updateMode show "ABC" in the base layer.
     */
    private boolean capsMode = false;

    /**
     * Base for every key action. KeyMapping calls press, repeat and release on the key of the
     * current layer, and type, used for mouse clicks, defaults to press.
     */
    private abstract class Key {
        protected boolean pressed;
        protected final String name;	

        protected Key(String name) {
            this.name = name;
        }

        abstract void press();
        abstract void repeat();
        abstract void release();
        void type() {press(); }

        public String toString() {
            return "Key[" + name + "]";
        }

        /**
         * Keys are equal only when they have the same runtime class and the same name.
         */
        public boolean equals(Object obj) {
            if (obj == null || !obj.getClass().equals(getClass())) {
                return false;
            }
            
            Key o = (Key) obj;

            return o.name.equals(name);
        }
    }

    // Queue for repeatGeneratorThread threads
    private HashMap<Integer, Thread> repeatThreadQueue = new HashMap<Integer, Thread>();

    // Used to generate key events for autorepeat
    private static class RepeatGenerator implements Runnable {
        /**
         * Value placed in the second slot of each queued repeat event; CharacterKey passes its
         * caps-adjusted character.
         */
        int keyCode;

        public RepeatGenerator(int keyCode) {
            this.keyCode = keyCode;
        }

        /**
         * Waits 500 ms before the first repeat event, then queues one every 100 ms until
         * interrupted. An interrupt during either sleep throws InterruptedException, which ends
         * the thread; one that lands between sleeps makes the next sleep throw at once.
         */
        public void run() {
            try {
                Thread.sleep(500);
                while (true) {
                    int[] evt = new int[] {2,
                                           keyCode, 0, 0};
                    DeviceEventManager.getInstance().queueEvent(evt);
                    Thread.sleep(100);
                }
            } catch (InterruptedException ie) {}
        }
    }

    /**
     * Key that sends one character, or a negative key code, as press and release events, and runs
     * a RepeatGenerator thread while the key auto-repeats.
     */
    private class CharacterKey extends Key {
        private final int character;
        CharacterKey(String name, int character) {
            super(name);
            this.character = character;
        }

        /**
         * With caps mode on, lowercase letters are upper-cased and everything else passes through:
         * 'q' becomes 'Q', while '1' and negative codes such as -1 for UP stay as they are. The
         * character > 0 check keeps negative codes from being cast to char.
         */
        int getChar() {
	
            if (capsMode == true)
            {	
                if (character > 0)
                {	
                    char tmp = (char)character;
                    if (Character.isLetter(tmp) && Character.isLowerCase(tmp))
                        return Character.toUpperCase(tmp);
                }
            }
	
            return character;
        }
	
        void type() {
            press();
        }

        /**
         * Queues an event whose second slot holds the caps-adjusted character; release uses the
         * same layout with a different first slot.
         */
        void press() {
            int[] evt = new int[] {0, getChar(),
                                   0, 0};
            DeviceEventManager.getInstance().queueEvent(evt);
        }
    
        /**
         * Stops the repeat thread stored under this character before queuing the release event, so
         * that thread adds no repeat after it. The lookup calls getChar again, so it matches only
         * if caps mode gives the same value as when repeat stored the thread.
         */
        void release() {
            synchronized (repeatThreadQueue) {
                if (!repeatThreadQueue.isEmpty()) {
                    Thread t = repeatThreadQueue.remove(getChar());

                    if (t != null) {
                        t.interrupt();
                    }
                }
            }
            int[] evt = new int[] {1, getChar(),
                                   0, 0};
            DeviceEventManager.getInstance().queueEvent(evt);
        }

        void repeat() {
            // Started before the map entry is made; release can interrupt it only once it is in
            // the map.
            Thread t = new Thread(new RepeatGenerator(getChar()));
            t.start();
            synchronized(repeatThreadQueue) {
                // The map holds one thread per character; a new one stops the previous one.
                Thread old = repeatThreadQueue.put(getChar(), t);
                if (old != null) old.interrupt();
            }
        }

        /**
         * Strips everything before the last '$' or '.', keeping that separator, so an ENTER key
         * prints as "$CharacterKey[ENTER, 10]". For a SpecialCharacterKey, getClass gives the
         * subclass name.
         */
        public String toString() {
            String className = getClass().getName();
            int endidx = Math.max(className.lastIndexOf('$'), className.lastIndexOf('.'));
            endidx = Math.max(endidx, 0);
            className = className.substring(endidx);
            return className + '[' + name + ", " + character + ']';
        }

        /**
         * Equal only for the same character and, through Key.equals, the same runtime class and
         * name. hashCode uses just the character, which equal keys always share.
         */
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof CharacterKey)) {
                return false;
            }
            CharacterKey that = (CharacterKey) obj;
            return that.character == this.character && super.equals(obj);
        }
        
        public int hashCode() {
            return character;
        }
    }

    /**
     * CharacterKey for the navigation, soft and PUNC2 keys, whose values are negative codes. It
     * behaves as CharacterKey does and differs only in class, which Key.equals and toString see.
     */
    private class SpecialCharacterKey extends CharacterKey {
        SpecialCharacterKey(String name, int character) {
            super(name, character);
        }

        void type() {
            press();
        }
    }

    /**
     * Toggles between the shifted and base layers on each press; from the alternate layer it goes
     * to shifted. Release and repeat do nothing, so shift stays on until pressed again.
     */
    private class ShiftKey extends Key {
        ShiftKey(String name) {
            super(name);
        }

        void press() {
            //switch to shifted mapping
            synchronized (LG260QwertyKeyboardHandler.this) {
                // Runs under the handler lock, the same monitor getKeyMapping and setKeyMapping
                // use, so the read and the switch happen as one step.
                KeyMapping mapping = getKeyMapping();
                if (mapping == KEY_MAPPING_BASE || 
                    mapping == KEY_MAPPING_ALT) {
                    setKeyMapping(KEY_MAPPING_SHIFT);
                } else {
                    setKeyMapping(KEY_MAPPING_BASE);
                }
            }
        }

        void release() {}
        void repeat() {}
    }

    /**
     * Flips capsMode on each press and refreshes the input-mode icon; the current layer stays as
     * it is.
     */
    private class CapsLockKey extends Key {
        CapsLockKey(String name) {
            super(name);
        }

        void press() {
            //toggle caps mode
            synchronized (LG260QwertyKeyboardHandler.this) {
                capsMode = !capsMode;
                updateMode();
            }
        }

        void release() {}
        void repeat() {}
    }
    /**
     * Toggle for the alternate layer, bound to PUNC1 in specialKeys. Base or shifted go to
     * alternate, and alternate goes back to base rather than to the layer it came from.
     */
    private class CharKey extends Key {
        CharKey(String name) {
            super(name);
        }

        void press() {
            //switch to sym mapping
            synchronized (LG260QwertyKeyboardHandler.this) {
                KeyMapping mapping = getKeyMapping();
                if (mapping == KEY_MAPPING_BASE ||
                    mapping == KEY_MAPPING_SHIFT) {
                    setKeyMapping(KEY_MAPPING_ALT);
                } else {
                    setKeyMapping(KEY_MAPPING_BASE);
                }
            }
        }

        void release() {}
        void repeat() {}
    }

    /**
     * Holds the alternate layer only while pressed: press saves the current layer and release
     * restores it. If pressed while already in the alternate layer, release leaves it there.
     */
    private class AltKey extends Key {
        KeyMapping oldState = null;

        AltKey(String name) {
            super(name);
        }

        void press() {
            //switch to sym mapping
            synchronized (LG260QwertyKeyboardHandler.this) {
                oldState = getKeyMapping();
                setKeyMapping(KEY_MAPPING_ALT);
            }
        }

        void release() {
            //switch back
            synchronized (LG260QwertyKeyboardHandler.this) {
                setKeyMapping(oldState);
            }
        }

        void repeat() {}
    }
    /**
     * Press toggles into the alternate layer, remembering the layer it left, and the next press
     * returns to that remembered layer.
     */
    private class AltLockKey extends Key {
        KeyMapping oldState = null;

        AltLockKey(String name) {
            super(name);
        }

        void press() {
            //switch to sym mapping
            synchronized (LG260QwertyKeyboardHandler.this) {
                KeyMapping currValue = getKeyMapping();
                debug.println(1, "changing key mapping");
                if (currValue == KEY_MAPPING_ALT) {
                    setKeyMapping(oldState);
                } else {
                    oldState = currValue;
                    setKeyMapping(KEY_MAPPING_ALT);
                }

            }
        }

        void release() {}
        void repeat() {}
    }

    /**
     * Acts on release only, queuing one fixed four-slot event through DeviceEventManager; press
     * and repeat do nothing.
     */
    private class PowerKey extends Key {
        PowerKey(String name) {
            super(name); 
        }

        void press() {
            // noop
        }

        void release() {
            debug.println(1, "Sending power off event");
            int[] evt = new int[] {11,
                                   3, 0, 0};
            DeviceEventManager.getInstance().queueEvent(evt);
        }

        void repeat() {}
    }

    /**
     * Injects a pause event on press through MIDP.injectPauseEvent, passing 2; release and repeat
     * do nothing.
     */
    private class ResumeKey extends Key {
        ResumeKey(String name) {
            super(name);
        }

        void press() {
            debug.println(1, "Sending resume event");
            MIDP.injectPauseEvent(2);
        }

        void release() {}
        void repeat() {}
    }

    /**
     * Same as ResumeKey but passes 1 to MIDP.injectPauseEvent.
     */
    private class SuspendKey extends Key {
        SuspendKey(String name) {
            super(name);
        }

        void press() {
            debug.println(1, "Sending suspend event");
            MIDP.injectPauseEvent(1);
        }

        void release() {}
        void repeat() {}
    }

    /**
     * One keyboard layer, mapping handler codes to Key objects; the codes are indices into sorted
     * keyNames. Special keys are the same objects in all three layers, so their state, such as
     * AltKey.oldState, is shared.
     */
    private static class KeyMapping {
        private Map<Integer, Key> keys;
        KeyMapping() {
            keys = new HashMap<Integer, Key>();
        }

        Key getKeyForCode(int code) {
            return keys.get(new Integer(code));
        }

        void setKeyForCode(int code, Key key) {
            keys.put(new Integer(code), key);
        }

        /**
         * Returns false when this layer has no key for the code, so the caller can treat the event
         * as unhandled. Mouse events call type and other events call press; every type shown in
         * this class calls press.
         */
        boolean keyPressed(int code, InputEvent event) {
            boolean retVal = false;
            Key key = getKeyForCode(code);
            debug.println(3, "Received keyPressed {0}, changed to {1}", code, key);
            if (key == null) {
                debug.println(2, "Ignoring key press: null");
            } else {
                retVal = true;
                debug.println(2, "Key pressed: {0}", key);
                Class eventClass = event.getClass();
                if (eventClass == MouseEvent.class) {
                    key.type();
                } else {
                    key.press();
                }
            }
            return retVal;
        }

        /**
         * Returns whether this layer has a key for the code; of the key classes, only CharacterKey
         * acts on repeat.
         */
        boolean keyRepeated(int code) {
            Key key = getKeyForCode(code);
            if (key == null) {
                debug.println(2, "Ignoring key repeat: null");
                return false;
            } else {
                debug.println(2, "Key repeated: {0}", key);
                key.repeat();
                return true;
            }
        }

        /**
         * Release goes to the key in the layer current at release time. That may differ from the
         * layer used at press if the layer switched in between.
         */
        boolean keyReleased(int code) {
            Key key = getKeyForCode(code);
            if (key == null) {
                debug.println(2, "Ignoring key release: null");
                return false;
            } else {
                debug.println(2, "Key released: {0}", key);
                key.release();
                return true;
            }
        }
    }

    /**
     * Chooses the "inmode" icon state from the current layer. Base shows "ABC" with caps on and
     * "abc" with it off, shifted always shows "ABC", alternate shows "123", and any other value
     * leaves "off". setKeyMapping and CapsLockKey call it under the handler lock.
     */
    private void updateMode() {
        String inmode = "off";

	
        if (keyMapping == KEY_MAPPING_BASE)
        {
            if (capsMode)
                inmode = "ABC";
            else
                inmode = "abc";
        }
        else if (keyMapping == KEY_MAPPING_SHIFT)
        {
            inmode = "ABC";
        }
        else if (keyMapping == KEY_MAPPING_ALT)
        {
            inmode = "123";
        }

        debug.println(2, "Text input state = {0}", inmode);

        Screen.getInstance().setIconState("inmode", inmode);
    }

    /**
     * Sets the input-mode icon to "off" directly, without looking at the current layer.
     */
    private void clearMode() {
        Screen.getInstance().setIconState("inmode", "off");
    }

    /**
     * Reverse lookup from a key's character to its handler code, filled by setUpMapping for all
     * three layers and read by getHandlerCodeForMIDPCode. When two keys give the same character,
     * the one processed later wins.
     */
    private Map<Integer, Integer> characterToKeyCodeMap = new HashMap<Integer, Integer>();

    /**
     * The three layers. Their order in KEY_MAPPINGS fixes the index passed to setUpMapping: base
     * takes the first quoted character of a key's property, shifted the second and alternate the
     * third.
     */
    private final KeyMapping KEY_MAPPING_BASE = new KeyMapping();
    private final KeyMapping KEY_MAPPING_SHIFT = new KeyMapping();
    private final KeyMapping KEY_MAPPING_ALT = new KeyMapping();
    private KeyMapping KEY_MAPPINGS[] = {KEY_MAPPING_BASE,
                                         KEY_MAPPING_SHIFT,
                                         KEY_MAPPING_ALT};
    /**
     * Current layer, starting at base. Written through the synchronized setter and also read
     * directly by updateMode under the same lock.
     */
    private KeyMapping keyMapping = KEY_MAPPING_BASE;
    private synchronized KeyMapping getKeyMapping() {
        return keyMapping;
    }
    /**
     * Every layer change refreshes the input-mode icon.
     */
    private synchronized void setKeyMapping(KeyMapping mapping) {
        this.keyMapping = mapping;
        updateMode();
    }

    private static final String KEY_BACK_SPACE = "BACK_SPACE";
    private static final String KEY_ALT = "ALT";
    private static final String KEY_SHIFT = "SHIFT";
    private static final String KEY_CAPS_LOCK = "CAPS_LOCK";
    private static final String KEY_PUNC1 = "KEY_PUNC1";
    private static final String KEY_PUNC2 = "KEY_PUNC2";
    private static final String KEY_POWER = "POWER";
    private static final String KEY_END = "END";
    private static final String SUSPEND = "SUSPEND";
    private static final String RESUME = "RESUME";
    private static final String KEY_UP = "UP";
    private static final String KEY_DOWN = "DOWN";
    private static final String KEY_LEFT = "LEFT";
    private static final String KEY_RIGHT = "RIGHT";
    private static final String KEY_SELECT = "SELECT";
    private static final String KEY_ENTER = "ENTER";
    private static final String KEY_MENU = "MENU";
    private static final String KEY_BACK = "BACK";
    private static final String KEY_HELP = "HELP";
    private static final String KEY_SPACE = "SPACE";
    private static final String SOFT1 = "SOFT1";
    private static final String SOFT2 = "SOFT2";
    private static final String SOFT3 = "SOFT3";
    private static final String SOFT4 = "SOFT4";


    /**
     * Every name a handler code can refer to. After the static block sorts it, a name's code is
     * its index: "!" is 0, "." is 1 and "0" is 2. getKeyCode finds codes by binary search.
     */
    private static final String [] keyNames = {
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z",
        "?",
        "!",
        ".",
        KEY_ENTER,
        KEY_BACK_SPACE,
        KEY_SHIFT,
        KEY_POWER,
        KEY_END,
        KEY_ALT,
        KEY_SELECT,
        KEY_UP,
        KEY_DOWN,
        KEY_LEFT,
        KEY_RIGHT,
        KEY_MENU,
        KEY_HELP,
        KEY_BACK,
        KEY_SPACE,
        KEY_PUNC1,
        KEY_PUNC2,
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "0",
        "F1",
        "F2",
        "F3",
        "F4",
        "F5",
        "F6",
        "F7",
        "F8",
        "F9",
        "F10",
        "F11",
        "F12",
        SOFT1,
        SOFT2,
        SOFT3,
        SOFT4,
        "USER1",
        "USER2",
        "USER3",
        "USER4",
        "USER5",
        "USER6",
        "USER7",
        "USER8",
        "USER9",
        "USER10",
        SUSPEND,
        RESUME
    };
    static {
        // Sorting must happen before any code is handed out, since codes are indices into this
        // array.
        Arrays.sort(keyNames);
        // makeSpecialKey compares key names with ==, so each name
        // must be interned.
        for (int i = 0; i < keyNames.length; i++) {
            keyNames[i] = keyNames[i].intern();
        }
    }

    /**
     * Values that count as MIDP key codes; getMIDPCodeForHandlerCode reports a key's character
     * only if it appears here. The list includes the negative navigation and END codes of the
     * special keys, and 0 is absent, so 0 can mean no match.
     */
    private final static int[] midpKeyCodes = {
        48,
        49,
        50,
        51,
        52,
        53,
        54,
        55,
        56,
        57,
        42,
        35,
        -1,
        -2,
        -3,
        -4,
        -5,
        -6,
        -7,
        -8,
        -10,
        -11,
        -12
    };
    static {
        // sorted for binary search
        Arrays.sort(midpKeyCodes);
    }

    /**
     * Builds the base, shifted and alternate layers in that order, passing each its index.
     * Instance field initialisers, including specialKeys and characterToKeyCodeMap, have already
     * run, so setUpMapping can use them.
     */
    public LG260QwertyKeyboardHandler() {
        for (int i = 0; i < KEY_MAPPINGS.length; i++) {
            setUpMapping(KEY_MAPPINGS[i], i);
        }
    }

    /**
     * Returns the shared special key whose name is identical to the interned argument, or null so
     * setUpMapping falls back to the device property. It returns the existing object, not a new
     * one.
     */
    private Key makeSpecialKey (String name) {
        name = name.intern();
        for (int i = 0; i < specialKeys.length; i++) {
            if (name == specialKeys[i][0]) {
                    
                return (Key) specialKeys[i][1];
                    
            }
        }
        return null;
    }


    /**
     * For each key name, a special key wins; otherwise the property
     * "keyboard.handler.qwerty.<name>" supplies the character, and names with neither stay
     * unmapped in this layer. For number 1 and the value 'a' 'A' '1', the count starts at 3 and
     * reaches 0 on the third unescaped quote, at index 4. The key then gets 'A'.
     */
    private void setUpMapping(KeyMapping keyMap, int number) {
        debug.println(2, "Creating key map for state {0}", number);
        for (int i = 0; i < keyNames.length; i++) {
            Key key = makeSpecialKey(keyNames[i]);
            if (key == null) {
                String mapping = Device.getProperty("keyboard.handler.qwerty." + keyNames[i]);
                if (mapping != null) {
                    // the character for state n follows the (2n+1)-th unescaped quote
                    int startSearchValue = (number * 2) + 1;
                    int next=-1;
                    // Stopping one short of the end means a quote in the last position never
                    // starts a character, so next stays inside the string.
                    for (int j = 0; j < mapping.length() - 1; j++) {
                        if (mapping.charAt(j) == '\'') {
                            /* ignore escaped single quotes*/
                            if (j <= 0 || mapping.charAt(j-1) != '\\') {
                                startSearchValue--;
                            }
                            // Checked on every quote, but only an unescaped one can bring the
                            // count to zero.
                            if (startSearchValue == 0) {
                                next = j+1;
                                break;
                            }
                        }
                    }
                    // If the value has too few quotes for this layer, the key gets no character
                    // and stays unmapped here.
                    if (next != -1) {
                        char c = mapping.charAt(next);
                        key = new CharacterKey(keyNames[i], c);
                    }
                }
            }
            if (key != null) {
                debug.println(3, "  {0}. Mapped key {1}", i, key);
                keyMap.setKeyForCode(i, key);
                // Only character keys go into the reverse map. The key is getChar, which sees
                // capsMode false during construction.
                if (key instanceof CharacterKey) {
                    CharacterKey cKey = (CharacterKey) key;
                    characterToKeyCodeMap.put(new Integer(cKey.getChar()), new Integer(i));
                }
            }
        }
    }

    /**
     * Name-to-key pairs looked up by makeSpecialKey, each object built once per handler and placed
     * in all three layers. The names are string constants, so they are already interned for the ==
     * comparison. SOFT3 and SOFT4 send the same codes as SOFT1 and SOFT2.
     */
    private Object[][] specialKeys =
        {{KEY_ALT, new AltKey(KEY_ALT)},
         {KEY_SHIFT, new ShiftKey(KEY_SHIFT)},
         {KEY_CAPS_LOCK, new CapsLockKey(KEY_CAPS_LOCK)},
         {KEY_PUNC1, new CharKey(KEY_PUNC1)},
         {KEY_PUNC2, new SpecialCharacterKey(KEY_PUNC2,-22)},         
         { KEY_POWER, new PowerKey(KEY_POWER) },
         { SUSPEND, new SuspendKey(SUSPEND) },
         { RESUME, new ResumeKey(RESUME) },
         { KEY_UP, new SpecialCharacterKey(KEY_UP, KEY_CODE_UP) },
         { KEY_DOWN, new SpecialCharacterKey(KEY_DOWN, KEY_CODE_DOWN) },
         { KEY_LEFT, new SpecialCharacterKey(KEY_LEFT, KEY_CODE_LEFT) },
         { KEY_RIGHT, new SpecialCharacterKey(KEY_RIGHT, KEY_CODE_RIGHT) },
         { KEY_SELECT, new SpecialCharacterKey(KEY_SELECT, KEY_CODE_SELECT) },     
         { SOFT1, new SpecialCharacterKey(SOFT1, -6) },
         { SOFT2, new SpecialCharacterKey(SOFT2, -7) },
         { SOFT3, new SpecialCharacterKey(SOFT3, -6) },
         { SOFT4, new SpecialCharacterKey(SOFT4, -7) },
         { KEY_ENTER, new CharacterKey(KEY_ENTER, '\n') },
         { KEY_BACK_SPACE, new CharacterKey(KEY_BACK_SPACE, '\b') },
         { KEY_SPACE, new CharacterKey(KEY_SPACE, ' ') },
         { KEY_END, new CharacterKey(KEY_END, KEY_CODE_END) } };


    /**
     * Game action values returned by getGameActionForKeyCode; GAME_KEY_NONE means the key code has
     * none.
     */
    private static final int GAME_KEY_NONE = 0x0;
    private static final int GAME_KEY_UP = 0x1;
    private static final int GAME_KEY_DOWN = 0x6;
    private static final int GAME_KEY_LEFT = 0x2;
    private static final int GAME_KEY_RIGHT = 0x5;
    private static final int GAME_KEY_SELECT = 0x8;
    private static final int GAME_KEY_A = 0x9;
    private static final int GAME_KEY_B = 0xA;
    private static final int GAME_KEY_C = 0xB;
    private static final int GAME_KEY_D = 0xC;

    private static final String GAME_KEY_NAME_UP = "up"; //NOI18N
    private static final String GAME_KEY_NAME_DOWN = "down"; //NOI18N
    private static final String GAME_KEY_NAME_LEFT = "left"; //NOI18N
    private static final String GAME_KEY_NAME_RIGHT = "right"; //NOI18N
    private static final String GAME_KEY_NAME_SELECT = "select"; //NOI18N
    private static final String GAME_KEY_NAME_A = "game_a"; //NOI18N
    private static final String GAME_KEY_NAME_B = "game_b"; //NOI18N
    private static final String GAME_KEY_NAME_C = "game_c"; //NOI18N
    private static final String GAME_KEY_NAME_D = "game_d"; //NOI18N

    /**
     * Default key names for each game action, used when the property "game.<name>" is absent. They
     * must be names in keyNames for getKeyCode to find them.
     */
    private static final String GAME_KEY_DEFAULT_UP     = "K"; //NOI18N
    private static final String GAME_KEY_DEFAULT_DOWN   = "N"; //NOI18N
    private static final String GAME_KEY_DEFAULT_LEFT   = "B"; //NOI18N
    private static final String GAME_KEY_DEFAULT_RIGHT  = "M"; //NOI18N
    private static final String GAME_KEY_DEFAULT_SELECT = "KEY_PUNC2"; //NOI18N
    private static final String GAME_KEY_DEFAULT_A      = "Q"; //NOI18N
    private static final String GAME_KEY_DEFAULT_B      = "W"; //NOI18N
    private static final String GAME_KEY_DEFAULT_C      = "A"; //NOI18N
    private static final String GAME_KEY_DEFAULT_D      = "S"; //NOI18N

    private static final String SYSTEM_KEY_NAME_POWER = "power"; //NOI18N
    private static final String SYSTEM_KEY_NAME_SEND  = "send";  //NOI18N
    private static final String SYSTEM_KEY_NAME_END   = "end";   //NOI18N
    private static final String SYSTEM_KEY_NAME_CLEAR = "clear"; //NOI18N

    /**
     * Default key names for the system keys, used when the property "system_key.<name>" is absent.
     */
    private static final String SYSTEM_KEY_DEFAULT_POWER  = "POWER";     //NOI18N
    private static final String SYSTEM_KEY_DEFAULT_SEND   = "SELECT"; //NOI18N
    private static final String SYSTEM_KEY_DEFAULT_END   = "END";     //NOI18N 
    private static final String SYSTEM_KEY_DEFAULT_CLEAR = "BACK_SPACE";  //NOI18N

    private static final int SYSTEM_KEY_NONE   = 0x0;
    private static final int SYSTEM_KEY_POWER  = 0x1;
    private static final int SYSTEM_KEY_SEND   = 0x2;
    private static final int SYSTEM_KEY_END    = 0x3;
    private static final int SYSTEM_KEY_CLEAR  = 0x4;

    /**
     * Negative codes carried by the navigation and END keys. Each one is in midpKeyCodes, so
     * getMIDPCodeForHandlerCode accepts them.
     */
    private static final int KEY_CODE_UP = -1;
    private static final int KEY_CODE_DOWN = -2;
    private static final int KEY_CODE_LEFT = -3;
    private static final int KEY_CODE_RIGHT = -4;
    private static final int KEY_CODE_SELECT = -5;
    private static final int KEY_CODE_END = -11;


    /**
     * Built lazily on first lookup and then kept. Keys are handler codes; values are the
     * game-action or system-key constants.
     */
    private Map<Integer, Integer> keyCodeToGameActionMap;
    private Map<Integer, Integer> keyCodeToSystemKeyMap;

    /**
     * Static, so the first handler instance to call injectEndEvent creates it, and it is shared
     * after that.
     */
    private static CharacterKey endKey;

    public String getInputMethodHandlerClassName() {
        return "com.sun.midp.lcdui.DefaultInputMethodHandler";
    }

    /**
     * Resolves the configured key name to a handler code and records it. A name missing from
     * keyNames yields the negative result of Arrays.binarySearch, which is stored as is. If two
     * actions resolve to the same code, the later call replaces the earlier one.
     */
    private void fillGameActionMap(String subKey, String defValue, int gameaction) {
        int key = getKeyCode(Device.getProperty("game." + subKey, defValue));
        System.out.println("fillGameActionMap " + defValue + " , action: " + gameaction + " , key code is :" + key);
        debug.println(3, "  {0} -> {1}", key, subKey);
        keyCodeToGameActionMap.put(new Integer(key), new Integer(gameaction));
    }

    /**
     * Synchronized with the null check, so the map is built once. Later calls return at once
     * without re-reading the device properties.
     */
    private synchronized void setUpGameActions() {
        if (keyCodeToGameActionMap == null) {
            debug.println(2, "Set up game actions");
            keyCodeToGameActionMap = new HashMap<Integer, Integer>();
            fillGameActionMap(GAME_KEY_NAME_UP, GAME_KEY_DEFAULT_UP, GAME_KEY_UP);
            fillGameActionMap(GAME_KEY_NAME_DOWN, GAME_KEY_DEFAULT_DOWN, GAME_KEY_DOWN);
            fillGameActionMap(GAME_KEY_NAME_LEFT, GAME_KEY_DEFAULT_LEFT, GAME_KEY_LEFT);
            fillGameActionMap(GAME_KEY_NAME_RIGHT, GAME_KEY_DEFAULT_RIGHT, GAME_KEY_RIGHT);
            fillGameActionMap(GAME_KEY_NAME_SELECT, GAME_KEY_DEFAULT_SELECT, GAME_KEY_SELECT);
            fillGameActionMap(GAME_KEY_NAME_A, GAME_KEY_DEFAULT_A, GAME_KEY_A);
            fillGameActionMap(GAME_KEY_NAME_B, GAME_KEY_DEFAULT_B, GAME_KEY_B);
            fillGameActionMap(GAME_KEY_NAME_C, GAME_KEY_DEFAULT_C, GAME_KEY_C);
            fillGameActionMap(GAME_KEY_NAME_D, GAME_KEY_DEFAULT_D, GAME_KEY_D);
        }
    }

    /**
     * Same resolution as fillGameActionMap, storing into the system-key map.
     */
    private void fillSystemKeyMap(String subKey, String defValue, int systemkey) {
        int key = getKeyCode(Device.getProperty("system_key." + subKey, defValue));
        debug.println(3, "  {0} -> {1}", key, subKey);
        keyCodeToSystemKeyMap.put(new Integer(key), new Integer(systemkey));
    }

    /**
     * Built once, in the order power, send, clear, end. Two system keys resolving to the same code
     * keep only the later one.
     */
    private synchronized void setUpSystemKeys() {
        if (keyCodeToSystemKeyMap == null) {
            debug.println(2, "Set up system key codes");
            keyCodeToSystemKeyMap = new HashMap<Integer, Integer>();
            fillSystemKeyMap(SYSTEM_KEY_NAME_POWER, SYSTEM_KEY_DEFAULT_POWER,
                             SYSTEM_KEY_POWER);
            fillSystemKeyMap(SYSTEM_KEY_NAME_SEND, SYSTEM_KEY_DEFAULT_SEND,
                             SYSTEM_KEY_SEND);
            fillSystemKeyMap(SYSTEM_KEY_NAME_CLEAR, SYSTEM_KEY_DEFAULT_CLEAR,
                             SYSTEM_KEY_CLEAR);
            fillSystemKeyMap(SYSTEM_KEY_NAME_END, SYSTEM_KEY_DEFAULT_END,
                             SYSTEM_KEY_END);
        }
    }

    /**
     * Returns the property suffix for a game action, or null for any other value, which
     * getKeyCodeForGameAction turns into IllegalArgumentException.
     */
    private String gameActionToName(int gameAction) {
        switch (gameAction) {
        case GAME_KEY_UP:
            return GAME_KEY_NAME_UP;

        case GAME_KEY_DOWN:
            return GAME_KEY_NAME_DOWN;

        case GAME_KEY_LEFT:
            return GAME_KEY_NAME_LEFT;

        case GAME_KEY_RIGHT:
            return GAME_KEY_NAME_RIGHT;

        case GAME_KEY_SELECT:
            return GAME_KEY_NAME_SELECT;

        case GAME_KEY_A:
            return GAME_KEY_NAME_A;

        case GAME_KEY_B:
            return GAME_KEY_NAME_B;

        case GAME_KEY_C:
            return GAME_KEY_NAME_C;

        case GAME_KEY_D:
            return GAME_KEY_NAME_D;

        default:
            //unknown game action
            return null;
        }
    }

    /**
     * Default key name per game action, matching the pairs setUpGameActions passes.
     */
    private String gameActionToDefault(int gameAction) {
        switch (gameAction) {
        case GAME_KEY_UP:
            return GAME_KEY_DEFAULT_UP;

        case GAME_KEY_DOWN:
            return GAME_KEY_DEFAULT_DOWN;

        case GAME_KEY_LEFT:
            return GAME_KEY_DEFAULT_LEFT;

        case GAME_KEY_RIGHT:
            return GAME_KEY_DEFAULT_RIGHT;

        case GAME_KEY_SELECT:
            return GAME_KEY_DEFAULT_SELECT;

        case GAME_KEY_A:
            return GAME_KEY_DEFAULT_A;

        case GAME_KEY_B:
            return GAME_KEY_DEFAULT_B;

        case GAME_KEY_C:
            return GAME_KEY_DEFAULT_C;

        case GAME_KEY_D:
            return GAME_KEY_DEFAULT_D;

        default:
            return null;
        }
    }

    /**
     * Reads the property on every call rather than using the cached map. For example, GAME_KEY_UP
     * with no property gives getKeyCode("K").
     */
    public int getKeyCodeForGameAction(int gameAction) {
        String name = gameActionToName(gameAction);
        if (name == null) {
            throw new IllegalArgumentException("No such game action "
                                               + gameAction);
        }
        // Falls back to the GAME_KEY_DEFAULT_* value that setUpGameActions uses, so the code
        // agrees with getGameActionForKeyCode.
        String key = Device.getProperty("game." + name, gameActionToDefault(gameAction));
        return getKeyCode(key);
    }

    /**
     * Builds the map on first use. A code with no entry returns GAME_KEY_NONE rather than
     * throwing.
     */
    public int getGameActionForKeyCode(int keyCode) {
        setUpGameActions();
        Integer gameAction = keyCodeToGameActionMap.get(new Integer(keyCode));
        if (gameAction == null) {
            debug.println(3, "No game action for key code {0}", keyCode);
            return GAME_KEY_NONE;
        } else {
            debug.println(3, "Key code {0} has game action {1}", keyCode, gameAction);
            return gameAction.intValue();
        }
    }

    /**
     * Builds the map on first use. A code with no entry returns SYSTEM_KEY_NONE.
     */
    public int getSystemKeyForKeyCode(int keyCode) {
        setUpSystemKeys();
        Integer systemKey = keyCodeToSystemKeyMap.get(new Integer(keyCode));
        if (systemKey == null) {
            debug.println(3, "No system key for key code {0}", keyCode);
            return SYSTEM_KEY_NONE;
        } else {
            debug.println(3, "Key code {0} has system key {1}", keyCode, systemKey);
            return systemKey.intValue();
        }
    }

    /**
     * Looks the value up among characters recorded by setUpMapping; for -1, the UP key's code, it
     * returns the index of "UP" in keyNames. A value no key produces throws
     * IllegalArgumentException.
     */
    public int getHandlerCodeForMIDPCode(int midpCode) {
        Integer handlerCode =
            characterToKeyCodeMap.get(new Integer(midpCode));
        
        if (handlerCode == null) {
            debug.println(3, "No emulator key code for MIDP code {0}", midpCode);
            throw new IllegalArgumentException("No key matching MIDP code "
                                               + midpCode);
        } else {
            debug.println(3, "MIDP key code {0} -> emulator code {1}", midpCode,
                          handlerCode);
            return handlerCode.intValue();
        }
    }

    /**
     * Searches base, then shifted, then alternate for a character key at this code whose character
     * is a MIDP code, and returns the first found. 0 marks no match and becomes
     * IllegalArgumentException. If the "1" key's property gives '1' in the base layer, code 3
     * returns '1' as an int.
     */
    public int getMIDPCodeForHandlerCode(int code) {
        class MIDPCodeFinder {
            int search(KeyMapping mapping, int index) {
                Key key = mapping.getKeyForCode(index);
                // getChar applies the current caps mode, but midpKeyCodes holds no letters, so
                // caps mode never changes the result.
                if (key instanceof CharacterKey) {
                    CharacterKey cKey = (CharacterKey) key;
                    int charVal = cKey.getChar();
                    if (Arrays.binarySearch(midpKeyCodes, charVal) >= 0) {
                        return charVal;
                    }
                }
                return 0;
            }

            int search(KeyMapping mapping[], int index) {
                for (int mappingIdx = 0; mappingIdx < mapping.length; mappingIdx++) {
                    int retVal = search(mapping[mappingIdx], index);
                    if (retVal != 0) {
                        return retVal;
                    }
                }
                return 0;
            }
        }
        int midpKeyCode = new MIDPCodeFinder().search(KEY_MAPPINGS, code);
        if (midpKeyCode == 0) {
            debug.println(3, "No MIDP key code for emulator code {0}", code);
            throw new IllegalArgumentException("Key code "+code+" has no "
                                               +"equivalent in MIDP");
        } else {
            debug.println(3, "Emulator key code {0} -> MIDP code {1}", code,
                          midpKeyCode);

            return midpKeyCode;
        }
    }

    /**
     * Sends only a release for END through the shared endKey, which first interrupts any repeat
     * thread stored under the END code.
     */
    public void injectEndEvent() {
        if (endKey == null) {
            endKey = new CharacterKey(KEY_END, KEY_CODE_END);
        }
        endKey.release();
    }



    /**
     * Returns 0 for every key code.
     */
    public int getExternalActionForKeyCode(int keyCode) {
        return 0;
    }
    /**
     * Dispatches to the layer current at call time; the result says whether that layer has a key
     * for the code.
     */
    public boolean keyPressed(int code, InputEvent keyEvent) {
        debug.println(3, "InputEvent {0}", keyEvent);
        return getKeyMapping().keyPressed(code, keyEvent);
    }

    public boolean keyRepeated(int code, InputEvent keyEvent) {
        return getKeyMapping().keyRepeated(code);
    }

    public boolean keyReleased(int code, InputEvent keyEvent) {
        return getKeyMapping().keyReleased(code);
    }

    /**
     * Returns false for every typed character; characters are queued from keyPressed instead.
     */
    public boolean keyTyped(char ch, InputEvent keyEvent) {
        return false;
    }

    /**
     * Returns a copy, so callers cannot reorder the array that defines the codes.
     */
    public String[] getKeyNames() {
        return keyNames.clone();
    }

    /**
     * Binary search on the sorted names: "0" gives 2, and a name not present gives a negative
     * value, as Arrays.binarySearch does.
     */
    public int getKeyCode(String name) {
        int ret = Arrays.binarySearch(keyNames, name);
        debug.println(3, "Key name {0} maps to {1}", name, ret);
        
        return ret;
    }

    /**
     * Inverse of getKeyCode; a code outside the array throws ArrayIndexOutOfBoundsException.
     */
    public String getKeyName(int code) {
        return keyNames[code];
    }

}
