package org.talend.transform.io.idocs;

import org.apache.avro.Schema;
import org.apache.commons.lang.StringUtils;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * A data record of an IDoc, with the header of SAP's data record layout: SEGNAM (30 characters),
 * MANDT (3), DOCNUM (16), SEGNUM (6), PSGNUM (6) and HLEVEL (2); the segment's fields follow from
 * position 63 and the line ends with the last of them. SEGNAM is the native name of the segment:
 * the original name of its record.
 */
public class SapIDocsDataSegment extends SapIDocsSegment {

    private static final int SEGNAM_LENGTH = 30;

    /**
     * 30 + 3 + 16 + 6 + 6 + 2 = 63, the width of the header fields.
     */
    private static final int HEADER_LENGTH = 63;

    /** The segment name of the line read, null when there is none. */
    private String _segnam;

    public SapIDocsDataSegment(SapIDocsIDoc idoc, SapIDocsEnvironment environment) {
        super(idoc, HEADER_LENGTH);
    }

    @Override
    public boolean is(Schema schema) {
        // After the end of input no line is held, so no schema matches.
        return _segnam != null && _segnam.equals(getNativeName(schema));
    }

    /**
     * @param line the line read, null at the end of the input
     * @throws SapIDocsSyntaxException when the line holds a segment that the IDoc type has not
     */
    @Override
    public void setFrom(String line) {
        _line.setLength(0);
        if (line == null) {
            _segnam = null;
            return;
        }
        _line.append(line);
        // A line shorter than 30 characters gives the whole line, trimmed, as the name.
        _segnam = line.substring(0, Math.min(SEGNAM_LENGTH, line.length())).trim();
        _layout = _idoc.getLayout(_segnam);
        if (_layout == null) {
            throw new SapIDocsSyntaxException(Messages.getMessage("SapIDocsDataSegment.UnknownSegment", _segnam, //$NON-NLS-1$
                    _idoc.getIdoctyp()));
        }
    }

    public String getNativeName(Schema schema) {
        return AvroSchemaUtils.getOriginalName(schema);
    }

    /**
     * Starts the line of a segment to write.
     */
    public void reset(String elemName, String nativeName, int docnum, int segnum, int psgnum, int hlevel) {
        _elemName = elemName;
        // Looked up by element name, while a read line is looked up by SEGNAM; SapIDocsIDoc keys
        // each layout under both.
        _layout = _idoc.getLayout(elemName);
        clear();
        // MANDT (positions 30 to 32) is left as clear() set it.
        putAt(nativeName, 0, SEGNAM_LENGTH);
        // DOCNUM fills 33 to 48, SEGNUM 49 to 54, PSGNUM 55 to 60, HLEVEL 61 to 62; e.g. segnum 5
        // gives "000005".
        putAt(StringUtils.leftPad(String.valueOf(docnum), 16, '0'), 33, 16);
        putAt(StringUtils.leftPad(String.valueOf(segnum), 6, '0'), 49, 6);
        putAt(StringUtils.leftPad(String.valueOf(psgnum), 6, '0'), 55, 6);
        putAt(StringUtils.leftPad(String.valueOf(hlevel), 2, '0'), 61, 2);
    }
}
