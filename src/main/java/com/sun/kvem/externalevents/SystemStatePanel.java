/*
 * Builds a Swing panel of emulated phone network and device settings and writes each edit as a
 * string into a shared SystemStatesProperties store, often under several key names at once. The
 * constructor subscribes a listener to that store, then builds a column of titled sub-panels in
 * the order addLGSystemProps calls their builders. Spinners, the slider and radio buttons write on
 * each change or click, while the digit text fields write on Enter or when focus leaves, after a
 * length and digit check that restores the last accepted text. Form-factor button clicks, and
 * store changes to the form-factor key, switch the main screen and inject an open or closed event,
 * with a static formFactorState letting repeated clicks of the current choice skip the switch.
 */
package com.sun.kvem.externalevents;

import com.sun.kvem.Device;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.midp.EventBridge;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.NumberFormatter;

/**
 * Implements EventGenUI by handing out itself as the GUI, giving a resource title and returning
 * null event data; its real work happens in the Swing listeners it attaches to its controls.
 */
public class SystemStatePanel extends JPanel implements EventGenUI {

    /**
     * Section headers and the border title are looked up once, when the class loads, from the
     * toolkit resource bundle.
     */
    private static final String RAT_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_PANEL_RAT_HEADER");
    private static final String IMEI_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_IMEI_HEADER");
    private static final String IMSI_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_IMSI_HEADER");
    private static final String CELLID_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_CELLID_HEADER");
    private static final String BATTERY_LEVEL_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_BATTERYLEVEL_HEADER");
    private static final String CMCC_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_CMCC_HEADER");
    private static final String CMNC_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_CMNC_HEADER");
    private static final String MCC_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_MCC_HEADER");
    private static final String MNC_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_MNC_HEADER");
    private static final String PLMN_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_PLMN_HEADER");
    private static final String RSSI_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_RSSI_HEADER");
    private static final String FORMFACTOR_HEADER = ToolkitResources.getString("LG_SYSTEM_PANEL_FORMFACTOR_HEADER");
    private static final String LGE = ToolkitResources.getString("LG");

    /**
     * Every listener here, including those of the inner classes, writes into this one store, and
     * the constructor subscribes PanelListener to it.
     */
    private SystemStatesProperties systemStatesProps = SystemStatesProperties.getSystemStatesPropsObj();


    /**
     * Last applied form-factor transition: 1 after open, 0 after closed, -1 after the unknown
     * case. Being static, it is shared by every instance of the panel; it starts at 1 to match the
     * Open button selected at build time.
     */
    private static int formFactorState = 1;

    /**
     * Outer etched-border panel holding lgSystemPropsPanel, which holds propertiesPanel, which
     * stacks the per-setting sub-panels below.
     */
    private JPanel tabbedPanel = new JPanel();

    private JPanel lgSystemPropsPanel = new JPanel();

    private JPanel propertiesPanel = new JPanel();

    private JPanel ratPan = new JPanel();
    private JPanel plmnPan = new JPanel();
    private JPanel imeiPan = new JPanel();
    private JPanel imsiPan = new JPanel();
    private JPanel cellIDPan = new JPanel();
    private JPanel batteryLevelPan = new JPanel();
    private JPanel cmccPan = new JPanel();
    private JPanel cmncPan = new JPanel();
    private JPanel mccPan = new JPanel();
    private JPanel mncPan = new JPanel();
    private JPanel rssiPan = new JPanel();
    private JPanel formFactorPan = new JPanel();

    /**
     * Control fields are assigned by the add* builders during construction and stay null until
     * then.
     */
    private JRadioButton ratNOSERVICEButton;
    private JRadioButton ratGSMButton;
    private JRadioButton ratGPRSButton;
    private JRadioButton ratWCDMAButton;
    private JRadioButton ratHSDPAButton;
    private JRadioButton onHomePlmnButton;
    private JRadioButton notOnHomePlmnButton;
    private JSpinner imeiSpinner;
    private JSpinner imsiSpinner;
    private JSpinner rssiSpinner;
    private JTextField cellIDTxtField;
    private JSlider batterySlider;
    private JTextField cmccTxtField;
    private JTextField cmncTxtField;
    private JTextField mccTxtField;
    private JTextField mncTxtField;
    private JFormattedTextField batteryValueTxtFld;
    private JRadioButton ffOpenRButoon;
    private JRadioButton ffClosedRButton;
    private JRadioButton ffUnknownRButton;


    /**
     * Each group makes its radio buttons mutually exclusive; setSelected changes only the display
     * and fires no ActionEvent, so the action listeners run only on user clicks.
     */
    private ButtonGroup ratGroup = new ButtonGroup();
    private ButtonGroup plmnGroup = new ButtonGroup();
    private ButtonGroup formFactorGroup = new ButtonGroup();

    /**
     * The store listener is registered first, yet it touches the form-factor buttons, which exist
     * only once addTabsPanel has run on the next lines.
     */
    public SystemStatePanel() {
        systemStatesProps.addListener(new PanelListener());
        setLayout(new BorderLayout());
        addTabsPanel();
    }

    private void addTabsPanel() {
        lgSystemPropsPanel.setLayout(new BoxLayout(lgSystemPropsPanel, BoxLayout.Y_AXIS));

        propertiesPanel.setLayout(new BoxLayout(propertiesPanel, BoxLayout.Y_AXIS));
        propertiesPanel.setBorder(BorderFactory.createTitledBorder(LGE));

        addLGSystemProps();

        // Must come after addLGSystemProps, which creates these three buttons; run earlier, the
        // array would hold nulls and the sizing would stop inside its catch.
        setUnifiedSizeForContainers(new JRadioButton[]{ffOpenRButoon, ffClosedRButton, ffUnknownRButton});
        lgSystemPropsPanel.add(propertiesPanel);

        tabbedPanel.setLayout(new BorderLayout());
        tabbedPanel.setBorder(BorderFactory.createEtchedBorder());

        // "Center" is the BorderLayout.CENTER constraint string, so the properties column fills
        // the outer panel.
        tabbedPanel.add("Center", lgSystemPropsPanel);
        this.add(tabbedPanel, BorderLayout.CENTER);
    }


    /**
     * The call order here is the top-to-bottom order of the sections on screen, since
     * propertiesPanel uses a vertical BoxLayout and each builder appends its own sub-panel.
     */
    private void addLGSystemProps() {
        addFormFactorButtons();
        addIMEISpinner();
        addIMSISpinner();
        addCellIDTxtField();
        addBatterySlider();
        addCMCCTxtField();
        addCMNCTxtField();
        addRATButtons();
        addMCCTxtField();
        addMNCTxtField();
        addIsOnhomePlmnButtons();
        addRSSISpinner();
    }

    private void addFormFactorButtons() {
        ffOpenRButoon = new JRadioButton(SystemStatesProperties.OPEN);
        // Each button gets its own FormFactorButtonAction carrying its label as the value to
        // store.
        ffOpenRButoon.addActionListener(new FormFactorButtonAction(SystemStatesProperties.OPEN));

        ffClosedRButton = new JRadioButton(SystemStatesProperties.CLOSED);
        ffClosedRButton.addActionListener(new FormFactorButtonAction(SystemStatesProperties.CLOSED));

        ffUnknownRButton = new JRadioButton(SystemStatesProperties.UNKNOWN);
        ffUnknownRButton.addActionListener(new FormFactorButtonAction(SystemStatesProperties.UNKNOWN));

        formFactorGroup.add(ffOpenRButoon);
        formFactorGroup.add(ffClosedRButton);
        formFactorGroup.add(ffUnknownRButton);

        // Open is shown as selected without running its action, matching formFactorState's
        // starting value of 1.
        ffOpenRButoon.setSelected(true);

        formFactorPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        formFactorPan.setBorder(BorderFactory.createTitledBorder(FORMFACTOR_HEADER));
        formFactorPan.add(ffOpenRButoon);
        formFactorPan.add(ffClosedRButton);
        formFactorPan.add(ffUnknownRButton);
        propertiesPanel.add(formFactorPan);
        // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing or
        // other "external" device property leaves all three buttons disabled.
        if (!Boolean.valueOf(Device.getProperty("external")).booleanValue()) {
            ffOpenRButoon.setEnabled(false);
            ffClosedRButton.setEnabled(false);
            ffUnknownRButton.setEnabled(false);
        }
    }

    private void addIMEISpinner() {
        imeiPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        imeiPan.setBorder(BorderFactory.createTitledBorder(IMEI_HEADER));
        imeiSpinner = new JSpinner(new SpinnerLongNumberModel(
            35030526000000100L, 35030526000000100L, 35030526000100100L, 1000L));
        // The "#" pattern is a DecimalFormat pattern that shows the whole number with no grouping
        // separators.
        JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(imeiSpinner, "#");
        imeiSpinner.setEditor(numberEditor);
        // Each change writes the same value text under two store keys and also sets the matching
        // device property.
        imeiSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    systemStatesProps.put("com.lge.imei", imeiSpinner.getValue().toString());
                    systemStatesProps.put("com.3g.net.phone.imei", imeiSpinner.getValue().toString());
                    Device.setProperty("com.lge.imei", imeiSpinner.getValue().toString());
                }
        });
        imeiPan.add(imeiSpinner);

        propertiesPanel.add(imeiPan);
    }

    private void addIMSISpinner() {
        imsiPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        imsiPan.setBorder(BorderFactory.createTitledBorder(IMSI_HEADER));

        imsiSpinner = new JSpinner(new SpinnerLongNumberModel(
            450000005550000L, 450000005550000L, 450000005650000L, 1L));
        JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(imsiSpinner, "#");
        imsiSpinner.setEditor(numberEditor);
        // Unlike the IMEI spinner, a change here writes only to the two store keys and leaves
        // Device properties alone.
        imsiSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    systemStatesProps.put("com.lge.imsi", imsiSpinner.getValue().toString());
                    systemStatesProps.put("com.3g.net.phone.imsi", imsiSpinner.getValue().toString());
                }
        });
        imsiPan.add(imsiSpinner);

        propertiesPanel.add(imsiPan);
    }

    /**
     * Returns a text field that only ever holds text of exactly minDig or maxDig characters that
     * Integer.parseInt accepts; anything else snaps back to the last accepted text. The field
     * writes its text under every key in keysToUpdate when focus leaves; callers add the Enter-key
     * writes themselves.
     */
    private JTextField makeMyTxtField(String initialValue, final int minDig, final int maxDig, String[] keysToUpdate) {
        JTextField txtField = new JTextField(initialValue) {
            // Last accepted text; this initializer runs after the JTextField constructor, so it
            // starts as whatever text the field holds once construction ends.
            String prevText = getText();
            public void setText(String s) {
                // Example for the 4-or-8 cell ID field: "1234" and "12345678" are kept, while
                // "12345" (wrong length) or "12ab" (not a number) is replaced by the previous
                // text. The check also applies to setText calls from code.
                if (s.length() == minDig || s.length() == maxDig) {
                    try {
                        Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        super.setText(prevText);
                        return;
                    }
                    super.setText(s);
                    prevText = s;
                } else {
                    super.setText(prevText);
                }
            }

            // Text the user types does not pass through setText, so pressing Enter feeds the
            // current text back through it to run the length and digit check, before any action
            // listener stores it.
            protected void fireActionPerformed() {
                setText(getText());
                super.fireActionPerformed();
            }
        };
        // Covers the user leaving the field without pressing Enter, so edits still reach the
        // store.
        txtField.addFocusListener(new MyTxtFieldFocusListener(keysToUpdate));
        return txtField;
    }

    /**
     * Focus listener shared by the digit text fields; it holds the array of store keys it was
     * built with.
     */
    class MyTxtFieldFocusListener implements FocusListener {

        String[] keysToUpdate;
        public MyTxtFieldFocusListener(String[] str) {
            keysToUpdate = str;
        }

        public void focusGained(FocusEvent e) {
        }

        /**
         * Pushing the typed text back through setText applies the length and digit check, so the
         * value stored under each key is the accepted text, or the previous one when the typed
         * text was rejected.
         */
        public void focusLost(FocusEvent e) {
            JTextField sourceFld = (JTextField) e.getSource();
            sourceFld.setText(sourceFld.getText());
            for (int i=0; i<keysToUpdate.length; i++) {
                systemStatesProps.put(keysToUpdate[i], sourceFld.getText());
            }
        }
    }


    private void addCellIDTxtField() {
        cellIDPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        cellIDPan.setBorder(BorderFactory.createTitledBorder(CELLID_HEADER));

        String[] keysToUpdate = new String[2];
        keysToUpdate[0] = "com.lge.net.cellid";
        keysToUpdate[1] = "com.3g.net.roaming.cellid";
        cellIDTxtField = makeMyTxtField(SystemStatesProperties.CELLID_VAL, 4, 8, keysToUpdate);
        cellIDTxtField.setPreferredSize(new Dimension(80, 20));
        // Runs after the overridden fireActionPerformed has validated the text, so getText here
        // already returns accepted text.
        cellIDTxtField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    systemStatesProps.put("com.lge.net.cellid", cellIDTxtField.getText());
                    systemStatesProps.put("com.3g.net.roaming.cellid", cellIDTxtField.getText());
                }
        });
        cellIDPan.add(cellIDTxtField);
        // The hint states the same lengths as the minDig and maxDig passed above; keep the two in
        // agreement when changing either.
        cellIDPan.add(new JLabel("(4 Or 8 digits only)"));
        propertiesPanel.add(cellIDPan);
    }

    private void addBatterySlider() {
        batteryLevelPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        batteryLevelPan.setBorder(BorderFactory.createTitledBorder(BATTERY_LEVEL_HEADER));

        // The slider works in tenths: range 0 to 50 starting at 40, shown in the text field as 0
        // to 5 starting at 4.
        batterySlider = new JSlider(0, 50, 40);
        batterySlider.setMajorTickSpacing(10);
        batterySlider.setMinorTickSpacing(5);
        batterySlider.setPaintTicks(true);

        // The formatter shows at most two fraction digits and rejects values outside 0 to 5;
        // getNumberInstance follows the default locale, so the stored text uses that locale's
        // decimal separator.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        NumberFormatter numberFormatter = new NumberFormatter(format);
        numberFormatter.setMinimum(new Double(0));
        numberFormatter.setMaximum(new Double(5));

        batteryValueTxtFld = new JFormattedTextField(numberFormatter);
        batteryValueTxtFld.setValue(new Double(4));
        batteryValueTxtFld.setColumns(3);
        batteryValueTxtFld.setMaximumSize(new Dimension(30, 30));

        // A slider move sets the field value (35 becomes 3.5) and ends with the field's formatted
        // text stored under both battery keys.
        batterySlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    systemStatesProps.put("com.lge.batterylevel",
                            Integer.toString(batterySlider.getValue()));
                    // Setting the field value fires its "value" property change, which sets the
                    // slider back to the same integer; JSlider fires no change event when its
                    // value is unchanged, so the two listeners do not loop.
                    batteryValueTxtFld.setValue(new Double(batterySlider.getValue() / 10.0));
                    systemStatesProps.put("com.lge.batterylevel", batteryValueTxtFld.getText());
                    systemStatesProps.put("com.3g.net.phone.batterylevel", batteryValueTxtFld.getText());
                }
        });

        // Committed typed values reach here; the slider takes the value times ten, truncated, so
        // 2.25 gives 22, and the slider listener then rewrites the field as 2.2 before the text is
        // stored.
        batteryValueTxtFld.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (!"value".equals(e.getPropertyName())) {
                        return;
                    }
                    Number val = (Number)batteryValueTxtFld.getValue();
                    batterySlider.setValue((int)(val.floatValue() * 10));
                    systemStatesProps.put("com.lge.batterylevel", batteryValueTxtFld.getText());
                    systemStatesProps.put("com.3g.net.phone.batterylevel", batteryValueTxtFld.getText());
                }
        });

        batteryLevelPan.add(batterySlider);
        batteryLevelPan.add(batteryValueTxtFld);
        propertiesPanel.add(batteryLevelPan);

    }

    /**
     * Same pattern as the cell ID: exactly 3 digits, two keys, starting from the MCC default
     * value.
     */
    private void addCMCCTxtField() {
        cmccPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        cmccPan.setBorder(BorderFactory.createTitledBorder(CMCC_HEADER));

        String[] keysToUpdate = new String[2];
        keysToUpdate[0] = "com.lge.net.cmcc";
        keysToUpdate[1] = "com.3g.net.roaming.cmcc";
        cmccTxtField = makeMyTxtField(SystemStatesProperties.MCC_VAL, 3, 3, keysToUpdate);
        cmccTxtField.setPreferredSize(new Dimension(50, 20));
        cmccTxtField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    systemStatesProps.put("com.lge.net.cmcc", cmccTxtField.getText());
                    systemStatesProps.put("com.3g.net.roaming.cmcc", cmccTxtField.getText());
                }
         });
        cmccPan.add(cmccTxtField);
        cmccPan.add(new JLabel("(3 digits only)"));
        propertiesPanel.add(cmccPan);
    }

    /**
     * Accepts 2 or 3 digits, writes two keys and starts from the MNC default value.
     */
    private void addCMNCTxtField() {
        cmncPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        cmncPan.setBorder(BorderFactory.createTitledBorder(CMNC_HEADER));

        String[] keysToUpdate = new String[2];
        keysToUpdate[0] = "com.lge.net.cmnc";
        keysToUpdate[1] = "com.3g.net.roaming.cmnc";
        cmncTxtField = makeMyTxtField(SystemStatesProperties.MNC_VAL, 2, 3, keysToUpdate);
        cmncTxtField.setPreferredSize(new Dimension(50, 20));
        cmncTxtField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    systemStatesProps.put("com.lge.net.cmnc", cmncTxtField.getText());
                    systemStatesProps.put("com.3g.net.roaming.cmnc", cmncTxtField.getText());
                }
        });
        cmncPan.add(cmncTxtField);
        cmncPan.add(new JLabel("(2 Or 3 digits only)"));
        propertiesPanel.add(cmncPan);
    }


    private void addRATButtons() {
        // One key array is shared by all five buttons, so each click writes the button's label
        // under both RAT keys.
        String[] keysToUpdate = {"com.lge.net.rat", "com.3g.net.rat"};
        ratNOSERVICEButton = new JRadioButton(SystemStatesProperties.NOSERVICE);
        ratNOSERVICEButton.addActionListener(new MultiButtonAction(
                keysToUpdate, SystemStatesProperties.NOSERVICE));

        ratGSMButton = new JRadioButton(SystemStatesProperties.GSM);
        ratGSMButton.addActionListener(new MultiButtonAction(
            keysToUpdate, SystemStatesProperties.GSM));

        ratGPRSButton = new JRadioButton(SystemStatesProperties.GPRS);
        ratGPRSButton.addActionListener(new MultiButtonAction(
            keysToUpdate, SystemStatesProperties.GPRS));

        ratWCDMAButton = new JRadioButton(SystemStatesProperties.WCDMA);
        ratWCDMAButton.addActionListener(new MultiButtonAction(
            keysToUpdate, SystemStatesProperties.WCDMA));

        ratHSDPAButton = new JRadioButton(SystemStatesProperties.HSDPA);
        ratHSDPAButton.addActionListener(new MultiButtonAction(
            keysToUpdate, SystemStatesProperties.HSDPA));

        ratGroup.add(ratNOSERVICEButton);
        ratGroup.add(ratGSMButton);
        ratGroup.add(ratGPRSButton);
        ratGroup.add(ratWCDMAButton);
        ratGroup.add(ratHSDPAButton);

        // WCDMA shows as selected at startup without writing to the store, since setSelected fires
        // no action.
        ratWCDMAButton.setSelected(true);

        ratPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        ratPan.setBorder(BorderFactory.createTitledBorder(RAT_HEADER));
        ratPan.add(ratNOSERVICEButton);
        ratPan.add(ratGSMButton);
        ratPan.add(ratGPRSButton);
        ratPan.add(ratWCDMAButton);
        ratPan.add(ratHSDPAButton);
        propertiesPanel.add(ratPan);
    }

    private void addMCCTxtField() {
        mccPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        mccPan.setBorder(BorderFactory.createTitledBorder(MCC_HEADER));

        // Unlike the CMCC field, this value is written under three keys, both on Enter and on
        // focus loss.
        String[] keysToUpdate = new String[3];
        keysToUpdate[0] = "com.lge.net.mcc";
        keysToUpdate[1] = "com.lge.net.hmcc";
        keysToUpdate[2] = "com.3g.net.roaming.mcc";
        mccTxtField = makeMyTxtField(SystemStatesProperties.MCC_VAL, 3, 3, keysToUpdate);
        mccTxtField.setPreferredSize(new Dimension(50, 20));
        mccTxtField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    systemStatesProps.put("com.lge.net.mcc", mccTxtField.getText());
                    systemStatesProps.put("com.lge.net.hmcc", mccTxtField.getText());
                    systemStatesProps.put("com.3g.net.roaming.mcc", mccTxtField.getText());
                }
        });
        mccPan.add(mccTxtField);
        mccPan.add(new JLabel("(3 digits only)"));
        propertiesPanel.add(mccPan);
    }

   private void addMNCTxtField() {
        mncPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        mncPan.setBorder(BorderFactory.createTitledBorder(MNC_HEADER));

        // Written under three keys, like the MCC field, with 2 or 3 digits accepted.
        String[] keysToUpdate = new String[3];
        keysToUpdate[0] = "com.lge.net.mnc";
        keysToUpdate[1] = "com.lge.net.hmnc";
        keysToUpdate[2] = "com.3g.net.roaming.mnc";
        mncTxtField = makeMyTxtField(SystemStatesProperties.MNC_VAL, 2, 3, keysToUpdate);
        mncTxtField.setPreferredSize(new Dimension(50, 20));
        mncTxtField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    systemStatesProps.put("com.lge.net.mnc", mncTxtField.getText());
                    systemStatesProps.put("com.lge.net.hmnc", mncTxtField.getText());
                    systemStatesProps.put("com.3g.net.roaming.mnc", mncTxtField.getText());
                }
        });
        mncPan.add(mncTxtField);
        mncPan.add(new JLabel("(2 Or 3 digits only)"));
        propertiesPanel.add(mncPan);
    }

    private void addIsOnhomePlmnButtons() {
        // A new group replaces the one from the field initializer before the two buttons join it.
        plmnGroup = new ButtonGroup();

        // Each button stores its own TRUE or FALSE label under one store key.
        onHomePlmnButton = new JRadioButton(SystemStatesProperties.TRUE);
        onHomePlmnButton.addActionListener(new ButtonAction(
            "com.lge.net.isonhomeplmn", SystemStatesProperties.TRUE));

        notOnHomePlmnButton = new JRadioButton(SystemStatesProperties.FALSE);
        notOnHomePlmnButton.addActionListener(new ButtonAction(
            "com.lge.net.isonhomeplmn", SystemStatesProperties.FALSE));

        plmnGroup.add(onHomePlmnButton);
        plmnGroup.add(notOnHomePlmnButton);

        onHomePlmnButton.setSelected(true);

        plmnPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        plmnPan.setBorder(BorderFactory.createTitledBorder(PLMN_HEADER));
        plmnPan.add(onHomePlmnButton);
        plmnPan.add(notOnHomePlmnButton);

        propertiesPanel.add(plmnPan);
    }

    private void addRSSISpinner() {
        rssiPan.setLayout(new FlowLayout(FlowLayout.LEFT));
        rssiPan.setBorder(BorderFactory.createTitledBorder(RSSI_HEADER));

        rssiSpinner = new JSpinner(new SpinnerLongNumberModel(7L, 0L, 7L, 1L));
        JSpinner.NumberEditor numberEditor = new JSpinner.NumberEditor(rssiSpinner, "#");
        rssiSpinner.setEditor(numberEditor);
        // Each change writes the spinner value's text under one store key only.
        rssiSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    systemStatesProps.put("com.lge.net.rssi", rssiSpinner.getValue().toString());
                }
        });
        rssiPan.add(rssiSpinner);

        propertiesPanel.add(rssiPan);
    }

    /**
     * Click handler storing a fixed value under one key; FormFactorButtonAction extends it to add
     * the screen transition.
     */
    private class ButtonAction implements ActionListener {
        private String systemState = "";
        private String stateVal = "";

        private ButtonAction(String param, String val) {
            systemState = param;
            stateVal = val;
        }

        public void actionPerformed(ActionEvent e) {
            systemStatesProps.put(systemState, stateVal);
        }

        public String getStateVal() {
            return stateVal;
        }
    }

    /**
     * Click handler writing one fixed value under every key in its array, in array order.
     */
    private class MultiButtonAction implements ActionListener {
        private String[] systemState;
        private String stateVal = "";

        private MultiButtonAction(String[] param, String val) {
            systemState = param;
            stateVal = val;
        }

        public void actionPerformed(ActionEvent e) {
            for (int i=0; i<systemState.length; i++) {
                systemStatesProps.put(systemState[i], stateVal);
            }
        }

        public String getStateVal() {
            return stateVal;
        }
    }

    /**
     * Stores the chosen label under the form-factor key, then applies the screen change only when
     * it differs from formFactorState. Example: state is 1 and Closed is clicked, so
     * closeFormFactor runs and sets 0; clicking Closed again stores the key but sends no new
     * event.
     */
    private class FormFactorButtonAction extends ButtonAction implements ActionListener {
        private FormFactorButtonAction(String param) {
            super("sprint.device.formfactor", param);
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // Prints the previous state and the chosen label to standard output on every click.
            System.out.println("formFactorState =" + formFactorState + ", getStateVal: " + getStateVal());
            if (getStateVal().equals(SystemStatesProperties.OPEN)
                    && formFactorState != 1) {
                System.out.println("open");
                openFormFactor();
            } else if (getStateVal().equals(SystemStatesProperties.CLOSED)
                    && formFactorState != 0) {
                closeFormFactor();
                System.out.println("close");
            } else if (getStateVal().equals(SystemStatesProperties.UNKNOWN)
                    && formFactorState != -1) {
                // In "rotate" external mode formFactorNotAvailable leaves formFactorState
                // unchanged, so this branch runs again on each later Unknown click.
                formFactorNotAvailable();
            }
        }
    }


    /**
     * Document listener writing the field's whole text under one key after every insertion,
     * removal or attribute change, so the store follows each keystroke rather than waiting for
     * Enter or focus loss.
     */
    private class DocumentTextListener implements DocumentListener {
        private String systemState = "";
        private JTextField field;
        private String stateVal = "";

        private DocumentTextListener(String param, JTextField fld) {
            systemState = param;
            field = fld;
        }

        public void changedUpdate(DocumentEvent e) {
            stateVal = field.getText();
            systemStatesProps.put(systemState, stateVal);
        }

        public void removeUpdate(DocumentEvent e) {
            stateVal = field.getText();
            systemStatesProps.put(systemState, stateVal);
        }

        public void insertUpdate(DocumentEvent e) {
            stateVal = field.getText();
            systemStatesProps.put(systemState, stateVal);
        }
    }



    /*
    ** (non-Javadoc)
    * @see com.sun.kvem.environment.EventGenUI#setParent(JFrame)
     */
    public void setParent(JFrame frame) {
    }

    /*
    ** (non-Javadoc)
    * @see com.sun.kvem.environment.EventGenUI#getTitle()
     */
    public String getTitle() {
        // Tab title from the toolkit resource bundle.
        return ToolkitResources.getString("LG_SYSTEM_STATES");
    }

    /*
    ** (non-Javadoc)
    * @see com.sun.kvem.environment.EventGenUI#getGUI()
     */
    public JPanel getGUI() {
        // The host embeds this same instance as the panel.
        return this;
    }

    /*
    ** (non-Javadoc)
    * @see com.sun.kvem.environment.EventGenUI#getEventData(String)
     */
    public String getEventData(String previousEventData) {
        // Returns null whatever previousEventData holds; edits reach the store through the
        // listeners instead.
        return null;
    }

    /** This method assures all given components have the same
     * preferred height and width, the largest among them.
     * @param jc the components to give a common preferred size.
     */
    private void setUnifiedSizeForContainers(JComponent[] jc) {
        // Two passes: the first finds the largest preferred width and, separately, the largest
        // preferred height; the second gives every component that size. Example: 60x20, 90x18 and
        // 70x22 all become 90x22. An empty array changes nothing; an exception, such as from a
        // null element, is printed and stops the work where it occurred.
        double maxW = 0;
        double maxH = 0;
        double w = 0;
        double h = 0;

        try {
            for (int i=0; i<jc.length; i++) {
                Container currentJC = jc[i];
                w = currentJC.getPreferredSize().getWidth();
                h = currentJC.getPreferredSize().getHeight();
                if (w > maxW) {
                    maxW = w;
                }
                if (h > maxH) {
                    maxH = h;
                }
            }

            Dimension dim = new Dimension();
            // One Dimension instance is handed to every component.
            dim.setSize(maxW, maxH);
            for (int i=0; i<jc.length; i++) {
                jc[i].setPreferredSize(dim);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Panel meant to hold sub-panels, whose setEnabled is redefined to reach into them.
     */
    public class DisabledPanel extends JPanel {
    /** Enables or disables the components of every
     * panel contained in this panel.
     */
        public void setEnabled(boolean isEnabled) {
            Component[] panels = getComponents();
            for (int i=0; i<panels.length; i++) {
                Component currentPanel = panels[i];
                // Only direct JPanel children are visited, and only their direct children change;
                // deeper components and non-panel children keep their state, and this panel's own
                // flag is untouched because super.setEnabled is not called.
                if (currentPanel instanceof JPanel) {
                    Component[] components = ((JPanel) currentPanel).getComponents();
                    for (int j=0; j<components.length; j++) {
                        components[j].setEnabled(isEnabled);
                    }
                }
            }
        }
    }

    /**
     * Records the open state first, then shows the main screen, posts the open form-factor event
     * through EventBridge and mirrors the result under the flip key.
     */
    private void openFormFactor() {
        formFactorState = 1;
        Screen.setMainScreen(true);
        EventBridge.injectEvent(11,
            SystemStatesProperties.FORM_FACTOR_SYSTEM_OPEN, 0,0);
        systemStatesProps.put("com.lge.flipopen", SystemStatesProperties.FLIP_OPEN);
    }

    /**
     * Mirror of openFormFactor for the closed state: records 0, hides the main screen, posts the
     * closed event and stores the closed flip value.
     */
    private void closeFormFactor() {
        formFactorState = 0;
        Screen.setMainScreen(false);
        EventBridge.injectEvent(11,
            SystemStatesProperties.FORM_FACTOR_SYSTEM_CLOSED, 0,0);
        systemStatesProps.put("com.lge.flipopen", SystemStatesProperties.FLIP_CLOSED);
    }

    /**
     * Outside "rotate" external mode, the unknown case is treated like open for the screen and
     * event and recorded as -1; in rotate mode only the flip key changes and formFactorState keeps
     * its earlier value.
     */
    private void formFactorNotAvailable() {
        if (!"rotate".equalsIgnoreCase(Device.getProperty("external.mode"))){
            Screen.setMainScreen(true);
            EventBridge.injectEvent(11,
                SystemStatesProperties.FORM_FACTOR_SYSTEM_OPEN, 0,0);
            formFactorState = -1;
        }
        systemStatesProps.put("com.lge.flipopen", SystemStatesProperties.NO_FLIP);
    }

    /**
     * Keeps the form-factor buttons in step when the form-factor key changes in the store: it
     * selects the matching button and runs the transition directly, since setSelected fires no
     * action, without checking formFactorState. Values other than the open and closed labels, and
     * all other keys, are ignored.
     */
    private class PanelListener implements PropertyChangeListener {
        PanelListener() {}

        public void propertyChange(PropertyChangeEvent evt) {
            String newVal = (String)evt.getNewValue();
            String propType = evt.getPropertyName();
            if (propType.equals("sprint.device.formfactor")) {
                if (newVal.equals(SystemStatesProperties.OPEN)) {
                    ffOpenRButoon.setSelected(true);
                    openFormFactor();
                } if (newVal.equals(SystemStatesProperties.CLOSED)) {
                    ffClosedRButton.setSelected(true);
                    closeFormFactor();
                }
            }
        }
    }
}
