/*
 * Interim stand-in for com.sun.kvem.midp.MIDP, the emulator's own class, while
 * src/main/java/com/sun/kvem/midp/MIDP.java is still excluded from the build (issue 4 brings it
 * in). It holds only the two calls the device view makes: EMDevice's double click and the
 * keyboard handler's suspend and resume keys. Delete this file when MIDP.java joins the build.
 */
package com.sun.kvem.midp;

public class MIDP {

    /** The double-size screen window belongs to MIDP.java; nothing is opened here. */
    public static void openDoubleScreenWin() {
    }

    /** 1 pauses, 2 resumes: a system event to the VM. */
    public static void injectPauseEvent(int state) {
        EventBridge.injectEvent(11, state, 0, 0);
    }
}
