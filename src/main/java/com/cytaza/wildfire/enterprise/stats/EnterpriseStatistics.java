package com.cytaza.wildfire.enterprise.stats;

/**
 * The enterprise statistics that the stats engine samples.
 */
public class EnterpriseStatistics {
}
