package org.talend.transform.io;

/**
 * A warning or an error signalled by a writer: its number and message.
 */
public class SaxWriterError {

    private final int _num;

    private final String _message;

    public SaxWriterError(int num, String message) {
        _num = num;
        _message = message;
    }

    public int getNum() {
        return _num;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        // Formats as number, colon, message, e.g. "12: Bad value". This is the form logged when no
        // execution context exists.
        return _num + ": " + _message;
    }
}
