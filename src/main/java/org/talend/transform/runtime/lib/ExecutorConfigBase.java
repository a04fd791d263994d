package org.talend.transform.runtime.lib;

import java.io.IOException;

import org.talend.transform.io.config.IOConfig;
import org.talend.transform.runtime.common.CommonConstants;

/**
 * The input and output IO configurations of a resource, read from its folder on the class path.
 */
public class ExecutorConfigBase {

    /** The input IO configuration file. */
    public static final String INPUT_PROPERTIES_CONFIG = "inprops.json"; //$NON-NLS-1$

    /** The output IO configuration file. */
    public static final String OUTPUT_PROPERTIES_CONFIG = "outprops.json"; //$NON-NLS-1$

    /**
     * Either configuration may be null. It is passed on as it is, and toString then prints null.
     */
    private final IOConfig _inConfig;

    private final IOConfig _outConfig;

    public ExecutorConfigBase(IOConfig inConfig, IOConfig outConfig) {
        _inConfig = inConfig;
        _outConfig = outConfig;
    }

    public IOConfig getInConfig() {
        return _inConfig;
    }

    public IOConfig getOutConfig() {
        return _outConfig;
    }

    /**
     * Reads the input or the output IO configuration of the folder.
     * 
     * @throws ExecutorConfigException
     *             when the file is missing or can't be read
     */
    protected static IOConfig getIOProps(ClassLoader cl, String folderName, boolean input) {
        try {
            // For example, a folder F with input true reads F, then the resource separator, then
            // inprops.json.
            return IOConfig.deserialize(cl, getConfigResourcePath(folderName, input ? INPUT_PROPERTIES_CONFIG : OUTPUT_PROPERTIES_CONFIG));
        } catch (IOException e) {
            // Wrapped as unchecked so callers such as constructors need no throws clause.
            throw new ExecutorConfigException(e);
        }
    }

    /**
     * @return the class path resource of a file of the folder
     */
    protected static String getConfigResourcePath(String folderName, String fileName) {
        // No separator check: a folder that already ends with one gets it twice.
        return folderName + CommonConstants.RESOURCE_SEPARATOR + fileName;
    }

    @Override
    public String toString() {
        return "Input configuration\n" + _inConfig + "\nOutput configuration\n" + _outConfig; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
