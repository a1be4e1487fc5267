// Stand-in for the Kakao game shop's order list response (not served by any registry).
package com.kakao.gameshop.sdk.response;

import com.kakao.gameshop.sdk.response.model.Order;

import java.util.List;

public class OrderListResponse {
    private final int status;
    private final String message;
    private final List<Order> userOrderList;

    public OrderListResponse(int status, String message, List<Order> userOrderList) {
        this.status = status;
        this.message = message;
        this.userOrderList = userOrderList;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Order> getUserOrderList() {
        return userOrderList;
    }
}
