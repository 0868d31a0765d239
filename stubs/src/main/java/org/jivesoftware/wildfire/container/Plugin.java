package org.jivesoftware.wildfire.container;

import java.io.File;

/**
 * Stand-in of the host server's plug-in interface.
 */
public interface Plugin {

    /**
     * Called when the server loads the plug-in.
     *
     * @param manager the plug-in manager.
     * @param pluginDirectory the plug-in's folder.
     */
    void initializePlugin(PluginManager manager, File pluginDirectory);

    /**
     * Called when the server unloads the plug-in.
     */
    void destroyPlugin();
}
