package org.talend.transform.io;

import java.io.Serializable;

/**
 * The settings a reader or a writer of a representation works with, built from its rep config by
 * a {@link RepConfigurationFactory}.
 */
public interface RepConfiguration extends Serializable {
}
