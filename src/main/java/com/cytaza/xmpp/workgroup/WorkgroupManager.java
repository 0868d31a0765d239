package com.cytaza.xmpp.workgroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.wildfire.user.UserNotFoundException;
import org.xmpp.component.Component;
import org.xmpp.component.ComponentManager;
import org.xmpp.packet.JID;

/**
 * The workgroup component: it keeps the workgroups of the domain it is served at.
 */
public class WorkgroupManager implements Component {

    private static final WorkgroupManager instance = new WorkgroupManager();

    /**
     * Returns the single instance.
     *
     * @return the workgroup manager.
     */
    public static WorkgroupManager getInstance() {
        return instance;
    }

    private final Map<String, Workgroup> workgroups = new ConcurrentHashMap<String, Workgroup>();

    private JID address;

    private WorkgroupManager() {
    }

    /**
     * Keeps the address that the component is served at.
     */
    public void initialize(JID jid, ComponentManager componentManager) {
        address = jid;
    }

    /**
     * Returns the address of the component, the domain of its workgroups.
     *
     * @return the address.
     */
    public JID getAddress() {
        return address;
    }

    /**
     * Creates the workgroup <tt>name@address</tt> and keeps it.
     *
     * @param name the workgroup's name, the node of its address.
     * @param displayName the name to show.
     * @return the workgroup.
     */
    public Workgroup createWorkgroup(String name, String displayName) {
        Workgroup workgroup = new Workgroup(new JID(name, address.getDomain(), null), displayName);
        workgroups.put(workgroup.getJID().toBareJID(), workgroup);
        return workgroup;
    }

    /**
     * Returns the workgroup with the bare address of a JID.
     *
     * @param jid the address.
     * @return the workgroup.
     * @throws UserNotFoundException when there is no such workgroup.
     */
    public Workgroup getWorkgroup(JID jid) throws UserNotFoundException {
        Workgroup workgroup = workgroups.get(jid.toBareJID());
        if (workgroup == null) {
            throw new UserNotFoundException("No workgroup " + jid.toBareJID());
        }
        return workgroup;
    }
}
