/*
 * Resolves IDoc message keys against the org.talend.transform.io.idocs.messages bundle, loaded
 * once at class initialization, via MessagesCore.getString with the given parameters.
 */
package org.talend.transform.io.idocs;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {
    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.idocs.messages"); //$NON-NLS-1$

    private Messages() {

    }

    public static String getMessage(String msgId, Object... params) {
        return getString(msgId, MESSAGE_BUNDLE, params);
    }
}
