/*
 * Loads nine effects once in the constructor, each from sounds/<name>.wav (e.g.
 * sounds/ball_touch.wav), and keeps them for the object's life. Each public method passes its own
 * sound to play. releaseAll disposes all nine, after which none of the methods may be called.
 */
package com.welritia.game_utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

/**
 * In-game sound effects through libGDX's audio, loaded from assets/sounds. Must be made inside the
 * game's create(), once Gdx.audio exists. An effect plays only while the sound setting is on.
 */
public class PlaySound {

    private final Sound ballTouch, otherPower, powerCollect, powerRowCol, powerKill,
            removeBricks, allClear, buttonClick, powerFire;

    public PlaySound() {
        ballTouch = load("ball_touch");
        otherPower = load("other_power");
        powerCollect = load("power_collect");
        powerRowCol = load("power_row_col");
        powerKill = load("power_kill");
        removeBricks = load("remove_bricks");
        allClear = load("all_clear");
        buttonClick = load("button_click");
        powerFire = load("power_fire");
    }

    private static Sound load(String name) {
        return Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav"));
    }

    private static void play(Sound sound) {
        // The sound setting is read on every call, so switching it off silences the next effect
        // without reloading anything.
        if (PrefData.getSound()) {
            sound.play();
        }
    }

    public void ballTouch() {
        play(ballTouch);
    }

    public void otherPower() {
        play(otherPower);
    }

    public void powerCollect() {
        play(powerCollect);
    }

    public void powerRowCol() {
        play(powerRowCol);
    }

    public void powerKill() {
        play(powerKill);
    }

    public void removeBricks() {
        play(removeBricks);
    }

    public void allClear() {
        play(allClear);
    }

    public void buttonClick() {
        play(buttonClick);
    }

    public void powerFire() {
        play(powerFire);
    }

    /**
     * Disposes the same nine sounds the constructor loads; a sound added to the fields must be
     * added here too.
     */
    public void releaseAll() {
        for (Sound sound : new Sound[]{ballTouch, otherPower, powerCollect, powerRowCol, powerKill,
                removeBricks, allClear, buttonClick, powerFire}) {
            sound.dispose();
        }
    }
}
