/*
 * Shared encoding setting for character-based representation configs; the type parameter plus
 * self() let setEncoding return the concrete subclass, so chained calls keep its setters.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

public abstract class CharRepConfigBase<T extends RepConfigBase> extends RepConfigBase {

    private static final String ENCODING = "encoding";
    private static final String DEFAULT_ENCODING = "UTF-8";

    public CharRepConfigBase(JSONObject jo) {
        super(jo);
    }

    public CharRepConfigBase(String name) {
        super(name);
    }

    public String getEncoding() {
        // UTF-8 is passed as the fallback.
        return optString(ENCODING, DEFAULT_ENCODING);
    }
    
    public T setEncoding( String encoding ) {
        put(ENCODING, encoding);
        return self();
    }
    
    public abstract T self();

}
