package com.cytaza.wildfire.enterprise.filetransfer;

/**
 * Controls the file transfers of the server.
 */
public class EnterpriseFileTransferManager {
}
