/*
 * Tests the JSON SAX reader against one schema. It checks the SAX events the reader gives, that
 * those events round-trip through the JSON writer made for the same schema, and that an error
 * handler can stop a parse. read() builds a fresh reader and configuration for each call and feeds
 * JSON into whatever handler the caller builds from that configuration. The last test walks the
 * JSON model of a schema with expressions and checks that the parse tree cache knows every
 * location holding one.
 */
package org.talend.transform.io.json.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.cache.ParseTreeCache;
import org.talend.transform.io.cache.ParseTreeCacheFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonMapModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.output.JsonSaxWriterFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class JsonSaxReaderTest {

    /**
     * Field a is read from the JSON key aa but named A-1 in SAX events. The fields inv and c are
     * invisible, so only their content shows. m maps keys to int arrays, n is a nullable array of
     * int arrays, and w is a type wrapper record.
     */
    private static final String SCHEMA = q("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'a', 'talend.original.name': 'A-1', 'talend.external.name': 'aa', 'type': {'type': 'long', 'talend.data.type': 'uint'}},"
            + "{'name': 'inv', 'talend.field.invisible': 'true', 'type': {'type': 'record', 'name': 'I', 'fields': [{'name': 'x', 'type': 'string'}]}},"
            + "{'name': 'c', 'talend.field.invisible': 'true', 'type': [{'type': 'record', 'name': 'S', 'fields': [{'name': 's', 'type': 'string'}]}, 'int']},"
            + "{'name': 'm', 'type': {'type': 'map', 'values': {'type': 'array', 'items': 'int'}}},"
            + "{'name': 'n', 'type': ['null', {'type': 'array', 'items': {'type': 'array', 'items': 'int'}}]},"
            + "{'name': 'w', 'type': {'type': 'record', 'name': '__TypeWrapper_W', 'fields': [{'name': 'type', 'type': 'boolean'}]}}]}");

    /**
     * Two top-level values on two lines: an object, then an array of two objects, the last one
     * empty.
     */
    private static final String JSON = q("{'aa': 4294967295, 'inv': {'x': 'y'}, 'c': {'s': 't'}, 'm': {'k': [1, 2]}, 'n': [[1, 2], [3, null]], 'w': true}\n"
            + "[{'c': 3, 'n': null}, {}]");

    /** Single quotes stand for double quotes. */
    private static String q(String text) {
        return text.replace('\'', '"');
    }

    /**
     * Reads the JSON into the handler made for the reader's configuration.
     */
    private static void read(JsonRepConfig repConfig, java.util.function.Function<Object, ContentHandler> handler) throws Exception {
        Schema schema = new Schema.Parser().parse(SCHEMA);
        ElementIOConfig config = ElementIOConfig.newBuilder().setRepConfig(repConfig);
        JsonSaxReaderFactory factory = new JsonSaxReaderFactory();
        SaxReader reader = factory.getReader(factory.getConfiguration(config, schema), schema, null);
        // The function gets the element config so a caller can build a writer from the same
        // configuration as the reader.
        reader.setContentHandler(handler.apply(config));
        reader.parse(new ObjectSource(JSON));
    }

    @Test
    public void saxShapeMirrorsTheJsonWriter() throws Exception {
        // the elements, texts and nil marks read, and the line of each root element
        StringBuilder sb = new StringBuilder();
        read(JsonRepConfig.newBuilder().setReaderRequiresLocationTracking(true), config -> new DefaultHandler() {
            private Locator _locator;

            @Override
            public void setDocumentLocator(Locator locator) {
                _locator = locator;
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                // The root element R is prefixed by @ and its line number; an element with any
                // attributes is shown with a nil mark.
                sb.append(localName.equals("R") ? "@" + _locator.getLineNumber() : "").append('<').append(localName)
                        .append(atts.getLength() > 0 ? " nil>" : ">");
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                sb.append("</").append(localName).append('>');
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                sb.append(ch, start, length);
            }
        });
        assertEquals("@1<R><A-1>4294967295</A-1><x>y</x><S><s>t</s></S><m><entry><key>k</key><value>1</value><value>2</value></entry></m>"
                + "<n><n>1</n><n>2</n></n><n><n>3</n><n nil></n></n><w>true</w></R>@2<R><int>3</int><n nil></n></R>@2<R></R>", sb.toString());

        // the writer of the schema writes back what was read
        StringWriter out = new StringWriter();
        JsonSaxWriterFactory writerFactory = new JsonSaxWriterFactory();
        Schema schema = new Schema.Parser().parse(SCHEMA);
        // The writer built from the reader's own configuration is the content handler, so what is
        // read goes straight back to JSON.
        read(JsonRepConfig.newBuilder(), config -> writerFactory.getWriter(
                writerFactory.getConfiguration((ElementIOConfig) config, schema), schema, null, new StreamResult(out)));
        // The three records come back as one JSON array, with keys back to aa and nulls written as
        // null.
        assertEquals(q("[{'aa':4294967295,'inv':{'x':'y'},'c':{'s':'t'},'m':{'k':[1,2]},'n':[[1,2],[3,null]],'w':true},{'c':3,'n':null},{}]"), out.toString());
    }

    @Test
    public void errorThrownByTheErrorHandlerStopsTheParse() throws Exception {
        Schema schema = new Schema.Parser().parse(SCHEMA);
        JsonSaxReaderFactory factory = new JsonSaxReaderFactory();
        SaxReader reader = factory.getReader(factory.getConfiguration(ElementIOConfig.newBuilder()
                .setRepConfig(JsonRepConfig.newBuilder()), schema), schema, null);
        reader.setContentHandler(new DefaultHandler());
        // The handler rethrows each error, and the test expects that exception to leave parse().
        reader.setErrorHandler(new DefaultHandler() {
            @Override
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        try {
            // An object where the long field a is expected; the message gives the schema path
            // /R/a, not the JSON key aa.
            reader.parse(new ObjectSource(q("{'aa': {}}")));
            fail();
        } catch (SAXParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("/R/a"));
        }
    }

    /**
     * Depth-first walk that records the Avro location of each model with an isPresent or util
     * expression. Objects, choices, arrays and maps give their members, alternatives, item or
     * value model; other models have none. An identity set of the child lists already walked ends
     * the recursion at a type that contains itself.
     */
    private static void collectExprLocations(JsonModel<?> model, List<String> locations, Set<Object> seen) {
        if (model.hasIsPresentExpr() || model.hasUtilExpr()) {
            locations.add(model.getAvroloc());
        }
        List<JsonModel<?>> children = model instanceof JsonObjectModel ? ((JsonObjectModel) model).getMembers()
                : model instanceof JsonChoiceModel ? ((JsonChoiceModel) model).getAlternatives()
                : model instanceof JsonArrayModel ? Collections.singletonList(((JsonArrayModel) model).getItemModel())
                : model instanceof JsonMapModel ? Collections.singletonList(((JsonMapModel) model).getValueModel())
                : Collections.emptyList();
        if (seen.add(children)) {
            children.forEach(child -> collectExprLocations(child, locations, seen));
        }
    }

    @Test
    public void modelLocationsAreThoseOfTheParseTreeCache() {
        Schema schema = new Schema.Parser().parse(q("{'type': 'record', 'name': '__TypeWrapper_Top', 'talend.expr.util': '1', 'fields': ["
                + "{'name': 'type', 'type': {'type': 'record', 'name': 'Root', 'fields': ["
                + " {'name': 'opt', 'type': ['null', {'type': 'record', 'name': 'O', 'talend.expr.isPresent': 'true', 'fields': ["
                + "   {'name': 'x', 'type': {'type': 'int', 'talend.expr.util': '3'}}]}]},"
                + " {'name': 'u', 'type': ['null', 'int', {'type': 'record', 'name': 'U', 'talend.expr.isPresent': 'true', 'fields': ["
                + "   {'name': 'v', 'type': {'type': 'string', 'talend.expr.util': '4'}}]}]},"
                + " {'name': 'arr', 'type': {'type': 'array', 'items': {'type': 'record', 'name': 'E', 'talend.expr.util': '5', 'fields': []}}},"
                + " {'name': 'mp', 'type': {'type': 'map', 'values': {'type': 'string', 'talend.expr.util': '6'}}},"
                + " {'name': 'one', 'type': [{'type': 'string', 'talend.expr.util': '7'}]},"
                + " {'name': 'self', 'type': ['null', {'type': 'record', 'name': 'Self', 'talend.expr.util': '8', 'fields': ["
                + "   {'name': 'again', 'type': ['null', 'Self']}]}]}]}}]}"));
        List<String> locations = new ArrayList<>();
        collectExprLocations(new JsonModelBuilder().build(schema), locations, Collections.newSetFromMap(new IdentityHashMap<>()));
        // Traced: the wrapper's expression sits at /Root, and the null branch of opt drops out of
        // the path. u has three branches, so its record is /Root/u/[2]. The item of arr, the value
        // of mp and the one branch of one take their parent's location.
        assertEquals(Arrays.asList("/Root", "/Root/opt", "/Root/opt/x", "/Root/u/[2]", "/Root/u/[2]/v", "/Root/arr", "/Root/mp",
                "/Root/one", "/Root/self", "/Root/self/again"), locations);
        // Each location found in the model must hold a parse tree under one of the two expression
        // keys in a cache built from the same schema.
        ParseTreeCache cache = new ParseTreeCacheFactory().createCache(schema);
        for (String location : locations) {
            assertTrue(location, cache.getExprParseTree(location, "talend.expr.util") != null
                    || cache.getExprParseTree(location, "talend.expr.isPresent") != null);
        }
    }
}
