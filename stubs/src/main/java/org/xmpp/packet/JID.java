package org.xmpp.packet;

/**
 * Stand-in of an XMPP address, <tt>node@domain/resource</tt>, where node and resource may be
 * missing.
 */
public class JID {

    private final String node;
    private final String domain;
    private final String resource;

    /**
     * Parses an address of the form <tt>node@domain/resource</tt>.
     *
     * @param jid the address.
     */
    public JID(String jid) {
        int slash = jid.indexOf('/');
        String bare = slash < 0 ? jid : jid.substring(0, slash);
        int at = bare.indexOf('@');
        node = at < 0 ? null : bare.substring(0, at);
        domain = bare.substring(at + 1);
        resource = slash < 0 ? null : jid.substring(slash + 1);
    }

    /**
     * Creates an address from its parts.
     *
     * @param node the node, or null.
     * @param domain the domain.
     * @param resource the resource, or null.
     */
    public JID(String node, String domain, String resource) {
        this.node = node;
        this.domain = domain;
        this.resource = resource;
    }

    /**
     * Returns the node.
     *
     * @return the node, or null.
     */
    public String getNode() {
        return node;
    }

    /**
     * Returns the domain.
     *
     * @return the domain.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Returns the address without its resource.
     *
     * @return <tt>node@domain</tt>, or the domain when there is no node.
     */
    public String toBareJID() {
        return node == null ? domain : node + "@" + domain;
    }

    /**
     * Returns the whole address.
     *
     * @return <tt>node@domain/resource</tt>, without the parts that are missing.
     */
    public String toString() {
        return resource == null ? toBareJID() : toBareJID() + "/" + resource;
    }
}
