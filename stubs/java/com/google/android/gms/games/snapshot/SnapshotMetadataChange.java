/*
 * Stand-in for a Play Games snapshot metadata change and its builder.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {

    /**
     * These values are public fields here, while the Play Games class exposes them through getters
     * such as getDescription and getPlayedTimeMillis.
     */
    public final String description;
    public final Bitmap coverImage;
    public final long playedTimeMillis;

    private SnapshotMetadataChange(Builder builder) {
        description = builder.description;
        coverImage = builder.coverImage;
        playedTimeMillis = builder.playedTimeMillis;
    }

    public static final class Builder {

        private String description;
        private Bitmap coverImage;
        private long playedTimeMillis;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(this);
        }
    }
}
