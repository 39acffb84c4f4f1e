// Stand-in for the billing library (not served here): buy-intent task with extras; no store, so BILLING_UNAVAILABLE.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

public class j0 extends k {

    public j0(BillingClientImpl client, int apiVersion, SkuDetails details, String skuType,
            BillingFlowParams params, Bundle extras) {
        super(client, details, skuType);
    }
}
