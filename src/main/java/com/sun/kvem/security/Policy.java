package com.sun.kvem.security;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.ToolkitDirs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A security policy and the names of its protection domains, read from the toolkit's
 * <code>lib/policies.txt</code>: one policy a line, <code>name: domain domain ...</code>. The
 * first line's policy is the default one.
 */
public class Policy {

    private static List<Policy> policies;

    private final String name;
    private final String[] domains;

    private Policy(String name, String[] domains) {
        this.name = name;
        this.domains = domains;
    }

    private static synchronized List<Policy> policies() {
        if (policies == null) {
            policies = new ArrayList<Policy>();
            try (BufferedReader in = new BufferedReader(
                    new FileReader(ToolkitDirs.LIB + "policies.txt"))) {
                for (String line; (line = in.readLine()) != null;) {
                    int colon = line.indexOf(':');
                    if (colon > 0 && !line.startsWith("#")) {
                        policies.add(new Policy(line.substring(0, colon).trim(),
                                line.substring(colon + 1).trim().split("\\s+")));
                    }
                }
            } catch (IOException e) {
                Debug.warning("No security policies: " + e.getMessage());
            }
            if (policies.isEmpty()) {
                policies.add(new Policy("", new String[0]));
            }
        }
        return policies;
    }

    public static Policy defaultPolicy() {
        return policies().get(0);
    }

    public String[] domainNames() {
        return domains.clone();
    }

    public static boolean isSinglePolicy() {
        return policies().size() == 1;
    }

    public static String[] getPolicies() {
        List<String> names = new ArrayList<String>();
        for (Policy p : policies()) {
            names.add(p.name);
        }
        return names.toArray(new String[names.size()]);
    }

    /** The domains of the named policy; those of the default one for an unknown name. */
    public static String[] domainNamesForPolicy(String policyName) {
        for (Policy p : policies()) {
            if (p.name.equals(policyName)) {
                return p.domainNames();
            }
        }
        return defaultPolicy().domainNames();
    }
}
