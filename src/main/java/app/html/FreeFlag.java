/*
 * A three-state flag; AppPrefs.isRewardEnabled and AdFragment.loadAds act only on Yes.
 */
package app.html;

public enum FreeFlag {
    None,
    Yes,
    No
}
