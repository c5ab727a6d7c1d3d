package com.sun.kvem.gcdcreator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AddPropertyDialogTest {

    private GcdUI ui;

    @BeforeEach
    void open() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ui = new GcdUI();
            ui.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, found);
            }
        }
        return found;
    }

    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class, new ArrayList<>())) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        return null;
    }

    /** The showing dialog that passes the test, waited for up to five seconds. */
    static JDialog showing(Predicate<JDialog> test) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the dialog from the window's button, fills it in and presses OK. */
    private void add(String name, String value) throws Exception {
        SwingUtilities.invokeLater(() -> button(ui.getContentPane(), "Add property").doClick());
        JDialog dialog = showing(d -> d instanceof AddPropertyDialog);
        assertNotNull(dialog);
        SwingUtilities.invokeLater(() -> {
            List<JTextField> fields = all(dialog.getContentPane(), JTextField.class,
                    new ArrayList<>());
            fields.get(0).setText(name);
            fields.get(1).setText(value);
            button(dialog.getContentPane(), "OK").doClick();
        });
    }

    /** Waits until no dialog shows and the events queued so far have run. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        boolean open = true;
        while (open && System.currentTimeMillis() < end) {
            open = false;
            for (Window w : Window.getWindows()) {
                open |= w instanceof JDialog && w.isShowing();
            }
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void okAddsTheNamedPropertyAsTheSelectedLastRow() throws Exception {
        add("vendor", "Acme");
        settle();
        assertEquals("Acme", ui.getPropContainer().getProperty("vendor"));
        assertEquals(1, ui.getUserTable().getRowCount());
        assertEquals("vendor", ui.getUserTable().getValueAt(0, 0));
        assertEquals("Acme", ui.getUserTable().getValueAt(0, 1));
        assertEquals(0, ui.getUserTable().getSelectedRow());
        assertEquals("GCD creator (unsaved)", ui.getTitle());
    }

    @Test
    void aDuplicateNameShowsTheErrorAndAddsNothing() throws Exception {
        add("vendor", "Acme");
        settle();
        add("vendor", "Other");
        JDialog error = showing(d -> !(d instanceof AddPropertyDialog));
        assertNotNull(error);
        JOptionPane pane = all(error.getContentPane(), JOptionPane.class, new ArrayList<>()).get(0);
        assertEquals("Attribure already defined", pane.getMessage());
        SwingUtilities.invokeLater(() -> button(error.getContentPane(), "OK").doClick());
        settle();
        assertEquals("Acme", ui.getPropContainer().getProperty("vendor"));
        assertEquals(1, ui.getUserTable().getRowCount());
    }

    @Test
    void aBlankNameAddsNothing() throws Exception {
        add("  ", "Acme");
        settle();
        assertNull(ui.getPropContainer().getProperty("  "));
        assertEquals(0, ui.getUserTable().getRowCount());
        assertEquals("GCD creator", ui.getTitle());
    }
}
