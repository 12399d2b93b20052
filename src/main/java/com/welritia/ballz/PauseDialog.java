package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.logger;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * A full-screen pause overlay dialog shown over the game.
 * <p>
 * Layout:
 *   - "Pause" title
 *   - Top divider line
 *   - Four stacked buttons: Continue | Sound | Music | Home
 */
public class PauseDialog extends Dialog implements View.OnTouchListener {

    // ── Helpers ────────────────────────────────────────────────────────────────
    private Context     context;
    private CommonClass commonClass;
    private int         baseValue;
    private int         itemWidth;
    private int         itemHeight;

    // ── Views ─────────────────────────────────────────────────────────────────
    private FrameLayout  centerFrame;
    private TextView     titleText;
    private ImageView    topLine;
    private Button       continueButton;
    private Button       soundButton;
    private Button       musicButton;
    private Button       homeButton;
    private LinearLayout buttonsLayout;

    // ── Touch state ───────────────────────────────────────────────────────────
    private boolean   cancelled     = false;
    private long      lastClickTime = 0;
    private Rect      touchBounds;

    // ──────────────────────────────────────────────────────────────────────────

    public PauseDialog(Context ctx) {
        super(ctx, R.style.ExtraTransparent); // full-screen transparent window
        this.context = ctx;

        // Not cancelable, so outside taps do nothing. Back is handled by onBackPressed below.
        setCancelable(false);
        setContentView(R.layout.pause_dialog);

        initHelpers();
        findAllViews();
        applyDynamicLayout();
        applyTextStyles();
        setAllTouchListeners();

        // Re-apply the decor view's system UI flags while the window is not focusable.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Writing back the decor view's current system UI flags while FLAG_NOT_FOCUSABLE is set,
        // then clearing the flag, leaves the window focusable so its buttons and the back key
        // reach it.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.e("PauseDialog", "Dialog onCreate Called.............!");
    }

    // ── initHelpers ──────────────────────────────────────────────────────────

    private void initHelpers() {
        commonClass = CommonClass.getInst(context);
        baseValue   = commonClass.getBaseValue();
    }

    // ── findAllViews ─────────────────────────────────────────────────────────

    private void findAllViews() {
        ConstraintLayout pauseMain = findViewById(R.id.pauseMain);
        centerFrame  = findViewById(R.id.frmPauseCenter);
        LinearLayout pauseContent = findViewById(R.id.llPauseContent);
        titleText    = findViewById(R.id.tvPauseTitle);
        topLine      = findViewById(R.id.ivPauseTopLine);
        continueButton      = findViewById(R.id.tvPauseContinue);
        soundButton  = findViewById(R.id.tvPauseSound);
        musicButton  = findViewById(R.id.tvPauseMusic);
        buttonsLayout = findViewById(R.id.llPauseButton);
        homeButton   = findViewById(R.id.tvPauseHome);
    }

    // ── applyDynamicLayout ───────────────────────────────────────────────────

    /**
     * Scales all view dimensions proportionally from the 1280-wide design
     * baseline:
     *   item_px = baseValue * original_designer_px / 1280
     */
    private void applyDynamicLayout() {
        commonClass.getMargin(40);

        // ── Top divider ───────────────────────────────────────────────────
        computeItemSize(500, 3);
        LinearLayout.LayoutParams topLineLp = (LinearLayout.LayoutParams) topLine.getLayoutParams();
        topLineLp.width  = itemWidth;
        topLineLp.height = itemHeight;
        topLineLp.topMargin = commonClass.getMargin(15);

        // ── Button sizes & gaps (design px → scaled) ──────────────────────
        int continueTopMargin = commonClass.getMargin(50);
        computeItemSize(524, 134);

        // Continue gets its own params because its top margin (50) differs from the gap used by
        // the other three buttons (20).
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        btnParams.topMargin = continueTopMargin;
        continueButton.setLayoutParams(btnParams);

        final int buttonGap = commonClass.getMargin(20);
        // One params instance is shared by Sound, Music and Home. Editing it later changes all
        // three.
        LinearLayout.LayoutParams sharedBtnParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        sharedBtnParams.topMargin = buttonGap;
        soundButton.setLayoutParams(sharedBtnParams);
        musicButton.setLayoutParams(sharedBtnParams); // same size, just different drawable
        homeButton.setLayoutParams(sharedBtnParams);
        // The cast requires the buttons' container to sit inside a LinearLayout.
        int buttonsTopMargin = commonClass.getMargin(40);
        ((LinearLayout.LayoutParams) buttonsLayout.getLayoutParams()).topMargin = buttonsTopMargin;
        int outerPad = commonClass.getMargin(50);
        // Only left padding is set, which moves each label's text to the right within its button.
        continueButton.setPadding(outerPad, 0, 0, 0);
        soundButton.setPadding(outerPad, 0, 0, 0);
        musicButton.setPadding(outerPad, 0, 0, 0);
        homeButton.setPadding(outerPad, 0, 0, 0);
    }

    // ── applyTextStyles ──────────────────────────────────────────────────────

    /**
     * Applies programmatic text sizes on the title and all button labels.
     */
    private void applyTextStyles() {
        commonClass.setTextSize(titleText, 25);
        commonClass.setTextSize(continueButton, 20);
        commonClass.setTextSize(soundButton, 20);
        commonClass.setTextSize(musicButton, 20);
        commonClass.setTextSize(homeButton, 20);
    }

    // ── setAllTouchListeners ──────────────────────────────────────────────────

    @SuppressLint("ClickableViewAccessibility")
    private void setAllTouchListeners() {
        continueButton.setOnTouchListener(this);
        soundButton.setOnTouchListener(this);
        musicButton.setOnTouchListener(this);
        homeButton.setOnTouchListener(this);
    }

    // ── onTouch ──────────────────────────────────────────────────────────────

    /**
     * Handles all touch events for the pause overlay.
     * <p>
     * DOWN - plays touchDown animation
     * UP   - plays touchUp animation, then routes:
     * <p>
     * continueButton → {@code dismiss()} + "gameContinue" message
     * soundButton    → toggle {@code PrefData.setSound},   update icon
     * musicButton    → toggle {@code PrefData.setBackgroundMusic}, update icon
     * homeButton     → {@code dismiss()} + "finish" message
     * <p>
     * MOVE - checks for cancellation by comparing touch point against touchBounds.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ── Debounce: block re-entrant taps within 500 ms ────────────────
        if ((SystemClock.elapsedRealtime() - lastClickTime) <= 500) {
            // Inside the 500 ms lockout the event is returned unhandled, and no animation or
            // action runs.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            cancelled = false;
            commonClass.touchDown(v);
            // The bounds are in the parent's coordinates. The MOVE branch converts touch points
            // the same way before comparing.
            touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The release animation and click sound run even when the gesture was cancelled.
            commonClass.touchUp(v);
            commonClass.music.buttonClick();

            if (cancelled) {
                logger.e("PauseDialog", "Cancelled.......!");
            } else {
                // ── Continue ──────────────────────────────────────────
                if (v == continueButton) {
                    dismiss();
                    // Without a handler the resume message is dropped, but the dialog is still
                    // dismissed.
                    if (AndroidLauncher.mHandler != null) {
                        // Resume: message the handler to continue the game
                        AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("gameContinue"));
                   }

                    // ── Toggle Sound ──────────────────────────────────────
                } else if (v == soundButton) {
                    // Flips the stored setting, then redraws both toggle backgrounds from the
                    // stored values.
                    PrefData.setSound(!PrefData.getSound());
                    updateToggleIcons();

                    // ── Toggle Music ──────────────────────────────────────
                } else if (v == musicButton) {
                    // Playback follows the newly stored value: off stops the background sound, on
                    // resumes it.
                    PrefData.setBackgroundMusic(!PrefData.getBackgroundMusic());
                    updateToggleIcons();
                    if (!PrefData.getBackgroundMusic()) {
                        commonClass.music.stopBackgroundSound();
                    } else {
                        commonClass.music.resumeBackgroundMusic();
                    }
                    // ── Home ──────────────────────────────────────────────
                } else if (v == homeButton) {
                    // These static flags are set before the finish message is queued, so they are
                    // already true when the handler processes it.
                    CommonClass.is_adshow = true;
                    CommonClass.is_rate = true;
                    dismiss();
                    if (AndroidLauncher.mHandler != null) {
                        AndroidLauncher.mHandler.sendMessage(
                                EventHandler.getNamedMessage("finish"));
                    }
                }
                // Stamped after every accepted UP, including the toggles, so rapid repeated
                // toggling is limited to one per 500 ms.
                lastClickTime = SystemClock.elapsedRealtime();
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Cancel if finger moves outside the tapped view's bounds
            if (!cancelled && touchBounds != null) {
                // View-local touch coordinates plus the view's left/top give parent coordinates,
                // comparable with touchBounds.
                if (!touchBounds.contains(
                        v.getLeft() + (int) event.getX(),
                        v.getTop()  + (int) event.getY())) {
                    cancelled = true;
                }
            }
        }
        // Consuming the events keeps MOVE and UP flowing to the same view for the rest of the
        // gesture.
        return true;
    }

    // ── computeItemSize ──────────────────────────────────────────────────────

    /**
     * Scales a design size relative to the 1280-wide baseline.
     *   result = baseValue × originalPx / 1280
     *
     * @param originalWidth  Width  in the 1280-wide design.
     * @param originalHeight Height in the 1280-wide design.
     */
    private void computeItemSize(int originalWidth, int originalHeight) {
        // With baseValue 1920, a 524-wide button becomes 1920*524/1280 = 786. originalWidth must
        // be non-zero because it divides below.
        itemWidth  = baseValue * originalWidth  / 1280;
        // For example, 786*134/524 = 201, so 524×134 scales to 786×201.
        itemHeight = itemWidth * originalHeight  / originalWidth; // maintain aspect ratio
    }

    // ── show ─────────────────────────────────────────────────────────────────

    /**
     * Shows the dialog, updates the toggle icons and plays the buttons'
     * ZoomIn entrance animation.
     */
    @Override
    public void show() {
        super.show();
        // Re-read on every show, since the settings may have changed while the dialog was hidden.
        updateToggleIcons();
        playEntryAnimation();
    }

    // ── updateToggleIcons ────────────────────────────────────────────────────

    /**
     * Updates the Sound and Music button background drawables based on
     * current {@code PrefData} values.
     * <p>
     * Sound ON   → R.drawable.btn_sound_on_1
     * Sound OFF  → R.drawable.btn_sound_off_1
     * Music ON   → R.drawable.btn_music_on
     * Music OFF  → R.drawable.btn_music_off
     */
    private void updateToggleIcons() {
        if (PrefData.getSound()) {
            soundButton.setBackgroundResource(R.drawable.btn_sound_on_1);
        } else {
            soundButton.setBackgroundResource(R.drawable.btn_sound_off_1);
        }

        if (PrefData.getBackgroundMusic()) {
            musicButton.setBackgroundResource(R.drawable.btn_music_on);
        } else {
            musicButton.setBackgroundResource(R.drawable.btn_music_off);
        }
    }

    // ── playEntryAnimation ───────────────────────────────────────────────────

    private void playEntryAnimation() {
        final int duration = CommonClass.buttonLoadDuration;

        // Hidden before the 150 ms wait, so buttons don't appear at full size before zooming in.
        continueButton.setVisibility(View.INVISIBLE);
        soundButton.setVisibility(View.INVISIBLE);
        musicButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn).duration(duration).playOn(continueButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration / 4).playOn(soundButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration / 3).playOn(musicButton);
                // The four starts are staggered at 0, d/4, d/3 and d/2. For d = 400 ms that is 0,
                // 100, 133 and 200 ms.
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration / 2).playOn(homeButton);

                showAfterDelay(0,              continueButton);
                showAfterDelay(duration / 4,   soundButton);
                showAfterDelay(duration / 3,   musicButton);
                showAfterDelay(duration / 2,   homeButton);
            }
        }, 150);
    }

    // ── showAfterDelay ───────────────────────────────────────────────────────

    private void showAfterDelay(int delay, final View target) {
        // Visibility flips 50 ms after each button's scheduled ZoomIn start.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.setVisibility(View.VISIBLE);
            }
        }, delay + 50);
    }

    // ── Back-press handler ───────────────────────────────────────────────────

    /**
     * Back press is treated the same as tapping Continue.
     */
    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the superclass call does not close it. The
        // explicit dismiss does.
        super.onBackPressed();
        dismiss();
        // Sends the same resume message as the Continue button, so back behaves like Continue.
        if (AndroidLauncher.mHandler != null) {
            AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("gameContinue"));
        }
    }

}
