/*
 * A transparent, cancelable dialog offering resume, new game or a return home. Construction loads
 * CommonClass, finds views, scales sizes from baseValue and attaches this object as the touch
 * listener for its buttons and for any GameAlert it creates. Resume and new game both start
 * AndroidLauncher; new game first clears the saved game data. Resume requires at least 10 stars,
 * and PrefData's resume flag decides whether they are deducted and whether the price badge
 * (payLayout) is shown. Home posts a showAd message to DashboardActivity.handler.
 */
package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.logger;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class GameSelectionDialog extends Dialog implements View.OnTouchListener {

    /**
     * Package-private label inside payLayout; it is sized in applyTextSizes.
     */
    TextView payText;
    private Context context;

    private CommonClass common;

    private FrameLayout centerFrame;

    private LinearLayout contentLayout, buttonLayout, payLayout;

    private TextView titleText, tenText;

    private Button resumeButton, newGameButton, homeButton;
    private int width, height, baseValue;

    private Rect touchBounds;
    private boolean cancelled = false;

    private GameAlert alert;
    private long lastTouchTime = 0;
    public GameSelectionDialog(Context context) {
        super(context, R.style.ExtraTransparent);
        this.context = context;
        // Unlike ContinueDialog, this dialog can be dismissed with back or an outside touch.
        setCancelable(true);
        setContentView(R.layout.game_selection_dialog);
        loadCommon();
        findViews();
        applyLayoutMargins();
        applyTextSizes();
        registerListeners();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The UI visibility is copied from the host Activity's decor view, so the context must be
        // an Activity.
        getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.e("GameSelectionDialog", "Dialog onCreate Called.............!");
    }

    private void loadCommon() {
        common = CommonClass.getInst(context);
        baseValue = common.getBaseValue();
    }

    private void findViews() {
        ConstraintLayout rootLayout = findViewById(R.id.modeMain);
        centerFrame = findViewById(R.id.frmModeCenter);
        contentLayout = findViewById(R.id.llModeContent);
        titleText = findViewById(R.id.tvModeTitle);
        resumeButton = findViewById(R.id.tvModeResume);
        newGameButton = findViewById(R.id.tvModeNewGame);
        buttonLayout = findViewById(R.id.llModeButton);
        homeButton = findViewById(R.id.tvModeHome);

        payLayout=findViewById(R.id.linpaytem);
        payText=findViewById(R.id.txtopay);
        tenText=findViewById(R.id.txtten);

        // The badge appears only when the resume flag is already set, which is also the case in
        // which resuming costs 10 stars.
        if(PrefData.getisResumeFtime()){
            payLayout.setVisibility(View.VISIBLE);
        }else{
            payLayout.setVisibility(View.GONE);
        }
    }

    private void applyLayoutMargins() {
        FrameLayout.LayoutParams layoutParams;
        // centerFrame
        int margin;
        // Design sizes are given on a 1280-wide scale; the frame gets 650x860 scaled.
        computeScaledSize(650, 860);
        ConstraintLayout.LayoutParams frameLayoutParams = (ConstraintLayout.LayoutParams) centerFrame.getLayoutParams();
        frameLayoutParams.width = width;
        frameLayoutParams.height = height;
        centerFrame.setLayoutParams(frameLayoutParams);
        // contentLayout
        layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.topMargin = common.getMargin(30);
        // resumeButton
        margin = common.getMargin(70);
        computeScaledSize(450, 144);
        // The 450x144 size computed here is also used for newGameButton and homeButton, since
        // width and height are not recomputed until payLayout.
        layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = margin;
        resumeButton.setLayoutParams(layoutParams);
        // newGameButton
        margin = common.getMargin(35);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayoutParams.topMargin = margin;
        newGameButton.setLayoutParams(linearLayoutParams);
        // buttonLayout
        margin = common.getMargin(35);
        LinearLayout.LayoutParams liLayoutParams = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
        liLayoutParams.topMargin = margin;
        // homeButton
        liLayoutParams = (LinearLayout.LayoutParams) homeButton.getLayoutParams();
        liLayoutParams.width = width;
        liLayoutParams.height = height;

        int leftmargin;

        // payLayout
        computeScaledSize(180, 180);
         margin=common.getMargin(-10);
         leftmargin=common.getMargin(-40);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) payLayout.getLayoutParams();
        layoutParams1.height = height;
        layoutParams1.width = width;
        layoutParams1.topMargin = margin;
        layoutParams1.leftMargin = leftmargin;
//tenText
        margin = common.getMargin(50);
        LinearLayout.LayoutParams tenTextParams = (LinearLayout.LayoutParams) tenText.getLayoutParams();
        tenTextParams.leftMargin = margin;
    }

    private void applyTextSizes() {
        common.setTextSize(titleText, 24);
        common.setTextSize(resumeButton, 22);
        common.setTextSize(newGameButton, 22);
        common.setTextSize(homeButton, 22);
        common.setTextSize(tenText, 17);
        common.setTextSize(payText, 17);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerListeners() {

        resumeButton.setOnTouchListener(this);
        newGameButton.setOnTouchListener(this);
        homeButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        // Taps that come within 500 ms of the last completed tap are ignored.
        if (SystemClock.elapsedRealtime() - lastTouchTime <= 500)
            return false;
        
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            cancelled = false;
            common.touchDown(view);
            touchBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            common.touchUp(view);
            common.music.buttonClick();
            if (cancelled)
                logger.e("GameSelectionDialog", "Cancelled.......!");
            else {
                common.touchUp(view);

                if (view == resumeButton) {
                    long curStar = PrefData.getStar();
                    // Trace: with 12 stars and the flag unset, resume is free and sets the flag;
                    // the next resume with at least 10 stars deducts 10. With fewer than 10 stars,
                    // resume is refused even when it would be free.
                    if (curStar >= 10) {     // Resume with stars
                        if(PrefData.getisResumeFtime()){
                            PrefData.setStar(curStar - 10);
                        }
                        // The flag is set on every successful resume, so all later resumes are
                        // charged.
                        PrefData.setisResumeFtime(true);
                            Intent intent = new Intent(context, AndroidLauncher.class);
                            context.startActivity(intent);
                        dismiss();
                    } else {
                        alert = new GameAlert(context, this, 1, "You haven't sufficient star to continue the game.");
                        alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        if (!((Activity) context).isFinishing())
                            alert.show();
                        // This dialog closes right after the alert is shown; the alert's OK still
                        // reaches this onTouch, because this dialog is its listener.
                        dismiss();
                    }

                } else if (view == newGameButton) {
                    // New game press
                    PrefData.setGameData("");
                    Intent intent = new Intent(context, AndroidLauncher.class);
                    context.startActivity(intent);
                    dismiss();
                } else if (view == homeButton) {
                    // Exit press
                    if (DashboardActivity.handler != null) {
                        // showAd is handled by DashboardActivity. The message is dropped if its
                        // handler is null.
                        Message msg = new Message();
                        msg.what = EventHandler.showAd;
                        DashboardActivity.handler.sendMessage(msg);
                    }
                    // The static flag is set whether or not the message was sent.
                    CommonClass.is_adshow=true;
                    dismiss();
                } else if (alert != null) {
                    if (view == alert.btnAlertOk) {
                        alert.dismiss();
                    }
                } 

                // The debounce time is set after every completed tap, whichever button was
                // pressed.
                lastTouchTime = SystemClock.elapsedRealtime();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!cancelled) {
                // Event coordinates are relative to the view, so adding getLeft/getTop compares
                // them in the parent coordinates of touchBounds.
                if (touchBounds != null && !touchBounds.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                    cancelled = true;
                }
            }
        }
        return true;
    }

    private void computeScaledSize(int wd, int ht) {
        width = baseValue * wd / 1280;
        height = width * ht / wd;
    }
    @Override
    public void show() {
        super.show();
        // The buttons replay their entrance animation on every show.
        playEntranceAnimations();
    }

    /**
     * The buttons are hidden, then 150 ms later zoom in one after another: resume at once, then
     * the others after duration/4 and duration/3. Each is made visible 50 ms after its delay.
     */
    private void playEntranceAnimations() {

        final int duration = CommonClass.buttonLoadDuration;
        //To hide the button
        resumeButton.setVisibility(View.INVISIBLE); newGameButton.setVisibility(View.INVISIBLE); homeButton.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn).duration(duration).playOn(resumeButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration/4).playOn(newGameButton);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration/3).playOn(homeButton);
                showViewDelayed(0, resumeButton); showViewDelayed(duration/4, newGameButton); showViewDelayed(duration/3, homeButton);
            }
        }, 150);
    }

    /**
     * Visibility is restored 50 ms after the animation delay, so a hidden button only appears once
     * its zoom has started.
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
