package com.cytaza.wildfire.enterprise.archive;

/**
 * Passes the packets to archive to the conversation manager.
 */
public class ArchiveInterceptor {
}
