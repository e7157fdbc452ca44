/*
 * Stand-in for the metadata that a Play Games snapshot commit returns.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    private final String name;
    private final String description;
    private final long playedTimeMillis;

    public SnapshotMetadata(String name, String description, long playedTimeMillis) {
        this.name = name;
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
    }
}
