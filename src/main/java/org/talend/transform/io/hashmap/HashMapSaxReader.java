package org.talend.transform.io.hashmap;

import java.io.IOException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Source;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.ObjectSource;
import org.xml.sax.SAXException;

/**
 *
 * HashMap source to SAX converter (hierarchy of maps to data records (tree to stream)).
 *
 */
public class HashMapSaxReader extends AbstractSaxReader {

	/** Logger. */
	private static final Logger _log = LoggerFactory.getLogger(HashMapSaxReader.class);

	/** Iso8601 formats */
	private static final DateTimeFormatter ISO8601_TIME_FMT_TIMEZONE = ISODateTimeFormat.time();
	private static final DateTimeFormatter ISO8601_DATETIME_FMT_ALL = ISODateTimeFormat.dateTime();

	/** {@inheritDoc} */
	@Override
	public void parse(Source input) throws IOException, SAXException {
		_log.debug("Parsing " + getRecordElementName() + "records started");

		long startTime = System.currentTimeMillis();
		// The document and parent elements must be opened before the records and closed in reverse
		// order, or SAX handlers get unbalanced events.
		startDocument();
		startParentElements();

		parseRoot(input, getRecordElementName());

		endParentElements();
		endDocument();
		long endTime = System.currentTimeMillis();

		_log.debug("Parsing " + getRecordElementName() + "records end. Duration " + (endTime-startTime) + "ms");
	}

	/**
	 * Parse root map.
	 *
	 * @param input hash map
	 * @param recordName record name
	 * @throws IOException
	 * @throws SAXException
	 */
	private void parseRoot(Source input, String recordName) throws IOException, SAXException {
		// Only an ObjectSource carries a map tree; any other Source gives a document that has its
		// parent elements and no records.
		if (!(input instanceof ObjectSource)) {
			return;
		}

		Object object = ((ObjectSource) input).getObject();
		if (object == null) {
		    return;
		}

		// A single map yields one record, and a collection yields one record per map element;
		// other root types yield no records.
		if (object instanceof Map) {
		    processMap((Map<?, ?>) object, recordName);
		} else if (object instanceof Collection) {
		    processMaps((Collection<?>) object, recordName);
		}
	}

    /**
     * Process collection of maps.
     *
     * @param collection collection of maps
     * @param recordName record name
     * @throws IOException
     * @throws SAXException
     */
    private void processMaps(Collection<?> collection, String recordName) throws IOException, SAXException {
        for (Object content : collection) {
            // Non-map entries in the collection are skipped without any warning.
            if (content instanceof Map) {
                processMap((Map<?, ?>) content, recordName);
            }
        }
    }

	/**
	 * Walk through the map by processing each element.
	 *
	 * @param map It's a hash map.
	 * @param recordName It's the tag name of record.
	 * @throws IOException The exception for IO problems.
	 * @throws SAXException The exception for Sax parsing errors.
	 */
	@SuppressWarnings("rawtypes")
	protected void processMap(Map<?, ?> map, String recordName) throws IOException, SAXException {
	    Set<?> columns = map.keySet();
        Iterator<?> it = columns.iterator();

        startElement(recordName);
		while (it.hasNext()) {
		    Object column = it.next();
			String childName = "";
			if (column != null) {
				childName = column.toString();
			}

			// The lookup uses the original key, so a non-String key, named by its text, keeps its
			// value.
			Object value = map.get(column);
			// Null values still produce an element, marked nil, so the record keeps every column
			// of the map.
			if (value == null) {
				emitNilElement(childName);
				continue;
			}

			// Convert value.
			value = convert(value);

			// After convert only Strings and nested Maps are emitted; any other type, such as a
			// List, is logged and dropped without an element.
			if (value instanceof String) {
				processCharacters(childName, value);
			} else if (value instanceof Map) {
				// A nested map becomes a child element named after its key, so the output tree
				// mirrors the map hierarchy.
				processMap((Map) value, childName);
			} else {
				_log.warn("Unexpected type of value: " + value.getClass());
			}
		}
		endElement(recordName);
	}

	/**
	 * Writes characters from SAX.
	 *
	 * @param childName the child name
	 * @param value the value
	 * @throws SAXException the SAX exception
	 */
	private void processCharacters(String childName, Object value) throws SAXException {
		String strValue = (String) value;
		startElement(childName);
		_contentHandler.characters(strValue.toCharArray(), 0, strValue.length());
		endElement(childName);
	}

	/**
	 * Convert types into something that is understandable by SAX.
	 *
	 * @param fromValue the value
	 * @return The string value
	 */
	private static Object convert(Object fromValue) {
	    // Plain scalars are turned into their toString form, e.g. Integer 42 gives "42" and
	    // Boolean true gives "true".
	    if (fromValue instanceof Number
	            || fromValue instanceof Boolean
	            || fromValue instanceof Character) {
	        return fromValue.toString();
	    } else if (fromValue instanceof Time) {
			// Time is a Date, so it is tested first.
			return fromTime((Time)fromValue);
		} else if (fromValue instanceof Date) {
			return fromDate((Date)fromValue);
		} else if (fromValue instanceof Calendar) {
			return fromCalendar((Calendar)fromValue);
		}

		// Strings, Maps and unknown types pass through unchanged, and the caller decides what to
		// do with them.
		return fromValue;
	}

	/**
	 * Converts Time to string according ISO8601.
	 * 
	 * @param time Time
	 * @return String value
	 */
	private static String fromTime(Time time) {
		// LocalDateTime drops the zone, so the output is in the default time zone of the JVM.
		LocalDateTime dt = new LocalDateTime(time);
		return dt.toString(ISO8601_TIME_FMT_TIMEZONE);
	}

	/**
	 * Converts Date to string according ISO8601.
	 * 
	 * @param date Date
	 * @return String value
	 */
	private static String fromDate(Date date) {
		LocalDateTime dt = new LocalDateTime(date);
		return dt.toString(ISO8601_DATETIME_FMT_ALL);
	}

	/**
	 * Converts Calendar to string according ISO8601.
	 * 
	 * @param calendar Calendar
	 * @return String value
	 */
	private static String fromCalendar(Calendar calendar) {
		LocalDateTime dt = new LocalDateTime(calendar);
		return dt.toString(ISO8601_DATETIME_FMT_ALL);
	}

}
