/*
 * Top-level I/O configuration: a direction and a map of element configs keyed by string, all
 * stored in one JSON object that can be loaded through IOConfigSerDe. Setters return the instance
 * for chaining, and build() returns that same instance.
 */
package org.talend.transform.io.config;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Data Transformation I/O configuration
 * 
 *
 */
public class IOConfig extends IOConfigBase {

	/**
	 * JSON field names
	 */
	private static final String ELEMENT_IO_CONFIGS = "elementIOConfigs";

	private static final String DIRECTION = "direction";

	public IOConfig() {
		super();
	}

	public IOConfig(JSONObject jo) {
		super(jo);
	}

	public Direction getDirection() {
		// Direction must be set. When the key is absent, optString gives null and valueOf throws
		// NullPointerException; an unknown name throws IllegalArgumentException.
		return Direction.valueOf(optString(DIRECTION));
	}

	public IOConfig setDirection(Direction direction) {
		put(DIRECTION, direction == null ? null : direction.toString());
		return this;
	}

	public Map<String, ElementIOConfig> getElementIOConfigs() {

		Map<String, ElementIOConfig> res = new LinkedHashMap<>();

		JSONObject o = optJSONObject(ELEMENT_IO_CONFIGS);
		// A config without this field has no element configs.
		if (o != null) {
			o.keySet().forEach(k -> res.put(k, new ElementIOConfig(o.getJSONObject(k))));
		}

		return res;
	}

	public IOConfig setElementIOConfigs(Map<String, ElementIOConfig> elementIOConfigs) {
		// Replaces the whole field with a fresh holder that stores each value's own JSON object
		// rather than a copy. A null map throws NullPointerException.
		JSONObject o = new JSONObject();
		elementIOConfigs.forEach((k, v) -> o.put(k, v.getJSONObject()));
		put(ELEMENT_IO_CONFIGS, o);
		return this;
	}

	public static IOConfig newBuilder() {
		return new IOConfig();
	}

	public IOConfig build() {
		return this;
	}

	public static IOConfig deserialize(ClassLoader cl, String configFileName) throws IOException {
		// Both overloads wrap the JSON object that IOConfigSerDe returns; this one locates the
		// config by class loader and file name.
		return new IOConfig(IOConfigSerDe.deserialize(cl, configFileName));
	}

	public static IOConfig deserialize(File file) throws IOException {
		return new IOConfig(IOConfigSerDe.deserialize(file));
	}

}
