/*
 * Stand-in for FMOD's Java side (org.fmod.FMOD): it keeps the context between init and close and
 * answers from the device's package manager features and AudioManager properties.
 */
package org.fmod;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

public class FMOD {

    private static Context context;

    public static void init(Context context_) {
        context = context_.getApplicationContext();
    }

    public static void close() {
        context = null;
    }

    public static boolean supportsLowLatency() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
    }

    public static boolean proAudioFlag() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
    }

    public static int getOutputSampleRate() {
        return audioProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
    }

    public static int getOutputBlockSize() {
        return audioProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
    }

    public static boolean isBluetoothOn() {
        AudioManager audioManager = audioManager();
        return audioManager != null && (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn());
    }

    private static AudioManager audioManager() {
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static int audioProperty(String name) {
        AudioManager audioManager = audioManager();
        String value = audioManager == null ? null : audioManager.getProperty(name);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
