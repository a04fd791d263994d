package org.talend.transform.runtime.common;

/**
 * Location of a map: the folder "project/relativePath" on the class path that holds its XQuery and
 * IO configs.
 */
public class MapLocation extends ResourceLocation {

    public MapLocation(String projectName, String relativePath) {
        super(projectName, relativePath);
    }

    /**
     * The same text as getId: project "p" and path "maps/m" give "p/maps/m".
     */
    public String getResourcePath() {
        return getId();
    }
}
