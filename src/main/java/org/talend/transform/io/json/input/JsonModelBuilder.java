package org.talend.transform.io.json.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.json.model.JsonArrayModel;
import org.talend.transform.io.json.model.JsonChoiceModel;
import org.talend.transform.io.json.model.JsonMapModel;
import org.talend.transform.io.json.model.JsonModel;
import org.talend.transform.io.json.model.JsonObjectModel;
import org.talend.transform.io.json.model.JsonPrimitiveModel;
import org.talend.transform.schema.SchemaExpressionConstants.ExpressionProperty;

/**
 * Builds the JSON model of an Avro schema.
 *
 * Element names are the original names of the schema (the Avro names when there are none), member
 * names the external names, else the element names. Type wrappers, optionals and one-branch
 * unions add no model: an optional makes the model of its type nullable. Each model's location is
 * the one ParseTreeCacheFactory registers its expressions at: the root's name, one step per record
 * field, one step per alternative of a union of two or more branches that is not an optional.
 * The expressions of a model are those of its schema, or of the wrappers around it.
 */
public class JsonModelBuilder {

    private static final String MAP_VALUE_NAME = "value";

    private final AvroLocationBuilder _location = new AvroLocationBuilder();

    /**
     * The member lists of the records being built, by full name: a record met again inside itself
     * shares the list of its first occurrence.
     */
    private final Map<String, List<JsonModel<?>>> _openRecords = new HashMap<>();

    public JsonModel<?> build(Schema schema) {
        // Both are cleared so the builder can build another schema. Each record is removed from
        // _openRecords once its fields are built.
        _location.clear();
        _openRecords.clear();
        String saxName = AvroSchemaUtils.getOriginalName(schema);
        // The location step uses the unwrapped schema's Avro name, while the element is named
        // after the original name.
        _location.startRoot(AvroSchemaUtils.unwrapSchemaIfWrapped(schema).getName());
        JsonModel<?> model = build(schema, saxName, saxName, true, false);
        _location.endRoot();
        return model;
    }

    /**
     * @param isWrapped true at the root and for array items: an array there has an element of its
     *            own
     * @param isOperand true when the record field holding the value is an operand location
     */
    private JsonModel<?> build(Schema schema, String saxName, String jsonName, boolean isWrapped, boolean isOperand) {
        String isPresentExpr = null;
        String utilExpr = null;
        boolean isNullable = false;
        // The outermost expression wins, because a value already found is never replaced. Example:
        // an optional around a type wrapper is unwrapped twice and ends nullable.
        while (true) {
            isPresentExpr = isPresentExpr != null ? isPresentExpr : schema.getProp(ExpressionProperty.IS_PRESENT.getExprPropKey());
            utilExpr = utilExpr != null ? utilExpr : schema.getProp(ExpressionProperty.UTIL.getExprPropKey());
            if (AvroSchemaUtils.isTypeWrapper(schema)) {
                schema = AvroSchemaUtils.unwrapSchema(schema);
            } else if (AvroSchemaUtils.isOptional(schema)) {
                schema = AvroSchemaUtils.getOptionalSchema(schema);
                isNullable = true;
            } else if (AvroSchemaUtils.isUnion(schema) && schema.getTypes().size() == 1) {
                schema = schema.getTypes().get(0);
            } else {
                break;
            }
        }
        JsonModel<?> model;
        switch (schema.getType()) {
        case RECORD:
            model = buildObject(schema, saxName, jsonName);
            break;
        case ARRAY:
            // Items keep the array's names, location and operand flag. They are wrapped, so an
            // array directly inside an array gets an element of its own.
            JsonModel<?> itemModel = build(schema.getElementType(), saxName, jsonName, true, isOperand);
            model = new JsonArrayModel(saxName, jsonName, _location.get(), itemModel, isWrapped);
            break;
        case MAP:
            // Map values are always named "value". They are never wrapped and never operands.
            JsonModel<?> valueModel = build(schema.getValueType(), MAP_VALUE_NAME, MAP_VALUE_NAME, false, false);
            model = new JsonMapModel(saxName, jsonName, _location.get(), valueModel);
            break;
        case UNION:
            model = buildChoice(schema, saxName, jsonName);
            // This replaces any nullable flag set by an optional further out.
            isNullable = AvroSchemaUtils.hasNullAlternative(schema);
            break;
        default:
            // A primitive is an operand when its field is one or when its own schema is.
            model = buildPrimitive(schema, saxName, jsonName, isOperand || AvroSchemaUtils.isExpressionOperandLocation(schema));
        }
        return model.setExpressions(isPresentExpr, utilExpr).setNullable(isNullable);
    }

    private JsonModel<?> buildObject(Schema schema, String saxName, String jsonName) {
        // A record met again inside itself shares the member list that is still being filled. This
        // ends the recursion, and the list is complete once the outer build returns.
        List<JsonModel<?>> members = _openRecords.get(schema.getFullName());
        if (members != null) {
            return new JsonObjectModel(saxName, jsonName, _location.get(), members);
        }
        members = new ArrayList<>();
        _openRecords.put(schema.getFullName(), members);
        JsonObjectModel model = new JsonObjectModel(saxName, jsonName, _location.get(), members);
        for (Field field : schema.getFields()) {
            _location.startField(field.name());
            String memberSaxName = AvroSchemaUtils.getOriginalName(field);
            String externalName = AvroSchemaUtils.getExternalName(field);
            // The JSON name is the external name when there is one, else the original name.
            JsonModel<?> member = build(field.schema(), memberSaxName, externalName != null ? externalName : memberSaxName,
                    false, AvroSchemaUtils.isExpressionOperandLocation(field));
            members.add(member.setMember(isMandatory(field), AvroSchemaUtils.isInvisible(field)));
            _location.endField();
        }
        // A record used again later, outside itself, is built anew with its own locations.
        _openRecords.remove(schema.getFullName());
        return model;
    }

    /**
     * A member is mandatory unless it is optional, has a default, or has a min occurs of 0 (for
     * an array: unless its min occurs is above 0).
     */
    private static boolean isMandatory(Field field) {
        // Wrappers are removed first, so an optional inside a type wrapper still counts as
        // optional.
        Schema schema = AvroSchemaUtils.unwrapSchemaIfWrapped(field.schema());
        if (AvroSchemaUtils.isOptional(schema) || field.hasDefaultValue()) {
            return false;
        }
        int minOccurs = AvroSchemaUtils.getMinOccurs(schema);
        // Example: min occurs 0 is not mandatory. For an array, min occurs 1 is mandatory. For
        // anything else, any value but 0, negatives included, is mandatory.
        return AvroSchemaUtils.isArray(schema) ? minOccurs > 0 : minOccurs != 0;
    }

    private JsonModel<?> buildChoice(Schema schema, String saxName, String jsonName) {
        List<JsonModel<?>> alternatives = new ArrayList<>();
        List<Schema> types = schema.getTypes();
        for (int i = 0; i < types.size(); i++) {
            Schema alternative = types.get(i);
            // Null branches get no model, but i still counts them. Example: for ["null", "string",
            // "int"] the string is step 1 and the int is step 2.
            if (alternative.getType() != Schema.Type.NULL) {
                _location.startAlternative(i);
                String altName = AvroSchemaUtils.getOriginalName(alternative);
                alternatives.add(build(alternative, altName, altName, false, false));
                _location.endAlternative();
            }
        }
        return new JsonChoiceModel(saxName, jsonName, _location.get(), alternatives);
    }

    /**
     * The value class follows the type the writer gives the value: numbers for the numeric types
     * (by Avro type or talend.data.type), booleans, and strings for the rest, dates and times
     * included.
     */
    private JsonModel<?> buildPrimitive(Schema schema, String saxName, String jsonName, boolean isOperand) {
        String avroloc = _location.get();
        if (AvroSchemaUtils.isBooleanType(schema)) {
            return new JsonPrimitiveModel<>(Boolean.class, saxName, jsonName, avroloc, isOperand);
        }
        // A date or time can pass a numeric test as well, so this check keeps it a String model.
        boolean isDateOrTime = AvroSchemaUtils.isDate(schema) || AvroSchemaUtils.isTimeMillis(schema)
                || AvroSchemaUtils.isTimestampMillis(schema);
        boolean isNumber = AvroSchemaUtils.isIntType(schema) || AvroSchemaUtils.isLongType(schema)
                || AvroSchemaUtils.isFloatType(schema) || AvroSchemaUtils.isDoubleType(schema)
                || AvroSchemaUtils.isDecimal(schema) || AvroSchemaUtils.isBytesType(schema)
                || AvroSchemaUtils.isByteType(schema) || AvroSchemaUtils.isShortType(schema)
                || AvroSchemaUtils.isUByteType(schema) || AvroSchemaUtils.isUShortType(schema)
                || AvroSchemaUtils.isUIntType(schema);
        if (isNumber && !isDateOrTime) {
            return new JsonPrimitiveModel<>(Number.class, saxName, jsonName, avroloc, isOperand);
        }
        return new JsonPrimitiveModel<>(String.class, saxName, jsonName, avroloc, isOperand);
    }
}
