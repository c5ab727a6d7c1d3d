/*
 * Holds one shared table of simulated device state, keyed by the property-name constants below,
 * and tells registered PropertyChangeListener objects about each write. The single instance is
 * built while the class initializes; its private constructor loads localized value strings and
 * then seeds every key with a default through put. Callers reach the table through
 * getSystemStatesPropsObj, add listeners, and then each later put fires one PropertyChangeEvent
 * per listener, carrying the previous and new values.
 */
package com.sun.kvem.externalevents;

import com.sun.kvem.util.ToolkitResources;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * For all the System properties of the form factor
 * 
 * 
 */
public class SystemStatesProperties extends Hashtable {

    /**
     * Listeners are called in the order they were added; the list is empty while the constructor
     * runs, so the default values written there fire no events.
     */
    private Vector listeners = new Vector();

    /**
     * Created while the class initializes, so the localized strings and defaults are ready before
     * any caller can read them.
     */
    private static SystemStatesProperties obj = new SystemStatesProperties();

    // some property names
    public static final String FORMFACTOR = "sprint.device.formfactor";

    public static final String RAT = "com.lge.net.rat";

    public static final String PLMN = "com.lge.net.isonhomeplmn";

    public static final String IMEI = "com.lge.imei";

    public static final String IMSI = "com.lge.imsi";

    public static final String CELLID = "com.lge.net.cellid";

    public static final String BATTERYLEVEL = "com.lge.batterylevel";

    public static final String CMCC = "com.lge.net.cmcc";

    public static final String CMNC = "com.lge.net.cmnc";

    public static final String MCC = "com.lge.net.mcc";

    public static final String HMCC = "com.lge.net.hmcc";

    public static final String MNC = "com.lge.net.mnc";

    public static final String HMNC = "com.lge.net.hmnc";

    public static final String RSSI = "com.lge.net.rssi";

    public static final String FLIPOPEN = "com.lge.flipopen";

    public static final String H3G_IMEI = "com.3g.net.phone.imei";

    public static final String H3G_IMSI = "com.3g.net.phone.imsi";

    public static final String H3G_CELLID = "com.3g.net.roaming.cellid";

    public static final String H3G_BATTERYLEVEL = "com.3g.net.phone.batterylevel";

    public static final String H3G_CMCC = "com.3g.net.roaming.cmcc";

    public static final String H3G_CMNC = "com.3g.net.roaming.cmnc";

    public static final String H3G_RAT = "com.3g.net.rat";

    public static final String H3G_MCC = "com.3g.net.roaming.mcc";

    public static final String H3G_MNC = "com.3g.net.roaming.mnc";

    // some property values
    public static String UNKNOWN;

    /**
     * These localized value fields have no initializer, so the values assigned in the constructor
     * are not reset when static initialization continues past the singleton.
     */
    public static String NOSERVICE;

    public static String GSM;

    public static String GPRS;

    public static String WCDMA;

    public static String HSDPA;

    public static String OPEN;

    public static String CLOSED;

    public static int FORM_FACTOR_SYSTEM_OPEN = 7000;

    public static int FORM_FACTOR_SYSTEM_CLOSED = 7001;

    public static int FORM_FACTOR_SYSTEM_UNKNOWN = 7002;

    public static int FORM_FACTOR_SCREEN_ROTATE = 56;

    public static String YES;

    public static String NO;

    public static String ON;

    public static String OFF;

    public static String TRUE;

    public static String FALSE;

    public static final String ZERO = "0";

    public static final String FLIP_OPEN = "1";

    public static final String FLIP_CLOSED = "0";

    public static final String NO_FLIP = "-1";

    public static final String IMEI_VAL = "35030526000000100";

    public static final String IMSI_VAL = "450000005550000";

    public static final String CELLID_VAL = "00192345";

    public static final String MCC_VAL = "450";

    public static final String MNC_VAL = "00";

    /**
     * Private, so the only instance is the one in obj; it must fill the localized strings first,
     * because several of the puts below store them as values.
     */
    private SystemStatesProperties() {

        UNKNOWN = ToolkitResources.getString("LG_SYSTEM_UNKNOWN");
        OPEN = ToolkitResources.getString("LG_SYSTEM_OPEN");
        CLOSED = ToolkitResources.getString("LG_SYSTEM_CLOSED");
        YES = ToolkitResources.getString("LG_SYSTEM_YES");
        NO = ToolkitResources.getString("LG_SYSTEM_NO");
        TRUE = ToolkitResources.getString("LG_SYSTEM_TRUE");
        FALSE = ToolkitResources.getString("LG_SYSTEM_FALSE");
        NOSERVICE = ToolkitResources.getString("LG_SYSTEM_NOSERVICE");
        GSM = ToolkitResources.getString("LG_SYSTEM_GSM");
        GPRS = ToolkitResources.getString("LG_SYSTEM_GPRS");
        WCDMA = ToolkitResources.getString("LG_SYSTEM_WCDMA");
        HSDPA = ToolkitResources.getString("LG_SYSTEM_HSDPA");

        put(FORMFACTOR, OPEN);
        put(BATTERYLEVEL, "4");
        put(H3G_BATTERYLEVEL, "4");
        put(RAT, WCDMA);
        put(H3G_RAT, WCDMA);
        put(IMEI, IMEI_VAL);
        put(H3G_IMEI, IMEI_VAL);
        put(IMSI, IMSI_VAL);
        put(H3G_IMSI, IMSI_VAL);
        put(CELLID, CELLID_VAL);
        put(H3G_CELLID, CELLID_VAL);
        put(CMCC, MCC_VAL);
        put(H3G_CMCC, MCC_VAL);
        put(CMNC, MNC_VAL);
        put(H3G_CMNC, MNC_VAL);
        put(MCC, MCC_VAL);
        put(H3G_MCC, MCC_VAL);
        put(HMCC, MCC_VAL);
        put(MNC, MNC_VAL);
        put(H3G_MNC, MNC_VAL);
        put(HMNC, MNC_VAL);
        put(RSSI, "7");
        put(PLMN, TRUE);
        put(FLIPOPEN, FLIP_OPEN);
    }

    /**
     * Returns the same instance on every call, so all callers read and write one shared table.
     */
    public static SystemStatesProperties getSystemStatesPropsObj() {
        return obj;
    }

    public void removeListener(PropertyChangeListener l) {
        listeners.remove(l);
    }

    public void addListener(PropertyChangeListener l) {
        listeners.add(l);
    }

    /**
     * Builds a new event for each listener with this table as source; oldValue is null when the
     * key was not present before.
     */
    public void firePropertyChange(String propName, String oldValue,
            String newValue) {
        // The listener count is read once before the loop, so a listener added from inside a
        // callback is not called for this change.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            PropertyChangeListener pl = (PropertyChangeListener) listeners
                    .elementAt(i);
            pl
                    .propertyChange(new PropertyChangeEvent(this, propName,
                            oldValue, newValue));
        }
    }

    /**
     * Reads the old value before storing so listeners get both values; an event fires on every
     * call, even when the new value equals the old one.
     */
    public Object put(Object key, Object value) {
        Object oldValue = get(key);
        Object retObj = super.put(key, value);
        // Keys and values are cast to String here, after the entry is already stored, so only
        // String keys and values fit this path.
        firePropertyChange((String) key, (String) oldValue, (String) value);
        return retObj;

    }
}
