package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.runtime.common.BinaryConverter;
import org.talend.transform.runtime.common.DataFormatConverterBinary;
import org.talend.transform.runtime.common.DataFormatConverterDate;
import org.talend.transform.runtime.common.DateConverter;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.ModelType;
import org.talend.transform.runtime.common.SeverityLevel;
import org.talend.transform.runtime.common.StatusItem;
import org.talend.transform.runtime.common.ValidationElem;
import org.talend.transform.runtime.lib.xquery.XQueryExecutor;

/**
 * Implementation of the map executor runtime context interface.
 * 
 */
public class MapExecutionRuntimeContextImpl implements MapExecutionRuntimeLibContext {

    /** The map execution status. */
    private final MapExecutionStatus _status;

    /**
     * The map locator of the map being executed. Note that it can be null.
     */
    private final MapLocation _mapLocation;

    /**
     * LinkedHashMap keeps validation elements in the order they were inserted.
     */
    private final Map<ValidationElem, ValidationElem> _validationElemMap;

    private Map<String, Object> _executionProperties;

    private final XQueryExecutor _xqueryExecutor;

    private Map<String, String> _variableMap;

    /**
     * Map from the map elemL path to Map between the value comming from the Sourcematch path and the output value. Only
     * for links without iter. For link with iter, we used _valueIterElemMap
     */
    private Map<String, Map<Object, Object>> _valueElemMap;

    /**
     * Same thing buf for link with an iter.
     */
    private Map<String, Map<Object, List<Object>>> _valueIterElemMap;

    private MapExecutionDatabase _dbExec;

    /**
     * Constructor.
     * 
     * @param mapLocation
     *            map locator of the map (can be null)
     * @param status
     *            Execution status object
     * @param xqueryExecutor
     *            XQueryExecutor with data and state of the executed map
     */
    public MapExecutionRuntimeContextImpl(MapLocation mapLocation, MapExecutionStatus status, XQueryExecutor xqueryExecutor) {
        _mapLocation = mapLocation;
        _status = status;
        _xqueryExecutor = xqueryExecutor;
        _validationElemMap = new LinkedHashMap<>();
    }

    @Override
    public Map<ValidationElem, ValidationElem> getValidationElemMap() {
        return _validationElemMap;
    }

    @Override
    public Map<String, String> getVariableMap() {
        return _variableMap;
    }

    @Override
    public void setVariableMap(Map<String, String> map) {
        _variableMap = map;
    }

    @Override
    public ValidationElem getValidationElem(List<?> list, int startIndex) {
        return new ValidationElemImpl(list, startIndex);
    }

    @Override
    public ValidationElem getValidationElem(List<?> list, String mapElemPath) {
        return new ValidationElemImpl(list, mapElemPath);
    }

    /**
     * Returns highest severity level reflecting all outputs.
     * 
     * @return severity level
     */
    @Override
    public SeverityLevel getHighestSeverityLevel() {
        return _status.getHighestSeverityLevel();
    }

    /**
     * Creates a new output item with given severity level and error code. If set, runtime exception that will be
     * associated with the output item is set. The new item is added to the list of output items.
     * 
     * @param severityLevel
     * @param errorCode
     * @param exception
     *            runtime exception associated with the item
     * @return instance of the new output item
     */
    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int errorCode, Throwable exception) {
        return _status.addItem(severityLevel, errorCode, exception);
    }

    /**
     * Creates a new output item with given severity level and error code. The new item is added to the list of output
     * items.
     * 
     * @param severityLevel
     * @param errorCode
     * @return instance of the new output item
     */
    @Override
    public StatusItem addItem(SeverityLevel severityLevel, int errorCode) {
        return _status.addItem(severityLevel, errorCode);
    }

    /**
     * Creates a new output item with given severity level and error code. This method differs from
     * {@link #addItem(SeverityLevel, int)} as the item is NOT added to the list of output items. The client code must
     * do it explicitly when it is appropriate.
     * 
     * @param severityLevel
     * @param errorCode
     * @return instance of the new output item
     */
    @Override
    public StatusItem createStatusItem(SeverityLevel severityLevel, int errorCode) {
        return _status.createStatusItem(severityLevel, errorCode);
    }

    /**
     * Return list of the execution result status items.
     * 
     * @return list of result items
     */
    @Override
    public List<StatusItem> getStatusItems() {
        return _status.getStatusItems();
    }

    /**
     * Get the execution properties used as input of the map execution.
     */
    @Override
    public Map<String, Object> getExecutionProperties() {
        return _executionProperties;
    }

    /**
     * Set the execution properties used as input of the map execution.
     * 
     * @param executionProperties
     */
    @Override
    public void setExecutionProperties(Map<String, Object> executionProperties) {
        _executionProperties = executionProperties;
    }

    /**
     * Adds a map node.
     * 
     * @param re
     *            the status item
     * @param mapElem
     *            Path to the map element that has the error/warning
     * @return Returns the status item for chaining.
     */
    @Override
    public StatusItem addMapNode(StatusItem re, String mapElem) {
        // Without a map location the node has no resource path.
        re.addNode(102, ModelType.MAP_ELEMENT.getNumValue(), _mapLocation == null ? null : '/' + _mapLocation.getResourcePath(), ModelType.MAP_ELEMENT.getNumValue(), mapElem);
        return re;
    }

    @Override
    public DateConverter getDateConverter() {
        return new DataFormatConverterDate();
    }

    @Override
    public BinaryConverter getBinaryConverter() {
        return new DataFormatConverterBinary();
    }

    @Override
    public MapLocation getMapLocation() {
        return _mapLocation;
    }

    /**
     * Caching is never enabled here, so the cached-item methods below always throw.
     */
    @Override
    public boolean isCaching() {
        return false;
    }

    @Override
    public Object getCachedItem(String key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCachedItem(String key, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both maps are created lazily on first save; a later save for the same element and context
     * replaces the earlier value.
     */
    @Override
    public void saveOutputValue(String elem, Object value, Object context) {
        if (_valueElemMap == null) {
            _valueElemMap = new HashMap<>();
        }
        Map<Object, Object> valueMap = _valueElemMap.get(elem);
        if (valueMap == null) {
            valueMap = new HashMap<>();
            _valueElemMap.put(elem, valueMap);
        }
        valueMap.put(context, value);
    }

    @Override
    public Object getSavedOutputValue(String elem, Object context) {
        if (_valueElemMap == null) {
            return null;
        }
        Map<Object, Object> valueMap = _valueElemMap.get(elem);
        if (valueMap == null) {
            return null;
        }
        return valueMap.get(context);
    }

    @Override
    public void saveOutputIterValues(String elem, List<Object> values, List<Object> contexts) {
        if (_valueIterElemMap == null) {
            _valueIterElemMap = new HashMap<>();
        }
        Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
        if (valueIterMap == null) {
            valueIterMap = new HashMap<>();
            _valueIterElemMap.put(elem, valueIterMap);
        }
        // A context seen for the first time stores its own copy of the values; later values for
        // that context are appended to that copy.
        for (Object context : contexts) {
            List<Object> foundValues = valueIterMap.get(context);
            if (foundValues == null) {
                valueIterMap.put(context, new ArrayList<>(values));
            } else {
                foundValues.addAll(values);
            }
        }
    }

    @Override
    public List<Object> getSavedOutputIterValues(String elem, Object context) {
        if (_valueIterElemMap == null) {
            return null;
        }
        Map<Object, List<Object>> valueIterMap = _valueIterElemMap.get(elem);
        if (valueIterMap == null) {
            return null;
        }
        return valueIterMap.get(context);
    }

    /**
     * Drops the saved iteration values for one context across every element; other contexts are
     * left as they were.
     */
    @Override
    public void resetIterSaved(Object context) {
        if (_valueIterElemMap == null) {
            return;
        }
        for (Map<Object, List<Object>> valueIterMap : _valueIterElemMap.values()) {
            valueIterMap.remove(context);
        }
    }

    @Override
    public List<Object> sequenceToList(Object sequenceOfValues) {
        return _xqueryExecutor.sequenceToList(sequenceOfValues);
    }

    @Override
    public String valueToString(Object obj) {
        return _xqueryExecutor.valueToString(obj);
    }

    public MapExecutionStatus getStatus() {
        return _status;
    }

    @Override
    public int getOverallSeverity() {
        return getStatus().getOverallSeverity();
    }

    @Override
    public void exportToXml(Writer writer) throws IOException {
        getStatus().exportToXml(writer);
    }

    @Override
    public boolean isOK() {
        return getStatus().isOK();
    }

    @Override
    public MapExecutionDatabase getMapExecutionDatabase() {
        return _dbExec;
    }

    public void setMapExecutionDatabase(MapExecutionDatabase dbExec) {
        _dbExec = dbExec;
    }

    /**
     * Returns null when no value sets exist; an index outside the list makes get throw. Duplicate
     * values collapse in the returned set.
     */
    @Override
    public Set<String> getValueSet(int valueMapInd) {
        if (_xqueryExecutor.getValueSets() == null) {
            return null;
        }

        List<String> values = _xqueryExecutor.getValueSets().get(valueMapInd);
        
        Set<String> hSet = new HashSet<>();
        values.forEach(hSet::add); 
        return hSet;
    }

    @Override
    public List<?> getValueSets() {
        return _xqueryExecutor.getValueSets();
    }
}
