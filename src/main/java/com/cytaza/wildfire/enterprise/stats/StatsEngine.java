package com.cytaza.wildfire.enterprise.stats;

/**
 * The engine that samples the server's statistics.
 */
public class StatsEngine {
}
