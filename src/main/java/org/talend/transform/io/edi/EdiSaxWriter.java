package org.talend.transform.io.edi;

import java.io.OutputStream;
import java.io.Writer;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.edi.states.EdiStandardStateWriters;
import org.talend.transform.io.edi.states.EdiStateWriters;

/**
 * Writes X12 or EDIFACT text: the writer events drive the EDI state writers. A record field is a
 * loop (its name starts with "Loop"), a segment, or a composite element of a segment; a
 * primitive field is a simple element or a component. Elements are placed by their
 * "talend.field.seqno" (see {@link EdiStateWriters}); an empty element gives no value.
 */
public class EdiSaxWriter extends AbstractSaxWriter {

    private final EdiResultHandler _resultHandler;

    private final EdiStateWriters _stateWriters;

    /**
     * Gathers every chunk of one primitive, since writePrimitive may be called several times for
     * one value.
     */
    private final StringBuilder _value = new StringBuilder();

    /**
     * @param writer the output, or null to write to the output stream
     * @param outputStream the output when there is no writer, encoded with the configured encoding
     */
    public EdiSaxWriter(Schema schema, EdiConfiguration config, Writer writer, OutputStream outputStream) {
        super(schema);
        // The handler gets the same configuration, so the terminator it writes matches the one the
        // state writers use.
        _resultHandler = new EdiResultHandler(config);
        _resultHandler.setWriter(writer);
        _resultHandler.setOutputStream(outputStream);
        _resultHandler.addNewLineForSegment(config.isNewLineAfterSegment());
        _stateWriters = new EdiStandardStateWriters(config);
    }

    /**
     * A step of the state writers, which may throw any exception.
     */
    private interface Step {
        void run() throws Exception;
    }

    private void run(Step step) {
        try {
            step.run();
        } catch (SaxWriterException e) {
            throw e;
        } catch (Exception e) {
            throw new SaxWriterException(this, e);
        }
    }

    private static Field getField(ParentInfo parentInfo) {
        // Root record events come with no parent info and hence no field.
        return parentInfo == null ? null : parentInfo.getField();
    }

    @Override
    public void startWriter() {
        // Must run before any record or primitive event reaches the state writers.
        _stateWriters.initialize(_resultHandler);
    }

    @Override
    public void startRecord(Schema schema, ParentInfo parentInfo) {
        run(() -> _stateWriters.startState(schema, getField(parentInfo)));
    }

    @Override
    public void endRecord(Schema schema, ParentInfo parentInfo) {
        run(() -> _stateWriters.endState(schema, getField(parentInfo)));
    }

    @Override
    public void startPrimitive(Schema schema, ParentInfo parentInfo) {
        // Cleared before the state starts, so text from the previous primitive does not carry
        // over.
        _value.setLength(0);
        run(() -> _stateWriters.startState(schema, getField(parentInfo)));
    }

    @Override
    public void writePrimitive(Schema primitiveSchema, char[] chars, int start, int len, ParentInfo parentInfo) {
        _value.append(chars, start, len);
    }

    @Override
    public void endPrimitive(Schema schema, ParentInfo parentInfo) {
        run(() -> {
            // An empty primitive writes no value but still ends its state.
            if (_value.length() > 0) {
                _stateWriters.writeValue(_value.toString());
            }
            _stateWriters.endState(schema, getField(parentInfo));
        });
    }

    /**
     * Writes the trailers of the envelopes left open, then closes the output.
     */
    @Override
    public void endWriter() {
        run(() -> {
            // Trailers are written before closing, so they reach the output.
            _stateWriters.terminate();
            _resultHandler.close();
        });
    }

    /**
     * Segments and elements are written in the order they come.
     */
    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    @Override
    public void startMap(Schema schema, ParentInfo parentInfo) {
    }

    @Override
    public void endMap(Schema schema, ParentInfo parentInfo) {
    }

    @Override
    public void startDimension(Schema schema, ParentInfo parentInfo) {
    }

    @Override
    public void endDimension(Schema schema, ParentInfo parentInfo) {
    }
}
