/*
 * Serves emulated tag values to callers that pass a numeric request code: tag type, tag type name,
 * UID, NDEF data and device data. When the class loads, and again whenever setFileName swaps the
 * reader, parseFile has the reader parse its file into a FileDeviceData. If that parse throws,
 * FileDeviceData.getDefault() is used instead. setData then copies the fields into shared static
 * variables. getIntData returns scalars and array lengths, while getArrayIntData returns the
 * arrays themselves or wraps a scalar in a one-element array.
 */
package com.lge.ndef;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.midp.FileDeviceData;
import com.sun.kvem.midp.NDEFFileMessageReader;

public class LimeNDEFEmu {

	private static int TAG_TYPE;
	private static int TAG_TYPE_NAME;
	private static int[] UID_DATA = null;
	private static int[] NDEF_DATA = null;
	private static int[] DEV_DATA = null;

	private static FileDeviceData fData;

	// request value
	private static final int GET_INIT = 0;
	private static final int GET_TAG_TYPE = 1;
	private static final int GET_TAG_TYPE_NAME = 2;
	private static final int GET_UID_LEN = 3;
	private static final int GET_UID = 4;
	private static final int GET_NDEF_LEN = 5;
	private static final int GET_NDEF = 6;
	private static final int GET_DEV_DATA_LEN = 7;
	private static final int GET_DEV_DATA = 8;

	/**
	 * Static initializers run in textual order, so this reader is assigned before the static block
	 * below calls parseFile.
	 */
	private static NDEFFileMessageReader reader = NDEFFileMessageReader
			.getInstance(ToolkitDirs.APPDB + "ndefmessage.xml");
	
	static {
        parseFile();         
    }

	/**
	 * The array codes GET_UID, GET_NDEF and GET_DEV_DATA are not handled here and fall to the
	 * default, returning -1 like any unknown code.
	 */
	public static  int getIntData(int req) {
		switch (req) {
		case GET_INIT:
			return 0;
		case GET_TAG_TYPE:
			return TAG_TYPE;

		case GET_TAG_TYPE_NAME:
			return TAG_TYPE_NAME;

		case GET_UID_LEN:
			return UID_DATA.length;

		case GET_NDEF_LEN:
			return NDEF_DATA.length;

		case GET_DEV_DATA_LEN:
			return DEV_DATA.length;

		default:
			return -1;
		}
	}

	/**
	 * Scalar codes are wrapped: request 3 yields {UID_DATA.length}. Array codes hand back the
	 * shared static arrays, not copies, so a caller writing into one changes what later calls
	 * return.
	 */
	public static int[] getArrayIntData(int req) {
		int[] device_data = null;

		switch (req) {
		case GET_INIT:
		case GET_TAG_TYPE:
		case GET_TAG_TYPE_NAME:
		case GET_UID_LEN:
		case GET_NDEF_LEN:
		case GET_DEV_DATA_LEN:
			device_data = new int[1];
			device_data[0] = getIntData( req);
			return device_data;

		case GET_UID:
			return UID_DATA;

		case GET_NDEF:
			return NDEF_DATA;

		case GET_DEV_DATA:
			return DEV_DATA;

		default:
			return null;
		}
	}

	/**
	 * Prints each byte cast to a char, then val, and always returns 0.
	 */
	public static int log(byte[] arr, int val) {
		System.out.println("arr obj=" + arr);
		System.out.println("arr.length: " + arr.length);
		for (int i = 0; i < arr.length; i++) {
			System.out.print((char) arr[i] + ", ");
		}
		System.out.println();
		System.out.println(" val=" + val);
		return 0;

	}

	/**
	 * The new file is parsed before this returns, so the next getter call already sees its data.
	 */
	public static void setFileName(String filename) {
		reader = NDEFFileMessageReader.getInstance(filename);
		parseFile();
	}
	
	public static void parseFile() {
		// do parse
		try {
			// Any Exception from parsing switches to the default data. setData runs on both paths,
			// so every static field is overwritten.
			fData = reader.parse();
		} catch (Exception ex) {
			//failed to do parse, now all data will be default
			ex.printStackTrace();
			System.err.println("-------------------------------");
			System.out.println("Default data will be retrieved");
			System.err.println("-------------------------------");
			fData = FileDeviceData.getDefault();
		}
		//set data
		setData();
	}

	private static void setData() {		
		UID_DATA = fData.getUid();
	    NDEF_DATA = fData.getNdef();
	    TAG_TYPE = fData.getTagType();
	    TAG_TYPE_NAME = fData.getTagTypeName();
	    DEV_DATA = fData.getDevdata();   
	}
	
	private static void print(FileDeviceData fData) {

		System.out.println("UID_data: " + fData.getUid());
		System.out.println("NDEF_data: " + fData.getNdef());
	}

	private static void print(int[] data) {
		System.out.println("array:" + data);
		System.out.println("array:" + data.length);
		for (int i = 0; i < data.length; i++) {
			System.out.println((char) data[i] + " - " + data[i]);
		}

		System.out.println();
	}

}
