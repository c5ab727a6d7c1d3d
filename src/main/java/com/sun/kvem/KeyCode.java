package com.sun.kvem;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The PC keyboard's key codes by their <code>KeyEvent</code> names, such as <code>VK_F6</code>.
 */
public class KeyCode {

    private static final Map<String, Integer> codes = new HashMap<String, Integer>();

    private static final Map<Integer, String> names = new HashMap<Integer, String>();

    static {
        for (Field field : KeyEvent.class.getFields()) {
            if (field.getName().startsWith("VK_") && Modifier.isStatic(field.getModifiers())) {
                try {
                    int code = field.getInt(null);
                    codes.put(field.getName(), code);
                    names.putIfAbsent(code, field.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The code of a <code>VK_</code> name, or of a number. */
    public static int decode(String name) {
        Integer code = codes.get(name.trim());
        return code != null ? code.intValue() : Integer.decode(name.trim()).intValue();
    }

    /** The <code>VK_</code> name of a code, or null. */
    static String getName(int code) {
        return names.get(code);
    }
}
