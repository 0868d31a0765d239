package org.jivesoftware.util;

/**
 * Stand-in of the host server's property store. The plug-in only registers the instance in its
 * container, so it has no members beyond the singleton.
 */
public class JiveProperties {

    private static final JiveProperties instance = new JiveProperties();

    /**
     * Returns the single instance.
     *
     * @return the property store.
     */
    public static JiveProperties getInstance() {
        return instance;
    }

    private JiveProperties() {
    }
}
