/*
 * Builds the purchase screen: onCreateView chooses which catalog products go into purchaseItems,
 * and ProductAdapter binds each one into a ProductViewHolder row showing title, description,
 * price, a paid-until date and an owned switch. Tapping a row whose switch is on for an unowned
 * product runs the whole Play billing launch inline. It checks the connection and SkuDetails,
 * fills BillingFlowParams, tests what the BillingClientImpl supports, builds an extras Bundle,
 * runs a buy task with a 5000 ms wait and starts ProxyBillingActivity with the returned
 * PendingIntent. After the SkuDetails check, a failure passes a BillingResult either to the
 * BillingConnection's onPurchasesUpdated or, for a non-zero response code, to clientImpl.f.
 */
package app.sample.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.util.StringUtils;
import app.html.AppHelper;
import app.html.BillingConnection;
import app.html.FreeFlag;
import app.html.ProductCatalog;
import app.sample.view.model.Product;

import b.a.a.a.j0;
import b.a.a.a.k0;
import b.b.b.a.e.d.a_2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * [InAppFragment] shows products available for purchase
 * A simple [Fragment] subclass.
 *
 */
public class InAppFragment extends Fragment {

    /**
     * Rows shown by ProductAdapter, in display order. onCreateView fills this list, so the adapter
     * must not be queried before that runs.
     */
    public List<Product> purchaseItems;
    public RecyclerView recyclerView;
    public ProductAdapter adapter;

    public static final int DEFAULT_FLAG = 0;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_in_app, container, false);

        // create product list
        ProductCatalog catalog = AppHelper.getCatalog();
        // The full-version product is the first row even in free mode. In free mode it is the only
        // row.
        ArrayList<Product> items = new ArrayList<>();
        items.add(catalog.fullVersion);
        if (AppHelper.getFreeMode() != FreeFlag.Yes) {
            for (Product product : catalog.products) {
                // Skips the full-version entry already added at index 0. Any other product is
                // shown when it is purchased. An unpurchased one is shown only if its id contains
                // full_version and it has SkuDetails. For example, an unowned full_version_sub
                // with loaded details is listed, while an unowned product without details is not.
                if (product == catalog.fullVersion
                        || (!product.id.contains("full_version") || product.details == null) && !product.isPurchased()) {
                    continue;
                }
                items.add(product);
            }
        }
        purchaseItems = items;

        // create the adapter
        adapter = new ProductAdapter();
        recyclerView = v.findViewById(R.id.in_app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // handle restore
        Button restore = v.findViewById(R.id.button_restore);
        // The restore button gets only the shared ButtonTouchListener instance; no click listener
        // is set on it here.
        restore.setOnTouchListener(ButtonTouchListener.INSTANCE);

        return v;
    }

    // manages the RecyclerView moves the data from [purchaseItems] to the views to be displayed
    public class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        @Override
        public int getItemCount() {
            return purchaseItems.size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            Product product = purchaseItems.get(position);
            // holder.item is kept so that the row's onClick acts on the product currently bound,
            // since holders are reused across positions.
            holder.item = product;
            holder.titleView.setText(product.title);
            holder.detailView.setText(product.description);
            // if sku values are blank display product price instead:
            String priceString = "";
            if (product.details == null) {
                // Without SkuDetails, the catalog's own price gets a dollar sign: a price of 2.99
                // shows as 2.99$.
                priceString = product.price + "$";
            } else {
                // The subscriptionPeriod from the SkuDetails JSON picks the label. A value
                // containing 3, such as P3M, uses month3; otherwise one containing 1, such as P1M,
                // uses month1. Any other value is shown as it came. A missing key gives an empty
                // string through optString, and an empty period adds no slash.
                String period = product.details.b.optString("subscriptionPeriod");
                if (period.contains("3")) { period = AppHelper.getString(R.string.month3); }
                else if (period.contains("1")) { period = AppHelper.getString(R.string.month1); }
                // The price text from the SkuDetails JSON is followed by a slash and the period
                // label only when the period is non-empty.
                priceString = new StringBuilder(product.details.b.optString("price"))
                        .append(period.length() == 0 ? "" : "/" + period)
                        .toString();
            }
            holder.priceView.setText(priceString);

            // subscriptionDate must be non-null. The paid-until line is filled and made visible
            // only for a date still in the future.
            Date paidUntil = product.subscriptionDate;
            if (paidUntil.after(new Date())) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                String stringPaidUntil = dateFormat.format(paidUntil);
                // The localized template must contain the literal word date, which is replaced by
                // the short-format date.
                stringPaidUntil = AppHelper.getString(R.string.subscription_paid_until)
                        .replace("date", stringPaidUntil);
                holder.subscriptionView.setText(stringPaidUntil);
                holder.subscriptionView.setVisibility(View.VISIBLE);
            }

            boolean isOwned = product.isPurchased();
            // The switch is set before the new ProductSwitchListener is attached, so this
            // setChecked call does not reach the listener created for this bind.
            holder.switchView.setChecked(isOwned);
            holder.switchView.setOnCheckedChangeListener(new ProductSwitchListener(holder));
        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_in_app, parent, false);
            return new ProductViewHolder(view);
        }

    }

    // shows one product view and handles it's click
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView detailView;
        public final TextView subscriptionView;
        public final TextView priceView;
        public final Switch switchView;
        public Product item;

        /**
         * Looks up the row's views once and makes the whole row clickable, routing clicks to
         * onClick below.
         */
        public ProductViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.in_app_title_text_view);
            detailView = view.findViewById(R.id.in_app_detail_text_view);
            subscriptionView = view.findViewById(R.id.in_app_subscription_text_view);
            priceView = view.findViewById(R.id.in_app_price_text_view);
            switchView = view.findViewById(R.id.in_app_switch);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // hold the switch state
            boolean isSwitchOn = switchView.isChecked();
            // reset the switch state
            switchView.setChecked(item.isPurchased());

            // Only a row whose switch was on and whose product is not yet owned starts a purchase.
            // Any other tap just returns the switch to the owned state.
            if (isSwitchOn && !item.isPurchased()) {
                ProductCatalog catalog = AppHelper.getCatalog();
                Product product = this.item;
                BillingConnection connection = catalog.billingConnection;
                // When not connected, the user is told and a reconnect is started, but no purchase
                // is attempted; the tap must be repeated once connected.
                if (!connection.connected) {
                    AppHelper.showMessageDialog(AppHelper.context.getString(R.string.in_app),
                            AppHelper.context.getString(R.string.internet_problem));
                    connection.connect();
                } else {
                    SkuDetails skuDetails = product.details;
                    // A product without loaded SkuDetails can't be bought, and this returns before
                    // any billing state is touched.
                    if (skuDetails == null) {
                        AppHelper.showMessageDialog(AppHelper.context.getString(R.string.in_app),
                                AppHelper.context.getString(R.string.Purchase_not_available));
                        return;
                    }
                    // build and validate the purchase parameters
                    ArrayList<SkuDetails> skuList = new ArrayList<>();
                    skuList.add(skuDetails);
                    // The list holds exactly the one non-null entry added just above, so the
                    // empty, null and size-above-1 checks all pass without throwing.
                    if (skuList.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    int size = skuList.size();
                    for (int index = 0; index < size; index++) {
                        if (skuList.get(index) == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    if (skuList.size() > 1) {
                        SkuDetails first = skuList.get(0);
                        String firstType = first.b();
                        int typeCount = skuList.size();
                        for (int index = 0; index < typeCount; index++) {
                            SkuDetails other = skuList.get(index);
                            // A play_pass_subs type on either side exempts that pair from the
                            // same-type and same-c() rules.
                            if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                    && !firstType.equals(other.b())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackage = first.c();
                        int packageCount = skuList.size();
                        for (int index = 0; index < packageCount; index++) {
                            SkuDetails other = skuList.get(index);
                            if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
                                    && !firstPackage.equals(other.c())) {
                                throw new IllegalArgumentException("All SKUs must have the same package name.");
                            }
                        }
                    }
                    // Only the SKU list and flag a carry data, and a is true when the first SKU's
                    // c() is non-empty. Every other optional field is cleared, and these settings
                    // decide which checks further down apply.
                    BillingFlowParams params = new BillingFlowParams();
                    params.a = !skuList.get(0).c().isEmpty();
                    params.b = null;
                    params.e = null;
                    params.c = null;
                    params.d = null;
                    params.f = 0;
                    params.g = skuList;
                    params.h = false;

                    // launch the purchase flow on the billing client
                    BillingClient client = connection.billingClient;
                    // AppHelper.context must be an Activity. It is cast here and later used to
                    // read its launching intent and to start ProxyBillingActivity.
                    Activity activity = (Activity) AppHelper.context;
                    BillingClientImpl clientImpl = (BillingClientImpl) client;
                    BillingResult result;
                    // Each capability check below only assigns result and falls through to the
                    // onPurchasesUpdated call at the end. The branch that builds a buy intent
                    // returns on its own.
                    if (!clientImpl.c()) {
                        result = b.a.a.a.s.l;
                    } else {
                        ArrayList<SkuDetails> flowSkus = new ArrayList<>();
                        flowSkus.addAll(params.g);
                        SkuDetails details = flowSkus.get(0);
                        String skuType = details.b();
                        // A subs SKU stops here with s.n when clientImpl.h is false.
                        if (skuType.equals("subs") && !clientImpl.h) {
                            a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                            result = b.a.a.a.s.n;
                        } else {
                            String oldSku = params.c;
                            // params.c was set to null above, so neither this check nor the k0
                            // task later is taken from this screen.
                            if (oldSku != null && !clientImpl.i) {
                                a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                                result = b.a.a.a.s.o;
                            } else if ((params.h || params.b != null || params.e != null || params.f != 0 || params.a)
                                    && !clientImpl.k) {
                                a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = b.a.a.a.s.g;
                            } else {
                                // More than one SKU needs clientImpl.r. When that is refused,
                                // control skips past this block to the multi-item message.
                                if (flowSkus.size() <= 1 || clientImpl.r) {
                                    // skuNames joins each SKU's string form with a comma and a
                                    // space, so SKUs X and Y give "X, Y". It is used only in the
                                    // messages passed to a_2.
                                    String skuNames = "";
                                    for (int index = 0; index < flowSkus.size(); index++) {
                                        String prefix = String.valueOf(skuNames);
                                        String current = String.valueOf(flowSkus.get(index));
                                        skuNames = StringUtils.appendAll(
                                                new StringBuilder(prefix.length() + current.length()), prefix, current);
                                        if (index < flowSkus.size() - 1) {
                                            skuNames = String.valueOf(skuNames).concat(", ");
                                        }
                                    }
                                    // The builder capacity 41 is the length of the two fixed
                                    // literals: 28 for "Constructing buy intent for " plus 13 for
                                    // ", item type: ".
                                    a_2.a("BillingClient",
                                            new StringBuilder(String.valueOf(skuNames).length() + 41 + skuType.length())
                                            .append("Constructing buy intent for ").append(skuNames)
                                            .append(", item type: ").append(skuType).toString());
                                    BillingResult failure;
                                    Callable buyTask;
                                    // With clientImpl.k set, every option goes into an extras
                                    // Bundle for a j0 task. Otherwise a task without extras is
                                    // chosen further down.
                                    if (clientImpl.k) {
                                        boolean pendingEnabled = clientImpl.m;
                                        boolean pendingSupported = clientImpl.s_2;
                                        String libraryVersion = clientImpl.b_4;
                                        Bundle extras = new Bundle();
                                        // The library version is stored unconditionally, while the
                                        // keys below are added only when their value is set or
                                        // non-zero.
                                        extras.putString("playBillingLibraryVersion", libraryVersion);
                                        int prorationMode = params.f;
                                        if (prorationMode != 0) {
                                            extras.putInt("prorationMode", prorationMode);
                                        }
                                        if (!TextUtils.isEmpty(params.b)) {
                                            extras.putString("accountId", params.b);
                                        }
                                        if (!TextUtils.isEmpty(params.e)) {
                                            extras.putString("obfuscatedProfileId", params.e);
                                        }
                                        if (params.h) {
                                            extras.putBoolean("vr", true);
                                        }
                                        if (!TextUtils.isEmpty(params.c)) {
                                            extras.putStringArrayList("skusToReplace",
                                                    new ArrayList<>(Arrays.asList(new String[]{params.c})));
                                        }
                                        if (!TextUtils.isEmpty(params.d)) {
                                            extras.putString("oldSkuPurchaseToken", params.d);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extras.putString("oldSkuPurchaseId", null);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extras.putString("paymentsPurchaseParams", null);
                                        }
                                        if (pendingEnabled && pendingSupported) {
                                            extras.putBoolean("enablePendingPurchases", true);
                                        }
                                        // Each of the three offer lists gets one entry per SKU,
                                        // empty or zero included, so positions line up with SKU
                                        // order. Each is put into the Bundle only when at least
                                        // one entry is non-empty or non-zero. skuDetailsTokens
                                        // collects only the non-empty tokens.
                                        ArrayList<String> detailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        int skuCount = flowSkus.size();
                                        boolean hasOfferIdTokens = false;
                                        boolean hasOfferIds = false;
                                        boolean hasOfferTypes = false;
                                        for (int index = 0; index < skuCount; index++) {
                                            SkuDetails sku = flowSkus.get(index);
                                            if (!sku.b.optString("skuDetailsToken").isEmpty()) {
                                                detailsTokens.add(sku.b.optString("skuDetailsToken"));
                                            }
                                            String json = sku.a;
                                            String offerIdToken = "";
                                            // offer_id_token comes from a fresh parse of the
                                            // string sku.a. A parse failure leaves it empty rather
                                            // than aborting the purchase.
                                            try {
                                                offerIdToken = new JSONObject(json).optString("offer_id_token");
                                            } catch (JSONException e) {}
                                            String offerId = sku.b.optString("offer_id");
                                            int offerType = sku.b.optInt("offer_type");
                                            offerIdTokens.add(offerIdToken);
                                            hasOfferIdTokens |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferIds |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(Integer.valueOf(offerType));
                                            hasOfferTypes |= offerType != 0;
                                        }
                                        if (!detailsTokens.isEmpty()) {
                                            extras.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }
                                        if (hasOfferIdTokens) {
                                            // Offer id tokens require clientImpl.p. Without it,
                                            // s.h goes straight to onPurchasesUpdated and the
                                            // click ends before any task runs.
                                            if (!clientImpl.p) {
                                                failure = b.a.a.a.s.h;
                                                ((BillingConnection) clientImpl.d.b.a).onPurchasesUpdated(failure, null);
                                                return;
                                            }
                                            extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }
                                        if (hasOfferIds) {
                                            extras.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (hasOfferTypes) {
                                            extras.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }
                                        // hasPackageName records whether details.c() was
                                        // non-empty; together with clientImpl.q, that selects API
                                        // version 15 below.
                                        boolean hasPackageName;
                                        if (!TextUtils.isEmpty(details.c())) {
                                            extras.putString("skuPackageName", details.c());
                                            hasPackageName = true;
                                        } else {
                                            hasPackageName = false;
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            extras.putString("accountName", null);
                                        }
                                        // The first SKU travels as the task's details argument.
                                        // Only SKUs from index 1 on are listed in additionalSkus
                                        // and additionalSkuTypes, so three SKUs give two entries
                                        // in each.
                                        if (flowSkus.size() > 1) {
                                            ArrayList<String> additionalSkus = new ArrayList<>(flowSkus.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(flowSkus.size() - 1);
                                            for (int index = 1; index < flowSkus.size(); index++) {
                                                additionalSkus.add(flowSkus.get(index).a());
                                                additionalSkuTypes.add(flowSkus.get(index).b());
                                            }
                                            extras.putStringArrayList("additionalSkus", additionalSkus);
                                            extras.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                        // A PROXY_PACKAGE extra on the activity's launching intent
                                        // is forwarded along with that package's versionName. If
                                        // the package manager can't find the package, the text
                                        // "package not found" is sent instead.
                                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                            String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                            extras.putString("proxyPackage", proxyPackage);
                                            try {
                                                extras.putString("proxyPackageVersion",
                                                        clientImpl.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                extras.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // The version is picked in priority order: 15 when
                                        // clientImpl.q is set and hasPackageName is true, else 9
                                        // when clientImpl.m is set, else 7 when params.h is set,
                                        // else 6. Since params.h is false here, a client without q
                                        // and m gets 6.
                                        int apiVersion = clientImpl.q && hasPackageName ? 15 : clientImpl.m ? 9 : params.h ? 7 : 6;
                                        buyTask = new j0(clientImpl, apiVersion, details, skuType, params, extras);
                                    } else {
                                        // Without clientImpl.k, the task is k0 when an old SKU is
                                        // given and b.a.a.a.k otherwise.
                                        buyTask = oldSku != null
                                                ? new k0(clientImpl, params, details)
                                                : new b.a.a.a.k(clientImpl, details, skuType);
                                    }
                                    // The task goes to clientImpl.g with 5000, and its result is
                                    // awaited for the same 5000 ms. The main thread running this
                                    // click can therefore block for up to five seconds.
                                    Future future = clientImpl.g(buyTask, 5000L, null);
                                    try {
                                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        // A non-zero code from a_2.d becomes a new BillingResult
                                        // holding that code, which goes to clientImpl.f instead of
                                        // onPurchasesUpdated.
                                        int responseCode = a_2.d(response, "BillingClient");
                                        a_2.e(response, "BillingClient");
                                        if (responseCode != 0) {
                                            a_2.b("BillingClient",
                                                    new StringBuilder(52)
                                                    .append("Unable to buy item, Error response code: ").append(responseCode)
                                                    .toString());
                                            BillingResult errorResult = new BillingResult();
                                            errorResult.a = responseCode;
                                            clientImpl.f(errorResult);
                                            return;
                                        }
                                        // On code 0, the PendingIntent stored under BUY_INTENT is
                                        // handed to ProxyBillingActivity, which is started from
                                        // the cast Activity.
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                    } catch (TimeoutException | CancellationException e) {
                                        // A timed-out or cancelled wait reports s.m, while any
                                        // other exception reports s.l. Both go to
                                        // onPurchasesUpdated and end the click.
                                        a_2.b("BillingClient",
                                                new StringBuilder(String.valueOf(skuNames).length() + 68)
                                                .append("Time out while launching billing flow: ; for sku: ").append(skuNames)
                                                .append("; try to reconnect").toString());
                                        failure = b.a.a.a.s.m;
                                        ((BillingConnection) clientImpl.d.b.a).onPurchasesUpdated(failure, null);
                                        return;
                                    } catch (Exception e) {
                                        a_2.b("BillingClient",
                                                new StringBuilder(String.valueOf(skuNames).length() + 69)
                                                .append("Exception while launching billing flow: ; for sku: ")
                                                .append(skuNames).append("; try to reconnect").toString());
                                        failure = b.a.a.a.s.l;
                                        ((BillingConnection) clientImpl.d.b.a).onPurchasesUpdated(failure, null);
                                        return;
                                    }
                                    BillingResult okResult = b.a.a.a.s.k;
                                    return;
                                }
                                // Reached only when there is more than one SKU and clientImpl.r is
                                // false.
                                a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                result = b.a.a.a.s.p;
                            }
                        }
                    }
                    ((BillingConnection) clientImpl.d.b.a).onPurchasesUpdated(result, null);
                }
            }
        }
    }
}
