package enet.encrypt;

import enet.logger.NLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 *  writeEncFile method is used in the Encryption Process to write 
 *  the Encryption bytes into the local Intermediate Directory
 *
 **/

public class writeEncFile {
 /** 
  *  Method writing into the Intermediate file.
  *
  **/
    public void writeToFile(byte[] ciphertext,String interpath) throws IOException {
        try {
            NLogger.getStatusLogger().debug(new StringBuffer().
                                append("writeEncFile.writeToFile:Writing to :").
                                append(interpath).append(": after Encryption").toString());
            //Opened without truncating, so that a file locked by another writer is left whole.
            FileOutputStream out = new FileOutputStream (interpath,true);   
            try {
                // tryLock returns null when another program holds a lock on the file, and the
                // empty IOException then makes run() skip this file. The lock is released when the
                // stream closes.
                FileLock lock = out.getChannel().tryLock();
                if(lock == null) {
                    throw new IOException();
                }
                // Old contents are cleared only after the lock is held.
                out.getChannel().truncate(0);
                out.write(ciphertext);
            } finally {
                out.close();
            }
        }
        catch(Exception e) {
            NLogger.getDebugLogger().debug(new StringBuffer().
                                    append("writeEncFile.writeToFile:Exception while writing to interFile").
                                    append(e).toString());
            throw e;
        }
   }
}
