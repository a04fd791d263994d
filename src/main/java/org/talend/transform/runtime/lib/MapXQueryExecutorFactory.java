package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.talend.transform.io.SourceXMLReader;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.lib.xquery.XQueryCompileException;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;
import org.talend.transform.runtime.lib.xquery.XQueryExecutorImpl;
import org.talend.transform.runtime.lib.xquery.XQueryRunException;
import org.xml.sax.ContentHandler;

/**
 * Makes the XQuery executor of a map: it compiles the map's query, its errors and warnings becoming
 * items of the status.
 */
public final class MapXQueryExecutorFactory {

    private MapXQueryExecutorFactory() {
    }

    /**
     * @return the executor of the map; when the query does not compile, an executor that fails every
     *         run with the compile error
     */
    public static XQueryExecutor get(MapExecutorConfig config, MapExecutionStatus status) {
        try {
            // The listener gets the status and the query text, so compile errors and warnings land
            // in the status as they are found.
            return new XQueryExecutorImpl(config, new CompilationErrorListener(status, config.getXquery()));
        } catch (XQueryCompileException e) {
            // The listener has normally reported the error already
            if (!status.getHighestSeverityLevel().isGreaterThan(SeverityLevel.WARN)) {
                // Added only when nothing worse than a warning is recorded yet, so the error is
                // not reported twice.
                status.addItem(SeverityLevel.FATAL, 201, e.getCause()).addDescription(201, e.getCause().getMessage());
            }
            // Not throwing lets the caller keep one code path. The failure surfaces at the first
            // run.
            return new UncompiledExecutor(e);
        }
    }

    /**
     * The executor of a map whose query did not compile.
     */
    private static final class UncompiledExecutor implements XQueryExecutor {

        private final XQueryCompileException _error;

        UncompiledExecutor(XQueryCompileException error) {
            _error = error;
        }

        @Override
        public void execute(SourceXMLReader reader, ContentHandler writer) {
            throw new XQueryRunException(_error);
        }

        @Override
        public InputStream executeToStream(SourceXMLReader reader, StreamCallback callback) throws IOException {
            throw new IOException(_error);
        }

        @Override
        public List<List<String>> getValueSets() {
            // Returns null rather than failing, so callers of getValueSets must allow null.
            return null;
        }

        @Override
        public List<Object> sequenceToList(Object sequenceOfValues) {
            throw new XQueryRunException(_error);
        }

        @Override
        public String valueToString(Object obj) {
            throw new XQueryRunException(_error);
        }
    }
}
