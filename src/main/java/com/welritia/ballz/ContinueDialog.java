/*
 * A transparent dialog that the player cannot cancel, offering three choices: spend stars to
 * continue the current game, restart it, or leave it. The constructor loads the shared
 * CommonClass, finds the views, scales their sizes from baseValue, sets the text sizes and
 * attaches this object as the touch listener. One onTouch serves both the dialog's own buttons and
 * the buttons of each GameAlert it creates, because every alert is given this dialog as its
 * listener. Choices reach the game as named messages on AndroidLauncher.mHandler ("starLife",
 * "reStart", "gameOver"). The public data field must hold the JSON sent with "gameOver" before the
 * leave confirmation is accepted.
 */
package com.welritia.ballz;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.logger;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.plattysoft.leonids.ParticleSystem;

import org.json.JSONObject;

public class ContinueDialog extends Dialog implements View.OnTouchListener {
    /**
     * Later cast to Activity for isFinishing() and ParticleSystem, so the dialog must be built
     * with an Activity context.
     */
    private Context context;

    private CommonClass common;

    private ConstraintLayout rootLayout, centerContainer, leaveButton, restartButton, continueButton;

    private TextView titleText, starText, leaveLabel, restartLabel, continueLabel, continueCostText;

    private LinearLayout starInfo;

    private ImageView closeIcon, topLine, starInfoIcon;
    /**
     * width and height are outputs of computeScaledSize and are read right after each call;
     * baseValue is the reference size taken from CommonClass.
     */
    private int width, height, baseValue;

    /**
     * Bounds of the pressed view in its parent's coordinates, captured on ACTION_DOWN so that
     * ACTION_MOVE can detect the finger leaving the view.
     */
    private Rect touchBounds;
    /**
     * Set once the finger drags outside touchBounds; the following ACTION_UP then only logs and
     * performs no action.
     */
    private boolean cancelled = false;

    /**
     * Only the most recently created alert's buttons are recognized in onTouch, since presses are
     * matched against this reference.
     */
    private GameAlert alert;
    /**
     * JSON text parsed when the leave confirmation's Yes is pressed; if it is empty or not valid
     * JSON, the exception is caught and logged and no "gameOver" message is sent, though both
     * dialogs are still closed.
     */
    public String data = "";

    /**
     * Touches are ignored until 500 ms after this time; it is set into the future to block input
     * while a sequence is running.
     */
    private long lastTouchTime = 0;

    /**
     * The order of the setup calls matters: the layout must be set before findViews, and
     * loadCommon must run before applyLayoutMargins because that method reads baseValue.
     */
    ContinueDialog(Context context) {
        super(context, R.style.ExtraTransparent);
        this.context = context;
        setCancelable(false);
        setContentView(R.layout.continue_dialog);
        loadCommon();
        findViews();
        applyLayoutMargins();
        applyTextSizes();
        registerListeners();
        logger.e("<<<<<<", "contine dialog open");
        // The system UI visibility is reapplied while the window cannot take focus, then
        // FLAG_NOT_FOCUSABLE is cleared so the dialog can take focus again. show() repeats this
        // sequence.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Fetches the shared CommonClass instance and the base dimension from which every scaled size
     * here is computed.
     */
    private void loadCommon() {
        common = CommonClass.getInst(context);
        baseValue = common.getBaseValue();
    }

    private void findViews() {
        rootLayout = findViewById(R.id.continueMain);
        centerContainer = findViewById(R.id.clContCenter);
        leaveButton = findViewById(R.id.clContBtn4);
        leaveLabel = findViewById(R.id.tvContBtn41);
        restartButton = findViewById(R.id.clContBtn3);
        restartLabel = findViewById(R.id.tvContBtn31);
        continueButton = findViewById(R.id.clContBtn2);
        continueCostText = findViewById(R.id.tvContBtn22);
        continueLabel = findViewById(R.id.tvContBtn21);
        starInfo = findViewById(R.id.llContStarInfo);
        starInfoIcon = findViewById(R.id.ivContStarInfoIcn);
        starText = findViewById(R.id.tvContStar1);
        closeIcon = findViewById(R.id.ivContClose);
        topLine = findViewById(R.id.ivContTopLine);
        titleText = findViewById(R.id.tvContTitle);
    }

    /**
     * Layout params are edited in place before the dialog is first shown, so the first layout pass
     * uses the new sizes and margins.
     */
    private void applyLayoutMargins() {
        ConstraintLayout.LayoutParams layoutParams;
        // titleText
        int margin = common.getMargin(20);
        layoutParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        layoutParams.topMargin = common.getMargin(10);
        // topLine
        computeScaledSize(500, 3);
        layoutParams = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // topLine
        layoutParams.topMargin = common.getMargin(15);
        // closeIcon
        computeScaledSize(90, 90);
        layoutParams = (ConstraintLayout.LayoutParams) closeIcon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // starInfo
        layoutParams = (ConstraintLayout.LayoutParams) starInfo.getLayoutParams();
        layoutParams.topMargin = common.getMargin(60);

        // starInfoIcon
        computeScaledSize(50, 50);
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) starInfoIcon.getLayoutParams();
        layoutParams1.width = width;
        layoutParams1.height = height;
        // continueButton
        computeScaledSize(500, 140);
        layoutParams = (ConstraintLayout.LayoutParams) continueButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = common.getMargin(15);

        //continueLabel
        layoutParams = (ConstraintLayout.LayoutParams) continueLabel.getLayoutParams();
        layoutParams.leftMargin = common.getMargin(60);
        //continueCostText
        layoutParams = (ConstraintLayout.LayoutParams) continueCostText.getLayoutParams();
        layoutParams.rightMargin = common.getMargin(120);

        //restartButton
        layoutParams = (ConstraintLayout.LayoutParams) restartButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = common.getMargin(15);

        //restartLabel
        layoutParams = (ConstraintLayout.LayoutParams) restartLabel.getLayoutParams();
        layoutParams.leftMargin = common.getMargin(60);
        //leaveButton
        layoutParams = (ConstraintLayout.LayoutParams) leaveButton.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.topMargin = common.getMargin(15);

        //leaveLabel
        layoutParams = (ConstraintLayout.LayoutParams) leaveLabel.getLayoutParams();
        layoutParams.leftMargin = common.getMargin(60);

    }

    /**
     * Scales a design size to the base value and keeps the aspect ratio. For example, with
     * baseValue 1080, wd 500 and ht 140, width = 540000 / 1280 = 421 and height = 421 * 140 / 500
     * = 117 (both truncated by integer division).
     */
    private void computeScaledSize(int wd, int ht) {
        width = baseValue * wd / 1280;
        height = width * ht / wd;
    }

    private void applyTextSizes() {
        common.setTextSize(titleText, 25);
        common.setTextSize(starText, 24);
        common.setTextSize(continueLabel, 18);
        common.setTextSize(continueCostText, 18);
        common.setTextSize(restartLabel, 18);
        common.setTextSize(leaveLabel, 18);
    }

    private void registerListeners() {
        continueButton.setOnTouchListener(this);
        restartButton.setOnTouchListener(this);
        leaveButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false for a debounced ACTION_DOWN leaves the gesture unconsumed, so the rest
        // of that gesture is not delivered to this listener.
        if (SystemClock.elapsedRealtime() - lastTouchTime <= 500)
            return false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            cancelled = false;
            common.touchDown(view);
            // getLeft/getTop/getRight/getBottom are relative to the parent, so the rectangle is in
            // parent coordinates.
            touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            common.touchUp(view);
            common.music.buttonClick();
            if (cancelled)
                logger.e("ContinueDialog", "Cancelled.......!");
            else {
                common.touchUp(view);
                lastTouchTime = SystemClock.elapsedRealtime() + 10;
                if (view == continueButton) {
                    long curStar = PrefData.getStar();
                    // Continuing costs two stars, and continueCostText always shows "2" to match.
                    if (curStar >= GdxHelper.startToCut) {     // Take life by Star
                       // This blocks input for the whole 1500 ms sequence plus the 500 ms debounce
                       // window, so the button cannot be pressed again mid-sequence.
                       lastTouchTime = SystemClock.elapsedRealtime() + 1700;
                        logger.e("ContinueDialog", "Before star = " + PrefData.getStar());
                        // ValueAnimator.ofInt takes int values, so the long balance is narrowed
                        // for the count-down animation.
                        int cur = (int) curStar;
                        addStarAnimation(true,
                                cur,
                                cur - GdxHelper.startToCut
                        );
                        // The new balance is saved immediately; only the sound, the game message
                        // and the dismissal are delayed.
                        PrefData.setStar(curStar - GdxHelper.startToCut);

                        // The 400 ms delay matches the 400 ms count-down in addStarAnimation, so
                        // the sound plays as the particle burst starts.
                        new Handler().postDelayed(new Runnable() {          // Life Deduction sound
                            @Override
                            public void run() {
                                common.music.starCut();
                            }
                        }, 400);
                        // The dialog stays open for 1500 ms, the lifetime of each star particle,
                        // before it notifies the game and dismisses itself.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                logger.e("ContinueDialog", "After star = " + PrefData.getStar());
                                // Sending msg to GDX
                                if (AndroidLauncher.mHandler != null) {
                                    AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("starLife"));
                                }
                                dismiss();
                            }
                        }, 1500);
                    } else {
                        // A one-button alert shows only OK; its press comes back to this onTouch,
                        // which closes the alert.
                        alert = new GameAlert(context, this, 1, "You haven't sufficient star to continue the game.");
                        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        // An alert is not shown for an Activity that is already finishing, since
                        // adding a window for it would fail.
                        if (!((Activity) context).isFinishing())
                            alert.show();
                        logger.e("ContinueDialog", "Insufficient star........!");
                    }
                } else if (view == leaveButton) {
                    // Close game press
                    CommonClass.is_Rate_us_show = true;
                    // Both static flags are set as soon as leave is pressed, so they stay set even
                    // if the player then answers No.
                    CommonClass.is_rate = true;
                    // A two-button (Yes/No) alert; Yes is handled below by closing both dialogs
                    // and sending "gameOver" with data.
                    alert = new GameAlert(context, this, 2, "Are you sure to leave this game?");
                    alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    if (!((Activity) context).isFinishing())
                        alert.show();
                } else if (view == restartButton) {
                    // Restart press
                    if (AndroidLauncher.mHandler != null) {
                        // The restart request is sent first, then the dialog closes, and
                        // lastTouchTime blocks further taps for 1500 ms plus the debounce window.
                        AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage("reStart"));
                    }
                    dismiss(); lastTouchTime = SystemClock.elapsedRealtime() + 1500;
                } else if (alert != null) {
                    if (view == alert.btnAlertYes) {
                        // The alert is closed before this dialog and before the game is told the
                        // game is over.
                        alert.close();
                        dismiss();
                        if (AndroidLauncher.mHandler != null) {
                            try {
                                AndroidLauncher.mHandler.sendMessage(EventHandler.getNamedMessage(new JSONObject(data), "gameOver"));
                            } catch (Exception e) {
                                logger.e("ContinueDialog", "Continue Dialog exception...! ", e);
                            }
                        }
                    } else if (view == alert.btnAlertNo)
                        alert.close();
                    else if (view == alert.btnAlertOk) {
                        alert.close();
                    }
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!cancelled) {
                // Event coordinates are relative to the view, so adding getLeft/getTop maps them
                // into the parent coordinates of touchBounds. For example, on a button with left
                // 100, a touch at x = -5 maps to 95, which is outside the bounds, so the press is
                // cancelled.
                if (touchBounds != null && !touchBounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    cancelled = true;
                }
            }
        }
        // Consuming every event keeps the rest of the gesture (MOVE, UP) coming to this listener.
        return true;
    }

    @Override
    public void show() {
        // Each time the dialog is shown, the focus-flag sequence is applied to the visible window,
        // the buttons zoom in again and the star text is reloaded from PrefData.
        super.show();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        playEntranceAnimations();
        refreshStar();
    }

    @SuppressLint("SetTextI18n")
    public void refreshStar() {
        // Html.fromHtml renders the formatted balance in yellow.
        String string = "You have <font color=yellow>" + MyNumFormatter.getFormatted(PrefData.getStar()) + "</font>";
        starText.setText(Html.fromHtml(string));
        continueCostText.setText("2");
    }

    /**
     * Counts the star label from fromV to toV over 400 ms. When withBurst is true, a burst of up to
     * 20 star particles, each living 1500 ms, is emitted from starText inside centerContainer.
     */
    public void addStarAnimation(final boolean withBurst, int fromV, final int toV) {
        ValueAnimator va = ValueAnimator.ofInt(fromV, toV);
        va.setDuration(400);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String string = "You have &nbsp;<font color=#ffff00>" + animation.getAnimatedValue().toString() + "</font>&nbsp;";
                starText.setText(Html.fromHtml(string));
                if (withBurst) {
                    // The burst fires on the frame where the animated value equals toV, normally
                    // the final one, so it follows the count-down.
                    if (Integer.valueOf(animation.getAnimatedValue().toString()) == toV) {
                        new ParticleSystem((Activity) context, 20, R.drawable.ic_star, 1500)
                                .setSpeedRange(0.1f, 0.3f)
                                .setScaleRange(0.1f, 0.6f)
                                .setFadeOut(1000)
                                .setRotationSpeed(50)
                                .setParentViewGroup(centerContainer)
                                .oneShot(starText, 20);
                    }
                }
            }
        });
        va.start();
    }

    /**
     * Hides the three buttons, then 150 ms later zooms them in one after another. If
     * buttonLoadDuration were 600, the zoom delays would be 150, 200 and 300 ms, with each button
     * made visible 50 ms after its delay.
     */
    private void playEntranceAnimations() {
        final int duration = CommonClass.buttonLoadDuration;
        //To hide the button
        continueButton.setVisibility(View.INVISIBLE); restartButton.setVisibility(View.INVISIBLE); leaveButton.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration/4).playOn(continueButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration/3).playOn(restartButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration/2).playOn(leaveButton);
                showViewDelayed(duration/4, continueButton); showViewDelayed(duration/3, restartButton); showViewDelayed(duration/2, leaveButton);
            }
        }, 150);
    }

    /**
     * The extra 50 ms lets the zoom animation take hold before the view becomes visible, so the
     * button does not appear at full size first.
     */
    private void showViewDelayed(final int delay, final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, delay+50);
    }
}
