/*
 * Holds the description of one simulated contactless tag: a tag type code, a tag-type name code, a
 * UID, an NDEF byte stream stored as ints, and device data. Records are built step by step:
 * createNdef starts a Record, then setEntry, setRecid and setRectype fill it. addRecord attaches
 * the payload, appends the record and starts the next one, and createNDEFData serializes the list
 * into ndef. getDefault instead loads a shared instance from the built-in static arrays.
 */
package com.sun.kvem.midp;

import java.util.ArrayList;

public class FileDeviceData {

    private static final int LGJC_NFC_TAG_TYPE_NDEF		= 0x04;
    private static final int LGJC_NFC_TAG_TYPE_14443		= 0x02;
    /**
     * Used by getDefault as the default tag-type name code.
     */
    private static final int LGCDE_TAG_TYPE_MIFARE_4K = 0x29;

    /**
     * getDefault reports uidlen as the length minus one, so the last element is not counted, the
     * same convention setUid follows with its appended 0.
     */
    private static int[] UID_DATA = {
	0x04, 0x69, 0x14, 0x79, 0x62, 0x02, 0x84, 0x00
    };


	/**
	 * Uses the layout createNDEFData produces, ending in a 0x00 terminator that getDefault leaves
	 * out of ndeflen.
	 */
	private static int[] NDEF_DATA = {
        /* NDEF data */
		0x9b, 0x10, 0x0f, 0x0a, 0x68, 0x74, 0x74, 0x70, 0x3a, 0x2f, 0x2f, 0x68, 0x6f, 0x73, 0x74, 0x31,
		0x2e, 0x63, 0x6f, 0x6d, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, 0x61, 0x62,
		0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x1b, 0x10, 0x10,
		0x09, 0x68, 0x74, 0x74, 0x70, 0x3a, 0x2f, 0x2f, 0x68, 0x6f, 0x73, 0x74, 0x32, 0x2e, 0x63, 0x6f,
		0x6d, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,
		0x67, 0x68, 0x69, 0x6a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x1a, 0x0a, 0x11, 0x08, 0x74, 0x65,
		0x78, 0x74, 0x2f, 0x70, 0x6c, 0x61, 0x69, 0x6e, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38,
		0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66,
		0x67, 0x59, 0x01, 0x12, 0x07, 0x41, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x61, 0x62, 0x63,
		0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68,
        /* NDEF terminator */
		0x00
    };


    /**
     * Unlike uid and ndef, devdatalen counts every element here, so the default device data has
     * length 1.
     */
    private static int[] DEV_DATA = {
	0x00
    };

    /**
     * Default tag type handed out by getDefault.
     */
    private static int TAG_TYPE = 6;
    private static int TAG_TYPE_NAME = LGCDE_TAG_TYPE_MIFARE_4K;

    private int tagType;
    private int tagTypeName;

    /**
     * Stays null until setUid or getDefault assigns it.
     */
    private int[] uid = null;
    private int uidlen;

    private int[] ndef = null;
    private int ndeflen;

    private int[] devdata = null;
    private int devdatalen;

    /**
     * Completed records in the order addRecord received them; createNDEFData writes them in this
     * order.
     */
    private ArrayList<Record> recordList = new ArrayList<Record>();
    /**
     * Created on the first getDefault call and reused after that.
     */
    private static FileDeviceData defaultData = null;
    /**
     * Record under construction; it is null until createNdef runs, so setEntry, setRecid,
     * setRectype, getRectype or addRecord called earlier throw NullPointerException.
     */
    private Record rec;

    class Record {
	int entry;
	int idlen;
	int rectypelen;
	int payloadlen;

	int[] recordType;
	int[] id;
	int[] payload;
    }

    public void setTagType(int type) {
	tagType = type;
    }

    public void setTagTypeName(int type) {
	tagTypeName = type;
    }

    /**
     * Copies into an array one element longer and puts a 0 at the end, with uidlen excluding it: a
     * 7-element input gives an 8-element array and uidlen 7.
     */
    public void setUid(int[] uid) {
	this.uid = new int [uid.length + 1];

	System.arraycopy(uid, 0, this.uid, 0, uid.length);
	this.uid[uid.length] = 0;
	uidlen = uid.length;
    }

    /**
     * Starts a fresh record, dropping any record that was not passed to addRecord.
     */
    public void createNdef() {
	rec = new Record();
    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes to it show through here.
     */
    public void setDevdata(int[] data) {
	devdata = data;
	devdatalen = data.length;
    }

    public void setEntry(int entry) {
	rec.entry = entry;
    }

    public void setRecid(int[] id) {
	rec.id = id;
	rec.idlen = id.length;
    }

    public void setRectype(int[] recType) {
	rec.recordType = recType;
	rec.rectypelen = recType.length;
    }

    public int getTagType() {
	return tagType;
    }

    public int getTagTypeName() {
	return tagTypeName;
    }

    public int[] getUid() {
	return uid;
    }

    public int getUidlen() {
	return uidlen;
    }

    public int[] getNdef() {
	return ndef;
    }

    public int getNdeflen() {
	return ndeflen;
    }

    public int[] getDevdata() {
	return devdata;
    }

    public int getDevdatalen() {
	return devdatalen;
    }

    /**
     * Reads the record still being built, not a listed one; right after addRecord that is a fresh
     * Record, so this returns null.
     */
    public int[] getRectype() {
        return rec.recordType;
    }

    /**
     * Returns the live list, so changes made through it affect the next createNDEFData.
     */
    public ArrayList<Record> getRecordList() {
        return recordList;
    }

    public Record getRecord(int index) {
	return recordList.get(index);
    }

    /**
     * Both recordType and id must be set, even if empty, before createNDEFData runs, because it
     * reads their lengths. The fresh Record lets the next record be filled without calling
     * createNdef again.
     */
    public void addRecord(int[] payload ) {
	rec.payload = payload;
	rec.payloadlen = payload.length;
	recordList.add(rec);
	rec = new Record();
    }

    /**
     * Builds in a scratch buffer of 0x8000 ints, so all records plus the terminator must fit in
     * 32768 entries.
     */
    public void createNDEFData() {
	int count = 0;
	int[] data = new int[0x8000];

	if(ndef == null) {
	    ndef = new int[0x8000];
	}

	// each record: entry, type length, payload length, id length, then type, id and payload
	for(Record r : recordList) {
	    // The header order (entry, type length, payload length, id length) differs from the body
	    // order (type, id, payload).
	    data[count++] = r.entry;

            data[count++] = r.rectypelen;
            data[count++] = r.payloadlen;
            data[count++] = r.idlen;

	    System.arraycopy(r.recordType, 0, data, count, r.recordType.length);
	    count += r.recordType.length;
	    System.arraycopy(r.id, 0, data, count, r.id.length);
	    count += r.id.length;
	    System.arraycopy(r.payload, 0, data, count, r.payload.length);
	    count += r.payload.length;
	}

	// Example: one record with type length 1, id length 0 and payload length 3 takes 4+1+0+3 = 8
	// ints, so count is 9 after the terminator. An empty list gives just {0}.
	data[count++] = 0x00;
	ndef = new int[count];
	// The length excludes the terminator, matching getDefault.
	ndeflen = ndef.length - 1;

	System.arraycopy(data, 0, ndef, 0, count);
    }

    /**
     * Every call reloads the static arrays and codes over the shared instance, which discards
     * values set through the setters. The static arrays are shared, not copied; recordList and rec
     * are left as they were.
     */
    public static FileDeviceData getDefault() {
	if(defaultData == null) {
	    defaultData = new FileDeviceData();
	}
	defaultData.uid = UID_DATA;
	defaultData.ndef = NDEF_DATA;
	defaultData.devdata = DEV_DATA;

	defaultData.uidlen = UID_DATA.length - 1;
	defaultData.ndeflen = NDEF_DATA.length - 1;
	defaultData.devdatalen = DEV_DATA.length;
	defaultData.tagType = TAG_TYPE;
	defaultData.tagTypeName = TAG_TYPE_NAME;

	return defaultData;
    }
}
