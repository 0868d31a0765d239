package org.xmpp.component;

/**
 * Stand-in of the factory that hands out the host server's component manager.
 */
public class ComponentManagerFactory {

    private static final ComponentManager componentManager = new ComponentManager();

    /**
     * Returns the component manager.
     *
     * @return the component manager.
     */
    public static ComponentManager getComponentManager() {
        return componentManager;
    }
}
