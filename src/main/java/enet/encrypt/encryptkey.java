package enet.encrypt;

import enet.encrypt.exceptions.EncryptConfigurationException;
import enet.logger.NLogger;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 *  encryptkey reads the secret key of the Encryption Process
 *  from the configured key file.
 *
 **/

public class encryptkey {
 /**
  * Returns the first 24 bytes of the key file as a DESede SecretKey.
  *
  **/
    public SecretKey getEncryptkey(String keyFile) throws EncryptConfigurationException {
        NLogger.getDebugLogger().debug(new StringBuffer().append("encryptkey.getEncryptkey:Reading the key from :")
                                                         .append(keyFile).toString());
        try {
            byte[] keyBytes = Files.readAllBytes(Paths.get(keyFile));
            // DESedeKeySpec takes only the first 24 bytes. A shorter file throws
            // InvalidKeyException and a missing file throws IOException, and both become this
            // configuration exception.
            return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes));
        } catch (Exception e) {
            throw new EncryptConfigurationException(new StringBuffer().append("Invalid Secret Key file ")
                                                    .append(keyFile).append(": ").append(e).toString());
        }
    }
}
