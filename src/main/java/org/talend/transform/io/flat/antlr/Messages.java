package org.talend.transform.io.flat.antlr;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

/**
 * Messages.
 * 
 */
public class Messages extends MessagesCore {

    /** The Constant MESSAGE_BUNDLE. */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.io.flat.antlr.messages");

    /** Private constructor to avoid instantiation. */
    private Messages() {
        // Only the static getMessage is meant to be used; the private constructor keeps the class
        // from being created.
        super();
    }

    /**
     * It "just" provide the supported message for each key based on your locale.
     * 
     * @param msgId msgId
     * @param args args
     * @return a message from its Id
     */
    public static String getMessage(final String msgId, final Object... args) {
        // Resolves keys against the antlr bundle only, which is separate from the bundle of the
        // parent flat package even though both classes share the name Messages.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
