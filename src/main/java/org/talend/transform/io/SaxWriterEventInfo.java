/*
 * Records what a writer keeps for each open element scope while it descends nested Avro schemas.
 * ParentInfo holds the shared state, and four final subclasses cover a record field, a union, a
 * map value and an array dimension. Each kind fills only its own constructor argument and derives
 * getSchema and isChoice from it. Union selection (alternative index, explicit flag, union schema)
 * is mutable on every kind and is set after construction through setters that return this.
 * getAltSchema reads the union schema and index together, so both must be set before it is called.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public interface SaxWriterEventInfo {

    /**
     * ParentInfo is the information the SaxWriter maintains about the current element scope. For most elements there is
     * a field name, but for maps there is the map key, and for unions the current alternative.
     */
    public abstract static class ParentInfo {

        /**
         * Only ParentRecordInfo passes a field here; the union, map and dimension kinds pass null,
         * so getField returns null for them.
         */
        public final Schema.Field _field;
        /**
         * Only ParentMapInfo fills this and _valueSchema; every other kind passes null for both.
         */
        public final String _key;
        public final Schema _valueSchema;
        /**
         * Only ParentDimensionInfo fills this; it is the array schema whose items open child
         * scopes.
         */
        public final Schema _arraySchema;
        /**
         * -1 means no alternative chosen yet; isAlternative tests for greater than -1, so index 0,
         * the first union branch, already counts as chosen.
         */
        private int _altIndex = -1;
        /**
         * Unlike the final fields above, the union state can change after construction, e.g. new
         * ParentUnionInfo().setUnionSchema(s).setAltIndex(1).
         */
        private boolean _explicitUnion;
        private Schema _unionSchema;

        /**
         * Private, yet callable by the subclasses below because they are nested in the same
         * top-level interface; no class outside it can extend ParentInfo directly.
         */
        private ParentInfo(Schema.Field field, String key, Schema valueSchema, Schema arraySchema) {
            _field = field;
            _key = key;
            _valueSchema = valueSchema;
            _arraySchema = arraySchema;
        }

        /**
         * Each kind returns the schema it stored: the field's schema, the union schema, the map
         * value schema or the array schema.
         */
        public abstract Schema getSchema();

        public Schema.Field getField() {
            return _field;
        }

        public Schema getArraySchema() {
            return _arraySchema;
        }

        public String getKey() {
            return _key;
        }

        public Schema getValueSchema() {
            return _valueSchema;
        }

        /**
         * Unions answer true outright; the other kinds pass their getSchema result to
         * AvroSchemaUtils.isChoiceOrArrayOfChoices.
         */
        public abstract boolean isChoice();

        /**
         * Returns true if an alternative of the union has been selected.
         */
        public boolean isAlternative() {
            if (_altIndex > -1) {
                return true;
            }
            return false;
        }

        public int getAltIndex() {
            return _altIndex;
        }

        public ParentInfo setAltIndex(int altIndex) {
            _altIndex = altIndex;
            return this;
        }

        public boolean isExplicitUnion() {
            return _explicitUnion;
        }

        public ParentInfo setExplicitUnion(boolean explicitUnion) {
            _explicitUnion = explicitUnion;
            return this;
        }

        public Schema getUnionSchema() {
            return _unionSchema;
        }

        public ParentInfo setUnionSchema(Schema unionSchema) {
            _unionSchema = unionSchema;
            return this;
        }

        /**
         * Needs setUnionSchema and setAltIndex first: a null union schema throws
         * NullPointerException and index -1 makes get throw IndexOutOfBoundsException. For a union
         * [null, string] with index 1 this returns the string schema.
         */
        public Schema getAltSchema() {
            return _unionSchema.getTypes().get(_altIndex);
        }
    }

    public static class ParentRecordInfo extends ParentInfo {

        public ParentRecordInfo(Schema.Field field) {
            super(field, null, null, null);
        }

        @Override
        public Schema getSchema() {
            // Depends on the field passed at construction, the only kind whose _field is set.
            return _field.schema();
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("field=");
            sb.append(_field);
            sb.append("]");
            return sb.toString();
        }
    }

    public static class ParentUnionInfo extends ParentInfo {

        /**
         * Every base value is null, so getSchema returns null until setUnionSchema supplies the
         * union.
         */
        public ParentUnionInfo() {
            super(null, null, null, null);
        }

        @Override
        public Schema getSchema() {
            return getUnionSchema();
        }

        @Override
        public boolean isChoice() {
            return true;
        }
    }

    public static class ParentMapInfo extends ParentInfo {

        public ParentMapInfo(String key, Schema valueSchema) {
            super(null, key, valueSchema, null);
        }

        @Override
        public Schema getSchema() {
            return _valueSchema;
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("key=");
            sb.append(_key);
            sb.append("]");
            return sb.toString();
        }
    }

    public static class ParentDimensionInfo extends ParentInfo {

        private final ParentInfo _grandParentInfo;

        /**
         * grandParentInfo is the scope that encloses the array, kept so that scope can be reached
         * while items are written.
         */
        public ParentDimensionInfo(ParentInfo grandParentInfo, Schema arraySchema) {
            super(null, null, null, arraySchema);
            _grandParentInfo = grandParentInfo;
        }

        @Override
        public Schema getSchema() {
            return _arraySchema;
        }

        @Override
        public boolean isChoice() {
            return AvroSchemaUtils.isChoiceOrArrayOfChoices(getSchema());
        }

        public ParentInfo getGrandParentInfo() {
            return _grandParentInfo;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName());
            sb.append(" [");
            sb.append("arraySchema=");
            sb.append(_arraySchema);
            sb.append(" ");
            sb.append("grandParentInfo=");
            // The grandparent's own toString is nested inside the brackets; a ParentUnionInfo
            // grandparent has no override and prints in Object's default form.
            sb.append(_grandParentInfo.toString());
            sb.append("]");
            return sb.toString();
        }
    }
}
