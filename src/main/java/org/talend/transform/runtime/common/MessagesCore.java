package org.talend.transform.runtime.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves messages by key from a resource bundle and formats them with arguments
 */
public abstract class MessagesCore {

    /**
     * A null bundle or a missing key yields the key wrapped in markers, e.g. "foo" becomes
     * "!!!foo!!!". Callers always get a string and never an exception.
     */
    public static final String KEY_NOT_FOUND_PREFIX = "!!!", KEY_NOT_FOUND_SUFFIX = "!!!";//$NON-NLS-1$//$NON-NLS-2$

    public static final String SINGLE_QUOTE = "'";

    public static final String SINGLE_QUOTE_MUTI = "''";

    public static String getString(String key,
                                   ResourceBundle resourceBundle) {
        if (resourceBundle == null) {
            return new StringBuilder(KEY_NOT_FOUND_PREFIX).append(key).append(KEY_NOT_FOUND_SUFFIX).toString();
        } else {
            try {
                return resourceBundle.getString(key);
            } catch (final MissingResourceException e) {
                return new StringBuilder(KEY_NOT_FOUND_PREFIX).append(key).append(KEY_NOT_FOUND_SUFFIX).toString();
            }
        }
    }

    /**
     * Formats the message; single quotes are doubled unless the message already contains escaped ones.
     * 
     * @param message
     * @param arguments
     * @return the formatted message
     */
    public static String getString(String message,
                                   Object... arguments) {
        // A null message throws inside the try, so the method returns "!!!null!!!".
        try {
            // MessageFormat treats a lone single quote as the start of quoted text, so in "can't
            // {0}" the placeholder would not be replaced. Lone quotes are therefore doubled. A
            // message already containing '' is taken as pre-escaped and passed unchanged, e.g.
            // "it''s {0}".
            if (message.contains(SINGLE_QUOTE_MUTI)) {
                return MessageFormat.format(message, arguments);
            }

            return MessageFormat.format(message.replace(SINGLE_QUOTE, SINGLE_QUOTE_MUTI), arguments);
        } catch (Exception e) {
            // formatting failed
            return new StringBuilder(KEY_NOT_FOUND_PREFIX).append(message).append(KEY_NOT_FOUND_SUFFIX).toString();
        }
    }

    /**
     * Formats the message found for the key; single quotes are doubled unless the message already contains escaped ones.
     * 
     * @param key
     * @param resourceBundle
     * @param arguments
     * @return the formatted message
     */
    public static String getString(String key,
                                   ResourceBundle resourceBundle,
                                   Object... arguments) {
        try {
            // The lookup may run twice. A missing key gives the "!!!key!!!" marker, which has no
            // placeholders and formats unchanged.
            if (getString(key, resourceBundle).contains(SINGLE_QUOTE_MUTI)) {
                return MessageFormat.format(getString(key, resourceBundle), arguments);
            }

            return MessageFormat.format(getString(key, resourceBundle).replace(SINGLE_QUOTE, SINGLE_QUOTE_MUTI), arguments);
        } catch (Exception e) {
            // formatting failed
            return new StringBuilder(KEY_NOT_FOUND_PREFIX).append(key).append(KEY_NOT_FOUND_SUFFIX).toString();
        }
    }
}
