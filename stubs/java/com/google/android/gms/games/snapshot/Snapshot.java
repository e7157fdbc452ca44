/*
 * Stand-in for an opened Play Games snapshot: its name and contents.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {

    public final String name;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] data) {
        this.name = name;
        contents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
