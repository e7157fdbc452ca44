/*
 * Loads and saves one game save as a Google Play Games snapshot and reports each outcome to native
 * code through four native callbacks, most of them queued on the render thread. loadSavedGame and
 * saveGame start the work on the UI thread when the user is signed in. Otherwise they park it as a
 * pending request, which onGooglePlayGamesUserSignedIn later runs through processPendingRequests.
 * The boolean fields form a small state machine shared by the public methods and the Task
 * listeners, all guarded by the instance monitor. A save is refused until a load attempt has
 * reached an outcome, success or failure, and while any load or save is still in flight.
 */
package com.bravador.dinhunter.managers;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.bravador.dinhunter.DinHunterAndroid;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

public final class GamesCloudManager extends ManagerBase {

    /**
     * Restricts int parameters to these codes for lint checks only; with SOURCE retention nothing
     * of it exists at run time.
     */
    @IntDef({ FailureCodes.STATUS_OK
        , FailureCodes.STATUS_INTERNAL_ERROR
        , FailureCodes.STATUS_CLIENT_RECONNECT_REQUIRED
        , FailureCodes.STATUS_NETWORK_ERROR_STALE_DATA
        , FailureCodes.STATUS_NETWORK_ERROR_NO_DATA
        , FailureCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED
        , FailureCodes.STATUS_NETWORK_ERROR_OPERATION_FAILED
        , FailureCodes.STATUS_LICENSE_CHECK_FAILED
        , FailureCodes.STATUS_APP_MISCONFIGURED
        , FailureCodes.STATUS_GAME_NOT_FOUND
        , FailureCodes.STATUS_SNAPSHOT_NOT_FOUND
        , FailureCodes.STATUS_SNAPSHOT_CREATION_FAILED
        , FailureCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE
        , FailureCodes.STATUS_SNAPSHOT_COMMIT_FAILED
        , FailureCodes.STATUS_INTERRUPTED
        , FailureCodes.STATUS_TIMEOUT
        , FailureCodes.STATUS_SNAPSHOT_CONFLICT
        , FailureCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE
        , FailureCodes.STATUS_SNAPSHOT_CONFLICT_MISSING
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FailureCodes {
        // Generic codes
        int STATUS_OK = 0;

        // These values are what the native failure callbacks receive, so renumbering one changes
        // what the native side sees.
        int STATUS_INTERNAL_ERROR = 1;

        int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

        // Network error codes
        int STATUS_NETWORK_ERROR_STALE_DATA = 3;

        int STATUS_NETWORK_ERROR_NO_DATA = 4;

        int STATUS_NETWORK_ERROR_OPERATION_DEFERRED = 5;

        int STATUS_NETWORK_ERROR_OPERATION_FAILED = 6;

        int STATUS_LICENSE_CHECK_FAILED = 7;

        int STATUS_APP_MISCONFIGURED = 8;

        int STATUS_GAME_NOT_FOUND = 9;

        // Snapshot specific codes
        int STATUS_SNAPSHOT_NOT_FOUND = 4000;
        int STATUS_SNAPSHOT_CREATION_FAILED = 4001;
        int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
        int STATUS_SNAPSHOT_COMMIT_FAILED = 4003;
        int STATUS_SNAPSHOT_CONFLICT = 4004;
        int STATUS_SNAPSHOT_FOLDER_UNAVAILABLE = 4005;
        int STATUS_SNAPSHOT_CONFLICT_MISSING = 4006;

        int STATUS_TIMEOUT = 15;
        int STATUS_INTERRUPTED = 14;
    }

    private static final String TAG = "GamesCloudManager";

    /**
     * Compared with retryCount, which starts at 0: a load failure is final once retryCount >= this
     * value, so with 0 the first failure already ends it, and a value of N would allow N extra
     * attempts.
     */
    private static final int MAX_SNAPSHOT_LOAD_RETRIES = 0; // will be 1 in total

    /**
     * Saving uses the mirrored test, retrying only while retryCount < this value, so with 0 no
     * save is retried either.
     */
    private static final int MAX_SNAPSHOT_SAVE_RETRIES = 0; // will be 1 in total

    private static final String DEFAULT_SAVE_NAME = "dinhunter_sd";

    /**
     * The same snapshot name is used for loading and saving, so a save overwrites the snapshot
     * that the next load reads.
     */
    private final String mCurrentSaveName;

    /**
     * Set when a load attempt reaches a final outcome, success or failure, and never cleared;
     * saveGame refuses to run until it is true.
     */
    private boolean mInitialLoadFinished;

    /**
     * True from the start of a load until its result is reported; the load listeners also check it
     * so that a result is reported only once.
     */
    private boolean mLoadingSavegame;

    /**
     * A load requested before sign-in; processPendingRequests handles it ahead of any pending
     * save.
     */
    private boolean mPendingLoadRequested;

    /**
     * Holds at most one save requested before sign-in; a newer saveGame call replaces it.
     */
    private PendingSaveGame mPendingSaveGame;

    private boolean mSavingSaveGame;

    /**
     * Set by onGooglePlayGamesUserSignedIn and not cleared anywhere in this class.
     */
    private boolean mSignedIn;

    public GamesCloudManager(@NonNull final Managers managers) {
        super(managers);
        mCurrentSaveName = DEFAULT_SAVE_NAME;
    }

    /**
     * Opens the snapshot without creating it, letting Play Games resolve conflicts by keeping the
     * most recently modified version, then reads its bytes in a continuation. The caller must set
     * mLoadingSavegame to true first, or the complete listener discards the result.
     */
    private synchronized void loadFromSnapshot(final int retryCount) {
        Log.i(TAG, String.format("loadFromSnapshot: Retry count: %d.", retryCount));
        final DinHunterAndroid activity = mManagers.getMainActivity();
        if (activity == null) {
            // Without an activity there is no Play Games client; the load ends as a failure.
            mLoadingSavegame = false;
            mManagers.queueOnRenderThread(() ->
                    onLoadSnapshotFailed(FailureCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
            );
            return;
        }
        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        snapshotsClient.open(mCurrentSaveName, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(e -> {
                    // Listeners run after this method has returned, so they update the shared
                    // flags under the same monitor as the public methods.
                    synchronized (GamesCloudManager.this) {
                        Log.e(TAG, "loadFromSnapshot: Error while opening Snapshot.", e);

                        // With retryCount 0 and a limit of 0, 0 >= 0 holds, so the first open
                        // failure is final and is reported as snapshot-not-found.
                        if (retryCount >= MAX_SNAPSHOT_LOAD_RETRIES) {
                            mInitialLoadFinished = true;
                            // With this flag cleared, the complete listener below returns without
                            // reporting a second time.
                            mLoadingSavegame = false;
                            mManagers.queueOnRenderThread(() ->
                                    onLoadSnapshotFailed(FailureCodes.STATUS_SNAPSHOT_NOT_FOUND)
                            );
                        } else {
                            loadFromSnapshot(retryCount + 1);
                        }
                    }
                })
                .continueWith(task -> {
                    // A failed open becomes a successful continuation with a null result, so every
                    // failure path reaches the complete listener with null bytes.
                    final SnapshotsClient.DataOrConflict<Snapshot> result
                            = task.isSuccessful() ? task.getResult() : null;
                    if (result == null) {
                        return null;
                    } else {
                        // getData is null when the open yields a conflict rather than a snapshot.
                        final Snapshot snapshot = result.getData();
                        if (snapshot == null) {
                            return null;
                        }
                        try {
                            // readFully can throw an IOException; it is logged and mapped to null,
                            // which the complete listener reports as unavailable contents.
                            return snapshot.getSnapshotContents().readFully();
                        } catch (final Exception e) {
                            Log.e(TAG, "loadFromSnapshot: Error while reading Snapshot.", e);
                            return null;
                        } finally {
                            // A load writes nothing back, so the opened snapshot is released.
                            snapshotsClient.discardAndClose(snapshot);
                        }
                    }
                })
                .addOnCompleteListener(task -> {
                    synchronized (GamesCloudManager.this) {
                        if (!mLoadingSavegame) {
                            return;
                        }
                        // Marked finished even when no bytes arrived, so saveGame is allowed after
                        // a failed read.
                        mInitialLoadFinished = true;
                        final byte[] serializedData = task.isSuccessful() ? task.getResult() : null;
                        if (serializedData != null) {
                            // Decoded with the platform default charset, matching getBytes() in
                            // saveSnapshot, so the saved string comes back unchanged.
                            final String savedGame = new String(serializedData);
                            mLoadingSavegame = false;
                            mManagers.queueOnRenderThread(() -> onSnapshotLoaded(savedGame));
                        } else {
                            // Same single-attempt rule as the failure listener, but reported as
                            // contents-unavailable.
                            if (retryCount >= MAX_SNAPSHOT_LOAD_RETRIES) {
                                mLoadingSavegame = false;
                                mManagers.queueOnRenderThread(() ->
                                        onLoadSnapshotFailed(FailureCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
                                );
                            } else {
                                loadFromSnapshot(retryCount + 1);
                            }
                        }
                    }
                });
    }

    /**
     * Runs at most one queued request per call: a pending load is handled first, and a pending
     * save then stays queued. With cancelRequested the request is dropped and reported as needing
     * a reconnect. The method is not synchronized itself; its shown caller holds the monitor.
     * Unlike the public methods, it starts the load or save on the calling thread.
     */
    private void processPendingRequests(final boolean cancelRequested) {
        if (mPendingLoadRequested) {
            mPendingLoadRequested = false;
            if (cancelRequested) {
                mManagers.queueOnRenderThread(() ->
                        onLoadSnapshotFailed(FailureCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
                );
            } else {
                Log.i(TAG, "processPendingRequests: Pending load requested, trying to get savegame data");
                // Must be set before loading, because loadFromSnapshot's complete listener drops
                // results while it is false.
                mLoadingSavegame = true;
                loadFromSnapshot(0);
            }
        } else if (mPendingSaveGame != null) {
            if (cancelRequested) {
                mPendingSaveGame = null;
                mManagers.queueOnRenderThread(() ->
                        onSaveSnapshotFailed(FailureCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
                );
            } else {
                Log.i(TAG, "processPendingRequests: Pending save requested, trying to get savegame data");
                // Cleared before uploading so that a later sign-in does not upload the same save
                // again.
                final PendingSaveGame pendingSaveGame = mPendingSaveGame;
                mPendingSaveGame = null;
                mSavingSaveGame = true;
                saveSnapshot(pendingSaveGame, 0);
            }
        }
    }

    /**
     * Opens the snapshot, creating it if absent, then a chained task writes the content and
     * metadata and commits; the complete listener receives the commit's metadata, or null. The
     * caller must set mSavingSaveGame to true first, or the outcome is dropped.
     */
    private synchronized void saveSnapshot(final PendingSaveGame saveGame, final int retryCount) {
        Log.i(TAG, String.format("saveSnapshot: Retry count: %d.", retryCount));
        final DinHunterAndroid activity = mManagers.getMainActivity();
        if (activity == null) {
            // Without an activity there is no Play Games client; the save ends as a failure.
            mSavingSaveGame = false;
            mManagers.queueOnRenderThread(() ->
                    onSaveSnapshotFailed(FailureCodes.STATUS_CLIENT_RECONNECT_REQUIRED)
            );
            return;
        }
        final SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        final Task<SnapshotsClient.DataOrConflict<Snapshot>> opening =
                snapshotsClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
        // Registered on the open task; clearing mSavingSaveGame here makes the complete listener
        // skip, so an open failure is reported once, as creation-failed.
        opening.addOnFailureListener(e -> {
            synchronized (GamesCloudManager.this) {
                Log.e(TAG, "saveSnapshot: Error while opening/creating Snapshot.", e);

                if (retryCount < MAX_SNAPSHOT_SAVE_RETRIES) {
                    saveSnapshot(saveGame, retryCount + 1);
                } else {
                    mSavingSaveGame = false;

                    mManagers.queueOnRenderThread(() ->
                            onSaveSnapshotFailed(FailureCodes.STATUS_SNAPSHOT_CREATION_FAILED)
                    );
                }
            }
        }).continueWithTask(task -> {
            final SnapshotsClient.DataOrConflict<Snapshot> result =
                    task.isSuccessful() ? task.getResult() : null;
            // A failed open, or a conflict without data, leaves nothing to write; the chained task
            // then yields no metadata, and the complete listener reports a commit failure unless
            // this was already reported.
            if (result == null) {
                return null;
            } else {
                final Snapshot snapshot = result.getData();
                if (snapshot == null) {
                    return null;
                }
                final byte[] data = saveGame.saveGameContent.getBytes();
                // The cover image is always null here. The description gets a newline and the
                // current local time as Date.toString() prints it, and timePlayedMs is already in
                // milliseconds as built by saveGame.
                return writeSnapshotDataAndMeta(
                        snapshotsClient,
                        snapshot,
                        data,
                        null,
                        saveGame.description + "\n" + Calendar.getInstance().getTime(),
                        saveGame.timePlayedMs);
            }
        }).addOnCompleteListener(task -> {
            synchronized (GamesCloudManager.this) {
                // Skips outcomes that the failure listener has already reported.
                if (!mSavingSaveGame) {
                    return;
                }
                final SnapshotMetadata metadata =
                        task.isSuccessful() ? task.getResult() : null;
                if (metadata != null) {
                    mSavingSaveGame = false;
                    mManagers.queueOnRenderThread(this::onSnapshotSaved);
                } else {
                    if (retryCount < MAX_SNAPSHOT_SAVE_RETRIES) {
                        saveSnapshot(saveGame, retryCount + 1);
                    } else {
                        mSavingSaveGame = false;
                        mManagers.queueOnRenderThread(() ->
                                onSaveSnapshotFailed(FailureCodes.STATUS_SNAPSHOT_COMMIT_FAILED)
                        );
                    }
                }
            }
        });
    }

    /**
     * Writes the bytes into the opened snapshot, builds the metadata change and returns the
     * commitAndClose task, which resolves to the saved metadata. The snapshot is closed by that
     * call and must not be used afterwards.
     */
    private Task<SnapshotMetadata> writeSnapshotDataAndMeta(final SnapshotsClient snapshotsClient,
                                                            final Snapshot snapshot, final byte[] data, final Bitmap coverImage,
                                                            final String description, final long timePlayedMs) {
        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);
        // Create the change operation
        final SnapshotMetadataChange.Builder bldr =
                new SnapshotMetadataChange.Builder()
                        .setDescription(description);
        if (coverImage != null) {
            bldr.setCoverImage(coverImage);
        }
        // Zero or negative play time is not set in the change; for example, saveGame with
        // timePlayedSec 0 gives 0 ms and skips this step.
        if (timePlayedMs > 0) {
            bldr.setPlayedTimeMillis(timePlayedMs);
        }
        final SnapshotMetadataChange metadataChange = bldr.build();
        // Commit the operation
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    /**
     * A request made while a load is in flight fails at once with an internal error, called
     * directly on the caller's thread rather than through the render thread. Otherwise the load
     * starts on the UI thread when the user is signed in, or waits for
     * onGooglePlayGamesUserSignedIn.
     */
    public synchronized void loadSavedGame() {
        if (mLoadingSavegame) {
            onLoadSnapshotFailed(FailureCodes.STATUS_INTERNAL_ERROR);
        } else if (mSignedIn) {
            Log.i(TAG, "loadSavedGame: Requesting save game snapshot immediately.");
            mLoadingSavegame = true;
            mManagers.runOnUiThread(() -> loadFromSnapshot(0));
        } else {
            Log.i(TAG, "loadSavedGame: Queued pending save game load request.");
            mPendingLoadRequested = true;
        }
    }

    /**
     * Native callbacks implemented through JNI; each error is one of the FailureCodes.
     */
    public native void onLoadSnapshotFailed(@FailureCodes final int error);

    public native void onSaveSnapshotFailed(@FailureCodes final int error);

    /**
     * Passes false for cancelRequested, so the cancel branches of processPendingRequests are not
     * reached from here.
     */
    public synchronized void onGooglePlayGamesUserSignedIn() {
        mSignedIn = true;
        processPendingRequests(false);
    }

    public native void onSnapshotLoaded(@NonNull final String saveGameContent);

    public native void onSnapshotSaved();

    /**
     * Requires a finished load and no load or save in flight, or fails at once with an internal
     * error on the caller's thread. timePlayedSec is widened to long before multiplying: 3,000,000
     * s gives 3,000,000,000 ms, which would overflow an int.
     */
    public synchronized void saveGame(@NonNull final String saveGameContent,
                                      @NonNull final String description, final int timePlayedSec) {
        if (mPendingLoadRequested || mLoadingSavegame || !mInitialLoadFinished || mSavingSaveGame ) {
            Log.e(TAG, "saveGame: Cannot save game yet, must try load it first!");
            onSaveSnapshotFailed(FailureCodes.STATUS_INTERNAL_ERROR);
        } else {
            if (mSignedIn) {
                Log.i(TAG, "saveGame: Requesting save game uploading immediately.");
                final PendingSaveGame saveGame =
                        new PendingSaveGame(saveGameContent, description, (long) timePlayedSec * 1000);
                mSavingSaveGame = true;
                mManagers.runOnUiThread(() -> saveSnapshot(saveGame, 0));
            } else {
                Log.i(TAG, "saveGame: Queued pending save game for further uploading...");
                mPendingSaveGame = new PendingSaveGame(saveGameContent, description, (long) timePlayedSec * 1000);
            }
        }
    }

    /**
     * Immutable save request, passed unchanged through retries and through the pending slot.
     */
    private static final class PendingSaveGame {

        @NonNull
        public final String saveGameContent;

        @NonNull
        public final String description;

        public final long timePlayedMs;

        public PendingSaveGame(@NonNull final String saveGameContent, @NonNull final String description,
                               final long timePlayedMs) {
            this.saveGameContent = saveGameContent;
            this.description = description;
            this.timePlayedMs = timePlayedMs;
        }

    }

}
