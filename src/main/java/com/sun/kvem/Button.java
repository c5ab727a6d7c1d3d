package com.sun.kvem;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.midp.GraphicsBridge;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

/**
 * DESCRIPTION:<BR>
 *     The Button class controls a particular button's state and implements
 *     rendering of the button.  It also implements the DeviceInput interface
 *     used to receive input events.
 *<P>
 *      The <B>button_xY</B> and <B>button.x.name</B> properties are used by the
 *      device to provide button definitions.  This class parses these properties
 *      to divide them into the value for the key code of the button, and the area
 *      that renders the button.
 *<P>
 *      The button.x.name properties provide text label names to be associated with the
 *      key code, text labels that are translated to the actual key code.
 *<P>
 *      NOTE: The input events are processed by checking the test point coordinates
 *      to determine if the requested point falls within the active area for the button.
 *
 *@see com.sun.kvem.DeviceInput
 *@see com.sun.kvem.DeviceEventManager
 */

public class Button implements DeviceInput {

    private static final Debug debug =
        Debug.create(Button.class);

    /**
     * Region coordinates from the properties are unscaled device pixels. Painting multiplies them
     * by this factor.
     */
    private static final int scale =
        Device.getIntegerProperty("scale", 1);

    /** Flag set true indicates key events support repeat */
    private static final int SUPPORTS_REPEAT = 0x000008;
    /**
     * Created on the first press or release.
     */
    private ButtonSoundImpl beep;
    private String buttonName;
    private Properties properties;
    // the active region saved before the button was hidden
    private Shape oldActiveRegion;
    
    // a flag that indicate that whether it is at fullscreen 
    protected static boolean isFullscreen = false;
    
    // a flag that indicate whether this button we have to paint at fullscreen 
    protected boolean paintAtFullscreen = false;
    
    /**
     * Transitions never name a state directly; they go through b.states[n], where 0 is DEFAULT, 1
     * HIGHLIGHTED, 2 ARMED_MOUSE and 3 ARMED_KEY. Swapping in stickyStates sends every transition
     * to ARMED_MOUSE, which keeps a sticky button held until it is clicked again.
     */
    private interface ButtonState {
        public static final ButtonState DEFAULT = new DefaultButtonState();
        public static final ButtonState HIGHLIGHTED = new HighlightedButtonState();
        public static final ButtonState ARMED_MOUSE = new ArmedMouseState();
        public static final ButtonState ARMED_KEY = new ArmedKeyState();

        public boolean accept(Button b, KeyEvent e);
        public boolean accept(Button b, MouseEvent e);
        public void paint(Button b, Graphics g);

        /** Used for regular button transitions */
        public static final ButtonState[] regularStates = {
            ButtonState.DEFAULT, ButtonState.HIGHLIGHTED,
            ButtonState.ARMED_MOUSE, ButtonState.ARMED_KEY};
        /** Used for sticky button transitions to ARMED_MOUSE */
        public static final ButtonState[] stickyStates = {
            ButtonState.ARMED_MOUSE, ButtonState.ARMED_MOUSE,
            ButtonState.ARMED_MOUSE, ButtonState.ARMED_MOUSE};
    }

    /**
     * Static, so it is shared by all buttons: only one sticky button can be held at a time.
     */
    private static boolean activeStickyButton = false;
    private ButtonState state =	ButtonState.DEFAULT;
    private ButtonState[] states = ButtonState.regularStates;
    private boolean pointerInRegion;
    private Shape activeRegion = new Rectangle();
    private Shape displayedRegion;
    private int keyCode;
    private EMDevice device;
    private int[] keyTriggers;
    private char[] charTriggers;
    private boolean stickyButton = false;

    /**
     * CONSTRUCTOR:<BR>
     *     The constructor handles parsing of the button property so that instances of
     *     the button class can identify the active region for a button action, as well
     *     as the key code associated with the button action.
     *
     *@param dev       The emulated device
     *@param buttonID  The display ID for the button region
     *@param props     The property file for the button
     */             
    public Button(EMDevice dev, String buttonID, Properties props) {

        properties = props;
        device = dev;
        oldActiveRegion = null;
        
        // Matched with indexOf, so "button_" may occur anywhere in the id. Four numbers are read
        // as x, y, width, height of a Rectangle. An even count above four is read as x,y vertex
        // pairs of a Polygon. Any other count leaves activeRegion empty.
        if (buttonID.indexOf("button_") > -1) {
            String buttonProperty = props.getProperty(buttonID);            		
            
            // bitmap or Rectangle
            int[] zone = null;
            try {
                zone = Decode.parseIntList(buttonProperty, null);
                
                if(zone.length == 4) {
                	// x,y,w,h to the java.awt.Rectangle
                	activeRegion = new Rectangle(zone[0], zone[1], zone[2], zone[3]);
                	
                } else if (zone.length > 4 && zone.length % 2 == 0 ) {
                	// to the java.awt.Polygon
                	int [] xPoints = new int[zone.length / 2];
                	int [] yPoints =  new int[zone.length / 2];
                	int nPoints = zone.length / 2;
                	// from [x0,y0, x1,y1,..., xn,yn]
                	//  to  [x0, x1, ..., xn]
                	//      [y0, y1, ..., yn]
                	for(int i = 0; i < zone.length; i+=2)
                	{
                		xPoints[i / 2] = zone[i];
                		yPoints[i / 2] = zone[i + 1];
                	}
                	
                	activeRegion = new Polygon(xPoints, yPoints, nPoints);
                } 
                
                displayedRegion = activeRegion;
                // The name follows "button_", and the key code is the keyboard mapping's for it.
                buttonName = buttonID.substring(buttonID.indexOf("button_") + "button_".length());
                keyCode = KeyboardManager.getInstance().getKeyboardHandler().getKeyCode(buttonName);

            } catch (NumberFormatException nfe) {
                // A malformed number leaves the button with an empty region and no key code; only
                // a message is printed.
                System.err.println(nfe);
                System.err.println("Bad number definition in property file:");
                System.out.println("'"+buttonProperty+"'");
            }

        } else if (buttonID.indexOf("button.") > -1) {
        	// Ids reach this branch through indexOf, so "external.button." ids land here too.
        	// Sticky prefixes are tested before their plain forms. Otherwise
        	// "external.button.sticky.fire" would be named "sticky.fire" instead of "fire".
        	if (buttonID.startsWith("button.sticky.")) {
        		buttonName = buttonID.substring("button.sticky.".length());
        		stickyButton = true;
        		} else if (buttonID.startsWith("external.button.sticky.")) {
        		buttonName = buttonID.substring("external.button.sticky.".length());
        		stickyButton = true;
        		} else if (buttonID.startsWith("external.button.")) {
        		buttonName = buttonID.substring("external.button.".length());
        		} else {
        		buttonName = buttonID.substring("button.".length());
        		}

        	String buttonProperty = props.getProperty(buttonID);
            
        	int[] zone = null;
        	try {
        		zone = Decode.parseIntList(buttonProperty, null);    
        		
        		if(zone.length == 4) {
        			activeRegion = new Rectangle(zone[0], zone[1], zone[2], zone[3]);
        		}else if (zone.length > 4 && zone.length % 2 == 0 ) {
                	// to the java.awt.Polygon
                	int [] xPoints = new int[zone.length / 2];
                	int [] yPoints =  new int[zone.length / 2];
                	int nPoints = zone.length / 2;
                	// from [x0,y0, x1,y1,..., xn,yn]
                	//  to  [x0, x1, ..., xn]
                	//      [y0, y1, ..., yn]
                	for(int i = 0; i < zone.length; i+=2)
                	{
                		xPoints[i / 2] = zone[i];
                		yPoints[i / 2] = zone[i + 1];
                	}
                	
                	activeRegion = new Polygon(xPoints, yPoints, nPoints);
                }
        		
        		displayedRegion = activeRegion;
        		// The key code comes from the keyboard mapping by name, not from the property.
        		// updateKeyCode refreshes it on every press.
        		keyCode = KeyboardManager.getInstance().getKeyboardHandler().getKeyCode(buttonName);
        		
        	} catch (NumberFormatException nfe) {
        		System.err.println(nfe);
        		System.err.println("Bad number definition in property file:");
        		System.out.println("'"+buttonProperty+"'");
        	}
        }
        
    } 

    /**
     * This method records the new key code associated with the current button,
     * and is used to reflect changes to the keyboard mapping.
     */
    private void updateKeyCode() {
        keyCode =
            KeyboardManager.getInstance().getKeyboardHandler().getKeyCode(buttonName);
    }

    private void keyPressed(InputEvent e) {
        DeviceEventManager.getInstance().getEventDispatcher().
            keyPressed(keyCode, e);
        if (beep == null) {
            beep = new ButtonSoundImpl(buttonName, properties);
        }
        beep.play("press");
    }

    private void keyRepeated(InputEvent e) {
        // Repeat is sent only when bit 0x8 of display parameter 5 is set; otherwise the call does
        // nothing.
        if ((GraphicsBridge.getDisplayParams()[5] & SUPPORTS_REPEAT) != 0) {
            DeviceEventManager.getInstance().getEventDispatcher().
                keyRepeated(keyCode, e);
        }
    }

    private void keyReleased(InputEvent e) {
        DeviceEventManager.getInstance().getEventDispatcher().
            keyReleased(keyCode, e);
        if (beep == null) {
            beep = new ButtonSoundImpl(buttonName, properties);
        }
        beep.play("release");
    }

    /**
     * Every state change repaints, so the drawn button follows the current state.
     */
    private void setState(ButtonState s) {
        this.state = s;
        repaint();
    }

    private void setStates(ButtonState[] s){
        this.states = s;
    }
    private ButtonState[] getStates(){
        return this.states;
    }
    private boolean getStickyButton(){
        return this.stickyButton;
    }
    private void setActiveStickyButton(boolean b){
        // Writes the static flag through the instance, which affects every button.
        this.activeStickyButton = b;
    }

    public void paint(Graphics g) {
        state.paint(this, g);
    }
    private void repaint() {
        // In fullscreen only buttons flagged paintAtFullscreen are redrawn.
        if(!isFullscreen || paintAtFullscreen) {
            device.repaintNow(displayedRegion);
        }
    }

    /**
     * This method returns the keycode associated with the emulated device key.
     *
     * @return keycode of the emulated device key.
     */
    public int getButtonID() {
        return keyCode;
    }

    /**
     * Set-like append. Null gives a one-element array, a value already present returns the same
     * array, and anything else returns a copy one longer. Example: [3, 5] plus 5 stays [3, 5];
     * plus 7 gives [3, 5, 7].
     */
    private static int[] addInt(int[] arr, int i) {
        if (arr == null) {
            return new int[] {i};
        }
        
        for (int j = 0; j < arr.length; j++) {
            if (arr[j] == i) {
                return arr;
            }
        }
        
        int[] newInt = new int[arr.length + 1];
        System.arraycopy(arr, 0, newInt, 0, arr.length);
        newInt[arr.length] = i;
        return newInt;
    }

    /**
     * Same rules as addInt, for characters.
     */
    private static char[] addChar(char[] arr, char c) {
        if (arr == null) {
            return new char[] {c};
        }
        
        for (int j = 0; j < arr.length; j++) {
            if (arr[j] == c) {
                return arr;
            }
        }
        
        char[] newChar = new char[arr.length + 1];
        System.arraycopy(arr, 0, newChar, 0, arr.length);
        newChar[arr.length] = c;
        return newChar;
    }

    /**
     * This method adds a keytrigger to the button.
     *
     * @param keycode  The key trigger
     */
    public void addKeyCodeTrigger(int keycode) {
        keyTriggers = addInt(keyTriggers, keycode);
    }

    /**
     * This method adds a character trigger to the button.
     *
     * @param chars keychar to add
     */  
    public void addKeyCharTriggers(char[] chars) {
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                charTriggers = addChar(charTriggers, chars[i]);
            }
        }
    }

    private static boolean containsTrigger(int[] arr, int val) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == val) {
                    return true;
                }
            }    
        }
        return false;
    }

    private static boolean containsCharTrigger(char[] arr, char val) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == val) {
                    return true;
                }
            }    
        }
        return false;
    }

    /**
     * This method Returns the button's name.
     *
     * @return button name of the emulated device key.
     */
    public String getName()
    {
        return buttonName;
    }
    
    
    public boolean inOldActiveRegion(int x, int y)
    {
    	// oldActiveRegion stays null until setRegion(false) hides the button.
    	if(oldActiveRegion == null)
    		return false;
    	
    	return oldActiveRegion.contains(x, y);
    }

    /**
     * This method checks whether a button is in an active region.
     *
     * @param x  The x location
     * @param y  The y location   
     * @return true if region is an active region
     */    
    public boolean inActiveRegion(int x, int y) {
        // A hidden button has an empty shape here, so no point is inside it.
        return activeRegion.contains(x, y);
    }
    public Cursor getActiveCursor() {
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    public boolean accept(KeyEvent e) {
        debug.println(3, "Event {0} received by {1}", e, this);
        return state.accept(this, e);
    }
    public boolean accept(MouseEvent e, int x, int y) {
        debug.println(4, "Event {0} received by {1}", e, this);
        // Recomputed before dispatch because the states decide on pointerInRegion rather than on
        // the event's coordinates.
        pointerInRegion = inActiveRegion(x, y);
        return state.accept(this, e);
    }
    
    protected void setRegion(boolean activeRegion)
    {
    	// Only hiding is handled; true leaves the region as it is. The empty replacement keeps the
    	// shape's type. Shapes other than Rectangle and Polygon stay unchanged.
    	if(!activeRegion)	// if set to false, hide the button
    	{
    		oldActiveRegion = this.activeRegion;
            // set the active region to empty
    		if(this.activeRegion instanceof Rectangle)
    			this.activeRegion = new Rectangle();
    		if(this.activeRegion instanceof Polygon)
    			this.activeRegion = new Polygon();
    	}
    }
    
    protected Shape getActiveRegion()
    {
    	return this.activeRegion;
    }
    
    private static String rect(Rectangle r) {
	return "("+ r.x + ", " +r.y+")"+ ", "+ r.width + "x" + r.height;
    }

    public String toString() {
        return getClass().getName()
            + "[id=" + keyCode
            + ", displayed at " + rect(activeRegion.getBounds())
            + ", state=" + state
            + "]";
    }

    /**
     * Idle button: a press inside the region arms it, and a move inside highlights it.
     */
    private static class DefaultButtonState implements ButtonState{
        public boolean accept(Button b, MouseEvent e) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                if (b.pointerInRegion) 
                {
                	// A sticky button is refused while any sticky button is held. Otherwise this
                	// button switches to the sticky table and takes the shared flag.
                	if (b.getStickyButton()) {
                		if ( b.activeStickyButton ) {
                			return false;
                		} else {
                			b.setStates(ButtonState.stickyStates);
                			b.setActiveStickyButton(true);
                		}
                	}
                    // Refreshed first so the press carries the current mapping.
                    b.updateKeyCode();
                    b.keyPressed(e);
                    b.keyRepeated(e);             
                    // Index 2 is ARMED_MOUSE in both tables.
                    b.setState(b.states[2]);
	            return true;
                }
                break;

            case MouseEvent.MOUSE_MOVED:
                if (b.pointerInRegion) {
                    b.setState(b.states[1]);
                }
                break;
            }
            return false;
        }

        public boolean accept(Button b, KeyEvent e) {
            int key = e.getKeyCode();
            // Only keys registered with addKeyCodeTrigger arm the button. states[3] is ARMED_KEY,
            // or ARMED_MOUSE under the sticky table.
            if (e.getID() == KeyEvent.KEY_PRESSED &&
                containsTrigger(b.keyTriggers, key))
            {
                b.updateKeyCode();
                b.keyPressed(e);
                b.keyRepeated(e);
                b.setState(b.states[3]);
                return true;
            } else {
                return false;
            }
        }

        public void paint(Button b, Graphics g) {
        }

        public String toString() {
            return "ButtonState.DEFAULT";
        }
    };

    private static class HighlightedButtonState implements ButtonState{
        public boolean accept(Button b, MouseEvent e) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // A press from the highlighted state behaves exactly like one from DEFAULT.
                return DEFAULT.accept(b, e);
            case MouseEvent.MOUSE_MOVED:
                if (!b.pointerInRegion) {
                    b.setState(b.states[0]);
                }
                break;
            }
            return false;
        }

        public boolean accept(Button b, KeyEvent e) {
            return DEFAULT.accept(b, e);
        }

        public void paint(Button b, Graphics g) {
            // Works on a copy so the clip set below does not carry over to the caller's Graphics.
            Graphics gg = g.create();
            
            debug.println(3, "Drawing highlighted {0}", b);
    		
        	Rectangle rect = b.displayedRegion.getBounds();
        	
        	if (b.displayedRegion instanceof Rectangle) {        		
                gg.setClip(((Rectangle)b.displayedRegion).x * scale, 
                		((Rectangle)b.displayedRegion).y * scale,
                		((Rectangle)b.displayedRegion).width * scale,
                		((Rectangle)b.displayedRegion).height * scale);
            } else if (b.displayedRegion instanceof java.awt.Polygon) {
                int[] xpoints = ((Polygon)b.displayedRegion).xpoints;
        		int[] ypoints = ((Polygon)b.displayedRegion).ypoints;
        		
        		int[] newXPoints = new int[xpoints.length];
        		int[] newYPoints = new int[xpoints.length];
        		 
                for (int i = 0; i < xpoints.length; i++)
                {
                	newXPoints[i] = xpoints[i] * scale;
                	newYPoints[i] = ypoints[i] * scale;
                }
            		
        		gg.setClip(new Polygon(newXPoints, newYPoints, xpoints.length));
            }                        	
        	
            // The source rectangle is in unscaled image pixels and the destination in scaled ones.
            // Example: scale 2 and bounds (10, 20, 30x40) copy image area (10, 20)-(40, 60) to
            // screen (20, 40)-(80, 120). A Polygon clip limits the drawing to the shape's outline.
            gg.drawImage(b.device.getHighlightedImage(),              	
                    rect.x * scale, rect.y * scale, (rect.width + rect.x) * scale, (rect.height + rect.y) * scale,
                    rect.x, rect.y, rect.width + rect.x, rect.height + rect.y, b.device);
            gg.dispose();
        }

        public String toString() {
            return "ButtonState.HIGHLIGHT";
        }
    };

    /**
     * Painting shared by both armed states. It uses the pressed image with the same clipping and
     * scaling as the highlighted state.
     */
    static abstract class ArmedState implements ButtonState{
        public void paint(Button b, Graphics g) {
        	debug.println(3, "Drawing armed {0}", b);
        	
            Graphics gg = g.create();
        	Rectangle rect = b.displayedRegion.getBounds();
        	
        	if (b.displayedRegion instanceof Rectangle) {        		
                gg.setClip(((Rectangle)b.displayedRegion).x * scale, 
                		((Rectangle)b.displayedRegion).y * scale,
                		((Rectangle)b.displayedRegion).width * scale,
                		((Rectangle)b.displayedRegion).height * scale);
            } else if (b.displayedRegion instanceof java.awt.Polygon) {
                int[] xpoints = ((Polygon)b.displayedRegion).xpoints;
        		int[] ypoints = ((Polygon)b.displayedRegion).ypoints;
        		
        		int[] newXPoints = new int[xpoints.length];
        		int[] newYPoints = new int[xpoints.length];
        		 
                for (int i = 0; i < xpoints.length; i++)
                {
                	newXPoints[i] = xpoints[i] * scale;
                	newYPoints[i] = ypoints[i] * scale;
                }
            		
        		gg.setClip(new Polygon(newXPoints, newYPoints, xpoints.length));
            }
        	
            gg.drawImage(b.device.getPressedImage(), rect.x * scale, rect.y * scale, (rect.width + rect.x) * scale, (rect.height + rect.y) * scale,
            		rect.x, rect.y, (rect.width + rect.x), (rect.height + rect.y), b.device);
            gg.dispose();
        }
        public String toString() {
            return "ButtonState.ARMED";
        }
    };

    private static class ArmedMouseState extends ArmedState{
        public boolean accept(Button b, MouseEvent e) {
            switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                // A second press on a held sticky button sends another press, returns to the
                // regular table and frees the shared flag. The following release then goes through
                // the normal path and releases the key.
                if (b.pointerInRegion) {
                    b.updateKeyCode();
                    b.keyPressed(e);
                    b.keyRepeated(e);
                    b.setStates(ButtonState.regularStates);
                    b.setActiveStickyButton(false);
                    b.setState(b.states[2]);       
                    return true;
                }
                break;

            case MouseEvent.MOUSE_RELEASED:
                // While sticky, the release of the first click is refused and the key stays
                // pressed.
                if(b.getStates() == ButtonState.stickyStates){
                    return false;
                }
                b.keyReleased(e);
                if (b.pointerInRegion) {
                    b.setState(b.states[1]);
                } else {
                    b.setState(b.states[0]);
                }            
                return true;

            case MouseEvent.MOUSE_MOVED:
            case MouseEvent.MOUSE_DRAGGED:
                // A held sticky button ignores pointer movement but still accepts the event.
                if(b.getStates() == ButtonState.stickyStates){
                    return true;
                }
                // Leaving the region while pressed releases the key.
                if (!b.pointerInRegion) {
                    b.keyReleased(e);
                    b.setState(b.states[0]);       
                    return true;
                }
                break;
            }
            return false;
        }

        public boolean accept(Button b, KeyEvent e) {
            return false;
        }
    };

    private static class ArmedKeyState extends ArmedState{

        /**
         * Mouse events are ignored while a key holds the button.
         */
        public boolean accept(Button b, MouseEvent e) {
            return false;
        }

        public boolean accept(Button b, KeyEvent e) {
            int key = e.getKeyCode();
            if (e.getID() == KeyEvent.KEY_RELEASED &&
                containsTrigger(b.keyTriggers, key))
            {
                b.keyReleased(e);
                if (b.pointerInRegion) {
                    b.setState(b.states[1]);
                } else {
                    b.setState(b.states[0]);
                }            
                return true;
            } else {
                try {
                    // A typed character in the trigger set is accepted (true) without further
                    // action.
                    if (e.getID() == KeyEvent.KEY_TYPED &&
                        containsCharTrigger(b.charTriggers, e.getKeyChar()))
                    {
                        return true;
                    } else {
                        return false;
                    }
                } catch (NullPointerException npe) {
                    return false;
                }
            }
        }
    };
}
