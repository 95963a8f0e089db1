/*
 * Keeps at most one MediaPlayer for the app in static fields, together with the listener of the
 * clip started last. startAndPlayMediaPlayer releases any earlier player, prepares the new one
 * synchronously, reports its length, seeks and starts it, then posts a main-thread runnable that
 * reports the position every 100 ms while it plays. Pausing and releasing remove that runnable,
 * and a completion removes it and calls the clip's listener.
 */
package com.pritario.app.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/* One shared player for chat audio; positions and lengths in milliseconds */
public class MediaPlayerUtils {

    private static final int UPDATE_MS = 100;
    private static MediaPlayer mediaPlayer;
    private static Listener listener;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while isPlaying() holds, so a pause, release or end of the clip stops
     * the chain on its next run even if the callback was not removed.
     */
    private static final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                listener.onAudioUpdate(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, UPDATE_MS);
            }
        }
    };

    public interface Listener {
        void onAudioComplete();

        void onAudioUpdate(int currentMs);

        void onTotalLength(int totalMs);
    }

    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static void pauseMediaPlayer() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progress);
    }

    public static void releaseMediaPlayer() {
        handler.removeCallbacks(progress);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled so isPlaying and applySeekBarValue treat the player as absent instead of
            // calling into a released one.
            mediaPlayer = null;
        }
    }

    public static void applySeekBarValue(int ms) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(ms);
        }
    }

    /* Stops any other clip, then plays uri from startMs, reporting its length, progress and end */
    public static void startAndPlayMediaPlayer(Context context, Uri uri, Listener audioListener, int startMs) throws IOException {
        // Releasing first ends the earlier clip and its ticks before the listener is replaced, so
        // old progress never reaches the new listener.
        releaseMediaPlayer();
        listener = audioListener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepare();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progress);
                audioListener.onAudioComplete();
            }
        });
        // The length is reported before start, so a seek bar can take its maximum (say 42000 ms)
        // before the first position update arrives.
        audioListener.onTotalLength(mediaPlayer.getDuration());
        mediaPlayer.seekTo(startMs);
        mediaPlayer.start();
        handler.post(progress);
    }
}
