package org.jivesoftware.util;

/**
 * Stand-in of the host server's log: each entry is written to standard error with its level.
 */
public class Log {

    /**
     * Logs a warning.
     *
     * @param message the message.
     */
    public static void warn(String message) {
        System.err.println("WARN: " + message);
    }

    /**
     * Logs an error.
     *
     * @param message the message.
     */
    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }

    /**
     * Logs an error with its cause.
     *
     * @param message the message.
     * @param throwable the cause.
     */
    public static void error(String message, Throwable throwable) {
        error(message);
        throwable.printStackTrace();
    }
}
