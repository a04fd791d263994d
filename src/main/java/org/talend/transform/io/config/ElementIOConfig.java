/*
 * Describes one I/O element as JSON: schema text, record and stream element paths, factory class,
 * URL, an append flag, a wrapped representation config and a map of child element configs keyed by
 * element path. Setters write one key each and return the instance for chaining, and build()
 * returns that same instance. Nested configs share their JSON with the parent. Adding a child
 * stores the child's own JSON object, and getNestedElementIOConfigs wraps the stored objects
 * without copying them, so an edit made through either side shows up in the other.
 */
package org.talend.transform.io.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class for managing a configuration for a particular I/O element (record or sheet)
 * 
 *
 */
public class ElementIOConfig extends IOConfigBase {

	/**
	 * JSON field names
	 */
	private static final String NESTED_ELEMENT_IO_CONFIGS = "nestedElementIOConfigs";

	private static final String STREAM_ELEMENT_PATH = "streamElementPath";

	private static final String REP_CONFIG = "repConfig";

	private static final String APPEND_TO_FILE = "appendToFile";

	private static final String URL = "url";

	private static final String FACTORY_CLASS = "factoryClass";

	private static final String RECORD_ELEMENT_PATH = "recordElementPath";

	private static final String SCHEMA_AS_STRING = "schemaAsString";

	public ElementIOConfig() {
		super();
	}

	public ElementIOConfig(JSONObject jo) {
		super(jo);
	}

	public String getSchemaAsString() {
		return optString(SCHEMA_AS_STRING);
	}

	public ElementIOConfig setSchemaAsString(String schemaAsString) {
		put(SCHEMA_AS_STRING, schemaAsString);
		return this;
	}

	public String getRecordElementPath() {
		return optString(RECORD_ELEMENT_PATH);
	}

	public ElementIOConfig setRecordElementPath(String recordElementPath) {
		put(RECORD_ELEMENT_PATH, recordElementPath);
		return this;
	}

	public String getFactoryClass() {
		return optString(FACTORY_CLASS);
	}

	public ElementIOConfig setFactoryClass(String factoryClass) {
		put(FACTORY_CLASS, factoryClass);
		return this;
	}

	public String getUrl() {
		return optString(URL);
	}

	public ElementIOConfig setUrl(String url) {
		put(URL, url);
		return this;
	}

	public boolean getAppendToFile() {
		return optBoolean(APPEND_TO_FILE);
	}

	public ElementIOConfig setAppendToFile(boolean appendToFile) {
		put(APPEND_TO_FILE, appendToFile);
		return this;
	}

	public RepConfigBase getRepConfig() {
		// Passes the {className: config JSON} holder written by setRepConfig to RepConfigBase.get,
		// or passes null when the key is absent or is not a JSON object.
		return RepConfigBase.get(optJSONObject(REP_CONFIG));
	}

	public ElementIOConfig setRepConfig(RepConfigBase repConfig) {
		// Wraps the config under its class name, for example
		// {"org.talend.transform.io.config.FlatRepConfig": {...}}, and replaces any earlier rep
		// config. A null argument throws NullPointerException.
		JSONObject o = new JSONObject();
		o.put(repConfig.getClassName(), repConfig.getJSONObject());
		put(REP_CONFIG, o);
		return this;
	}

	public String getStreamElementPath() {
		return optString(STREAM_ELEMENT_PATH);
	}

	public ElementIOConfig setStreamElementPath(String streamElementPath) {
		put(STREAM_ELEMENT_PATH, streamElementPath);
		return this;
	}

	public Map<String, ElementIOConfig> getNestedElementIOConfigs() {

		// The result is a fresh map in the order the JSON keySet yields its keys, so adding to it
		// or removing from it does not change the config.
		Map<String, ElementIOConfig> res = new LinkedHashMap<>();

		JSONObject neics = optJSONObject(NESTED_ELEMENT_IO_CONFIGS);
		if (neics != null) {
			JSONObject map = neics.has("map") ? neics.getJSONObject("map") : neics; // entries may be wrapped in a "map" field or stored directly
			// Every value under the holder must be a JSON object, otherwise getJSONObject throws
			// JSONException.
			map.keySet().forEach(k -> res.put(k, new ElementIOConfig(map.getJSONObject(k))));
		}

		return res;
	}

	public ElementIOConfig addNestedElementIOConfig(String elementPath, ElementIOConfig elementIOConfig) {
		JSONObject neics = optJSONObject(NESTED_ELEMENT_IO_CONFIGS);
		// Creates the holder on first use. An existing entry with the same element path is
		// replaced.
		if (neics == null) {
			neics = new JSONObject();
			put(NESTED_ELEMENT_IO_CONFIGS, neics);
		}
		neics.put(elementPath, elementIOConfig.getJSONObject());
		return this;
	}

	public ElementIOConfig setNestedElementIOConfigs(Map<String, ElementIOConfig> nestedElementIOConfigs) {
		if (nestedElementIOConfigs == null) {
			// Null removes the key, after which getNestedElementIOConfigs returns an empty map.
			put(NESTED_ELEMENT_IO_CONFIGS, null);
		} else {
			JSONObject o = new JSONObject();
			nestedElementIOConfigs.forEach((k, v) -> o.put(k, v.getJSONObject()));
			put(NESTED_ELEMENT_IO_CONFIGS, o);
		}
		return this;
	}

	public static ElementIOConfig newBuilder() {
		return new ElementIOConfig();
	}

	public ElementIOConfig build() {
		return this;
	}

}
