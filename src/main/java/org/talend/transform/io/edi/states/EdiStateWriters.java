package org.talend.transform.io.edi.states;

import static org.talend.transform.avro.AvroSchemaUtils.getMandatorySchema;
import static org.talend.transform.avro.AvroSchemaUtils.isInvisible;

import java.io.File;
import java.util.Stack;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.edi.EdiConfiguration;
import org.talend.transform.io.edi.EdiResultHandler;
import org.talend.transform.io.edi.MutableEdiDelimiters;
import org.talend.transform.io.edi.states.EdiStates.ControlNumberGenerateFn;
import org.talend.transform.io.edi.states.EdiStates.EdiSegment;
import org.talend.transform.io.edi.states.EdiStates.EnvelopeState;
import org.talend.transform.io.edi.states.EdiStates.SegmentState;
import org.talend.transform.runtime.common.PropertiesInterpolator;
import org.talend.transform.runtime.common.RuntimeSupport;

public abstract class EdiStateWriters implements EdiStateWriterProvider {
	
	private static final Logger _log = LoggerFactory.getLogger(EdiStateWriters.class);
	
    /** Class for keeping track of current point in EDI doc **/

    class EdiStackElem
    {  
      Field _field;
      
      /** If ELEMENT, then store whether the field was written **/
      boolean _valueWritten;
      
      SegmentState _state;
      
      public EdiStackElem(Field field, SegmentState state) {
    	  this._field = field;
    	  this._state = state;
      }
      
      /**
       * Calculates the next state of the element relative to the
       * next things to be written.
       * @param nextField
       * @return the next state
       */
      public SegmentState calculateNextState(Field nextField) {
    	  
    	// Case: drop deeper down
  	    if(hasChild(_field, nextField))
  	    	return SegmentState.getInnerState(this._state);
  	    // Case: move back up
  	    else if(hasChild(nextField, this._field))
  	    	return SegmentState.getOuterState(this._state);
  	    // Case: stay at the same level
  	    else if(isNext(nextField))
  	    	return this._state;
  	    // Case: something not nested or next
  	    else
  	    	return SegmentState.END;
      }
      
      /**
       * Checks if parent has field as a child field
       * @param parent
       * @param withChild
       * @return true if the parent record contains a field with the child's name
       */
      private boolean hasChild(Field parent, Field withChild) {
    	  
        // if the parent is not a record, return false
        Schema parent_schema = parent.schema();
        // Optional and array wrappers are unwrapped to their mandatory inner schema, so a field
        // typed as an optional record, or an array of records (optional or not), is still searched
        // for children.
        if (AvroSchemaUtils.isOptional(parent_schema))
            parent_schema = getMandatorySchema(parent_schema);
        if (AvroSchemaUtils.isArray(parent_schema))
            parent_schema = getMandatorySchema(parent_schema.getElementType());
      
        Schema schema = parent_schema;
        switch (schema.getType())
        {
            case RECORD:
                // The match is by child name only, so a same-named field elsewhere in the schema
                // is also treated as nested.
                if (AvroSchemaUtils.getFieldByName(schema, withChild.name()) != null)
                    return true;
                else
                    return false;

            default:
                return false;
        }
      }

      private boolean isNext(Field f) {
    	  int nextSeqNo = getSequenceNo(f);
    	  int currentSeqNo = getSequenceNo(_field);
    	  // Any later sequence number counts as "next", not only the following one, so skipped
    	  // optional fields still keep the same level. A field with no sequence number returns -1
    	  // and never qualifies unless the current field is also below 0.
    	  if ((nextSeqNo >= currentSeqNo + 1)){
    		  return true;
    	  }
    	  
    	  return false;  
      }      
      
      public String toString() {
    	  int seqNo = (_field == null) ? 0 : getSequenceNo(_field);
    	  String name = (_field == null) ? "" : _field.name();
    	  
    	  StringBuffer sb = new StringBuffer();
    	  sb.append(name);
    	  sb.append(" State: " + _state);
    	  sb.append(" SequenceNo: " + String.valueOf(seqNo));
    	  
    	  return sb.toString();
      }
    }

    private static final String LOOP_PREFIX = "Loop";
    
    private Stack<EdiStackElem> _elemStack = new Stack<EdiStackElem>();
    
    protected SegmentState _currentStackState;
    
    /** EDI configuration **/
    private final EdiConfiguration _config;
    
    /** EDI specific delimiters **/
    private final MutableEdiDelimiters<?> _delimiters;  
    
    /** for envelope structure support **/
    protected org.talend.transform.io.edi.EdiResultHandler _resultHandler;
    
    protected EdiSegment _currentSegment;
    
    protected EdiEnvelopeStateHandler _envelopeStateHandler;
    
    /**
     * Constructor for EdiStateWriters
     * @param config
     * @param ediDelimiters
     */
    public EdiStateWriters(EdiConfiguration config, MutableEdiDelimiters<?> ediDelimiters) {
        _config = config;
        _delimiters = ediDelimiters;
    }
    
    private static final String CN_PATH_DEFAULT = "odtEdiControl.txt";

    public static long getFileSequenceNumber() {
        // The sequence is kept in a file under the user's home directory, so runs by the same user
        // share it.
        return RuntimeSupport.getFileSequenceNumber(PropertiesInterpolator.replace("${user.home}" + File.separator + CN_PATH_DEFAULT));
    }
    
    protected int getSequenceNo(Field field) {
    	try {
	    	// A missing, empty or non-numeric "talend.field.seqno" property yields -1.
	    	String seqNoStr = field.getProp("talend.field.seqno");
	    	if (seqNoStr == null || seqNoStr.isEmpty()) {
	    		return -1;
	    	}
			return Integer.parseInt(seqNoStr);
		} catch (Exception e) {
			return -1;
		}
    }
    
    protected abstract EdiSegment identifySegment(Field field);

    protected abstract EnvelopeState identifyEnvelopeState(EdiSegment segment);

    protected abstract boolean isEnvelopeSegment(EdiSegment segment);
    
    /**
     * State transitions hooks 
     */    
    public void initialize(EdiResultHandler handler) {
    	// initialize must run before any start or end call, because it creates the envelope
    	// handler those calls use.
    	_currentStackState = SegmentState.START;
    	_resultHandler = handler;
    	_envelopeStateHandler = new EdiEnvelopeStateHandler(this);
    }

    public void terminate() throws Exception {
    	// This closes any envelopes still open when writing stops.
    	_envelopeStateHandler.endEnvelopes();
    }

    public void startState(Schema parentSchema, Field field)
            throws Exception
    {
        SegmentState nextState = getNextState(parentSchema, field);
        
        // step 1: pre handle the start state
        preStartState(field, nextState);
        
        // step 2: delegate the wrapping state handling to relevant writer
        final EdiStateWriter stateWriter = getWriter(nextState);
        if (stateWriter != null) {
        	stateWriter.startState(field, nextState, getSequenceNo(field));
        }
        
        // A null field is not pushed, so a later endState pops whatever element is on top instead.
        if (field != null){
            _elemStack.push(new EdiStackElem(field, nextState));
            _log.debug("[START]" + _elemStack.peek().toString());
        }
        // This is set after the writer runs, so the writer and preStartState see the previous
        // state only through _currentStackState.
        _currentStackState = nextState;
    }
    
    /**
     * Pre Start the state, which includes invoking the callback hook and 
     * identifying the envelope segment scenarios.
     * - identify the start segment
     * - handle the envelope generating 
     * @param field
     * @param nextState
     * @throws Exception
     */
    protected void preStartState(Field field, SegmentState nextState) throws Exception {
    	if (SegmentState.SEGMENT.equals(nextState)) {
        	handleSegment(field, true);
        }
    }
    
    /**
     * Identify the segment and envelope segment, and fire the callback to builder
     * @param field
     * @param isStart
     * @throws Exception
     */
    private void handleSegment(Field field, boolean isStart) throws Exception{
    	if (field == null) {
    		return;
    	}
    	
    	_currentSegment = identifySegment(field);

    	if (!isEnvelopeSegment(_currentSegment)) {
    		// Only segment starts count as generic segments, so each non-envelope segment is
    		// reported once, not again on its end.
    		if (isStart) {
    			_envelopeStateHandler.handleGenericSegment();
    		}
    		return;
    	}
    	
    	// start handling the envelope cases
    	final EnvelopeState envelopeState = identifyEnvelopeState(_currentSegment);
    	// An envelope segment with no recognised envelope state is still logged but not handled.
    	if( envelopeState != null ) {
    		_envelopeStateHandler.handleEnvelopeSegment(envelopeState, _currentSegment, field, isStart);
    	}
    	
    	_log.debug(new StringBuilder("[ENVELOPE ").append(isStart ? "START" : "END").append("]").append(_currentSegment.getSegmentInfo()._name).toString());
    }

    public void writeValue(String value) throws Exception
    {
    	// step 1: handle the envelope segment related element 
    	boolean written = handleEnvelopeElement(value);
    	
        // step 2: delegate the value writing to relevant writer
    	EdiStateWriter stateWriter = getWriter(_currentStackState);
        // When the envelope handler has consumed the value, the regular writer is skipped, so the
        // value is not emitted twice.
        if (!written && stateWriter != null)
        	stateWriter.writeValue(value);

        // mark the field is already writen
        final EdiStackElem stackTop = _elemStack.peek();
        stackTop._valueWritten = true;
    }
    
    /**
     * Check if need to handle the envelope element (including filling empty)
     * @param value
     * @throws Exception
     */
    private boolean handleEnvelopeElement(String value) throws Exception {
    	if (!isEnvelopeSegment(_currentSegment) || !SegmentState.ELEMENT.equals(_currentStackState)) {
    		return false;
    	}
    	
    	final EdiStackElem stackTop = _elemStack.peek();
        return _envelopeStateHandler.handleEnvelopeSegmentElement(stackTop._field, _currentSegment, getSequenceNo(stackTop._field), value);
    }

    public void endState(Schema schema, Field field) throws Exception
    {
    	// An endState with no matching pushed start is ignored.
    	if (_elemStack.isEmpty()) {
    		return;
    	}
    	
        final EdiStackElem elem = _elemStack.peek();
        
        // The end state is taken from the element being closed, not recomputed, so the same state
        // is used when the element started and when it ends.
        SegmentState nextState = elem._state;
        _currentStackState = nextState;
        
        // step 1: pre handle the end state
        preEndState(field, _currentStackState);
        
        // step 2: perform the wrapping state handling 
        _elemStack.pop(); 
        final EdiStateWriter stateWriter = getWriter(_currentStackState);
        if( stateWriter != null)
        	stateWriter.endState(field, _currentStackState, getSequenceNo(elem._field));
        
        // step 3: post handle the end state
        postEndState(field, _currentStackState);
        _log.debug("[END]" + elem.toString());
    }

    protected void preEndState(Field field, SegmentState endState) throws Exception {
    	if (SegmentState.ELEMENT.equals(endState)) {
    		handleEndElement(field);
    	}
    }
    
    /**
     * Handle the elements ending in a segment, so to generate the empty informative elements
     * @param field
     * @throws Exception
     */
    private void handleEndElement(Field field) throws Exception {
    	if (field == null) return;
    	
    	if (!isEnvelopeSegment(_currentSegment)) {
    		return;
    	}
    	
    	// if segment is not a envelope segment or there is an element written
    	// there is no need to handle the end element
    	if (_elemStack.peek()._valueWritten) {
    		return;
    	}
    	
    	// this is an empty element
    	_envelopeStateHandler.handleEnvelopeSegmentElement(field, _currentSegment, getSequenceNo(field), null);
    }
    
    protected void postEndState(Field field, SegmentState endState) throws Exception {
    	if (SegmentState.SEGMENT.equals(endState)) {
    		handleSegment(field, false);
    	}
    }
    
    
    /**
     * Based on what's left to write, and assuming some nesting rules,
     * determine what to do next
     * @param schema
     * @param field
     * @return the next state
     */
    private SegmentState getNextState(Schema schema, Field field)
    {        
        /** Categorize the fields **/
        if (field != null && isInvisible(field))
            return SegmentState.START;
        
        SegmentState nextState = null;
        switch (_currentStackState) {
            case START:
                if (field == null)
                    nextState = SegmentState.START;    
                else if (isLoop(field.name()))
                    nextState = SegmentState.LOOP;
                else
                    nextState = SegmentState.SEGMENT;
                break;

            case LOOP:
            case SEGMENT: 
                // A loop field always opens a LOOP state at these levels, whatever its nesting.
                // Other fields fall through to the stack-based nesting rules below.
                if (field != null && isLoop(field.name())) {
                    nextState = SegmentState.LOOP;
                    break;
                }
                // not a loop: fall through to the nesting rules
            case COMPONENT:
            case ELEMENT:
                // With nothing on the stack there is no position to compare against, so the field
                // starts a new segment.
                if (_elemStack.isEmpty())
                    nextState = SegmentState.SEGMENT;
                else {
                    EdiStackElem lastStackElem = _elemStack.peek();
                    nextState = lastStackElem.calculateNextState(field);
                }
            
                break;
               
            default:
                nextState = SegmentState.END;
                break;
        }
        
    
        // A null field under LOOP, SEGMENT, COMPONENT or ELEMENT reaches calculateNextState with
        // null, which requires a non-empty stack.
        return nextState;
    }
    
    protected static boolean isLoop(String name) {
    	// This is a case-insensitive prefix test, so "LOOP_1000", "loopA" and "Loop" all match.
    	// Names shorter than the prefix never match.
    	if( name.length() < LOOP_PREFIX.length() )
    		return false;
    	
    	String prefix = name.substring(0, LOOP_PREFIX.length());
    	return (prefix.equalsIgnoreCase(LOOP_PREFIX));
    }
    
    public MutableEdiDelimiters<?> getMutableDelimiters() {
    	return _delimiters;
    }
    
    public EdiConfiguration getEdiConfiguration() {
    	return _config;
    }
    
    public static class GroupGenerateControlFn extends ControlNumberGenerateFn {

		/**
		 * Constructor for GroupGenerateControlFn
		 */
		public GroupGenerateControlFn() {
			super(false);
		}
		
		@Override
		public String generate(String controlNumberParam, int countParam) {
			// Count 0 and count 1 both map to group index 0, so the first group shares the
			// interchange number's suffix. Example: control number "42" with count 3 gives 42 *
			// 100 + 2 = 4202.
			int groupIndex = (countParam == 0) ? countParam : countParam - 1;
			// Long.valueOf throws NumberFormatException if the control number is null, empty or
			// not numeric, so the caller must pass digits only.
			long interchangeControl = Long.valueOf(controlNumberParam);
			// Multiplying by 100 reserves two decimal digits for the group index. Indexes of 100
			// or more carry into the interchange part, and a very large interchange number
			// overflows silently.
			long groupControl = (interchangeControl * 100) + groupIndex;
			
			return Long.toString(groupControl);
		}
	}
}
