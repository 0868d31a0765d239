package org.jivesoftware.wildfire.user;

import org.xmpp.packet.JID;

/**
 * Stand-in of the host server's interface for the names of the entities of a domain.
 */
public interface UserNameProvider {

    /**
     * Returns the name of an entity.
     *
     * @param entity the entity's JID.
     * @return its name.
     */
    String getUserName(JID entity);
}
