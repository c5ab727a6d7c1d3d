/*
 * Builds the HTTP/HTTPS proxy preferences pane. createPropertyEditors creates the host, port,
 * credential, HTTP-version and on/off editors and keeps several of them in fields. createGUI then
 * lays them out by their index in the returned array and wires the enabling rules, so
 * createPropertyEditors must run first: createGUI reads checkEditors and auth. The "use proxy"
 * checkbox disables the other controls, and the authentication checkbox is enabled only while some
 * host and port pair is filled in. The user name and password fields are live only when both
 * checkboxes are set.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.BooleanProperty;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.preferences.HostProperty;
import com.sun.kvem.preferences.PasswordProperty;
import com.sun.kvem.preferences.PortProperty;
import com.sun.kvem.preferences.RadioProperty;
import com.sun.kvem.preferences.UserProperty;
import com.sun.kvem.util.ResourceLabel;
import com.sun.kvem.util.TableLayout;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 超文本传输协议(HTTP) 的扩展的可插入模块。此模块允许用户输入有关 HTTP 代理的信息。
 */
public class ProxyExtension extends SimpleExtension {

	/**
	 * 构造proxy对象
	 */
	public ProxyExtension(ExtensionModuleManager m) {
		super(m);
	}

	@Override
	public String getName() {
		return ToolkitResources.getString("NETCONF_NAME");
	}

	@Override
	public String getLabel() {
		return ToolkitResources.getString("NETCONF_LABEL");
	}

	@Override
	public int getMnemonic() {
		return ToolkitResources.getString("NETCONF_LABEL_SHORTCUT").charAt(0);
	}

	@Override
	public String getDescription() {
		return ToolkitResources.getString("NETCONF_DESCRIPTION");
	}

	/**
	 * Both methods below use indexes 0 to 6 directly: 2, 3 and 4 head the columns, 0 and 1 head
	 * the HTTP and HTTPS rows, and 5 and 6 head the credential rows.
	 */
	private ResourceLabel[] labels = { new ResourceLabel("HTTP"), //0
			new ResourceLabel("SECURITY"), //1
			new ResourceLabel("TYPE"), //2
			new ResourceLabel("PROXY_SERVER_ADDRESS"), //3
			new ResourceLabel("PORT"),// 4
			new ResourceLabel("PROXY_USER"), //5
			new ResourceLabel("PROXY_PASSWORD") }; //6

	/**
	 * Holds the four host and port editors whose text fields get the document listener that drives
	 * enableAuthentication.
	 */
	private EditableProperty[] checkEditors;
	private HostProperty host;
	private HostProperty host_https;
	private PortProperty port;
	private PortProperty port_https;
	private BooleanProperty auth;

	@Override
	protected EditableProperty[] createPropertyEditors(Properties preferences) {
		host = new HostProperty(preferences, labels[0].getText(),
				"http.proxyHost", false);
		host.useColonLabel(false);
		host_https = new HostProperty(preferences, labels[1].getText(),
				"https.proxyHost");
		host_https.useColonLabel(false);
		port = new PortProperty(preferences, labels[4].getText(),
				"http.proxyPort", false);
		port_https = new PortProperty(preferences, labels[4].getText(),
				"https.proxyPort");

		final UserProperty user = new UserProperty(preferences, labels[5]
				.getText(), "proxy.userName");
		user.useColonLabel(false);
		final PasswordProperty passwd = new PasswordProperty(preferences,
				labels[6].getText(), "proxy.password");
		passwd.useColonLabel(false);

		auth = new BooleanProperty(preferences, ToolkitResources
				.getString("PROXY_AUTHENTICATION"), "proxy.authentication");
		// Starts disabled; enableAuthentication turns it on once a host and port pair is
		// non-empty.
		auth.setEnabled(false);
		auth.addDisableDependent(user);
		auth.addDisableDependent(passwd);

		final BooleanProperty proxyUse = new BooleanProperty(preferences,
				ToolkitResources.getString("PROXY_USE"), "proxy.use");
		proxyUse.setEnabled(true);
		proxyUse.addDisableDependent(host);
		proxyUse.addDisableDependent(port);
		proxyUse.addDisableDependent(host_https);
		proxyUse.addDisableDependent(port_https);
		proxyUse.addDisableDependent(auth);
		// Enables user and password only when auth and proxyUse are both checked, re-evaluated on
		// each proxyUse action; e.g. proxyUse on with auth off leaves both disabled.
		proxyUse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				user.setEnabled(auth.getBoolean() && proxyUse.getBoolean());
				passwd.setEnabled(auth.getBoolean() && proxyUse.getBoolean());
			}
		});

		checkEditors = new EditableProperty[4];
		checkEditors[0] = host;
		checkEditors[1] = host_https;
		checkEditors[2] = port;
		checkEditors[3] = port_https;
		// This order is a contract with createGUI, which reads index 8 as the proxy checkbox, 7 as
		// auth, 5 and 6 as the credentials, 4 as the HTTP version radio group and 0 to 3 as host
		// and port editors.
		return new EditableProperty[] {
				host,
				host_https,
				port,
				port_https,
				new RadioProperty(preferences,
						ToolkitResources.getString("NETCONF_HTTP_VERSION"),
						"http.version", new String[] { "HTTP/1.1", "HTTP/1.0" },
						new String[] { "HTTP/1.1", "HTTP/1.0" }),// 4
				user, passwd, auth, proxyUse
				};
	}

	@Override
	protected void createGUI(Container panel, EditableProperty[] propertyEditors) {
		// main panel
		Container mainPanel = new Container();

		// Three cells per row, filled in add order: the checkbox row, the column headings, the
		// HTTP row, the HTTPS row, the auth row, then the user and password rows, with glue
		// padding the unused cells.
		TableLayout layout = new TableLayout(3);
		layout.setColumnWidth(0, 0);
		layout.setColumnWidth(1, 1);
		layout.setColumnWidth(2, 0);
		layout.setInsets(new Insets(2, 2, 2, 2));
		// An extra bottom inset under row 0 separates the proxy checkbox from the rows it
		// controls.
		layout.setRowInsets(0, new Insets(0, 2, 12, 2));
		mainPanel.setLayout(layout);
		// Index 8 is the proxyUse object created in createPropertyEditors, so the listeners added
		// here stack with the one added there.
		final BooleanProperty proxyUse = (BooleanProperty) propertyEditors[8];

		mainPanel.add(proxyUse.createUI());
		mainPanel.add(Box.createGlue());
		mainPanel.add(Box.createGlue());
		proxyUse.addDisableDependent(labels[0]);
		proxyUse.addDisableDependent(labels[1]);
		proxyUse.addDisableDependent(labels[2]);
		proxyUse.addDisableDependent(labels[3]);
		proxyUse.addDisableDependent(labels[4]);
		
		
		// Keeps the user and password labels in step with their fields, using the same rule as the
		// listener in createPropertyEditors.
		proxyUse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				labels[5].setEnabled(auth.getBoolean() && proxyUse.getBoolean());
				labels[6].setEnabled(auth.getBoolean() && proxyUse.getBoolean());
			}
		});

		mainPanel.add(labels[2]);
		mainPanel.add(labels[3]);
		mainPanel.add(labels[4]);
		mainPanel.add(labels[0]);
		mainPanel.add(propertyEditors[0].createUI());
		mainPanel.add(propertyEditors[2].createUI());
		mainPanel.add(labels[1]);
		mainPanel.add(propertyEditors[1].createUI());
		mainPanel.add(propertyEditors[3].createUI());
		mainPanel.add(propertyEditors[7].createUI());//auth
		mainPanel.add(Box.createGlue());
		mainPanel.add(Box.createGlue());
		mainPanel.add(labels[5]);
		mainPanel.add(propertyEditors[5].createUI());//user
		mainPanel.add(Box.createGlue());
		mainPanel.add(labels[6]);
		mainPanel.add(propertyEditors[6].createUI());//password
		mainPanel.add(Box.createGlue());
		auth.addDisableDependent(labels[5]);
		auth.addDisableDependent(labels[6]);

		panel.add(mainPanel, BorderLayout.NORTH);
		// The HTTP version radio group sits below the table, and the rigid area reserves 100
		// pixels of height beneath it.
		panel.add(propertyEditors[4].createUI(), BorderLayout.CENTER);
		panel.add(Box.createRigidArea(new Dimension(0, 100)),
				BorderLayout.SOUTH);
		
		// Any edit to a host or port text re-evaluates whether authentication can be turned on.
		DocumentListener listener = new DocumentListener() {//定义文档侦听器
			public void changedUpdate(DocumentEvent e) {
				enableAuthentication();
			}

			public void insertUpdate(DocumentEvent e) {
				enableAuthentication();
			}

			public void removeUpdate(DocumentEvent e) {
				enableAuthentication();
			}

		};
		JComponent editor = null;

		// Editors whose component is not a JTextField are skipped, so they never trigger
		// enableAuthentication.
		for (int i = 0; i < checkEditors.length; i++) {
			editor = checkEditors[i].getComponent();
			if (editor instanceof JTextField) {
				JTextField field = (JTextField) editor;
				field.getDocument().addDocumentListener(listener);//增加文档侦听器
			}
		}

	}

	/**
	 * Enables the auth checkbox when either scheme has both a non-empty host and a non-empty port.
	 * For example, HTTP host "proxy" with an empty port, plus HTTPS host "h" with port "8080",
	 * enables it through HTTPS alone. Both pairs half-empty leave it disabled.
	 */
	private void enableAuthentication() {
		boolean enable = false;
		String val = host.getValue();
		String pval = port.getValue();
		String val_https = host_https.getValue();
		String pval_https = port_https.getValue();
		boolean httpIsSet = (val != null && val.length() > 0
				&& pval != null && pval.length() > 0);
		boolean httpsIsSet = (val_https != null && val_https.length() > 0
				&& pval_https != null && pval_https.length() > 0);

		if (httpIsSet || httpsIsSet) {
			enable = true;
		}

		auth.setEnabled(enable);
	}

}
