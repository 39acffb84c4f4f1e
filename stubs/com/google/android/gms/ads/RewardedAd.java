// Stand-in for the ads SDK (not served here): a rewarded ad; there is no ad service, so none ever loads.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

public abstract class RewardedAd {

    public abstract void show(Activity activity, Runnable onUserEarnedReward);

    /**
     * Fails before returning; the SDK calls back later.
     */
    public static void load(Context context, String adUnitId, AdLoadCallback<RewardedAd> callback) {
        callback.onAdFailedToLoad("No ad service");
    }
}
