package org.talend.transform.io.idocs;

import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.config.CharRepConfigBase;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.RepConfigBase;

/**
 * The settings of the SAP IDoc reader and writer. IDocs have no rep config of their own: the
 * encoding is that of the element's rep config when it is a character one, else UTF-8.
 */
public class SapIDocsConfiguration implements RepConfiguration {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

    private final String _encoding;

    public SapIDocsConfiguration(ElementIOConfig elemIOConfig) {
        RepConfigBase repConfig = elemIOConfig.getRepConfig();
        // A null rep config, or one that is not a character one, leaves the encoding null, so the
        // getter below falls back to UTF-8.
        _encoding = repConfig instanceof CharRepConfigBase ? ((CharRepConfigBase<?>) repConfig).getEncoding() : null;
    }

    /**
     * Never null: a character rep config's encoding is used as given.
     */
    public String getEncodingOrDefault() {
        return _encoding == null ? DEFAULT_ENCODING : _encoding;
    }
}
