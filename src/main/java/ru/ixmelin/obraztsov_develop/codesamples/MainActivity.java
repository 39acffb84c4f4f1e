/*
 * Hosts a tab bar of languages above one or two sample panes: a left pane that is either a topic
 * list or an HTML sample view, plus, on wide screens, a right HTML sample pane that the topic list
 * reports to. onCreate sets up DataManager and theme preferences, restores each repository's topic
 * position from the saved bundle, builds tabs once the tab widget has a width, and adds fragments
 * only when the fragment manager holds none. savedIds and savedSubIds keep each display mode's
 * parent and topic ids: saveTopicState fills them, onResume pushes them back into the
 * repositories, and onSaveInstanceState writes them to the bundle. On each resume the remembered
 * theme, language, category, favourites and update state are compared with current values, and the
 * left pane is refreshed or the activity restarted when they differ.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sample.view.AdFragment;
import app.sample.view.HtmlSampleFragment;
import app.sample.view.SampleUpdatable;
import app.sample.view.TopicListFragment;
import app.samples.db.DataManager;
import app.samples.db.ExampleRepository;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.html.DisplayMode;
import app.html.FreeFlag;
import app.ui.theme.FileUtils;
import app.sample.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class MainActivity extends AppCompatActivity implements HtmlSampleFragment.HideHost {
    public TabHost tabHost;
    public TabWidget tabWidget;
    /**
     * leftFragment receives search queries, refreshes and hide toggles; rightFragment is set only
     * in two-pane mode and stays null otherwise.
     */
    public SampleUpdatable leftFragment;
    public SampleUpdatable rightFragment;
    /**
     * Tag of the last accepted tab, which is the language id as a string; it is re-selected when a
     * paid topic blocks a tab change.
     */
    public String currentTag = "1";
    /**
     * Taken from the ACTIVITY_INFO extra; when true, the left pane shows a sample instead of the
     * topic list and no right pane is created.
     */
    public boolean activityInfo;
    public boolean needPay;
    /**
     * Stays -1 until a tab is accepted or onResume has run; onResume compares it with the selected
     * language to re-select the saved tab.
     */
    public int lastTabId = -1;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Keyed by display mode: savedIds holds each repository's parentId and savedSubIds its
     * topicId.
     */
    public final HashMap<DisplayMode, Integer> savedIds = new HashMap<>();
    public final HashMap<DisplayMode, Integer> savedSubIds = new HashMap<>();
    /**
     * Snapshot of the language selection preference; a difference in onResume rebuilds the tabs.
     */
    public String languageSelection;
    /**
     * Snapshot of the favourite topic ids for the selected language, taken only while the current
     * topic id is 0; a change triggers a refresh in onResume.
     */
    public Set<String> bestIds;
    public String lastCategory;

    /**
     * lastUpdateTime and lastCheckedValue are the baseline that refreshIfStale compares with the
     * stored update date and the repository version.
     */
    public Date lastUpdateTime;
    public double lastCheckedValue;

    /**
     * Theme applied when the activity was created; onResume restarts the activity when the
     * preference no longer matches it.
     */
    public Boolean darkTheme;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the helper's static context at this activity before the DataManager and
        // preference calls below run.
        AppHelper.context = this;

        DataManager.initialize();

        // Records the current system dark setting each time the activity is created.
        SharedPreferences.Editor editor = AppPrefs.getPreferences().edit();
        editor.putBoolean("lastSystemDarkKey", AppPrefs.isSystemDark());
        editor.apply();

        AdFragment.loadAds();

        // switch the dark theme off when it is no longer allowed
        if (AppPrefs.isDarkTheme() && !AppPrefs.isDarkAllowed()){
            AppPrefs.setDarkTheme(false);
        }

        darkTheme = AppPrefs.isDarkTheme();
        if (darkTheme){
            // setTheme runs before setContentView below, so the dark style applies to the inflated
            // layout.
            setTheme(R.style.AppThemeDark);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorNavBarDark));
        }

        // "-" marks a category not yet chosen, so the saved category from preferences is used.
        if (AppHelper.selectedCategory.equals("-")){
            AppHelper.selectedCategory = AppPrefs.getCategory();
        }

        // -1 marks no language chosen: the first saved language is used if any exist, otherwise
        // AppHelper.getLanguageId().
        if (AppHelper.selectedLanguage == -1){
            AppHelper.selectedLanguage = AppHelper.hasSavedLanguages() ? AppPrefs.getLanguages().get(0).id : AppHelper.getLanguageId();
        }

        DataManager.load(false);
        tabHost = findViewById(R.id.tabHost);

        activityInfo = getIntent().getBooleanExtra("ACTIVITY_INFO", false);
        needPay = getIntent().getBooleanExtra("NEED_PAY", false);
        languageSelection = AppPrefs.getLanguageSelection();
        // Copies the live repository ids into both maps, so every mode has an entry even when no
        // saved state exists; the bundle restore below overwrites them.
        saveTopicState(false);
        lastCategory = AppHelper.selectedCategory;

        // Keys are numbered from 1 in entry order (ID_TOPIC1, ID_SUBTOPIC1, ...), the same
        // numbering onSaveInstanceState uses; a missing key yields -1.
        if (savedInstanceState != null) {
            int i = 0;
            for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
                ++i;
                int idTopic = savedInstanceState.getInt("ID_TOPIC" + i, -1);

                int idTopic2 = savedInstanceState.getInt("ID_SUBTOPIC" + i, -1);
                savedIds.remove(entry.mode);
                savedIds.put(entry.mode, idTopic);
                entry.repository.parentId = idTopic;

                savedSubIds.remove(entry.mode);
                savedSubIds.put(entry.mode, idTopic2);
                entry.repository.topicId = idTopic2;
            }

            // Favourites are restored only when the current topic id is 0, i.e. from the key
            // BEST_LIST_0.
            int lastTopic = getCurrentTopicId();
            if (lastTopic == 0) {
                String keyBestList = "BEST_LIST_" + lastTopic;
                String[] stringArray = savedInstanceState.getStringArray(keyBestList);
                this.bestIds = new HashSet<>(Arrays.asList(stringArray));
            }
        }

        // The baseline is set here, so the first refreshIfStale refreshes only if the stored
        // update date or the repository version is newer than this moment.
        lastUpdateTime = new Date();
        lastCheckedValue = DataManager.getCurrent().getVersion();

        setContentView(R.layout.activity_main);
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tabWidget.setBackgroundResource(
                darkTheme ? R.color.colorTabHostDark : R.color.colorTextBackground);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String language) {
                // With a single tab and a saved language selection longer than one character, tab
                // changes are ignored.
                if (tabWidget.getTabCount() == 1 && languageSelection.length() > 1) {
                    return;
                }

                // Tab tags are language ids, so the tag parses straight to the new language.
                int newLanguage = Integer.parseInt(language);
                // The payment check applies only while a sample is shown in the left pane;
                // need_pay is read for the current repository's topicId, and an empty result
                // counts as free.
                if (leftFragment != null && activityInfo) {
                    int previousLanguage = AppHelper.selectedLanguage;
                    AppHelper.selectedLanguage = newLanguage;
                    ExampleRepository repository = DataManager.getCurrent();
                    String query = "select need_pay from topic where   topic.id_topic = " + repository.topicId;
                    Cursor cursor = repository.getDatabase().rawQuery(query, null);
                    cursor.moveToFirst();
                    boolean requiresPayment = !cursor.isAfterLast() && cursor.getInt(0) > 0;
                    cursor.close();
                    // paid topic without a purchase: stay on the previous tab and offer the purchase
                    if (requiresPayment
                            && !AppHelper.getCatalog().isUnlocked()
                            && !AppPrefs.isUnlocked()) {
                        tabHost.setCurrentTabByTag(currentTag);
                        AppHelper.getCatalog().showQuestion(newLanguage);
                        AppHelper.selectedLanguage = previousLanguage;
                        return;
                    }
                }

                // Accepted change: remember the tag and language, persist it under lastIdLang and
                // reload the left pane.
                currentTag = language;
                AppHelper.selectedLanguage = newLanguage;
                lastTabId = newLanguage;
                StringUtils.saveInt("lastIdLang", newLanguage);

                refreshLeftFragment();
            }
        });

        // Runs on every layout pass, but builds tabs only when the widget has a width and no tabs:
        // on first layout, and again after refreshIfStale removes all tab views.
        tabWidget.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tabWidget.getWidth() > 0 && tabWidget.getTabCount() == 0){
                    FileUtils.setupTabs(tabHost, MainActivity.this);
                }
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        boolean tableMode = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // && binds tighter than ||, so 700 dp always allows two panes while 640 dp allows them
        // only on a tablet; e.g. 1280 px at density 2.0 is 640 dp.
        int widthDp = (int)(displayMetrics.widthPixels / density);

        boolean isTablet = AppHelper.isTablet();
        if (widthDp > 650 || widthDp > 600 && isTablet) {
            // tableMode stays false whenever a sample is shown in the left pane.
            tableMode = !activityInfo;
        }

        if (tableMode) {
            this.findViewById(R.id.right_fragment_container).setVisibility(View.VISIBLE);
            // After recreation, the fragment manager may already hold the right pane; a new one is
            // created and added only when it does not.
            Fragment rightFragment = fm.findFragmentById(R.id.right_fragment_container);
            this.rightFragment = (SampleUpdatable)rightFragment;
            if (rightFragment == null) {
                boolean needPay = this.needPay;
                HtmlSampleFragment rightSample = new HtmlSampleFragment();
                Bundle b = new Bundle();
                b.putBoolean("IS_TABLET", isTablet);
                b.putBoolean("NEED_PAY", needPay);
                rightSample.setArguments(b);
                this.rightFragment = rightSample;
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.right_fragment_container, rightSample);
                ft.commit();
            }
        }

        // The same reuse rule applies to the left pane: its type is chosen only when no fragment
        // exists yet.
        Fragment leftSample = fm.findFragmentById(R.id.left_fragment_container);
        this.leftFragment = (SampleUpdatable)leftSample;
        if (leftSample == null) {
            SampleUpdatable newLeftFragment;
            if (this.activityInfo) {
                boolean needPay = this.needPay;
                HtmlSampleFragment f = new HtmlSampleFragment();
                Bundle b = new Bundle();
                b.putBoolean("IS_TABLET", tableMode && isTablet);
                b.putBoolean("NEED_PAY", needPay);
                f.setArguments(b);
                newLeftFragment = f;
                leftSample = f;
            } else {
                TopicListFragment f = new TopicListFragment();
                newLeftFragment = f;
                leftSample = f;
            }

            this.leftFragment = newLeftFragment;
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.left_fragment_container, leftSample);
            ft.commit();
        }

        // The topic list reports to the right pane, which is null in single-pane mode.
        if (leftSample instanceof TopicListFragment) {
            TopicListFragment topicListFragment = (TopicListFragment) leftSample;
            topicListFragment.callback = this.rightFragment;
        }

        updateAdFragment();

        // The up arrow is hidden only at the root of the topic list (saved id 0 or less) and shown
        // for a nested topic or a sample.
        if (AppPrefs.isShowBackButton()) {
            boolean show;
            if (getCurrentTopicId() <= 0 && !this.activityInfo) {
                show = false;
            } else {
                show = true;
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        boolean darkTheme = AppPrefs.isDarkTheme();
        if (darkTheme){
            MenuItem about = menu.findItem(R.id.menu_info);
            about.setIcon(R.drawable.ic_about_dark);
        }

        MenuItem topicSearchItem = menu.findItem(R.id.menu_topic_search);
        SearchView topicSearchView = (SearchView) topicSearchItem.getActionView();
        // Search is hidden on phones showing a sample; every text change goes to the left pane,
        // and returning false on submit leaves submit handling to SearchView.
        boolean disableSearch = activityInfo && !AppHelper.isTablet();
        if (disableSearch) {
            topicSearchItem.setVisible(false);
        }

        topicSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (leftFragment != null) {
                    leftFragment.onQueryChanged(newText);
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every repository is closed with the false flag when the activity is destroyed.
        for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
            DataManager.close(entry.repository, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.context = this;

        // Restores the saved positions into the repositories; topicId is restored only in two-pane
        // mode.
        for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
            entry.repository.parentId = savedIds.get(entry.mode);
            if (rightFragment != null) {
                entry.repository.topicId = savedSubIds.get(entry.mode);
            }
        }

        ExampleRepository dm = DataManager.getCurrent();
        // A sample screen titles itself by topicId and the list by parentId; 0 means the root and
        // shows the main title, otherwise the topic path in the repository's language and locale.
        int idForTitle = activityInfo ? dm.topicId : dm.parentId;
        String title = (idForTitle == 0) ?
                dm.context.getString(R.string.main_title) :
                dm.getTopicPath(idForTitle, dm.getLangId(), dm.getLocaleCode());
        setTitle(title);

        Boolean darkThemePrevious = darkTheme;
        Boolean darkThemeCurrent =  AppPrefs.isDarkTheme();
        // On a theme change the activity restarts itself; overridePendingTransition(0,0) after
        // both finish and startActivity suppresses the exit and enter animations.
        if (darkThemePrevious != darkThemeCurrent){
            darkTheme = AppPrefs.isDarkTheme();
            setTheme(darkTheme ? R.style.AppThemeDark : R.style.AppTheme);
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0,0);
            startActivity(intent);
            overridePendingTransition(0,0);
        }

        // The language was changed elsewhere since the last resume, so the saved tab is selected
        // again.
        if (lastTabId != -1 && lastTabId != AppHelper.selectedLanguage) {
            FileUtils.selectSavedTab(this.tabHost);
        }

        int lastTopic = getCurrentTopicId();
        Set<String> currentBestIdsList = new HashSet<>();
        // Favourites are read only at the root; otherwise the empty set is used.
        if (lastTopic == 0) {
            currentBestIdsList = AppPrefs.getTopicIds(AppHelper.selectedLanguage);
        }

        // Refresh checks run in order: a different topic id, then changed favourites while
        // parentId is 0 or 1000, then a changed category. E.g. bestIds {"3","7"} against current
        // {"3"} with parentId 0 refreshes.
        if (leftFragment != null) {
            if (leftFragment.getTopicId() != lastTopic) {
                refreshLeftFragment();
            } else {
                int parentId = DataManager.getCurrent().parentId;
                if (!currentBestIdsList.equals(bestIds)
                        && (parentId == 0 || parentId == 1000)) {
                    refreshLeftFragment();
                } else {
                    if (!lastCategory.equals(AppHelper.selectedCategory)) {
                        refreshLeftFragment();
                    }
                }
            }
            // A changed language selection rebuilds the tabs independently of the checks above.
            if (!languageSelection.equals(AppPrefs.getLanguageSelection())) {
                FileUtils.setupTabs(this.tabHost, this);
                languageSelection = AppPrefs.getLanguageSelection();
                refreshLeftFragment();
            }

            refreshIfStale();

            updateAdFragment();
        }

        // Snapshots for the next resume; favourites are kept only at the root.
        lastTabId = AppHelper.selectedLanguage;
        if (lastTopic == 0) {
            bestIds = new HashSet<>(currentBestIdsList);
        }
        lastCategory = AppHelper.selectedCategory;
    }

    public void refreshIfStale() {
        // Stale if the last refresh predates the date stored under lastUpdateKey or the repository
        // version exceeds the remembered one; clearing the tab views lets the layout listener
        // rebuild them.
        if (lastUpdateTime.compareTo(AppPrefs.getDate("lastUpdateKey", -5)) < 0
                || lastCheckedValue < DataManager.getCurrent().getVersion()) {
            lastUpdateTime = new Date();
            tabHost.getTabWidget().removeAllViews();
            refreshLeftFragment();
        }
    }

    public final void saveTopicState(boolean dbClearMode) {
        for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
            // With dbClearMode true (from onPause) only sub ids are copied and parent ids keep
            // their earlier values; onCreate passes false to copy both.
            if (dbClearMode == false) {
                this.savedIds.remove(entry.mode);
                this.savedIds.put(entry.mode, entry.repository.parentId);
            }
            this.savedSubIds.remove(entry.mode);
            this.savedSubIds.put(entry.mode, entry.repository.topicId);
        }

        // Persists the current parentId under lastIdTopic only when a last topic id is stored
        // (greater than -1).
        if (AppPrefs.getLastTopicId() > -1) {
            StringUtils.saveInt("lastIdTopic", DataManager.getCurrent().parentId);
        }
    }

    public final void updateAdFragment() {
        // Ads run only in free mode without a subscription; AdFragment is added once, otherwise
        // the container is hidden.
        boolean needLoadAds = AppHelper.getFreeMode() == FreeFlag.Yes && !AppHelper.getCatalog().hasSubscription();

        if (needLoadAds) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.ad_fragment_container);
            if (f == null) {
                AdFragment newFragment = new AdFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.ad_fragment_container, newFragment);
                ft.commit();
            }
        } else {
            findViewById(R.id.ad_fragment_container).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isHideEnabled() {
        // Hiding is offered only when the left pane is the topic list.
        return leftFragment != null && leftFragment instanceof TopicListFragment;
    }

    @Override
    public void onHide() {
        if (leftFragment != null && leftFragment instanceof TopicListFragment) {
            LinearLayout leftLayout = findViewById(R.id.left_fragment_container);
            // Each call flips the left container between VISIBLE and GONE.
            leftLayout.setVisibility(leftLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this activity; the info item opens the about screen on tab 0.
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.menu_info:
                Intent intent = AboutActivity.createIntentForTab(this, 0);
                this.startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();

        // Passes true, so parent ids saved earlier are kept while topic ids are updated from the
        // repositories.
        saveTopicState(true);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Numbering from 1 in entry order matches the keys read back in onCreate.
        int i = 0;

        for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
            ++i;
            outState.putInt("ID_TOPIC" + i, savedIds.get(entry.mode));
            outState.putInt("ID_SUBTOPIC" + i, savedSubIds.get(entry.mode));
        }

        if (this.bestIds != null) {
            // The key carries the current topic id, while onCreate reads only BEST_LIST_0.
            String keyBestList = new StringBuilder("BEST_LIST_")
                    .append(getCurrentTopicId()).toString();
            outState.putStringArray(keyBestList, this.bestIds.toArray(new String[this.bestIds.size()]));
        }
    }

    public final int getCurrentTopicId() {
        // Reads the saved parent id for the current repository's mode, not the repository's live
        // field.
        return savedIds.get(DataManager.getCurrent().mode);
    }

    public final void refreshLeftFragment() {
        // Without a left pane, a refresh does nothing.
        if (leftFragment != null) {
            leftFragment.refresh();
        }
    }
}
