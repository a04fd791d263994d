package org.talend.transform.io;

import java.util.AbstractMap;
import java.util.List;

import org.apache.avro.Schema;
import org.xml.sax.ContentHandler;

/**
 * A share state pattern model. Holds the state of the feeded DOM tree.
 */
public interface SaxWriterContext extends ContentHandler, SaxWriterContextStatus {

    /**
     * Writes a primitive value to current primitive stub.
     * 
     * @param ch characters array
     * @param start start index into the array
     * @param length length of value
     */
    void writePrimitive(char[] ch, int start, int length);

    /**
     * Write a key to current map entry.
     * 
     * @param ch characters array
     * @param start start index into the array
     * @param length length of value
     */
    void writeKey(char[] ch, int start, int length);

    /**
     * Gets root schema.
     * 
     * @return root schema
     */
    Schema getRootSchema();

    /**
     * Sets current record and give it to current state.
     * 
     * @param recordSchema Record Schema
     * @param state Current root state
     */
    void setCurrentRecord(Schema recordSchema, SaxWriterState state);

    /**
     * Unset current record an retrieve the parent one if it exists.
     * 
     * @return the previous state as {@code SaxWriterState}
     */
    SaxWriterState unsetCurrentRecord();

    /**
     * Gets current record schema;
     * 
     * @return current record schema
     */
    Schema getCurrentRecordSchema();

    /**
     * Find a field by name in current record.
     * 
     * @param name field name
     * @return a modifiable {@code SimpleEntry} that associates a field and its related record schema
     */
    AbstractMap.SimpleEntry<Schema.Field, Schema> lookupFieldByName(String name);

    /**
     * Sets current field state.
     * 
     * @param field matching field entry
     * @param recordSchema containing record schema
     */
    void setCurrentField(Schema.Field field, Schema recordSchema);

    /**
     * Gets a sorted list of fields candidates for starting a new subbranch.
     * 
     * @return fields list
     */
    List<Schema.Field> getStartableFields();

    /**
     * Sets current primitive to process.
     * 
     * @param primitiveSchema primitive schema
     * @param state holding state
     */
    void setCurrentPrimitive(Schema primitiveSchema, SaxWriterState state);

    /**
     * Unset current primitive state and get the previous state if it exists.
     * 
     * @return the related previous state
     */
    SaxWriterState unsetCurrentPrimitive();

    /**
     * Sets current union state.
     * 
     * @param currentUnionSchema union schema
     * @param state union state
     */
    void setCurrentUnion(Schema currentUnionSchema, SaxWriterState state);

    /**
     * Gets current union schema.
     * 
     * @return current union schema
     */
    Schema getCurrentUnionSchema();

    /**
     * Gets associated alternative's position within current union, identified by its name.
     * 
     * @param alternativeName named type
     * @return offset in union if exists, {@code null} otherwise
     */
    Integer lookupAlternativeByName(String alternativeName);

    /**
     * Sets current alternative in current union.
     * 
     * @param alternativeIdx union's position of the alternative to set as current
     */
    void setCurrentAlternative(int alternativeIdx);

    /**
     * Unset current union state and set initial branch state.
     * 
     * @return the related previous state
     */
    SaxWriterState unsetCurrentUnion();

    /**
     * Sets current map schema. Current entry node will be initialized when we will enter into the delimited partition.
     * 
     * @param mapSchema map schema instance
     * @param state map state
     */
    void setCurrentMap(Schema mapSchema, SaxWriterState state);

    /**
     * Gets current map schema.
     * 
     * @return current map schema.
     */
    Schema getCurrentMapSchema();

    /**
     * Resets current map node and get the previous state if it exists.
     * 
     * @return the related previous state
     */
    SaxWriterState unsetCurrentMap();

    /**
     * Current entry to process.<br>
     * <b>Note:</b> that current field will be initialized at the time we will enter into the associated partition.
     * 
     * @param entrySchema map's inner record schema
     * @param state map's inner record state
     */
    void setCurrentEntry(Schema entrySchema, SaxWriterState state);

    /**
     * Gets map's current entry schema's value member if a map context is set otherwise if a entry context is set, gets
     * its field's value.
     * 
     * @return map value's schema if a map context is set, entry's field schema if an entry context is set otherwise
     * {@code null}
     */
    Schema getCurrentMapValueSchema();

    /**
     * Unset entry node and prepare next one if it exists.
     * 
     * @return the related previous state
     */
    SaxWriterState unsetCurrentEntry();

    /**
     * Current dimension node.
     * 
     * @param dimensionSchema dimension schema
     * @param state dimension state
     */
    void setCurrentDimension(Schema dimensionSchema, SaxWriterState state);

    /**
     * Checks if current state has a previous state. If so retrieves it otherwise does nothing.
     * 
     * @return the related previous state if exists otherwise <b>null</b>
     */
    SaxWriterState unsetCurrentDimension();

    /**
     * Gets current dimension schema.
     * 
     * @return curretn node dimension schema
     */
    Schema getCurrentDimensionSchema();

    /**
     * Checks if nested Xml attributes can be wrapped.
     * 
     * @return {@code true} if Xml attributes can be wrapped otherwise {@code false}
     */
    boolean isXmlAttributesWrapper();

    /**
     * Writes the value for a primitive partition nested inside a record partition and introduced by an inline
     * namespaced attribute. <b>Caution</b> this method assumes that wrapper element is correctly set and ready for
     * receiving data.
     * 
     * @param ch characters array
     * @param start offset
     * @param length value length
     */
    void writeXmlAttributesWrappedPrimitive(char[] ch, int start, int length);

}
