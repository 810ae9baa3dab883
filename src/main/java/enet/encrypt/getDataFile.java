package enet.encrypt;

import enet.logger.NLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 *  getDataFile reads the PlainText bytes from a file in the Encryption Process.
 *
 **/

public class getDataFile {
 /**
  * Returns the bytes of the file at the given path.
  *
  **/
    public byte[] getBytesFromFile(String path) throws IOException {
        NLogger.getStatusLogger().debug(new StringBuffer().append("getDataFile.getBytesFromFile:Reading :")
                                                          .append(path).toString());
        // Reads the whole file into memory at once; a missing or unreadable file throws
        // IOException to the caller.
        return Files.readAllBytes(Paths.get(path));
    }
}
