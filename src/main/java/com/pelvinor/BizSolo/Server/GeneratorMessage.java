package com.pelvinor.BizSolo.Server;

/**
 * GeneratorMessage.java A message reported by the generator, with its
 * severity ({@link GeneratorStatus#ERROR} or {@link GeneratorStatus#WARNING}).
 */
public class GeneratorMessage {

    private final String message;
    private final int severity;

    public GeneratorMessage(String message, int severity) {
        this.message = message;
        this.severity = severity;
    }

    public String getMessage() {
        return message;
    }

    public int getSeverity() {
        return severity;
    }

    public String toString() {
        // Any severity other than ERROR, including SUCCESS, prints as WARNING.
        return (severity == GeneratorStatus.ERROR ? "ERROR: " : "WARNING: ") + message;
    }
}
