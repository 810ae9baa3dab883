package enet.encrypt;

import enet.logger.NLogger;

import java.io.File;
import java.io.IOException;

/**
 *  moveFileFromSource is used in the Encryption Process to move files from
 *  PlainText folder to Destination folder after the encryption process.
 *
 **/

public class moveFileFromSource {
 /** 
  * Moves the file at the given path into the given destination directory,
  * keeping its name.
  *
  **/   
  public static void moveFile(String sourcePath,String destDirPath) {
    // Errors are printed and swallowed, so callers are never told whether the move happened.
    try {
        File sourceFile = new File(sourcePath);
        File destDir = new File(destDirPath);
        
        NLogger.getDebugLogger().debug("moveFileFromSource.moveFile1:moveFile Process Started");
        
        // A missing source is only logged and is not treated as an error.
        if (sourceFile.exists()) {
            NLogger.getDebugLogger().debug("moveFileFromSource.moveFile1:File to be Moved Exists");
            // The file keeps its name inside destDirPath. File.renameTo is platform dependent and
            // can fail, for example across file systems or when the target already exists. That
            // failure becomes the IOException caught below.
            if (!sourceFile.renameTo(new File(destDir, sourceFile.getName()))) {
                throw new IOException(new StringBuffer().append("moveFileFromSource.moveFile1:Could not move ")
                                                        .append(sourcePath).append(" to ").append(destDirPath).toString());
            }
            NLogger.getDebugLogger().debug(new StringBuffer().append("moveFileFromSource.moveFile1:")
                                                              .append(sourceFile.getName())
                                                              .append(": File moved to :")
                                                              .append(destDir.getAbsolutePath()).toString());
        } 
        else {
            NLogger.getDebugLogger().debug("moveFileFromSource.moveFile1:Source File Does Not Exists");
        }
    } 
    catch(Exception e) {
        System.out.println(e);
    }
  }
  /** 
  * moveEncFile() method deals with moving the Encrypted file 
  * from a Temporary Intermediate folder to the specified 
  * Destination folder.
  *
  **/   
  public static void moveEncFile (String sourcePath, String destDirPath) throws IOException {
    try {
            System.out.println(new StringBuffer().append("Value of s---------------->").append(sourcePath).toString());
            System.out.println(new StringBuffer().append("Value of s1---------------->").append(destDirPath).toString());
            //Initializing source file for the moveEncFile method to move one file after encryption from intermediate folder.
            File sourceFile = new File(sourcePath);
            // The target keeps the intermediate name: "/inter/a.txt" moved to "/out" becomes
            // "/out/a.txt".
            String sDestFileName=sourceFile.getName();
            //Creates a Destination path using the separator Character for the file to move.
            String sTargetFilePath = new StringBuffer().append(destDirPath).
                                                  append(File.separatorChar).
                                                  append(sDestFileName).toString();
            // There is no existence check here. A missing source makes renameTo return false and
            // raises the IOException.
            File targetFile = new File(sTargetFilePath);
            System.out.println(new StringBuffer().append("toFile---------------->").
                                                  append(sTargetFilePath).toString());
            NLogger.getDebugLogger().debug("moveFileFromSource.moveFile2:"
                                            +"moveFile from Inter to Final - Process Started");
            NLogger.getDebugLogger().debug(new StringBuffer().
                                                    append("fromFile : ").
                                                       append(sourcePath).toString());
            NLogger.getDebugLogger().debug(new StringBuffer().
                                                      append("toFile : ").
                                                        append(sTargetFilePath).toString());
            //Moves the file from Source intermediate to the Destination Path.
            if (!sourceFile.renameTo(targetFile)) {
                throw new IOException(new StringBuffer().append("Could not move ")
                                                        .append(sourcePath).append(" to ").append(sTargetFilePath).toString());
            }
            NLogger.getDebugLogger().debug(new StringBuffer().append("moveFileFromSource.moveFile2:").
                                                               append(sourceFile.getName()).
                                                               append(": File moved to :").
                                                               append(targetFile.getAbsolutePath()).
                                                               toString());
        } 
        catch(Exception e) {
            System.out.println(new StringBuffer().append("moveFileFromSource.moveFile2:").
                                                   append(e).toString());
            // Unlike in moveFile, failures go back to the caller, so run() does not remove the
            // plaintext. Rethrowing the caught Exception fits "throws IOException" because only
            // IOException or unchecked exceptions can reach here.
            throw e;
        }
   }
}
