package com.sun.kvem.environment;

import javax.swing.JFrame;
import javax.swing.JPanel;

/** One tab of the External Event Generator window. */
public interface EventGenUI {

    /** The window the tab lives in, the owner of the tab's dialogs. */
    void setParent(JFrame parent);

    String getTitle();

    JPanel getGUI();

    /** The event data for a name, or null. */
    String getEventData(String name);
}
