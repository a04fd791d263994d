/*
 * Runs Java maps through the hash-map SAX reader and writer. A SingleSaxReader turns a list of
 * maps from an ObjectSource into SAX events, and a SingleSaxWriter, used as its content handler,
 * builds them back into maps in an ObjectResult. The composite versions do the same for several
 * element paths at once. config builds the IOConfig and picks the reader or writer factory from
 * the direction, while reader and writer bind it to the ROW schema. The tests cover round trips,
 * an array schema, time values, inputs kept apart, and the writer's field order and count checks.
 */
package org.talend.transform.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Time;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.junit.Test;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigCacheProvider;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.MapRepConfig;
import org.talend.transform.io.hashmap.HashMapSaxReader;
import org.talend.transform.io.hashmap.HashMapSaxReaderFactory;
import org.talend.transform.io.hashmap.HashMapSaxWriterFactory;
import org.xml.sax.helpers.AttributesImpl;

public class JavaMapIoTest {

    /**
     * name is a union with null, so a null name can go through; age is a plain int.
     */
    static final String ROW = "{'type':'record','name':'row','fields':[{'name':'name','type':['null','string']},"
            + "{'name':'age','type':'int'}]}";

    static final ClassLoader CL = JavaMapIoTest.class.getClassLoader();

    /** @param elems element path, schema, record element path; repeated */
    static IOConfig config(Direction direction, String... elems) {
        Map<String, ElementIOConfig> map = new LinkedHashMap<>();
        for (int i = 0; i < elems.length; i += 3) {
            map.put(elems[i], ElementIOConfig.newBuilder()
                    .setFactoryClass((direction == Direction.INPUT ? HashMapSaxReaderFactory.class
                            : HashMapSaxWriterFactory.class).getName())
                    .setSchemaAsString(elems[i + 1] == null ? null : elems[i + 1].replace('\'', '"')).setRecordElementPath(elems[i + 2])
                    .setRepConfig(MapRepConfig.newBuilder().build()).build());
        }
        return IOConfig.newBuilder().setDirection(direction).setElementIOConfigs(map).build();
    }

    public static Map<String, Object> row(String name, int age) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    public static SingleSaxReader reader(List<?> rows) {
        // Each map is read as a row element under root, as the record path root/row says.
        return new SingleSaxReader(config(Direction.INPUT, "in$/root", ROW, "root/row"), null,
                new IOConfigCacheProvider(CL), CL, new ObjectSource(rows));
    }

    public static SingleSaxWriter writer(ObjectResult result) {
        return new SingleSaxWriter(config(Direction.OUTPUT, "out$/root", ROW, "root/row"), null,
                new IOConfigCacheProvider(CL), CL, result);
    }

    @Test
    public void javaMapsGoThroughSingleReaderAndWriterUnchanged() throws Exception {
        List<Map<String, Object>> rows = Arrays.asList(row("ann", 31), row(null, 7));
        ObjectResult result = new ObjectResult();
        SingleSaxReader reader = reader(rows);
        reader.setContentHandler(writer(result));
        reader.parse();
        // The maps come back equal, including the null name and the int age.
        assertEquals(rows, result.getObject());
        // the items of an array of optional rows are the rows
        result = new ObjectResult();
        reader = reader(rows);
        // talend.original.name makes the array element itself be named root, so the record element
        // path is just root and each non-null item is one row.
        String array = "{'type':'array','talend.original.name':'root','items':['null'," + ROW + "]}";
        reader.setContentHandler(new SingleSaxWriter(config(Direction.OUTPUT, "out$/root", array, "root"), null,
                new IOConfigCacheProvider(CL), CL, result));
        reader.parse();
        assertEquals(rows, result.getObject());
        // the nil attribute of a null value needs a qualified name that Saxon can build its tree with
        assertEquals("xsi:nil", new HashMapSaxReader().getNilAttributes().getQName(0));
    }

    @Test
    public void timeValueGoesThroughAsTime() throws Exception {
        String schema = "{'type':'record','name':'row','fields':[{'name':'t','type':{'type':'int','logicalType':'time-millis'}}]}";
        // A java.sql.Time value under a time-millis int comes back as an equal Time.
        List<Map<String, Time>> rows = Collections.singletonList(Collections.singletonMap("t", Time.valueOf("12:34:56")));
        ObjectResult result = new ObjectResult();
        SingleSaxReader reader = new SingleSaxReader(config(Direction.INPUT, "in$/root", schema, "root/row"), null,
                new IOConfigCacheProvider(CL), CL, new ObjectSource(rows));
        reader.setContentHandler(new SingleSaxWriter(config(Direction.OUTPUT, "out$/root", schema, "root/row"), null,
                new IOConfigCacheProvider(CL), CL, result));
        reader.parse();
        assertEquals(rows, result.getObject());
    }

    @Test
    public void compositeReaderAndWriterKeepEachInputApart() throws Exception {
        String cus = ROW.replace("'row'", "'cus'");
        String[] elems = { "in$/root/orders", ROW, "root/orders/row", "in$/root/customers", cus, "root/customers/cus" };
        Map<String, Source> sources = new HashMap<>();
        sources.put("in$/root/orders", new ObjectSource(Arrays.asList(row("o1", 1), row("o2", 2))));
        // The customers source is keyed without the in$ prefix and is a single map, not a list,
        // yet its result still holds a one-element list.
        sources.put("/root/customers", new ObjectSource(row("c1", 3)));
        CompositeSaxReader reader = new CompositeSaxReader(config(Direction.INPUT, elems), null,
                new IOConfigCacheProvider(CL), CL, sources);

        // The input config was already built from elems, so changing the paths here affects only
        // the output config.
        elems[0] = "out$/root/orders";
        elems[3] = "out$/root/customers";
        ObjectResult orders = new ObjectResult();
        ObjectResult customers = new ObjectResult();
        Map<String, Result> results = new HashMap<>();
        results.put("out$/root/orders", orders);
        // The customers result is keyed without the out$ prefix, like its source, and still
        // receives the customers rows.
        results.put("/root/customers", customers);
        reader.setContentHandler(new CompositeSaxWriter(config(Direction.OUTPUT, elems), null,
                new IOConfigCacheProvider(CL), CL, results));
        reader.parse();
        assertEquals(Arrays.asList(row("o1", 1), row("o2", 2)), orders.getObject());
        assertEquals(Collections.singletonList(row("c1", 3)), customers.getObject());
    }

    @Test
    public void writerTakesFieldsInSchemaOrderAtMostTheirMaxOccurs() throws Exception {
        // Field a has the original name p:a with p bound to urn:p, while write sends it with
        // prefix q in urn:p, so matching goes by namespace URI rather than prefix.
        String schema = "{'type':'record','name':'row','talend.xml.namespaces':'p=urn:p','fields':["
                + "{'name':'a','type':'string','talend.original.name':'p:a'},"
                + "{'name':'b','type':{'type':'array','items':'int'}},{'name':'c','type':'int'}]}";
        IOConfig out = config(Direction.OUTPUT, "out$/row", schema, "row");
        // b is given twice and c once, in schema order, so the row is accepted; the expected
        // string shows b=2.
        assertEquals("[{a=x, b=2, c=3}]", write(out, "a:x", "b:1", "b:2", "c:3"));
        // Each wrong row breaks the schema: c before b, c given twice, or an unknown field d, and
        // each one is refused with "not found in record row".
        for (String[] wrong : new String[][] { { "a:x", "c:3", "b:1" }, { "a:x", "c:3", "c:4" }, { "a:x", "d:1" } }) {
            try {
                write(out, wrong);
                fail(Arrays.toString(wrong));
            } catch (SaxWriterException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("not found in record row"));
            }
        }
        try {
            // Construction alone throws, before any event is sent.
            new SingleSaxWriter(config(Direction.OUTPUT, "out$/row", null, "row"), null, null, CL, null);
            fail();
        } catch (IOConfigException e) {
            assertEquals("The element config out$/row has no schema", e.getMessage());
        }
    }

    /** Writes a row whose fields are given as name:value; "a" comes in namespace urn:p, prefix q. */
    private static String write(IOConfig out, String... fields) throws Exception {
        ObjectResult result = new ObjectResult();
        SingleSaxWriter writer = new SingleSaxWriter(out, null, new IOConfigCacheProvider(CL), CL, result);
        writer.startDocument();
        writer.startElement("", "row", "row", new AttributesImpl());
        for (String field : fields) {
            // The text is split on ":" into name and value, so a value here must not contain a
            // colon.
            String[] nv = field.split(":");
            boolean ns = nv[0].equals("a");
            writer.startElement(ns ? "urn:p" : "", nv[0], ns ? "q:a" : nv[0], new AttributesImpl());
            writer.characters(nv[1].toCharArray(), 0, nv[1].length());
            writer.endElement(ns ? "urn:p" : "", nv[0], ns ? "q:a" : nv[0]);
        }
        writer.endElement("", "row", "row");
        writer.endDocument();
        // The result object is a list holding the single row map, printed with its toString.
        return result.getObject().toString();
    }
}
