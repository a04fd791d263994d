/*
 * Looks up HL7 v2 messages in the org.talend.transform.io.hl7v2.messages bundle, loaded once at
 * class initialization, by passing the key and parameters to MessagesCore.getString.
 */
package org.talend.transform.io.hl7v2;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {
    
    private static final String BUNDLE_NAME = "org.talend.transform.io.hl7v2.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key, Object... params) {
        return getString(key, RESOURCE_BUNDLE, params);
    }
}
