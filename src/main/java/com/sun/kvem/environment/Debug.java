package com.sun.kvem.environment;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Levelled debug output. A message is printed when its level is at or below the level set by the
 * system property <code>kvem.debug</code> (0, the default, prints nothing).
 */
public class Debug {

    private static final int LEVEL = Integer.getInteger("kvem.debug", 0).intValue();

    private final String name;

    private Debug(String name) {
        this.name = name;
    }

    public static Debug create(Class c) {
        return new Debug(c.getName());
    }

    public boolean level(int level) {
        return level <= LEVEL;
    }

    public void println(int level, String message) {
        if (level(level)) {
            System.err.println(name + ": " + message);
        }
    }

    /** An array argument is printed as one value. */
    public void println(int level, String pattern, Object arg) {
        if (level(level)) {
            println(level, MessageFormat.format(pattern, new Object[] {text(arg)}));
        }
    }

    public void println(int level, String pattern, Object arg0, Object arg1) {
        if (level(level)) {
            println(level, MessageFormat.format(pattern, new Object[] {text(arg0), text(arg1)}));
        }
    }

    public void exception(int level, Throwable t) {
        if (level(level)) {
            System.err.print(name + ": ");
            t.printStackTrace();
        }
    }

    /** Prints where it is called from. */
    public void trace(int level) {
        if (level(level)) {
            new Throwable(name + ": trace").printStackTrace();
        }
    }

    public static void warning(String message) {
        System.err.println("Warning: " + message);
    }

    private static Object text(Object arg) {
        return arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg;
    }
}
