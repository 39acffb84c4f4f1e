/*
 * Builds a fixed list of sixteen in-app products, attaches store details and purchase state to
 * them, and answers whether content is unlocked. The constructor creates the products in a set
 * order and tags the per-language ones with a type number. It keeps named references by index,
 * then creates and connects a BillingConnection bound to this catalog. setSkuDetails and
 * applyPurchase fill in store data later, while isUnlocked and hasSubscription read purchase
 * state. Only the full-version, subscription, copy and unlock ids include AppHelper.getSuffix.
 */
package app.html;

import android.database.Cursor;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.samples.db.DataManager;
import app.sample.view.model.Product;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class ProductCatalog {

    /**
     * The constructor fixes the order of this list, and the index lookups below depend on it.
     */
    public final List<Product> products;
    public Product fullVersion;
    public Product subscriptionOneMonth;
    public Product subscriptionThreeMonths;
    public Product copyAbility;
    public Product unlockTopics;

    public BillingConnection billingConnection;

    public ProductCatalog
    (
    )
    {
        // In the Kotlin build the suffix is _kotlin, so the first id is the shared prefix, then
        // _kotlin, then .full_version. The per-language sample ids carry no suffix and are the
        // same in every build.
        products = new ArrayList<Product>(
            Arrays.asList(
                // Developer Full Version
                new Product(
                    "ru.exampledev.code_samples" + AppHelper.getSuffix() + ".full_version",
                    AppHelper.getString( R.string.full_version_title ),
                    AppHelper.getString( R.string.full_version_desc ),
                    2.99,
                    false
                ),

                new Product(
                    "ru.exampledev.code_samples" + AppHelper.getSuffix() + ".full_version_subscription_1",
                    AppHelper.getString( R.string.full_version_title ),
                    AppHelper.getString( R.string.full_version_desc_1month ),
                    0.99,
                    true
                ),

                new Product(
                    "ru.exampledev.code_samples" + AppHelper.getSuffix() + ".full_version_subscription_3",
                    AppHelper.getString( R.string.full_version_title ),
                    AppHelper.getString( R.string.full_version_desc_3month ),
                    1.99,
                    true
                ),



                // swift samples
                new Product(
                    "ru.exampledev.code_samples.swift_samples",
                    AppHelper.getString( R.string.swift_samples_title ),
                    AppHelper.getString( R.string.swift_samples_desc ),
                    0.99,
                    false
                ),

                // java samples
                new Product(
                    "ru.exampledev.code_samples.java_samples",
                    AppHelper.getString( R.string.java_samples_title ),
                    AppHelper.getString( R.string.java_samples_desc ),
                    0.99,
                    false
                ),

                // csharp samples
                new Product(
                    "ru.exampledev.code_samples.csharp_samples",
                    AppHelper.getString( R.string.csharp_samples_title ),
                    AppHelper.getString( R.string.csharp_samples_desc ),
                    0.99,
                    false
                ),

                // objective-c samples
                new Product(
                    "ru.exampledev.code_samples.objective_c_samples",
                    AppHelper.getString( R.string.obj_c_samples_title ),
                    AppHelper.getString( R.string.obj_c_samples_desc ),
                    0.99,
                    false
                ),

                // cplus samples
                new Product(
                    "ru.exampledev.code_samples.cplus_samples",
                    AppHelper.getString( R.string.cplus_samples_title ),
                    AppHelper.getString( R.string.cplus_samples_desc ),
                    0.99,
                    false
                ),

                // python samples
                new Product(
                    "ru.exampledev.code_samples.python_samples",
                    AppHelper.getString( R.string.python_samples_title ),
                    AppHelper.getString( R.string.python_samples_desc ),
                    0.99,
                    false
                ),


                // javascript samples
                new Product(
                    "ru.exampledev.code_samples.java_script_samples",
                    AppHelper.getString( R.string.java_script_samples_title ),
                    AppHelper.getString( R.string.java_script_samples_desc ),
                    0.99,
                    false
                ),

                // golang samples
                new Product(
                    "ru.exampledev.code_samples.golang_samples",
                    AppHelper.getString( R.string.golang_samples_title ),
                    AppHelper.getString( R.string.golang_samples_desc ),
                    0.99,
                    false
                ),

                // kotlin samples
                new Product(
                    "ru.exampledev.code_samples.kotlin_samples",
                    AppHelper.getString( R.string.kotlin_samples_title ),
                    AppHelper.getString( R.string.kotlin_samples_desc ),
                    0.99,
                    false
                ),

                // php samples
                new Product(
                    "ru.exampledev.code_samples.php_samples",
                    AppHelper.getString( R.string.php_samples_title ),
                    AppHelper.getString( R.string.php_samples_desc ),
                    0.99,
                    false
                ),

                // sql samples
                new Product(
                    "ru.exampledev.code_samples.sql_samples",
                    AppHelper.getString( R.string.sql_samples_title ),
                    AppHelper.getString( R.string.sql_samples_desc ),
                    0.99,
                    false
                ),

                new Product(
                    "ru.exampledev.code_samples" + AppHelper.getSuffix() + ".code_copy_ability",
                    AppHelper.getString( R.string.copy_ability_title ),
                    AppHelper.getString( R.string.copy_ability_desc ),
                   0.99,
                   false
                ),

                new Product(
                    "ru.exampledev.code_samples" + AppHelper.getSuffix() + ".unlock_topics",
                    AppHelper.context.getString( R.string.unlock_topics_title ),
                    AppHelper.context.getString( R.string.unlock_topics_desc ),
                    0.99,
                    false
                )
            )
        );

        // Language type of each per-language product
        products.get( 3 ).type = 1;
        // Indices 3 through 13 receive types 1 to 11 in list order, from Swift as 1 and Java as 2
        // up to SQL as 11. Inserting or reordering products shifts these numbers and breaks the
        // matching done in isUnlocked and the showQuestion numbering. Indices 0 to 2, 14 and 15
        // get no type here.
        products.get( 4 ).type = 2;
        products.get( 5 ).type = 3;
        products.get( 6 ).type = 4;
        products.get( 7 ).type = 5;
        products.get( 8 ).type = 6;
        products.get( 9 ).type = 7;
        products.get( 10 ).type = 8;
        products.get( 11 ).type = 9;
        products.get( 12 ).type = 10;
        products.get( 13 ).type = 11;

        // These named references rely on the same indices: 0 to 2 for the full version and
        // subscriptions, and 14 and 15 for copy and unlock.
        fullVersion = products.get( 0 );
        subscriptionOneMonth = products.get( 1 );
        subscriptionThreeMonths = products.get( 2 );

        copyAbility = products.get( 14 );
        unlockTopics = products.get( 15 );

        if ( AppHelper.getSampleType() != DisplayMode.Universal ) {

            Cursor cur = DataManager.getCurrent().getDatabase().rawQuery( "select count(*) from topic where " +
                "  topic.need_pay <> 0", null
            );
            cur.moveToFirst();

            cur.getInt( 0 );
        }

        // A fresh instance has no connection yet, so each catalog creates its own and connects it
        // as the last step of construction. Doing this last means the connection receives a
        // catalog whose product list and references are already set.
        if ( billingConnection == null ) {
            billingConnection = new BillingConnection( this );
        }

        billingConnection.connect();
    }

    /**
     * Attaches store details by matching each product id against a SKU. A product with no matching
     * SKU keeps its previous details, and when two entries share a SKU the later one wins. The
     * work grows with the product count times the list size.
     */
    public void setSkuDetails
    (
        List<SkuDetails> skuDetailsList
    )
    {
        for ( Product product : products ) {

            for ( SkuDetails item : skuDetailsList ) {

                if ( product.id.equals( item.getSku() ) ) {

                    product.details = item;
                }
            }
        }
    }

    /**
     * In a free build without full access, the outer test fails and the method returns true.
     * Otherwise it returns true when any full-version product is bought, when unlockTopics is
     * bought, or when a product whose type equals AppHelper.selectedLanguage is bought. For
     * example, selectedLanguage 2 with the Java samples bought gives true. It returns false only
     * when every one of these checks fails.
     */
    public boolean isUnlocked
    (
    )
    {
        boolean result = false;

        if ( AppHelper.getFreeMode() != FreeFlag.Yes || AppPrefs.hasFullAccess() ) {

            if ( !hasSubscription() ) {

                if ( !unlockTopics.isPurchased() ) {

                    int selectedLanguage = AppHelper.selectedLanguage;

                    boolean is_some_purchased = false;

                    for ( Product p : products ) {

                        if ( p.type == selectedLanguage ) {

                            if ( p.isPurchased() ) {

                                is_some_purchased = true;
                            }
                        }
                    }

                    if ( !hasSubscription() && !is_some_purchased ) {

                        return result;
                    }
                }
            }
        }

        result = true;

        return result;
    }


    /**
     * The one-time full version counts the same as either subscription.
     */
    public boolean hasSubscription()
    {
        return
            fullVersion.isPurchased()
            ||
            subscriptionOneMonth.isPurchased()
            ||
            subscriptionThreeMonths.isPurchased();
    }

    /**
     * Returns the first product with an equal id, or null when none matches.
     */
    public Product findProduct
    (
        String id
    )
    {

        for ( Product p : products ) {

            if ( p.id.equals( id ) ) {

                return p;
            }
        }

        return null;
    }

    /**
     * Returns the ids in catalog order, suffixed ones included, in a new list on each call.
     */
    public List<String> getProductIds ()
    {
        ArrayList<String> result = new ArrayList();

        for ( Product p : products ) {

            result.add( p.id );
        }

        return result;
    }

    public void applyPurchase ( Purchase purchase )
    {

        for ( Product p : products ) {

            // Only subscription products whose store details are already set are handled, so
            // setSkuDetails must run first for the period to be known. Any other purchase passes
            // through unchanged.
            if ( p.id.equals( purchase.getSku() ) && p.subscription && p.details != null ) {

                // Установим значение Date

                Date newDate = new Date( purchase.getPurchaseTime() );

                Calendar cal = Calendar.getInstance();
                cal.setTime( newDate );

                Date today = new Date();

                // Перемотаем до даты >= сегодня
                int i;
                // Advances the purchase time by whole billing periods until it is no longer before
                // now, at most 100 times. For example, a purchase made 70 days ago with P1M takes
                // three one-month steps and ends about 20 days ahead. A purchase time that is not
                // in the past needs no steps and is used as it is.
                for ( i = 0; i < 100 && cal.getTime().before( today ) ; i++ ) {

                    String period = p.details.getSubscriptionPeriod();

                    // An unrecognised period string leaves the calendar unchanged, so the loop
                    // runs all 100 times.
                    switch ( period ) {

                        case "P1W":  // неделя
                            cal.add( Calendar.HOUR, 24 * 7 );
                            break;

                        case "P1M":  // Один месяц
                            cal.add( Calendar.MONTH, 1 );
                            break;

                        case "P3M":  // Три месяца
                            cal.add( Calendar.MONTH, 3 );
                            break;

                        case "P6M":  // Полгода
                            cal.add( Calendar.MONTH, 6 );
                            break;

                        case "P1Y":  // Год
                            cal.add( Calendar.YEAR, 1 );
                            break;
                    }
                }

                // i reaches 100 only when the date never caught up with now, either because the
                // period is unknown or because the purchase is more than 100 periods old. In that
                // case nothing is stored.
                if ( i < 100 ) {

                    p.subscriptionDate = cal.getTime();
                    String suffix = p.getKeySuffix();

                    // The saved date for each key suffix only moves forward, so an earlier
                    // computed date never overwrites a later one already stored.
                    if ( p.subscriptionDate.after( AppPrefs.getSubscriptionDate( suffix ) ) ) {

                        AppPrefs.saveDate( p.subscriptionDate, "subscriptionDate" + suffix );
                    }
                }
            }
        }
    }

    /**
     * Non-Universal builds always ask the same per-topic payment question. Universal builds choose
     * the question by language number, using the same 1 to 11 numbering as the product types, and
     * any other number leaves the message empty. Yes goes to BuyContentListener.INSTANCE, and No
     * only closes the dialog.
     */
    public void showQuestion (int language)
    {
        String message = "";

        if ( AppHelper.getSampleType() != DisplayMode.Universal ) {

            message = AppHelper.getString( R.string.pay_topic_question );

        } else {

            switch ( language ) {

                case 1:
                    message = AppHelper.getString( R.string.swift_samples_question );
                    break;

                case 2:
                    message = AppHelper.getString( R.string.java_samples_question );
                    break;

                case 3:
                    message = AppHelper.getString( R.string.csharp_samples_question );
                    break;

                case 4:
                    message = AppHelper.getString( R.string.obj_c_samples_question );
                    break;

                case 5:
                    message = AppHelper.getString( R.string.cplus_samples_question );
                    break;

                case 6:
                    message = AppHelper.getString( R.string.python_samples_question );
                    break;

                case 7:
                    message = AppHelper.getString( R.string.java_script_samples_question );
                    break;

                case 8:
                    message = AppHelper.getString( R.string.golang_samples_question );
                    break;

                case 9:
                    message = AppHelper.getString( R.string.kotlin_samples_question );
                    break;

                case 10:
                    message = AppHelper.getString( R.string.php_samples_question );
                    break;

                case 11:
                    message = AppHelper.getString( R.string.sql_samples_question );
                    break;
            }
        }

        AppHelper.showConfirmDialog(
            "",
            message,
            BuyContentListener.INSTANCE,
            null
        );
    }
}
