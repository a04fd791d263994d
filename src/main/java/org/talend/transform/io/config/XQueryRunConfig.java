package org.talend.transform.io.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Values a map's XQuery is run with: the value sets that validation checks values against, as a
 * JSON array of string arrays under "valueSets".
 */
public class XQueryRunConfig extends IOConfigBase {

    private static final String VALUE_SETS = "valueSets";

    public XQueryRunConfig(JSONObject jo) {
        super(jo);
    }

    /**
     * @return the value sets in their order, or null when none is set
     */
    public List<List<String>> getValueSets() {
        // A missing key, or a value that is not an array, gives null rather than an empty list.
        JSONArray sets = getJSONObject().optJSONArray(VALUE_SETS);
        if (sets == null) {
            return null;
        }
        // An empty array gives an empty list, which differs from null.
        List<List<String>> res = new ArrayList<>();
        for (int i = 0; i < sets.length(); i++) {
            // Each set must be an array, else getJSONArray throws JSONException.
            JSONArray set = sets.getJSONArray(i);
            List<String> values = new ArrayList<>();
            for (int j = 0; j < set.length(); j++) {
                values.add(set.getString(j));
            }
            res.add(values);
        }
        return res;
    }

    /**
     * The stream is closed once reading ends.
     */
    public static XQueryRunConfig deserialize(InputStream is) throws IOException {
        return new XQueryRunConfig(IOConfigSerDe.deserialize(is));
    }
}
