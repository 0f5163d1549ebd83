/*
 * Keeps one shared MediaPlayer in a static field; init creates it from a raw resource and
 * MainActivity uses it for the music toggle. stop and the completion listener both release the
 * player and set the field to null, which the activity reads as music being off.
 */
package shiro.apk.and.obb.unpacker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ImageView;

public class MusicPlayer {
    public static MediaPlayer mediaPlayer;

    public static void init(Context context, int mp3ResourceId) {
        String mp3Path = "android.resource://" + context.getPackageName() + "/" + mp3ResourceId;

        mediaPlayer = MediaPlayer.create(context, Uri.parse(mp3Path));
    }

    /**
     * Requires init to have produced a player; when the track ends, the callback switches the
     * given icon to disabled.
     */
    public static void playMp3(final ImageView music) {
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            // the released player must not be used again
            mediaPlayer = null;

            music.setImageResource(R.drawable.disable);
        });
        mediaPlayer.start();
    }


    public static void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public static void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

}
