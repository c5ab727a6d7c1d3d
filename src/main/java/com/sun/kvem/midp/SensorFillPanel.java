/*
 * Builds a vertical Swing panel that produces random sensor values, either written into a script
 * file the user picks or sent straight to a SensorValueGenerator. The start and stop buttons both
 * go to actionPerformed. It picks the file path or the direct path from whichever radio button is
 * selected when clicked. Both paths first read the value count from the text field into a field,
 * and the direct path also reads the rate from the spinner; these fields are then passed on with
 * the destination code. SensorFiller and the generator receive this panel as their Parsed target,
 * and SensorFiller calls updateButtons on it when writing ends, which brings the controls back.
 */
package com.sun.kvem.midp;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.LabeledComponentBlock;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class SensorFillPanel extends Box implements ActionListener,Parsed{

    private static final long serialVersionUID = 1318624622236378209L;

    private boolean dataFilled;
    
    /**
     * currentValue holds the rate last read by validSpinner and amountIteration the count last
     * read by validField; destination is the sensor code handed to SensorFiller or the generator,
     * and it decides which kind of values are produced.
     */
    private int currentValue,destination,amountIteration;
    private SensorValueGenerator sensorValueGenerator; 
    
    private JSlider timeSlider;
    private JSpinner rateSpinner;

    private JButton start, stop;
    
    private JRadioButton toFileRBtn, directRBtn;
    
    private JTextField textField;
    
    /**
     * The resource text is kept so initTimeSlider can reapply it to timeLabel.
     */
    private String timeString = ToolkitResources.getString("LAPI.SCRIPT_TIME");
    private JLabel timeLabel = new JLabel(timeString);
    
    private JFileChooser chooser;

    private SensorScriptProcessPanel scriptPanel = null;
    
    
    /**
     * @param path directory of the button images
     * @param parserClassName
     * @param destination 
     * @throws Exception
     */
    SensorFillPanel(String path, String parserClassName,int destination) throws Exception {
        // Children added at the end stack top to bottom: slider, rate row, count row.
        super(BoxLayout.Y_AXIS);

        // set correct destination
        
        this.destination = destination;
        		
        // set main properties
        
        sensorValueGenerator = new SensorValueGenerator();

        setBorder(BorderFactory.createTitledBorder(ToolkitResources.getString("SENSORS.RANDOM_TITLE")));
        
        // set timeSlider and it properties
        
        timeSlider = new JSlider();
        timeSlider.setEnabled(false);
        // initTimeSlider also leaves the slider disabled, so it moves only through updateSlider
        // and never by user drag.
        initTimeSlider();
        
        // The chooser opens in the toolkit's applications directory and is reused for every fill.
        chooser = new JFileChooser(ToolkitDirs.APPS);
        JButton openFile = new JButton(new ImageIcon(path+"ContentHandlers.png"));
        openFile.setToolTipText(ToolkitResources.getString("SENSORS.BTN.FILLSCRIPT_TOOLTIP"));
        
        // set rateSpinner and it properties
        
        rateSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
        // The model allows rates from 1 to 10 in steps of 1, starting at 1, so any value it
        // accepts passes validSpinner's positive check.
        rateSpinner.setToolTipText(ToolkitResources.getString("SENSORS.SPINNER.SETRATE_TOOLTIP"));
        new LabeledComponentBlock().addRow("Rate",new JComponent[] {rateSpinner});
                
        // radioButtons
        
        toFileRBtn = new JRadioButton("To file");
        directRBtn = new JRadioButton("Direct");
        // Direct mode is the default; the ButtonGroup keeps exactly one of the two modes selected.
        directRBtn.setSelected(true);
        
        ButtonGroup group = new ButtonGroup();
        group.add(toFileRBtn);
        group.add(directRBtn);
        
        // textField
        
        textField = new JTextField("  150",6);
        		
        // init start / stop buttons
        start = new JButton(new ImageIcon(path+"Play_Btn.png"));
        // Only start and stop register this listener, which is why actionPerformed can cast every
        // event source to JButton.
        start.addActionListener(this);

        stop = new JButton(new ImageIcon(path+"Stop_Btn.png"));
        stop.addActionListener(this);
        
        // Initial state: start and both mode buttons enabled, stop disabled.
        updateButtons(true,false,false);
        
        // set JPanel with rate and radioButton
        
        JPanel rateRBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        JPanel infoPanel = new JPanel(new FlowLayout());
        infoPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        infoPanel.add(new JLabel("Rate"));
        infoPanel.add(rateSpinner);
        infoPanel.add(new JLabel("values per second"));
                
        rateRBtnPanel.add(infoPanel);
        rateRBtnPanel.add(toFileRBtn);
        rateRBtnPanel.add(directRBtn);
        
        // set JPanel with amount of iteration and start/stop buttons
        
        JPanel amountAndTFPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        JPanel textFieldPanel = new JPanel(new FlowLayout());
        textFieldPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        textFieldPanel.add(new JLabel("     Number of values"));
        textFieldPanel.add(textField);
        
        textFieldPanel.setSize(infoPanel.getSize());
                
        amountAndTFPanel.add(textFieldPanel);
        amountAndTFPanel.add(start);
        amountAndTFPanel.add(stop);
        amountAndTFPanel.add(stop);
        
        // add slider and two JPanels
        
        add(timeSlider);
        add(rateRBtnPanel);
        add(amountAndTFPanel);
        
    }
    
    /**
     * validate textFild field
     * @return true if the amount of iteration is in range
     */ 
    private boolean validField(){
    	
    	// Parses the trimmed text, so the default "  150" gives 150 and passes, while "0", "70000"
    	// or "abc" print the message to stderr and return false; amountIteration is overwritten
    	// even when out of range.
    	try {
    		amountIteration = Integer.parseInt(textField.getText().trim());
    		
    		if(amountIteration > 0 && amountIteration <= 65535){
    			return true;
    		}else{
    			System.err.println("Amount of iteration must be among 0 and 65535");
    			return false; 
    		} 
				
		} catch (NumberFormatException e) {
			System.err.println("Amount of iteration must be among 0 and 65535");
			return false;
		}
    }
    
    /**
     * validate rate spinner
     * @return true if the rate is a positive integer
     */
    private boolean validSpinner(){
    	
    	// The value is an Integer because the model was built from int arguments; the type check
    	// rejects anything else.
    	Object obj = rateSpinner.getValue();
    	if(!(obj instanceof Integer)){
    		return false;
    	}
    	
    	currentValue = (Integer) obj;
    	
    	if(currentValue <= 0){
    		return false;
    	}else{
    		return true;
    	}    	
    }
    
    /**
     * Fills the chosen script file with random values.
     */
    private void runFile(){
    	
    	// An invalid count returns here before any dialog opens.
    	if(!validField()){
    		return;
    	}
    	
        // Relabels the dialog's approve button so it reads as a fill action rather than an open.
        chooser.setApproveButtonText("Fill");
        
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

            // While writing, start and the mode buttons are off and stop is on; fillScript
            // restores them itself when it finishes or fails.
            updateButtons(false, false, true);

            // Runs on the thread that handled the click, so that thread is busy until every value
            // is written.
            SensorFiller.fillScript(this, chooser.getSelectedFile().getAbsoluteFile(), destination, amountIteration);
            if (scriptPanel != null){
                // Tells the linked script panel how many values were generated.
                scriptPanel.setNewScriptLength(amountIteration);
            }
            
        }
    }
    
    private void stopFile(){

    }
    
    /**
     * Starts direct generation of values.
     */
    private void runDirect(){
    	
    	// The non-short-circuit | runs both checks, so currentValue and amountIteration are both
    	// refreshed before either result is tested.
    	if(!validSpinner()|!validField()){
    		return;
    	}
    	
    	dataFilled = !dataFilled;
    	// updateButtons maps its third argument to the stop button, so this call disables start
    	// and the modes and enables stop.
    	updateButtons(false,true,true);
        // Hands this panel to the generator along with the rate, count and destination just
        // validated.
        sensorValueGenerator.runDirectFillData(this,true,currentValue,amountIteration,destination);
        
    }    

    /**
     * Stops direct generation of values.
     */
    private void stopDirect(){
    	
    	sensorValueGenerator.stopAll(true);
    	
    }
    
    
    private void initTimeSlider(){
        
        timeLabel.setText(timeString);
        // A range of 0 to 600000 with major ticks every 60000 gives ten major intervals, each
        // split by a minor tick every 30000.
        timeSlider.setMinimum(0);
        timeSlider.setMaximum(600000);
        timeSlider.setMajorTickSpacing(60000);
        timeSlider.setMinorTickSpacing(30000);    
        timeSlider.setPaintTicks(true);
        timeSlider.setValue(0);
        timeSlider.setEnabled(false);
        
    }
    

	@Override
	public void actionPerformed(ActionEvent e) {
		
		JButton source = (JButton) e.getSource();
		
		// Component equality is identity here, so this matches the exact button instance.
		if(source.equals(start)){
			// The mode is read at click time, so switching the radio button changes what the next
			// start does.
			if(toFileRBtn.isSelected()){
				runFile();
			}else{
				runDirect();
			}
		} else if(source.equals(stop)){
			if(toFileRBtn.isSelected()){
				stopFile();
			}else{
				stopDirect();
			}
		} else if(source.equals(toFileRBtn)||source.equals(directRBtn)){
		}
		
	}

	@Override
	public void enableSlider(boolean enable) {

	}

	@Override
	public void setParsedValues(int destination, double... values) {

	}

	@Override
	public void updateButtons(boolean start, boolean stop, boolean pause) {
		
        // The stop button follows the third argument, not the second: runDirect's
        // (false,true,true) enables stop, and the filler's (true,false,false) disables it.
        this.start.setEnabled(start);
        this.stop.setEnabled(pause);
		
        // here we must enable or disable radioButtons too //
        
        toFileRBtn.setEnabled(start);
        directRBtn.setEnabled(start);
        
	}

	@Override
	public void updateSlider(float currentParam) {
        // Maps a percentage from 0 to 100 onto the slider range: with maximum 600000 each percent
        // is 6000, so 25 gives 150000 and 0 returns the knob to the start.
        int value =
            Math.round((timeSlider.getMaximum() / 100F) * currentParam);
        timeSlider.setValue(value);
	}
	
    /**
     * When parse script starts, then calls this method, that disables direct
     * generating values at point.
     * @param localGenerate
     */
    protected void parseStarted(boolean localGenerate) {
        // Passes the flag on to the generator's stopAll, then sets start and both mode buttons to
        // the flag and always disables stop.
        sensorValueGenerator.stopAll(localGenerate);
        updateButtons(localGenerate, false, false);
        toFileRBtn.setEnabled(localGenerate);
    	directRBtn.setEnabled(localGenerate);
    }

	
    /**
     * Optional; while it is null, runFile skips reporting the new script length.
     */
    protected void setScriptPanel(SensorScriptProcessPanel scriptPanel) {
        this.scriptPanel = scriptPanel;
    }
}
