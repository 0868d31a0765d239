package org.jivesoftware.wildfire;

/**
 * Stand-in of the host server's session manager. The stand-in takes no client connections.
 */
public class SessionManager {

    /**
     * Returns the number of client sessions.
     *
     * @return 0, since the stand-in takes no client connections.
     */
    public int getSessionCount() {
        return 0;
    }
}
