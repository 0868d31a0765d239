package com.cytaza.wildfire.enterprise.stats;

/**
 * The stats viewer chosen by the property <tt>stats.mock.viewer</tt>, in place of the default.
 */
public class MockStatsViewer implements StatsViewer {
}
