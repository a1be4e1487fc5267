package com.zalvovan.log;

import android.os.Build;

import com.zalvovan.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The device's details that go with the game's common log.
 */
public class CommonLog {
    public interface ElementListener {
        void onGetElements(String elements);
    }

    /// Hands the device's details to the listener as one JSON object string.
    public static void getElements(ElementListener listener) {
        // A failed put is only printed. The listener still gets the object with the keys that were
        // put before it.
        JSONObject elements = new JSONObject();
        try {
            elements.put("os", "android");
            elements.put("osVersion", Build.VERSION.RELEASE);
            elements.put("sdkInt", Build.VERSION.SDK_INT);
            elements.put("manufacturer", Build.MANUFACTURER);
            elements.put("model", Build.MODEL);
            elements.put("language", Locale.getDefault().getLanguage());
            elements.put("country", Locale.getDefault().getCountry());
            elements.put("timeZone", Util.getTimeZone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is called once, on the caller's thread, before this method returns.
        listener.onGetElements(elements.toString());
    }
}
