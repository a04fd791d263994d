package org.talend.transform.runtime.api;

import org.talend.transform.io.ObjectSource;

/**
 * The source of a map that reads a Java object, as {@link ObjectSource} describes.
 */
public class JavaObjectSource extends ObjectSource {

   /**
    * Called by setObjectSource with whatever object the caller passed.
    */
   public JavaObjectSource(Object object) {
      super(object);
   }
}
