package enet.encrypt.exceptions;

/**
 * EncryptConfigLoadException is thrown when the configuration file
 * of the Encryption Process can not be read.
 *
 **/

public class EncryptConfigLoadException extends Exception {

    /**
     * The message is the only detail kept; callers fold the cause into it as text.
     */
    public EncryptConfigLoadException(String message) {
        super(message);
    }
}
