// Stand-in for the Kakao game shop's order completion response (not served by any registry).
package com.kakao.gameshop.sdk.response;

public class CompleteOrderResponse {
    private final int status;
    private final String message;

    public CompleteOrderResponse(int status, String message) {
        this.status = status;
        this.message = message;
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
}
