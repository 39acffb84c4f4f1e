/*
 * Opens the parent list of the tapped row: it sets the current repository's parentId to the
 * topic's parent and then starts MainActivity.
 */
package app.sample.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.samples.db.DataManager;
import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;

/**
 * The underlined parent path of a row opens the list of that parent.
 */
public class TopicTitleClickListener implements View.OnClickListener {

    public final TopicListFragment.TopicViewHolder holder;

    public TopicTitleClickListener(TopicListFragment.TopicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The parent travels through the shared repository rather than the intent, so it must be
        // set before the activity starts.
        DataManager.getCurrent().parentId = holder.topic.parentId;
        Context context = view.getContext();
        context.startActivity(new Intent(context, MainActivity.class));
    }
}
