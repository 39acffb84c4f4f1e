package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Arrays;

import org.junit.Test;

import app.AppTestBase;
import app.sample.view.TopicListFragment;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class MainScreenTest extends AppTestBase {

    @Test
    public void firstScreenListsTheRootTopicsWithCounts() {
        MainActivity main = launch();

        assertEquals("Kotlin samples", main.getTitle().toString());
        assertEquals(Arrays.asList("Basics", "Collections", "Hello, Kotlin"), rows(main));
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
        assertEquals("Basics -> Variables", sample.getTitle().toString());
        String html = shadowOf((WebView) sample.findViewById(R.id.html_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("val name = \"Kotlin\""));
        assertTrue(html, html.contains("read-only"));
    }

    @Test
    public void searchListsMatchingTopicsTitleMatchesFirst() throws Exception {
        final MainActivity main = launch();
        final TopicListFragment list = (TopicListFragment) main.leftFragment;
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_topic_search).getActionView();

        // "Maps" has it in its title, "Lists" only in its code
        search.setQuery("map", false);
        waitFor(() -> rows(main).equals(Arrays.asList("Maps", "Lists")));
        assertEquals("Collections", ((TextView) row(main, "Maps").findViewById(R.id.topic_detail_text_view)).getText().toString());

        search.setQuery("", false);
        waitFor(() -> rows(main).equals(Arrays.asList("Basics", "Collections", "Hello, Kotlin")));

        search.setQuery(" ", false);
        waitFor(() -> !list.adapter.loading);
        assertEquals(Arrays.asList("Basics", "Collections", "Hello, Kotlin"), rows(main));
    }
}
