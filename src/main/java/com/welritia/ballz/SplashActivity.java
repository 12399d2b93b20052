/*
 * Shows the launch screen: a frame drawable plays on the logo, then a chain of view animations
 * slides and fades the logo, grows and fades the title, and fades the whole layout, each stage
 * started from the end callback of the one before. When the last fade ends, the screen either
 * shows a one-button GameAlert, if one of four listed packages is installed, or opens
 * DashboardActivity and finishes. Sizes come from a base value held by CommonClass, which
 * initFields reads before resizeViews uses it. The window stays on and runs fullscreen with hidden
 * system bars, and the flags are applied again when the bars return or focus comes back.
 */
package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritia.game_utils.CommonClass;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity implements View.OnTouchListener {

	ImageView logoImage,titleImage;
	/**
	 * Width reference from CommonClass that getSize scales against a 1280-wide layout.
	 */
	private int baseValue;
	FrameLayout layout;
	Context context;
	private CommonClass commonClass;
	private int scaledWidth, scaledHeight;
	/**
	 * Read from CommonClass.sh and used to set how far the logo slides up.
	 */
	int screenHeight;
	GameAlert alert;
	/**
	 * Stays empty unless hasPatcherInstalled finds a match, in which case it holds the matching
	 * package name for the alert text.
	 */
	String crackerPackage = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		 // Registers Crashlytics with Fabric before the rest of the setup runs.
		 Fabric.with(this, new Crashlytics());
	
		if(DashboardActivity.isGameStarted)
		{
			finish();
		}
		setContentView(R.layout.splash_screen);
		// initFields must come before resizeViews, because getSize divides by nothing but needs
		// baseValue already set, and before the alert, which takes context.
		initFields();
		bindViews();
		resizeViews();
		
		alert= new GameAlert(context, this, 1,"");
		// Keeps the display from sleeping while the animations play.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SplashAnimation splash= new SplashAnimation();
		splash.playAnimation();
		
		setupImmersiveMode();
	}

	private void bindViews(){
		
		logoImage=findViewById(R.id.welritia_a1);
		titleImage=findViewById(R.id.welritia_txt1);
		layout=findViewById(R.id.welritia_layout);
		layout.setVisibility(View.VISIBLE);
	}
	
	 private void resizeViews(){

		 
		getSize(135, 205) ;
		// Edits the existing LayoutParams in place; the cast throws ClassCastException if the
		// image is not inside a LinearLayout.
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)logoImage.getLayoutParams();
		params.width=scaledWidth;
		params.height=scaledHeight;
		
		
		getSize(535, 161) ;
		params=(LinearLayout.LayoutParams)titleImage.getLayoutParams();
		params.width=scaledWidth;
		params.height=scaledHeight;
	}
	
	private void initFields() {

		context = this;
		// Everything that depends on the CommonClass instance is read here, once per onCreate.
		commonClass = CommonClass.getInst(context);
		baseValue = commonClass.getBaseValue();
		screenHeight=CommonClass.sh;
		
	}
	

	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch gives button feedback and a click sound, but only the alert's OK button
		// closes the alert and this screen; the true return consumes all touches.
		commonClass.touchUp(v);
		commonClass.music.buttonClick();
		if(alert!=null){
			if(v==alert.btnAlertOk){
				alert.dismiss();
				finish();
			}
		}
		
		return true;
	}
	
	/**
	 * Results go into scaledWidth and scaledHeight, keeping the aspect ratio with integer math.
	 * With baseValue 640 and size 135x205, width is 640*135/1280 = 67 (67.5 truncated) and height
	 * is 67*205/135 = 101.
	 */
	public void getSize(int width,int height){
		
		scaledWidth=baseValue*width/1280;
		scaledHeight=(scaledWidth*height)/width;
	}
	
	class SplashAnimation{
		
		private SplashAnimation() {}
		
		private void playAnimation(){
			
			// The frames are copied into a CustomAnimationDrawable so that the end of the frame
			// sequence can trigger the next stage.
			AnimationDrawable frameAnimation = (AnimationDrawable)getResources().getDrawable(R.drawable.rocket_animation) ;
			CustomAnimationDrawable cad = new CustomAnimationDrawable(frameAnimation) {
				 @SuppressWarnings("deprecation")
				@Override
			     void onFramesFinished() {
			      
					  AnimationSet set=new AnimationSet(false);
					  // Moves the logo up by half the screen height. For screenHeight 1080, the
					  // target is (1080/2) * -1 = -540 px.
					  TranslateAnimation animation= new TranslateAnimation(0, 0, 0, screenHeight/2 * -1);
					  animation.setDuration(1500);
					  animation.setFillAfter(true);
					  
					  AlphaAnimation alphaAnimation= new AlphaAnimation(1, 0);
					  alphaAnimation.setDuration(1500);
					  alphaAnimation.setFillAfter(true);
					  
					  set.addAnimation(animation);
					  set.addAnimation(alphaAnimation);
					  set.setAnimationListener(new Animation.AnimationListener(){
	
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							
							logoImage.setVisibility(View.INVISIBLE);
							
							// Passing true makes both children share the set's interpolator; the
							// logo set above uses false, so each child keeps its own.
							AnimationSet set =new AnimationSet(true);
							
							// Scales the title to 3.5 times its size around its own center (pivots
							// 0.5, 0.5) while it fades out.
							ScaleAnimation animation1= new ScaleAnimation(1, 3.5f, 1, 3.5f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
							animation1.setFillAfter(true);
							animation1.setDuration(800);
							
							AlphaAnimation animation2= new AlphaAnimation(1, 0);
							animation2.setDuration(800);
							animation2.setFillAfter(true);
							 
							
							set.addAnimation(animation1);
							set.addAnimation(animation2);
							set.setFillAfter(true);
							titleImage.startAnimation(set);
							
							set.setAnimationListener(new Animation.AnimationListener(){
	
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
	
								@Override
								public void onAnimationEnd(
										Animation animation) {
									// The title is removed from layout before the whole container
									// fades over 500 ms.
									titleImage.setVisibility(View.GONE);
									AlphaAnimation alphaAnimation2= new AlphaAnimation(1, 0);
									alphaAnimation2.setFillAfter(true);
									alphaAnimation2.setDuration(500);
									layout.startAnimation(alphaAnimation2);
									
									alphaAnimation2.setAnimationListener(new Animation.AnimationListener(){
	
										@Override
										public void onAnimationStart(Animation animation) {
											
										}
	
										@Override
										public void onAnimationEnd(
												Animation animation) {
											// This check runs only after every animation has
											// finished, so the dashboard never opens while a
											// listed package is present.
											if(hasPatcherInstalled()){
												String appName = "";
												try {
													if(!crackerPackage.equals("")){
														PackageManager packageManager = getApplicationContext().getPackageManager();
														// Looks up the visible label of the found package.
														// If the lookup fails, appName stays empty and the
														// message just leaves out the name.
														ApplicationInfo ai = packageManager.getApplicationInfo( crackerPackage, PackageManager.GET_META_DATA);
														appName = (String) packageManager.getApplicationLabel(ai);
													}
												} catch (PackageManager.NameNotFoundException e) {
													e.printStackTrace();
												}											
												String msg = "Please remove this app "+appName+" in your device.";
												alert.setNoOfButton(1);
												alert.setMessage(msg);
												// Showing a dialog on a finishing activity is
												// avoided; the early return keeps the dashboard from
												// starting.
												if(!isFinishing()){
													alert.show();
												}
												return;
											}
											
												// Hides the layout so the faded splash is not drawn
												// again before finish() takes effect.
												layout.setVisibility(View.GONE);
												Intent main = new Intent(context, DashboardActivity.class);
												startActivity(main);
												finish();
											
										}
	
										@Override
										public void onAnimationRepeat(
												Animation animation) {
											
										}
										
									});
									
								}
	
								@Override
								public void onAnimationRepeat(
										Animation animation) {
									
								}
								
							});
						}
	
						@Override
						public void onAnimationRepeat(
								Animation animation) {
							
						}
						  
					  });
			       
					  logoImage.startAnimation(set);
			     }
			    };
			    
			    logoImage.setBackgroundDrawable(cad);
			    cad.start();
		}
		
		public abstract class CustomAnimationDrawable extends AnimationDrawable {
			 /** Handles the animation callback. */
			 Handler mAnimationHandler;

			 /**
			  * Adds each frame of the given drawable with its own duration, so the total time
			  * matches the source animation.
			  */
			 CustomAnimationDrawable(AnimationDrawable aniDrawable) {
			  /* Add each frame to our animation drawable */
			  for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
			   this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
			  }
			 }

			 @Override
			 public void start() {
			  super.start();
			  /*
			   * Call super.start() to call the base class start animation method.
			   * Then add a handler to call onFramesFinished() when the total
			   * duration for the animation has passed
			   */
			  mAnimationHandler = new Handler();
			  mAnimationHandler.postDelayed(new Runnable() {			           
			   @Override
			   public void run() {
			    onFramesFinished();
			   }
			  }, getTotalDuration());
			 }

			 /**
			  * Gets the total duration of all frames.
			  * 
			  * @return The total duration.
			  */
			 public long getTotalDuration() {
			  // Adds up the duration of each frame. For example, three frames of 100 ms give 300
			  // ms, which becomes the delay before onFramesFinished.
			  int iDuration = 0;      
			  for (int i = 0; i < this.getNumberOfFrames(); i++) {
			   iDuration += this.getDuration(i);
			  }         
			  return iDuration;
			 }

			 /** Called when the animation finishes. */
			 abstract void onFramesFinished();
			}
	}
	
	/**
	 * Checks the four package names in fixed order and stops at the first one installed, so
	 * crackerPackage holds only that first match.
	 */
	final boolean hasPatcherInstalled() {
        //com.dimonvideo.luckypatcher
        boolean isInstalled = isPackageInstalled("com.dimonvideo.luckypatcher");
        if (isInstalled == true) {
        	crackerPackage = "com.dimonvideo.luckypatcher";
            return true;
        }
        
        //com.chelpus.lackypatch
        isInstalled = isPackageInstalled("com.chelpus.lackypatch");
        if (isInstalled == true) {
        	crackerPackage = "com.chelpus.lackypatch";
            return true;
        }
        
        //com.android.vending.billing.InAppBillingService.LACK
        isInstalled = isPackageInstalled("com.android.vending.billing.InAppBillingService.LACK");
        if (isInstalled == true) {
        	crackerPackage = "com.android.vending.billing.InAppBillingService.LACK";
            return true;
        }
        
        //com.android.vending.billing.InAppBillingService.LOCK
        isInstalled = isPackageInstalled("com.android.vending.billing.InAppBillingService.LOCK");
        if (isInstalled == true) {
        	crackerPackage = "com.android.vending.billing.InAppBillingService.LOCK";
            return true;
        }

        return false;
    }
    
    private boolean isPackageInstalled(String packagename) {
        boolean found = false;
        
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is absent. Any
            // exception is treated as not installed.
            ApplicationInfo info = getPackageManager().getApplicationInfo(packagename, 0);
            found = info != null;
        } catch (Exception e) {
            found = false;
        }
        
        return found;
    }
    
    private void setupImmersiveMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Sticky immersive mode: swiping shows the bars only for a moment, and the layout
			// flags let the content extend under them.
			final int UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(UI_OPTIONS);
			
			// This works only for android 4.4+
			// Re-applies the immersive flags whenever the fullscreen flag is cleared
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener
				(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Applies the full flag set again as soon as the fullscreen bit is cleared,
					// for example after the user swipes the bars back in.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(UI_OPTIONS);
					}
				}
			});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			AutoHideSystemUI(getWindow().getDecorView());
		}
	}
	
	public void AutoHideSystemUI(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Unlike setupImmersiveMode, this set uses SYSTEM_UI_FLAG_IMMERSIVE instead of the
			// sticky variant, so each regain of focus replaces the sticky flag.
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
}
