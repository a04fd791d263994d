package org.talend.transform.io.idocs;

import org.apache.avro.Schema;
import org.apache.commons.lang.StringUtils;
import org.talend.transform.io.idocs.SapIDocsIDoc.Coordinates;

/**
 * The control record of an IDoc, which starts it. Its fields are those of the EDI_DC40 record of
 * the schema, from the start of the line; the line starts with "EDI_DC40" (the TABNAM field of
 * SAP's layout), and the field named DOCNUM holds the IDoc number.
 */
public class SapIDocsControlSegment extends SapIDocsSegment {

    private static final String DOCNUM = "DOCNUM"; //$NON-NLS-1$

    public SapIDocsControlSegment(SapIDocsIDoc idoc, SapIDocsEnvironment environment) {
        // The control record has no header, so its fields start at position 0 of the line.
        super(idoc, 0);
        _elemName = SapIDocsIDoc.CONTROL_RECORD_NAME;
        _layout = idoc.getLayout(SapIDocsIDoc.CONTROL_RECORD_NAME);
    }

    @Override
    public boolean is(Schema schema) {
        return SapIDocsIDoc.isControlRecord(schema);
    }

    @Override
    public void setFrom(String line) {
        // The line is kept as read: its name is not checked and the layout stays the one set in
        // the constructor.
        _line.setLength(0);
        _line.append(line);
    }

    /**
     * Starts the control record of a new IDoc.
     */
    public void reset(int docnum) {
        clear();
        putAt(SapIDocsIDoc.CONTROL_RECORD_NAME, 0, SapIDocsIDoc.CONTROL_RECORD_NAME.length());
        Coordinates coordinates = _layout.get(DOCNUM);
        if (coordinates != null) {
            // DOCNUM is zero-padded to its width, e.g. docnum 7 in a 16-wide field gives
            // "0000000000000007". With no DOCNUM field only the name is written.
            setCHAR(StringUtils.leftPad(String.valueOf(docnum), coordinates.getLen(), '0'), coordinates.getPos(),
                    coordinates.getLen());
        }
    }
}
