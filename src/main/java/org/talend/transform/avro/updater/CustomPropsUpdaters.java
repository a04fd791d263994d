package org.talend.transform.avro.updater;

import java.util.Collections;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.SchemaBuilder.ArrayBuilder;
import org.apache.avro.SchemaBuilder.EnumBuilder;
import org.apache.avro.SchemaBuilder.FieldBuilder;
import org.apache.avro.SchemaBuilder.FixedBuilder;
import org.apache.avro.SchemaBuilder.MapBuilder;
import org.apache.avro.SchemaBuilder.RecordBuilder;

/**
 * The callbacks {@link AvroSchemaUpdater} calls on each node it rebuilds: each one gets the
 * original node and the builder of the new one, and sets the custom properties the new node gets.
 * A new instance copies every custom property unchanged; replace a callback to change what one kind
 * of node gets.
 */
public class CustomPropsUpdaters {

    /**
     * The record updater gets the original record schema. The field updater gets the original
     * field, so it copies the field's own properties, not those of its schema.
     */
    public BiConsumer<Schema, RecordBuilder<Schema>> recordPropsUpdater = CustomPropsUpdaters::copyProps;

    public BiConsumer<Schema.Field, FieldBuilder<Schema>> fieldPropsUpdater = CustomPropsUpdaters::copyProps;

    public BiConsumer<Schema, ArrayBuilder<Schema>> arrayPropsUpdater = CustomPropsUpdaters::copyProps;

    public BiConsumer<Schema, MapBuilder<Schema>> mapPropsUpdater = CustomPropsUpdaters::copyProps;

    public BiConsumer<Schema, FixedBuilder<Schema>> fixedPropsUpdater = CustomPropsUpdaters::copyProps;

    public BiConsumer<Schema, EnumBuilder<Schema>> enumPropsUpdater = CustomPropsUpdaters::copyProps;

    /**
     * Called with the builder of a primitive type; the returned status names the properties the
     * updater left for {@link AvroSchemaUpdater} to copy as they are.
     */
    public BiFunction<Schema, SchemaBuilder.PropBuilder<?>, PrimitivePropsUpdateStatus> primPropsUpdater = (schema,
            builder) -> {
        // Copies every property itself, so the empty set below tells AvroSchemaUpdater there is
        // nothing left to copy.
        copyProps(schema, builder);
        return new PrimitivePropsUpdateStatus(Collections.<String> emptySet());
    };

    /**
     * Copies each property in the order getObjectProps gives them. A node without custom
     * properties leaves the builder unchanged.
     */
    private static void copyProps(JsonProperties from, SchemaBuilder.PropBuilder<?> to) {
        from.getObjectProps().forEach(to::prop);
    }

    /**
     * What a primitive props updater did: the properties of the original node it did not set.
     */
    public static class PrimitivePropsUpdateStatus {

        private final Set<String> _notUpdatedProps;

        /**
         * The set is kept as given, not copied. It must not be null, since hasNotUpdatedProps
         * calls isEmpty on it.
         */
        public PrimitivePropsUpdateStatus(Set<String> notUpdatedProps) {
            _notUpdatedProps = notUpdatedProps;
        }

        public boolean hasNotUpdatedProps() {
            return !_notUpdatedProps.isEmpty();
        }

        public Set<String> getNotUpdatedProps() {
            return _notUpdatedProps;
        }
    }
}
