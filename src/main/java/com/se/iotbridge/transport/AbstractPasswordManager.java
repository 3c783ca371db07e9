/*
 * Keeps connection credentials in a file, one line holding user and encoded password separated by
 * "||", and the key in a second file. Subclasses supply both file paths and decide how a key is
 * saved and how the password is deleted. The public save and delete methods for those delegate to
 * them. Stored passwords are Base64 text, decoded only on request. The validation helpers check
 * presence and length.
 */
package com.se.iotbridge.transport;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Optional;
import java.util.stream.Stream;

public abstract class AbstractPasswordManager implements PasswordManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPasswordManager.class);
    /**
     * Separator between user and password in the stored line.
     */
    private static final String FILE_ELEMENTS_SEPARATOR = "||";
    /**
     * Limit applied to the decoded password bytes and to the raw key characters.
     */
    private static final int MAX_PASSWORD_LENGTH = 4096;

    protected abstract String getConnectionFile();
    protected abstract boolean deleteConnectionPassword();
    protected abstract String getKeyFile();
    protected abstract boolean saveConnectionKey(String key);

    @Override
    public boolean savePassword(String u, String p) {
        // FileWriter truncates the file, so each save replaces any earlier credentials with a
        // single line.
        try (FileWriter file = new FileWriter(getConnectionFile())) {
            file.write(u + FILE_ELEMENTS_SEPARATOR + p);
        } catch (IOException e) {
            LOGGER.error("Fail to save credentials : " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public Optional<String> retrievePassword(String user) {
        try (Stream<String> lines = Files.lines(Paths.get(getConnectionFile()))) {
            // A line matches when it contains the user followed by the separator, and only the
            // first match is used.
            Optional<String> credentials = lines.filter(line -> line.contains(user + FILE_ELEMENTS_SEPARATOR)).findFirst();
            if (credentials.isPresent()) {
                // The password is taken after the last separator; for example, "alice||xyz" yields
                // "xyz".
                int index = credentials.get().lastIndexOf(FILE_ELEMENTS_SEPARATOR);
                if (index != -1) {
                    return Optional.of(credentials.get().substring(index + FILE_ELEMENTS_SEPARATOR.length()));
                } else {
                    LOGGER.error("Fail to parse saved credentials");
                }
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and gives an empty result.
            LOGGER.error("Fail to retrieve credentials");
        }
        return Optional.empty();
    }

    @Override
    public Optional<String> retrieveDecodedPassword(String user) {
        Optional<String> encodedPassword = retrievePassword(user);
        // decodePassword returns null for invalid Base64, which map turns into an empty Optional.
        return encodedPassword.map(AbstractPasswordManager::decodePassword);
    }

    private static String decodePassword(String value) {
        try {
            // Decodes standard Base64 and reads the bytes as UTF-8.
            return new String(Base64.getDecoder().decode(value), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            LOGGER.error("Fail to decode password : {0}", e.getMessage(), e);
            return null;
        }
    }

    @Override
    public boolean deleteKeyAndPassword() {
        return deleteConnectionPassword();
    }

    /**
     * Opening a FileWriter truncates the file, so this leaves it empty. It returns false only when
     * the file cannot be opened or written.
     */
    protected boolean flushFile(String filePath) {
        try (FileWriter file = new FileWriter(filePath)) {
            file.flush();
        } catch (IOException e) {
            LOGGER.error("Fail to flush file : " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public boolean saveKey(String key) {
        return saveConnectionKey(key);
    }

    protected boolean writeKeyFile(String key) {
        try (FileWriter file = new FileWriter(getKeyFile())) {
            file.write(key);
        } catch (IOException e) {
            LOGGER.error("Fail to save key : " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public boolean validPasswordMaxLength(String secret) {
        try {
            // Measures the decoded length, so a null secret or one that is not valid Base64 fails
            // the check.
            return null != secret && Base64.getDecoder().decode(secret).length <= MAX_PASSWORD_LENGTH;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean validPasswordEmpty(String secret) {
        return null != secret && !secret.isEmpty();
    }

    @Override
    public boolean validKeyLength(String secret) {
        // Counts characters of the key as given, without decoding.
        return null != secret && secret.length() <= MAX_PASSWORD_LENGTH;
    }

}
