// Stand-in for Play Games' Snapshot: one saved game opened by name.
package com.google.android.gms.games.snapshot;

/**
 * Has no metadata, unlike Google Play services' Snapshot.
 */
public class Snapshot {

    final String name;
    private final SnapshotContents contents;

    Snapshot(String name, byte[] bytes)
    {
        this.name = name;
        this.contents = new SnapshotContents(bytes);
    }

    public SnapshotContents getSnapshotContents()
    {
        return contents;
    }
}
