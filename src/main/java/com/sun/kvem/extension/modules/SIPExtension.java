/*
 * Provides a preferences pane for a SIP display name and address, plus a toolbar utility that
 * starts the SIP server. createPropertyEditors returns the two string editors in the order
 * createGUI places them beside labels[0] and labels[1]. The utility is registered only when a
 * siptool launcher script exists in the toolkit bin directory.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.StringProperty;
import com.sun.kvem.sip.ui.SIPServer;
import com.sun.kvem.util.ResourceLabel;
import com.sun.kvem.util.TableLayout;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * 用于启动SIP服务器的扩展模块
 */
public class SIPExtension extends SimpleExtension {

	private static final Debug debug = Debug.create(SIPExtension.class);
	
	private ResourceLabel[] labels = { new ResourceLabel(
			"SIP.DISPLAY_NAME_LABEL"), new ResourceLabel("SIP.ADDRESS_LABEL") };

	private static final String SCRIPT_NAME = "siptool";
	
	/**
	 * 初始化 
	 */
	public SIPExtension(ExtensionModuleManager m) {
		super(m);
		// The utility entry names "openSIPServer", the public method below, and is added only when
		// getExistingScript finds a launcher.
		if (getExistingScript() != null) {
			addUtility(ToolkitResources.getString("SIP.SERVER_UTIL_NAME"),
					getIcon("startSIPServerIcon.png"), "openSIPServer", ToolkitResources
							.getString("SIP.SERVER_UTIL_SHORTCUT"));
		}
	}

	public String getName() {
		return ToolkitResources.getString("SIP.NAME");
	}

	protected String getBorderTitle() {
		return ToolkitResources.getString("SIP.BORDER_TITLE");
	}

	public String getLabel() {
		return ToolkitResources.getString("SIP.NAME");
	}

	public int getMnemonic() {
		return ToolkitResources.getString("SIP.SERVER_UTIL_SHORTCUT")
				.charAt(0);
	}

	public String getDescription() {
		return ToolkitResources.getString("SIP.SERVER_DESCRIPTION");
	}

	/**
	 * 用于呈现用户界面的属性
	 */
	protected EditableProperty[] createPropertyEditors(Properties preferences) {

		return new EditableProperty[] {
				new StringProperty(preferences, labels[0].getText(),
						"sip.display.name"),
				new StringProperty(preferences, labels[1].getText(),
						"sip.address") };
	}

	/**
	 * 创建用户界面
	 */
	protected void createGUI(Container panel,
			EditableProperty[] propertyEditors) {
		// main panel
		TableLayout layout = new TableLayout(2);
		// Labels go in column 0 and editors in column 1, filled pairwise in add order.
		layout.setColumnWidth(0, 0);
		layout.setColumnAlignment(0, 2);
		layout.setColumnWidth(1, 1);
		layout.setInsets(new Insets(0, 2, 5, 2));

		JPanel sipPanel = new JPanel();
		sipPanel.setLayout(new BoxLayout(sipPanel, BoxLayout.X_AXIS));
		// The titled border groups both identity fields, and the group is placed at the top of the
		// pane.
		sipPanel.setBorder(BorderFactory.createTitledBorder(
				ToolkitResources.getString("SIP.IDENTITY_BORDER_LABEL")));

		Container p = new Container();
		p.setLayout(layout);
		p.add(labels[0]);
		p.add(propertyEditors[0].createUI());
		p.add(labels[1]);
		p.add(propertyEditors[1].createUI());
		sipPanel.add(p);

		panel.add(sipPanel, BorderLayout.NORTH);
	}

	public void openSIPServer() {
		// Starts the server by calling SIPServer's main with "-start" on the calling thread.
		SIPServer.main(new String[] { "-start" });		
	}	

	/**
	 * Looks for the script without an extension first, then with ".bat", and returns the first
	 * path that exists, or null when neither does.
	 */
	private String getExistingScript() {
		String script = ToolkitDirs.BIN + SCRIPT_NAME;
		if (new File(script).exists()) {
			return script;
		}

		script = ToolkitDirs.BIN + SCRIPT_NAME + ".bat";
		if (new File(script).exists()) {
			return script;
		}

		return null;
	}
}
