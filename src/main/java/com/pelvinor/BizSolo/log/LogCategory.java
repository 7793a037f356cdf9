package com.pelvinor.BizSolo.log;

/**
 * LogCategory.java The name of the log category (log4j category) that the
 * error handlers write to.
 */
public class LogCategory {

    /**
     * Returned unchanged by both getName and toString, null included.
     */
    private final String name;

    public LogCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
