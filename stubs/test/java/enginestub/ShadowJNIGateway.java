// Stand-in for the game's C++ side of in-app purchases (JNIGateway's natives): records each call;
// nativeCheckConfig answers the config flag (false: dev, true: real) and nativeGetIAPType the IAP
// type (0 Google Play, 2 Kakao market, 3 OneStore), dev and Google Play until a run sets them.
package enginestub;

import kr.co.seltetro.utils.JNIGateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JNIGateway.class)
public class ShadowJNIGateway {
    private static volatile boolean realConfig = false;
    private static volatile int iapType = 0;

    public static void setRealConfig(boolean real) {
        realConfig = real;
    }

    public static void setIAPType(int type) {
        iapType = type;
    }

    @Implementation
    protected static boolean nativeCheckConfig() {
        NativeRecord.record("JNIGateway.nativeCheckConfig");
        return realConfig;
    }

    @Implementation
    protected static int nativeGetIAPType() {
        NativeRecord.record("JNIGateway.nativeGetIAPType");
        return iapType;
    }

    @Implementation
    protected static void nativePurchases(String purchases, int length) {
        NativeRecord.record("JNIGateway.nativePurchases", purchases, length);
    }

    @Implementation
    protected static void nativePurchasesError(String message, int length, int response) {
        NativeRecord.record("JNIGateway.nativePurchasesError", message, length, response);
    }

    @Implementation
    protected static void nativeOnConsumeItem() {
        NativeRecord.record("JNIGateway.nativeOnConsumeItem");
    }

    @Implementation
    protected static void nativeRemainTransactions(String transactions, int length) {
        NativeRecord.record("JNIGateway.nativeRemainTransactions", transactions, length);
    }

    @Implementation
    protected static void nativeOnFraud() {
        NativeRecord.record("JNIGateway.nativeOnFraud");
    }

    @Implementation
    protected static void nativeSkuList(String skuList) {
        NativeRecord.record("JNIGateway.nativeSkuList", skuList);
    }
}
