package org.xmpp.component;

/**
 * Stand-in of the log that the component manager hands out: it writes to standard error.
 */
public class Log {

    /**
     * Logs an error.
     *
     * @param throwable the error.
     */
    public void error(Throwable throwable) {
        System.err.println("ERROR: " + throwable);
    }
}
