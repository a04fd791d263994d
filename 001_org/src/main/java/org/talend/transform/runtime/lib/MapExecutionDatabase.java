package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.ResourceLocation;

/**
 * The databases of an executor. This runtime reaches no database and nothing reads them back, so
 * there is nothing to keep.
 */
public class MapExecutionDatabase {

    /**
     * Called when a map is set up: nothing to keep.
     */
    public void setUp(ClassLoader cl, ResourceLocation resourceLocation) {
    }

    /**
     * Called when the executor cleans up: nothing to release.
     */
    public void close() {
    }
}
