package org.talend.transform.io.edi.model;

/**
 * A simple data element of an EDI segment or composite.
 */
public class EdiSimpleElement {

    /**
     * The name is the only state, so isRepeated treats two elements with the same name as repeats.
     */
    private final String _name;

    public EdiSimpleElement(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * @param ref the reference of the standard's data element, e.g. "0020"; null when none. The
     *            writers don't use it, so it is not kept.
     */
    public void setRef(String ref) {
    }
}
