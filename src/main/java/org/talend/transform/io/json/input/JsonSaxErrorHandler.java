package org.talend.transform.io.json.input;

/**
 * Reports the mismatches of a JSON input with its location in the input.
 */
public interface JsonSaxErrorHandler {

    /**
     * The line and column are those of the input reader at the time of the report, -1 when
     * unknown.
     */
    void mandatoryMemberNotFound(String avroloc, String member, String publicId, String systemId, int line, int column);

    void unknownMemberFound(String avroloc, String member, String publicId, String systemId, int line, int column);

    void valueDoesNotMatchAnyAlternative(String avroloc, String value, String publicId, String systemId, int line, int column);

    void valueDoesNotMatchObject(String avroloc, String value, String publicId, String systemId, int line, int column);
}
