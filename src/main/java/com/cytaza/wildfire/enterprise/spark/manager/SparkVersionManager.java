package com.cytaza.wildfire.enterprise.spark.manager;

/**
 * Tells clients of new versions of the Spark client.
 */
public class SparkVersionManager {
}
