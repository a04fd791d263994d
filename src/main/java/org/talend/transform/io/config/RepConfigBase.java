package org.talend.transform.io.config;

import org.json.JSONObject;

/**
 * Base of the representation configs. In an element config a rep config is stored wrapped under
 * its class name, {"&lt;CLASSNAME&gt;": {...}}, so that {@link #get(JSONObject)} can rebuild the right
 * subclass.
 */
public abstract class RepConfigBase extends IOConfigBase {

    private static final String REP_NAME = "repName";

    public RepConfigBase(JSONObject jo) {
        super(jo);
    }

    public RepConfigBase(String repName) {
        super();
        // Every rep config built from a name carries it under "repName". A config built from JSON
        // keeps whatever that JSON holds.
        put(REP_NAME, repName);
    }

    /**
     * @return the fully qualified name of the concrete class, the key it is stored under
     */
    public abstract String getClassName();

    /**
     * @param wrapper the stored rep config, {"&lt;CLASSNAME&gt;": {...}}, or null
     * @return the rep config of the class named by the wrapper's key, or null for a null wrapper
     */
    public static RepConfigBase get(JSONObject wrapper) {
        // An empty wrapper gives null as well.
        if (wrapper == null || wrapper.keySet().isEmpty()) {
            return null;
        }
        // With more than one key, the one used is not defined, because JSONObject keys are
        // unordered.
        String className = wrapper.keySet().iterator().next();
        try {
            // Loaded through this class's own loader, so the class must be visible to it.
            // asSubclass throws ClassCastException for a class that is not a rep config.
            Class<? extends RepConfigBase> clazz = Class.forName(className, true, RepConfigBase.class.getClassLoader())
                    .asSubclass(RepConfigBase.class);
            // Needs a public constructor taking a JSONObject. The inner value must be an object,
            // else getJSONObject throws JSONException, which is not wrapped.
            return clazz.getConstructor(JSONObject.class).newInstance(wrapper.getJSONObject(className));
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOConfigException(e);
        }
    }
}
