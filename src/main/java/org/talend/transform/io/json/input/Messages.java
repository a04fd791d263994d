/*
 * Looks up this package's messages by id in its resource bundle and formats them with the given
 * arguments; the private constructor leaves only static access.
 */
package org.talend.transform.io.json.input;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

/**
 * Access to the message bundle of this package.
 */
public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.json.input.messages");

    private Messages() {}

    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
