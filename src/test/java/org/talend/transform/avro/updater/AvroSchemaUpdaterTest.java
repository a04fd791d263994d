/*
 * Checks that AvroSchemaUpdater.update rebuilds a schema by passing its fields and primitives
 * through CustomPropsUpdaters callbacks. With the default updaters the copy equals the source,
 * props included. Renaming updaters change only the props they handle. The sample schema covers
 * the cases a walk must handle: a recursive reference, named types used twice, an array, a map, a
 * nested record, and a prop with an object value.
 */
package org.talend.transform.avro.updater;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.avro.updater.CustomPropsUpdaters.PrimitivePropsUpdateStatus;

public class AvroSchemaUpdaterTest {

    // fields carry "fp", primitives "pp" (and "keep"), the other nodes "xp"
    private static final String SCHEMA = ("{'type':'record','name':'Node','namespace':'t','xp':0,'fields':["
            + "{'name':'next','fp':1,'type':['null','Node'],'default':null},"
            + "{'name':'kind','type':{'type':'enum','name':'Kind','symbols':['A','B'],'xp':1}},"
            + "{'name':'kind2','type':'Kind'},"
            + "{'name':'hash','type':{'type':'fixed','name':'Hash','size':4,'xp':2}},{'name':'hash2','type':'Hash'},"
            + "{'name':'list','type':{'type':'array','items':{'type':'long','pp':1,'keep':1},'xp':3}},"
            + "{'name':'dict','fp':2,'type':{'type':'map','values':['null',{'type':'string','pp':2}],'xp':4}},"
            + "{'name':'leaf','type':{'type':'record','name':'Leaf','fields':[{'name':'on','default':true,"
            + "'type':{'type':'boolean','pp':{'a':[1]}}}]}}]}").replace('\'', '"');

    /**
     * Uses a new parser each call, because an Avro parser keeps the names it has defined and
     * rejects a second t.Node.
     */
    private static Schema parse(String text) {
        return new Schema.Parser().parse(text);
    }

    @Test
    public void copyingUpdatersGiveAnEqualSchemaAndARenameChangesOnlyTheNodesItTouches() {
        Schema schema = parse(SCHEMA);
        // Comparing toString as well as equals also checks the JSON layout. A reused named type
        // must still be written by name only.
        Schema copy = new AvroSchemaUpdater().update(schema, new CustomPropsUpdaters());
        assertEquals(schema, copy);
        assertEquals(schema.toString(), copy.toString());

        CustomPropsUpdaters renaming = new CustomPropsUpdaters();
        // Copies every field prop, writing fp as fq.
        renaming.fieldPropsUpdater = (field, builder) -> field.getObjectProps()
                .forEach((k, v) -> builder.prop(k.equals("fp") ? "fq" : k, v));
        // Writes pp as pq and reports the names it left alone ("keep"). The expected schema still
        // has "keep", so those names are copied unchanged. The xp props of the other nodes stay as
        // they are, since no updater is set for them.
        renaming.primPropsUpdater = (prim, builder) -> {
            Set<String> notUpdated = new HashSet<>(prim.getObjectProps().keySet());
            if (notUpdated.remove("pp")) {
                builder.prop("pq", prim.getObjectProp("pp"));
            }
            return new PrimitivePropsUpdateStatus(notUpdated);
        };
        Schema renamed = new AvroSchemaUpdater().update(schema, renaming);
        // The quoted names "fp" and "pp" appear in SCHEMA only as property keys, so a plain text
        // replace builds the expected schema.
        assertEquals(parse(SCHEMA.replace("\"fp\"", "\"fq\"").replace("\"pp\"", "\"pq\"")).toString(), renamed.toString());
    }

    @Test
    public void anUnnamedRootIsCopiedToo() {
        // The "next" union has no name and refers back to the recursive Node record, yet it is
        // copied and written identically.
        Schema union = parse(SCHEMA).getField("next").schema();
        assertEquals(union.toString(), new AvroSchemaUpdater().update(union, new CustomPropsUpdaters()).toString());
    }
}
