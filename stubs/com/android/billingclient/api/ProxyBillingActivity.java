// Stand-in for the billing library (not served here): the purchase screen; never started here.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
