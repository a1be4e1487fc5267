// Stand-in for the Kakao game shop's payment window (not served by any registry): shows the item and
// answers UNPAID (87, closed by the user) when it closes; only a test's own call to pay() makes it
// answer 86 with the order's extras.
package com.kakao.gameshop.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.kakao.gameshop.sdk.response.model.Order;

public class KakaoPaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView itemView = new TextView(this);
        itemView.setText(getIntent().getStringExtra(GameShop.EXTRA_ITEM_CODE));
        setContentView(itemView);
        setResult(GameShop.RESULT_CLOSED);
    }

    /** A test's own call: pays for the item and closes the window with the order. */
    public void pay() {
        String itemCode = getIntent().getStringExtra(GameShop.EXTRA_ITEM_CODE);
        String developerPayload = getIntent().getStringExtra(GameShop.EXTRA_DEVELOPER_PAYLOAD);
        Order order = GameShop.newOrder(itemCode, developerPayload);
        Intent data = new Intent();
        data.putExtra("order_id", String.valueOf(order.getOrderId()));
        data.putExtra("order_token", order.getOrderToken());
        data.putExtra(GameShop.EXTRA_ITEM_CODE, itemCode);
        data.putExtra(GameShop.EXTRA_DEVELOPER_PAYLOAD, developerPayload);
        data.putExtra("approval_time", order.getApprovalTime());
        setResult(GameShop.RESULT_PAID, data);
        finish();
    }
}
