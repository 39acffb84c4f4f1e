// Stand-in for the billing library (not served here): plain buy-intent task; no store, so BILLING_UNAVAILABLE.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k implements Callable<Bundle> {

    public k(BillingClientImpl client, SkuDetails details, String skuType) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BillingResponseCode.BILLING_UNAVAILABLE);
        bundle.putString("DEBUG_MESSAGE", "No store app: billing is unavailable.");
        return bundle;
    }
}
