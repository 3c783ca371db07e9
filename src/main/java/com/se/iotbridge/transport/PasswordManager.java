package com.se.iotbridge.transport;

import java.util.Optional;

/**
 * Stores transport passwords under an id and holds the key used to encode and decode them.
 */
public interface PasswordManager {

    /**
     * Save password with ID key
     * @param id sftp username or https folder id
     * @param password string password
     * @return true if password saved
     */
    boolean savePassword(String id, String password);

    /**
     * Returns matching password from encoded value stored in secure storage
     * @param id unique id used to set password
     * @return the encrypted password
     */
    Optional<String> retrievePassword(String id);

    /**
     * Returns matching password
     * @param id unique id used to set password
     * @return the decoded password
     */
    Optional<String> retrieveDecodedPassword(String id);

    /**
     * Delete key and all passwords from the store
     * @return true if store is deleted
     */
    boolean deleteKeyAndPassword();

    /**
     * Set the encryption key
     * @param key String key to use for encryption and decryption
     * @return true if key set comparison returns true
     */
    boolean saveKey(String key);

    /**
     * Check password is not longer than maximum length
     * @param password to set
     * @return true is below maximum length
     */
    boolean validPasswordMaxLength(String password);

    /**
     * Check password is not empty or null
     * @param password to set
     * @return true is password not null and value is greater than 0
     */
    boolean validPasswordEmpty(String password);

    /**
     * Check if key is the desired length for encryption
     * @param key to use for encryption and decryption
     * @return true if key will be valid length for encryption and decryption
     */
    boolean validKeyLength(String key);
}
