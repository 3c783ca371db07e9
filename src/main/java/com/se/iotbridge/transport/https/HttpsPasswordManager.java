/*
 * Points the shared password handling at a file in the cache directory for the HTTPS connection.
 * Keys are not supported: no key file is given and saving a key always reports false.
 */
package com.se.iotbridge.transport.https;

import com.se.iotbridge.transport.AbstractPasswordManager;
import com.se.iotbridge.utilities.FileSystemUtils;

public class HttpsPasswordManager extends AbstractPasswordManager {

    private static final String PASSWORD_FILE_PATH = FileSystemUtils.getCachePath(false) + "https_connection.txt";

    @Override
    protected String getConnectionFile() {
        return PASSWORD_FILE_PATH;
    }

    @Override
    protected boolean deleteConnectionPassword() {
        return flushFile(PASSWORD_FILE_PATH);
    }

    @Override
    protected String getKeyFile() {
        return null;
    }

    @Override
    protected boolean saveConnectionKey(String key) {
        return false;
    }
}
