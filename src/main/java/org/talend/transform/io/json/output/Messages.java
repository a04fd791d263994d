/*
 * Looks up this package's messages in its resource bundle and formats them with the given
 * arguments through MessagesCore.getString.
 */
package org.talend.transform.io.json.output;

import java.util.ResourceBundle;

import org.talend.transform.runtime.common.MessagesCore;

public class Messages extends MessagesCore {

  private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.json.output.messages");

  private Messages() {
  }

  public static String getMessage(String msgId, Object... args) {
    return getString(msgId, MESSAGE_BUNDLE, args);
  }
}
