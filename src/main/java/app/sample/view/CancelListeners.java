package app.sample.view;

import android.content.DialogInterface;

/**
 * No on the reward question forgets the topic waiting for the reward.
 */
public final class CancelListeners implements DialogInterface.OnClickListener {

    public static final CancelListeners INSTANCE = new CancelListeners();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both are cleared together, so a later reward neither records nor opens this topic.
        AdFragment.rewardRequestCount = 0;
        AdFragment.pendingRunnable = null;
    }
}
