/*
 * Hosts the libGDX game in an Android screen. It sizes the layout, optionally loads a banner, then
 * runs either BotMode or GdxGameClass inside a frame. Game code reports back by posting messages
 * to the static mHandler, whose object is a JSON string with an event name under "en". The handler
 * uses that name to pause, continue, show dialogs, restart, finish or end the game. Game over
 * shakes the view, waits 1.5 s, counts a win and opens ResultActivity with the event JSON. The
 * screen also keeps fullscreen immersive mode and filters button touches with a press/cancel check
 * and a 500 ms debounce.
 */
package com.welritia.ballz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.GdxHelper;
import com.welritia.gdx_utils.logger;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication implements View.OnTouchListener {
	/**
	 * Static so game code can post to it; it is null before initEventHandler runs and after
	 * onDestroy.
	 */
	public static Handler mHandler;
	private final Context context = this;
	FrameLayout playHolder;
	Handler touchHandler;
	ImageView topLogo;
	private BotMode botMode;
	private GdxGameClass gameClass;
	private View gameView;
	private CommonClass commonClass;
	private ContinueDialog continueDialog;
	private Rect touchBounds;
	private boolean touchCancelled = false;
	private AdView adView;
	private GameAlert gameAlert;
	/**
	 * Read once when this screen is built, so later changes to GdxHelper.botMode do not affect it.
	 */
	private final boolean isBotMode = GdxHelper.botMode;
	private long lastClickTime = 0;
	private boolean isReady = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.e("AndroidLauncher", "1111 onCreate Called............!"+GdxHelper.twoPlayer);
		setContentView(R.layout.playing_screen);
		logger.e("AndroidLauncher", "2222 onCreate Called............!");

		Display display = getWindowManager().getDefaultDisplay();
		PrefData.width = display.getWidth();
		PrefData.height = display.getHeight();

		adView = findViewById(R.id.adView);
		// The banner is requested only when ads are enabled; the pause, resume and destroy calls
		// below still reach the view.
		if (PrefData.getAds()) {
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdFailedToLoad(int error) {
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdLoaded() {
				}

			});
		}
		// Order matters: commonClass must exist and the views must be found before layoutViews
		// reads them.
		initGameComponents();
		findViews();
		layoutViews();
		initEventHandler();

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useImmersiveMode = true;
		// Exactly one of botMode and gameClass is created and the other stays null, which is why
		// every later use checks isBotMode first.
		if (isBotMode) {
			botMode = new BotMode();
			gameView = initializeForView(botMode, config);
		} else {
			gameClass = new GdxGameClass();
			gameView = initializeForView(gameClass, config);

		}
		playHolder.addView(gameView);
		// Counted on every onCreate, so a re-created screen counts again.
		PrefData.setGameopencnt(PrefData.getGameopencnt() + 1);
		keepImmersiveMode();
	}

	private void initGameComponents() {

		CommonClass.enableImmersiveMode(getWindow().getDecorView());
		commonClass = CommonClass.getInst(context);
		commonClass.getBaseValue();

		continueDialog = new ContinueDialog(context);

		// Receives this screen; onTouch compares the touched view with this alert's OK button.
		gameAlert = new GameAlert(context, this, 1, "");
	}

	private void findViews() {
		playHolder = findViewById(R.id.frmPlayHolder);
		topLogo = findViewById(R.id.top_logo);
	}

	private void layoutViews() {
		ConstraintLayout.LayoutParams lp;
		lp = (ConstraintLayout.LayoutParams) playHolder.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a base value of 1920 gives
		// 720*1920/1280 = 1080.
		lp.width = 720 * commonClass.getBaseValue() / 1280;
		playHolder.setLayoutParams(lp);

		lp = (ConstraintLayout.LayoutParams) topLogo.getLayoutParams();
		lp.width = commonClass.getWidth(200);
		lp.height = commonClass.getHeight(96);
	}


	@Override
	public void finish() {
		super.finish();
		logger.e("AndroidLauncher", "Finish called...........!");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null)
			adView.destroy();
		// The static handler would keep this screen and its game alive and hand them late events.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		logger.e("AndroidLauncher", "Destroy called.............!");
	}

	private void initEventHandler() {
		// Created on the main thread, so handleMessage runs there. Names are matched
		// case-insensitively and unknown names are ignored. A null object or bad JSON throws, and
		// the exception is caught and logged.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message message) {
				try {
					JSONObject jsonObj = new JSONObject(message.obj.toString());
					String eventName = jsonObj.getString("en");
					logger.e("AndroidLauncher", "Event Name = " + eventName);
					if (eventName.equalsIgnoreCase("gameOver")) {
						handleGameOver(jsonObj);
					} else if (eventName.equalsIgnoreCase("gamePause")) {
						if (!isBotMode) {
							gameClass.setGamePause(true);
						} else {
							botMode.setGamePause(true);
						}
						// The game is paused before the dialog appears, so play stops behind it.
						new PauseDialog(context).show();
					} else if (eventName.equalsIgnoreCase("gameContinue")) {
						if (!isBotMode) {
							gameClass.setGamePause(false);
						} else {
							botMode.setGamePause(false);
						}
					} else if (eventName.equalsIgnoreCase("starPopup")) {
						// A missing "data" object throws before show(), so no dialog appears.
						continueDialog.data = jsonObj.getJSONObject("data").toString();
						continueDialog.show();
					} else if (eventName.equalsIgnoreCase("starLife")) {
						// Ignored in bot mode.
						if (!isBotMode)
							gameClass.payAndContinue(true);
					} else if (eventName.equalsIgnoreCase("finish")) {
						finish();
					} else if (eventName.equalsIgnoreCase("reStart")) {
						if (!isBotMode)
							gameClass.restartGame();
					}
				} catch (Exception e) {
					logger.e("AndroidLauncher", "listenEvent", e);
				}

				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}
		});
	}


	private void handleGameOver(final JSONObject result) {
		if (!isBotMode)
			gameClass.blastAll();
		// The 1500 ms delay below outlasts this 700 ms shake, so the shake finishes before the
		// result screen opens.
		YoYo.with(Techniques.Shake)
				.duration(700)
				.playOn(gameView);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Counted on every game over in both modes; the saved game is cleared only outside
				// bot mode.
				PrefData.setWinGamecnt(PrefData.getWinGamecnt() + 1);
				if (!isBotMode) {
					PrefData.setGameData("");
				}
				Intent intent = new Intent(AndroidLauncher.this, ResultActivity.class);
				// The whole game-over event is passed on as the "data" extra.
				intent.putExtra("data", result.toString());
				startActivity(intent);
				finish();
			}
		}, 1500);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen here: it pauses the game and shows PauseDialog, and super
		// is not called.
		if (isBotMode) {
			botMode.setGamePause(true);
		} else {
			gameClass.setGamePause(true);
		}
		new PauseDialog(context).show();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// Debounce: within 500 ms of the last accepted click, events are not consumed.
		// lastClickTime starts at 0, so the first touch passes.
		if (SystemClock.elapsedRealtime() - lastClickTime <= 500) {
			return false;
		}

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			touchCancelled = false;
			commonClass.touchDown(view);
			// Stored in parent coordinates, the same space as view.getLeft()/getTop().
			touchBounds = new Rect(view.getLeft(), view.getTop(),
					view.getRight(), view.getBottom());
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			commonClass.touchUp(view);
			// The click sound plays even when the press was cancelled, because it runs before the
			// check.
			commonClass.music.buttonClick();
			if (touchCancelled) {
				logger.e("AndroidLauncher", "Cancelled.......!");
				return true;
			}

			if (view == gameAlert.btnAlertOk) {
				gameAlert.close();
			}
			// Only a completed, uncancelled click resets the debounce window.
			lastClickTime = SystemClock.elapsedRealtime();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchCancelled)
				return true;
			// No ACTION_DOWN has set bounds for this gesture, so there is nothing to test against.
			if (touchBounds == null)
				return true;
			// Moving outside the pressed view cancels the click
			if (!touchBounds.contains(view.getLeft()
					+ (int) motionEvent.getX(), view.getTop()
					+ (int) motionEvent.getY())) {
				// Example: a view at left 100, top 50, 200 wide, has bounds x 100..300; a move at
				// local x 250 maps to 350, which is outside, so release will do nothing.
				touchCancelled = true;
				logger.e("AndroidLauncher", "111 Outside the view........!");
			}
		}

		return true;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (adView != null)
			adView.resume();

	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("<<<< check add is loaded pause:" + commonClass.adsClass.mInterstitialAd.isLoaded());
		if (adView != null)
			adView.pause();
	}


	private void keepImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(5894);//5894 is total View of Immersive Mode
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {

					// Whenever the fullscreen flag is reported cleared, the same flags are applied
					// again so the bars hide.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(5894);
					}

				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-hides the system bars each time the window regains focus, for example after a dialog
		// closes.
		if (hasFocus)
			AutoHideSystemUI(getWindow().getDecorView());
	}

	public void AutoHideSystemUI(View decorView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	boolean canTouch = true;
	boolean touchReleased = false;
	/**
	 * Press-and-hold check: down schedules a check 500 ms later and up cancels it; if the check
	 * runs with no release in between, it only logs.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) 
			{
				logger.e("AndroidLauncher", "Touch DOWN.......!");

				if (touchHandler != null) {
					// Drops any check still pending from an earlier press, so only the latest
					// press is timed.
					touchHandler.removeCallbacksAndMessages(null);
					touchHandler = null;
				}
				touchReleased = false;
				touchHandler = new Handler();

				touchHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!touchReleased) {
							logger.e("AndroidLauncher", "Expand with animation............!");
						}
					}
				}, 500);

			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				logger.e("AndroidLauncher", "Touch UP.......!");
				touchReleased = true;

				if (touchHandler != null) {
					touchHandler.removeCallbacksAndMessages(null);
					touchHandler = null;
				}
			}
			return true;
		}
	};

}
