/*
 * Holds app-wide static state and helpers: the Context used for strings, resources and dialogs,
 * the selected language and category, and a lazily built ProductCatalog. The display mode, free
 * flag and SQL flag are each derived once from a fixed package-style string and then cached, with
 * None meaning not yet computed. getSuffix and getLanguageId build on these cached values, and
 * ProductCatalog uses the suffix inside its product ids. context must be assigned before any
 * method that reads strings or resources, or shows a dialog, is called.
 */
package app.html;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.samples.db.DataManager;
import app.sample.view.model.Category;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class AppHelper {

    /**
     * Must be set before getString, either dialog helper, isLandscape or isTablet is used, since
     * each of them dereferences it.
     */
    public static Context context;
    /**
     * -1 means no language has been chosen. ProductCatalog.isUnlocked compares this value with
     * product type numbers, and TopicListLoader uses it to look up favorites.
     */
    public static int selectedLanguage = -1;

    /**
     * The dash is a sentinel: findCurrentCategory replaces it with the stored default category on
     * first use.
     */
    public static String selectedCategory = "-";

    public static ProductCatalog catalog;

    public static Boolean enabled = Boolean.TRUE;

    public static Date startDate = new Date();

    public static String serverUrl = "http://full_v.com";

    public static DisplayMode sampleType = DisplayMode.None;
    public static FreeFlag freeMode = FreeFlag.None;
    public static SqlFlag sqlMode = SqlFlag.None;

    /**
     * Set this to true to make the next getCatalog call build a fresh catalog; getCatalog clears
     * it again.
     */
    public static boolean catalogDirty = false;

    /**
     * Does a linear search of the DataManager categories by id and returns null when no id equals
     * the selected one. The default category substituted in the first step is written back to
     * selectedCategory, so later calls skip that step.
     */
    public static Category findCurrentCategory
    (
    )
    {
        if ( selectedCategory.equals( "-" ) )
            selectedCategory = AppPrefs.getDefaultCategory();

        String filter = selectedCategory;

        for ( Category item : DataManager.getCategories() ) {

            if ( item.id.equals( filter ) )
                return item;
        }

        return null;
    }

    /**
     * Builds the catalog on first use or after catalogDirty is set. Each rebuild runs the
     * ProductCatalog constructor, which reads string resources and creates and connects a new
     * BillingConnection.
     */
    public static ProductCatalog getCatalog
    (
    )
    {
        if ( catalog == null || catalogDirty ) {

            catalog = new ProductCatalog();
            catalogDirty = false;
        }

        return catalog;
    }

    /**
     * Shows a two-button dialog with the platform yes and no labels. Either listener may be null,
     * and then that button only dismisses the dialog.
     */
    public static void showConfirmDialog
    (
        String title,
        String message,
        DialogInterface.OnClickListener onYes,
        DialogInterface.OnClickListener onNo
    )
    {
        AlertDialog.Builder ad = new AlertDialog.Builder( context );

        ad.setTitle( title );
        ad.setMessage( message );
        ad.setPositiveButton( android.R.string.yes, onYes );
        ad.setNegativeButton( android.R.string.no, onNo );

        ad.create().show();
    }

    /**
     * Has a single OK button with no listener, so pressing it only closes the dialog.
     */
    public static void showMessageDialog
    (
        String title,
        String message
    )
    {
        AlertDialog.Builder ad = new AlertDialog.Builder( context );

        ad.setTitle( title );
        ad.setMessage( message );
        ad.setPositiveButton( android.R.string.ok, null );

        ad.create().show();
    }

    /**
     * Any of the three full-version products counts. Calling this may build the catalog as a side
     * effect.
     */
    public static boolean isPurchased
    (
    )
    {
        return getCatalog().hasSubscription();
    }

    /**
     * Copies in 1 KB chunks until read reports the end of the stream with -1. The nested finally
     * blocks close the output before the input, and the input is still closed when opening dst
     * throws. dst is created or truncated, and any IOException reaches the caller.
     */
    public static void copyFile
    (
        File src,
        File dst
    ) throws IOException
    {
        FileInputStream in = new FileInputStream( src );
        try {

            FileOutputStream out = new FileOutputStream( dst );

            try {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];

                int len;

                while ( ( len = in.read( buf ) ) > 0 )
                    out.write( buf, 0, len );

            } finally {

                out.close();
            }
        } finally {

            in.close();
        }
    }

    /**
     * The result is truncated in the target unit: times 90 000 ms apart give 1 for MINUTES. It is
     * negative when endTime comes before startTime.
     */
    public static long elapsed
    (
        Date startTime,
        Date endTime,
        TimeUnit toUnit
    )
    {
        long millisDiff = endTime.getTime() - startTime.getTime();
        return toUnit.convert( millisDiff, TimeUnit.MILLISECONDS );
    }

    /**
     * Maps the cached display mode to a numeric id. _1C, Swift, SQL and SqlEN all share 1, and
     * Universal gives -1. For this build's fixed string the mode is Kotlin, so the result is 9.
     */
    public static int getLanguageId
    (
    )
    {
        switch ( getSampleType() ) {

            case _1C:
            case Swift:
            case SQL:
            case SqlEN:
                return 1;

            case Java:
                return 2;

            case CSharp:
                return 3;

            case CPlus:
                return 5;

            case Python:
                return 6;

            case PHP:
                return 10;

            case JavaScript:
                return 7;

            case Golang:
                return 8;

            case Kotlin:
                return 9;

            default:
                return -1;
        }
    }

    public static FreeFlag getFreeMode
    (
    )
    {
        // None marks the value as not yet computed. After the first call the cached value is
        // returned, and resetting the field to None forces a recomputation.
        if ( freeMode != FreeFlag.None ) {

            return freeMode;
        }

        String suffix = "ru.ixmelin.exampledev_develop.codesamples_kotlin";

        // The fixed string contains no free, so this resolves to No.
        freeMode =
            suffix.toLowerCase().contains( "free" )
            ? FreeFlag.Yes
            : FreeFlag.No;

        return freeMode;
    }

    public static SqlFlag getSqlMode
    (
    )
    {
        if ( sqlMode != SqlFlag.None ) {

            return sqlMode;
        }

        // This depends on getSampleType, so the display mode is settled first. The fixed string
        // contains no sql, which gives No.
        String suffix = "ru.ixmelin.exampledev_develop.codesamples_kotlin";

        sqlMode =
            suffix.toLowerCase().contains( "sql" ) && getSampleType() != DisplayMode.SQL
            ? SqlFlag.Yes
            : SqlFlag.No;

        return sqlMode;
    }

    public static DisplayMode getSampleType
    (
    )
    {
        if ( sampleType != DisplayMode.None ) {

            return sampleType;
        }

        String suffix = "ru.ixmelin.exampledev_develop.codesamples_kotlin";

        // Order matters here: javascript is tested before java, and sqlen before sql, because the
        // shorter name is a substring of the longer one and would win otherwise. The fixed string
        // matches none of the tests until kotlin, so the mode becomes Kotlin. A string that
        // matches nothing yields Universal.
        sampleType =
            suffix.toLowerCase().contains( "1c" )
            ? DisplayMode._1C
            : suffix.toLowerCase().contains( "javascript" )
                ? DisplayMode.JavaScript
                : suffix.toLowerCase().contains( "java" )
                    ? DisplayMode.Java
                    : suffix.toLowerCase().contains( "swift" )
                        ? DisplayMode.Swift
                        : suffix.toLowerCase().contains( "cplus" )
                            ? DisplayMode.CPlus
                            : suffix.toLowerCase().contains( "csharp" )
                                ? DisplayMode.CSharp
                                : suffix.toLowerCase().contains( "python" )
                                    ? DisplayMode.Python
                                    : suffix.toLowerCase().contains( "php" )
                                        ? DisplayMode.PHP
                                        : suffix.toLowerCase().contains( "golang" )
                                            ? DisplayMode.Golang
                                            : suffix.toLowerCase().contains( "kotlin" )
                                                ? DisplayMode.Kotlin
                                                : suffix.toLowerCase().contains( "sqlen" )
                                                    ? DisplayMode.SqlEN
                                                    : suffix.toLowerCase().contains( "sql" )
                                                    ? DisplayMode.SQL
                                                    : DisplayMode.Universal;

        return sampleType;
    }

    public static String getString
    (
        int id
    )
    {
        return context.getString( id );
    }

    public static String getSuffix
    (
    )
    {
        // Uses the same set of modes, each mapped to a lowercase suffix, and Universal gets an
        // empty string. Every getSampleType call after the first reads the cached value.
        String result =
            getSampleType() == DisplayMode._1C
            ? "_1c"
            : getSampleType() == DisplayMode.Java
                ? "_java"
                : getSampleType() == DisplayMode.CSharp
                    ? "_csharp"
                    : getSampleType() == DisplayMode.CPlus
                        ? "_cplus"
                        : getSampleType() == DisplayMode.Swift
                            ? "_swift"
                            : getSampleType() == DisplayMode.Python
                                ? "_python"
                                : getSampleType() == DisplayMode.PHP
                                    ? "_php"
                                    : getSampleType() == DisplayMode.JavaScript
                                        ? "_javascript"
                                        : getSampleType() == DisplayMode.Kotlin
                                            ? "_kotlin"
                                            : getSampleType() == DisplayMode.Golang
                                                ? "_golang"
                                                : getSampleType() == DisplayMode.SQL
                                                    ? "_sql"
                                                    : getSampleType() == DisplayMode.SqlEN
                                                        ? "_sqlen"
                                                        : "";

        // The SQL tag is appended for SQL-enabled builds of other languages. For the Kotlin build
        // both flags are No, so the result stays _kotlin.
        if ( getSqlMode() == SqlFlag.Yes && getSampleType() != DisplayMode.SQL ) {

            result = result + "_sql";
        }

        // The free tag always comes last, as in _java_sql_free when both flags are Yes.
        if ( getFreeMode() == FreeFlag.Yes ) {

            result = result + "_free";
        }

        return result;
    }

    public static Boolean isLandscape
    (
    )
    {
        return context.getResources().getBoolean( R.bool.is_land );
    }

    /**
     * True once an order of the languages has been saved.
     */
    public static boolean hasSavedLanguages
    (
    )
    {
        // Checks only that the key exists, not what it holds.
        return AppPrefs.getPreferences().contains( "languagesOrder" );
    }

    public static boolean hasMultipleSamples
    (
    )
    {
        // Universal builds report multiple samples no matter how many languages DataManager lists.
        return isUniversal() || DataManager.getLanguages().size() > 1  ;
    }

    public static Boolean isTablet
    (
    )
    {
        return context.getResources().getBoolean( R.bool.is_tablet );
    }

    public static boolean isUniversal
    (
    )
    {
        return getSampleType() == DisplayMode.Universal;
    }
}
