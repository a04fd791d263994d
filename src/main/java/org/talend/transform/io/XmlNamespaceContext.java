package org.talend.transform.io;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The XML namespace prefixes a writer knows, one level per schema entered.
 * <p>
 * A schema declares its prefixes in the property {@code talend.xml.namespaces}. The tree fixes no
 * format for it, so it is defined here as the plainest one: {@code prefix=uri} pairs separated by
 * white space, e.g. {@code "ord=urn:orders cus=urn:customers"}.
 */
public class XmlNamespaceContext {

    /**
     * One uri-to-prefix map per schema entered, innermost last.
     */
    private final List<Map<String, String>> _levels = new ArrayList<>();

    /**
     * Enters a schema.
     * 
     * @param nsDecl the schema's {@code talend.xml.namespaces} property, or null
     */
    public void start(String nsDecl) {
        Map<String, String> uriToPrefix = new LinkedHashMap<>();
        if (nsDecl != null) {
            // Trimming first keeps a leading blank from giving an empty first piece. An empty or
            // blank property gives one empty piece, which has no '=' and is skipped.
            for (String pair : nsDecl.trim().split("\\s+")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // Only the first '=' splits, so "a=urn:x=y" maps uri "urn:x=y" to prefix "a".
                    // A piece with no prefix is skipped. A uri given twice in one property keeps
                    // its last prefix.
                    uriToPrefix.put(pair.substring(eq + 1), pair.substring(0, eq));
                }
            }
        }
        _levels.add(uriToPrefix);
    }

    /**
     * Leaves the schema entered last.
     */
    public void end() {
        // Must pair with a start; with no level entered, remove(-1) throws
        // IndexOutOfBoundsException.
        _levels.remove(_levels.size() - 1);
    }

    /**
     * @return the prefix declared for the uri by the innermost schema that declares it, or null
     */
    public String getPrefix(String uri) {
        // Innermost first, so an inner schema's prefix hides an outer one for the same uri.
        for (int i = _levels.size() - 1; i >= 0; i--) {
            String prefix = _levels.get(i).get(uri);
            if (prefix != null) {
                return prefix;
            }
        }
        return null;
    }
}
