package org.jivesoftware.wildfire.container;

/**
 * Stand-in of the host server's plug-in manager, which the server hands to each plug-in.
 */
public class PluginManager {
}
