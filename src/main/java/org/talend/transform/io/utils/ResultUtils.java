package org.talend.transform.io.utils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

import org.talend.transform.io.config.IOConfigException;

/**
 * Opens the targets of stream results.
 */
public final class ResultUtils {

    private ResultUtils() {
    }

    /**
     * @return the result's output stream, else a stream on the file its system id names (a dynamic
     *         output path gives only that), else null
     */
    public static OutputStream getOutputStream(StreamResult result) {
        if (result.getOutputStream() != null || result.getSystemId() == null) {
            return result.getOutputStream();
        }
        try {
            return new BufferedOutputStream(new FileOutputStream(URIUtils.toFile(result.getSystemId())));
        } catch (IOException e) {
            throw new IOConfigException(e);
        }
    }
}
