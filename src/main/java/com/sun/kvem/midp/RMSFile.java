/*
 * Opens a record store file for reading by position, first creating it as a copy of the toolkit's
 * template database when it does not exist.
 */
package com.sun.kvem.midp;

import com.sun.kvem.environment.ToolkitDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RMSFile {

    private RandomAccessFile in;

    public RMSFile(String name) throws IOException {
	open(name);
    }

    public void seek(int pos) throws IOException {
	in.seek(pos);
    }

    public int read(byte[] data) throws IOException {
	return in.read(data);
    }

    public void close() throws IOException {
	in.close();
    }

    private void open(String name) throws IOException {
	File f = new File(name);
	// An existing file is opened as is and never overwritten by the template.
	if (!f.exists()) {
	    copy(new File(ToolkitDirs.APPDB + RMS.DB_FILE_NAME), f);
	}
	in = new RandomAccessFile(f, "r");
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1; the destination is created or
     * truncated first.
     */
    private void copy(File source, File dest) throws IOException {
	// Both streams are closed however the copy ends.
	try (InputStream in = new FileInputStream(source);
	     OutputStream out = new FileOutputStream(dest)) {
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }
	}
    }
}
