package org.talend.transform.runtime.common;

/**
 * A value a data format converter could not convert.
 */
public class ConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Status code of a conversion failure. */
    public static final int CONVERSION_ERROR = 337;

    /**
     * The element and the failed value are kept apart from the message, so report can add each to
     * the status item on its own.
     */
    private final String _elemName;

    private final String _value;

    /**
     * @param message
     *            what went wrong
     * @param elemName
     *            the map element converted
     * @param value
     *            the value that failed, as text
     */
    public ConversionException(String message, String elemName, String value) {
        super(message);
        _elemName = elemName;
        _value = value;
    }

    /**
     * Adds an item for the failure to the status of the context: the message, the value and the map
     * element.
     */
    public void report(MapExecutionRuntimeContext context, SeverityLevel severity) {
        // The exception goes into the item as well; the value is null when it came from binary
        // input, where no text exists.
        StatusItem si = context.addItem(severity, CONVERSION_ERROR, this);
        si.addDescription(201, getMessage());
        si.addDescription(202, _value);
        context.addMapNode(si, _elemName);
    }
}
