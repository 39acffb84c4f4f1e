package app.sample.view;

import android.content.DialogInterface;

/**
 * Yes on the reward question shows the rewarded ad.
 */
public final class ConfirmListeners implements DialogInterface.OnClickListener {

    public static final ConfirmListeners INSTANCE = new ConfirmListeners();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a loaded ad nothing happens, and the pending topic stays set.
        if (AdFragment.isRewardedLoaded()) {
            AdFragment.showRewarded();
        }
    }
}
