package com.sun.kvem.util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;
import javax.swing.Action;

/** An action with a name, a mnemonic and a tooltip that passes each use on to its listeners. */
public class ActionImpl extends AbstractAction {

    private ActionListener listeners;

    public ActionImpl(String name, char mnemonic, String tooltip) {
        super(name);
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public synchronized void addActionListener(ActionListener l) {
        listeners = AWTEventMulticaster.add(listeners, l);
    }

    public void actionPerformed(ActionEvent e) {
        ActionListener l = listeners;
        if (l != null) {
            l.actionPerformed(e);
        }
    }
}
