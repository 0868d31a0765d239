package org.jivesoftware.wildfire.user;

/**
 * Stand-in of the host server's exception for a user that does not exist.
 */
public class UserNotFoundException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message the message.
     */
    public UserNotFoundException(String message) {
        super(message);
    }
}
