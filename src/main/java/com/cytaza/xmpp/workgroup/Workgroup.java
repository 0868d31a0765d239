package com.cytaza.xmpp.workgroup;

import org.xmpp.packet.JID;

/**
 * A workgroup: an address in the workgroup domain with a name to show.
 */
public class Workgroup {

    private final JID jid;
    private final String displayName;

    /**
     * Creates a workgroup.
     *
     * @param jid the workgroup's address.
     * @param displayName the name to show.
     */
    public Workgroup(JID jid, String displayName) {
        this.jid = jid;
        this.displayName = displayName;
    }

    /**
     * Returns the workgroup's address.
     *
     * @return the address.
     */
    public JID getJID() {
        return jid;
    }

    /**
     * Returns the name to show for the workgroup.
     *
     * @return the display name.
     */
    public String getDisplayName() {
        return displayName;
    }
}
