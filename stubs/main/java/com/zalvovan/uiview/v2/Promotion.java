// Stand-in for the publisher's promotion service (its server and the client asking it): it holds the
// promotions per location that a run or test gives it (an image promotion's HTML saved in the app's
// files folder and the SKU list saved in its preferences, where PromotionDataManager reads them),
// drops those saved as "do not show today" for today, and opens PromotionDialog with the rest.
package com.zalvovan.uiview.v2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Promotion {
    /** Locations 200 to 299 are the promotion's; SignFragment also shows 200. */
    public static final int MAIN = 201;
    public static final int EVENT = 202;
    public static final int ETC = 203;

    private static final Promotion instance = new Promotion();

    private final Map<Integer, List<JSONObject>> promotions = new HashMap<Integer, List<JSONObject>>();
    private PromotionViewConfiguration configuration;
    private String callback;
    private boolean isCalledPromotion;
    private PromotionDialog dialog;

    public static Promotion getInstance() {
        return instance;
    }

    public static boolean isPromotionLocation(int location) {
        return location >= 200 && location < 300;
    }

    /** The promotions (PromotionDialog's JSON objects) the service answers for a location. */
    public void setPromotions(int location, List<JSONObject> list) {
        promotions.put(location, new ArrayList<JSONObject>(list));
    }

    /** Saves an image promotion's HTML under the last segment of its fileUrl. */
    public void saveHtml(String fileUrl, String html) throws IOException {
        Context context = ActivityManager.getInstance().getApplicationContext();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), Uri.parse(fileUrl).getLastPathSegment()))) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Saves the SKU list in the preferences PromotionDataManager reads it from. */
    public void saveSkuList(String skuList) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        context.getSharedPreferences("com.zalvovan.uiview.v2.promotion", Context.MODE_PRIVATE).edit().putString("skuList", skuList).apply();
    }

    public void setConfiguration(PromotionViewConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Opens the location's promotions, except those saved as "do not show today" today; the
     * listener hears onFailed when none is left or a promotion is already open.
     */
    public void show(int location, UIView.UIViewListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        List<JSONObject> list = new ArrayList<JSONObject>();
        if (null != activity && promotions.containsKey(location)) {
            for (JSONObject promotion : promotions.get(location)) {
                if (!PromotionDataManager.isDoNotShowToday(activity, promotion.optString("fileUrl", ""))) {
                    list.add(promotion);
                }
            }
        }

        if (list.isEmpty() || isCalledPromotion) {
            if (null != listener) {
                listener.onFailed();
            }
            return;
        }

        isCalledPromotion = true;
        SessionImpl session = SessionImpl.getInstance();
        dialog = new PromotionDialog(activity, location, Utils.getResourceId(activity, "style", "nm_promotion_v2_theme"),
                list, session.getUrl("gameInfoUrl"), session.getPlayerID(), configuration, listener);
        dialog.show();

        if (null != listener) {
            listener.onOpened();
        }
    }

    public void setIsCalledPromotion(boolean isCalledPromotion) {
        this.isCalledPromotion = isCalledPromotion;
    }

    /** The service's token for a product of a promotion, made from the promotion, product and player. */
    public String getTargetingToken(int seq, String productId) {
        String key = seq + "/" + productId + "/" + SessionImpl.getInstance().getPlayerID();
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getCallback() {
        return callback;
    }

    /** Hands one of the activity's events (rotation, pause, resume) on to the open promotion dialog. */
    public void onActivityEvent(Consumer<PromotionDialog> event) {
        if (null != dialog && dialog.isShowing()) {
            event.accept(dialog);
        }
    }

    /** Closes the open promotion dialog as its own closeAll does. */
    public void close() {
        if (null != dialog && dialog.isShowing()) {
            dialog.closeAll();
        }
    }
}
