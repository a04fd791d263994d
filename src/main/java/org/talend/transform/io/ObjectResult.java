package org.talend.transform.io;

import javax.xml.transform.Result;

/**
 * A result holding a Java object: the Java-map writer fills it with the list of the maps it
 * writes.
 */
public class ObjectResult implements Result {

    /**
     * Null until set by the constructor or setObject; getObject returns the reference last stored,
     * without copying it.
     */
    private Object _object;

    private String _systemId;

    public ObjectResult() {
    }

    public ObjectResult(Object object) {
        _object = object;
    }

    public Object getObject() {
        return _object;
    }

    public void setObject(Object object) {
        _object = object;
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
