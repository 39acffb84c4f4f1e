package app.html;

import java.util.ArrayList;
import java.util.List;

import app.samples.db.DataManager;
import app.sample.view.model.Topic;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class TopicListLoader {

    /**
     * An empty filter lists all topics, with a Favorites entry added at the front when there are
     * any; a non-empty filter runs a search. A null filter throws.
     */
    public static List<Topic> loadTopics
    (
        String filter
    )
    {
        if ( filter.trim().length() == 0 ) {

            List<Topic> result = DataManager.getCurrent().getTopics();

            int currentCategoryId = AppHelper.selectedLanguage;

            if ( DataManager.getCurrent().parentId == 0 ) {

                int t1000c = AppPrefs.getTopicIds( currentCategoryId ).size();

                if ( t1000c > 0 ) {

                    // Id 1000 marks the synthetic Favorites topic, and its count is the number of
                    // favorites for the selected language.
                    Topic t1000 = new Topic(
                        1000,
                        0,
                        AppHelper.getString( R.string.favorites ),
                        "",
                        false,
                        false,
                        t1000c,
                        new ArrayList<>()
                    );

                    result.add( 0, t1000 );
                }
            }

            return result;
        }

        return DataManager.getCurrent().searchTopics( filter );
    }
}
