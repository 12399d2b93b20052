/*
 * Builds and runs the game's main menu screen: it lays out every widget from a 1280-wide design
 * scale, styles the text and sends each button tap through one touch listener that opens game
 * modes, store links, mail, settings and the reward video. A static Handler lets other screens
 * post star rewards and interstitial requests back here. Timers started in onResume and cancelled
 * in onPause pulse the buttons and float ball particles, while a third timer runs the reward-video
 * cooldown. Saved preferences drive when the rate dialog appears. The AdMob listener callbacks
 * share the videoRequested and rewarded flags with showRewardVideo to decide when to show a video
 * and when to grant stars.
 */
package com.welritia.ballz;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritia.admob_utils.AdMobInitialize;
import com.welritia.admob_utils.AdMoblistener;
import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.MagicTextView;
import com.welritia.game_utils.MyDeviceID;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.logger;
import com.welritia.notification.NotificationScheduler;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.plattysoft.leonids.ParticleSystem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("SpellCheckingInspection")
public class DashboardActivity extends Activity implements View.OnTouchListener,AdMoblistener {
	/**
	 * Set to this activity in onCreate and never cleared here, so it stays pointing at the last
	 * dashboard created.
	 */
	public static Context dashContext;
	/**
	 * This is null until onCreate runs and again after finish. It handles AddStar, which animates
	 * earned stars, and showAd, which shows an interstitial.
	 */
	public static Handler handler = null;
	/**
	 * True from initCommonClass until finish runs.
	 */
	public static boolean isGameStarted = false;

	/**
	 * Matches the text that Date.toString produces, so a date saved as a string can be parsed back
	 * with getDate. Locale.US keeps the day and month names in English.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
	private ConstraintLayout mainLayout;
	private LinearLayout bsHolder, localModeButton, botModeButton, starHolder;
	private ImageView logo, localModeIcon, botModeIcon, storeImage, soundButton,
			musicButton, termsButton, settingBlackLayer;
	private FrameLayout settingHolder, starBorder, bsBorder, particleHolder;
	private TextView starTitle, bsTitle, starCount, bsCount, videoText,
			rateText, feedText, settingText, versionText;
	private Button rewardVideoButton, rateUsButton, feedButton, settingButton;
	private MagicTextView localModeText, botModeText;

	/**
	 * scaledWidth and scaledHeight are scratch outputs of computeSize. Each layout step reads them
	 * right after its own computeSize call, before the next call overwrites them.
	 */
	private int baseValue, scaledWidth, scaledHeight;
	/**
	 * Set on ACTION_MOVE once the finger leaves the pressed view's bounds. It is reset on each
	 * ACTION_DOWN, and the next ACTION_UP then skips the button's action.
	 */
	private boolean touchCancelled = false;
	/**
	 * Time of the last completed tap, on the elapsedRealtime clock. onTouch ignores all touches
	 * for 500 ms after it.
	 */
	private long lastTouchTime = 0;
	private Context context;
	private CommonClass commonClass;
	private GameAlert alert;
	/**
	 * rewarded is set by onRewarded and used up in onVideoClosed. videoRequested means the user is
	 * waiting for a video that is still loading, so onLoaded should show it as soon as it arrives.
	 */
	private boolean rewarded = false, settingsOpen = false, videoRequested = false,
			enabledFlag = true;
	Random random;
	private Timer pulseTimer;
	private Timer particleTimer;
	private Timer countdownTimer;
	/**
	 * Seconds left before the reward button is enabled again. The timer thread decrements it and
	 * the UI thread reads it.
	 */
	private int countdownSeconds = 6;
	/**
	 * Bounds of the pressed view in its parent's coordinates, captured on ACTION_DOWN.
	 */
	private Rect lastTouchRect;
	Dialog exitDialog;
	AdMobInitialize adMob;

	/**
	 * Returns null for a null string or for text that does not match dateFormat. A parse failure
	 * is only printed, never thrown.
	 */
	public static Date getDate(String dateStr) {
		Date date = null;
		if (dateStr != null) {
			try {
				date = dateFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			} // Parse it to create a Date object
		}
		return date;
	}

	/**
	 * Round-trips the current time through its toString text so the result matches what dateFormat
	 * can represent, with milliseconds dropped. If the parse fails, the unparsed current date is
	 * returned.
	 */
	public static Date getCurrentDate() {
		Date date = new Date();
		try {
			date = dateFormat.parse(date.toString());
		} catch (ParseException e) {
			e.printStackTrace();
		} // Parse it to create a Date object
		return date;
	}


	/**
	 * The setup order matters. initCommonClass must run first, because findViews and adjustLayouts
	 * need commonClass and baseValue, and the touch listeners can only be attached once findViews
	 * has filled the view fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_screen);

		// Stored statically so other code can reach the running dashboard.
		dashContext = this;
		random = new Random();
		initCommonClass();
		findViews();
		adjustLayouts();
		setTextStyles();
		registerTouchListeners();

		try {
			// On the first launch only, records the current date as the starting point for the
			// rate-dialog day count, and sets the flag so later launches keep that date.
			if (!PrefData.getFtime() && getCurrentDate() != null) {
				PrefData.setInsData(getCurrentDate().toString());
				PrefData.setFtime(true);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// start background music
		commonClass.music.startBackgroundMusic();

		// Registers this activity as the AdMob listener. The onLoaded, onRewarded, onVideoClosed
		// and onFailtoLoadAds callbacks below all report back through it.
		adMob = new AdMobInitialize(this,getResources().getString(R.string.video_ads),this);
		logo.setVisibility(View.VISIBLE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 310);

		// Any screen can post to this handler while the dashboard exists. Returning false lets
		// Handler's own handleMessage run after the callback.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// AddStar: animate earned stars, showAd: show interstitial ad
				if (msg.what == EventHandler.AddStar) {
					try {
						// Prefixing "0" makes an empty payload parse as 0. For example, "5"
						// becomes "05", which is 5. The animation ends on the stored total, so the
						// sender must save the stars before posting the message.
						int addedStars = Integer.valueOf("0" + msg.obj.toString());
						animateStarCount((int) PrefData.getStar() - addedStars,(int) PrefData.getStar());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else if (msg.what == EventHandler.showAd) {
                    commonClass.adsClass.showInterstitial();
				}
				return false;
			}
		});
		
		// The open count is reset on every dashboard creation. onResume shows the rate dialog when
		// this count reads exactly 2.
		PrefData.setDeviceId(MyDeviceID.getDeviceId(context));// save game
																// Device id
		PrefData.setGameopencnt(0);// reset game open count


		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.tooltipanim);
		storeImage.startAnimation(anim);

		// =================== Game Launch rate use popup ==============
		try {

			// Any exception in this block, including a stored date that no longer parses, only
			// skips the dialog.
			if(PrefData.getInsData()!=null) {
				Calendar sdate = Calendar.getInstance();
				sdate.setTime(getDate(PrefData.getInsData()));

				Calendar edate = Calendar.getInstance();
				edate.setTime(getCurrentDate());
				// Days between the stored date and today, across a change of year too. An exact
				// difference of 2 shows the dialog and resets the stored date, so it can come back
				// two days later.
				int dayDiff = getDateDiff(sdate, edate, Calendar.DAY_OF_YEAR);
			if (dayDiff == 2) {
					PrefData.setInsData(getCurrentDate().toString());
					showRateDialog();
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Builds the custom rate dialog. Yes opens the store page and records that the user rated.
	 * Cancel dismisses the dialog and offers a feedback email instead. It also rescales the
	 * dialog's title, line, message and buttons for the screen.
	 */
	@SuppressLint("SetTextI18n")
	private void showRateDialog() {
		commonClass.fabricr_rate_open();

		final Dialog rateDialog = new Dialog(DashboardActivity.this,R.style.MyTransparent);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.setContentView(R.layout.rate_us_dialog);
		ConstraintLayout alertMain = rateDialog.findViewById(R.id.AlertMain);// background
		FrameLayout frmAlertCenter = rateDialog.findViewById(R.id.frmAlertCenter);// alert
		LinearLayout buttonLayout = rateDialog.findViewById(R.id.llAlertButton);// button layout
		MagicTextView noButton = rateDialog.findViewById(R.id.btnAlertNo); // no button
		MagicTextView okButton = rateDialog.findViewById(R.id.btnAlertOk); // ok button
		MagicTextView yesButton = rateDialog.findViewById(R.id.btnAlertYes); // yes button
		TextView alertMessage = rateDialog.findViewById(R.id.tvAlertMessage); // alert message
		TextView alertTitle = rateDialog.findViewById(R.id.tvAlertTitle); // alert Title
		ImageView topLine = rateDialog.findViewById(R.id.ivAlertTopLine); // alert Title top line

		alertTitle.setText("Rate us");
		alertMessage.setText("If you love our game,please take a moment to Rate it in the Play store.");
		yesButton.setText("Rate Now");
		noButton.setText("Cancel");

		yesButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						commonClass.fabricrateus();
						// The store-app URI is tried first. If no app handles it,
						// ActivityNotFoundException falls through to the web page.
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.welritia.ballz"));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.welritia.ballz")));
						}
						// Recorded as rated even if neither intent could be opened.
						PrefData.set_is_rate(true);
						rateDialog.dismiss();
					}
				});

		noButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						commonClass.fabricratecancle();
						rateDialog.dismiss();
						// The dialog is dismissed before the chooser opens. If no mail app is
						// installed, a toast is shown instead.
						try {
							Intent emailIntent = new Intent(
									Intent.ACTION_SEND);
							emailIntent.putExtra(
									Intent.EXTRA_EMAIL,
									new String[] { "feedback@mail.example" });
							emailIntent.putExtra(
									Intent.EXTRA_SUBJECT,
									"Ballz Offline Feedback(Android V2.0)");
							emailIntent.putExtra(
									Intent.EXTRA_TEXT, "");
							emailIntent.setType("message/rfc822");
							startActivity(Intent
									.createChooser(
											emailIntent,
											"Choose an Email client :"));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(
									getApplicationContext(),
									"There no app installed to perform this action.",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});

		// ===================== Change the Alert design
		// ============================

		int titleTopMargin = 0, buttonMargin = 0;

		// title
		titleTopMargin = (int) (commonClass.getMargin(40) * -0.1f);

		// titleTopMargin is negative, a tenth of getMargin(40), so the title is pulled upward
		// inside the frame.
		FrameLayout.LayoutParams alertTitleParams = (FrameLayout.LayoutParams) alertTitle
				.getLayoutParams();
		alertTitleParams.topMargin = titleTopMargin;

		// top line
		computeSize(400, 3);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLine
				.getLayoutParams();
		params.width = scaledWidth;
		params.height = scaledHeight;
		params.topMargin = titleTopMargin + commonClass.getHeight(60);

		// alert message
		params = (FrameLayout.LayoutParams) alertMessage.getLayoutParams();
		params.topMargin = commonClass.getHeight(-50);

		// button size
		computeSize(263, 106);
		computeSize(210, 106);

		// ok button
		buttonMargin = commonClass.getMargin(10);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				scaledWidth, scaledHeight);
		okButton.setLayoutParams(buttonParams);

		// margin params that are not applied to any view
		buttonParams = new LinearLayout.LayoutParams(scaledWidth,
				scaledHeight);
		buttonParams.leftMargin = buttonMargin;

		// Yes button

		computeSize(325, 130);
		// The Yes button is sized from a 325x130 design. For example, with baseValue 720 it comes
		// out 182 wide and 182*130/325 = 72 high.
		LinearLayout.LayoutParams llAlertYesTvparams = new LinearLayout.LayoutParams(
				scaledWidth, scaledHeight);
		yesButton.setLayoutParams(llAlertYesTvparams);

		commonClass.setTextSize(alertTitle, 25);
		commonClass.setTextSize(alertMessage, 20);
		commonClass.setTextSize(yesButton, 25);
		commonClass.setTextSize(noButton, 18);
		commonClass.setTextSize(okButton, 18);

		// The window is made not focusable while it is shown, takes the activity's system UI
		// flags, and only then becomes focusable again. This keeps showing the dialog from
		// bringing the system bars out of immersive mode. The same sequence guards the other
		// dialogs in this class.
		if (!this.isFinishing()) {
			rateDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			rateDialog.show();
			rateDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			rateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Must run before any layout code, because it sets context, commonClass and baseValue, which
	 * computeSize scales from.
	 */
	private void initCommonClass() {
		isGameStarted = true;
		context = this;
		commonClass = CommonClass.getInst(context);
		CommonClass.enableImmersiveMode(getWindow().getDecorView());
		baseValue = commonClass.getBaseValue();
		// A single GameAlert is reused for the no-network, reward-failure and other messages. Each
		// caller sets its text and button count before showing it.
		alert = new GameAlert(context, this, 1, "");
	}

	private void findViews() {
		storeImage = findViewById(R.id.imgstore);
		mainLayout = findViewById(R.id.das_main_layout);
		particleHolder = findViewById(R.id.frmParticleHolder);
		starHolder = findViewById(R.id.llStarHolder);
		starTitle = findViewById(R.id.tvStarTitle);
		starBorder = findViewById(R.id.frmStarBorder);
		starCount = findViewById(R.id.tvStarCount);
		bsHolder = findViewById(R.id.llBSHolder);
		bsTitle = findViewById(R.id.tvBSTitle);
		bsBorder = findViewById(R.id.frmBSBorder);
		bsCount = findViewById(R.id.tvBSCount);
		logo = findViewById(R.id.ivLogo);
		localModeButton = findViewById(R.id.btnLocalMode);
		botModeButton = findViewById(R.id.btnBotMode);
		localModeText = findViewById(R.id.tvLocalModeText);
		botModeText = findViewById(R.id.tvBotModeText);
		localModeIcon = findViewById(R.id.ivLocalModeIcn);
		botModeIcon = findViewById(R.id.ivBotModeIcn);
		ConstraintLayout botRoot = findViewById(R.id.clDasBottom);
		rewardVideoButton = findViewById(R.id.btnRewardVideo);
		videoText = findViewById(R.id.tvDasVideo);
		rateUsButton = findViewById(R.id.btnRateUs);
		rateText = findViewById(R.id.tvDasRate);
		feedButton = findViewById(R.id.btnDasFeed);
		feedText = findViewById(R.id.tvDasFeed);
		settingBlackLayer = findViewById(R.id.ivDasSettingBlackLayer);
		settingHolder = findViewById(R.id.frmDasSettingHolder);
		soundButton = findViewById(R.id.btnDasSnd);
		musicButton = findViewById(R.id.btnDasMusic);
		termsButton = findViewById(R.id.btnDasTerms);
		settingButton = findViewById(R.id.btnSetting);
		settingText = findViewById(R.id.tvDasSetting);
		versionText = findViewById(R.id.tvDasVersion);
	}

	/**
	 * Sizes and positions every dashboard view. Design sizes assume a 1280 base and are scaled
	 * through computeSize, except for the particle area, which scales directly from the screen
	 * size. Several views reuse the scaledWidth and scaledHeight left by the last computeSize
	 * call.
	 */
	private void adjustLayouts() {
		// =============================== Top Layout
		// =========================================================
		computeSize(290, 170);
		int margin = commonClass.getDPMargin(20);
		ConstraintLayout.LayoutParams starParams = (ConstraintLayout.LayoutParams) starHolder
				.getLayoutParams();
		starParams.width = scaledWidth;
		starParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		starParams.leftMargin = margin;
		starParams.topMargin = margin;


		ConstraintLayout.LayoutParams particleParams = (ConstraintLayout.LayoutParams) particleHolder
				.getLayoutParams();
		// Takes fixed fractions of the screen. For example, a 1080x1920 screen gives 1080*670/720
		// = 1005 wide and 1920*1210/1280 = 1815 high.
		particleParams.width = CommonClass.sw*670 / 720;
		particleParams.height = CommonClass.sh*1210 / 1280;

		ConstraintLayout.LayoutParams bsParams = (ConstraintLayout.LayoutParams) bsHolder
				.getLayoutParams();
		bsParams.width = scaledWidth;
		bsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bsParams.rightMargin = margin;
		bsParams.topMargin = commonClass.getDPMargin(34);

		// =============================== Logo
		// =====================================================
		int logoBottom = commonClass.getDPMargin(160);
		computeSize(720, 544);
		computeSize(646, 313);
		ConstraintLayout.LayoutParams logoParams = (ConstraintLayout.LayoutParams) logo
				.getLayoutParams();
		logoParams.width = scaledWidth;
		logoParams.height = scaledHeight;
		logoParams.bottomMargin = logoBottom;

		// =============================== Game mode
		// ===================================================
		int localmodeTopMargin = commonClass.getDPMargin(60);

		computeSize(480, 136);
		ConstraintLayout.LayoutParams localModeParams = (ConstraintLayout.LayoutParams) localModeButton
				.getLayoutParams();
		localModeParams.width = scaledWidth;
		localModeParams.height = scaledHeight;
		localModeParams.topMargin = localmodeTopMargin;

		int botModeTopMargin = commonClass.getDPMargin(22);
		ConstraintLayout.LayoutParams botParams = (ConstraintLayout.LayoutParams) botModeButton
				.getLayoutParams();
		botParams.width = scaledWidth;
		botParams.height = scaledHeight;
		botParams.topMargin = botModeTopMargin;

		computeSize(100, 100);
		LinearLayout.LayoutParams ivLocalModeIcnParams = (LinearLayout.LayoutParams) localModeIcon
				.getLayoutParams();
		ivLocalModeIcnParams.width = scaledWidth;
		ivLocalModeIcnParams.height = scaledHeight;
		ivLocalModeIcnParams.leftMargin = commonClass.getMargin(30);

		computeSize(141, 113);
		computeSize(110, 88);
		LinearLayout.LayoutParams ivBotModeIcnParams = (LinearLayout.LayoutParams) botModeIcon
				.getLayoutParams();
		ivBotModeIcnParams.width = scaledWidth;
		ivBotModeIcnParams.height = scaledHeight;
		ivBotModeIcnParams.leftMargin = commonClass.getMargin(30);

		LinearLayout.LayoutParams tvLocalModeTextparams = (LinearLayout.LayoutParams) localModeText
				.getLayoutParams();

		tvLocalModeTextparams.leftMargin = commonClass.getMargin(20);
		localModeText.setLayoutParams(tvLocalModeTextparams);

		// Both mode labels now share one LayoutParams object, so a later change to either label's
		// params also affects the other.
		botModeText.setLayoutParams(tvLocalModeTextparams);

		// ============================= Bottom Layout
		// =================================================
		int videoButtonSize = 148;
		int margin20dp = commonClass.getDPMargin(20);
		// The reward, rate, feed and setting buttons below all take this 148x148 scaled size.
		computeSize(videoButtonSize, videoButtonSize);
		ConstraintLayout.LayoutParams btnRewardVideoParams = (ConstraintLayout.LayoutParams) rewardVideoButton
				.getLayoutParams();
		btnRewardVideoParams.width = scaledWidth;
		btnRewardVideoParams.height = scaledHeight;
		btnRewardVideoParams.leftMargin = margin20dp;
		btnRewardVideoParams.bottomMargin = commonClass.getDPMargin(38);
		rewardVideoButton.setLayoutParams(btnRewardVideoParams);

		// The same margin goes on the right of the rate button and the left of the feed button, so
		// the two sit symmetrically.
		int sideMargin = commonClass.getMargin(165);
		ConstraintLayout.LayoutParams btnRateUsParams = (ConstraintLayout.LayoutParams) rateUsButton
				.getLayoutParams();
		btnRateUsParams.width = scaledWidth;
		btnRateUsParams.height = scaledHeight;
		btnRateUsParams.rightMargin = sideMargin;
		btnRateUsParams.bottomMargin = commonClass.getDPMargin(38);
		rateUsButton.setLayoutParams(btnRateUsParams);

		ConstraintLayout.LayoutParams btnFeedParams = (ConstraintLayout.LayoutParams) feedButton.getLayoutParams();
		btnFeedParams.width = scaledWidth;
		btnFeedParams.height = scaledHeight;
		btnFeedParams.leftMargin = sideMargin;
		btnFeedParams.bottomMargin = commonClass.getDPMargin(38);
		feedButton.setLayoutParams(btnFeedParams);

		FrameLayout.LayoutParams btnSettingParams = (FrameLayout.LayoutParams) settingButton.getLayoutParams();
		btnSettingParams.width = scaledWidth;
		btnSettingParams.height = scaledHeight;
		btnSettingParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		settingButton.setLayoutParams(btnSettingParams);

		computeSize(250, 250);
		ConstraintLayout.LayoutParams settingHolderParams = (ConstraintLayout.LayoutParams) settingHolder.getLayoutParams();
		settingHolderParams.width = scaledWidth;
		settingHolderParams.height = scaledHeight;
		settingHolderParams.rightMargin = margin20dp;
		settingHolderParams.bottomMargin = commonClass.getDPMargin(38);
		settingHolder.setLayoutParams(settingHolderParams);

		// The three settings buttons are placed at points on a circle inside the 250-sized setting
		// holder. The values returned are top and left margins from the holder's top-left corner.
		int[] position = computeCirclePositions(8);
		logger.e("DashboardActivity", "6666  First = "+position[0]+"  "+position[1]);
		computeSize(115, 115);
		FrameLayout.LayoutParams btnDasSndParams = (FrameLayout.LayoutParams) soundButton.getLayoutParams();
		btnDasSndParams.width = scaledWidth;
		btnDasSndParams.height = scaledHeight;
		btnDasSndParams.gravity = Gravity.TOP;
		// A margin can be negative when the circle point lies above or left of the holder's
		// origin.
		btnDasSndParams.setMargins(position[0],position[1],0,0);
		soundButton.setLayoutParams(btnDasSndParams);
		position = computeCirclePositions(7);
		logger.e("DashboardActivity", "77777  First = "+position[0]+"  "+position[1]);
		computeSize(115, 115);
		FrameLayout.LayoutParams btnDasMusicParams = (FrameLayout.LayoutParams) musicButton.getLayoutParams();
		btnDasMusicParams.width = scaledWidth;
		btnDasMusicParams.height = scaledHeight;
		btnDasMusicParams.gravity = Gravity.TOP;
		btnDasMusicParams.setMargins(position[0],position[1],0,0);
		musicButton.setLayoutParams(btnDasMusicParams);


		position = computeCirclePositions(1);
		logger.e("DashboardActivity", "1111  First = "+position[0]+"  "+position[1]);
		computeSize(115, 115);
		FrameLayout.LayoutParams btnDasTermsParams = (FrameLayout.LayoutParams) termsButton.getLayoutParams();
		btnDasTermsParams.width = scaledWidth;
		btnDasTermsParams.height = scaledHeight;
		btnDasTermsParams.gravity = Gravity.TOP;
		btnDasTermsParams.setMargins(position[0],position[1],0,0);
		termsButton.setLayoutParams(btnDasTermsParams);

		FrameLayout.LayoutParams starCountParams = (FrameLayout.LayoutParams) starCount.getLayoutParams();
		starCountParams.leftMargin = commonClass.getDPMargin(57);
		starCount.setLayoutParams(starCountParams);

		FrameLayout.LayoutParams bsCountParams = (FrameLayout.LayoutParams) bsCount.getLayoutParams();
		bsCountParams.leftMargin = commonClass.getDPMargin(55);
		bsCount.setLayoutParams(bsCountParams);

		ConstraintLayout.LayoutParams settingTextParams = (ConstraintLayout.LayoutParams) settingText.getLayoutParams();
		settingTextParams.leftMargin = commonClass.getDPMargin(53);
		settingText.setLayoutParams(settingTextParams);

		ConstraintLayout.LayoutParams versionTextParams = (ConstraintLayout.LayoutParams) versionText.getLayoutParams();
		versionTextParams.rightMargin = commonClass.getDPMargin(5);
		versionText.setLayoutParams(versionTextParams);
		versionText.setAlpha(0.7f);

		ConstraintLayout.LayoutParams bsTitleParams = (ConstraintLayout.LayoutParams) bsTitle.getLayoutParams();
		bsTitleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bsTitleParams.topMargin = commonClass.getDPMargin(20);

		computeSize(88, 88);
		ConstraintLayout.LayoutParams storeImageParams = (ConstraintLayout.LayoutParams) storeImage.getLayoutParams();
		storeImageParams.width = scaledWidth;
		storeImageParams.height = scaledHeight;
		storeImageParams.rightMargin = commonClass.getDPMargin(77);
		storeImageParams.topMargin =  commonClass.getDPMargin(15);

	}

	// Scaled position of the ind-th point on a circle of seven points around (128, 118)
	private int[] computeCirclePositions(int ind) {
		// With an ind of 0 the loop never runs, and the method returns {0, 0}.
		computeSize(128, 118);
		int centerX = 128, centerY = 118;
		int radius = 138;
		int x = 0, y = 0;
		double intervalAngle = 2 * Math.PI / 7;
		// Each pass overwrites x and y, so only the last pass, i = ind - 1, decides the result.
		// Angles step by 360/7 degrees starting from -120 degrees.
		for (int i = 0; i < ind; i++) {
			// start at -120 degrees
			double angle = -2 * Math.PI / 3;
			if (i != 0) {
				angle = -2 * Math.PI / 3 + i * intervalAngle;
			}
			computeSize((int) (centerX + Math.cos(angle) * radius),
					(int) (centerY + Math.sin(angle) * radius));
			// computeSize scales the point's x, then scales y by the same ratio, so both
			// coordinates come out multiplied by about baseValue/1280. For example, ind 1 uses
			// -120 degrees, giving x = 128 - 69 = 59 and y = (int)(118 - 119.5) = -1. With
			// baseValue 1280, the margins are 59 and -1.
			x = scaledWidth;
			y = scaledHeight;
		}
		int[] position = {x, y};
		return position;
	}

	/**
	 * Sizes are passed through commonClass so text scales like the layout. The two mode labels
	 * also get a black stroke and a colored outer shadow.
	 */
	private void setTextStyles() {
		// number text style
		commonClass.setTextSizeBold(localModeText, 26);
		commonClass.setTextSizeBold(botModeText, 26);
		commonClass.setTextSizeBold(starTitle, 17);
		commonClass.setTextSizeBold(starCount, 15);
		commonClass.setTextSizeBold(bsTitle, 17);
		commonClass.setTextSizeBold(bsCount, 15);

		localModeText.setStroke(commonClass.getWidth(2), Color.BLACK);
		localModeText.addOuterShadow(commonClass.getWidth(3),
				commonClass.getWidth(1), commonClass.getWidth(2),
				getResources().getColor(R.color.local_shadow));

		botModeText.setStroke(commonClass.getWidth(2), Color.BLACK);
		botModeText.addOuterShadow(commonClass.getWidth(3),
				commonClass.getWidth(1), commonClass.getWidth(2),
				getResources().getColor(R.color.bot_shadow));
		// words text style
		commonClass.setTextSizeBold(videoText, 13);
		commonClass.setTextSizeBold(rateText, 13);
		commonClass.setTextSizeBold(feedText, 13);
		commonClass.setTextSizeBold(settingText, 13);
		commonClass.setTextSizeBold(versionText, 13);
	}

	/**
	 * Scales a design width from the 1280 base, then derives the height from the width to keep the
	 * design's aspect ratio. For example, with baseValue 720, (480, 136) gives 720*480/1280 = 270
	 * and 270*136/480 = 76, using integer division. width must not be 0.
	 */
	private void computeSize(int width, int height) {
		scaledWidth = (baseValue * width) / 1280;
		scaledHeight = (scaledWidth * height) / width;
	}

	/**
	 * Runs on every return to the dashboard. It refreshes the labels, may show the rate dialog,
	 * reschedules the reminder notification and restarts the two animation timers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshLabels();
		// Two or more won games take priority and reset the win count. Otherwise the dialog
		// depends on the is_rate flag, which is consumed here, and on the open count being exactly
		// 2.
		if (PrefData.getWinGamecnt() >= 2) { // rate popup after two won games
			showRateDialog();
			PrefData.setWinGamecnt(0);
		} else if (CommonClass.is_rate) {
			CommonClass.is_rate = false;
			if (PrefData.getGameopencnt() == 2) {
				showRateDialog();
				PrefData.setGameopencnt(0);
			}
		}
		// Called on every resume, so the reminder is scheduled again each time the dashboard comes
		// back.
		NotificationScheduler.setReminder(context);

		try {
			// Any earlier timer is cancelled first, so repeated resumes never leave two timers
			// running.
			if (pulseTimer != null) {
				pulseTimer.cancel();
				pulseTimer = null;
			}
			pulseTimer = new Timer();
			// TimerTask runs on a background thread, so the view work is posted with
			// runOnUiThread.
			pulseTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Which buttons pulse depends on whether the settings menu is open
							// when each tick fires.
							View[] views;
							if (settingsOpen) {
								views = new View[] {localModeIcon, botModeIcon,
										soundButton, musicButton, termsButton
								};
							} else {
								views = new View[] {localModeIcon, botModeIcon,
										rewardVideoButton, rateUsButton,
										feedButton, settingButton
								};
							}
							pulseViews(views);
						}
					});
				}
			}, 0, 2000);
			
			// Spawns one ball particle every 800 ms, and each particle lives for 5000 ms.
			if (particleTimer != null) {
				particleTimer.cancel();
				particleTimer = null;
			}
			particleTimer = new Timer();
			particleTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							emitBallParticles();
						}
					});
				}
			}, 0, 800);
		} catch (Exception e) {
			logger.e("DashboardActivity", "OnResume", e);
		}
	}

	/**
	 * Stops both animation timers so they do not touch views while the screen is hidden. onResume
	 * creates new ones.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			Log.e("on pause ", "OnPause call");
			if (pulseTimer != null) {
				pulseTimer.cancel();
				pulseTimer = null;
			}

			if (particleTimer != null) {
				particleTimer.cancel();
				particleTimer = null;
			}
		} catch (Exception e) {
			logger.e("DashboardActivity", "OnPause", e);
		}
	}

	/**
	 * Reads high score, star count, sound state and version from preferences. Any exception is
	 * printed and leaves the remaining labels unchanged.
	 */
	private void refreshLabels() {
		try {
			bsCount.setText(String.valueOf(PrefData.getHighScore()));
			starCount.setText(MyNumFormatter.getFormatted(PrefData.getStar()));
			updateSoundButtons();
			versionText.setText("v " + commonClass.version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishing the dashboard ends the app. It clears the static state, stops the cooldown timer,
	 * releases the music, closes the alert, drops the shared CommonClass instance and exits the
	 * process.
	 */
	@Override
	public void finish() {
		super.finish();
		isGameStarted = false;
		// After this, posts through DashboardActivity.handler must check it for null.
		handler = null;
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		commonClass.music.releaseAll();
		alert.close();
		// Clears the shared instance so the next CommonClass.getInst builds a new one.
		CommonClass.inst = null;
		// Ends the whole process, so nothing after finish runs in this app.
		System.exit(0);
	}

	/**
	 * Every tappable dashboard view shares onTouch, which tells them apart by identity.
	 */
	private void registerTouchListeners() {
		localModeButton.setOnTouchListener(this);
		botModeButton.setOnTouchListener(this);
		rewardVideoButton.setOnTouchListener(this);
		rateUsButton.setOnTouchListener(this);
		feedButton.setOnTouchListener(this);
		settingButton.setOnTouchListener(this);
		soundButton.setOnTouchListener(this);
		musicButton.setOnTouchListener(this);
		termsButton.setOnTouchListener(this);
		starBorder.setOnTouchListener(this);
	}

	/**
	 * Handles a tap as a full down, move, up sequence. The action runs on ACTION_UP only if the
	 * finger stayed within the view's bounds. It always returns true outside the debounce window,
	 * so the views' own click handling never sees these events.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// For example, a tap at 1000 ms sets lastTouchTime to 1000, and every touch until 1500 ms
		// returns false. A cancelled tap does not update lastTouchTime.
		if (SystemClock.elapsedRealtime() - lastTouchTime <= 500) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchCancelled = false;
			commonClass.touchDown(view);
			// The view's bounds are stored in its parent's coordinates. ACTION_MOVE adds the
			// view's left and top to the event's local x and y so both use the same frame.
			lastTouchRect = new Rect(view.getLeft(), view.getTop(),
					view.getRight(), view.getBottom());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			commonClass.touchUp(view);
			commonClass.music.buttonClick();
			// The press animation and click sound have already played, but the action is skipped.
			if (touchCancelled) {
				logger.e("DashboardActivity", "Cancelled.......!");
				return true;
			}
			// Each branch compares by identity against the view that received the touch.
			if (view == localModeButton) {
				GdxHelper.botMode = false;
				commonClass.one_to_one_mode();

				// An empty saved-game string starts a new local game at once. Any stored data
				// makes the player choose first through GameSelectionDialog.
				if (PrefData.getGameData().equalsIgnoreCase("")) {
					startActivity(new Intent(context, AndroidLauncher.class));
				} else {
					GameSelectionDialog curAlert = new GameSelectionDialog(
							context);
					curAlert.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					curAlert.getWindow().getDecorView().setSystemUiVisibility(
							getWindow().getDecorView().getSystemUiVisibility());
					curAlert.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					curAlert.show();
				}

			} else if (view == botModeButton) {
				commonClass.Add_Quick();

				OpponentSelectionDialog curAlert = new OpponentSelectionDialog(
						context);
				curAlert.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				curAlert.getWindow().getDecorView().setSystemUiVisibility(
						getWindow().getDecorView().getSystemUiVisibility());
				curAlert.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				curAlert.show();

			} else if (view == rateUsButton) {
				// Same store-app-then-web fallback as the rate dialog, using this app's own
				// package name.
				final String packageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (view == feedButton) {
				try {
					// The installed versionName goes into the email subject.
					String vname = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					String emailtitle = "Ballz offline Feedback(Android V:)" + vname + ")";
					String emailto = "feedback@mail.example";
					Intent emailintent = new Intent(Intent.ACTION_SENDTO);
					emailintent.setData(Uri.parse("mailto:"+emailto));
					emailintent.putExtra(Intent.EXTRA_SUBJECT,emailtitle);
					startActivity(emailintent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (view == rewardVideoButton) {
				showRewardVideo();

			} else if (view == settingButton) {
				// Passing true makes toggleSettingsMenu close the menu if it is open, so the
				// setting button works as a toggle.
				toggleSettingsMenu(true);
			} else if (view == soundButton) {
				// Toggles the preference first, then redraws both icons from the new values.
				PrefData.setSound(!PrefData.getSound());
				updateSoundButtons();
			} else if (view == musicButton) {
				PrefData.setBackgroundMusic(!PrefData.getBackgroundMusic());
				updateSoundButtons();
				// Music starts or stops at once to match the new preference.
				if (!PrefData.getBackgroundMusic()) {
					commonClass.music.stopBackgroundSound();
				} else {
					commonClass.music.resumeBackgroundMusic();
				}
			} else if (view == termsButton) {
				try {
					String url = "http://www.terms.example/home/GetConfiguration/2";
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					logger.e("DashboardActivity", "ERROR == ", e);
				}

			} else if (view == starBorder) {

				// A network type of "-" is treated as no connection, and the alert is shown
				// instead of opening the store.
				String networkType = commonClass.getNetworkType(context);

				if (networkType.equalsIgnoreCase("-")) {

					alert.setMessage("Please check your internet connection and please try again.");
					alert.setNoOfButton(1);
					alert.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
					alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					if (!DashboardActivity.this.isFinishing()) {
						alert.show();
					}

				} else {
					startActivity(new Intent(context, StoreDialog.class));
				}

			} else if (view == alert.btnAlertYes) {
				// These branches match GameAlert's own button fields, so they only run when one of
				// those buttons sends its touch here.
				alert.dismiss();
				finish();
			} else if (view == alert.btnAlertNo) {
				alert.dismiss();
			} else if (view == alert.btnAlertOk) {
				alert.close();
			}
			// Any tap other than the setting button closes an open settings menu. With the menu
			// already closed, toggleSettingsMenu(false) does nothing.
			if (view != settingButton) {
				toggleSettingsMenu(false);
			}
			// Starts the 500 ms debounce window from the end of this completed tap.
			lastTouchTime = SystemClock.elapsedRealtime();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only the first exit from the bounds is logged and flagged. Returning to the view
			// before lifting does not undo the cancel.
			if (!touchCancelled
					&& lastTouchRect != null
					&& !lastTouchRect.contains(
							view.getLeft() + (int) event.getX(),
							view.getTop() + (int) event.getY())) {
				touchCancelled = true;
				logger.e("DashboardActivity", "111 Outside the view........!");
			}
		}
		return true;
	}

	/**
	 * Picks on or off drawables for the two buttons from the saved preferences.
	 */
	private void updateSoundButtons() {
		if (PrefData.getSound()) {
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}
		if (PrefData.getBackgroundMusic()) {
			musicButton.setBackgroundResource(R.drawable.btn_music_on_1);
		} else {
			musicButton.setBackgroundResource(R.drawable.btn_music_off_1);
		}
	}

	/**
	 * When the menu is open, any call closes it, whatever open is. When it is closed, the call
	 * opens it only if open is true.
	 */
	private void toggleSettingsMenu(boolean open) {
		// Each fade-out sets its view to INVISIBLE only when its 200 ms animation ends, so the
		// view stays visible while it fades.
		if (settingsOpen) {
			settingsOpen = false;

			YoYo.with(Techniques.FadeOutRight).onEnd(new YoYo.AnimatorCallback() {
				@Override
				public void call(Animator animator) {
					soundButton.setVisibility(View.INVISIBLE);
				}
			}).duration(200).playOn(soundButton);

			YoYo.with(Techniques.FadeOutRight).onEnd(new YoYo.AnimatorCallback() {
				@Override
				public void call(Animator animator) {
					musicButton.setVisibility(View.INVISIBLE);
				}
			}).duration(200).playOn(musicButton);

			YoYo.with(Techniques.FadeOutDown).onEnd(new YoYo.AnimatorCallback() {
				@Override
				public void call(Animator animator) {
					termsButton.setVisibility(View.INVISIBLE);
				}
			}).duration(200).playOn(termsButton);

			YoYo.with(Techniques.FadeOut).onEnd(new YoYo.AnimatorCallback() {
				@Override
				public void call(Animator animator) {
					settingBlackLayer.setVisibility(View.INVISIBLE);
				}
			}).duration(200).playOn(settingBlackLayer);

		} else if (open) {
			// The flag is set before the animations start, so the next pulse tick already uses the
			// settings button list.
			settingsOpen = true;
			YoYo.with(Techniques.FadeInRight).duration(200).playOn(soundButton);
			YoYo.with(Techniques.FadeInRight).duration(200).playOn(musicButton);
			YoYo.with(Techniques.FadeInUp).duration(200).playOn(termsButton);
			soundButton.setVisibility(View.VISIBLE);
			musicButton.setVisibility(View.VISIBLE);
			termsButton.setVisibility(View.INVISIBLE);
			YoYo.with(Techniques.FadeIn).duration(200).playOn(settingBlackLayer);
			settingBlackLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-applies immersive mode whenever the window regains focus, for example after a dialog or
	 * another activity has covered it.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		View decorView = getWindow().getDecorView();
		if (hasFocus) {
			CommonClass.enableImmersiveMode(decorView);
		}
	}

	/**
	 * Dims and disables the reward button for the cooldown. enableRewardButton undoes all three
	 * changes.
	 */
	private void disableRewardButton() {
		rewardVideoButton.setAlpha(0.5f);
		videoText.setAlpha(.5f);
		rewardVideoButton.setEnabled(false);
	}

	private void enableRewardButton() {
		rewardVideoButton.setAlpha(1.0f);
		videoText.setAlpha(1.0f);
		rewardVideoButton.setEnabled(true);
	}

	/**
	 * Counts the star label from current to finalValue over 400 ms. When the animated value
	 * reaches finalValue, a burst of 20 star particles fires from the star border.
	 */
	private void animateStarCount(int current, final int finalValue) {
		ValueAnimator animator = ValueAnimator.ofInt(current, finalValue);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				starCount.setText(animator.getAnimatedValue().toString());
				// The animated value is compared through its string form against finalValue.
				if (Integer.valueOf(animator.getAnimatedValue().toString()) == finalValue) {
					new ParticleSystem(DashboardActivity.this, 20,
							R.drawable.ic_star, 1500)
							.setSpeedRange(0.1f, 0.3f).setScaleRange(0.1f, 0.6f)
							.setFadeOut(1000).setRotationSpeed(50)
							.oneShot(starBorder, 40);
				}
			}
		});
		animator.start();
	}

	/**
	 * Back closes an open settings menu first. Only with the menu closed does it ask about
	 * exiting.
	 */
	@Override
	public void onBackPressed() {
		if (settingsOpen) {
			toggleSettingsMenu(false);
		} else {
			showExitPopUp();
		}
	}

	/**
	 * Scales each view to 1.13 and back. Every pulse takes 200 ms out and 200 ms back, and the
	 * start of each view is delayed by 200 ms times its index.
	 */
	private void pulseViews(View[] views) {
		for (int i = 0; i < views.length; i++) {
			ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(views[i],
					PropertyValuesHolder.ofFloat("scaleX", 1.13f),
					PropertyValuesHolder.ofFloat("scaleY", 1.13f));
			pulse.setDuration(200);
			// For six views the last pulse starts at 1000 ms and ends at 1400 ms, within the 2000
			// ms period of pulseTimer, so one round finishes before the next begins.
			pulse.setStartDelay(i * 200);
			pulse.setRepeatCount(1);
			pulse.setRepeatMode(ObjectAnimator.REVERSE);
			pulse.start();
		}
	}

	/**
	 * Spawns one drifting ball at a random point inside particleHolder, keeping 10 px from the
	 * side edges and 20 px from the top and bottom.
	 */
	private void emitBallParticles() {
		int offsetX = GdxHelper.getRandom(10, CommonClass.sw - 10);
		int offsetY = GdxHelper.getRandom(20, CommonClass.sh - 20);

		new ParticleSystem(((Activity) context), 1,
				R.drawable.ball2, 5000)
				.setSpeedRange(0.05f, 0.07f).setScaleRange(0.3f, 0.5f)
				.setFadeOut(2000).setParentViewGroup(particleHolder)
				.emit(offsetX, offsetY, 100, 200);
	}

	/**
	 * Subtracts the given field of the first calendar from the same field of the second, counting
	 * a change of year as the first year's length in that field.
	 */
	public static int getDateDiff(Calendar start, Calendar end,
								  int calField) {
		// For example, start on day 365 of a 365-day year and end on day 2 of the next year: 2 -
		// 365 + 1*365 = 2. The year length always comes from the start calendar.
		return end.get(calField) - start.get(calField)
				+ (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * start.getActualMaximum(calField);
	}

	/**
	 * Runs the reward-button cooldown: six one-second ticks, shown as mm:ss, after which the
	 * button is enabled again. Any earlier countdown is cancelled first.
	 */
	private void startCountdown() {
		countdownSeconds = 6;
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		countdownTimer = new Timer();
		// The first tick fires at once, so the label shows 00:05 right away and the button comes
		// back after about six seconds.
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The decrement happens on the timer thread and stops at 0, so an extra tick
				// before cancel cannot push the count below zero.
				if (countdownSeconds > 0) {
					countdownSeconds--;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reaching 0 restores the button and its label and stops this timer.
						if (countdownSeconds <= 0) {
							countdownSeconds = 0;
							enableRewardButton();
							videoText.setText("Free Chips");
							if (countdownTimer != null) {
								countdownTimer.cancel();
								countdownTimer = null;
							}
						} else {
							// For example, 5 seconds left formats as "00:05".
							int min = countdownSeconds / 60;
							int sec = countdownSeconds % 60;
							String s = String.format("%02d:%02d", min,sec);
							videoText.setText(s);
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Three outcomes: with no network, show the alert. With a video already loaded, play it.
	 * Otherwise, request a load and show a waiting popup. onLoaded or onFailtoLoadAds then
	 * finishes the request.
	 */
	private void showRewardVideo() {

		String networkType = commonClass.getNetworkType(context);

		if (networkType.equalsIgnoreCase("-")) {

			alert.setMessage("Please check your internet connection and please try again.");
			alert.setNoOfButton(1);
			alert.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			if (!DashboardActivity.this.isFinishing()) {
				alert.show();
			}

		} else if (adMob.isVideoLoaded()) {

			// A leftover alert is dismissed so it does not sit behind the video.
			if (alert.isShowing()) {
				alert.dismiss();
			}
			adMob.showVideo();
		} else {
			// Set before the load starts, so a load that finishes quickly still finds the flag and
			// plays the video.
			videoRequested = true;
			adMob.LoadAdMobAd();
			commonClass.alert_video(DashboardActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the waiting popup clears the request, so a video that loads later is
					// kept rather than shown.
					videoRequested = false;
					commonClass.music.buttonClick();
					commonClass.close_alert_video();
				}
			});
		}
	}

	/**
	 * Plays the video only while a user request is pending, and closes the waiting popup and alert
	 * first.
	 */
	@Override
	public void onLoaded() {
		logger.e("DashboardActivity", "onRewardedVideoAdLoaded...........!");
		commonClass.fabricWatchVideo("Video Load");
		// A load the user did not ask for, or one the user cancelled, leaves the ad waiting for
		// the next tap on the reward button.
		if (videoRequested) {
			commonClass.close_alert_video();
			videoRequested = false;
			adMob.showVideo();
			alert.close();
		}

	}

    @Override
    public void onVideoStarted() {

	}

	@Override
	public void onVideoOpened() {
		logger.e("DashboardActivity", "onRewardedVideoAdOpened...........!");
		commonClass.music.pauseBackgroundMusic();
	}

	/**
	 * Only records the reward. The stars are granted in onVideoClosed, after the video is gone.
	 */
	@Override
	public void onRewarded() {
		logger.e("DashboardActivity", "onRewarded...........!");
		rewarded = true;
		commonClass.fabricWatchVideo("Get star");
	}

	/**
	 * Shows the failure alert only when the user was waiting for this load. The request flag is
	 * cleared in every case.
	 */
	@Override
	public void onFailtoLoadAds(int errorCode) {
		commonClass.fabricWatchVideo("Video Unavailable");
		if (videoRequested) {
			commonClass.close_alert_video();
			alert.close();
			alert.setTitle("Reward Video");
			alert.setMessage("Reward Video Fail to Load.\nPlease Try Again.");
			alert.setNoOfButton(1);

			if (!DashboardActivity.this.isFinishing()) {
				alert.show();
			}

		}
		videoRequested = false;
	}



	/**
	 * Runs for every closed video, rewarded or not. It resumes music if enabled, grants any
	 * pending reward, then disables the button and starts the cooldown.
	 */
	@Override
	public void onVideoClosed() {
		logger.e("DashboardActivity", "onRewardedVideoAdClosed...........!");
		if (PrefData.getBackgroundMusic()) {
			commonClass.music.resumeBackgroundMusic();
		}
		// The reward is 5 stars. The label counts up from the old total while the new total is
		// saved, and refreshLabels writes the stored value at once.
		if (rewarded) {
			rewarded = false;
			animateStarCount((int) PrefData.getStar(),
					(int) PrefData.getStar() + 5);
			PrefData.setStar(PrefData.getStar() + 5);
			refreshLabels();
		}
		// The cooldown starts whether or not the user earned the reward.
		disableRewardButton();
		startCountdown();
	}

	@Override
	public void onButtonClick() {
	}

	/**
	 * Builds a fresh exit dialog each time, replacing any earlier one. Yes finishes the app and No
	 * closes the dialog. When ads are enabled, a native ad is loaded into it.
	 */
	public void showExitPopUp() {

		// Dismisses and drops an earlier dialog, so at most one exit dialog is on screen.
		if (exitDialog != null) {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
			exitDialog = null;
		}
		exitDialog = new Dialog(DashboardActivity.this,R.style.MyTransparent);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.alert_dialog_native);
		// Not cancelable, so back and outside taps leave it open. Only its two buttons close it.
		exitDialog.setCancelable(false);
		exitDialog.getWindow().getAttributes().windowAnimations = R.style.MyTransparent;
		TextView title = exitDialog.findViewById(R.id.title);
		TextView alertMessage = exitDialog.findViewById(R.id.tvAlertMessage1); // alert message
		TextView alertCancel = exitDialog.findViewById(R.id.btnAlertNo); // no button
		TextView alertOK = exitDialog.findViewById(R.id.btnAlertYes); // Yes button



		alertCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		alertOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});

		// The ad template starts hidden and appears only once an ad loads, so the dialog shows at
		// once without it.
		if (PrefData.getAds()) {
			final TemplateView template = exitDialog.findViewById(R.id.my_template);
		template.setVisibility(View.GONE);

			template.setStyles(new NativeTemplateStyle.Builder().build());

			final ImageView popupBg = exitDialog.findViewById(R.id.ivPopupBg);
			AdLoader.Builder builder = new AdLoader.Builder(this, getApplicationContext().getResources().getString(R.string.native_advance_id));
			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

					ViewGroup.LayoutParams params = popupBg.getLayoutParams();
					// Changes the height to the specified *pixels*
					params.height = CommonClass.sw*700 / 720;
					popupBg.requestLayout();


					// An ad that arrives after the dialog was closed is not attached.
					if (exitDialog != null && exitDialog.isShowing()) {
						// Show the ad
						template.setVisibility(View.VISIBLE);
						template.setNativeAd(unifiedNativeAd);
					}
			}
			});

			AdLoader adLoader = builder.build();
			adLoader.loadAd(new AdRequest.Builder().build());
		}
		// A finishing activity does not show the dialog, so a late call during exit does nothing
		// visible.
		if (!this.isFinishing()) {
		exitDialog.show();}
	}
}
