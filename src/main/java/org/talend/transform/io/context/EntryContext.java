package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * An entry of a map; its schema is the map's value schema, its key comes from the key element.
 */
public class EntryContext extends StateContext {

    /**
     * Null until setKey is called.
     */
    private String _key;

    public EntryContext(Schema valueSchema, SaxWriterState returnState) {
        // Started is true because an entry always opens with an element of its own.
        super(valueSchema, returnState, true);
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        _key = key;
    }
}
