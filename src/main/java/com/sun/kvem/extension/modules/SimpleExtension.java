package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.util.ActionImpl;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The base of the extension modules that show a preferences page and offer utilities. The page
 * is built by createPropertyEditors followed by createGUI on the same instance; its editors edit
 * the properties given to setProperties.
 */
public abstract class SimpleExtension implements ExtensionModule {

    private static final Debug debug = Debug.create(SimpleExtension.class);

    private final List<Action> utilities = new ArrayList<Action>();
    private Properties properties = new Properties();
    private EditableProperty[] editors = new EditableProperty[0];

    /** The modules built on this class take no emulator events, so m is not kept. */
    public SimpleExtension(ExtensionModuleManager m) {
    }

    public void setProperties(Properties p) {
        properties = p;
    }

    public abstract String getName();

    /** The title of the page's tab. */
    public abstract String getLabel();

    public abstract int getMnemonic();

    /** The tooltip of the page's tab. */
    public abstract String getDescription();

    protected String getBorderTitle() {
        return getLabel();
    }

    protected abstract EditableProperty[] createPropertyEditors(Properties preferences);

    /** Lays the editors out on panel, whose layout is a BorderLayout. */
    protected abstract void createGUI(Container panel, EditableProperty[] propertyEditors);

    /** Builds the page on the properties given to setProperties. */
    public JPanel createPage() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(getBorderTitle()));
        editors = createPropertyEditors(properties);
        createGUI(panel, editors);
        return panel;
    }

    /** Writes what the page's editors show into the properties. */
    public void savePreferences() {
        for (EditableProperty editor : editors) {
            if (editor.isDirty()) {
                editor.updatePreferences();
            }
        }
    }

    /**
     * Records a utility: using it calls the public method methodName with no arguments. The
     * first letter of shortcut is its mnemonic.
     */
    protected void addUtility(String label, Icon icon, String methodName, String shortcut) {
        ActionImpl action = new ActionImpl(label, shortcut.charAt(0), label);
        action.putValue(Action.SMALL_ICON, icon);
        action.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    SimpleExtension.this.getClass().getMethod(methodName)
                            .invoke(SimpleExtension.this);
                } catch (ReflectiveOperationException ex) {
                    debug.exception(1, ex);
                    Debug.warning(label + ": " + ex);
                }
            }
        });
        utilities.add(action);
    }

    public Action[] getUtilities() {
        return utilities.toArray(new Action[utilities.size()]);
    }

    /** An image of the toolkit's lib/images folder. */
    protected Icon getIcon(String fileName) {
        return new ImageIcon(ToolkitDirs.LIB + "images" + File.separator + fileName);
    }
}
