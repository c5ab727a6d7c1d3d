/*
 * Builds a five-tab Swing panel in which sliders paired with numeric fields set acceleration,
 * battery, network, charger and compass values. Each tab also gets a script row tied to a
 * SensorScriptProcessPanel and a SensorFillPanel. The constructor calls createUI, which fills each
 * tab by invoking, through reflection, the public createUIForInsetN method of the same index.
 * stateChanged copies a slider position into its field, and propertyChange moves the slider to
 * match the field and is the only code that passes values to LimeSensorEmu. A shared flag stops
 * that slider move from echoing back, and two mark fields forward battery and network values only
 * when they enter a new band.
 */
package com.sun.kvem.midp;

import com.lge.sensor.LimeSensorEmu;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.LabeledComponentBlock;
import com.sun.kvem.util.ResourceLabel;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

/**
 * The panel is registered as ChangeListener on every slider and as PropertyChangeListener on every
 * field, so both callbacks find their pair by comparing the event source with the stored
 * components.
 */
public class SensorEventGenPanel extends JPanel implements EventGenUI, ChangeListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 7175662979463790988L;
	/**
	 * Image directory under the toolkit library path, ending in a separator, handed unchanged to
	 * every SensorFillPanel.
	 */
	private String imageRoot = ToolkitDirs.LIB + "images" + File.separator;
	/**
	 * Owner of the browse dialog; it stays null until setParent is called, and until then the file
	 * chooser opens with no owner frame.
	 */
	private JFrame parent;
	
	/**
	 * Each slider pairs with the field of the same sensor and axis below; the acceleration pairs
	 * differ by a factor of ten, so slider 98 goes with field 9.8.
	 */
	private JSlider xAccelAxisSlider;
	private JSlider yAccelAxisSlider;
	private JSlider zAccelAxisSlider;
	
	/**
	 * Compass sliders and fields share the 0..360 scale; the fields accept fractions, but only the
	 * integer part reaches the slider and the emulator.
	 */
	private JSlider xCompassAxisSlider;
	private JSlider yCompassAxisSlider;
	private JSlider zCompassAxisSlider;
	
	private JSlider batterySlider;
	private JSlider networkSlider;
	private JSlider chargerSlider;
	
	/**
	 * Setting a field's value fires its "value" property event, which is how both slider moves and
	 * typed entries reach propertyChange.
	 */
	private JFormattedTextField xAccelAxisField;
	private JFormattedTextField yAccelAxisField;
	private JFormattedTextField zAccelAxisField;
	
	private JFormattedTextField xCompassAxisField;
	private JFormattedTextField yCompassAxisField;
	private JFormattedTextField zCompassAxisField;
	
	private JFormattedTextField batteryField;
	private JFormattedTextField networkField;
	private JFormattedTextField chargerField;

	/**
	 * True only while propertyChange moves a slider; stateChanged consumes and clears it so the
	 * event from that move is not copied back into the field.
	 */
	private boolean propertyChange;
	
	/**
	 * Band index last forwarded, computed as value / resolution: battery starts at 50 / 25 = 2 and
	 * network at 40 / 20 = 2, and a new value is forwarded only when its index differs.
	 */
	private int oldValueBatteryChangedMark;
	private int oldValueNetworkChangedMark;
	private final int BATTERY_INITIAL_VALUE = 50;
	/**
	 * Bands 25 wide give battery levels 0, 25, 50, 75 and 100; bands 20 wide give network levels
	 * 0, 20, 40, 60, 80 and 100.
	 */
	private final int BATTERY_RESOLUTION = 25;
	private final int NETWORK_RESOLUTION = 20;
	private final int NETWORK_INITIAL_VALUE = 40;
	
	/**
	 * Every tab, listener and script row is created here, so setParent may come afterwards; the
	 * browse dialog reads parent only when the button is clicked.
	 */
	public SensorEventGenPanel() {
		createUI();
	}

	private void createUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		JTabbedPane sensorsPane = new JTabbedPane(JTabbedPane.BOTTOM);
		// The array length fixes the tab count; adding a tab needs a larger array, a matching
		// public builder, and SENSORS.TABn and SENSORS.TABn_TOOLTIP resources.
		JPanel[] panes = new JPanel[5];
		for (int i = 0; i < panes.length; i++) {
			panes[i] = new JPanel();
			sensorsPane.addTab(
			    ToolkitResources.getString("SENSORS.TAB" + i), null, panes[i], 
				ToolkitResources.getString("SENSORS.TAB" + i + "_TOOLTIP")
			);
			try {
				// each tab is filled by a public createUIForInsetN method looked up by name
				Method m = this.getClass().getMethod("createUIForInset" + i, new Class[] {JPanel.class});
				m.invoke(this, panes[i]);
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (NoSuchMethodException e1) {
				System.err.println("No needed method! Create it!");
			} catch (IllegalArgumentException e) {
				System.err.println("IllegalArgumentException! Check method arguments!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.err.println("!InvocationTargetException!: " + e.getCause());
			}
		}
		add(sensorsPane);
	}
	
	/**
	 * The mnemonic is the first character of shortcut and is skipped for null or empty, so
	 * shortcut "B" underlines B on the button.
	 */
	private static JButton createButton(String text, String shortcut, String tooltip) {
	JButton dialogButton = new JButton(text);
	
	if (shortcut != null && shortcut.length() > 0) {
	    dialogButton.setMnemonic(shortcut.charAt(0));
	}
	dialogButton.setToolTipText(tooltip);
	return dialogButton;
	}
	
	/**
	 * Builds the acceleration tab: three slider rows, a script row using SensorScriptParser, a
	 * 25-pixel gap and the fill panel. It must stay public for the reflective lookup in createUI.
	 */
	public void createUIForInset0(JPanel pane) throws Exception {
		Box mainBox = new Box(BoxLayout.Y_AXIS);
		LabeledComponentBlock mainBlock = new LabeledComponentBlock();
		mainBlock.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.TAB0")
		));
		
		// create xAccelAxisPanel
		xAccelAxisSlider = createJSliderReal(-196, 196, 0, 98, 49);
		// The slider above starts at 0, with major ticks every 98 tenths (9.8) and minor ticks
		// every 49 (4.9).
		xAccelAxisSlider.addChangeListener(this);
		// The field bounds are the slider range in real units, -196 / 10 to 196 / 10.
		xAccelAxisField = createSliderField(-19.6, 19.6, true);
		xAccelAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.X_AXIS"), 
			new JComponent[] {xAccelAxisSlider, xAccelAxisField});

		// create yAccelAxisPanel
		yAccelAxisSlider = createJSliderReal(-196, 196, 0, 98, 49);
		yAccelAxisSlider.addChangeListener(this);
		yAccelAxisField = createSliderField(-19.6, 19.6, true);
		yAccelAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.Y_AXIS"), 
			new JComponent[] {yAccelAxisSlider, yAccelAxisField});
		
		// create zAccelAxisPanel
		zAccelAxisSlider = createJSliderReal(-196, 196, 0, 98, 49);
		zAccelAxisSlider.addChangeListener(this);
		zAccelAxisField = createSliderField(-19.6, 19.6, true);
		zAccelAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.Z_AXIS"), 
			new JComponent[] {zAccelAxisSlider, zAccelAxisField});
		
		// The width is widened by half and all three sizes are pinned so the Box neither stretches
		// nor shrinks the block; a preferred 200×120 block is fixed at 300×120.
		Dimension prefSize = new Dimension((int) Math.round(mainBlock.getPreferredSize().getWidth() * 1.5), (int) Math.round(mainBlock.getPreferredSize().getHeight()));
		mainBlock.setMinimumSize(prefSize);
		mainBlock.setPreferredSize(prefSize);
		mainBlock.setMaximumSize(prefSize);
		
		// The three-axis tabs use SensorScriptParser and the single-value tabs use
		// SensorScriptParserSimple; the same class name and sensor type also go to
		// createScriptPanel.
		SensorFillPanel fillPanel = new SensorFillPanel(imageRoot, "com.sun.kvem.midp.SensorScriptParser", Parsed.ACCEL);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.SCRIPT_PROCESS_TITLE")
		));
		createScriptPanel(fillPanel, panel, "com.sun.kvem.midp.SensorScriptParser", Parsed.ACCEL);
		LabeledComponentBlock block = new LabeledComponentBlock();
		block.addRow(null, new JComponent[] {panel});
		
		// A Y-axis Box stacks its children top to bottom in add order: the slider block, the
		// script row, the gap, then the fill panel.
		mainBox.add(mainBlock, BorderLayout.CENTER);
		mainBox.add(block);
		
		mainBox.add(Box.createVerticalStrut(25));
		mainBox.add(fillPanel, BorderLayout.WEST);
		pane.add(mainBox);
	}

	/**
	 * Builds the battery tab: one slider with major ticks every 25 and no minor ticks, a 0..100
	 * field, a script row using SensorScriptParserSimple and the fill panel, with no gap.
	 */
	public void createUIForInset1(JPanel pane) throws Exception {
		Box mainBox = new Box(BoxLayout.Y_AXIS);
		LabeledComponentBlock mainBlock = new LabeledComponentBlock();
		mainBlock.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.TAB1")
		));
		// create batteryPanel
		batterySlider = createJSlider(0, 100, BATTERY_INITIAL_VALUE, BATTERY_RESOLUTION, 0);
		batterySlider.addChangeListener(this);
		batteryField = createSliderField(0, 100, false);
		// This sets only the text; the field's value stays the Float 0 from createSliderField, and
		// the mark below is seeded to the band of 50, so slider positions 50..74 send nothing.
		batteryField.setText(new Integer(BATTERY_INITIAL_VALUE).toString());
		oldValueBatteryChangedMark = (BATTERY_INITIAL_VALUE / BATTERY_RESOLUTION);
		batteryField.addPropertyChangeListener(this);
		mainBlock.addRow("Level", new JComponent[] {batterySlider, batteryField});

		Dimension prefSize = new Dimension((int) Math.round(mainBlock.getPreferredSize().getWidth() * 1.5), (int) Math.round(mainBlock.getPreferredSize().getHeight()));
		mainBlock.setMinimumSize(prefSize);
		mainBlock.setPreferredSize(prefSize);
		mainBlock.setMaximumSize(prefSize);
		
		SensorFillPanel fillPanel = new SensorFillPanel(imageRoot, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.BATTERY);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Script process"));
		createScriptPanel(fillPanel, panel, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.BATTERY);
		LabeledComponentBlock block = new LabeledComponentBlock();
		block.addRow(null, new JComponent[] {panel});

		mainBox.add(mainBlock, BorderLayout.CENTER);
		mainBox.add(block);
		mainBox.add(fillPanel, BorderLayout.WEST);
		pane.add(mainBox);
	}

	/**
	 * Builds the network tab the same way as the battery tab, with bands of 20 and minor ticks
	 * every 20, half the starting value of 40.
	 */
	public void createUIForInset2(JPanel pane) throws Exception {
		Box mainBox = new Box(BoxLayout.Y_AXIS);
		LabeledComponentBlock mainBlock = new LabeledComponentBlock();
		mainBlock.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.TAB2")
		));
		// create networkPanel
		networkSlider = createJSlider(0, 100, NETWORK_INITIAL_VALUE, NETWORK_RESOLUTION, NETWORK_INITIAL_VALUE / 2);
		networkSlider.addChangeListener(this);
		networkField = createSliderField(0, 100, false);
		networkField.setText(new Integer(NETWORK_INITIAL_VALUE).toString());
		// Seeded to 40 / 20 = 2, so slider values 40..59 count as unchanged.
		oldValueNetworkChangedMark = (NETWORK_INITIAL_VALUE / NETWORK_RESOLUTION);
		networkField.addPropertyChangeListener(this);
		mainBlock.addRow("Level", new JComponent[] {networkSlider, networkField});

		Dimension prefSize = new Dimension((int) Math.round(mainBlock.getPreferredSize().getWidth() * 1.5), (int) Math.round(mainBlock.getPreferredSize().getHeight()));
		mainBlock.setMinimumSize(prefSize);
		mainBlock.setPreferredSize(prefSize);
		mainBlock.setMaximumSize(prefSize);
		
		SensorFillPanel fillPanel = new SensorFillPanel(imageRoot, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.NETWORK);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Script process"));
		createScriptPanel(fillPanel, panel, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.NETWORK);
		
		mainBox.add(mainBlock, BorderLayout.CENTER);
		LabeledComponentBlock block = new LabeledComponentBlock();
		block.addRow(null, new JComponent[] {panel});
		mainBox.add(block);
		mainBox.add(fillPanel, BorderLayout.WEST);
		pane.add(mainBox);
	}

	/**
	 * Builds the charger tab: a 0..100 slider starting at 0 with ticks every 20 and 10. Unlike
	 * battery and network, every value is passed on without banding.
	 */
	public void createUIForInset3(JPanel pane) throws Exception {
		Box mainBox = new Box(BoxLayout.Y_AXIS);
		LabeledComponentBlock mainBlock = new LabeledComponentBlock();
		mainBlock.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.TAB3")
		));
		// create chargerPanel
		chargerSlider = createJSlider(0, 100, 0, 20, 10);
		chargerSlider.addChangeListener(this);
		chargerField = createSliderField(0, 100, false);
		chargerField.setText("0");
		chargerField.addPropertyChangeListener(this);
		mainBlock.addRow("Level", new JComponent[] {chargerSlider, chargerField});

		Dimension prefSize = new Dimension((int) Math.round(mainBlock.getPreferredSize().getWidth() * 1.5), (int) Math.round(mainBlock.getPreferredSize().getHeight()));
		mainBlock.setMinimumSize(prefSize);
		mainBlock.setPreferredSize(prefSize);
		mainBlock.setMaximumSize(prefSize);
		
		SensorFillPanel fillPanel = new SensorFillPanel(imageRoot, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.CHARGER);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Script process"));
		createScriptPanel(fillPanel, panel, "com.sun.kvem.midp.SensorScriptParserSimple", Parsed.CHARGER);
		
		mainBox.add(mainBlock, BorderLayout.CENTER);
		LabeledComponentBlock block = new LabeledComponentBlock();
		block.addRow(null, new JComponent[] {panel});
		mainBox.add(block);
		mainBox.add(fillPanel, BorderLayout.WEST);
		pane.add(mainBox);
	}

	/**
	 * Builds the compass tab: three 0..360 sliders with ticks every 90 and 45, each paired with a
	 * 0..360 field, plus a script row using SensorScriptParser.
	 */
	public void createUIForInset4(JPanel pane) throws Exception {
		Box mainBox = new Box(BoxLayout.Y_AXIS);
		LabeledComponentBlock mainBlock = new LabeledComponentBlock();
		mainBlock.setBorder(BorderFactory.createTitledBorder(
			ToolkitResources.getString("SENSORS.TAB4")
		));
			
		// create xCompassAxisPanel
		xCompassAxisSlider = createJSlider(0, 360, 0, 90, 45);
		xCompassAxisSlider.addChangeListener(this);
		xCompassAxisField = createSliderField(0.0, 360.0, true);
		xCompassAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.X_AXIS"), 
			new JComponent[] {xCompassAxisSlider, xCompassAxisField});
	
		// create yCompassAxisPanel
		yCompassAxisSlider = createJSlider(0, 360, 0, 90, 45);
		yCompassAxisSlider.addChangeListener(this);
		yCompassAxisField = createSliderField(0.0, 360.0, true);
		yCompassAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.Y_AXIS"), 
			new JComponent[] {yCompassAxisSlider, yCompassAxisField});
		
		// create zCompassAxisPanel
		zCompassAxisSlider = createJSlider(0, 360, 0, 90, 45);
		zCompassAxisSlider.addChangeListener(this);
		zCompassAxisField = createSliderField(0.0, 360.0, true);
		zCompassAxisField.addPropertyChangeListener(this);
		mainBlock.addRow(ToolkitResources.getString("SENSORS.Z_AXIS"), 
			new JComponent[] {zCompassAxisSlider, zCompassAxisField});

		// end mainBlock creation and setting size
		Dimension prefSize = new Dimension((int) Math.round(mainBlock.getPreferredSize().getWidth() * 1.5), (int) Math.round(mainBlock.getPreferredSize().getHeight()));
		mainBlock.setMinimumSize(prefSize);
		mainBlock.setPreferredSize(prefSize);
		mainBlock.setMaximumSize(prefSize);
		
		SensorFillPanel fillPanel = new SensorFillPanel(imageRoot, "com.sun.kvem.midp.SensorScriptParser", Parsed.COMPASS);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Script process"));
		createScriptPanel(fillPanel, panel, "com.sun.kvem.midp.SensorScriptParser", Parsed.COMPASS);
		
		mainBox.add(mainBlock, BorderLayout.CENTER);
		LabeledComponentBlock block = new LabeledComponentBlock();
		block.addRow(null, new JComponent[] {panel});
		mainBox.add(block);
		mainBox.add(fillPanel, BorderLayout.WEST);
		pane.add(mainBox);
	}

	/**
	 * With no label table, the painted labels follow the major spacing, so spacing 25 over 0..100
	 * labels 0, 25, 50, 75 and 100.
	 */
	private JSlider createJSlider(int min, int max, int value, int majorSpacing, int minorSpacing) {
		JSlider slider = new JSlider(min, max, value);
		slider.setMajorTickSpacing(majorSpacing);
		slider.setMinorTickSpacing(minorSpacing);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		return slider;
	}
	
	// slider works in tenths; labels show the real acceleration values
	private JSlider createJSliderReal(int min, int max, int value, int majorSpacing, int minorSpacing) {
		JSlider slider = new JSlider(min, max, value);
		slider.setMajorTickSpacing(majorSpacing);
		slider.setMinorTickSpacing(minorSpacing);
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);
		// The table replaces the automatic labels; its five keys are fixed, so they match the
		// -196..196 range that the acceleration tab passes in.
		java.util.Hashtable labelTable = new java.util.Hashtable();
		labelTable.put( new Integer( -196 ), new JLabel("-19.6") );
		labelTable.put( new Integer( -196 / 2 ), new JLabel("-9.8") );
		labelTable.put( new Integer( 0 ), new JLabel("0.0") );
		labelTable.put( new Integer( 196 / 2 ), new JLabel("9.8") );
		labelTable.put( new Integer( 196 ), new JLabel("19.6") );
		slider.setLabelTable( labelTable );
		return slider;
	}
	
	/**
	 * The formatter keeps committed edits within min..max, and the field is narrow, four columns
	 * with a 30-pixel maximum size.
	 */
	private JFormattedTextField createSliderField(double min, double max, boolean isFloat) {
		NumberFormat format = NumberFormat.getNumberInstance();
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setMinimum(new Float(min));
		formatter.setMaximum(new Float(max));
		JFormattedTextField floatField = new JFormattedTextField(formatter);
		// Set before the caller adds its listener, so this first value fires nothing towards the
		// slider or the emulator.
		floatField.setValue(new Float(0.0f));
		floatField.setColumns(4);
		floatField.setMaximumSize(new Dimension(30, 30));
		return floatField;
	}
	
	/**
	 * Lays out one script row in scriptPanel: a label, a text field and a browse button on row 0,
	 * with the process panel spanning row 1. The process panel gets fillPanel in its constructor,
	 * and fillPanel gets the process panel through setScriptPanel, so each can reach the other.
	 */
	private void createScriptPanel(final SensorFillPanel fillPanel, final JPanel scriptPanel, String parserClassName, int sensorType) throws Exception {
		final SensorScriptProcessPanel scriptProcessPanel = new SensorScriptProcessPanel(fillPanel, parserClassName, sensorType);
		fillPanel.setScriptPanel(scriptProcessPanel);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		final JTextField scriptField = new JTextField(20);
		scriptPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A script name is handed over only on Enter or after a file is chosen; typing alone
		// leaves the process panel's script unchanged.
		scriptField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == '\n') {
					scriptProcessPanel.setScriptName(scriptField.getText());
				}
			}
		});
		scriptField.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
					eventResponse();
                }

                public void insertUpdate(DocumentEvent e) {
					eventResponse();
                }

                public void removeUpdate(DocumentEvent e) {
					eventResponse();
                }
                
                private void eventResponse() {
                }
            }
        );
		final JButton button = createButton(
			ToolkitResources.getString("LAPI.BROWSE_SCRIPT"),
			ToolkitResources.getString("LAPI.BROWSE_SCRIPT_SHORTCUT"),
			ToolkitResources.getString("LAPI.BROWSE_SCRIPT_TOOLTIP")
		);
		// The mnemonic is set again from the same resource, and the tooltip is then replaced by
		// the BROWSE_SCRIPT_HELP text, which is the tooltip the button ends up with.
		button.setMnemonic(ToolkitResources.getString("LAPI.BROWSE_SCRIPT_SHORTCUT").charAt(0));
		button.setToolTipText(ToolkitResources.getString("LAPI.BROWSE_SCRIPT_HELP"));
		
		// One constraints object is reused; with the default relative gridx, row 0 fills left to
		// right, the label takes no spare width, the field three quarters and the button one
		// quarter.
		gridBagConstraints.insets = new Insets(5, 2, 5, 2);
		scriptPanel.add(new ResourceLabel("LAPI.SCRIPT"), gridBagConstraints);
		gridBagConstraints.insets = new Insets(5, 2, 5, 0);
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 3.0;
		scriptPanel.add(scriptField, gridBagConstraints);
		gridBagConstraints.weightx = 1.0;
		scriptPanel.add(button, gridBagConstraints);
		
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The chooser opens in the toolkit apps directory; on approval the full path is
			    // written to the field and passed on, the same as pressing Enter.
			    SmartFileChooser chooser = new SmartFileChooser(ToolkitDirs.APPS);
			    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
					scriptField.setText(chooser.getSelectedFile().toString());
					scriptProcessPanel.setScriptName(scriptField.getText());
				}
			}
		});
		
		// Row 1 spans every column through REMAINDER and stretches only horizontally; the insets
		// go back to 5, 2, 5, 2 after the field's zero right inset.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.insets = new Insets(5, 2, 5, 2);
		scriptPanel.add(scriptProcessPanel, gridBagConstraints);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// interface implementation
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public String getEventData(String eventName) {
		// Returns the same fixed string whatever eventName is passed.
		return "some.sensors.event.data";
	}

	public JPanel getGUI() {
		return this;
	}

	public String getTitle() {
		// The tab title shown for this panel comes from the SENSORS resource.
		return ToolkitResources.getString("SENSORS");
	}

	public void setParent(JFrame parent) {
		this.parent = parent;
	}

	/**
	 * Copies a slider move into its field, converting the scale; the field's "value" event then
	 * runs propertyChange. For the x slider at 99, the field gets 9.9, propertyChange rounds 99.0
	 * back to 99, which the slider already holds, and the emulator receives 9.9.
	 */
	public void stateChanged(ChangeEvent evt) {
		// skip the slider update caused by a field edit
		if (propertyChange) {
			propertyChange = false;
			return;
		}
		
		// Drags, arrow keys and track clicks are all copied; the release of a drag repeats the
		// field's value, which fires no change.
		JSlider eventSourceSlider = (JSlider)evt.getSource();
        if (eventSourceSlider.equals(xAccelAxisSlider)) {
            double value = eventSourceSlider.getValue();
            // x stores a Double, so slider 99 reaches the emulator as the double nearest 9.9.
            xAccelAxisField.setValue(new Double(value / 10.0));
        } else if (eventSourceSlider.equals(yAccelAxisSlider)) {
            double value = eventSourceSlider.getValue();
            // y and z store a Float, so the emulator receives the float widened to double: slider
            // 99 arrives as 9.899999618530273.
            yAccelAxisField.setValue(new Float(value) / 10.0f);
		} else if (eventSourceSlider.equals(zAccelAxisSlider)) {
            double value = eventSourceSlider.getValue();
            zAccelAxisField.setValue(new Float(value) / 10.0f);
        } else if (eventSourceSlider.equals(batterySlider)) {
        	int value = eventSourceSlider.getValue();
        	// Dragging from 50 to 60 stays in band 2 and changes nothing, while 80 is band 3 and
        	// sets the field to 75.
        	int changingMark = value / BATTERY_RESOLUTION;
        	if ( changingMark != oldValueBatteryChangedMark ) {
        		// The mark is not updated here; propertyChange does that when the field's event
        		// arrives, and it also snaps the slider back to 75.
        		batteryField.setValue(new Integer(BATTERY_RESOLUTION * (value / BATTERY_RESOLUTION)));
        	}
		} else if (eventSourceSlider.equals(networkSlider)) {
        	int value = eventSourceSlider.getValue();
        	int changingMark = value / NETWORK_RESOLUTION;
        	// Same banding with width 20: moving from 40 to 65 gives band 3 and the field value
        	// 60.
        	if ( changingMark != oldValueNetworkChangedMark ) {
        		networkField.setValue(new Integer(NETWORK_RESOLUTION * (value / NETWORK_RESOLUTION)));
        	}
		} else if (eventSourceSlider.equals(chargerSlider)) {
        	int value = eventSourceSlider.getValue();
			// Charger values pass straight through as a Float, so 37 becomes 37.0 in the field and
			// 37 at the emulator.
			chargerField.setValue(new Float(value));
		} else if (eventSourceSlider.equals(xCompassAxisSlider)) {
            double value = eventSourceSlider.getValue();
            // Whole degrees are stored as a Float, and propertyChange returns the same integer to
            // the slider, so no further slider event follows.
            xCompassAxisField.setValue(new Float(value));
		} else if (eventSourceSlider.equals(yCompassAxisSlider)) {
            double value = eventSourceSlider.getValue();
            yCompassAxisField.setValue(new Float(value));
        } else if (eventSourceSlider.equals(zCompassAxisSlider)) {
            double value = eventSourceSlider.getValue();
             zCompassAxisField.setValue(new Float(value));
        }
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only "value" events carry a committed number; the field's other property events are
		// ignored.
		if ("value".equals(evt.getPropertyName())) {
			JFormattedTextField sourceField = (JFormattedTextField)evt.getSource();
			// Set before any slider setValue below, so stateChanged drops the event that move
			// fires, and cleared after, since a move to the same value fires none.
			propertyChange = true;
        	// The committed value is treated as a Number, and intValue or doubleValue below
        	// convert whichever Number subclass it is.
        	Number value = (Number)evt.getNewValue();
            if (sourceField.equals(xAccelAxisField)) {
            	double dValue =value.doubleValue();
            	// Rounded to the nearest tenth, e.g. 9.87 gives 99 on the slider, and a Float 0.7
            	// (0.6999...) gives 7, while the emulator still receives the value itself.
            	xAccelAxisSlider.setValue((int) Math.round(dValue * 10));
            	LimeSensorEmu.setAccelXData(dValue);
            } else if (sourceField.equals(yAccelAxisField)) {
            	double dValue =value.doubleValue();
            	yAccelAxisSlider.setValue((int) Math.round(dValue * 10));
				LimeSensorEmu.setAccelYData(dValue);
            } else if (sourceField.equals(zAccelAxisField)) {
            	double dValue =value.doubleValue();
            	zAccelAxisSlider.setValue((int) Math.round(dValue * 10));
				LimeSensorEmu.setAccelZData(dValue);
            } else if (sourceField.equals(batteryField)) {
            	int iValue = value.intValue();
            	// Typing 80 gives band 3, which differs from 2, so the slider and the emulator get
            	// 75 while the field keeps 80; typing 60 stays in band 2 and is dropped.
            	int changingMark = value.intValue() / BATTERY_RESOLUTION;
            	if (changingMark != oldValueBatteryChangedMark) {
            		int snappedValue = BATTERY_RESOLUTION * (iValue / BATTERY_RESOLUTION);
            		oldValueBatteryChangedMark = changingMark;
            		batterySlider.setValue(snappedValue);
            		LimeSensorEmu.setBatteryData(snappedValue);
            	}
            } else if (sourceField.equals(networkField)) {
            	int iValue = value.intValue();
            	// With width 20, typing 65 gives band 3 and sends 60, provided the previous band
            	// was not 3 already.
            	int changingMark = value.intValue() / NETWORK_RESOLUTION;
            	if (changingMark != oldValueNetworkChangedMark) {
            		int snappedValue = NETWORK_RESOLUTION * (iValue / NETWORK_RESOLUTION);
            		oldValueNetworkChangedMark = changingMark;
            		networkSlider.setValue(snappedValue);
            		LimeSensorEmu.setNetworkData(snappedValue);
            	}
            } else if (sourceField.equals(chargerField)) {
            	// intValue truncates fractions, so 12.9 gives 12 for both the slider and the
            	// emulator.
            	int iValue = value.intValue();
            	chargerSlider.setValue(iValue);
            	LimeSensorEmu.setChargerData(iValue);
            } else if (sourceField.equals(xCompassAxisField)) {
            	// Compass values are truncated to whole degrees for the slider and the emulator,
            	// so 123.9 gives 123.
            	int iValue = value.intValue();
            	xCompassAxisSlider.setValue(iValue);
            	LimeSensorEmu.setCompassXData(iValue);
            } else if (sourceField.equals(yCompassAxisField)) {
            	int iValue = value.intValue();
            	yCompassAxisSlider.setValue(iValue);
            	LimeSensorEmu.setCompassYData(iValue);
            } else if (sourceField.equals(zCompassAxisField)) {
            	int iValue = value.intValue();
            	zCompassAxisSlider.setValue(iValue);
            	LimeSensorEmu.setCompassZData(iValue);
            }
            propertyChange = false;
 		}
	}
}
