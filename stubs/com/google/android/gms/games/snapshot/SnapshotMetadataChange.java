// Stand-in for Play Games' SnapshotMetadataChange: the stand-in keeps no metadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    public static class Builder {
        /**
         * The built change carries no description or cover image.
         */
        public SnapshotMetadataChange build()
        {
            return new SnapshotMetadataChange();
        }
    }
}
