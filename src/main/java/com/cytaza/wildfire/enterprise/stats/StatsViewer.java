package com.cytaza.wildfire.enterprise.stats;

/**
 * Shows the statistics that the stats engine keeps.
 */
public interface StatsViewer {
}
