package com.sun.kvem;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.DevicePropertyManager;
import com.sun.kvem.environment.PropertiesFile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The device class keeps track of device parameters. It manages different sets of
 * properties. Properties are based on the j2se system properties that are
 * overridden by device properties.
 */
public class Device {
    /**
     * The executable used for running the KVM can be overridden by this
     * property. The property stores the full path of the executable.
     */
    public static final String KVM_EXECUTABLE_PATH = "kvm.executable.path";
    public static final String KVM_USE_LIBRARY = "kvm.use_library";

    /** Resource containing the base image of device. */
    public static final String BASE_IMAGE = "default_image";

    /** Resource containing the pressed button image of device. */
    public static final String PRESSED_IMAGE = "pressed_buttons_image";

    /** Resource containing the highlighted image of device. */
    public static final String HIGHLIGHTED_IMAGE = "highlighted_image";

    /** Resource containing the image drawn on top of the face when no events are allowed. */
    public static final String DARKENED_IMAGE = "darkened_image";

    /** Location of the main display when no keyboard events are allowed. */
    public static final String DARKENED_LOCATION = "darkened.bounds";

    /** Resource containing the image drawn to indicate network connection is active. */
    public static final String INDICATOR_ICON = "netindicator.image";

    /** Location of the network connection indicator. */
    public static final String INDICATOR_LOCATION = "netindicator.bounds";

    /** Resource containing the image drawn to indicate vibration is active. */
    public static final String VIBRATION_ICON = "vibration.image";

    /** Location of the vibration indicator. */
    public static final String VIBRATION_LOCATION = "vibration.bounds";

    ////////////////////////////////////////
    // Alignment property settings
    //
    // These properties are used by the webemulator to
    // determine where to place the display window.
    ////////////////////////////////////////
    public static final String WEBEMUL_ENABLED   = "kvem.webemulator";
    public static final String WEBEMUL_FRAME_ALIGNMENT = "kvem.webemulator.frame.alignment";
    public static final String WEBEMUL_FRAME_TITLE = "kvem.webemulator.frame.title";

    /** A device can either have everything drawn inside the
     * of the device image (internal model) or place parts of the device
     * around (external model)
     */
    public static final String EXTERNAL      = "external";
    public static final String EXTERNAL_MODE = "external.mode";

    ////////////////////////////////////////
    // Face Properties
    ////////////////////////////////////////

    /** Whether or not the screen is an ellipse. False is default. */
    public static final String SURROUND_ELLIPSE =
        "surround_ellipse";

    /** Display bounding ellipse's x-coordinate upper left corner in device
     * image coordinates. */
    public static final String SURROUND_ELLIPSE_X =
        "external_ellipse_x";

    /** Display bounding ellipse's y-coordinate upper left corner in device
     * image coordinates. */
    public static final String SURROUND_ELLIPSE_Y =
        "external_ellipse_y";

    /** Display bounding ellipse's width in device image coordinates. */
    public static final String SURROUND_ELLIPSE_WIDTH =
        "external_ellipse_width";

    /** Display bounding ellipse's height in device image coordinates. */
    public static final String SURROUND_ELLIPSE_HEIGHT =
        "external_ellipse_height";

    /** Display's upper left coordinate in face image coordinates */
    public static final String FACE_X =
        "screen.x";

    /** Display's upper left coordinate in face image coordinates */
    public static final String FACE_Y =
        "screen.y";

    /** Display's width in face image coordinates */
    public static final String FACE_WIDTH =
        "screen.width";

    /** Display's height in face image coordinates */
    public static final String FACE_HEIGHT =
        "screen.height";

    /** Horizontal ratio of screen pixel to face image pixel. Used to determines cursor size */
    public static final String PIXEL_RATIO_X =
        "screenPixelRatio.x";

    /** Vertical ratio of screen pixel to face image pixel. Used to determines cursor size */
    public static final String PIXEL_RATIO_Y =
        "screenPixelRatio.y";

    /** The number of bits of color supported by the simulated device. */
    public static final String COLOR_COUNT =
        "colorCount";

    public static final String ALPHA_COUNT =
        "alphaLevelCount";

    /** True if the simulated device is color, false otherwise. */
    public static final String COLOR =
        "isColor";

    /** Screen background color. */
    public static final String BACKGROUND_COLOR =
        "screenBGColor";

    /** Screen border color. */
    public static final String BORDER_COLOR =
        "screenBorderColor";

    /** Screen gamma value. */
    public static final String GAMMA =
        "gamma";

    /** Screen scale value */
    public static final String SCALE =
        "scale";

    ////////////////////////////////////////
    // Display Properties
    ////////////////////////////////////////

    /** Display x coordinate in screen coordinates. */
    public static final String DISPLAY_X =
        "screenPaintableRegion.x";

    /** Display y coordinate in screen coordinates. */
    public static final String DISPLAY_Y =
        "screenPaintableRegion.y";

    /** Display width in screen coordinates. */
    public static final String DISPLAY_WIDTH =
        "screenPaintableRegion.width";

    /** Display height in screen coordinates. */
    public static final String DISPLAY_HEIGHT =
        "screenPaintableRegion.height";

    /** Whether or not the screen is double buffered. */
    public static final String DISPLAY_DOUBLEBUFFER = "screenDoubleBuffer";

    /**
     * Whether to emit extra key repeated events in addition
     * to repeated key pressed events.
     */
    public static final String KEY_REPEAT_EVENTS =
        "keyRepeatEvents";

    ////////////////////////////////////////
    // Primitive graphic operations latency
    // emulation settings
    ////////////////////////////////////////
    /**
     * Primitive graphic operations latency value in ms
     * 0 - default: the primitive graphic operations done immediately
     *
     */
    public static final String SCREEN_PRIMLATENCY = "screen.graphicsLatency";

    /**
     * Maximum allowed for screen.graphicsLatency property
     *
     */
    public static final String SCREEN_PRIMLATENCY_MAX = "screen.maxGraphicsLatency";

    ////////////////////////////////////////
    // Display refresh behavior
    ////////////////////////////////////////

    /**
     * Specifies which refresh method should be used within the emulator.
     */
    public static final String DISPLAY_REFRESH_MODE =
        "screen.refresh.mode";

    /**
     * This device's refresh rate in milliseconds.
     */
    public static final String DISPLAY_REFRESH_RATE =
        "screen.refresh.rate";

    /**
     * The range of the refresh/repaint time of this device.
     */
    public static final String DISPLAY_REFRESH_RATE_RANGE =
        "screen.refresh.rateRange";

    ////////////////////////////////////////
    // Virtual Machine Properties
    ////////////////////////////////////////

    /** Enable Virtual Machine Speed Emulation. */
    public static final String VM_SPEED_ENABLE =
        "vmspeed.enableEmulation";

    /** Virtual Machine speed in bytecodes per millisecond. */
    public static final String VM_SPEED =
        "vmspeed.bytecodespermilli";

    /** Record Management System Enable Speed Emulation. */
    public static final String RMS_SPEED_ENABLE =
        "rmsspeed.enableEmulation";

    /** Record Virtual Machine speed in bytecodes per millisecond. */
    public static final String RMS_SPEED =
        "rmsspeed.bytecodespermilli";

    /** The range of possible Virtual Machine speeds.  The form of the
     * property value is "lowerrate,upperrate" where the rates are in
     * bytecodes per millisecond. */
    public static final String VM_SPEED_RANGE =
        "vmspeed.range";

    ////////////////////////////////////////
    // Network Emulation Properties
    ////////////////////////////////////////

    /** Enable Network Speed Emulation. */
    public static final String NETWORK_SPEED_ENABLE =
        "netspeed.enableSpeedEmulation";

    /** Network speed in bits per second. */
    public static final String NETWORK_SPEED =
        "netspeed.bitpersecond";

    /** List of Network Speeds */
    public static final String[] netSpeedList =
        new String[] {"1200", "2400", "9600", "14400", "19200", "28800",
                      "33600", "56000", "112000"};


    /** Maximum allowed network latency */
    public static final String NETWORK_PRIMLATENCY_MAX = "netspeed.maxNetLatency";

    ////////////////////////////////////////
    // Soft Key Properties
    ////////////////////////////////////////

    /** Number of Soft Keys */
    public static final String SOFT_BUTTON_COUNT =
        "softbutton.count";

    /** Prefix to the soft button definitions. The index of the
     * button is appended to this prefix, for example "softbutton.0". */
    public static final String SOFT_BUTTON_PREFIX =
        "softbutton.";

    /** This property defines the name of the resource that contains the fonts.
     This resource must be an image that lists the font characters in sequential
     order from left to right. The image width divided by the number of characters
     is the character width. Two properties are derived from this fonts image.
     The first is the character width in pixels. The second is a look up key
     which locates the assocaited classifications of the font.
     */
    public static final String FONT_IMAGE =
        "font_image";

    /** A font classification for the the device's ascii characters. Each ascii
     * character must contain the following values. Element 0 must contain
     * the ascii value. Element 1 defines the logical size of the font.
     * Element 2 must contain the character type.
     * Finally, element 3 and higher contain substrings to be looked up
     * and replaced with the associated classification keys.
     */
    public static final String FONT_ASCII_PREFIX =
        "ascii_x-";

    /** This key describes the pixel height of the font bitmap. It is used
     * to determine the image location of a character to extract.
     */
    public static final String FONT_HEIGHT =
        "font_height";

    /** This key descibes the height of the font ascent. It is used
     * to place the characters at the correct height.
     */
    public static final String FONT_ASCENT =
        "font_ascent";

    /** This key descibes the height of the font descent. It is used
     * to place the characters at the correct height.
     */
    public static final String FONT_DESCENT =
        "font_descent";

    /** This key describes the height of the font leading space
     * inbetween text lines.
     */
    public static final String FONT_LEADING =
        "font_leading";

    /** A boolean property to indicate whether the device is touch
     * sensitive.  All allowable boolean values can be used for this
     * property.
     */
    public static final String TOUCH_SCREEN =
        "touch_screen";

    ////////////////////////////////////////
    // Font Properties
    ////////////////////////////////////////

    /** Matches all font property strings. The following postfixes are used
     * to indicate which font characteristic is being set/defined. */
    public static final String FONT_PREFIX =
        "font.";

    /** Font used for soft buttons */
    public static final String FONT_SOFT_BUTTON =
        "softButton";

    public static final String FONT_UNDERLINE_WIDTH_SUF =
        ".underline.width";

    public static final String FONT_UNDERLINE_OFFSET_SUF =
        ".underline.offset";

    public static final String FONT_UNDERLINE_ENABLED_SUF =
        ".underline.enabled";

    ////////////////////////////////
    //
    // Icon Properties
    //
    ////////////////////////////////

    /** Icon properties match any property with the prefix icon. */
    public static final String ICON_PREFIX = "icon.";

    ////////////////////////////////
    //
    // Additional Properties
    //
    // Reserved for global properties which don't fit into one of the
    // previous categories
    //
    ////////////////////////////////
    //Supported Encodings

    public static final String SUPPORTED_ENCODINGS = "microedition.encoding.supported";

    ////////////////////////////////
    //
    // Compositing Properties
    //
    // Alpha Channel properties
    //
    ////////////////////////////////
    public static final String ENABLE_ALPHA_COMPOSITING = "enableAlphaChannel";

    ////////////////////////////////
    // Disable Protocols & DriverTypes properties
    //////////////////////////////// //////

    public static final String DISABLE_PROTOCOLS = "disable.protocols";

    ///////////////////
    //Microedition Platform
    ///////////////////
    public static final String MICROEDITION_PLATFORM = "microedition.platform";

    ////////////////////////////////
    // Camera properties
    ////////////////////////////////
    public static final String CAMERA_SRC_FILE = "camera.src.file";


    ////////////////////////////////
    // Fullscreen properties
    ////////////////////////////////
    public static final String FULL_FACE_X =
        "fullscreen.x";

    public static final String FULL_FACE_Y =
        "fullscreen.y";

    public static final String FULL_FACE_WIDTH =
        "fullscreen.width";

    public static final String FULL_FACE_HEIGHT =
        "fullscreen.height";

    /**
     * initProperties copies the fullscreen.* keys over the screen.* and screenPaintableRegion.*
     * keys in the two fullscreen modes.
     */
    public static final String FULL_DISPLAY_WIDTH =
        "fullscreen.screenPaintableRegion.width";

    public static final String FULL_DISPLAY_HEIGHT =
        "fullscreen.screenPaintableRegion.height";

    public static final String FULL_DISPLAY_X =
        "fullscreen.screenPaintableRegion.x";

    public static final String FULL_DISPLAY_Y =
        "fullscreen.screenPaintableRegion.y";


    ////////////////////////////////
    //LGE properties              //
    ////////////////////////////////
    public static final String DEFAULT_SCREEN_MODE = "default.screenmode";

	/** Private Jad Properties */
    private static PropertiesFile JadProperties = null;
    /**
     * Result of the last checkLGESizeAttr. It stays 0, the value of LGE_SIZE_ATTR_SUPPORTED, until
     * setJadProperties runs on a device with fullscreen keys.
     */
    private static int mode;
    
    public static int getMode(){
    	return mode;
    }

    /** Properties that contain device configurations. */
    private static Properties properties = System.getProperties();

    /** Default debugger. */
    private static final Debug debug = Debug.create(Device.class);

    // Methods

    /**
     * Set the jad properties
     *
     * @param JadProperties Jad Properties
     */
    public static void setJadProperties(PropertiesFile JadProperties) {
        Device.JadProperties = JadProperties;
        // Geometry is rewritten only when the device defines fullscreen.width; otherwise mode
        // keeps its previous value. The rewrite changes the live properties table, which by
        // default is the JVM system properties.
        if (checkSupported() == LGE_SIZE_ATTR_SUPPORTED) {
        	mode = checkLGESizeAttr();
        	// Decides whether the external.-prefixed geometry is rewritten as well.
        	boolean external = getBooleanProperty(EXTERNAL, false);
       		Device.initProperties(mode, external);
        }
    }

    /**
     * Get the Jad properties
     *
     * @return The jadproperties of the midlet
     */
    public static PropertiesFile getJadProperties() {
        return Device.JadProperties;
    }
    
    public static String getJadProperty(String key) {
    	// Requires setJadProperties to have been called with a non-null file.
    	return Device.JadProperties.getProperty(key);
    }

    public static void setProperty(String key, String prop) {
    	// Writes go to whatever table properties holds, which by default is the live JVM system
    	// properties table.
    	properties.setProperty(key, prop);
    }
    
    public static Properties getProperties() {
		return properties;
	}

    private static void changeScreen() {
    }
    
    protected static String getLGESizeAttr_height() {
    	// The plain attribute takes precedence over the TargetLCD variant; null when neither is
    	// present.
    	String tgt = getJadProperty("LGE-MIDlet-height");
    	if (tgt != null)
    	    return tgt;
    	tgt = getJadProperty("LGE-MIDlet-TargetLCD-height");
    	if (tgt != null)
    	    return tgt;
    
    	return null;
    }

    protected static String getLGESizeAttr_width() {
    	// Same precedence as the height lookup.
    	String tgt = getJadProperty("LGE-MIDlet-width");
    	if (tgt != null)
    	    return tgt;
    	tgt = getJadProperty("LGE-MIDlet-TargetLCD-width");
    	if (tgt != null)
    	    return tgt;
    
    	return null;
    }

	/**
	 * Values returned by checkLGESizeAttr, which never returns LGE_SIZE_ATTR_SUPPORTED. That value
	 * equals the 0 that checkSupported returns for a rotatable device.
	 */
	public static final int LGE_SIZE_ATTR_NOT_DEFINED = -1;
	public static final int LGE_SIZE_ATTR_SUPPORTED = 0;
	public static final int LGE_SIZE_ATTR_MAIN = 1;
	public static final int LGE_SIZE_ATTR_MAIN_FULL = 2;	
	public static final int LGE_SIZE_ATTR_EXTERNAL = 3;
	public static final int LGE_SIZE_ATTR_EXTERNAL_FULL = 4;
	
	/**
     * Check if size attribute is defined for this *.jad-file
     * @return mode  : how interpret the size properties
     */
    private static int checkLGESizeAttr() {
    	
    	String height = getLGESizeAttr_height();
    	String width = getLGESizeAttr_width();
    	
    	// Both JAD attributes are needed; with only one of them the result is
    	// LGE_SIZE_ATTR_NOT_DEFINED.
    	if (height != null && width != null) {
    		// Fullscreen size is tested before the normal size, so when both geometries have the
    		// same dimensions the fullscreen mode wins. Matching is exact string equality: a JAD
    		// value of "240" does not match a device value of " 240" or "0xF0".
    		if (getProperty(Device.FULL_FACE_WIDTH).equals(width) && 
    				getProperty(Device.FULL_FACE_HEIGHT).equals(height))
    			return LGE_SIZE_ATTR_MAIN_FULL;	
        	if (getProperty(Device.FACE_WIDTH).equals(width) && 
        			getProperty(Device.FACE_HEIGHT).equals(height))
        		return LGE_SIZE_ATTR_MAIN;
    		// A JAD size with width and height swapped counts as the rotated layout. With
    		// fullscreen.width=240 and fullscreen.height=320, a JAD width of 320 and height of 240
    		// yields LGE_SIZE_ATTR_EXTERNAL_FULL, while 240 by 320 yields LGE_SIZE_ATTR_MAIN_FULL.
    		if (getProperty(Device.FULL_FACE_WIDTH).equals(height) && 
    					getProperty(Device.FULL_FACE_HEIGHT).equals(width))
    			return LGE_SIZE_ATTR_EXTERNAL_FULL;	
        	if (getProperty(Device.FACE_WIDTH).equals(height) && 
        			getProperty(Device.FACE_HEIGHT).equals(width))
        		return LGE_SIZE_ATTR_EXTERNAL;
    	}
    	return LGE_SIZE_ATTR_NOT_DEFINED;
    } //end of checkLGESizeAttr
    /**
     * Check if screen is rotate-able- 
     * True when the properties "fullscreen.*" are defined.
     * @return 0 if rotatable, -1 otherwise
     */
    private static int checkSupported() {
    	// Only fullscreen.width is tested. The other fullscreen.* keys read by initProperties must
    	// then be present too.
    	if (getProperty(Device.FULL_FACE_WIDTH) != null) {
    		//rotate-able
    		return LGE_SIZE_ATTR_SUPPORTED;
    	}
    	//rotate-disable
    	return LGE_SIZE_ATTR_NOT_DEFINED;
    } //end of checkSupported
    
    /**
     * Replaces the normal screen geometry with the fullscreen one for LGE_SIZE_ATTR_MAIN_FULL and
     * LGE_SIZE_ATTR_EXTERNAL_FULL. Every other mode, including LGE_SIZE_ATTR_EXTERNAL, leaves the
     * properties unchanged.
     */
    private static void initProperties(int mode, boolean external) {
    	
    	//rotate-disable case
    	if (mode == LGE_SIZE_ATTR_NOT_DEFINED) 
    		return;
    
   		// Both JAD attributes are read again here; a missing one stops the rewrite whatever mode
   		// says.
   		String height = getLGESizeAttr_height();
   		String width = getLGESizeAttr_width();
   		
   		// not defined and default case
   		if (height == null || width == null || mode == LGE_SIZE_ATTR_MAIN)
   			return;

   		// switch the screen to its fullscreen geometry
   		if (mode == LGE_SIZE_ATTR_MAIN_FULL) {
   				// Each fullscreen.* key read in this block must be defined. Properties.setProperty
   				// rejects a null value with a NullPointerException, which would leave the geometry
   				// half replaced.
   				setProperty(Device.FACE_WIDTH, getProperty(Device.FULL_FACE_WIDTH));
   		    	setProperty(Device.FACE_HEIGHT, getProperty(Device.FULL_FACE_HEIGHT));
   		    	setProperty(Device.DISPLAY_WIDTH, getProperty(Device.FULL_DISPLAY_WIDTH));
   		    	setProperty(Device.DISPLAY_HEIGHT, getProperty(Device.FULL_DISPLAY_HEIGHT));
   		    	setProperty(Device.DISPLAY_X, getProperty(Device.FULL_DISPLAY_X));
   		    	setProperty(Device.DISPLAY_Y, getProperty(Device.FULL_DISPLAY_Y));
   		    	setProperty(Device.FACE_X, getProperty(Device.FULL_FACE_X));
   		    	setProperty(Device.FACE_Y, getProperty(Device.FULL_FACE_Y));
   		    	// Soft buttons are collapsed to empty bounds and their count set to zero, so
   		    	// fullscreen shows none. The scan stops at the first missing index: with
   		    	// softbutton.0 and softbutton.2 defined, only softbutton.0 is cleared.
   		    	int i = 0;
   		    	while (getProperty(Device.SOFT_BUTTON_PREFIX + i) != null) {
   		    		setProperty(Device.SOFT_BUTTON_PREFIX + i, "0,0,0,0, softButton, left");
   		    		i ++;
   		    	}
   		    	setProperty(Device.SOFT_BUTTON_COUNT, "0");
   		    	if (external == true) {
   		    		// Repeats the rewrite for the external.-prefixed keys, copying for example
   		    		// external.fullscreen.width into external.screen.width.
   		    		String pf = "external.";
   			    	setProperty(pf+Device.FACE_WIDTH, getProperty(pf+Device.FULL_FACE_WIDTH));
   			    	setProperty(pf+Device.FACE_HEIGHT, getProperty(pf+Device.FULL_FACE_HEIGHT));
   			    	setProperty(pf+Device.DISPLAY_WIDTH, getProperty(pf+Device.FULL_DISPLAY_WIDTH));
   			    	setProperty(pf+Device.DISPLAY_HEIGHT, getProperty(pf+Device.FULL_DISPLAY_HEIGHT));
   			    	setProperty(pf+Device.DISPLAY_X, getProperty(pf+Device.FULL_DISPLAY_X));
   			    	setProperty(pf+Device.DISPLAY_Y, getProperty(pf+Device.FULL_DISPLAY_Y));
   			    	setProperty(pf+Device.FACE_X, getProperty(pf+Device.FULL_FACE_X));
   			    	setProperty(pf+Device.FACE_Y, getProperty(pf+Device.FULL_FACE_Y));
   			    	i = 0;
   			    	while (getProperty(pf+Device.SOFT_BUTTON_PREFIX + i) != null) {
   			    		setProperty(pf+Device.SOFT_BUTTON_PREFIX + i, "0,0,0,0, softButton, left");
   			    		i ++;
   			    	}
   			    	setProperty(pf+Device.SOFT_BUTTON_COUNT, "0");
   		    	}
   		}
   		// Same rewrite as the branch above. The rotated dimensions come from the device's
   		// fullscreen.* values as they stand; nothing is swapped here.
   		if (mode == LGE_SIZE_ATTR_EXTERNAL_FULL) {
   			setProperty(Device.FACE_WIDTH, getProperty(Device.FULL_FACE_WIDTH));
		    	setProperty(Device.FACE_HEIGHT, getProperty(Device.FULL_FACE_HEIGHT));
		    	setProperty(Device.DISPLAY_WIDTH, getProperty(Device.FULL_DISPLAY_WIDTH));
		    	setProperty(Device.DISPLAY_HEIGHT, getProperty(Device.FULL_DISPLAY_HEIGHT));
		    	setProperty(Device.DISPLAY_X, getProperty(Device.FULL_DISPLAY_X));
		    	setProperty(Device.DISPLAY_Y, getProperty(Device.FULL_DISPLAY_Y));
		    	setProperty(Device.FACE_X, getProperty(Device.FULL_FACE_X));
		    	setProperty(Device.FACE_Y, getProperty(Device.FULL_FACE_Y));
		    	int i = 0;
		    	while (getProperty(Device.SOFT_BUTTON_PREFIX + i) != null) {
		    		setProperty(Device.SOFT_BUTTON_PREFIX + i, "0,0,0,0, softButton, left");
		    		i ++;
		    	}
		    	setProperty(Device.SOFT_BUTTON_COUNT, "0");
		    	if (external == true) {
		    		String pf = "external.";
			    	setProperty(pf+Device.FACE_WIDTH, getProperty(pf+Device.FULL_FACE_WIDTH));
			    	setProperty(pf+Device.FACE_HEIGHT, getProperty(pf+Device.FULL_FACE_HEIGHT));
			    	setProperty(pf+Device.DISPLAY_WIDTH, getProperty(pf+Device.FULL_DISPLAY_WIDTH));
			    	setProperty(pf+Device.DISPLAY_HEIGHT, getProperty(pf+Device.FULL_DISPLAY_HEIGHT));
			    	setProperty(pf+Device.DISPLAY_X, getProperty(pf+Device.FULL_DISPLAY_X));
			    	setProperty(pf+Device.DISPLAY_Y, getProperty(pf+Device.FULL_DISPLAY_Y));
			    	setProperty(pf+Device.FACE_X, getProperty(pf+Device.FULL_FACE_X));
			    	setProperty(pf+Device.FACE_Y, getProperty(pf+Device.FULL_FACE_Y));
			    	
			    	i = 0;
			    	while (getProperty(pf+Device.SOFT_BUTTON_PREFIX + i) != null) {
			    		setProperty(pf+Device.SOFT_BUTTON_PREFIX + i, "0,0,0,0, softButton, left");
			    		i ++;
			    	}
			    	// This branch also zeroes external.softbutton.count.
			    	setProperty(pf+Device.SOFT_BUTTON_COUNT, "0");
		    	}
   		}
    }

    public static void setProperties(Properties properties) {
        // Replaces the table used by all later lookups and writes; values written to the old table
        // are not carried over.
        Device.properties = properties;
    }


    /** Gets a property from the device properties */
    public static String getProperty(String key) {
        return getPropertyImpl(key, null);
    }

    /** Returns the property name for an identifier within the virtual device database.  Identifiers are of the form 'class_name.field_name' where
     * 'class_name' can represent a KEMulator class or the ProfileConfiguration class and 'field_name' represents a public static field within
     * 'class_name' or a property name defined within the ProfileConfiguration class. An example of a valid identifier is 'Device.SOFT_BUTTON_COUNT'.
     *
     * @param identifier An identifier within the virtual device database that represents a known string property
     */
    private static String getPropertyNameFromIdentifier(String identifier) {
		String propertyName = null;
		String className = null;
		// For identifiers without the two known prefixes, everything before the last period is a
		// fully qualified class name, e.g. "com.sun.kvem.Device.FACE_X". An unprefixed identifier
		// with no period makes substring(0, -1) throw StringIndexOutOfBoundsException.
		int periodPos = identifier.lastIndexOf('.');

		if (identifier.startsWith("ProfileConfiguration."))
			className = "com.sun.kvem.environment.ProfileConfiguration";
		else if (identifier.startsWith("Device."))
			className = "com.sun.kvem.Device";
		else
			className = identifier.substring(0, periodPos);

		try {
			// getField finds public fields only, so a non-public field ends in
			// NoSuchFieldException and a null result. Example: "Device.SOFT_BUTTON_COUNT" resolves
			// to the property name "softbutton.count".
			Field field = Class.forName(className).getField(identifier.substring(periodPos + 1));
			int modifiers = field.getModifiers();

			// A non-static field would need an instance for field.get, so it is rejected with a
			// warning.
			if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers))
				propertyName = field.get(null).toString();
			else
				Debug.warning("The identifier " + identifier + " is not public static.");
		} catch (ClassNotFoundException e) {
			// Every lookup failure is logged and reported to the caller as null.
			debug.exception(1, e);
		} catch (NoSuchFieldException e) {
			debug.exception(1, e);
		} catch (IllegalAccessException e) {
			debug.exception(1, e);
		}

		return propertyName;
	}

    /** Gets a property from the device properties based upon an identifier within the virtual device database.  Identifiers are of the form 'class_name.field_name' where
     * 'class_name' represents a KEMulator class or the ProfileConfiguration class and 'field_name' represents a public static field within
     * 'class_name' or a property name defined within the ProfileConfiguration class. An example of a valid identifier is 'Device.SOFT_BUTTON_COUNT'.
     *
     * @param identifier An identifier within the virtual device database that represents a known string property
     */
    public static String getPropertyByIdentifier(String identifier) {
		String propertyName = getPropertyNameFromIdentifier(identifier);
		// An identifier that cannot be resolved gives null, the same as an unset property.
		return (propertyName != null) ? getProperty(propertyName) : null;
	}

    /** Sets a property from the device properties based upon an identifier within the virtual device database.  Identifiers are of the form 'class_name.field_name' where
     * 'class_name' represents a KEMulator class or the ProfileConfiguration class and 'field_name' represents a public static field within
     * 'class_name' or a property name defined within the ProfileConfiguration class. An example of a valid identifier is 'Device.SOFT_BUTTON_COUNT'.
     *
     * @param identifier An identifier within the virtual device database that represents a known string property
     * @param value, the data to be set as a string.
     */
    public static void setPropertyByIdentifier(String identifier, String value) {
		String propertyName = getPropertyNameFromIdentifier(identifier);
		// Unresolvable identifiers are ignored without an error.
		if (propertyName != null)
			setProperty(propertyName, value);
	}

    /** Gets a property from the device properties */
    public static String getProperty(String key, String defaultValue) {
        return getPropertyImpl(key, defaultValue);
    }

    /** Gets a property from the device properties, falling back to the j2se properties */
    public static String getJ2SEProperty(String key) {
        // Same lookup as getProperty(key): the device value first, the system property second.
        return getPropertyImpl(key, null);
    }


    /**
     * Lookup order is the device properties first, then the JVM system property, then
     * defaultValue. While properties is still the System.getProperties() table, both lookups read
     * the same table.
     */
    private static String getPropertyImpl(String key, String defaultValue) {
        String j2sevalue = System.getProperty(key, defaultValue);
        return properties.getProperty(key, j2sevalue);
    }

    public static int getIntegerProperty(String property, int defaultValue) {
        String value = getProperty(property);
        if (value == null || "".equals(value)) {
            return defaultValue;
        }

        // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "010" yields 8. A
        // value that is not a number, or is only whitespace, throws NumberFormatException instead
        // of returning defaultValue.
        return Integer.decode(value.trim()).intValue();
    }

    public static boolean getBooleanProperty(String property, boolean defaultValue) {
        String value = getProperty(property);
        if (value == null || "".equals(value)) {
            return defaultValue;
        }

        // Only "true", in any case and after trimming, gives true; any other non-empty value gives
        // false, not defaultValue.
        return Boolean.valueOf(value.trim()).booleanValue();
    }

    /**
     * Returns a list (Enumeration) containing all the keys in the Device properties which start with
     * the prefix provided as params
     *
     * @param prefix the key prefix which we inspecting for
     */
    public static Enumeration propertyKeys(String prefix) {
        Vector v = new Vector();
        // Only keys stored directly in properties are scanned; Hashtable.keys does not include a
        // Properties defaults table. Every key must be a String or the cast throws
        // ClassCastException.
        Enumeration e = properties.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            if (key.startsWith(prefix)) {
                v.addElement(key);
            }
        }
        // Returns a snapshot, so later property changes do not affect an enumeration already
        // handed out.
        return v.elements();
    }

    /** Get the resource containing the corresponding property. */
    public static URL getResource(String property) {
        // Reads the device properties only, without the system property fallback of getProperty. A
        // missing key yields null.
        String resourceID = properties.getProperty(property);
        if (resourceID == null) {
            debug.println(2,
                    "There is no property named {0} that identifies a" +
                    " resource", property);
            return null;
        }

        debug.println(2, "Looking for resource {0} identified by {1}",
                resourceID, property);
        return DevicePropertyManager.getResource(properties, resourceID );
    }

    public static Properties getPropertiesResource(String property) throws IOException {
        String resourcePath = properties.getProperty(property);
        // A missing key yields null; a resource that cannot be read propagates IOException.
        if (resourcePath == null) {
            return null;
        }

        return DevicePropertyManager.getPropertiesResource(properties, resourcePath);
    }
}
