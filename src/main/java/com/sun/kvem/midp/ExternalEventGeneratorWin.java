package com.sun.kvem.midp;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.environment.Resources;
import com.sun.kvem.plaf.LG.LGTabbedPaneUI;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The External Event Generator window: one tab for each EventGenUI class named, separated by white
 * space, under <code>com.sun.kvem.event_ui</code> in the toolkit settings. Classes that cannot be
 * built are left out.
 */
public class ExternalEventGeneratorWin {

    private static final Debug debug = Debug.create(ExternalEventGeneratorWin.class);

    private static JFrame window;

    /** The window, built on first use; null when no tab can be built. The caller shows it. */
    public static synchronized JFrame getWindow() {
        if (window == null) {
            JFrame frame = new JFrame();
            JTabbedPane tabs = new JTabbedPane();
            tabs.setUI(new LGTabbedPaneUI());
            StringTokenizer names = new StringTokenizer(
                    Resources.getResources().getProperty("com.sun.kvem.event_ui", ""));
            while (names.hasMoreTokens()) {
                String name = names.nextToken();
                try {
                    EventGenUI tab = (EventGenUI) Class.forName(name)
                            .getDeclaredConstructor().newInstance();
                    tab.setParent(frame);
                    tabs.addTab(tab.getTitle(), tab.getGUI());
                } catch (Exception e) {
                    debug.println(1, "Event generator tab {0} not loaded: {1}", name, e);
                } catch (LinkageError e) {
                    debug.println(1, "Event generator tab {0} not loaded: {1}", name, e);
                }
            }
            if (tabs.getTabCount() == 0) {
                frame.dispose();
                return null;
            }
            frame.getContentPane().add(tabs);
            frame.pack();
            window = frame;
        }
        return window;
    }

    /** Closes the window; a later getWindow builds a new one. */
    public static synchronized void terminate() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
