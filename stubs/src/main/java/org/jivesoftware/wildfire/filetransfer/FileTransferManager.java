package org.jivesoftware.wildfire.filetransfer;

/**
 * Stand-in of the host server's file transfer manager; the plug-in only registers it.
 */
public class FileTransferManager {
}
