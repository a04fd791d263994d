package org.talend.transform.io.edi.model;

/**
 * A simple data element of an EDI segment or composite, with the reference of the data element of
 * the EDI standard it stands for.
 */
public class EdiSimpleElement {

    private final String _name;

    private String _ref;

    public EdiSimpleElement(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /**
     * @param ref the reference of the standard's data element, e.g. "0020"; null when none
     */
    public void setRef(String ref) {
        _ref = ref;
    }
}
