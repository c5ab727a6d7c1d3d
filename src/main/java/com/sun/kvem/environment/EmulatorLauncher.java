package com.sun.kvem.environment;

import com.sun.kvem.midp.MIDP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the emulator: <code>[-device &lt;Name&gt;] [-jammode &lt;mode&gt;] [-descriptor &lt;jad&gt;]
 * [VM arguments]</code>. The device defaults to SamplePhone, the JAM mode to "" (a normal run; an
 * http:// address is an over-the-air run, list, storageNames and remove show no window); every
 * other argument goes on to the VM. The exit code is the VM's.
 */
public class EmulatorLauncher {

    public static void main(String[] args) throws IOException {
        String device = "SamplePhone";
        String jamMode = "";
        List<String> argv = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-device") && i + 1 < args.length) {
                device = args[++i];
            } else if (args[i].equals("-jammode") && i + 1 < args.length) {
                jamMode = args[++i];
            } else {
                argv.add(args[i]);
            }
        }
        Properties p = properties(device, new File(ToolkitDirs.LIB + "preferences.properties"));
        p.setProperty("jammode", jamMode);
        System.exit(new MIDP().run(p, argv.toArray(new String[argv.size()])));
    }

    /**
     * The properties of a run: the device's file, then the user preferences if saved, then the
     * device name and a normal (not OTA) run.
     */
    public static Properties properties(String device, File preferences) throws IOException {
        Properties p = new Properties();
        load(p, new File(ToolkitDirs.DEVICES + device, device + ".properties"));
        if (preferences.exists()) {
            load(p, preferences);
        }
        p.setProperty("kvem.device.name", device);
        p.setProperty("jammode", "");
        if (p.getProperty("kvm.executable.path") == null) {
            p.setProperty("kvm.executable.path", ToolkitDirs.BIN + "kvm");
        }
        return p;
    }

    private static void load(Properties p, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
    }
}
