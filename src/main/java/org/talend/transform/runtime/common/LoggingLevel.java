package org.talend.transform.runtime.common;

/**
 * How much an execution logs.
 */
public enum LoggingLevel {
    OFF,
    ERROR,
    WARN,
    INFO,
    DEBUG;

    /**
     * @param level a level name, in any case, or the engine's names "infrequent" (WARN), "frequent"
     *            (INFO) and "all" (DEBUG)
     * @return the level; WARN for null or an unknown name
     */
    public static LoggingLevel toLoggingLevel(String level) {
        if (level == null) {
            return WARN;
        }
        // The engine names are checked first. Any other text is compared with the enum names,
        // trimmed and ignoring case, so " Debug " gives DEBUG.
        switch (level.trim().toLowerCase()) {
        case "frequent":
            return INFO;
        case "all":
            return DEBUG;
        case "infrequent":
            return WARN;
        default:
            for (LoggingLevel l : values()) {
                if (l.name().equalsIgnoreCase(level.trim())) {
                    return l;
                }
            }
            return WARN;
        }
    }
}
