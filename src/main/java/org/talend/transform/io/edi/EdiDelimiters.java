package org.talend.transform.io.edi;

/**
 * The delimiters of an EDI text; a delimiter of 0 means none.
 */
public interface EdiDelimiters {

    char getSegmentTerminator();

    char getElementSeparator();

    char getComponentSeparator();

    /**
     * 0 when no separator is configured for EDIFACT or X12.
     */
    char getRepetitionSeparator();
}
