// Stand-in for the billing library (not served here): a result with its response code.
package com.android.billingclient.api;

public class BillingResult {
    public int a;

    public int getResponseCode() {
        return a;
    }
}
