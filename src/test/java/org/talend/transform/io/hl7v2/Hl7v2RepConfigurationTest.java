/*
 * Builds an HL7 v2 configuration from a JSON rep config. It checks that the configuration takes
 * the delimiters, flag and encoding given there and fills in the rest, and that its copy
 * constructor carries over settings made afterwards.
 */
package org.talend.transform.io.hl7v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.talend.transform.io.config.Hl7V2RepConfig;
import org.talend.transform.io.config.RepConfigBase;

public class Hl7v2RepConfigurationTest {

    @Test
    public void configurationKeepsTheDelimitersAndEncodingOfItsRepConfig() {
        Hl7V2RepConfig repConfig = (Hl7V2RepConfig) RepConfigBase.get(new JSONObject("{'" + Hl7V2RepConfig.CLASSNAME
                + "': {'fieldDelimiter': '#', 'componentDelimiter': '%', 'reorderOutOfOrderSegments': true,"
                + " 'encoding': 'ISO-8859-1'}}"));
        Hl7v2RepConfiguration config = new Hl7v2RepConfiguration(repConfig);
        // The JSON sets only the field and component delimiters; subcomponent, repetition, escape
        // and segment come out as &, ~, backslash and carriage return.
        assertEquals("#%&~\\\r" + true, config.getFieldDelimiter() + config.getComponentDelimiter()
                + config.getSubComponentDelimiter() + config.getRepetitionDelimiter() + config.getEscapeChar()
                + config.getSegmentDelimiter() + config.isReorderOutOfOrderSegments());
        assertEquals("ISO-8859-1", config.getEncodingOrDefault());
        // a copy keeps the empty-trailing-fields flag and the root element
        config.setIncludeEmptyTrailingFields(false);
        config.setRootElem(new Hl7v2ElemNode());
        // The copy shares the root element itself rather than holding an equal one.
        Hl7v2RepConfiguration copy = new Hl7v2RepConfiguration(config);
        assertEquals(false, copy.isIncludeEmptyTrailingFields());
        assertSame(config.getRootElem(), copy.getRootElem());
    }
}
