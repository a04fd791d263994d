package org.talend.transform.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of the element a reader is in, e.g. "/root/row/name", for messages.
 */
public class XPathLocationBuilder {

    private final List<String> _names = new ArrayList<>();

    public void clear() {
        _names.clear();
    }

    public void startElement(String name) {
        _names.add(name);
    }

    public void endElement() {
        // Ending on an empty path throws IndexOutOfBoundsException, so every end must match an
        // earlier start.
        _names.remove(_names.size() - 1);
    }

    /**
     * @return the depth: 1 inside the root element
     */
    public int size() {
        return _names.size();
    }

    @Override
    public String toString() {
        // An empty path gives an empty string, not "/"; ["root","row"] gives "/root/row".
        StringBuilder sb = new StringBuilder();
        for (String name : _names) {
            sb.append('/').append(name);
        }
        return sb.toString();
    }
}
