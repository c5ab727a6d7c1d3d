package com.sun.kvem.midp;

import com.sun.kvem.environment.Debug;

import java.awt.event.InputEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Collects popup elements one at a time, then shows them as one popup. When no popup is open, a
 * dummy that ignores keys stands in.
 */
public class PopupChoiceGroupManager {
    
    /** debugger */
    private static final Debug debug = Debug.create(PopupChoiceGroupManager.class);
    
    /** new popup element set */
    private static boolean newPopupElementSet = true;

    /** dummy popup choice group */
    private static PopupChoiceGroup dummy = new DummyPopupChoiceGroup();

    /** popup choice group */
    private static PopupChoiceGroup popup = dummy;
    
    /** last popup  */
    private static PopupChoiceGroup lastPopup = dummy;
    
    /** string */
    private static List strings;
    
    /** image */
    private static List images;
    
    /** custmized Task implements Runnable */
    private static ClosePopupElementsSetTask closePopupElementsSetTask;
    
    /** hidden constructor */
    private PopupChoiceGroupManager() {}
    
    public synchronized static PopupChoiceGroup getPopupHandler() {
	return popup;
    }
    
    public static void addPopupElement(
	    String s, int image, int rowWidth, int rowHeight) {
	
	debug.println(3, "Add element: {0}, image: {1}", s, image);
	debug.println(3, "             width: {0}, height: {1}",
		rowWidth, rowHeight);
	
	// The first add after a close starts new lists. Later adds append until closePopupElementsSet
	// runs.
	if (newPopupElementSet) {
	    strings = new ArrayList(5);
	    images = new ArrayList(5);
	    newPopupElementSet = false;
	}
	
	strings.add(s);
	// An image id of 0 means no image. Adding null keeps images aligned by index with strings.
	if (image != 0) {
	    images.add(new PopupChoiceGroup.ImageInfo(image, rowWidth, rowHeight));
	} else {
	    images.add(null);
	}
    }
    
    public synchronized static void closePopupElementsSet(int selectedElem, int xAbsolute, 
	    int yAbsolute, int mainWidth, int mainHeight, int setWidth,
	    boolean textDirection, boolean isRTL) {
	// Marks the collected set as finished so the next add starts fresh lists.
	newPopupElementSet = true;
	
	popup = new DefaultPopupChoiceGroup();
	lastPopup = popup;
	popup.showPopupChoiceGroup(strings, images, selectedElem, xAbsolute,
		yAbsolute, mainWidth, mainHeight, setWidth, textDirection, isRTL);
    }
    
    /**
     * Reading the selection also dismisses: the shown popup leaves the screen and popup falls back
     * to the dummy, but the index comes from the last shown popup. Before any popup is shown, the
     * dummy returns 0.
     */
    public synchronized static int getPopupSelectionIndex() {
	lastPopup.hidePopupChoiceGroup();
	popup = dummy;
	return lastPopup.getPopupSelectionIndex();
    }
    
    /**
     * Takes the shown popup off the screen and swaps the handler. lastPopup keeps the shown popup,
     * so its selection stays readable.
     */
    public static void hidePopupChoiceGroup() {
	lastPopup.hidePopupChoiceGroup();
	popup = dummy;
    }
    
    private static class DummyPopupChoiceGroup implements PopupChoiceGroup {
	public void showPopupChoiceGroup(
		List string,
		List image, 
		int selectedElem,
		int xAbsolute,
		int yAbsolute,
		int mainWidth,
		int maninHeight,
		int setWidth,
		boolean textDirection,
		boolean isRTL) {}
	
	public int getPopupSelectionIndex() {
	    return 0;
	}
	
	public void hidePopupChoiceGroup() {}
	
	public boolean keyPressed(int keyCode, InputEvent e) {
	    return false;
	}
	
	public boolean keyReleased(int keyCode, InputEvent e) {
	    return false;
	}
	
	public boolean keyRepeated(int keyCode, InputEvent e) {
	    return false;
	}
	
	public boolean keyTyped(char keyChar, InputEvent e) {
	    return false;
	}
    }

    /**
     * This class is parameter holder class for operation synClosePopupElementsSet
     */
    private static class ClosePopupElementsSetTask implements Runnable {
	/** selected element */
	private int selectedElem;
	
	/** xAbsolute */
	private int xAbsolute;
	
	/** yAbsolute */
	private int yAbsolute;
	
	/** mainWdith */
	private int mainWdith;
	
	/** mainHeight */
	private int mainHeight;
	
	/** setWidth */
	private int setWidth;
	
	/** textDirection */
	private boolean textDirection;
	
	/** isRTL */
	private boolean isRTL;
	
	public ClosePopupElementsSetTask() {}
	
	public void setParams(int selectedElem, int xAbsolute, int yAbsolute, 
		int mainWdith, int mainHeight, int setWidth, boolean textDirection,
		boolean isRTL) {

	    this.selectedElem = selectedElem;
	    this.xAbsolute = xAbsolute;
	    this.yAbsolute = yAbsolute;
	    this.mainWdith = mainWdith;
	    this.mainHeight = mainHeight;
	    this.setWidth = setWidth;
	    this.textDirection = textDirection;
	    this.isRTL = isRTL;
	}
	
	/**
	 * Runs on the Swing event thread through invokeAndWait.
	 */
	public synchronized void run() {
	    closePopupElementsSet(selectedElem, xAbsolute, yAbsolute, mainWdith,
		    mainHeight, setWidth, textDirection, isRTL);
	}
    }
    
    public static void synClosePopupElementsSet(int selectedElem, int xAbsolute, 
	    int yAbsolute, int mainWdith, int mainHeight, int setWidth,
	    boolean textDirection, boolean isRTL) {
	// One task instance is reused, with setParams called before each run.
	if (closePopupElementsSetTask == null) {
	    closePopupElementsSetTask = new ClosePopupElementsSetTask();
	}

	closePopupElementsSetTask.setParams(selectedElem, xAbsolute, yAbsolute,
		mainWdith, mainHeight, setWidth, textDirection, isRTL);

	// Blocks until the popup is shown on the event thread. Interruption and exceptions from the
	// task are swallowed.
	try {
	    SwingUtilities.invokeAndWait(closePopupElementsSetTask);
	} catch (InterruptedException ex) {
	} catch (InvocationTargetException ex) {}
    }
}
