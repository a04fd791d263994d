package org.talend.transform.runtime.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the functions a map calls ({@link RuntimeSupport}) reach during an execution: the status,
 * the execution properties, variables, saved output values, validation state and converters.
 */
public interface MapExecutionRuntimeContext extends MapExecutionStatus {

    /**
     * Each converter keeps its result in a buffer that the next conversion replaces, so the result
     * is read between calls.
     */
    DateConverter getDateConverter();

    BinaryConverter getBinaryConverter();

    /**
     * Adds to the item the map element it is about.
     * 
     * @return the item
     */
    StatusItem addMapNode(StatusItem item, String mapElem);

    MapLocation getMapLocation();

    Map<String, Object> getExecutionProperties();

    void setExecutionProperties(Map<String, Object> executionProperties);

    Map<String, String> getVariableMap();

    void setVariableMap(Map<String, String> map);

    void saveOutputValue(String elem, Object value, Object context);

    Object getSavedOutputValue(String elem, Object context);

    void saveOutputIterValues(String elem, List<Object> values, List<Object> contexts);

    List<Object> getSavedOutputIterValues(String elem, Object context);

    void resetIterSaved(Object context);

    /**
     * @return the items of a sequence of the XQuery processor
     */
    List<Object> sequenceToList(Object sequenceOfValues);

    /**
     * @return the string value of a value of the XQuery processor
     */
    String valueToString(Object obj);

    boolean isCaching();

    Object getCachedItem(String key);

    void addCachedItem(String key, Object value);

    ValidationElem getValidationElem(List<?> valItems, int startIndex);

    ValidationElem getValidationElem(List<?> indices, String mapElemPath);

    /**
     * @return the elements found invalid during the execution
     */
    Map<ValidationElem, ValidationElem> getValidationElemMap();

    /**
     * @return the values of the value set at that index, null when the map has no value sets
     */
    Set<String> getValueSet(int valueMapInd);

    List<?> getValueSets();
}
