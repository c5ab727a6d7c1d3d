/*
 * Edits a screen refresh mode and rate: three radio buttons pick the "default", "immidiate" or
 * "periodic" mode, and a slider picks the rate. The slider is enabled only while the periodic
 * button is selected. setState must be called before createUI, because createUI reads the parsed
 * rate range and initial frame rate and then selects the button for the stored mode. Button clicks
 * and setValue both update refreshMode, and updatePreferences writes the mode and slider value
 * under fixed keys.
 */
package com.sun.kvem.extension.modules;

import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 允许用户设置刷新速率和样式的类
 *
 */
public class RefreshProperties extends EditableProperty implements ActionListener {

    private ButtonGroup bgroup;
    private JSlider slider;
    private JLabel label;
    private JLabel mainLabel;
    private String labelText;
    private Box verticalBox;
    /**
     * Initial slider value, set by setState so that it lies within displayRefreshRateRange.
     */
    private int frameRate;
    /**
     * Slider minimum at index 0 and maximum at index 1, both filled by setState.
     */
    private int[] displayRefreshRateRange;
    private String refreshMode;
    /**
     * These strings double as the buttons' action commands, so a mode's index here is also its
     * button's index in buttonList.
     */
    private String[] refreshModeList = {"default", "immidiate", "periodic"};
    private JRadioButton[] buttonList;

    /**
     * 构造函数
     * 
     */
    public RefreshProperties(Properties preferences, String title, String key) {
        // Builds the slider, labels and button group; the radio buttons themselves are created
        // later by createUI.
        super(preferences, title, key);
        
        /* 初始化控制列表 */
        buttonList = new JRadioButton[refreshModeList.length];

        /* make a button group object for various states of refresh rate property */
        bgroup = new ButtonGroup();

        /* create a slider object and the array holding its range */
        displayRefreshRateRange = new int[2];
        slider = new JSlider();

        /* make an immutable label for the "Refresh Rate" text */
        labelText = ToolkitResources.getString("PERFORMANCE_EXT.REFRESH_RATE");
        label = new JLabel(labelText);

        /* make a label for the property title */
        mainLabel = new JLabel(title);

        /* align labels with slider */
        FontMetrics fm = label.getFontMetrics(label.getFont());
        // Fixes the label width at the pattern text plus two digit characters, measured once in
        // the label's current font.
        label.setPreferredSize(new Dimension(fm.stringWidth(labelText + "00"), fm.getHeight()));
        label.setLabelFor(slider);

        // Fills argument {0} of the refresh rate pattern with the new slider value; e.g. value 15
        // puts "15" into both the label text and the tooltip.
        slider.addChangeListener(new ChangeListener() {

            // A single-element argument array, reused for every MessageFormat.format call.
            private Object[] valArray = new Object[1];

            public void stateChanged(ChangeEvent ce) {
                String sliderValue = Integer.toString(slider.getValue());
                this.valArray[0] = sliderValue;
                label.setText(MessageFormat.format(labelText, this.valArray));
                slider.setToolTipText(sliderValue);// sync slider with tool tip
            }
        });
    }

    /**
     * 构建用户界面
     */
    public Component createUI() {

        // Reads displayRefreshRateRange and frameRate, so before setState they are 0, giving a
        // 0-to-0 slider.
        Box hBox = Box.createHorizontalBox();
        this.verticalBox = Box.createVerticalBox();

        // 配置slider
        this.slider.setMinimum(this.displayRefreshRateRange[0]);
        this.slider.setMaximum(this.displayRefreshRateRange[1]);
        this.slider.setMajorTickSpacing(10);
        this.slider.setMinorTickSpacing(2);
        // The increment equals the full span, so labels appear only at the two ends; e.g. range 1
        // to 30 gives increment 29 and labels at 1 and 30.
        Dictionary dict = this.slider.createStandardLabels(this.displayRefreshRateRange[1] - this.displayRefreshRateRange[0], this.displayRefreshRateRange[0]);
        this.slider.setLabelTable(dict);
        this.slider.setPaintLabels(true);
        this.slider.setPaintTicks(true);
        this.slider.setValue(this.frameRate);
        // The slider and rate label start disabled; the item listener on the periodic button
        // enables them.
        this.slider.setEnabled(false);
        this.label.setEnabled(false);

        hBox.add(Box.createRigidArea(new Dimension(5, 0)));
        //add label
        hBox.add(this.mainLabel);
        hBox.add(Box.createHorizontalStrut(5));

        // add radio buttons
        JRadioButton buttonDB = new JRadioButton(ToolkitResources.getString("PERFORMANCE_EXT.REFRESH_DB"));
        // Each button's action command is its mode string, which actionPerformed copies into
        // refreshMode when the button is clicked.
        buttonDB.setActionCommand(this.refreshModeList[0]); // Default Refresh is '0'
        buttonDB.addActionListener(this);
        hBox.add(buttonDB);
        this.bgroup.add(buttonDB);
        this.buttonList[0] = buttonDB;

        JRadioButton buttonImm = new JRadioButton(ToolkitResources.getString("PERFORMANCE_EXT.REFRESH_IMM"));
        buttonImm.setActionCommand(this.refreshModeList[1]); // Immediate Refresh is '1'
        buttonImm.addActionListener(this);
        hBox.add(buttonImm);
        this.bgroup.add(buttonImm);
        this.buttonList[1] = buttonImm;

        JRadioButton buttonPer = new JRadioButton(ToolkitResources.getString("PERFORMANCE_EXT.REFRESH_PER"));
        buttonPer.setActionCommand(this.refreshModeList[2]); // Periodic Refresh is '2'
        buttonPer.addActionListener(this);
        this.bgroup.add(buttonPer);
        this.buttonList[2] = buttonPer;
        hBox.add(buttonPer);

        /* 如果 "Periodic Refresh" 按钮是按下，就把slider变成可用，否则禁用 */
        buttonPer.addItemListener(new ItemListener() {

            // Registered before the setValue call below, so selecting the periodic button there
            // already enables the slider; deselecting it disables the slider and label again.
            public void itemStateChanged(ItemEvent ie) {
                boolean slideMode = ie.getStateChange() == ItemEvent.SELECTED;
                slider.setEnabled(slideMode);
                label.setEnabled(slideMode);
            }
        });

        // setSelected does not fire an ActionEvent, so setValue itself makes refreshMode the mode
        // of the button it selects, the first for a mode that matches no button.
        setValue(this.refreshMode); // Select the button of the current refresh mode

        hBox.add(Box.createHorizontalGlue());
        this.verticalBox.add(hBox);

        hBox = Box.createHorizontalBox();
        hBox.add(this.slider);
        hBox.add(Box.createHorizontalStrut(10)); // Add Space between Slider and Label
        hBox.add(this.label);
        hBox.add(Box.createHorizontalGlue());
        this.verticalBox.add(hBox);

        return (this.verticalBox);
    }

    /**
     * 根据refresh模式选中对应的按钮
     */
    public void setValue(String refreshMode) {

        // Linear search for the mode; i ends at the array length when nothing matches, including
        // null, and then falls back to index 0, "default". Depends on buttonList having been
        // filled by createUI.
        int i;
        // 找出匹配的字符串并设置列表给此弹出定义正确的状态
        for (i = 0; ((i < this.refreshModeList.length) && (!this.refreshModeList[i].equals(refreshMode))); i++);
        if (i >= this.refreshModeList.length) {
            i = 0;
        }
        this.buttonList[i].setSelected(true);
        this.refreshMode = this.refreshModeList[i];

    }

    /**
     * 把refresh模式的当前状态返回给外界
     */
    public String getValue() {
        return (this.refreshMode);
    }

    /**
     * Acts on the box built by createUI, so it must follow that call.
     */
    public void setVisible(boolean visibility) {
        this.verticalBox.setVisible(visibility);
    }

    /**
     * Always reports a change, whether or not the user touched the controls.
     */
    public boolean isDirty() {
        return true;
    }

    /**
     * 把用户设置的新值更新给外界
     */
    public boolean updatePreferences() {
        // Writes under the two fixed keys below, not the key given to the constructor. The rate is
        // the slider position even when the mode is not periodic.
        Properties preferences = getPreferences();
        preferences.setProperty("screen.refresh.mode", this.refreshMode);
        preferences.setProperty("screen.refresh.rate", String.valueOf(this.slider.getValue()));
        return (true);
    }

    /**
     * 此方法允许我们设置外部读取到的有关刷新模式状态
     */
    public void setState(String modeVal, String rateVal, String rangeVal) {

        // Parses rangeVal as "min,max"; e.g. " 5 , 60" gives 5 and 60. "20" has no comma, so the
        // minimum falls back to 1 while the whole string parses as maximum 20. A null rangeVal
        // falls back to 1 and 30.
        this.refreshMode = modeVal;

        // 分割值 "1,30"取得分割符,""之间的数据,并解析它们
        try {
            this.displayRefreshRateRange[0] = Integer.parseInt(rangeVal.substring(0, rangeVal.indexOf(',')).trim());
        } catch (Exception ex) {
            this.displayRefreshRateRange[0] = 1; // Default range = 1,30
        }

        try {
            this.displayRefreshRateRange[1] = Integer.parseInt(rangeVal.substring(rangeVal.indexOf(',') + 1, rangeVal.length()).trim());
        } catch (Exception ex) {
            this.displayRefreshRateRange[1] = 30; // Default range = 1,30
        }

        // 为slider设置frame rate的初始值,超出范围时取最大值
        if (rateVal != null) {
            // A null rateVal leaves frameRate unchanged. The finally block runs after both a good
            // and a failed parse, so with range 1 to 30 both "45" and "abc" end at 30.
            try {
                this.frameRate = Integer.parseInt(rateVal);
            } catch (NumberFormatException e) {
                this.frameRate = this.displayRefreshRateRange[1]; // Max range value
            } finally {
                if ((this.frameRate < this.displayRefreshRateRange[0]) || (this.frameRate > this.displayRefreshRateRange[1])) {
                    this.frameRate = this.displayRefreshRateRange[1]; // Max range value
                }
            }
        }

    }

    /**
     * A single ActionListener object to listen to events for multiple buttons
     */
    public void actionPerformed(ActionEvent ev) {
        // refreshMode changes through button clicks and through setValue.
        this.refreshMode = ev.getActionCommand();
    }
}
