/*
 * Holds the settings for reading and writing HL7 v2 text: the field, component, subcomponent,
 * repetition and escape delimiters, the character encoding, whether out-of-order segments are
 * reordered, whether empty trailing fields are kept, and a root element node. getDefault and the
 * constructors fill these values, and callers then read or change each one through its getter and
 * setter. The segment delimiter is fixed at a carriage return and has no setter. A null encoding
 * is replaced by the platform default charset name when the object is built. Instances are mutable
 * and unsynchronized.
 */
package org.talend.transform.io.hl7v2;

import java.nio.charset.Charset;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.Hl7V2RepConfig;

/**
 * Class that stores Hl7v2 configuration parameters
 */
public class Hl7v2RepConfiguration implements RepConfiguration {

    /**
     * Reordering of out-of-order segments stays off unless a caller asks for it.
     */
    private static final boolean DEFAULT_REORDER_SEGMENTS = false;

    /**
     * Only source of the segment delimiter: every constructor assigns it and nothing changes it
     * afterwards.
     */
    private static final String DEFAULT_SEGMENTDELIM = "\r"; //$NON-NLS-1$

    public static final String DEFAULT_FIELDDELIM = "|"; //$NON-NLS-1$

    public static final String DEFAULT_COMPONENTDELIM = "^"; //$NON-NLS-1$

    public static final String DEFAULT_SUBCOMPONENTDELIM = "&"; //$NON-NLS-1$

    public static final String DEFAULT_REPETITIONCHAR = "~"; //$NON-NLS-1$

    public static final String DEFAULT_ESCCHAR = "\\"; //$NON-NLS-1$

    private boolean _reorderOutOfOrderSegments;

    // TODO Define a segment delimiter
    private String _segmentDelimiter;

    private String _fieldDelimiter;

    private String _componentDelimiter;

    private String _subComponentDelimiter;

    private String _repetitionDelimiter;

    private String _escapeChar;

    private String _encoding;

    /**
     * Null after construction; only setRootElem or the copy constructor gives it a value.
     */
    private Hl7v2ElemNode _rootElem;

    /**
     * Read through the RepConfiguration interface; the constructors that lack this argument set it
     * to true.
     */
    private boolean _includeEmptyTrailingFields;

    /**
     * @return default configuration
     */
    public static Hl7v2RepConfiguration getDefault() {
        // Passes a null encoding, so the new instance resolves to the platform default charset.
        // Each call returns a fresh object, so changing it does not affect later defaults.
        return new Hl7v2RepConfiguration(DEFAULT_REORDER_SEGMENTS, DEFAULT_FIELDDELIM, DEFAULT_COMPONENTDELIM,
                DEFAULT_SUBCOMPONENTDELIM, DEFAULT_REPETITIONCHAR, DEFAULT_ESCCHAR, null);
    }

    /**
     * Constructor for Hl7v2RepConfiguration.
     * 
     * @param pFieldDelimiter a String
     * @param pComponentDelimiter a String
     * @param pSubComponentDelimiter a String
     * @param pRepetitionDelimiter a String
     * @param pEscapeChar a String
     */
    public Hl7v2RepConfiguration(final boolean pReorderOutOfOrderSegments, final String pFieldDelimiter, final String pComponentDelimiter,
            final String pSubComponentDelimiter, final String pRepetitionDelimiter, final String pEscapeChar, final String pEncoding) {
        // Delegates with includeEmptyTrailingFields set to true, so configurations built without
        // that argument keep empty trailing fields.
        this(pReorderOutOfOrderSegments, pFieldDelimiter, pComponentDelimiter, pSubComponentDelimiter, pRepetitionDelimiter, pEscapeChar, pEncoding, true);
    }
    
    /**
     * Constructor for Hl7v2RepConfiguration.
     * 
     * @param pFieldDelimiter a String
     * @param pComponentDelimiter a String
     * @param pSubComponentDelimiter a String
     * @param pRepetitionDelimiter a String
     * @param pEscapeChar a String
     */
    public Hl7v2RepConfiguration(final boolean pReorderOutOfOrderSegments, final String pFieldDelimiter, final String pComponentDelimiter,
            final String pSubComponentDelimiter, final String pRepetitionDelimiter, final String pEscapeChar, final String pEncoding,
            boolean includeEmptyTrailingFields) {
        super();
        this._reorderOutOfOrderSegments = pReorderOutOfOrderSegments;
        this._segmentDelimiter = DEFAULT_SEGMENTDELIM;
        this._fieldDelimiter = pFieldDelimiter;
        this._componentDelimiter = pComponentDelimiter;
        this._subComponentDelimiter = pSubComponentDelimiter;
        this._repetitionDelimiter = pRepetitionDelimiter;
        this._escapeChar = pEscapeChar;
        // At this point _encoding is still null, so getEncodingOrDefault returns the platform
        // default charset name. A caller passing null on a UTF-8 platform therefore gets "UTF-8"
        // stored, not null.
        this._encoding = pEncoding == null ? getEncodingOrDefault() : pEncoding;
        this._includeEmptyTrailingFields = includeEmptyTrailingFields;
        this._rootElem = null;
    }

    /**
     * Copy Constructor.
     * 
     * @param configuration a Hl7v2RepConfiguration
     */
    public Hl7v2RepConfiguration(Hl7v2RepConfiguration configuration) {
        // The copy keeps the source's includeEmptyTrailingFields and root element too.
        this(configuration._reorderOutOfOrderSegments, configuration._fieldDelimiter, configuration._componentDelimiter,
                configuration._subComponentDelimiter, configuration._repetitionDelimiter, configuration._escapeChar,
                configuration.getEncodingOrDefault(), configuration._includeEmptyTrailingFields);
        // Set after the delegated constructor runs, because that constructor always resets the
        // root element to null.
        this._rootElem = configuration._rootElem;
    }

    /**
     * Constructor for Hl7v2RepConfiguration.
     * 
     * @param repConfig a Hl7V2RepConfig
     */
    public Hl7v2RepConfiguration(Hl7V2RepConfig repConfig) {
        // The reorder flag, delimiters and encoding come from the external config.
        // includeEmptyTrailingFields becomes true through the seven-argument constructor, and a
        // null encoding becomes the platform default.
        this(repConfig.getReorderOutOfOrderSegments(), repConfig.getFieldDelimiter(), repConfig.getComponentDelimiter(), repConfig.getSubcomponentDelimiter(),
                repConfig.getRepetitionDelimiter(), repConfig.getEscapeChar(), repConfig.getEncoding());
    }

    public boolean isReorderOutOfOrderSegments() {
        return this._reorderOutOfOrderSegments;
    }

    public void setReorderOutOfOrderSegments(final boolean reorderOutOfOrderSegments) {
        this._reorderOutOfOrderSegments = reorderOutOfOrderSegments;
    }

    /**
     * Always the carriage return set in the constructor, since no setter exists.
     */
    public String getSegmentDelimiter() {
        return this._segmentDelimiter;
    }

    public String getFieldDelimiter() {
        return this._fieldDelimiter;
    }

    public void setFieldDelimiter(final String fieldDelimiter) {
        this._fieldDelimiter = fieldDelimiter;
    }

    public String getComponentDelimiter() {
        return this._componentDelimiter;
    }

    public void setComponentDelimiter(final String componentDelimiter) {
        this._componentDelimiter = componentDelimiter;
    }

    public String getSubComponentDelimiter() {
        return this._subComponentDelimiter;
    }

    public void setSubComponentDelimiter(final String subComponentDelimiter) {
        this._subComponentDelimiter = subComponentDelimiter;
    }

    public String getRepetitionDelimiter() {
        return this._repetitionDelimiter;
    }

    public void setRepetitionDelimiter(final String repetitionDelimiter) {
        this._repetitionDelimiter = repetitionDelimiter;
    }

    public String getEscapeChar() {
        return this._escapeChar;
    }

    public void setEscapeChar(final String escapeChar) {
        this._escapeChar = escapeChar;
    }

    public String getEncoding() {
        return this._encoding;
    }

    /**
     * Accepts null; getEncodingOrDefault then falls back to the platform charset, while
     * getEncoding returns null.
     */
    public void setEncoding(final String encoding) {
        this._encoding = encoding;
    }
    
    @Override
    public String getEncodingOrDefault() {
        // Differs from getEncoding only after setEncoding(null), since the constructors never
        // leave the field null.
        return this._encoding == null? Charset.defaultCharset().name() : this._encoding;
    }
    
    @Override
    public boolean isIncludeEmptyTrailingFields() {
        return _includeEmptyTrailingFields;
    }

    @Override
    public void setIncludeEmptyTrailingFields(boolean includeEmptyFields) {
        this._includeEmptyTrailingFields = includeEmptyFields;
    }
    
    /**
     * Set root element node
     *
     * @param rootElem the root element node
     */
    public void setRootElem(Hl7v2ElemNode rootElem) {
        // Stores the reference as given; the copy constructor shares this same node with the copy.
        this._rootElem = rootElem;
    }

    /**
     * @return the root element node
     */
    @Override
    public Hl7v2ElemNode getRootElem() {
        return this._rootElem;
    }
}
