package org.talend.transform.io.edi.states;

import java.util.LinkedList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.model.EdiSchemaToModel;
import org.talend.transform.io.edi.model.EdiSimpleElement;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Builds a tree of components under a top node, then flattens it into one delimited EDI string,
 * filling in delimiters for skipped sequence numbers and repetition separators for repeated items.
 */
public abstract class EdiCompositeDelegate extends EdiStateWriter {

    /**
     * Represents an EDI component.
     */
    public class EdiComponent {

        public EdiSimpleElement _element;

        public String _value;

        public Schema _schema;

        public int _sequenceNo;

        public List<EdiComponent> _composites;

        public EdiComponent _parent;

        public EdiComponent(EdiSimpleElement element, int sequenceNo) {
            this._element = element;
            _sequenceNo = sequenceNo;
            _composites = new LinkedList<EdiComponent>();
        }

        /**
         * Checks if the specified component is repeated.
         *
         * @param component
         *            the component to check.
         * @return <code>true</code> if it is repeated; <code>false</code> otherwise.
         */
        boolean isRepeated(EdiComponent component) {
            if (component._element != null && this._element != null) {
                return this._element.getName().equals(component._element.getName());
            } else {
                // With no element, items compare by schema name; both components need a schema,
                // otherwise the result is false.
                return this._schema == null || component._schema == null ? false : this._schema.getName().equals(component._schema.getName());
            }
        }

        @Override
        public String toString() {
            String originalName = AvroSchemaUtils.getOriginalName(_schema);
            // Assumes a schema is set; a component made without a field has none, and calling this
            // on it fails.
            return new StringBuilder("[").append(_sequenceNo).append("]")
                    .append(originalName != null ? originalName : _schema.getName()).toString(); //$NON-NLS-1$
        }
    }

    /** Represents the top composite, e.g. elements or components (in general cases). */
    protected EdiComponent _topComposite;

    /** Represents the top record (e.g. segment schema). */
    protected EdiComponent _topRecordComposite;

    /** Represents the current composite. */
    protected EdiComponent _currentComponent;

    public EdiCompositeDelegate(EdiConfiguration config, MutableEdiDelimiters<?> delimiters, EdiResultHandler resultHandler) {
        super(config, delimiters, resultHandler);
        initialize();
    }

    @Override
    public void initialize() {
        //Creates the top component.
        _topComposite = new EdiComponent(null, -1);
        // Sequence -1 marks the top node, which is never written itself.
        _topComposite._composites = new LinkedList<EdiComponent>();
    }

    /**
     * Becomes false after getCompositeValue, which sets the top node to null; call initialize
     * before reusing the delegate.
     */
    public boolean isActivated() {
        if (_topComposite != null) {
            return true;
        }
        return false;
    }

    @Override
    public void startState(Field field, SegmentState state, int sequenceNo) {
        if (field != null && AvroSchemaUtils.isRecord(field.schema(), true)) {
            addComposite(AvroSchemaUtils.getMandatorySchema(field.schema()), state, sequenceNo);
        } else if (field != null && AvroSchemaUtils.isArrayOrOptionalArray(field.schema())) {
            addArray(field, state, sequenceNo);
        } else {
            addSimple(field, state, sequenceNo);
        }
    }

    private void addArray(Field field, SegmentState state, int sequenceNo) {
        Schema schema = AvroSchemaUtils.getSchemaOfArrayElement(field.schema());
        if (AvroSchemaUtils.isRecord(schema)) {
            addComposite(schema, state, sequenceNo);
        } else {
            addSimple(field, state, sequenceNo);
        }
    }

    private void addSimple(Field field, SegmentState state, int sequenceNo) {
        EdiComponent component = null;
        if (field != null) {
            Schema primitiveSchema = AvroSchemaUtils.getInnerSchema(field.schema());
            int minOccurs = AvroSchemaUtils.getMinOccurs(primitiveSchema);
            int maxOccurs = AvroSchemaUtils.getMaxOccurs(primitiveSchema);
            EdiSimpleElement element = EdiSchemaToModel.asSimpleElement(field.name(), field.pos(), null, primitiveSchema,
                    sequenceNo, minOccurs, maxOccurs);
            element.setRef(EdiSchemaToModel.getEDIElemRef(primitiveSchema));
            component = new EdiComponent(element, sequenceNo);
            component._schema = primitiveSchema;
        } else {
            component = new EdiComponent(null, sequenceNo);
        }
        addSimple(component, state);
    }

    private void addComposite(Schema schema, SegmentState state, int sequenceNo) {
        EdiComponent component = new EdiComponent(null, sequenceNo);
        component._schema = AvroSchemaUtils.getMandatorySchema(schema);
        addComposite(component, state);
        // Remembered so that later simple fields that are not at element level attach to this
        // record.
        _topRecordComposite = component;
    }

    private void addComposite(EdiComponent component, SegmentState state) {
        _currentComponent = component;
        if (SegmentState.ELEMENT.equals(state)) {
            component._parent = _topComposite;
        } else {
            // Nested composites attach to the latest top-level entry, so an element must have been
            // started before a component at a deeper level.
            component._parent = _topComposite._composites.get(_topComposite._composites.size() - 1);
        }
        component._parent._composites.add(component);
    }

    private void addSimple(EdiComponent component, SegmentState state) {
        _currentComponent = component;
        if (SegmentState.ELEMENT.equals(state)) {
            component._parent = _topComposite;
        } else {
            component._parent = _topRecordComposite;
        }
        component._parent._composites.add(component);
    }

    @Override
    public void endState(Field field, SegmentState state, int sequenceNo) {
    }

    @Override
    public void writeValue(String value) {
        _currentComponent._value = value;
    }

    public String getCompositeValue() {
        return getCompositeValue(_topComposite._composites, SegmentState.ELEMENT, false);
    }

    /**
     * Creates the composite (element or component) string value.
     *
     * @param composites
     *            The composite element context to write.
     * @param state
     *            the state of the composites.
     * @param isInnerComposite
     *            <code>true</code> if the composites have the same state as their parent.
     * @return the values.
     */
    private String getCompositeValue(List<EdiComponent> composites, SegmentState state, boolean isInnerComposite) {
        if (composites == null || composites.isEmpty()) {
            return null;
        }
        StringBuffer strBuffer = new StringBuffer();

        for (int i = 0; i < composites.size(); i++) {
            EdiComponent component = composites.get(i);

            int componentSeqId = component._sequenceNo;
            // Checks if the current composite is repeating.
            boolean isRepeating = isRepeating(composites, i);
            if (!isRepeating) {
                char delimiter = getDelimiter(state);
                // If a element seqId is lower than previous elem : a new structure is being used
                int previousSequenceId = i > 0 ? composites.get(i - 1)._sequenceNo : START_SEQNO;
                // case where we have 2 elements from 2 different segments, but having same seqId
                int actualNextSequenceId = i > 0
                        && (previousSequenceId == componentSeqId || componentSeqId == -1) ? previousSequenceId + 1
                        : componentSeqId;
                // Writes empty value (delimiters) for skipped sequence.
                String value = getValuesForEmptySequence(delimiter, previousSequenceId, actualNextSequenceId);
                // Inner composites at the same level as their parent skip the gap delimiters, so
                // separators are not doubled.
                if (value != null && !isInnerComposite) {
                    strBuffer.append(value);
                }
            } else {
                strBuffer.append(getRepetitionSeparator());
            }
            // Checks if a component exists on this element.
            if (!component._composites.isEmpty()) {
                // Writes the element's sub components.
                SegmentState innerState = SegmentState.getInnerState(state);
                // A child at the same state as its parent is flagged as inner, which stops its gap
                // delimiters.
                String compositeValue = getCompositeValue(component._composites, innerState, innerState.equals(state));
                if (compositeValue != null) {
                    strBuffer.append(compositeValue);
                }
            } else {
                String componentValue = getComponentValue(composites, i);
                if (componentValue != null) {
                    strBuffer.append(componentValue);
                    // if we have a repeating element, the values are created there (they are mixed), so stop
                    if (areCompositesValueCreated()) {
                        break;
                    }
                }
            }

        }
        // Clearing the top node here, during recursion too, makes the tree usable only once per
        // segment.
        _topComposite = null;
        return strBuffer.toString();
    }

    /**
     * Checks if the composite element is repeating.
     *
     * @param composites
     *            The composite element context to write.
     * @param currentIndex
     *            The current element index to check.
     * @return <code>true</code> if it is repeating; <code>false</code> otherwise.
     */
    private static boolean isRepeating(List<EdiComponent> composites, int currentIndex) {
        // The first item has no item before it to repeat.
        if (currentIndex == 0) { // In sequence, can't be repeating if this is the first index.
            return false;
        }
        EdiComponent previousComponent = composites.get(currentIndex - 1);
        EdiComponent currentComponent = composites.get(currentIndex);
        return previousComponent.isRepeated(currentComponent);
    }

    /**
     * Gets the component's value.
     *
     * @param composites
     *            The composite element context to write.
     * @param index
     *            The current composite index.
     * @return comp value.
     */
    protected abstract String getComponentValue(List<EdiComponent> composites, int index);

    /**
     * Tells if the composite values have already been created (compositeValue mixed with elements separators)
     */
    protected abstract boolean areCompositesValueCreated();

    /**
     * Creates the separators for the skipped sequence value.
     *
     * @param delimiter
     *            the delimiter to use.
     * @param previousSequenceId
     *            the previous sequence id.
     * @param currentSequenceId
     *            the current sequence id.
     * @return The separators for the skipped sequence value.
     */
    protected String getValuesForEmptySequence(char delimiter, int previousSequenceId, int currentSequenceId) {
        // A negative or zero difference produces no delimiters.
        return createDelimiters(delimiter, currentSequenceId - previousSequenceId);
    }

}
