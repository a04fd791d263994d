package org.talend.transform.io;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * The settings a reader or a writer of a representation works with, built from its rep config by
 * a {@link RepConfigurationFactory}. The defaults below suit a representation without such a
 * setting; the ones that have it override them.
 */
public interface RepConfiguration extends Serializable {

    /**
     * @return the encoding of the text, the platform's when none is set
     */
    default String getEncodingOrDefault() {
        // Returns the name of the JVM's default charset, so output depends on the platform unless
        // the configuration overrides this.
        return Charset.defaultCharset().name();
    }

    /**
     * @return true when empty fields at the end of a segment are written
     */
    default boolean isIncludeEmptyTrailingFields() {
        return false;
    }

    default void setIncludeEmptyTrailingFields(boolean includeEmptyTrailingFields) {
        // Throws so that a configuration unable to store the flag cannot pretend it did; its
        // getter keeps returning false.
        throw new UnsupportedOperationException();
    }

    /**
     * @return the root node of the representation's model, null when it has none
     */
    default Object getRootElem() {
        return null;
    }
}
