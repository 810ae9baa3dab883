package enet.encrypt;

import enet.encrypt.exceptions.EncryptConfigLoadException;
import enet.logger.NLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *  EncryptConfig holds the settings of the Encryption Process,
 *  read from encrypt.properties in the working folder.
 *
 **/

public class EncryptConfig {

    private static final String CONFIG_FILE = "encrypt.properties";
    private static EncryptConfig config = null;
    private final Properties properties = new Properties();

    /**
     * Returns the single configuration instance, loading the file on first use.
     *
     **/
    public static synchronized EncryptConfig getInstance() throws EncryptConfigLoadException {
        // config is set only after a successful load, so a failed read throws here and the next
        // call tries the file again.
        if (config == null) {
            EncryptConfig loaded = new EncryptConfig();
            // The relative name resolves against the JVM's working folder, not the class path.
            try (InputStream in = new FileInputStream(CONFIG_FILE)) {
                loaded.properties.load(in);
            } catch (IOException e) {
                throw new EncryptConfigLoadException(new StringBuffer().append("Can not read ")
                                                     .append(CONFIG_FILE).append(": ").append(e).toString());
            }
            NLogger.getDebugLogger().debug(new StringBuffer().append("EncryptConfig: loaded ").append(CONFIG_FILE).toString());
            // Assigned last, so a caller never sees an instance whose properties are still
            // loading.
            config = loaded;
        }
        return config;
    }

    /**
     * Returns the value of the named setting, or null when it is not set.
     *
     **/
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
}
