package enet.logger;

import org.apache.log4j.Logger;

/**
 *  NLogger hands out the loggers of the Encryption Process:
 *  debug for the flow, status for each file, health for each round.
 *  log4j.properties on the class path sets where they write.
 *
 **/

public class NLogger {

    /**
     * log4j returns the same Logger for a name, so log4j.properties configures these three by
     * name.
     */
    private static final Logger DEBUG_LOGGER = Logger.getLogger("debug");
    private static final Logger STATUS_LOGGER = Logger.getLogger("status");
    private static final Logger HEALTH_LOGGER = Logger.getLogger("health");

    public static Logger getDebugLogger() {
        return DEBUG_LOGGER;
    }

    public static Logger getStatusLogger() {
        return STATUS_LOGGER;
    }

    public static Logger getHealthLogger() {
        return HEALTH_LOGGER;
    }
}
