/*
 * Persists a version string in a private shared-preferences file, opening that file lazily and
 * caching it in a static field that both accessors share.
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class KakaoDataManager
{
	static final String TAG = "KakaoDataManager";
    private static SharedPreferences preferences;
    public static final String KEY_VERSION = "ZalvovanS.KakaoV3Version";
    public static final String SETTING_FILENAME = "ZalvovanS.KakaoV3";

    static void createPreference(Context context)
    {
        // Only the first call opens the file; later contexts reuse it.
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version)
    {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version removes the key, so getVersion falls back to its default.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        }
        else {
            editor.putString(KEY_VERSION, version);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static String getVersion(Context context)
    {
        if (context == null) {
            return null;
        }

        createPreference(context);
        // Yields "1.0.0" when nothing is stored.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }

}
