package com.sun.kvem.midp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class RMSReader {

    byte[] dbHeader = new byte[RMS.DB_HEADER_SIZE];

    private RMSFile dbFile;

    public RMSReader(String path) throws IOException {
	open(path);
    }

    public void close() {
	try {
	    dbFile.close();
	} catch (IOException e) {
	    return;
	}
    }

    public int getNumRecords() {
	return getInt(dbHeader, RMS.RS3_NUM_LIVE);
    }

    /**
     * Fills list (cleared, or a new Vector if null) with each live block's data. Stops at the
     * live record count, at the end of the data area, or at the first short or invalid block.
     */
    public List getRecords(List list) {
	if (list == null) {
	    list = new Vector();
	} else {
	    list.clear();
	}

	int numRecords = getNumRecords();
	List records = new Vector();
	byte[] blockHeader = new byte[RMS.BLOCK_HEADER_SIZE];

	int offset = RMS.DB_HEADER_SIZE;
	int skip = 0;
	int recIdx = 0;
	int size = getSize();
	int count = 0;

	while (count < numRecords && offset < size) {
	    try {
		// skip is 0 for the first block, then the full size of the previous block.
		offset += skip;
		dbFile.seek(offset);
		int ret = dbFile.read(blockHeader);
		if (ret != RMS.BLOCK_HEADER_SIZE) {
		    break;
		}
		int dataSize = getInt(blockHeader, 4);
		if (dataSize <= 0) {
		    break;
		}
		byte[] data = readData(dataSize);
		if (data.length != dataSize) {
		    break;
		}
		// A deleted or free block (id 0 or less) holds no record.
		if (getInt(blockHeader, 0) > 0) {
		    list.add(data);
		}
	    } catch (IOException e) {
		break;
	    }

	    int id = getInt(blockHeader, 0);
	    // Only blocks with a positive id count toward the live total.
	    if (id > 0) {
		records.add(new Integer(id));
		recIdx++;
		count++;
	    }

	    int n = getInt(blockHeader, 4);
	    skip = calculateBlockSize(n);
	}

	return list;
    }

    private byte[] readData(int length) throws IOException {
	ByteArrayOutputStream out =
	    new ByteArrayOutputStream(Math.min(length, 1024));
	byte[] buf = new byte[1024];
	while (out.size() < length) {
	    int n = dbFile.read(buf);
	    if (n <= 0) {
		break;
	    }
	    out.write(buf, 0, Math.min(n, length - out.size()));
	}
	return out.toByteArray();
    }

    /**
     * The data area ends at the header size plus the data size field.
     */
    private int getSize() {
	return RMS.DB_HEADER_SIZE +
	    getInt(dbHeader, RMS.RS6_DATA_SIZE);
    }

    private void open(String filename) throws IOException {
	dbFile = new RMSFile(filename);
	dbFile.read(dbHeader);
    }

    /**
     * Reads a big-endian 32-bit int, and the first byte keeps its sign: bytes 00 00 01 02 give
     * 258.
     */
    private int getInt(byte[] b, int offset) {
	int v;
	v  = b[offset++] << 8 | b[offset++] & 0xFF;
	v  = v << 8 | b[offset++] & 0xFF;
	v  = v << 8 | b[offset++] & 0xFF;
	return v;
    }

    /**
     * Rounds the data size up to a multiple of 8 and adds the 8-byte block header: 13 gives 16 + 8
     * = 24.
     */
    private int calculateBlockSize(int n) {
	int modulo = n % 8;
	if (modulo == 0) {
	    return n + RMS.BLOCK_HEADER_SIZE;
	} else {
	    return n + ((8 - modulo) + RMS.BLOCK_HEADER_SIZE);
	}
    }
}
