package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;

import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.NextMapConfig;
import org.talend.transform.io.config.XQueryRunConfig;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Configuration class for MapExecutorImpl.
 * 
 */
public class MapExecutorConfig extends ExecutorConfigBase {

    private final String _xquery;

    // a link to the next map to run if executed successfully
    private final NextMapConfig _nextMapConfig;

    // a configuration specifying how to run the XQuery file
    private final XQueryRunConfig _xqueryRunConfig;

    // the XQuery source file filename
    public static final String XQUERY_SOURCE = "transform.xquery"; //$NON-NLS-1$

    // configuration properties for the next map executor, if any
    public static final String NEXT_MAP_PROPERTIES_CONFIG = "nextmapprops.json";

    // A configuration specifying how to run the XQuery file
    public static final String XQUERY_RUN_CONFIG = "xqueryrunconfig.json"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param cl
     *            a class loader to load config files from
     * @param projectName
     *            the project containing the map
     * @param relativeMapPath
     *            the map path relative to the project
     */
    public MapExecutorConfig(ClassLoader cl, String projectName, String relativeMapPath) {
        // The project and relative path are reduced to the resource path, which serves as the
        // folder holding the configuration files.
        this(cl, new MapLocation(projectName, relativeMapPath).getResourcePath());
    }

    /**
     * Constructor.
     * 
     * @param cl
     *            a class loader to load config files from
     * @param folderName
     */
    public MapExecutorConfig(ClassLoader cl, String folderName) {
        // Both IO configurations, the query text and the optional files are all loaded eagerly
        // here, so a missing or unreadable file fails construction.
        this(getIOProps(cl, folderName, true), getIOProps(cl, folderName, false), getXQuery(cl, folderName), getNextMapConfig(cl, folderName), getXQueryRunConfig(cl, folderName));
    }

    /**
     * Constructor.
     * 
     * @param inProps
     * @param outProps
     * @param xquery
     * @param nextMapConfig
     * @param xqueryRunConfig
     */
    public MapExecutorConfig(IOConfig inProps, IOConfig outProps, String xquery, NextMapConfig nextMapConfig, XQueryRunConfig xqueryRunConfig) {
        super(inProps, outProps);
        _xquery = xquery;
        _nextMapConfig = nextMapConfig;
        _xqueryRunConfig = xqueryRunConfig;
    }

    /**
     * The query file is mandatory: a read failure becomes an ExecutorConfigException, read as
     * UTF-8.
     */
    private static String getXQuery(ClassLoader cl, String folderName) {
        try {
            return ClassPathUtils.getAsString(cl, getConfigResourcePath(folderName, XQUERY_SOURCE), "UTF-8"); //$NON-NLS-1$
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    private static NextMapConfig getNextMapConfig(ClassLoader cl, String folderName) {
        try {
            String configFileName = getConfigResourcePath(folderName, NEXT_MAP_PROPERTIES_CONFIG);
            // A missing next-map file is not an error; null means no map follows this one.
            InputStream is = cl.getResourceAsStream(configFileName);
            if (is == null) {
                return null;
            }
            return NextMapConfig.deserialize(is);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    /**
     * Returns xquery source to run.
     * 
     * @return XQuery source
     */
    public String getXquery() {
        return _xquery;
    }

    /**
     * Returns next map configuration object.
     * 
     * @return NextMapConfig object
     */
    public NextMapConfig getNextMapConfig() {
        return _nextMapConfig;
    }

    /**
     * Returns xquery runner configuration object.
     * 
     * @return XQueryRunConfig object
     */
    public XQueryRunConfig getXqueryRunConfig() {
        return _xqueryRunConfig;
    }

    /**
     * Loads the XQuery run configuration from the map folder, or returns null if there is none.
     */
    private static XQueryRunConfig getXQueryRunConfig(ClassLoader cl, String folderName) {
        try {
            String configFileName = getConfigResourcePath(folderName, XQUERY_RUN_CONFIG);
            // A missing run configuration file yields null rather than an exception; only a
            // failure while reading an existing file throws.
            InputStream is = cl.getResourceAsStream(configFileName);
            if (is == null) {
                return null;
            }
            return XQueryRunConfig.deserialize(is);
        } catch (IOException e) {
            throw new ExecutorConfigException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Map executor configuration\n"); //$NON-NLS-1$
        sb.append(super.toString());
        sb.append("\n"); //$NON-NLS-1$
        sb.append("XQuery source code\n");
        sb.append("--------------------------------\n");
        // The query text is printed verbatim between separator lines; a query that does not end
        // with a newline runs into the closing separator.
        sb.append(_xquery);
        sb.append("--------------------------------\n");
        if (_nextMapConfig != null) {
            sb.append("\n");
            sb.append("New map\n");
            sb.append("--------------------------------\n");
            sb.append(_nextMapConfig);
            sb.append("--------------------------------\n");
        }
        return sb.toString();
    }

}
