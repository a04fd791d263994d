package org.talend.transform.io;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * Reports a writer's warnings and errors as items of the status of the map execution running on
 * the writer's thread, or to the log when no execution runs there.
 */
public class StatusSaxWriterErrorHandler implements SaxWriterErrorHandler {

    private static final Logger LOG = LoggerFactory.getLogger(StatusSaxWriterErrorHandler.class);

    @Override
    public void warning(SaxWriterError error) {
        report(SeverityLevel.WARN, error);
    }

    @Override
    public void error(SaxWriterError error) {
        report(SeverityLevel.ERROR, error);
    }

    private void report(SeverityLevel level, SaxWriterError error) {
        // The context is looked up on every report, so the handler follows whichever execution
        // runs on the current thread.
        MapExecutionRuntimeContext context = MapExecutionRuntimeContextManager.get();
        if (context == null) {
            // Without a context, errors are logged at warn level too; the severity appears in the
            // message text.
            LOG.warn("{} {}", level, error);
        } else {
            // The writer's error number identifies the item, and the message becomes its
            // description.
            context.addItem(level, error.getNum()).addDescription(201, error.getMessage());
        }
    }
}
