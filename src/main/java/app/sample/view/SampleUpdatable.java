package app.sample.view;

/**
 * A pane of MainActivity that shows the current topic list or sample.
 */
public interface SampleUpdatable {

    void refresh();

    int getTopicId();

    void onQueryChanged(String query);
}
