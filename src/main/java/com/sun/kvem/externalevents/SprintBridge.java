package com.sun.kvem.externalevents;

import com.sun.kvem.Screen;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.midp.io.j2se.wma.client.WMAClientBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This class holds an API by which the Wireless Toolkit can communicate with
 * LG-Sprint vendor code
 */
public class SprintBridge {

	/**
	 * Name of the file in the toolkit lib directory that holds the content
	 * descriptors
	 */
	static private String GCDStorageFileName = "ContentDescriptors.dat";

	/**
	 * Name of the muglet scheduled to run next
	 */
	static private String mugletSuite = null;

	/**
	 * Name of the per-suite file, in XML properties format, that holds the muglet variables.
	 */
	private final static String MUGLETS = "_muglets"; //$NON-NLS-1$

	/**
	 * List of listeners who wish to know when the VM is up
	 */
	static private Vector vmUpListeners = new Vector();;

	/**
	 * Becomes true after the first complete notification, so listeners are told about VM start-up
	 * at most once.
	 */
	private static boolean vmUpFlag = false;

	/** Creates a new instance of SprintBridge */
	public SprintBridge() {
		super();
	} // end SprintBridge

	/**
	 * Designates the primary display as the main screen.
	 * 
	 * @param isMainScreen
	 *            <B>true</B> specifies that the primary display should be the
	 *            main screen (the phone). <B>false</B> specifies that the
	 *            external display should be the main screen, in which case a
	 *            subscreen appears in the phone.
	 */
	public static void setLCDMode(boolean isMainScreen) {
		Screen.setMainScreen(isMainScreen);
	}

	/**
	 * Determines whether the phone has an external LCD attached.
	 * 
	 * @return <code>true</code> if the phone has an external LCD attached.
	 *         <code>false</code> otherwise.
	 */
	public static boolean hasExternalScreen() {
		return Screen.hasExternalScreen();
	}

	/**
	 * @param propertyName
	 *            name of the system state property
	 * @return the value of the property, or null if not set
	 */
	public static String getProperty(String propertyName) {
		return (String) SystemStatesProperties.getSystemStatesPropsObj().get(
				propertyName);
	}

	/**
	 * @param propertyName
	 *            name of the system state property
	 * @param value
	 *            new value of the property
	 */
	public static void setProperty(String propertyName, String value) {
		SystemStatesProperties.getSystemStatesPropsObj().put(propertyName,
				value);
	}

	/**
	 * return phone number configured for that specific device
	 * 
	 * @return the phone number
	 */
	public static String getPhoneNumebr() {
		return WMAClientBridge.getPhoneNumber();
	}

	/**
	 * Retrieves a property string value from the application persistence
	 * database.
	 * 
	 * @param property
	 *            name of the property to look up
	 * @param muglet
	 *            suite path for which to get muglet variables from.
	 * @return the property value, or an empty string if not found
	 */
	public static String getMuglet(String property, String muglet) {
		Properties props = new Properties();
		// Takes the name of the directory that holds the suite file. For "a/b/suite/x.jar" the
		// reversed text is "raj.x/etius/b/a", the separators are at 5 and 11, and reversing
		// "etius" gives "suite". The path needs at least two separators, or substring throws
		// before the try is reached.
		StringBuffer sb = new StringBuffer(muglet);
		sb = sb.reverse();
		int x = sb.indexOf(File.separator);
		String n = sb
				.substring(x + 1, sb.indexOf(File.separator, x + 1)).toString();

		sb = new StringBuffer(n);
		sb = sb.reverse();
		String sName = sb.toString();

		String path = ToolkitDirs.APPDB + File.separator + sName;

		try {
			File f = new File(path + File.separator + MUGLETS);
			if (!f.exists()) {
				// A suite with no muglet file reads as an empty value, the same as a missing
				// property.
				return ""; //$NON-NLS-1$
			}
			FileInputStream fis = new FileInputStream(f);
			props.loadFromXML(fis);
			fis.close();
			String s = props.getProperty(property);
			if (s == null) {
				return ""; //$NON-NLS-1$
			}
			return s;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Stores a muglet property in the application persistence database. If
	 * <code>set</code> is empty, all properties whose value starts with
	 * <code>val</code> are removed instead.
	 * 
	 * @param set
	 *            Name of Variable to store
	 * @param val
	 *            value of the string
	 * @param mug
	 *            suite path for which to store muglet variables to.
	 */
	public static void storeMuglet(String set, String val, String mug) {
		Properties props = new Properties();
		// Same parent-directory extraction as getMuglet, with the same need for at least two
		// separators.
		StringBuffer sb = new StringBuffer(mug);
		sb = sb.reverse();
		int x = sb.indexOf(File.separator);
		String n = sb
				.substring(x + 1, sb.indexOf(File.separator, x + 1)).toString();

		sb = new StringBuffer(n);
		sb = sb.reverse();
		String sName = sb.toString();

		String path = ToolkitDirs.APPDB + sName;

		try {
			File f = new File(path + File.separator + MUGLETS);
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				props.loadFromXML(fis);
				fis.close();
				// The old file is removed here and written again from the merged properties below.
				f.delete();
			}
			// set must not be null, because equals is called on it.
			if (!set.equals("")) { //$NON-NLS-1$
				props.put(set, val);
			} else {
                // Matching keys are collected first and removed afterwards, because removing
                // during a keySet iteration would make the iterator fail.
                Vector v = new Vector();
                for (Iterator iter = props.keySet().iterator(); iter.hasNext();) {
					String element = (String) iter.next();
					// Every stored value is cast to String, so a non-String value throws and ends
					// the store.
					if (((String) props.get(element)).startsWith(val)) {
						v.add(element);
					}
				}
				for (int i = 0; i < v.size(); i++) {
					props.remove(v.get(i));
				}
			}
			f = new File(path + File.separator + MUGLETS);
			f.getParentFile().mkdirs();
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);

			props.storeToXML(fos, ""); //$NON-NLS-1$
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Obtains the content descriptors of a midlet from the content descriptor
	 * storage file.
	 * 
	 * @param midletName
	 *            <String> -- represent the Midlet name
	 * @return string in format :"Midlet name,midlet content descriptors", an
	 *         empty string if the storage file does not exist, or null on
	 *         error
	 */
	public static String getContentIdDescriptor(String midletName) {

		// Create an input byte stream
		try {
			File f = new File(ToolkitDirs.LIB + GCDStorageFileName);
			if (!f.exists()) { // file not exist
				return ""; //$NON-NLS-1$
			}

			FileInputStream fis = new FileInputStream(f);

			Properties props = new Properties();
			props.loadFromXML(fis);
			// A midlet with no entry gives "name,null", because string concatenation turns the
			// missing value into the text "null".
			return midletName + "," + props.get(midletName); //$NON-NLS-1$

		} catch (Exception ex) {
			// Any failure, including a parse error, is returned as null, which differs from the
			// empty string for a missing file.
			return null;
		}
	}

	/**
	 * Returns the name of the muglet scheduled to run next.
	 * 
	 * @return the scheduled muglet name, or null if none
	 */
	public static String getScheduledMuglet() {
		return mugletSuite;
	}

	/**
	 * Set the next muglet that needs to be run.
	 * 
	 * @param muglet
	 *            name of the muglet
	 */
	public static void setNextMugletToRun(String muglet) {
		mugletSuite = muglet;

	}

	/**
	 * update the status bar with diff icon
	 * 
	 * @param icon
	 *            icon status
	 */
	public static void updateIndicatorStatus(int icon) {
		Screen.setShowIconsStatus(icon);
	} // end updateIndicatorStatus

	/**
	 * @param aListener
	 *            to add to the list
	 */
	public static synchronized void addExitListener(VmUpEventListener aListener) {
		vmUpListeners.addElement(aListener);
	}

	/**
	 * @param aListener
	 *            to remove from the list
	 */
	public static synchronized void removeExitListener(
			VmUpEventListener aListener) {
		vmUpListeners.removeElement(aListener);
	}

	/**
	 * Listeners are notified in the order they were added. A listener added after the first call
	 * is never notified.
	 */
	public static void notifyVmIsUp() {
		if (!vmUpFlag) {
			for (int i = 0; i < vmUpListeners.size(); i++) {
				VmUpEventListener vmUpEventListener = (VmUpEventListener) vmUpListeners
						.elementAt(i);
				vmUpEventListener.notifyVmUpEvent();
			}
			// Set only after every listener has returned. If one throws, the flag stays false and
			// a later call notifies all of them again.
			vmUpFlag = true;
		}
	}

} // end SprintBridge
