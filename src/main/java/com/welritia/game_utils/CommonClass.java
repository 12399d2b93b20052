/*
 * Holds shared screen metrics, a font, the music and ad singletons, and the app version, behind
 * one instance built by getInst. The constructor fits the real screen size into a 9:16 area and
 * stores it in static fields. Every sizing helper then scales design values against a 720 by 1280
 * layout, so getInst must run before any of them, including the static screenshot helper. It also
 * styles text, plays press and release animations on views, and produces a blurred copy of the
 * screen. Further helpers report the network type, send analytics events and manage one loading
 * dialog for video rewards.
 */
package com.welritia.game_utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.ballz.R;
import com.welritia.gdx_utils.logger;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.wang.avi.AVLoadingIndicatorView;

import java.math.BigDecimal;
import java.util.Currency;

public class CommonClass {

    /**
     * Fitted screen width in pixels, static so the static screenshot code can read it; 0 when the
     * display size could not be read.
     */
    public static int sw;
    public static int sh;

    /**
     * Base value for text and margins: the larger of sw and sh, which after fitting is sh whenever
     * the size is nonzero.
     */
    public static int bs;

    public Typeface reg;
    public static CommonClass inst = null;
    public static int buttonLoadDuration = 300;
    public static boolean is_adshow = false;
    public static boolean is_Rate_us_show = false;
    public static boolean is_rate = false;
    public GameMusic music;
    public AdsClass adsClass;
    public String version;
    public String versionCode;
    /**
     * The instance's fields are created once by getInst and reused on every later call, whatever
     * context is passed.
     */
    private static long lastTimestamp = 0;

    public static CommonClass getInst(Context context) {
        if (inst == null) {
            logger.e("CommonClass", "Creating CommonData new instance...........!");
            inst = new CommonClass(context);
        }
        return inst;
    }

    private CommonClass(Context context) {
        Point size = getRealScreenSize(context);
        sw = size.x;
        sh = size.y;
        // Fit the screen to a 9:16 area
        if ((int) (sw * (16.0 / 9.0)) > sh) {
            sw = (int) (sh * (9.0 / 16.0));
        } else {
            sh = (int) (sw * (16.0 / 9.0));
        }
        logger.e("CommonClass", "Screen width = " + sw + " Screen height = " + sh);
        bs = getBaseValue();
        reg = Typeface.createFromAsset(context.getAssets(), "fonts/poetsenone_regular.ttf");
        music = GameMusic.getInst(context);
        adsClass = AdsClass.getInst(context);
        loadPackageInfo(context);
    }

    /**
     * Multiplies before dividing so the integer result keeps precision; with sw = 1080,
     * getWidth(100) = 108000/720 = 150.
     */
    public int getWidth(int w) {
        return sw * w / 720;
    }

    public float getFloatSize(float size) {
        return sw * size / 720;
    }

    /**
     * With sh = 1920, getHeight(100) = 192000/1280 = 150.
     */
    public int getHeight(int h) {
        return sh * h / 1280;
    }

    /**
     * Twice getMargin: with bs = 1920, getDPMargin(10) = 38400/1280 = 30.
     */
    public int getDPMargin(int t) {
        return bs * t * 2 / 1280;
    }

    public int getMargin(int margin) {
        return bs * margin / 1280;
    }

    public int getBaseValue() {
        return sw > sh ? sw : sh;
    }

    public void setTextSize(TextView tv, int size) {
        // The size is in pixels relative to bs: with bs = 1920 and size 20, 1920*20*2/1280 = 60
        // px. The shadow has radius 1 and offsets getWidth(1) and getWidth(3), that is 1 and 4 px
        // when sw = 1080.
        int baseSize = bs * size * 2 / 1280;
        tv.setTypeface(reg);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        tv.setShadowLayer(1, getWidth(1), getWidth(3), Color.parseColor("#000000"));
    }

    public void setTextSize(Button b, int size) {
        int baseSize = bs * size * 2 / 1280;
        b.setTypeface(reg);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        b.setShadowLayer(1, getWidth(1), getWidth(3), Color.parseColor("#000000"));
    }

    /**
     * Same sizing, font and shadow as setTextSize; the Bold variants only differ in the view type
     * they accept.
     */
    public void setTextSizeBold(MagicTextView b, int size) {
        int baseSize = bs * size * 2 / 1280;
        b.setTypeface(reg);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        b.setShadowLayer(1, getWidth(1), getWidth(3), Color.parseColor("#000000"));
    }

    public void setTextSizeBold(TextView b, int size) {
        int baseSize = bs * size * 2 / 1280;
        b.setTypeface(reg);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        b.setShadowLayer(1, getWidth(1), getWidth(3), Color.parseColor("#000000"));
    }

    public void setTextSizeBold(Button b, int size) {
        int baseSize = bs * size * 2 / 1280;
        b.setTypeface(reg);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
        b.setShadowLayer(1, getWidth(1), getWidth(3), Color.parseColor("#000000"));
    }

    /**
     * The shrink stays applied after it ends because of setFillAfter, until touchUp starts a new
     * animation that replaces it.
     */
    public void touchDown(View view) {
        Animation smallAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.small);//Load small Animation
        smallAnim.setFillAfter(true);   // Needed to keep the result of the animation
        view.startAnimation(smallAnim);   //Start animation
    }

    public void touchUp(final View view) {
        try {
            // Any failure while loading or starting the animation is logged rather than thrown to
            // the touch handler.
            final Animation bounceAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.big);//Load Big Animation
            BounceInterpolator bounceInterpolator = new BounceInterpolator();//Used Bounce & start Big Animation
            bounceAnim.setInterpolator(bounceInterpolator);
            bounceAnim.setFillAfter(true);   // Needed to keep the result of the animation
            view.startAnimation(bounceAnim);
            bounceAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // Clearing the animation on end drops the transformation kept by
                        // setFillAfter, so the view is left untransformed.
                        if (view.getAnimation() != null) {
                            view.clearAnimation();
                        }
                    } catch (Exception e) {
                        logger.e("CommonClass", "touchUp Animation End error......!", e);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception e) {
            logger.e("CommonClass", "touchUp error...!", e);
        }
    }

    /**
     * Hides the status and navigation bars and lays content out beneath them; with the sticky
     * flag, a swipe shows the bars only briefly.
     */
    public static void enableImmersiveMode(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Returns the physical display size including system bar areas; the size stays 0,0 when the
     * window service or display is missing, on APIs below 14, or when the reflective calls fail.
     */
    private Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= 17) {
            if (display != null) {
                display.getRealSize(size);
            }
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                // APIs 14 to 16 have no public getRealSize, so the raw size methods are called
                // through reflection.
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                logger.e("CommonClass", "getRealScreenSize ERROR ", e);
            }
        }
        return size;
    }

    /**
     * Renders the decor view into its drawing cache and copies the fitted sw by sh region from the
     * top left corner. It then scales that copy to 200x355, roughly 9:16 since 200*16/9 is about
     * 355, and frees the cache.
     */
    private static Bitmap captureScreenshot(Activity mActivity) {
        View v = mActivity.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitSrc = v.getDrawingCache();

        Bitmap mImage = null;
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();

        Bitmap b = Bitmap.createBitmap(bitSrc, 0, 0, sw, sh);
        mImage = Bitmap.createScaledBitmap(b, 200, 355, true);
        v.destroyDrawingCache();

        return mImage;
    }

    /**
     * Blurs the small screenshot with the RenderScript intrinsic blur, whose radius must lie above
     * 0 and at most 25. Working on a 200x355 image keeps the blur cheap, and it spreads further
     * once the drawable is stretched to the screen.
     */
    public Drawable fastBlur1(Activity mActivity, float BLUR_AMT) {
        Bitmap image = captureScreenshot(mActivity);
        RenderScript rs = RenderScript.create(mActivity.getApplication().getBaseContext());
        Allocation input = Allocation.createFromBitmap(rs, image);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(BLUR_AMT);
        script.setInput(input);
        script.forEach(output);

        // Writes the blurred pixels back into the screenshot bitmap, which then backs the returned
        // drawable; the RenderScript context is destroyed after that copy.
        output.copyTo(image);
        rs.destroy();
        return new BitmapDrawable(mActivity.getResources(), image);
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", "Unknown", or "-" when there is no connected network;
     * connected types other than Wi-Fi or mobile give "Unknown".
     */
    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert connectivityManager != null;
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = activeNetInfo.getSubtype();
                // The version checks only cover subtypes on old APIs; any case they do not return
                // from falls through to the general mapping below.
                if (Build.VERSION.SDK_INT < 8 && networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return "2G";
                } else if (Build.VERSION.SDK_INT < 11) {
                    if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                        return "3G";
                    } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                        return "4G";
                    }
                } else if ((Build.VERSION.SDK_INT < 9 && networkType == TelephonyManager.NETWORK_TYPE_EHRPD) || (Build.VERSION.SDK_INT < 13 && networkType == TelephonyManager.NETWORK_TYPE_HSPAP)) {
                    return "3G";
                }
                // Example: an HSPA subtype on a current device passes the version checks without
                // returning and gives "3G" in the second list; a subtype in none of the lists
                // gives "Unknown".
                if (networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                        || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || networkType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return "2G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPA
                        || networkType == TelephonyManager.NETWORK_TYPE_HSPAP
                        || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || networkType == TelephonyManager.NETWORK_TYPE_UMTS
                        || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || networkType == TelephonyManager.NETWORK_TYPE_HSUPA) {
                    return "3G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return "4G";
                } else {
                    return "Unknown";
                }
            } else {
                return "Unknown";
            }
        } else {
            return "-";
        }
    }

    /**
     * Fills version and versionCode; if the package lookup fails both stay null.
     */
    private void loadPackageInfo(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
            versionCode = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a purchase in Answers with the price in USD and success always true. Like the other
     * analytics methods here, it tags the event with the device id from PrefData and prints any
     * exception instead of throwing it.
     */
    public void fabricPurchase(float amount, String id, String name, String type) {
        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(amount))
                    .putCurrency(Currency.getInstance("USD"))
                    .putItemName(name)
                    .putItemType(type)
                    .putItemId(id)
                    .putSuccess(true)
                    .putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fabricWatchVideo(String status) {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Watch Video")
                    .putCustomAttribute("Status", status)
                    .putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these event methods sends one fixed event name plus the device id; the names are
     * matched exactly, trailing space included, when events are grouped.
     */
    public void one_to_one_mode() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("1 to 1 mode").putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Add_Quick() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Add Quick ").putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fabricrateus() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Submit Button")
                    .putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fabricratecancle() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Cancel Button").putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fabricr_rate_open() {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Rate US Open").putCustomAttribute("Device ID", PrefData.getDeviceId_2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////// Loader Video Show ///////////////////////////////
    private Dialog videoDialog;

    /**
     * Closing any open dialog first keeps videoDialog the only reference, so close_alert_video can
     * always dismiss it. The dialog cannot be cancelled, so it goes away only through the caller's
     * listener on dialog_btn1 or through close_alert_video.
     */
    public void alert_video(Activity myActivity, final View.OnClickListener mlistener) {
        close_alert_video();
        videoDialog = new Dialog(myActivity, R.style.ExtraTransparent);
        videoDialog.setContentView(R.layout.dialog_video);
        videoDialog.setCancelable(false);

        AVLoadingIndicatorView avi = videoDialog.findViewById(R.id.avi);
        avi.setIndicator("BallPulseIndicator");
        avi.show();

        TextView dialog_title = videoDialog.findViewById(R.id.dialog_title);
        dialog_title.setTypeface(reg);
        dialog_title.setVisibility(View.VISIBLE);

        TextView dialog_message = videoDialog.findViewById(R.id.dialog_message);
        dialog_message.setTypeface(reg);

        ImageView dialog_line = videoDialog.findViewById(R.id.dialog_line);
        dialog_line.setVisibility(View.VISIBLE);

        TextView dialog_btn1 = videoDialog.findViewById(R.id.dialog_btn1);
        dialog_title.setText("Video Rewards");
        dialog_btn1.setTypeface(reg);
        dialog_btn1.setOnClickListener(mlistener);

        boolean isDestroyed = false;
        // isDestroyed exists only from API 17; below that only isFinishing guards against showing
        // on a dead activity.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = myActivity.isDestroyed();
        }
        if (!isDestroyed && !myActivity.isFinishing()) {
            if (videoDialog != null) {
                if (!videoDialog.isShowing()) {
                    // The dialog window is made non-focusable while it is shown, so it does not
                    // bring back the system bars. It then takes the activity's system UI flags,
                    // such as immersive mode, and becomes focusable again so its button receives
                    // touches.
                    videoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    videoDialog.show();
                    videoDialog.getWindow().getDecorView().setSystemUiVisibility(myActivity.getWindow().getDecorView().getSystemUiVisibility());
                    videoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        }
    }

    /**
     * Null-safe and idempotent: the reference is cleared so a second call does nothing.
     */
    public void close_alert_video() {
        if (videoDialog != null) {
            videoDialog.dismiss();
            videoDialog = null;
        }
    }

}
