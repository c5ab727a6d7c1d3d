/*
 * Reads a sensor script on its own thread and sends each line's numbers to a Parsed receiver, with
 * a progress percentage, at most one line every 500 ms. The caller first calls setName, which
 * counts lines to set the 100 percent mark. It then calls startParse, which opens the file and
 * starts or resumes the thread. pauseParse and stopParse only change the volatile state that the
 * run loop polls. A stop ends the thread and closes the reader, so the next startParse reads the
 * file again from its start. Subclasses replace parse and getScriptCapacity for other formats.
 */
package com.sun.kvem.midp;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StreamTokenizer;

/**
 * Default parse script file.
 */
public class SensorScriptParser implements Runnable {

    private int xyzIndexCounter;
    /**
     * Set on the parse thread to leave run's loop and cleared by startParse on the caller's
     * thread, hence volatile.
     */
    private volatile boolean endOfParseFlag;
    private final int DATA_LENGTH = 3;
    private double [] xyz = new double[DATA_LENGTH];
    private Thread parseProcessThread;
    private LineNumberReader scriptReader;

    protected final int SPEED_PARSE = 5;
    protected final int STATE_RUN = 0;
    protected final int STATE_PAUSED = 1;
    protected final int STATE_STOP = 2;
    protected final int STATE_NULL = 3;
    /**
     * Time of the last completed line; parse waits until 500 ms past it.
     */
    protected long currentTime = System.currentTimeMillis();
    protected int currentParseResult;
    /**
     * capacityCounter is the total treated as 100 percent; completeCounter counts deliveries so
     * far and is reset when a thread starts.
     */
    protected int capacityCounter, completeCounter;
    protected int dest;
    /** receiver of the parsed values */
    protected Parsed parent;
    protected volatile int state;
    protected StreamTokenizer script = null;
    protected String scriptName;
    
    protected SensorScriptParser(Parsed parent, int dest) {
        this.parent = parent;
        this.dest = dest;
    }
    
    /**
     * Set the script file name and read its capacity.
     */
    protected boolean setName(String scriptName) {
        this.scriptName = scriptName;
        return setScript();
    };
    
    protected boolean setScript() {
    	
        try {
            capacityCounter = getScriptCapacity();
            // After loading the parser stays idle until startParse. Other I/O
            // errors are printed and still return true.
            state = STATE_STOP;
        } catch (FileNotFoundException e) {
            state = STATE_NULL;
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
    
    @Override
	public void run() {
        
    	completeCounter = 0;
        xyzIndexCounter = 0;
        
        try {
            do {

                // STATE_PAUSED falls to default, so a paused parser spins in this loop without
                // reading until the state changes.
                switch (state) {
                
        			case STATE_RUN:
        				parse();
        				break;
        			case STATE_STOP:
                    case STATE_NULL :
        				endOfParseFlag = true;
        				// Closing here lets the thread end; the next startParse opens a new
        				// reader.
        				scriptReader.close();
        				break;
        			default:
        				break;
        			}
                
    		} while (!endOfParseFlag);
        } catch (IOException e) {
			e.printStackTrace();
		}
      
    }
    
    // subclasses may override this for their script format
    protected void parse() throws IOException {
        
        while(System.currentTimeMillis() < currentTime + 500);
        
        // A stop requested during the wait skips reading the next token.
        if (state == STATE_STOP){ 
            return;
        }
        
		// Commas come back as ordinary tokens and fall to default, while a leading minus is read
		// as part of its number.
		switch (currentParseResult = script.nextToken()) {

			case StreamTokenizer.TT_EOF:
				stopParse();
				break;
				
			case StreamTokenizer.TT_EOL:
				
				if (state != STATE_STOP) {
					
					// The float cast comes before the division, so with 150 lines the third line
					// gives 3/150*100 = 2.0 rather than 0.
					float percent = ((float) ++completeCounter
							/ capacityCounter * 100);

					updateData(percent, dest, xyz);
				}
                
				// we reached end of line //  
				
				xyzIndexCounter = 0;
                currentTime = System.currentTimeMillis();
				
				break;
				
			case StreamTokenizer.TT_NUMBER:
				// Numbers fill x, y, z in order; a fourth number on one line wraps round and
				// overwrites xyz[0].
				xyz[(xyzIndexCounter++) % DATA_LENGTH] = script.nval;
				break;
			default:
		}
    }
    
    protected void startParse() throws FileNotFoundException, IOException {
    	
        endOfParseFlag = false; 
        state = STATE_RUN;
        
        // A live thread means a paused parse is resuming, so the open reader and its position are
        // kept.
        if (parseProcessThread == null || !parseProcessThread.isAlive()) {
            // if thread has died or was never started //
            scriptReader = new LineNumberReader(new FileReader(scriptName));
            script = new StreamTokenizer(scriptReader);
            script.slashSlashComments(true);
            // Line ends must come back as tokens because they mark a complete x, y, z sample.
            script.eolIsSignificant(true);
            script.parseNumbers();

            parseProcessThread = new Thread(this);            
            parseProcessThread.start();
        }

		parent.updateButtons(true, true, false);
        
    }

    
    public void pauseParse() {
       
    	state = STATE_PAUSED;
        parent.updateButtons(true, false, true);
        
    }
        

    public void stopParse() {

    	state = STATE_STOP;
        parent.updateButtons(false, false, true);
        parent.updateSlider(0);
        
    }
    
    protected void updateData(float currentParam, int dest ,double...values) {
        parent.updateSlider(currentParam);
        parent.setParsedValues(dest, values);
    }
    
    /**
     * At first we reading all count of string and structure our format.
     * @return number of lines in the script
     * @throws IOException
     */
    protected int getScriptCapacity() throws IOException{
    	
    	String text = "";
		int counter = 0;
    	
    	scriptReader = new LineNumberReader(new FileReader(scriptName));
        	        
        while (true) {

            // The final null read is counted too, hence the decrement: three lines reach 4 and
            // return 3, and an empty file returns 0.
            text = scriptReader.readLine();
            
            counter++;
            
            if(text == null){
            	break;
            }
        }
        scriptReader.close();
        return --counter;
    }
    
    protected void setScriptCapacity(int cap){
    	// Lets a caller replace the counted total that progress percentages divide by.
    	capacityCounter = cap;
    }
}
