/*
 * Stand-in for Play Games' snapshots client: each snapshot is a file named after it in the app's
 * own storage, with its description and played time beside it. Opening a missing snapshot without
 * createIfNotFound fails its task; a commit writes the bytes and the metadata, so a saved game is
 * what the next open reads. An opened snapshot is held until commitAndClose or discardAndClose,
 * and opening a held one fails. Conflicts never arise on one device.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /** The held snapshots' files, shared by every client as the service's state is. */
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final File directory;

    SnapshotsClient(Context context) {
        directory = new File(context.getFilesDir(), "snapshots");
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        File file = new File(directory, name);
        try {
            if (!file.exists() && !createIfNotFound) {
                throw new FileNotFoundException("Snapshot not found: " + name);
            }
            byte[] data = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (!HELD.add(file.getPath())) {
                throw new IOException("Snapshot already open: " + name);
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, data)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        try {
            Files.createDirectories(directory.toPath());
            Files.write(new File(directory, snapshot.name).toPath(), snapshot.getSnapshotContents().readFully());
            Files.write(new File(directory, snapshot.name + ".meta").toPath(),
                    (change.description + "\n" + change.playedTimeMillis).getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(new SnapshotMetadata(snapshot.name, change.description, change.playedTimeMillis));
        } catch (IOException e) {
            return Tasks.forException(e);
        } finally {
            discardAndClose(snapshot);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        HELD.remove(new File(directory, snapshot.name).getPath());
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {

        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
