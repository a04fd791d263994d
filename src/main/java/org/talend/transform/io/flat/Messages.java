package org.talend.transform.io.flat;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

/**
 * Messages.
 * 
 */
public class Messages extends MessagesCore {

    /** The Constant MESSAGE_BUNDLE. */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.flat.messages");

    /** 
     * Private constructor to avoid instantiation. 
     */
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
    public static String getMessage(String msgId, Object... args) {
        // Looks the key up in this package's own bundle, so messages of other packages with the
        // same key never collide; formatting with args is done by the shared helper.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
