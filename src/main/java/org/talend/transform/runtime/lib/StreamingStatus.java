package org.talend.transform.runtime.lib;

import java.util.Map;

/**
 * What the streaming reader of a run shares with its streaming writer: how many chunks the reader
 * has sent, and whether the chunk it is ending is the last one (the writer then ends the merged
 * document).
 */
public class StreamingStatus {

    private int _chunkCount;

    private boolean _lastChunk;

    /**
     * @param executionProperties the run's execution properties, may be null; none of them changes
     *            the streaming
     */
    public static StreamingStatus create(Map<String, Object> executionProperties) {
        // The properties are ignored, and each run gets a new status counting from zero.
        return new StreamingStatus();
    }

    void startChunk() {
        // The first chunk makes the count 1.
        _chunkCount++;
    }

    public int getChunkCount() {
        return _chunkCount;
    }

    void setLastChunk(boolean lastChunk) {
        _lastChunk = lastChunk;
    }

    public boolean isLastChunk() {
        return _lastChunk;
    }
}
