package org.talend.transform.io.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads resources from a class loader.
 */
public final class ClassPathUtils {

    private ClassPathUtils() {
    }

    /**
     * @throws FileNotFoundException when the class loader holds no such resource
     */
    public static InputStream getAsInputStream(ClassLoader cl, String resourceName) throws IOException {
        InputStream is = cl.getResourceAsStream(resourceName);
        if (is == null) {
            throw new FileNotFoundException(resourceName);
        }
        return is;
    }

    public static String getAsString(ClassLoader cl, String resourceName, String charset) throws IOException {
        try (InputStream is = getAsInputStream(cl, resourceName)) {
            return IOUtils.toString(is, charset);
        }
    }
}
