/*
 * Keeps promotion state in two places. Caller-named files in the app's private files folder are
 * read whole by getFileData. A private SharedPreferences file holds the SKU list string and a JSON
 * array of transactions; saveTransaction appends to that array, and isDoNotShowToday scans it.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The promotion data kept on the device: the cached promotion files in the app's files folder, the
 * SKU list, the "do not show today" transactions and the common web view version.
 */
public class PromotionDataManager {
    private static final String TAG = PromotionDataManager.class.getName();

    private static final String PREFERENCES_NAME = "com.zalvovan.uiview.v2.promotion";
    private static final String KEY_SKU_LIST = "skuList";
    private static final String KEY_TRANSACTIONS = "transactions";
    private static final String COMMON_WEBVIEW_VERSION = "2.1.3";

    static String getCommonWebViewVersion(Context context) {
        return COMMON_WEBVIEW_VERSION;
    }

    /**
     * The cached file's text, or "" when the files folder has no such file.
     */
    static String getFileData(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return "";
        }

        // The buffer is sized from the file length before reading. The loop is needed because one
        // read may fill only part of the buffer, and it stops early at end of stream. Only the
        // bytes actually read are decoded as UTF-8.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "getFileData " + fileName + ": " + e);
            return "";
        }
    }

    static String getSkuList(Context context) {
        return getPreferences(context).getString(KEY_SKU_LIST, "");
    }

    static void saveTransaction(Context context, JSONObject transaction) {
        // A read-modify-write of the whole array: entries are never removed or deduplicated, so
        // the same promotion saved twice is stored twice.
        JSONArray transactions = getTransactions(context);
        transactions.put(transaction);
        getPreferences(context).edit().putString(KEY_TRANSACTIONS, transactions.toString()).apply();
    }

    /**
     * True when the promotion of this URL was saved as "do not show today" today.
     */
    public static boolean isDoNotShowToday(Context context, String promotionUrl) {
        // Eight digits, year then month then day, in the default locale and time zone. A
        // transaction matches only when its "date" field was written in this same form.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        JSONArray transactions = getTransactions(context);
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject transaction = transactions.optJSONObject(i);
            if (null != transaction && today.equals(transaction.optString("date"))
                    && transaction.optString("promotionUrl").equals(promotionUrl)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray getTransactions(Context context) {
        try {
            return new JSONArray(getPreferences(context).getString(KEY_TRANSACTIONS, "[]"));
        } catch (JSONException e) {
            // Missing data reads as the default "[]". Stored text that is not a JSON array reads
            // as empty, so the next saveTransaction replaces it with a one-entry array.
            return new JSONArray();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
