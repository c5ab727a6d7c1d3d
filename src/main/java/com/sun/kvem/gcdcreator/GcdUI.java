package com.sun.kvem.gcdcreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

/**
 * The GCD creator window: the document's user properties in a table, and a button that adds one
 * through {@link AddPropertyDialog}.
 */
public class GcdUI extends JFrame {

	private final Properties propContainer = new Properties();

	private final JTable userTable = new JTable(new MyTabelModel2());

	public GcdUI() {
		setSaved(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JScrollPane scroll = new JScrollPane(userTable);
		scroll.setPreferredSize(new Dimension(400, 200));
		getContentPane().add(scroll, BorderLayout.CENTER);
		JButton add = new JButton(ToolkitResources.getString("GCD.ADD_PROPERTY"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddPropertyDialog dialog = new AddPropertyDialog(GcdUI.this,
						ToolkitResources.getString("GCD.ADD_PROPERTY"), true);
				dialog.setVisible(true);
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(add);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		WindowUtils.place(this);
	}

	/** The document's user properties, name to value. */
	public Properties getPropContainer() {
		return propContainer;
	}

	public JTable getUserTable() {
		return userTable;
	}

	/** Shows in the title whether the document has changes not yet saved. */
	public void setSaved(boolean saved) {
		setTitle(ToolkitResources.getString(saved ? "GCD.TITLE" : "GCD.TITLE_UNSAVED"));
	}

	/** The user properties' names in the order they were added, with their values. */
	class MyTabelModel2 extends AbstractTableModel {

		private final List<String> keys = new ArrayList<String>();

		/** Appends a row for a property already in the container. */
		public void addKey(String key) {
			keys.add(key);
		}

		public int getRowCount() {
			return keys.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return ToolkitResources.getString(column == 0 ? "GCD.NAME" : "GCD.VALUE");
		}

		public Object getValueAt(int row, int column) {
			String key = keys.get(row);
			return column == 0 ? key : propContainer.getProperty(key);
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GcdUI ui = new GcdUI();
				ui.setDefaultCloseOperation(EXIT_ON_CLOSE);
				ui.setVisible(true);
			}
		});
	}
}
