/*
 * Builds the device's icons from its properties. For each icon key whose name has no dot, it reads
 * the placement, loads every state image found under that key plus a dot, and stores one Icon
 * under the name. Callers get the icons back by name or as an enumeration.
 */
package com.sun.kvem;

import com.sun.kvem.environment.Debug;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The device's icons. <code>icon.&lt;name&gt;</code> = "x,y,state" places an icon on the face
 * in its first state; <code>icon.&lt;name&gt;.&lt;state&gt;</code> names the image of a state.
 */
public class IconTable {

    private static final Debug debug = Debug.create(IconTable.class);

    private final Hashtable<String, Icon> icons = new Hashtable<String, Icon>();

    public static IconTable create() {
        IconTable table = new IconTable();
        for (Enumeration e = Device.propertyKeys(Device.ICON_PREFIX); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String name = key.substring(Device.ICON_PREFIX.length());
            // A name with a dot is a state-image key. The inner loop of its icon reads it, so it
            // is skipped here.
            if (name.indexOf('.') >= 0) {
                continue;
            }
            String[] place = Device.getProperty(key).split(",");
            Map<String, Image> images = new HashMap<String, Image>();
            for (Enumeration s = Device.propertyKeys(key + "."); s.hasMoreElements();) {
                String stateKey = (String) s.nextElement();
                URL url = Device.getResource(stateKey);
                try {
                    // The state is the rest of the key after the icon key and its dot. An image
                    // that cannot be read is logged and left out, so that state shows nothing.
                    images.put(stateKey.substring(key.length() + 1), ImageIO.read(url));
                } catch (IOException ex) {
                    debug.warning("Cannot read the icon image " + url);
                }
            }
            // The placement needs at least three comma-separated parts, the first two of them
            // integers. Otherwise parsing throws and create fails.
            table.icons.put(name, new Icon(Integer.parseInt(place[0].trim()),
                    Integer.parseInt(place[1].trim()), place[2].trim(), images));
        }
        return table;
    }

    public Enumeration icons() {
        return icons.elements();
    }

    /** Null for a name the device does not define. */
    public Icon getIcon(String name) {
        return icons.get(name);
    }
}
