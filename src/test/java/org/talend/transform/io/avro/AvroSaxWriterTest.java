/*
 * Runs the order map from the avromaps location with two outputs, an Avro container file and a
 * stream of bare binary datums. Both are read back with Avro's generic reader and compared with
 * the same expected records. run feeds the given first row and a fixed second row as Java maps.
 * The second test checks that an enum value that is not a symbol makes the run fatal, and that the
 * Avro writer factory refuses a result that has no output stream.
 */
package org.talend.transform.io.avro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Conversions;
import org.apache.avro.Schema;
import org.apache.avro.data.TimeConversions;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.BinaryDecoder;
import org.apache.avro.io.DecoderFactory;
import org.junit.Test;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.SeverityLevel;

public class AvroSaxWriterTest {

    /**
     * Arguments go in name, value pairs; an odd count indexes past the end, and a value may be
     * null.
     */
    private static Map<String, Object> row(String... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static MapExecutionStatus run(Result file, Result bin, Map<String, Object> firstRow) {
        Map<String, Result> results = new HashMap<>();
        results.put("out$/root/file", file);
        results.put("out$/root/bin", bin);
        // The name "o" given to setUp is the one every later call uses to reach this map.
        MapExecutor executor = MapExecutorFactory.get().createNew().setUp("o", new MapLocation("avromaps", "order"));
        // The fixed second row has a null note and empty tags, which come out as null and [] in
        // the expected text.
        return executor.setResults("o", results).setObjectSource("o", Arrays.asList(firstRow,
                row("id", "2", "kind", "A", "amount", "-0.07", "day", "1970-01-02", "note", null, "name", "bo", "tags", "")))
                .execute("o");
    }

    @Test
    public void javaMapsBecomeAnAvroFileAndBinaryDatums() throws Exception {
        File file = File.createTempFile("order", ".avro");
        file.deleteOnExit();
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        MapExecutionStatus status = run(new StreamResult(file), new StreamResult(bin), row("id", "1", "kind", "B",
                "amount", "12.5", "day", "2024-02-29", "note", "hi", "name", "ann", "tags", "x y"));
        assertTrue(status.toString(), status.isOK());

        // These conversions make the decimal and date fields read back as numbers and dates
        // printed like 12.50 and "2024-02-29", rather than as their raw Avro encodings.
        GenericData model = new GenericData();
        model.addLogicalTypeConversion(new Conversions.DecimalConversion());
        model.addLogicalTypeConversion(new TimeConversions.DateConversion());
        List<Object> read = new ArrayList<>();
        Schema schema;
        try (DataFileReader<Object> reader = new DataFileReader<>(file,
                new GenericDatumReader<>(null, null, model))) {
            // The binary stream carries no schema, so the schema taken from the file is kept and
            // used to decode it below.
            schema = reader.getSchema();
            reader.forEach(read::add);
        }
        // In the expected text, the string id "1" becomes the int 1, amount 12.5 is shown as
        // 12.50, "x y" is split into two tags, and name ends up nested in customer.
        String expected = "[{\"id\": 1, \"kind\": \"B\", \"amount\": 12.50, \"day\": \"2024-02-29\", \"note\": \"hi\","
                + " \"customer\": {\"name\": \"ann\"}, \"tags\": [\"x\", \"y\"], \"attrs\": {\"n\": 3}},"
                + " {\"id\": 2, \"kind\": \"A\", \"amount\": -0.07, \"day\": \"1970-01-02\", \"note\": null,"
                + " \"customer\": {\"name\": \"bo\"}, \"tags\": [], \"attrs\": {\"n\": 2}}]";
        assertEquals(expected, read.toString());

        BinaryDecoder decoder = DecoderFactory.get().binaryDecoder(bin.toByteArray(), null);
        GenericDatumReader<Object> datumReader = new GenericDatumReader<>(schema, schema, model);
        read.clear();
        // Datums are laid one after another in the stream, so reading repeats until the decoder
        // reports its end.
        while (!decoder.isEnd()) {
            read.add(datumReader.read(null, decoder));
        }
        assertEquals(expected, read.toString());
    }

    @Test
    public void badValueFailsTheRunAndAResultWithoutStreamIsRefused() {
        MapExecutionStatus status = run(new StreamResult(new ByteArrayOutputStream()), new StreamResult(
                new ByteArrayOutputStream()), row("id", "1", "kind", "C", "amount", "1", "day", "2024-02-29"));
        // Kind C is not one of the enum's symbols, so the run ends at FATAL and the status carries
        // the Avro message.
        assertEquals(SeverityLevel.FATAL, status.getHighestSeverityLevel());
        assertTrue(status.toString(), status.toString().contains("Not a symbol of Kind: C"));
        try {
            // ObjectResult holds no output stream, so getWriter throws IllegalArgumentException.
            new AvroSaxWriterFactory().getWriter(new AvroConfiguration(false), null, null, new ObjectResult());
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("output stream"));
        }
    }
}
