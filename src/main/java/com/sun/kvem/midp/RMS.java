/*
 * Byte offsets of the fields in a record store's 40-byte header, the size of each block's header,
 * and the name of the database file RMSFile copies as a template.
 */
package com.sun.kvem.midp;

public interface RMS {
    public static final int RS0_SIGNATURE = 0;
    public static final int RS1_AUTHMODE = 8;
    public static final int RS2_NEXT_ID = 12;
    public static final int RS3_NUM_LIVE = 16;
    public static final int RS4_VERSION = 20;
    public static final int RS5_LAST_MODIFIED = 24;
    public static final int RS6_DATA_SIZE = 32;
    public static final int RS7_FREE_SIZE = 36;
    public static final int DB_HEADER_SIZE = 40;
    public static final int BLOCK_HEADER_SIZE = 8;
    public static final String DB_FILE_NAME = "internalpaytrans.db";
}
