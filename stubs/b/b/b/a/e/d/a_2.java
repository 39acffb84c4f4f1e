// Stand-in for the billing library (not served here): its logging and bundle-reading helper.
package b.b.b.a.e.d;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public final class a_2 {

    private a_2() {
    }

    public static void a(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static int d(Bundle bundle, String tag) {
        if (bundle == null) {
            return BillingResponseCode.ERROR;
        }
        // A bundle without RESPONSE_CODE gives ERROR here, whereas the Play Billing Library treats
        // a missing code as OK.
        return bundle.getInt("RESPONSE_CODE", BillingResponseCode.ERROR);
    }

    public static String e(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString("DEBUG_MESSAGE", "");
    }
}
