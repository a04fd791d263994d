/*
 * Looks up message texts by ID in the org.talend.transform.io.messages bundle, loaded once with
 * the class, and formats them with arguments through MessagesCore.getString.
 */
package org.talend.transform.io;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.messages");

    private Messages() {
        super();
    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }

}
