package org.talend.transform.io.config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.RepConfigurationFactory;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.utils.ContextUtils;
import org.talend.transform.io.utils.NullOutputStream;
import org.talend.transform.io.utils.SourceUtils;
import org.talend.transform.io.utils.URIUtils;

/**
 * Builds source and result maps from an IOConfig, keyed by element path. Input paths may carry the
 * "in$" prefix and output paths the "out$" prefix; each lookup accepts both forms.
 */
public class IOConfigUtils {

    /**
     * Prefix for all input paths in an IO configuration
     */
    public final static String INPUT_PATH_ROOT = "in$";

    /**
     * Prefix for all output paths in an IO configuration
     */
    public final static String OUTPUT_PATH_ROOT = "out$";

    /**
     *
     * @param ioProps IOConfig of the component
     * @param executionProperties map of execution property key -> object used to resolve the context variables
     * in SOURCE urls
     *
     * @return map path to source for this mapping configuration. This is a list of path to sources to get every input for the mapping
     *
     */
    public static Map<String, Source> getSources(
            IOConfig ioProps,
            Map<String, Object> executionProperties) {
        // LinkedHashMap keeps the element order of the IOConfig, so callers see sources in
        // configuration order.
        Map<String, Source> sources = new LinkedHashMap<>();
        for (Entry<String, ElementIOConfig> entry : ioProps.getElementIOConfigs().entrySet()) {
            ElementIOConfig elemProps = entry.getValue();
            if (elemProps.getUrl() != null) {
                // This can still put null when the interpolated url gives no file.
                sources.put(entry.getKey(), createSource(elemProps, executionProperties));
            } else {
                // no url defined: use a dummy source
                sources.put(entry.getKey(), SourceUtils.getDummySource());
            }
        }
        return sources;
    }

    /**
     *
     * @param ioProps IOConfig of the component
     * @param sources already defined sources
     *
     * @return map path to source for this mapping configuration. This is a list of path to sources to get every input for the mapping
     *
     */
    public static Map<String, Source> getSourcesForConfig(
            IOConfig ioProps,
            Map<String, Source> sources) {
        Map<String, Source> finalSources = new LinkedHashMap<>();
        for (Map.Entry<String, ElementIOConfig> entry : ioProps.getElementIOConfigs().entrySet()) {
            String elementIoKey = entry.getKey();
            Source source = sources.get(elementIoKey);
            // A caller may key sources without the "in$" prefix; for example "in$a/b" falls back
            // to "a/b".
            if(source == null && elementIoKey.startsWith(INPUT_PATH_ROOT)){
                source = sources.get(elementIoKey.substring(INPUT_PATH_ROOT.length()));
            }
            if(source == null){
                // no source provided: use a dummy source
                finalSources.put(entry.getKey(), SourceUtils.getDummySource());
            }else{
                finalSources.put(entry.getKey(), source);
            }
        }
        return finalSources;
    }

    /**
     *
     * @param ioConfig IOConfig of the component
     * @param executionProperties map of execution property key -> object used to resolve the context variables in SOURCE url.
     *
     * @return a source to get the input for this mapping configuration
     *
     */
    public static Source getSource(
            IOConfig ioConfig,
            Map<String, Object> executionProperties) {
        ElementIOConfig elemProps = getElemIOConfig(ioConfig);
        return createSource(elemProps, executionProperties);
    }

    /**
     * @param elemProps the element IO config
     * @param executionProperties map of execution property key -> object used to set the context variable values
     *
     * @return a source used in Java to get the data
     */
    private static Source createSource(
            ElementIOConfig elemProps,
            Map<String, Object> executionProperties){

        if (elemProps == null) {
            return null;
        }
        // Context variables in the url are resolved from executionProperties before it is turned
        // into a file.
        String actualValue = elemProps.getUrl() == null ? null : ContextUtils.interpolate(elemProps.getUrl(), executionProperties);
        File file = actualValue == null ? null : toFile(actualValue);
        if (file == null) {
            return null;
        }
        return new StreamSource(file);
    }

    /**
     *
     * @param ioConfig the component io configuration
     * @param executionProperties object passed to set the context variables
     * @return the map path to result for this mapping config, elements without url write to a null output stream
     */
    public static Map<String, Result> getResults(IOConfig ioConfig, Map<String, Object> executionProperties){
        // Elements without a url write to a stream that discards everything, so no file is created
        // for them.
        return getResults(ioConfig, new  StreamResult(new NullOutputStream()), executionProperties);
    }

    /**
     * Maps every element with a url to a result writing to that url,
     * and every element without url to the given default result.
     */
    public static Map<String, Result> getResults(
            IOConfig ioConfig,
            Result defaultResult,
            Map<String, Object> executionProperties) {
        Map<String, Result> results = new LinkedHashMap<>();
        for (Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            ElementIOConfig elemProps = entry.getValue();
            // The same defaultResult instance is shared by every element without a url.
            if (elemProps.getUrl() == null) {
                results.put(entry.getKey(), defaultResult);
            } else {
                results.put(entry.getKey(),
                        IOConfigUtils.getWriteURLResult(elemProps, executionProperties));
            }
        }
        return results;
    }

    /**
     * Used to return the final output map.
     *
     * For each ElementIOConfig, in this order:
     * 1. use the provided result for its path, prefixed or not;
     * 2. else, if it has a URL, use a result writing to that URL;
     * 3. else, use the provided result of one of its parent elements, if any.
     */
    public static Map<String, Result> getResults(
            IOConfig ioConfig,
            Map<String, Result> providedResults,
            Map<String, Object> executionProperties) {
        // Every key in the returned map carries the "out$" prefix, whichever form the caller
        // provided. Elements that match none of the rules are left out rather than mapped to null.
        Map<String, Result> results = new LinkedHashMap<>();
        for (Entry<String, ElementIOConfig> entry : ioConfig.getElementIOConfigs().entrySet()) {
            ElementIOConfig elemProps = entry.getValue();
            // Before looking up the output, make sure to add prefix to be compliant
            // with IO input CompositeOutput key
            String prefixedPath = prefixedPath(entry.getKey());
            // Make also sure to get unprefixed path when present in test context
            String unprefixedPath = unprefixedPath(prefixedPath);
            // A provided result takes precedence over the element's own url, so tests can redirect
            // output without a file being opened.
            if (providedResults.containsKey(prefixedPath)) {
                // what is provided is prefixed, let's keep it fine
                results.put(prefixedPath, providedResults.get(prefixedPath));
            } else if (providedResults.containsKey(unprefixedPath)) {
                // what is provided is not prefixed, let's give prefix to return the good output map
                results.put(prefixedPath, providedResults.get(unprefixedPath));
            } else if (elemProps.getUrl() != null) {
                // elem has an output URL
                results.put(prefixedPath, IOConfigUtils.getWriteURLResult(elemProps, executionProperties));
            } else {
                // we want to test if the output URL is provided in one of the parent elements
                Result r = getParentResult(unprefixedPath, providedResults);
                if (r != null){
                    results.put(prefixedPath, r);
                }
            }
        }

        return results;
    }

    /**
     * Walks up the parent paths of the given path and returns the first result provided
     * for a parent, with or without the output prefix; null if there is none.
     */
    private static Result getParentResult(String path, Map<String, Result> providedResults) {
        int i;
        String parent = path;
        do {
            // For each ancestor, the unprefixed form is checked first. If neither form matches,
            // the loop moves up a level. For example, "a/b/c" tries "a/b", then "out$a/b", then
            // "a", then "out$a", and then returns null.
            if ((i = parent.lastIndexOf("/")) == -1) {
                return null;
            }
            parent = parent.substring(0, i);
            if (providedResults.containsKey(parent)) {
                return providedResults.get(parent);
            }
        } while ( !providedResults.containsKey(prefixedPath(parent)) );

        return providedResults.get(prefixedPath(parent));
    }

    private static String prefixedPath(String path) {
        // Idempotent: a path that already has the prefix is returned as it is.
        return (path.startsWith(OUTPUT_PATH_ROOT) ? path : OUTPUT_PATH_ROOT + path);
    }

    private static String unprefixedPath(String path) {
        return (path.startsWith(OUTPUT_PATH_ROOT) ? path.substring(OUTPUT_PATH_ROOT.length()) : path);
    }

    /**
     * @param elemProps the element IO config
     * @param executionProperties map of execution property key -> object used to set the context variable values
     *
     * @return a StreamResult which writes the result file
     */
    public static StreamResult getWriteURLResult(
            ElementIOConfig elemProps,
            Map<String, Object> executionProperties){
        if (elemProps == null) {
            return null;
        }
        String actualValue = elemProps.getUrl() == null ? null : ContextUtils.interpolate(elemProps.getUrl(), executionProperties);
        File file = actualValue == null ? null : toFile(actualValue);
        if (file == null) {
            return null;
        }
        try {
            // The file is opened here, and it is truncated unless append is set. The caller owns
            // the returned stream and must close it to flush the buffer.
            return new StreamResult(
                    new BufferedOutputStream(new FileOutputStream(file, elemProps.getAppendToFile())));
        } catch (FileNotFoundException e) {
            // Unchecked, so a file that cannot be opened fails the whole results map.
            throw new IOConfigException(e);
        }
    }

    private static File toFile(String url) {
        try {
            return URIUtils.toFile(url);
        } catch (IOException e) {
            throw new IOConfigException(e);
        }
    }

    /**
     *
     * @param ioConf IOConfig of the component
     * @return the element io config of a single element IO (input or output)
     *
     */
    public static ElementIOConfig getElemIOConfig(IOConfig ioConf){
        return getElemIOConfigEntry(ioConf).getValue();
    }

    /**
     *
     * @param ioConf IOConfig of the component
     * @return the path to an element io config of a single element IO (input or output)
     *
     */
    public static String getElemPath(IOConfig ioConf){
        return getElemIOConfigEntry(ioConf).getKey();
    }

    /**
     *
     * @param ioConf IOConfig of the component
     * @return the entry path-> element io config to a single element IO (input or output)
     *
     */
    public static Entry<String, ElementIOConfig> getElemIOConfigEntry(IOConfig ioConf){
        // Throws when there are no elements or more than two. With two elements, the first entry
        // in iteration order is returned.
        if(ioConf.getElementIOConfigs().size() == 0){
            throw new IOConfigException("There is no element IO configuration");
        }
        if(ioConf.getElementIOConfigs().size() == 1){
            return ioConf.getElementIOConfigs().entrySet().iterator().next();
        }
        if(ioConf.getElementIOConfigs().size() == 2){
            // The result of this call is discarded. A new iterator is created on the next line, so
            // it still yields the first entry.
            ioConf.getElementIOConfigs().entrySet().iterator().next();
            return ioConf.getElementIOConfigs().entrySet().iterator().next();
        }
        throw new IOConfigException("This is not a single element IO configuration");
    }

    /**
     *
     * @param ioConf IOConfig of the component
     *
     * @return true if there are multiple element IO configurations
     *
     */
    public static boolean isMulti(IOConfig ioConf){
        if(ioConf.getElementIOConfigs().size() > 1){
            return true;
        }
        return false;
    }

    /**
     *
     * @param ioConf IOConfig of the component
     *
     * @return true if this IO configuration is an input configuration
     *
     */
    public static boolean isInput(IOConfig ioConf){
        if(ioConf.getDirection() == Direction.INPUT){
            return true;
        }
        return false;
    }

    /**
     *
     * @param ioConf IOConfig of the component
     *
     * @return true if this IO configuration is an output configuration
     *
     */
    public static boolean isOutput(IOConfig ioConf){
        if(ioConf.getDirection() == Direction.OUTPUT){
            return true;
        }
        return false;
    }

    /**
     *
     * @param ioConf IOConfig of the component
     *
     * @return true if this IO configuration is a streaming configuration.
     * This is the case if there is only one element IO configuration, it is not an OUTPUT configuration and it has a streamElementPath.
     *
     */
    public static boolean isStreaming(IOConfig ioConf){
        // A multi or output configuration is never streaming. An empty stream element path counts
        // the same as null.
        if( isMulti(ioConf) || isOutput(ioConf) ) {
            return false;
        }
        ElementIOConfig elemConf = getElemIOConfig(ioConf);
        String streamElemPath = elemConf.getStreamElementPath();
        if( streamElemPath == null || streamElemPath.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param ioConf IOConfig of the component
     *
     * @return the stream element path of this IO configuration,
     * taken from the first element IO configuration if there are several.
     *
     */
    public static String getStreamElemPath(IOConfig ioConf){
        if(isMulti(ioConf)) {
            // With several elements only the first one's path is used, and the others' are
            // ignored.
            return getFirstElemIOConfig(ioConf).getStreamElementPath();
        } else {
            return getElemIOConfig(ioConf).getStreamElementPath();
        }
    }

    /**
     * @param ioConf IOConfig of the component
     *
     * @return the single element IO configuration or the first element IO configuration in the list if there are several
     *
     */
    public static ElementIOConfig getFirstElemIOConfig(IOConfig ioConf){
        // Throws NoSuchElementException when the configuration has no elements.
        return ioConf.getElementIOConfigs().entrySet().iterator().next().getValue();
    }

    /**
     *
     * Instantiate a SaxReaderFactory based on the element io config
     *
     * @param elemIOConfig the element input or output io config
     * @param cl the class loader
     *
     * @return the SaxReaderFactory described by the element input or output io config
     */
    public static SaxReaderFactory getReaderFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (SaxReaderFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    /**
     *
     * Instantiate a RepConfigurationFactory based on the element io config
     *
     * @param elemIOConfig the element input or output io config
     * @param cl the class loader
     *
     * @return the RepConfigurationFactory described by the element input or output io config
     */
    public static RepConfigurationFactory getRepConfigurationFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (RepConfigurationFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    /**
     *
     * Instantiate a SaxWriterFactory based on the element io config
     *
     * @param elemIOConfig the element input or output io config
     * @param cl the class loader
     *
     * @return the SaxWriterFactory described by the element input or output io config
     */
    public static SaxWriterFactory getWriterFactory(ElementIOConfig elemIOConfig, ClassLoader cl) {
        return (SaxWriterFactory) getFactory(elemIOConfig.getFactoryClass(), cl);
    }

    /**
     *
     *
     * @param elemIOProps the element input or output io config
     * @return the list of the parent elements of this one, excluding the last name which is the name of this one
     */
    public static List<String> getParentElementNames(ElementIOConfig elemIOProps) {
        String path = elemIOProps.getRecordElementPath();
        List<String> res = new ArrayList<String>();
        if(path == null || path.length() == 0) {
            return res;
        }
        // For example, "root/items/item" gives ["root", "items"]. A single name gives an empty
        // list.
        String[] items = path.split("/");
        for(int i = 0; i < items.length - 1; i++) {
            res.add(items[i]);
        }
        return res;
    }

    /**
     * @param elemIOProps the element input or output io config
     * @return the record element name, the last part of the record element path
     */
    public static String getRecordElementName(ElementIOConfig elemIOProps) {
        String path = elemIOProps.getRecordElementPath();

        if(path == null || path.length() == 0) {
            return null;
        }
        if (path.indexOf("/") == -1) {
            return path;
        }
        // For example, "root/items/item" gives "item". A trailing slash gives an empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static Object getFactory(String factoryClass, ClassLoader cl) {
        try {
            // The class is initialized and instantiated through its public no-arg constructor.
            // Every reflection failure is wrapped in IOConfigException, and a wrong factory type
            // only fails at the caller's cast.
            Class<?> clazz = Class.forName(factoryClass, true, cl);
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new IOConfigException(e);
        }
    }
}
