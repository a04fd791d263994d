/*
 * Resolves localized messages for this package from a resource bundle loaded once, delegating
 * lookup and argument formatting to the shared base.
 */
package org.talend.transform.io.db;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.db.messages");

    private Messages() {

    }

    public static String getMessage(final String msgId, final Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
