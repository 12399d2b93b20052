/*
 * Checks the music and sound rules that GameMusic follows. Background music keeps playing through
 * a plain pause. It stops once another app's task is on top at the delayed checks, or at once if
 * the screen is locked, and it restarts on resume. The click and star-cut effects play only while
 * the sound setting is on. Both players are read by reflection from the GameMusic singleton.
 */
package com.welritia.game_utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.welritia.ballz.DashboardActivity;
import com.welritia.ballz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;

/** The Application stops and resumes the music; the effects follow the sound setting. */
@RunWith(RobolectricTestRunner.class)
public class MusicAndSoundTest {

    @Test
    public void musicStopsWhenAppLeavesOrScreenLocksAndResumesOnReturn() throws Exception {
        ActivityController<DashboardActivity> dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The application is TestPrefData, which can put any package's task on top.
        TestPrefData app = (TestPrefData) RuntimeEnvironment.getApplication();
        assertTrue(player().isPlaying());

        dash.pause(); // the other app comes on top just after the pause: the late checks stop the music
        assertTrue(player().isPlaying());
        app.setTopPackage("com.other.app");
        // The 900 ms of idling gives the delayed checks time to see the other package on top and
        // stop the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(player().isPlaying());
        // The app's own task goes back on top before resume, or the music would stay off.
        app.setTopPackage(app.getPackageName());
        dash.resume();
        assertTrue(player().isPlaying());

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode is how the keyguard reports a locked screen, and it stops the
        // music at pause with no delay.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        dash.pause();
        assertFalse(player().isPlaying());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        dash.resume();
        assertTrue(player().isPlaying());
    }

    @Test
    public void clickAndStarCutFollowTheSoundSetting() throws Exception {
        Field field = GameMusic.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // The shadow of GameMusic's private SoundPool records which resources were played.
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(GameMusic.inst));

        GameMusic.inst.buttonClick();
        GameMusic.inst.starCut();
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        assertTrue(pool.wasResourcePlayed(R.raw.star_cut));

        // Clearing the record makes the next checks see only plays made with sound off.
        pool.clearPlayed();
        PrefData.setSound(false);
        GameMusic.inst.buttonClick();
        GameMusic.inst.starCut();
        assertFalse(pool.wasResourcePlayed(R.raw.click));
        assertFalse(pool.wasResourcePlayed(R.raw.star_cut));
    }

    private static MediaPlayer player() throws ReflectiveOperationException {
        Field field = GameMusic.class.getDeclaredField("bgMusicPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(GameMusic.inst);
    }
}
