package com.saxonica.config;

import net.sf.saxon.Configuration;

/**
 * Stand-in for the configuration of the commercial Saxon edition, which no registry serves: a plain
 * Saxon-HE configuration, adding nothing. Without a licence the runtime only uses the open
 * edition's features.
 */
public class ProfessionalConfiguration extends Configuration {
}
