/*
 * Shows the end-of-game screen and sends the player on to a new game, home, sharing or the store.
 * onCreate first inflates, sizes and styles the views and makes this activity their touch
 * listener. It then parses the JSON in the "data" intent extra and picks one of three layouts:
 * score, win or lose. The win and score layouts start a repeating particle timer, which onDestroy
 * cancels. Every button goes through onTouch, which debounces taps with lastClickTime and drops a
 * press whose finger left the view. Immersive full-screen flags are set at the end of onCreate and
 * set again when focus returns or the status bar reappears.
 */
package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.MagicTextView;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.logger;
import com.plattysoft.leonids.ParticleSystem;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so one onTouch method serves the four views wired in
 * setTouchListeners and the GameAlert that is handed this listener.
 */
public class ResultActivity extends Activity implements
		View.OnTouchListener
{

	private  CommonClass commonClass;
	private  Context context;
	/**
	 * scaledWidth and scaledHeight are scratch outputs of scaleSize. Each caller must read them
	 * before the next scaleSize call overwrites them.
	 */
	private  int baseValue, scaledWidth, scaledHeight;
	/**
	 * Set on ACTION_MOVE when the finger leaves the view pressed on ACTION_DOWN; an ACTION_UP
	 * while it is set performs no button action.
	 */
	private  boolean touchCancelled = false;
	/**
	 * Read from bot-mode results. In two-player mode, true picks the player 1 title and false the
	 * player 2 title.
	 */
	private boolean winner = false;
	/**
	 * Debounce stamp for onTouch: events are ignored until 500 ms after it, and it may be set into
	 * the future to lengthen the lock.
	 */
	private long lastClickTime = 0;
	/**
	 * Bounds of the pressed view in its parent's coordinates, captured on ACTION_DOWN.
	 */
	private Rect touchBounds;
	/**
	 * Score from a local game result, shown by showScoreLayout.
	 */
	private int score = 0;
	/**
	 * Kept so onTouch can recognise the alert's OK button and dismiss it.
	 */
	private GameAlert alert;
	/**
	 * Particle timer from startAnimations; it stays null for the lose layout.
	 */
	private Timer timer;
	boolean stateFlag = false;

	private ConstraintLayout mainLayout;
	private LinearLayout starHolder;
	private LinearLayout scorePart;
	private LinearLayout winLosePart;
	private LinearLayout bestScoreHolder;
	private FrameLayout animHolder;
	private FrameLayout frameStamp;
	private FrameLayout frameStarBorder;
	private FrameLayout frmBottom;
	private FrameLayout part1Frame;
	private FrameLayout part1InnerFrame;

	private ImageView resultCongoImage;
	private ImageView resultBigRayImage;
	private ImageView trophyImage;
	private ImageView starImage;
	private ImageView betterLuckImage;
	private ImageView plusIcon;
	private ImageView resultTitle;

	private MagicTextView btnHome;
	private MagicTextView btnPlay;
	private MagicTextView btnShare;

	private TextView tvStarTitle;
	private TextView tvStarCount;
	private TextView tvBestScoreTitle;
	private TextView tvBestScoreCount;
	private TextView tvResultScore;
	private TextView tvResultScoreTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_screen);
		initCommon();
		findViews();
		applyLayoutParams();
		styleText();
		setTouchListeners();

		commonClass.adsClass.showInterstitial();

		JSONObject jobj = null;
		boolean botResult = false;
		Intent intent = getIntent();
		// Without a "data" extra, no layout branch runs and the views keep the visibility set in
		// the layout file.
		if (intent.hasExtra("data")) {
			try {
				// The extra holds an outer object whose nested "data" object carries the result. A
				// malformed string or a missing key throws JSONException, which skips the layout
				// choice below.
				jobj = new JSONObject(intent.getStringExtra("data"));
				logger.e("ResultActivity", "data = " + jobj);
				if (jobj.getJSONObject("data").has("botmode")) {
					// bot game
					botResult = true;
					winner = jobj.getJSONObject("data").getBoolean("winner");
				} else {
					// local game
					botResult = false;
					score = jobj.getJSONObject("data").getInt("score");
				}
				refreshScores();
				if (botResult) {
					// In two-player mode a bot result always shows the win layout, because
					// showWinLayout then picks the player title from winner.
					if (!GdxHelper.twoPlayer && !winner) {
						showLoseLayout();
					} else {
						showWinLayout();
					}
				} else {
					showScoreLayout();
				}
			} catch (JSONException e) {
				logger.e("ResultActivity", "OnCreate", e);
			}
		}

		setImmersiveMode();
	}

	/**
	 * flag true adds the rotating ray and star effects used by the win layout; false gives
	 * particles only, for the score layout.
	 */
	private void startAnimations(boolean flag) {
		// Particles
		timer = new Timer();
		// Fires at once and then every 1000 ms on the Timer's own thread, so the view work is
		// posted to the UI thread. It runs until onDestroy cancels the timer.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {

						// Each burst starts at a random point within CommonClass.sw by
						// CommonClass.sh.
						int x = GdxHelper.getRandom(0, CommonClass.sw);
						int y = GdxHelper.getRandom(0, CommonClass.sh);

						// Values 1 to 5 pick dot to dot5; any other value falls through to dot6.
						int rand = GdxHelper.getRandom(1, 6);
						int drawable = rand == 1 ? R.drawable.dot : rand == 2 ? R.drawable.dot2
								: rand == 3 ? R.drawable.dot3
								: rand == 4 ? R.drawable.dot4
										: rand == 5 ? R.drawable.dot5
										: R.drawable.dot6;
						// Each burst makes a pool of 100 particles that live 1500 ms, emitted at
						// 100 per second for 200 ms from (x, y) and drawn inside animHolder.
						new ParticleSystem((Activity) context, 100, drawable,
								1500).setSpeedRange(0.1f, 0.3f)
								.setScaleRange(0.1f, 0.6f).setFadeOut(1000)
								.setParentViewGroup(animHolder)
								.emit(x, y, 100 , 200);

					}
				});
			}
		}, 0, 1000);

		if (flag) {

			// Rotation
			RotateAnimation rotate = new RotateAnimation(0, 359,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// One full turn every 30 s at constant speed, pivoting on the view's centre.
			rotate.setDuration(30000);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(Animation.INFINITE);
			resultBigRayImage.startAnimation(rotate);

			AnimationSet animationSet = new AnimationSet(false); // false means
																	// don't
																	// share
																	// interpolators

			ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1,
					1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// Grows to 1.5x and back, 35 s each way, around the view's centre.
			scaleAnimation.setDuration(35000);
			scaleAnimation.setInterpolator(new LinearInterpolator());
			scaleAnimation.setRepeatCount(Animation.INFINITE);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
			starImage.startAnimation(scaleAnimation);

			// Turns the opposite way to the rays, one turn per 35 s.
			RotateAnimation rotate1 = new RotateAnimation(359, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate1.setDuration(35000);
			rotate1.setInterpolator(new LinearInterpolator());
			rotate1.setRepeatCount(Animation.INFINITE);

			animationSet.addAnimation(scaleAnimation);
			animationSet.addAnimation(rotate1);

			starImage.startAnimation(animationSet);

		}
	}

	/**
	 * Reads the stored high score and star balance; the star count is formatted by MyNumFormatter.
	 */
	private void refreshScores() {
		tvBestScoreCount.setText(String.valueOf(PrefData.getHighScore()));
		tvStarCount.setText(MyNumFormatter.getFormatted(PrefData.getStar()));
	}

	/**
	 * Must run before applyLayoutParams and styleText, which read commonClass and baseValue.
	 */
	private void initCommon() {
		context = this;
		commonClass = CommonClass.getInst(context);
		baseValue = commonClass.getBaseValue();
	}

	/**
	 * Caches every view that the later setup and touch code uses, so it must run right after
	 * setContentView.
	 */
	private void findViews() {
		mainLayout = findViewById(R.id.result_main_layout);

		starHolder = findViewById(R.id.llRStarHolder);
		tvStarTitle = findViewById(R.id.tvRStarTitle);
		frameStarBorder = findViewById(R.id.frmRStarBorder);
		tvStarCount = findViewById(R.id.tvRStarCount);
		plusIcon = findViewById(R.id.ivResPlus);

		bestScoreHolder = findViewById(R.id.llRBSHolder);
		tvBestScoreTitle = findViewById(R.id.tvRBSTitle);
		FrameLayout frameBestScoreBorder = findViewById(R.id.frmRBSBorder);
		tvBestScoreCount = findViewById(R.id.tvRBSCount);

		frmBottom = findViewById(R.id.frmRBottom);
		btnHome = findViewById(R.id.btnRHome);
		btnPlay = findViewById(R.id.btnRPlay);
		btnShare = findViewById(R.id.btnRShare);

		scorePart = findViewById(R.id.llR_Score_Part);

		tvResultScoreTitle = findViewById(R.id.tvRScoreTitle);
		frameStamp = findViewById(R.id.frmScoreStemp);
		tvResultScore = findViewById(R.id.tvRScore);

		winLosePart = findViewById(R.id.llR_WL_Part);

		resultTitle = findViewById(R.id.ivRPart1Title1);
		resultCongoImage = findViewById(R.id.ivRPart1Congo);
		part1Frame = findViewById(R.id.frmRPart1);
		part1InnerFrame = findViewById(R.id.frmRPart1Inner);
		resultBigRayImage = findViewById(R.id.ivRBigRay);
		trophyImage = findViewById(R.id.ivRTrophy);
		starImage = findViewById(R.id.ivRStar);
		betterLuckImage = findViewById(R.id.ivRPart1BetterLuck);

		animHolder = findViewById(R.id.frmAnimHolder);
	}

	/**
	 * Each block calls scaleSize and then reads its outputs at once. The star and best-score
	 * holders share one 290x170 design size.
	 */
	private void applyLayoutParams() {
		// star holder
		scaleSize(290, 170);
		int margin = commonClass.getDPMargin(20);
		ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) starHolder
				.getLayoutParams();
		clp.width = scaledWidth;
		clp.height = scaledHeight;
		clp.leftMargin = margin;
		clp.topMargin = margin;

		// best score holder
		clp = (ConstraintLayout.LayoutParams) bestScoreHolder.getLayoutParams();
		clp.width = scaledWidth;
		clp.height = scaledHeight;
		clp.rightMargin = margin;
		clp.topMargin = margin;

		// star
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) tvStarCount
				.getLayoutParams();
		flp.leftMargin = commonClass.getDPMargin(55);
		tvStarCount.setLayoutParams(flp);

		scaleSize(50, 50);
		flp = (FrameLayout.LayoutParams) plusIcon.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;
		flp.rightMargin = commonClass.getDPMargin(15);
		plusIcon.setLayoutParams(flp);

		// bestscore
		flp = (FrameLayout.LayoutParams) tvBestScoreCount.getLayoutParams();
		flp.leftMargin = commonClass.getDPMargin(55);
		tvBestScoreCount.setLayoutParams(flp);

		// play button size
		scaleSize(261, 106);
		flp = (FrameLayout.LayoutParams) btnPlay.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;

		// home and share button size
		scaleSize(168, 168);
		flp = (FrameLayout.LayoutParams) btnHome.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;
		flp.leftMargin = commonClass.getDPMargin(20);

		flp = (FrameLayout.LayoutParams) btnShare.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;
		flp.rightMargin = commonClass.getDPMargin(20);

		// bottom frame
		clp = (ConstraintLayout.LayoutParams) frmBottom.getLayoutParams();
		clp.bottomMargin = commonClass.getDPMargin(20);

	}

	private void styleText() {
		// star
		commonClass.setTextSizeBold(tvStarTitle, 17);
		commonClass.setTextSizeBold(tvStarCount, 15);
		// bestscore
		commonClass.setTextSizeBold(tvBestScoreTitle, 17);
		commonClass.setTextSizeBold(tvBestScoreCount, 15);

		// score
		commonClass.setTextSizeBold(tvResultScoreTitle, 45);
		commonClass.setTextSizeBold(tvResultScore, 50);

		// home
		commonClass.setTextSizeBold(btnHome, 24);
		btnHome.setStroke(commonClass.getWidth(2), Color.BLACK);
		btnHome.setPadding(0, 0, 0, commonClass.getWidth(6));
		btnHome.addOuterShadow(commonClass.getWidth(2),
				commonClass.getWidth(1), commonClass.getWidth(2),
				getResources().getColor(R.color.home_shadow));

		// play
		commonClass.setTextSizeBold(btnPlay, 20);
		btnPlay.setStroke(commonClass.getWidth(2), Color.BLACK);
		btnPlay.setPadding(0, 0, 0, commonClass.getWidth(6));
		btnPlay.addOuterShadow(commonClass.getWidth(2),
				commonClass.getWidth(1), commonClass.getWidth(2),
				getResources().getColor(R.color.local_shadow));

		// share
		commonClass.setTextSizeBold(btnShare, 24);
		btnShare.setStroke(commonClass.getWidth(2), Color.BLACK);
		btnShare.setPadding(0, 0, 0, commonClass.getWidth(6));
		btnShare.addOuterShadow(commonClass.getWidth(2),
				commonClass.getWidth(1), commonClass.getWidth(2),
				getResources().getColor(R.color.share_shadow));
	}

	/**
	 * Maps a size given on a 1280-wide design to baseValue and keeps the aspect ratio by deriving
	 * height from the scaled width. For example, with baseValue 1080, scaleSize(290, 170) gives
	 * width 1080*290/1280 = 244 after integer division and height 244*170/290 = 143. Every caller
	 * passes a positive designWidth.
	 */
	private void scaleSize(int designWidth, int designHeight) {
		scaledWidth = (baseValue * designWidth) / 1280;
		scaledHeight = (scaledWidth * designHeight) / designWidth;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the particle posts once the activity is gone; the timer is null when the lose
		// layout was shown.
		if (timer != null) timer.cancel();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setTouchListeners() {
		btnPlay.setOnTouchListener(this);
		btnHome.setOnTouchListener(this);
		btnShare.setOnTouchListener(this);
		frameStarBorder.setOnTouchListener(this);
	}

	/**
	 * Treats each press as a sequence: ACTION_DOWN records the bounds, ACTION_MOVE marks the press
	 * cancelled if the finger leaves them, and ACTION_UP acts on the view unless it was cancelled.
	 * It returns true to keep the gesture, and false only inside the debounce window.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// After a normal tap, lastClickTime is now+20, which locks taps for 520 ms.
		if (SystemClock.elapsedRealtime() - lastClickTime <= 500)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchCancelled = false;
			commonClass.touchDown(v);
			touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(),
					v.getBottom());

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			commonClass.touchUp(v);
			commonClass.music.buttonClick();

			if (touchCancelled) {
				logger.e("ResultActivity", "Cancelled.......!");
			} else {
				commonClass.touchUp(v);
				lastClickTime = SystemClock.elapsedRealtime() + 20;
				if (v == btnPlay) {
					// Clears saved game data before any new game is launched.
					PrefData.setGameData("");
					// Only single-player bot games cost stars, and the cost is
					// GdxHelper.startToCut.
					if (GdxHelper.botMode && !GdxHelper.twoPlayer) {
						long s = PrefData.getStar();
						// A balance exactly equal to startToCut is enough, so the balance can
						// reach 0 but never goes negative here.
						if (s >= GdxHelper.startToCut) {
							// Locks taps for 2200 ms, longer than the 1000 ms delayed launch, so
							// the stars cannot be charged twice.
							lastClickTime = SystemClock.elapsedRealtime() + 1700;
							starCutAnimation();
							PrefData.setStar(s - GdxHelper.startToCut);
							// The launch waits 1000 ms so the star-cut sound and particles play
							// before this screen finishes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(context,
											AndroidLauncher.class);
									startActivity(intent);
									finish();
								}
							}, 1000);
						} else {
							// The alert gets this listener, so its OK button reaches the final
							// else branch below.
							alert = new GameAlert(context, this, 1,
									"You haven't sufficient star to continue the game.");
							// Not shown while the activity is finishing, because Android can
							// reject a dialog on a closing window.
							if (!isFinishing())
								alert.show();
							logger.e("ResultActivity",
									"Insufficient star........!");
						}
					} else {
						Intent intent = new Intent(context,
								AndroidLauncher.class);
						startActivity(intent);
						finish();
					}
				} else if (v == btnHome) {
					// Tells the game launcher to finish too, if its static handler exists, and
					// then closes this screen.
					if (AndroidLauncher.mHandler != null)
						AndroidLauncher.mHandler
								.sendMessage(EventHandler.getNamedMessage("finish"));
					finish();
				} else if (v == btnShare) {
					try {
						// Offers plain text with a store link built from getPackageName through
						// the system chooser. Any failure is only logged.
						Intent myIntent2 = new Intent(Intent.ACTION_SEND);
						myIntent2.setType("text/plain");
						myIntent2.putExtra(Intent.EXTRA_SUBJECT, "Ballz");
						myIntent2.putExtra(Intent.EXTRA_TEXT,
								"\nLet's play worlds first class Ballz game\n\n"
										+ "https://play.google.com/store/apps/details?id="
										+ getPackageName() + "\n\n");
						startActivity(Intent.createChooser(myIntent2,
								"Share on..."));
					} catch (Exception xfe) {
						logger.e("ResultActivity", "btnShare", xfe);
					}
				} else if (v == frameStarBorder) {
					// Tapping the star balance opens StoreDialog.
					startActivity(new Intent(context, StoreDialog.class));
				} else {
					if (alert != null) {
						if (v == alert.btnAlertOk) { // ok
							alert.dismiss();
						}
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!touchCancelled && touchBounds != null) {
				// getX and getY are relative to the view, so adding its left and top converts them
				// to the parent coordinates that touchBounds uses.
				if (!touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					touchCancelled = true;
					logger.e("ResultActivity", "111 Outside the view........!");
				}
			}
		}
		return true;
	}

	/**
	 * Back does nothing, so the player can leave only through the buttons.
	 */
	@Override
	public void onBackPressed() {
		return;
	}

	/**
	 * Shows the win/lose panel with the trophy frame and picks the title image. It then sizes the
	 * title, congrats, rays, trophy and star, and starts the full animations.
	 */
	private void showWinLayout() {
		scorePart.setVisibility(View.GONE);
		winLosePart.setVisibility(View.VISIBLE);
		betterLuckImage.setVisibility(View.GONE);
		part1InnerFrame.setVisibility(View.VISIBLE);

		resultCongoImage.setVisibility(View.VISIBLE);

		// In two-player mode winner decides which player's title shows; single-player always gets
		// the you-won title.
		if (GdxHelper.twoPlayer) {
			if (winner) {
				resultTitle.setBackgroundResource(R.drawable.player1_won);
			} else {
				resultTitle.setBackgroundResource(R.drawable.player2_won);
			}
		} else {
			resultTitle.setBackgroundResource(R.drawable.you_won);
		}
		scaleSize(720, 128);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) resultTitle
				.getLayoutParams();
		llp.width = scaledWidth;
		llp.height = scaledHeight;

		scaleSize(359, 48);
		llp = (LinearLayout.LayoutParams) resultCongoImage.getLayoutParams();
		llp.width = scaledWidth;
		llp.height = scaledHeight;
		llp.topMargin = commonClass.getMargin(20);

		scaleSize(545, 545);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) resultBigRayImage
				.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;

		scaleSize(294, 374);
		flp = (FrameLayout.LayoutParams) trophyImage.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;

		scaleSize(145, 145);
		flp = (FrameLayout.LayoutParams) starImage.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;
		flp.rightMargin = commonClass.getMargin(140);
		flp.topMargin = commonClass.getMargin(50);
		startAnimations(true);
	}

	/**
	 * Resets the stored win-game count to 0 and shows the better-luck image instead of the trophy
	 * frame. It starts no animation or timer.
	 */
	private void showLoseLayout() {
		PrefData.setWinGamecnt(0);
		scorePart.setVisibility(View.GONE);
		winLosePart.setVisibility(View.VISIBLE);
		betterLuckImage.setVisibility(View.VISIBLE);
		part1InnerFrame.setVisibility(View.GONE);

		resultTitle.setBackgroundResource(R.drawable.lost);
		resultCongoImage.setVisibility(View.INVISIBLE);

		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) part1Frame
				.getLayoutParams();
		llp.topMargin = commonClass.getMargin(20);

		scaleSize(513, 336);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) betterLuckImage
				.getLayoutParams();
		flp.width = scaledWidth;
		flp.height = scaledHeight;
	}

	/**
	 * For a local game: shows the stamp with the score and starts particles only.
	 */
	private void showScoreLayout() {
		scorePart.setVisibility(View.VISIBLE);
		winLosePart.setVisibility(View.GONE);

		scaleSize(478, 541);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) frameStamp
				.getLayoutParams();
		llp.width = scaledWidth;
		llp.height = scaledHeight;
		llp.topMargin = commonClass.getMargin(20);

		tvResultScore.setText(String.valueOf(score));

		startAnimations(false);
	}

	/**
	 * Plays the star-cut sound and a one-shot burst of 20 rotating star particles from
	 * tvStarCount, drawn in mainLayout.
	 */
	public void starCutAnimation() {
		commonClass.music.starCut();
		new ParticleSystem((Activity) context, 20,
				R.drawable.ic_star, 1500).setSpeedRange(0.1f, 0.3f)
				.setScaleRange(0.1f, 0.6f).setFadeOut(1000)
				.setRotationSpeed(50)
				.setParentViewGroup(mainLayout).oneShot(tvStarCount, 20);
	}

	/**
	 * Hides the status and navigation bars with sticky immersive flags and keeps the layout at
	 * full-screen size.
	 */
	private void setImmersiveMode() {
		// This work only for android 4.4+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(

					View.SYSTEM_UI_FLAG_LAYOUT_STABLE

							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide

							| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bars

							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

			);
			// Re-apply the immersive flags once the status bar becomes visible again
			final View decorView = getWindow().getDecorView();
			decorView

					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// The system clears the FULLSCREEN bit when it shows the bars; setting
							// the same flags again hides them.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView

										.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE

												| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

												| View.SYSTEM_UI_FLAG_FULLSCREEN

												| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

										);
							}
						}
					});
		}
	}

	/**
	 * Hides the bars again each time the window regains focus, for example after the share chooser
	 * or an alert closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			View decorView = getWindow().getDecorView();
			AutoHideSystemUI(decorView);
		}
	}

	/**
	 * Uses IMMERSIVE rather than IMMERSIVE_STICKY, so it sets a different flag set from
	 * setImmersiveMode; whichever ran last is in effect.
	 */
	public void AutoHideSystemUI(View decorView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}

}
