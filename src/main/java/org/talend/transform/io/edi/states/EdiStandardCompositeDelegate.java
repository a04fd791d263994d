package org.talend.transform.io.edi.states;

import java.util.List;

import org.apache.avro.Schema;
import org.apache.commons.lang.StringUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.EdiType;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.runtime.common.CommonTypes;

/**
 * Gives the text of a component as its EDI standard writes it. EDIFACT: the release character
 * goes before each segment terminator, element or component separator and release character of
 * the value. X12, which has no release character: a value shorter than the minimum length of its
 * schema is padded to it, a number with leading zeros and any other value with trailing spaces
 * (e.g. the fixed-width ISA elements).
 */
public class EdiStandardCompositeDelegate extends EdiCompositeDelegate {

    public EdiStandardCompositeDelegate(EdiConfiguration config, MutableEdiDelimiters<?> delimiters,
            EdiResultHandler resultHandler) {
        super(config, delimiters, resultHandler);
    }

    @Override
    protected String getComponentValue(List<EdiComponent> composites, int index) {
        EdiComponent component = composites.get(index);
        // A null value stays null, so an absent component is neither padded nor escaped.
        if (component._value == null) {
            return null;
        }
        return getEdiConfiguration().getEdiType() == EdiType.EDIFACT ? escape(component._value)
                : pad(component._value, component._schema);
    }

    /**
     * Each value is written in place, with the separators the delegate puts between them.
     */
    @Override
    protected boolean areCompositesValueCreated() {
        return false;
    }

    private String escape(String value) {
        char release = getEdiConfiguration().getReleaseChar();
        MutableEdiDelimiters<?> delimiters = getMutableDelimiters();
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // A release character of 0 turns escaping off and leaves the value unchanged.
            if (release != 0 && (c == release || c == delimiters.getSegmentTerminator()
                    || c == delimiters.getElementSeparator() || c == delimiters.getComponentSeparator()
                    || c == delimiters.getRepetitionSeparator())) {
                sb.append(release);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * @return the value padded to the minimum length of the schema (none when the schema is null)
     */
    static String pad(String value, Schema schema) {
        // A length of -1 when there is no schema makes the next test return the value as it is.
        int length = schema == null ? -1 : AvroSchemaUtils.getMinLength(schema);
        // A value already at or above the minimum length is returned whole and is never cut.
        if (length <= value.length()) {
            return value;
        }
        // For example, with a minimum length of 4, the numeric "42" becomes "0042" and the text
        // "AB" becomes "AB  ".
        return CommonTypes.isCategory(CommonTypes.CATEGORY_NUMERIC, CommonTypes.toDataType(schema))
                ? StringUtils.leftPad(value, length, '0') : StringUtils.rightPad(value, length);
    }
}
