/*
 * Holds the interstitial ad, the rewarded ad and the reward state in static fields, which other
 * screens read and the reward dialog listeners change; as a fragment it supplies only an empty
 * container view. loadAds fetches both ads, but only when the free mode flag is Yes. showRewarded
 * shows the loaded rewarded ad once. When the reward runs, it records the earned topic in
 * preferences and then runs pendingRunnable.
 */
package app.sample.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedAd;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.FreeFlag;

/**
 * The ad container of the free flavour, and the ad state shared by the screens.
 */
public class AdFragment extends Fragment {

    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;
    public static int adRequestCount = 0;
    // the topic a rewarded ad opens, and what runs after the reward
    public static int rewardRequestCount = 0;
    public static Runnable pendingRunnable;
    public static boolean pendingFlag = false;

    public static void loadAds() {
        // Outside free mode nothing is loaded, so both ad fields keep their previous values.
        if (AppHelper.getFreeMode() != FreeFlag.Yes) {
            return;
        }
        InterstitialAd.load(AppHelper.context, "interstitial", new AdLoadCallback<InterstitialAd>() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(String error) {
                interstitialAd = null;
            }
        });
        RewardedAd.load(AppHelper.context, "rewarded", new AdLoadCallback<RewardedAd>() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(String error) {
                rewardedAd = null;
            }
        });
    }

    public static boolean isRewardedLoaded() {
        return rewardedAd != null;
    }

    /**
     * Shows the rewarded ad once; the reward opens the pending topic for the current language.
     */
    public static void showRewarded() {
        // Set before the ad is shown and cleared only in the reward callback, so it stays true if
        // no reward is earned.
        pendingFlag = true;
        rewardedAd.show((Activity) AppHelper.context, new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = AppPrefs.getPreferences();
                // Appends "language,count|" to the stored text; for language 2 and count 15, the
                // text grows by "2,15|".
                String earned = preferences.getString("earnedTopics", "") + AppHelper.selectedLanguage + "," + rewardRequestCount + "|";
                preferences.edit().putString("earnedTopics", earned).apply();
                pendingFlag = false;
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                }
            }
        });
        // Cleared right after showing, so isRewardedLoaded returns false and the ad cannot be
        // shown twice until loadAds runs again.
        rewardedAd = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
