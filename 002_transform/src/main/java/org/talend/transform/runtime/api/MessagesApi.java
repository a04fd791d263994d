package org.talend.transform.runtime.api;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

/**
 * Loads the message bundle for the API module and provides static access to the translated messages.
 */
public class MessagesApi extends MessagesCore
{
	private static final String BUNDLE_NAME = "org.talend.transform.runtime.api.messagesapi"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private MessagesApi()
	{
		// Prevent instantiation
	}

	/**
	 * Gets the translated message for the provided message key.
	 * @param key Message key.
	 * @return Translated message.
	 */
	public static String getString(final String key)
	{
		// The key is looked up in the bundle first, then that text is resolved again against the
		// same bundle by the MessagesCore helper.
		return getString(RESOURCE_BUNDLE.getString(key), RESOURCE_BUNDLE);
	}
}
