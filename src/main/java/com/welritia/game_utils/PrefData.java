/*
 * Stores the game's saved settings and progress, and stops or resumes music when activities pause
 * and resume. onCreate opens one private SharedPreferences file and keeps it and a single editor
 * in static fields, which every static getter and setter uses, so none of them work before
 * onCreate has run. It also registers activity lifecycle callbacks. On a pause, these stop all
 * music if the game is not on or the screen is locked, and set pausedByApp. The next resume uses
 * that flag to restart only the background music this class stopped.
 */
package com.welritia.game_utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.welritia.gdx_utils.logger;

public class PrefData extends MultiDexApplication {

    /**
     * Obtained in onCreate; its music member is what the lifecycle callbacks check and control.
     */
    private CommonClass commonClass;

    /**
     * Set only when stopMusicIfInactive stops the music and cleared by the next resume, so
     * background music is resumed once per stop and not on every resume.
     */
    private boolean pausedByApp = false;

    /**
     * Static and assigned only in onCreate; a static accessor called before then finds them null.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * A getter returns its default only when its key has never been written.
     */
    private static String
            newUserKey = "isNewUser", highScoreKey = "highScore", starKey = "star", gameDataKey = "gameData",
            soundKey = "sound", backMusicKey = "backMusic", adsKey = "ads", isRateKey = "is_rate";

    public static int width;
    public static int height;

    @Override
    public void onCreate() {
        super.onCreate();

        commonClass = CommonClass.getInst(this);

        // Every accessor below reads or writes this one file, and all setters share the editor
        // created next.
        prefs = getSharedPreferences("!bAlLz_!_GaMe_!_DaTa!", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {
                logger.e("PrefData","onActivityResumed called..........!");
                // A resume after a pause that left the music playing changes nothing here.
                if (pausedByApp){
                    pausedByApp = false;
                    commonClass.music.resumeBackgroundMusic();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            // One handler shared by all activities; clearing it first leaves only the latest
            // pause's checks pending.
            private final Handler musicHandler = new Handler(Looper.getMainLooper());
            @Override
            public void onActivityPaused(Activity activity)
            {
                logger.e("PrefData","onActivityPaused called..........!");

                // With no music object there is nothing to check, so no delayed checks are posted
                // either.
                if(commonClass.music != null){
                    // Checked at once and again after 300 ms and 600 ms, because the game or lock
                    // state may only change shortly after the pause. The delayed checks run on the
                    // main thread too.
                    stopMusicIfInactive();

                    try {
                        musicHandler.removeCallbacksAndMessages(null);

                        musicHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logger.e("PrefData","111111 LATE STOP CHECK...............!");
                                stopMusicIfInactive();
                            }
                        }, 300);

                        musicHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logger.e("PrefData","222222 LATE STOP CHECK...............!");
                                stopMusicIfInactive();
                            }
                        }, 600);
                    }
                    catch (Exception e){
                        logger.e("PrefData","ON PAUSE EXP ",e);
                    }
                }
            }


            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

    }

    /**
     * Called directly from onActivityPaused and again from the two delayed runnables. It stops all
     * music when the game is not on or the screen is locked, and records that in pausedByApp so
     * the next resume restarts background music.
     */
    private void stopMusicIfInactive() {

        logger.e("PrefData","game on = "+commonClass.music.gameIsOn()+"   locked = "
                +commonClass.music.isScreenLocked());

        if  (!commonClass.music.gameIsOn() || commonClass.music.isScreenLocked() ){
            pausedByApp = true;
            commonClass.music.stopAllMusic();
        }
    }

    public static void setIsNewUser(boolean isNewUser){
        // commit() writes synchronously on the calling thread, and every setter below does the
        // same; its boolean result is ignored.
        prefsEditor.putBoolean(newUserKey,isNewUser).commit();
    }
    public static boolean getIsNewUser(){
        // Reads true until setIsNewUser stores a value.
        return prefs.getBoolean(newUserKey,true);
    }

    public static void setHighScore(long score){
        prefsEditor.putLong(highScoreKey,score).commit();
    }
    public static long getHighScore(){
        return prefs.getLong(highScoreKey,0L);
    }

    public static void setStar(long stars){
        prefsEditor.putLong(starKey, stars).commit();
    }
    public static long getStar(){
        // A player who has never saved stars starts with 50.
        return prefs.getLong(starKey,50);
    }

    public static void setGameData(String data){
        prefsEditor.putString(gameDataKey,data).commit();
    }
    public static String getGameData(){
        // Returns an empty string when no game data has been saved.
        return prefs.getString(gameDataKey,"");
    }

    public static void setSound(boolean isSound){
        prefsEditor.putBoolean(soundKey,isSound).commit();
    }
    public static boolean getSound(){
        return prefs.getBoolean(soundKey,true);
    }

    public static void setBackgroundMusic(boolean isMusic){
        prefsEditor.putBoolean(backMusicKey,isMusic).commit();
    }
    public static boolean getBackgroundMusic(){
        return prefs.getBoolean(backMusicKey,true);
    }

    public static void setAds(boolean isShow){
        prefsEditor.putBoolean(adsKey,isShow).commit();
    }
    public static boolean getAds(){
        return prefs.getBoolean(adsKey,true);
    }

    public static void set_is_rate(boolean is_rate) {
        prefsEditor.putBoolean(isRateKey, is_rate).commit();
    }
    public static boolean get_is_rate() {
        return prefs.getBoolean(isRateKey, false);
    }

    public static void setisResumeFtime(boolean isfirst){
        // Key "ftime" is separate from "f_time" used by setFtime, so the two flags are stored
        // independently.
        prefsEditor.putBoolean("ftime",isfirst).commit();
    }

    public static boolean getisResumeFtime() {
        return prefs.getBoolean("ftime", false);
    }

    public static void setDeviceId(String deviceId) {
        prefsEditor.putString("macid", deviceId).commit();
    }

    public static String getDeviceId_2() {
        // Returns the fixed default string when no id has been stored.
        return prefs.getString("macid", "02:00:00:00:00:00");
    }

    public static void setGameopencnt(int open){
        prefsEditor.putInt("open",open).commit();
    }

    public static int getGameopencnt() {
        // Starts at 1, not 0, before anything is saved.
        return prefs.getInt("open", 1);
    }

    public static void setWinGamecnt(int wincnt){
        prefsEditor.putInt("wincnt",wincnt).commit();
    }
    public static int getWinGamecnt(){
        return prefs.getInt("wincnt",0);
    }

    public static void setFtime(boolean b){
        prefsEditor.putBoolean("f_time",b).commit();
    }

    public static boolean getFtime(){
       return prefs.getBoolean("f_time",false);
    }

    public static void setInsData(String data){
        prefsEditor.putString("Insdate",data).commit();
    }
    public static String getInsData(){
       // Returns a fixed default string when nothing has been stored under "Insdate".
       return prefs.getString("Insdate","01-01-2018");
    }


}
