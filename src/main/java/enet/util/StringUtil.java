package enet.util;

/**
 *  StringUtil holds the String checks of the Encryption Process.
 *
 **/

public class StringUtil {

    /**
     * True when the value is null, empty or only white space.
     *
     **/
    public static boolean isBlank(String value) {
        // trim strips only characters up to U+0020, so other Unicode spaces count as content.
        return value == null || value.trim().isEmpty();
    }
}
