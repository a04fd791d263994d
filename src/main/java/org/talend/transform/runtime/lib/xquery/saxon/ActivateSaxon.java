package org.talend.transform.runtime.lib.xquery.saxon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.saxonica.config.ProfessionalConfiguration;

/**
 * Activation of the licence of the commercial Saxon edition that {@link SaxonProcessor} asks for.
 * No licence key comes with the runtime and none is made, so the activation grants nothing: the
 * configuration keeps the features of the open edition, where a query cannot call Java methods.
 */
public final class ActivateSaxon {

    private static final Logger LOG = LoggerFactory.getLogger(ActivateSaxon.class);

    private ActivateSaxon() {
    }

    /**
     * Leaves the configuration unlicensed, as there is no licence to activate.
     */
    public static void activate(ProfessionalConfiguration config) {
        // The configuration is left untouched. Only a debug message is logged.
        LOG.debug("No licence for the commercial edition: XQuery runs with the features of the open edition"); //$NON-NLS-1$
    }
}
