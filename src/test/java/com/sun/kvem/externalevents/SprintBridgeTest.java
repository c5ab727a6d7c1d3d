/*
 * Checks SprintBridge's static storage calls against one suite path under the toolkit's
 * application database, and its lookup of a content descriptor by MIDlet name. The cleanup after
 * each test deletes the sprintTestSuite folder, so every test starts with nothing stored.
 */
package com.sun.kvem.externalevents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.util.FileUtils;
import java.io.File;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The calls the VM makes on SprintBridge. */
class SprintBridgeTest {

    /**
     * The jar path names the suite whose stored values the calls below read and write.
     */
    private final String suite = ToolkitDirs.APPDB + "SampleFlip" + File.separator
            + "sprintTestSuite" + File.separator + "app.jar";

    @AfterEach
    void clean() {
        FileUtils.deleteDir(new File(ToolkitDirs.APPDB + "sprintTestSuite"));
    }

    @Test
    void mugletsAreStoredPerSuiteAndRemovedByValue() {
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", SprintBridge.getMuglet("score", suite));

        SprintBridge.storeMuglet("score", "high:10", suite);
        SprintBridge.storeMuglet("level", "high:3", suite);
        SprintBridge.storeMuglet("name", "ann", suite);
        assertEquals("high:10", SprintBridge.getMuglet("score", suite));
        assertEquals("ann", SprintBridge.getMuglet("name", suite));

        // An empty key clears by value: the two entries whose values begin with high are removed,
        // and the third entry stays.
        SprintBridge.storeMuglet("", "high", suite);
        assertEquals("", SprintBridge.getMuglet("score", suite));
        assertEquals("", SprintBridge.getMuglet("level", suite));
        assertEquals("ann", SprintBridge.getMuglet("name", suite));
    }

    @Test
    void aMidletsContentDescriptorComesFromTheToolkitFile() {
        assertEquals("Hello,hello-content-1",
                SprintBridge.getContentIdDescriptor("Hello"));
        // A MIDlet with no entry in the toolkit file still yields its name, followed by ",null".
        assertEquals("Other,null", SprintBridge.getContentIdDescriptor("Other"));
    }
}
