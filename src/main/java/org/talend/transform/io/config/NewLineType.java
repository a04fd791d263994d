package org.talend.transform.io.config;

/**
 * Selects the line separator to write.
 */
public enum NewLineType {
    PLATFORM, // system line separator
    SPECIFIED, // user specified delimiter
    WINDOWS, // char \r + \n
    UNIX, // char \n
    MAC // char \r
}
