package com.galtezo.ffs.bpw.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** Stand-in for the host's settings: otherProperties is loaded from the classpath resource PROPERTYCONFIG. */
public class PropertyConfig {
    public Properties otherProperties = new Properties();

    public PropertyConfig() {
        try (InputStream in = PropertyConfig.class.getClassLoader().getResourceAsStream("PROPERTYCONFIG")) {
            if (in != null) {
                otherProperties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
