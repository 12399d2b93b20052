/*
 * A transparent alert dialog that the player cannot cancel, showing a message and either a single
 * OK button or a Yes/No pair. It does not handle presses itself: the caller's OnTouchListener is
 * attached to all three buttons, and the buttons are public so that the caller can tell them apart
 * by identity and call close().
 */
package com.welritia.ballz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welritia.game_utils.CommonClass;
import com.welritia.game_utils.MagicTextView;

public class GameAlert extends Dialog {
    private Context context;

    private CommonClass common;

    private int baseValue;

    /**
     * Public so the owning dialog's onTouch can compare the touched view against each button.
     */
    public MagicTextView btnAlertYes, btnAlertNo, btnAlertOk;
    private TextView messageText, titleText;

    @SuppressLint("ClickableViewAccessibility")
    public GameAlert(Context context, View.OnTouchListener listener, int buttons, String message) {
        super(context, R.style.ExtraTransparent);
        this.context = context;
        setContentView(R.layout.alert_dialog);
        loadCommon();
        setCancelable(false);

        btnAlertNo = findViewById(R.id.btnAlertNo);
        btnAlertOk = findViewById(R.id.btnAlertOk);
        btnAlertYes = findViewById(R.id.btnAlertYes);
        messageText = findViewById(R.id.tvAlertMessage1);
        titleText = findViewById(R.id.tvAlertTitle);

        applyTypeface();

        // All three buttons get the listener, including the hidden ones, so changing the button
        // count later needs no rewiring.
        btnAlertYes.setOnTouchListener(listener);
        btnAlertNo.setOnTouchListener(listener);
        btnAlertOk.setOnTouchListener(listener);

        setNoOfButton(buttons);
        setMessage(message);
    }

    private void loadCommon() {
        common = CommonClass.getInst(context);
        baseValue = common.getBaseValue();
    }

    private void applyTypeface() {
        titleText.setTypeface(common.reg);
        messageText.setTypeface(common.reg);
        btnAlertYes.setTypeface(common.reg);
        btnAlertNo.setTypeface(common.reg);
        btnAlertOk.setTypeface(common.reg);
    }

    public void setMessage(String data) {
        messageText.setText(data);
    }
    /**
     * 1 shows only OK; any other value, such as the 2 used by the leave confirmation, shows Yes
     * and No.
     */
    public void setNoOfButton(int no) {
        if (no == 1) {
            btnAlertOk.setVisibility(View.VISIBLE);
            btnAlertYes.setVisibility(View.GONE);
            btnAlertNo.setVisibility(View.GONE);
        } else {
            btnAlertOk.setVisibility(View.GONE);
            btnAlertYes.setVisibility(View.VISIBLE);
            btnAlertNo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Dismisses only while the alert is showing, so calling it again after dismissal does nothing.
     */
    public void close () {
        if(isShowing()){
            dismiss();
        }
    }
    @SuppressLint("SetTextI18n") public void setTitle(String data){titleText.setText(""+data);}
}
