/*
 * A state machine that turns a stream of element-start, text and element-end events into calls on
 * a SaxWriterContext, guided by the Avro schema. Each constant overrides the handlers it accepts;
 * on a start event it picks the next state from the type of the child's schema and opens a
 * matching scope in the context, passing itself along with that schema. On an end event the next
 * state is whatever the context's matching unset call returns. Unless overridden, an unexpected
 * start element throws a SaxWriterException and text is ignored. Processing must begin in
 * DOCUMENT_BEGIN.
 */
package org.talend.transform.io;

import java.util.AbstractMap;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public enum SaxWriterState {

    /**
     * The initial state: we haven't seen any elements. Otherwise same as the record case.
     */
    DOCUMENT_BEGIN {
        @Override
        SaxWriterState startElement(String name, SaxWriterContext writer) {
            // Only an element whose name matches the root schema opens a scope; any element before
            // it leaves the state at DOCUMENT_BEGIN, so enclosing elements are skipped.
            if (AvroSchemaUtils.isSchemaName(name, writer.getRootSchema())) {
                Schema schema = writer.getRootSchema();
                if (AvroSchemaUtils.isTypeWrapper(schema)) {
                    schema = AvroSchemaUtils.unwrapSchema(schema);
                }
                // The same five-way dispatch appears in every state that opens a child: record,
                // array, map and union get their own states, and every other type is written as a
                // primitive.
                switch (schema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(schema, DOCUMENT_BEGIN);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(schema, DOCUMENT_BEGIN);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(schema, DOCUMENT_BEGIN);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(schema, DOCUMENT_BEGIN);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(schema, DOCUMENT_BEGIN);
                    return PRIMITIVE;
                }

            }
            // ignore - wait for root schema
            return DOCUMENT_BEGIN;
        }

        @Override
        SaxWriterState endElement(String recordName, SaxWriterContext writer) {
            // Closing tags of the skipped enclosing elements arrive here and are ignored rather
            // than thrown.
            return DOCUMENT_BEGIN;
        }
    },

    RECORD {
        @Override
        SaxWriterState startElement(String fieldName, SaxWriterContext writer) {
            // The lookup yields the field together with a schema; that schema, not the field's
            // own, is unwrapped by getInnerSchema and decides the next state.
            AbstractMap.SimpleEntry<Schema.Field, Schema> fieldAndSchema = writer.lookupFieldByName(fieldName);
            if (fieldAndSchema != null) {
                // The field is registered before its inner scope is opened.
                writer.setCurrentField(fieldAndSchema.getKey(), fieldAndSchema.getValue());
                Schema schema = AvroSchemaUtils.getInnerSchema(fieldAndSchema.getValue());
                switch (schema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(schema, RECORD);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(schema, RECORD);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(schema, RECORD);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(schema, RECORD);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(schema, RECORD);
                    return PRIMITIVE;
                }
            } else {
                // A null lookup aborts the whole write with the field name and the current
                // record's name in the message.
                String message = Messages.getMessage("SaxWriter.FieldNotFoundOrAtMaxOccurs", fieldName,
                        writer.getCurrentRecordSchema().getName());
                throw new SaxWriterException(message, writer);
            }
        }

        @Override
        SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
            // Otherwise text between a record's child elements, such as indentation, falls to the
            // base handler, which discards it and stays in RECORD.
            if (writer.isXmlAttributesWrapper()) {
                // text content of a record wrapping a primitive value together with its xml attributes
                writer.writeXmlAttributesWrappedPrimitive(chars, start, len);
                return RECORD;
            } else {
                return super.characters(chars, start, len, writer);
            }
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            // The context decides which state resumes, so the same RECORD constant works whether
            // the record sat in a field, union, array or map value.
            return writer.unsetCurrentRecord();
        }
    },

    UNION {
        @Override
        SaxWriterState startElement(String alternativeName, SaxWriterContext writer) {
            // The alternative element's name selects a branch index, which both picks the branch
            // schema and is recorded on the context before the branch scope opens; a nested union
            // leads back into UNION.
            Integer altIndex = writer.lookupAlternativeByName(alternativeName);
            if (altIndex != null) {
                Schema altSchema = writer.getCurrentUnionSchema().getTypes().get(altIndex);
                writer.setCurrentAlternative(altIndex);
                altSchema = AvroSchemaUtils.getInnerSchema(altSchema);
                switch (altSchema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(altSchema, UNION);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(altSchema, UNION);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(altSchema, UNION);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(altSchema, UNION);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(altSchema, UNION);
                    return PRIMITIVE;
                }
            } else {
                // An unknown name throws instead of falling back to another branch.
                String message = Messages.getMessage("SaxWriter.AlternativeNotFound", alternativeName, writer
                        .getCurrentUnionSchema().getName());
                throw new SaxWriterException(message, writer);
            }
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentUnion();
        }
    },

    DIMENSION {
        @Override
        SaxWriterState startElement(String dimensionName, SaxWriterContext writer) {
            // The element name is never checked: each child element becomes one array item, and
            // its scope is closed by the context's unsetCurrentDimension when the array ends.
            Schema arraySchema = writer.getCurrentDimensionSchema();
            // As in the other states, the item type is unwrapped, so an optional or wrapped item
            // opens the scope for the type it holds.
            Schema itemSchema = AvroSchemaUtils.getInnerSchema(arraySchema);
            switch (itemSchema.getType()) {
            case RECORD:
                writer.setCurrentRecord(itemSchema, DIMENSION);
                return RECORD;
            case ARRAY:
                writer.setCurrentDimension(itemSchema, DIMENSION);
                return DIMENSION;
            case MAP:
                writer.setCurrentMap(itemSchema, DIMENSION);
                return MAP;
            case UNION:
                writer.setCurrentUnion(itemSchema, DIMENSION);
                return UNION;
            default:
                writer.setCurrentPrimitive(itemSchema, DIMENSION);
                return PRIMITIVE;
            }
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentDimension();
        }
    },

    MAP {
        @Override
        SaxWriterState startElement(String entryName, SaxWriterContext writer) {
            // A map accepts only entry children; any other name reaches the base handler and
            // throws UnexpectedStartElement. The entry scope is opened with the map's value type.
            if ("entry".equals(entryName)) {
                writer.setCurrentEntry(writer.getCurrentMapSchema().getValueType(), MAP);
                return ENTRY;
            }
            return super.startElement(entryName, writer);
        }

        @Override
        SaxWriterState endElement(String mapName, SaxWriterContext writer) {
            return writer.unsetCurrentMap();
        }
    },

    ENTRY {
        @Override
        SaxWriterState startElement(String keyOrValueName, SaxWriterContext writer) {
            // The key child gets no scope of its own, so KEY returns straight to ENTRY. For a map
            // of ints, entry → key → text → end key → value → text runs ENTRY, KEY, ENTRY,
            // PRIMITIVE.
            if ("key".equals(keyOrValueName)) {
                return KEY;
            } else if ("value".equals(keyOrValueName)) {
                // The value schema is read from the context rather than the map schema, then
                // unwrapped like any other child.
                Schema valueSchema = writer.getCurrentMapValueSchema();
                valueSchema = AvroSchemaUtils.getInnerSchema(valueSchema);
                switch (valueSchema.getType()) {
                case RECORD:
                    writer.setCurrentRecord(valueSchema, ENTRY);
                    return RECORD;
                case ARRAY:
                    writer.setCurrentDimension(valueSchema, ENTRY);
                    return DIMENSION;
                case MAP:
                    writer.setCurrentMap(valueSchema, ENTRY);
                    return MAP;
                case UNION:
                    writer.setCurrentUnion(valueSchema, ENTRY);
                    return UNION;
                default:
                    writer.setCurrentPrimitive(valueSchema, ENTRY);
                    return PRIMITIVE;
                }
            } else {
                return super.startElement(keyOrValueName, writer);
            }
        }

        @Override
        SaxWriterState endElement(String entryName, SaxWriterContext writer) {
            return writer.unsetCurrentEntry();
        }
    },

    KEY {
        @Override
        SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
            // Text split across several events reaches writeKey one chunk at a time, and the state
            // stays KEY until the key element closes.
            writer.writeKey(chars, start, len);
            return KEY;
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return ENTRY;
        }
    },

    PRIMITIVE {
        @Override
        SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
            // Each text chunk is passed straight to writePrimitive; a child element inside a
            // primitive reaches the throwing base startElement.
            writer.writePrimitive(chars, start, len);
            return PRIMITIVE;
        }

        @Override
        SaxWriterState endElement(String fieldName, SaxWriterContext writer) {
            return writer.unsetCurrentPrimitive();
        }
    };

    /**
     * Reached by KEY and PRIMITIVE, and through super by MAP and ENTRY for unrecognised names.
     */
    SaxWriterState startElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException(Messages.getMessage("SaxWriter.UnexpectedStartElement", localName), writer);
    }

    SaxWriterState characters(char[] chars, int start, int len, SaxWriterContext writer) {
        // Returning this keeps the state unchanged, so text is dropped in every state that does
        // not override this handler.
        return this;
    }

    SaxWriterState endElement(String localName, SaxWriterContext writer) {
        throw new SaxWriterException(Messages.getMessage("SaxWriter.UnexpectedEndElement", localName), writer);
    }
}
