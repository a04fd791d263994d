package org.talend.transform.io.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Turns the URLs of IO configurations into files.
 */
public final class URIUtils {

    private URIUtils() {
    }

    /**
     * @param url a "file:" URI or a plain path
     * @return the file, or null for a URL of another scheme
     * @throws IOException when a "file:" URI is malformed
     */
    public static File toFile(String url) throws IOException {
        if (url.startsWith("file:")) {
            try {
                return new File(new URI(url));
            } catch (URISyntaxException | IllegalArgumentException e) {
                throw new IOException(e);
            }
        }
        if (url.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(url).isAbsolute()) {
            return null;
        }
        return new File(url);
    }
}
