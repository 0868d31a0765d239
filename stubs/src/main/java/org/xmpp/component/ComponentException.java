package org.xmpp.component;

/**
 * Stand-in of the exception that component registration throws.
 */
public class ComponentException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the message.
     */
    public ComponentException(String message) {
        super(message);
    }
}
