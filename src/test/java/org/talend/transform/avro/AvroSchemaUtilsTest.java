/*
 * Checks the AvroSchemaUtils helpers against one parsed record whose fields each cover one case.
 * These are a null-plus-one union, a null-plus-two union, a __TypeWrapper_ record, an array with
 * occurs properties and a talend.original.name, and a plain int.
 */
package org.talend.transform.avro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Type;
import org.junit.Test;

public class AvroSchemaUtilsTest {

    /**
     * The "choice" union has two non-null branches. The array's items are themselves a nullable
     * union of long.
     */
    private static final Schema ROOT = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Root\",\"fields\":["
            + "{\"name\":\"opt\",\"type\":[\"null\",\"string\"]},"
            + "{\"name\":\"choice\",\"type\":[\"null\",\"int\",\"string\"]},"
            + "{\"name\":\"wrapped\",\"type\":{\"type\":\"record\",\"name\":\"__TypeWrapper_Amount\",\"fields\":["
            + "  {\"name\":\"type\",\"type\":{\"type\":\"string\",\"talend.max.len\":\"9\"}}]}},"
            + "{\"name\":\"items\",\"talend.original.name\":\"item-list\",\"type\":{\"type\":\"array\","
            + "  \"talend.max.occurs\":\"5\",\"talend.min.occurs\":\"1\",\"items\":[\"null\",\"long\"]}},"
            + "{\"name\":\"plain\",\"type\":\"int\"}]}");

    @Test
    public void optionalUnionsAreTwoBranchesWithNull() {
        Schema opt = ROOT.getField("opt").schema();
        Schema choice = ROOT.getField("choice").schema();
        // A union counts as optional only with null and exactly one other branch. For "choice"
        // there is no optional schema, and the mandatory schema is the union object itself.
        assertTrue(AvroSchemaUtils.isOptional(opt));
        assertEquals(Type.STRING, AvroSchemaUtils.getOptionalSchema(opt).getType());
        assertFalse(AvroSchemaUtils.isOptional(choice));
        assertTrue(AvroSchemaUtils.hasNullAlternative(choice));
        assertNull(AvroSchemaUtils.getOptionalSchema(choice));
        assertSame(choice, AvroSchemaUtils.getMandatorySchema(choice));
    }

    @Test
    public void typeWrappersAndArraysUnwrapToTheInnerSchema() {
        // The wrapper unwraps to its single field's schema, whose max length "9" is read as the
        // int 9.
        Schema wrapped = ROOT.getField("wrapped").schema();
        assertTrue(AvroSchemaUtils.isTypeWrapper(wrapped));
        assertEquals(9, AvroSchemaUtils.getMaxLength(AvroSchemaUtils.getInnerSchema(wrapped)));
        // For the array field, the inner schema goes through both the array and its nullable item
        // union to reach long.
        assertEquals(Type.LONG, AvroSchemaUtils.getInnerSchema(ROOT.getField("items")).getType());
        assertEquals(Type.INT, AvroSchemaUtils.getInnerSchema(ROOT.getField("plain")).getType());
    }

    @Test
    public void originalNamesAndOccursComeFromProperties() {
        // Without talend.original.name, the field's own name is returned.
        assertEquals("item-list", AvroSchemaUtils.getOriginalName(ROOT.getField("items")));
        assertEquals("plain", AvroSchemaUtils.getOriginalName(ROOT.getField("plain")));
        Schema array = ROOT.getField("items").schema();
        // getMaxOccurs on a field reads the array's property (5). A field with no such property
        // gives 1, while getMinOccurs on a schema without the property gives -1.
        assertEquals(5, AvroSchemaUtils.getMaxOccurs(ROOT.getField("items")));
        assertEquals(1, AvroSchemaUtils.getMinOccurs(array));
        assertEquals(1, AvroSchemaUtils.getMaxOccurs(ROOT.getField("plain")));
        assertEquals(-1, AvroSchemaUtils.getMinOccurs(ROOT.getField("plain").schema()));
    }
}
