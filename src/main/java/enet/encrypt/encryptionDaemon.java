/*
 * Runs a polling loop on a background thread that encrypts every file found in a configured source
 * directory and delivers the results to a destination directory. The constructor reads and checks
 * all settings into static fields, loads the secret key once and creates the thread, and the
 * process exits if any required setting is blank or the configuration cannot be loaded. On each
 * pass, a file's bytes are encrypted with that key, Base64-encoded, written to an intermediate
 * directory and then renamed into the destination. After that the plaintext is deleted or moved
 * according to the configured status. Between passes the thread sleeps for a configured number of
 * minutes, and it can stop the process after a set number of passes.
 */
package enet.encrypt;

import enet.encrypt.exceptions.EncryptConfigLoadException;
import enet.encrypt.exceptions.EncryptConfigurationException;
import enet.logger.NLogger;
import enet.util.StringUtil;
import enet.util.ThreadUtil;

import java.io.File;

import javax.crypto.SecretKey;

import org.apache.commons.codec.binary.Base64;

/**
 * encryptionDaemon is a class which instantiates the run method of thread.
 * Process of the service will be written inside this. 
 **/

public class encryptionDaemon implements Runnable {
    
    protected static final String THREAD_NAME = "encrypt";
    /**
     * Shared configuration source; set by the constructor and read again there for the optional
     * priority and sleep settings.
     */
    protected static EncryptConfig config = null;

    /**
     * Pause between passes, in minutes rather than milliseconds; stays 10 when the configured
     * value is missing or not an integer.
     */
    private static long THREAD_SLEEP_INTERVAL = 10;
    private static String ENCRYP_SOURCE_DIR = null;
    private static String ENCRYP_INTER_DIR = null;
    private static String ENCRYP_DEST_DIR = null;
    private static String TERMINATEFLAG = null;
    private static String RUNCOUNT = null;
    /**
     * Passes left before exit when the terminate flag is "T"; negative configured values are
     * clamped to 0.
     */
    private static int iRunCount = 0;
    private static String ENCRYP_KEY_FILE = null;
    private static String PLAINTEXTFILE_STATUS = null;
    private static String PLAINTEXTFILE_DEST = null;
    /**
     * Triple DES in ECB mode with PKCS5 padding, so the output grows to the next multiple of 8
     * bytes: a 20-byte file encrypts to 24 bytes, which Base64 turns into 32 characters.
     */
    private static String xform = "DESede/ECB/PKCS5Padding";
    /**
     * Loaded once in the constructor and reused for every file on every pass.
     */
    private static SecretKey encryptKey;
    
    private static encryptionDaemon genEncryption = null;
    private static Thread encryptionThread = null;
    /**
     * Per-pass working state is held in static fields and overwritten for each file, so only the
     * single worker thread may use it.
     */
    private static File[] plainTextFiles = null;
    private static String plainTextPath = null; 
    private static String plainTextTempPath = null; 
    private static String cipherTextPath = null; 
    private static String interTextPath = null; 
    private static String plainTxtStatus = null; 
    private static String interpath = null; 
    private static String PlainTxtDest = null;
    private static encrypt normalText; 
    private static getDataFile plainText; 
    private static writeEncFile writeintfile; 
    /**
     * Returns the single daemon instance, creating it on first use.
     *
     **/
    public static encryptionDaemon getInstance() {
        // The first call runs the private constructor, which reads the configuration and may end
        // the process; later calls return the same instance.
        NLogger.getDebugLogger().info("getInstance Entered");
        if (genEncryption==null) {
            genEncryption = new encryptionDaemon();
        }           
        NLogger.getDebugLogger().info("getInstance Exited");
        return genEncryption;
    }


    /**
     * Starts the thread built by the constructor and returns true; a Thread may only be started
     * once, so a second call throws IllegalThreadStateException.
     */
    public boolean startEncryptionDaemon() {
        NLogger.getDebugLogger().info("startEncryptionDaemon() Entered...");
        if (encryptionThread!=null) {
            encryptionThread.start();
            return true;
        } 
        NLogger.getDebugLogger().info("startEncryptionDaemon() Exited...");
        return false;
    }

    /**
     * encryptionDaemon constructor will initialize the required properties .
     *
     **/

    private encryptionDaemon() {
  
        try {
            NLogger.getDebugLogger().info("encryptionDaemon() Entered...");
            config = EncryptConfig.getInstance();
            // Each check assigns the property to its static field and tests it in one step, so a
            // blank value stops construction before any later setting is read.
            if (StringUtil.isBlank(ENCRYP_SOURCE_DIR = config.getProperty("encutil.plaintext.source.directory"))) {
                throw new EncryptConfigurationException("Invalid Plaintext source Directory configuration");
            }
            if (StringUtil.isBlank(ENCRYP_DEST_DIR = config.getProperty("encutil.ciphertext.dest.directory"))) {
                throw new EncryptConfigurationException("Invalid Ciphertext Destination Directory configuration");
            }
            if (StringUtil.isBlank(ENCRYP_INTER_DIR = config.getProperty("encutil.ciphertext.inter.directory"))) {
                throw new EncryptConfigurationException("Invalid Ciphertext Intermediate Directory configuration");
            }
            if (StringUtil.isBlank(ENCRYP_KEY_FILE = config.getProperty("encutil.encsecretkey.source"))) {
                throw new EncryptConfigurationException("Invalid Secret Key Directory configuration");
            }
            if (StringUtil.isBlank(PLAINTEXTFILE_STATUS = config.getProperty("encutil.plaintextfile.afterenc.status"))) {
                throw new EncryptConfigurationException("Invalid PlainText Status  configuration" );
            }
            if (StringUtil.isBlank(TERMINATEFLAG = config.getProperty("encutil.daemon.thread.terminateflag") ) ) {  
                throw new EncryptConfigurationException( "Invalid Termination status configured." ) ;
            }
             if (StringUtil.isBlank(RUNCOUNT = config.getProperty("encutil.daemon.thread.runcount") ) ) {  
                throw new EncryptConfigurationException( "Invalid Runcount configured." ) ;
            }
            // Integer.parseInt accepts only a plain decimal number here.
            iRunCount = Integer.parseInt(RUNCOUNT);
            if( iRunCount < 0 ) {
                iRunCount = 0;
            }
            // A destination for used plaintext files is required only when they are not being
            // deleted; with "delete" it stays null and is never read.
            if(!"delete".equals(PLAINTEXTFILE_STATUS)) {
                if (StringUtil.isBlank(PLAINTEXTFILE_DEST = config.getProperty("encutil.plaintextfile.afterenc.dest"))) {
                  
                    throw new EncryptConfigurationException("Invalid PlainText Destination Directory configuration");
                }
            }
                // Copies the checked settings into the fields that run() reads, so run() depends
                // on the constructor having finished.
                plainTextPath = ENCRYP_SOURCE_DIR;
                interTextPath = ENCRYP_INTER_DIR;
                cipherTextPath = ENCRYP_DEST_DIR;
                plainTxtStatus = PLAINTEXTFILE_STATUS;
                PlainTxtDest = PLAINTEXTFILE_DEST; 
                NLogger.getStatusLogger().debug("Getting the SecretKey");
                encryptkey enc = new encryptkey();
                encryptKey = enc.getEncryptkey(ENCRYP_KEY_FILE);
                NLogger.getStatusLogger().debug("Creating an instance for Encrypting");
                normalText = new encrypt();
                NLogger.getStatusLogger().debug("Creating an instance for getting the PlainText data from File");
                plainText = new getDataFile();
                NLogger.getStatusLogger().debug("Creating an instance for Writing the CipherText in Intermediate file");
                writeintfile = new writeEncFile();
                
                // The thread runs this instance's run(); it is created here but not started until
                // startEncryptionDaemon() is called.
                encryptionThread = new Thread(this, THREAD_NAME);
                encryptionThread.setPriority(ThreadUtil.getPriority(config.getProperty("encutil.daemon.thread.priority"), "norm"));
                try {
      		// Integer.parseInt also throws NumberFormatException for a missing (null) property, so
      		// an absent setting keeps the default as well.
      		THREAD_SLEEP_INTERVAL = Integer.parseInt(config.getProperty("encutil.daemon.thread.sleepinterval"));
                } catch (NumberFormatException ne) {
                    NLogger.getDebugLogger().debug("Thread sleep interval in the configuration properties is invalid. Using default value.");
                }                
        } catch (EncryptConfigurationException ce){
            // Configuration errors are only logged, then the process exits with status 0, so no
            // half-configured daemon is left running.
            NLogger.getDebugLogger().debug(new StringBuffer().append("Invalid configuration...Exception:").append(ce).toString());
            NLogger.getDebugLogger().debug("Shutdowning the Daemon...");
            System.exit(0);
        } catch (EncryptConfigLoadException ce) {
            NLogger.getDebugLogger().debug(new StringBuffer().append("Error Reading the configuration file... Exception:").append(ce).toString());
            NLogger.getDebugLogger().debug("Shutdowning the Daemon...");
            System.exit(0);
        }    
        NLogger.getDebugLogger().info("encryptionDaemon() Exited...:");
    }
    
    /** 
     * run() process will check the source file in the specified source folder.
     * The files in the Source file will undergo Encryption Process and the Encrypted Bytes will be stored in a Intermediate folder.
     * Once the Encryption Process is completed the Encrypted Bytes are moved from the intermediate folder to the specified destination folder.
     * */

    public void run() {
        // Loops until the process exits; nothing in the loop returns or breaks.
        NLogger.getDebugLogger().info("run() Entered...:");  
        while(true) {
            try {
                NLogger.getStatusLogger().debug("Passing the Source File Path to getFiles");
                    // The directory is listed again on every pass, so files added while the thread
                    // sleeps are picked up on the next pass.
                    plainTextFiles = validateFolder.getFiles(plainTextPath);
                    //Null means there are no files to Encrypt.
                    if (plainTextFiles == null) {
                         NLogger.getStatusLogger().debug("No files to Encrypt..............");
                    }
                    else {
                        NLogger.getStatusLogger().debug("========================================");
                        NLogger.getStatusLogger().debug("Starting the Cipher Process for each file in the Source directory");
                        for (int i=0;i<plainTextFiles.length;i++) {
                            // This inner try keeps one failing file from stopping the rest of the
                            // batch; the failure is logged with that file's path.
                            try {
                                //Gets the absolute path of the file from files[] to read Bytes from the file.
                                plainTextTempPath = plainTextFiles[i].getAbsolutePath();
                                NLogger.getStatusLogger().debug(new StringBuffer().append("Starting the Cipher Process for the file :") 
                                                                 .append(plainTextTempPath).toString());
                                byte[] plaintext = plainText.getBytesFromFile(plainTextTempPath); 
                                NLogger.getStatusLogger().debug(new StringBuffer().append("Got the plaintext from the file :") 
                                                                .append(plainTextTempPath).toString());
                                NLogger.getStatusLogger().debug(new StringBuffer().append("Starting the Encryption Process for the file at :").
                                                                append(plainTextTempPath).toString());
                                //Encrypts the plaintext bytes and Base64-encodes the result
                                byte[] encryp_text = normalText.encrypt(plaintext,encryptKey,xform);
                                // Base64 turns the binary ciphertext into plain ASCII text before
                                // it is written.
                                byte[] ciphertext = Base64.encodeBase64(encryp_text);
                                NLogger.getStatusLogger().debug(new StringBuffer().append("Encryption Process completed for the file :") 
                                                                 .append(plainTextFiles[i].getName()).toString());
                                //Creates a Path for the cipherText to store in an Intermediate Folder
                                interpath =  new StringBuffer().append(interTextPath)
                                                                   .append(File.separatorChar)
                                                                     .append(plainTextFiles[i].getName()).toString();
                                // The intermediate file keeps the plaintext file's name, so the
                                // same name also ends up in the destination directory.
                                NLogger.getStatusLogger().debug(new StringBuffer().append("Writing the Encrypted file to "+
                                        "intermediate file at :")
                                         .append(interpath).toString());
                                //Writes the Encrypted Bytes into the Path Given by the Intermediate Path
                                    writeintfile.writeToFile(ciphertext, interpath);
                                // Writing first to the intermediate directory and then renaming
                                // means the destination only receives finished files. If the
                                // rename fails, moveEncFile throws, and the delete or move below
                                // is skipped, so the plaintext stays in the source directory.
                                moveFileFromSource.moveEncFile(interpath, cipherTextPath);
                                NLogger.getStatusLogger().debug(new StringBuffer().
                                                                append("Cipher Process Completed for the file :")
                                                                .append(plainTextFiles[i].getName()).toString());
                                // Plaintext is removed or moved only after the ciphertext has
                                // reached the destination; a status other than "delete" or "move"
                                // leaves the file where it is.
                                if("delete".equals(plainTxtStatus))
                                {
                                    NLogger.getStatusLogger().debug(new StringBuffer().
                                                                append("Removing the PlainText File :")
                                                                .append(plainTextFiles[i].getName()).
                                                                append(" From its Path").toString());
                                    plainTextFiles[i].delete();
                                }
                                else if("move".equals(plainTxtStatus)){
                                    NLogger.getStatusLogger().debug(new StringBuffer().
                                                                append("Moving the PlainText File :")
                                                                .append(plainTextFiles[i].getName()).
                                                                append(" To ").append(PlainTxtDest).toString());
                                    //Moves the PlainText file to the Specified Path, constantly for each file in the directory
                                    moveFileFromSource.moveFile(plainTextTempPath,PlainTxtDest);
                                }
                                NLogger.getStatusLogger().debug("========================================");
                            }
                            catch (Exception e) {
                                NLogger.getDebugLogger().debug(new StringBuffer().append("run: Exception occured for the file ")
                                                               .append(plainTextTempPath).append(":").append(e).toString());
                            }
                        }
                    }
                }
                catch (EncryptConfigurationException ce) {
                    // Errors from listing the source directory end only this pass; the loop goes
                    // on to the terminate check and the sleep.
                    NLogger.getDebugLogger().debug(new StringBuffer().append("run: Exception occured:").append(ce).toString());   
                }
                catch (Exception e)       {
                    NLogger.getDebugLogger().debug(new StringBuffer().append("run: Exception occured:").append(e).toString());    
                }
                // Only the exact value "T" enables the pass limit; any other value lets the loop
                // run until the process is stopped.
                if( TERMINATEFLAG.equals("T")) {
                    System.out.println(new StringBuffer().append("Iterations Left:").append(iRunCount).toString());
                    // Post-decrement compares the old value, so a run count of N gives N+1 passes:
                    // with 2, the count goes 2, 1, 0, and the process exits after the third pass.
                    if( iRunCount-- == 0 ) {
                        System.exit(0);
                    }
                }
                // Minutes are converted to milliseconds, so the default of 10 becomes 600000 ms.
                try {
                    // Sleep for the specified time interval.
                    Thread.sleep(THREAD_SLEEP_INTERVAL * 60 * 1000);
                }       
                catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the next pass starts at once.
                    NLogger.getDebugLogger().debug(new StringBuffer().
                        append("run: Thread Interrupted:").append(e).toString());
                }
                // Logged once per pass, after the sleep, so each entry marks one completed cycle.
                NLogger.getHealthLogger().debug("Health Checked...");
            }
        }
        
    /**
     * Generic Main.
     *
     */

        public static void main(String[] args) throws Exception {    
            NLogger.getDebugLogger().debug("Generic Encryption Main Entered");
            // main returns right after starting the worker; that thread is not a daemon thread, so
            // it keeps the JVM running until System.exit is called.
            getInstance().startEncryptionDaemon();
            NLogger.getDebugLogger().debug("Generic Encryption Main Exited");    
        }
    }
