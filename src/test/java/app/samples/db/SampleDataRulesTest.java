/*
 * Checks rules of ExampleRepository on the bundled database after launch: descriptions fall back
 * from the chosen language to English and then to the parent, topic paths drop their farthest
 * parents to fit 25 characters, text stored with a leading backspace marker is decoded for reading
 * and searching, and the Favorites list is built from the bestList9 preference. Cases that need
 * more data write rows with execSQL on the repository's database before asking.
 */
package app.samples.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.AppTestBase;
import app.html.AppHelper;
import app.sample.view.model.Topic;
import app.ui.theme.FileUtils;
import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class SampleDataRulesTest extends AppTestBase {

    @Test
    public void descriptionFallsBackToEnglishThenToTheParent() {
        launch();
        ExampleRepository repository = DataManager.getCurrent();
        // Set directly, without the preference, since getExample reads the description language
        // from this static.
        AppHelper.selectedCategory = "ru";

        // topicId selects the topic that getExample reads; topic 11, Variables, has a Russian
        // description.
        repository.topicId = 11;
        String variables = repository.getExample(true);
        assertTrue(variables, variables.contains("Используйте"));
        // Functions has no description of its own, its parent only an English one
        repository.topicId = 12;
        String functions = repository.getExample(true);
        assertTrue(functions, functions.contains("The basic building blocks of a Kotlin program"));
    }

    @Test
    public void topicPathDropsTheFarthestParentsFirst() {
        launch();
        ExampleRepository repository = DataManager.getCurrent();
        // Adds topic 221 under Maps (22) with an English and a Russian title, giving a path one
        // level deeper than the bundled data.
        repository.getDatabase().execSQL("insert into topic values (221, 22, 0, 'Mutable maps', 'Изменяемые словари')");

        // 9 is the language id, the same one that names the bestList9 preference.
        assertEquals("Collections -> Maps", repository.getTopicPath(22, 9, "en"));
        // "Collections -> Maps -> Mutable maps" is longer than the 25 characters of a phone
        assertEquals("Maps -> Mutable maps", repository.getTopicPath(221, 9, "en"));
        // the root has no row
        assertEquals("", repository.getTopicPath(0, 9, "en"));
    }

    @Test
    public void encodedTextIsReadAndSearchedAsPlainText() {
        launch();
        String text = "fun main() { println(\"Привет\") }";
        // A leading backspace marks encoded text, which unwrapText decodes; text without the
        // marker comes back unchanged.
        assertEquals(text, FileUtils.unwrapText("\b" + FileUtils.encodeText(text)));
        assertEquals(text, FileUtils.unwrapText(text));

        ExampleRepository repository = DataManager.getCurrent();
        // Topic 23 and its example are stored encoded, so the search must match the decoded title,
        // return it decoded, and find nothing for a single space.
        repository.getDatabase().execSQL("insert into topic values (23, 2, 0, ?, '')", new Object[]{"\b" + FileUtils.encodeText("Sets")});
        repository.getDatabase().execSQL("insert into example values (23, 9, ?, null, null, null, null, null)",
                new Object[]{"\b" + FileUtils.encodeText("<p>val set = setOf(1, 2)</p>")});
        Topic found = repository.searchTopics("set").get(0);
        assertEquals("Sets", found.title);
        assertTrue(repository.searchTopics(" ").isEmpty());
        repository.topicId = 23;
        // getExample returns the example decoded inside the page for topic 23.
        assertTrue(repository.getExample(true).contains(">val set = setOf(1, 2)</p>"));
    }

    @Test
    public void favouritesListTopicsOfAnyParentAndLinkTheirParent() {
        // Favourite topic ids are kept as strings for language 9; commit writes them before launch
        // so the first load reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putStringSet("bestList9", new HashSet<>(Arrays.asList("22", "11"))).commit();
        MainActivity main = launch();
        // The count next to Favorites is the number of ids in the set.
        assertEquals("2", ((TextView) row(main, "Favorites").findViewById(R.id.topic_count)).getText().toString());
        click(row(main, "Favorites"));
        MainActivity favourites = next(main, MainActivity.class);
        // Maps (parent Collections) and Variables (parent Basics) come from different parents yet
        // share the list.
        assertEquals(Arrays.asList("Maps", "Variables"), rows(favourites));

        // The detail line of a favourite names its parent, and tapping it opens that parent's
        // list.
        TextView parent = row(favourites, "Variables").findViewById(R.id.topic_detail_text_view);
        assertEquals("Basics", parent.getText().toString());
        click(parent);
        MainActivity basics = next(favourites, MainActivity.class);
        assertEquals("Basics", basics.getTitle().toString());
        assertEquals(Arrays.asList("Functions", "Variables"), rows(basics));
    }
}
