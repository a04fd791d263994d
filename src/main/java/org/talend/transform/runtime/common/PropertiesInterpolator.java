package org.talend.transform.runtime.common;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the ${name} references of a text with property values; a reference to an unknown
 * property is left as it is.
 */
public final class PropertiesInterpolator {

    /**
     * A name runs to the first "}", so ${a${b}} takes "a${b" as its name; an empty ${} never
     * matches.
     */
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    private PropertiesInterpolator() {
    }

    /**
     * @return the text with the references to the given properties replaced; null for a null text
     */
    public static String replace(Map<String, ?> properties, String text) {
        // A null map returns the text unchanged.
        if (text == null || properties == null) {
            return text;
        }
        Matcher m = REFERENCE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = properties.get(m.group(1));
            // quoteReplacement keeps a "$" or "\" in a value literal; without it,
            // appendReplacement would read them as group references. An unknown name writes the
            // whole reference back.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * @return the text with the references to system properties replaced, e.g. ${user.home}
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static String replace(String text) {
        // The raw cast lets Properties, a Map<Object, Object>, be passed. Keys are looked up as
        // the referenced strings.
        return replace((Map) System.getProperties(), text);
    }
}
