/*
 * Plays looping background music through a MediaPlayer and short click and star effects through a
 * SoundPool, all reached through one instance from getInst. Playback depends on the PrefData music
 * or sound switches, and most of it also needs an unlocked screen with the app's task on top.
 * Pausing or stopping records the playback position, and resumeBackgroundMusic seeks back to it.
 * releaseAll frees both players and clears inst, so the next getInst builds a fresh instance.
 */
package com.welritia.game_utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.welritia.ballz.R;
import com.welritia.gdx_utils.logger;

import java.util.List;

public class GameMusic {

    public static GameMusic inst;
    private Context context;

    private MediaPlayer bgMusicPlayer;
    private SoundPool soundPool;
    /**
     * Playback position in milliseconds, saved on pause or stop and restored on resume.
     */
    private int savedPosition = 0;

    private int clickSoundId, starCutSoundId;
    /**
     * Replaced in the constructor by the current music stream volume divided by its maximum, for
     * example 7/15 is about 0.47. It is read once and used for both channels of every effect.
     */
    private float volume = 0.99f;

    public static GameMusic getInst(final Context context) {
        if (inst == null) {
            logger.e("GameMusic", "GameMusic's New Instance Created");
            inst = new GameMusic(context);
        }
        return inst;
    }

    private GameMusic(Context context) {
        try {
            this.context = context;

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Any failure in this setup is caught and logged, which can leave bgMusicPlayer or
            // soundPool null; the other methods check for null before using them.
            volume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // MediaPlayer.create returns a prepared player, or null on failure.
            bgMusicPlayer = MediaPlayer.create(this.context, R.raw.bkg_music);

            // Allows up to 10 effects at once on the music stream. load returns the sound ids
            // right away, which play later takes.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            clickSoundId = soundPool.load(this.context, R.raw.click, 1);
            starCutSoundId = soundPool.load(this.context, R.raw.star_cut, 1);

        } catch (Exception e) {
            logger.e("GameMusic", "Constructor == EXP == " + e);
            e.printStackTrace();
        }
    }

    public void releaseAll() {
        try {
            if (bgMusicPlayer != null) {
                bgMusicPlayer.release();
            }

            if (soundPool != null) {
                soundPool.release();
            }

            // Clearing inst makes getInst construct new players; the released ones here must not
            // be used again.
            inst = null;
        } catch (Exception e) {
            logger.e("GameMusic", "RELEASE ALL " + e);
            e.printStackTrace();
        }
    }

    public void stopAllMusic() {
        try {
            stopBackgroundSound();
        } catch (Exception e) {
            logger.e("GameMusic", "stopAllMusic", e);
        }
    }

    public boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return (myKM != null && myKM.inKeyguardRestrictedInputMode());
    }

    /**
     * True only when the top activity of the first running task belongs to this app's package.
     */
    public boolean gameIsOn() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        if (taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    private void createBackgroundPlayer() {
        if (bgMusicPlayer == null) {
            bgMusicPlayer = MediaPlayer.create(context, R.raw.bkg_music);
        }
    }

    public void startBackgroundMusic() {
        logger.e("GameMusic", "startBackgroundMusic called...........!");
        // Music starts only when a player exists, music is enabled, the screen is unlocked and the
        // app is on top; looping is set so the track repeats.
        if (bgMusicPlayer != null && PrefData.getBackgroundMusic() && !isScreenLocked() && gameIsOn()) {
            createBackgroundPlayer();
            bgMusicPlayer.start();
            bgMusicPlayer.setLooping(true);
        }
    }

    public void pauseBackgroundMusic() {
        try {
            if (bgMusicPlayer != null) {
                bgMusicPlayer.pause();
                // The position is read after pausing so resumeBackgroundMusic restarts from the
                // same point.
                savedPosition = bgMusicPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            logger.e("GameMusic", "pauseBackgroundMusic", e);
        }
    }

    public void resumeBackgroundMusic() {
        if (bgMusicPlayer != null && PrefData.getBackgroundMusic()) {
            try {
                // A failed seek is only printed; start is still attempted from the player's
                // current position.
                bgMusicPlayer.seekTo(savedPosition);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            bgMusicPlayer.start();
        }
    }

    public void stopBackgroundSound() {
        try {
            if (bgMusicPlayer != null && bgMusicPlayer.isPlaying()) {
                // Pauses repeatedly until the player reports it is no longer playing, then saves
                // the position for a later resume.
                do {
                    bgMusicPlayer.pause();
                    logger.e("GameMusic", "Stopping sound................!");
                } while (bgMusicPlayer.isPlaying());
                savedPosition = bgMusicPlayer.getCurrentPosition();
            }
        } catch (Exception e) {

            logger.e("GameMusic", "stopBackgroundSound", e);
        }
    }

    public void buttonClick() {
        try {
            if (PrefData.getSound() && soundPool != null && gameIsOn() && !isScreenLocked()) {
                // Plays the click once at the stored volume on both channels, with priority 1, no
                // loop (0) and normal rate (1.0).
                soundPool.play(clickSoundId, volume, volume, 1, 0, 1.0f);
            }
        } catch (Exception e) {
            logger.e("GameMusic", "buttonClick", e);
        }
    }

    public void starCut() {
        try {
            if (PrefData.getSound() && soundPool != null && gameIsOn() && !isScreenLocked()) {
                // Same play settings as the click, using the star-cut sound.
                soundPool.play(starCutSoundId, volume, volume, 1, 0, 1.0f);
            }
        } catch (Exception e) {
            logger.e("GameMusic", "starCut", e);
        }
    }

}
