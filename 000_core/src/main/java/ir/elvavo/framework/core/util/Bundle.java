/*
 * Loads a classpath .properties resource once, at construction, through the thread's context class
 * loader, and then answers lookups from it.
 */
package ir.elvavo.framework.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The entries of a .properties file read from the classpath.
 */
public class Bundle {

    private final Properties properties = new Properties();

    public Bundle(String resource) {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            // A missing resource gives a null stream, so construction fails here rather than
            // leaving an empty Bundle.
            if (in == null) {
                throw new IllegalArgumentException("No resource " + resource + " on the classpath");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getProperty(String key) {
        // Gives null for a key that is absent.
        return properties.getProperty(key);
    }
}
