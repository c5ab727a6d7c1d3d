/*
 * Runs a MIDP application inside a desktop window: run() installs a Substance theme, creates
 * extension modules, loads the properties and optional descriptor into Device, builds the device
 * frame and menus, then starts the VM on a separate thread and blocks on the done semaphore. The
 * VM thread builds the VM's switches in prepareWrapperArgv, which also picks a storage manager,
 * and signals done when runKVM returns; closing the window queues a quit event and signals done
 * itself after TIMEOUT. Static fields hold the frame, device view, menu actions and semaphore that
 * run, the listeners and the VM thread share. Program state moves one step at a time through an
 * ordered ladder, and each step sends a state event to the extension modules.
 */
package com.sun.kvem.midp;

import com.sun.kvem.Device;
import com.sun.kvem.DeviceEventManager;
import com.sun.kvem.EMDevice;
import com.sun.kvem.KVMBridge;
import com.sun.kvem.KVMDeviceInterface;
import com.sun.kvem.KeyboardManager;
import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.DevicePropertyManager;
import com.sun.kvem.environment.Emulator;
import com.sun.kvem.environment.ModulesRegistry;
import com.sun.kvem.environment.PropertiesFile;
import com.sun.kvem.environment.Resources;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.extension.DefaultExtensionManager;
import com.sun.kvem.extension.EmulatorEvent;
import com.sun.kvem.extension.EventMulticaster;
import com.sun.kvem.extension.ExtensionModule;
import com.sun.kvem.extension.ModuleFinder;
import com.sun.kvem.externalevents.SprintBridge;
import com.sun.kvem.externalevents.SystemStatesProperties;
import com.sun.kvem.externalevents.VmUpEventListener;
import com.sun.kvem.pim.PIMBridge;
import com.sun.kvem.plaf.LG.LGSkinUtils;
import com.sun.kvem.toolbar.ApiSettings;
import com.sun.kvem.util.AboutDialog;
import com.sun.kvem.util.ActionImpl;
import com.sun.kvem.util.FileUtils;
import com.sun.kvem.util.StringArrayUtils;
import com.sun.kvem.util.ToolkitResources;
import com.sun.kvem.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.theme.SubstanceTheme;

/**
 * This class implements the <code>Emulator</code> interface to emulate
 * MIDP on a desktop computer.
 */
public class MIDP implements Emulator {
    /**
     * The one device window, assigned only in run; the static listeners and injectPauseEvent
     * dereference it, so they can work only after run has built it.
     */
    private static DeviceFrame frame;
    /**
     * Starts at zero, so done.waitFor() in run blocks until either the VM thread or the
     * window-close shutdown thread calls signal.
     */
    private static Semaphore done = new Semaphore(0);
    /**
     * Exit code returned by runKVM; written on the VM thread before it signals done, and returned
     * by run after the wait.
     */
    private static int rc = 0;
    private static Debug debug = Debug.create(MIDP.class);
    /**
     * Milliseconds the shutdown thread sleeps after a window close before it forces done, giving
     * the VM that long to exit on its own.
     */
    private static final int TIMEOUT = 3000; // 3 seconds
    /**
     * Created in the DeviceFrame constructor; openDoubleScreenWin returns early while it is still
     * null.
     */
    private static EMDevice deviceView;
    /**
     * Receives the extension manager's multicaster in createExtensions; sendStateEvent dispatches
     * every program-state event through it.
     */
    private EventMulticaster multicaster = new EventMulticaster();
    /**
     * Assigned inside prepareWrapperArgv on the VM thread, either by manageStorage or as a
     * UserSpecifiedStorageManager, and cleaned up at the end of run.
     */
    private StorageManager storageManager;
    
    /**
     * Built lazily by AboutListener.loadDialog and disposed by DeviceFrame.exit before the close
     * event is sent.
     */
    private static JDialog aboutDialog;
    
    /**
     * Set in run from kvem.webemulator before the frame is built; when true the MIDlet menu is
     * left out, pause requests are ignored and the frame title and position come from webemulator
     * properties.
     */
    private static boolean isWebEmulator = false;

    /*
     * Resource key that, when true, suppresses the emulator menu bar.
     */
    public static final String INCOMING_EXLUDE = 
	        "incoming.call.exclude";
    
    /* Detect Linux OS */
    public static final String OS_NAME = "os.name";
    /**
     * True when os.name contains "Linux"; DeviceFrame.pack then uses packFix for non-resizable
     * frames.
     */
    public static final boolean IS_LINUX = System.getProperty(OS_NAME, "")
	.indexOf("Linux") != -1;
    /**
     * True when os.name contains "SunOS"; a missing os.name makes both checks false because the
     * default is an empty string.
     */
    public static final boolean IS_SUNOS = System.getProperty(OS_NAME, "")
	.indexOf("SunOS") != -1;
    
    /*
     * A cache to tracking, whether the application is the OTA or not ...
     */
    public static boolean isOTA = false;
    
    /**
     * Created only by setMenuBar when not in web-emulator mode; slot 1 always holds the current
     * pause or resume item, which updateMenuBar and the VM thread replace.
     */
    public static JMenu midletMenu;
    
    /**
     * Pause action with its own label and tooltip; the VM thread swaps it in for pauseAction when
     * jammode is set and the mvm property is "true".
     */
    private static ActionImpl pauseMvmAction;
    
    /**
     * Build the midlet menu
     */
    private static ActionImpl midletMenuAction,
                              eventGenAction,
                              pauseAction,
                              doubleScreenAction,
                              screenCaptureAction,
                              resumeAction,
                              currentAction,
                              exitAction,
                              helpMenuAction,
                              viewMenuAction,
                              alwaysOnTopAction,
                              aboutAction;
    /**
     * Check box bound to alwaysOnTopAction; AlwaysOnTopListener reads its state on each toggle.
     */
    private static JCheckBoxMenuItem alwaysOnTopMenuItem;
    
	//set icons to always on top menu.
	private static ImageIcon alwaysOnTopOn;
	/**
	 * Icon for the unchecked state; alwaysOnTopOn is shown while the frame is kept on top.
	 */
	private static ImageIcon alwaysOnTopOff;

    /* Program states */
    private static final int STATE_INIT = 0;
    /**
     * The states are ordered by value, and setProgramState relies on that order to step one value
     * at a time.
     */
    private static final int STATE_IN_SESSION = 1;
    private static final int STATE_IN_EXECUTION = 2;
    private static final int STATE_IN_MIDLET = 3;

    /**
     * Each action takes its label, its mnemonic and its tooltip from the resource bundle; the
     * mnemonic is the first character of the shortcut string, so every shortcut resource must be
     * non-empty or charAt(0) throws during class initialization.
     */
    private static void initMenuActions() {
        midletMenuAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.MIDLET"),
            ToolkitResources.getString("MIDLET.MIDLET_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.MIDLET_TOOLTIP"));
        eventGenAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.EVENT_GEN"),
            ToolkitResources.getString("MIDLET.EVENT_GEN_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.EVENT_GEN_TOOLTIP"));
        screenCaptureAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.SCREEN_CAPTURE"),
            ToolkitResources.getString("MIDLET.SCREEN_CAPTURE_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.SCREEN_CAPTURE_TOOLTIP"));
        pauseAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.PAUSE"),
            ToolkitResources.getString("MIDLET.PAUSE_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.PAUSE_TOOLTIP"));
        
        // Shares the pause shortcut resource, so both pause actions carry the same mnemonic.
        pauseMvmAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.MVM.PAUSE"),
            ToolkitResources.getString("MIDLET.PAUSE_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.MVM.PAUSE_TOOLTIP"));
        
        resumeAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.RESUME"),
            ToolkitResources.getString("MIDLET.RESUME_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.RESUME_TOOLTIP"));
        // Tracks which of pause and resume sits in menu slot 1; updateMenuBar flips it on each
        // call.
        currentAction = pauseAction; // initialized at pause
        exitAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.EXIT"),
            ToolkitResources.getString("MIDLET.EXIT_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.EXIT_TOOLTIP"));
        helpMenuAction =
            new ActionImpl(ToolkitResources.getString("HELP"),
                ToolkitResources.getString("HELP_SHORTCUT").charAt(0),
                ToolkitResources.getString("HELP"));
        viewMenuAction =
            new ActionImpl(ToolkitResources.getString("VIEW.VIEW"),
            ToolkitResources.getString("VIEW.VIEW_SHORTCUT").charAt(0),
            ToolkitResources.getString("VIEW.VIEW_TOOLTIP"));
        
        //set icons to always on top menu
        alwaysOnTopOn = new ImageIcon(ToolkitDirs.API + "checkbox_on.png");
        alwaysOnTopOff = new ImageIcon(ToolkitDirs.API + "checkbox_off.png");
        // Starts with the "off" icon, matching the unchecked state of the new check box item.
        alwaysOnTopAction = new ActionImpl(
        		ToolkitResources.getString("VIEW.ALWAYS_ON_TOP"),
                ToolkitResources.getString("VIEW.ALWAYS_ON_TOP_SHORTCUT").charAt(0),
                ToolkitResources.getString("VIEW.ALWAYS_ON_TOP_TOOLTIP"));
        alwaysOnTopAction.putValue(Action.SMALL_ICON, alwaysOnTopOff);
        // The item is created once here; setMenuBar adds it to the View menu and attaches the
        // listener.
        alwaysOnTopMenuItem = new JCheckBoxMenuItem(alwaysOnTopAction);
    }

    static {
        // Runs at class load, before run, so all actions except aboutAction exist when DeviceFrame
        // builds its menus; aboutAction is created in run because its label depends on the
        // web-emulator flag.
        initMenuActions();
        doubleScreenAction =
            new ActionImpl(ToolkitResources.getString("MIDLET.DOUBLE_SCREEN_SIZE"),
            ToolkitResources.getString("MIDLET.DOUBLE_SCREEN_SIZE_SHORTCUT").charAt(0),
            ToolkitResources.getString("MIDLET.DOUBLE_SCREEN_SIZE_TOOLTIP"));
    }

    /**
     * Opens the External Event Generator UI.
     */
    static class EventGenListener implements ActionListener {
        /**
         * Invoked from the MIDlet menu; openEventGenUI shows nothing when no event generator
         * window is available.
         */
        public void actionPerformed(ActionEvent ae) {
            openEventGenUI();
        }
    }
    
    /**
     * always-On-Top option under the "View" submenu
     */
    static class AlwaysOnTopListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
        	// The new check state is read from the event source, so this listener must only be
        	// attached to a JCheckBoxMenuItem or the cast fails.
        	boolean alwaysOnTopOption = 
            	((JCheckBoxMenuItem)ae.getSource()).getState();
        	
        	// The icon is swapped first so the menu matches the state, then the frame is put on
        	// top or released.
        	alwaysOnTopAction.putValue(Action.SMALL_ICON, 
        			alwaysOnTopOption ? alwaysOnTopOn : alwaysOnTopOff);
            frame.setAlwaysOnTop(alwaysOnTopOption);
        }
    }
    
    /**
     * The user selects pause from Midlet menu. Pause the application
     */
    static class pauseListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Value 1 is forwarded as the event value and then recorded by updateMenuBar as the
            // current pause/resume state.
            injectPauseEvent(1); // pause
        }
    }

    /**
     * The user selects resume from Midlet menu. Resume the application
     */
    static class resumeListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            // Value 2 is the same value MIDLET_CURRENT_PAUSE_RESUME_STATE starts at, so a resume
            // before any pause is ignored.
            injectPauseEvent(2); // resume
        }
    }

    /**
     * Opens Double Screen Size UI.
     */
    static class doubleScreenListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            openDoubleScreenWin();
        }
    }

    /**
     * Screen capture event listener
     */
    static class screenCaptureListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
           doScreenCapture();
        }
    }
    
    /**
     * Exit event listener
     */
    static class exitListener implements ActionListener {
	public void actionPerformed(ActionEvent ae) {
            // Goes through DeviceFrame.exit so menu exit runs the same window-closing handler as
            // the close button.
            frame.exit();
        }
    }

    /**
     * About dialog listener; the dialog is preloaded when the menu opens
     */
    static class AboutListener implements ActionListener, MenuListener , Runnable{
       /**
        * loadDialog builds the dialog if the menu preload has not yet done so, then the dialog is
        * shown.
        */
       public void actionPerformed(ActionEvent ae) {
	  loadDialog();
	  aboutDialog.setVisible(true);
       }
       public void menuCanceled(MenuEvent me) {}
       public void menuDeselected(MenuEvent me) {}
       public void menuSelected(MenuEvent me) {
	   // Each opening of the Help menu starts a fresh thread to build the dialog ahead of the
	   // click; loadDialog builds it only once, so later threads return at once.
	   new Thread(this, "About Listener").start();
       }
       /**
        * Synchronized on this listener, which setMenuBar creates once and registers for both the
        * menu and the action, so the preload thread and a click cannot build two dialogs.
        */
       private synchronized void loadDialog() {
	   if (aboutDialog == null) {
	       aboutDialog = new AboutDialog(frame, isWebEmulator);
	   }
       }
       public void run() {
	   loadDialog();
       }
    }

    /**
     * Always starts at STATE_INIT; setProgramState is the only code that changes it.
     */
    private int programState = STATE_INIT;

    /**
     * Opens the External Event Generator UI.
     */
    private static void openEventGenUI() {
        // A null window means no generator is available, and the call does nothing.
        JFrame egwin = ExternalEventGeneratorWin.getWindow();
        
        if (egwin == null) {
            return;
        }
        // The generator window takes the device frame's title and is placed beside it before being
        // shown.
        egwin.setTitle(frame.getTitle());
        WindowUtils.placeNextTo(egwin, frame);
        egwin.setVisible(true);
    }

    /**
     * Pop up the doubleScreen dialog on the scree, which will allow user
     * to see Screen in double size.
     */
    public static void openDoubleScreenWin() {
        if (deviceView == null) {
            return;
        }

        // The window is built once with the current device view and reused; it is kept above other
        // windows.
        if (doubleScreenWindow == null) {
            doubleScreenWindow = new DoubleScreenWin(deviceView);
	    doubleScreenWindow.setAlwaysOnTop(true);
        }

        // Packed on each opening so its size follows the device view before it is placed beside
        // the frame.
        doubleScreenWindow.pack();
        WindowUtils.placeNextTo(doubleScreenWindow, frame);
        doubleScreenWindow.setVisible(true);
    }

    /**
     * Disposed both by the window-closing handler and at the end of run, whichever runs while it
     * exists.
     */
    private static JFrame doubleScreenWindow = null;

    /**
     * format that returns current time and date in string
     * @return a string representing the current date and time
     */
    private static String getTimeAndDateString(){
        //GregorianCalendar provides an implementation of current time and date
        GregorianCalendar cal = new GregorianCalendar();
        
	//String.format is a convenient way for formatted output
	return String.format("%1$4d_%2$2d_%3$2d__%4$2d_%5$2d_%6$2d",
            cal.get(GregorianCalendar.YEAR),
            cal.get(GregorianCalendar.MONTH)+1,
	    cal.get(GregorianCalendar.DAY_OF_MONTH),
	    cal.get(GregorianCalendar.HOUR_OF_DAY),
	    cal.get(GregorianCalendar.MINUTE),
	    cal.get(GregorianCalendar.SECOND));
    }

    /**
     * function that does the screen capture and saves the image to file system
     */
    public static void doScreenCapture(){
	// Reads the emulated screen from GraphicsBridge, builds an image and writes it as PNG to the
	// capture directory; any failure is printed and no file is left open.
	FileOutputStream fileOutputStream = null;
	// The first two entries are taken as width and height and narrowed to short for the rectangle
	// passed to getBufferRGB32.
	int[] screenSizeResults = GraphicsBridge.getDisplayParams();
	short [] screenSize = new short[2];
	screenSize[0] = (short)screenSizeResults[0];
	screenSize[1] = (short)screenSizeResults[1];

	// Requests 32-bit RGB pixels for the whole screen, from (0,0) to width by height.
	ByteBuffer bb = GraphicsBridge.getBufferRGB32(0, 
	    new short[]{0, 0, screenSize[0], 
	    screenSize[1]});
    	
	// Rewinding makes the int view start at the first byte; each four bytes then form one pixel in
	// the buffer's byte order.
	bb.rewind();	
	IntBuffer ib = bb.asIntBuffer();	
	// Sized by the capacity of the int view, that is a quarter of the byte count; a 240 by 320
	// screen gives 76800 ints.
	int[] pixelData = new int[ib.capacity()];
	ib.get(pixelData);	
	// Offset 0 and scan length equal to the width, so row r starts at index r times width; pixels
	// use the default RGB colour model.
	MemoryImageSource imageSource = new MemoryImageSource(
	    screenSize[0], 
	    screenSize[1], 
	    pixelData, 0, screenSize[0]);
		
	// The frame is only used as a component to call createImage on and is not shown.
	JFrame j = new JFrame();		
       
	Image screenImage = j.getContentPane().createImage(imageSource);
	// Drawn into a TYPE_INT_RGB image so ImageIO has a BufferedImage to encode; any alpha in the
	// pixels is dropped.
	BufferedImage bimage = new BufferedImage(
	    screenSize[0],
	    screenSize[1], 
	    BufferedImage.TYPE_INT_RGB);
	bimage.getGraphics().drawImage(screenImage, 0, 0, null);
	
	try{
	    // A null or empty capture.dir device property falls back to the session directory.
	    String capturePath = Device.getProperty(
                "general.screen.capture.dir");
	    if (capturePath == null || capturePath.equals("")){
		capturePath = ToolkitDirs.SESSION;
	    }

	    File capd = new File(capturePath);
	    // Missing directories are created; if this fails the error shows up when the output stream
	    // is opened and is caught below.
	    if (capd != null && !capd.exists()){
		capd.mkdirs();
	    }
	    
	    // Adds a separator between directory and file name only when the path does not already end
	    // with one.
	    if (!capturePath.endsWith(File.separator)){
		capturePath = capturePath.equals("") ? 
		    capturePath : capturePath + File.separator;
	    }
	    // The name is SCREEN_SHOT_, the timestamp, then .png. The timestamp pads single-digit
	    // fields with spaces, not zeros, and uses the 24-hour HOUR_OF_DAY field.
	    fileOutputStream = new FileOutputStream(capturePath + 
		"SCREEN_SHOT_" + 
		MIDP.getTimeAndDateString() + 
		".png");
	    // Encodes as PNG into the stream; any exception in this block is printed and the method
	    // returns without a finished file.
	    ImageIO.write(bimage, "png", fileOutputStream);
	}
	catch (Exception e){
	    e.printStackTrace();
	}finally{
	    // The stream is closed whether or not writing succeeded, and errors from close are
	    // ignored.
	    try{
		if (fileOutputStream != null){
		    fileOutputStream.close();
		}
	    }catch(Exception ee){
	    }
	}	
    }

    /**
     * Inject pause related events into MIDlet thread.
     */
    public static void injectPauseEvent(int state) {
        
        //
        // We don't want to MIDlet to pause automatically in WebEmulator.
        //
        if (isWebEmulator) {
            // Web-emulator mode drops every pause and resume request, from the menu or from
            // callers.
            return;
        }

        // A request for the state already recorded is dropped; with the initial value 2, a first
        // resume does nothing while a first pause goes through.
        if (state != MIDLET_CURRENT_PAUSE_RESUME_STATE ) {
            // system event
            EventBridge.injectEvent(11, 
                                    state, 0, 0);
            
			// With mvm "true" and OTA mode the menu is left alone and, because updateMenuBar is
			// what records the state, MIDLET_CURRENT_PAUSE_RESUME_STATE is not updated, so a
			// repeated request is still forwarded.
			if(!("true".equals(Device.getProperty( "mvm" )) && isOTA))
            {
            // Records the new state and swaps the pause and resume items in slot 1.
            frame.updateMenuBar(state);
            }
        }
    }
    
    /**
     * Frame holding the device view; quits the program
     * when window is closed
     */
    static class DeviceFrame extends JFrame {
        /** view menu */
        private JMenu viewMenu;

        /**
         * Default closing is disabled so the window listener decides: it asks the VM to quit and
         * the frame is disposed later, by finalizeWindowSystem or at the end of run.
         */
        DeviceFrame(String name) {
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent windowevent) {
			// The WMA client bridge is looked up by name and its static no-argument methods are
			// called through reflection; a missing class or method, or a failure inside the call,
			// is swallowed so closing continues.
			try {
			    // if we launched the server, shut it down
			    // loading class via reflection to reduce dependencies
			    Class serverBridge = Class.forName(
			        "com.sun.kvem.midp.io.j2se."+
			        "wma.client.WMAClientBridge");

			    // The result is only logged; cleanupWMASupport is called either way.
			    Boolean wasLaunched = 
                            (Boolean)serverBridge.getMethod(
			        "getWeLaunchedServer", 
				(Class[])null).invoke(
				null, (Object[])null);
			    if (wasLaunched.booleanValue()) {
				debug.println(2, 
                                    "We launched it.");
			    }
			    debug.println(2,
                                "Calling bridge to unregister from WMA server");
                            serverBridge.getMethod(
				"cleanupWMASupport", (Class[])null).invoke(
				null, (Object[])null);
			} catch (ClassNotFoundException cnfe) {
			} catch (NoSuchMethodException nsme) {
			} catch (IllegalAccessException iae) {
			} catch (InvocationTargetException ite) {
			}			    
                        // Window closing first sends the quit event, then closes the helper
                        // windows, then starts the fallback shutdown thread.
                        debug.println(1, "Window closing");
                        // system event: quit the MIDlet
                        int[] eventData = { 11, 
                            3, 0, 0 };
                        // Queued through the device event manager, the same path device input
                        // takes, using the values labelled above as a quit request.
                        DeviceEventManager mgr = 
                            DeviceEventManager.getInstance();
                        mgr.queueEvent(eventData);
                        
                        //
                        // Close the External Event Generator for 
                        // Midp-KVM security domain only.
                        //
                        ExternalEventGeneratorWin.terminate();
			// The double-size window is disposed here too, since it stays on top and would outlive
			// the device frame.
			if (doubleScreenWindow != null) {
			    doubleScreenWindow.dispose();
			}

                        // If the VM has not exited within TIMEOUT, this thread signals done so run
                        // stops waiting; an interrupt skips the signal.
                        new Thread("KVM Shutdown") {
                            public void run() {
                                try {
                                    Thread.sleep(TIMEOUT);
                                    debug.println(1, 
                                        "Forcing the KVM to shut down");
                                    done.signal();
                                } catch (InterruptedException ie) {
                                    //  dont care
                                }
                            }
                        }.start();
                    }
                }
            );

            // In web-emulator mode the title comes from kvem.webemulator.frame.title instead of
            // the device name.
            if (isWebEmulator) {
		name = Device.getProperty(
                    "kvem.webemulator.frame.title");
            }
	    setTitle(name);
            // setMenuBar attaches listeners to aboutAction, which run creates before building this
            // frame.
            setMenuBar();

            // Set the frame icon here
            String iconPath = ToolkitDirs.LIB + "images" + 
                File.separator;
            // The icon is loaded from images/emulator_16.png under the toolkit lib directory.
            ImageIcon icon = new ImageIcon(iconPath + 
			"emulator_16.png");

            setIconImage(icon.getImage());            

            // The device view is created here and published through the static deviceView; key
            // events that reach the frame are forwarded to it.
            deviceView = new EMDevice();
            this.addKeyListener(deviceView);
            addDeviceToFrame(this, deviceView);
            // Uses the overridden pack, which on Linux briefly makes the frame resizable because
            // addDeviceToFrame set it fixed.
            pack();

            // Web-emulator frames are aligned by setLocation; other frames are placed by
            // WindowUtils.place.
            if (isWebEmulator) {
                setLocation();
            } else {
                WindowUtils.place(this);
            }
        
            
            //
            // After everything is done setting up, set the button label.
            //
            pauseAction.putValue("NAME","pause");
            // These lowercase NAME values are what updateMenuBar compares against "pause" when it
            // decides which action to swap in.
            resumeAction.putValue("NAME","resume");          
        }

        /**
         * set location when is web Emulator
         */
        private void setLocation() {
            // A null or blank alignment returns early and leaves the position from construction
            // unchanged.
            String switchValue = Device.getProperty(
                "kvem.webemulator.frame.alignment");

            final int MARGIN = 20; // distance from the edge of the screen

            if (switchValue == null || 
                    switchValue.trim().length() == 0) {
                return;
            }

            // Both offsets start at the 20-pixel margin, so "top_left" and any unknown value put
            // the frame 20 pixels from the top-left corner.
            int x = MARGIN;
            int y = MARGIN;

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();

            Dimension windowSize = this.getSize();

            if (switchValue.equals("bottom_left")) {
                // For a 1080-pixel-high screen and a 600-pixel-high frame, y is 1080 - 600 - 20 =
                // 460, leaving a 20-pixel gap at the bottom.
                y = screenSize.height - windowSize.height - MARGIN;
            } else if (switchValue.equals("top_right")) {
                x = screenSize.width - windowSize.width - MARGIN;
            } else if (switchValue.equals("bottom_right")) {
                x = screenSize.width - windowSize.width - MARGIN;
                y = screenSize.height - windowSize.height - MARGIN;
            } else if (switchValue.equals("center")) {
                // Centred on both axes: a 400-pixel-wide frame on a 1920-pixel screen gets x =
                // (1920 - 400) / 2 = 760.
                x = (screenSize.width - windowSize.width) / 2;
                y = (screenSize.height - windowSize.height) / 2;
                            
            } else if (switchValue.equals("random")) {
                // Math.round of a value in [0, range) gives 0 to range, so x ends between MARGIN
                // and the screen width minus the frame width minus MARGIN; a frame wider than that
                // span gets a negative range and may start left of the margin.
                x = MARGIN + (int)Math.round(Math.random() * 
                        (screenSize.width - windowSize.width - 2 * MARGIN));
                y = MARGIN + (int)Math.round(Math.random() * 
                        (screenSize.height - windowSize.height - 2 * MARGIN));
            } //else use the defaults set up above
                    
            this.setLocation(x, y);
        }

        static void addDeviceToFrame(JFrame theFrame,
                                    final EMDevice deviceView) {

            // The preferred size is captured once at call time, and the panel reports it from then
            // on.
            final Dimension size = deviceView.getPreferredSize();
            JPanel panel = new JPanel() {
                public Dimension getPreferredSize() {
                    return size;
                }
            };
            // With no layout manager the device keeps the size and position set here, at 0,0
            // filling the panel.
            panel.setLayout(null);

            panel.addKeyListener(deviceView);
            theFrame.getContentPane().setLayout(new BorderLayout());

            panel.add(deviceView);
            deviceView.setSize(size);
            deviceView.setLocation(0, 0);
            
            // When the external property is true, the device panel goes under the form-factor
            // button bar, and the event generator opens automatically once the VM is up.
            if( Boolean.valueOf(Device.getProperty("external") ).booleanValue() ){
             
                //
                // When VmUp happens, Launch external event generator Win automatically
                // this has to be done on the event dispatch thread, by using invokeLater
                //
                SprintBridge.addExitListener(new VmUpEventListener(){
                    public void notifyVmUpEvent(){
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                openEventGenUI();
                            }
                        });
                 
                    }
                });
                // The button bar sits North and the device panel Center of an inner panel, which
                // then fills the frame's center.
                JPanel mainPan = new JPanel(new BorderLayout());
                mainPan.add("North" , createButtonsPanel() );
                mainPan.add("Center" , panel );
                theFrame.getContentPane().add("Center", mainPan);
            }else{
               theFrame.getContentPane().add("Center", panel);
            }
        
            // A fixed size means pack on Linux goes through packFix.
            theFrame.setResizable(false);
        }
        
        /**
         *
         *The two Buttons at the top of the Skin for Open and Close form factor
         *
         */
        private static JPanel createButtonsPanel(){
            //
            // Get background image and uses it
            //
            final ImageIcon toolbarBg =
                new ImageIcon(ToolkitDirs.LIB + "images" + File.separator +
                    ToolkitResources.getString("LG_TOOLBAR_BG_IMAGE"));
            // The background image is stretched to the panel's current size and drawn before the
            // children are painted.
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT)) {
               public void paint(Graphics g) {
                   int w = getWidth();
                   int h = getHeight();
                   g.drawImage(toolbarBg.getImage(), 0, 0, w, h, null);
                   super.paint(g);
               }
           };
           // Not opaque, so Swing does not clear the background before paint draws the image.
           panel.setOpaque(false);
           // setting path for the icons
            String iconPath = ToolkitDirs.LIB + "images" + File.separator;
           // Icon depends on LandScape or Portrait Mode
           final ImageIcon openIcon;
           // In "rotate" mode (case-insensitive) the two buttons show portrait and landscape icons
           // and tooltips; otherwise open and close icons; either way the first button writes OPEN
           // and the second CLOSED.
           final ImageIcon closeIcon;         
           final String openTt;
           final String closeTt;
           
           if( "rotate".equalsIgnoreCase( Device.getProperty("external.mode") )){
            openIcon = new ImageIcon(iconPath + "setPortraitMode.png");
            closeIcon = new ImageIcon(iconPath + "setLandscapeMode.png");
            openTt = ToolkitResources.getString("LG_EMULATOR_BAR_PORTRAIT_TOOLTIP") ;
            closeTt  = ToolkitResources.getString("LG_EMULATOR_BAR_LANDSCAPE_TOOLTIP");
           }else{
           openIcon = new ImageIcon(iconPath + "openFormFactor.png");
           closeIcon = new ImageIcon(iconPath + "closeFormFactor.png");
           openTt = ToolkitResources.getString("LG_EMULATOR_BAR_OPEN_TOOLTIP");
           closeTt = ToolkitResources.getString("LG_EMULATOR_BAR_CLOSE_TOOLTIP");
           }
           final JButton openFormFactor = new JButton(openIcon);
           final JButton closeFormFactor = new JButton(closeIcon);
           
           //
           // keep the enabled states in step with the form factor
           //
           SystemStatesProperties.getSystemStatesPropsObj().addListener( new PropertyChangeListener(){
               // Only the form-factor property matters: CLOSED enables the open button and
               // disables the close button, and any other value does the reverse.
               public void propertyChange(PropertyChangeEvent pce ){
                   SystemStatesProperties.getSystemStatesPropsObj();   
                   String newValue = (String)pce.getNewValue();
                   if( pce.getPropertyName().equals("sprint.device.formfactor" ) ){
                       if( newValue.equals( SystemStatesProperties.CLOSED )){
                           openFormFactor.setEnabled(true);
                           closeFormFactor.setEnabled(false);
                       }else{
                           closeFormFactor.setEnabled(true);
                           openFormFactor.setEnabled(false);
                       }
                   }
               }
           });

           
           // The initial states (open disabled, close enabled) match what the listener sets for
           // any value other than CLOSED.
           openFormFactor.setEnabled(false);
           openFormFactor.addActionListener( new ActionListener(){
                public void actionPerformed( ActionEvent ae ){
                    SystemStatesProperties ssp = SystemStatesProperties.getSystemStatesPropsObj();
                    // The button only writes the property; the enabled states change through the
                    // property listener above.
                    ssp.put("sprint.device.formfactor" , SystemStatesProperties.OPEN );
                }
           });
           openFormFactor.setToolTipText( openTt  );
           // Not focusable, so clicking the button leaves keyboard focus where it was instead of
           // moving it to the button.
           openFormFactor.setFocusable( false );
           panel.add( openFormFactor );

           closeFormFactor.setEnabled(true);
           closeFormFactor.addActionListener( new ActionListener(){
                public void actionPerformed( ActionEvent ae ){
                    SystemStatesProperties ssp = SystemStatesProperties.getSystemStatesPropsObj();
                    ssp.put("sprint.device.formfactor" , SystemStatesProperties.CLOSED  );
                }
           });
           closeFormFactor.setToolTipText( closeTt  );
           closeFormFactor.setFocusable( false );
           panel.add( closeFormFactor );
           
           return panel;
        }

        
        /** {@inheritDoc} */
        public void pack() {            
            // On Linux a non-resizable frame is packed through packFix; everywhere else the normal
            // pack is used.
            if (IS_LINUX && !isResizable()) {
                packFix();
            } else {
                super.pack();
            }
        }

        public void exit() {
	   // The about dialog is disposed first, then WINDOW_CLOSING is delivered directly to this
	   // frame's listeners, running the same shutdown path as the close button.
	   if (aboutDialog != null) {
	       aboutDialog.dispose();
	   }
	   processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

        /**
         * Fix for X-server - resizable is set to true
         * before pack() and then set back to false
         */
        private void packFix() {            
            setResizable(true);
            super.pack();            
            setResizable(false);
        }

        /**
         * Set up the menu bar
         */
        private void setMenuBar() {
            // Builds the MIDlet menu (desktop mode only), the View and Help menus, and installs
            // the bar unless the incoming-call exclude resource is true.
            JMenuBar menuBar = new JMenuBar();
            
            // No need for this menu on the browser.
            //
            if (!isWebEmulator) {
                eventGenAction.addActionListener(new EventGenListener());
                // The event generator item is disabled when none of the configured generator
                // classes can be loaded.
                if (numOfExtEventGenTabs() == 0) {                   
                    eventGenAction.setEnabled(false);
                }
                pauseAction.addActionListener(new pauseListener());
                
            	// Both pause actions get a pauseListener, so whichever one is in slot 1 injects
            	// the pause value 1.
            	pauseMvmAction.addActionListener(new pauseListener());
                
                resumeAction.addActionListener(new resumeListener());
                doubleScreenAction.addActionListener(new doubleScreenListener());
                screenCaptureAction.addActionListener(new screenCaptureListener());
                exitAction.addActionListener(new exitListener());
                
                // Item order matters: the event generator sits at index 0 and the pause/resume
                // item at index 1, the slot that updateMenuBar and the VM thread replace.
                midletMenu = new JMenu(midletMenuAction);
                midletMenu.add(eventGenAction);
                midletMenu.add(currentAction); //pause or resume
                midletMenu.addSeparator();
                midletMenu.add(doubleScreenAction);
                midletMenu.addSeparator();
                midletMenu.add(screenCaptureAction);
                midletMenu.addSeparator();
                midletMenu.add(exitAction);
                menuBar.add(midletMenu);
            }
            // Add View menu
            viewMenu = new JMenu(viewMenuAction);
            // The View menu is built in both modes, and the always-on-top item is its only entry.
            viewMenu.add(alwaysOnTopMenuItem);
	    alwaysOnTopMenuItem.addActionListener(new AlwaysOnTopListener());
            menuBar.add(viewMenu);

	    // One listener serves as the About action handler and as the Help menu listener, so its
	    // synchronized loadDialog guards both paths.
	    AboutListener lis =  new AboutListener();
	    aboutAction.addActionListener(lis);
            JMenu helpMenu = new JMenu(helpMenuAction);
            helpMenu.add(aboutAction);
	    helpMenu.addMenuListener(lis);
            
            menuBar.add(helpMenu);

            // When the exclude resource is true the menus are still built but the bar is not
            // skinned or installed.
            if (!Resources.getResources().getBoolean(
                    INCOMING_EXLUDE, false) ) {
                LGSkinUtils.setLGSkin(menuBar);
                setJMenuBar(menuBar);
            }

        };
        
        /**
         * Update the menu bar to according to the new state.
         *
         * @param newState Midlet's current state. If this state matches
         *        to the Action name, then modify the Menu.
         */
        private void updateMenuBar(int newState) {
            //
            // Swaps the pause/resume item, which sits in the second slot
            // of the MIDlet menu.
            //
            MIDLET_CURRENT_PAUSE_RESUME_STATE =  newState ;
            // The swap depends on the current action's NAME, not on newState: each call flips
            // between pause and resume, so a pause turns slot 1 into resume.
            if (currentAction.getValue("NAME").equals("pause")) {
                currentAction = resumeAction;
            } else {
                currentAction = pauseAction;
            }
            
            // Removes the old item at index 1 and inserts the new action there.
            midletMenu.remove(1);
            midletMenu.insert( currentAction,1);
        }

        /**
         * Get the number of external event generator extension modules
         */
        private int numOfExtEventGenTabs() {
            String className = null, classList = null;
            int count = 0;
        
            // The property holds whitespace-separated class names; a missing property counts as
            // zero.
            classList = Resources.getResources().
                getProperty("com.sun.kvem.event_ui");

            if (classList != null) {
                StringTokenizer st = new StringTokenizer(classList);
        
                while (st.hasMoreTokens()) {
                    className = st.nextToken();
            
                    if (className == null || className.length() == 0) {
                        continue;
                    }
                    try {
                        // just enough to find out if the class is available
                        Class.forName(className.trim(), false, 
                            getClass().getClassLoader());
                        count++;
                    } catch (Exception e) {
                        continue;
                    }                        
                } // while has more tokens
            }
            return count;
        }

    }

    /**
     * Callbacks the KVM bridge makes on window-system start and stop; an inner class so it can
     * call setProgramState.
     */
    class KVMInterface implements KVMDeviceInterface {
        /**
         * Activates the device view and moves from IN_SESSION to IN_EXECUTION, which sends state
         * event 3.
         */
        public void initializeWindowSystem() {
            debug.println(1, "Open window");
            deviceView.setActive(true);
            setProgramState(STATE_IN_EXECUTION);
            // Force early initialization of TextManager.
            TextManager.getInstance();
        }

        /**
         * Hides and disposes the frame, then cleans up the media and device bridges.
         */
        public void finalizeWindowSystem() {
            debug.println(1, "Close window");
            frame.setVisible(false);
            frame.dispose();
            cleanBridges();
        }

        private void cleanBridges() {
            debug.println(1, "Cleaning up bridge classes");
            MediaBridge.cleanBridge();
            DeviceBridge.cleanBridge();
        }
    }

    /**
     * Base for the strategies that decide what storage is removed at exit; LOCK_FILE_NAME marks a
     * device directory in use and STATELESS_DIR_PREFIX marks per-session directories.
     */
    public static abstract class StorageManager {
        public static final String LOCK_FILE_NAME = "in.use";
        public static final String STATELESS_DIR_PREFIX = "temp.";
        StorageManager() {}
        abstract void cleanup();
        /**
         * Scans the appdb directory: directories named with the temp. prefix are removed entirely,
         * other directories only lose their lock file, and plain files are left alone.
         */
        public static void cleanupAll() {
            debug.println(2,
                "Cleaning all storage directories...");

            File appdb = new File(ToolkitDirs.APPDB);
            String[] directoryContents = appdb.list();
            String entryName;
            File entry;
            for (int i = 0; i < directoryContents.length; i++) {
                entryName = directoryContents[i];
                entry = new File(appdb, entryName);
                if (entry.isDirectory()) {
                    if (entryName.startsWith(STATELESS_DIR_PREFIX)) {
                        debug.println(2,
                            "removing stateless dir " + entryName);
                        // deleteDir removes the contents and the following delete removes the
                        // directory itself if it still exists.
                        FileUtils.deleteDir(entry);
                        entry.delete();
                    } else {
                        // attempt to delete lock file
                        File lock = new File(entry, LOCK_FILE_NAME);
                        // A missing lock file makes delete return false, and nothing is logged.
                        if (lock.delete()) {
                            debug.println(2,
                                "removed lock file from directory " +
                                entryName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the lock file of the device directory this session claimed; cleanup deletes it and
     * only logs the result.
     */
    static class StatefulStorageManager extends StorageManager {
        private String lockFileName;
        StatefulStorageManager(String lockFileName) {
            debug.println(2,
                "making StatefulStorageManager on lockFile " + lockFileName);
            this.lockFileName = lockFileName;
        }
        void cleanup() {
            File lockFile = new File(lockFileName);
            if (lockFile.delete()) {
                debug.println(2,
                    "removed statful lock " + lockFileName);
            } else {
                debug.println(2,
                    "Failed to remove lock " + lockFileName);
            }
        }       
    }

    /**
     * Owns a per-session temp. directory; it is removed at cleanup only when manageStorage created
     * it in this session.
     */
    static class StatelessStorageManager extends StorageManager {
        private String storageDirName;
        private boolean deleteOnExit;
        StatelessStorageManager(String storageDirName, boolean deleteOnExit) {
            this.deleteOnExit = deleteOnExit;
            debug.println(2,
                "making StatelessStorageManager for temporary storage dir " +
                storageDirName);
            this.storageDirName = storageDirName;
        }
        void cleanup() {
            // A directory that already existed before this session is left in place.
            if (!deleteOnExit) {
                return;
            }
            boolean deleted = FileUtils.deleteDir(new File(storageDirName));
            if (deleted) {
                debug.println(2,
                    "removed stateless directory " + storageDirName);
            } else {
                debug.println(2,
                "Failed to remove stateless directory " + storageDirName);
            }
        }
    }

    /**
     * Used when storage.root is given; cleanup leaves the user's directory untouched.
     */
    static class UserSpecifiedStorageManager extends StorageManager {
        UserSpecifiedStorageManager() {
            debug.println(2, "making UserSpecifiedStorageManager");
        }

        void cleanup() {
            debug.println(2,
                "cleanup for UserSpecifiedStorageManager, doing nothing.");
        }
    }

    /**
     * Reads the profiler flag and, when it is set, records a temporary output file in p before any
     * module is created, then creates the extension modules and hands each one p.
     */
    private void createExtensions(Properties p) {
        // Do some early profiler stuff.
        // This needs to be done before any extension modules get created.
        if (Boolean.valueOf(p.getProperty("kvem.profiler.enable"))) {
            try {
                // Temporary file with prefix jprof and suffix .prf, deleted when the JVM exits; if
                // it cannot be created, kvem.profiler.outfile stays unset and prepareWrapperArgv
                // adds no -jprof.
                File outFile = File.createTempFile("jprof", ".prf");
                outFile.deleteOnExit();
                p.setProperty("kvem.profiler.outfile", 
                                              outFile.getAbsolutePath());
            } catch (IOException ioe) {
                System.err.println("Profiler error: Temporary "+
                                   "file could not be created");
            }
        }

        // Module discovery uses this class's loader, and the modules are created against the new
        // extension manager.
        ModuleFinder finder =
            new ModuleFinder(getClass().getClassLoader());

        DefaultExtensionManager mgr = new DefaultExtensionManager();
        // Linking the multicasters before any state change means the modules receive the
        // IN_SESSION event that run sends next.
        multicaster.addEmulatorListener(mgr.getEventMulticaster());

        ExtensionModule[] extensions = finder.createModules(mgr);
        for (int i = 0; i < extensions.length; i++) {
            // Every module receives the same Properties object, including the profiler output path
            // set above.
            extensions[i].setProperties(p);
        }
    }


    public int run(Properties p, final String[] argv) {

        // Installs the Substance look and feel with a bright custom theme; if installation fails
        // the previous look and feel stays.
        SubstanceLookAndFeel substanceLF = new SubstanceLookAndFeel();
        SubstanceTheme substanceTheme = new SubstanceTheme(new LGScheme(), 
                "LG",  SubstanceTheme.ThemeKind.BRIGHT);
        SubstanceLookAndFeel.setCurrentTheme(substanceTheme);

        try {
            UIManager.setLookAndFeel(substanceLF);
        } catch (Exception e) {
            // unlikely
        }

        // A collection runs first so the logged free memory, in kilobytes, reflects live data.
        java.lang.Runtime.getRuntime().gc();
        debug.println(2, "{0} KBytes free memory",
 	    (int)(java.lang.Runtime.getRuntime().freeMemory()/1024));
        
        debug.println(1, "Running the emulator");
        // Logged with the proxy credentials masked, as hideCredentials masks the VM switch.
        Properties shown = (Properties) p.clone();
        // Masking is done on the clone, so p keeps the real proxy credentials that
        // prepareWrapperArgv later passes to the VM.
        if (shown.containsKey("proxy.userName")) {
            shown.setProperty("proxy.userName", "****");
        }
        if (shown.containsKey("proxy.password")) {
            shown.setProperty("proxy.password", "****");
        }
        debug.println(3, "Properties = {0}", shown);

        // Extensions must exist before the state change so the IN_SESSION event (value 1) reaches
        // them.
        createExtensions(p);
        setProgramState(STATE_IN_SESSION);

        KVMBridge bridge = KVMBridge.getBridge();
        // Registered before the VM starts so initializeWindowSystem and finalizeWindowSystem reach
        // this instance.
        bridge.setKVMDeviceInterface(new KVMInterface());

        // Device properties must be in place before the reads below: kvem.webemulator, mvm and the
        // trace flags all come from Device.
        Device.setProperties(p);

        String propFileName = null;
        // The first argument starting with -descriptor is taken as the switch and the next
        // argument as the descriptor path.
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].startsWith("-descriptor")) {
                propFileName = argv[i+1];
                break;
            }
        }

        if (propFileName != null) {
            File descriptorFile = new File(propFileName);
            try {
                // A descriptor that cannot be read is reported, and the run continues without JAD
                // properties.
                Device.setJadProperties(new PropertiesFile(descriptorFile));
            } catch (Exception e) {
		System.err.println("Cannot read the descriptor " + propFileName + ": " + e);
            }
        }

        // Read before the frame is built, because DeviceFrame and setMenuBar branch on it.
        isWebEmulator =Device.getBooleanProperty(
                        "kvem.webemulator", false );
        if( isWebEmulator ){
            // Only the label resource differs between web-emulator and desktop mode; both use
            // ABOUT_SHORTCUT.
            aboutAction =
              new ActionImpl(ToolkitResources.getString("WEBEMUL_ABOUT"),
                  ToolkitResources.getString("ABOUT_SHORTCUT").charAt(0),
                  ToolkitResources.getString("WEBEMUL_ABOUT"));
        }else{
            aboutAction =
               new ActionImpl(ToolkitResources.getString("EMULATOR_ABOUT"),
                   ToolkitResources.getString("ABOUT_SHORTCUT").charAt(0), ToolkitResources.getString("EMULATOR_ABOUT"));
        }

        String path = p.getProperty("kvm.executable.path");
        // The executable path from the properties is resolved to a file through the device
        // property manager.
        path = DevicePropertyManager.getResourceFile(p,path).toString();

        //
        // KVM thread
        //
        final String executable = path;
        final Properties properties = p;

        // The KVM has to be run by a separate thread
        Thread kvmRunner = new Thread("KVM Executor") {
            // Builds the VM command line on this thread: wrapper switches from the properties come
            // first, followed by the caller's arguments with any enabled trace flags added.
            public void run() {
                debug.println(4, "argv = {0}", argv);
                String[] xArgv = addTracingFlags(argv);
                debug.println(4, "xArgv = {0}", xArgv);
                // Besides returning switches, this call picks storageManager and may write
                // storage.root into properties, so it must run before runKVM and before run
                // reaches its cleanup.
                String[] wrapperArgv = prepareWrapperArgv(properties);
                debug.println(4, "wrapperArgv = {0}",
                    hideCredentials(wrapperArgv));
                String[] mixedArgv = StringArrayUtils.concatenate(
                    wrapperArgv, xArgv);
                
                //
                // Detecte OTA mode.
                //
                String jamMode = properties.getProperty("jammode"); 
                // Only an empty jammode counts as non-OTA; any other value, including a missing
                // one, sets the shared isOTA flag.
                if ("".equals(jamMode )) {
                    isOTA = false;
                } else {
                    // This is a flag shared by all modules ...
                    isOTA = true;                    
                    // With mvm "true", both pauseAction and currentAction become pauseMvmAction
                    // and slot 1 of the MIDlet menu is replaced; this edit runs on the VM thread.
                    if ("true".equals(Device.getProperty( "mvm" ))) {
                    currentAction = pauseAction = pauseMvmAction;
                    midletMenu.remove(1);
                    midletMenu.insert(currentAction, 1);
                } 
                }

                debug.println(1,
                    "Running the KVM, argv = {0}", hideCredentials(mixedArgv));
                // runKVM blocks until the VM exits; its return value becomes run's result.
                rc = KVMBridge.getBridge().runKVM(executable, mixedArgv);
                debug.println(1, "KVM returned {0}", rc);
                // Releases run from done.waitFor() so shutdown can proceed.
                done.signal();
            }
        };
        // The frame is built and the VM thread started while holding the bridge's lime lock, so
        // code that synchronizes on that lock sees the frame in place.
        synchronized(KVMBridge.getBridge().getLimeLock()) {
            String deviceName = properties.getProperty("kvem.device.name");
            frame = new DeviceFrame(deviceName);
            kvmRunner.start();
        }
        // Controls state and rotation are set after the frame exists because the DeviceFrame
        // constructor creates deviceView.
        deviceView.setControlsState();
	deviceView.setRotation();
        // Wait for signal for KVM termination
        debug.println(1, "Waiting for the application to end");

        String jamMode = properties.getProperty("jammode", "");
        debug.println(4, "JAM mode = {0}", jamMode);

        // The list, storageNames and remove JAM modes run without showing the device window.
        if (!jamMode.equals("list") && !jamMode.equals("storageNames") &&
            !jamMode.equals("remove")) {

	    frame.setVisible(true);
            deviceView.requestFocus();
        }

        // Blocks until the VM returns or the window-close fallback signals.
        done.waitFor();
        debug.println(1, "Closing down");

        // Stops the VM, which may still be running when the fallback timer released the wait.
        KVMBridge.getBridge().stopKVM();

        frame.setVisible(false);
        // Stepping down from IN_EXECUTION goes through IN_SESSION first: setProgramState sends
        // event 4, then event 2.
        setProgramState(STATE_INIT);
        
        // The event generator and double-size windows are closed before the frame is disposed.
        ExternalEventGeneratorWin.terminate();
    
	if (doubleScreenWindow != null) {
	    doubleScreenWindow.dispose();
	}
	
        frame.dispose();
        // Releases this session's storage according to the manager prepareWrapperArgv chose.
        storageManager.cleanup();
        java.lang.Runtime.getRuntime().gc();
        // Waits for the registered modules to finish exiting before the exit code is returned.
        ModulesRegistry.waitForExit();
        return rc;
    }

    /**
     * Returns a copy of the arguments that is safe to log, with the proxy
     * credentials hidden.
     */
    private static String[] hideCredentials(String[] args) {
        // Works on a copy so the array passed to the VM keeps the real value; only the text after
        // the switch prefix is replaced.
        String prefix = "-Dcom.sun.midp.io.http.proxy_authentication=";
        String[] copy = args.clone();
        for (int i = 0; i < copy.length; i++) {
            // Null entries are skipped rather than tested with startsWith.
            if (copy[i] != null && copy[i].startsWith(prefix)) {
                copy[i] = prefix + "****";
            }
        }
        return copy;
    }

    /**
     * Add the enabled tracing flags to the argument string array
     * @param argv argument vector passed to Emulator
     */
    private String[] addTracingFlags(String[] argv) {
        // Each pair maps a boolean Device property to a VM trace switch.
        String [][] traceFlags = {
            {"kvem.trace.allocation", "-tracememoryallocation"},
            {"kvem.trace.gc", "-tracegarbagecollection"},
            {"kvem.trace.gc.verbose", "-tracegarbagecollectionverbose"},
            {"kvem.trace.class", "-traceclassloading"},
            {"kvem.trace.class.verbose", "-traceclassloadingverbose"},
            {"kvem.trace.verifier", "-traceverifier"},
            {"kvem.trace.stackmaps", "-tracestackmaps"},
            {"kvem.trace.bytecodes", "-tracebytecodes"},
            {"kvem.trace.calls", "-tracemethodcalls"},
            {"kvem.trace.calls.verbose", "-tracemethodcallsverbose"},
            {"kvem.trace.frames", "-traceframes"},
            {"kvem.trace.stackchunks", "-tracestackchunks"},
            {"kvem.trace.exceptions", "-traceexceptions"},
            {"kvem.trace.events", "-traceevents"},
            {"kvem.trace.threading", "-tracethreading"},
            {"kvem.trace.monitors", "-tracemonitors"},
            {"kvem.trace.networking", "-tracenetworking"},
            {"kvem.trace.all", "-traceall"} 
        };
        // Switches are appended after the original arguments in table order; with kvem.trace.gc
        // and kvem.trace.all both true, the result is argv followed by -tracegarbagecollection and
        // -traceall.
        List args = new ArrayList(Arrays.asList(argv));
        for (int i = 0; i < traceFlags.length; i++) {
            if (Device.getBooleanProperty(traceFlags[i][0], 
                    false)) {
                args.add(traceFlags[i][1]);
            }
        }
        return (String[]) args.toArray(new String[args.size()]);
    }
    
    /**
     * This is the place where various switches for the wrapper are set up
     * 
     * @param properties platform properties
     */
    private String[] prepareWrapperArgv(Properties properties) {
        // The installed keyboard handler is expected to be a MIDPKeyboardHandler, since it
        // supplies the input method handler class name for the VM.
        KeyboardManager manager = KeyboardManager.getInstance();
	MIDPKeyboardHandler keyboardHandler =
            (MIDPKeyboardHandler) manager.getKeyboardHandler();
        String[] argvPropDef = {
            "-Dcom.sun.midp.lcdui.eventHandler="
                + "com.sun.midp.lcdui.EmulEventHandler",
            "-Dcom.sun.midp.lcdui.inputMethodHandler="
                + keyboardHandler.getInputMethodHandlerClassName()
        };
        // A mutable copy; the two fixed definitions stay at the front of the list.
        List args = new LinkedList(Arrays.asList(argvPropDef));

        /*
         * Extract settings related to the proxy.
         */
        
        boolean proxyUse = Boolean.valueOf(
                properties.getProperty("proxy.use")).booleanValue();

        /*
         * HTTP 
         */

        String proxyHost = properties.getProperty(
            "http.proxyHost", System.getProperty("http.proxyHost"));
        // Each host and port comes from the properties and falls back to the JVM system property;
        // a missing port becomes an empty string.
        String proxyPort = properties.getProperty(
            "http.proxyPort", System.getProperty("http.proxyPort", ""));

        // The HTTP proxy switch is added only when proxy.use is true and the host is non-empty.
        if (proxyUse && proxyHost != null && 
                !proxyHost.equals("")) {
            
            // Passed as host:port, e.g. host "proxy" and port "8080" give "proxy:8080"; no port
            // gives "proxy:".
            args.add("-Dcom.sun.midp.io.http.proxy="
                + proxyHost.trim() + ":" + proxyPort.trim() );
        } 

        /*
         * HTTPS
         */
        String proxyHostHTTPS = properties.getProperty(
                "https.proxyHost", System.getProperty("https.proxyHost"));
        String proxyPortHTTPS = properties.getProperty(
                "https.proxyPort", System.getProperty("https.proxyPort", ""));

        // The HTTPS proxy follows the same rules but is passed as microedition.http_proxy.
        if (proxyUse && proxyHostHTTPS != null && 
                !proxyHostHTTPS.equals("")) {
            
            args.add("-Dmicroedition.http_proxy="
                + proxyHostHTTPS.trim() + ":" + proxyPortHTTPS.trim() );
        }
        
        /*
         * Proxy authentication.
         */

        boolean proxyAuth = Boolean.valueOf(
                properties.getProperty("proxy.authentication")).
                    booleanValue();
        debug.println(3,
            "Proxy Authentication is {0}", Boolean.valueOf(proxyAuth));

        // Credentials are sent as user:password only when both proxy.use and proxy.authentication
        // are true; hideCredentials masks this switch in the logs.
        if (proxyUse && proxyAuth) {
            String userName = 
                properties.getProperty("proxy.userName");

            String password =
                properties.getProperty("proxy.password");
            String proxyAuthentication = userName + ":" + password;

            args.add("-Dcom.sun.midp.io.http.proxy_authentication="
                    + proxyAuthentication);
        }

        /*
         * HTTP version.
         */

        String httpVersion = properties.getProperty(
            "http.version", "HTTP/1.1").trim();

        // use "HTTP/1.1" as default,

        if (httpVersion != null && !httpVersion.equals("")) {


            // HTTP/1.0 turns chunked transfer off and HTTP/1.1 turns it on; any other value is
            // reported and adds no chunk switch.
            if (httpVersion.equals("HTTP/1.0")) {
                args.add("-Dcom.sun.midp.io.http.use_chunks=false");
            } else if (httpVersion.equals("HTTP/1.1")) {
                args.add("-Dcom.sun.midp.io.http.use_chunks=true");
            } else {
                System.out.println("Unsupported HTTP version - " +
                    httpVersion + ". Using default.");
            }

            /*
             * When a proxy is set or HTTP/1.0 is used, force the
             * "Connection: close" header so that a connection is not
             * reused by the following requests.
             */
            if ((proxyHost != null && !proxyHost.equals("")) ||
                (proxyHostHTTPS != null && !proxyHostHTTPS.equals("")) ||
                httpVersion.equals("HTTP/1.0")) {

                // The check looks only at whether a host is set, not at proxy.use, so a configured
                // but unused proxy host still gives true.
                args.add("-Dcom.sun.midp.io.http.force_non_persistent=true");
            } else {
                args.add("-Dcom.sun.midp.io.http.force_non_persistent=false");
            }

            // The platform switch is added only here, inside the HTTP version block, and only when
            // the device defines microedition.platform.
            String microeditionPlatform =
                Device.getProperty("microedition.platform");
            if (microeditionPlatform != null) {
                args.add("-Dmicroedition.platform=" + microeditionPlatform);
            }
        }
        String argv;

        String deviceName = properties.getProperty("kvem.device.name");

        // The ini file is looked for in the device's own directory first, then under the device
        // family name.
        String deviceIniFile = ToolkitDirs.DEVICES + deviceName +
            File.separator + "jwc_properties.ini";

        File f = new File(deviceIniFile);
        if (!f.exists()) {
            deviceIniFile = getDeviceIniFile(deviceName);
        }
        if (deviceIniFile != null) {
            // The switch and its path are passed as two separate arguments.
            argv = "-iniFilePath=";
            args.add(argv);
            args.add(deviceIniFile);
        }

        argv = properties.getProperty("heap.size");
        // heap.size is given in kilobytes: "512" becomes -heapsize followed by 512kB.
        if ((argv != null) && !argv.equals("")) {
            args.add("-heapsize");
            args.add(argv+"kB");
        }
        
        //
        // We don't need the Jprof during the OTA, and we shouldn't allow to
        // provide a out file name.
        //
        if ("".equals(properties.getProperty("jammode"))) {

                // The profiler output switch is added only when jammode is exactly empty, the
                // profiler is enabled and createExtensions recorded an output file.
                if (Boolean.valueOf(
                    properties.getProperty("kvem.profiler.enable"))) {

                    String profFilePath =
                        properties.getProperty("kvem.profiler.outfile");
                    if (profFilePath != null && !profFilePath.equals("")) {
                        args.add("-jprof");
                        args.add(profFilePath);
                    }
                }
        }

        /*
         * Pass the payment transactions limit to the VM.
         */
        argv = properties.getProperty("payment.transactions.limit");
        // Each payment switch is passed only when its property is non-empty.
        if ((argv != null) && argv.length() > 0) {
            args.add("-Dpayment.transactions.limit=" + argv);
        }

        /*
         * Tell the VM what MCC is being used.
         */
        argv = properties.getProperty("payment.mcc");
        if ((argv != null) && argv.length() > 0) {
            args.add("-Dpayment.mcc=" + argv);
        }

        /*
         * The same for MNC
         */
        argv = properties.getProperty("payment.mnc");
        if ((argv != null) && argv.length() > 0) {
            args.add("-Dpayment.mnc=" + argv);
        }

        /*
         * Tell the VM the SIP address and display name
         * to use for SIP networking
         */

        argv = properties.getProperty("sip.address");
        if ((argv != null) && argv.length() > 0) {
            args.add("-Dsip.address=" + argv);
        }

        argv = properties.getProperty("sip.display.name");
        if ((argv != null) && argv.length() > 0) {
            args.add("-Dsip.display.name=" + argv);
        }

        /*
         * Tell the VM the URL for http connections
         */
        argv = properties.getProperty("http.url");
        if ((argv != null) && argv.startsWith("http://")) {
            args.add("-Dhttp.url=" + argv);
        }

        /*
         * Tell the VM the URL for https connections
         */
        argv = properties.getProperty("https.url");
        if ((argv != null) && argv.startsWith("https://")) {
            args.add("-Dhttps.url=" + argv);
        }

        /*
         * Tell the VM the JAM URL
         */
        String jamMode = properties.getProperty("jammode");
        if ((jamMode != null) && jamMode.startsWith("http://")) {
            args.add("-Dams.url=" + jamMode);
        } else {
            args.add("-Dams.url=");
        }

        /*
         * Register the storage root
         */
        argv = properties.getProperty("storage.root");
        // A user-given storage root is used as is and not cleaned up; otherwise manageStorage
        // picks a directory and its name is written back into properties.
        if ((argv != null) && !argv.equals("")) {
            storageManager = new UserSpecifiedStorageManager();

        } else {
            argv = manageStorage(properties.getProperty("kvem.device.name"));

            properties.setProperty("storage.root", argv);
        }
        // The same root name goes to the VM, the PIM bridge and the file-system setup under appdb.
        args.add("-Dsystem.storage_root=" + argv);
        PIMBridge.setStorageRoot(argv);
        ensureRootFileSystemExists(argv);

        /*
         * Set the size of a JAM storage in kilo bytes
         */
        argv = properties.getProperty("storage.size");
        if ((argv != null) && !argv.equals("")) {
            try {
                // Make sure to convert kB -> B
                int nKB = Integer.parseInt(argv);
                // storage.size is in kilobytes: "1024" becomes -Dsystem.jam_space=1048576; a
                // non-numeric value adds nothing.
                args.add("-Dsystem.jam_space=" + (nKB * 1024));
            } catch (NumberFormatException e) { }
        }

        Locale defaultLocale = java.util.Locale.getDefault();
        debug.println(3, "Default locale is {0}",
                defaultLocale);

        String rsrcLocale = Resources.getResources().getProperty(
            "microedition.locale", defaultLocale.toString());
        debug.println(3, "KTools locale is {0}",
            rsrcLocale);        

        // Order of precedence is the emulator property, then the toolkit resource, then the JVM
        // default locale; underscores become hyphens, so en_US is passed as en-US.
        argv = properties.getProperty("microedition.locale", rsrcLocale) 
            .replace('_', '-'); 
        args.add("-Dmicroedition.locale=" + argv); 

        /*
         * Set the default encoding
         */ 
        
        // Create a byte stream for the decoder to process
        // just to get the encoding of the current locale
        ByteArrayInputStream stream = new ByteArrayInputStream(new byte[1]);
        // The reader over a one-byte stream exists only to obtain the name of the platform default
        // encoding.
        InputStreamReader reader = new InputStreamReader(stream);

        String locEncoding = reader.getEncoding(); 
        debug.println(3, "Default encoding is {0}",
            locEncoding);        

        String rsrcEncoding = Resources.getResources().getProperty(
            "microedition.encoding", locEncoding);
        debug.println(3, "KTools encoding is {0}",
            rsrcEncoding);        

        // The encoding follows the same precedence: emulator property, then toolkit resource, then
        // the platform default.
        argv = properties.getProperty("microedition.encoding", rsrcEncoding);

        if (argv != null) {
            args.add("-Dmicroedition.encoding=" + argv); 
        }

        /*
         * Enable MMAPI.
         */
        args.add("-Dmmapi_enabled=true");

        /*
         * Set security domain.
         */
        String securityDomain;        
        debug.println(3,"make sure jamMode is {0}",
	    jamMode);
        // jamMode here is the raw property, so a missing jammode is null rather than empty.
        securityDomain = properties.getProperty("security.domain");
        debug.println(3, "Security domain is {0}", 
            securityDomain);
        // -domain is passed only when a domain is set and jammode is missing or does not start
        // with http, empty or run; for example, jammode "list" with a domain still passes it.
        if (securityDomain != null && !securityDomain.equals("") &&
            (jamMode == null || (jamMode != null &&
            !jamMode.startsWith("http") && 
            !jamMode.startsWith("empty") && 
            !jamMode.startsWith("run")))) 
            {
            args.add("-domain");
            args.add(securityDomain);
        }

       /*
        * WMA Client Mode
        *
        * phoneNumber is optional.
        */

        String phoneNumber = 
                    properties.getProperty("wma.client.phoneNumber");
        debug.println(3, "Client Phone Number is {0}", 
                phoneNumber);
        // The client phone number is optional and forwarded only when non-empty.
        if (phoneNumber != null && phoneNumber.length() > 0) {
          args.add("-Dwma.client.phoneNumber=" + phoneNumber);
        }

        args.add("-Dfile.separator=" + File.separatorChar);
        
        /*
         * Pass through SATSA PRES port configurations
         */
        
        String satsaSlot0Port = properties.getProperty("satsa.slot.0.port");
        // The card host defaults to localhost when missing or blank.
        String satsaSlot1Port = properties.getProperty("satsa.slot.1.port");
        String satsaCardHost = properties.getProperty("satsa.card.host");
        
        if (satsaCardHost == null || "".equals(satsaCardHost.trim())) {
            satsaCardHost = "localhost";
        } 
        
        // When either slot port is set both host:port pairs are written, as in
        // "card:9025,card:9026" for ports 9025 and 9026.
        if ((satsaSlot0Port != null && satsaSlot0Port.length() > 0) || 
                (satsaSlot1Port != null && satsaSlot1Port.length() > 0)) {
            args.add("-Dcom.sun.midp.io.j2me.apdu.hostsandports="+
                satsaCardHost + ":" + satsaSlot0Port + "," +
                satsaCardHost + ":" + satsaSlot1Port);
        }

        /*
         * Pass through SATSA simulator type configuration
         */
        
        String satsaSimulatorType = properties.getProperty(
            "satsa.simulator.type", "cref");
        // The simulator type defaults to cref and SIM presence to true, and both are always
        // passed.
        String satsaSimPresent = properties.getProperty(
            "satsa.sim.present", "true");
      
        args.add("-Dcom.sun.midp.io.j2me.apdu.simulatortype="+
            satsaSimulatorType);
        args.add("-Dcom.sun.midp.io.j2me.apdu.simpresent="+satsaSimPresent);
        
        // JAR permission checking, off unless configured
        args.add("-Dcom.sun.midp.installer.checkJarPermissions=" +
                Resources.getResources().getProperty(
                "com.sun.midp.installer.checkJarPermissions", "false"));
    
        // The list always holds more than the two entries in argvPropDef, so toArray returns a new
        // array instead of filling argvPropDef.
        return (String[]) args.toArray(argvPropDef);
    }

    /**
     * Looks for the ini file of the device family, named by the part of
     * the device name before the first '_'.
     */
    private String getDeviceIniFile(String deviceName) {
        String deviceIniFile = null;
        if (deviceName != null) {
            // The family is the text before the first '_': "Phone_Color" looks for
            // Phone/jwc_properties.ini; the result is null when the device name is null or the
            // file is absent.
            StringTokenizer stok = new StringTokenizer(deviceName, "_");
            String familyName = stok.nextToken().trim();
            String deviceIniPath = ToolkitDirs.DEVICES + familyName +
                File.separator + "jwc_properties.ini";
            File f = new File(deviceIniPath);
            if (f.exists()) {
                deviceIniFile = deviceIniPath;
            }
        }
        return deviceIniFile;
    }

    private void setProgramState(int newState) {
        // Jumps of more than one state are split into single steps, each sending its own event;
        // moving from INIT to IN_EXECUTION sends 1, then 3.
        if (newState > programState) {
            if (newState - programState > 1) {
                setProgramState(programState + 1);
                setProgramState(newState);
                return;
            }

            // Going up sends 1, 3 or 5 for the state entered; going down, below, sends 2, 4 or 6.
            switch (newState) {
            case STATE_IN_SESSION:
                sendStateEvent(1);
                break;
            case STATE_IN_EXECUTION:
                sendStateEvent(3);
                break;
            case STATE_IN_MIDLET:
                sendStateEvent(5);
                break;
            }
        } else if (programState > newState) {
            // Coming down from IN_EXECUTION to INIT recurses once to IN_SESSION, sending 4, then
            // sends 2.
            if (programState - newState > 1) {
                setProgramState(programState - 1);
                setProgramState(newState);
                return;
            }
            
            switch (newState) {
            case STATE_INIT:
                sendStateEvent(2);
                break;
            case STATE_IN_SESSION:
                sendStateEvent(4);
                break;
            case STATE_IN_EXECUTION:
                sendStateEvent(6);
                break;
            }
        }
        // Setting the current state again sends no event.
        programState = newState;
    }
    
    /**
     * Writes the restart counter as a single byte to the given file.
     */
    private void storeCounterValue(File f, int value)
        throws IOException {
        FileOutputStream os;
        os = new FileOutputStream(f);
        // write(int) keeps only the low eight bits, so the stored counter wraps at 256: a value of
        // 256 is saved as 0.
        os.write(value);
        os.close();
    }

    /**
     * Attempt to lock appdb.
     * @param deviceName device name.
     * 
     * @return the name of the directory to use.
     */
    private String manageStorage(String deviceName) {
        String storageName = deviceName;

        // The device directory under appdb is created if absent; mkdir's result is ignored because
        // the directory may already exist.
        String appdbDeviceDirName = ToolkitDirs.APPDB + deviceName;
        File appdbDeviceDir = new File(appdbDeviceDirName);
        appdbDeviceDir.mkdir(); // try to create it

        String stateFile = appdbDeviceDirName + File.separator + 
            StorageManager.LOCK_FILE_NAME;

        File lockFile = new File(stateFile);    

        try {
            // createNewFile succeeds only when no lock file exists, so the first emulator for a
            // device gets the device's own storage directory.
            boolean statefullRun = lockFile.createNewFile();
            
            if (statefullRun) {
                storageManager = new StatefulStorageManager(stateFile);
                // The new lock starts with a restart counter of 0 and is also deleted when the JVM
                // exits.
                storeCounterValue(lockFile, 0); // store number of restarts
                lockFile.deleteOnExit(); // delete lock file when we exit     
            } else {
                // we couldn't lock in the device directory, allocate an empty
                // storage for the session based on the use counter

                // read how many times the emulator has restarted
                int count;
                FileInputStream is = new FileInputStream(lockFile);
                // Later sessions read the counter byte and store it incremented: a stored 0 gives
                // count 1 and storage temp.<device>1; an empty lock file gives count 0 and nothing
                // is written.
                if ((count = is.read()) != -1) {
                    // there is a counter, increment it
                    storeCounterValue(lockFile, ++count);
                } else {
                    // no counter saved, simply restart at 0
                    count = 0;
                }
                is.close();

                // name the storage directory for this session
                storageName = StorageManager.STATELESS_DIR_PREFIX + deviceName + 
                    String.valueOf(count);
                // The per-session directory sits under appdb beside the device's own directory.
                String tmpStorageDirName = ToolkitDirs.APPDB + storageName;

                // Try to create the storage directory; it is deleted on
                // exit only if it was created here.
                boolean deleteOnExit = new File(tmpStorageDirName).mkdir();
                // mkdir returned true only if this session created the directory, so a leftover
                // directory with the same number is reused and kept at cleanup.
                storageManager = new StatelessStorageManager(tmpStorageDirName, 
                                                             deleteOnExit);
            }
        } catch (IOException e) {
            // An I/O failure is logged and the method still returns the name chosen so far.
            debug.exception(1, e);
        }        
        return storageName;
    }

    private void sendStateEvent(int state) {
        // Events carry this emulator as source and go to every listener joined to the multicaster.
        EmulatorEvent evt = new EmulatorEvent(this, state);
        multicaster.dispatchEvent(evt);
    }

    /**
     * Ensures that the root directory holding private and photos directories
     * exists and includes the two dirs if necessary.
     */
    private void ensureRootFileSystemExists(String storageName) {
        // Builds filesystem under the storage directory with private directories under memorycard
        // and root1, and photos directories too when the JSR 234 API is configured.
        File root = new File(ToolkitDirs.APPDB, storageName + 
            File.separator + "filesystem");

        // photosDirsName is set only when the API list includes jsr234.jar, so otherwise no photos
        // directories are made.
        if (photosDirsName != null) {
            new File(root, photosDirsName).mkdirs();            
            new File(root, root1DirsName + File.separator + 
			    "photos").mkdirs();
        }
        new File(root, privateDirsName).mkdirs();
        new File(root, root1DirsName + File.separator + 
			    "private").mkdirs();
        
        
    }

    /**
     * Starts at 2, the resume value, so the first accepted request is a pause.
     */
    private static int MIDLET_CURRENT_PAUSE_RESUME_STATE = 2;
    private static String memorycardDirsName 			= "memorycard";
    private static String photosDirsName;
    private static String privateDirsName;
    private static String root1DirsName 			= "root1";
    
    static {
        /**
         * Initialize up the mmc/photos and mmc/private directories
         */
        if (ApiSettings.getInstance().getAPIs().indexOf("jsr234.jar") >= 0) {
            // Computed once at class load from the configured API list; a change to that list
            // later has no effect.
            photosDirsName 	= memorycardDirsName.concat(File.separator + "photos");
        }
        // The private directory is always memorycard followed by the separator and private.
        privateDirsName 	= memorycardDirsName.concat(File.separator + "private");
    }


    /**
     * A simple semaphore class which is used to exit the program
     */
    private static class Semaphore {
        /**
         * A counting semaphore: waitFor blocks while the count is zero and then takes one, signal
         * adds one and wakes all waiters.
         */
        int state;
        Semaphore(int state) {
            this.state = state;
        }

        synchronized void waitFor() {
            // Interrupts are ignored; the loop keeps waiting until a signal raises the count.
            while (state == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            state--;
        }

        synchronized void signal() {
            // notifyAll wakes every waiter, and each one rechecks the count before taking a unit.
            state++;
            notifyAll();
        }
    }
}
