package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.talend.transform.runtime.common.MapExecutionRuntimeContext;
import org.talend.transform.runtime.common.MapExecutionRuntimeContextManager;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;

/**
 * A map element occurrence that failed a validation, read from validation items (see
 * {@link ValidationElem} for their layout). Its report goes to the status of the runtime context of
 * the current thread.
 */
public class ValidationElemImpl implements ValidationElem {

    private final String _mapElemPath;

    private final List<String> _indices = new ArrayList<>();

    /**
     * The index just after this group in the validation items. For an occurrence built from
     * indices, it is their count.
     */
    private final int _nextIndex;

    private final List<Consumer<StatusItem>> _descriptions = new ArrayList<>();

    /**
     * ERROR and code 0 until set.
     */
    private SeverityLevel _severity = SeverityLevel.ERROR;

    private int _code;

    /**
     * Reads the group of the validation items that starts at the index.
     */
    public ValidationElemImpl(List<?> valItems, int startIndex) {
        // Group layout: map element path, index count, then that many indices. With startIndex 4
        // and count 3, the indices are items 6 to 8 and the next index is 9.
        _mapElemPath = String.valueOf(valItems.get(startIndex));
        // A count that is not an integer throws NumberFormatException. Too few items make subList
        // throw IndexOutOfBoundsException.
        int count = Integer.parseInt(String.valueOf(valItems.get(startIndex + 1)));
        _nextIndex = startIndex + 2 + count;
        for (Object index : valItems.subList(startIndex + 2, _nextIndex)) {
            _indices.add(String.valueOf(index));
        }
    }

    /**
     * An occurrence of a map element, given by its occurrence indices.
     */
    public ValidationElemImpl(List<?> indices, String mapElemPath) {
        _mapElemPath = mapElemPath;
        _nextIndex = indices.size();
        for (Object index : indices) {
            _indices.add(String.valueOf(index));
        }
    }

    @Override
    public void addDescription(int code, String label, String text) {
        // Kept as actions, applied in order to the item when the report is added.
        _descriptions.add(si -> si.addDescription(code, label, text));
    }

    @Override
    public void setSeverity(SeverityLevel severity) {
        _severity = severity;
    }

    @Override
    public void setCode(int code) {
        _code = code;
    }

    @Override
    public int getNextIndex() {
        return _nextIndex;
    }

    /**
     * The item holds the descriptions, the map element and its occurrence indices.
     */
    @Override
    public StatusItem addSingleReport(StatusItem parent) {
        MapExecutionRuntimeContext ec = MapExecutionRuntimeContextManager.get();
        StatusItem si;
        // Without a parent, the item goes to the top of the context's status. Otherwise it is
        // created and attached as a child.
        if (parent == null) {
            si = ec.addItem(_severity, _code);
        } else {
            si = ec.createStatusItem(_severity, _code);
            parent.addChild(si);
        }
        for (Consumer<StatusItem> d : _descriptions) {
            d.accept(si);
        }
        if (!_indices.isEmpty()) {
            // Indices joined by commas, e.g. "2,1".
            si.addDescription(201, Messages.getMessage("ValidationElemImpl.Occurrence"), String.join(",", _indices)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        ec.addMapNode(si, _mapElemPath);
        return si;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ValidationElemImpl)) {
            return false;
        }
        ValidationElemImpl other = (ValidationElemImpl) obj;
        // Severity, code and descriptions are ignored: two reports on the same occurrence are
        // equal.
        return Objects.equals(_mapElemPath, other._mapElemPath) && _indices.equals(other._indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_mapElemPath, _indices);
    }
}
