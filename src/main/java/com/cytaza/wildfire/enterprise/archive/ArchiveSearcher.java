package com.cytaza.wildfire.enterprise.archive;

/**
 * Searches the archived conversations.
 */
public class ArchiveSearcher {
}
