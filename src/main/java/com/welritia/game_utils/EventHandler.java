/*
 * Defines string event names and integer codes used when posting to a message handler.
 * getNamedMessage builds a JSON object with the given data under "data" and the event name under
 * "en". It stores the serialized text in Message.obj, so receivers must parse that string back
 * into JSON.
 */
package com.welritia.game_utils;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler {
    public static final String starPopup = "starPopup";
    public static final String starLife = "starLife";
    public static final String gameOver = "gameOver";
    public static final String gameContinue = "gameContinue";
    public static final String reStart = "reStart";
    public static final String gamePause = "gamePause";
    public static final String finish = "finish";
    public static final String rateusdialog = "rateusdialog";

    public static final int AddStar = 11;
    public static final int setScore = 12;
    public static final int rateusdialog_resp = 13;
    public static final int showAd = 14;

    public static Message getNamedMessage(final String en) {
        // Uses an empty JSON object as the data, so "data" is still present in the message.
        return getNamedMessage(new JSONObject(), en);
    }
    public static Message getNamedMessage(final JSONObject data, final String en) {
        JSONObject mstr = new JSONObject();
        Message msg = null;

        try {
            mstr.put("data", data);
            mstr.put("en", en);

            // The message is created only after both puts succeed; on a JSONException the method
            // returns null, so callers must handle a null message.
            msg = new Message();
            msg.obj = mstr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

}
