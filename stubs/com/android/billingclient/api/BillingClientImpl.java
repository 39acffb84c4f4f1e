// Stand-in for the billing library (not served here): the client; ready only with a test's available test store.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "BillingClientImpl");
        thread.setDaemon(true);
        return thread;
    });

    private static boolean storeAvailable;
    private static List<SkuDetails> storeSkuDetails = Collections.emptyList();
    private static List<Purchase> storeInAppPurchases = Collections.emptyList();
    private static List<Purchase> storeSubscriptionPurchases = Collections.emptyList();

    public boolean h;
    public boolean i;
    public boolean k;
    public boolean m;
    public boolean p;
    public boolean q;
    public boolean r;
    public boolean s_2;
    public String b_4 = "stand-in";
    public Context e;
    public final ListenerHolder d;
    private boolean ready;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        e = context;
        d = new ListenerHolder(listener);
    }

    /**
     * Only tests call this: it sets what the test store offers. By default the store is
     * unavailable and holds no SKU details and no purchases.
     */
    public static void setTestStore(boolean available, List<SkuDetails> skuDetails,
            List<Purchase> inAppPurchases, List<Purchase> subscriptionPurchases) {
        storeAvailable = available;
        storeSkuDetails = new ArrayList<>(skuDetails);
        storeInAppPurchases = new ArrayList<>(inAppPurchases);
        storeSubscriptionPurchases = new ArrayList<>(subscriptionPurchases);
    }

    public boolean c() {
        return ready;
    }

    public Future<?> g(Callable<?> callable, long timeoutMillis, Runnable onTimeout) {
        Future<?> future = EXECUTOR.submit(callable);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!future.isDone()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    public void f(BillingResult result) {
        d.b.a.onPurchasesUpdated(result, null);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // This stub answers at once on the calling thread from the test store's flag, whereas the
        // real client binds to the store app's service and reports setup later.
        ready = storeAvailable;
        h = i = k = m = p = q = r = s_2 = ready;
        listener.onBillingSetupFinished(result());
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // This stub filters the test store's list and calls the listener before returning, whereas
        // the real client queries the store on a background thread and answers afterwards.
        List<SkuDetails> found = new ArrayList<>();
        if (ready) {
            for (SkuDetails details : storeSkuDetails) {
                if (params.skus.contains(details.getSku()) && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(result(), found);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // This stub copies purchases from the test store's static lists and never asks a store
        // app, unlike the real client.
        List<Purchase> found = new ArrayList<>();
        if (ready && SkuType.INAPP.equals(skuType)) {
            found.addAll(storeInAppPurchases);
        } else if (ready && SkuType.SUBS.equals(skuType)) {
            found.addAll(storeSubscriptionPurchases);
        }
        return new Purchase.PurchasesResult(result(), found);
    }

    private BillingResult result() {
        BillingResult result = new BillingResult();
        result.a = ready ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        return result;
    }

    public static final class ListenerHolder {
        public final Listener b;

        ListenerHolder(PurchasesUpdatedListener listener) {
            b = new Listener(listener);
        }
    }

    public static final class Listener {
        public final PurchasesUpdatedListener a;

        Listener(PurchasesUpdatedListener listener) {
            a = listener;
        }
    }
}
