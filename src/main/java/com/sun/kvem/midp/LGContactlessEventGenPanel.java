/*
 * Swing panel for the emulator's event generator. It lists simulated contactless tags taken from
 * resource strings; selecting one enables Attach, and Attach or Detach injects an event through
 * EventBridge carrying the tag's index while locking or unlocking the list. Software and hardware
 * reader radio buttons switch the list and buttons between usable and disabled. A file row passes
 * an XML tag file name to LimeNDEFEmu. A card-emulation transaction panel with slot and AID fields
 * is also built.
 */
package com.sun.kvem.midp;

import com.lge.ndef.LimeNDEFEmu;
import com.sun.kvem.environment.EventGenUI;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.LabeledComponentBlock;
import com.sun.kvem.util.ResourceLabel;
import com.sun.kvem.util.SmartFileChooser;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class LGContactlessEventGenPanel extends JPanel implements EventGenUI {

    private static final boolean IS_SUPPORT_HW_READER = false;
    private static final boolean IS_SUPPORT_CARD_EMUL_MODE = false;

    /**
     * Set as action commands, but ButtonActionListener dispatches on the event source rather than
     * the command.
     */
    private static final String CONTACTLESS_DEVICE_ATTACH = "attach";
    private static final String CONTACTLESS_DEVICE_DETACH = "detach";

    /**
     * Kept as strings because getEventData returns them; they are parsed to int when injected.
     */
    private static final String LGJC_EVENT_CCAPI_ATTACH = "5000";
    private static final String LGJC_EVENT_CCAPI_DETACH = "5001";
    private static final String LGJC_EVENT_CCAPI_TRANSACTION = "5002";

    /**
     * setDeviceList must run first, because createUI builds the JList over the static model it
     * fills.
     */
    public LGContactlessEventGenPanel() {
        setDeviceList();
        createUI();
    }

    class TagSelectionListener implements ListSelectionListener {
        /**
         * A cleared selection gives null, which fails the instanceof test, so currentDevice keeps
         * the last selected tag.
         */
        public void valueChanged(ListSelectionEvent e) {
            Object o = tagList.getSelectedValue();
            if(o instanceof ContactlessTagInfo) {
                setCurrentDevice((ContactlessTagInfo) o);
            }
        }
    }

    class ButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if(src == swReaderButton) {
                selectReader(false);
            } else if(src == hwReaderButton) {
                selectReader(true);
            } else if(src == attachBtn) {
                attachDevice();
            } else if(src == detachBtn) {
                detachDevice();
            } else if(src == transactionEventBtn) {
                generateTransactionEvent();
            }
        }
    }

    /**
     * Used as the owner of the file chooser dialog; null until it is set.
     */
    public void setParent(JFrame parent) {
        this.parent = parent;
    }

    public String getTitle() {
        return ToolkitResources.getString("CCAPI.EEG.TITLE");
    }

    public JPanel getGUI() {
        return this;
    }

    /**
     * Echoes the attach and detach codes and returns null for anything else, including the
     * transaction code.
     */
    public String getEventData(String uri) {
        if(uri.equals(LGJC_EVENT_CCAPI_ATTACH)) {
            return LGJC_EVENT_CCAPI_ATTACH;
        } else if(uri.equals(LGJC_EVENT_CCAPI_DETACH)) {
            return LGJC_EVENT_CCAPI_DETACH;
        } else {
            return null;
        }
    }

    /**
     * Lays out the reader selection, the tag list with its Attach and Detach buttons, the current
     * tag info and the script file row. The card-emulation controls are created here too, so the
     * fields generateTransactionEvent uses are never null.
     */
    private void createUI() {
        ButtonActionListener al = new ButtonActionListener();
        JPanel panel = this;
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        JPanel readerSelectionPanel = new JPanel();
        readerSelectionPanel.setLayout(new BorderLayout());
        readerSelectionPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("CCAPI.EEG.CONTACTLESS_TAG")));

        swReaderButton = new JRadioButton(ToolkitResources.getString("CCAPI.EEG.READER_SW_MODE"));
        hwReaderButton = new JRadioButton(ToolkitResources.getString("CCAPI.EEG.READER_HW_MODE"));
        swReaderButton.addActionListener(al);
        hwReaderButton.addActionListener(al);
        ButtonGroup readerGroup = new ButtonGroup();
        readerGroup.add(swReaderButton);
        readerGroup.add(hwReaderButton);
        swReaderButton.setSelected(true);
        // The flag is set directly to match the initial software-reader selection, which
        // selectReader relies on to detect a change.
        isHWReaderSelected = false;

        // Add list of simulated devices
        Box box = new Box(BoxLayout.Y_AXIS);

        JPanel devicePanel = new JPanel();
        devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
        devicePanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("CCAPI.EEG.TAG_LIST")));
	// The model is static, so every instance of this panel shows the same tag list.
	tagList = new JList(contactlessTags);
        tagList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tagList.addListSelectionListener(new TagSelectionListener());
        devicePanel.add(new JScrollPane(tagList));
        box.add(devicePanel);

        devicePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        devicePanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        attachBtn = createButton(ToolkitResources.getString("CCAPI.EEG.BTN.ATTACH"), ToolkitResources.getString("CCAPI.EEG.BTN.ATTACH_SHORTCUT"), ToolkitResources.getString("CCAPI.EEG.BTN.ATTACH_TOOLTIP"));
        attachBtn.addActionListener(al);
        attachBtn.setActionCommand(CONTACTLESS_DEVICE_ATTACH);
        devicePanel.add(attachBtn);
        devicePanel.add(Box.createHorizontalStrut(4));
        detachBtn = createButton(ToolkitResources.getString("CCAPI.EEG.BTN.DETACH"), ToolkitResources.getString("CCAPI.EEG.BTN.DETACH_SHORTCUT"), ToolkitResources.getString("CCAPI.EEG.BTN.DETACH_TOOLTIP"));
        detachBtn.addActionListener(al);
        detachBtn.setActionCommand(CONTACTLESS_DEVICE_DETACH);
        devicePanel.add(detachBtn);
        box.add(devicePanel);

        // Disable buttons until we make a selection
        attachBtn.setEnabled(false);
        detachBtn.setEnabled(false);

        // Layout script configuration area
        LabeledComponentBlock scriptBlock = new LabeledComponentBlock();
	JPanel managePanel = new JPanel(new GridBagLayout());
        // A failure here is printed and swallowed, so the rest of the panel is still built.
        try {
            createScriptPanel(managePanel, null, 0);
        } catch (Exception e) {
            System.err.println("!Exception!");
            e.printStackTrace();
        }
        scriptBlock.addRow(null, new JComponent[] { managePanel });

        // current tag info
        JPanel tagInfoPanel = new JPanel();
        tagInfoPanel.setLayout(new BoxLayout(tagInfoPanel, BoxLayout.Y_AXIS));
        tagInfoPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("CCAPI.EEG.CURRENT_TAG_INFO")));
        tagInfoText = new JTextArea();
        tagInfoText.setEditable(false);
        // Same text setCurrentDevice shows for no device.
        tagInfoText.setText("No device");
        tagInfoPanel.add(tagInfoText, BorderLayout.CENTER);
        box.add(tagInfoPanel);

        readerSelectionPanel.add(box, BorderLayout.CENTER);
        readerSelectionPanel.add(scriptBlock, BorderLayout.SOUTH);

        panel.add(readerSelectionPanel, BorderLayout.CENTER);

        // card emulation transaction panel (built but not added to the panel)
        JPanel cemPanel = new JPanel();
        cemPanel.setLayout(new BoxLayout(cemPanel, BoxLayout.Y_AXIS));
        cemPanel.setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("CCAPI.EEG.CEM")));

        LabeledComponentBlock labeledComponentBlock = new LabeledComponentBlock();
        // Slot values range from 0 to 1 in steps of 1.
        slotSpinner = new JSpinner(new SpinnerNumberModel(0,0,1,1));
        aidTextField = new AIDTextField("A0.0.0.67.4.7.1F.3.2C.3");
        labeledComponentBlock.addRow(ToolkitResources.getString("CCAPI.EEG.CEM_SLOT"), new JComponent[] { slotSpinner });
        labeledComponentBlock.addRow(ToolkitResources.getString("CCAPI.EEG.CEM_AID"), new JComponent[] { aidTextField });

        cemPanel.add(labeledComponentBlock, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        transactionEventBtn = createButton(ToolkitResources.getString("CCAPI.EEG.BTN.CEM"), ToolkitResources.getString("CCAPI.EEG.BTN.CEM_SHORTCUT"), ToolkitResources.getString("CCAPI.EEG.BTN.CEM_TOOLTIP"));
        transactionEventBtn.addActionListener(al);
        transactionEventBtn.setActionCommand(CONTACTLESS_DEVICE_ATTACH);
        transactionEventBtn.setEnabled(true);
        btnPanel.add(transactionEventBtn);
        cemPanel.add(btnPanel, BorderLayout.CENTER);
    }

    /**
     * The null branch neither clears currentDevice nor changes the Detach button. selectReader can
     * reach it when no tag was ever selected.
     */
    private void setCurrentDevice(ContactlessTagInfo deviceInfo) {
        if(deviceInfo == null) {
            tagInfoText.setText("No device");
            attachBtn.setEnabled(false);

        } else {
            this.currentDevice = deviceInfo;
            tagInfoText.setText(currentDevice.name + "\n" + currentDevice.description);
            attachBtn.setEnabled(true);
        }
    }

    /**
     * Acts only when the choice changes, so clicking the already selected button does nothing.
     * Switching to hardware first detaches an attached tag (Detach is enabled only while one is
     * attached). Switching back leaves Detach disabled, so no tag stays attached across the
     * switch.
     */
    private void selectReader(boolean useHW) {
        if(useHW == true && isHWReaderSelected == false) {
            if(detachBtn.isEnabled()) {
                detachDevice();
            }
            tagInfoText.setText("USB Reader selected");
            tagList.setEnabled(false);
            attachBtn.setEnabled(false);
            detachBtn.setEnabled(false);
            isHWReaderSelected = true;
        } else if(useHW == false && isHWReaderSelected == true) {
            // Redisplays the remembered tag, replacing the hardware-reader message.
            setCurrentDevice(currentDevice);
            tagList.setEnabled(true);
            if(currentDevice != null) {
                attachBtn.setEnabled(true);
            }
            detachBtn.setEnabled(false);
            isHWReaderSelected = false;
        }
    }

    /**
     * Locks the list so the selected tag cannot change while it is attached; the event carries the
     * tag's list index.
     */
    private void attachDevice() {
        if(currentDevice == null) {
            return;
        }
        tagList.setEnabled(false);
        attachBtn.setEnabled(false);
        detachBtn.setEnabled(true);

        EventBridge.injectEvent(11, Integer.parseInt(LGJC_EVENT_CCAPI_ATTACH), currentDevice.index, 0);
    }

    /**
     * Mirrors attachDevice, unlocking the list and sending the detach code with the same index.
     */
    private void detachDevice() {
        if(currentDevice == null) {
            return;
        }
        tagList.setEnabled(true);
        attachBtn.setEnabled(true);
        detachBtn.setEnabled(false);

        EventBridge.injectEvent(11, Integer.parseInt(LGJC_EVENT_CCAPI_DETACH), currentDevice.index, 0);
    }

    /**
     * Disables the controls, sends the transaction code with the slot number (0 if the spinner
     * value is not an Integer), waits 500 ms on the calling thread, then enables them again. Only
     * the slot value is sent.
     */
    private void generateTransactionEvent() {
        slotSpinner.setEnabled(false);
        transactionEventBtn.setEnabled(false);
        aidTextField.setEnabled(false);

        Object obj = slotSpinner.getValue();
        int data = 0;
        if(obj instanceof Integer) {
            data = ((Integer) obj).intValue();
        }

        EventBridge.injectEvent(11, Integer.parseInt(LGJC_EVENT_CCAPI_TRANSACTION), data, 0);

        try {
            Thread.currentThread().sleep(500);
        } catch (Throwable ignore) {}

        slotSpinner.setEnabled(true);
        aidTextField.setEnabled(true);
        transactionEventBtn.setEnabled(true);
    }

    /**
     * Takes the mnemonic from the first character of shortcut; a null or empty shortcut leaves the
     * button without one.
     */
    private static JButton createButton(String text, String shortcut, String tooltip) {
        JButton button = new JButton(text);
        if(shortcut != null && shortcut.length() > 0) {
            button.setMnemonic(shortcut.charAt(0));
        }
        button.setToolTipText(tooltip);

        return button;
    }

    /**
     * Places a label, the file name field and a browse button in one GridBagLayout row. Pressing
     * Enter in the field, or picking a file with the browse button, passes the name to
     * LimeNDEFEmu.setFileName.
     */
    private void createScriptPanel(JPanel managePanel, String name, int id) throws Exception {
        GridBagConstraints c = new GridBagConstraints();
        final JTextField scriptTextField = new JTextField(20);

        managePanel.setAlignmentX(0.0f);

        // editbox
        scriptTextField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                // KeyEvent.VK_ENTER equals the newline character, so this matches the Enter key's
                // typed character.
                if(ke.getKeyChar() == KeyEvent.VK_ENTER) {
                    LimeNDEFEmu.setFileName(scriptTextField.getText());
                }
            }
        });

        // The handlers do nothing, so editing the text alone never reaches LimeNDEFEmu; only Enter
        // or the browse button do.
        scriptTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) { eventResponse(); }
            public void insertUpdate(DocumentEvent e) { eventResponse(); }
            public void removeUpdate(DocumentEvent e) { eventResponse(); }
            private void eventResponse() {
            }
        });

        // browse button
        JButton browseButton;
        browseButton = createButton(ToolkitResources.getString("LAPI.BROWSE_SCRIPT"), ToolkitResources.getString("LAPI.BROWSE_SCRIPT_SHORTCUT"), ToolkitResources.getString("LAPI.BROWSE_SCRIPT_TOOLTIP"));
        // Sets the mnemonic again and replaces the tooltip from createButton with the HELP
        // resource.
        browseButton.setMnemonic(ToolkitResources.getString("LAPI.BROWSE_SCRIPT_SHORTCUT").charAt(0));
        browseButton.setToolTipText(ToolkitResources.getString("LAPI.BROWSE_SCRIPT_HELP"));

        // layout
        c.insets = new Insets(5, 2, 5, 2);
        managePanel.add(new ResourceLabel("LAPI.TAG.FILE"), c);
        c.insets = new Insets(5, 2, 5, 0);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 3.0;
        managePanel.add(scriptTextField, c);
        c.weightx = 1.0;
        managePanel.add(browseButton, c);
        // pick an XML tag file and hand it to the NDEF emulator
    		browseButton.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent ae) {
    				// The chooser opens in the toolkit's APPDB directory and shows only .xml
    				// files.
    				SmartFileChooser chooser = new SmartFileChooser(ToolkitDirs.APPDB);
    				chooser.setFileFilter(new FileNameExtensionFilter("XML file","xml"));
    				File f = null;
    				if(chooser.showOpenDialog(parent) ==
    				   JFileChooser.APPROVE_OPTION) {
    					f = chooser.getSelectedFile();
    					// The text field is updated first so that it shows the chosen path, and
    					// the same text is then sent to the emulator.
    					scriptTextField.setText(f.toString());
    					LimeNDEFEmu.setFileName(scriptTextField.getText());
    				}
    			}
    		});
    		c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(5, 2, 5, 2);
    }

    /*
     * makes the list of devices to be attached and their description.
    */
    private static void setDeviceList() {
        // The model is static, so it is filled once and later panels reuse it.
        if (contactlessTags.size() > 0) {
            // list was already created
            return;
        }
        // A value that is not numeric makes parseInt throw NumberFormatException, which escapes
        // the constructor.
        int listSize = Integer.parseInt(ToolkitResources.getString("CCAPI.EEG.TAG.LIST_SIZE"));
        for(int i = 0; i < listSize; i++) {
            String name = ToolkitResources.getString("CCAPI.EEG.TAG.LIST" + i);
            String desc = ToolkitResources.getString("CCAPI.EEG.TAG.LIST" + i + "_DESCRIPTION");
            // A value starting with the key prefix counts as missing, and loading stops at the
            // first missing entry. With LIST_SIZE 3 and LIST1 missing, only tag 0 is added.
            if(name != null && name.startsWith("CCAPI.EEG.TAG.LIST") == false
               && desc != null && desc.startsWith("CCAPI.EEG.TAG.LIST") == false) {
                // The loop index becomes the tag index sent in attach and detach events.
                ContactlessTagInfo info = new ContactlessTagInfo(i, name, desc);
                contactlessTags.addElement(info);
            } else {
                return;
            }
        }
    }

	private static DefaultListModel contactlessTags = new DefaultListModel();
	private static ContactlessTagInfo tagInfo;

    private JFrame parent;

    private JRadioButton swReaderButton;
    private JRadioButton hwReaderButton;
    private JList tagList;
    private JTextArea tagInfoText;
    private JButton attachBtn;
    private JButton detachBtn;

    private JButton transactionEventBtn;

    private JSpinner slotSpinner;
    private AIDTextField aidTextField;

    /**
     * Mirrors the radio buttons so selectReader can tell whether the choice changed.
     */
    private boolean isHWReaderSelected = false;
    /**
     * The last tag chosen in the list; it is kept when the selection is cleared or the hardware
     * reader is chosen.
     */
    private ContactlessTagInfo currentDevice = null;
}
