/*
 * Shows a small dialog that adds one user-defined name/value pair to the property container of the
 * owning GcdUI window. A name field and a value field sit above OK and Cancel buttons, and this
 * dialog is the listener for both. On OK the pair is stored only when the name is non-blank and
 * not yet defined. The table model then gets the new key, the new last row is selected, and the
 * window is marked unsaved. The dialog hides after OK in every case, and also on Cancel.
 */
package com.sun.kvem.gcdcreator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AddPropertyDialog extends JDialog implements ActionListener {

	private JTextField nameField;

	private JTextField valueField;

	private GcdUI pGcdUI;

	/** Creates a new instance of AddPropertyDialog */
	public AddPropertyDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		// The parent must be a GcdUI, because the cast fails for any other Frame; the dialog later
		// reaches the property container and the user table through it.
		pGcdUI = (GcdUI) parent;
		initComponents();
	} // end AddPropertyDialog

	private void initComponents() {
		JPanel root = new JPanel(new BorderLayout());

		// Zero rows lets the grid add rows as needed, and two columns pair each label with its
		// field.
		GridLayout grid = new GridLayout(0, 2);
		JPanel fieldsPanel = new JPanel(grid);

		JLabel l = new JLabel("Property Name");
		fieldsPanel.add(l);
		nameField = new JTextField();
		nameField.setPreferredSize(new Dimension(125, 20));
		nameField.setEditable(true);
		fieldsPanel.add(nameField);
		l = new JLabel("Property Value ");
		fieldsPanel.add(l);
		valueField = new JTextField();
		valueField.setPreferredSize(new Dimension(125, 20));
		valueField.setEditable(true);
		fieldsPanel.add(valueField);

		JPanel centerPanel = new JPanel();
		centerPanel.add(fieldsPanel);
		JPanel panel = new JPanel(new FlowLayout());
		JButton bsave = new JButton("OK");
		bsave.setMnemonic(KeyEvent.VK_O);
		bsave.addActionListener(this);
		JButton bcancel = new JButton("Cancel");
		bcancel.setMnemonic(KeyEvent.VK_C);
		bcancel.setEnabled(true);
		bcancel.addActionListener(this);
		panel.add(bsave);
		panel.add(bcancel);
		root.add(centerPanel);		
		root.add(panel, BorderLayout.SOUTH);
		 setResizable(false);
		getContentPane().add(root);
		setLocation();
		this.pack();
	} // end initComponents

	/**
	 * Centers the dialog over its parent, keeping it on the screen.
	 */
	public void setLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getLocationOnScreen needs the parent to be showing, so the dialog should only be built
		// for a visible GcdUI.
		Point currentLocation = pGcdUI.getLocationOnScreen();
		// try and get the x and y position to center over the parent
		int newX = currentLocation.x
				+ pGcdUI.getPreferredSize().width
				/ 2
				- this.getPreferredSize().width / 2;
		int newY = currentLocation.y
				+ pGcdUI.getPreferredSize().height
				/ 2
				- this.getPreferredSize().height / 2;
		// Keeps the whole dialog on screen: it is pushed left or up when it would pass the right
		// or bottom edge, and set to zero when the position is negative.
		if (newX > (screenSize.width - this.getPreferredSize().width)) {
			newX = screenSize.width - this.getPreferredSize().width;
		} else if (newX <= 0) {
			newX = 0;
		}
		if (newY > (screenSize.height - this.getPreferredSize().height)) {
			newY = screenSize.height - this.getPreferredSize().height;
		} else if (newY < 0) {
			newY = 0;
		}
		this.setLocation(newX, newY);
	} // end setLocation

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Without an explicit action command, a JButton reports its label text, so these checks
		// match the button captions "OK" and "Cancel".
		if (e.getActionCommand().equals("OK")) {
			try {
				String name = nameField.getText();
				String value = valueField.getText();
				// A blank or whitespace-only name matches neither branch, so the dialog just
				// closes without storing anything or showing a message.
				if ((pGcdUI.getPropContainer().getProperty(name) == null)
						&& (!(name == null) && !name.trim().equals(""))) {
					pGcdUI.getPropContainer().put(name, value);
					((GcdUI.MyTabelModel2) pGcdUI.getUserTable().getModel())
							.addKey(name);
					((GcdUI.MyTabelModel2) pGcdUI.getUserTable().getModel())
							.fireTableDataChanged();
					// Selects the last row, where the new key is expected to appear after the
					// model update.
					pGcdUI.getUserTable()
							.changeSelection(
									pGcdUI.getUserTable().getRowCount() - 1, 0,
									false, false);
					pGcdUI.setSaved(false);
				} else
					if (pGcdUI.getPropContainer().getProperty(name) != null) {
					JOptionPane.showMessageDialog(this,
							"Attribure already defined",
							"Illegal attribute value",
							JOptionPane.ERROR_MESSAGE);
				}
				// Runs after both branches, so the dialog closes even after the duplicate-name
				// message.
				setVisible(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (e.getActionCommand().equals("Cancel")) {
			try {
				setVisible(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	} // end actionPerformed

} // end AddPropertyDialog
