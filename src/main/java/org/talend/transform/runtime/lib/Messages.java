/*
 * Looks up text for a message id in the package's messages bundle, loaded once, passing the
 * arguments to MessagesCore.getString.
 */
package org.talend.transform.runtime.lib;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = 
	ResourceBundle.getBundle("org.talend.transform.runtime.lib.messages");
    
    private Messages() {}

    public static String getMessage(String msgId, Object ... args) {
	return getString(msgId, MESSAGE_BUNDLE, args);
    }
    
}
