package kr.co.seltetro.utils;

/**
 * The game's C++ side of in-app purchases: the config flag and IAP type it answers, and the
 * purchase, consume, remaining-transaction, fraud and SKU results ZalvovanIAP hands to it.
 */
public class JNIGateway {
    public static native boolean nativeCheckConfig();

    public static native int nativeGetIAPType();

    public static native void nativePurchases(String purchases, int length);

    public static native void nativePurchasesError(String message, int length, int response);

    public static native void nativeOnConsumeItem();

    public static native void nativeRemainTransactions(String transactions, int length);

    public static native void nativeOnFraud();

    public static native void nativeSkuList(String skuList);
}
