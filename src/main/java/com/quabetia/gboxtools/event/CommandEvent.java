/*
 * Immutable carrier of the NTRIP client parameters, plus the flag that decides between start and
 * stop.
 */
package com.quabetia.gboxtools.event;

/**
 * Starts (enabled true, with the caster's parameters) or stops (enabled false) the NTRIP client
 * of GPSService.
 */
public class CommandEvent {
    public final boolean enabled;
    public final String host;
    public final int port;
    public final String mountPoint;
    public final String username;
    public final String password;

    /**
     * The stop form leaves host, mount point and credentials null and port 0, so they are
     * meaningful only when enabled is true.
     */
    public CommandEvent(boolean enabled) {
        this(null, 0, null, null, null, enabled);
    }

    public CommandEvent(String host, int port, String mountPoint, String username, String password,
                        boolean enabled) {
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
        this.username = username;
        this.password = password;
        this.enabled = enabled;
    }
}
