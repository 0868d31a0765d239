package com.cytaza.wildfire.enterprise.util;

/**
 * The plug-in's shared task engine, registered in the plug-in's container as a singleton.
 */
public class TaskEngine {

    private static final TaskEngine instance = new TaskEngine();

    /**
     * Returns the single instance.
     *
     * @return the task engine.
     */
    public static TaskEngine getInstance() {
        return instance;
    }

    private TaskEngine() {
    }
}
