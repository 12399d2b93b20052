/*
 * Shows the store. onCreate finds the views, sizes them from the screen's base value in
 * applyLayout, fills in the pack labels and prices, and sends every tap to onTouch. A tap lifted
 * inside the item it went down on calls buy with that item's product id, price and star count,
 * which is 0 for the ads item. buy hands the id to Billing.purchase. Its listener either shows the
 * alert, or stores the stars or the ads setting and then calls refresh, which redraws the star
 * count and hides the ads item once ads are off.
 */
package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.Billing;
import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.EventHandler;
import com.welritia.game_utils.MyNumFormatter;
import com.welritia.game_utils.PrefData;
import com.welritia.gdx_utils.logger;

import java.util.Locale;

/**
 * The store, an activity shown like the game's dialogs (theme ExtraTransparent): three star packs
 * and an item that removes the ads, bought through the billing service. A paid pack adds its stars
 * and tells the dashboard (message AddStar) so its count animates up; a paid ads item turns the ads
 * off. An unpaid purchase changes nothing and shows an alert.
 */
public class StoreDialog extends Activity implements View.OnTouchListener {

    /**
     * Kept parallel to PACK_PRICES and packs by index; the count becomes both the product id
     * ("stars_300") and the label ("300 Stars"). onCreate binds exactly three layout ids, so a
     * fourth entry also needs a fourth pack view.
     */
    private static final long[] PACK_STARS = {100, 300, 1000};
    private static final float[] PACK_PRICES = {0.99f, 1.99f, 4.99f};
    private static final float NO_ADS_PRICE = 2.99f;

    private CommonClass commonClass;
    /**
     * itemWidth and itemHeight are the output of computeItemSize; each call overwrites them, so
     * they must be read straight after it.
     */
    private int baseValue, itemWidth, itemHeight;

    private LinearLayout center, starInfo, noAds;
    private final LinearLayout[] packs = new LinearLayout[PACK_STARS.length];
    private TextView title, starText;
    private ImageView close, topLine;
    private GameAlert alert;

    /**
     * Set when the finger moves off the item it went down on; a cancelled touch that is lifted
     * buys nothing.
     */
    private boolean cancelled = false;
    /**
     * Time of the last completed tap; onTouch ignores touches for 500 ms after it, so a quick
     * double tap starts only one purchase.
     */
    private long lastClickTime = 0;
    /**
     * The pressed view's frame in its parent's coordinates, taken on ACTION_DOWN.
     */
    private Rect touchBounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_dialog);
        commonClass = CommonClass.getInst(this);
        CommonClass.enableImmersiveMode(getWindow().getDecorView());
        baseValue = commonClass.getBaseValue();
        // Created once and reused for every failed purchase.
        alert = new GameAlert(this, this, 1, "");

        center = findViewById(R.id.llStoreCenter);
        title = findViewById(R.id.tvStoreTitle);
        close = findViewById(R.id.ivStoreClose);
        topLine = findViewById(R.id.ivStoreTopLine);
        starInfo = findViewById(R.id.llStoreStarInfo);
        starText = findViewById(R.id.tvStoreStar);
        packs[0] = findViewById(R.id.llStorePack1);
        packs[1] = findViewById(R.id.llStorePack2);
        packs[2] = findViewById(R.id.llStorePack3);
        noAds = findViewById(R.id.llStoreNoAds);

        // Must run after the findViewById calls, because it writes into those views' layout
        // params.
        applyLayout();
        // Pack children are 0 the star icon, 1 the label and 2 the price; the ads item has its
        // price at child 1.
        for (int i = 0; i < packs.length; i++) {
            ((TextView) packs[i].getChildAt(1)).setText(PACK_STARS[i] + " Stars");
            ((TextView) packs[i].getChildAt(2)).setText(price(PACK_PRICES[i]));
            packs[i].setOnTouchListener(this);
        }
        ((TextView) noAds.getChildAt(1)).setText(price(NO_ADS_PRICE));
        noAds.setOnTouchListener(this);
        close.setOnTouchListener(this);
        refresh();
    }

    private void applyLayout() {
        int pad = commonClass.getMargin(30);
        ((FrameLayout.LayoutParams) center.getLayoutParams()).width = baseValue * 640 / 1280;
        center.setPadding(pad, pad, pad, pad);

        computeItemSize(70, 70);
        FrameLayout.LayoutParams closeLp = (FrameLayout.LayoutParams) close.getLayoutParams();
        closeLp.width = itemWidth;
        closeLp.height = itemHeight;

        computeItemSize(560, 3);
        LinearLayout.LayoutParams topLineLp = (LinearLayout.LayoutParams) topLine.getLayoutParams();
        topLineLp.width = itemWidth;
        topLineLp.height = itemHeight;
        topLineLp.topMargin = commonClass.getMargin(15);
        ((LinearLayout.LayoutParams) starInfo.getLayoutParams()).topMargin = pad;

        computeItemSize(50, 50);
        LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) starInfo.getChildAt(1).getLayoutParams();
        iconLp.width = itemWidth;
        iconLp.height = itemHeight;

        commonClass.setTextSize(title, 25);
        commonClass.setTextSize(starText, 22);

        LinearLayout[] items = {packs[0], packs[1], packs[2], noAds};
        for (LinearLayout item : items) {
            // Called again on each pass because the pack-icon sizing below (60x60) overwrites
            // itemWidth and itemHeight.
            computeItemSize(560, 120);
            LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) item.getLayoutParams();
            itemLp.width = itemWidth;
            itemLp.height = itemHeight;
            itemLp.topMargin = commonClass.getMargin(25);
            item.setPadding(commonClass.getMargin(25), 0, commonClass.getMargin(25), 0);
            // The label is the child before the price, the price the last child; packs start
            // with a star icon.
            int last = item.getChildCount() - 1;
            commonClass.setTextSize((TextView) item.getChildAt(last - 1), 20);
            commonClass.setTextSize((TextView) item.getChildAt(last), 20);
            if (item != noAds) {
                computeItemSize(60, 60);
                LinearLayout.LayoutParams packIconLp = (LinearLayout.LayoutParams) item.getChildAt(0).getLayoutParams();
                packIconLp.width = itemWidth;
                packIconLp.height = itemHeight;
                packIconLp.rightMargin = commonClass.getMargin(15);
            }
        }
    }

    /**
     * Scales a design size drawn against a 1280-wide reference to baseValue. The height comes from
     * the already truncated width, so the aspect ratio holds. With baseValue 1080, (560, 120)
     * gives 1080*560/1280 = 472 and 472*120/560 = 101.
     */
    private void computeItemSize(int originalWidth, int originalHeight) {
        itemWidth = baseValue * originalWidth / 1280;
        itemHeight = itemWidth * originalHeight / originalWidth;
    }

    /**
     * Locale.US keeps the decimal point whatever the device locale, so 0.99f gives "$0.99".
     */
    private static String price(float usd) {
        return String.format(Locale.US, "$%.2f", usd);
    }

    /**
     * Shows the current stars; the ads item goes once the ads are off.
     */
    private void refresh() {
        // The count goes through MyNumFormatter, so 1234 stars show as "1.2K"; the font tag
        // colours only the number.
        starText.setText(Html.fromHtml("You have &nbsp;<font color=yellow>"
                + MyNumFormatter.getFormatted(PrefData.getStar()) + "</font>&nbsp;"));
        noAds.setVisibility(PrefData.getAds() ? View.VISIBLE : View.GONE);
    }

    /**
     * stars is 0 for the ads item, and that value picks both the category passed to fabricPurchase
     * and the branch taken after payment.
     */
    private void buy(final String id, final String name, final float amount, final long stars) {
        Billing.purchase(id, new Billing.Listener() {
            @Override
            public void onPurchase(String productId, boolean success) {
                if (!success) {
                    logger.e("StoreDialog", "Purchase not paid: " + productId);
                    alert.setTitle("Store");
                    alert.setMessage("The purchase did not go through. Please try again.");
                    alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // Gives the alert's window the activity's system UI flags, so it opens with
                    // the same bars hidden as the immersive store.
                    alert.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
                    alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    // The reply can arrive after the store has been closed, and then no alert is
                    // shown.
                    if (!isFinishing()) {
                        alert.show();
                    }
                    return;
                }
                commonClass.fabricPurchase(amount, id, name, stars > 0 ? "Stars" : "Ads");
                if (stars > 0) {
                    // Stored first: the dashboard animates from (stars - added) up to stars.
                    PrefData.setStar(PrefData.getStar() + stars);
                    // Null when no dashboard is registered; the stars are stored either way.
                    if (DashboardActivity.handler != null) {
                        DashboardActivity.handler.obtainMessage(EventHandler.AddStar, stars).sendToTarget();
                    }
                } else {
                    // The ads item: with ads off, the refresh below hides its row.
                    PrefData.setAds(false);
                }
                refresh();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch within 500 ms of the last tap returns false, so this listener does not consume
        // that gesture.
        if (SystemClock.elapsedRealtime() - lastClickTime <= 500) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelled = false;
            commonClass.touchDown(v);
            touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            commonClass.touchUp(v);
            commonClass.music.buttonClick();
            // Press feedback and the click sound still run for a cancelled touch; only the action
            // is skipped, and lastClickTime stays as it was.
            if (cancelled) {
                logger.e("StoreDialog", "Cancelled.......!");
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            if (v == close) {
                finish();
            } else if (v == noAds) {
                buy("remove_ads", "Remove Ads", NO_ADS_PRICE, 0);
            } else if (v == alert.btnAlertOk) {
                alert.close();
            } else {
                for (int i = 0; i < packs.length; i++) {
                    if (v == packs[i]) {
                        buy("stars_" + PACK_STARS[i], PACK_STARS[i] + " Stars", PACK_PRICES[i], PACK_STARS[i]);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Event coordinates are relative to the view, so adding getLeft and getTop puts them
            // in touchBounds' parent coordinates. For a view at left 100 and 200 wide, a move to x
            // 250 lands at 350, outside 100..300, and cancels the tap.
            if (!cancelled && touchBounds != null
                    && !touchBounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                cancelled = true;
            }
        }
        return true;
    }
}
