// Stand-in for the ads SDK (not served here): an interstitial ad; there is no ad service, so none ever loads.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public abstract class InterstitialAd {

    public abstract void d(Activity activity);

    /**
     * Fails before returning; the SDK calls back later.
     */
    public static void load(Context context, String adUnitId, AdLoadCallback<InterstitialAd> callback) {
        callback.onAdFailedToLoad("No ad service");
    }
}
