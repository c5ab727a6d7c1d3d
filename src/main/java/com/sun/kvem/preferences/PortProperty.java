/*
 * Builds a port editor from StringProperty by giving it a text field whose document checks every
 * insertion. Only digits are let in, and only while the field stays at five characters or fewer.
 */
package com.sun.kvem.preferences;

import java.util.Properties;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field editing a port number: it takes digits only, at most five. */
public class PortProperty extends StringProperty {

    public PortProperty(Properties preferences, String title, String key) {
        super(preferences, title, key, new JTextField(new PlainDocument() {
            public void insertString(int offset, String s, AttributeSet a)
                    throws BadLocationException {
                // A failing insert is dropped whole, not cut short. With "80" shown, pasting
                // "1234" would make six characters, so nothing is added. The saved value set by
                // StringProperty passes this check too.
                if (s != null && s.matches("[0-9]*") && getLength() + s.length() <= 5) {
                    super.insertString(offset, s, a);
                }
            }
        }, "", 6));
    }

    /** colonLabel as in useColonLabel. */
    public PortProperty(Properties preferences, String title, String key, boolean colonLabel) {
        this(preferences, title, key);
        useColonLabel(colonLabel);
    }
}
