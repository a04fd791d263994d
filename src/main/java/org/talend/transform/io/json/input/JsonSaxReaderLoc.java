package org.talend.transform.io.json.input;

import org.json.JSONTokener;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A JSON reader that gives its content handler a locator: the input's ids, and the line and
 * column reached in the input, which is the end of the top-level value being read.
 */
public class JsonSaxReaderLoc extends JsonSaxReader {

    private JsonCharReader _charReader;
    private JSONTokener _tokener;

    public JsonSaxReaderLoc(JsonReaderConfig config) {
        super(config);
        // The locator reads the fields at each call, so it always reports the latest input;
        // newJSONTokener must have run before it is queried.
        setLocator(new Locator() {

            @Override
            public String getPublicId() {
                return _charReader.getPublicId();
            }

            @Override
            public String getSystemId() {
                return _charReader.getSystemId();
            }

            @Override
            public int getLineNumber() {
                // Positions are narrowed to int, as Locator requires.
                return (int) JsonIterator.getPosition(_tokener, JsonIterator.LINE);
            }

            @Override
            public int getColumnNumber() {
                return (int) JsonIterator.getPosition(_tokener, JsonIterator.COLUMN);
            }
        });
    }

    @Override
    public JSONTokener newJSONTokener(JsonCharReader reader) {
        _charReader = reader;
        _tokener = super.newJSONTokener(reader);
        return _tokener;
    }

    @Override
    public void startDocument() throws SAXException {
        // SAX expects the locator before startDocument, hence before the super call; without
        // document handling no locator is set.
        if (!isNoDocumentHandling()) {
            getContentHandler().setDocumentLocator(getLocator());
        }
        super.startDocument();
    }
}
