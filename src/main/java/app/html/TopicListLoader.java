/*
 * Returns the topics for the list screen. A blank or whitespace-only filter gives the current
 * level's topics from DataManager, and any other filter runs a search instead. At the root level,
 * where parentId is 0, a synthetic favorites entry is put first when the selected language has
 * saved topic ids. Its count is the number of ids saved.
 */
package app.html;

import java.util.ArrayList;
import java.util.List;

import app.samples.db.DataManager;
import app.sample.view.model.Topic;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class TopicListLoader {

    public static List<Topic> loadTopics
    (
        String filter
    )
    {
        if ( filter.trim().length() == 0 ) {

            List<Topic> result = DataManager.getCurrent().getTopics();

            int languageId = AppHelper.selectedLanguage;

            if ( DataManager.getCurrent().parentId == 0 ) {

                int favoritesCount = AppPrefs.getTopicIds( languageId ).size();

                if ( favoritesCount > 0 ) {

                    Topic favorites = new Topic(
                        1000,
                        0,
                        AppHelper.getString( R.string.favorites ),
                        "",
                        false,
                        false,
                        favoritesCount,
                        new ArrayList<>()
                    );

                    // Inserted at index 0 of the list that getTopics returned, so favorites show
                    // first. No entry is added when the count is zero.
                    result.add( 0, favorites );
                }
            }

            return result;
        }

        return DataManager.getCurrent().searchTopics( filter );
    }
}
