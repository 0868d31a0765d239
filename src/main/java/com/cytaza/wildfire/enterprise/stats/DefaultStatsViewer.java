package com.cytaza.wildfire.enterprise.stats;

/**
 * The stats viewer that shows the sampled statistics.
 */
public class DefaultStatsViewer implements StatsViewer {
}
