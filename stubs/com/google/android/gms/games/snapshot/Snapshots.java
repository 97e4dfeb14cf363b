// Stand-in for Play Games' saved games: keeps each committed name's bytes in memory; open and
// commit succeed only while the client is connected with the Drive API.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Snapshots {

    public interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();
    }

    public interface CommitSnapshotResult extends Result {
    }

    /**
     * Held only in memory, so saves are lost with this object, unlike Play Games' server-side
     * storage.
     */
    private final Map<String, byte[]> saved = new ConcurrentHashMap<>();

    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound)
    {
        byte[] bytes = saved.get(fileName);
        // Never reports a conflict, unlike Play Games, where differing saved versions make open
        // fail with a conflict status.
        final Status status = new Status(client.hasConnectedApi(Drive.API) && (bytes != null || createIfNotFound));
        final Snapshot snapshot = status.isSuccess() ? new Snapshot(fileName, bytes == null ? new byte[0] : bytes) : null;
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Snapshot getSnapshot()
            {
                return snapshot;
            }

            @Override
            public Status getStatus()
            {
                return status;
            }
        });
    }

    /**
     * The metadata change is ignored here.
     */
    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
    {
        final Status status = new Status(client.hasConnectedApi(Drive.API));
        if (status.isSuccess()) {
            saved.put(snapshot.name, snapshot.getSnapshotContents().readFully());
        }
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus()
            {
                return status;
            }
        });
    }
}
