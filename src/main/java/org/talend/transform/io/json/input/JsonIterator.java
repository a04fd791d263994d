package org.talend.transform.io.json.input;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gives each top-level value of a JSON input: values separated by white space (one per line, or
 * one after the other) are read in turn. The tokener is closed once the input is read through.
 * Malformed JSON throws a {@link JsonSaxReaderException} holding a SAXParseException with the line
 * and column where reading stopped.
 */
public class JsonIterator implements Iterator<Object> {

    /**
     * The tokener gives its position only in its text: " at {index} [character {column} line {line}]".
     */
    private static final Pattern POSITION = Pattern.compile("\\[character (\\d+) line (\\d+)\\]");

    /** Parts of the position: {@link #getPosition(JSONTokener, int)} */
    static final int COLUMN = 1;
    static final int LINE = 2;

    private final JSONTokener _tokener;
    private Boolean _hasNext;

    public JsonIterator(JSONTokener tokener) {
        _tokener = tokener;
    }

    @Override
    public boolean hasNext() {
        // A null value means the reader has not looked ahead yet. Repeated calls return the cached
        // answer and read nothing more.
        if (_hasNext == null) {
            try {
                // nextClean skips white space and gives 0 at the end of input. back() returns the
                // character it read so nextValue can start with it.
                _hasNext = _tokener.nextClean() != 0;
                if (_hasNext) {
                    _tokener.back();
                } else {
                    _tokener.close();
                }
            } catch (JSONException e) {
                throw newParseException(e);
            } catch (IOException e) {
                throw new JsonSaxReaderException(new SAXException(e));
            }
        }
        return _hasNext;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clears the cache so the next hasNext looks ahead past this value.
        _hasNext = null;
        try {
            return _tokener.nextValue();
        } catch (JSONException e) {
            throw newParseException(e);
        }
    }

    private JsonSaxReaderException newParseException(JSONException e) {
        // The line or column is -1 when the tokener's text gives no position.
        SAXParseException spe = new SAXParseException(e.getMessage(), null, null, (int) getLine(), (int) getColumn(), e);
        return new JsonSaxReaderException(spe);
    }

    /**
     * @return the line of the character after the last value read
     */
    public long getLine() {
        return getPosition(_tokener, LINE);
    }

    /**
     * @return the column of the character after the last value read
     */
    public long getColumn() {
        return getPosition(_tokener, COLUMN);
    }

    /**
     * @param part COLUMN or LINE
     * @return the part of the tokener's position, -1 if its text gives none
     */
    static long getPosition(JSONTokener tokener, int part) {
        Matcher matcher = POSITION.matcher(tokener.toString());
        return matcher.find() ? Long.parseLong(matcher.group(part)) : -1;
    }
}
