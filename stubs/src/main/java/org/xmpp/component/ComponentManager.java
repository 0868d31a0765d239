package org.xmpp.component;

import java.util.HashMap;
import java.util.Map;

import org.xmpp.packet.JID;

/**
 * Stand-in of the host server's component manager: it keeps the components by subdomain and
 * hands each its address in the server's domain (the system property <tt>xmpp.domain</tt>,
 * default <tt>localhost</tt>).
 */
public class ComponentManager {

    private final Map<String, Component> components = new HashMap<String, Component>();

    private final Log log = new Log();

    /**
     * Adds a component and initializes it with the JID <tt>subdomain.domain</tt>.
     *
     * @param subdomain the component's subdomain.
     * @param component the component.
     * @throws ComponentException when the subdomain is taken, or the component cannot start.
     */
    public synchronized void addComponent(String subdomain, Component component)
            throws ComponentException {
        if (components.containsKey(subdomain)) {
            throw new ComponentException("Subdomain already taken: " + subdomain);
        }
        String domain = System.getProperty("xmpp.domain", "localhost");
        component.initialize(new JID(null, subdomain + "." + domain, null), this);
        components.put(subdomain, component);
    }

    /**
     * Removes the component of a subdomain.
     *
     * @param subdomain the component's subdomain.
     * @throws ComponentException when the component cannot be removed.
     */
    public synchronized void removeComponent(String subdomain) throws ComponentException {
        components.remove(subdomain);
    }

    /**
     * Returns the log of the components.
     *
     * @return the log.
     */
    public Log getLog() {
        return log;
    }
}
