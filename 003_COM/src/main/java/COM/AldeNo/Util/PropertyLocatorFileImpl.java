/*
 * Looks up property values by loading a properties file from the configuration directory again on
 * every getValue call.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.PropertyLocator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.sites.nio.nioPath;

public class PropertyLocatorFileImpl implements PropertyLocator {
    private final String fileName;
    private String value = "";

    public PropertyLocatorFileImpl(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getLocation() {
        return fileName;
    }

    @Override
    public String getValue(String key) throws IOException {
        String configDir = getConfigDirectory();
        // The directory and file name are joined by plain concatenation, so any separator has to
        // come from the directory string.
        Path filePath = nioPath.get(configDir + fileName);
        Properties prop = new Properties();

        try (InputStream inStream = Files.newInputStream(filePath)) {
            prop.load(inStream);
            // A missing key gives an empty string and a found value is trimmed; an unreadable file
            // throws IOException out of the method.
            value = prop.getProperty(key);
            if (value == null) {
                value = "";
            } else {
                value = value.trim();
            }
        }
        return value;
    }
    public String getConfigDirectory() {
        return new Utils().getConfigDirectory(true);
    }
}
