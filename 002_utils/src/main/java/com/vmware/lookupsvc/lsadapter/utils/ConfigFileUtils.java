package com.vmware.lookupsvc.lsadapter.utils;

import com.vmware.lookupsvc.lsadapter.LsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util class with some common methods for configuration files.
 */
public class ConfigFileUtils {

    private final static Logger logger = LoggerFactory.getLogger(ConfigFileUtils.class);

    public final static String PROPERTY_LS_CONFIG_FILE_PATH = "ls_config";

    /**
     * Loads configuration from a file defined in the {@code initializeParams}
     * (using key defined with {@link #PROPERTY_LS_CONFIG_FILE_PATH}).
     *
     * @param initializeParams Initialization parameters map.
     * @return New {@link Properties} storing the LS configuration read from the
     * configuration file.
     * @throws LsException
     */
    public static Properties loadLsProperties(Map<String, String> initializeParams) throws LsException {
        // Load LS configuration if it's specified.
        String configPath = initializeParams.get(PROPERTY_LS_CONFIG_FILE_PATH);
        // This also covers an explicit null value stored under the key.
        if (configPath == null) {
            throw new LsException("LS configuration path is not specified");
        }

        final File configFile = new File(configPath);
        try {
            // A missing or unreadable file arrives as IllegalArgumentException and is rethrown as
            // LsException with it as the cause.
            return loadProperties(configFile);
        } catch (IllegalArgumentException iae) {
            logger.error(String.format("Failed to load LS configuration from %s", configFile));
            throw new LsException("Failed to load lookup service configuration.", iae);
        }
    }

    /**
     * Loads properties from the given {@code configFile}.
     *
     * @param configFile File to load the properties from.
     * @return New {@link Properties} storing the LS configuration read from the
     * configuration file.
     * @throws IllegalArgumentException When configuration file is missing or
     * cannot be read as a {@link Properties} file.
     */
    public static Properties loadProperties(final File configFile) throws IllegalArgumentException {

        if (configFile == null) {
            throw new IllegalArgumentException("configFile is not specified.");
        }

        // A directory passes this check and fails on open, which lands in the IOException branch
        // below.
        if (!configFile.exists()) {
            throw new IllegalArgumentException(
                    String.format("Configuration file '%s' does not exist.", configFile.getAbsolutePath()));
        }

        Properties props = new Properties();
        // Try-with-resources closes the stream even when parsing fails.
        try (InputStream fis = new FileInputStream(configFile)) {
            props.load(fis);
        } catch (IOException e) {
            logger.error(String.format("Unable to parse config file %s. Cause: %s.", configFile.getAbsolutePath(), e));
            // Read failures are converted so that callers only have to handle
            // IllegalArgumentException.
            throw new IllegalArgumentException(
                    String.format("Unable to parse config file %s", configFile.getAbsolutePath()), e);
        }

        return props;
    }

    /**
     * Stores the properties from the {@code properties} into the configuration
     * file.
     *
     * @param configFile File to store the properties to.
     * @param properties Properties to be stored to the {@code configFile}. The
     * properties cannot be {@code null}.
     * @throws IOException
     * @return The {@code configFile} parameter object from function invocation.
     */
    public static File storeProperties(File configFile, Properties properties) throws IOException {
        // Open the file and store the properties.
        try (FileOutputStream fos = new FileOutputStream(configFile);) {
            // FileOutputStream replaces any existing content. store writes ISO-8859-1 and escapes
            // other characters, as loadProperties reads it. store with null comments still writes
            // a date comment line first.
            properties.store(fos, null);
        }

        return configFile;
    }
}
