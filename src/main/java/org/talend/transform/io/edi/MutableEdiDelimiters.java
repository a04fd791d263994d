package org.talend.transform.io.edi;

/**
 * EDI delimiters that can be changed while writing; each setter returns the delimiters themselves.
 *
 * @param <T> the implementing type
 */
public interface MutableEdiDelimiters<T extends MutableEdiDelimiters<T>> extends EdiDelimiters {

    /**
     * Returning T lets calls chain on the implementing type, e.g. EdiConfiguration.
     */
    T setSegmentTerminator(char segmentTerminator);

    T setElementSeparator(char elementSeparator);

    T setComponentSeparator(char componentSeparator);

    T setRepetitionSeparator(char repetitionSeparator);
}
