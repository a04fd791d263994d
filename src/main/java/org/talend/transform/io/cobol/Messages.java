package org.talend.transform.io.cobol;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

/**
 * Message bundle.
 *
 */
public class Messages extends MessagesCore {

    /** The message bundle. */
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.io.cobol.messages"); //$NON-NLS-1$

    /**
     * Constructor.
     */
    private Messages() {
        // Utility class, don't allow instances to be created
    }

    /**
     * Returns the formatted message for the given message key.
     *
     * @param msgId the message id
     * @param args the arguments for the parameterized message
     * @return the formatted message
     */
    public static String getMessage(String msgId, Object... args) {
        // The bundle is loaded once when the class initializes; getString formats the entry for
        // msgId with args.
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
