package com.cytaza.wildfire.enterprise.graph;

/**
 * Draws graphs of the sampled statistics.
 */
public class GraphEngine {
}
