/*
 * Builds a window of editing pages from the extension modules and saves them into one properties
 * file. The constructor loads the file into a single Properties table and hands it to each page.
 * It adds a tab and utility buttons for each page. OK calls save, which asks every page to save
 * and then stores the table over the file. Cancel, or closing the window, disposes it without
 * writing.
 */
package com.sun.kvem.preferences;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.DefaultExtensionManager;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ModuleFinder;
import com.sun.kvem.extension.modules.SimpleExtension;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The preferences window: a tab for the page of each extension module ModuleFinder builds, a
 * button for each of their utilities, and OK, which saves the pages into the preferences file
 * that the emulator's start reads, and Cancel.
 */
public class PreferencesWindow extends JFrame {

    /**
     * The file loaded at start; save overwrites it.
     */
    private final File file;
    /**
     * The one table every page is given and that save stores.
     */
    private final Properties preferences = new Properties();
    /**
     * The pages in tab order, kept so save can reach each of them.
     */
    private final List<SimpleExtension> pages = new ArrayList<SimpleExtension>();

    /** The pages open on the values saved in file, which OK writes. */
    public PreferencesWindow(File file) {
        super(ToolkitResources.getString("PREFERENCES.TITLE"));
        this.file = file;
        // With no file the pages open on an empty table. After a failed load the error is shown
        // and the window still opens on whatever was read.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                preferences.load(in);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                        ToolkitResources.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            }
        }
        JTabbedPane tabs = new JTabbedPane();
        JPanel utilities = new JPanel(new FlowLayout(FlowLayout.LEFT));
        utilities.setBorder(BorderFactory.createTitledBorder(
                ToolkitResources.getString("PREFERENCES.UTILITIES")));
        // Modules that are not SimpleExtension get no tab and no buttons.
        ExtensionModule[] modules = new ModuleFinder(getClass().getClassLoader())
                .createModules(new DefaultExtensionManager());
        for (ExtensionModule module : modules) {
            if (module instanceof SimpleExtension) {
                SimpleExtension page = (SimpleExtension) module;
                page.setProperties(preferences);
                pages.add(page);
                tabs.addTab(page.getLabel(), null, page.createPage(), page.getDescription());
                // The new tab is the last one, hence getTabCount() - 1. The letter is upper-cased
                // because the key codes for letters equal 'A' to 'Z'.
                tabs.setMnemonicAt(tabs.getTabCount() - 1,
                        Character.toUpperCase(page.getMnemonic()));
                // Utility buttons from all pages share one panel, in page order.
                for (Action utility : page.getUtilities()) {
                    utilities.add(new JButton(utility));
                }
            }
        }
        JButton ok = new JButton(ToolkitResources.getString("PREFERENCES.OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A failed save keeps the window open with the user's edits.
                if (save()) {
                    dispose();
                }
            }
        });
        JButton cancel = new JButton(ToolkitResources.getString("PREFERENCES.CANCEL"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(utilities, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        add(tabs, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        // Enter in the window triggers OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }

    /** Writes every page into the preferences file; false, after telling the user, if it fails. */
    private boolean save() {
        // The pages write first, so the store below includes their edits.
        for (SimpleExtension page : pages) {
            page.savePreferences();
        }
        // Storing writes every key in the table, so loaded keys that no page edits are kept.
        try (OutputStream out = new FileOutputStream(file)) {
            preferences.store(out, "User preferences, read by the emulator's start");
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    ToolkitResources.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Opens the window on the toolkit's lib/preferences.properties. */
    public static void main(String[] args) {
        // The window is built and shown on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PreferencesWindow w = new PreferencesWindow(
                        new File(ToolkitDirs.LIB + "preferences.properties"));
                WindowUtils.place(w);
                w.setVisible(true);
            }
        });
    }
}
