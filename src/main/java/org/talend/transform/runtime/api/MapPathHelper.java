package org.talend.transform.runtime.api;

import org.talend.transform.runtime.common.CommonConstants;

/**
 * Names a map for the map engine: the loaded project's full name and the map's path in it.
 */
public class MapPathHelper {

   private final String _projectName;
   private final String _mapPath;

   /**
    * @param projectName full name of the loaded project, null when no loaded project matched
    * @param mapPath path of the map folder in the project
    */
   public MapPathHelper(String projectName, String mapPath) {
      _projectName = projectName;
      _mapPath = mapPath;
   }

   /**
    * @return "project/path", null when there is no project
    */
   public String getMap() {
      // For example, project "Orders_20240101_120000" and path "maps/m1" give those two joined by
      // RESOURCE_SEPARATOR.
      return _projectName == null ? null : _projectName + CommonConstants.RESOURCE_SEPARATOR + _mapPath;
   }
}
