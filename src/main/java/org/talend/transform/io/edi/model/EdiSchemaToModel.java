package org.talend.transform.io.edi.model;

import org.apache.avro.Schema;

/**
 * Builds EDI model elements from Avro schemas. The tree names no schema property for the
 * reference of an element in the EDI standard (e.g. "0020" or "I12"); this class defines it:
 * {@value #ELEMENT_REF_PROP} on the element's schema.
 */
public final class EdiSchemaToModel {

    public static final String ELEMENT_REF_PROP = "talend.edi.element.ref"; //$NON-NLS-1$

    private EdiSchemaToModel() {
    }

    /**
     * The element keeps its name only: the writers tell repeated elements apart by name. The
     * position, description, schema, sequence number and occurrences describe it for a model that
     * needs them.
     */
    public static EdiSimpleElement asSimpleElement(String name, int position, String description, Schema schema,
            int sequenceNo, int minOccurs, int maxOccurs) {
        // Only the name is kept, so elements with the same name are indistinguishable to the
        // writers.
        return new EdiSimpleElement(name);
    }

    /**
     * @return the element reference the schema carries, null when none
     */
    public static String getEDIElemRef(Schema schema) {
        // Read from the schema's own properties, not from the field's.
        return schema.getProp(ELEMENT_REF_PROP);
    }
}
