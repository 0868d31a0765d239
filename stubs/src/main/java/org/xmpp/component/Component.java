package org.xmpp.component;

import org.xmpp.packet.JID;

/**
 * Stand-in of an external XMPP component, as the host server drives it.
 */
public interface Component {

    /**
     * Called when the component is added, with the address it is served at.
     *
     * @param jid the component's address.
     * @param componentManager the manager that added it.
     * @throws ComponentException when the component cannot start.
     */
    void initialize(JID jid, ComponentManager componentManager) throws ComponentException;
}
