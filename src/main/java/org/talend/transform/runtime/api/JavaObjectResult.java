package org.talend.transform.runtime.api;

import org.talend.transform.io.ObjectResult;

/**
 * The result of a map that produces a Java object: the Java-map writer fills it with the list of
 * the maps it writes, which the result callback receives.
 */
public class JavaObjectResult extends ObjectResult {

   /**
    * Used with a result callback: the Java-map writer supplies the object during the run.
    */
   public JavaObjectResult() {
   }

   public JavaObjectResult(Object object) {
      super(object);
   }
}
