/*
 * Looks up message text for this package by key in a resource bundle that is loaded once when the
 * class initializes, passing the key, bundle and arguments to the inherited getString.
 */
package org.talend.transform.expression.language;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.expression.language.messages"); //$NON-NLS-1$

    private Messages() {
        // avoid instantiation
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
