/*
 * Reads and writes the app's settings in the private "settings" preferences file, and answers
 * access questions by asking AppHelper and the product catalog rather than storing the answers.
 * Every accessor goes through getPreferences, which needs AppHelper.context to be set. The
 * language order and the language selection are stored as comma-separated id lists, which parseIds
 * and joinIds convert to and from lists. Viewed sample codes are read once per language into a
 * static map and matched as ";"-separated text.
 */
package app.html;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.samples.db.DataManager;
import app.sample.view.model.Language;
import app.sample.view.model.FontInfo;
import app.ui.theme.FileUtils;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * The stored settings; purchase-like flags are read from the product catalog.
 */
public class AppPrefs {

    /**
     * This field is overwritten by every getPreferences call and stays null until the first one,
     * so callers should use getPreferences instead.
     */
    public static SharedPreferences preferences;

    /**
     * Viewed sample codes per language, as stored under "viewedSamples" + language.
     */
    public static final Map<Integer, String> viewedSamples = new HashMap<>();

    public static SharedPreferences getPreferences
    (
    )
    {
        // The file is fetched again on each call, from whatever context AppHelper holds at that
        // moment.
        preferences = AppHelper.context.getSharedPreferences( "settings", Context.MODE_PRIVATE );

        return preferences;
    }

    public static boolean isDarkTheme
    (
    )
    {
        return getPreferences().getBoolean( "darkThemeKey", false );
    }

    public static void setDarkTheme
    (
        boolean dark
    )
    {
        getPreferences().edit().putBoolean( "darkThemeKey", dark ).apply();
    }

    public static boolean isSystemDark
    (
    )
    {
        int mode = AppHelper.context.getResources().getConfiguration().uiMode;

        // Only the night bits of uiMode are compared, so an undefined night mode or a "no" both
        // give false.
        return ( mode & Configuration.UI_MODE_NIGHT_MASK ) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean hasFullAccess
    (
    )
    {
        return AppHelper.isPurchased();
    }

    public static boolean isUnlocked
    (
    )
    {
        // Only the unlockTopics product counts here, while hasFullAccess asks AppHelper instead.
        return AppHelper.getCatalog().unlockTopics.isPurchased();
    }

    public static boolean isThemeUnlocked
    (
    )
    {
        return AppHelper.getCatalog().isUnlocked();
    }

    public static boolean isDarkAllowed
    (
    )
    {
        // The dark theme is allowed either with a full purchase or when the catalog reports itself
        // unlocked.
        return AppHelper.isPurchased() || isThemeUnlocked();
    }

    public static boolean isTrialMode
    (
    )
    {
        return !hasFullAccess();
    }

    public static boolean isRewardEnabled
    (
    )
    {
        return AppHelper.getFreeMode() == FreeFlag.Yes;
    }

    public static boolean hasTopicTries
    (
    )
    {
        // An unset counter reads as 3, so a fresh install has tries left; only a stored value of 0
        // or less returns false.
        return getPreferences().getInt( "topicTryKey", 3 ) > 0;
    }

    /**
     * 100 is the normal size, shown as 12 pt.
     */
    public static int getTextZoom
    (
    )
    {
        return getPreferences().getInt( "zoomKey", 100 );
    }

    public static void setTextZoom
    (
        int zoom
    )
    {
        getPreferences().edit().putInt( "zoomKey", zoom ).apply();
    }

    public static Date getDate
    (
        String key,
        long defaultTime
    )
    {
        // defaultTime is in milliseconds since the epoch and is used only when the key is missing.
        return new Date( getPreferences().getLong( key, defaultTime ) );
    }

    public static void saveDate
    (
        Date date,
        String key
    )
    {
        getPreferences().edit().putLong( key, date.getTime() ).apply();
    }

    public static Date getSubscriptionDate
    (
        String suffix
    )
    {
        // A missing date reads as 0, the epoch, which lies in the past, so Product.isPurchased
        // does not count it as an active subscription.
        return getDate( "subscriptionDate" + suffix, 0 );
    }

    /**
     * The favourite topic ids of a language; a copy the caller may change.
     */
    public static Set<String> getTopicIds
    (
        int language
    )
    {
        // A missing key gives an empty set.
        return new HashSet<>( getPreferences().getStringSet( "bestList" + language, new HashSet<String>() ) );
    }

    /**
     * The languages of the database in the order the user saved.
     */
    public static List<Language> getLanguages
    (
    )
    {
        // An unset order parses to an empty list, so every language gets the same position and the
        // sort keeps DataManager's order.
        final List<Integer> order = parseIds( getPreferences().getString( "languagesOrder", "" ) );
        List<Language> result = new ArrayList<>( DataManager.getLanguages() );

        Collections.sort( result, new Comparator<Language>() {

            @Override
            public int compare
            (
                Language a,
                Language b
            )
            {
                // Ids missing from the saved order get order.size() and sort after the saved ones,
                // and Collections.sort is stable, so they keep their DataManager order. With order
                // [3,1] and languages 1,2,3, the positions are 1,2,0, which gives 3,1,2.
                return position( order, a.id ) - position( order, b.id );
            }
        } );

        return result;
    }

    public static void saveLanguages
    (
        List<Language> languages
    )
    {
        List<Integer> ids = new ArrayList<>();

        for ( Language language : languages )
            ids.add( language.id );

        // Stored as text such as "3,1"; an empty list stores "", which reads back as no saved
        // order.
        getPreferences().edit().putString( "languagesOrder", joinIds( ids ) ).apply();
    }

    /**
     * The languages shown as tabs; all of them until a selection is saved.
     */
    public static List<Integer> getOfflineLanguages
    (
    )
    {
        List<Integer> ids = parseIds( getLanguageSelection() );

        // An empty or unset selection falls back to every language in the saved order, and this
        // fallback is not written back.
        if ( ids.isEmpty() ) {

            for ( Language language : getLanguages() )
                ids.add( language.id );
        }

        return ids;
    }

    public static void saveSelectedIds
    (
        List<Integer> ids
    )
    {
        // Saving an empty list stores "", which getOfflineLanguages treats as no selection and so
        // shows all languages.
        getPreferences().edit().putString( "offlineLanguages", joinIds( ids ) ).apply();
    }

    /**
     * The stored language selection as text; a new value means the tabs must be filled again.
     */
    public static String getLanguageSelection
    (
    )
    {
        return getPreferences().getString( "offlineLanguages", "" );
    }

    public static String getViewedPrefix
    (
    )
    {
        int language = AppHelper.selectedLanguage;

        // Each language's text is read from preferences once and then served from the map for the
        // rest of the process, so a later write to that key is not seen here unless the map entry
        // is changed as well.
        if ( !viewedSamples.containsKey( language ) )
            viewedSamples.put( language, getPreferences().getString( "viewedSamples" + language, "" ) );

        return viewedSamples.get( language );
    }

    public static boolean isViewed
    (
        int code
    )
    {
        // The leading ";" lets the first code match as well, and only whole codes count. With
        // "12;40;" stored, the codes 12 and 40 match but 4 does not, because ";4;" is not in
        // ";12;40;". A code matches only when a ";" follows it in the stored text.
        return ( ";" + getViewedPrefix() ).contains( ";" + code + ";" );
    }

    public static boolean isShowBackButton
    (
    )
    {
        return getPreferences().getBoolean( "showBackBotton", false );
    }

    public static int getLastTopicId
    (
    )
    {
        // -1 means no topic; DataManager.load uses only positive ids.
        return getPreferences().getInt( "lastIdTopic", -1 );
    }

    public static String getDefaultCategory
    (
    )
    {
        return "en";
    }

    /**
     * The locale of the sample descriptions.
     */
    public static String getCategory
    (
    )
    {
        // An unset locale falls back to getDefaultCategory, which is "en".
        return getPreferences().getString( "localKey", getDefaultCategory() );
    }

    public static void setCategory
    (
        String locale
    )
    {
        getPreferences().edit().putString( "localKey", locale ).apply();
    }

    public static FontInfo getFontInfo
    (
    )
    {
        String name = getPreferences().getString( "fontKey", "monospace" );
        List<String> systemFonts = Arrays.asList( AppHelper.context.getResources().getStringArray( R.array.fonts ) );

        // A name that is not in the fonts string array is marked custom; the default "monospace"
        // is custom unless the array lists it.
        return new FontInfo( name, !systemFonts.contains( name ) );
    }

    public static void setFont
    (
        String name
    )
    {
        getPreferences().edit().putString( "fontKey", name ).apply();
    }

    /**
     * Large system fonts leave less room for topic paths.
     */
    public static boolean isCompact
    (
    )
    {
        return FileUtils.isLargeFont( AppHelper.context );
    }

    private static int position
    (
        List<Integer> order,
        int id
    )
    {
        int index = order.indexOf( id );

        // An unknown id maps past the end instead of to -1, so it sorts last rather than first.
        return index < 0 ? order.size() : index;
    }

    private static List<Integer> parseIds
    (
        String text
    )
    {
        List<Integer> ids = new ArrayList<>();

        // Splitting "" yields one empty piece, which the length check drops, so empty text gives
        // an empty list. A non-numeric piece makes Integer.valueOf throw NumberFormatException.
        for ( String id : text.split( "," ) ) {

            if ( id.length() > 0 )
                ids.add( Integer.valueOf( id ) );
        }

        return ids;
    }

    private static String joinIds
    (
        List<Integer> ids
    )
    {
        String text = "";

        // A comma goes only between ids, so [3,1] becomes "3,1".
        for ( Integer id : ids )
            text += ( text.length() == 0 ? "" : "," ) + id;

        return text;
    }
}
