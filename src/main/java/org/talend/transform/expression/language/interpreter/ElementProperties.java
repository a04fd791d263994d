package org.talend.transform.expression.language.interpreter;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of elements, by element location and key, that expressions read with getElemProp
 * and loopIndex.
 */
public class ElementProperties {

    /**
     * Keyed by element location, then by property key. The inner map is created on the first set
     * for a location.
     */
    private final Map<String, Map<String, Object>> _properties = new HashMap<String, Map<String, Object>>();

    /**
     * @return the key of the property holding an element's loop index, on the input or the output
     *         side
     */
    public static String getLoopIndexPropertyKey(boolean isInput) {
        // Separate keys let one element keep a loop index for the input side and another for the
        // output side.
        return isInput ? "loopIndex.input" : "loopIndex.output"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void setElemProperty(String avroLoc, String key, Object value) {
        _properties.computeIfAbsent(avroLoc, loc -> new HashMap<String, Object>()).put(key, value);
    }

    /**
     * This tells a property stored as null apart from one never set, which getElemProperty cannot.
     */
    public boolean hasElemProperty(String avroLoc, String key) {
        Map<String, Object> properties = _properties.get(avroLoc);
        return properties != null && properties.containsKey(key);
    }

    public Object getElemProperty(String avroLoc, String key) {
        Map<String, Object> properties = _properties.get(avroLoc);
        return properties == null ? null : properties.get(key);
    }
}
