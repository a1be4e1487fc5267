// Stand-in for the IronSource ads SDK (not served): why an ad could not be shown.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** No ad is loaded for the placement, or the SDK was not initialised. */
    public static final int ERROR_NO_ADS_TO_SHOW = 1;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
