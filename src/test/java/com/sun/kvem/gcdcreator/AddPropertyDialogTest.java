/*
 * Opens the GCD creator window before each test, adds properties through AddPropertyDialog the way
 * a user would, and checks the property container, the user table and the window title. Button
 * presses that open a dialog go through invokeLater, so the test thread is never held by a click
 * whose dialog is still up. The test thread then finds the dialog with showing, fills it in on the
 * event thread, and calls settle before reading any state. Every window is disposed after each
 * test.
 */
package com.sun.kvem.gcdcreator;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.button;
import static com.sun.kvem.DeviceWindow.showing;
import static com.sun.kvem.DeviceWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;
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
            // Disposing every window, not just ui, also closes a dialog that a failed test left
            // open, so the next test's showing finds only its own dialog.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Opens the dialog from the window's button, fills it in and presses OK. */
    private void add(String name, String value) throws Exception {
        SwingUtilities.invokeLater(() -> button(ui.getContentPane(), "Add property").doClick());
        // The predicate accepts the first showing AddPropertyDialog, whatever its contents.
        JDialog dialog = showing(AddPropertyDialog.class, d -> true);
        assertNotNull(dialog);
        SwingUtilities.invokeLater(() -> {
            // The first text field takes the name and the second the value, by their order in the
            // content pane.
            List<JTextField> fields = all(dialog.getContentPane(), JTextField.class);
            fields.get(0).setText(name);
            fields.get(1).setText(value);
            button(dialog.getContentPane(), "OK").doClick();
        });
    }

    /** Waits until no dialog shows and the events queued so far have run. */
    private void settle() throws Exception {
        // Polls for up to 5000 ms until no JDialog shows; the empty invokeAndWait then lets events
        // queued earlier, such as table updates after OK, finish first.
        waitFor(() -> Arrays.stream(Window.getWindows())
                .noneMatch(w -> w instanceof JDialog && w.isShowing()), 5000);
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
        // The new row is selected, and a successful add also marks the title unsaved.
        assertEquals(0, ui.getUserTable().getSelectedRow());
        assertEquals("GCD creator (unsaved)", ui.getTitle());
    }

    @Test
    void aDuplicateNameShowsTheErrorAndAddsNothing() throws Exception {
        add("vendor", "Acme");
        settle();
        add("vendor", "Other");
        // The error is any showing JDialog other than the add dialog; its JOptionPane carries the
        // message text.
        JDialog error = showing(JDialog.class, d -> !(d instanceof AddPropertyDialog));
        assertNotNull(error);
        JOptionPane pane = all(error.getContentPane(), JOptionPane.class).get(0);
        assertEquals("Attribure already defined", pane.getMessage());
        // Dismissing the error leaves the first value in place and the table at one row.
        SwingUtilities.invokeLater(() -> button(error.getContentPane(), "OK").doClick());
        settle();
        assertEquals("Acme", ui.getPropContainer().getProperty("vendor"));
        assertEquals(1, ui.getUserTable().getRowCount());
    }

    @Test
    void aBlankNameAddsNothing() throws Exception {
        // A name of spaces only is dropped: nothing is stored, no row appears and the title keeps
        // no unsaved mark.
        add("  ", "Acme");
        settle();
        assertNull(ui.getPropContainer().getProperty("  "));
        assertEquals(0, ui.getUserTable().getRowCount());
        assertEquals("GCD creator", ui.getTitle());
    }
}
