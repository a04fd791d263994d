package org.talend.transform.io.cobol;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.cache.ParseTreeCacheFactory;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Create a Cobol SAX reader and its configuration
 *
 */
public class CobolSaxReaderFactory implements SaxReaderFactory {

    /**
     * Create the configuration from the input configuration
     *
     * @param elemIOConfig input configuration
     * @param schema The schema used to create the parse tree cache.
     * @return configuration for the reader
     */
    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast assumes the element configuration carries a COBOL representation config; any
        // other kind fails here with a ClassCastException.
        CobolRepConfig repConfig = (CobolRepConfig) elemIOConfig.getRepConfig();

        // A null encoding falls back to the platform default charset.
        return new CobolConfiguration()
        // extract charset
                .setCharset(repConfig.getEncoding() == null ? Charset.defaultCharset() : Charset.forName(repConfig
                    .getEncoding()))
                // extract byte order
                .setByteOrder(repConfig.getByteOrder())
                // extract Cobol deviations from specification
                .setAllowSpacesForPackedDecimals(repConfig.getAllowSpacesForPackedDecimals())
                .setPadDecimalsOnReadWithLeadingZeroes(repConfig.getPadDecimalsOnReadWithLeadingZeroes())
                .setAllowAnyCharForDisplayDecimals(repConfig.getAllowAnyCharForDisplayDecimals())
                .setAllowAnyCharForZonedDecimals(repConfig.getAllowAnyCharForZonedDecimals())
                .setAllowAnyCharForPackedDecimals(repConfig.getAllowAnyCharForPackedDecimals())
                .setLargeOccursErrorThreshold(repConfig.getLargeOccursErrorThreshold())
                .setInputVariableBlockedFormat(repConfig.getInputVariableBlockedFormat())
                .setParseTreeCache(createParseTreeCache(schema));
    }

    /**
     * Create parse tree cache for the provided schema.
     *
     * @param schema The schema used to create the SAX reader.
     * @return the parse tree cache
     */
    protected ParseTreeCache createParseTreeCache(final Schema schema) {
        // A fresh cache factory is built per call, so each configuration gets its own parse tree
        // cache for the given schema.
        return new ParseTreeCacheFactory().createCache(schema);
    }

    /**
     * Create a new COBOL SAX reader
     */
    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The config must be the CobolConfiguration produced by getConfiguration; any other
        // RepConfiguration fails on the cast.
        return new CobolSaxReader(schema, (CobolConfiguration) config).setXmlNamespace("urn:oaklandsw:rep:cobol")
                .setXmlNamespacePrefix("Cobol");
    }
}
