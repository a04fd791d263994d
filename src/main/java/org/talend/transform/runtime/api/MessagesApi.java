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
		return getString(key, RESOURCE_BUNDLE);
	}
}
