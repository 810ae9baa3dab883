/*
 * Tests the encryption daemon from outside by running it as a separate process inside a fresh
 * temporary folder, then checking the files it leaves behind and the text it prints. Each test
 * writes an encrypt.properties built by settings(), starts the daemon with start(), and usually
 * waits for it to finish with runToEnd(). Ciphertext files are read back with decrypt(), which
 * undoes Base64 and then DESede/ECB/PKCS5Padding under the same random 24-byte key the setup wrote
 * to secret.key. The last test calls ThreadUtil directly and needs no process.
 */
package enet.encrypt;

import static org.junit.jupiter.api.Assertions.*;

import enet.util.ThreadUtil;

import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the daemon's main in a child JVM, since it ends with System.exit,
 * in a temporary folder with its own encrypt.properties.
 **/
class encryptionDaemonTest {

    @TempDir
    Path dir;
    /**
     * Kept so that decrypt() can use the same key bytes that folders() writes to secret.key.
     */
    private final byte[] key = new byte[24];

    @BeforeEach
    void folders() throws Exception {
        for (String folder : new String[] {"plain", "inter", "cipher", "done"}) {
            Files.createDirectories(dir.resolve(folder));
        }
        new SecureRandom().nextBytes(key);
        Files.write(dir.resolve("secret.key"), key);
    }

    /**
     * Builds a full set of settings with folder names relative to dir. Arguments are alternating
     * name and value pairs that override the defaults, so settings("a", "b") replaces setting a
     * with b. An odd number of arguments throws on the missing value.
     */
    private Properties settings(String... pairs) {
        Properties settings = new Properties();
        settings.setProperty("encutil.plaintext.source.directory", "plain");
        settings.setProperty("encutil.ciphertext.inter.directory", "inter");
        settings.setProperty("encutil.ciphertext.dest.directory", "cipher");
        settings.setProperty("encutil.encsecretkey.source", "secret.key");
        settings.setProperty("encutil.plaintextfile.afterenc.status", "delete");
        settings.setProperty("encutil.plaintextfile.afterenc.dest", "done");
        // With these defaults the daemon stops after one round: the first test expects exactly one
        // "Iterations Left:" line, and keepsRunningWithoutTerminateFlag shows that "F" keeps it
        // running instead.
        settings.setProperty("encutil.daemon.thread.terminateflag", "T");
        settings.setProperty("encutil.daemon.thread.runcount", "0");
        settings.setProperty("encutil.daemon.thread.sleepinterval", "0");
        settings.setProperty("encutil.daemon.thread.priority", "max");
        for (int i = 0; i < pairs.length; i += 2) {
            settings.setProperty(pairs[i], pairs[i + 1]);
        }
        return settings;
    }

    private Process start(Properties settings) throws Exception {
        // Passing null writes no encrypt.properties, which lets a test check how a missing
        // configuration file is reported.
        if (settings != null) {
            try (OutputStream out = Files.newOutputStream(dir.resolve("encrypt.properties"))) {
                settings.store(out, null);
            }
        }
        // The child process uses this JVM's java binary and class path, and runs with dir as its
        // working folder. EncryptConfig reads encrypt.properties by a relative name, so it is
        // found there, and the relative folder names in the settings resolve inside dir too.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "enet.encrypt.encryptionDaemon")
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
    }

    private String runToEnd(Properties settings) throws Exception {
        Process daemon = start(settings);
        boolean stopped = daemon.waitFor(30, TimeUnit.SECONDS);
        // The process is killed whether or not it stopped, so a hung daemon never outlives the
        // test; the assertion comes afterwards.
        daemon.destroyForcibly();
        assertTrue(stopped, "the daemon did not stop");
        return Files.readString(dir.resolve("out.log"));
    }

    private byte[] decrypt(String name) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(Base64.getDecoder().decode(Files.readAllBytes(dir.resolve("cipher").resolve(name))));
    }

    /**
     * Counts how many times text occurs in log. Pattern.quote makes characters such as ':' match
     * literally. A limit of -1 keeps trailing empty pieces, so "xAyA" split on "A" gives ["x",
     * "y", ""], and 3 - 1 = 2.
     */
    private static int count(String log, String text) {
        return log.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void encryptsEachFileAndDeletesThePlaintext() throws Exception {
        byte[] data = new byte[5000];
        new SecureRandom().nextBytes(data);
        Files.write(dir.resolve("plain/a.bin"), data);
        Files.createDirectories(dir.resolve("plain/sub"));

        // The sub folder must survive because validateFolder lists only files, and the empty inter
        // folder shows that no intermediate files are left behind.
        String log = runToEnd(settings());

        assertArrayEquals(data, decrypt("a.bin"));
        assertFalse(Files.exists(dir.resolve("plain/a.bin")));
        assertTrue(Files.isDirectory(dir.resolve("plain/sub")));
        assertEquals(0, dir.resolve("inter").toFile().list().length);
        assertEquals(1, count(log, "Iterations Left:"));
        assertFalse(log.contains("Exception"));
    }

    @Test
    void movesThePlaintextAfterEncrypting() throws Exception {
        Files.write(dir.resolve("plain/a.txt"), "hello".getBytes());

        runToEnd(settings("encutil.plaintextfile.afterenc.status", "move"));

        assertArrayEquals("hello".getBytes(), decrypt("a.txt"));
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(dir.resolve("done/a.txt")));
        assertFalse(Files.exists(dir.resolve("plain/a.txt")));
    }

    @Test
    void aFileThatCannotBeWrittenOrMovedKeepsItsPlaintextAndTheOthersGoOn() throws Exception {
        Files.write(dir.resolve("plain/a.txt"), "a.txt".getBytes());
        Files.write(dir.resolve("plain/b.txt"), "b.txt".getBytes());
        // the daemon lists the folder in this same order; the first file's intermediate file is locked by another writer
        String[] names = dir.resolve("plain").toFile().list();
        // The test predicts that the first listed file will be written to this intermediate path,
        // then holds a lock on it for the whole run.
        Path busy = dir.resolve("inter").resolve(names[0]);
        Files.write(busy, "busy".getBytes());
        try (FileChannel other = FileChannel.open(busy, StandardOpenOption.WRITE); FileLock lock = other.lock()) {
            runToEnd(settings());
        }
        // The locked file must fail on its own: its intermediate file and plaintext stay untouched
        // and no ciphertext appears, while the second file is still encrypted.
        assertArrayEquals("busy".getBytes(), Files.readAllBytes(busy));
        assertTrue(Files.exists(dir.resolve("plain").resolve(names[0])));
        assertFalse(Files.exists(dir.resolve("cipher").resolve(names[0])));
        assertArrayEquals(names[1].getBytes(), decrypt(names[1]));

        // With the destination folder gone, the final step cannot be completed, so the plaintext
        // must again be kept.
        Files.move(dir.resolve("cipher"), dir.resolve("elsewhere"));
        runToEnd(settings());
        assertTrue(Files.exists(dir.resolve("plain").resolve(names[0])));
    }

    @Test
    void roundsRepeatUntilTheRunCountIsSpentEvenWithoutSourceFolder() throws Exception {
        // A run count of 1 gives two rounds, counting down from 1 to 0, each finding no files.
        String log = runToEnd(settings("encutil.daemon.thread.runcount", "1"));
        assertTrue(log.contains("Iterations Left:1") && log.indexOf("Iterations Left:1") < log.indexOf("Iterations Left:0"));
        assertEquals(2, count(log, "No files to Encrypt"));

        // Files.delete succeeds only because plain is empty here. Each of the two rounds then
        // reports validateFolder's "is not a folder" error, yet the run still reaches its last
        // round.
        Files.delete(dir.resolve("plain"));
        log = runToEnd(settings("encutil.daemon.thread.runcount", "1"));
        assertEquals(2, count(log, "is not a folder"));
        assertTrue(log.contains("Iterations Left:0"));
    }

    @Test
    void keepsRunningWithoutTerminateFlag() throws Exception {
        Files.write(dir.resolve("plain/a.txt"), "hello".getBytes());
        Process daemon = start(settings("encutil.daemon.thread.terminateflag", "F", "encutil.daemon.thread.sleepinterval", "1"));
        try {
            // Polls up to 300 times 100 ms, about 30 seconds, for the ciphertext to appear.
            for (int i = 0; i < 300 && !Files.exists(dir.resolve("cipher/a.txt")); i++) {
                Thread.sleep(100);
            }
            assertArrayEquals("hello".getBytes(), decrypt("a.txt"));
            // The daemon must still be running after two more seconds and must never print a
            // countdown line.
            assertFalse(daemon.waitFor(2, TimeUnit.SECONDS));
            assertFalse(Files.readString(dir.resolve("out.log")).contains("Iterations Left"));
        } finally {
            daemon.destroyForcibly();
        }
    }

    @Test
    void badSettingsOrKeyShutTheDaemonDownBeforeEncrypting() throws Exception {
        Files.write(dir.resolve("plain/a.txt"), "hello".getBytes());

        assertTrue(runToEnd(null).contains("Error Reading the configuration file"));
        assertTrue(runToEnd(settings("encutil.ciphertext.dest.directory", "  "))
                   .contains("Invalid Ciphertext Destination Directory configuration"));
        assertTrue(runToEnd(settings("encutil.plaintextfile.afterenc.status", "move", "encutil.plaintextfile.afterenc.dest", ""))
                   .contains("Invalid PlainText Destination Directory configuration"));
        // Ten bytes are too short for DESedeKeySpec, which needs 24. Deleting the file afterwards
        // makes Files.readAllBytes fail instead. In both cases the error is reported with
        // encryptkey's "Invalid Secret Key file" message.
        Files.write(dir.resolve("secret.key"), new byte[10]);
        assertTrue(runToEnd(settings()).contains("Invalid Secret Key file"));
        Files.delete(dir.resolve("secret.key"));
        String log = runToEnd(settings());
        assertTrue(log.contains("Invalid Secret Key file") && log.contains("Shutdowning the Daemon"));

        // None of the faulty setups may encrypt anything or touch the plaintext.
        assertTrue(Files.exists(dir.resolve("plain/a.txt")));
        assertEquals(0, dir.resolve("cipher").toFile().list().length);
    }

    @Test
    void priorityNamesGiveThreadPriorities() {
        assertEquals(Thread.MAX_PRIORITY, ThreadUtil.getPriority("max", "norm"));
        assertEquals(Thread.MIN_PRIORITY, ThreadUtil.getPriority("min", "norm"));
        // A null value falls through to the default: getPriority(null, "norm") calls
        // getPriority("norm", null), which gives NORM. Likewise "fast" is unknown and falls back
        // to "min".
        assertEquals(Thread.NORM_PRIORITY, ThreadUtil.getPriority(null, "norm"));
        assertEquals(Thread.MIN_PRIORITY, ThreadUtil.getPriority("fast", "min"));
    }
}
