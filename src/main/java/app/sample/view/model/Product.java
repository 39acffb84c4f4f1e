/*
 * A store product with its catalog data, its store details and its purchase state. On construction
 * it reads its stored subscription date, keyed by the part of the id after the last dot.
 */
package app.sample.view.model;

import com.android.billingclient.api.SkuDetails;

import java.util.Date;

import app.html.AppPrefs;

public class Product {
    public final String id;
    public final String title;
    public final String description;
    public final double price;
    public final boolean subscription;
    public int type;
    public SkuDetails details;
    public Date subscriptionDate;
    // set from the purchases the store reports
    public boolean purchased;

    public Product(String id, String title, String description, double price, boolean subscription) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.price = price;
        this.subscription = subscription;
        this.subscriptionDate = AppPrefs.getSubscriptionDate(getKeySuffix());
    }

    public String getKeySuffix() {
        // For "app.pro" the suffix is "pro"; an id without a dot is returned whole, because
        // lastIndexOf gives -1.
        return id.substring(id.lastIndexOf('.') + 1);
    }

    public boolean isPurchased() {
        // A subscription counts only while its stored date lies in the future.
        return purchased || subscriptionDate.after(new Date());
    }
}
