/*
 * Supplies the base password manager with the cache-directory files that hold the SFTP password
 * and private key; the key file path is also read by the transport when adding a JSch identity.
 */
package com.se.iotbridge.transport.sftp;

import com.se.iotbridge.transport.AbstractPasswordManager;
import com.se.iotbridge.utilities.FileSystemUtils;

/**
 * Handles the storage of the SFTP connection password and key in files.
 */
public class SftpPasswordManager extends AbstractPasswordManager {
    private static final String PASSWORD_FILE_PATH = FileSystemUtils.getCachePath(false) + "sftp_connection.txt";

    public static final String KEY_FILE_PATH = FileSystemUtils.getCachePath(false) + "sftp_key.txt";

    @Override
    protected String getConnectionFile() {
        return PASSWORD_FILE_PATH;
    }

    /**
     * Flushes the key file first and flushes the password file only if that worked, so true means
     * both were flushed.
     */
    @Override
    protected boolean deleteConnectionPassword() {
        if (flushFile(KEY_FILE_PATH)) {
            return flushFile(PASSWORD_FILE_PATH);
        }
        return false;
    }

    @Override
    protected String getKeyFile() {
        return KEY_FILE_PATH;
    }
    @Override
    protected boolean saveConnectionKey(final String key) {
        return writeKeyFile(key);
    }
}
