package org.talend.transform.io.config;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * We're using a base class to consolidate much of the boilerplate and to provide some help dealing with fields for which JSON provides no
 * native concept such as enumerations.
 * 
 *
 */
public abstract class IOConfigBase {

	private final JSONObject _jo;

	public IOConfigBase() {
		this(new JSONObject());
	}

	public IOConfigBase(JSONObject jo) {
		_jo = jo;
	}

	public String optString(String key, String defaultValue) {
		// opt returns Java null for a missing key, and NULL.equals(null) is true, so missing and
		// explicit null both give the default.
		Object o = _jo.opt(key);
		if (JSONObject.NULL.equals(o)) {
			return defaultValue;
		}
		if (o instanceof JSONObject) { // value stored wrapped in an object keyed by its type
			// A wrapped value must hold a "string" key or getString throws.
			return ((JSONObject) o).getString("string");
		}
		// Non-string values such as numbers are turned into their text form, not rejected.
		return o.toString();
	}

	public String optString(String key) {
		return optString(key, null);
	}

	public boolean optBoolean(String key) {
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		Object o = _jo.opt(key);
		if (JSONObject.NULL.equals(o)) {
			return defaultValue;
		}
		if (o instanceof JSONObject) { // value stored wrapped in an object keyed by its type
			return ((JSONObject) o).getBoolean("boolean");
		}
		// Reads again through getBoolean, which throws when the value is not a boolean or
		// boolean-like string.
		return _jo.getBoolean(key);
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue) {
		Object o = _jo.opt(key);
		if (JSONObject.NULL.equals(o)) {
			return defaultValue;
		}
		if (o instanceof JSONObject) { // value stored wrapped in an object keyed by its type
			return ((JSONObject) o).getInt("int");
		}
		// Reads again through getInt, which throws when the value is not numeric.
		return _jo.getInt(key);
	}

	public String optEnum(String key, String className) {
		return optEnum(key, className, null);
	}

	public String optEnum(String key, String className, String defaultValue) {
		Object o = _jo.opt(key);
		if (JSONObject.NULL.equals(o)) {
			return defaultValue;
		}
		if (o instanceof JSONObject) { // value stored wrapped in an object keyed by the enum class name
			// Wrapped enum values are keyed by the enum's fully qualified class name, so the
			// caller must pass the exact name.
			return ((JSONObject) o).getString(className);
		}
		return o.toString();
	}

	public JSONObject optJSONObject(String key) {
		return _jo.optJSONObject(key);
	}

	public void put(String key, Object value) {
		// Putting null removes the key in this JSON library, so the getters fall back to their
		// defaults.
		_jo.put(key, value);
	}

	public JSONObject getJSONObject() {
		// Returns the live backing object, not a copy; edits to it change this config.
		return _jo;
	}

	public void serialize(File serFile) throws IOException {
		IOConfigSerDe.serialize(_jo, serFile);
	}

	@Override
	public String toString() {
		return _jo.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IOConfigBase other = (IOConfigBase) obj;
		if (_jo == null) {
			if (other._jo != null)
				return false;
		} else if (!_jo.similar(other._jo))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Similar JSON objects have the same keys, so equal configs get equal hash codes.
		return _jo == null ? 0 : _jo.keySet().hashCode();
	}

}
