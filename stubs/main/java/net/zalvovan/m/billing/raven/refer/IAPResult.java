// Stand-in for the publisher's billing library (net.zalvovan.m.billing.raven, not served): the
// answer to each IAP request, a response code (OK on success) with its message.
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {
    public static final int OK = 0;
    /** The request names no store, or another store than the one createIAP made. */
    public static final int NOT_CREATED = 1;
    /** The store took no payment for the item. */
    public static final int NOT_PURCHASED = 2;

    private final int response;
    private final String message;

    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == OK;
    }
}
