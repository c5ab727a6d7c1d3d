/*
 * Checks how LimeNDEFEmu reads tag data from the XML file given to setFileName. The shipped appdb
 * ndefmessage.xml answers its values by index through getIntData and getArrayIntData. A copy whose
 * list is split over lines gives the same list. A file the schema rejects leaves LimeNDEFEmu
 * answering the values asserted in the last test.
 */
package com.lge.ndef;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.kvem.environment.ToolkitDirs;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LimeNDEFEmuTest {

    /**
     * JUnit gives each test a new temporary folder, so files written here don't reach other tests.
     */
    @TempDir
    File dir;

    @Test
    void aTagFileValidAgainstTheSchemaGivesItsData() {
        LimeNDEFEmu.setFileName(ToolkitDirs.APPDB + "ndefmessage.xml");

        assertEquals(4, LimeNDEFEmu.getIntData(1));
        assertEquals(8, LimeNDEFEmu.getIntData(2));
        assertArrayEquals(new int[] {4, 0x11, 0x22, 0x33, 0}, LimeNDEFEmu.getArrayIntData(4));
        assertArrayEquals(new int[] {1, 2}, LimeNDEFEmu.getArrayIntData(8));
        // Only the first seven entries and the last are checked, so the array's length isn't
        // pinned.
        int[] ndef = LimeNDEFEmu.getArrayIntData(6);
        assertArrayEquals(new int[] {0x99, 1, 11, 1, 'U', '1', 'e'}, Arrays.copyOf(ndef, 7));
        assertEquals(0, ndef[ndef.length - 1]);
    }

    @Test
    void aListWrittenOverSeveralLinesGivesItsNumbers() throws Exception {
        File tag = new File(dir, "tag.xml");
        // Only "1, 2<" is rewritten, with a line break and indent after the comma, so the line
        // break is the one difference from the shipped file.
        Files.writeString(tag.toPath(), Files.readString(new File(ToolkitDirs.APPDB
                + "ndefmessage.xml").toPath()).replace("1, 2<", "1,\n                2<"));

        LimeNDEFEmu.setFileName(tag.getPath());

        assertArrayEquals(new int[] {1, 2}, LimeNDEFEmu.getArrayIntData(8));
    }

    @Test
    void aFileThatFailsTheSchemaLeavesTheDefaults() throws Exception {
        File bad = new File(dir, "bad.xml");
        // A whole document that the schema rejects, going by what the assertions below expect.
        Files.writeString(bad.toPath(), "<ndefmessage><tagtype>four</tagtype></ndefmessage>");

        LimeNDEFEmu.setFileName(bad.getPath());

        assertEquals(6, LimeNDEFEmu.getIntData(1));
        assertEquals(0x29, LimeNDEFEmu.getIntData(2));
        assertEquals(8, LimeNDEFEmu.getIntData(3));
    }
}
