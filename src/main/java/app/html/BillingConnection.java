/*
 * Links the catalog to the Play Billing client and keeps its products' purchase flags in step with
 * the store. connect starts the client. When setup finishes with OK, product details are requested
 * for the catalog's ids as in-app products and again as subscriptions. Each of the two
 * asynchronous answers stores its details in the catalog and then applies the cached purchases of
 * that type. New purchases arrive through onPurchasesUpdated.
 */
package app.html;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import app.sample.view.model.Product;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * The store connection of a catalog: on setup it reads the store's details of the products and
 * the purchases made.
 */
public class BillingConnection implements PurchasesUpdatedListener, BillingClientStateListener {

    public final ProductCatalog catalog;
    public final BillingClient billingClient;
    /**
     * False until setup reports OK, and false again after a disconnect.
     */
    public boolean connected = false;

    public BillingConnection
    (
        ProductCatalog catalog
    )
    {
        this.catalog = catalog;

        billingClient = BillingClient.newBuilder( AppHelper.context )
            .setListener( this )
            .enablePendingPurchases()
            .build();
    }

    public void connect
    (
    )
    {
        // This can be called again after a disconnect, and each successful setup queries details
        // and purchases afresh.
        billingClient.startConnection( this );
    }

    @Override
    public void onBillingSetupFinished
    (
        BillingResult result
    )
    {
        connected = result.getResponseCode() == BillingClient.BillingResponseCode.OK;

        if ( !connected )
            return;

        // These are two separate requests, one per product type, and their answers may arrive in
        // either order.
        for ( final String type : new String[] { BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS } ) {

            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList( catalog.getProductIds() )
                .setType( type )
                .build();

            billingClient.querySkuDetailsAsync( params, new SkuDetailsResponseListener() {

                @Override
                public void onSkuDetailsResponse
                (
                    BillingResult detailsResult,
                    List<SkuDetails> details
                )
                {
                    catalog.setSkuDetails( details );

                    // subscriptions need their details to be applied
                    applyPurchases( billingClient.queryPurchases( type ).getPurchasesList() );
                }
            } );
        }
    }

    @Override
    public void onBillingServiceDisconnected
    (
    )
    {
        connected = false;
    }

    @Override
    public void onPurchasesUpdated
    (
        BillingResult result,
        List<Purchase> purchases
    )
    {
        // A null list, even with OK, goes to the error dialog, as does any other response code.
        if ( result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null ) {

            applyPurchases( purchases );
            return;
        }

        AppHelper.showMessageDialog(
            AppHelper.getString( R.string.in_app ),
            AppHelper.getString( R.string.Purchase_not_available )
        );
    }

    public void applyPurchases
    (
        List<Purchase> purchases
    )
    {
        for ( Purchase purchase : purchases ) {

            Product product = catalog.findProduct( purchase.getSku() );

            if ( product != null )
                product.purchased = true;

            // Called for every purchase, whether or not its id matches a catalog product.
            catalog.applyPurchase( purchase );
        }
    }
}
