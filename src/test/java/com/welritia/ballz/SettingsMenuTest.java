/*
 * Drives the dashboard's settings button, which opens and closes a small menu. The test checks
 * that the sound and music buttons appear and hide, that each toggle flips its PrefData flag and
 * swaps its button drawable, and that the music toggle stops and restarts the background
 * MediaPlayer. GameMusic's player is read by reflection.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.welritia.game_utils.GameMusic;
import com.welritia.game_utils.PrefData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The dashboard's settings menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @Test
    public void menuOpensClosesAndTogglesSoundAndMusic() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View setting = dash.findViewById(R.id.btnSetting);
        View sound = dash.findViewById(R.id.btnDasSnd);
        View music = dash.findViewById(R.id.btnDasMusic);
        View terms = dash.findViewById(R.id.btnDasTerms);

        Host.tap(setting);
        // An open menu shows sound and music, while the terms button stays invisible.
        assertEquals(View.VISIBLE, sound.getVisibility());
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(View.INVISIBLE, terms.getVisibility());
        Host.tap(setting);
        // The second tap hides the buttons only after 300 ms of idling.
        Host.idle(300);
        assertEquals(View.INVISIBLE, sound.getVisibility());
        assertEquals(View.INVISIBLE, music.getVisibility());

        // The test taps the settings button again before each toggle.
        Host.tap(setting);
        Host.tap(sound);
        assertFalse(PrefData.getSound());
        // getCreatedFromResId names the drawable resource behind the background, so the check
        // confirms the off icon.
        assertEquals(R.drawable.btn_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        Host.tap(setting);
        Host.tap(sound);
        assertTrue(PrefData.getSound());
        assertEquals(R.drawable.btn_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());

        // Background music is already playing once the dashboard is set up.
        assertTrue(playing());
        Host.tap(setting);
        Host.tap(music);
        assertFalse(PrefData.getBackgroundMusic());
        assertEquals(R.drawable.btn_music_off_1, shadowOf(music.getBackground()).getCreatedFromResId());
        assertFalse(playing());
        Host.tap(setting);
        Host.tap(music);
        assertTrue(PrefData.getBackgroundMusic());
        assertTrue(playing());
        // None of these taps may start another activity.
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    /**
     * bgMusicPlayer is private in GameMusic, so it is read by reflection from the singleton
     * GameMusic.inst.
     */
    private static boolean playing() throws ReflectiveOperationException {
        Field player = GameMusic.class.getDeclaredField("bgMusicPlayer");
        player.setAccessible(true);
        return ((MediaPlayer) player.get(GameMusic.inst)).isPlaying();
    }
}
