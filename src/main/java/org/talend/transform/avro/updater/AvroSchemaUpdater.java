/*
 * Rebuilds an Avro schema node by node into a new schema, handing each node's builder to the
 * matching CustomPropsUpdaters callback so custom properties can be set during the copy. update()
 * resets the shared builder and visited-name set, then updateSchema dispatches on type and
 * recurses through record fields, array items, map values and union branches, feeding each rebuilt
 * child into its parent's builder. Records, enums and fixed types are built once per run and later
 * references reuse them by full name. For primitives, properties the callback reports as not
 * handled are copied from the source schema.
 */
package org.talend.transform.avro.updater;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.ArrayBuilder;
import org.apache.avro.SchemaBuilder.BaseTypeBuilder;
import org.apache.avro.SchemaBuilder.BooleanBuilder;
import org.apache.avro.SchemaBuilder.BytesBuilder;
import org.apache.avro.SchemaBuilder.DoubleBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldAssembler;
import org.apache.avro.SchemaBuilder.FieldBuilder;
import org.apache.avro.SchemaBuilder.FixedBuilder;
import org.apache.avro.SchemaBuilder.FloatBuilder;
import org.apache.avro.SchemaBuilder.GenericDefault;
import org.apache.avro.SchemaBuilder.IntBuilder;
import org.apache.avro.SchemaBuilder.LongBuilder;
import org.apache.avro.SchemaBuilder.MapBuilder;
import org.apache.avro.SchemaBuilder.NullBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;
import org.apache.avro.SchemaBuilder.StringBldr;
import org.apache.avro.SchemaBuilder.UnionAccumulator;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.avro.updater.CustomPropsUpdaters.PrimitivePropsUpdateStatus;

/**
 * AvroSchemaUpdater changes every node in a schema (root node, internal nodes, and all leaf nodes including primitive
 * types). Generates new schema and redirect {@link CustomPropsUpdaters} to custom the nodes. Handle Union/Enum/Record
 * types.
 */
public class AvroSchemaUpdater {

    /**
     * Shared by every method during one update() run; named types defined through it can be
     * fetched again by full name with type(), which the reuse branches rely on.
     */
    private SchemaBuilder.TypeBuilder<Schema> typeBuilder;

    /**
     * Full names of records, enums and fixed already rebuilt in this run; a repeat or recursive reference reuses
     * the built type instead of defining the same name twice in the builder.
     */
    private Set<String> visitedRecords = new HashSet<>();

    public Schema update(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // A fresh builder per call, scoped to the root namespace (none for an unnamed root), so names
        // defined by an earlier update() cannot clash with this one.
        typeBuilder = SchemaBuilder.builder(AvroSchemaUtils.getNamespace(schema));
        // A new builder never defined names from an earlier run, so stale entries here would send
        // a first occurrence down the reuse branch to look up a name that does not exist.
        visitedRecords.clear();
        return updateSchema(schema, propsUpdaters);
    }

    /**
     * Update schema's custom properties according to its type. Bind different node with different rules.
     */
    protected Schema updateSchema(Schema schema, CustomPropsUpdaters propsUpdaters) {
        switch (schema.getType()) {
        case RECORD:
            return updateRecord(schema, propsUpdaters);
        case ENUM:
            return updateEnum(schema, propsUpdaters);
        case ARRAY:
            return updateArray(schema, propsUpdaters);
        case MAP:
            return updateMap(schema, propsUpdaters);
        case UNION:
            return updateUnion(schema, propsUpdaters);
        case FIXED:
            return updateFixed(schema, propsUpdaters);
        default:
            return updatePrimitive(schema, propsUpdaters);
        }
    }

    protected Schema updateRecord(Schema schema, CustomPropsUpdaters propsUpdaters) {
        String fullName = schema.getFullName();

        Schema updatedRecordSchema = null;
        // The name is marked visited before the fields are rebuilt, so a field referring back to
        // this same record takes the reuse branch instead of defining the name a second time.
        if (visitedRecords.contains(fullName))
            // if the FQN has been handled, get the updated value from builder
            updatedRecordSchema = typeBuilder.type(fullName);
        else
            // record the FQN
            visitedRecords.add(fullName);

        // Example: a record whose fields home and work are both of type Address builds Address
        // while handling home; work then finds Address's full name already visited and gets the
        // built type from typeBuilder.
        if (updatedRecordSchema == null) {
            // if the FQN has not been handled, update the schema
            RecordBuilder<Schema> rb = typeBuilder.record(schema.getName()).namespace(schema.getNamespace())
                    .doc(schema.getDoc());
            // The record callback sees the builder before fields() is called, so whatever it sets
            // is in place when the record is created; fields are then appended in source order.
            propsUpdaters.recordPropsUpdater.accept(schema, rb);
            FieldAssembler<Schema> fa = rb.fields();
            for (Schema.Field field : schema.getFields()) {
                fa = updateField(fa, field, propsUpdaters);
            }
            updatedRecordSchema = fa.endRecord();
            return updatedRecordSchema;
        } else {
            // if the FQN has been handled, return the updated record type without recreate it
            return updatedRecordSchema;
        }
    }

    /**
     * Copies name and doc, lets the field callback adjust the builder, rebuilds the field's type
     * recursively, then carries the source default over.
     */
    protected FieldAssembler<Schema> updateField(FieldAssembler<Schema> fa, Schema.Field field,
            CustomPropsUpdaters propsUpdaters) {
        FieldBuilder<Schema> fb = fa.name(field.name()).doc(field.doc());
        propsUpdaters.fieldPropsUpdater.accept(field, fb);

        Schema updatedFieldSchema = updateSchema(field.schema(), propsUpdaters);

        GenericDefault<Schema> gd = fb.type(updatedFieldSchema);

        return setDefault(gd, field);
    }

    /**
     * Avro's defaultVal() returns Java null when there is no default and JsonProperties.NULL_VALUE
     * for an explicit JSON null, which the builder expresses as withDefault(null). Example: a
     * ["null","string"] field with "default": null takes the inner first branch; a field without a
     * default ends in noDefault().
     */
    protected FieldAssembler<Schema> setDefault(GenericDefault<Schema> gd, Schema.Field field) {
        Object defaultVal = field.defaultVal();

        if (defaultVal != null) {
            if (defaultVal == JsonProperties.NULL_VALUE)
                return gd.withDefault(null);
            else
                return gd.withDefault(defaultVal);
        } else
            return gd.noDefault();
    }

    /**
     * The callback runs on the builder first; the element type is then rebuilt because items()
     * needs the finished child and completes the array.
     */
    protected Schema updateArray(Schema schema, CustomPropsUpdaters propsUpdaters) {
        ArrayBuilder<Schema> ab = typeBuilder.array();
        propsUpdaters.arrayPropsUpdater.accept(schema, ab);
        return ab.items(updateSchema(schema.getElementType(), propsUpdaters));
    }

    protected Schema updateMap(Schema schema, CustomPropsUpdaters propsUpdaters) {
        MapBuilder<Schema> mb = typeBuilder.map();
        propsUpdaters.mapPropsUpdater.accept(schema, mb);
        return mb.values(updateSchema(schema.getValueType(), propsUpdaters));
    }

    /**
     * Branches are rebuilt in source order: the first goes through ub.type, each later one through
     * acc.and().type. Example: ["null","string"] adds null, then string, and endUnion() yields a
     * two-branch union.
     */
    protected Schema updateUnion(Schema schema, CustomPropsUpdaters propsUpdaters) {
        BaseTypeBuilder<UnionAccumulator<Schema>> ub = typeBuilder.unionOf();
        UnionAccumulator<Schema> acc = null;
        for (Schema altSchema : schema.getTypes()) {
            Schema updatedAltSchema = updateSchema(altSchema, propsUpdaters);
            if (acc == null) {
                acc = ub.type(updatedAltSchema);
            } else {
                acc = acc.and().type(updatedAltSchema);
            }
        }

        // With no branches acc stays null, and a plain null schema is returned instead of an empty
        // union.
        if (acc == null) {
            return Schema.create(Schema.Type.NULL);
        }
        return acc.endUnion();
    }

    protected Schema updateFixed(Schema schema, CustomPropsUpdaters propsUpdaters) {
        // Set.add returns false when the full name is already present, so a repeated fixed type is
        // fetched from the builder rather than defined again; enums use the same check.
        if (!visitedRecords.add(schema.getFullName()))
            return typeBuilder.type(schema.getFullName());
        FixedBuilder<Schema> fb = typeBuilder.fixed(schema.getName()).namespace(schema.getNamespace()).doc(schema.getDoc());
        propsUpdaters.fixedPropsUpdater.accept(schema, fb);
        // size() sets the byte count and completes the fixed schema, so the callback must run
        // before it.
        return fb.size(schema.getFixedSize());
    }

    protected Schema updateEnum(Schema schema, CustomPropsUpdaters propsUpdaters) {
        if (!visitedRecords.add(schema.getFullName()))
            return typeBuilder.type(schema.getFullName());
        EnumBuilder<Schema> eb = typeBuilder.enumeration(schema.getName()).namespace(schema.getNamespace()).doc(schema.getDoc());
        propsUpdaters.enumPropsUpdater.accept(schema, eb);
        List<String> symbols = schema.getEnumSymbols();
        return eb.symbols(symbols.toArray(new String[symbols.size()]));
    }

    /**
     * Update properties of primitive type and return the new schema.
     */
    protected Schema updatePrimitive(Schema schema, CustomPropsUpdaters propsUpdaters) {
        Schema.Type type = schema.getType();

        switch (type) {
        case STRING: {
            StringBldr<Schema> stringBuilder = typeBuilder.stringBuilder();
            // Arguments are evaluated left to right, so the callback works on stringBuilder before
            // endString() builds the schema; the status it returns then decides which leftover
            // properties are copied. The other primitive cases keep this order.
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, stringBuilder), stringBuilder.endString(),
                    schema);
        }

        case BYTES: {
            BytesBuilder<Schema> bytesBuilder = typeBuilder.bytesBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, bytesBuilder), bytesBuilder.endBytes(),
                    schema);
        }

        case INT: {
            IntBuilder<Schema> intBuilder = typeBuilder.intBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, intBuilder), intBuilder.endInt(), schema);
        }

        case LONG: {
            LongBuilder<Schema> longBuilder = typeBuilder.longBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, longBuilder), longBuilder.endLong(),
                    schema);
        }

        case FLOAT: {
            FloatBuilder<Schema> floatBuilder = typeBuilder.floatBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, floatBuilder), floatBuilder.endFloat(),
                    schema);
        }

        case DOUBLE: {
            DoubleBuilder<Schema> doubleBuilder = typeBuilder.doubleBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, doubleBuilder), doubleBuilder.endDouble(),
                    schema);
        }

        case BOOLEAN: {
            BooleanBuilder<Schema> booleanBuilder = typeBuilder.booleanBuilder();
            return updatePropsIfNeeded(propsUpdaters.primPropsUpdater.apply(schema, booleanBuilder),
                    booleanBuilder.endBoolean(), schema);
        }

        // The returned status is ignored for null, so no unhandled properties are copied onto a
        // null schema.
        case NULL: {
            NullBuilder<Schema> nullBuilder = typeBuilder.nullBuilder();
            propsUpdaters.primPropsUpdater.apply(schema, nullBuilder);
            return nullBuilder.endNull();
        }

        default:
            break;
        }

        return null;
    }

    protected Schema updatePropsIfNeeded(PrimitivePropsUpdateStatus updateStatus, Schema updatedSchema, Schema schema) {
        if (updateStatus.hasNotUpdatedProps()) {
            updateProps(schema, updatedSchema, updateStatus);
        }
        return updatedSchema;
    }

    protected void updateProps(Schema schema, Schema updatedSchema, PrimitivePropsUpdateStatus updateStatus) {
        // Each unhandled key gets its original object value from the source schema; keys not
        // listed are not touched here.
        for (String propKey : updateStatus.getNotUpdatedProps()) {
            updatedSchema.addProp(propKey, schema.getObjectProp(propKey));
        }
    }

}
