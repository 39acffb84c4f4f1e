/*
 * Fills the info screen with the installed version name, one line per database entry with its
 * version, and per-language sample counts with the free share. The underlined app name and the
 * review text both call ReviewFragment.openAppStore, and the email text calls
 * FileUtils.sendFeedbackEmail. Ten quick taps on the image pass 6 and the key topicTryKey to
 * StringUtils.saveInt.
 */
package app.sample.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sample.util.StringUtils;
import app.samples.db.DataManager;
import app.html.AppHelper;
import app.sample.view.model.Language;

import app.ui.theme.FileUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.ixmelin.obraztsov_develop.codesamples_kotlin.R;

/**
 * app Info fragment
 * A simple [Fragment] subclass.
 *
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        TextView appVersionView = v.findViewById(R.id.app_version_text_view);
        String pkg = AppHelper.context.getPackageName();
        PackageInfo pInfo = null;
        try {
            // The version comes from the package manager entry for this app's own package name.
            pInfo = AppHelper.context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionView.setText(pInfo.versionName);

        TextView dbVersionView = v.findViewById(R.id.db_version_text_view);
        String dbInfo = "";
        for (DataManager.DatabaseEntry entry : DataManager.getEntries()) {
            // A newline goes only between entries, so an empty entry list leaves the text empty.
            if (dbInfo.length() > 0) { dbInfo += "\n"; }
            dbInfo += entry.label.toString() + ": " + entry.repository.getVersion();
        }
        dbVersionView.setText(dbInfo);

        TextView examplesNumberView = v.findViewById(R.id.numbers_of_examples_text_view);
        String info = "";
        List<Language> languages = DataManager.getLanguages();
        for (Language e : languages) {
            if (info.length() > 0) { info += "\n"; }
            // The percentage is truncated integer math: 3 free of 8 samples gives 300 / 8 = 37.
            int percent = e.freeCount * 100 / e.samplesCount;
            info = new StringBuilder(info)
                    .append(e.name)
                    .append(": ")
                    .append(e.samplesCount)
                    .append(";  free: ")
                    .append(e.freeCount).append(";  ")
                    .append(percent).append("%")
                    .toString();
        }
        examplesNumberView.setText(info);

        TextView appNameView = v.findViewById(R.id.app_name_text_view);
        SpannableString ss = new SpannableString(AppHelper.getString(R.string.app_name_full));
        // The underline spans the whole string, from index 0 to its length.
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        appNameView.setText(ss);
        appNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewFragment.openAppStore();
            }
        });

        TextView emailView = v.findViewById(R.id.email_text_view);
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.sendFeedbackEmail(InfoFragment.this.getActivity());
            }
        });

        TextView leaveReviewTextView = v.findViewById(R.id.leave_review_text_view);
        leaveReviewTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewFragment.openAppStore();
            }
        });

        ImageView callibrii = v.findViewById(R.id.callibri_image_view);
        callibrii.setOnClickListener(new View.OnClickListener() {
            // tapCount and lastTap belong to this listener instance, so the count starts again
            // whenever a new fragment view creates a new listener.
            public double tapCount = 0;
            public Date lastTap = new Date();
            @Override
            public void onClick(View v) {
                Date now = new Date();
                long tapDelay = AppHelper.elapsed(lastTap, now, TimeUnit.MILLISECONDS);
                // The first tap, or any tap less than 500 ms after the previous one, adds one; a
                // slower tap restarts the count at 1. Ten taps 300 ms apart save on the tenth, and
                // further quick taps pass 10 without saving again.
                if (tapCount == 0 || tapDelay < 500) {
                    tapCount++;
                } else if (tapDelay >= 500) {
                    tapCount = 1;
                }
                if (tapCount == 10) {
                    StringUtils.saveInt("topicTryKey", 6);
                }
                // lastTap is reset after every tap, so each delay is measured from the previous
                // tap. For the first tap it is measured from when the listener was created.
                lastTap = new Date();
            }
        });

        return v;
    }
}
