/*
 * Plays a downloaded sound file through a new MediaPlayer for each call and releases each player
 * when its playback completes.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * Plays the SDK's downloaded sounds.
 */
public class SdkSoundManager {

    private static final String TAG = SdkSoundManager.class.getSimpleName();

    /**
     * Plays the sound file once. Nothing is played when the file has not been downloaded.
     */
    public static void playSound(Context context, String filePath) {
        File soundFile = new File(filePath);
        // A missing file returns silently, with no log.
        if (!soundFile.exists()) {
            return;
        }
        try {
            // create returns null when the file cannot be prepared, and then nothing plays.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, Uri.fromFile(soundFile));
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // Releasing on completion frees the player, and since each call has its
                        // own player, sounds can overlap.
                        player.release();
                    }
                });
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            SDKLogger.printErrorLog(TAG, "Error when trying to play sound: " + ex.getMessage());
        }
    }
}
