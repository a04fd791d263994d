/*
 * Configuration for the Map representation: it only carries the REP_NAME tag and its class name,
 * adding no options; newBuilder gives a fresh instance and build returns the same one.
 */
package org.talend.transform.io.config;

import org.json.JSONObject;

public class MapRepConfig extends RepConfigBase {

    public static final String REP_NAME = "Map";

    public final static String CLASSNAME = "org.talend.transform.io.config.MapRepConfig";

    public MapRepConfig() {
        super(REP_NAME);
    }

    public MapRepConfig(JSONObject jo) {
        super(jo);
    }

    @Override
    public String getClassName() {
        return CLASSNAME;
    }

    public static MapRepConfig newBuilder() {
        return new MapRepConfig();
    }

    public MapRepConfig build() {
        return this;
    }
}
