/*
 * Shows the topic list in a RecyclerView and turns taps on its rows into navigation through the
 * shared DataManager.getCurrent() state. onCreate may take a queued topic id and open MainActivity
 * at once; onCreateView loads the unfiltered list into a TopicAdapter. A tap in TopicViewHolder
 * updates parentId or topicId, may first run the reward flow for locked reward topics through
 * AdFragment's static fields and AppPrefs, and then starts MainActivity or defers to callback.
 * onQueryChanged and refresh both call TopicAdapter.reloadTopics, which waits in a background
 * RefreshTask and then reloads the list on the main thread.
 */
package app.sample.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.html.TouchBlocker;
import app.html.AppPrefs;
import app.html.TopicListLoader;
import app.html.AppHelper;
import app.samples.db.DataManager;
import app.sample.view.model.Topic;
import app.sample.util.StringUtils;

import java.util.Date;
import java.util.List;

import ru.ixmelin.obraztsov_develop.codesamples.MainActivity;
import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

public class TopicListFragment extends Fragment implements SampleUpdatable
{
    /**
     * Optional second listener that is refreshed after this fragment; when it is set, taps on
     * locked topics do not start MainActivity.
     */
    public SampleUpdatable callback;

    public TopicAdapter adapter;
    /**
     * Row currently drawn with the highlight colour; the next tap resets it to transparent before
     * highlighting its own row.
     */
    public RelativeLayout selectedLayout;
    /**
     * Copy of DataManager's parentId taken in onCreate and refresh; -1 until onCreate runs, and
     * the value 1000 puts the adapter into full-path mode.
     */
    public int selectedTopicId = -1;

    /**
     * Empty means no search; read while binding rows and by RefreshTask, both for its wait loop
     * and for the reload.
     */
    public String searchQuery = "";


    // region Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Open a queued topic, if any
        if (DataManager.pendingTopicIds != null && DataManager.pendingTopicIds.size() > 0)
        {
            DataManager.getCurrent().parentId = DataManager.pendingTopicIds.poll();

            // Both extras are false, so the queued topic opens as unlocked and unpaid.
            startMainActivity(false, false);
        }

        selectedTopicId = DataManager.getCurrent().parentId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);

        RecyclerView samplesRecyclerView = view.findViewById(R.id.topic_recycler_view);
        samplesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first load always uses the empty query, whatever searchQuery holds.
        List<Topic> topics = TopicListLoader.loadTopics("");
        adapter = new TopicAdapter(topics);
        samplesRecyclerView.setAdapter(adapter);

        view.setOnTouchListener(new TouchBlocker(getContext()) {});

        return view;
    }

    // endregion


    @Override
    public void onQueryChanged(String query) {
        this.searchQuery = query;

        // Asynchronous: the list only changes when RefreshTask.onPostExecute runs.
        adapter.reloadTopics();
    }

    @Override
    public int getTopicId() {
        return selectedTopicId;
    }

    @Override
    public void refresh()
    {
        if (adapter == null) {
            // The adapter is created in onCreateView
            return;
        }

        // Re-read because a tap may have changed parentId, which decides full-path mode in
        // binding.
        selectedTopicId = DataManager.getCurrent().parentId;
        adapter.reloadTopics();

        if (callback != null) {
            callback.refresh();
        }
    }


    /**
     * activityInfo carries whether the tapped topic is locked, and needPay carries whether a
     * reward try or reward flow was used.
     */
    public final void startMainActivity(boolean activityInfo, boolean needPay) {
        Intent i = new Intent(TopicListFragment.this.getActivity(), MainActivity.class);
        i.putExtra("ACTIVITY_INFO", activityInfo);
        i.putExtra("NEED_PAY", needPay);
        getActivity().startActivity(i);
    }


    // region TopicViewHolder

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final RelativeLayout itemLayout;
        public final TextView titleView;
        public final TextView detailView;
        public final TextView countView;
        public final ImageView iconView;
        public final ImageView arrowView;

        public Topic topic;

        @Override
        public void onClick(View v)
        {
            // Set only for topics that are both locked and marked rewarded, either from data or by
            // onBindViewHolder.
            boolean rewardedTopic = topic.rewarded && topic.locked;
            boolean processingReward = false;

            // Locked topic that can be unlocked by a reward
            if (rewardedTopic) {
                // With an unlocked catalog the reward checks are skipped; with tries left, a try
                // is spent and processingReward becomes true; with no tries, control leaves
                // through the ad dialog or through showQuestion.
                if (!AppHelper.getCatalog().isUnlocked()) {
                    if (!AppPrefs.hasTopicTries()) {
                        int forTopic = topic.id;
                        // Refresh callback for the rewarded flow
                        Runnable r = TopicListFragment.this::refresh;

                        // If ad was loaded, wait for result, else offer to buy
                        processingReward = AdFragment.isRewardedLoaded() && !AdFragment.pendingFlag;

                        // The topic id and refresh runnable are parked in AdFragment statics so
                        // the dialog listeners can finish the flow later.
                        if (processingReward) {
                            AdFragment.rewardRequestCount = forTopic;
                            AdFragment.pendingRunnable = r;
                            AppHelper.showConfirmDialog("", AppHelper.getString(R.string.reward_qestion), ConfirmListeners.INSTANCE, CancelListeners.INSTANCE);
                        }
                        else {
                            // No ad ready or a request already pending: the flag is cleared and
                            // the purchase question is shown instead.
                            AdFragment.pendingFlag = false;
                            processingReward = false;
                        }

                        if (processingReward) {
                            // We just setup everything for the callback, so return here
                            return;
                        }

                        AppHelper.getCatalog().showQuestion(AppHelper.selectedLanguage);
                        return;
                    }
                    processingReward = true;
                }
                // Stores the try counter minus one, with 3 when the key is missing (3 becomes 2);
                // this runs for every rewarded locked topic that gets this far, including when the
                // catalog is unlocked.
                StringUtils.saveInt("topicTryKey", AppPrefs.getPreferences().getInt("topicTryKey", 3) - 1);
            }
            // A locked topic is only marked as selected; parentId changes only for topics
            // that can be opened.
            if (topic.locked) {
                DataManager.getCurrent().topicId = topic.id;
                // Blue free icon if a reward try was spent on this tap, blue lock otherwise.
                iconView.setImageResource(processingReward ? R.drawable.ic_free_topic_blue_24dp : R.drawable.ic_lock_blue_24dp);
            }
            else {
                // The opened topic becomes the parent, and topicId 0 leaves no child row
                // highlighted.
                DataManager.getCurrent().parentId = topic.id;
                DataManager.getCurrent().topicId = 0;
            }

            // The counter wraps modulo 10, so the interstitial object is called on every tenth
            // tap: a counter of 9 becomes 10, and 10 % 10 is 0.
            if ((AdFragment.adRequestCount = ++AdFragment.adRequestCount % 10) == 0 && AdFragment.interstitialAd != null) {
                AdFragment.interstitialAd.d((Activity) AppHelper.context);
            }

            // Start MainActivity unless a locked topic is handled by the callback
            if (!topic.locked || callback == null) {
                // For a locked topic with no callback, ACTIVITY_INFO is true.
                startMainActivity(topic.locked, processingReward);
            }

            if (selectedLayout != null) {
                selectedLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            // The highlight moves to this row and is remembered so the next tap can clear it.
            itemLayout.setBackgroundColor(TopicListFragment.pickBackgroundColor(TopicListFragment.this));
            selectedLayout = itemLayout;

            if (callback != null) {
                callback.refresh();
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        public TopicViewHolder(View itemView)
        {
            super(itemView);

            // A swipe to the right closes the activity when inside a topic
            View.OnTouchListener swipeTouchListener = new View.OnTouchListener() {
                // Kept between DOWN and UP; one listener instance is shared by the item, its
                // layout and its title.
                public float x1, x2;

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            x1 = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            x2 = event.getX();
                            float deltaX = x2 - x1;
                            // A rightward drag of more than 50 px ends the activity, but only when
                            // a topic is open (parentId above 0).
                            if (deltaX > 50 && DataManager.getCurrent().parentId > 0) {
                                getActivity().finish();
                                return true;
                            }
                            break;
                    }
                    // Returning false for short or leftward moves lets the click listener still
                    // get the tap.
                    return false;
                }
            };

            // The item and its children share the swipe listener
            itemView.setOnClickListener(this);
            // The child views also get the listener so a swipe that starts on them is seen as
            // well.
            itemView.setOnTouchListener(swipeTouchListener);

            itemLayout = itemView.findViewById(R.id.topic_item_main_layout);
            itemLayout.setOnTouchListener(swipeTouchListener);

            titleView = itemView.findViewById(R.id.topic_title_text_view);
            titleView.setOnTouchListener(swipeTouchListener);

            countView = itemView.findViewById(R.id.topic_count);

            detailView = itemView.findViewById(R.id.topic_detail_text_view);

            iconView = itemView.findViewById(R.id.item_image);

            arrowView = itemView.findViewById(R.id.arrow_right_image);
        }
    }

    // endregion


    // region TopicAdapter

    public class TopicAdapter extends RecyclerView.Adapter {

        public List<Topic> topics;
        /**
         * Stops reloadTopics from starting a second RefreshTask while one is still waiting or
         * loading.
         */
        public boolean loading = false;
        /**
         * Time of the latest reloadTopics call; RefreshTask waits until it is 500 ms old while a
         * query is active.
         */
        public Date lastRefreshTime;

        public TopicAdapter(List<Topic> topics) {
            this.topics = topics;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.list_item_topic, viewGroup, false);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;

            Topic topic = topics.get(position);
            topicViewHolder.topic = topic;

            topicViewHolder.titleView.setText(topic.title);

            // Counts show only for unlocked topics with a positive count; counts above 100, such
            // as 150, get 9 sp text instead of 14 so they fit.
            if (topic.count > 0 && !topic.locked) {
                topicViewHolder.countView.setText("" + topic.count);
                if (topic.count > 100) {
                    topicViewHolder.countView.setTextSize(9);
                } else {
                    topicViewHolder.countView.setTextSize(14);
                }
            }
            else {
                topicViewHolder.countView.setText("");
            }

            String topicPathStr = "";

            // Show the parent path for every item while searching or in list 1000
            boolean showFullPath = searchQuery.length() > 0 || selectedTopicId == 1000;

            // Outside full-path mode only the first row gets a path; in full-path mode every row
            // does.
            if (!(position > 0 && !showFullPath))
            {
                // Showing maximum of 2 parents in path, 3 in full path mode
                int infoPathNum = showFullPath ? 3 : 2;

                if (topic.parents.size() != 0) {
                    StringBuilder topicPath = new StringBuilder();

                    // k is the lowest parent index included, and the loop walks from the last
                    // parent down to k. With parents [A,B,C,D] and limit 2, k is 2 and the path
                    // reads "D -> C".
                    int k = Math.max(0, topic.parents.size() - infoPathNum);
                    for (int i = topic.parents.size() - 1; i >= k; i--) {

                        // The separator is added only when the builder already has text, so it
                        // appears between entries and never first.
                        topicPath.append(topicPath.toString().equals("") ? "" : " -> ");
                        topicPath.append(topic.parents.get(i));
                    }

                    topicPathStr = topicPath.toString();
                }
            }

            // Do not show path if already has parent tutorial in title
            if (((String) getActivity().getTitle()).contains(topicPathStr)) {
                // An empty path is contained in every title, so this also leaves an empty path
                // empty.
                topicPathStr = "";
            }

            // Fall back to keywords if the path is too short
            if (topicPathStr.length() < 2 && topic.keywords.length() > 1) {
                topicPathStr = topic.keywords;
            }

            // Unlike showFullPath, this test reads DataManager's parentId directly rather than
            // selectedTopicId.
            if (searchQuery.length() > 0 || DataManager.getCurrent().parentId == 1000) {
                SpannableString content = new SpannableString(topicPathStr);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

                topicViewHolder.detailView.setText(content);
                topicViewHolder.detailView.setTextColor(getResources().getColor(R.color.colorPrimary));

                // In search or list-1000 mode the underlined path becomes a link handled by
                // TopicTitleClickListener for this holder.
                topicViewHolder.detailView.setOnClickListener(new TopicTitleClickListener(topicViewHolder));
            }
            else {
                topicViewHolder.detailView.setText(topicPathStr);
                topicViewHolder.detailView.setTextColor(topicViewHolder.titleView.getTextColors());
            }

            // The detail line is hidden when neither a path nor keywords were found.
            if (topicPathStr.length() == 0) {
                topicViewHolder.detailView.setVisibility(View.GONE);
            }
            else {
                topicViewHolder.detailView.setVisibility(View.VISIBLE);
            }

            // A topic already earned by a reward is no longer a reward topic
            if (topic.rewarded) {
                // Entries have the form "<language>,<id>|"; the trailing bar keeps id 1 from
                // matching an entry for id 12.
                String earnedKey = AppHelper.selectedLanguage + "," + topic.id + "|";
                if (AppPrefs.getPreferences().getString("earnedTopics", "").contains(earnedKey)) {
                    topic.rewarded = false;
                }
            }

            // Handle reward stuff
            // Only pass rewarded topic if user has not full access
            topicViewHolder.topic.rewarded = topicViewHolder.topic.rewarded || (AppPrefs.isRewardEnabled() && AdFragment.isRewardedLoaded());
            // Used only for the icon choice: reward icons are skipped once the whole catalog is
            // unlocked.
            boolean rewardedTopic = topicViewHolder.topic.rewarded && !AppHelper.getCatalog().isUnlocked();

            if (topic.locked) {
                // A topic not opened yet gets the white icon set.
                boolean unviewed = !AppPrefs.isViewed(topic.id);
                // Locked rows pick a free or lock icon, and white or blue depending on whether
                // AppPrefs has recorded the topic as viewed.
                topicViewHolder.iconView.setImageResource(rewardedTopic ? (unviewed ? R.drawable.ic_free_topic_white_24dp : R.drawable.ic_free_topic_blue_24dp)
                                                                        : (unviewed ? R.drawable.ic_lock_white_24dp : R.drawable.ic_lock_blue_24dp));
            }
            else {
                topicViewHolder.iconView.setImageResource(rewardedTopic ? R.drawable.ic_free_topic_selector : R.drawable.ic_touch_selector);
            }

            // The row matching the current topicId gets the highlight and becomes
            // selectedLayout for the next click to clear.
            if (topic.id == DataManager.getCurrent().topicId) {
                topicViewHolder.itemLayout.setBackgroundColor(TopicListFragment.pickBackgroundColor(TopicListFragment.this));
                selectedLayout = topicViewHolder.itemLayout;
            }
            else {
                topicViewHolder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            if (!AppPrefs.isDarkTheme()) {
                // Only the light theme sets the arrow drawable here; otherwise the holder's
                // current image is left as is.
                topicViewHolder.arrowView.setImageResource(R.drawable.ic_details_light_theme);
            }
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }


        /**
         * Each call refreshes the timestamp even when it returns early, so a task already waiting
         * keeps waiting until typing pauses.
         */
        public void reloadTopics()
        {
            lastRefreshTime = new Date();
            if (loading) {
                return;
            }
            loading = true;

            new RefreshTask().execute();
        }

        public class RefreshTask extends AsyncTask<Void, Void, Void> {

            @Override
            public Void doInBackground(Void... voids) {
                long deltaTime;
                do {
                    Date now = new Date();
                    deltaTime = now.getTime() - lastRefreshTime.getTime();

                    try {
                        Thread.sleep(100);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                while (deltaTime < 500 && searchQuery.length() > 0);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The old size is kept to notify by range instead of resetting the whole list.
                int oldSize = topics.size();

                topics = TopicListLoader.loadTopics(searchQuery);

                // Example: 10 old rows and 4 new rows remove rows 4 to 9 (6 rows), then mark rows
                // 0 to 3 as changed.
                if (oldSize > topics.size()) {
                    notifyItemRangeRemoved(topics.size(), oldSize - topics.size());
                }
                if (topics.size() > oldSize) {
                    notifyItemRangeInserted(oldSize, topics.size() - oldSize);
                }
                notifyItemRangeChanged(0, Math.min(oldSize, topics.size()));

                // Cleared only after the swap, so a reloadTopics call during the wait is absorbed
                // into this run, which reads the current searchQuery.
                loading = false;
            }
        }
    }

    // endregion


    // region Helper methods

    public static int pickBackgroundColor(TopicListFragment fragment)
    {
        // Highlight colour: colorBlack when the theme is light, colorLightGray when it is dark.
        return fragment.getResources()
                .getColor(!AppPrefs.isDarkTheme() ? R.color.colorBlack
                                                  : R.color.colorLightGray);
    }

    // endregion
}
