package app.sample.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.html.AppHelper;
import app.html.AppPrefs;
import app.ui.theme.FileUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * Review prompt, hidden by default. The first panel leads to either the store panel or the
 * feedback panel.
 */
public class ReviewFragment extends Fragment {

    public LinearLayout firstPanel;
    public LinearLayout sendPanel;
    public LinearLayout messagePanel;

    /**
     * Static, so both counters span every instance in the process and reset only when the process
     * restarts.
     */
    public static int startCount = 0;
    public static int shownCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startCount++;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // If inflation fails, an empty hidden view is returned, so the host still gets a view and
        // no listeners are set.
        try {
            rootView = inflater.inflate(R.layout.fragment_review, container, false);
        } catch (Exception e) {
            rootView = new View(getContext());
            rootView.setVisibility(View.GONE);
            return rootView;
        }

        firstPanel = rootView.findViewById(R.id.review_first);
        sendPanel = rootView.findViewById(R.id.review_send);
        messagePanel = rootView.findViewById(R.id.review_message);

        // Everything starts hidden, and at most the first panel is made visible below.
        firstPanel.setVisibility(View.GONE);
        sendPanel.setVisibility(View.GONE);
        messagePanel.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);

        boolean show = false;
        // After a store review was opened the prompt stays off. Otherwise it needs at least a day
        // since the stored date, more than three minutes since startTime and more than four
        // creations, so the fifth creation is the first that can qualify.
        if (!AppPrefs.getPreferences().getBoolean("isReviewOkKey", false)) {
           long days = AppHelper.elapsed(AppPrefs.getDate("reviweTimeKey", 0), new Date(), TimeUnit.DAYS);
           long minutes = AppHelper.elapsed(AppHelper.startDate, new Date(), TimeUnit.MINUTES);

           if ((days >= 1) && (minutes > 3) && (startCount > 4)) {
               show = true;
           }
        }

        if (show) {
            // At most three prompts per process. After that, each qualifying view stamps today's
            // date instead, so the day count restarts.
            if (shownCount < 3) {
                rootView.setVisibility(View.VISIBLE);
                firstPanel.setVisibility(View.VISIBLE);
                shownCount++;
            } else if (shownCount == 3) {
                AppPrefs.saveDate(new Date(), "reviweTimeKey");
            }
        }

        TextView answerYes = rootView.findViewById(R.id.review_first_yes);
        answerYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanel.setVisibility(View.GONE);
                sendPanel.setVisibility(View.VISIBLE);
            }
        });

        TextView answerNo = rootView.findViewById(R.id.review_first_no);
        answerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanel.setVisibility(View.GONE);
                messagePanel.setVisibility(View.VISIBLE);

                // Stores tomorrow's date, one day later than the date the send panel's No stores.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, 1);
                AppPrefs.saveDate(calendar.getTime(), "reviweTimeKey");
            }
        });

        answerYes = rootView.findViewById(R.id.review_send_yes);
        answerYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPanel.setVisibility(View.GONE);
                openAppStore();
            }
        });

        answerNo = rootView.findViewById(R.id.review_send_no);
        answerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPanel.setVisibility(View.GONE);

                AppPrefs.saveDate(new Date(), "reviweTimeKey");
            }
        });

        answerYes = rootView.findViewById(R.id.review_message_yes);
        answerYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePanel.setVisibility(View.GONE);
                FileUtils.sendFeedbackEmail(AppHelper.context);
            }
        });

        answerNo = rootView.findViewById(R.id.review_message_no);
        answerNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePanel.setVisibility(View.GONE);
            }
        });

        return rootView;
    }


    public static void openAppStore() {
        final String appPackageName = AppHelper.context.getPackageName(); // getPackageName() from Context or Activity object
        // The market scheme opens the store app. If no activity handles it, the web page is opened
        // instead.
        try {
            AppHelper.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            AppHelper.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

        // Set after either path, which keeps the prompt off from then on. If the fallback also
        // throws, it is not set.
        SharedPreferences.Editor sharedPrefsEdit = AppPrefs.getPreferences().edit();
        sharedPrefsEdit.putBoolean("isReviewOkKey", true);
        sharedPrefsEdit.apply();
    }

}
