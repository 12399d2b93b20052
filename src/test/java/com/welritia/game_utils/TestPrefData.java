package com.welritia.game_utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.welritia.ballz.DashboardActivity;
import com.welritia.ballz.SplashActivity;
import com.welritia.gdx_utils.GdxHelper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

/**
 * The application under Robolectric (robolectric.properties names it): before PrefData starts, the host provides what a
 * device would, namely playable media for MediaPlayer.create and the app's task on top for GameMusic.gameIsOn, and the
 * singletons left by an earlier test in the same sandbox are dropped.
 */
public class TestPrefData extends PrefData {
    @Override
    public void onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        setTopPackage(getPackageName());
        try {
            CommonClass.inst = null;
            java.lang.reflect.Field music = GameMusic.class.getDeclaredField("inst");
            music.setAccessible(true);
            music.set(null, null);
            java.lang.reflect.Field ads = AdsClass.class.getDeclaredField("sharedInstance");
            ads.setAccessible(true);
            ads.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        DashboardActivity.handler = null;
        DashboardActivity.isGameStarted = false;
        // The board's mode flags are statics of the sandbox's classes: a bot-mode test must not leave its mode on.
        GdxHelper.botMode = false;
        GdxHelper.twoPlayer = false;
        super.onCreate();
    }

    /** Puts the given package's task on top, as the launcher does when the user switches apps. */
    public void setTopPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, SplashActivity.class.getName());
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
