package com.welritia.ballz;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.logger;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.plattysoft.leonids.ParticleSystem;

/**
 * Full-screen overlay dialog that lets the player choose how to play before
 * the GDX game begins:
 *   1. Play with Computer  (costs 2 stars)
 *   2. Play with Friend    (2-player local)
 *   3. Go Home             (dismiss)
 */
public class OpponentSelectionDialog extends Dialog implements View.OnTouchListener {

    // ── Helpers ────────────────────────────────────────────────────────────────
    private Context context;
    private CommonClass commonClass;
    private int baseValue;
    private int itemWidth;
    private int itemHeight;

    // ── View references ─────────────────────────────────────────────────────────
    private ConstraintLayout clOppCenter;   // center panel

    // Header
    private TextView  tvOppTitle;
    private ImageView ivOppTopLine;

    // Star info bar
    private LinearLayout llOppStarInfo;
    private TextView     tvOppStar1;        // star count text
    private ImageView    ivOppStarInfoIcn;  // star icon

    // Big stacked buttons
    private ConstraintLayout clOppGoHome;   // button: Go Home (press target + bg)
    private ImageView        ivOppGoHomeStrIcn; // star icon next to sub-label
    private TextView         tvOppGoHome1;  // title
    private TextView         tvOppGoHome2;  // subtitle

    private ConstraintLayout clOppComp;     // button: Computer
    private LinearLayout     llOppComp;
    private ImageView        ivOppCompStrIcn;
    private TextView         tvOppComp1;    // title
    private TextView         tvOppComp2;    // subtitle

    private ConstraintLayout clOppFriend;   // button: Friend
    private ImageView        ivOppFriendStrIcn;
    private TextView         tvOppFriend1;  // title
    private TextView         tvOppFriend2;  // subtitle

    // Close X button
    private ImageView ivOppClose;

    // ── State ───────────────────────────────────────────────────────────────────
    private GameAlert gameAlert;          // not-enough-star alert
    private long      lastClickTime = 0;
    private boolean   cancelled     = false;
    private Rect      buttonRect;

    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Constructor — inflates the layout and wires all touch listeners.
     *
     * @param ctx Activity context that owns this dialog.
     */
    OpponentSelectionDialog(Context ctx) {
        super(ctx, R.style.ExtraTransparent); // full-screen, no title bar
        this.context = ctx;

        // Cancelable, so the back key or an outside tap can close the dialog without any of the
        // onTouch routes running.
        setCancelable(true);
        setContentView(R.layout.opponent_selection_dialog);

        // Order matters: layout and text sizing need commonClass, baseValue and the bound views,
        // and listeners can only be attached once the views are found.
        initHelpers();
        findAllViews();
        applyDynamicLayout();
        applyTextStyles();
        setAllTouchListeners();

        logger.e("<<<<<", "open dialog selection table");
    }

    // ── initHelpers ────────────────────────────────────────────────────────────

    /** Initialises CommonClass helpers and GameAlert. */
    private void initHelpers() {
        commonClass = CommonClass.getInst(context);
        baseValue   = commonClass.getBaseValue();

        // The alert is built once and reused. Its message and button count are set again before
        // each show in onTouch.
        gameAlert = new GameAlert(context, this, 1,
                "You haven't sufficient star to play this game.");
    }

    // ── findAllViews ────────────────────────────────────────────────────────────

    /** Binds all views from the inflated layout via findViewById(). */
    private void findAllViews() {
        // Root containers
        ConstraintLayout clOppMain = findViewById(R.id.OppMain);
        clOppCenter = findViewById(R.id.clOppCenter);

        // Star info bar
        llOppStarInfo     = findViewById(R.id.llOppStarInfo);
        tvOppStar1        = findViewById(R.id.tvOppStar1);
        ivOppStarInfoIcn  = findViewById(R.id.ivOppStarInfoIcn);

        // Go Home button
        clOppGoHome        = findViewById(R.id.clOppGoHome);
        LinearLayout llOppGoHome = findViewById(R.id.llOppGoHome);
        ivOppGoHomeStrIcn  = findViewById(R.id.ivOppGoHomeStrIcn);
        tvOppGoHome2       = findViewById(R.id.tvOppGoHome2);
        tvOppGoHome1       = findViewById(R.id.tvOppGoHome1);

        // Computer button
        clOppComp          = findViewById(R.id.clOppComp);
        llOppComp          = findViewById(R.id.llOppComp);
        ivOppCompStrIcn    = findViewById(R.id.ivOppCompStrIcn);
        tvOppComp2         = findViewById(R.id.tvOppComp2);
        tvOppComp1         = findViewById(R.id.tvOppComp1);

        // Friend button
        clOppFriend       = findViewById(R.id.clOppFriend);
        LinearLayout llOppFriend = findViewById(R.id.llOppFriend);
        ivOppFriendStrIcn = findViewById(R.id.ivOppFriendStrIcn);
        tvOppFriend2      = findViewById(R.id.tvOppFriend2);
        tvOppFriend1      = findViewById(R.id.tvOppFriend1);

        // Close button
        ivOppClose   = findViewById(R.id.ivOppClose);

        // Header
        ivOppTopLine = findViewById(R.id.ivOppTopLine);
        tvOppTitle   = findViewById(R.id.tvOppTitle);
    }

    // ── applyDynamicLayout ──────────────────────────────────────────────────────

    /**
     * Scales and positions all UI elements based on screen baseValue:
     *   item_px = baseValue × original_design_px / 1280
     *
     *   Big buttons:    600×170 px, title 60px left margin
     */
    private void applyDynamicLayout() {
        commonClass.getMargin(15);

        // ── Header ──
        ConstraintLayout.LayoutParams titleLp =
                (ConstraintLayout.LayoutParams) tvOppTitle.getLayoutParams();
        // Params are edited in place without setLayoutParams. This works because it runs from the
        // constructor, before the first layout pass.
        titleLp.topMargin = commonClass.getMargin(10);

        // Top divider
        computeItemSize(600, 3);
        ConstraintLayout.LayoutParams topLp  = (ConstraintLayout.LayoutParams) ivOppTopLine.getLayoutParams();
        topLp.width = itemWidth;
        topLp.height = itemHeight;
        topLp.topMargin = commonClass.getMargin(20);

        // Close button
        computeItemSize(90, 90);
        ConstraintLayout.LayoutParams closeLp = (ConstraintLayout.LayoutParams) ivOppClose.getLayoutParams();
        closeLp.width = itemWidth;
        closeLp.height = itemHeight;

        int starBarTopMargin = commonClass.getMargin(60);
        ConstraintLayout.LayoutParams starBarLp = (ConstraintLayout.LayoutParams) llOppStarInfo.getLayoutParams();
        starBarLp.topMargin = starBarTopMargin;

        computeItemSize(50, 50);
        // The cast requires the icon's parent to be a LinearLayout.
        LinearLayout.LayoutParams oppStarIconLp = (LinearLayout.LayoutParams) ivOppStarInfoIcn.getLayoutParams();
        oppStarIconLp.width = itemWidth;
        oppStarIconLp.height = itemHeight;

        // Friend button
        computeItemSize(600, 170);
        ConstraintLayout.LayoutParams friendLp = (ConstraintLayout.LayoutParams) clOppFriend.getLayoutParams();
        friendLp.width = itemWidth;
        friendLp.height = itemHeight;
        friendLp.topMargin = commonClass.getMargin(20);

        ConstraintLayout.LayoutParams friendTitleLp = (ConstraintLayout.LayoutParams) tvOppFriend1.getLayoutParams();
        friendTitleLp.leftMargin = commonClass.getMargin(60);

        computeItemSize(50, 50);
        LinearLayout.LayoutParams friendIconLp = (LinearLayout.LayoutParams) ivOppFriendStrIcn.getLayoutParams();
        friendIconLp.width = itemWidth;
        friendIconLp.height = itemHeight;

        // computeItemSize is called again because each call overwrites the shared
        // itemWidth/itemHeight fields, and the icon sizing above changed them.
        computeItemSize(600, 170);
        ConstraintLayout.LayoutParams compLp = (ConstraintLayout.LayoutParams) clOppComp.getLayoutParams();
        compLp.width = itemWidth;
        compLp.height = itemHeight;
        compLp.topMargin = commonClass.getMargin(30);

        ConstraintLayout.LayoutParams compTitleLp = (ConstraintLayout.LayoutParams) tvOppComp1.getLayoutParams();
        compTitleLp.leftMargin = commonClass.getMargin(60);

        computeItemSize(50, 50);
        LinearLayout.LayoutParams compIconLp = (LinearLayout.LayoutParams) ivOppCompStrIcn.getLayoutParams();
        compIconLp.width = itemWidth;
        compIconLp.height = itemHeight;

        computeItemSize(600, 170);
        ConstraintLayout.LayoutParams goHomeLp = (ConstraintLayout.LayoutParams) clOppGoHome.getLayoutParams();
        goHomeLp.width = itemWidth;
        goHomeLp.height = itemHeight;
        goHomeLp.topMargin = commonClass.getMargin(30);

        ConstraintLayout.LayoutParams goHomeTitleLp = (ConstraintLayout.LayoutParams) tvOppGoHome1.getLayoutParams();
        goHomeTitleLp.leftMargin = commonClass.getMargin(60);

        computeItemSize(50, 50);
        LinearLayout.LayoutParams goHomeIconLp = (LinearLayout.LayoutParams) ivOppGoHomeStrIcn.getLayoutParams();
        goHomeIconLp.width = itemWidth;
        goHomeIconLp.height = itemHeight;
    }

    // ── applyTextStyles ─────────────────────────────────────────────────────────


    /**
     * Applies proportional text sizes to all labels in the dialog.
     *
     */
    private void applyTextStyles() {
        // Title
        commonClass.setTextSize(tvOppTitle,  25);

        // Star count
        commonClass.setTextSize(tvOppStar1,  24);

        // Friend button labels
        commonClass.setTextSize(tvOppFriend1, 20);
        commonClass.setTextSize(tvOppFriend2, 18);

        // Computer button labels
        commonClass.setTextSize(tvOppComp1,   20);
        commonClass.setTextSize(tvOppComp2,   18);

        // Go Home button labels
        commonClass.setTextSize(tvOppGoHome1, 20);
        commonClass.setTextSize(tvOppGoHome2, 18);
    }

    // ── setAllTouchListeners ────────────────────────────────────────────────────

    /** Sets touch listeners on the three option buttons and the close X. */
    @SuppressLint("ClickableViewAccessibility")
    private void setAllTouchListeners() {
        // Friend button — 2-player option
        clOppFriend.setOnTouchListener(this);

        // Computer button — 2-star option
        clOppComp.setOnTouchListener(this);

        // Go Home button — dismiss dialog
        clOppGoHome.setOnTouchListener(this);

        // Close X button
        ivOppClose.setOnTouchListener(this);
    }

    // ── onTouch ─────────────────────────────────────────────────────────────────

    /**
     * Handles all touch events (DOWN / UP / MOVE) for the dialog.
     *
     * DOWN   → marks touch start, plays touch-down animation.
     * UP     → plays touch-up animation, then routes the action:
     *   • clOppFriend   → launch AndroidLauncher in 2-player mode.
     *   • clOppComp     → deduct 2 stars and launch in bot mode.
     *   • ivOppClose    → replay the button entry animation.
     *   • clOppGoHome   → dismiss().
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        // ── Debounce: guard against accidental double-taps ──
        if ((SystemClock.elapsedRealtime() - lastClickTime) <= 500) {
            // Inside the lockout the event is returned unhandled, so no animation, sound or action
            // runs for it.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // One cancelled flag and one buttonRect serve all four views, so only one touch is
            // tracked at a time. Each DOWN resets them.
            cancelled = false;
            commonClass.touchDown(v);
            // The bounds are in the parent's coordinates, matching the conversion done for MOVE
            // below.
            buttonRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // The release animation and click sound run even for a cancelled gesture; only the
            // action is skipped.
            commonClass.touchUp(v);
            commonClass.music.buttonClick(); // play button click sound

            if (cancelled) {
                logger.e("OpponentSelectionDialog", "Cancelled.......!");
            } else {
                commonClass.touchUp(v);
                // Stamped before routing, so every accepted tap starts the 500 ms lockout,
                // whichever view it hit.
                lastClickTime = SystemClock.elapsedRealtime();

                if (v == clOppFriend) {
                    // ── Free – "Play with Friend": 2-player, no star deduction ──
                    GdxHelper.botMode   = true;
                    GdxHelper.twoPlayer = true;

                    Intent fi = new Intent(context, AndroidLauncher.class);
                    context.startActivity(fi);
                    dismiss();

                } else if (v == clOppComp) {
                    // ── Cost – "Play with Computer": deducts 2 stars first ──
                    int starCount = (int) PrefData.getStar();

                    // At least 2 stars are needed. The stored value is truncated by the int cast
                    // before this comparison.
                    if (starCount < GdxHelper.startToCut) {
                        gameAlert.setMessage("You haven't sufficient star to play this game.");
                        gameAlert.setNoOfButton(1);
                        // The context must be an Activity, because this cast and the
                        // ParticleSystem cast below would otherwise throw. The alert is not shown
                        // on a finishing activity.
                        if (!((Activity) context).isFinishing()) {
                            gameAlert.show();
                        }
                    } else {
                        // Sufficient stars: animate the count-down then launch
                        // For example, 7 stars animate from 7 down to 5.
                        int animEnd   = starCount - GdxHelper.startToCut;

                        animateStarCount(starCount, animEnd);

                        // The deduction is saved at once, before the delayed launch, not when the
                        // game activity starts.
                        PrefData.setStar(animEnd);

                        GdxHelper.botMode   = true;
                        GdxHelper.twoPlayer = false; // 1-player: play vs computer


                        // Delay while the star animation plays (1.5 s)
                        final Handler startHandler = new Handler();
                        // The 1500 ms delay covers the 400 ms count animation and lets the star
                        // burst play before the dialog is dismissed.
                        startHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent gi = new Intent(context, AndroidLauncher.class);
                                context.startActivity(gi);
                                dismiss();
                            }
                        }, 1500);

                        // Set 1700 ms in the future. elapsed - lastClickTime stays at or below 500
                        // until 2200 ms after this tap, so no tap is accepted before or shortly
                        // after the launch at 1500 ms.
                        lastClickTime = SystemClock.elapsedRealtime() + 1700;
                    }

                } else if (v == ivOppClose) {
                    // ── Close X – replays the button entry animation ──
                    playEntryAnimation();

                } else if (v == clOppGoHome) {
                    // ── "Go Home" button ──
                    dismiss();

                } else if (v == gameAlert.btnAlertOk) {
                    // Reached only when this dialog is the touch listener of the alert's OK
                    // button.
                    gameAlert.close();
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Cancel if finger drifts outside the button bounds
            if (!cancelled && buttonRect != null) {
                // Adding the view's left/top turns view-local touch coordinates into parent
                // coordinates. For example, left 100 plus x 20 is 120, compared against
                // buttonRect.
                if (!buttonRect.contains(v.getLeft() + (int) event.getX(),
                        v.getTop()  + (int) event.getY())) {
                    // Once set, this stays true until the next DOWN, so the following UP runs no
                    // action.
                    cancelled = true;
                }
            }
        }
        // Every event past the lockout is consumed, so MOVE and UP keep arriving for this view.
        return true;
    }

    // ── computeItemSize ─────────────────────────────────────────────────────────

    /**
     * Scales a design size relative to the 1280-wide baseline, keeping the
     * aspect ratio.
     */
    private void computeItemSize(int originalWidth, int originalHeight) {
        // Integer math truncates. With baseValue 1920 and 600×170, the width is 1920*600/1280 =
        // 900. originalWidth must be non-zero because it divides below.
        itemWidth  = baseValue * originalWidth / 1280;
        // The height comes from the already-truncated width, keeping the ratio: 900*170/600 = 255.
        itemHeight = itemWidth * originalHeight / originalWidth;
    }

    // ── show ────────────────────────────────────────────────────────────────────

    @Override
    public void show() {
        super.show();
        // Refreshed on every show, since the stored star count may have changed since the dialog
        // was built.
        updateStarText();
        playEntryAnimation();
    }

    // ── updateStarText ──────────────────────────────────────────────────────────

    /** Shows the current star count in the star info bar. */
    private void updateStarText() {
        String starText = "You have &nbsp;<font color=yellow>"
                + MyNumFormatter.getFormatted(PrefData.getStar())
                + "</font>&nbsp;";
        // Html.fromHtml parses the font colour markup. The &nbsp; entities keep spaces around the
        // number.
        tvOppStar1.setText(Html.fromHtml(starText));
    }

    // ── playEntryAnimation ──────────────────────────────────────────────────────

    private void playEntryAnimation() {
        final int duration = CommonClass.buttonLoadDuration;

        // Hidden first, so the buttons do not sit at full size during the 150 ms wait before
        // ZoomIn starts.
        clOppFriend.setVisibility(View.INVISIBLE);
        clOppComp.setVisibility(View.INVISIBLE);
        clOppGoHome.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn).duration(duration).playOn(clOppFriend);
                // Staggered starts. For a 400 ms duration, the buttons begin at 0, 100 and 133 ms.
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration / 4).playOn(clOppComp);
                YoYo.with(Techniques.ZoomIn).duration(duration).delay(duration / 3).playOn(clOppGoHome);

                // Each button turns visible 50 ms after its ZoomIn is scheduled to begin
                // (showAfterDelay adds 50).
                showAfterDelay(0,            clOppFriend);
                showAfterDelay(duration / 4, clOppComp);
                showAfterDelay(duration / 3, clOppGoHome);
            }
        }, 150);
    }

    // ── showAfterDelay ──────────────────────────────────────────────────────────

    private void showAfterDelay(int delay, final View target) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.setVisibility(View.VISIBLE);
            }
        }, delay + 50);
    }

    // ── animateStarCount ────────────────────────────────────────────────────────

    /**
     * Animates the star-count TextView from start to end. When the final
     * value is reached, the star-cut sound and a star particle burst are played.
     *
     * @param start Current star count displayed on {@link #tvOppStar1}.
     * @param end   Target count after the deduction has been applied.
     */
    private void animateStarCount(final int start, final int end) {
        // Emits ints from start to end over 400 ms. The listener runs on the thread that started
        // the animator, so setText here stays on the UI thread.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                String starText = "You have &nbsp;<font color=#ffff00>"
                        + anim.getAnimatedValue().toString()
                        + "</font>&nbsp;";
                tvOppStar1.setText(Html.fromHtml(starText));

                // When animation ends, play sound and particle burst
                if (Integer.valueOf(anim.getAnimatedValue().toString()) == end) {
                    commonClass.music.starCut(); // star-cut sound effect

                    // Particle burst over the center panel
                    int maxViews = 20;

                    // Up to 20 star particles, each living 1500 ms with a 1000 ms fade. They are
                    // emitted from the star count text and drawn inside the center panel.
                    new ParticleSystem((Activity) context, maxViews, R.drawable.ic_star, 1500)
                            .setSpeedRange(0.1f, 0.3f)
                            .setScaleRange(0.1f, 0.6f)
                            .setFadeOut(1000)
                            .setRotationSpeed(50f)
                            .setParentViewGroup(clOppCenter)
                            .oneShot(tvOppStar1, maxViews);
                }
            }
        });
        animator.start();
    }
}
