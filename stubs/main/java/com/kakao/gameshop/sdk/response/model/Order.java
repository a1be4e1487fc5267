// Stand-in for the Kakao game shop's order model (not served by any registry): a paid order.
package com.kakao.gameshop.sdk.response.model;

public class Order {
    private final long orderId;
    private final String orderToken;
    private final String itemCode;
    private final String developerPayload;
    private final String approvalTime;

    public Order(long orderId, String orderToken, String itemCode, String developerPayload, String approvalTime) {
        this.orderId = orderId;
        this.orderToken = orderToken;
        this.itemCode = itemCode;
        this.developerPayload = developerPayload;
        this.approvalTime = approvalTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getApprovalTime() {
        return approvalTime;
    }
}
