package com.apptimize;

/**
 * The session that LogWrapper's remote log lines are attributed to.
 */
public interface SessionInfo {
    Object getLogContext();
}
