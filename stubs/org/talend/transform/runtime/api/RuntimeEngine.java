package org.talend.transform.runtime.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.talend.transform.runtime.common.CommonConstants;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Stand-in for the authoring tool's map engine, a host program that no registry serves; it has
 * only the members that runtime.api calls. It runs the map folders on the class path with this
 * project's own executor (runtime.lib {@code MapExecutorImpl}), so a map's result is computed by
 * the project's code from the caller's input.
 * <p>
 * A project is a top-level folder of a class-path directory that holds a map folder (a folder with
 * {@code transform.xquery}) at any depth; its name may end with a timestamp. Jars are not searched.
 */
public class RuntimeEngine {

    private static final String MAP_FILE = "transform.xquery"; //$NON-NLS-1$

    private final org.talend.transform.runtime.lib.MapExecutorImpl _executor =
            new org.talend.transform.runtime.lib.MapExecutorImpl();

    /**
     * @param level "infrequent", "frequent" or "all"
     * @param destination where the log goes; this engine logs through the executor's logging
     */
    public void setLogging(String level, String destination) {
        _executor.setLoggingLevel(level);
    }

    /**
     * @return the full names of the projects found on the class path
     */
    public Set<String> addProjectsFromClasspath() throws IOException, URISyntaxException {
        Set<String> projects = new HashSet<>();
        Enumeration<URL> roots = _executor.getFactoryClassLoader().getResources(""); //$NON-NLS-1$
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if (!"file".equals(root.getProtocol())) { //$NON-NLS-1$
                continue;
            }
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(Paths.get(root.toURI()))) {
                for (Path folder : folders) {
                    if (Files.isDirectory(folder) && holdsMap(folder)) {
                        projects.add(folder.getFileName().toString());
                    }
                }
            }
        }
        return projects;
    }

    private static boolean holdsMap(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.anyMatch(file -> MAP_FILE.equals(file.getFileName().toString()));
        }
    }

    /**
     * @param map "project/path" of a map folder, null for none
     * @param loadedProjects the full names of the loaded projects
     * @return the map, null when no loaded project holds it
     */
    public MapRuntime getMatchingMapRuntime(String map, Set<String> loadedProjects) {
        if (map == null || _executor.getFactoryClassLoader().getResource(map + CommonConstants.RESOURCE_SEPARATOR + MAP_FILE) == null) {
            return null;
        }
        int separator = map.indexOf(CommonConstants.RESOURCE_SEPARATOR);
        String project = map.substring(0, separator);
        if (!loadedProjects.contains(project)) {
            return null;
        }
        return new MapRuntime(_executor, new MapLocation(project, map.substring(separator + 1)));
    }

    /**
     * @return a new context for one run
     */
    public MapExecutionContext getMapExecutionContext() {
        return new MapExecutionContext();
    }
}
