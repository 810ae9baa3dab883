package enet.encrypt.exceptions;

/**
 * EncryptConfigurationException is thrown when a setting, the secret key
 * or a configured folder of the Encryption Process is invalid.
 *
 **/

public class EncryptConfigurationException extends Exception {

    /**
     * No cause is chained; callers append the original exception to the message.
     */
    public EncryptConfigurationException(String message) {
        super(message);
    }
}
