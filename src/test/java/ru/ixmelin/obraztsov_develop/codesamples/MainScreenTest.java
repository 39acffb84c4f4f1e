package ru.ixmelin.obraztsov_develop.codesamples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;

import app.AppTestBase;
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
}
