// Stand-in for the attribution server's "app click" call of the promotion SDK: it keeps each click it
// accepts and answers through the listener, a success with the click's count for its ad key, or an
// error for a click with no server URL or no ad key.
package com.zalvovan.uiview.v2.promotion;

import android.text.TextUtils;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import java.util.ArrayList;
import java.util.List;

class PromotionNetwork {

    static class AttributionData {
        int adKey;
        String deviceKey;
        String gameCode;
        String platformAdId;
        String channelUserId;
    }

    static final List<AttributionData> clicks = new ArrayList<AttributionData>();

    static void appClick(String attributionUrl, AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {
        if (TextUtils.isEmpty(attributionUrl) || 0 == data.adKey) {
            listener.onReceive(new Result(-1, "no attribution url or ad key"), null);
            return;
        }

        int count = 0;
        synchronized (clicks) {
            clicks.add(data);
            for (AttributionData click : clicks) {
                if (click.adKey == data.adKey) {
                    count++;
                }
            }
        }
        listener.onReceive(new Result(0, "success"), "{\"adKey\":" + data.adKey + ",\"clickCount\":" + count + "}");
    }
}
