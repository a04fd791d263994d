package org.talend.transform.io;

/**
 * A {@link SourceXMLReader} that reads one input, so that a streaming reader can split it into
 * chunks.
 */
public interface SingleSourceXMLReader extends SourceXMLReader {
}
