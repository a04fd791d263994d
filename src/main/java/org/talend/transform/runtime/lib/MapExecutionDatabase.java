package org.talend.transform.runtime.lib;

import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.RuntimeSupportDatabase;

/**
 * The databases of an executor: the class loader of its maps and the folder of their project that
 * holds the database definitions.
 */
public class MapExecutionDatabase {

    /**
     * Both fields are null before setUp and after close.
     */
    private ClassLoader _classLoader;

    private String _databasesFolder;

    /**
     * Keeps the class loader and the database folder of the project of the map set up.
     */
    public void setUp(ClassLoader cl, ResourceLocation resourceLocation) {
        _classLoader = cl;
        // Each call replaces the earlier values, so the object holds those of the last resource
        // set up.
        _databasesFolder = RuntimeSupportDatabase.getDatabasesPropertiesFolder(resourceLocation.getProjectName());
    }

    /**
     * Releases the class loader and the folder.
     */
    public void close() {
        _classLoader = null;
        _databasesFolder = null;
    }
}
