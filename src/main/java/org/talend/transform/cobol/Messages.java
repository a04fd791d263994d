/*
 * Looks up message texts by id in the `org.talend.transform.cobol.messages` resource bundle and
 * passes them, with any arguments, to `getString` inherited from `MessagesCore`.
 */
package org.talend.transform.cobol;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {

   private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
           .getBundle("org.talend.transform.cobol.messages"); //$NON-NLS-1$
   
    private Messages() {
    }
    
    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
    
}
