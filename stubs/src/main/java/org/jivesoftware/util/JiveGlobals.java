package org.jivesoftware.util;

/**
 * Stand-in of the host server's global settings: the home folder and the properties come from
 * the JVM's system properties.
 */
public class JiveGlobals {

    /**
     * Returns the server's home folder: the system property <tt>wildfireHome</tt>, else the
     * working directory.
     *
     * @return the home folder.
     */
    public static String getHomeDirectory() {
        return System.getProperty("wildfireHome", System.getProperty("user.dir"));
    }

    /**
     * Returns a boolean property, read from the system properties.
     *
     * @param name the name of the property.
     * @param defaultValue the value returned when the property is not set.
     * @return the value of the property.
     */
    public static boolean getBooleanProperty(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }
}
