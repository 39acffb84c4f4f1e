// Stand-in for the billing library (not served here): buy-intent task replacing a SKU; always BILLING_UNAVAILABLE.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k0 implements Callable<Bundle> {

    public k0(BillingClientImpl client, BillingFlowParams params, SkuDetails details) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BillingResponseCode.BILLING_UNAVAILABLE);
        bundle.putString("DEBUG_MESSAGE", "No store app: billing is unavailable.");
        return bundle;
    }
}
