/*
 * Tests that an IOConfig holding one element config per rep config type, plus a nested one,
 * serializes to JSON and reads back equal, with each rep config restored as its own class. It also
 * tests the IOConfigUtils queries that tell multi from single and streaming configs, the checker's
 * refusal of a config with no element configs, and the reading of XQueryRunConfig value sets from
 * JSON.
 */
package org.talend.transform.io.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Eight rep configs each get one setting changed from the default, so a lost field would break
     * equality; they are keyed in$/root/e0 to e7 with factory f0 to f7.
     */
    private static IOConfig inputConfig() {
        RepConfigBase[] reps = { new MapRepConfig(), new AvroRepConfig().setSerializedWithoutSchema(true),
                new CsvRepConfig().setDelimiter(";").setQuoteMode(QuoteMode.ALL),
                new JsonRepConfig().setWriterPrettyPrint(true).setEncoding("UTF-16"),
                new CobolRepConfig().setByteOrder("LITTLE_ENDIAN"), new EdiRepConfig().setEdiType(EdiType.EDIFACT),
                new FlatRepConfig().setNumRowsSkip(2), new Hl7V2RepConfig().setFieldDelimiter("|") };
        Map<String, ElementIOConfig> elems = new LinkedHashMap<>();
        for (int i = 0; i < reps.length; i++) {
            elems.put("in$/root/e" + i, ElementIOConfig.newBuilder().setFactoryClass("f" + i).setRepConfig(reps[i])
                    .setRecordElementPath("root/items/e" + i).build());
        }
        // The nested config hangs under e0 and carries only a URL and a rep config.
        elems.get("in$/root/e0").addNestedElementIOConfig("in$/root/e0/sub",
                ElementIOConfig.newBuilder().setUrl("file:/tmp/sub").setRepConfig(new MapRepConfig()).build());
        return IOConfig.newBuilder().setDirection(Direction.INPUT).setElementIOConfigs(elems).build();
    }

    @Test
    public void serializedConfigReadsBackEqual() throws Exception {
        IOConfig config = inputConfig();
        File file = tmp.newFile("inprops.json");
        // The file lives in the rule's temporary folder, which is removed after the test.
        config.serialize(file);
        IOConfig read = IOConfig.deserialize(file);

        // Equality must cover nested and rep configs; the asserts after it check that each rep
        // config comes back as its concrete class with its setting.
        assertEquals(config, read);
        ElementIOConfig first = read.getElementIOConfigs().get("in$/root/e0");
        assertEquals("file:/tmp/sub", first.getNestedElementIOConfigs().get("in$/root/e0/sub").getUrl());
        assertTrue(first.getRepConfig() instanceof MapRepConfig);
        assertEquals(";", ((CsvRepConfig) read.getElementIOConfigs().get("in$/root/e2").getRepConfig()).getDelimiter());
        assertEquals("UTF-16", ((JsonRepConfig) read.getElementIOConfigs().get("in$/root/e3").getRepConfig()).getEncoding());
        assertEquals(EdiType.EDIFACT, ((EdiRepConfig) read.getElementIOConfigs().get("in$/root/e5").getRepConfig()).getEdiType());
        assertEquals("|", ((Hl7V2RepConfig) read.getElementIOConfigs().get("in$/root/e7").getRepConfig()).getFieldDelimiter());
        assertEquals(config.getElementIOConfigs().keySet(), read.getElementIOConfigs().keySet());
    }

    @Test
    public void utilsDescribeTheConfigShape() {
        IOConfig multi = inputConfig();
        // Eight element configs make it multi, and with no stream element path it is not
        // streaming.
        assertTrue(IOConfigUtils.isMulti(multi));
        assertTrue(IOConfigUtils.isInput(multi));
        assertFalse(IOConfigUtils.isStreaming(multi));

        // The record path is relative with no leading slash, while the stream path is absolute.
        ElementIOConfig elem = ElementIOConfig.newBuilder().setRecordElementPath("root/items/item")
                .setStreamElementPath("/root/items/item").build();
        Map<String, ElementIOConfig> one = new LinkedHashMap<>();
        one.put("in$/root", elem);
        IOConfig single = IOConfig.newBuilder().setDirection(Direction.INPUT).setElementIOConfigs(one).build();
        assertFalse(IOConfigUtils.isMulti(single));
        assertTrue(IOConfigUtils.isStreaming(single));
        assertEquals("/root/items/item", IOConfigUtils.getStreamElemPath(single));
        assertEquals("in$/root", IOConfigUtils.getElemPath(single));
        // The parent names are the record path without its last segment, and that last segment is
        // the record element name.
        assertEquals(Arrays.asList("root", "items"), IOConfigUtils.getParentElementNames(elem));
        assertEquals("item", IOConfigUtils.getRecordElementName(elem));
        // setDirection returns the config, and an output config is not streaming even with a
        // stream path set.
        assertFalse(IOConfigUtils.isStreaming(single.setDirection(Direction.OUTPUT)));
        try {
            IOConfigChecker.check(IOConfig.newBuilder().setDirection(Direction.INPUT).build());
            fail();
        } catch (IOConfigException e) {
            assertEquals("The IO config has no element config", e.getMessage());
        }
    }

    @Test
    public void valueSetsAreReadFromJson() throws Exception {
        String json = "{\"valueSets\": [[\"A\", \"B\"], [], [\"C\"]]}";
        XQueryRunConfig config = XQueryRunConfig.deserialize(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        // The empty inner array is kept as an empty list, and the order of the sets is kept.
        assertEquals(Arrays.asList(Arrays.asList("A", "B"), Arrays.asList(), Arrays.asList("C")), config.getValueSets());
    }
}
