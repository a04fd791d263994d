package org.talend.transform.runtime.common;

import java.util.ResourceBundle;

/**
 * Looks up runtime support messages from the package's "messages" resource bundle, formatting
 * them with the given arguments. Also holds the display names that RuntimeMaskingSupport reads as
 * fields; each is filled from the bundle entry of the same name.
 */
public class Messages extends MessagesCore {

    /**
     * Loaded once when the class initializes. A missing bundle throws MissingResourceException and
     * fails class initialization.
     */
    private static final ResourceBundle MESSAGE_BUNDLE =
	ResourceBundle.getBundle("org.talend.transform.runtime.common.messages");

    public static String RuntimeMaskingSupport_genAcctNo;

    public static String RuntimeMaskingSupport_genCc;

    public static String RuntimeMaskingSupport_genFrPhoneNo;

    public static String RuntimeMaskingSupport_genUsPhoneNo;

    public static String RuntimeMaskingSupport_genSsnFr;

    public static String RuntimeMaskingSupport_genSsnUs;

    static {
	// Static initializers run in text order, so these lines must stay below MESSAGE_BUNDLE, or
	// they would read a null bundle. GenerateFunction takes its display names from these fields.
	RuntimeMaskingSupport_genAcctNo = getMessage("RuntimeMaskingSupport_genAcctNo");
	RuntimeMaskingSupport_genCc = getMessage("RuntimeMaskingSupport_genCc");
	RuntimeMaskingSupport_genFrPhoneNo = getMessage("RuntimeMaskingSupport_genFrPhoneNo");
	RuntimeMaskingSupport_genUsPhoneNo = getMessage("RuntimeMaskingSupport_genUsPhoneNo");
	RuntimeMaskingSupport_genSsnFr = getMessage("RuntimeMaskingSupport_genSsnFr");
	RuntimeMaskingSupport_genSsnUs = getMessage("RuntimeMaskingSupport_genSsnUs");
    }

    private Messages() {}

    public static String getMessage(String key, Object ... args) {
	return getString(key, MESSAGE_BUNDLE, args);
    }

}
