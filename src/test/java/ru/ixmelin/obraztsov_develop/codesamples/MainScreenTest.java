/*
 * Robolectric tests of the topic list screen: the root list and its child counts, opening a
 * topic's children or its sample page, the language tabs built from the saved selection, and
 * search. Each launch() gives a fresh MainActivity, and each tap is followed through next(), which
 * returns the activity the tap started. The language test edits DataManager's shared language list
 * in place, so it launches twice: once to load the list and once to see the edit.
 */
package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.AppTestBase;
import app.html.AppHelper;
import app.html.AppPrefs;
import app.sample.view.model.Language;
import app.samples.db.DataManager;
import app.sample.view.TopicListFragment;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class MainScreenTest extends AppTestBase {

    @Test
    public void firstScreenListsTheRootTopicsWithCounts() {
        MainActivity main = launch();

        assertEquals("Kotlin samples", main.getTitle().toString());
        assertEquals(Arrays.asList("Basics", "Collections", "Hello, Kotlin"), rows(main));
        // Basics shows 2 because it has two child topics, Functions and Variables, which the next
        // test lists.
        assertEquals("2", ((android.widget.TextView) row(main, "Basics").findViewById(R.id.topic_count)).getText().toString());
    }

    @Test
    public void topicWithChildrenOpensTheirList() {
        MainActivity main = launch();
        click(row(main, "Basics"));

        MainActivity basics = next(main, MainActivity.class);
        assertEquals("Basics", basics.getTitle().toString());
        assertEquals(Arrays.asList("Functions", "Variables"), rows(basics));
    }

    @Test
    public void topicWithExampleShowsItsPage() {
        MainActivity main = launch();
        click(row(main, "Basics"));
        MainActivity basics = next(main, MainActivity.class);
        click(row(basics, "Variables"));

        MainActivity sample = next(basics, MainActivity.class);
        // A sample's title joins its parent's title and its own with " -> ".
        assertEquals("Basics -> Variables", sample.getTitle().toString());
        String html = shadowOf((WebView) sample.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("val name = \"Kotlin\""));
        assertTrue(html, html.contains("read-only"));
        // the code's words are set in italics in the description, but not inside other words
        assertTrue(html, html.contains("<b><i>val</i></b> for a read-only value"));
    }

    @Test
    public void savedLanguageGetsItsOwnTabWhenADisabledLanguageIsLeftOut() {
        // The first launch only loads DataManager.getCurrent(); its languages list is then edited
        // in place and seen by the second launch.
        launch();
        List<Language> languages = DataManager.getCurrent().languages;
        // Java and Swift differ only in the boolean argument, false and true. With saved ids 2, 9
        // and 3, Java is left out, leaving two tabs, 9 and 3.
        languages.add(0, new Language(2, "Java", false, 10, 5, "", DataManager.getCurrent()));
        languages.add(new Language(3, "Swift", true, 10, 5, "", DataManager.getCurrent()));
        AppPrefs.saveSelectedIds(Arrays.asList(2, 9, 3));

        MainActivity main = launch();
        assertEquals(2, main.tabWidget.getTabCount());
        // Id 9, the first saved id that got a tab, becomes both the current tab and the selected
        // language.
        assertEquals("9", main.tabHost.getCurrentTabTag());
        assertEquals(9, AppHelper.selectedLanguage);
    }

    @Test
    public void searchListsMatchingTopicsTitleMatchesFirst() throws Exception {
        final MainActivity main = launch();
        // The cast lets the test read the adapter's loading flag, which the blank-query case below
        // needs.
        final TopicListFragment list = (TopicListFragment) main.leftFragment;
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_topic_search).getActionView();

        // "Maps" has it in its title, "Lists" only in its code
        search.setQuery("map", false);
        // Results arrive later, so waitFor polls until the rows match, with the title match listed
        // before the match found only in code.
        waitFor(() -> rows(main).equals(Arrays.asList("Maps", "Lists")));
        // A search result's detail line names the topic that holds it.
        assertEquals("Collections", ((TextView) row(main, "Maps").findViewById(R.id.topic_detail_text_view)).getText().toString());

        // An empty query brings back the root list.
        search.setQuery("", false);
        waitFor(() -> rows(main).equals(Arrays.asList("Basics", "Collections", "Hello, Kotlin")));

        search.setQuery(" ", false);
        // The rows after a blank query equal those before it and cannot show that the search has
        // finished, so the test waits on the adapter's loading flag instead.
        waitFor(() -> !list.adapter.loading);
        assertEquals(Arrays.asList("Basics", "Collections", "Hello, Kotlin"), rows(main));
    }
}
