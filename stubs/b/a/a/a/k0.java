// Stand-in for the billing library (not served here): buy-intent task replacing a SKU; always BILLING_UNAVAILABLE.
package b.a.a.a;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

public class k0 extends k {

    public k0(BillingClientImpl client, BillingFlowParams params, SkuDetails details) {
        super(client, details, null);
    }
}
