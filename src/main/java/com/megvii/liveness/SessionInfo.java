/*
 * Three strings for a session's id, project and locale, each null until set.
 */
package com.megvii.liveness;

public class SessionInfo {
    public String sessionId;
    public String projectId;
    public String locale;
}
