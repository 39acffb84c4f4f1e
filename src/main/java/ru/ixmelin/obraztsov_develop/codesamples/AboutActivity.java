/*
 * Shows the About screen as a TabHost whose tabs are only placeholders; each selected tab places a
 * new fragment in the about_container view. The Languages tab exists only when AppHelper reports
 * several sample languages, which shifts the later tab indices by one, so createIntent picks the
 * In-app index to match. The starting tab comes from the "TAB" extra. While in front, the activity
 * sets itself as AppHelper.context.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.InAppFragment;
import app.sample.view.InfoFragment;
import app.sample.view.LangSelectFragment;
import app.sample.view.SettingsFragment;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * The About screen: tabs Languages (with several languages), Settings, In-app and Info.
 */
public class AboutActivity extends AppCompatActivity {
    public TabHost tabHost;

    // All callers offer a purchase, so this opens the In-app tab.
    public static Intent createIntent(Context context) {
        // With the Languages tab present, the tabs are languages 0, settings 1, in_app 2 and info
        // 3; without it, in_app is 1.
        return createIntentForTab(context, hasMultipleLanguages() ? 2 : 1);
    }

    public static Intent createIntentForTab(Context context, int tab) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.putExtra("TAB", tab);
        return intent;
    }

    public static boolean hasMultipleLanguages() {
        return AppHelper.hasMultipleSamples();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the preference read and the fragment creation, since both go through
        // AppHelper.context.
        AppHelper.context = this;
        // The theme must be set before setContentView inflates the layout.
        if (AppPrefs.isDarkTheme()) {
            setTheme(R.style.AppThemeDark);
        }
        setContentView(R.layout.activity_about);

        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();
        if (hasMultipleLanguages()) {
            addTab("languages", R.string.tab_languages);
        }
        addTab("settings", R.string.tab_settings);
        addTab("in_app", R.string.in_app);
        addTab("info", R.string.tab_info);

        // A missing extra opens tab 0.
        tabHost.setCurrentTab(getIntent().getIntExtra("TAB", 0));
        // The change listener is attached only after this, so the first tab's fragment has to be
        // shown here by hand.
        showTab(tabHost.getCurrentTabTag());
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tag) {
                showTab(tag);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, so AppHelper.context refers to this activity whenever it is in
        // front.
        AppHelper.context = this;
    }

    public final void addTab(String tag, int title) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag);
        spec.setIndicator(getString(title));
        spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                // Only an empty view; the real content is the fragment that showTab places.
                return new View(AboutActivity.this);
            }
        });
        tabHost.addTab(spec);
    }

    public final void showTab(String tag) {
        // Creates a fresh fragment on every switch; any tag not matched above, which here is
        // "info", gets InfoFragment.
        Fragment fragment = tag.equals("languages") ? new LangSelectFragment()
                : tag.equals("settings") ? new SettingsFragment()
                : tag.equals("in_app") ? new InAppFragment()
                : new InfoFragment();
        // replace removes the previous tab's fragment from the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.about_container, fragment).commit();
    }
}
