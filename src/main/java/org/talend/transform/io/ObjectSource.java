package org.talend.transform.io;

import javax.xml.transform.Source;

/**
 * A source holding a Java object: a Java map or list for the Java-map representation, or a
 * String, byte array, InputStream or Reader for a character representation.
 */
public class ObjectSource implements Source {

    /**
     * Final, so the held object cannot be replaced after construction, unlike ObjectResult's.
     * Nothing here rejects null.
     */
    private final Object _object;

    private String _systemId;

    public ObjectSource(Object object) {
        _object = object;
    }

    public Object getObject() {
        return _object;
    }

    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }
}
