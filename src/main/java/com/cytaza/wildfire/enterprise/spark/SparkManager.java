package com.cytaza.wildfire.enterprise.spark;

/**
 * Manages the settings of the Spark clients.
 */
public class SparkManager {
}
