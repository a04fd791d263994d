package org.talend.transform.io.edi.states;

import org.talend.transform.io.edi.states.EdiStates.SegmentState;

/**
 * Gives the writer that handles the fields of a state.
 */
public interface EdiStateWriterProvider {

    /**
     * @return the writer of the state, null when nothing is written for it
     */
    EdiStateWriter getWriter(SegmentState state);
}
