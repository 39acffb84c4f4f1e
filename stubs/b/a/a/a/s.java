// Stand-in for the billing library (not served here): InAppFragment's results (g, h, n, o, p: feature missing).
package b.a.a.a;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;

public final class s {
    public static final BillingResult g = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    public static final BillingResult h = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    public static final BillingResult k = result(BillingResponseCode.OK);
    public static final BillingResult l = result(BillingResponseCode.SERVICE_DISCONNECTED);
    public static final BillingResult m = result(BillingResponseCode.SERVICE_TIMEOUT);
    public static final BillingResult n = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    public static final BillingResult o = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    public static final BillingResult p = result(BillingResponseCode.FEATURE_NOT_SUPPORTED);

    private s() {
    }

    private static BillingResult result(int code) {
        BillingResult result = new BillingResult();
        result.a = code;
        return result;
    }
}
