package com.cytaza.wildfire.enterprise.spark;

/**
 * Adds the shared bookmarks to the bookmarks that clients ask for.
 */
public class BookmarkInterceptor {
}
