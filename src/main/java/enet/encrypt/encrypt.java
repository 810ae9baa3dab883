package enet.encrypt;

import enet.logger.NLogger;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 *  encrypt turns the plaintext bytes into ciphertext in the Encryption Process.
 *
 **/

public class encrypt {
 /**
  * Encrypts the plaintext under the key with a Cipher of the given transformation.
  *
  **/
    public byte[] encrypt(byte[] plaintext, SecretKey key, String xform) throws GeneralSecurityException {
        NLogger.getStatusLogger().debug(new StringBuffer().append("encrypt.encrypt:Encrypting with :")
                                                          .append(xform).toString());
        // A new Cipher per call keeps cipher state from being shared between files or threads.
        Cipher cipher = Cipher.getInstance(xform);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The whole plaintext is encrypted in one call, so each file must fit in memory.
        return cipher.doFinal(plaintext);
    }
}
