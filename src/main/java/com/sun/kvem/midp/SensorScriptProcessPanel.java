/*
 * Builds a Swing panel with a time label, a progress slider, and stop, pause and play buttons that
 * drive a sensor script parser, and passes each parsed sample on to the static setters of
 * LimeSensorEmu. The constructor loads the parser class by name through reflection and hands it
 * this panel as its Parsed callback. Through that callback, progress arrives in updateSlider,
 * updateButtons and setParsedValues. All buttons start disabled until setScriptName accepts a
 * script, which enables play. The optional fill panel is told through parseStarted when playback
 * starts, when it stops, and when the slider returns to zero.
 */
package com.sun.kvem.midp;

import com.lge.sensor.LimeSensorEmu;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.LabeledComponentBlock;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SensorScriptProcessPanel extends LabeledComponentBlock implements
		Parsed {
	private static final long serialVersionUID = -1899939428338649954L;

	// user interface components
	private JSlider timeSlider = new JSlider();
	private String imageRoot = ToolkitDirs.LIB + "images" + File.separator;

	private JButton stopButton = new JButton(new ImageIcon(imageRoot
			+ "Stop_Btn.png"));
	private JButton pauseButton = new JButton(new ImageIcon(imageRoot
			+ "Pause_Btn.png"));
	private JButton startButton = new JButton(new ImageIcon(imageRoot
			+ "Play_Btn.png"));

	private String timeString = ToolkitResources.getString("LAPI.SCRIPT_TIME");
	private JLabel timeLabel = new JLabel(timeString);

	/**
	 * One group of three buttons: the layout loop treats each row as a group and each entry as a
	 * control, and picks table entries from their positions, so adding rows or columns changes
	 * which gaps and anchors apply.
	 */
	private JButton[][] navComponents = { { stopButton, pauseButton,
			startButton } };

	// internal constants, see below
	private static final int OUTER_GAP = 4;
	private static final int INNER_GAP = 1;
	/**
	 * The GRP_ and CTL_ values are bit flags, so OR-ing FIRST and LAST gives 3, the index used
	 * when a group or control is both first and last; the gaps are in pixels.
	 */
	private static final int GRP_INNER = 0;
	private static final int GRP_FIRST = 1;
	private static final int GRP_LAST = 2;
	private static final int CTL_INNER = 0;
	private static final int CTL_FIRST = 1;
	private static final int CTL_LAST = 2;

	/**
	 * One cell of NAV_CONSTRAINS_TABLE: left and right insets, horizontal weight, fill and anchor
	 * for a navigation button, which the constructor copies into GridBagConstraints.
	 */
	private static class NavConstraints {
		// these are offsets from current position, 4 = OUTER_GAP
		private int left;
		private int right;
		private int weight;
		private int fill;
		private int anchor;

		public NavConstraints(int left, int right, int weight, int fill,
				int anchor) {
			this.left = left;
			this.right = right;
			this.weight = weight;
			this.fill = fill;
			this.anchor = anchor;
		}

		public int getLeft() {
			return left;
		}

		public int getRight() {
			return right;
		}

		public int getWeight() {
			return weight;
		}

		public int getFill() {
			return fill;
		}

		public int getAnchor() {
			return anchor;
		}
	}

	/**
	 * Rows are indexed by the group flags and columns by the control flags, each from 0 to 3. With
	 * the single three-button group the row is 3 (UNIQUE). Stop gets column 1 (weight 1, anchored
	 * east), pause gets column 0 (weight 0, centered) and play gets column 2 (weight 1, anchored
	 * west), so spare width is split on both sides and the buttons stay together in the middle.
	 */
	private static final NavConstraints[][] NAV_CONSTRAINS_TABLE = {
			// INNER
			{
					new NavConstraints(INNER_GAP, INNER_GAP, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER),
					new NavConstraints(OUTER_GAP, INNER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.EAST),
					new NavConstraints(INNER_GAP, OUTER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.WEST),
					new NavConstraints(OUTER_GAP, OUTER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.CENTER) },
			// LEFT
			{
					new NavConstraints(INNER_GAP, INNER_GAP, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER),
					new NavConstraints(0, INNER_GAP, 0, GridBagConstraints.NONE,
							GridBagConstraints.CENTER),
					new NavConstraints(INNER_GAP, OUTER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.WEST),
					new NavConstraints(0, OUTER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.WEST) },
			// RIGHT
			{
					new NavConstraints(INNER_GAP, INNER_GAP, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER),
					new NavConstraints(OUTER_GAP, INNER_GAP, 1,
							GridBagConstraints.NONE, GridBagConstraints.EAST),
					new NavConstraints(INNER_GAP, 0, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER),
					new NavConstraints(OUTER_GAP, 0, 1,
							GridBagConstraints.NONE, GridBagConstraints.EAST) },
			// UNIQUE
			{
					new NavConstraints(INNER_GAP, INNER_GAP, 0,
							GridBagConstraints.NONE, GridBagConstraints.CENTER),
					new NavConstraints(0, INNER_GAP, 1, GridBagConstraints.NONE,
							GridBagConstraints.EAST),
					new NavConstraints(INNER_GAP, 0, 1, GridBagConstraints.NONE,
							GridBagConstraints.WEST),
					new NavConstraints(0, 0, 1, GridBagConstraints.NONE,
							GridBagConstraints.CENTER) } };

	// private thread object to do the parsing
	private SensorScriptParser ssp;
	/**
	 * Null is allowed; each listener checks for null before calling parseStarted.
	 */
	private SensorFillPanel fillPanel;

	/**
	 * className must name a SensorScriptParser type with a (Parsed, int) constructor, and type is
	 * passed to it unchanged; any reflection failure propagates as the declared Exception.
	 */
	protected SensorScriptProcessPanel(SensorFillPanel fillPanel, String className,
			int type) throws Exception {
		this.fillPanel = fillPanel;
		setLayout(new GridBagLayout());
		int navSize = 0;
		this.setName(className);
		ssp = (SensorScriptParser) Class.forName(className)
				.getDeclaredConstructor(Parsed.class, int.class)
				.newInstance(this, type);

		// Negative insets shrink the button margins so the icons sit tight; the preferred widths
		// measured next already reflect this.
		Insets buttonMargin = new Insets(-2, -2, -2, -2);

		for (int i = 0; i < navComponents.length; i++) {
			for (int j = 0; j < navComponents[i].length; j++) {
				navComponents[i][j].setMargin(buttonMargin); // squeeze margins
																// on buttons
				Dimension d = navComponents[i][j].getPreferredSize();
				// navSize ends as the widest preferred width among the buttons and is used below
				// as the side of a square given to each of them, so they match.
				if (navSize < d.width) {
					navSize = d.width;
				}
			}
		}

		// add each of the components to this panel
		GridBagConstraints c = new GridBagConstraints();
		// The label and the slider each take a whole row (REMAINDER) and stretch horizontally, so
		// the buttons added afterwards start on a new row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.insets = new Insets(0, 0, INNER_GAP, 0);
		add(timeLabel, c);

		c.insets = new Insets(1, 0, OUTER_GAP, 0);
		add(timeSlider, c);

		Dimension navButtonDimension = new Dimension(navSize, navSize);

		// add the navigation buttons
		c = new GridBagConstraints();
		// keep track of where the button displays are
		int goodX = 0;
		for (int i = 0; i < navComponents.length; i++) {

			// determine group of leftmost, rightmost, and/or uniques
			int typeNav = GRP_INNER;
			// Bits combine per position: of three buttons the first gets 1, the middle gets 0 and
			// the last gets 2, and a lone entry would get 3.
			if (i == 0) {
				typeNav |= GRP_FIRST;
			}
			if (i == navComponents.length - 1) {
				typeNav |= GRP_LAST;
			}

			for (int j = 0; j < navComponents[i].length; j++) {

				// determine whether this control is first, last or both in its group
				int typeCtl = CTL_INNER;
				if (j == 0) {
					typeCtl |= CTL_FIRST;
				}
				if (j == navComponents[i].length - 1) {
					typeCtl |= CTL_LAST;
				}
			
				// The top inset separates the button row from the slider; left and right come from
				// the table, so inner edges get INNER_GAP and outer edges get 0 here.
				c.insets = new Insets(OUTER_GAP,
						NAV_CONSTRAINS_TABLE[typeNav][typeCtl].getLeft(), 0,
						NAV_CONSTRAINS_TABLE[typeNav][typeCtl].getRight());
				c.weightx = NAV_CONSTRAINS_TABLE[typeNav][typeCtl].getWeight();
				c.fill = NAV_CONSTRAINS_TABLE[typeNav][typeCtl].getFill();
				c.anchor = NAV_CONSTRAINS_TABLE[typeNav][typeCtl].getAnchor();

				// give every button the same square size
				navComponents[i][j].setMinimumSize(navButtonDimension);
				navComponents[i][j].setMaximumSize(navButtonDimension);
				navComponents[i][j].setPreferredSize(navButtonDimension);
				add(navComponents[i][j], c);
				goodX++;

			} // end of for
		}

		// add tooltips to the buttons
		stopButton.setToolTipText(ToolkitResources.getString("LAPI.TOOLTIP_STOP"));
		pauseButton.setToolTipText(ToolkitResources.getString("LAPI.TOOLTIP_PAUSE"));
		startButton.setToolTipText(ToolkitResources.getString("LAPI.TOOLTIP_START"));

		// add action listeners that drive the script parser
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The fill panel is told first, with false, and then the parser starts; an
				// IOException, including a missing file, goes to showErrorMessage, which also
				// stops the parser and disables every button.
				try {
					if (fillPanel != null) {
						fillPanel.parseStarted(false);
					}
					ssp.startParse();
				} catch (FileNotFoundException ex) {
					showErrorMessage();
				} catch (IOException ioex) {
					showErrorMessage();
				}
			}
		});
		pauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ssp.pauseParse();
			}
		});
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// Mirrors start: parseStarted(true) is called before stopParse.
				if (fillPanel != null) {
					fillPanel.parseStarted(true);
				}
				ssp.stopParse();
			}
		});

		// add change listener: notify the fill panel when the slider is back at 0
		timeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				// Any change that leaves the value at 0, such as a reset through updateSlider(0),
				// reports a stop to the fill panel.
				if (timeSlider.getValue() == 0 && fillPanel != null)
					fillPanel.parseStarted(true);
			}
		});

		// Every button starts disabled; setScriptName enables play once the parser accepts a name.
		updateButtons(false, false, false);

		// initialize
		initTimeSlider();
	}

	protected void setNewScriptLength(int length) {
		// The length goes straight to the parser; the slider range stays fixed.
		ssp.setScriptCapacity(length);
	}

	protected void setScriptName(String scriptName) {
		// On rejection the error dialog is shown and the parser stopped; on success only play is
		// enabled and progress resets to 0.
		if (!ssp.setName(scriptName)) {
			showErrorMessage();
		} else {
			updateButtons(false, false, true);

			updateSlider(0);
		}
	}

	protected void showErrorMessage() {
		// The dialog is modal, so the parser is stopped and the buttons disabled only after the
		// user dismisses it.
		JOptionPane.showMessageDialog(this, ToolkitResources.getString("NETMON_FILE_NOT_EXISTS_MSG"),
					ToolkitResources.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		ssp.stopParse();
		updateButtons(false, false, false);
	}

	/**
	 * Initialize the time slider.
	 */
	private void initTimeSlider() {
		timeLabel.setText(timeString);
		// set timeSlider to all 0s
		timeSlider.setMinimum(0);
		// The range runs from 0 to 600000 ms, ten minutes, with a major tick each minute and a
		// minor tick each half minute.
		timeSlider.setMaximum(600000);
		// tick spacing is in msec.
		timeSlider.setMajorTickSpacing(60000);
		timeSlider.setMinorTickSpacing(30000);
		timeSlider.setPaintTicks(true);
		timeSlider.setValue(0);
		timeSlider.setEnabled(false);
	}

	public void updateSlider(float percentileTime) {
		// Maps a percentage onto the slider range: 50 gives 600000 / 100 * 50 = 300000, and values
		// outside the range are clamped by the slider's model.
		int newValue = Math.round(timeSlider.getMaximum() / 100F * percentileTime);
		timeSlider.setValue(newValue);
	}

	public void enableSlider(boolean enable) {
		timeSlider.setEnabled(enable);
	}

	public void updateButtons(boolean canStop, boolean canPause, boolean canPlay) {
		startButton.setEnabled(canPlay);
		pauseButton.setEnabled(canPause);
		stopButton.setEnabled(canStop);
	}

	/**
	 * Call to propagate parsed values to the sensor emulator
	 * 
	 * @param type
	 *            the sensor type: 10 accel, 11 battery, 12 network,
	 *            13 charger, 14 compass
	 * @param data
	 *            the parsed values for that sensor
	 */
	public void setParsedValues(int type, double... data) {
		// forward these to the simulation model
		// switch on type and pass corresponding data values
		switch (type) {
		// ACCEL and COMPASS read data[0] to data[2] as X, Y and Z, so callers must pass at least
		// three values. The other types read only data[0] and round it to int, so 74.6 becomes 75.
		// Types not listed are ignored.
		case ACCEL:
			LimeSensorEmu.setAccelXData(data[0]);

			LimeSensorEmu.setAccelYData(data[1]);

			LimeSensorEmu.setAccelZData(data[2]);
			break;
		case BATTERY:
			LimeSensorEmu.setBatteryData((int) Math.round(data[0]));

			break;
		case NETWORK:
			LimeSensorEmu.setNetworkData((int) Math.round(data[0]));

			break;
		case CHARGER:
			LimeSensorEmu.setChargerData((int)Math.round(data[0]));
			break;
		case COMPASS:
			LimeSensorEmu.setCompassXData(data[0]);

			LimeSensorEmu.setCompassYData(data[1]);

			LimeSensorEmu.setCompassZData(data[2]);
			break;
		}
	}
}
