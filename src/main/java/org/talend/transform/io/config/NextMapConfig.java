/*
 * Configuration of a map component that stores a project folder name and a path relative to that
 * folder as string keys. Setters return the same instance for chaining, newBuilder starts an empty
 * one, and deserialize builds one from JSON text.
 */
package org.talend.transform.io.config;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Configuration of a map component
 *
 */
public class NextMapConfig extends IOConfigBase {

    private static final String RELATIVE_PATH = "relativePath";

    private static final String PROJECT_NAME = "projectName";

    public NextMapConfig() {
        super();
    }

    public NextMapConfig(JSONObject jo) {
        super(jo);
    }


    /**
     *
     * @return the project folder name
     */
    public String getProjectName(){
        return optString(PROJECT_NAME);

    }

    public NextMapConfig setProjectName(String projectName) {
        put(PROJECT_NAME, projectName);
        return this;
    }

    /**
     *
     * @return relativePath the relative path in the project folder
     */
    public String getRelativePath(){
        return optString(RELATIVE_PATH);
    }
    public NextMapConfig setRelativePath(String relativePath) {
        put(RELATIVE_PATH, relativePath);
        return this;
    }

    public static NextMapConfig newBuilder() {
        return new NextMapConfig();
    }

    public NextMapConfig build() {
        return this;
    }

    /**
     * Parses the stream as UTF-8 JSON through IOConfigSerDe, which closes the stream before
     * returning; a top-level value other than a JSON object fails with a ClassCastException.
     */
    public static NextMapConfig deserialize(InputStream is)
            throws IOException{
        return new NextMapConfig(IOConfigSerDe.deserialize(is));
    }

}
