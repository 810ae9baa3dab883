package enet.util;

/**
 *  ThreadUtil turns a configured thread priority name into a Thread priority.
 *
 **/

public class ThreadUtil {

    /**
     * "min", "norm" and "max" give Thread's MIN, NORM and MAX priority;
     * a blank or unknown value takes the priority of defaultValue.
     *
     **/
    public static int getPriority(String value, String defaultValue) {
        if ("min".equalsIgnoreCase(value)) {
            return Thread.MIN_PRIORITY;
        }
        if ("max".equalsIgnoreCase(value)) {
            return Thread.MAX_PRIORITY;
        }
        if ("norm".equalsIgnoreCase(value) || defaultValue == null) {
            return Thread.NORM_PRIORITY;
        }
        // The recursive call passes null as the default, so an unknown default ends at
        // NORM_PRIORITY after one step.
        return getPriority(defaultValue, null);
    }
}
