/*
 * Turns the Avro-shaped record events of a SAX-style traversal into CSV rows through a Commons CSV
 * printer. startWriter creates the printer, and the first root record fixes the column layout and
 * prints the header. Each primitive value or XML attribute goes into a buffered row by looking up
 * its current location path among the header fields. The row is printed when the root record ends
 * and then reset. Line breaks go before each later root record and once at endWriter, and
 * multi-part mode suppresses both the header and that final break.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map.Entry;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo.ParentInfo;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.SAXException;

public class CsvSaxWriter extends AbstractSaxWriter {
    /**
     * Name of the invisible record field that holds XML attributes; it also becomes a path segment
     * when attributes are mapped to columns.
     */
    private static final String ATTRIBUTES = "Attributes";

    private static final String SEP = "/";

    private OutputStream _outputStream;

    private Writer _writer;

    private final CsvConfiguration _config;

    // if true, don't append header and line return
    private boolean _multiPart;

    private CSVPrinter printer;

    private CsvHeaderFields _headerFields;

    /**
     * One slot per header column, filled during a root record and printed when that record ends.
     */
    private String[] _currentLineValues;

    /**
     * Stays all null and is copied over the row buffer to reset it.
     */
    private String[] _emptyValues;

    /**
     * Set false when the first root record ends, so the header and buffer setup happen only once.
     */
    private boolean firstRecord = true;

    public CsvSaxWriter(Schema schema, OutputStream outputStream, CsvConfiguration config) {
        this(schema, config);
        _outputStream = outputStream;
    }

    public CsvSaxWriter(Schema schema, Writer writer, CsvConfiguration config) {
        this(schema, config);
        _writer = writer;
    }

    protected CsvSaxWriter(Schema schema, CsvConfiguration config) {
        super(schema);
        _config = config;
    }

    /**
     * Header fields from the configuration take precedence; otherwise they are derived from the
     * schema of the first root record, which fixes the column count for all later rows.
     */
    protected CsvHeaderFields getHeaderFields(Schema schema) {
        CsvHeaderFields headerFields = _config.getHeaderFields();
        if (headerFields == null) {
            headerFields = new CsvHeaderFields(schema, false);
        }
        return headerFields;
    }

    protected boolean writeHeader() {
        if (!_config.isSkipHeaderWriting() && !_multiPart) {
            return true;
        }
        return false;
    }

    /**
     * A new OutputStreamWriter is made on each call in the configured encoding, so call this only
     * once per writer; startWriter does that.
     */
    protected Appendable getAppendable() {
        if (_outputStream != null) {
            return new OutputStreamWriter(_outputStream, Charset.forName(_config.getEncoding()));
        }
        return _writer;
    }

    @Override
    public void startWriter() {
        CSVFormat format = CsvFormatUtil.getCSVFormatForWriting(_config);
        try {
            // The printer is created here, so this must run before any record event; with a stream
            // target, the text is encoded in the configured charset.
            printer = new CSVPrinter(getAppendable(), format);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.StartWriterException"), this, e);
        }
    }

    protected boolean isRootRecord(ParentInfo parentInfo) {
        if (parentInfo == null)
            return true;
        return false;
    }

    @Override
    public void startRecord(Schema schema, ParentInfo parentInfo) {
        if (isRootRecord(parentInfo)) {
            try {
                if (firstRecord) {
                    _headerFields = getHeaderFields(schema);
                    // Both arrays are sized to the header, so every column position returned by
                    // the header fields is a valid index.
                    _currentLineValues = new String[_headerFields.size()];
                    _emptyValues = new String[_currentLineValues.length];
                    if (writeHeader()) {
                        printer.printRecord(_headerFields.getHeader(_config));
                    }
                } else {
                    // Each later root record starts with a line break, so no break follows the
                    // last row until endWriter adds one.
                    printer.println();
                }
            } catch (IOException e) {
                throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.WriteHeaderException"), this, e);
            }

        }

        // For a location L and attribute key k, an attributes record itself maps k to L/k, while a
        // record holding an invisible Attributes field maps it to L/Attributes/k.
        if (isAttributesRecord(schema, parentInfo)) {
            writeXmlAttributes(schema);
        } else if (hasAttributesField(schema)) {
            writeXmlAttributes(schema, ATTRIBUTES);
        }
    }

    protected void writeXmlAttributes(Schema schema) {
        writeXmlAttributes(schema, null);
    }

    protected void writeXmlAttributes(Schema schema, String attributeParentName) {
        if (getXmlAttributes().size() > 0) {
            String currentLoc = getCurrentLocation();
            String attrParentName = SEP;
            // A null or blank parent name leaves just the separator between location and key.
            if (attributeParentName != null && !attributeParentName.trim().isEmpty()) {
                attrParentName = SEP + attributeParentName + SEP;
            }
            for (Entry<String, String> entry : getXmlAttributes().entrySet()) {
                String attrAvroLoc = currentLoc + attrParentName + entry.getKey();
                int attrPos = _headerFields.getFieldPosition(attrAvroLoc);
                // Attributes whose path is not a header column are dropped.
                if (attrPos >= 0) {
                    _currentLineValues[attrPos] = entry.getValue();
                }
            }

        }
    }

    protected boolean hasAttributesField(Schema schema) {
        Field field = schema.getField(ATTRIBUTES);
        if (field != null) {
            // Only an invisible Attributes field counts; a visible one is handled as ordinary
            // data.
            if (AvroSchemaUtils.isInvisible(field)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isAttributesRecord(Schema schema, ParentInfo parentInfo) {
        if (parentInfo != null) {
            if (parentInfo != null && parentInfo.getField() != null) {
                if (parentInfo.getField().name().equals(ATTRIBUTES)) {
                    if (AvroSchemaUtils.isInvisible(parentInfo.getField())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copying the all-null array resets every slot, so values from one row never carry into the
     * next.
     */
    protected void clearCurrentLineValues() {
        // clear current line fields;
        System.arraycopy(_emptyValues, 0, _currentLineValues, 0, _emptyValues.length);
    }

    protected void printLineValues() throws IOException {
        // print line
        for (String value : _currentLineValues) {
            // Every slot is printed in header order, null ones included, so each row has the full
            // column count.
            printer.print(value);
        }
    }

    @Override
    public void endRecord(Schema schema, ParentInfo parentInfo) {
        // Only the end of a root record prints the row; nested records just fill slots.
        if (isRootRecord(parentInfo)) {
            // write end of record
            firstRecord = false;
            try {
                printLineValues();
                clearCurrentLineValues();
            } catch (IOException e) {
                throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.EndRecordException"), this, e);
            }
        }
    }

    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void endDimension(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        // do nothing
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len, ParentInfo parentInfo) {
        String value = new String(chars, start, len);
        String avroLoc = getCurrentLocation();
        // Values whose location has no header column are ignored, and a repeated location
        // overwrites the earlier value within the same row.
        int pos = _headerFields.getFieldPosition(avroLoc);
        if (pos >= 0) {
            _currentLineValues[pos] = value;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        endWriter();
    }

    @Override
    public void endWriter() {
        try {
            if (!_multiPart) {
                // Terminates the last row unless in multi-part mode.
                printer.println();
            }
            printer.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CsvSaxWriter.EndWriterException"), this, e);
        }
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    /**
     * Returns the target's toString, which holds the written text only for in-memory targets such
     * as a StringWriter.
     */
    public String getOutput() {
        if (_outputStream != null) {
            return _outputStream.toString();
        } else if (_writer != null) {
            return _writer.toString();
        } else {
            throw new IllegalStateException(Messages.getMessage("CsvSaxWriter.OutputException"));
        }
    }

    public boolean isMultiPart() {
        return _multiPart;
    }

    /**
     * Returns this for chaining; set it before the first root record and before endWriter, since
     * both read it.
     */
    public CsvSaxWriter setMultiPart(boolean multiPart) {
        this._multiPart = multiPart;
        return this;
    }

}
