/*
 * Reads classpath text resources as UTF-8. A missing resource throws IOException instead of
 * returning null, and the stream closes in every case.
 */
package net.valratix.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * Reads a classpath resource, such as "/shaders/vertexShader3d.glsl", as UTF-8 text.
     */
    public static String loadResource(String fileName) throws IOException {
        try (InputStream in = Utils.class.getResourceAsStream(fileName)) {
            if (in == null) throw new IOException("Resource not found: " + fileName);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
