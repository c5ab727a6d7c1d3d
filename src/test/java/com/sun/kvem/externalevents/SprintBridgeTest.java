package com.sun.kvem.externalevents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.EMDeviceTest;
import com.sun.kvem.Screen;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.midp.ExternalEventGeneratorWinTest;
import com.sun.kvem.util.FileUtils;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The calls the VM makes on SampleFlip, with the event generator window open. */
class SprintBridgeTest {

    private final String suite = ToolkitDirs.APPDB + "SampleFlip" + File.separator
            + "sprintTestSuite" + File.separator + "app.jar";

    @AfterEach
    void clean() {
        FileUtils.deleteDir(new File(ToolkitDirs.APPDB + "sprintTestSuite"));
    }

    @Test
    void aFormFactorSetByTheVmReachesTheStatesTabAndTheScreens() throws Exception {
        ExternalEventGeneratorWinTest.window();
        assertTrue(SprintBridge.hasExternalScreen());
        try {
            assertEquals(List.of("VM event: 11 7001 0 0"), EMDeviceTest.vmEvents(() ->
                    SprintBridge.setProperty("sprint.device.formfactor", "CLOSED")));
            assertEquals("CLOSED", SprintBridge.getProperty("sprint.device.formfactor"));
            assertEquals("0", SprintBridge.getProperty("com.lge.flipopen"));
            assertFalse(Screen.isMainScreen());
        } finally {
            EMDeviceTest.vmEvents(() ->
                    SprintBridge.setProperty("sprint.device.formfactor", "OPEN"));
        }
        SprintBridge.setLCDMode(false);
        assertFalse(Screen.isMainScreen());
        SprintBridge.setLCDMode(true);
        assertTrue(Screen.isMainScreen());
    }

    @Test
    void mugletsAreStoredPerSuiteAndRemovedByValue() {
        assertEquals("", SprintBridge.getMuglet("score", suite));

        SprintBridge.storeMuglet("score", "high:10", suite);
        SprintBridge.storeMuglet("level", "high:3", suite);
        SprintBridge.storeMuglet("name", "ann", suite);
        assertEquals("high:10", SprintBridge.getMuglet("score", suite));
        assertEquals("ann", SprintBridge.getMuglet("name", suite));

        SprintBridge.storeMuglet("", "high", suite);
        assertEquals("", SprintBridge.getMuglet("score", suite));
        assertEquals("", SprintBridge.getMuglet("level", suite));
        assertEquals("ann", SprintBridge.getMuglet("name", suite));
    }

    @Test
    void aMidletsContentDescriptorComesFromTheToolkitFile() {
        assertEquals("Hello,hello-content-1",
                SprintBridge.getContentIdDescriptor("Hello"));
        assertEquals("Other,null", SprintBridge.getContentIdDescriptor("Other"));
    }
}
