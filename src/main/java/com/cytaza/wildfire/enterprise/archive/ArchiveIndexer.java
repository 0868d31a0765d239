package com.cytaza.wildfire.enterprise.archive;

/**
 * Indexes the archived conversations for searching.
 */
public class ArchiveIndexer {
}
