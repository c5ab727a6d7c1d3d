package com.sun.kvem.midp;

import com.sun.kvem.environment.ToolkitDirs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to parse and validate XML file and store int values of each tags
 */
public class NDEFFileMessageReader {
    
    /** tag name of xml config file */
    private static final String TAGTYPE_TAG  = "tagtype";

    /** tag name of xml config file */
    private static final String TAGTYPE_NAME_TAG  = "tagtype-name";

    /** tag name of xml config file */
    private static final String UIDDATA_TAG  = "uiddata";

    /** tag name of xml config file */
    private static final String NDEFDATA_TAG  = "ndefdata";

    /** tag name of xml config file */
    private static final String RECORD_TAG  = "record";

    /** attribute name of xml config file */
    private static final String ENTRY_ATTR  = "entry";

    /** tag name of xml config file */
    private static final String RECTYPE_ATTR  = "rectype";

    /** attribute name of xml config file */
    private static final String RECID_ATTR  = "id";

    /** tag name of xml config file */
    private static final String DEVDATA_TAG = "devdata";

    /** SCHEMA FILE */
    private static final  String SCHEMA_FILE = ToolkitDirs.APPDB + "ndefmessage.xsd";
    
    /** current element name */
    private String currentElement = "";
    
    /** file device data */
    private FileDeviceData fData = null;
    
    /** tokenizer */
    private Tokenizer tokenizer = null;
    
    
    /** 
     * 
     * Tokenizer is utility class to tokenize string
     */
    private class Tokenizer {
	/** target token */
	String target;
	
	/** delimeter */
	private char seperator;
	
	/**
	 * constructor
	 * @param seperator separator
	 */
	public Tokenizer(char seperator) {
	    this.seperator = seperator;
	}
	
	/**
	 * analyze string
	 * @param source target string
	 * @return list of split strings
	 */
	public ArrayList<String> parse(String source) {
	    // Splits on the separator and trims each piece: "1, 2,3" gives ["1", "2", "3"]. A trailing
	    // separator adds no empty piece. The buffer is as long as the source, so any piece fits.
	    ArrayList<String> list = new ArrayList();
	    char[] tmp = new char[source.length()];
	    
	    int index = 0;
	    int last = source.length();
	    
	    for (int i = 0; i < last; i++) {
		char c = source.charAt(i);
		if (c == seperator) {
		    // The unused buffer slots hold zero chars. trim() strips them because they are below
		    // space.
		    String value = new String(tmp);
		    value = value.trim();
		    
		    list.add(value);
		    
		    // Without clearing, a shorter piece would carry leftover chars from the previous one.
		    clean(tmp);
		    
		    index = i + 1;
		} else {
		    tmp[i - index] = c;

		    if ( i == last -1) {
			String value = new String(tmp);
			value = value.trim();

			list.add(value);
		    }
		}
	    }
	    return list;
	}

	private void clean(char[] tmp) {
	    for (int i = 0; i < tmp.length; i++) {
		tmp[i] = 0;
	    }
	}

    } // End of Tokenizer
    
    /** SAX handler */
    private class Handler extends DefaultHandler {
	
	public void startElement(String uri, String localName, String qname,
	      Attributes attributes) throws SAXException {
	    // Remembered so characters() knows which tag its text belongs to.
	    currentElement = qname;
	    
	    // Each ndefdata element starts a new NDEF entry before its attributes are saved.
	    if (currentElement.equals(NDEFDATA_TAG)){
		fData.createNdef();
	    }
	    
	    try {
		// Attributes are saved under their own names, so entry, rectype and id go through saveData
		// just like tags.
		for (int i = 0; i < attributes.getLength(); i++) {
		    String key = attributes.getQName(i);
		    String value = attributes.getValue(key);
		    
		    saveData(key, value);
		} 
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	
	/**
	 * SAX may deliver one text node in several chunks. Each non-blank chunk is saved separately.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
	    String data = new String(ch, start, length);
	    data = data.trim();
	    if (!data.equals("")) {
		try {
		    saveData(currentElement, data);
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}   
	
	public void endElement(String uri, String localName, String qname) throws SAXException{
	}
    }
    
    /** custom Error Handler (implements ErrorHandler interface) */
    private class LGErrorHandler implements ErrorHandler {
	
	/** warning */
	public void warning(SAXParseException ex) throws SAXException {
	    // Every warning, error or fatal error is printed and turned into a SAXException, so
	    // validation stops at the first problem.
	    System.out.println(
		"**Parsing Warning**" +
		"   Line: " + ex.getLineNumber() + " " +
		"  URI: " + ex.getSystemId() + " " +
		"  Message: " + ex.getMessage());
	    throw new SAXException("Warning encountered");
	}
	
	/** error */
	public void error(SAXParseException ex) throws SAXException {
	    System.err.println(
		"**Parsing Error**" +
		"   Line: " + ex.getLineNumber() + "\n " +
		"  URI: " + ex.getSystemId() + "\n" +
		"  Message: " + ex.getMessage());
	    throw new SAXException("Error encountered");
	}
	
	/** fatal error */
	public void fatalError(SAXParseException ex) throws SAXException {
	    System.err.println(
		"**Parsing Fatal Error**" +
		"   Line:    " + ex.getLineNumber() + "\n" +
		"  URI:     " + ex.getSystemId() + "\n" +
		"  Message: " + ex.getMessage());
	  
	    System.out.println("exception.getSystemId(): " + ex.getSystemId());
	    
	    throw new SAXException("Fatal Error encountered");
	}
    } // End of LGErrorHandler
    
    /** xml readders */
    private XMLReader xmlReader = null;
    
    /** input source */
    private InputSource source = null;
    
    /** handler instance */
    private DefaultHandler handler;
    
    /** error handelr instance */
    private LGErrorHandler errorHandler;

    /** validator */
    private Validator validator;

    /** xmlFile */
    private String xmlFile;
    
    /** reader instance */
    private static NDEFFileMessageReader reader = null;
    
    /**
     * build reader
     */
    private NDEFFileMessageReader(String file) {

	xmlFile = file;

	handler = new Handler();
	errorHandler = new LGErrorHandler();
	fData = new FileDeviceData();
	tokenizer = new Tokenizer(',');
	
	// create a SchemaFactory capable of understanding WXS schemas
	SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	// set the error handler
	factory.setErrorHandler(errorHandler);

	try { 
	    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	    
	    // load the WXS schema
	    Schema schema = factory.newSchema(new File(SCHEMA_FILE));
	    parserFactory.setSchema(schema);
            source = new InputSource(xmlFile);
	    validator = schema.newValidator();
	    validator.setErrorHandler(errorHandler);
	    // no external DTDs or entities in the data file
	    validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    
	    SAXParser parser = parserFactory.newSAXParser();
	    parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    xmlReader = parser.getXMLReader();
	    
	    xmlReader.setContentHandler(handler);
	    // DefaultHandler ignores warnings and errors and throws only on fatal ones, so schema
	    // rules are enforced by the earlier validation pass.
	    xmlReader.setErrorHandler(handler);
	} catch(SAXException e) {
	    e.printStackTrace();
	} catch(ParserConfigurationException e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * get reader instance
     * @return NDEFFileMessageReader reader
     */
    public static NDEFFileMessageReader getInstance(String file) {
	// While reader stays null, every call builds a fresh reader with empty FileDeviceData.
	if (reader == null) {
	    return new NDEFFileMessageReader(file);
	}
        reader.source.setSystemId(file);
	return reader;
    }

    /**
     * save string data as int to FileDeviceData
     * @param key key
     * @param value value
     */
    private void saveData(String key, String value) throws IOException {
	// Keys are tag or attribute names. Unknown names are ignored, and ndefdata itself carries no
	// value.
	if (key.equals(TAGTYPE_TAG)) {
	    fData.setTagType(getInt(value));
    	} else if (key.equals(TAGTYPE_NAME_TAG)) {
	    fData.setTagTypeName(getInt(value));
    	} else if (key.equals(UIDDATA_TAG)) {
	    fData.setUid(getIntArrayFromIntString(value));
    	} else if (key.equals(NDEFDATA_TAG)) {
    	} else if (key.equals(RECORD_TAG)) {
	    // record, rectype and id keep each character's code, while uiddata and devdata are parsed
	    // as numbers.
	    fData.addRecord((converStringIntoIntArray(value)));
    	} else if (key.equals(ENTRY_ATTR)) {
	    fData.setEntry(getInt(value));
    	} else if (key.equals(RECTYPE_ATTR)) {
	    fData.setRectype(converStringIntoIntArray(value));
    	} else if (key.equals(RECID_ATTR)) {
	    fData.setRecid(converStringIntoIntArray(value));
    	} else if (key.equals(DEVDATA_TAG)) {
	    fData.setDevdata(getIntArrayFromIntString(value));
	}
    }
    
    /**
     * Drops everything from the first dot, then reads 0x or 0X as hex: "12.7" gives 12, "0x1F"
     * gives 31. Non-numeric text throws NumberFormatException.
     */
    private int getInt(String value) {
	if (value.contains(".")){
	    value = value.substring(0,value.indexOf("."));
	}

	// hex number
	if (value.startsWith("0x") || value.startsWith("0X")) {
	    return Integer.parseInt(value.substring(2), 16);
	}

	return Integer.parseInt(value);
    }
    
    /**
     * parse xml file
     * @return FileDeviceData
     */
    public FileDeviceData parse() throws Exception{
	if (xmlReader != null && source != null) {
	    // Validates the whole file against the schema before the SAX pass reads it a second time.
	    validator.validate(new StreamSource(xmlFile));
	    xmlReader.parse(source);
	    // Builds the final data only after all tags and attributes are saved.
	    fData.createNDEFData();
	} else {
	    // The schema or the parser could not be set up; the error is printed above.
	    throw new IOException("No parser for " + xmlFile);
	}
	return fData;
    }
    
    /**
     * convert string to int array
     * @param str string 
     * @return int array
     */
    private int[] converStringIntoIntArray(String str) {
	// "AB" gives {65, 66}.
	char[] data = str.toCharArray();
	int[] tmp = new int[data.length];
	
	for (int i = 0; i < data.length; i++) {
	    tmp[i] = data[i];
	}
	return tmp;
    }

    /**
     * convert string with ',' to int array
     * @param value string 
     * @return int array
     */
    private int[] getIntArrayFromIntString(String value) {
	// "0x01, 2" gives {1, 2}.
	ArrayList<String> dlist = tokenizer.parse(value);
	int[] data = new int[dlist.size()];
	
	int index = 0;
	Iterator<String> iterator = dlist.iterator();
	while (iterator.hasNext()) {
	    data[index++] = getInt(iterator.next());
	}
	return data;
    }
}
