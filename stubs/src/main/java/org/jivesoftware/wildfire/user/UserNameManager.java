package org.jivesoftware.wildfire.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmpp.packet.JID;

/**
 * Stand-in of the host server's user name manager: it asks the provider of a JID's domain.
 */
public class UserNameManager {

    private static final Map<String, UserNameProvider> providers =
            new ConcurrentHashMap<String, UserNameProvider>();

    /**
     * Sets the provider of the names of a domain.
     *
     * @param domain the domain.
     * @param provider the provider.
     */
    public static void addUserNameProvider(String domain, UserNameProvider provider) {
        providers.put(domain, provider);
    }

    /**
     * Removes the provider of a domain.
     *
     * @param domain the domain.
     */
    public static void removeUserNameProvider(String domain) {
        providers.remove(domain);
    }

    /**
     * Returns the name of an entity from the provider of its domain.
     *
     * @param entity the entity's JID.
     * @return its name.
     * @throws UserNotFoundException when the domain has no provider.
     */
    public static String getUserName(JID entity) throws UserNotFoundException {
        UserNameProvider provider = providers.get(entity.getDomain());
        if (provider == null) {
            throw new UserNotFoundException("No name provider for " + entity.getDomain());
        }
        return provider.getUserName(entity);
    }
}
