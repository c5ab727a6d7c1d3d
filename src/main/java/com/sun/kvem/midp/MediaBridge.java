/*
 * Plays emulator alert sounds and the vibration alert by numeric type. One AlertType per type is
 * kept in static fields that getAlert fills on first use under the class lock. playAlertSound
 * plays on the caller's thread and returns the alert's result, or false for a type outside 1 to 6;
 * emuPlayAlertSound does the same on a new thread. playVibrationSound drives the type 6 alert,
 * whose state changes reach the device's vibration indicator through a shared listener, and
 * cleanBridge closes whichever alerts were created.
 */
package com.sun.kvem.midp;

import com.sun.kvem.EMDevice;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.Debug;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MediaBridge.java: plays the alert sounds and the vibration, keeping one
 * cached alert per type.
 */

public class MediaBridge {
    
    /** debug tracer */
    private static final Debug debug =
	Debug.create(MediaBridge.class);
    
    private static AlertType ALERT_INFO = null;
    
    private static AlertType ALERT_WARNING = null;
    
    private static AlertType ALERT_ERROR = null;
    
    private static AlertType ALERT_ALARM = null;
    
    private static AlertType ALERT_CONFIRMATION = null;
    
    private static AlertType VIBRATION = null;
    
    /**
     * Read once at class load; the screen's component must be an EMDevice or class initialization
     * fails with a ClassCastException.
     */
    private static EMDevice device =
	(EMDevice)Screen.getInstance().getComponent();
    
    private static VibrationChangedListener vibrationChangedListener =
	new VibrationChangedListener();
    
    public static boolean playAlertSound(int type) {
	debug.println(2, "Play alert sound type {0}", type);
	
	AlertType alert = getAlert(type);
	if (alert != null) {
	    return alert.playAlert();
	}
	return false;
    }
    
    public static void emuPlayAlertSound(final int type) {
	debug.println(2, "emuPlay alert sound type {0}", type);
	// A fresh thread per call lets the caller return at once; the boolean from playAlertSound is
	// dropped.
	new Thread() {
	    public void run() {
		playAlertSound(type);
	    }
	}.start();
    }

    
    /**
     * Plays the vibration for the given duration; a duration of 0 only
     * resets the duration.
     */
    public static boolean playVibrationSound(int duration) {
	debug.println(2, "Play vibration sound for {0} ms", duration);
	
	// Type 6 is the vibration slot in getAlert.
	final AlertType alert = getAlert(6);
	
	if (alert != null) {
    	    // A non-zero duration starts playback on its own thread, so the method returns true
    	    // without waiting for the vibration to end.
    	    if (duration != 0) {
    		alert.setDuration(duration);
    		
    		((SoundAlert)alert).setListener(vibrationChangedListener);

    		new Thread() {
    		    public void run() {
    			alert.playAlert();
    		    }
    		}.start();
    		
    	    } else {
    		alert.setDuration(duration);
    	    }
    	    
	    return true;
	}
	
	return false;
    }
    
    public static void cleanBridge() {
	debug.trace(2);
	
	if (ALERT_INFO != null) {
	    ALERT_INFO.close();
	}
	if (ALERT_WARNING != null) {
	    ALERT_WARNING.close();
	}
	if (ALERT_ERROR != null) {
	    ALERT_ERROR.close();
	}
	if (ALERT_ALARM != null) {
	    ALERT_ALARM.close();
	}   
	if (ALERT_CONFIRMATION != null) {
	    ALERT_CONFIRMATION.close();
	}
	if (VIBRATION != null) {
	    VIBRATION.close();
	}
    }
    
    /**
     * Returns the cached alert for the type, creating it on first use.
     */
    private synchronized static AlertType getAlert(int type) {
	// Because this method is synchronized, two threads asking for the same type at once still get
	// a single shared instance.
	switch (type) {
	case 1:
	    if (ALERT_INFO == null) {
		ALERT_INFO = AlertType.getAlert(type);
	    }
	    return ALERT_INFO;
	    
	case 2:
	    if (ALERT_WARNING == null) {
		ALERT_WARNING = AlertType.getAlert(type);
	    }
	    return ALERT_WARNING;
	    
	case 3:
	    if (ALERT_ERROR == null) {
		ALERT_ERROR = AlertType.getAlert(type);
	    }
	    return ALERT_ERROR;
	    
	case 4:
	    if (ALERT_ALARM == null) {
		ALERT_ALARM = AlertType.getAlert(type);
	    }
	    return ALERT_ALARM;
	    
	case 5:
	    if (ALERT_CONFIRMATION == null) {
		ALERT_CONFIRMATION = AlertType.getAlert(type);
	    }
	    return ALERT_CONFIRMATION;
	    
	case 6:
	    if (VIBRATION == null) {
		VIBRATION = AlertType.getAlert(type);
	    }
	    return VIBRATION;
	    
	default:
	    debug.println(2, "No sound for type {0}", type);
	    break;
	}
	
	return null;
    }
    
    /**
     * This class is listener which is used to change vibration component 
     * status
     */
   private static class VibrationChangedListener implements ChangeListener {
	public VibrationChangedListener() {}
	public void stateChanged(ChangeEvent e) {
	    // The event source must be a Boolean, taken as the indicator's on or off state.
	    device.setVibrationIndicator(((Boolean)e.getSource()).booleanValue());
	}
    }
}
