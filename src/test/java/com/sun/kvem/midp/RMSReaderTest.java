/*
 * Builds record store files by hand and checks what RMSReader reads from them. It expects live
 * records in order, deleted ones skipped, and reading stopped at the header's count. A missing
 * store is created from a template.
 */
package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RMSReaderTest {

    @TempDir
    File dir;

    /**
     * Writes one record block: the id, the data length, the data, then zero bytes up to a multiple
     * of 8. For example, "first" (5 bytes) gets 3 pad bytes, "second record" (13) gets 3, and an
     * 8-byte record gets none because of the outer % 8.
     */
    private static void block(DataOutputStream out, int id, String data) throws IOException {
        out.writeInt(id);
        out.writeInt(data.length());
        out.writeBytes(data);
        out.write(new byte[(8 - data.length() % 8) % 8]);
    }

    @Test
    void readsTheLiveRecordsOfAStoreAndStopsAtTheLiveCount() throws IOException {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(blocks);
        block(b, 1, "first");
        block(b, 0, "gone");
        block(b, 2, "second record");
        block(b, 3, "past the live count");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(file);
        // The header is 40 bytes: the 8-byte tag, four ints, a long and two ints. The first of the
        // last two ints is the blocks' total length, 16+16+24+32 = 88 here. The third int, 2, is
        // the only header value that equals the two records expected back. The id-3 block after
        // those records must be left out.
        f.writeBytes("midp-rms");
        f.writeInt(0);
        f.writeInt(4);
        f.writeInt(2);
        f.writeInt(0);
        f.writeLong(0);
        f.writeInt(blocks.size());
        f.writeInt(0);
        blocks.writeTo(f);
        File store = new File(dir, "store.db");
        try (FileOutputStream out = new FileOutputStream(store)) {
            file.writeTo(out);
        }

        RMSReader reader = new RMSReader(store.getPath());
        List records = reader.getRecords(null);
        reader.close();

        assertEquals(2, reader.getNumRecords());
        assertEquals(2, records.size());
        assertArrayEquals("first".getBytes(), (byte[]) records.get(0));
        assertArrayEquals("second record".getBytes(), (byte[]) records.get(1));
    }

    @Test
    void aMissingStoreIsCopiedFromTheTemplate() throws IOException {
        File store = new File(dir, "new.db");

        RMSReader reader = new RMSReader(store.getPath());
        List records = reader.getRecords(null);
        reader.close();

        assertTrue(store.exists());
        // The copied template is 40 bytes, the size of a header with no blocks like the one built
        // in the first test.
        assertEquals(40, store.length());
        assertEquals(0, reader.getNumRecords());
        assertTrue(records.isEmpty());
    }
}
