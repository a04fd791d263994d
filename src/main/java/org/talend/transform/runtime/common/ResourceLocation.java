package org.talend.transform.runtime.common;

/**
 * Location of a resource: its project and its path in the project.
 */
public class ResourceLocation {

    private final String _projectName;

    private final String _path;

    public ResourceLocation(String projectName, String path) {
        _projectName = projectName;
        _path = path;
    }

    public String getProjectName() {
        return _projectName;
    }

    public String getPath() {
        return _path;
    }

    /**
     * @return "project/path", the resource path that also identifies the resource
     */
    public String getId() {
        // Built again on each call. A null project or path is written as "null".
        return new StringBuilder(String.valueOf(_projectName)).append(CommonConstants.RESOURCE_SEPARATOR).append(_path)
                .toString();
    }

    @Override
    public String toString() {
        return getId();
    }
}
