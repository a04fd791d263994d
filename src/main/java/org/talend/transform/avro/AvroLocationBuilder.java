package org.talend.transform.avro;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.talend.transform.expression.language.RenriBexNameUtils;

/**
 * Builds the location of a schema node while a schema or a document is walked: one step for the
 * root, one for each record field entered, one for each union alternative entered.
 *
 * The location is "/" followed by the steps joined with "/"; an alternative step is its index in
 * brackets, e.g. "/Order/lines/[1]/amount". {@link #get()} escapes each name with
 * {@link RenriBexNameUtils#escape(String)}: it is the key of cached expressions and the text of an
 * element reference in the expression language. {@link #toString()} gives the names as they are,
 * for messages and for writers that compare locations.
 */
public class AvroLocationBuilder {

    /**
     * Each step holds its plain form at index 0 and its escaped form at index 1. These are the
     * indexes render takes.
     */
    private final Deque<String[]> _steps = new ArrayDeque<>();

    public void clear() {
        _steps.clear();
    }

    public void startRoot(String name) {
        startField(name);
    }

    public void endRoot() {
        endField();
    }

    public void startField(String name) {
        _steps.addLast(new String[] { name, RenriBexNameUtils.escape(name) });
    }

    public void endField() {
        // pollLast on an empty deque returns null, so an unmatched end does nothing.
        _steps.pollLast();
    }

    public void startAlternative(int index) {
        // Index 1 gives "[1]" in both forms. The step is not escaped.
        String step = "[" + index + "]";
        _steps.addLast(new String[] { step, step });
    }

    public void endAlternative() {
        _steps.pollLast();
    }

    public boolean isEmpty() {
        return _steps.isEmpty();
    }

    /**
     * @return the escaped location
     */
    public String get() {
        return render(1);
    }

    @Override
    public String toString() {
        return render(0);
    }

    private String render(int form) {
        // An empty builder renders as "", not "/".
        StringBuilder sb = new StringBuilder();
        for (Iterator<String[]> it = _steps.iterator(); it.hasNext();) {
            sb.append('/').append(it.next()[form]);
        }
        return sb.toString();
    }
}
