/*
 * Builds a JSON reader configuration from an element's rep configuration and Avro schema, then
 * creates readers from it. getConfiguration casts the rep config to JsonRepConfig, builds the root
 * model and a parse-tree cache, and copies matching, encoding and location tracking into the
 * config. getReader needs a config created this way, because it casts the config back to
 * JsonReaderConfig and uses its location flag to choose the reader class.
 */
package org.talend.transform.io.json.input;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.cache.ParseTreeCacheFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.json.model.JsonModel;

public class JsonSaxReaderFactory implements SaxReaderFactory {


    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        JsonRepConfig repConfig = (JsonRepConfig) elemIOConfig.getRepConfig();
        JsonModel<?> model = new JsonModelBuilder().build(schema);

        JsonReaderConfig config = new JsonReaderConfig()
                .setIsMatching(repConfig.getMatching())
                .setEncoding(repConfig.getEncoding())
                .setRootModel(model)
                .setParseTreeCache(createParseTreeCache(schema))
                .setRequiresLocationTracking(repConfig.getReaderRequiresLocationTracking());
        return config;
    }


    /**
     * Protected so a subclass can supply another cache; a new cache is built on every
     * getConfiguration call.
     */
    protected ParseTreeCache createParseTreeCache(Schema schema) {
        ParseTreeCacheFactory factory = new ParseTreeCacheFactory();
        return factory.createCache(schema);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        JsonReaderConfig readerConfig = (JsonReaderConfig) config;
        // The location-tracking subclass is used only when the config asks for it; both readers
        // receive the same namespace and prefix.
        JsonSaxReader jsonSaxReader = readerConfig.isRequiresLocationTracking()
                ? new JsonSaxReaderLoc(readerConfig)
                : new JsonSaxReader(readerConfig);
        return jsonSaxReader
                .setXmlNamespace("urn:oaklandsw:rep:json") //$NON-NLS-1$
                .setXmlNamespacePrefix("JSON"); //$NON-NLS-1$
    }
}
