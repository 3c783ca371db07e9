/*
 * Loads upload configurations from the directory named by the FILE_UPLOAD_CONFIG_PATH environment
 * variable, parsing each directory entry as one JSON FileUploadConfig. read resolves the variable,
 * readConfigsFromDirectory lists the entries, and readConfigFromFile parses one file. A file that
 * fails to parse yields null and is filtered out. Every file access uses blocking Vert.x calls, so
 * read holds its calling thread until all files are processed.
 */
package com.se.gxl.fileupload.web;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.file.FileSystem;
import io.vertx.core.file.FileSystemException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class FileUploadConfigReader {

    public static final String FILE_UPLOAD_CONFIG_PATH_ENV_VAR = "FILE_UPLOAD_CONFIG_PATH";

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadConfigReader.class);

    private final FileSystem fileSystem;

    private final ObjectReader fileUploadConfigReader;

    public FileUploadConfigReader(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
        // The ObjectReader is built once and reused for every file.
        this.fileUploadConfigReader = new ObjectMapper().readerFor(FileUploadConfig.class);
    }

    /**
     * Returns an empty list, never null, when the variable is unset or the directory does not
     * exist.
     */
    public List<FileUploadConfig> read() {
        List<FileUploadConfig> configs;

        String configPath = System.getenv(FILE_UPLOAD_CONFIG_PATH_ENV_VAR);
        if (configPath == null) {
            LOGGER.warn("FILE_UPLOAD_CONFIG_PATH env variable is not defined");
            configs = new ArrayList<>();
        } else {
            LOGGER.info("Reading file upload configs from " + configPath);
            configs = readConfigsFromDirectory(configPath);
        }

        return configs;
    }

    private List<FileUploadConfig> readConfigsFromDirectory(String configPath) {
        // A missing directory yields no configs without any warning, unlike the unset-variable
        // case.
        if (!fileSystem.existsBlocking(configPath)) {
            return new ArrayList<>();
        }

        // Entries are parsed in the order readDirBlocking returns them. The nonNull filter means
        // one unreadable or malformed file drops only that config, not the rest.
        List<String> configFiles = fileSystem.readDirBlocking(configPath);
        return configFiles.stream()
                .map(this::readConfigFromFile)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private FileUploadConfig readConfigFromFile(String filePath) {

        LOGGER.info("Reading file upload config from " + filePath);
        FileUploadConfig config = null;

        try {
            Buffer buffer = fileSystem.readFileBlocking(filePath);
            LOGGER.info("Parse file upload config from " + filePath);
            config = fileUploadConfigReader.readValue(buffer.getBytes());
        } catch (IOException | FileSystemException e) {
            LOGGER.error("Failed to parse: " + filePath + " due to " + e.getMessage());
        }

        LOGGER.info("Reading config succeeded: " + config);
        return config;
    }
}
