package enet.encrypt;

import enet.encrypt.exceptions.EncryptConfigurationException;
import enet.logger.NLogger;

import java.io.File;

/**
 *  validateFolder lists the PlainText files waiting in the source folder.
 *
 **/

public class validateFolder {
 /**
  * Returns the files (not sub-folders) in the folder, or null when there are none.
  *
  **/
    public static File[] getFiles(String path) throws EncryptConfigurationException {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            throw new EncryptConfigurationException(new StringBuffer().append("validateFolder.getFiles:")
                                                    .append(path).append(" is not a folder").toString());
        }
        // The filter drops sub-folders. listFiles gives null on an I/O error, which is treated
        // like an empty folder.
        File[] files = folder.listFiles(File::isFile);
        NLogger.getStatusLogger().debug(new StringBuffer().append("validateFolder.getFiles:Files found :")
                                                          .append(files == null ? 0 : files.length).toString());
        // Callers get null, never an empty array, when nothing is waiting.
        return files == null || files.length == 0 ? null : files;
    }
}
