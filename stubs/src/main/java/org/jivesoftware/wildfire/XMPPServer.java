package org.jivesoftware.wildfire;

import org.jivesoftware.wildfire.filetransfer.FileTransferManager;

/**
 * Stand-in of the host XMPP server: it holds the managers that the plug-in asks for.
 */
public class XMPPServer {

    private static final XMPPServer instance = new XMPPServer();

    /**
     * Returns the single instance.
     *
     * @return the server.
     */
    public static XMPPServer getInstance() {
        return instance;
    }

    private final SessionManager sessionManager = new SessionManager();
    private final FileTransferManager fileTransferManager = new FileTransferManager();

    private XMPPServer() {
    }

    /**
     * Returns the session manager.
     *
     * @return the session manager.
     */
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Returns the file transfer manager.
     *
     * @return the file transfer manager.
     */
    public FileTransferManager getFileTransferManager() {
        return fileTransferManager;
    }
}
