package com.cytaza.wildfire.enterprise.archive;

/**
 * Keeps the archived conversations.
 */
public class ConversationManager {
}
